// Stand-in for Minecraft's registry wrapper (written from the mod's calls).
package net.minecraft;

public interface class_7225 {
    interface class_7874 {
    }
}
