/*
 * Base for server-side listeners: a name, a registerListeners method and one shared logger.
 */
package pers.XiaoShadiao.skydiao.server.eventbuslistener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 服务端监听器的基类, 由SkyDiaoMod (main入口) 创建并注册, 因此也作用于单人游戏的内置服务器.
 */
public abstract class AbstractListener {
    /**
     * One "skydiao" logger shared by all subclasses.
     */
    public static final Logger logger = LogManager.getLogger("skydiao");

    public abstract String getListenerName();

    public abstract void registerListeners();
}
