// Stand-in for Minecraft's AgeableMob (host program, not rebuilt): a mob with an age, negative while a baby.
package net.minecraft.world.entity;

public class AgeableMob extends LivingEntity {
    private int age;

    public void setAge(int age) {
        this.age = age;
    }

    public int getAge() {
        return age;
    }
}
