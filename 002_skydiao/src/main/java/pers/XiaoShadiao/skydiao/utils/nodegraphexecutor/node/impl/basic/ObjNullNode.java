/*
 * Writes true to "value" only when the "obj" input is null, and false for every other value,
 * including empty text or empty collections. It then continues on "out". FACTORY registers the
 * type "obj_null".
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic;

import java.util.Map;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

/** 对象为空（null）？（{@code obj_null}）：仅 null → true，其它一律 false。输入 obj → value。 */
public final class ObjNullNode extends AbstractNode {
    public static final AbstractNodeFactory<ObjNullNode> FACTORY =
            new AbstractNodeFactory<ObjNullNode>() {
                @Override
                public String getType() {
                    return "obj_null";
                }

                @Override
                public ObjNullNode createNode(String id, Map<String, Object> literals) {
                    return new ObjNullNode(id, literals);
                }
            };

    private ObjNullNode(String id, Map<String, Object> literals) {
        super(id, "obj_null", literals);
    }

    @Override
    public String label() {
        return "对象为空";
    }

    @Override
    public String execute(NodeContext ctx) {
        // With the null fallback, an unconnected obj port also reports true. The content-empty
        // node is the one that also treats "" or [] as empty.
        ctx.setOutput(id, "value", ctx.input(this, "obj", null) == null);
        return "out";
    }
}
