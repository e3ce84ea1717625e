// Stand-in for Fabric Loader's FabricLoader: run folder, config folder, mods and entrypoints from fabric.mod.json (written from the mod's calls).
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import net.fabricmc.loader.impl.ModJson;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class FabricLoader {
    /** System property naming the run folder; the working directory when unset. */
    public static final String RUN_DIR_PROPERTY = "belmeren.runDir";

    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The run folder (the game's folder): saves, config and options live under it. Read on every call. */
    public Path getGameDir() {
        return Paths.get(System.getProperty(RUN_DIR_PROPERTY, System.getProperty("user.dir"))).toAbsolutePath();
    }

    /** {@code config/} under the run folder, created if missing. */
    public Path getConfigDir() {
        Path dir = getGameDir().resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not create " + dir, e);
        }
        return dir;
    }

    public Optional<ModContainer> getModContainer(String id) {
        for (JsonObject mod : ModJson.readAll(ModJson.loader())) {
            if (id.equals(ModJson.string(mod, "id", null))) {
                return Optional.of(new ModContainer());
            }
        }
        return Optional.empty();
    }

    /** Creates, with their no-arg constructors, the classes every mod names under "entrypoints" -> key. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        ClassLoader loader = ModJson.loader();
        List<T> created = new ArrayList<>();
        for (JsonObject mod : ModJson.readAll(loader)) {
            for (String className : ModJson.entrypoints(mod, key)) {
                try {
                    Class<?> found = Class.forName(className, true, loader);
                    created.add(type.cast(found.getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException | ClassCastException e) {
                    throw new IllegalStateException("Could not create the " + key + " entrypoint " + className
                            + " of mod " + ModJson.string(mod, "id", "?"), e);
                }
            }
        }
        return created;
    }
}
