// Stand-in for Minecraft's client world: the client's view of the server world the player is in.
package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_638 extends class_1937 {
    private final class_3218 server;
    /** Where each entity stood at the client's last tick, and at the tick before it. */
    private Map<class_1297, class_243> lastTick = new HashMap<>();
    private Map<class_1297, class_243> tickBefore = Map.of();

    public class_638(class_3218 server) {
        super(server.method_27983(), List.of());
        this.server = server;
    }

    public class_3218 serverWorld() {
        return server;
    }

    /** One client tick: the entities' positions now become their previous positions after the next tick. */
    public void tickPositions() {
        tickBefore = lastTick;
        lastTick = new HashMap<>();
        allEntities().forEach(entity -> lastTick.put(entity, entity.method_19538()));
    }

    /** Draws the entity as the client's own copy of it stands: its previous position is where it stood at the client's previous
     *  tick (the server's object, drawn here, keeps its own). */
    public void drawAsClientCopy(class_1297 entity, Runnable draw) {
        class_243 previous = tickBefore.getOrDefault(entity, entity.method_19538());
        double x = entity.field_6014, y = entity.field_6036, z = entity.field_5969;
        entity.field_6014 = previous.field_1352;
        entity.field_6036 = previous.field_1351;
        entity.field_5969 = previous.field_1350;
        try {
            draw.run();
        } finally {
            entity.field_6014 = x;
            entity.field_6036 = y;
            entity.field_5969 = z;
        }
    }

    @Override
    public boolean method_8608() {
        return true;
    }

    @Override
    public long method_8510() {
        return server.method_8510();
    }

    @Override
    public long method_8532() {
        return server.method_8532();
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return server.method_8320(pos);
    }

    @Override
    public List<class_1297> allEntities() {
        return server.allEntities();
    }

    @Override
    public boolean method_8311(class_2338 pos) {
        return server.method_8311(pos);
    }

    @Override
    public int method_22339(class_2338 pos) {
        return server.method_22339(pos);
    }
}
