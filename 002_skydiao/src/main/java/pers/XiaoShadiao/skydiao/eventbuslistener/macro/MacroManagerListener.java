/*
 * Holds one static PathFinderV2Executor, created when the class loads and shared by all code that
 * uses it.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener.macro;

import pers.XiaoShadiao.skydiao.utils.pathfinderv2.PathFinderV2Executor;

/**
 * 宏的管理: 共用的寻路执行器.
 */
public class MacroManagerListener {
    public static final PathFinderV2Executor pathFinderV2Executor = new PathFinderV2Executor();
}
