// Stand-in for Minecraft's ClientboundSectionBlocksUpdatePacket (host program, not rebuilt): the server changed several blocks.
package net.minecraft.network.protocol.game;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.BlockState;

public class ClientboundSectionBlocksUpdatePacket implements Packet<PacketListener> {
    private final Map<BlockPos, BlockState> updates;

    public ClientboundSectionBlocksUpdatePacket(Map<BlockPos, BlockState> updates) {
        this.updates = new LinkedHashMap<>(updates);
    }

    /** As in the game, one position is moved to each entry in turn. */
    public void runUpdates(BiConsumer<BlockPos, BlockState> consumer) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        updates.forEach((pos, state) -> consumer.accept(cursor.set(pos.getX(), pos.getY(), pos.getZ()), state));
    }
}
