// Part of the stand-in server: saves and loads a world's changed blocks and its entities in <world>/blocks.dat and entities.dat.
package net.minecraft.server;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import net.minecraft.*;

final class WorldStorage {
    static void save(class_3218 world, Path dir) throws IOException {
        class_2487 root = new class_2487();
        class_2499 blocks = new class_2499();
        for (Map.Entry<class_2338, class_2680> e : world.changedBlocks().entrySet()) {
            class_2487 b = new class_2487();
            b.method_10569("x", e.getKey().method_10263());
            b.method_10569("y", e.getKey().method_10264());
            b.method_10569("z", e.getKey().method_10260());
            b.method_10582("id", e.getValue().method_26204().toString());
            class_2487 props = new class_2487();
            e.getValue().savedProperties().forEach(props::method_10582);
            b.method_10566("props", props);
            blocks.add(b);
        }
        root.method_10566("blocks", blocks);
        class_2499 entities = new class_2499();
        for (class_1297 e : world.allEntities()) {
            if (!(e instanceof class_1657) && !e.method_31481() && class_7923.field_41177.method_10221(e.method_5864()) != null) {
                entities.add(e.method_5647(new class_2487()));
            }
        }
        root.method_10566("entities", entities);
        // Everything goes into one region.dat under dir, unlike vanilla, which keeps chunks in
        // region files and players apart; here only blocks recorded as changed are written, and
        // players are skipped.
        class_2487.writeFile(root, dir.resolve("region.dat"));
    }

    static void load(class_3218 world, Path dir) throws IOException {
        class_2487 root = class_2487.readFile(dir.resolve("region.dat"));
        if (root == null) {
            return;
        }
        for (class_2520 t : root.method_10554("blocks", 10)) {
            class_2487 b = (class_2487) t;
            class_2680 state = class_7923.field_41175.method_10223(class_2960.method_60654(b.method_10558("id"))).method_9564();
            class_2487 props = b.method_10562("props");
            for (String k : props.method_10541()) {
                state = state.withSaved(k, props.method_10558(k));
            }
            world.changedBlocks().put(new class_2338(b.method_10550("x"), b.method_10550("y"), b.method_10550("z")), state);
        }
        for (class_2520 t : root.method_10554("entities", 10)) {
            class_2487 e = (class_2487) t;
            class_1299<?> type = class_7923.field_41177.method_10223(class_2960.method_60654(e.method_10558("id")));
            class_1297 entity = type == null ? null : type.method_5883(world);
            if (entity != null) {
                entity.method_5651(e);
                world.addEntity(entity);
            }
        }
    }
}
