/*
 * Builds the title-screen splash from the session's player name in yellow, then a RandomTips tip
 * in white, reading both again on every getSplash call.
 */
package pers.XiaoShadiao.skydiao.utils.screen;

import net.minecraft.client.resources.SplashManager;
import net.minecraft.network.chat.Component;

import pers.XiaoShadiao.skydiao.utils.RandomTips;
import pers.XiaoShadiao.skydiao.utils.mircosoftaccount.XSDSafeSession;

/**
 * 小沙雕安全登录时的标题画面闪烁文字: 向玩家问好, 并附上一条随机提示.
 */
public class XSDSplashManager extends SplashManager {
    private final XSDSafeSession session;

    public XSDSplashManager(XSDSafeSession session) {
        this.session = session;
    }

    @Override
    public Component getSplash() {
        return Component.literal("§e欢迎, " + session.getName() + "! §f" + RandomTips.getRandomTip());
    }
}
