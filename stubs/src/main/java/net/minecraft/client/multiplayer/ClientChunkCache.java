// Stand-in for Minecraft's ClientChunkCache (host program, not rebuilt): the stand-in level keeps every chunk loaded.
package net.minecraft.client.multiplayer;

public class ClientChunkCache {
    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }
}
