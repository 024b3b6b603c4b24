// Stand-in for Minecraft's DamageSource (class_1282): damage type, the direct source and the attacker, and the
// damage type's tags.
package net.minecraft;

import java.util.Set;

public class class_1282 {
    private final class_8110 type;
    private final class_1297 source;
    private final class_1297 attacker;
    private final Set<class_6862<class_8110>> tags;

    public class_1282(class_8110 type, class_1297 source, class_1297 attacker, Set<class_6862<class_8110>> tags) {
        this.type = type;
        this.source = source;
        this.attacker = attacker;
        this.tags = tags;
    }

    public class_1297 method_5529() {
        return attacker;
    }

    public boolean method_48789(class_6862<class_8110> tag) {
        return tags.contains(tag);
    }
}
