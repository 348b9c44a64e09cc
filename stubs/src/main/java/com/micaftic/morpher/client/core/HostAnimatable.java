// Stand-in for the Morpher mod's HostAnimatable (optional mod, not served here): an entity whose model can play animations.
package com.micaftic.morpher.client.core;

import net.minecraft.world.entity.Entity;

public class HostAnimatable<T extends Entity> extends HostEntityFrameState<T> {
}
