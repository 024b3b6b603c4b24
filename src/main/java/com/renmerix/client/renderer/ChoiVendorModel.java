/*
 * Player-body model for WillowVendorEntity that only passes the given class_630 root to class_591,
 * with false as the second constructor argument.
 */
package com.renmerix.client.renderer;

import com.renmerix.shop.WillowVendorEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_591;
import net.minecraft.class_630;

/**
 * Modelo de Choi para el vendedor: cuerpo de jugador con brazos anchos, dibujado con la textura
 * choi_vendor que elige WillowVendorRenderer.
 */
@Environment(EnvType.CLIENT)
public final class ChoiVendorModel extends class_591<WillowVendorEntity> {
    public ChoiVendorModel(class_630 root) {
        super(root, false);
    }
}
