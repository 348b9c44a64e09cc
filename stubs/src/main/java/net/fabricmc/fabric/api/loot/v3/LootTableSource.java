// Stand-in for Fabric API's LootTableSource (host library, not served here): where a loaded loot table came from.
package net.fabricmc.fabric.api.loot.v3;

public enum LootTableSource {
    VANILLA, DATA_PACK
}
