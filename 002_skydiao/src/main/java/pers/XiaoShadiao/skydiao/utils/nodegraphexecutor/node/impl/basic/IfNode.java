/*
 * Chooses the control path from its cond input: execute returns "true" or "false" as the outgoing
 * port and stores no output value.
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic;

import java.util.Map;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

/** 按 cond 端口的值分支 —— 走 "true" 或 "false" 出边 */
public final class IfNode extends AbstractNode {

    public static final AbstractNodeFactory<IfNode> FACTORY = new AbstractNodeFactory<>() {
        @Override
        public String getType() {
            return "if";
        }

        @Override
        public IfNode createNode(String id, Map<String, Object> literals) {
            return new IfNode(id, literals);
        }
    };

    private IfNode(String id, Map<String, Object> literals) {
        super(id, "if", literals);
    }

    @Override
    public String label() {
        return "如果判断";
    }

    @Override
    public String execute(NodeContext ctx) {
        // An unconnected and unset cond defaults to false; non-Boolean values count as true only
        // if their text is exactly "true", so the string "true" branches true but 1 branches
        // false.
        boolean cond = ctx.inputBool(this, "cond", false);
        return cond ? "true" : "false";
    }
}
