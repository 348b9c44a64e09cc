/*
 * Tints the 16x16 area behind a rendered item with a translucent color for its Skyblock rarity.
 * The color comes from the item's TOOLTIP_STYLE component when it is in the hypixel_skyblock
 * namespace. If that gives nothing, the tooltip text is scanned from the bottom for a rarity word.
 * Results are cached per ItemStack key, including the no-rarity case.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.awt.Color;
import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.fabriccustomevent.CustomFabricEvents;

public class ItemRarityRenderListener extends AbstractListener{
    /**
     * Holds at most 500 entries, each dropped after 5 minutes without access; values are Optional
     * because a Guava cache loader may not return null, so "no rarity" is stored as empty.
     */
    private static final Cache<ItemStack, Optional<Color>> itemRarityCache = CacheBuilder.newBuilder()
            .maximumSize(500)
            .expireAfterAccess(Duration.ofMinutes(5))
            .concurrencyLevel(Runtime.getRuntime().availableProcessors())
            .build();

    /**
     * Keys are matched as substrings of tooltip text, longest first, so "UNCOMMON" is not taken for
     * "COMMON".
     */
    private static final Map<String, Color> tooltipColorMap = Map.ofEntries(
            Map.entry("COMMON", new Color(0xFFFFFF)),
            Map.entry("UNCOMMON", new Color(0x55FF55)),
            Map.entry("RARE", new Color(0x459BFF)),
            Map.entry("EPIC", new Color(0x8A2BE2)),
            Map.entry("LEGENDARY", new Color(0xFF9000)),
            Map.entry("MYTHIC", new Color(0xFF55FF)),
            Map.entry("SUPREME", new Color(0x55FFFF)),
            Map.entry("SPECIAL", new Color(0xFF5555)),
            Map.entry("VERY SPECIAL", new Color(0xFF5555)),
            Map.entry("ULTIMATE", new Color(0xD13228)),
            Map.entry("ADMIN", new Color(0xD13228))
    );

    @Override
    public String getListenerName() {
        return "ItemRarityRenderListener";
    }

    @Override
    public void registerListeners() {
        CustomFabricEvents.ON_RENDER_ITEM.register(this::onRenderItem);
    }

    private void onRenderItem(GuiGraphicsExtractor guiGraphicsExtractor, ItemStack itemStack, int x, int y) {
        if(!ConfigManager.itemRarityRender.getValue()){
            return;
        }
        if(itemStack.isEmpty()){
            return;
        }
        final Optional<Color> color;
        try {
            color = itemRarityCache.get(itemStack, () -> {
                Color rarityColor = null;
                // The switch has no "common" case, so a common style yields null and falls through
                // to the tooltip scan.
                if(itemStack.getComponents().has(DataComponents.TOOLTIP_STYLE)){
                    Identifier id = itemStack.getComponents().get(DataComponents.TOOLTIP_STYLE);
                    if ("hypixel_skyblock".equals(id.getNamespace())) {
                        rarityColor = switch (id.getPath()) {
                            case "uncommon" -> new Color(0x55FF55);
                            case "rare" -> new Color(0x459BFF);
                            case "epic" -> new Color(0x8A2BE2);
                            case "legendary" -> new Color(0xFF9000);
                            case "mythic" -> new Color(0xFF55FF);
                            case "supreme" -> new Color(0x55FFFF);
                            case "special", "very_special" -> new Color(0xFF5555);
                            case "ultimate", "admin"-> new Color(0xD13228);
                            default -> null;
                        };
                    }
                }
                if(rarityColor==null){
                    // Fall back to scanning the tooltip from the bottom for a rarity word
                    List<Component> lines = itemStack.getTooltipLines(Item.TooltipContext.of(mc.level),mc.player, TooltipFlag.NORMAL);
                    // Scanning from the last line upward, the lowest line that contains any key
                    // decides the color.
                    for(int i = lines.size()-1;i>=0;i--){
                        Component component = lines.get(i);
                        // The entries are re-sorted by descending key length on every line, so
                        // "VERY SPECIAL" is tried before "SPECIAL" as well.
                        for(Map.Entry<String,Color> entry:tooltipColorMap.entrySet().stream().sorted(Map.Entry.comparingByKey(Comparator.comparingInt(String::length).reversed())).toList()){
                            // contains is case-sensitive, so only upper-case rarity words match.
                            if(component.getString().contains(entry.getKey())){
                                return Optional.of(entry.getValue());
                            }
                        }
                    }
                }
                return Optional.ofNullable(rarityColor);
            });
        } catch (ExecutionException e) {
            // Guava reports a checked exception thrown by the loader as ExecutionException; it is
            // rethrown unchecked.
            throw new RuntimeException(e);
        }
        // The OR forces the alpha byte to 0xFF and the AND then sets it to 0x66, about 40%
        // opacity, keeping the RGB; 0x55FF55 becomes 0x6655FF55.
        color.ifPresent(value -> guiGraphicsExtractor.fill(x, y, x + 16, y + 16, (value.getRGB() | 0xff000000) & 0x66ffffff));
    }

}
