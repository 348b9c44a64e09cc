// Stand-in for Minecraft's FeatureRenderDispatcher (host program, not rebuilt): the world frame being prepared.
package net.minecraft.client.renderer.feature;

public class FeatureRenderDispatcher {
    private PreparedFrame preparedFrame = new PreparedFrame();

    public static class PreparedFrame {
        public void close() {
        }
    }
}
