/*
 * Gathers world shapes into batches bound to one pipeline and submits them to the frame's render
 * context; it also draws camera-facing text labels and 1-pixel GUI outlines. A WorldRender records
 * camera-relative vertices with packed ARGB colours as the static renderESP, renderTrace and
 * renderWorldLine helpers add boxes and lines. finishDraw snapshots and clears those lists, then
 * submits one custom-geometry node that replays the snapshot into the pipeline's RenderType.
 * renderWaypoint skips batching and submits text under its own pose transform.
 */
package pers.XiaoShadiao.skydiao.utils.renderutils;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import pers.XiaoShadiao.skydiao.utils.ClientRenderCrashFixer;

/**
 * 世界中的方框, 追踪线, 连线和路径点标签, 以及GUI描边.
 * 先用createWorldRenderInstance取得一批, 往里加图形, 最后finishDraw一次提交.
 */
public class RenderUtils {
    private static final Minecraft mc = Minecraft.getInstance();

    /** 视频等贴在方块侧面时朝向的方向, 角度为绕Y轴旋转的度数. */
    public enum SideDirection {
        SOUTH(0F), WEST(90F), NORTH(180F), EAST(270F);

        private final float angle;

        SideDirection(float angle) {
            this.angle = angle;
        }

        public float getAngle() {
            return angle;
        }
    }

    /** 贴在方块上时绕X轴的倾斜度数: 竖直, 朝上, 朝下. */
    public enum TopMode {
        NONE(0F), UP(-90F), DOWN(90F);

        private final float angle;

        TopMode(float angle) {
            this.angle = angle;
        }

        public float getAngle() {
            return angle;
        }
    }

    /**
     * 一批同一管线的图形. 顶点相对相机保存, finishDraw时交给这一帧的SubmitNodeCollector.
     * 线框每两个顶点一条线, 填充每四个顶点一个面.
     */
    public static class WorldRender {
        private final LevelRenderContext context;
        private final CustomRenderPipeline pipeline;
        /**
         * Captured once at construction; every vertex is stored relative to it.
         */
        private final Vec3 camera;
        /**
         * Parallel to colors: the entry at index i of colors is the colour of vertex i.
         */
        private final List<float[]> vertices = new ArrayList<>();
        private final List<Integer> colors = new ArrayList<>();

        private WorldRender(LevelRenderContext context, CustomRenderPipeline pipeline) {
            this.context = context;
            this.pipeline = pipeline;
            this.camera = context.levelState().cameraRenderState.pos;
        }

        private void vertex(double x, double y, double z, int color) {
            // Subtracting in double before the cast keeps precision at large world coordinates,
            // where absolute floats would lose the fractional part.
            vertices.add(new float[]{(float) (x - camera.x), (float) (y - camera.y), (float) (z - camera.z)});
            colors.add(color);
        }

        private void line(double x1, double y1, double z1, double x2, double y2, double z2, int color) {
            vertex(x1, y1, z1, color);
            vertex(x2, y2, z2, color);
        }

        private void box(AABB b, int color) {
            double[] xs = {b.minX, b.maxX}, ys = {b.minY, b.maxY}, zs = {b.minZ, b.maxZ};
            if (pipeline.lines) {
                // Two-by-two corner combinations give four edges along each of the three axes: 12
                // lines, or 24 vertices.
                for (int i = 0; i < 2; i++) {
                    for (int j = 0; j < 2; j++) {
                        line(b.minX, ys[i], zs[j], b.maxX, ys[i], zs[j], color);
                        line(xs[i], b.minY, zs[j], xs[i], b.maxY, zs[j], color);
                        line(xs[i], ys[j], b.minZ, xs[i], ys[j], b.maxZ, color);
                    }
                }
                return;
            }
            // Each pass emits one face per axis, so two passes give six quads, or 24 vertices.
            for (int i = 0; i < 2; i++) {
                // 上下, 南北, 东西各两个面
                quad(new double[][]{{b.minX, ys[i], b.minZ}, {b.maxX, ys[i], b.minZ}, {b.maxX, ys[i], b.maxZ}, {b.minX, ys[i], b.maxZ}}, color);
                quad(new double[][]{{b.minX, b.minY, zs[i]}, {b.maxX, b.minY, zs[i]}, {b.maxX, b.maxY, zs[i]}, {b.minX, b.maxY, zs[i]}}, color);
                quad(new double[][]{{xs[i], b.minY, b.minZ}, {xs[i], b.maxY, b.minZ}, {xs[i], b.maxY, b.maxZ}, {xs[i], b.minY, b.maxZ}}, color);
            }
        }

        private void quad(double[][] corners, int color) {
            for (double[] c : corners) vertex(c[0], c[1], c[2], color);
        }

        /** 提交这一批; 没有图形时什么也不做. */
        public void finishDraw() {
            if (vertices.isEmpty()) return;
            // Copied so that the deferred lambda still sees this batch after the lists are cleared
            // for reuse; a second finishDraw with nothing new submits nothing.
            List<float[]> batch = List.copyOf(vertices);
            List<Integer> batchColors = List.copyOf(colors);
            vertices.clear();
            colors.clear();
            // The RenderType is fetched here, so a pipeline is created only when something is
            // actually drawn with it.
            context.submitNodeCollector().submitCustomGeometry(context.poseStack(), pipeline.getRenderType(), (pose, buffer) -> {
                for (int i = 0; i < batch.size(); i++) {
                    float[] v = batch.get(i);
                    buffer.addVertex(pose, v[0], v[1], v[2]).setColor(batchColors.get(i));
                }
            });
        }
    }

    public static WorldRender createWorldRenderInstance(LevelRenderContext context, CustomRenderPipeline pipeline) {
        ClientRenderCrashFixer.levelRenderContext = context;
        return new WorldRender(context, pipeline);
    }

