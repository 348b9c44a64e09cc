/*
 * Reports whether the "obj" input has no content, writes the boolean to "value" and continues on
 * "out". FACTORY registers the type "obj_empty". execute reads the input with a null fallback and
 * passes it to contentIsEmpty, which tests the value's runtime type in a fixed order and treats
 * anything unmatched as non-empty.
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

/**
 * 对象内容为空？（{@code obj_empty}）：判断值是否"内容为空"。
 *
 * <ul>
 *   <li>{@code null} → true
 *   <li>CharSequence(String/StringBuilder…) → trim 后长度 0
 *   <li>Collection → isEmpty()
 *   <li>Map → isEmpty()
 *   <li>数组 → 长度 0
 *   <li>其它对象 → false（不穿透检查字段）
 * </ul>
 */
public final class ObjContentEmptyNode extends AbstractNode {
    public static final AbstractNodeFactory<ObjContentEmptyNode> FACTORY =
            new AbstractNodeFactory<ObjContentEmptyNode>() {
                @Override
                public String getType() {
                    return "obj_empty";
                }

                @Override
                public ObjContentEmptyNode createNode(String id, Map<String, Object> literals) {
                    return new ObjContentEmptyNode(id, literals);
                }
            };

    private ObjContentEmptyNode(String id, Map<String, Object> literals) {
        super(id, "obj_empty", literals);
    }

    @Override
    public String label() {
        return "对象内容为空";
    }

    @Override
    public String execute(NodeContext ctx) {
        // A missing input becomes null through the fallback, so an unwired port reports true.
        ctx.setOutput(id, "value", contentIsEmpty(ctx.input(this, "obj", null)));
        return "out";
    }

    private static boolean contentIsEmpty(Object v) {
        if (v == null) return true;
        // Whitespace-only text such as " \t" counts as empty because of trim. trim only removes
        // characters up to U+0020, so text holding only a non-breaking space is not empty.
        if (v instanceof CharSequence cs) return cs.toString().trim().isEmpty();
        if (v instanceof Collection<?> c) return c.isEmpty();
        if (v instanceof Map<?, ?> m) return m.isEmpty();
        // Array reflection covers primitive arrays like int[] as well as object arrays. An array
        // holding only nulls, such as new String[2], has length 2 and is therefore not empty.
        if (v.getClass().isArray()) return Array.getLength(v) == 0;
        return false;  // 普通对象按"非空"处理
    }
}
