/*
 * Mixin accessor interface exposing two int fields of class_465, as odyssey$left and odyssey$top,
 * so other code can read them without reflection.
 */
package com.renmerix.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_465.class)
public interface ContainerScreenBounds {
	@Accessor("field_2776")
	int odyssey$left();

	@Accessor("field_2800")
	int odyssey$top();
}
