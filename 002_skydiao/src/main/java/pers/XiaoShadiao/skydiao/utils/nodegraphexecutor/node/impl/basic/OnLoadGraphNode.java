/*
 * Entry node for the graph-loaded event. isEntry returns true to flag it as an entry point, and
 * execute does no work, simply returning "out". Unlike the other nodes here, the class is not
 * final and its constructor is protected and takes the type, so a subclass can reuse it under
 * another type id. FACTORY passes its own "on_nodegraph_load".
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic;

import java.util.Map;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

public class OnLoadGraphNode extends AbstractNode {
    public static final AbstractNodeFactory<OnLoadGraphNode> FACTORY = new AbstractNodeFactory<OnLoadGraphNode>() {

        @Override
        public String getType() {
            return "on_nodegraph_load";
        }

        @Override
        public OnLoadGraphNode createNode(String id, Map<String, Object> literals) {
            return new OnLoadGraphNode(id, getType(), literals);
        }
    };

    protected OnLoadGraphNode(String id, String type, Map<String, Object> literals) {
        super(id, type, literals);
    }

    @Override
    public String execute(NodeContext ctx) {
        // 入口节点本身不做任何事，直接从 out 放行
        return "out";
    }

    @Override
    public boolean isEntry() {
        return true;
    }

    @Override
    public String label() {
        return "当节点图被加载时";
    }
}
