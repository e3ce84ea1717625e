// Stand-in for Minecraft's player: profile, abilities, messages and a simple inventory (written from the mod's calls).
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.GameLog;

public class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1656 abilities = new class_1656();
    public final List<class_1799> inventory = new ArrayList<>();

    public class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.field_6097, world);
        this.profile = profile;
        method_5826(profile.getId());
    }

    public GameProfile method_7334() {
        return profile;
    }

    @Override
    public class_3419 method_5634() {
        return class_3419.field_15248;
    }

    public class_1656 method_31549() {
        return abilities;
    }

    public boolean method_7325() {
        return false;
    }

    public boolean method_7337() {
        return abilities.field_7477;
    }

    /** A chat line, or the action bar when overlay is true. */
    public void method_7353(class_2561 message, boolean overlay) {
        GameLog.print((overlay ? "action bar: " : "chat: ") + message.getString());
    }

    /** Puts the stack into the inventory. */
    public boolean method_7270(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        GameLog.print("given " + stack + " to " + profile.getName());
        // The whole stack goes into one list entry and the source is emptied; Minecraft's
        // inventory has fixed slots and stack limits, and may take only part of a stack.
        inventory.add(stack.method_7972());
        stack.method_7939(0);
        return true;
    }

    /** Drops the stack as an item entity at the player's feet. */
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960() || !(method_37908() instanceof class_3218 world)) {
            return null;
        }
        class_1542 item = new class_1542(world, method_23317(), method_23318(), method_23321(), stack);
        world.method_8649(item);
        return item;
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        class_2499 items = new class_2499();
        for (class_1799 stack : inventory) {
            if (!stack.method_7960()) {
                class_2487 c = new class_2487();
                // Only id and count are saved, so components such as a custom name or book content
                // are lost on reload; Minecraft saves full stacks.
                c.method_10582("id", stack.method_7909().toString());
                c.method_10569("count", stack.method_7947());
                items.add(c);
            }
        }
        nbt.method_10566("Inventory", items);
        class_1799 held = method_6047();
        if (!held.method_7960()) {
            nbt.method_10582("HeldId", held.method_7909().toString());
            nbt.method_10569("HeldCount", held.method_7947());
        }
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        inventory.clear();
        for (class_2520 e : nbt.method_10554("Inventory", 10)) {
            class_2487 c = (class_2487) e;
            inventory.add(new class_1799(class_7923.field_41178.method_10223(class_2960.method_60654(c.method_10558("id"))), c.method_10550("count")));
        }
        if (nbt.method_10545("HeldId")) {
            method_5673(class_1304.field_6173, new class_1799(class_7923.field_41178.method_10223(class_2960.method_60654(nbt.method_10558("HeldId"))), nbt.method_10550("HeldCount")));
        }
    }

    @Override
    public String toString() {
        return "player " + profile.getName() + super.toString().substring(super.toString().indexOf(" at"));
    }
}
