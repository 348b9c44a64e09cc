// Stand-in for Minecraft's ItemParser (host program, not rebuilt): reads "id[component=value,...]"; knows the dyed_color and profile components.
package net.minecraft.commands.arguments.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.common.collect.ArrayListMultimap;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ResolvableProfile;

public class ItemParser {
    private static final Pattern PROFILE_NAME = Pattern.compile("name:\"([^\"]*)\"");
    private static final Pattern PROFILE_ID = Pattern.compile("id:\\[I;(-?\\d+),(-?\\d+),(-?\\d+),(-?\\d+)]");
    private static final Pattern TEXTURES = Pattern.compile("name:\"textures\",value:\"([^\"]*)\"");

    /**
     * The registries are ignored; the game's parser uses them to look up items and read component
     * values.
     */
    public ItemParser(HolderLookup.Provider registries) {
    }

    public ItemInput parse(StringReader reader) throws CommandSyntaxException {
        String text = reader.getRemaining();
        int bracket = text.indexOf('[');
        String id = bracket < 0 ? text : text.substring(0, bracket);
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
        if (item == null) throw new CommandSyntaxException("Unknown item '" + id + "'");
        Map<DataComponentType<Object>, Object> components = new LinkedHashMap<>();
        if (bracket >= 0) {
            if (!text.endsWith("]")) throw new CommandSyntaxException("Expected ']'", text, text.length());
            for (String entry : splitTopLevel(text.substring(bracket + 1, text.length() - 1))) {
                int eq = entry.indexOf('=');
                if (eq < 0) throw new CommandSyntaxException("Expected '='", text, bracket);
                String key = Identifier.parse(entry.substring(0, eq).trim()).toString();
                String value = entry.substring(eq + 1).trim();
                put(components, key, value);
            }
        }
        // Consumes the whole input, where the game's parser stops after the item and leaves any
        // rest to the caller.
        reader.setCursor(reader.getString().length());
        return new ItemInput(item, components);
    }

    @SuppressWarnings("unchecked")
    private static void put(Map<DataComponentType<Object>, Object> components, String key, String value) throws CommandSyntaxException {
        switch (key) {
            case "minecraft:dyed_color" -> {
                try {
                    components.put((DataComponentType<Object>) (DataComponentType<?>) DataComponents.DYED_COLOR, new DyedItemColor(Integer.parseInt(value)));
                } catch (NumberFormatException e) {
                    throw new CommandSyntaxException("Expected an integer: " + value);
                }
            }
            case "minecraft:profile" -> {
                Matcher name = PROFILE_NAME.matcher(value);
                Matcher id = PROFILE_ID.matcher(value);
                Matcher textures = TEXTURES.matcher(value);
                ArrayListMultimap<String, Property> properties = ArrayListMultimap.create();
                if (textures.find()) properties.put("textures", new Property("textures", textures.group(1)));
                UUID uuid = id.find()
                        ? new UUID((long) Integer.parseInt(id.group(1)) << 32 | Integer.parseInt(id.group(2)) & 0xFFFFFFFFL,
                        (long) Integer.parseInt(id.group(3)) << 32 | Integer.parseInt(id.group(4)) & 0xFFFFFFFFL)
                        : new UUID(0, 0);
                GameProfile profile = new GameProfile(uuid, name.find() ? name.group(1) : "", new PropertyMap(properties));
                components.put((DataComponentType<Object>) (DataComponentType<?>) DataComponents.PROFILE, ResolvableProfile.createResolved(profile));
            }
            // Only dyed_color and profile are known here; any other component throws, where the
            // game reads any registered component from its value.
            default -> throw new CommandSyntaxException("Unknown component '" + key + "'");
        }
    }

    /** Splits at commas outside brackets, braces and quotes. */
    private static java.util.List<String> splitTopLevel(String text) {
        java.util.List<String> parts = new java.util.ArrayList<>();
        int depth = 0;
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"') quoted = !quoted;
            else if (!quoted && (c == '[' || c == '{')) depth++;
            else if (!quoted && (c == ']' || c == '}')) depth--;
            else if (!quoted && depth == 0 && c == ',') {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        if (start < text.length()) parts.add(text.substring(start));
        return parts;
    }
}
