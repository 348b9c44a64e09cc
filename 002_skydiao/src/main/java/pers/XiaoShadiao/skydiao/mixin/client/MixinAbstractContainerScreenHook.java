/*
 * Lets other code draw on every container screen through two events. After the screen's contents
 * are extracted it fires ON_SLOT_RENDER with the screen itself, and before each slot is extracted
 * it fires ON_RENDER_ITEM with that slot's stack and position.
 */
package pers.XiaoShadiao.skydiao.mixin.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pers.XiaoShadiao.skydiao.fabriccustomevent.CustomFabricEvents;

@Mixin(AbstractContainerScreen.class)
public class MixinAbstractContainerScreenHook extends Screen {


    /**
     * Needed only so the class compiles against Screen. Extending Screen is what lets the hook
     * pass this as a screen.
     */
    protected MixinAbstractContainerScreenHook(Component title) {
        super(title);
    }

    @Inject(method = "extractContents", at = @At("TAIL"))
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a, CallbackInfo ci) {
        CustomFabricEvents.ON_SLOT_RENDER.invoker().render(this, graphics, mouseX, mouseY, a);
    }

    @Inject(method = "extractSlot",at = @At("HEAD"))
    public void render(GuiGraphicsExtractor graphics, Slot slot, int mouseX, int mouseY, CallbackInfo ci) {
        // Runs at HEAD, before the slot's own extraction, and passes the coordinates exactly as
        // stored on the Slot.
        CustomFabricEvents.ON_RENDER_ITEM.invoker().renderSlots(graphics, slot.getItem(),slot.x, slot.y);
    }
}
