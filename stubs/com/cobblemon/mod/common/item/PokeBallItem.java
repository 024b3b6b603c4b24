// Stand-in for Cobblemon's PokeBallItem: the item class of every ball; only these items are thrown as balls.
package com.cobblemon.mod.common.item;

import net.minecraft.class_1792;

public class PokeBallItem extends class_1792 {
    public PokeBallItem(class_1792.class_1793 settings) {
        super(settings);
    }
}
