/*
 * Solves a dungeon trivia puzzle by reading chat lines, finding the correct answer text for each
 * question, and highlighting the block that belongs to the winning option letter. Chat flows into
 * onGameMessage, which sorts each line with one regex. A question line rebuilds the answer list
 * through updateSolutions, an option line stores its letter when its text is a known answer, and a
 * statue line clears the highlight. Every frame, render reads that stored letter and outlines
 * blocks around one of three fixed room positions. Fairy soul counts come from JSON fetched in the
 * background and cached in static state, so those questions are computed from data rather than the
 * fixed table.
 */
package pers.XiaoShadiao.skydiao.utils.dungeon.puzzle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;

import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.dungeon.RoomMatcher;
import pers.XiaoShadiao.skydiao.utils.renderutils.CustomRenderPipeline;
import pers.XiaoShadiao.skydiao.utils.renderutils.RenderUtils;

public final class TriviaSolver extends DungeonPuzzleSolver {
    /**
     * Group 1 captures an indented question ending in "?", groups 2 and 3 capture an option letter
     * and its text, and group 4 captures a statue message. matches() must cover the whole stripped
     * line, so lines with other characters, such as digits in a question, are ignored.
     */
    private static final Pattern PATTERN = Pattern.compile(
            "^ +(?:([A-Za-z,' ]*\\?)| ([ⓐⓑⓒ]) ([a-zA-Z0-9 ]+))|(\\[STATUE] Oruo the Omniscient: (\\w+ answered Question #\\d correctly!|I bestow upon you all the power of a hundred years!|Yikes))$"
    );

    /**
     * These option positions are in room-relative coordinates, and render converts them through
     * the room match before drawing.
     */
    private static final BlockPos CHOICE_A = new BlockPos(20, 70, 6);
    private static final BlockPos CHOICE_B = new BlockPos(15, 70, 9);
    private static final BlockPos CHOICE_C = new BlockPos(10, 70, 6);

    /**
     * Only the four horizontal neighbours are listed, so the blocks above and below the option
     * position are never highlighted.
     */
    private static final Direction[] DIRECTIONS = new Direction[]{
            Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST
    };

    /**
     * The skydiao.fairySoulsHost system property can replace the host part, while the path stays
     * fixed.
     */
    private static final String FAIRY_SOULS_URL =
            System.getProperty("skydiao.fairySoulsHost", "https://skymod.example") + "/sitesources/assets/skyblock/fairy_souls.json";
    private static final String TOTAL_FAIRY_SOULS_QUESTION = "How many total Fairy Souls are there?";
    private static final String FAIRY_SOULS_QUESTION_PREFIX = "How many Fairy Souls are there in ";

    /**
     * Stays null until a fetch succeeds and is never reset after that, so later calls to
     * ensureFairySouls return at once.
     */
    private static volatile Map<String, Integer> fairySouls = null;
    /**
     * Prevents a second request from starting while one is running, and the fetch's finally block
     * clears it.
     */
    private static volatile boolean fairySoulsLoading = false;
    /**
     * Any caller asking to be told of failure sets this, even while a fetch is already running, so
     * that running fetch reports its own failure.
     */
    private static volatile boolean notifyFailure = false;

    /**
     * Keys must equal the trimmed question line exactly. A value lists every option text that
     * counts as correct, and any option whose text appears in it gets highlighted.
     */
    private static final Map<String, List<String>> ANSWERS = new HashMap<>();

