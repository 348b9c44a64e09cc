/*
 * Removes leading and trailing whitespace from text and writes the result to value.
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic;

import java.util.Map;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

/**
 * 基础节点：去首尾空。
 * 输入：text(string)。
 * 输出：value(string)。
 */
public final class StrTrimNode extends AbstractNode {

    /** 去首尾空节点的工厂实例。 */
    public static final AbstractNodeFactory<StrTrimNode> FACTORY = new AbstractNodeFactory<>() {
        @Override public String getType() { return "str_trim"; }
        @Override public StrTrimNode createNode(String id, Map<String, Object> literals) {
            return new StrTrimNode(id, literals);
        }
    };

    private StrTrimNode(String id, Map<String, Object> literals) {
        super(id, "str_trim", literals);
    }

    @Override
    public String label() {
        return "去首尾空";
    }

    @Override
    public String execute(NodeContext ctx) {
        // An unset text defaults to "", which trims to "".
        String text = ctx.inputString(this, "text", "");
        // String.trim strips only characters up to U+0020 at either end, so "  hi\n" gives "hi"
        // and inner spaces stay, but a full-width space U+3000 at either end is kept.
        ctx.setOutput(id, "value", text.trim());
        return "out";
    }
}
