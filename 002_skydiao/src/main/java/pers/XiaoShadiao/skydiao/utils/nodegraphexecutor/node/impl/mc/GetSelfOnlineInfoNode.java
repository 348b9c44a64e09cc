/*
 * Graph node that takes a snapshot of the player's own status from the StatusManager singleton and
 * publishes it as outputs under this node's id. The FACTORY registers the type key and builds
 * instances. Each execute call writes five outputs into the shared NodeContext and then returns
 * the single port name "out". Nodes reached after it read those values from the context by this
 * node's id.
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.mc;

import java.util.Map;

import pers.XiaoShadiao.skydiao.utils.StatusManager;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

public class GetSelfOnlineInfoNode extends AbstractNode {

    /**
     * The anonymous factory is the only way to build instances from outside the class and package,
     * because the constructor is protected.
     */
    public static final AbstractNodeFactory<GetSelfOnlineInfoNode> FACTORY = new AbstractNodeFactory<>() {
        @Override
        public String getType() {
            return "get_server_self_online_info";
        }

        @Override
        public GetSelfOnlineInfoNode createNode(String id, Map<String, Object> literals) {
            return new GetSelfOnlineInfoNode(id, literals);
        }
    };

    protected GetSelfOnlineInfoNode(String id, Map<String, Object> literals) {
        super(id, FACTORY.getType(), literals);
    }

    @Override
    public String execute(NodeContext ctx) {

        StatusManager status = StatusManager.get();

        // is_online is stored as the raw boolean from hasStatus. The other four values pass
        // through String.valueOf, so downstream nodes always receive them as text.
        ctx.setOutput(id, "is_online", status.hasStatus());
        ctx.setOutput(id, "game_type", String.valueOf(status.getType()));
        ctx.setOutput(id, "game_mode", String.valueOf(status.getMode()));
        ctx.setOutput(id, "lobby_name", String.valueOf(status.getLobbyName()));
        ctx.setOutput(id, "server_id", String.valueOf(status.getServerID()));

        // Returns the port name to continue from. Every path through this method returns "out".
        return "out";
    }

    @Override
    public String label() {
        return "取自身Hypixel在线状态";
    }
}
