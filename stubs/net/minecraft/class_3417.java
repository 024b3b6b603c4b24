// Stand-in for Minecraft's SoundEvents (class_3417): the vanilla sounds the mod plays, registered in the sound registry.
// Ids are best guesses of the vanilla names; playing a sound does nothing here. Some are registry entries, as in 1.21.
package net.minecraft;

/**
 * Touching any constant loads the class and registers every sound here at once in the sound
 * registry under the minecraft namespace. The four held as class_6880 come from method_47985, so
 * callers get the registry entry rather than the bare event.
 */
public class class_3417 {
    public static final class_3414 field_14559 = register("entity.experience_orb.pickup_alt");
    public static final class_3414 field_14585 = register("block.chest.open");
    public static final class_3414 field_14600 = register("block.chest.close");
    public static final class_3414 field_14611 = register("block.dispenser.dispense");
    public static final class_3414 field_14627 = register("entity.experience_orb.pickup");
    public static final class_3414 field_14671 = register("block.ender_chest.open");
    public static final class_3414 field_14701 = register("block.beacon.deactivate");
    public static final class_3414 field_14703 = register("block.beacon.activate");
    public static final class_3414 field_14709 = register("entity.player.levelup");
    public static final class_3414 field_14716 = register("entity.villager.yes");
    public static final class_3414 field_14792 = register("block.portal.travel");
    public static final class_3414 field_14840 = register("entity.firework_rocket.launch");
    public static final class_3414 field_14844 = register("entity.generic.explode");
    public static final class_3414 field_14879 = register("entity.enderman.teleport");
    public static final class_3414 field_14917 = register("block.anvil.land");
    public static final class_3414 field_14931 = register("entity.arrow.hit_player");
    public static final class_3414 field_14978 = register("entity.villager.no");
    public static final class_3414 field_14981 = register("entity.item.break");
    public static final class_3414 field_15008 = register("block.note_block.harp");
    public static final class_3414 field_15045 = register("entity.player.attack.crit");
    public static final class_3414 field_15150 = register("ui.toast.challenge_complete");
    public static final class_3414 field_15195 = register("block.beacon.power_select");
    public static final class_3414 field_15197 = register("entity.item.pickup");
    public static final class_3414 field_17481 = register("block.bell.use");
    public static final class_3414 field_17483 = register("block.campfire.crackle");
    public static final class_3414 field_19167 = register("item.book.page_turn");
    public static final class_3414 field_20614 = register("block.respawn_anchor.charge");
    public static final class_3414 field_26980 = register("block.amethyst_block.chime");
    public static final class_3414 field_34375 = register("item.bundle.drop_contents");
    public static final class_6880<class_3414> field_14622 = registerReference("block.note_block.pling");
    public static final class_6880<class_3414> field_14793 = registerReference("block.note_block.bell");
    public static final class_6880<class_3414> field_15015 = registerReference("ui.button.click");
    public static final class_6880<class_3414> field_17266 = registerReference("block.note_block.chime");

    private static class_3414 register(String name) {
        class_2960 id = class_2960.method_60655("minecraft", name);
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }

    private static class_6880<class_3414> registerReference(String name) {
        class_2960 id = class_2960.method_60655("minecraft", name);
        return class_2378.method_47985(class_7923.field_41172, id, class_3414.method_47908(id));
    }
}
