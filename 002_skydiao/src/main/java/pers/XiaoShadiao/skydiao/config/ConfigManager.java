/*
 * Holds every setting as a static Option and maps the settings to config.json in the skydiao
 * config folder. options() finds these fields by reflection, keyed by field name, and load and
 * save both walk that map. load copies each valid entry from the file into its Option, and save
 * writes every current value back. Option values are volatile, so listener threads see the latest
 * loaded value. load has to run before any code that depends on the file, which the client entry
 * point does first.
 */
package pers.XiaoShadiao.skydiao.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Every option is a static {@link Option} field; its field name is its key in config.json, so
 * renaming a field changes the file format. Colours are packed RGB ints; modes are ints whose
 * meaning is given where they are read.
 */
public final class ConfigManager {
    private static final Logger log = LogManager.getLogger();
    /**
     * Pretty printing keeps config.json readable by hand. With HTML escaping off, strings such as
     * dungeonLeapMsg keep characters like '<', '>' or '=' as written instead of becoming unicode
     * escapes.
     */
    private static final Gson GSON = new GsonBuilder()
        .setPrettyPrinting()
        .disableHtmlEscaping()
        .create();

    /**
     * Public and not final, so it can be repointed. path() and getCustomConfigFileName read it on
     * every call, so a change affects later loads, saves and lookups.
     */
    public static File config_folder = FabricLoader.getInstance().getConfigDir().resolve("skydiao").toFile();

    // 容器 / 物品
    public static final Option<Boolean> betterStorage = new Option<>(true);
    public static final Option<Boolean> quickNav = new Option<>(true);
    public static final Option<Boolean> chocolateFactoryShortcut = new Option<>(true);
    public static final Option<Boolean> enchantedBookPreview = new Option<>(true);
    public static final Option<Boolean> itemRarityRender = new Option<>(true);
    public static final Option<Boolean> itemPriceTooltip = new Option<>(true);
    public static final Option<Boolean> itemMuseumDonateStateTooltip = new Option<>(true);
    public static final Option<Boolean> preventShortbowDrawing = new Option<>(true);

    // HUD
    public static final Option<Boolean> pickaxeAbilityHUD = new Option<>(true);
    public static final Option<Boolean> miningTabHUD = new Option<>(true);
    public static final Option<Boolean> deployableHUD = new Option<>(true);
    public static final Option<Boolean> deployableExpiredTitle = new Option<>(true);
    public static final Option<Boolean> quiverHUD = new Option<>(true);
    public static final Option<Boolean> quiverHUDShowIcon = new Option<>(true);
    /** 0 always, 1 a bow in the inventory, 2 a bow in hand. */
    public static final Option<Integer> quiverHUDWhen = new Option<>(1);
    public static final Option<Boolean> statusBars = new Option<>(true);
    public static final Option<Boolean> statusBarsShowHealthMax = new Option<>(true);
    public static final Option<Boolean> statusBarsShowManaMax = new Option<>(true);
    /** Icon side of each status bar: 0 off, 1 left, 2 right. */
    public static final Option<Integer> statusBarHealthIcon = new Option<>(1);
    public static final Option<Integer> statusBarManaIcon = new Option<>(1);
    public static final Option<Integer> statusBarExperienceIcon = new Option<>(1);
    public static final Option<Integer> statusBarSpeedIcon = new Option<>(1);
    public static final Option<Integer> statusBarDefenseIcon = new Option<>(1);
    public static final Option<Integer> statusBarAirIcon = new Option<>(1);
    public static final Option<Integer> statusBarVitalityIcon = new Option<>(1);

    // 挖矿
    public static final Option<Boolean> miningAbilitiesAvaliableTitle = new Option<>(true);
    /** Loadout switched to on entering / leaving a mineshaft; 0 or less switches nothing. */
    public static final Option<Integer> mineshaftEnterLoadout = new Option<>(0);
    public static final Option<Integer> mineshaftExitLoadout = new Option<>(0);

