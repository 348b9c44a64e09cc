/*
 * Helpers shared by the HUD and puzzle tests. frame() renders every registered HUD element once
 * into a GuiGraphicsExtractor that keeps only text strings. config() rewrites one key of the
 * config file on disk and reloads ConfigManager. locraw() feeds the host a locraw-style JSON chat
 * line that sets the SkyBlock mode.
 */
package pers.XiaoShadiao.skydiao.hud;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.ExampleHost;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import pers.XiaoShadiao.skydiao.config.ConfigManager;

/** Draws the registered HUD and sets options through the config file, as a player would. */
public final class HudTestSupport {
    private HudTestSupport() {
    }

    /** The texts one frame of the whole HUD draws. */
    public static List<String> frame() {
        // Only text(...) calls are captured, so the list holds drawn strings in drawing order and
        // nothing else.
        List<String> texts = new ArrayList<>();
        HudElementRegistry.render(new GuiGraphicsExtractor() {
            @Override
            public void text(Font font, String text, int x, int y, int color, boolean shadow) {
                texts.add(text);
            }
        }, null);
        return texts;
    }

    public static void config(Path gameDir, String key, Object value) throws IOException {
        Path file = gameDir.resolve("config/skydiao/config.json");
        // The file must already exist in the game directory; the key is added or replaced, and the
        // whole object is written back in compact form.
        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        json.add(key, new Gson().toJsonTree(value));
        Files.writeString(file, json.toString());
        // Reloading makes the changed option apply from the next tick.
        ConfigManager.load();
    }

    public static void locraw(ExampleHost host, String mode) {
        // Server and game type are fixed, and only the mode changes.
        host.input("chat {\"server\":\"mini1\",\"gametype\":\"SKYBLOCK\",\"mode\":\"" + mode + "\"}");
    }
}
