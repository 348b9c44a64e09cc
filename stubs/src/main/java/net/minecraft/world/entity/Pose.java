// Stand-in for Minecraft's Pose (host program, not rebuilt).
package net.minecraft.world.entity;

public enum Pose {
    STANDING, FALL_FLYING, SLEEPING, SWIMMING, CROUCHING
}
