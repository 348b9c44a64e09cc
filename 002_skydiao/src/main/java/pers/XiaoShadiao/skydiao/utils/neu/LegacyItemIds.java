/*
 * Converts an old "minecraft:" item id and its damage value, which used to pick the variant, into
 * the modern item Identifier. The damage value is masked or clamped to choose a color, wood type
 * or other variant from tables or nested switches, and ids whose item took a new fixed name map to
 * it whatever the damage. Ids outside the minecraft namespace, or without an entry, give null.
 */
package pers.XiaoShadiao.skydiao.utils.neu;

import net.minecraft.resources.Identifier;

public final class LegacyItemIds {
    /**
     * Ordered by damage value: COLORS[meta] is the color of wool, glass, carpet and terracotta.
     * Banners count like dyes, so their color is COLORS[15 - meta].
     */
    private static final String[] COLORS = {
            "white", "orange", "magenta", "light_blue",
            "yellow", "lime", "pink", "gray",
            "light_gray", "cyan", "purple", "blue",
            "brown", "green", "red", "black"
    };

    /**
     * Indexed by dye damage; the colored dyes run opposite to COLORS, so damage 1 is red_dye while
     * COLORS[14] is red, and 0 is ink_sac where COLORS[15] is black.
     */
    private static final String[] DYES = {
            "ink_sac", "red_dye", "green_dye", "cocoa_beans",
            "lapis_lazuli", "purple_dye", "cyan_dye", "light_gray_dye",
            "gray_dye", "pink_dye", "lime_dye", "yellow_dye",
            "light_blue_dye", "magenta_dye", "orange_dye", "bone_meal"
    };

    /**
     * Log and leaves use only the first four entries; planks, saplings and wooden slabs use all
     * six.
     */
    private static final String[] WOODS = {
            "oak", "spruce", "birch", "jungle", "acacia", "dark_oak"
    };

    private LegacyItemIds() {
    }

