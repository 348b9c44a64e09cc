/*
 * Replaces the count text passed to itemDecorations with whatever RENDER_ITEM_COUNT_OVERRIDE
 * listeners return, before the method uses it.
 */
package pers.XiaoShadiao.skydiao.mixin.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import pers.XiaoShadiao.skydiao.fabriccustomevent.CustomFabricEvents;

/**
 * 画物品数量文字前由RENDER_ITEM_COUNT_OVERRIDE改写文字.
 */
@Mixin(GuiGraphicsExtractor.class)
public class MixinItemCountOverride {
    /**
     * argsOnly targets the String parameter, so text and original get the same incoming value. The
     * returned value becomes that parameter for the rest of the method.
     */
    @ModifyVariable(method = "itemDecorations(Lnet/minecraft/client/gui/Font;Lnet/minecraft/world/item/ItemStack;IILjava/lang/String;)V", at = @At("HEAD"), argsOnly = true)
    public String overrideCount(String text, Font font, ItemStack stack, int x, int y, String original) {
        return CustomFabricEvents.RENDER_ITEM_COUNT_OVERRIDE.invoker().override(stack, text);
    }
}
