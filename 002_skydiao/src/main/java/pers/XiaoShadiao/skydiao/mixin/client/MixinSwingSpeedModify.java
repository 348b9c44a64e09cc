/*
 * Wraps the call to SwingAnimation.duration() inside LivingEntity.getModifiedSwingDuration,
 * dividing that duration by the configured hand swing speed multiplier.
 */
package pers.XiaoShadiao.skydiao.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.component.SwingAnimation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import pers.XiaoShadiao.skydiao.config.ConfigManager;

@Mixin(LivingEntity.class)
public class MixinSwingSpeedModify {
	@WrapOperation(
			method = "getModifiedSwingDuration",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/component/SwingAnimation;duration()I")
	)
	private int modifySwingDuration(SwingAnimation instance, Operation<Integer> original) {

		// The quotient is capped at 100 before the cast; e.g. a duration of 6 with multiplier 2
		// gives 3, while a very small multiplier that would push the result past 100 yields 100.
		return (int) Math.min(original.call(instance) / ConfigManager.handSwingSpeedMultiplier.getValue(), 100);
	}
}
