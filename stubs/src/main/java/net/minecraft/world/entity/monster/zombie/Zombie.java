// Stand-in for Minecraft's Zombie (host program, not rebuilt): only what this project calls.
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.entity.monster.Monster;

public class Zombie extends Monster {
    private boolean baby;

    public void setBaby(boolean baby) {
        this.baby = baby;
    }

    public boolean isBaby() {
        return baby;
    }
}
