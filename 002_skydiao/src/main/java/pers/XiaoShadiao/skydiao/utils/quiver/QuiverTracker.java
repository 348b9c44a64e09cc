/*
 * Tracks the player's selected quiver arrow type, its count, a display color and an icon stack for
 * a HUD, combining chat messages with periodic reads of item lore and of an open container titled
 * "Quiver". init registers a tick handler, a chat handler and resets on join and disconnect. The
 * chat handler updates state directly for recognised messages and sets needsScan so the next tick
 * rescans. Each rescan reads bow and chestplate state, then inventory lore, then the open
 * container, so a count read from the container replaces one read from lore in the same tick. All
 * state is static and read through the getters and shouldShow.
 */
package pers.XiaoShadiao.skydiao.utils.quiver;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.utils.ToolList;

/**
 * Static-only holder: the private constructor blocks instances and every entry point is a static
 * method.
 */
public final class QuiverTracker {

    /**
     * All patterns are applied with find() to text already stripped of formatting codes, so they
     * may match inside a longer line; counts allow thousands separators, which parseAmount
     * removes.
     */
    private static final Pattern SELECTED_ARROW = Pattern.compile("Selected: (.+)");
    /**
     * Group 1 is the arrow name, kept lazy so it stops before the bracketed count, and group 2 is
     * the count: "Active Arrow: Icy Arrow (1,234)" gives "Icy Arrow" and 1234.
     */
    private static final Pattern ACTIVE_ARROW = Pattern.compile("Active Arrow: (.+?) \\(([\\d,]+)\\)");
    private static final Pattern ARROWS_REMAINING = Pattern.compile("Arrows Remaining: ([\\d,]+)");
    private static final Pattern SELECT_ARROW = Pattern.compile("You set your selected arrow type to (.+)!");
    /**
     * "You've added Flint Arrow x64 to your quiver!" gives "Flint Arrow" and 64.
     */
    private static final Pattern ADDED_TO_QUIVER = Pattern.compile("You've added (.+?) x([\\d,]+) to your quiver!");
    private static final Pattern RAN_OUT = Pattern.compile("You have run out of (.+)!");
    private static final Pattern FILLED_QUIVER = Pattern.compile("You filled your quiver with ([\\d,]+) extra arrows!");

    /**
     * Keys are singular names as produced by normalizeType; each entry holds the id written into
     * the icon's custom data, its item model, whether to force the enchantment glint, and an ARGB
     * color used only when lore supplies none.
     */
    private static final Map<String, ArrowIconInfo> ARROW_ICONS = Map.ofEntries(
            Map.entry("Flint Arrow", new ArrowIconInfo("ARROW", "hypixel_skyblock:item/uncategorized/flint_arrow", false, 0xFFFFFFFF)),
            Map.entry("Bouncy Arrow", new ArrowIconInfo("BOUNCY_ARROW", "hypixel_skyblock:item/uncategorized/bouncy_arrow", true, 0xFF5555FF)),
            Map.entry("Icy Arrow", new ArrowIconInfo("ICY_ARROW", "hypixel_skyblock:item/uncategorized/icy_arrow", true, 0xFF5555FF)),
            Map.entry("Explosive Arrow", new ArrowIconInfo("EXPLOSIVE_ARROW", "hypixel_skyblock:item/uncategorized/explosive_arrow", true, 0xFF5555FF)),
            Map.entry("Armorshred Arrow", new ArrowIconInfo("ARMORSHRED_ARROW", "hypixel_skyblock:item/uncategorized/armorshred_arrow", true, 0xFF5555FF)),
            Map.entry("Glue Arrow", new ArrowIconInfo("GLUE_ARROW", "hypixel_skyblock:item/uncategorized/glue_arrow", true, 0xFF5555FF)),
            Map.entry("Nansorb Arrow", new ArrowIconInfo("NANSORB_ARROW", "hypixel_skyblock:item/uncategorized/nansorb_arrow", true, 0xFF5555FF)),
            Map.entry("Reinforced Iron Arrow", new ArrowIconInfo("REINFORCED_IRON_ARROW", "hypixel_skyblock:item/uncategorized/reinforced_iron_arrow", false, 0xFFFFFFFF)),
            Map.entry("Magma Arrow", new ArrowIconInfo("MAGMA_ARROW", "hypixel_skyblock:item/slayer/blaze/arrows/magma_arrow", false, 0xFFAA00AA)),
            Map.entry("Redstone-tipped Arrow", new ArrowIconInfo("REDSTONE_TIPPED_ARROW", "hypixel_skyblock:item/uncategorized/redstone_tipped_arrow", false, 0xFF55FF55)),
            Map.entry("Gold-tipped Arrow", new ArrowIconInfo("GOLD_TIPPED_ARROW", "hypixel_skyblock:item/uncategorized/gold_tipped_arrow", false, 0xFF55FF55)),
            Map.entry("Emerald-tipped Arrow", new ArrowIconInfo("EMERALD_TIPPED_ARROW", "hypixel_skyblock:item/uncategorized/emerald_tipped_arrow", false, 0xFF55FF55)));

