// Stand-in for Blaze3D (renderer and window, not rebuilt): opening a link records it instead of starting a browser.
package com.mojang.blaze3d;

import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class Blaze3D {
    public static final List<URI> openedUris = new ArrayList<>();

    public static void openUri(URI uri) {
        openedUris.add(uri);
    }

    public static void openPath(Path path) {
        openedUris.add(path.toUri());
    }
}
