package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic;

import java.util.Map;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

/** 取反：把 cond 的 boolean 取反输出到 value。 */
public final class LogicNotNode extends AbstractNode {

    public static final AbstractNodeFactory<LogicNotNode> FACTORY = new AbstractNodeFactory<>() {
        @Override
        public String getType() {
            return "logic_not";
        }

        @Override
        public LogicNotNode createNode(String id, Map<String, Object> literals) {
            return new LogicNotNode(id, literals);
        }
    };

    private LogicNotNode(String id, Map<String, Object> literals) {
        super(id, "logic_not", literals);
    }

    @Override
    public String label() {
        return "取反";
    }

    @Override
    public String execute(NodeContext ctx) {
        // A missing cond counts as false, so an unconnected node outputs true. Only Boolean true
        // or the string "true" gives false.
        boolean cond = ctx.inputBool(this, "cond", false);
        ctx.setOutput(id, "value", !cond);
        // Always takes the single "out" edge; the result is available only on value.
        return "out";
    }
}
