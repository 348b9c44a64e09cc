/*
 * Gives mining listeners location checks that compare the mode string from StatusManager against
 * fixed island identifiers. The combined check is true when any one of the three single checks
 * holds.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener.mining;

import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;
import pers.XiaoShadiao.skydiao.utils.StatusManager;

public abstract class AbstractMiningListener extends AbstractListener {
    /**
     * 玩家当前是否在水晶世界(水晶洞穴)内。
     * 用于判断玩家是否位于水晶岛
     * @return 如果在水晶世界则返回true，否则返回false
     */
    public boolean isInCrystalHollows() {
        // The constant is the receiver of equals, so a null mode yields false instead of throwing.
        return "crystal_hollows".equals(StatusManager.get().getMode());
    }

    /**
     * 玩家当前是否在矿井(坑道)内。
     * 用于判断玩家是否位于坑道
     * @return 如果在矿井则返回true，否则返回false
     */
    public boolean isInMineshaft() {
        return "mineshaft".equals(StatusManager.get().getMode());
    }

    /**
     * 玩家当前是否在丽矿(碧海群岛)内。
     * 用于判断玩家是否位于丽矿
     * @return 如果在丽矿则返回true，否则返回false
     */
    public boolean isInMines() {
        return "mining_3".equals(StatusManager.get().getMode());
    }

    /**
     * 玩家当前是否在探矿岛内。
     * 用于判断玩家是否位于探矿岛中
     * @return 如果在探矿岛则返回true，否则返回false
     */
    public boolean isInMiningIsland() {
        return isInMines() || isInCrystalHollows() || isInMineshaft();
    }
}
