/*
 * Makes FrontendRenderPass tolerate two problems. When the pass is closed while debug groups are
 * still pushed, it pops them first. An IllegalArgumentException from enableScissor is logged
 * instead of thrown. The shadowed backend and pushedDebugGroups are the pass's own fields, so the
 * count lowered here is the one the original close sees afterwards.
 */
package pers.XiaoShadiao.skydiao.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.renderpearl.backend.api.RenderPassBackend;
import com.mojang.renderpearl.frontend.FrontendRenderPass;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pers.XiaoShadiao.skydiao.utils.ToolList;

@Mixin(FrontendRenderPass.class)
public class MixinFrontendRenderPassCrashFix {

    @Shadow @Final private RenderPassBackend backend;

    @Shadow private int pushedDebugGroups;

    @Inject(method = "close", at = @At("HEAD"))
    private void skydiao$popLeftoverDebugGroups(CallbackInfo callbackInfo) {
        // Decrements before popping, so the loop ends even when a pop throws. For example, with 3
        // groups left it makes exactly 3 pop attempts, ignores any failures and leaves the count
        // at 0.
        while (pushedDebugGroups > 0) {
            this.pushedDebugGroups--;
            try {
                this.backend.popDebugGroup();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Logs an invalid scissor rectangle instead of letting it crash the render pass.
     */
    @WrapMethod(method = "enableScissor")
    public void enableScissor(int left, int top, int width, int height, Operation<Void> original) {
        try {
            original.call(left, top, width, height);
        }catch (IllegalArgumentException exception){
            ToolList.getInstance().log.warn("enableScissor IllegalArgumentException: {}", exception);
        }
    }
}
