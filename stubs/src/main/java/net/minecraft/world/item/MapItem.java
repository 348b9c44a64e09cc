// Stand-in for Minecraft's MapItem (host program, not rebuilt): looks up a map's data in the level.
package net.minecraft.world.item;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public class MapItem {
    public static MapItemSavedData getSavedData(MapId id, Level level) {
        return level == null ? null : level.getMapData(id);
    }
}
