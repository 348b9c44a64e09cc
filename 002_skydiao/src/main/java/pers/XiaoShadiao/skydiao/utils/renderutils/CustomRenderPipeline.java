/*
 * Four render settings combining lines or fill with depth testing on or off. Each constant lazily
 * creates one RenderType named after itself, such as skydiao_through_walls_line. closeAll releases
 * them, so the next getRenderType call builds a fresh one.
 */
package pers.XiaoShadiao.skydiao.utils.renderutils;

import java.util.Locale;

import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * 世界渲染用的四种管线: 线框或填充, 穿墙(不做深度测试)或不穿墙.
 */
public enum CustomRenderPipeline {
    THROUGH_WALLS_LINE(true, true),
    THROUGH_WALLS_FILL(false, true),
    NO_THROUGH_WALLS_LINE(true, false),
    NO_THROUGH_WALLS_FILL(false, false);

    public final boolean lines;
    public final boolean throughWalls;
    private RenderType renderType;

    CustomRenderPipeline(boolean lines, boolean throughWalls) {
        this.lines = lines;
        this.throughWalls = throughWalls;
    }

    /** 第一次使用时创建. */
    public synchronized RenderType getRenderType() {
        if (renderType == null) {
            // Depth testing is requested only when the setting is not through walls.
            renderType = RenderType.create("skydiao_" + name().toLowerCase(Locale.ROOT), lines, !throughWalls);
        }
        return renderType;
    }

    /** 游戏渲染器关闭时释放所有管线. */
    public static void closeAll() {
        for (CustomRenderPipeline pipeline : values()) {
            // Locks the same monitor as getRenderType, so a release cannot interleave with a lazy
            // creation on another thread.
            synchronized (pipeline) {
                if (pipeline.renderType != null) {
                    pipeline.renderType.close();
                    pipeline.renderType = null;
                }
            }
        }
    }
}
