// Stand-in for Minecraft's LevelRenderer (host program, not rebuilt): draws nothing.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;

public class LevelRenderer {
    private final FeatureRenderDispatcher featureRenderDispatcher = new FeatureRenderDispatcher();
}
