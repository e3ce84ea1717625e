// Part of the stand-in server: the few vanilla commands the runs need (time, summon).
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.*;

final class VanillaCommands {
    private VanillaCommands() {
    }

    static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("time").requires(s -> s.method_9259(2))
                .then(class_2170.method_9247("set").then(class_2170.method_9244("value", StringArgumentType.word())
                        .executes(ctx -> setTime(ctx, false))))
                .then(class_2170.method_9247("add").then(class_2170.method_9244("value", StringArgumentType.word())
                        .executes(ctx -> setTime(ctx, true)))));
        dispatcher.register(class_2170.method_9247("summon").requires(s -> s.method_9259(2))
                .then(class_2170.method_9244("type", StringArgumentType.word()).executes(VanillaCommands::summon)));
    }

    private static long number(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        try {
            // Only a plain integer is accepted, whereas vanilla /time also takes named times such
            // as day or noon and values with a d, s or t unit.
            return Long.parseLong(StringArgumentType.getString(ctx, "value"));
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid number: " + StringArgumentType.getString(ctx, "value"));
        }
    }

    /** Sets (or adds to) the time of day of every world; the game time runs on. */
    private static int setTime(CommandContext<class_2168> ctx, boolean add) throws CommandSyntaxException {
        long value = number(ctx);
        for (class_3218 world : ctx.getSource().method_9211().method_3738()) {
            world.method_29199(add ? world.method_8532() + value : value);
        }
        return 1;
    }

    /** Summons an entity (a minecraft id without its namespace, or belmeren.<id>) two blocks in front of the player. */
    private static int summon(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        // The type is a single word and cannot hold a colon, so a belmeren. prefix is turned into
        // a namespace; vanilla /summon takes a full id directly.
        class_2960 id = class_2960.method_12829(StringArgumentType.getString(ctx, "type").replaceFirst("^belmeren\\.", "belmeren:"));
        class_1299<?> type = id == null ? null : class_7923.field_41177.method_10223(id);
        class_1297 entity = type == null ? null : type.method_5883(player.method_51469());
        if (entity == null) {
            throw new CommandSyntaxException("Unknown entity type: " + StringArgumentType.getString(ctx, "type"));
        }
        // The entity goes two blocks ahead of a player source, level with its feet, whereas
        // vanilla /summon defaults to the source's position, accepts coordinates and NBT, and also
        // runs from the console.
        class_243 ahead = player.method_19538().method_1019(new class_243(player.method_5720().field_1352, 0, player.method_5720().field_1350).method_1021(2.0));
        entity.method_5808(ahead.field_1352, player.method_23318(), ahead.field_1350, 0.0F, 0.0F);
        if (!player.method_51469().method_8649(entity)) {
            throw new CommandSyntaxException("Unable to summon entity");
        }
        ctx.getSource().method_9226(() -> class_2561.method_43470("Summoned new " + id), true);
        return 1;
    }
}
