/*
 * Wraps one NEU repository recipe as an REI display and works out its slot layout. The recipe's
 * type string decides whether it is supported, its category id, which layout method places the
 * slots, the arrow position and whether a duration label appears. Tokens become stacks through
 * RecipeStacks, and stacks that resolve empty are dropped from both the entry lists and the
 * layouts. All coordinates are relative to the bounds the category passes in.
 */
package pers.XiaoShadiao.skydiao.compat.rei;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.display.DisplaySerializer;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.util.EntryStacks;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import pers.XiaoShadiao.skydiao.utils.neu.NeuItemRepository;

public class SkyblockRecipeDisplay implements Display {
    /**
     * These are ids in the skydiao namespace; id() lower-cases the path, and these literals are
     * already lower case.
     */
    public static final Identifier CRAFTING_ID = id("skyblock_crafting");
    public static final Identifier FORGE_ID = id("skyblock_forge");
    public static final Identifier NPC_SHOP_ID = id("skyblock_npc_shop");
    public static final Identifier KAT_ID = id("skyblock_kat_upgrade");

    private final NeuItemRepository.Recipe recipe;

    public SkyblockRecipeDisplay(NeuItemRepository.Recipe recipe) {
        this.recipe = recipe;
    }

    public NeuItemRepository.Recipe recipe() {
        return recipe;
    }

    /**
     * SkyblockRecipeDisplayGenerator drops displays for which this returns false.
     */
    public boolean isSupported() {
        return switch (recipe.type()) {
            case "crafting", "forge", "npc_shop", "katgrade" -> true;
            default -> false;
        };
    }

    public Identifier categoryId() {
        return switch (recipe.type()) {
            case "crafting" -> CRAFTING_ID;
            case "forge" -> FORGE_ID;
            case "npc_shop" -> NPC_SHOP_ID;
            case "katgrade" -> KAT_ID;
            default -> CRAFTING_ID;
        };
    }

    @Override
    public List<EntryIngredient> getInputEntries() {
        List<EntryIngredient> entries = new ArrayList<>();
        // Tokens that resolve to EMPTY are skipped, so there can be fewer entries than tokens.
        for (String token : recipe.inputTokens()) {
            ItemStack stack = RecipeStacks.resolve(token);
            if (!stack.isEmpty()) {
                entries.add(EntryIngredient.of(EntryStacks.of(stack)));
            }
        }
        return entries;
    }

    @Override
    public List<EntryIngredient> getOutputEntries() {
        List<EntryIngredient> entries = new ArrayList<>();
        for (String token : recipe.outputTokens()) {
            // Each output token gets the recipe's count unless it carries its own numeric suffix.
            ItemStack stack = RecipeStacks.resolveOutput(token, recipe.count());
            if (!stack.isEmpty()) {
                entries.add(EntryIngredient.of(EntryStacks.of(stack)));
            }
        }
        return entries;
    }

    @Override
    public CategoryIdentifier<?> getCategoryIdentifier() {
        return CategoryIdentifier.of(categoryId());
    }

    @Override
    public Optional<Identifier> getDisplayLocation() {
        return Optional.empty();
    }

    @Override
    public DisplaySerializer<? extends Display> getSerializer() {
        return null;
    }

    public String extraText() {
        return recipe.extraText();
    }

    public List<SlotSpec> slots(int width, int height) {
        return switch (recipe.type()) {
            case "crafting" -> craftingSlots(width, height);
            case "forge" -> forgeSlots(width, height);
            case "npc_shop" -> npcShopSlots(width, height);
            case "katgrade" -> katSlots(width, height);
            default -> List.of();
        };
    }

    private List<SlotSpec> craftingSlots(int width, int height) {
        // Extra text lifts the grid 5 px (32 instead of 27 above the centre). arrowY repeats this
        // calculation and must stay in step with it.
        boolean hasText = recipe.extraText() != null && !recipe.extraText().isBlank();
        int startX = width / 2 - 58;
        int startY = height / 2 - (hasText ? 32 : 27);
        List<SlotSpec> slots = new ArrayList<>(10);
        // Keys run through rows A..C and columns 1..3 in reading order. A key whose token is null
        // or blank resolves to EMPTY and leaves that cell empty.
        List<String> keys = List.of("A1", "A2", "A3", "B1", "B2", "B3", "C1", "C2", "C3");
        for (int i = 0; i < keys.size(); i++) {
            ItemStack stack = RecipeStacks.resolve(recipe.grid().get(keys.get(i)));
            if (!stack.isEmpty()) {
                // Cell i sits in column i % 3 and row i / 3, 18 px apart. For example, B3 (i = 5)
                // is column 2, row 1, at startX + 37 and startY + 19.
                int x = startX + 1 + (i % 3) * 18;
                int y = startY + 1 + (i / 3) * 18;
                slots.add(new SlotSpec(x, y, stack, false));
            }
        }
        if (recipe.output() != null) {
            // The output lines up with the middle row and sits at startX + 95, past the arrow at
            // startX + 60.
            slots.add(new SlotSpec(startX + 95, startY + 19, RecipeStacks.resolveOutput(recipe.output(), recipe.count()), true));
        }
        return slots;
    }

