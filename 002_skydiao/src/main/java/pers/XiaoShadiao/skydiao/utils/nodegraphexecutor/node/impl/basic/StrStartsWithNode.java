/*
 * Reports on value whether text begins with prefix, compared literally and case-sensitively.
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic;

import java.util.Map;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

/**
 * 基础节点：开头匹配。
 * 输入：text(string)、prefix(string)。
 * 输出：value(bool)。
 */
public final class StrStartsWithNode extends AbstractNode {

    /** 开头匹配节点的工厂实例。 */
    public static final AbstractNodeFactory<StrStartsWithNode> FACTORY = new AbstractNodeFactory<>() {
        @Override public String getType() { return "str_starts_with"; }
        @Override public StrStartsWithNode createNode(String id, Map<String, Object> literals) {
            return new StrStartsWithNode(id, literals);
        }
    };

    private StrStartsWithNode(String id, Map<String, Object> literals) {
        super(id, "str_starts_with", literals);
    }

    @Override
    public String label() {
        return "开头匹配";
    }

    @Override
    public String execute(NodeContext ctx) {
        // Unset inputs default to "", which keeps both strings non-null.
        String text   = ctx.inputString(this, "text", "");
        String prefix = ctx.inputString(this, "prefix", "");
        // An empty prefix always matches and a prefix longer than text never does: "hello" with
        // "he" is true, and with "He" is false.
        ctx.setOutput(id, "value", text.startsWith(prefix));
        return "out";
    }
}
