/*
 * Rounds a numeric input to the nearest long, writes it as text to "value" and continues on "out".
 * FACTORY registers the type "math_round_text". Unlike the truncating integer-text node, halves
 * round toward positive infinity.
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic;

import java.util.Map;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

/**
 * 四舍五入到文本节点（{@code math_round_text}）：将任意数字四舍五入为 {@code long}（Java {@link Math#round}，.5 进位），再转为字符串。
 *
 * <p>例：3.4→"3"，3.5→"4"，-3.5→"-3"（向正无穷取整），NaN/∞→"0"。输入 a → value 文本。
 */
public final class MathRoundTextNode extends AbstractNode {
    public static final AbstractNodeFactory<MathRoundTextNode> FACTORY =
            new AbstractNodeFactory<MathRoundTextNode>() {
                @Override
                public String getType() {
                    return "math_round_text";
                }

                @Override
                public MathRoundTextNode createNode(String id, Map<String, Object> literals) {
                    return new MathRoundTextNode(id, literals);
                }
            };

    private MathRoundTextNode(String id, Map<String, Object> literals) {
        super(id, "math_round_text", literals);
    }

    @Override
    public String label() {
        return "四舍五入到文本";
    }

    @Override
    public String execute(NodeContext ctx) {
        double d = ctx.inputNumber(this, "a", 0);
        // 非有限值（NaN/∞）一律按 0 处理
        long v = Double.isFinite(d) ? Math.round(d) : 0L;
        ctx.setOutput(id, "value", String.valueOf(v));
        return "out";
    }
}