    // 地牢
    public static final Option<Boolean> dungeonScoreHud = new Option<>(true);
    public static final Option<Boolean> dungeonCryptsHud = new Option<>(true);
    public static final Option<Boolean> dungeonDeathsHud = new Option<>(true);
    public static final Option<Boolean> dungeonSecretsHud = new Option<>(true);
    public static final Option<Boolean> dungeonChestProfit = new Option<>(true);
    public static final Option<Boolean> dungeonMapXray = new Option<>(true);
    public static final Option<Boolean> dungeonDoorESP = new Option<>(true);
    public static final Option<Boolean> dungeonPuzzleHelper = new Option<>(true);
    /** 0 off, 1 labels, 2 boxes, 3 both. */
    public static final Option<Integer> dungeonSecretWaypoint = new Option<>(3);
    public static final Option<Boolean> dungeonTipIfCleared = new Option<>(true);
    public static final Option<Boolean> dungeonTipIfAllSecretFound = new Option<>(true);
    public static final Option<Boolean> dungeonLeapMenu = new Option<>(true);
    public static final Option<Integer> dungeonLeapMenuButtonSize = new Option<>(50);
    /** Four slots separated by ';', each a ','-separated list of class or player names. */
    public static final Option<String> dungeonLeapSlotPriority = new Option<>("");
    public static final Option<String> dungeonLeapMsg = new Option<>("Leaped to [player]!");
    public static final Option<Boolean> dungeonautogfs = new Option<>(false);
    public static final Option<Boolean> dungeonautogfsleap = new Option<>(true);
    public static final Option<Boolean> dungeonautogfstnt = new Option<>(true);
    public static final Option<Boolean> dungeonautogfsdecoy = new Option<>(true);
    public static final Option<Boolean> dungeonautogfsenderpearl = new Option<>(true);
    public static final Option<Boolean> dungeonautoswitchbackitem = new Option<>(false);
    public static final Option<Boolean> dungeonf7InactiveTerminalRender = new Option<>(true);
    public static final Option<Boolean> f7TerminalESPTracer = new Option<>(false);

    // Slayer / 渲染
    public static final Option<Boolean> slayerBossESP = new Option<>(true);
    public static final Option<Boolean> blazeSlayerFirePillarESP = new Option<>(true);
    public static final Option<Boolean> blazeSlayerShieldColorESP = new Option<>(true);
    public static final Option<Boolean> endermanSlayerBeaconESP = new Option<>(true);
    public static final Option<Boolean> endermanSlayerEyeESP = new Option<>(true);
    public static final Option<Integer> etherwarpCanWarpPreviewColor = new Option<>(0x00FF00);
    public static final Option<Integer> etherwarpCannotWarpPreviewColor = new Option<>(0xFF0000);
    public static final Option<Boolean> blockOverlay = new Option<>(false);
    public static final Option<Boolean> blockOverlayAllowInAdvantureMode = new Option<>(false);
    public static final Option<Boolean> blockOverlayRainbowMode = new Option<>(false);
    public static final Option<Double> blockOverlayRainbowModeSpeed = new Option<>(1.0);
    public static final Option<Double> blockOverlayAlpha = new Option<>(0.2);
    public static final Option<Integer> blockOverlayColor = new Option<>(0xFFFFFF);
    public static final Option<Boolean> fullBright = new Option<>(false);
    public static final Option<Boolean> noHurtcam = new Option<>(false);
    /** 0 vanilla, 1 lowered, 2 hidden. */
    public static final Option<Integer> fireOverlay = new Option<>(0);
    public static final Option<Double> handOffsetX = new Option<>(0.0);
    public static final Option<Double> handOffsetY = new Option<>(0.0);
    public static final Option<Double> handOffsetZ = new Option<>(0.0);
    public static final Option<Double> handSwingPointOffsetX = new Option<>(0.0);
    public static final Option<Double> handSwingPointOffsetY = new Option<>(0.0);
    public static final Option<Double> handSwingPointOffsetZ = new Option<>(0.0);
    public static final Option<Double> handSwingSpeedMultiplier = new Option<>(1.0);

    // 杂项
    public static final Option<Boolean> riftAutoDigMushroom = new Option<>(false);
    public static final Option<Boolean> highSpeedDownload = new Option<>(false);
    public static final Option<Boolean> enablemusicplayersoundeffect = new Option<>(false);

    // IRC
    public static final Option<Boolean> enableircheadicon = new Option<>(true);
    public static final Option<Boolean> enablexsdccommandtip = new Option<>(true);
    public static final Option<Boolean> enableircjointip = new Option<>(true);
    public static final Option<Boolean> enableircafktip = new Option<>(true);
    public static final Option<Boolean> enableircmacrochecktip = new Option<>(true);
    /** Space-separated player names whose IRC messages are hidden. */
    public static final Option<String> ircBlockPlayers = new Option<>("");

