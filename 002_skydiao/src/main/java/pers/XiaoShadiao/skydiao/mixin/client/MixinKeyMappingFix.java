/*
 * Mixin into KeyMapping that cancels forAllKeyMappings at its head whenever the passed key's value
 * is 0, so the consumer is not run for any mapping on that key.
 */
package pers.XiaoShadiao.skydiao.mixin.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 解决虚拟按键会触发所有按键的bug
 * 按键value为0时不再遍历所有按键映射
 */
@Mixin(KeyMapping.class)
public class MixinKeyMappingFix {
	@Inject(method = "forAllKeyMappings", at = @At("HEAD"), cancellable = true)
	private static void blockUnknownKeyTrigger(InputConstants.Key pKey, Consumer<KeyMapping> pInjection, CallbackInfo ci) {
		// 核心逻辑：如果传入的 pKey 的 value 为 0（代表“完全未识别/无效按键”），直接取消本次循环
		if (pKey.getValue() == 0) {
			// Cancelling at HEAD skips the whole loop; every other key value falls through to the
			// original method unchanged.
			ci.cancel();
		}
	}
}
