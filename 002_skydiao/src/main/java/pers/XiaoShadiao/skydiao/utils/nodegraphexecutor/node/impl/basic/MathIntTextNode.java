/*
 * Turns a numeric input into integer text. It reads a, truncates toward zero into a long, writes
 * String.valueOf of that long as the "value" output, and continues on "out". FACTORY registers the
 * type "math_int_text".
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic;

import java.util.Map;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

/**
 * 整数转文本节点（{@code math_int_text}）：把任意数字取整（向 0 截断）成 {@code long}，再转为字符串（无小数点）。
 *
 * <p>例：3.9→"3"，-3.9→"-3"，NaN/∞→"0"。输入 a → value 文本。
 */
public final class MathIntTextNode extends AbstractNode {
    public static final AbstractNodeFactory<MathIntTextNode> FACTORY =
            new AbstractNodeFactory<MathIntTextNode>() {
                @Override
                public String getType() {
                    return "math_int_text";
                }

                @Override
                public MathIntTextNode createNode(String id, Map<String, Object> literals) {
                    return new MathIntTextNode(id, literals);
                }
            };

    private MathIntTextNode(String id, Map<String, Object> literals) {
        super(id, "math_int_text", literals);
    }

    @Override
    public String label() {
        return "到整数文本";
    }

    @Override
    public String execute(NodeContext ctx) {
        double d = ctx.inputNumber(this, "a", 0);
        // 非有限值（NaN/∞）一律按 0 处理
        long v = Double.isFinite(d) ? (long) d : 0L;
        ctx.setOutput(id, "value", String.valueOf(v));
        return "out";
    }
}
