/*
 * Custom entity carrying two Rocket values: a trainer id kept in the entity data store, defaulting
 * to "proton", and a plain anchor string. Both are saved and restored under the RocketTrainer and
 * RocketAnchor keys, and on the server the per-tick update periodically passes the entity to
 * RocketTrainerService.validate.
 */
package com.renmerix.rocket;

import net.minecraft.class_1296;
import net.minecraft.class_1299;
import net.minecraft.class_1646;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;

public final class RocketTrainerEntity extends class_1646 {
    /**
     * String-typed key registered for this class; the value lives in field_6011 rather than a Java
     * field, so trainer and setTrainer both go through it.
     */
    private static final class_2940<String> TRAINER = class_2945.method_12791(RocketTrainerEntity.class, class_2943.field_13326);
    /**
     * Kept only as a plain field, persisted through the save and load overrides below; empty until
     * set.
     */
    private String anchor = "";

    public RocketTrainerEntity(class_1299<? extends class_1646> type, class_1937 level) {
        super(type, level);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        // Every new entity starts as "proton" until setTrainer or loading replaces it.
        builder.method_56912(TRAINER, "proton");
    }

    public String trainer() {
        return this.field_6011.method_12789(TRAINER);
    }

    public void setTrainer(String trainer) {
        this.field_6011.method_12778(TRAINER, trainer);
    }

    public String anchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        tag.method_10582("RocketTrainer", trainer());
        tag.method_10582("RocketAnchor", anchor);
    }

    @Override
    public void method_5749(class_2487 tag) {
        // Reads back the same keys written on save, using setTrainer so the value returns to the
        // data store.
        super.method_5749(tag);
        setTrainer(tag.method_10558("RocketTrainer"));
        anchor = tag.method_10558("RocketAnchor");
    }

    /**
     * Always returns false, replacing whatever the parent would compute.
     */
    public boolean method_5810() {
        return false;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Server side only: re-validate this trainer every 100 ticks
        if (!method_37908().method_8608() && this.field_6012 % 100 == 0 && method_37908() instanceof class_3218 server) {
            RocketTrainerService.validate(server, this);
        }
    }

    /**
     * Delegates to the parent's method_7225 with the same world and mate, returning its result,
     * which may be null.
     */
    @Nullable
    public class_1296 method_5613(class_3218 world, class_1296 mate) {
        return super.method_7225(world, mate);
    }
}
