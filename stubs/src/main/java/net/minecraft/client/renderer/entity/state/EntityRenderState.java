// Stand-in for Minecraft's EntityRenderState (renderer, not rebuilt): what is drawn of an entity.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.List;

public class EntityRenderState {
    public final List<Object> shadowPieces = new ArrayList<>();
    public int outlineColor;
    public float boundingBoxWidth = 0.6f;
    public float boundingBoxHeight = 1.8f;
}
