/*
 * Estimates the score of the current Catacombs run on the client from scoreboard lines, tab-list
 * lines and chat. Each end-of-tick call resets all state when the player is outside a dungeon.
 * Otherwise it detects the floor, starts the run clock once, and every 20 ticks rereads the tab
 * list to rebuild the score. The packet hook feeds non-overlay system chat and entity events into
 * the same static fields, which mark bonus kills, the blood room and any Paul bonus. A level
 * change clears the run through reset, and other code reads the result through the static getters
 * and formatScore.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener.dungeon;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLevelEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.PacketListener;
import net.minecraft.network.PacketProcessor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.zombie.Zombie;

import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;
import pers.XiaoShadiao.skydiao.fabriccustomevent.CustomFabricEvents;
import pers.XiaoShadiao.skydiao.utils.StatusManager;
import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.tab.TabReader;

/**
 * 地牢分数。
 *
 * total = 时间 + 探索 + 技巧 + 奖励分
 *
 * 时间分：满分 100，超时按超出时间百分比扣分
 * 探索分：已通房间（60）+ 秘密点（40）
 * 技巧分：20 + 已通房间分（封顶 80），扣除谜题失败与死亡惩罚
 * 奖励分：墓穴（最多 5）、Mimic、Prince、Bat、市长 Paul 加成
 */
public class DungeonScoreListener extends AbstractListener {
    /** 地牢楼层识别 */
    private static final Pattern FLOOR_PATTERN =
            Pattern.compile(".*The Catacombs \\(([EFM])(\\d*)\\)");

    /** scoreboard：Cleared: NN% */
    private static final Pattern CLEARED_PATTERN =
            Pattern.compile("Cleared: (\\d+)%");
    /** tab：Secrets Found: NNN.NN% */
    private static final Pattern SECRETS_PATTERN =
            Pattern.compile("Secrets Found: (\\d+\\.?\\d*)%");
    /** tab：Crypts: N */
    private static final Pattern CRYPTS_PATTERN =
            Pattern.compile("Crypts: (\\d+)");
    /** tab：Completed Rooms: N */
    private static final Pattern ROOMS_PATTERN =
            Pattern.compile("Completed Rooms: (\\d+)");
    /** tab：Puzzles: (N) */
    private static final Pattern PUZZLE_COUNT_PATTERN =
            Pattern.compile("Puzzles: \\((\\d+)\\)");
    /** tab：某谜题名 ... [x]，x 为状态符号 */
    private static final Pattern PUZZLE_STATE_PATTERN =
            Pattern.compile(".+?: \\[(.)]");
    /** tab：Team Deaths: N */
    private static final Pattern TEAM_DEATHS_PATTERN =
            Pattern.compile("Team Deaths: (\\d+)");

    /** 聊天：Mimic */
    private static final Pattern MIMIC_PATTERN =
            Pattern.compile(".*?(?:Mimic dead!?|Mimic Killed!|\\$SKYTILS-DUNGEON-SCORE-MIMIC\\$)$");
    /** 聊天：Prince */
    private static final Pattern PRINCE_PATTERN =
            Pattern.compile(".*?(?:Prince dead!?|Prince Killed!)$");
    /** 聊天：Bat */
    private static final Pattern BAT_PATTERN =
            Pattern.compile(".*?(?:Bat dead!?|Bat Killed!)$");

    /** 聊天：Prince / Bat 专用消息 */
    private static final String PRINCE_MESSAGE = "A Prince falls. +1 Bonus Score";
    /**
     * Only these exact texts trigger a party-chat announcement in handleMessage; other matches of
     * PRINCE_PATTERN or BAT_PATTERN only set the flag.
     */
    private static final String BAT_MESSAGE = "A Bat has been slain. +1 Bonus Score";

    /** Mimic 楼层：F6 / F7 / M6 / M7 */
    private static final Pattern MIMIC_FLOORS = Pattern.compile("[FM][67]");

    /** Team Score */
    private static final Pattern TEAM_SCORE =
            Pattern.compile(".*Team Score: (\\d+).*");

