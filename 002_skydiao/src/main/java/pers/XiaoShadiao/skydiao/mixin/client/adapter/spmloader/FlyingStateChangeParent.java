/*
 * Shadows the public entity field of the morpher HostEntityFrameState class so mixin code can
 * refer to the frame's host entity as type T.
 */
package pers.XiaoShadiao.skydiao.mixin.client.adapter.spmloader;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(targets = "com.micaftic.morpher.client.core.HostEntityFrameState")
public class FlyingStateChangeParent<T extends Entity> {
	@Shadow
	public T entity;
}
