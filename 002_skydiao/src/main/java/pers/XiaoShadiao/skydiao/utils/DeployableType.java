/*
 * Kinds of deployable; the power orb is the only one.
 */
package pers.XiaoShadiao.skydiao.utils;

/**
 * 召唤物的种类, 同一种类同时只有一个生效.
 */
public enum DeployableType {
    POWER_ORB
}
