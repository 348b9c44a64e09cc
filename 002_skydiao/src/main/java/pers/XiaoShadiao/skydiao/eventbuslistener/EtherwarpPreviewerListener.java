/*
 * While the player crouches holding an item whose Skyblock id is ASPECT_OF_THE_END or
 * ASPECT_OF_THE_VOID, casts a ray from the eye up to 50 blocks along the look direction and
 * outlines the block it hits. The outline takes one of two configured colors depending on whether
 * the two blocks above the hit block lack collision. The outline uses the NO_THROUGH_WALLS line
 * pipeline and is drawn at the end of the main level render.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import java.awt.Color;
import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.pathfinderv2.BlockHelper;
import pers.XiaoShadiao.skydiao.utils.renderutils.CustomRenderPipeline;
import pers.XiaoShadiao.skydiao.utils.renderutils.RenderUtils;

public class EtherwarpPreviewerListener extends AbstractListener {
    @Override
    public String getListenerName() {
        return "EtherwarpPreviewerListener";
    }

    @Override
    public void registerListeners() {
        LevelRenderEvents.END_MAIN.register(this::onLastRender);
    }

    private void onLastRender(LevelRenderContext context) {
        if(mc.player!=null){
            if (mc.player.isCrouching() && isHoldAOTV(mc.player.getMainHandItem())) {
                RenderUtils.WorldRender wrLine = RenderUtils.createWorldRenderInstance(context, CustomRenderPipeline.NO_THROUGH_WALLS_LINE);
                // The eye position is interpolated with the frame's partial ticks so the ray
                // follows the camera between ticks.
                Vec3 eyePos = mc.player.getEyePosition(context.levelState().worldPartialTicks);
                // getForward is scaled by 50 on each axis; looking straight along +X from (0, 64,
                // 0) gives an end point of (50, 64, 0).
                Vec3 predictPos = eyePos.add(mc.player.getForward().multiply(50,50,50));
                HitResult hitResult = ToolList.getInstance().predictPlayerAimBlock(eyePos,predictPos);
                if(hitResult instanceof BlockHitResult blockHitResult){
                    if(blockHitResult.getType()== HitResult.Type.BLOCK){
                        BlockPos origPos = blockHitResult.getBlockPos();
                        Color color;
                        // The can-warp color is used only when neither above() nor above(2) has
                        // collision; one colliding block in those two is enough for the other
                        // color.
                        if(!(BlockHelper.hasCollision(origPos.above()) || BlockHelper.hasCollision(origPos.above(2)))){
                            color = new Color(ConfigManager.etherwarpCanWarpPreviewColor.getValue());
                        }else {
                            color = new Color(ConfigManager.etherwarpCannotWarpPreviewColor.getValue());
                        }
                        // Color channels from 0 to 255 are divided by 255 to give the 0 to 1
                        // floats renderESP takes; for example 255 becomes 1.0 and 128 about 0.502.
                        RenderUtils.renderESP(wrLine, origPos,color.getRed()/255f,color.getGreen()/255f,color.getBlue()/255f,1f,false, true);
                    }
                }
                // Runs whether or not a block was hit, so the line instance made this frame is
                // finished either way.
                wrLine.finishDraw();
            }
        }
    }

    private boolean isHoldAOTV(ItemStack itemStack){
        String id = ToolList.getInstance().tryGetSkyblockItemId(itemStack);
        // Only these two exact ids match.
        return Set.of("ASPECT_OF_THE_END","ASPECT_OF_THE_VOID").contains(id);
    }
}
