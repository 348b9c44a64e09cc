/*
 * Each client tick rebuilds a map from entity id to MobInfo by pairing every non-player living
 * entity with the named armor stands above it. The new map is published in one assignment, so
 * getMobInfo never sees a half-built map. Stands less than 1 block away horizontally and from the
 * mob's feet up to 4 blocks higher are taken from lowest to highest. The first stand whose name
 * ends in BOSS becomes the type stand, and the lowest remaining one becomes the name tag. Health
 * comes from the name tag's heart value when one is present, otherwise from the entity itself, and
 * mobs with no stand in range are left out.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;

import pers.XiaoShadiao.skydiao.utils.ToolList;

/**
 * Entity to ArmorStand: 每个tick把怪物和它头顶显示名字的盔甲架对应起来.
 * 怪物正上方4格内有名字的盔甲架属于它: 最低的一个是它的名牌, 名字以BOSS结尾的一个说明它是哪种Boss.
 */
public class E2AMappingListener extends AbstractListener {
    /** 名牌里的血量, 如"1,234/5,000❤"或"5M❤". */
    private static final Pattern HEALTH_PATTERN = Pattern.compile("([\\d,.]+)([kKmMbB]?)(?:/[\\d,.]+[kKmMbB]?)?❤");

    /**
     * Replaced as a whole each tick rather than changed in place, and emptied when there is no
     * level.
     */
    private volatile Map<Integer, MobInfo> mobInfos = Map.of();

    @Override
    public String getListenerName() {
        return "E2AMappingListener";
    }

    @Override
    public void registerListeners() {
        ClientTickEvents.END_CLIENT_TICK.register(this::onEndTick);
    }

    public static class MobInfo {
        /** 怪物的名牌 */
        public Entity armorStandForBoss;
        /** 写着Boss种类的盔甲架, 如"SLAYER BOSS", 没有时为null */
        public Entity armorStandForBossType;
        /**
         * The value from the name tag, for example 5,000,000 for "5M❤", or the entity's own health
         * when there is no tag or no match.
         */
        public double health;
    }

    /** 不认识的怪物或null返回null. */
    public MobInfo getMobInfo(LivingEntity entity) {
        return entity == null ? null : mobInfos.get(entity.getId());
    }

    private void onEndTick(Minecraft client) {
        if (client.level == null) {
            mobInfos = Map.of();
            return;
        }
        List<ArmorStand> stands = new ArrayList<>();
        List<LivingEntity> mobs = new ArrayList<>();
        for (Entity entity : client.level.entitiesForRendering()) {
            if (entity instanceof ArmorStand stand) {
                // Only stands with a custom name are kept as candidates.
                if (stand.getCustomName() != null) stands.add(stand);
            } else if (entity instanceof LivingEntity living && !(entity instanceof Player)) {
                mobs.add(living);
            }
        }
        Map<Integer, MobInfo> found = new HashMap<>();
        for (LivingEntity mob : mobs) {
            // Every stand is checked against every mob each tick. For example, a stand 0.5 east,
            // 0.5 north and 3 above a mob is about 0.71 away horizontally and counts, while one
            // 4.5 above does not.
            List<ArmorStand> column = stands.stream()
                    .filter(stand -> Math.hypot(stand.getX() - mob.getX(), stand.getZ() - mob.getZ()) < 1.0
                            && stand.getY() >= mob.getY() && stand.getY() <= mob.getY() + 4)
                    .sorted(Comparator.comparingDouble(Entity::getY))
                    .toList();
            if (column.isEmpty()) continue;
            MobInfo info = new MobInfo();
            for (ArmorStand stand : column) {
                String name = ToolList.getInstance().deleteColorCode(stand.getName().getString()).trim();
                // After the type stand is set, a later BOSS-named stand still becomes the name tag
                // if that slot is empty, and stands after both slots are filled are ignored.
                if (info.armorStandForBossType == null && name.endsWith("BOSS")) {
                    info.armorStandForBossType = stand;
                } else if (info.armorStandForBoss == null) {
                    info.armorStandForBoss = stand;
                }
            }
            info.health = mob.getHealth();
            if (info.armorStandForBoss != null) {
                // find lets the value sit anywhere in the name. For "1,234/5,000❤", group 1 is
                // "1,234", so the current value is kept and the maximum after the slash is
                // dropped.
                Matcher matcher = HEALTH_PATTERN.matcher(ToolList.getInstance().deleteColorCode(info.armorStandForBoss.getName().getString()));
                if (matcher.find()) info.health = parseHealth(matcher.group(1), matcher.group(2));
            }
            found.put(mob.getId(), info);
        }
        mobInfos = found;
    }

    /**
     * Commas are removed before parsing, so "1,234" gives 1234.0, and "1.5k" gives 1500.0. The
     * unit is case-insensitive, and an empty unit leaves the value unscaled.
     */
    private static double parseHealth(String number, String unit) {
        double value = Double.parseDouble(number.replace(",", ""));
        return switch (unit.toLowerCase()) {
            case "k" -> value * 1_000;
            case "m" -> value * 1_000_000;
            case "b" -> value * 1_000_000_000;
            default -> value;
        };
    }
}
