// Stand-in for Minecraft's RenderTypes (host program, not rebuilt): the render types this project asks for by texture.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public class RenderTypes {
    public static RenderType text(Identifier texture) {
        return RenderType.create("text " + texture, false, true);
    }
}