    /** 楼层要求：秘密百分比与时间限制（秒） */
    private enum FloorRequirement {
        /**
         * The first value is the required secret percentage and the second the time limit in
         * seconds. Constant names must equal the floor string built by detectFloor, e.g. "(F7)"
         * gives "F7", so valueOf can find them.
         */
        E(30, 20 * 60),
        F1(30, 10 * 60),
        F2(40, 10 * 60),
        F3(50, 10 * 60),
        F4(60, 12 * 60),
        F5(70, 10 * 60),
        F6(85, 12 * 60),
        F7(100, 14 * 60),
        M1(100, 8 * 60),
        M2(100, 8 * 60),
        M3(100, 8 * 60),
        M4(100, 8 * 60),
        M5(100, 8 * 60),
        M6(100, 10 * 60),
        M7(100, 14 * 60),
        /**
         * With a zero time limit the time score stays 100, and calculateExploreScore raises the
         * zero percentage to 1 so it never divides by zero.
         */
        NONE(0, 0);

        private final int percentage;
        private final int timeLimit;

        FloorRequirement(int percentage, int timeLimit) {
            this.percentage = percentage;
            this.timeLimit = timeLimit;
        }
    }

    // ---- 运行时状态 ----
    private static volatile boolean started = false;
    /**
     * These four are volatile, so the static getters see the latest values written by the tick and
     * packet handlers.
     */
    private static volatile int score = 0;
    private static volatile int crypts = 0;
    /**
     * reset never clears paulBonus or crypts; only detectPaulBonus changes paulBonus, so it
     * carries over into later runs.
     */
    private static volatile boolean paulBonus = false;

    private static String floor = "";
    private static FloorRequirement requirement = FloorRequirement.NONE;
    private static boolean entrance = false;
    private static boolean mimicFloor = false;
    private static boolean bloodRoomCompleted = false;
    /**
     * A value of -1 means no pending deadline; otherwise it holds the epoch-millisecond time at
     * which the blood room counts as done.
     */
    private static long bloodRoomDoneAt = -1L;
    private static long startingTime = 0L;
    private static int puzzleCount = 0;
    private static int deathCount = 0;
    private static boolean mimicKilled = false;
    private static boolean princeKilled = false;
    private static boolean batKilled = false;
    /**
     * Counts ticks since the run started, so the score is first computed 20 ticks after start.
     */
    private static int ticks = 0;

    public static boolean isDungeonStarted() {
        return started;
    }

    public static int getScore() {
        return score;
    }

    public static int getCrypts() {
        return crypts;
    }

    public static int getDeaths() {
        return deathCount;
    }

    @Override
    public String getListenerName() {
        return "DungeonScore";
    }

    @Override
    public void registerListeners() {
        ClientTickEvents.END_CLIENT_TICK.register(this::onTick);
        CustomFabricEvents.CLIENT_PACKET_EVENT.register(this::onPacket);
        ClientLevelEvents.AFTER_CLIENT_LEVEL_CHANGE.register(this::onUnload);
    }

    /**
     * Fires on every level change, including entering the dungeon, so each run begins from a clean
     * state.
     */
    private void onUnload(Minecraft mc, ClientLevel level) {
        reset();
    }

    /**
     * Every path returns false.
     */
    private boolean onPacket(Packet<?> packet, PacketListener listener, PacketProcessor processor) {
        // Overlay (action bar) messages are skipped; only ordinary system chat reaches
        // handleMessage.
        if (packet instanceof ClientboundSystemChatPacket(Component content, boolean overlay) && !overlay) {
            handleMessage(content.getString());
            return false;
        }
        if (packet instanceof ClientboundEntityEventPacket entityPacket) {
            // Event id 3 is handled as a death; the entity is looked up in the current level and
            // may be null, which the instanceof test in handleEntityDeath rejects.
            if (entityPacket.getEventId() == 3 && mc.level != null) {
                handleEntityDeath(entityPacket.getEntity(mc.level));
            }
        }
        return false;
    }

    /**
     * 识别 Mimic（无护甲的小僵尸）死亡。
     */
    private void handleEntityDeath(Entity entity) {
        if (mimicKilled) return;
        if (!mimicFloor) return;
        // A Mimic is taken to be a baby zombie with all four armor slots empty. Setting
        // mimicKilled before the party message means it is sent at most once per run.
        if (entity instanceof Zombie zombie && zombie.isBaby()) {
            boolean noArmor = zombie.getItemBySlot(EquipmentSlot.HEAD).isEmpty()
                    && zombie.getItemBySlot(EquipmentSlot.CHEST).isEmpty()
                    && zombie.getItemBySlot(EquipmentSlot.LEGS).isEmpty()
                    && zombie.getItemBySlot(EquipmentSlot.FEET).isEmpty();
            if (!noArmor) return;
            mimicKilled = true;
            ToolList.sendChatMessage("/pc Mimic dead!");
        }
    }

