/*
 * Exposes GuiItemAtlas's private poseStack through a generated getter, so code holding the atlas
 * can reach that stack.
 */
package pers.XiaoShadiao.skydiao.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.render.GuiItemAtlas;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(GuiItemAtlas.class)
public interface MixinGuiItemAtlasAccessor {
    @Accessor("poseStack")
    PoseStack skydiao$getPoseStack();
}
