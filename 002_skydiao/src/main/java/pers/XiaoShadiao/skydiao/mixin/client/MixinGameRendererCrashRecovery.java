/*
 * Wraps each frame's render so an exception aborts only that frame, not the game.
 */
package pers.XiaoShadiao.skydiao.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;

import pers.XiaoShadiao.skydiao.utils.ClientRenderCrashFixer;
import pers.XiaoShadiao.skydiao.utils.ToolList;

/**
 * 渲染一帧时出错不让游戏崩溃: 记录错误, 用ClientRenderCrashFixer恢复渲染状态.
 */
@Mixin(GameRenderer.class)
public class MixinGameRendererCrashRecovery {
    @WrapMethod(method = "render")
    private void skydiao$recoverRender(DeltaTracker deltaTracker, boolean advanceGameTime, Operation<Void> original) {
        // Every Throwable, Errors included, is caught here. It is logged,
        // ClientRenderCrashFixer.fix runs, and render returns so the game loop goes on.
        try {
            original.call(deltaTracker, advanceGameTime);
        } catch (Throwable t) {
            ToolList.getInstance().log.catching(t);
            ClientRenderCrashFixer.fix();
        }
    }
}
