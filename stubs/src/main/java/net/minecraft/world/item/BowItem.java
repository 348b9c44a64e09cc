// Stand-in for Minecraft's BowItem (host program, not rebuilt): the bow item type.
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(String id) {
        super(id);
    }

    /** Starts drawing the bow when the player has something to shoot. */
    public boolean use(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player) {
        return !player.getProjectile(player.getMainHandItem()).isEmpty();
    }
}
