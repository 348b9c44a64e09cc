/*
 * Entry node with no work of its own. execute writes no outputs and returns "out" straight away,
 * so the node only marks where a graph of type "on_tick_start" begins. Nodes after it have nothing
 * to read under its id.
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.mc;

import java.util.Map;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

public class OnClientTickStartNode extends AbstractNode {

    /**
     * The factory supplies the type key, which the constructor reads back through
     * FACTORY.getType().
     */
    public static final AbstractNodeFactory<OnClientTickStartNode> FACTORY = new AbstractNodeFactory<>() {
        @Override
        public String getType() {
            return "on_tick_start";
        }

        @Override
        public OnClientTickStartNode createNode(String id, Map<String, Object> literals) {
            return new OnClientTickStartNode(id, literals);
        }
    };

    protected OnClientTickStartNode(String id, Map<String, Object> literals) {
        super(id, FACTORY.getType(), literals);
    }


    @Override
    public String execute(NodeContext ctx) {
        return "out";
    }

    @Override
    public boolean isEntry() {
        return true;
    }

    @Override
    public String label() {
        return "每刻执行";
    }
}
