// Stand-in for the Morpher mod's HostEntityFrameState (optional mod, not served here): the entity a model frame belongs to.
package com.micaftic.morpher.client.core;

import net.minecraft.world.entity.Entity;

public class HostEntityFrameState<T extends Entity> {
    public T entity;
}
