/*
 * Accessor mixin giving read and write access to MultiPlayerGameMode's private destroyDelay
 * counter and destroyBlockPos target, by casting a MultiPlayerGameMode to this interface.
 */
package pers.XiaoShadiao.skydiao.mixin.client;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MultiPlayerGameMode.class)
public interface MixinMultiPlayerGameModeDestroyBlockDelayAccessor {
	@Accessor("destroyDelay")
    int getDestroyDelay();

    /**
     * Each getter and setter pair names the same field, and Mixin generates both bodies.
     */
    @Accessor("destroyDelay")
    void setDestroyDelay(int delay);

    @Accessor("destroyBlockPos")
    BlockPos getDestroyBlockPos();

    @Accessor("destroyBlockPos")
    void setDestroyBlockPos(BlockPos pos);
}
