// Stand-in for Fabric API's ResourceManagerHelper: a built-in pack is the mod's resourcepacks/<path> folder, offered to the pack manager (written from the mod's calls).
package net.fabricmc.fabric.api.resource;

import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3283;

public final class ResourceManagerHelper {
    public static boolean registerBuiltinResourcePack(class_2960 id, ModContainer container, class_2561 displayName, ResourcePackActivationType type) {
        String folder = "resourcepacks/" + id.method_12832() + "/pack.mcmeta";
        if (ResourceManagerHelper.class.getClassLoader().getResource(folder) == null) {
            return false;
        }
        class_3283.BUILTIN.add(id.toString());
        return true;
    }
}
