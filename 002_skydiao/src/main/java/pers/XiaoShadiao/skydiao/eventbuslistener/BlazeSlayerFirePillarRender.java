/*
 * Each main level render in crimson_isle mode draws through-walls markers for blaze slayer fights.
 * Within 26 blocks of the player, armor stands whose color-stripped name matches the timer pattern
 * get a red outline, a red fill and a trace line. Blazes, zombified piglins and wither skeletons
 * whose linked boss armor stand names a shield get an outline in that shield's color. They also
 * get a fill when the held item is attuned to the same shield, and they are handed to
 * slayerBossESPListener's ignore list. Both render instances are created per frame and finished at
 * the end.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import java.awt.Color;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.skeleton.WitherSkeleton;
import net.minecraft.world.entity.monster.zombie.ZombifiedPiglin;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.utils.StatusManager;
import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.renderutils.CustomRenderPipeline;
import pers.XiaoShadiao.skydiao.utils.renderutils.RenderUtils;

public class BlazeSlayerFirePillarRender extends AbstractListener {

    /**
     * Each \d is a single digit and matches() needs the whole name, so "3s 8 hits" matches while
     * "10s 8 hits" does not.
     */
    private static final Pattern firePillarPattern = Pattern.compile("\\ds \\d hits");

    @Override
    public String getListenerName() {
        return "BlazeSlayerFirePillarRender";
    }

    @Override
    public void registerListeners() {
        LevelRenderEvents.END_MAIN.register(this::onLastRender);
    }

    /**
     * Each shield pairs a draw color with a dagger id, and each dagger id appears on two shields:
     * ASHEN and AURIC share BURSTFIRE_DAGGER, while SPIRIT and CRYSTAL share BURSTMAW_DAGGER.
     */
    public enum BlazeShield {
        ASHEN(Color.GRAY, "BURSTFIRE_DAGGER"),
        SPIRIT(Color.WHITE, "BURSTMAW_DAGGER"),
        AURIC(Color.YELLOW, "BURSTFIRE_DAGGER"),
        CRYSTAL(Color.CYAN, "BURSTMAW_DAGGER");

        public final Color color;
        public final String swordName;

        BlazeShield(Color color, String swordName) {
            this.color = color;
            this.swordName = swordName;
        }

        /**
         * The match is a case-sensitive substring test, tried in declaration order, and the first
         * hit wins. For example, a name containing "AURIC" gives AURIC, while "Auric" alone gives
         * null.
         */
        public static BlazeShield getShield(String shieldName) {
            for (var shield : values())
                if (shieldName.contains(shield.name()))
                    return shield;
            return null;
        }

        /**
         * Tooltip lines are color-stripped and compared without case to "Attuned: " plus each
         * shield name, so "Attuned: Ashen" gives ASHEN. This needs mc.level and mc.player set,
         * which the render handler checks first. An item with no such line gives null.
         */
        public static BlazeShield fromItem(ItemStack item) {
            var loreList = item.getTooltipLines(Item.TooltipContext.of(mc.level), mc.player, TooltipFlag.NORMAL);
            for (var shield : values())
                if (loreList.stream().anyMatch((line) -> ToolList.getInstance().deleteColorCode(line.getString()).equalsIgnoreCase("Attuned: " + shield.name())))
                    return shield;
            return null;
        }

        /**
         * Maps each shield to the other shield that uses the same dagger, so isSameSword holds
         * between a shield and its switch.
         */
        public BlazeShield switchShield() {
            return switch (this) {
                case ASHEN -> AURIC;
                case SPIRIT -> CRYSTAL;
                case AURIC -> ASHEN;
                case CRYSTAL -> SPIRIT;
            };
        }

        public boolean isSameSword(BlazeShield shield2) {
            return this.swordName.equals(shield2.swordName);
        }
    }

    private void onLastRender(LevelRenderContext renderContext) {
        if (mc.level == null || mc.player == null)
            return;

        if (!"crimson_isle".equals(StatusManager.get().getMode()))
            return;

        // Both instances are created before the config checks, so finishDraw runs for each of them
        // every frame, even when nothing was drawn.
        var wrLine = RenderUtils.createWorldRenderInstance(renderContext, CustomRenderPipeline.THROUGH_WALLS_LINE);
        var wrFill = RenderUtils.createWorldRenderInstance(renderContext, CustomRenderPipeline.THROUGH_WALLS_FILL);

        if (ConfigManager.blazeSlayerFirePillarESP.getValue()) {
            List<ArmorStand> armorStands = mc.level.getEntitiesOfClass(ArmorStand.class, mc.player.getBoundingBox().inflate(26));
            for (var as : armorStands) {
                // The custom name is checked for null first, and the color-stripped display name
                // is then matched against the whole pattern.
                if (as.getCustomName() != null && firePillarPattern.matcher(ToolList.getInstance().deleteColorCode(as.getName().getString())).matches()) {
                    var pos = as.blockPosition();
                    // Draws opaque red (RGBA 1, 0, 0, 1); the false/true argument picks outline or
                    // fill.
                    RenderUtils.renderESP(wrLine, pos, 1, 0, 0, 1, false);
                    RenderUtils.renderESP(wrFill, pos, 1, 0, 0, 1, true);
                    RenderUtils.renderTrace(wrLine, pos, 1, 0, 0, 1);
                }
            }
        }

        if (ConfigManager.blazeSlayerShieldColorESP.getValue()) {
            // The same 26-block box around the player is queried once for each mob class, and the
            // stream flattens the three lists.
            var entitiesList = List.of(mc.level.getEntitiesOfClass(Blaze.class, mc.player.getBoundingBox().inflate(26)),
                    mc.level.getEntitiesOfClass(ZombifiedPiglin.class, mc.player.getBoundingBox().inflate(26)),
                    mc.level.getEntitiesOfClass(WitherSkeleton.class, mc.player.getBoundingBox().inflate(26)));

            entitiesList.stream().flatMap(Collection::stream).forEach(e -> {
                var mobInfo = e2AMappingListener.getMobInfo(e);
                // Only mobs that have a linked boss armor stand are checked; that stand's stripped
                // name decides the shield.
                if (mobInfo != null && mobInfo.armorStandForBoss != null) {
                    var name = ToolList.getInstance().deleteColorCode(mobInfo.armorStandForBoss.getName().getString());
                    var shield = BlazeShield.getShield(name);
                    if (shield != null) {

                        // Color channels are scaled from 0–255 to 0–1, so CYAN (0, 255, 255)
                        // becomes 0, 1, 1.
                        RenderUtils.renderESP(wrLine, e, shield.color.getRed() / 255f,
                                shield.color.getGreen() / 255f, shield.color.getBlue() / 255f,
                                1, false);

                        // The held item's tooltip is re-read for every matching mob on every
                        // frame.
                        if (BlazeShield.fromItem(mc.player.getMainHandItem()) == shield) {
                            RenderUtils.renderESP(wrFill, e, shield.color.getRed() / 255f,
                                    shield.color.getGreen() / 255f, shield.color.getBlue() / 255f,
                                    1, true);
                        }

                        // Called on every frame for each mob drawn here.
                        slayerBossESPListener.addIgnoreEntity(e);
                    }
                }
            });
        }

        wrFill.finishDraw();
        wrLine.finishDraw();
    }
}
