// Stand-in for Minecraft's PlayerModelType (host program, not rebuilt).
package net.minecraft.world.entity.player;

public enum PlayerModelType {
    SLIM, WIDE
}
