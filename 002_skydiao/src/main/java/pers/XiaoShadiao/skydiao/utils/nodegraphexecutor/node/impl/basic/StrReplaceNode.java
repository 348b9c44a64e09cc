/*
 * Replaces every literal occurrence of from with to in text and writes the result to value.
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic;

import java.util.Map;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

/**
 * 基础节点：替换。
 * 输入：text(string)、from(string)、to(string)。
 * 输出：value(string)。from 为空时原样返回。
 */
public final class StrReplaceNode extends AbstractNode {

    /** 字符串替换节点的工厂实例。 */
    public static final AbstractNodeFactory<StrReplaceNode> FACTORY = new AbstractNodeFactory<>() {
        @Override public String getType() { return "str_replace"; }
        @Override public StrReplaceNode createNode(String id, Map<String, Object> literals) {
            return new StrReplaceNode(id, literals);
        }
    };

    private StrReplaceNode(String id, Map<String, Object> literals) {
        super(id, "str_replace", literals);
    }

    @Override
    public String label() {
        return "替换";
    }

    @Override
    public String execute(NodeContext ctx) {
        String text = ctx.inputString(this, "text", "");
        String from = ctx.inputString(this, "from", "");
        String to   = ctx.inputString(this, "to", "");
        // String.replace treats from as plain text, not a regex, and replaces every match: "a.b.c"
        // with "." to "/" gives "a/b/c". The empty-from guard keeps text unchanged; without it,
        // replace would insert to around every character, turning "ab" into "-a-b-" for to = "-".
        ctx.setOutput(id, "value", from.isEmpty() ? text : text.replace(from, to));
        return "out";
    }
}
