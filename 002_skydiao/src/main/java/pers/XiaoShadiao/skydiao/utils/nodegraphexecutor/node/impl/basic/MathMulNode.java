/*
 * Multiplies inputs a and b as doubles, writes the product as "value" and continues on "out".
 * FACTORY registers the type "math_mul".
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic;

import java.util.Map;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

/** 乘法节点（{@code math_mul}）：a × b。 */
public final class MathMulNode extends AbstractNode {
    public static final AbstractNodeFactory<MathMulNode> FACTORY =
            new AbstractNodeFactory<MathMulNode>() {
                @Override
                public String getType() {
                    return "math_mul";
                }

                @Override
                public MathMulNode createNode(String id, Map<String, Object> literals) {
                    return new MathMulNode(id, literals);
                }
            };

    private MathMulNode(String id, Map<String, Object> literals) {
        super(id, "math_mul", literals);
    }

    @Override
    public String label() {
        return "乘法";
    }

    @Override
    public String execute(NodeContext ctx) {
        double a = ctx.inputNumber(this, "a", 0);
        double b = ctx.inputNumber(this, "b", 0);
        // With the 0 fallbacks, one unwired side makes the product 0, except that 0 × Infinity
        // gives NaN. Large factors overflow to Infinity instead of throwing, e.g. 1e200 × 1e200.
        ctx.setOutput(id, "value", a * b);
        return "out";
    }
}
