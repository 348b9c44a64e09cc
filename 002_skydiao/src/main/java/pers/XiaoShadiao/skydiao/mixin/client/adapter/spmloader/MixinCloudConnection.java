/*
 * Forwards the local player's cloud animation events to spmlLoaderAdapter. The hooks sit at the
 * head of CloudPlayerMotionSync.play and stop, run before the original and never cancel it.
 * Animations on other entities pass through with no adapter call.
 */
package pers.XiaoShadiao.skydiao.mixin.client.adapter.spmloader;

import com.micaftic.morpher.client.core.HostAnimatable;
import com.micaftic.morpher.cloud.client.CloudPlayerMotionSync;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;
import pers.XiaoShadiao.skydiao.utils.ToolList;

@Mixin(CloudPlayerMotionSync.class)
public class MixinCloudConnection {
	@Inject(
			method = "play",
			at = @At(value = "HEAD")
	)
	private static void startPlay(HostAnimatable<?> entity, String path, CallbackInfo ci) {
		// An identity check against the client player, so only the local player's animations reach
		// the adapter, with the path passed unchanged.
		if (entity.entity == ToolList.mc.player) {
			AbstractListener.spmlLoaderAdapter.startPlayAnimation(path);
		}
	}

	@Inject(
			method = "stop",
			at = @At(value = "HEAD")
	)
	private static void stopPlay(HostAnimatable<?> entity, CallbackInfo ci) {
		if (entity.entity == ToolList.mc.player) {
			AbstractListener.spmlLoaderAdapter.stopPlayAnimation();
		}
	}
}
