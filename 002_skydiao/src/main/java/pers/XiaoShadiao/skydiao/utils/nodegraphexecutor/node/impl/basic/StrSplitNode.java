/*
 * Splits text into a list of strings on the value output, either into single characters or around
 * a literal separator.
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

/**
 * 基础节点：分割文本。
 * 输入：text(string)、sep(string)。
 * 输出：value(List&lt;String&gt;)。sep 为空时按字符拆分。
 */
public final class StrSplitNode extends AbstractNode {

    /** 文本分割节点的工厂实例。 */
    public static final AbstractNodeFactory<StrSplitNode> FACTORY = new AbstractNodeFactory<>() {
        @Override public String getType() { return "str_split"; }
        @Override public StrSplitNode createNode(String id, Map<String, Object> literals) {
            return new StrSplitNode(id, literals);
        }
    };

    private StrSplitNode(String id, Map<String, Object> literals) {
        super(id, "str_split", literals);
    }

    @Override
    public String label() {
        return "分割文本";
    }

    @Override
    public String execute(NodeContext ctx) {
        String text = ctx.inputString(this, "text", "");
        String sep  = ctx.inputString(this, "sep", "");
        List<String> parts;
        if (sep.isEmpty()) {
            // text.split("") yields one entry per character, so "abc" becomes [a, b, c]. Empty
            // text gets an empty list because "".split("") would return [""].
            parts = text.isEmpty() ? List.of() : Arrays.asList(text.split(""));
        } else {
            // Pattern.quote keeps separators such as "." or "|" literal, and limit -1 keeps
            // trailing empty entries: "a,b," with "," gives [a, b, ""]. Empty text still gives
            // [""] here.
            parts = Arrays.asList(text.split(Pattern.quote(sep), -1));
        }
        ctx.setOutput(id, "value", parts);
        return "out";
    }
}
