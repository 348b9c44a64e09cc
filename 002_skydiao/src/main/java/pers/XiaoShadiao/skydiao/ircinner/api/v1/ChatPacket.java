/*
 * A plain data object that Gson turns into one JSON line and back; its public non-transient fields
 * form the wire format. getDisplayPlayerName builds the chat text shown for the sender.
 */
package pers.XiaoShadiao.skydiao.ircinner.api.v1;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.objects.PlayerSprite;
import net.minecraft.world.item.component.ResolvableProfile;

/**
 * IRC上传输的一个包, 以一行JSON发送.
 */
public class ChatPacket {
    /**
     * Decides how ChatClientManager handles the packet, for example "chat", "join" or "afk".
     */
    public String packetType;
    public String message;
    public String sender;
    public String senderUUID;
    /** 发送者不在线. */
    public boolean offline;
    /** 名字前显示头像, 收到时由ChatClientManager按showHeadIcon设置, 不发送. */
    public transient boolean headIcon;

    /** 以当前登录的玩家作为发送者. */
    public void initSender() {
        this.sender = Minecraft.getInstance().getUser().getName();
        // Stored as text so it serializes as a plain JSON string.
        this.senderUUID = Minecraft.getInstance().getUser().getProfileId().toString();
    }

    public boolean isOffline() {
        return offline;
    }

    /** 发送者的名字, 带上颜色(headIcon时前面是头像); withUUID时悬停显示发送者的UUID. */
    public Component getDisplayPlayerName(boolean withUUID, String colorCode) {
        // With headIcon set, the name follows a player head sprite looked up from the sender name
        // alone.
        MutableComponent name = headIcon ? Component.object(new PlayerSprite(ResolvableProfile.createUnresolved(this.sender), true)).append(colorCode + this.sender)
                : Component.literal(colorCode + this.sender);
        // String.valueOf turns a missing UUID into the text "null" instead of failing.
        return withUUID ? name.withStyle(Style.EMPTY.withHoverEvent(new HoverEvent.ShowText(Component.literal(String.valueOf(this.senderUUID))))) : name;
    }
}
