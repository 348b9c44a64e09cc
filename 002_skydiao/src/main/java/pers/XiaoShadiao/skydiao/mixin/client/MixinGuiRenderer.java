/*
 * Adds two hooks to the GUI renderer. Before GUI drawing starts, BlurredRoundedSurface prepares
 * this frame's panels from the shadowed render state. After every pipeline bind in executeDraw, it
 * can add its own bindings to the same pass.
 */
package pers.XiaoShadiao.skydiao.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;

import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pers.XiaoShadiao.skydiao.utils.renderutils.BlurredRoundedSurface;

/**
 * 毛玻璃面板: 绘制GUI前先模糊画面并写好这一帧各面板的参数, 绑定玻璃管线后再绑上模糊结果和面板参数.
 */
@Mixin(GuiRenderer.class)
public class MixinGuiRenderer {
    @Shadow @Final private GuiRenderState renderState;

    /**
     * HEAD, so the panel setup finishes before any GUI draw of the frame.
     */
    @Inject(method = "render", at = @At("HEAD"))
    private void skydiao$renderGlassPanels(CallbackInfo ci) {
        BlurredRoundedSurface.renderPending(renderState);
    }

    @WrapOperation(method = "executeDraw", at = @At(value = "INVOKE", target = "Lcom/mojang/renderpearl/api/commands/RenderPass;setPipeline(Lcom/mojang/renderpearl/api/pipeline/CompiledRenderPipeline;)V"))
    private void skydiao$bindGlassComposite(RenderPass pass, CompiledRenderPipeline pipeline, Operation<Void> original) {
        // The original bind runs first because the extra bindings belong to the pipeline just set.
        // bindGlassComposite is called for every pipeline bound here, not only the glass one.
        original.call(pass, pipeline);
        BlurredRoundedSurface.bindGlassComposite(pass, pipeline);
    }
}