    private void onTick(Minecraft mc) {
        // Resetting on every tick outside a dungeon keeps stale values from leaking into the next
        // run.
        if (mc.player == null || mc.level == null || !StatusManager.get().isInDungeon()) {
            reset();
            return;
        }

        // Floor detection retries each tick until the scoreboard shows it, and the run clock
        // starts at that moment rather than at the real dungeon start.
        if (floor.isEmpty()) detectFloor();
        if (!started) {
            if (floor.isEmpty()) return;
            started = true;
            startingTime = System.currentTimeMillis();
            puzzleCount = readPuzzleCount();
            try {
                // A floor string without a matching constant, such as "F" with no digits, makes
                // valueOf throw and falls back to NONE.
                requirement = FloorRequirement.valueOf(floor);
            } catch (IllegalArgumentException ignored) {
                requirement = FloorRequirement.NONE;
            }
            mimicFloor = MIMIC_FLOORS.matcher(floor).matches();
            entrance = floor.equals("E");
        }

        // 血池完成：收到 Watcher 消息后延迟 5 秒
        if (bloodRoomDoneAt > 0 && System.currentTimeMillis() >= bloodRoomDoneAt) {
            bloodRoomCompleted = true;
            bloodRoomDoneAt = -1L;
        }

        ticks++;
        // The tab and scoreboard scan is heavy, so it runs only on every 20th tick.
        if (ticks % 20 == 0) {
            Metrics m = readMetrics();
            crypts = m.crypts;
            // readMetrics reports -1 when no deaths line is found, so the previous count is kept
            // instead of being cleared.
            if (m.teamDeaths >= 0) deathCount = m.teamDeaths;
            score = calculateScore(m);
        }
    }

    private void handleMessage(String raw) {
        // Chat is ignored until onTick has detected a floor, so bonus messages seen before that
        // are lost.
        if (!started) return;
        String text = ToolList.getInstance().deleteColorCode(raw);

        Matcher ts = TEAM_SCORE.matcher(text);
        if (ts.matches()) {
            // A Team Score line only serves Paul detection and is not checked against the kill
            // patterns.
            detectPaulBonus(Integer.parseInt(ts.group(1)));
            return;
        }

        if (text.equals("[BOSS] The Watcher: You have proven yourself. You may pass.")) {
            bloodRoomDoneAt = System.currentTimeMillis() + 5000L;
            return;
        }

        // The exact Prince and Bat texts are tested before the looser patterns, so only those
        // texts send the party announcement. A later "Prince dead!" message only sets the flag.
        if (MIMIC_PATTERN.matcher(text).matches()) {
            mimicKilled = true;
        } else if (text.equals(PRINCE_MESSAGE)) {
            if (!princeKilled) ToolList.sendChatMessage("/pc Prince dead!");
            princeKilled = true;
        } else if (PRINCE_PATTERN.matcher(text).matches()) {
            princeKilled = true;
        } else if (text.equals(BAT_MESSAGE)) {
            if (!batKilled) ToolList.sendChatMessage("/pc Bat dead!");
            batKilled = true;
        } else if (BAT_PATTERN.matcher(text).matches()) {
            batKilled = true;
        }
    }

    /**
     * The static reset is called from both the tick handler and the level-change handler.
     */
    private static void reset() {
        started = false;
        score = 0;
        floor = "";
        requirement = FloorRequirement.NONE;
        entrance = false;
        mimicFloor = false;
        bloodRoomCompleted = false;
        bloodRoomDoneAt = -1L;
        startingTime = 0L;
        puzzleCount = 0;
        deathCount = 0;
        mimicKilled = false;
        princeKilled = false;
        batKilled = false;
        ticks = 0;
    }

    private static void detectFloor() {
        for (String line : ToolList.getInstance().fetchScoreboardLinesNoColor()) {
            Matcher m = FLOOR_PATTERN.matcher(line);
            if (m.matches()) {
                // Joins the letter and the digits, e.g. "The Catacombs (M6)" gives "M6". The
                // Entrance "(E)" has an empty digit group and gives "E".
                floor = m.group(1) + m.group(2);
                return;
            }
        }
    }

