/*
 * Keeps the container storage cache in step and swaps storage screens for a preview screen. Game
 * chat lines, including ones other handlers cancelled but not action-bar text, are scanned for a
 * profile UUID, which is stored in the cache. After every client tick, the cache captures the open
 * screen and then writes itself out if dirty. When betterStorage is on, containers whose stripped
 * title is the storage overview or a storage page get a ContainerStoragePreviewScreen built on the
 * same menu; other screens return null.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.fabriccustomevent.CustomFabricEvents;
import pers.XiaoShadiao.skydiao.screen.ContainerStoragePreviewScreen;
import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.storage.ContainerStorageCache;

public class ContainerStoragePreviewListener extends AbstractListener {
    /**
     * Group 1 is the UUID; (?i) lets the hex digits and the label match in either case.
     */
    private static final Pattern PROFILE_ID = Pattern.compile("(?i)Profile ID:\\s*([0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12})");

    @Override
    public String getListenerName() {
        return "ContainerStoragePreview";
    }

    @Override
    public void registerListeners() {
        ClientReceiveMessageEvents.GAME.register(this::onMessage);
        ClientReceiveMessageEvents.GAME_CANCELED.register(this::onMessage);

        CustomFabricEvents.REPLACE_SCREEN.register(this::replaceScreen);
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Capture runs before flush, so changes seen this tick are in the same write.
            ContainerStorageCache.INSTANCE.captureCurrentScreen();
            ContainerStorageCache.INSTANCE.flushIfDirty();
        });
    }

    private Screen replaceScreen(Screen guiScreen) {
        if (!ConfigManager.betterStorage.getValue())
            return null;

        if (!(guiScreen instanceof ContainerScreen container))
            return null;

        if (ToolList.mc.player == null)
            return null;

        // Color codes and surrounding spaces are removed before the title checks.
        var title = ToolList.getInstance().deleteColorCode(container.getTitle().getString()).trim();
        if (ContainerStorageCache.isStorageOverview(title)
                || ContainerStorageCache.parsePage(title) != null) {
            return new ContainerStoragePreviewScreen(container.getMenu(), container.getTitle());
        }

        return null;
    }

    private void onMessage(Component message, boolean overlay) {
        // Overlay text is action-bar text and is never scanned.
        if (overlay) {
            return;
        }

        var text = ToolList.getInstance().deleteColorCode(message.getString());
        var matcher = PROFILE_ID.matcher(text);
        // find() searches anywhere in the line, and each later match replaces the stored ID.
        if (matcher.find()) {
            ContainerStorageCache.INSTANCE.setProfileId(matcher.group(1));
        }
    }
}
