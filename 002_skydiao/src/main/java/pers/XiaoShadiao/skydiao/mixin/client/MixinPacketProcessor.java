/*
 * Fires CLIENT_PACKET_EVENT at the head of scheduleIfPossible with the packet, its listener and
 * the processor. A true result stops the packet there.
 */
package pers.XiaoShadiao.skydiao.mixin.client;

import net.minecraft.network.PacketListener;
import net.minecraft.network.PacketProcessor;
import net.minecraft.network.protocol.Packet;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pers.XiaoShadiao.skydiao.fabriccustomevent.CustomFabricEvents;

/**
 * 服务器数据包交给客户端处理前触发CLIENT_PACKET_EVENT, 监听器返回true时不处理该包.
 */
@Mixin(PacketProcessor.class)
public class MixinPacketProcessor {
    @Inject(method = "scheduleIfPossible", at = @At("HEAD"), cancellable = true)
    private <T extends PacketListener> void skydiao$onPacket(T listener, Packet<T> packet, CallbackInfo ci) {
        // Cancelling at HEAD means this packet is neither scheduled nor handled.
        if (CustomFabricEvents.CLIENT_PACKET_EVENT.invoker().onPacket(packet, listener, (PacketProcessor) (Object) this)) {
            ci.cancel();
        }
    }
}