    private ConfigManager() {
    }

    /**
     * A file or folder of its own under the config folder, e.g. "waypoints".
     */
    public static File getCustomConfigFileName(String name) {
        // Only resolves a path against the current config_folder; creating the file or folder is
        // left to the caller.
        return new File(config_folder, name);
    }

    private static Path path() {
        return config_folder.toPath().resolve("config.json");
    }

    /**
     * A missing file is written with the defaults. A missing, null or unreadable entry keeps its
     * default, so one bad value does not reset the others.
     */
    public static void load() {
        Path path = path();
        // With no file yet, save writes the current values, which are still the defaults on a
        // first load, and nothing is read back.
        if (!Files.exists(path)) {
            save();
            return;
        }
        JsonObject json;
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            // getAsJsonObject throws when the top level is not an object, for example a bare
            // array, so that case lands in the same catch as a syntax error.
            json = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            log.warn("读取配置失败: {}", path, e);
            // After any read failure every option keeps its value, and the unreadable file is left
            // untouched because nothing is saved here.
            return;
        }
        // Driven by the declared options, so keys in the file that match no field are ignored; the
        // next save drops them because it writes only known options.
        options().forEach((name, option) -> {
            JsonElement element = json.get(name);
            // A missing key or an explicit null skips that option; for example, "quiverHUDWhen":
            // null leaves it at 1.
            if (element == null || element.isJsonNull()) return;
            try {
                // A value Gson cannot convert to the option's type throws; the failure is logged,
                // and only this option keeps its old value.
                option.read(element);
            } catch (Exception e) {
                log.warn("配置项 {} 的值无效: {}", name, element);
            }
        });
    }

    /**
     * Builds a fresh object from every option, so the written file holds exactly the known keys
     * and replaces the previous contents as a whole.
     */
    public static void save() {
        JsonObject json = new JsonObject();
        // toJsonTree turns the Boolean, Integer, Double and String values into JSON primitives.
        options().forEach((name, option) -> json.add(name, GSON.toJsonTree(option.getValue())));
        try {
            Path path = path();
            // Creates the skydiao folder on the first save. An IOException here or in the write is
            // only logged, and the caller is not told.
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(json), StandardCharsets.UTF_8);
        } catch (IOException e) {
            log.warn("保存配置失败", e);
        }
    }

    /**
     * Rebuilt by reflection on every call. Only static fields whose declared type is exactly
     * Option qualify, so config_folder, the logger and Gson are skipped. getDeclaredFields returns
     * fields in no specified order, so the key order in the file is not guaranteed.
     */
    private static Map<String, Option<?>> options() {
        Map<String, Option<?>> options = new LinkedHashMap<>();
        for (Field field : ConfigManager.class.getDeclaredFields()) {
            if (field.getType() == Option.class && Modifier.isStatic(field.getModifiers())) {
                try {
                    // field.get(null) works because the fields are static. The map holds the live
                    // Option objects, so read in load updates the very objects the fields point
                    // to.
                    options.put(field.getName(), (Option<?>) field.get(null));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return options;
    }

    /**
     * One option value; its type is that of its default.
     */
    public static final class Option<T> {
        /**
         * Fixed from the default's runtime class, for example Integer for new Option<>(1), and
         * used as Gson's target type when reading.
         */
        private final Class<T> type;
        /**
         * volatile because load and the listener threads that read options can run on different
         * threads. After construction, only read assigns this field.
         */
        private volatile T value;

        /**
         * The constructor is private, so options exist only as the fields declared in
         * ConfigManager. The cast is unchecked but holds, since getClass of a T value is a Class
         * of T or a subclass.
         */
        @SuppressWarnings("unchecked")
        private Option(T defaultValue) {
            // defaultValue.getClass() would throw a NullPointerException for a null default, so
            // every default has to be non-null.
            this.type = (Class<T>) defaultValue.getClass();
            this.value = defaultValue;
        }

        public T getValue() {
            return value;
        }

        private void read(JsonElement element) {
            T read = GSON.fromJson(element, type);
            // Gson returns null for a JSON null; the check keeps the old value in that case,
            // although load already filters out nulls.
            if (read != null) value = read;
        }
    }
}
