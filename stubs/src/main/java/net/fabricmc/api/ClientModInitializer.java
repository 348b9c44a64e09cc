// Stand-in for Fabric Loader's ClientModInitializer (host program, not rebuilt): the `client` entrypoint type.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
