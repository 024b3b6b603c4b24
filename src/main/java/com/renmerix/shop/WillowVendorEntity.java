/*
 * An entity subclass with two extra values, a skin flag and a team-leader string. It keeps them in
 * tracked data so clients see them, and saves them to NBT under ChoiSkin and TeamLeader.
 */
package com.renmerix.shop;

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

public final class WillowVendorEntity extends class_1646 {
    private static final class_2940<Boolean> CHOI_SKIN = class_2945.method_12791(WillowVendorEntity.class, class_2943.field_13323);
    private static final class_2940<String> TEAM_LEADER = class_2945.method_12791(WillowVendorEntity.class, class_2943.field_13326);

    public WillowVendorEntity(class_1299<? extends class_1646> type, class_1937 world) { super(type, world); }

    /**
     * Registers the defaults false and the empty string. Both values must be registered here
     * before the getters and setters can use them.
     */
    @Override protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(CHOI_SKIN, false);
        builder.method_56912(TEAM_LEADER, "");
    }

    public boolean hasChoiSkin() { return field_6011.method_12789(CHOI_SKIN); }
    public void setChoiSkin(boolean choiSkin) { field_6011.method_12778(CHOI_SKIN, choiSkin); }
    public String teamLeader() { return field_6011.method_12789(TEAM_LEADER); }
    /**
     * Stores null as the empty string, which matches the registered default.
     */
    public void setTeamLeader(String teamLeader) { field_6011.method_12778(TEAM_LEADER, teamLeader == null ? "" : teamLeader); }
    @Override public void method_5652(class_2487 nbt) { super.method_5652(nbt); nbt.method_10556("ChoiSkin", hasChoiSkin()); nbt.method_10582("TeamLeader", teamLeader()); }
    /**
     * Missing keys read back as false and the empty string, so entities saved without these keys
     * load with the defaults.
     */
    @Override public void method_5749(class_2487 nbt) { super.method_5749(nbt); setChoiSkin(nbt.method_10577("ChoiSkin")); setTeamLeader(nbt.method_10558("TeamLeader")); }
    public boolean method_5810() { return false; }
    @Nullable public class_1296 method_5613(class_3218 world, class_1296 mate) { return super.method_7225(world, mate); }
}
