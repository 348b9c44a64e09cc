/*
 * Before each VulkanCommandEncoder.submit, reads the encoder's transient memory through the
 * accessor mixin and calls beginSubmit when its commandBuffer field is null, so submit proceeds
 * only after beginSubmit has run whenever that buffer was unset.
 */
package pers.XiaoShadiao.skydiao.mixin.client;

import com.mojang.renderpearl.backend.vulkan.VulkanCommandEncoder;
import com.mojang.renderpearl.backend.vulkan.VulkanTransientMemory;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(VulkanCommandEncoder.class)
public class MixinVulkanCommandEncoder {
	@Inject(method = "submit", at = @At("HEAD"))
	private void skydiao$repairTransientMemory(CallbackInfo ci) {
		// The cast through Object lets this mixin class, which does not extend the target, call
		// the target's transientMemory().
		VulkanTransientMemory transientMemory = ((VulkanCommandEncoder) (Object) this).transientMemory();
		if (((MixinVulkanTransientMemoryAccessor) transientMemory).skydiao$getCommandBuffer() == null) {
			transientMemory.beginSubmit();
		}
	}
}
