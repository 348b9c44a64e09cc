// Stand-in for Minecraft's EntityRenderDispatcher (renderer, not rebuilt): one renderer for every entity.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public class EntityRenderDispatcher {
    private final EntityRenderer<Entity, ?> renderer = new EntityRenderer<>();

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        return (EntityRenderer<? super T, ?>) (EntityRenderer<?, ?>) renderer;
    }
}
