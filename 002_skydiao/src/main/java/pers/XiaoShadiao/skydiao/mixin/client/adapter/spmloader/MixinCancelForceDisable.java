/*
 * Wraps LivingAnimatable.setForceDisabled so the original receives false while StatusManager
 * reports a status and the caller's value otherwise; e.g. true with a status passes false, true
 * without one passes true.
 */
package pers.XiaoShadiao.skydiao.mixin.client.adapter.spmloader;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.micaftic.morpher.client.entity.LivingAnimatable;

import org.spongepowered.asm.mixin.Mixin;

import pers.XiaoShadiao.skydiao.utils.StatusManager;

@Mixin(LivingAnimatable.class)
public class MixinCancelForceDisable {
	@WrapMethod(method = "setForceDisabled")
	public void setForceDisabled(boolean value, Operation<Void> original) {
		// 有状态时强制传入 false（不禁用），否则保持原始传入的值
		original.call(!StatusManager.get().hasStatus() && value);
	}
}
