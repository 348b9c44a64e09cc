/*
 * Reports on the value output whether text contains sub as a case-sensitive literal substring.
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic;

import java.util.Map;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

/**
 * 基础节点：是否包含。
 * 输入：text(string)、sub(string)。
 * 输出：value(bool)。
 */
public final class StrContainsNode extends AbstractNode {

    /** 包含检查节点的工厂实例。 */
    public static final AbstractNodeFactory<StrContainsNode> FACTORY = new AbstractNodeFactory<>() {
        @Override public String getType() { return "str_contains"; }
        @Override public StrContainsNode createNode(String id, Map<String, Object> literals) {
            return new StrContainsNode(id, literals);
        }
    };

    private StrContainsNode(String id, Map<String, Object> literals) {
        super(id, "str_contains", literals);
    }

    @Override
    public String label() {
        return "是否包含";
    }

    @Override
    public String execute(NodeContext ctx) {
        // Both inputs default to "", so an unset input is treated as empty rather than failing.
        String text = ctx.inputString(this, "text", "");
        String sub  = ctx.inputString(this, "sub", "");
        // An empty sub is always found, since String.contains("") is true. "Hello" contains "ell"
        // but not "ELL", and a sub longer than text is never found.
        ctx.setOutput(id, "value", text.contains(sub));
        return "out";
    }
}
