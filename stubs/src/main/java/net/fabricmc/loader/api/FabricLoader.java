// Stand-in for Fabric Loader (host program, not rebuilt): the folders and the run mode the example host sets.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path gameDir = Path.of(System.getProperty("skydiao.gameDir", "run"));
    private boolean development = Boolean.getBoolean("fabric.development");

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public boolean isDevelopmentEnvironment() {
        return development;
    }

    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir;
    }
}
