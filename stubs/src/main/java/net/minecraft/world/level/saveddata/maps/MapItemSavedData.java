// Stand-in for Minecraft's MapItemSavedData (host program, not rebuilt): a map's 128x128 colour bytes and its markers.
package net.minecraft.world.level.saveddata.maps;

import java.util.ArrayList;
import java.util.List;

public class MapItemSavedData {
    /** Colour of each pixel, row by row: index x + z * 128. */
    public byte[] colors = new byte[128 * 128];
    private final List<MapDecoration> decorations = new ArrayList<>();

    public Iterable<MapDecoration> getDecorations() {
        return decorations;
    }

    public void addDecoration(MapDecoration decoration) {
        decorations.add(decoration);
    }
}
