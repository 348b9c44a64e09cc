/*
 * One constant per power orb tier, each holding the pattern that recognises its armor stand's name
 * plus mutable tracking state. setEntity and setRemainSecond record a sighting, and
 * getRemainSecond counts down in real time from it. reset clears the state. Enum constants are
 * single instances, so at most one orb per tier is tracked at a time.
 */
package pers.XiaoShadiao.skydiao.utils;

import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.util.Util;

/**
 * 可以放置的召唤物, 由名字形如"Overflux 58s"的盔甲架表示. 每个召唤物记住正在跟踪的盔甲架和剩余时间, 剩余时间按现实时间倒数.
 */
public enum Deployable {
    RADIANT(DeployableType.POWER_ORB, 1, 18, "§aRadiant", "Radiant"),
    MANA_FLUX(DeployableType.POWER_ORB, 2, 18, "§9Mana Flux", "Mana Flux"),
    OVERFLUX(DeployableType.POWER_ORB, 3, 18, "§5Overflux", "Overflux"),
    PLASMAFLUX(DeployableType.POWER_ORB, 4, 20, "§dPlasmaflux", "Plasmaflux");

    private final DeployableType type;
    private final int tier;
    private final int range;
    private final String displayName;
    private final Pattern pattern;
    /**
     * Tracking state belongs to the constant and is shared by every user of the enum.
     */
    private ArmorStand entity;
    private int remainSecond;
    private long remainSetMillis;

    /**
     * For "Overflux §e58s" the pattern matches and the group time is "58".
     */
    Deployable(DeployableType type, int tier, int range, String displayName, String name) {
        this.type = type;
        this.tier = tier;
        this.range = range;
        this.displayName = displayName;
        // 名字里时间前面可能带颜色代码
        this.pattern = Pattern.compile(name + " (?:§.)*(?<time>\\d+)s");
    }

    public DeployableType getType() {
        return type;
    }

    public int getTier() {
        return tier;
    }

    /** 作用范围, 单位为格. */
    public int getRange() {
        return range;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** 匹配盔甲架名字, 命名组time是剩余秒数. */
    public Pattern getPattern() {
        return pattern;
    }

    public void setEntity(ArmorStand entity) {
        this.entity = entity;
    }

    public void setRemainSecond(int remainSecond) {
        this.remainSecond = remainSecond;
        // The set time is kept so that later reads can subtract the elapsed seconds.
        this.remainSetMillis = Util.getMillis();
    }

    public int getRemainSecond() {
        // Counts whole seconds only, clamped at zero: set to 58 and read 2500 ms later, it gives
        // 58 - 2 = 56.
        return (int) Math.max(0, remainSecond - (Util.getMillis() - remainSetMillis) / 1000L);
    }

    public boolean isExpired() {
        // True until setEntity has been called, and again after reset.
        return entity == null || getRemainSecond() <= 0;
    }

    public boolean isActive() {
        return !isExpired();
    }

    /** 玩家是否在跟踪的盔甲架的作用范围内. */
    public boolean isInRange() {
        Minecraft mc = Minecraft.getInstance();
        // Straight-line distance compared against the range in blocks; false when either the
        // entity or the player is missing.
        return entity != null && mc.player != null && mc.player.position().distanceTo(entity.position()) <= range;
    }

    public void reset() {
        entity = null;
        // remainSetMillis stays as it is; with remainSecond at 0, the countdown reads 0 anyway.
        remainSecond = 0;
    }
}
