/*
 * Lets ON_INGAME_CLICK listeners cancel an in-game attack or item use by hooking the head of both
 * Minecraft methods.
 */
package pers.XiaoShadiao.skydiao.mixin.client;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import pers.XiaoShadiao.skydiao.fabriccustomevent.CustomFabricEvents;

@Mixin(Minecraft.class)
public class MixinIngameClick {
    // 游戏内左键/右键; 监听器返回true时取消这次点击
    @Inject(method = "startAttack", at = @At("HEAD"), cancellable = true)
    private void skydiao$onLeftClick(CallbackInfoReturnable<Boolean> cir) {
        // startAttack returns a boolean, so cancelling means returning false from its head.
        if (CustomFabricEvents.ON_INGAME_CLICK.invoker().onClick(CustomFabricEvents.ClickType.LEFT)) cir.setReturnValue(false);
    }

    @Inject(method = "startUseItem", at = @At("HEAD"), cancellable = true)
    private void skydiao$onRightClick(CallbackInfo ci) {
        // startUseItem returns nothing, so a plain cancel skips the whole use.
        if (CustomFabricEvents.ON_INGAME_CLICK.invoker().onClick(CustomFabricEvents.ClickType.RIGHT)) ci.cancel();
    }
}
