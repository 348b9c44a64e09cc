/*
 * Holds the local player's own listing and a public flag as shared static state, and sends join
 * requests over the IRC connection. selfPartyData is final but mutable; its partyId is what
 * PartyFinderData.alreadyInThisParty compares other listings against.
 */
package pers.XiaoShadiao.skydiao.utils.partyfinder;

import pers.XiaoShadiao.skydiao.irc.XSDIRCConfig;
import pers.XiaoShadiao.skydiao.ircinner.api.v1.ChatPacket;

public class PartyFinderManager {
    public static final PartyFinderData selfPartyData = new PartyFinderData();
    public static boolean isPublic = false;

    /**
     * The packet carries only the leader's name as its message. initSender runs after the fields
     * are filled and before the packet is handed to trySendOrWarning.
     */
    public static void joinPlayerNameParty(String leaderPlayerName) {
        ChatPacket packet = new ChatPacket();
        packet.packetType = "find_party_let_me_in";
        packet.message = leaderPlayerName;
        packet.initSender();
        XSDIRCConfig.IRC.trySendOrWarning(packet, true);
    }
}
