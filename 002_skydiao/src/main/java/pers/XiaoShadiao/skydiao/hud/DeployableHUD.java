/*
 * Tracks timed deployables by scanning nearby armor stands whose custom names match each
 * Deployable's pattern, and shows the remaining seconds of the best one per type. Once every 20
 * client ticks the tick handler refreshes each Deployable's entity and remaining time, collects
 * the active ones in a set, and then picks one winner per DeployableType into a map. Rendering and
 * getRemainSecondsByType read only that map. A level change clears both collections and resets
 * every Deployable, so nothing from the previous world is carried over.
 */
package pers.XiaoShadiao.skydiao.hud;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLevelEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.decoration.ArmorStand;

import org.jspecify.annotations.Nullable;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.utils.Deployable;
import pers.XiaoShadiao.skydiao.utils.DeployableType;

public class DeployableHUD extends XSDHUD {
    /**
     * Deployables found active in some scan; entries stay until isExpired reports true, even if no
     * stand matched in a later scan.
     */
    private final Set<Deployable> activeDeployables = new HashSet<>();
    /**
     * The winner for each type, built from activeDeployables. It is pruned separately, and the
     * expiry title fires only from that pruning.
     */
    private final Map<DeployableType, Deployable> higherTierActiveDeployables = new HashMap<>();
    
    @Override
    public void runRegister() {
        HudElementRegistry.addFirst(Identifier.fromNamespaceAndPath("skydiao", "deployable_hud"), this);
        ClientTickEvents.START_CLIENT_TICK.register(this::onTick);
        ClientLevelEvents.AFTER_CLIENT_LEVEL_CHANGE.register(this::onUnload);
    }

    private void onUnload(Minecraft minecraft, ClientLevel clientLevel) {
        activeDeployables.clear();
        higherTierActiveDeployables.clear();
        Arrays.stream(Deployable.values()).forEach(Deployable::reset);
    }

    private int tick = 0;

    private void onTick(Minecraft client) {
        if(client.player == null || client.level == null) return;
        // 每20 tick检测一次
        if(tick++ % 20 != 0) return;

        // 对于每个召唤物类型，根据包围盒检测对应尺寸的盔甲架，判断名称是否匹配召唤物正则，取时间最长的召唤物，如果是不同时间的召唤物直接更新时间
        for(Deployable value : Deployable.values()) {
            // inflate grows the player's box by the given amount on every side, so a range of 30
            // searches 29 blocks out from the box in each direction.
            for (ArmorStand armorStand : client.level.getEntitiesOfClass(ArmorStand.class, client.player.getBoundingBox().inflate(value.getRange() - 1))) {
                if(!armorStand.hasCustomName()) continue;
                String name = armorStand.getName().getString();
                Matcher matcher = value.getPattern().matcher(name);
                if(!matcher.find()) continue;

                // Starts from the current state, so a Deployable that is already active is added
                // and ends the stand loop even when this stand does not improve its time.
                boolean isActive = value.isActive();
                int time = Integer.parseInt(matcher.group("time"));
                // When the tracked entity is out of range, the first matching stand replaces it.
                // Otherwise a stand only takes over with a longer time, such as 45 beating a
                // tracked 30.
                if(!value.isInRange()) {
                    value.setEntity(armorStand);
                    value.setRemainSecond(time);
                    isActive = true;
                } else if(time > value.getRemainSecond()){
                    isActive = true;
                    value.setEntity(armorStand);
                    value.setRemainSecond(time);
                }

                if(isActive) {
                    activeDeployables.add(value);
                    // 跳过剩余检测
                    break;
                }
            }
        }

        // 清除过期的
        activeDeployables.removeIf(Deployable::isExpired);

        // 同时计算每个类型生效的仪器，等级高的生效，同等级时间长的生效
        for (Deployable deployable : activeDeployables) {
            // Compares the current entry for this type with the candidate and keeps the return
            // value. For example, a tier 2 entry with 10s beats a tier 1 entry with 60s, and
            // between two tier 1 entries 45s beats 30s.
            higherTierActiveDeployables.compute(deployable.getType(), (k, old) -> {
                // An empty slot, or an old entry that is inactive or out of range, goes straight
                // to the newcomer, whatever its tier or time.
                if(old == null || !old.isActive() || !old.isInRange()) return deployable;

                if(!old.isActive() || !old.isInRange() || !deployable.isActive() || !deployable.isInRange()) return old;

                if(old.getTier() < deployable.getTier()) return deployable;

                if(old.getTier() != deployable.getTier()) return old;

                if(old.getRemainSecond() < deployable.getRemainSecond()) return deployable;

                return old;
            });
        }

        // 再次清除过期的
        higherTierActiveDeployables.values().removeIf(d -> {
            // Removing through the values() view also deletes the map entry, which frees the
            // type's slot for the next scan.
            if(d.isExpired()) {
                // The title is only shown for a deployable that was still in range when it
                // expired, and only when the config option is on.
                if(d.isInRange() && ConfigManager.deployableExpiredTitle.getValue()) {
                    bigTitle.updateTitleMsg(d.getDisplayName() + "§c消失了!", 5000, SoundEvents.BLAZE_DEATH);
                }
                return true;
            }
            return false;
        });
    }
    
    @Override
    public void render(GuiGraphicsExtractor context, DeltaTracker tickCounter, boolean isEditScreen) {
        if(mc.player == null || mc.level == null) return;
        if(!isEditScreen && !ConfigManager.deployableHUD.getValue()) return;

        // i advances for every entry, in range or not, so hidden entries leave a blank 10px row
        // and the rows below keep their positions.
        int i = 0;
        for (Deployable deployable : higherTierActiveDeployables.values()) {
            if(deployable.isInRange())
                context.centeredText(mc.font, deployable.getDisplayName() + " §e" + deployable.getRemainSecond() + "s", context.guiWidth() / 2, context.guiHeight() / 2 + 60 + i * 10, 0xFFFFFFFF);
            i++;
        }
    }

    @Override
    public void renderEffect(GuiGraphicsExtractor context, DeltaTracker tickCounter, boolean isEditScreen, HudOffsetAndScale settings) {

    }

    @Override
    public @Nullable String getHudName() {
        return "DeployableHUD";
    }

    /**
     * Returns 0 when the type has no winner, or when the winner is out of range or expired, so
     * callers never need a null check.
     */
    public int getRemainSecondsByType(DeployableType type) {
        Deployable deployable = higherTierActiveDeployables.get(type);
        if(deployable == null) return 0;
        if(!deployable.isInRange() || deployable.isExpired()) return 0;
        return deployable.getRemainSecond();
    }
}
