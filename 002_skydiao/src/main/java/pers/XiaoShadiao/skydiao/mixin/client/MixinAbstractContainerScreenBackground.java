/*
 * Hooks the container screen's background method so AFTER_BACKGROUND_RENDER listeners run after it
 * with the same arguments.
 */
package pers.XiaoShadiao.skydiao.mixin.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pers.XiaoShadiao.skydiao.fabriccustomevent.CustomFabricEvents;

/**
 * 容器界面画完背景后触发AFTER_BACKGROUND_RENDER.
 */
@Mixin(AbstractContainerScreen.class)
public class MixinAbstractContainerScreenBackground {
    /**
     * TAIL runs after the method's own drawing, so whatever a listener draws lands over the
     * background.
     */
    @Inject(method = "extractBackground", at = @At("TAIL"))
    public void afterBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a, CallbackInfo ci) {
        // The double cast is needed because the mixin class is not a Screen at compile time; at
        // runtime this is the container screen.
        CustomFabricEvents.AFTER_BACKGROUND_RENDER.invoker().render((Screen) (Object) this, graphics, mouseX, mouseY, a);
    }
}
