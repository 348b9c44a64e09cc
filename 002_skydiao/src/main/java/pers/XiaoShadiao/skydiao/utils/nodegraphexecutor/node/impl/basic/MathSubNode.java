/*
 * Subtracts b from a as doubles, writes the difference as "value" and continues on "out". FACTORY
 * registers the type "math_sub".
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic;

import java.util.Map;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

/** 减法节点（{@code math_sub}）：a − b。 */
public final class MathSubNode extends AbstractNode {
    public static final AbstractNodeFactory<MathSubNode> FACTORY =
            new AbstractNodeFactory<MathSubNode>() {
                @Override
                public String getType() {
                    return "math_sub";
                }

                @Override
                public MathSubNode createNode(String id, Map<String, Object> literals) {
                    return new MathSubNode(id, literals);
                }
            };

    private MathSubNode(String id, Map<String, Object> literals) {
        super(id, "math_sub", literals);
    }

    @Override
    public String label() {
        return "减法";
    }

    @Override
    public String execute(NodeContext ctx) {
        double a = ctx.inputNumber(this, "a", 0);
        double b = ctx.inputNumber(this, "b", 0);
        // Operand order matters: a=5 and b=8 give -3.0. If only a is wired, b falls back to 0 and
        // the output equals a. Infinity − Infinity gives NaN, and the output is always a double,
        // even for whole-number inputs.
        ctx.setOutput(id, "value", a - b);
        return "out";
    }
}