    /**
     * Returns null for a null id, another namespace, or an unlisted id, including ids whose modern
     * name is the same, such as minecraft:stone.
     */
    public static Identifier map(String itemId, int damage) {
        if (itemId == null || !itemId.startsWith("minecraft:")) {
            return null;
        }
        String id = itemId.substring("minecraft:".length());
        // A negative damage counts as 0, which picks the first variant.
        int meta = Math.max(0, damage);
        return switch (id) {
            case "wool" -> id(COLORS[color(meta)] + "_wool");
            case "carpet" -> id(COLORS[color(meta)] + "_carpet");
            // Example: damage 1 gives color 1, and COLORS[15 - 1] is red, so the result is
            // red_banner.
            case "banner" -> id(COLORS[15 - color(meta)] + "_banner");
            case "stained_glass" -> id(COLORS[color(meta)] + "_stained_glass");
            case "stained_glass_pane" -> id(COLORS[color(meta)] + "_stained_glass_pane");
            case "stained_hardened_clay" -> id(COLORS[color(meta)] + "_terracotta");
            case "dye" -> id(DYES[color(meta)]);
            // Only the low three bits count, and 6 or 7 are capped to dark_oak; damage 8 gives 8 &
            // 7 = 0, which is oak.
            case "planks" -> id(WOODS[Math.min(5, meta & 7)] + "_planks");
            case "sapling" -> id(WOODS[Math.min(5, meta & 7)] + "_sapling");
            case "wooden_slab" -> id(WOODS[Math.min(5, meta & 7)] + "_slab");
            // Only the low two bits choose the wood, so damage 13 gives 13 & 3 = 1, which is
            // spruce.
            case "log" -> id(WOODS[Math.min(3, meta & 3)] + "_log");
            // Only the low bit matters here: 0 gives acacia and 1 gives dark oak.
            case "log2" -> id((meta & 1) == 0 ? "acacia_log" : "dark_oak_log");
            case "leaves" -> id(WOODS[Math.min(3, meta & 3)] + "_leaves");
            case "leaves2" -> id((meta & 1) == 0 ? "acacia_leaves" : "dark_oak_leaves");
            case "stonebrick" -> id(switch (meta & 3) {
                case 0 -> "stone_bricks";
                case 1 -> "mossy_stone_bricks";
                case 2 -> "cracked_stone_bricks";
                default -> "chiseled_stone_bricks";
            });
            case "monster_egg" -> id(switch (meta & 7) {
                case 0 -> "infested_stone";
                case 1 -> "infested_cobblestone";
                case 2 -> "infested_stone_bricks";
                case 3 -> "infested_mossy_stone_bricks";
                case 4 -> "infested_cracked_stone_bricks";
                case 5 -> "infested_chiseled_stone_bricks";
                // Masked values 6 and 7 fall back to plain infested_stone.
                default -> "infested_stone";
            });
            // Only damage 66, 92 and 120 have their own egg; any other value, 0 included, gives
            // chicken_spawn_egg.
            case "spawn_egg" -> switch (meta) {
                case 66 -> id("witch_spawn_egg");
                case 92 -> id("cow_spawn_egg");
                case 120 -> id("villager_spawn_egg");
                default -> id("chicken_spawn_egg");
            };
            case "fish" -> switch (meta & 3) {
                case 0 -> id("cod");
                case 1 -> id("salmon");
                case 2 -> id("tropical_fish");
                // Masked value 3 is the only one left, so it gives pufferfish.
                default -> id("pufferfish");
            };
            // Only damage 1 gives cooked_salmon; every other value gives cooked_cod.
            case "cooked_fish" -> id(meta == 1 ? "cooked_salmon" : "cooked_cod");
            case "double_plant" -> id(switch (meta & 7) {
                case 0 -> "sunflower";
                case 1 -> "lilac";
                case 2 -> "tall_grass";
                case 3 -> "large_fern";
                case 4 -> "rose_bush";
                case 5 -> "peony";
                // Masked values 6 and 7 fall back to tall_grass.
                default -> "tall_grass";
            });
            case "red_flower" -> id(switch (meta & 0xf) {
                case 0 -> "poppy";
                case 1 -> "blue_orchid";
                case 2 -> "allium";
                case 3 -> "azure_bluet";
                case 4 -> "red_tulip";
                case 5 -> "orange_tulip";
                case 6 -> "white_tulip";
                case 7 -> "pink_tulip";
                case 8 -> "oxeye_daisy";
                // All four low bits are used, and values 9 to 15 fall back to poppy.
                default -> "poppy";
            });
            case "yellow_flower" -> id("dandelion");
            // These fixed renames ignore the damage value, so a bed of any color becomes red_bed.
            case "sign" -> id("oak_sign");
            case "bed" -> id("red_bed");
            case "brick_block" -> id("bricks");
            case "stone_slab2" -> id("red_sandstone_slab");
            case "tallgrass" -> id(switch (meta & 3) {
                case 0 -> "dead_bush";
                case 1 -> "short_grass";
                case 2 -> "fern";
                // Masked value 3 gives short_grass, the same as 1.
                default -> "short_grass";
            });
            case "deadbush" -> id("dead_bush");
            case "fence" -> id("oak_fence");
            case "fence_gate" -> id("oak_fence_gate");
            case "grass" -> id("grass_block");
            case "hardened_clay" -> id("terracotta");
            case "lit_pumpkin" -> id("jack_o_lantern");
            case "melon_block" -> id("melon");
            case "melon" -> id("melon_slice");
            case "coal" -> id(meta == 1 ? "charcoal" : "coal");
            case "mob_spawner" -> id("spawner");
            case "netherbrick" -> id("nether_brick");
            case "noteblock" -> id("note_block");
            case "quartz_ore" -> id("nether_quartz_ore");
            case "reeds" -> id("sugar_cane");
            case "snow_layer" -> id("snow");
            case "web" -> id("cobweb");
            case "wooden_button" -> id("oak_button");
            case "wooden_door" -> id("oak_door");
            case "wooden_pressure_plate" -> id("oak_pressure_plate");
            case "slime" -> id("slime_block");
            case "waterlily" -> id("lily_pad");
            case "trapdoor" -> id("oak_trapdoor");
            case "golden_rail" -> id("powered_rail");
            case "boat" -> id("oak_boat");
            // Uses the raw damage value without a mask, so 3, any value above 5 and any large
            // value all give player_head.
            case "skull" -> id(switch (meta) {
                case 0 -> "skeleton_skull";
                case 1 -> "wither_skeleton_skull";
                case 2 -> "zombie_head";
                case 4 -> "creeper_head";
                case 5 -> "dragon_head";
                default -> "player_head";
            });
            case "speckled_melon" -> id("glistering_melon_slice");
            case "record_11" -> id("music_disc_11");
            case "record_13" -> id("music_disc_13");
            case "record_blocks" -> id("music_disc_blocks");
            case "record_cat" -> id("music_disc_cat");
            case "record_chirp" -> id("music_disc_chirp");
            case "record_far" -> id("music_disc_far");
            case "record_mall" -> id("music_disc_mall");
            case "record_mellohi" -> id("music_disc_mellohi");
            case "record_stal" -> id("music_disc_stal");
            case "record_strad" -> id("music_disc_strad");
            case "record_wait" -> id("music_disc_wait");
            case "record_ward" -> id("music_disc_ward");
            case "fireworks" -> id("firework_rocket");
            case "firework_charge" -> id("firework_star");
            default -> null;
        };
    }

    /**
     * Keeps the low four bits, always 0..15, so 17 gives 1 (orange) and 16 gives 0 (white).
     */
    private static int color(int meta) {
        return Math.min(15, Math.max(0, meta & 15));
    }

    /**
     * Every result is in the minecraft namespace.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("minecraft", path);
    }
}