    static {
        ANSWERS.put("What is the status of The Watcher?", List.of("Stalker"));
        ANSWERS.put("What is the status of Bonzo?", List.of("New Necromancer"));
        ANSWERS.put("What is the status of Scarf?", List.of("Apprentice Necromancer"));
        ANSWERS.put("What is the status of The Professor?", List.of("Professor"));
        ANSWERS.put("What is the status of Thorn?", List.of("Shaman Necromancer"));
        ANSWERS.put("What is the status of Livid?", List.of("Master Necromancer"));
        ANSWERS.put("What is the status of Sadan?", List.of("Necromancer Lord"));
        ANSWERS.put("What is the status of Maxor?", List.of("The Wither Lords"));
        ANSWERS.put("What is the status of Goldor?", List.of("The Wither Lords"));
        ANSWERS.put("What is the status of Storm?", List.of("The Wither Lords"));
        ANSWERS.put("What is the status of Necron?", List.of("The Wither Lords"));
        ANSWERS.put("What is the status of Maxor, Storm, Goldor, and Necron?", List.of("The Wither Lords"));
        ANSWERS.put("Which brother is on the Spider's Den?", List.of("Rick"));
        ANSWERS.put("What is the name of Rick's brother?", List.of("Pat"));
        ANSWERS.put("glass?", List.of("Wool Weaver"));
        ANSWERS.put("What is the name of the person that upgrades pets?", List.of("Kat"));
        ANSWERS.put("What is the name of the lady of the Nether?", List.of("Elle"));
        ANSWERS.put("Which villager in the Village gives you a Rogue Sword?", List.of("Jamie"));
        ANSWERS.put("How many unique minions are there?", List.of("61 Minions"));
        ANSWERS.put(
                "Which of these enemies does not spawn in the Spider's Den?",
                List.of("Zombie Spider", "Cave Spider", "Wither Skeleton", "Dashing Spooder", "Broodfather", "Night Spider")
        );
        ANSWERS.put(
                "Which of these monsters only spawns at night?",
                List.of("Zombie Villager", "Ghast")
        );
        ANSWERS.put(
                "Which of these is not a dragon in The End?",
                List.of("Zoomer Dragon", "Weak Dragon", "Stonk Dragon", "Holy Dragon", "Boomer Dragon", "Booger Dragon", "Older Dragon", "Elder Dragon", "Stable Dragon", "Professor Dragon")
        );
    }

    /**
     * Static, so it is shared by all instances and kept across rooms until resetRunState clears
     * it.
     */
    private static List<String> solutions = Collections.emptyList();
    /**
     * Holds an option letter or the empty string, and any other value makes render draw nothing.
     */
    private static String currentSolution = "";

    /**
     * Per-instance flag so that tick starts the notifying fetch only once until reset clears it.
     */
    private boolean checkedThisRoom;

    public TriviaSolver() {
        super("trivia-room", "trivia");
        // Starts the fetch without chat notification, so the data may already be loaded when the
        // room is entered.
        ensureFairySouls(false);
    }

    @Override
    public boolean receivesMessagesOutsideRoom() {
        return true;
    }

    @Override
    public void tick(Minecraft mc, RoomMatcher.Match room) {
        // 每次进入房间时检查一次仙女魂数据, 拉取失败时在聊天栏提示
        if (checkedThisRoom) return;
        // Set before the fetch call so later ticks in the same room skip it, even if the fetch
        // fails.
        checkedThisRoom = true;
        ensureFairySouls(true);
    }

    @Override
    public boolean onGameMessage(Component message, boolean overlay, RoomMatcher.Match room) {
        if (overlay) {
            return true;
        }

        // Formatting codes are stripped first so the regex sees plain text.
        Matcher matcher = PATTERN.matcher(ChatFormatting.stripFormatting(message.getString()));
        if (!matcher.matches()) {
            return true;
        }

        // A statue message removes the highlight but keeps the answer list until the next question
        // line replaces it.
        if (matcher.group(4) != null) {
            clearCurrentSolution();
            return true;
        }

        String answerChoice = matcher.group(3);
        if (answerChoice == null) {
            // Group 0 is the whole line including its leading spaces, which updateSolutions trims.
            updateSolutions(matcher.group(0));
            // Cleared after the update so a letter from the previous question is not drawn for the
            // new one.
            clearCurrentSolution();
        } else if (!solutions.isEmpty() && solutions.contains(answerChoice)) {
            // Options arrive one line each, so when several options match, the last one wins; if
            // options a and c both match, c is kept.
            currentSolution = matcher.group(2);
        }

        return true;
    }

