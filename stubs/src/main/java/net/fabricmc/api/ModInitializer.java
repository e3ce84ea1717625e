// Stand-in for Fabric Loader's ModInitializer, the "main" entrypoint (written from the mod's calls).
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
