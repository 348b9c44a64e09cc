/*
 * Remembers the animation the local player is playing and mirrors each change to IRC as a "ysm"
 * packet. Starting sends the path, stopping sends an empty message, and resendSwitchPacket repeats
 * the current path. Incoming packets are only logged. registerListeners adds this adapter to
 * modelLoaderAdapters instead of hooking game events.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import pers.XiaoShadiao.skydiao.irc.XSDIRCConfig;
import pers.XiaoShadiao.skydiao.ircinner.api.v1.ChatPacket;

/**
 * Morpher(SPM Loader)模型的适配器: 本地玩家播放或停止的动画通过IRC的ysm包告诉其他小沙雕用户.
 * 包的内容是动画路径, 为空表示停止.
 */
public class SpmlLoaderAdapter extends AbstractListener implements ICustomSkinModelLoader {
    /**
     * Set to null, not an empty string, on stop, so resendSwitchPacket sends nothing after a stop.
     */
    private volatile String playingAnimation;

    public void startPlayAnimation(String animationPath) {
        playingAnimation = animationPath;
        send(animationPath);
    }

    public void stopPlayAnimation() {
        playingAnimation = null;
        send("");
    }

    public String getPlayingAnimation() {
        return playingAnimation;
    }

    @Override
    public boolean isSupportYSM() {
        return true;
    }

    @Override
    public void handleIRCPacket(ChatPacket packet) {
        // A null or empty message is logged as a stop (停止).
        logger.info("{} 的模型动画: {}", packet.sender, packet.message == null || packet.message.isEmpty() ? "停止" : packet.message);
    }

    @Override
    public void resendSwitchPacket() {
        // Read once into a local, so the null check and the send use the same value even if the
        // field changes in between.
        String animation = playingAnimation;
        if (animation != null) send(animation);
    }

    private void send(String animation) {
        ChatPacket packet = new ChatPacket();
        packet.packetType = "ysm";
        packet.message = animation;
        packet.initSender();
        XSDIRCConfig.IRC.trySendOrWarning(packet, false);
    }

    @Override
    public String getListenerName() {
        return "SpmlLoaderAdapter";
    }

    @Override
    public void registerListeners() {
        modelLoaderAdapters.add(this);
    }
}
