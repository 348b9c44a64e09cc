// Stand-in for Minecraft's FileUtil (host program, not rebuilt): folder creation.
package net.minecraft.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class FileUtil {
    public static void createDirectoriesSafe(Path path) throws IOException {
        Files.createDirectories(path);
    }
}
