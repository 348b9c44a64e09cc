/*
 * Adjusts the in-game Gui in two places. Right after the constructor assigns the splash manager,
 * it swaps in an XSDSplashManager when the current user is an XSDSafeSession. Every setScreen call
 * first passes the requested screen through the REPLACE_SCREEN event, so listeners can substitute
 * another screen before the original runs.
 */
package pers.XiaoShadiao.skydiao.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.resources.SplashManager;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pers.XiaoShadiao.skydiao.fabriccustomevent.CustomFabricEvents;
import pers.XiaoShadiao.skydiao.utils.mircosoftaccount.XSDSafeSession;
import pers.XiaoShadiao.skydiao.utils.screen.XSDSplashManager;

@Mixin(Gui.class)
public class MixinGui {
    @Mutable
    @Final
    @Shadow
    private SplashManager splashManager;

    @Inject(method = "<init>", at = @At(value = "FIELD", target = "Lnet/minecraft/client/gui/Gui;splashManager:Lnet/minecraft/client/resources/SplashManager;", shift = At.Shift.AFTER))
    private void skydiao$installSplashManager(Minecraft minecraft, Hud hud, GuiRenderState guiRenderState, CallbackInfo ci) {
        // Injecting just after the field write means the replacement overwrites the vanilla
        // manager, and @Mutable lifts the final restriction so the assignment is allowed. Any
        // other session type keeps the original manager.
        if (minecraft.getUser() instanceof XSDSafeSession safeSession)
            this.splashManager = new XSDSplashManager(safeSession);
    }

    @WrapMethod(method = "setScreen")
    public void skydiao$setScreen(Screen screen, Operation<Void> original) {
        // The original setScreen receives the listeners' result, not the caller's argument.
        screen = CustomFabricEvents.REPLACE_SCREEN.invoker().replaceScreen(screen);
        original.call(screen);
    }
}
