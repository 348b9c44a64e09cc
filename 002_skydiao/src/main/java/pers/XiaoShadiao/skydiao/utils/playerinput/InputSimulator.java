/*
 * Fakes single presses of the attack and use keys and changes the selected hotbar slot, through
 * the client's own key options and inventory.
 */
package pers.XiaoShadiao.skydiao.utils.playerinput;

import net.minecraft.client.Minecraft;

/**
 * 模拟玩家的按键: 点一下攻击键或使用键, 切换快捷栏.
 */
public class InputSimulator {
    private static final Minecraft mc = Minecraft.getInstance();

    /** 按一下攻击键(左键), 下一个tick由游戏处理. */
    public static void singleLeftClick() {
        mc.options.keyAttack.click();
    }

    /** 按一下使用键(右键). */
    public static void singleRightClick() {
        mc.options.keyUse.click();
    }

    /** 选中快捷栏第hotbarSlot格(0-8). */
    public static void switchItem(int hotbarSlot) {
        if (mc.player != null) mc.player.getInventory().setSelectedSlot(hotbarSlot);
    }
}
