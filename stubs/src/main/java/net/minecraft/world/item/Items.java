// Stand-in for Minecraft's Items (host program, not rebuilt): the item types this project names.
package net.minecraft.world.item;

/**
 * Most entries here are plain Item instances, whereas in Minecraft blocks such as chests, anvils
 * and crafting tables come as BlockItem, and compasses and potions have their own item classes.
 */
public class Items {
    public static final Item DIAMOND = new Item("minecraft:diamond");
    public static final Item NETHERITE_INGOT = new Item("minecraft:netherite_ingot");
    public static final Item CRAFTING_TABLE = new Item("minecraft:crafting_table");
    public static final Item ANVIL = new Item("minecraft:anvil");
    public static final Item GOLD_NUGGET = new Item("minecraft:gold_nugget");
    public static final Item BONE = new Item("minecraft:bone");
    public static final Item COMPASS = new Item("minecraft:compass");
    public static final Item BOOK = new Item("minecraft:book");
    public static final Item BARRIER = new Item("minecraft:barrier");
    public static final Item ZOMBIE_HEAD = new Item("minecraft:zombie_head");
    public static final Item PLAYER_HEAD = new Item("minecraft:player_head");
    public static final Item LEATHER_HELMET = new Item("minecraft:leather_helmet");
    public static final Item LEATHER_CHESTPLATE = new Item("minecraft:leather_chestplate");
    public static final Item LEATHER_LEGGINGS = new Item("minecraft:leather_leggings");
    public static final Item LEATHER_BOOTS = new Item("minecraft:leather_boots");
    public static final Item ENCHANTED_BOOK = new Item("minecraft:enchanted_book");
    public static final Item POTION = new Item("minecraft:potion");
    public static final Item PAPER = new Item("minecraft:paper");
    public static final Item WOODEN_AXE = new Item("minecraft:wooden_axe");

    public static final Item COOKIE = new Item("minecraft:cookie");
    public static final Item CHEST = new Item("minecraft:chest");
    public static final Item ENDER_CHEST = new Item("minecraft:ender_chest");
    public static final Item DIAMOND_SWORD = new Item("minecraft:diamond_sword");
    public static final Item PAINTING = new Item("minecraft:painting");
    public static final Item GOLD_BLOCK = new Item("minecraft:gold_block");
    public static final DyedItems STAINED_GLASS_PANE = new DyedItems("stained_glass_pane");
    public static final DyedItems DYE = new DyedItems("dye");

    public static final Item ARROW = new ArrowItem("minecraft:arrow");
}
