// Stand-in for Fabric Loader's ModInitializer (host program, not rebuilt): the `main` entrypoint type.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
