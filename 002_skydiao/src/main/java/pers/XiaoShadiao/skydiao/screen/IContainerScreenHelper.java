/*
 * Maps a slot index to its row and column in a nine-wide grid.
 */
package pers.XiaoShadiao.skydiao.screen;

/**
 * 容器界面的格子排布: 每行9格.
 */
public interface IContainerScreenHelper {
    /** 第index格所在的{行, 列}. */
    default int[] getLineColByIndex(int index) {
        // Index 20 gives {2, 2}: 20 / 9 = 2 and 20 % 9 = 2.
        return new int[]{index / 9, index % 9};
    }
}
