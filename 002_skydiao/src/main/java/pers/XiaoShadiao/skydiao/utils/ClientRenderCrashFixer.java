/*
 * Resets client rendering state that a failed frame can leave half-finished. fix is the entry
 * point. It empties the global model-view stack, the world and GUI pose stacks, and the GUI
 * renderer and item atlas. It then closes the prepared feature frame, ends the render buffer frame
 * and, if the window surface is still acquired, blits the main render target to it and presents
 * it. Private renderer fields are reached through accessor casts. Each step catches and logs its
 * own errors, so one failed step does not stop the later ones.
 */
package pers.XiaoShadiao.skydiao.utils;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.device.GpuSurface;
import com.mojang.renderpearl.api.textures.GpuTextureView;
import com.mojang.renderpearl.frontend.FrontendCommandEncoder;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.render.GuiItemAtlas;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;

import pers.XiaoShadiao.skydiao.mixin.client.MixinFeatureRenderDispatcherAccessor;
import pers.XiaoShadiao.skydiao.mixin.client.MixinFrontendCommandEncoderAccessor;
import pers.XiaoShadiao.skydiao.mixin.client.MixinGameRendererAccessor;
import pers.XiaoShadiao.skydiao.mixin.client.MixinGuiItemAtlasAccessor;
import pers.XiaoShadiao.skydiao.mixin.client.MixinGuiRendererAccessor;
import pers.XiaoShadiao.skydiao.mixin.client.MixinLevelRendererAccessor;

public class ClientRenderCrashFixer {
    /**
     * The model-view stack is global render state, so it is cleared in full. A failure is logged
     * instead of thrown.
     */
    private static void fixModelViewStack() {
        try {
            RenderSystem.getModelViewStack().clear();
        } catch (Throwable e) {
            ToolList.getInstance().log.catching(e);
        }
    }
    /**
     * No code here assigns this field; fix only reads it and pops its pose stack.
     */
    public static LevelRenderContext levelRenderContext;
    public static GuiGraphicsExtractor guiGraphics;
    /**
     * Order: model-view stack, world pose stack, GUI matrices, feature frame, GUI state, render
     * buffers, and the window surface last. A null levelRenderContext or guiGraphics just skips
     * that stack.
     */
    public static void fix() {
        fixModelViewStack();
        if (levelRenderContext != null && levelRenderContext.poseStack() != null) {
            try {
                // The stack depth left over is unknown, so poses are popped until the stack
                // reports empty rather than a fixed number of times.
                while(!levelRenderContext.poseStack().isEmpty()) {
                    levelRenderContext.poseStack().popPose();
                }
            } catch (Throwable e) {
                ToolList.getInstance().log.catching(e);
            }
        }
        if (guiGraphics != null) {
            try {
                // 一直弹出直到抛出异常为止
                while(true) {
                    // The thrown exception is the normal way out of this loop, so the catch logs
                    // nothing. Any other throwable raised here is also swallowed.
                    guiGraphics.pose().popMatrix();
                }
            } catch (Throwable ignored) {

            }
        }
        // Each of these helpers wraps its own work in a try, so a failure in one still lets the
        // following ones run.
        fixFeatureFrame();
        fixGuiState();
        fixRenderBuffers();
        fixWindowSurface();
    }

    /**
     * 清理 GuiRenderer / GuiItemAtlas 残留状态
     */
    private static void fixGuiState() {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc == null || mc.gameRenderer == null) return;

            GuiRenderer guiRenderer =
                    ((MixinGameRendererAccessor) mc.gameRenderer).skydiao$getGuiRenderer();
            if (guiRenderer == null) return;

            MixinGuiRendererAccessor acc =
                    (MixinGuiRendererAccessor) guiRenderer;

            // 强制结束上一帧缓冲
            acc.skydiao$getVertexBuffer().endFrame();

            // 清空 draw 列表
            acc.skydiao$getDraws().clear();

            // 重置渲染状态
            acc.skydiao$getRenderState().reset();

            acc.skydiao$setFirstDrawIndexAfterBlur(Integer.MAX_VALUE);

