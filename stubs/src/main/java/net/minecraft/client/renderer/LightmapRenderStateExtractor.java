// Stand-in for Minecraft's LightmapRenderStateExtractor (host program, not rebuilt): reads the gamma option for the light map; draws nothing.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;

public class LightmapRenderStateExtractor {
    public double gamma;

    public void extract() {
        gamma = Minecraft.getInstance().options.gamma().get();
    }
}
