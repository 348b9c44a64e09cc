// Stand-in for Minecraft's EntitySpawnReason (host program, not rebuilt).
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    LOAD
}
