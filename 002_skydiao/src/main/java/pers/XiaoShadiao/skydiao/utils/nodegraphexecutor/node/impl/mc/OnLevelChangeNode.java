/*
 * Entry node that writes no outputs and always continues on "out". Unlike its sibling nodes, its
 * constructor takes the type string as an argument instead of reading FACTORY.getType() itself.
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.mc;

import java.util.Map;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

public class OnLevelChangeNode extends AbstractNode {

    public static final AbstractNodeFactory<OnLevelChangeNode> FACTORY = new AbstractNodeFactory<>() {
        @Override
        public String getType() {
            return "on_level_change";
        }

        @Override
        public OnLevelChangeNode createNode(String id, Map<String, Object> literals) {
            // The type passed here is this factory's own "on_level_change" key. Any other caller
            // of the protected constructor must pass the type string explicitly.
            return new OnLevelChangeNode(id, this.getType(), literals);
        }
    };

    protected OnLevelChangeNode(String id, String type, Map<String, Object> literals) {
        super(id, type, literals);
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
        return "当世界变化时";
    }


}
