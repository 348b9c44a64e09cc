/*
 * Identifies one storage page by kind and 1-based number, and derives three forms of it: a cache
 * key such as "ec:3" or "bp:12", a display name built from the kind's display prefix and " #" plus
 * the number, and the slash command that opens the page. all() lists the 9 ender chest pages and
 * then the 18 backpack pages.
 */
package pers.XiaoShadiao.skydiao.utils.storage;

import java.util.ArrayList;
import java.util.List;

public record ContainerPage(Kind kind, int index) {
    public enum Kind {
        ENDER_CHEST("ec", "末影箱"),
        BACKPACK("bp", "背包");

        private final String keyPrefix;
        private final String displayPrefix;

        Kind(String keyPrefix, String displayPrefix) {
            this.keyPrefix = keyPrefix;
            this.displayPrefix = displayPrefix;
        }
    }

    public String key() {
        // The key is the map key for cached pages and availability, and it is also written as a
        // JSON property name in the saved file, so changing a prefix orphans existing saves.
        return kind.keyPrefix + ":" + index;
    }

    public String displayName() {
        return kind.displayPrefix + " #" + index;
    }

    public String command() {
        return kind == Kind.ENDER_CHEST
                ? "/enderchest " + index
                : "/backpack " + index;
    }

    public static ContainerPage enderChest(int index) {
        return new ContainerPage(Kind.ENDER_CHEST, index);
    }

    public static ContainerPage backpack(int index) {
        return new ContainerPage(Kind.BACKPACK, index);
    }

    /**
     * Returns an unmodifiable list of 27 pages: ec:1 to ec:9, then bp:1 to bp:18.
     */
    public static List<ContainerPage> all() {
        List<ContainerPage> pages = new ArrayList<>(27);
        for (int i = 1; i <= 9; i++) {
            pages.add(enderChest(i));
        }
        for (int i = 1; i <= 18; i++) {
            pages.add(backpack(i));
        }
        return List.copyOf(pages);
    }
}
