/*
 * Converts the "text" input to a string, sends it to NodeContext.print and continues on "out".
 * FACTORY registers the type "print", and fmt does the conversion to text.
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic;

import java.util.Map;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

/**
 * 打印节点（{@code print}）：把 text 经 {@link NodeContext#print} 输出，随后从 out 放行。
 *
 * <p>数据输入：
 *
 * <ul>
 *   <li>{@code text}：要打印的对象（默认 "Hello"）。null 打印为 "null"；非文本用 String.valueOf。
 * </ul>
 *
 * <p>字面量：无。
 */
public final class PrintNode extends AbstractNode {
    public static final AbstractNodeFactory<PrintNode> FACTORY =
            new AbstractNodeFactory<PrintNode>() {
                @Override
                public String getType() {
                    return "print";
                }

                @Override
                public PrintNode createNode(String id, Map<String, Object> literals) {
                    return new PrintNode(id, literals);
                }
            };

    private PrintNode(String id, Map<String, Object> literals) {
        super(id, "print", literals);
    }

    @Override
    public String label() {
        return "输出";
    }

    @Override
    public String execute(NodeContext ctx) {
        // "Hello" is the fallback handed to the input lookup for the text port. The node writes no
        // output value, so its only effect is the print call.
        ctx.print(fmt(ctx.input(this, "text", "Hello")));
        return "out";
    }

    private static String fmt(Object v) {
        // String.valueOf(Object) already renders null as "null", so the explicit check only makes
        // that choice visible. Other objects print through their toString, so a list prints as [a,
        // b].
        return v == null ? "null" : String.valueOf(v);
    }
}
