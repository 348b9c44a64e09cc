/*
 * Draws boxes around slayer bosses and minibosses at the end of the main level render. Each
 * rendered entity is looked up in e2AMappingListener. Those with a boss-type armor stand are
 * classed by its name: exactly "SLAYER MINIBOSS" gets orange, and a name ending in "SLAYER BOSS"
 * gets purple-blue. Each is drawn as a fill plus an outline through two render instances that are
 * finished after the loop. Entities passed to addIgnoreEntity are skipped until their entry
 * expires.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import it.unimi.dsi.fastutil.ints.Int2LongMap;
import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.world.entity.Entity;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.utils.renderutils.CustomRenderPipeline;
import pers.XiaoShadiao.skydiao.utils.renderutils.RenderUtils;

public class SlayerBossESPListener extends AbstractListener{

    @Override
    public String getListenerName() {
        return "SlayerBossESPListener";
    }

    @Override
    public void registerListeners() {
        LevelRenderEvents.END_MAIN.register(this::onLastRender);
    }

    /**
     * Maps entity id to the millisecond time it was ignored.
     */
    private final Int2LongMap ignoreEntities = new Int2LongOpenHashMap();
    private void onLastRender(LevelRenderContext context) {
        if(mc.player == null || mc.level == null)return;
        if(!ConfigManager.slayerBossESP.getValue())return;

        RenderUtils.WorldRender wrLine =
                RenderUtils.createWorldRenderInstance(
                        context,
                        CustomRenderPipeline.NO_THROUGH_WALLS_LINE
                );

        RenderUtils.WorldRender wrFill =
                RenderUtils.createWorldRenderInstance(
                        context,
                        CustomRenderPipeline.NO_THROUGH_WALLS_FILL
                );

        for (Entity entity : mc.level.entitiesForRendering()) {

            // Entities with no mapping, or with no boss armor stand, are skipped.
            E2AMappingListener.MobInfo mobInfo = e2AMappingListener.getMobInfo(entity.asLivingEntity());

            if(mobInfo == null)continue;
            if(mobInfo.armorStandForBossType == null)continue;

            if(ignoreEntities.containsKey(entity.getId()))continue;

            String name =
                    mobInfo
                    .armorStandForBossType
                    .getName()
                    .getString();

            if(name.equals("SLAYER MINIBOSS")){
                // The fill and line pipelines get the same colour; the final flag is true for the
                // fill instance and false for the line one.
                RenderUtils.renderESP(wrFill,entity,1,0.4f,0.1f,1,true);
                RenderUtils.renderESP(wrLine,entity,1,0.4f,0.1f,1,false);
            }else if(name.endsWith("SLAYER BOSS")){
                RenderUtils.renderESP(wrFill,entity,0.4f,0.1f,1,1,true);
                RenderUtils.renderESP(wrLine,entity,0.4f,0.1f,1,1,false);
            }
        }
        // ignored entities expire one second after they were added
        ignoreEntities
                .values()
                .removeIf(v -> (v + 1000) < System.currentTimeMillis());
        // The expiry sweep runs after drawing, so an entity added at 5000 ms stays hidden through
        // frames up to 6000 ms and its entry is removed on the first frame after that.
        wrFill.finishDraw();
        wrLine.finishDraw();
    }

    /**
     * Keyed by entity id, so ignoring the same entity again restarts its one-second window.
     */
    public void addIgnoreEntity(Entity entity) {
        ignoreEntities.put(entity.getId(), System.currentTimeMillis());
    }
}