    private void clearCurrentSolution() {
        currentSolution = "";
    }

    private void updateSolutions(String question) {
        String trimmed = question.trim();

        // 年份问题按当前时间计算, 不使用 ANSWERS
        if (trimmed.equals("What SkyBlock year is it?")) {
            solutions = List.of("Year " + skyblockYear());
            return;
        }

        // A missing cache starts a silent fetch, but the fetch runs asynchronously, so this
        // question usually falls through to the table below.
        if (fairySouls == null) {
            ensureFairySouls(false);
        }

        // The volatile field is read once into a local so the checks below use one consistent
        // snapshot.
        Map<String, Integer> souls = fairySouls;
        if (souls != null) {
            if (trimmed.equals(TOTAL_FAIRY_SOULS_QUESTION)) {
                // The total is the sum over all regions; regions holding 3 and 5 souls give "8
                // Fairy Souls".
                int total = souls.values().stream().mapToInt(Integer::intValue).sum();
                solutions = List.of(total + " Fairy Souls");
                return;
            }
            if (trimmed.startsWith(FAIRY_SOULS_QUESTION_PREFIX) && trimmed.endsWith("?")) {
                // Removes the prefix and the trailing "?", so "How many Fairy Souls are there in
                // The Park?" yields the region "The Park".
                String region = trimmed.substring(
                        FAIRY_SOULS_QUESTION_PREFIX.length(),
                        trimmed.length() - 1
                );
                Integer total = souls.get(region);
                // 题面中的部分区域需要加 "The ", 这里做兼容, 把 "The " 拿掉后也能命中
                if (total == null && region.startsWith("The ")) {
                    // If "The Park" is not a key, "Park" is tried instead.
                    total = souls.get(region.substring(4));
                }
                if (total != null) {
                    solutions = List.of(total + " Fairy Souls");
                    return;
                }
            }
        }

        // An unknown question gives an empty list, so no option line can set a letter.
        solutions = ANSWERS.getOrDefault(trimmed, Collections.emptyList());
    }

