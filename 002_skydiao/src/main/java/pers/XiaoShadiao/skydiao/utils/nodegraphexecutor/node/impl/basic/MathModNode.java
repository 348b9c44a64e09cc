/*
 * Computes the floating-point remainder of a divided by b, stores it as "value" and continues on
 * "out". FACTORY registers the type "math_mod".
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic;

import java.util.Map;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

/** 取余节点（{@code math_mod}）：a % b（Java fmod 语义，结果符号跟被除数 a）。 */
public final class MathModNode extends AbstractNode {
    public static final AbstractNodeFactory<MathModNode> FACTORY =
            new AbstractNodeFactory<MathModNode>() {
                @Override
                public String getType() {
                    return "math_mod";
                }

                @Override
                public MathModNode createNode(String id, Map<String, Object> literals) {
                    return new MathModNode(id, literals);
                }
            };

    private MathModNode(String id, Map<String, Object> literals) {
        super(id, "math_mod", literals);
    }

    @Override
    public String label() {
        return "取余";
    }

    @Override
    public String execute(NodeContext ctx) {
        double a = ctx.inputNumber(this, "a", 0);
        double b = ctx.inputNumber(this, "b", 0);
        // Java's % on doubles truncates the quotient, so 7 % 3 = 1.0, -7 % 3 = -1.0 and 7.5 % 2 =
        // 1.5. When b is 0, including when both inputs are unwired and fall back to 0, the result
        // is NaN rather than an exception.
        ctx.setOutput(id, "value", a % b);
        return "out";
    }
}
