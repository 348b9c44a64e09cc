/*
 * Declares a loader contract: YSM support check, IRC ChatPacket handling, and resending the switch
 * packet.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import pers.XiaoShadiao.skydiao.ircinner.api.v1.ChatPacket;

public interface ICustomSkinModelLoader {

    boolean isSupportYSM();

    void handleIRCPacket(ChatPacket packet);

    void resendSwitchPacket();
}
