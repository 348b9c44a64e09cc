// Stand-in for the Morpher mod's LivingAnimatable (optional mod, not served here): a living entity's model, which can be force-disabled.
package com.micaftic.morpher.client.entity;

import com.micaftic.morpher.client.core.HostAnimatable;
import net.minecraft.world.entity.LivingEntity;

public class LivingAnimatable<T extends LivingEntity> extends HostAnimatable<T> {
    public boolean forceDisabled;

    public void setForceDisabled(boolean forceDisabled) {
        this.forceDisabled = forceDisabled;
    }
}