    private List<SlotSpec> forgeSlots(int width, int height) {
        List<String> inputs = recipe.inputs();
        int count = inputs.size();
        // Inputs form a near-square grid with columns = ceil(sqrt(n)) and rows = ceil(n /
        // columns). For example, 5 inputs give 3 columns and 2 rows, and 0 inputs still give a 1
        // by 1 grid.
        int columns = Math.max(1, (int) Math.ceil(Math.sqrt(count)));
        int rows = Math.max(1, (int) Math.ceil((double) count / columns));
        // The grid is centred and then shifted 14 px left, which leaves room for the arrow at
        // centre + 20 and the output at centre + 46.
        int startX = width / 2 - (columns * 18) / 2 - 14;
        int startY = height / 2 - (rows * 18) / 2;
        List<SlotSpec> slots = new ArrayList<>(count + 1);
        for (int i = 0; i < count; i++) {
            ItemStack stack = RecipeStacks.resolve(inputs.get(i));
            if (!stack.isEmpty()) {
                slots.add(new SlotSpec(startX + (i % columns) * 18, startY + (i / columns) * 18, stack, false));
            }
        }
        // A null output token resolves to EMPTY, and then no output slot is added.
        ItemStack output = RecipeStacks.resolveOutput(recipe.output(), recipe.count());
        if (!output.isEmpty()) {
            slots.add(new SlotSpec(width / 2 + 46, height / 2 - 9, output, true));
        }
        return slots;
    }

    private List<SlotSpec> npcShopSlots(int width, int height) {
        List<SlotSpec> slots = new ArrayList<>();
        // All slots share one row at y = centre - 9: the NPC at x 10, costs from x 34 in 18 px
        // steps, and the output at width - 28.
        int y = height / 2 - 9;
        ItemStack npc = RecipeStacks.resolve(recipe.npc());
        if (npc.isEmpty()) {
            npc = RecipeStacks.resolve(recipe.sourceItem());
        }
        if (!npc.isEmpty()) {
            slots.add(new SlotSpec(10, y, npc, false));
        }
        int costX = 34;
        for (String token : recipe.cost()) {
            ItemStack stack = RecipeStacks.resolve(token);
            if (!stack.isEmpty()) {
                slots.add(new SlotSpec(costX, y, stack, false));
                // costX advances only for stacks that were placed, so skipped tokens leave no gap.
                costX += 18;
            }
        }
        ItemStack output = RecipeStacks.resolveOutput(recipe.output(), recipe.count());
        if (!output.isEmpty()) {
            slots.add(new SlotSpec(width - 28, y, output, true));
        }
        return slots;
    }

    private List<SlotSpec> katSlots(int width, int height) {
        List<SlotSpec> slots = new ArrayList<>();
        int y = height / 2 - 9;
        ItemStack input = RecipeStacks.resolve(recipe.input());
        if (!input.isEmpty()) {
            slots.add(new SlotSpec(10, y, input, false));
        }
        int itemX = 30;
        for (String token : recipe.items()) {
            ItemStack stack = RecipeStacks.resolve(token);
            if (!stack.isEmpty()) {
                slots.add(new SlotSpec(itemX, y, stack, false));
                itemX += 18;
            }
        }
        // The coin amount becomes a "SKYBLOCK_COIN:n" token, so it takes the coin path in
        // RecipeStacks and lands right after the last item slot.
        if (recipe.coins() > 0) {
            slots.add(new SlotSpec(itemX, y, RecipeStacks.resolve("SKYBLOCK_COIN:" + recipe.coins()), false));
        }
        ItemStack output = RecipeStacks.resolveOutput(recipe.output(), recipe.count());
        if (!output.isEmpty()) {
            slots.add(new SlotSpec(width - 28, y, output, true));
        }
        return slots;
    }

    /**
     * This must match the layout methods: the crafting arrow sits at grid start + 60, and the
     * other types at centre + 20, left of the output.
     */
    public int arrowX(int width) {
        return switch (recipe.type()) {
            case "crafting" -> width / 2 - 58 + 60;
            case "forge", "npc_shop", "katgrade" -> width / 2 + 20;
            default -> width / 2;
        };
    }

    /**
     * The crafting arrow sits 18 px below the grid's top, level with the middle row's slot.
     */
    public int arrowY(int height) {
        return switch (recipe.type()) {
            case "crafting" -> {
                boolean hasText = recipe.extraText() != null && !recipe.extraText().isBlank();
                yield height / 2 - (hasText ? 32 : 27) + 18;
            }
            default -> height / 2 - 9;
        };
    }

    /**
     * Forge reads duration and katgrade reads time, both as seconds; zero or less means no label.
     */
    public String durationText() {
        if (recipe.type().equals("forge") && recipe.duration() > 0) {
            return formatDuration(recipe.duration());
        }
        if (recipe.type().equals("katgrade") && recipe.time() > 0) {
            return formatDuration(recipe.time());
        }
        return "";
    }

    /**
     * For example, 3725 gives "1h 2m" with the seconds dropped, 125 gives "2m 5s" and 45 gives
     * "45s".
     */
    private static String formatDuration(int seconds) {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return hours + "h " + minutes + "m";
        }
        if (minutes > 0) {
            return minutes + "m " + secs + "s";
        }
        return secs + "s";
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("skydiao", path.toLowerCase(Locale.ROOT));
    }

    /**
     * x and y are offsets from the bounds' top-left, and output marks the result slot.
     */
    public record SlotSpec(int x, int y, ItemStack stack, boolean output) {
    }
}
