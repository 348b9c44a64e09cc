// Stand-in for Minecraft's TextureManager (renderer, not rebuilt): keeps registered textures by id.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

public class TextureManager {
    public final Map<Identifier, AbstractTexture> textures = new ConcurrentHashMap<>();

    public void register(Identifier id, AbstractTexture texture) {
        textures.put(id, texture);
    }

    public void release(Identifier id) {
        textures.remove(id);
    }
}