    private static void detectPaulBonus(int actual) {
        // A reported score of 313 or more turns the bonus on. A reported score at least 8 below
        // the current estimate turns it off, e.g. estimate 300 and reported 292. Values in between
        // leave it unchanged.
        if (actual >= 313) {
            if (!paulBonus) ToolList.getInstance().log.info("地牢分数：检测到市长 Paul 加成 (+10)");
            paulBonus = true;
        } else if (actual <= score - 8) {
            if (paulBonus) ToolList.getInstance().log.info("地牢分数：未检测到市长 Paul 加成，取消 (+10)");
            paulBonus = false;
        }
    }

    private static int calculateScore(Metrics m) {
        if (entrance) {
            // Entrance runs scale each part by 0.7 and round it separately, e.g. a time score of
            // 100 becomes 70 and an explore score of 33 becomes 23.
            return Math.round(calculateTimeScore() * 0.7f)
                    + Math.round(calculateExploreScore(m) * 0.7f)
                    + Math.round(calculateSkillScore(m) * 0.7f)
                    + Math.round(calculateBonusScore(m) * 0.7f);
        }
        return calculateTimeScore()
                + calculateExploreScore(m)
                + calculateSkillScore(m)
                + calculateBonusScore(m);
    }

    /** 时间分：超出时间限制后按超出百分比分段扣分 */
    private static int calculateTimeScore() {
        int score = 100;
        int timeSpent = (int) ((System.currentTimeMillis() - startingTime) / 1000L);
        if (requirement.timeLimit <= 0 || timeSpent < requirement.timeLimit) return score;
        // Overtime is a percentage of the limit, e.g. limit 600 s and 720 s spent gives past = 20,
        // so the second branch returns 100 - 10 = 90.
        double past = (timeSpent - requirement.timeLimit) / (double) requirement.timeLimit * 100.0;
        // The cast binds before the division: past 15.8 becomes 15, then 15 / 2 = 7, so the score
        // is 93.
        if (past < 20) return score - (int) past / 2;
        if (past < 40) return score - (int) (10 + (past - 20) / 4.0);
        if (past < 50) return score - (int) (15 + (past - 40) / 5.0);
        if (past < 60) return score - (int) (17 + (past - 50) / 6.0);
        // 56/3 ≈ 18.67 equals 17 + 10/6, so the score is continuous at 60%; the clamp keeps long
        // overtimes from going below 0.
        return Math.clamp(score - (int) (56D / 3 + (past - 60) / 7.0), 0, 100);
    }

    private static int calculateExploreScore(Metrics m) {
        int totalRooms = totalRooms(m);
        // Example: 20 completed rooms at 50% cleared gives 40 total rooms, and with 2 extra rooms
        // 60 × 22 / 40 = 33.
        int roomsScore = Math.clamp(
                totalRooms == 0 ? 0 : (int) ((60.0 * (m.rooms + extraCompletedRooms())) / totalRooms),
                0,
                60
        );
        double requiredSecrets = Math.max(1, requirement.percentage);
        // Secrets above the requirement add nothing, e.g. on F5 35% gives 40 × 35 / 70 = 20, and
        // 90% gives the full 40.
        int secretsScore = Math.clamp(
                (int) ((40 * Math.min(requiredSecrets, m.secrets)) / requiredSecrets),
                0,
                40
        );
        return roomsScore + secretsScore;
    }

    private static int calculateSkillScore(Metrics m) {
        int totalRooms = totalRooms(m);
        int roomsScore = Math.clamp(
                totalRooms == 0 ? 0 : (int) ((80.0 * (m.rooms + extraCompletedRooms())) / totalRooms),
                0,
                80
        );
        // The rooms part is scaled to 80, then each failed puzzle costs 10 and each death 2,
        // clamped to 0–80 on top of the base 20. It uses the deathCount field rather than
        // m.teamDeaths, so the last known deaths still apply when the tab line is missing.
        return 20 + Math.clamp(roomsScore - m.puzzlePenalty - (deathCount * 2), 0, 80);
    }

