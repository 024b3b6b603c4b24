/*
 * Builds two class_1299 constants, one for RocketBalloonEntity and one for RocketTrainerEntity,
 * and registers each inside its own static initializer by passing class_7923.field_41177, a ModIds
 * id and a finished builder chain to class_2378.method_10230. Both registrations therefore run
 * once, when the class is first loaded.
 */
package com.renmerix.entity;

import com.renmerix.core.ModIds;
import com.renmerix.rocket.RocketBalloonEntity;
import com.renmerix.rocket.RocketTrainerEntity;

import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_2378;
import net.minecraft.class_7923;

public final class OdysseyEntities {
    /**
     * Both builders use the constructor reference as factory and class_1311.field_17715; only this
     * chain adds method_27300(1), and its method_27299 value is 128 against the trainer's 64.
     */
    public static final class_1299<RocketBalloonEntity> ROCKET_BALLOON = class_2378.method_10230(
            class_7923.field_41177,
            ModIds.of("rocket_balloon"),
            class_1299.class_1300.method_5903(RocketBalloonEntity::new, class_1311.field_17715)
                    .method_17687(3.0F, 4.5F)
                    .method_27299(128)
                    .method_27300(1)
                    .build()
    );

    public static final class_1299<RocketTrainerEntity> ROCKET_TRAINER = class_2378.method_10230(
            class_7923.field_41177,
            ModIds.of("rocket_trainer"),
            class_1299.class_1300.method_5903(RocketTrainerEntity::new, class_1311.field_17715)
                    .method_17687(0.6F, 1.8F)
                    .method_27299(64)
                    .build()
    );

    private OdysseyEntities() {
    }

    /**
     * The body is empty on purpose: calling this loads the class, and loading runs both field
     * initializers above, which do the registering.
     */
    public static void register() {
    }
}
