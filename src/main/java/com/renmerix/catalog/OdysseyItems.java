/*
 * Creates the standalone items of the catalog package as static constants with their stack limit
 * and rarity, and registers them under field_41178 when register() runs. Each registered item is
 * then appended to OdysseyCatalog, so the order of calls in register() is the order the main
 * creative tab lists them. The twelve themed lures share one helper, lure, whose settings match
 * LURE_MODULE and which differs only by its name argument. Nothing is registered at class load;
 * register() must run before OdysseyCreativeTab reads the catalog.
 */
package com.renmerix.catalog;

import com.renmerix.core.ModIds;
import com.renmerix.team.TeamId;

import net.minecraft.class_1792;
import net.minecraft.class_1814;
import net.minecraft.class_2378;
import net.minecraft.class_7923;

/**
 * Ítems propios; aquí se registran con su rareza y límite de stack.
 */
public final class OdysseyItems {

    /**
     * Phone and admin panel both stack to 1 and differ only in the rarity constant passed to
     * method_7894.
     */
    public static final class_1792 ODYSSEY_PHONE = new OdysseyPhoneItem(
            new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8903)
    );
    public static final class_1792 ADMIN_PANEL = new AdminPanelItem(
            new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8904)
    );

    /**
     * Team contract stacks to 16, unlike the badges below, which stack to 64.
     */
    public static final class_1792 TEAM_CONTRACT = new TeamContractItem(
            new class_1792.class_1793().method_7889(16).method_7894(class_1814.field_8907)
    );
    /**
     * Each badge pairs a TeamId with its motto string; all three share the same stack limit and
     * rarity and differ only in these two arguments.
     */
    public static final class_1792 MYSTIC_BADGE = new TeamBadgeItem(TeamId.MYSTIC,
            "La sabidur\u00eda y la serenidad vencen toda tempestad",
            new class_1792.class_1793().method_7889(64).method_7894(class_1814.field_8907));
    public static final class_1792 VALOR_BADGE = new TeamBadgeItem(TeamId.VALOR,
            "La fuerza y el ardor encienden la victoria",
            new class_1792.class_1793().method_7889(64).method_7894(class_1814.field_8907));
    public static final class_1792 INSTINCT_BADGE = new TeamBadgeItem(TeamId.INSTINCT,
            "Conf\u00eda en tu instinto como el rayo en la tormenta",
            new class_1792.class_1793().method_7889(64).method_7894(class_1814.field_8907));
    /**
     * Also serves as the icon stack of the roulette rewards tab in OdysseyCreativeTab.
     */
    public static final class_1792 ROULETTE_TICKET = new RouletteTicketItem(
            new class_1792.class_1793().method_7889(64).method_7894(class_1814.field_8903)
    );

    /**
     * Stacks to 64 and uses the same rarity constant as ADMIN_PANEL.
     */
    public static final class_1792 PURIFICATION_CRYSTAL = new PurificationCrystalItem(
            new class_1792.class_1793().method_7889(64).method_7894(class_1814.field_8904)
    );

    /**
     * Base lure, built with the single-argument LureModuleItem constructor; its settings are
     * identical to the ones lure() builds.
     */
    public static final class_1792 LURE_MODULE = new LureModuleItem(
            new class_1792.class_1793().method_7889(64).method_7894(class_1814.field_8907)
    );
    // Módulos de cebo temáticos: un LureModuleItem por tema.
    public static final class_1792 LURE_GLACIAL   = lure("glaciar");
    /**
     * Theme strings are independent of the registry paths in register(): this constant is built
     * with musgoso but registered as lure_mossy.
     */
    public static final class_1792 LURE_MOSSY     = lure("musgoso");
    public static final class_1792 LURE_MAGNETIC  = lure("magnetico");
    public static final class_1792 LURE_RAINY     = lure("lluvioso");
    public static final class_1792 LURE_VOLCANIC  = lure("volcanico");
    public static final class_1792 LURE_AERIAL    = lure("aereo");
    public static final class_1792 LURE_MYSTIC    = lure("mistico");
    public static final class_1792 LURE_SHADOW    = lure("umbrio");
    public static final class_1792 LURE_COMBAT    = lure("combate");
    public static final class_1792 LURE_DRACONIC  = lure("draconico");
    public static final class_1792 LURE_PRIMORDIAL = lure("primordial");
    /**
     * Each lure() call creates a new instance, so all twelve themed constants are distinct items,
     * each registered under its own path.
     */
    public static final class_1792 LURE_NEOFUTURE = lure("neofuturo");

    /** Incienso. */
    public static final class_1792 INCENSE = new IncenseItem(
            new class_1792.class_1793().method_7889(64).method_7894(class_1814.field_8907)
    );
    /** Incubadora de huevos. */
    public static final class_1792 EGG_INCUBATOR = new EggIncubatorItem(
            new class_1792.class_1793().method_7889(16).method_7894(class_1814.field_8907)
    );
    /** Súper incubadora de huevos. */
    public static final class_1792 SUPER_EGG_INCUBATOR = new EggIncubatorItem(
            new class_1792.class_1793().method_7889(16).method_7894(class_1814.field_8903)
    );
    /** Huevo objeto aún sin incubar. */
    public static final class_1792 DORMANT_EGG = new DormantEggItem(
            new class_1792.class_1793().method_7889(16).method_7894(class_1814.field_8906)
    );
    /** Huevo activo: el huevo Pokémon incubándose. */
    public static final class_1792 ACTIVE_EGG = new ActiveEggItem(
            new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8907)
    );

    /** Radar cohete. */
    public static final class_1792 ROCKET_RADAR = new RocketRadarItem(
            new class_1792.class_1793().method_7889(16).method_7894(class_1814.field_8903)
    );
    /** Súper radar cohete. */
    public static final class_1792 SUPER_ROCKET_RADAR = new SuperRocketRadarItem(
            new class_1792.class_1793().method_7889(16).method_7894(class_1814.field_8904)
    );
    /** Componente misterioso. */
    public static final class_1792 MYSTERY_COMPONENT = new MysteryComponentItem(
            new class_1792.class_1793().method_7889(64).method_7894(class_1814.field_8907)
    );
    /** Súper componente misterioso. */
    public static final class_1792 SUPER_MYSTERY_COMPONENT = new SuperMysteryComponentItem(
            new class_1792.class_1793().method_7889(64).method_7894(class_1814.field_8903)
    );
    /** Pase de incursión. */
    public static final class_1792 RAID_PASS = new RaidPassItem(
            new class_1792.class_1793().method_7889(16).method_7894(class_1814.field_8903)
    );

    /**
     * Holds only static state; the private constructor keeps it from being instantiated.
     */
    private OdysseyItems() {
    }

    /**
     * RewardCapsuleItem.registerAll runs before every item below. Each item is then put in
     * field_41178 and only afterwards appended to OdysseyCatalog, so each catalog entry added here
     * is an item that is already registered.
     */
    public static void register() {
        RewardCapsuleItem.registerAll();
        // Phone is the first item this method appends to the catalog, so it leads this method's
        // block of entries in the main tab.
        class_2378.method_10230(class_7923.field_41178, ModIds.of("odyssey_phone"), ODYSSEY_PHONE);
        OdysseyCatalog.register(ODYSSEY_PHONE);
        class_2378.method_10230(class_7923.field_41178, ModIds.of("admin_panel"), ADMIN_PANEL);
        OdysseyCatalog.register(ADMIN_PANEL);
        class_2378.method_10230(class_7923.field_41178, ModIds.of("team_contract"), TEAM_CONTRACT);
        OdysseyCatalog.register(TEAM_CONTRACT);

        // Insignias de equipo.
        class_2378.method_10230(class_7923.field_41178, ModIds.of("mystic_badge"), MYSTIC_BADGE);
        // The badges are cataloged in the order mystic, valor, instinct, and the main tab shows
        // them in that order.
        OdysseyCatalog.register(MYSTIC_BADGE);
        class_2378.method_10230(class_7923.field_41178, ModIds.of("valor_badge"), VALOR_BADGE);
        OdysseyCatalog.register(VALOR_BADGE);
        class_2378.method_10230(class_7923.field_41178, ModIds.of("instinct_badge"), INSTINCT_BADGE);
        OdysseyCatalog.register(INSTINCT_BADGE);

        // Roulette ticket is cataloged like any other item, so it appears in the main tab as well
        // as serving as the reward tab's icon.
        class_2378.method_10230(class_7923.field_41178, ModIds.of("roulette_ticket"), ROULETTE_TICKET);
        OdysseyCatalog.register(ROULETTE_TICKET);

        class_2378.method_10230(class_7923.field_41178, ModIds.of("purification_crystal"), PURIFICATION_CRYSTAL);
        OdysseyCatalog.register(PURIFICATION_CRYSTAL);
        class_2378.method_10230(class_7923.field_41178, ModIds.of("lure_module"), LURE_MODULE);
        OdysseyCatalog.register(LURE_MODULE);
        // The twelve themed lures follow the base lure, keeping them next to it in the catalog
        // order.
        class_2378.method_10230(class_7923.field_41178, ModIds.of("lure_glacial"), LURE_GLACIAL);
        OdysseyCatalog.register(LURE_GLACIAL);
        class_2378.method_10230(class_7923.field_41178, ModIds.of("lure_mossy"), LURE_MOSSY);
        OdysseyCatalog.register(LURE_MOSSY);
        class_2378.method_10230(class_7923.field_41178, ModIds.of("lure_magnetic"), LURE_MAGNETIC);
        OdysseyCatalog.register(LURE_MAGNETIC);
        class_2378.method_10230(class_7923.field_41178, ModIds.of("lure_rainy"), LURE_RAINY);
        OdysseyCatalog.register(LURE_RAINY);
        class_2378.method_10230(class_7923.field_41178, ModIds.of("lure_volcanic"), LURE_VOLCANIC);
        OdysseyCatalog.register(LURE_VOLCANIC);
        class_2378.method_10230(class_7923.field_41178, ModIds.of("lure_aerial"), LURE_AERIAL);
        OdysseyCatalog.register(LURE_AERIAL);
        class_2378.method_10230(class_7923.field_41178, ModIds.of("lure_mystic"), LURE_MYSTIC);
        OdysseyCatalog.register(LURE_MYSTIC);
        class_2378.method_10230(class_7923.field_41178, ModIds.of("lure_shadow"), LURE_SHADOW);
        OdysseyCatalog.register(LURE_SHADOW);
        class_2378.method_10230(class_7923.field_41178, ModIds.of("lure_combat"), LURE_COMBAT);
        OdysseyCatalog.register(LURE_COMBAT);
        class_2378.method_10230(class_7923.field_41178, ModIds.of("lure_draconic"), LURE_DRACONIC);
        OdysseyCatalog.register(LURE_DRACONIC);
        class_2378.method_10230(class_7923.field_41178, ModIds.of("lure_primordial"), LURE_PRIMORDIAL);
        OdysseyCatalog.register(LURE_PRIMORDIAL);
        class_2378.method_10230(class_7923.field_41178, ModIds.of("lure_neofuture"), LURE_NEOFUTURE);
        OdysseyCatalog.register(LURE_NEOFUTURE);

        // Incense, the two incubators and the eggs are grouped here, so they sit together in the
        // main tab.
        class_2378.method_10230(class_7923.field_41178, ModIds.of("incense"), INCENSE);
        OdysseyCatalog.register(INCENSE);
        class_2378.method_10230(class_7923.field_41178, ModIds.of("egg_incubator"), EGG_INCUBATOR);
        OdysseyCatalog.register(EGG_INCUBATOR);
        // Same EggIncubatorItem class as egg_incubator; the two differ only in the rarity
        // constant.
        class_2378.method_10230(class_7923.field_41178, ModIds.of("super_egg_incubator"), SUPER_EGG_INCUBATOR);
        OdysseyCatalog.register(SUPER_EGG_INCUBATOR);
        // Cataloged once, but the main tab expands this entry into one stack per value in
        // EggTypes.DISTANCES.
        class_2378.method_10230(class_7923.field_41178, ModIds.of("dormant_egg"), DORMANT_EGG);
        OdysseyCatalog.register(DORMANT_EGG);
        // Registered and cataloged, yet OdysseyCreativeTab skips it, so it appears in neither
        // creative tab.
        class_2378.method_10230(class_7923.field_41178, ModIds.of("active_egg"), ACTIVE_EGG);
        OdysseyCatalog.register(ACTIVE_EGG);

        // Radar, component and raid-pass items close the list and come last in this method's part
        // of the catalog order.
        class_2378.method_10230(class_7923.field_41178, ModIds.of("rocket_radar"), ROCKET_RADAR);
        OdysseyCatalog.register(ROCKET_RADAR);
        class_2378.method_10230(class_7923.field_41178, ModIds.of("super_rocket_radar"), SUPER_ROCKET_RADAR);
        OdysseyCatalog.register(SUPER_ROCKET_RADAR);
        class_2378.method_10230(class_7923.field_41178, ModIds.of("mystery_component"), MYSTERY_COMPONENT);
        OdysseyCatalog.register(MYSTERY_COMPONENT);
        class_2378.method_10230(class_7923.field_41178, ModIds.of("super_mystery_component"), SUPER_MYSTERY_COMPONENT);
        OdysseyCatalog.register(SUPER_MYSTERY_COMPONENT);
        // Raid pass stacks to 16, the same limit as the incubators and radars.
        class_2378.method_10230(class_7923.field_41178, ModIds.of("raid_pass"), RAID_PASS);
        OdysseyCatalog.register(RAID_PASS);
    }

    /**
     * Builds a themed LureModuleItem that stacks to 64 with rarity field_8907, the same settings
     * as LURE_MODULE. The name is passed straight to the two-argument constructor.
     */
    private static class_1792 lure(String name) {
        return new LureModuleItem(
                new class_1792.class_1793().method_7889(64).method_7894(class_1814.field_8907), name);
    }

}
