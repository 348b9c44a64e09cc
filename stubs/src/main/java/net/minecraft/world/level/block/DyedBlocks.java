// Stand-in for Minecraft's set of one block in each dye colour (host program, not rebuilt): the colours this project names.
package net.minecraft.world.level.block;

public class DyedBlocks {
    /** The block name without its colour, e.g. "terracotta" for red_terracotta. */
    public final String name;
    private final Block red = new Block(Block.FULL, true);
    private final Block pink = new Block(Block.FULL, true);

    public DyedBlocks(String name) {
        this.name = name;
    }

    public Block red() {
        return red;
    }

    public Block pink() {
        return pink;
    }
}
