/*
 * Tracks beacon blocks reported by server block-update packets and draws green outlines, fills and
 * tracer lines to them at the end of the main level render, while StatusManager reports mode
 * "combat_3". When endermanSlayerEyeESP is on, that same pass also marks nearby armor stands whose
 * player-head texture matches one fixed value. The packet handler only collects positions, adding
 * each to beaconPosSet one tick later through delayTickExecutor. The render callback reads that
 * set and removes any position whose block in the client level is no longer a beacon.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.network.PacketListener;
import net.minecraft.network.PacketProcessor;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSectionBlocksUpdatePacket;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BeaconBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.fabriccustomevent.CustomFabricEvents;
import pers.XiaoShadiao.skydiao.utils.StatusManager;
import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.renderutils.CustomRenderPipeline;
import pers.XiaoShadiao.skydiao.utils.renderutils.RenderUtils;

public class EndermanSlayerBeaconRender extends AbstractListener {
    /**
     * Written by the deferred packet tasks and read and pruned by onLastRender; being a set, a
     * beacon reported by several updates is stored once.
     */
    private final Set<BlockPos> beaconPosSet = new HashSet<>();

    @Override
    public String getListenerName() {
        return "EndermanSlayerBeaconRender";
    }

    @Override
    public void registerListeners() {
        CustomFabricEvents.CLIENT_PACKET_EVENT.register(this::onPacket);
        LevelRenderEvents.END_MAIN.register(this::onLastRender);
    }

    private boolean onPacket(Packet<?> packet, PacketListener listener, PacketProcessor processor) {
        // Only endermanSlayerBeaconESP gates collection; the eye-marker option is checked only at
        // render time.
        if(mc.player==null || !ConfigManager.endermanSlayerBeaconESP.getValue()){
            return false;
        }
        // One consumer serves both packet types, so single-block and section updates go through
        // the same beacon test.
        BiConsumer<BlockPos, BlockState> stateConsumer = (pos,blockState)->{
            if(blockState.getBlock() instanceof BeaconBlock){
                // The add is deferred through delayTickExecutor with a delay of 1. The position is
                // copied with immutable() before deferring, since a section update moves one
                // position through all its entries.
                BlockPos beaconPos = pos.immutable();
                delayTickExecutor.delayExec(()->beaconPosSet.add(beaconPos), 1);
            }
        };
        if(packet instanceof ClientboundBlockUpdatePacket blockUpdatePacket){
            stateConsumer.accept(blockUpdatePacket.getPos(),blockUpdatePacket.getBlockState());
        }
        else if(packet instanceof ClientboundSectionBlocksUpdatePacket blocksUpdatePacket) {
            // runUpdates hands the consumer each changed position in the section together with its
            // new state.
            blocksUpdatePacket.runUpdates(stateConsumer);
        }
        // Returns false in every path, whatever the packet is.
        return false;
    }

    private void onLastRender(LevelRenderContext context) {
        if (!(mc.level == null || mc.player==null)) {
            // In any other mode nothing is drawn and nothing is pruned, so stored positions stay
            // until a render in this mode checks them.
            if("combat_3".equals(StatusManager.get().getMode())){
                // An explicit iterator lets stale positions be removed during the loop without a
                // ConcurrentModificationException.
                Iterator<BlockPos> iterator = beaconPosSet.iterator();
                RenderUtils.WorldRender wrLine = RenderUtils.createWorldRenderInstance(context, CustomRenderPipeline.THROUGH_WALLS_LINE);
                RenderUtils.WorldRender wrFill = RenderUtils.createWorldRenderInstance(context, CustomRenderPipeline.THROUGH_WALLS_FILL);
                while (iterator.hasNext()){
                    BlockPos beaconPos = iterator.next();
                    // The check uses the client's current block state, so a beacon removed after
                    // its packet is dropped here instead of drawn.
                    if(mc.level.getBlockState(beaconPos).getBlock() instanceof BeaconBlock){
                        RenderUtils.renderESP(wrLine,beaconPos,0f,1f,0f,1f,false);
                        RenderUtils.renderESP(wrFill,beaconPos,0f,1f,0f,1f,true);
                        RenderUtils.renderTrace(wrLine,beaconPos,0f,1f,0f,1f);
                    }
                    else {
                        iterator.remove();
                    }
                }
                if(ConfigManager.endermanSlayerEyeESP.getValue()){
                    // Looks for armor stands in the player's bounding box grown by 20 blocks on
                    // every side.
                    List<ArmorStand> entities = mc.level.getEntitiesOfClass(ArmorStand.class, mc.player.getBoundingBox().inflate(20));
                    for(ArmorStand entity : entities){
                        ItemStack itemStack = entity.getItemBySlot(EquipmentSlot.HEAD);
                        if(itemStack.getItem()== Items.PLAYER_HEAD){
                            // Only heads whose texture string from getSkullBase64 equals this
                            // exact constant get a marker.
                            if("eyJ0aW1lc3RhbXAiOjE1MzQ5NjM0MzU5NjIsInByb2ZpbGVJZCI6ImQzNGFhMmI4MzFkYTRkMjY5NjU1ZTMzYzE0M2YwOTZjIiwicHJvZmlsZU5hbWUiOiJFbmRlckRyYWdvbiIsInNpZ25hdHVyZVJlcXVpcmVkIjp0cnVlLCJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZWIwNzU5NGUyZGYyNzM5MjFhNzdjMTAxZDBiZmRmYTExMTVhYmVkNWI5YjIwMjllYjQ5NmNlYmE5YmRiYjRiMyJ9fX0=".equals(ToolList.getInstance().getSkullBase64(itemStack))){
                                // The marker sits 0.8 blocks above the stand's position; its
                                // outline and tracer are fully opaque, while the fill uses alpha
                                // 0.3.
                                Vec3 pos = entity.position().add(0,0.8,0);
                                RenderUtils.renderESP(wrLine,pos,0.4f,0f,1f,1f,false);
                                RenderUtils.renderESP(wrFill,pos,0.4f,0f,1f,0.3f,true);
                                RenderUtils.renderTrace(wrLine,pos,0.4f,0f,1f,1f);
                            }
                        }
                    }
                }
                // Both render instances are finished once per frame, after every beacon and eye
                // shape has been queued on them.
                wrFill.finishDraw();
                wrLine.finishDraw();
            }
        }
    }
}
