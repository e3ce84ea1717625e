// Stand-in for Minecraft's saved-data manager: get-or-create by key, loaded from and saved to <world>/data/<key>.dat.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_26 {
    private static final class_7225.class_7874 REGISTRIES = new class_7225.class_7874() {
    };
    private final Map<String, class_18> loaded = new LinkedHashMap<>();
    private final Path directory;

    public class_26(Path directory) {
        this.directory = directory;
    }

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645 type, String key) {
        class_18 state = loaded.get(key);
        if (state == null) {
            try {
                class_2487 nbt = directory == null ? null : class_2487.readFile(directory.resolve(key + ".dat"));
                state = nbt != null ? type.deserializer().load(nbt.method_10562("data"), REGISTRIES) : type.constructor().get();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            loaded.put(key, state);
        }
        return (T) state;
    }

    /** Writes every dirty entry. */
    public void method_125() throws IOException {
        for (Map.Entry<String, class_18> e : loaded.entrySet()) {
            if (e.getValue().method_79() && directory != null) {
                class_2487 root = new class_2487();
                // Saves only the data compound; the game's saved-data files also carry a
                // DataVersion entry.
                root.method_10566("data", e.getValue().method_75(new class_2487(), REGISTRIES));
                class_2487.writeFile(root, directory.resolve(e.getKey() + ".dat"));
                e.getValue().method_78(false);
            }
        }
    }
}