    private static final Minecraft MC = Minecraft.getInstance();

    /**
     * Empty means no type is known yet, which makes shouldShow hide the HUD; "NONE" is stored when
     * the quiver is cleared.
     */
    private static String arrowType = "";
    private static int arrowAmount = 0;
    private static int arrowColor = 0xFFFFFFFF;
    /**
     * Separates a real count of zero from a count not yet read.
     */
    private static boolean amountKnown = false;
    private static ItemStack arrowIcon = ItemStack.EMPTY;
    private static boolean wearingSkeletonMaster = false;
    private static boolean holdingBow = false;
    private static boolean hasBowInInventory = false;
    /**
     * Set by onChat and consumed by the next tick, so a rescan follows a relevant message within
     * one tick instead of waiting for the five-tick cycle.
     */
    private static boolean needsScan = false;
    /**
     * Advances only on ticks where the HUD is enabled, the player is in Skyblock and a player
     * exists; reset on join and disconnect.
     */
    private static int tickCounter = 0;
    /**
     * Makes init idempotent; registering twice would run onChat twice per message and double the
     * amount added from a quiver message.
     */
    private static boolean initialized = false;

    private QuiverTracker() {
    }

    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        ClientTickEvents.END_CLIENT_TICK.register(QuiverTracker::tick);
        ClientReceiveMessageEvents.GAME.register(QuiverTracker::onChat);
        // Clearing on both join and disconnect keeps values read on one server from showing on the
        // next.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> reset());
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset());
    }

    public static String getArrowType() {
        return arrowType;
    }

    public static int getArrowAmount() {
        return arrowAmount;
    }

    public static int getArrowColor() {
        return arrowColor;
    }

    public static boolean isAmountKnown() {
        return amountKnown;
    }

    public static ItemStack getArrowIcon() {
        return arrowIcon;
    }

    public static boolean isWearingSkeletonMaster() {
        return wearingSkeletonMaster;
    }

    /**
     * Config value 0 always shows, 1 shows when a bow is in either hand or the inventory, 2 only
     * when a bow is in either hand; any other value hides. "NONE" is non-empty, so a cleared
     * quiver still shows.
     */
    public static boolean shouldShow() {
        if (arrowType.isEmpty()) {
            return false;
        }

        int when = ConfigManager.quiverHUDWhen.getValue();
        return when == 0 || (when == 1 && hasBowInInventory) || (when == 2 && holdingBow);
    }

    private static void tick(Minecraft client) {
        if (!ConfigManager.quiverHUD.getValue() || !ToolList.isInSkyblock()) {
            return;
        }

        Player player = client.player;
        if (player == null) {
            return;
        }

        // Rescan every 5 ticks, or immediately when a chat message requested it
        if (++tickCounter % 5 == 0 || needsScan) {
            // Cleared before scanning so one request triggers exactly one rescan.
            needsScan = false;
            updateBowState(player);
            scanInventory(player);
            // Runs after scanInventory so its container count and icon win when both find
            // something.
            scanQuiverMenu(client);
        }
    }

    /**
     * Sums the counts of arrow-item stacks in every slot of the open menu whose name equals the
     * current type or its plural, ignoring case: type "Flint Arrow" matches stacks named "Flint
     * Arrows". Requires a known type, since the names are compared against it.
     */
    private static void scanQuiverMenu(Minecraft client) {
        if (!(client.gui.screen() instanceof AbstractContainerScreen<?> screen)) {
            return;
        }

        String title = cleanText(screen.getTitle().getString());
        if (!title.contains("Quiver") || arrowType.isEmpty()) {
            return;
        }

        int total = 0;
        ItemStack matchingIcon = null;
        for (Slot slot : screen.getMenu().slots) {
            ItemStack stack = slot.getItem();
            if (!(stack.getItem() instanceof ArrowItem)) {
                continue;
            }

            String name = cleanText(stack.getHoverName().getString());
            if (!name.equalsIgnoreCase(arrowType) && !name.equalsIgnoreCase(arrowType + "s")) {
                continue;
            }

            total += stack.getCount();
            if (matchingIcon == null) {
                // The first matching stack is copied so the icon is a snapshot that later changes
                // to the slot do not alter.
                matchingIcon = stack.copy();
            }
        }

        // With no matching stack the previous amount and icon are left as they were.
        if (matchingIcon != null) {
            arrowAmount = total;
            amountKnown = true;
            arrowIcon = matchingIcon;
        }
    }

    /**
     * Reads lore from every non-equipment stack. A "Selected" line sets type and color only if
     * none was found yet, an "Active Arrow" line always overrides type, amount and any color it
     * carries (the last one wins), and "Arrows Remaining" counts only stacks tagged as quiver
     * previews.
     */
    private static void scanInventory(Player player) {
        String detectedType = null;
        Integer detectedColor = null;
        // The -1 never reaches arrowAmount, because amounts are stored only when
        // detectedAmountKnown is set.
        int detectedAmount = -1;
        boolean detectedAmountKnown = false;

        for (ItemStack stack : player.getInventory().getNonEquipmentItems()) {
            if (stack.isEmpty()) {
                continue;
            }

            List<Component> lore = getLoreComponents(stack);
            if (lore.isEmpty()) {
                continue;
            }

            boolean quiverPreview = hasQuiverArrowTag(stack);
            for (Component line : lore) {
                String text = cleanText(line.getString());

                Matcher selected = SELECTED_ARROW.matcher(text);
                if (selected.find()) {
                    String type = normalizeType(cleanText(selected.group(1)));
                    if (detectedType == null) {
                        detectedType = type;
                    }
                    if (detectedColor == null) {
                        detectedColor = findColor(line, type);
                    }
                }

                Matcher active = ACTIVE_ARROW.matcher(text);
                if (active.find()) {
                    String type = normalizeType(cleanText(active.group(1)));
                    detectedType = type;
                    detectedAmount = parseAmount(active.group(2));
                    detectedAmountKnown = true;

                    Integer color = findColor(line, type);
                    if (color != null) {
                        detectedColor = color;
                    }
                }

                if (quiverPreview) {
                    Matcher remaining = ARROWS_REMAINING.matcher(text);
                    if (remaining.find()) {
                        detectedAmount = parseAmount(remaining.group(1));
                        detectedAmountKnown = true;
                    }
                }
            }
        }

        if (detectedType != null) {
            arrowType = detectedType;
            // The icon is rebuilt on every scan that finds a type, replacing one taken from the
            // quiver menu until scanQuiverMenu runs again.
            arrowIcon = createArrowIcon(detectedType);

            ArrowIconInfo info = ARROW_ICONS.get(detectedType);
            if (detectedColor == null && info != null) {
                arrowColor = info.color();
            }
        }

        if (detectedColor != null) {
            // TextColor values carry no alpha, so the top byte is forced to full to give an opaque
            // ARGB value.
            arrowColor = 0xFF000000 | detectedColor;
        }

        if (detectedAmountKnown) {
            arrowAmount = detectedAmount;
            amountKnown = true;
        }
    }

    /**
     * Only a trailing "Arrows" loses its "s": "Flint Arrows" becomes "Flint Arrow", and other
     * names are returned unchanged.
     */
    private static String normalizeType(String type) {
        if (type.endsWith("Arrows")) {
            return type.substring(0, type.length() - 1);
        }
        return type;
    }

    /**
     * Depth-first search returning the explicit color of the first node whose text, including its
     * siblings, contains the type; a colored parent therefore wins over its children. Returns null
     * when no such node has a color.
     */
    private static Integer findColor(Component component, String type) {
        if (component.getString().contains(type)) {
            TextColor color = component.getStyle().getColor();
            if (color != null) {
                return color.getValue();
            }
        }

        for (Component sibling : component.getSiblings()) {
            Integer color = findColor(sibling, type);
            if (color != null) {
                return color;
            }
        }

        return null;
    }

    /**
     * Builds a plain arrow for "NONE"; otherwise tags it with a table entry or, for unknown names,
     * a derived id and model: "Ice-cold Arrow" gives id "ICE_COLD_ARROW" and model path ending
     * "ice_cold_arrow", without glint.
     */
    private static ItemStack createArrowIcon(String type) {
        ItemStack stack = new ItemStack(Items.ARROW);
        if (type.equalsIgnoreCase("NONE")) {
            return stack;
        }

        ArrowIconInfo info = ARROW_ICONS.get(type);
        String id;
        String model;
        boolean glowing;

        if (info != null) {
            id = info.id();
            model = info.model();
            glowing = info.glowing();
        } else {
            id = type.toUpperCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
            model = "hypixel_skyblock:item/uncategorized/" + id.toLowerCase(Locale.ROOT);
            glowing = false;
        }

        CompoundTag tag = new CompoundTag();
        tag.putString("id", id);

        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        stack.set(DataComponents.ITEM_MODEL, Identifier.parse(model));
        if (glowing) {
            stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        }

        return stack;
    }

    /**
     * The inventory loop runs only when no bow is in hand, since holding one already means having
     * one.
     */
    private static void updateBowState(Player player) {
        holdingBow = player.getMainHandItem().getItem() instanceof BowItem
                || player.getItemBySlot(EquipmentSlot.OFFHAND).getItem() instanceof BowItem;

        hasBowInInventory = holdingBow;
        if (!hasBowInInventory) {
            for (ItemStack stack : player.getInventory().getNonEquipmentItems()) {
                if (stack.getItem() instanceof BowItem) {
                    hasBowInInventory = true;
                    break;
                }
            }
        }

        String chestplate = cleanText(player.getItemBySlot(EquipmentSlot.CHEST).getHoverName().getString());
        // Matched on the stripped display name, not on item data.
        wearingSkeletonMaster = chestplate.contains("Skeleton Master Chestplate");
    }

    /**
     * Overlay messages are ignored. Branches are tried in order and only the first match acts, so
     * the generic quiver/arrow fallback applies only when no specific message matched.
     */
    private static void onChat(Component text, boolean overlay) {
        if (overlay || !ConfigManager.quiverHUD.getValue() || !ToolList.isInSkyblock()) {
            return;
        }

        String message = cleanText(text.getString());

        Matcher matcher;
        if ((matcher = SELECT_ARROW.matcher(message)).find()) {
            arrowType = normalizeType(cleanText(matcher.group(1)));
            needsScan = true;
        } else if ((matcher = ADDED_TO_QUIVER.matcher(message)).find()) {
            String type = normalizeType(cleanText(matcher.group(1)));
            // The count is added only when no type is known or one name contains the other; a
            // different type leaves type and count alone, and the rescan corrects them.
            if (arrowType.isEmpty() || type.contains(arrowType) || arrowType.contains(type)) {
                arrowType = type;
                arrowAmount += parseAmount(matcher.group(2));
                amountKnown = true;
            }
            needsScan = true;
        } else if ((matcher = RAN_OUT.matcher(message)).find()) {
            // Sets the count to zero without a rescan, since the message already gives the final
            // state.
            arrowType = normalizeType(cleanText(matcher.group(1)));
            arrowAmount = 0;
            amountKnown = true;
        } else if ((matcher = FILLED_QUIVER.matcher(message)).find()) {
            needsScan = true;
        } else if (message.contains("Cleared your quiver")
                || message.contains("Your quiver is now completely empty")
                || message.contains("Your favorite arrow has been reset")) {
            arrowType = "NONE";
            arrowAmount = 0;
            amountKnown = true;
        } else if (message.contains("quiver") || message.contains("arrow")) {
            needsScan = true;
        }
    }

    private static List<Component> getLoreComponents(ItemStack stack) {
        ItemLore lore = stack.get(DataComponents.LORE);
        // Empty list when the stack has no lore component.
        return lore == null ? List.of() : lore.lines();
    }

    private static boolean hasQuiverArrowTag(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Stacks carrying a "quiver_arrow" key are the only ones whose "Arrows Remaining" line is
        // trusted.
        return data != null && data.copyTag().contains("quiver_arrow");
    }

    private static int parseAmount(String value) {
        // "1,234" becomes 1234; the patterns only pass digits and commas here.
        return Integer.parseInt(value.replace(",", ""));
    }

    private static String cleanText(String value) {
        // Strips formatting codes and surrounding spaces so patterns and name comparisons see
        // plain text.
        return ChatFormatting.stripFormatting(value).trim();
    }

    /**
     * Clears everything except initialized, so the registered handlers keep running after a
     * reconnect; the icon becomes a plain arrow.
     */
    private static void reset() {
        arrowType = "";
        arrowAmount = 0;
        arrowColor = 0xFFFFFFFF;
        amountKnown = false;
        arrowIcon = new ItemStack(Items.ARROW);
        wearingSkeletonMaster = false;
        holdingBow = false;
        hasBowInInventory = false;
        needsScan = false;
        tickCounter = 0;
    }

    private record ArrowIconInfo(String id, String model, boolean glowing, int color) {
    }
}
