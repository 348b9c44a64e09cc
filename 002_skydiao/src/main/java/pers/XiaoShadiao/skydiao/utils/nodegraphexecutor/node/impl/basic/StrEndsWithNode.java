/*
 * Reports on the value output whether text ends with suffix, compared literally and
 * case-sensitively.
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic;

import java.util.Map;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

/**
 * 基础节点：结尾匹配。
 * 输入：text(string)、suffix(string)。
 * 输出：value(bool)。
 */
public final class StrEndsWithNode extends AbstractNode {

    /** 结尾匹配节点的工厂实例。 */
    public static final AbstractNodeFactory<StrEndsWithNode> FACTORY = new AbstractNodeFactory<>() {
        @Override public String getType() { return "str_ends_with"; }
        @Override public StrEndsWithNode createNode(String id, Map<String, Object> literals) {
            return new StrEndsWithNode(id, literals);
        }
    };

    private StrEndsWithNode(String id, Map<String, Object> literals) {
        super(id, "str_ends_with", literals);
    }

    @Override
    public String label() {
        return "结尾匹配";
    }

    @Override
    public String execute(NodeContext ctx) {
        // Unset inputs default to "", so the comparison never sees null.
        String text   = ctx.inputString(this, "text", "");
        String suffix = ctx.inputString(this, "suffix", "");
        // An empty suffix always matches and a suffix longer than text never does: "report.txt"
        // with ".txt" gives true, and with ".TXT" gives false.
        ctx.setOutput(id, "value", text.endsWith(suffix));
        return "out";
    }
}
