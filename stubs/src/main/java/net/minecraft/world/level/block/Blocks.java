// Stand-in for Minecraft's Blocks (host program, not rebuilt): the block types this project names.
package net.minecraft.world.level.block;

import net.minecraft.world.phys.AABB;

public class Blocks {
    public static final Block AIR = new Block(null, false);
    public static final Block ANVIL = new Block(Block.FULL, true);
    public static final Block STONE = new Block(Block.FULL, true);
    public static final Block GLOWSTONE = new Block(Block.FULL, true);
    public static final Block RED_MUSHROOM = new Block(new AABB(0.3125, 0, 0.3125, 0.6875, 0.375, 0.6875), false);
    public static final Block BEACON = new BeaconBlock();
    public static final Block COAL_BLOCK = new Block(Block.FULL, true);
    public static final Block EMERALD_BLOCK = new Block(Block.FULL, true);
    /**
     * Each block keeps one fixed box whatever its state, unlike Minecraft, where the button's and
     * lever's shapes follow their facing and attachment.
     */
    public static final Block TRAPPED_CHEST = new Block(new AABB(0.0625, 0, 0.0625, 0.9375, 0.875, 0.9375), true);
    public static final Block STONE_BUTTON = new Block(new AABB(0.3125, 0, 0.375, 0.6875, 0.125, 0.625), false);
    public static final Block BIRCH_PLANKS = new Block(Block.FULL, true);
    public static final Block JUNGLE_PLANKS = new Block(Block.FULL, true);
    public static final Block ICE = new Block(Block.FULL, true);
    public static final Block PACKED_ICE = new Block(Block.FULL, true);
    public static final Block SEA_LANTERN = new Block(Block.FULL, true);
    public static final Block PRISMARINE = new Block(Block.FULL, true);
    public static final Block CHEST = new Block(new AABB(0.0625, 0, 0.0625, 0.9375, 0.875, 0.9375), true);
    public static final Block LEVER = new Block(new AABB(0.25, 0, 0.3125, 0.75, 0.375, 0.6875), false);
    public static final Block GOLD_BLOCK = new Block(Block.FULL, true);
    public static final Block DIAMOND_BLOCK = new Block(Block.FULL, true);
    public static final Block QUARTZ_BLOCK = new Block(Block.FULL, true);
    public static final Block TERRACOTTA = new Block(Block.FULL, true);
    public static final DyedBlocks DYED_TERRACOTTA = new DyedBlocks("terracotta");
    public static final DyedBlocks STAINED_GLASS = new DyedBlocks("stained_glass");
    /**
     * Panes come from DyedBlocks as full collidable cubes, while a real glass pane is a thin post
     * whose shape grows with its connections.
     */
    public static final DyedBlocks STAINED_GLASS_PANE = new DyedBlocks("stained_glass_pane");
    public static final DyedBlocks WOOL = new DyedBlocks("wool");
}
