/*
 * Creates three entity types under the belmeren namespace, each 0.6 wide and 1.8 tall, with a
 * tracking range of 8 chunks and an update rate of 2. The static fields are built when the class
 * loads, so the first call to register runs the type registrations before it attaches the default
 * attribute sets. Each type gets the same attribute set except for its second value.
 */
package com.belmeren.entity;

import com.belmeren.BelmeRenMod;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityTypeBuilder;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1311;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_4048;
import net.minecraft.class_5134;
import net.minecraft.class_7923;

public class ModEntities {
    /**
     * The size, tracking range and update rate chosen here are identical for all three types, so a
     * change to one type's values does not carry over to the others.
     */
    public static final class_1299<GrayManEntity> GRAY_MAN = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("belmeren", "gray_man"),
            FabricEntityTypeBuilder.create(class_1311.field_6302, GrayManEntity::new)
                    .dimensions(class_4048.method_18385(0.6f, 1.8f))
                    .trackRangeChunks(8)
                    .trackedUpdateRate(2)
                    .build()
    );

    /**
     * The id strings under the belmeren namespace are the registry keys for these types, so
     * changing one changes the key the type is registered under.
     */
    public static final class_1299<EchoEntity> ECHO = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("belmeren", "echo"),
            FabricEntityTypeBuilder.create(class_1311.field_6302, EchoEntity::new)
                    .dimensions(class_4048.method_18385(0.6f, 1.8f))
                    .trackRangeChunks(8)
                    .trackedUpdateRate(2)
                    .build()
    );

    public static final class_1299<HushEntity> HUSH = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("belmeren", "hush"),
            FabricEntityTypeBuilder.create(class_1311.field_6302, HushEntity::new)
                    .dimensions(class_4048.method_18385(0.6f, 1.8f))
                    .trackRangeChunks(8)
                    .trackedUpdateRate(2)
                    .build()
    );

    public static void register() {
        BelmeRenMod.LOGGER.info("Registering entities");

        // In each set the four values are 9999.0, the second value, 128.0 and 1.0; the second
        // value is 0.25 for ECHO and 0.0 for GRAY_MAN and HUSH.
        FabricDefaultAttributeRegistry.register(
                GRAY_MAN,
                class_1308.method_26828()
                        .method_26868(class_5134.field_23716, 9999.0)
                        .method_26868(class_5134.field_23719, 0.0)
                        .method_26868(class_5134.field_23717, 128.0)
                        .method_26868(class_5134.field_23718, 1.0)
        );

        FabricDefaultAttributeRegistry.register(
                ECHO,
                class_1308.method_26828()
                        .method_26868(class_5134.field_23716, 9999.0)
                        .method_26868(class_5134.field_23719, 0.25)
                        .method_26868(class_5134.field_23717, 128.0)
                        .method_26868(class_5134.field_23718, 1.0)
        );

        FabricDefaultAttributeRegistry.register(
                HUSH,
                class_1308.method_26828()
                        .method_26868(class_5134.field_23716, 9999.0)
                        .method_26868(class_5134.field_23719, 0.0)
                        .method_26868(class_5134.field_23717, 128.0)
                        .method_26868(class_5134.field_23718, 1.0)
        );
    }
}
