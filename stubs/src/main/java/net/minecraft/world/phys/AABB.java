// Stand-in for Minecraft's AABB (host program, not rebuilt): an axis-aligned box.
package net.minecraft.world.phys;

public class AABB {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2);
        minY = Math.min(y1, y2);
        minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2);
        maxY = Math.max(y1, y2);
        maxZ = Math.max(z1, z2);
    }

    /** The box of one block. */
    public AABB(net.minecraft.core.BlockPos pos) {
        this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
    }

    public static AABB ofSize(Vec3 center, double dx, double dy, double dz) {
        return new AABB(center.x - dx / 2, center.y - dy / 2, center.z - dz / 2, center.x + dx / 2, center.y + dy / 2, center.z + dz / 2);
    }

    /** Where the segment from a to b first enters the box; empty when it misses. */
    public java.util.Optional<Vec3> clip(Vec3 a, Vec3 b) {
        double[] from = {a.x, a.y, a.z}, d = {b.x - a.x, b.y - a.y, b.z - a.z};
        double[] min = {minX, minY, minZ}, max = {maxX, maxY, maxZ};
        double t0 = 0, t1 = 1;
        for (int i = 0; i < 3; i++) {
            if (d[i] == 0) {
                if (from[i] < min[i] || from[i] > max[i]) return java.util.Optional.empty();
                continue;
            }
            double u = (min[i] - from[i]) / d[i], v = (max[i] - from[i]) / d[i];
            t0 = Math.max(t0, Math.min(u, v));
            t1 = Math.min(t1, Math.max(u, v));
            if (t0 > t1) return java.util.Optional.empty();
        }
        // When a starts inside the box, t0 stays 0 and a itself is returned. Minecraft's clip only
        // counts a face crossed strictly after the start, so it gives empty there, and it also
        // tests faces with a small tolerance.
        return java.util.Optional.of(new Vec3(a.x + d[0] * t0, a.y + d[1] * t0, a.z + d[2] * t0));
    }

    public AABB inflate(double d) {
        return new AABB(minX - d, minY - d, minZ - d, maxX + d, maxY + d, maxZ + d);
    }

    public AABB move(double dx, double dy, double dz) {
        return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    public boolean intersects(AABB o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
    }

    public boolean contains(Vec3 v) {
        return v.x >= minX && v.x < maxX && v.y >= minY && v.y < maxY && v.z >= minZ && v.z < maxZ;
    }
}
