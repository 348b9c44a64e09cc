/*
 * Draws one-line dungeon readouts (score, crypts, deaths, current-room secrets) on a 64px-wide
 * grid. Each subclass provides an id and text and may move itself to another column or row. The
 * base render method places the text and checks visible(). By default visible() requires the
 * dungeon to have started, and each subclass also requires its own config toggle. The secrets
 * readout looks up the room the player is in from the latest map-scan snapshot.
 */
package pers.XiaoShadiao.skydiao.hud;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.eventbuslistener.dungeon.DungeonMapScanListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.dungeon.DungeonScoreListener;
import pers.XiaoShadiao.skydiao.utils.dungeon.DungeonMapUtils;

/**
 * 地牢相关的单行数值HUD。每个子类只需提供 hudId（id 兼作注册 id 与 HUD 名称）与文案，
 * 定位（{@link #column()}/{@link #row()}）与是否显示（{@link #visible()}）由这里统一渲染。
 *
 * <p>当前布局（64px 栅格，行距 12px）：
 * <pre>
 *   [ Score        ] [ Crypts  ]
 *   [ Death        ] [ Secret  ]
 * </pre>
 * 想换栏位就只改 {@link #column()}/{@link #row()}，读数逻辑不用动。
 */
public abstract class DungeonHUD extends XSDHUD {
    /** HUD 标识，路径兼作 HUD 名称。 */
    protected abstract Identifier hudId();
    /**
     * Called on every render, so it should only read values that have already been computed.
     */
    protected abstract String hudText();
    protected int column() { return 0; }
    protected int row() { return 0; }
    /**
     * Subclasses call super.visible() and add their own toggle, so none of them show before the
     * dungeon starts.
     */
    protected boolean visible() { return DungeonScoreListener.isDungeonStarted(); }

    @Override
    public void runRegister() {
        HudElementRegistry.addFirst(hudId(), this);
    }

    @Override
    public void render(GuiGraphicsExtractor context, DeltaTracker tickCounter, boolean isEditScreen) {
        // The edit screen skips visible(), so all four readouts can be positioned outside a
        // dungeon.
        if(!isEditScreen && !visible()) return;
        String text = hudText();
        int baseCell = 64;
        // Centres the text inside its 64px cell. Text 40px wide in column 1 starts at 64 + (64 -
        // 40) / 2 = 76. Text wider than 64px gives a negative offset and reaches into the cell to
        // its left.
        int x = column() * baseCell + (baseCell - mc.font.width(text)) / 2;
        // Rows are 12px apart starting at y 134, so row 1 is drawn at y 146.
        int y = 134 + row() * 12;
        context.text(mc.font, text, x, y, 0xFFFFFFFF, true);
    }

    @Override
    public void renderEffect(GuiGraphicsExtractor context, DeltaTracker tickCounter, boolean isEditScreen, HudOffsetAndScale settings) {
    }

    @Override
    public @Nullable String getHudName() {
        // The name is the path of hudId, such as dungeon_score, so the id and the name can't drift
        // apart.
        return hudId().getPath();
    }

    /** 分数。 */
    public static class ScoreHUD extends DungeonHUD {
        @Override
        protected Identifier hudId() {
            return Identifier.fromNamespaceAndPath("skydiao", "dungeon_score");
        }

        @Override
        protected String hudText() {
            return DungeonScoreListener.formatScore();
        }

        @Override
        protected boolean visible() {
            return super.visible() && ConfigManager.dungeonScoreHud.getValue();
        }
    }

    /** Crypts：满 5 个记为绿色。 */
    public static class CryptsHUD extends DungeonHUD {
        @Override
        protected Identifier hudId() {
            return Identifier.fromNamespaceAndPath("skydiao", "dungeon_crypts");
        }

        @Override
        protected String hudText() {
            // Clamped to 5, so 7 crypts shows as a green 5/5.
            int crypts = Math.min(DungeonScoreListener.getCrypts(), 5);
            String count = crypts >= 5 ? "§a" + crypts + "/5" : "§f" + crypts + "§7/5";
            return "§eCrypts: " + count;
        }

        @Override
        protected int column() {
            return 1;
        }

        @Override
        protected boolean visible() {
            return super.visible() && ConfigManager.dungeonCryptsHud.getValue();
        }
    }

    /**
     * Death：累计死亡次数。
     */
    public static class DeathsHUD extends DungeonHUD {
        @Override
        protected Identifier hudId() {
            return Identifier.fromNamespaceAndPath("skydiao", "dungeon_deaths");
        }

        @Override
        protected String hudText() {
            return "§cDeath: §f" + DungeonScoreListener.getDeaths();
        }

        @Override
        protected int row() {
            return 1;
        }

        @Override
        protected boolean visible() {
            return super.visible() && ConfigManager.dungeonDeathsHud.getValue();
        }
    }

    /** 当前房间 Secrets 进度：无匹配房间时显示 -/-，满了绿色。读地图扫描的快照。 */
    public static class SecretsHUD extends DungeonHUD {
        @Override
        protected Identifier hudId() {
            return Identifier.fromNamespaceAndPath("skydiao", "dungeon_secrets");
        }

        @Override
        protected String hudText() {
            int[] progress = currentRoomSecrets();
            if(progress == null) return "§bSecret: §7-/-";
            // A total of zero or less skips the green "complete" colour, because 0 found would
            // otherwise count as 0 >= 0.
            if(progress[1] <= 0) return "§bSecret: §f" + progress[0] + "§7/" + progress[1];
            // Green once found reaches the total, so 3/3 is green and 2/3 stays white and grey.
            return progress[0] >= progress[1] ? "§bSecret: §a" + progress[0] + "/" + progress[1]
                    : "§bSecret: §f" + progress[0] + "§7/" + progress[1];
        }

        @Override
        protected int column() {
            return 1;
        }

        @Override
        protected int row() {
            return 1;
        }

        @Override
        protected boolean visible() {
            return super.visible() && ConfigManager.dungeonSecretsHud.getValue();
        }

        /** 把玩家所在的方格对到快照里的房间段，拿 found/total；对不上（无快照/无匹配房间）返回 null。 */
        private static int[] currentRoomSecrets() {
            // With no snapshot yet, there is nothing to match and the readout shows -/-.
            DungeonMapScanListener.Snapshot snap = DungeonMapScanListener.getCurrent();
            if(snap == null) return null;
            // Converts the player's cell through the snapshot's entrance positions and room size
            // into map coordinates. Only its first two elements are compared with each segment
            // below.
            int[] cell = DungeonMapUtils.mapPosFromPhysical(snap.physicalEntrance(), snap.mapEntrance(), snap.mapRoomSize(), snap.playerCell());
            for(DungeonMapScanListener.Snapshot.RoomView room : snap.rooms()) {
                for(int[] segment : room.segments()) {
                    // The first room with a segment on the player's cell wins; any later rooms are
                    // never checked.
                    if(segment[0] == cell[0] && segment[1] == cell[1])
                        return new int[]{room.found(), room.total()};
                }
            }
            return null;
        }
    }
}
