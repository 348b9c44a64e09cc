/*
 * Adds quick-navigation tab buttons to SkyBlock container screens, built from a cached config
 * list. When a container screen finishes init, onScreenInit builds up to 14 buttons, marks as
 * selected those whose title regex matches the screen title, adds them to the screen's widgets and
 * records that screen. Inactive tabs are drawn by the after-background hook, and only for the
 * recorded screen. Active tabs are drawn by an after-foreground hook registered on that screen, so
 * they paint over the container. Icons come from createIcon, which picks the item repository, a
 * textured player head or the vanilla item parser by prefix.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener.quicknav;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;
import com.mojang.brigadier.StringReader;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.PatternSyntaxException;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.commands.arguments.item.ItemInput;
import net.minecraft.commands.arguments.item.ItemParser;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.util.Lazy;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.config.QuickNavConfig;
import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;
import pers.XiaoShadiao.skydiao.fabriccustomevent.CustomFabricEvents;
import pers.XiaoShadiao.skydiao.screen.ContainerStoragePreviewScreen;
import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.neu.NeuItemRepository;
import pers.XiaoShadiao.skydiao.utils.screen.QuickNavButton;

public class QuickNavListener extends AbstractListener {
    private static final Logger log = LogManager.getLogger();
    /**
     * Shared by all instances, and null means the config must be loaded on next use. volatile
     * makes a reset from reloadEntries visible to later reads on other threads.
     */
    private static volatile List<QuickNavConfig.Entry> cachedEntries;
    /**
     * The last screen that received buttons, and the only one afterBackgroundRender draws for.
     */
    private Screen currentScreen;
    @Override
    public String getListenerName() { return "QuickNav"; }

    @Override
    public void registerListeners() {
        ScreenEvents.AFTER_INIT.register(this::onScreenInit);
        CustomFabricEvents.AFTER_BACKGROUND_RENDER.register(this::afterBackgroundRender);
    }

    private void afterBackgroundRender(Screen screen, GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        if(currentScreen != screen) {
            return;
        }
        List<AbstractWidget> buttons = Screens.getWidgets(screen);
        for (AbstractWidget button : buttons) {
            if(button instanceof QuickNavButton) {
                QuickNavButton quickNavButton = (QuickNavButton) button;
                if(!quickNavButton.isActiveTab()) {
                    quickNavButton.renderTab(guiGraphics);
                }
            }
        }
    }

    private void onScreenInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight) {
        if (!(screen instanceof AbstractContainerScreen<?> container)) {
            return;
        }
        // The storage preview screen is also a container screen, but it gets no tabs.
        if (screen instanceof ContainerStoragePreviewScreen){
            return;
        }
        if (!ConfigManager.quickNav.getValue() || !ToolList.isInSkyblock()) {
            return;
        }
        // With no player, or in creative mode, no tabs are added.
        if (client.player == null || client.player.isCreative()) {
            return;
        }

        String title = screen.getTitle().getString().trim();
        List<QuickNavConfig.Entry> entries = entries();
        // Entries beyond the first 14 are ignored, and each button receives its entry's index i.
        int count = Math.min(entries.size(), 14);
        List<QuickNavButton> buttons = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            final QuickNavConfig.Entry entry = entries.get(i);
            // matches() needs the whole trimmed title to match. An entry with no regex, or a
            // malformed one, is never selected.
            boolean selected;
            try {
                selected = entry.titleRegex != null && title.matches(entry.titleRegex);
            } catch (PatternSyntaxException e) {
                selected = false;
            }
            Lazy<ItemStack> icon = Lazy.lazy(() -> createIcon(entry));
            buttons.add(new QuickNavButton(container, i, selected, entry.command, icon.get(), entry.tooltip, entry.doubleClick));
        }
        // The buttons go into the screen's widget list, which afterBackgroundRender later scans
        // for QuickNavButton instances.
        Screens.getWidgets(screen).addAll(buttons);
        currentScreen = screen;
        // Active tabs are drawn in the foreground, inactive ones after the background.
        ScreenEvents.afterForeground(screen).register(
                (s, g, mx, my, delta) -> {
                    for (QuickNavButton button : buttons) {
                        if(button.isActiveTab()) {
                            button.renderTab(g);
                        }
                    }
                });
    }

    public static void reloadEntries() {
        // The next entries() call loads the config again.
        cachedEntries = null;
    }

    private static List<QuickNavConfig.Entry> entries() {
        // The volatile field is read once into a local, so the null check and the return use the
        // same list. Two threads racing here may both load, and the last write stays cached.
        List<QuickNavConfig.Entry> current = cachedEntries;
        if (current == null) {
            current = QuickNavConfig.load().buttons;
            cachedEntries = current;
        }
        return current;
    }

    /**
     * A missing or blank icon gives an empty stack. "skyblock:" ids load the repository first,
     * then build from it. "head:abc" makes a head with texture "abc". Anything else goes to the
     * item parser with the entry's components.
     */
    public static ItemStack createIcon(QuickNavConfig.Entry entry) {
        String icon = entry.icon == null ? "" : entry.icon.trim();
        if (icon.isEmpty()) {
            return ItemStack.EMPTY;
        }
        if (icon.startsWith("skyblock:")) {
            NeuItemRepository.INSTANCE.ensureLoaded();
            return NeuItemRepository.INSTANCE.createItemStack(icon);
        }
        if (icon.startsWith("head:")) {
            return head(icon.substring("head:".length()));
        }
        return parseIconItem(icon, entry.components);
    }

    private static ItemStack parseIconItem(String icon, String components) {
        // The parser needs the level's registry access, so without a level a barrier item is
        // returned.
        if (ToolList.mc.level == null) {
            return new ItemStack(Items.BARRIER);
        }
        String componentPart = components == null ? "" : components.trim();
        // Bare components are wrapped in brackets: icon "stone" with "a=1" becomes "stone[a=1]".
        // Blank components add nothing.
        if (!componentPart.isEmpty() && !componentPart.startsWith("[")) {
            componentPart = "[" + componentPart + "]";
        }
        String itemString = icon + componentPart;
        try {
            ItemParser parser = new ItemParser(ToolList.mc.level.registryAccess());
            ItemInput input = parser.parse(new StringReader(itemString));
            return input.createItemStack(1);
        } catch (Exception e) {
            log.debug("解析 QuickNav 图标失败: {}", itemString, e);
            return new ItemStack(Items.BARRIER);
        }
    }

    private static ItemStack head(String texture) {
        Multimap<String, Property> properties = ArrayListMultimap.create();
        properties.put("textures", new Property("textures", texture));
        // The UUID is name-based from the texture bytes, so the same texture always gives the same
        // profile id. The profile name is empty.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(texture.getBytes(StandardCharsets.UTF_8)), "", new PropertyMap(properties));
        ItemStack stack = new ItemStack(Items.PLAYER_HEAD);
        stack.set(DataComponents.PROFILE, ResolvableProfile.createResolved(profile));
        return stack;
    }
}
