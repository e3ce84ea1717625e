// Stand-in for Minecraft's lootable container (a chest): its loot table key, if any.
package net.minecraft;

public class class_2621 extends class_2586 {
    private class_5321<?> lootTable;

    public class_2621(class_2338 pos) {
        super(pos);
    }

    public class_5321<?> method_54869() {
        return lootTable;
    }

    public void method_54867(class_5321<?> lootTable) {
        this.lootTable = lootTable;
    }
}