    private static int argb(float r, float g, float b, float a) {
        // Packs as 0xAARRGGBB; r=1, g=0.5, b=0, a=1 gives 0xFFFF8000, because round(0.5 * 255) is
        // 128.
        return (clamp(a) << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int clamp(float c) {
        // Values outside 0..1 saturate; 1.5 becomes 255 and -0.2 becomes 0.
        return Math.round(Math.clamp(c, 0F, 1F) * 255);
    }

    public static void renderESP(WorldRender wr, BlockPos pos, float r, float g, float b, float a, boolean fill) {
        renderESP(wr, pos, r, g, b, a, fill, false);
    }

    /** useBlockShape时按方块实际的外形画, 否则画整格. fill须与这一批的管线相符. */
    public static void renderESP(WorldRender wr, BlockPos pos, float r, float g, float b, float a, boolean fill, boolean useBlockShape) {
        AABB box = new AABB(0, 0, 0, 1, 1, 1);
        // Without a world, or when the block has no shape as with air, the full unit cube is
        // drawn.
        if (useBlockShape && mc.level != null) {
            VoxelShape shape = mc.level.getBlockState(pos).getShape(mc.level, pos);
            // bounds() is the one box that encloses every part of the shape; for a bottom slab
            // that is height 0 to 0.5.
            if (!shape.isEmpty()) box = shape.bounds();
        }
        // Moves the block-local box to world coordinates.
        wr.box(box.move(pos.getX(), pos.getY(), pos.getZ()), argb(r, g, b, a));
    }

    public static void renderESP(WorldRender wr, Entity entity, float r, float g, float b, float a, boolean fill) {
        wr.box(entity.getBoundingBox(), argb(r, g, b, a));
    }

    /** pos是一格大小方框的底面中心. */
    public static void renderESP(WorldRender wr, Vec3 pos, float r, float g, float b, float a, boolean fill) {
        wr.box(new AABB(pos.x - 0.5, pos.y, pos.z - 0.5, pos.x + 0.5, pos.y + 1, pos.z + 0.5), argb(r, g, b, a));
    }

    public static void renderESP(WorldRender wr, double minX, double minY, double minZ, double maxX, double maxY, double maxZ,
                                 float r, float g, float b, float a, boolean fill) {
        wr.box(new AABB(minX, minY, minZ, maxX, maxY, maxZ), argb(r, g, b, a));
    }

    /** 从准星处画一条线到方块中心. */
    public static void renderTrace(WorldRender wr, BlockPos pos, float r, float g, float b, float a) {
        renderTrace(wr, Vec3.atCenterOf(pos), r, g, b, a);
    }

    public static void renderTrace(WorldRender wr, Vec3 pos, float r, float g, float b, float a) {
        // Starts one block along the player's look direction from the camera, so the line appears
        // to leave the crosshair.
        Vec3 from = wr.camera;
        if (mc.player != null) {
            Vec3 look = mc.player.getForward();
            from = from.add(look.x, look.y, look.z);
        }
        renderWorldLine(wr, from, pos, r, g, b, a);
    }

    public static void renderWorldLine(WorldRender wr, Vec3 from, Vec3 to, float r, float g, float b, float a) {
        wr.line(from.x, from.y, from.z, to.x, to.y, to.z, argb(r, g, b, a));
    }

    public static void renderWaypoint(LevelRenderContext context, Vec3 pos, Component text, float scale) {
        renderWaypoint(context, pos, text, scale, 0F);
    }

    /**
     * 在pos处画一个始终朝向相机的文字标签, 离得越远画得越大, 远处也能看清. yOffset按文字像素向下偏移.
     */
    public static void renderWaypoint(LevelRenderContext context, Vec3 pos, Component text, float scale, float yOffset) {
        Vec3 camera = context.levelState().cameraRenderState.pos;
        // Offset from the camera, since the pose stack here works in camera-relative space.
        double dx = pos.x - camera.x, dy = pos.y - camera.y, dz = pos.z - camera.z;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Fixed size up to 8 blocks, then growing with distance so the on-screen size stays about
        // the same; scale 1 at 32 blocks gives 0.025 * 4 = 0.1.
        float size = (float) (0.025 * scale * Math.max(1.0, distance / 8.0));
        PoseStack poseStack = context.poseStack();
        poseStack.pushPose();
        poseStack.translate(dx, dy, dz);
        // The yaw and pitch rotations turn the label plane to face the camera.
        poseStack.rotateDegrees(Axis.YP, (float) Math.toDegrees(Math.atan2(-dx, -dz)));
        poseStack.rotateDegrees(Axis.XP, (float) Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        // Negative x and y scale flip the font's downward y axis and mirrored x, so the text reads
        // upright.
        poseStack.scale(-size, -size, size);
        // Shifting by minus half the text width centres the label horizontally on pos.
        context.submitNodeCollector().submitText(poseStack, -mc.font.width(text) / 2F, yOffset, text, 0x40000000);
        // Popping restores the shared pose stack for whatever renders after this.
        poseStack.popPose();
    }

    /** (x1, y1)到(x2, y2)之间1像素宽的矩形描边. */
    public static void drawOutlineRect(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int argb) {
        // Top and bottom rows span the full width; the two side columns skip those rows so no
        // corner pixel is drawn twice. For (0,0)-(10,5) the sides cover y 1 to 3 at x 0 and 9.
        g.fill(x1, y1, x2, y1 + 1, argb);
        g.fill(x1, y2 - 1, x2, y2, argb);
        g.fill(x1, y1 + 1, x1 + 1, y2 - 1, argb);
        g.fill(x2 - 1, y1 + 1, x2, y2 - 1, argb);
    }
}
