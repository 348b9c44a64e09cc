// Stand-in for Minecraft's DeltaTracker (host program, not rebuilt): the frame timing handed to HUD elements; no member is called.
package net.minecraft.client;

public interface DeltaTracker {
}
