/*
 * Forwards three client events into the node graph system: the start of each client tick, each
 * level change, and each chat message that is not an overlay. Every handler asks NodeGraphManager
 * to trigger all start nodes of the matching node type. Only the chat trigger passes data, the
 * message's plain text under the key "msg".
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLevelEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.NodeGraphManager;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.mc.OnChatMessageNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.mc.OnClientTickStartNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.mc.OnLevelChangeNode;

public class NodeGraphTriggerListener extends AbstractListener {

    @Override
    public String getListenerName() {
        return "NodeGraphTriggerListener";
    }

    @Override
    public void registerListeners() {
        ClientTickEvents.START_CLIENT_TICK.register(this::onStartTick);
        ClientReceiveMessageEvents.GAME.register(this::onChat);
        ClientLevelEvents.AFTER_CLIENT_LEVEL_CHANGE.register(this::onLevelChange);
    }

    private void onLevelChange(Minecraft minecraft, ClientLevel clientLevel) {
        NodeGraphManager.INSTANCE.triggerAllStartNode(OnLevelChangeNode.FACTORY.getType());
    }

    /**
     * Overlay messages are the ones shown above the hotbar; only messages for the chat area start
     * chat graphs.
     */
    private void onChat(Component component, boolean overlay) {
        if(!overlay){
            NodeGraphManager.INSTANCE.triggerAllStartNode(OnChatMessageNode.FACTORY.getType(), Map.of("msg", component.getString()));
        }
    }

    /**
     * Runs every client tick, so graphs started by this node fire at the tick rate.
     */
    private void onStartTick(Minecraft minecraft) {
        NodeGraphManager.INSTANCE.triggerAllStartNode(OnClientTickStartNode.FACTORY.getType());
    }
}
