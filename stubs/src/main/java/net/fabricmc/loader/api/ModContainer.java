// Stand-in for Fabric Loader's ModContainer: one mod found through a fabric.mod.json on the classpath (the mod only hands it on).
package net.fabricmc.loader.api;

public final class ModContainer {
}
