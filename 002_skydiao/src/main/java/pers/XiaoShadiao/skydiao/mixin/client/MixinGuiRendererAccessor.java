/*
 * Opens several private parts of GuiRenderer through generated accessors: getters for its vertex
 * buffer, draw list, render state and item atlas, and a setter for firstDrawIndexAfterBlur. The
 * draw list is typed List<?>, so callers can inspect it but cannot add to it without casts.
 */
package pers.XiaoShadiao.skydiao.mixin.client;

import java.util.List;

import net.minecraft.client.gui.render.GuiItemAtlas;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(GuiRenderer.class)
public interface MixinGuiRendererAccessor {
    @Accessor("vertexBuffer")
    StagedVertexBuffer skydiao$getVertexBuffer();

    @Accessor("draws")
    List<?> skydiao$getDraws();

    @Accessor("renderState")
    GuiRenderState skydiao$getRenderState();

    @Accessor("firstDrawIndexAfterBlur")
    void skydiao$setFirstDrawIndexAfterBlur(int value);

    @Accessor("itemAtlas")
    GuiItemAtlas skydiao$getItemAtlas();
}
