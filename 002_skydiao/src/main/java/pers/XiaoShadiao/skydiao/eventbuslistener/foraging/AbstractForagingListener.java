/*
 * Base for foraging listeners: isInForagingArea checks the mode reported by StatusManager against
 * the two names "foraging_1" and "foraging_2".
 */
package pers.XiaoShadiao.skydiao.eventbuslistener.foraging;

import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;
import pers.XiaoShadiao.skydiao.utils.StatusManager;

public abstract class AbstractForagingListener extends AbstractListener {
    /**
     * 玩家当前是否在伐木岛屿(The Park或Galatea)内。
     * @return 如果在伐木岛屿则返回true，否则返回false
     */
    public boolean isInForagingArea() {
        String mode = StatusManager.get().getMode();
        // Putting the constant first makes a null mode give false instead of throwing.
        return "foraging_1".equals(mode) || "foraging_2".equals(mode);
    }
}