    private static int calculateBonusScore(Metrics m) {
        int cryptBonus = Math.clamp(m.crypts, 0, 5);
        int mimicBonus = mimicKilled ? 2 : 0;
        // On a Mimic floor, 100% secrets grants the Mimic bonus even without a detected kill.
        if (m.secrets >= 100 && mimicFloor) mimicBonus = 2;
        return (paulBonus ? 10 : 0)
                + cryptBonus
                + mimicBonus
                + (princeKilled ? 1 : 0)
                + (batKilled ? 1 : 0);
    }

    /** 尚未计入已通房间数的额外房间（含血池） */
    private static int extraCompletedRooms() {
        // Before the blood room is done, regular floors add 2 rooms and the Entrance adds 1;
        // afterwards they add 1 and 0.
        if (!bloodRoomCompleted) return entrance ? 1 : 2;
        return entrance ? 0 : 1;
    }

    private static int totalRooms(Metrics m) {
        // Estimates the floor's room count from the cleared fraction, e.g. 15 rooms at 0.6 gives
        // 25. A 0% reading returns 0, which zeroes both room scores.
        return m.clearPercent <= 0 ? 0 : (int) Math.round(m.rooms / m.clearPercent);
    }

    private static int readPuzzleCount() {
        for (String raw : readTabLines()) {
            Matcher m = PUZZLE_COUNT_PATTERN.matcher(raw);
            // find allows the text to appear anywhere in the line. Without a match the count stays
            // 0, because it is read only once when the run starts.
            if (m.find()) return Integer.parseInt(m.group(1));
        }
        return 0;
    }

    private static Metrics readMetrics() {
        Metrics metrics = new Metrics();
        // Every tab line is tested against each pattern, so a later match overwrites an earlier
        // value. Each line whose bracket symbol is ✖ or ✦ adds a penalty of 10.
        for (String raw : readTabLines()) {
            Matcher m;
            m = SECRETS_PATTERN.matcher(raw);
            if (m.find()) metrics.secrets = Double.parseDouble(m.group(1));
            m = CRYPTS_PATTERN.matcher(raw);
            if (m.find()) metrics.crypts = Integer.parseInt(m.group(1));
            m = ROOMS_PATTERN.matcher(raw);
            if (m.find()) metrics.rooms = Integer.parseInt(m.group(1));
            m = TEAM_DEATHS_PATTERN.matcher(raw);
            if (m.find()) metrics.teamDeaths = Integer.parseInt(m.group(1));

            Matcher state = PUZZLE_STATE_PATTERN.matcher(raw);
            if (state.find() && (state.group(1).equals("✖") || state.group(1).equals("✦"))) {
                metrics.puzzlePenalty += 10;
            }
        }

        // Cleared 百分比从 scoreboard 读取
        for (String line : ToolList.getInstance().fetchScoreboardLinesNoColor()) {
            Matcher m = CLEARED_PATTERN.matcher(line);
            if (m.find()) {
                // Only the first "Cleared" line is used, converted to a fraction, e.g. 45% becomes
                // 0.45.
                metrics.clearPercent = Integer.parseInt(m.group(1)) / 100.0;
                break;
            }
        }
        return metrics;
    }

    private static List<String> readTabLines() {
        return TabReader.getNoColorLines();
    }

    /** 格式化分数展示字符串 */
    public static String formatScore() {
        // Reads the volatile score once so every threshold test uses the same value. %03d pads the
        // number, e.g. 7 gives "§c007 §7(D)" and 272 gives "§e272 §7(S)".
        int s = score;
        if (s < 100) return "§c" + String.format("%03d", s) + " §7(D)";
        if (s < 160) return "§9" + String.format("%03d", s) + " §7(C)";
        if (s < 230) return "§a" + String.format("%03d", s) + " §7(B)";
        if (s < 270) return "§5" + String.format("%03d", s) + " §7(A)";
        if (s < 300) return "§e" + String.format("%03d", s) + " §7(S)";
        return "§e§l" + String.format("%03d", s) + " §7(S+)";
    }

    /**
     * Any field whose line is not found stays at zero, except teamDeaths, which starts at -1 to
     * mark "not read".
     */
    private static final class Metrics {
        private double secrets;
        private int crypts;
        private int rooms;
        private int puzzlePenalty;
        private double clearPercent;
        private int teamDeaths = -1;
    }
}
