// Stand-in for Minecraft's EntitySpawnRequest (host program, not rebuilt): why and how an entity is created.
package net.minecraft.world.entity;

public record EntitySpawnRequest(EntitySpawnReason reason, boolean clientSide) {
}
