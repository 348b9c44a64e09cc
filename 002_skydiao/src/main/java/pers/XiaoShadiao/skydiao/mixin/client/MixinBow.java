/*
 * When preventShortbowDrawing is on, this stops a bow from being drawn if any tooltip line, with
 * its color codes removed, reads exactly "Shortbow: Instantly shoots!". It wraps the projectile
 * lookup inside BowItem.use and hands back an empty stack, so the use logic sees no projectile.
 */
package pers.XiaoShadiao.skydiao.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.utils.ToolList;

@Mixin(BowItem.class)
public class MixinBow {
    @WrapOperation(method = "use", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Player;getProjectile(Lnet/minecraft/world/item/ItemStack;)Lnet/minecraft/world/item/ItemStack;"))
    public ItemStack getProjectile(Player instance, ItemStack bow, Operation<ItemStack> original) {

        if (ConfigManager.preventShortbowDrawing.getValue()) {
            // Builds the tooltip from the client's level and player with normal, non-advanced
            // flags. A line only matches if its whole text equals the phrase after
            // deleteColorCode, so different wording or extra spaces do not match.
            List<Component> list = bow.getTooltipLines(Item.TooltipContext.of(ToolList.mc.level), ToolList.mc.player, TooltipFlag.NORMAL);
            for (Component component : list) {
                if (ToolList.getInstance().deleteColorCode(component.getString()).equals("Shortbow: Instantly shoots!")) {
                    return ItemStack.EMPTY;
                }
            }
        }

        // Any other bow, or the option switched off, gets the normal projectile lookup.
        return original.call(instance, bow);
    }
}
