// Stand-in for Minecraft's Entity (host program, not rebuilt): an entity's position, name and level.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Stays 0 unless setId is called; Minecraft gives each new entity its own id from a counter.
 */
public class Entity {
    private Vec3 position = Vec3.ZERO;
    private Component name = Component.literal("entity");
    private int id;
    public int tickCount;
    EntityType<?> type;
    private boolean noGravity;
    private boolean invisible;

    private java.util.UUID uuid = java.util.UUID.randomUUID();

    public java.util.UUID getUUID() {
        return uuid;
    }

    public void setUUID(java.util.UUID uuid) {
        this.uuid = uuid;
    }

    public EntityType<?> getType() {
        return type;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isInvisible() {
        return invisible;
    }
    protected Level level;

    public Vec3 position() {
        return position;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public double distanceToSqr(Entity other) {
        return position.distanceToSqr(other.position);
    }

    public Component getName() {
        return name;
    }

    /**
     * Setting a null name here makes getName return null; Minecraft's getName then falls back to
     * the entity type's name.
     */
    public void setCustomName(Component name) {
        this.name = name;
        this.customName = name;
    }

    private Component customName;
    private float xRot;
    private float yRot;
    private boolean crouching;
    private boolean removed;

    public Component getCustomName() {
        return customName;
    }

    /** A 0.6 x 1.8 box standing on the position. */
    public AABB getBoundingBox() {
        return new AABB(position.x - 0.3, position.y, position.z - 0.3, position.x + 0.3, position.y + 1.8, position.z + 0.3);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    public LivingEntity asLivingEntity() {
        return null;
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
    }

    public double distanceToSqr(Vec3 pos) {
        return position.distanceToSqr(pos);
    }

    public double distanceToSqr(double x, double y, double z) {
        return position.distanceToSqr(new Vec3(x, y, z));
    }

    /**
     * Starts true here; in Minecraft an entity is not on the ground until movement says so.
     */
    private boolean onGround = true;

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    /**
     * Always 1.62 above the position, ignoring partialTicks; Minecraft interpolates between ticks
     * and uses each entity's own eye height.
     */
    public Vec3 getEyePosition(float partialTicks) {
        return position.add(0, 1.62, 0);
    }

    /** Yaw 0 looks to +z, pitch 90 straight down. */
    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Vec3 getForward() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public boolean isCrouching() {
        return crouching;
    }

    public void setShiftKeyDown(boolean down) {
        crouching = down;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Level level() {
        return level;
    }

    /** Plays a sound at the entity; the stand-in plays nothing. */
    public void playSound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
    }

    private boolean sprinting;
    private boolean underWater;
    private int airSupply = 300;

    public boolean hasCustomName() {
        return customName != null;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isUnderWater() {
        return underWater;
    }

    public void setUnderWater(boolean underWater) {
        this.underWater = underWater;
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int airSupply) {
        this.airSupply = airSupply;
    }

    public int getMaxAirSupply() {
        return 300;
    }
}
