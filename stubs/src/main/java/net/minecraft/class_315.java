// Stand-in for Minecraft's game options: key bindings (GLFW key codes; attack and use are mouse buttons 0 and 1), perspective and the enabled resource packs, saved to options.txt.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.GameLog;

public class class_315 {
    public final class_304 field_1894 = new class_304("forward", 87);
    public final class_304 field_1881 = new class_304("back", 83);
    public final class_304 field_1913 = new class_304("left", 65);
    public final class_304 field_1849 = new class_304("right", 68);
    public final class_304 field_1903 = new class_304("jump", 32);
    public final class_304 field_1832 = new class_304("sneak", 340);
    public final class_304 field_1867 = new class_304("sprint", 341);
    public final class_304 field_1886 = new class_304("attack", 0);
    public final class_304 field_1904 = new class_304("use", 1);
    public final List<String> resourcePacks = new ArrayList<>();
    private class_5498 perspective = class_5498.field_26664;

    public class_304[] keys() {
        return new class_304[] {field_1894, field_1881, field_1913, field_1849, field_1903, field_1832, field_1867, field_1886, field_1904};
    }

    public void method_31043(class_5498 perspective) {
        this.perspective = perspective;
    }

    /** Takes the enabled packs from the manager. */
    public void method_49598(class_3283 manager) {
        resourcePacks.clear();
        resourcePacks.addAll(manager.method_29210());
    }

    public void method_1640() {
        try {
            // Overwrites options.txt with only the resourcePacks line, in List.toString form as
            // [a, b], while the game writes every option and the packs as a quoted JSON array.
            Files.writeString(FabricLoader.getInstance().getGameDir().resolve("options.txt"), "resourcePacks:" + resourcePacks + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        GameLog.print("options saved, packs " + resourcePacks);
    }
}
