// Stand-in for Minecraft's set of one item in each dye colour (host program, not rebuilt): the colours this project names.
package net.minecraft.world.item;

public class DyedItems {
    private final Item black;
    private final Item red;
    private final Item brown;
    private final Item gray;

    public DyedItems(String name) {
        black = new Item("minecraft:black_" + name);
        red = new Item("minecraft:red_" + name);
        brown = new Item("minecraft:brown_" + name);
        gray = new Item("minecraft:gray_" + name);
    }

    public Item black() {
        return black;
    }

    public Item red() {
        return red;
    }

    public Item brown() {
        return brown;
    }

    public Item gray() {
        return gray;
    }
}