    /**
     * 触发仙女魂数据拉取, 只在数据尚未加载且没有进行中的请求时发起HTTP请求
     *
     * @param notifyOnFailure 是否在失败时给聊天栏发提示
     */
    private static void ensureFairySouls(boolean notifyOnFailure) {
        if (fairySouls != null) {
            return;
        }
        if (notifyOnFailure) {
            notifyFailure = true;
        }
        if (fairySoulsLoading) {
            return;
        }
        fairySoulsLoading = true;
        // The request runs off the calling thread, and its results reach other threads only
        // through the volatile fields.
        CompletableFuture.runAsync(() -> {
            boolean success = false;
            try {
                // Both the connect and request timeouts are five seconds, so a stalled host ends
                // in the failure branch.
                HttpClient client = HttpClient.newBuilder()
                        .connectTimeout(Duration.ofSeconds(5))
                        .build();
                HttpRequest request = HttpRequest.newBuilder(URI.create(FAIRY_SOULS_URL))
                        .timeout(Duration.ofSeconds(5))
                        .GET()
                        .build();
                HttpResponse<String> response = client.send(
                        request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)
                );
                // A non-200 status leaves fairySouls null. The finally block still runs, so the
                // loading flag is cleared and a later call can retry.
                if (response.statusCode() != 200) {
                    ToolList.getInstance().log.warn("仙女魂数据同步失败：HTTP {}", response.statusCode());
                    return;
                }
                String body = response.body();
                // A leading byte order mark is dropped so parsing starts at the JSON text itself.
                if (!body.isEmpty() && body.charAt(0) == '\uFEFF') {
                    body = body.substring(1);
                }
                // getAsJsonObject throws if the top level is not an object, and the outer catch
                // turns that into a logged failure.
                JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                Map<String, Integer> totals = new HashMap<>();
                for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                    // Nested objects and arrays are skipped. String or boolean primitives that do
                    // not parse as numbers throw NumberFormatException and are skipped as well.
                    if (entry.getValue().isJsonPrimitive()) {
                        try {
                            totals.put(entry.getKey(), entry.getValue().getAsInt());
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
                // The map is fully built before it is assigned, so readers never see a partly
                // filled map.
                fairySouls = totals;
                success = true;
                ToolList.getInstance().log.info("仙女魂数据已同步，共 {} 个区域", totals.size());
            } catch (Exception e) {
                ToolList.getInstance().log.warn("仙女魂数据同步失败", e);
            } finally {
                // Cleared on every outcome, including the early return for a bad status.
                fairySoulsLoading = false;
                if (success) {
                    // A success also clears any pending notification request, so it cannot fire on
                    // some later failure.
                    notifyFailure = false;
                } else if (notifyFailure) {
                    // Cleared before printing so that one failure prints one message.
                    notifyFailure = false;
                    ToolList.printChatMessage(Component.literal(
                            "§a[助手] §c仙女魂数据拉取失败, 详情查看日志, 遇到关于仙女魂的问题可能需要你输入/quests自行解决"
                    ));
                }
            }
        });
    }

    private static int skyblockYear() {
        // Counts how many whole periods of the second constant have passed since the first
        // constant, taken as a millisecond timestamp, then adds one. The result is 1 until a full
        // period has passed and 2 during the next period.
        return (int) ((System.currentTimeMillis() - 1560275700000L) / 446400000L) + 1;
    }

    @Override
    public void render(LevelRenderContext context, RoomMatcher.Match room) {
        // An empty or unknown letter maps to null, and the method returns before any renderers are
        // created.
        BlockPos choice = switch (currentSolution) {
            case "ⓐ" -> CHOICE_A;
            case "ⓑ" -> CHOICE_B;
            case "ⓒ" -> CHOICE_C;
            default -> null;
        };

        if (choice == null) {
            return;
        }

        // Two renderers are created, both with through-wall drawing disabled: one for filled
        // boxes, and one for outlines and the trace line.
        RenderUtils.WorldRender fill = RenderUtils.createWorldRenderInstance(
                context, CustomRenderPipeline.NO_THROUGH_WALLS_FILL
        );
        RenderUtils.WorldRender line = RenderUtils.createWorldRenderInstance(
                context, CustomRenderPipeline.NO_THROUGH_WALLS_LINE
        );
        for (Direction direction : DIRECTIONS) {
            // The neighbour offset is applied in room-relative coordinates and only then converted
            // to world coordinates.
            BlockPos blockPos = room.relativeToActual(choice.relative(direction));
            // Each neighbour gets a green fill at half alpha and a green outline at full alpha.
            RenderUtils.renderESP(fill, blockPos, 0.0F, 1.0F, 0.0F, 0.5F, true, true);
            RenderUtils.renderESP(line, blockPos, 0.0F, 1.0F, 0.0F, 1.0F, false, true);
        }
        // The trace line points at the option position itself, not at its neighbours.
        RenderUtils.renderTrace(line, room.relativeToActual(choice), 0.0F, 1.0F, 0.0F, 1.0F);
        // Both renderers are finished only after every box and the trace have been queued.
        fill.finishDraw();
        line.finishDraw();
    }

    @Override
    public void reset() {
        // Clears only the per-room flag, since the answers and the letter are static and survive
        // until resetRunState.
        checkedThisRoom = false;
    }

    /**
     * Clears the shared question state but keeps the fairy soul cache.
     */
    public static void resetRunState() {
        currentSolution = "";
        solutions = Collections.emptyList();
    }
}
