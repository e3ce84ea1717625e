// Stand-in for Minecraft's client world: the client's view of the server world the player is in.
package net.minecraft;

import java.util.List;

public class class_638 extends class_1937 {
    private final class_3218 server;

    public class_638(class_3218 server) {
        super(server.method_27983(), List.of());
        this.server = server;
    }

    public class_3218 serverWorld() {
        return server;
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
