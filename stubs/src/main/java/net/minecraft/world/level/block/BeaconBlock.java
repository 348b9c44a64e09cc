// Stand-in for Minecraft's BeaconBlock (host program, not rebuilt).
package net.minecraft.world.level.block;

public class BeaconBlock extends Block {
    public BeaconBlock() {
        super(FULL, true);
    }
}
