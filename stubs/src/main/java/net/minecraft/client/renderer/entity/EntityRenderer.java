// Stand-in for Minecraft's EntityRenderer (renderer, not rebuilt): makes the render state of an entity.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    public EntityRenderState createRenderState(T entity, float partialTick) {
        return entity instanceof LivingEntity ? new LivingEntityRenderState() : new EntityRenderState();
    }
}