            // 清理 ItemAtlas 的 PoseStack
            GuiItemAtlas atlas = acc.skydiao$getItemAtlas();
            // A null atlas returns early, which also skips the scissor reset at the end of this
            // method.
            if (atlas == null) return;

            PoseStack ps = ((MixinGuiItemAtlasAccessor) atlas)
                    .skydiao$getPoseStack();
            while (!ps.isEmpty()) {
                ps.popPose();
            }

            // 防止 scissor 残留
            RenderSystem.disableScissorForRenderTypeDraws();

        } catch (Throwable t) {
            ToolList.getInstance().log.catching(t);
        }
    }

    private static void fixFeatureFrame() {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc == null || mc.levelRenderer == null) return;

            FeatureRenderDispatcher dispatcher =
                    ((MixinLevelRendererAccessor) mc.levelRenderer)
                            .skydiao$getFeatureRenderDispatcher();

            if (dispatcher == null) return;

            MixinFeatureRenderDispatcherAccessor acc =
                    (MixinFeatureRenderDispatcherAccessor) dispatcher;

            // close is called on the prepared frame whether or not a frame was started.
            acc.skydiao$getPreparedFrame().close();

        } catch (Throwable t) {
            //Frame not in use 的情况不记录
            if (!(t instanceof NullPointerException) || !("Frame not in use".equals(t.getMessage()))) {
                // The condition logs everything except a NullPointerException whose message is
                // exactly "Frame not in use". For example, an IllegalStateException with that same
                // message is still logged.
                ToolList.getInstance().log.catching(t);
            }
        }
    }

    /**
     * 强制结束渲染缓冲区的帧
     */
    private static void fixRenderBuffers() {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc == null || mc.gameRenderer == null) return;

            mc.gameRenderer.renderBuffers().endFrame();

        } catch (Throwable t) {
            ToolList.getInstance().log.catching(t);
        }
    }

    /**
     * 若surface仍处于获取(acquired)状态, 则将其present
     */
    public static void fixWindowSurface() {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc == null || mc.gameRenderer == null) return;

            GpuSurface surface = mc.windowSurface();
            if (surface == null) return;

            // present is reached only for a surface that is still acquired.
            if (!surface.isAcquired()) {
                // 不在获取状态下不作处理
                return;
            }

            // 使用最后一次的渲染结果输出到surface
            GpuTextureView view = mc.gameRenderer.mainRenderTarget().getColorTextureView();
            // With a null view nothing is blitted or submitted, but the surface is still presented
            // below.
            if (view != null) {
                CommandEncoder cmd = RenderSystem.getDevice().createCommandEncoder();
                // Any render pass left open on the new encoder is ended before the blit records
                // more commands.
                fixStuckRenderPass(cmd);
                // The blit and the submit are wrapped separately, so a failed blit still allows
                // submit, and both still allow present.
                try {
                    surface.blitFromTexture(cmd, view);
                } catch (Throwable t) {
                    ToolList.getInstance().log.catching(t);
                }

                try {
                    cmd.submit();
                } catch (Throwable t) {
                    ToolList.getInstance().log.catching(t);
                }
            }

            surface.present();
        } catch (Throwable t) {
            ToolList.getInstance().log.catching(t);
        }
    }

    private static void fixStuckRenderPass(CommandEncoder cmd) {
        // Only a FrontendCommandEncoder exposes the render pass flag; any other encoder is left
        // untouched.
        if (!(cmd instanceof FrontendCommandEncoder fc)) return;

        MixinFrontendCommandEncoderAccessor acc = (MixinFrontendCommandEncoderAccessor) fc;
        if (!acc.skydiao$isInRenderPass()) {
            return;
        }

        try {
            acc.skydiao$submitRenderPass();
        } catch (Throwable t) {
            ToolList.getInstance().log.catching(t);
        }

        // The flag is cleared even when the submit above threw, so the encoder no longer counts as
        // being inside a pass.
        acc.skydiao$setInRenderPass(false);
    }
}
