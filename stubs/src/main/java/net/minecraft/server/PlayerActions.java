// Part of the start: the joined player's actions from console words, through the game's own paths and Fabric's events.
package net.minecraft.server;

import java.util.Comparator;
import java.util.Locale;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.*;

public final class PlayerActions {
    private PlayerActions() {
    }

    /** Runs one action word; false when the word is not an action. */
    public static boolean run(class_3222 player, String[] w) {
        class_3218 world = player.method_51469();
        switch (w[0]) {
            case "tp" -> player.method_20620(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
            case "look" -> {
                player.method_36456(Float.parseFloat(w[1]));
                player.method_36457(Float.parseFloat(w[2]));
                player.method_5847(player.method_36454());
                GameLog.print(String.format(Locale.ROOT, "%s looks yaw %.1f pitch %.1f", player.method_7334().getName(), player.method_36454(), player.method_36455()));
            }
            case "lookat" -> {
                class_243 d = new class_243(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3])).method_1020(player.method_33571());
                run(player, new String[] {"look", String.valueOf((float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350))),
                        String.valueOf((float) -Math.toDegrees(Math.atan2(d.field_1351, d.method_37267())))});
            }
            case "hold" -> {
                class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(w[1]));
                player.method_5673(class_1304.field_6173, new class_1799(item, w.length > 2 ? Integer.parseInt(w[2]) : 1));
                GameLog.print(player.method_7334().getName() + " holds " + player.method_6047());
            }
            case "eat" -> eat(player, world);
            case "lootchest" -> lootChest(world, pos(w, 1), w[4]);
            case "place" -> place(player, world, pos(w, 1));
            case "break" -> breakBlock(player, world, pos(w, 1));
            case "use" -> use(player, world, pos(w, 1));
            case "wake" -> {
                player.method_18403();
                GameLog.print(player.method_7334().getName() + " wakes up");
            }
            case "hit", "kill", "useentity" -> {
                class_1297 target = nearest(player, world, w.length > 1 ? w[1] : null, w[0].equals("kill"));
                if (target == null) {
                    GameLog.print("no " + (w.length > 1 ? w[1] : "entity") + " near the player");
                } else if (w[0].equals("useentity")) {
                    UseEntityCallback.EVENT.invoker().interact(player, world, class_1268.field_5808, target, new class_3966(target));
                } else if (AttackEntityCallback.EVENT.invoker().interact(player, world, class_1268.field_5808, target, new class_3966(target)) == class_1269.field_5811) {
                    // A hit always deals 1 damage whatever is held, where the game works the
                    // damage out from the weapon and the attack cooldown.
                    float amount = w[0].equals("kill") && target instanceof class_1309 living ? living.method_6032() : 1.0F;
                    target.method_5643(new class_1282("player", player), amount);
                }
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    private static class_2338 pos(String[] w, int i) {
        return new class_2338(Integer.parseInt(w[i]), Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2]));
    }

    /** Places the held block at the position, as a use of the block below it. */
    private static void place(class_3222 player, class_3218 world, class_2338 pos) {
        class_3965 hit = new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos.method_10074(), false);
        if (UseBlockCallback.EVENT.invoker().interact(player, world, class_1268.field_5808, hit) != class_1269.field_5811) {
            return;
        }
        // The block is set straight into the world, not through the item's own placing as in the
        // game, so the look direction plays no part and no sound plays.
        if (player.method_6047().method_7909() instanceof class_1747 blockItem && world.method_8320(pos).method_45474()) {
            world.method_8652(pos, blockItem.method_7711().method_9564(), 3);
            if (!player.method_7337()) {
                player.method_6047().method_7934(1);
            }
        }
    }

    private static void breakBlock(class_3222 player, class_3218 world, class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        class_2586 blockEntity = world.method_8321(pos);
        // The block breaks on the first call, with no mining time and no check of the held tool,
        // both of which the game applies.
        if (state.method_26215() || !PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(world, player, pos, state, blockEntity)) {
            return;
        }
        world.method_22352(pos, !player.method_7337());
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(world, player, pos, state, blockEntity);
    }

    /** Eats one of the held item, when it is food, through the living entity's eating member. */
    private static void eat(class_3222 player, class_3218 world) {
        class_1799 held = player.method_6047();
        class_1792 item = held.method_7909();
        if (item.food() == null) {
            GameLog.print(player.method_7334().getName() + " cannot eat " + held);
            return;
        }
        player.method_18866(world, held, item.food());
        GameLog.print(player.method_7334().getName() + " eats " + item + ", " + held.method_7947() + " left");
    }

    /** Sets a chest holding a loot table key, as the world's generation leaves one in a village house. */
    private static void lootChest(class_3218 world, class_2338 pos, String table) {
        world.method_8652(pos, class_2246.field_10034.method_9564(), 3);
        if (world.method_8321(pos) instanceof class_2621 chest) {
            chest.method_54867(class_5321.method_29179(class_5321.method_29180(class_2960.method_60655("minecraft", "loot_table")), class_2960.method_60654(table)));
            GameLog.print("chest at " + pos + " holds loot table " + table);
        }
    }

    /** Uses the block: doors open and close, beds are slept in at night, chests open (and drop their loot table key, as the game does on making the loot), flint and steel or a fire charge lights the block above. */
    private static void use(class_3222 player, class_3218 world, class_2338 pos) {
        class_3965 hit = new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false);
        class_1799 held = player.method_6047();
        class_1792 item = held.method_7909();
        int before = held.method_7947();
        class_1269 result = UseBlockCallback.EVENT.invoker().interact(player, world, class_1268.field_5808, hit);
        if (held.method_7947() < before) {
            GameLog.print("taken " + (before - held.method_7947()) + " " + item + " from " + player.method_7334().getName());
        }
        if (result != class_1269.field_5811) {
            return;
        }
        class_2680 state = world.method_8320(pos);
        if (state.method_28498(class_2323.field_10945)) {
            world.method_8652(pos, state.method_11657(class_2323.field_10945, !state.method_11654(class_2323.field_10945)), 3);
        } else if (state.method_26204() instanceof class_2244) {
            // Only the time of day is checked before sleeping; the game also refuses when monsters
            // are near or the bed is too far away or blocked.
            if (world.method_8530()) {
                GameLog.print("action bar: You can sleep only at night");
            } else {
                player.method_18400(pos);
                player.method_26284(world.method_27983(), pos, 0.0F, false, false);
                GameLog.print(player.method_7334().getName() + " sleeps in the bed at " + pos);
            }
        } else if (state.method_26204() instanceof class_2281) {
            GameLog.print(player.method_7334().getName() + " opens the chest at " + pos);
            if (world.method_8321(pos) instanceof class_2621 chest) {
                chest.method_54867(null);
            }
        } else if ((item == class_1802.field_8884 || item == class_1802.field_8814) && world.method_8320(pos.method_10084()).method_26215()) {
            world.method_8652(pos.method_10084(), class_2246.field_10036.method_9564(), 3);
        }
    }

    /** The nearest entity of the type within 16 blocks; for a kill, a new one 3 blocks ahead when there is none. */
    private static class_1297 nearest(class_3222 player, class_3218 world, String type, boolean spawnIfNone) {
        class_1299<?> wanted = type == null ? null : class_7923.field_41177.method_10223(class_2960.method_60654(type));
        class_1297 found = world.method_8333(player, player.method_5829().method_1014(16.0), e -> wanted == null || e.method_5864() == wanted).stream()
                .filter(e -> !(e instanceof class_1542))
                .min(Comparator.comparingDouble(e -> e.method_5858(player))).orElse(null);
        if (found == null && spawnIfNone && wanted != null) {
            found = wanted.method_5883(world);
            class_243 at = player.method_19538().method_1019(new class_243(player.method_5720().field_1352, 0, player.method_5720().field_1350).method_1029().method_1021(3.0));
            found.method_5808(at.field_1352, world.groundBelow(at.field_1352, at.field_1351 + 1, at.field_1350), at.field_1350, 0.0F, 0.0F);
            if (!world.method_8649(found)) {
                return null;
            }
        }
        return found;
    }
}
