/*
 * Divides input a by input b as doubles, writes the quotient as this node's "value" output and
 * continues on "out". FACTORY registers the type "math_div".
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic;

import java.util.Map;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

/** 除法节点（{@code math_div}）：a / b，双精度浮点（b=0 结果为 Infinity/NaN，按 IEEE 处理）。 */
public final class MathDivNode extends AbstractNode {
    public static final AbstractNodeFactory<MathDivNode> FACTORY =
            new AbstractNodeFactory<MathDivNode>() {
                @Override
                public String getType() {
                    return "math_div";
                }

                @Override
                public MathDivNode createNode(String id, Map<String, Object> literals) {
                    return new MathDivNode(id, literals);
                }
            };

    private MathDivNode(String id, Map<String, Object> literals) {
        super(id, "math_div", literals);
    }

    @Override
    public String label() {
        return "除法";
    }

    @Override
    public String execute(NodeContext ctx) {
        double a = ctx.inputNumber(this, "a", 0);
        // Both inputs use the fallback 0 given here, so with nothing wired the result is 0/0 =
        // NaN. With a=6 and b=0 the result is Infinity. Floating-point division never throws.
        double b = ctx.inputNumber(this, "b", 0);
        ctx.setOutput(id, "value", a / b);
        return "out";
    }
}
