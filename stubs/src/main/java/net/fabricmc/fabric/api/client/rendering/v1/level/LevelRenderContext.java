// Stand-in for Fabric API's LevelRenderContext (host library, not served here): what a level-render listener draws with.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;

public class LevelRenderContext {
    private final PoseStack poseStack;
    private final LevelRenderState levelState;
    private final SubmitNodeCollector submitNodeCollector;

    public LevelRenderContext(PoseStack poseStack, LevelRenderState levelState, SubmitNodeCollector submitNodeCollector) {
        this.poseStack = poseStack;
        this.levelState = levelState;
        this.submitNodeCollector = submitNodeCollector;
    }

    public PoseStack poseStack() {
        return poseStack;
    }

    public LevelRenderState levelState() {
        return levelState;
    }

    public SubmitNodeCollector submitNodeCollector() {
        return submitNodeCollector;
    }
}
