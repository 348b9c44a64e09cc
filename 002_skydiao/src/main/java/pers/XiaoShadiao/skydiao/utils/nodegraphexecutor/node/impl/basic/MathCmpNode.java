/*
 * Compares two numeric inputs, a and b, using the operator named by the op input, stores the
 * boolean as this node's "value" output, and continues along the "out" branch. FACTORY ties the
 * type string "math_cmp" to the private constructor, so instances are only created through it.
 * execute reads a, b and op from the context and picks the comparison by exact string match. Any
 * other operator throws NodeExecException before anything is written.
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic;

import java.util.List;
import java.util.Map;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.executor.NodeExecException;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

/**
 * 比较节点（{@code math_cmp}）：比较 a 与 b，结果（bool）写入 value，随后从 out 放行。
 *
 * <p>输入：
 *
 * <ul>
 *   <li>{@code op}：运算符字符串（{@code "&gt;"} {@code "&lt;"} {@code "&gt;="} {@code "&lt;="}
 *       {@code "=="} {@code "!="}，默认 {@code ">"}；其它值抛错）。
 * </ul>
 */
public final class MathCmpNode extends AbstractNode {
    public static final AbstractNodeFactory<MathCmpNode> FACTORY =
            new AbstractNodeFactory<MathCmpNode>() {
                @Override
                public String getType() {
                    return "math_cmp";
                }

                @Override
                public MathCmpNode createNode(String id, Map<String, Object> literals) {
                    return new MathCmpNode(id, literals);
                }
            };

    private MathCmpNode(String id, Map<String, Object> literals) {
        super(id, "math_cmp", literals);
    }

    @Override
    public String label() {
        return "比较";
    }

    @Override
    public String execute(NodeContext ctx) {
        double a = ctx.inputNumber(this, "a", 0);
        double b = ctx.inputNumber(this, "b", 0);
        // The operator must match exactly through String.equals, so " >" with a space or "=>"
        // falls through to the error branch. ">" is the fallback passed to the lookup.
        String op = ctx.inputString(this, "op", ">");
        boolean r;
        if (op.equals(">")) {
            r = a > b;
        } else if (op.equals("<")) {
            r = a < b;
        } else if (op.equals(">=")) {
            r = a >= b;
        } else if (op.equals("<=")) {
            r = a <= b;
        } else if (op.equals("==")) {
            // This compares doubles: if either side is NaN, "==" gives false and "!=" gives true,
            // and a computed 0.1 + 0.2 is not "==" to 0.3.
            r = a == b;
        } else if (op.equals("!=")) {
            r = a != b;
        } else {
            // No value is written on this path. The error code, the port, the rejected text and
            // the list of allowed operators go in the details map, so the caller can report which
            // input was wrong.
            throw new NodeExecException(
                    "E_BAD_OPERATOR",
                    "运算符不合法：「"
                            + op
                            + "」，只支持 > < >= <= == !=",
                    Map.of("port", "op", "value", op,
                            "allowed", List.of(">", "<", ">=", "<=", "==", "!=")));
        }
        ctx.setOutput(id, "value", r);
        return "out";
    }
}
