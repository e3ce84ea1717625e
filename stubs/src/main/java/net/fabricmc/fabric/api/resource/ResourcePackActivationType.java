// Stand-in for Fabric API's ResourcePackActivationType (written from the mod's calls).
package net.fabricmc.fabric.api.resource;

public enum ResourcePackActivationType {
    NORMAL,
    DEFAULT_ENABLED,
    ALWAYS_ENABLED
}
