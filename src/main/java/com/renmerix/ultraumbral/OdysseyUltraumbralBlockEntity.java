/*
 * Keeps one open or closed flag for a portal block, saves it in the block's tag under "Open" and
 * sends that same tag to clients. setOpen is the only writer apart from loading. It records a
 * change with method_5431 and, when a world is attached and method_8608 is false, calls
 * method_8413 to push the update. method_16887 builds that update by running the save hook, and
 * method_11014 reads the flag back on load.
 */
package com.renmerix.ultraumbral;

import com.renmerix.catalog.OdysseyBlocks;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_7225;

/**
 * Estado del portal ultraumbral: abierto mientras recibe señal de redstone. Se guarda con el
 * bloque y se envía a los clientes, que animan la apertura y el cierre.
 */
public final class OdysseyUltraumbralBlockEntity extends class_2586 {
    private boolean open;

    public OdysseyUltraumbralBlockEntity(class_2338 pos, class_2680 state) {
        super(OdysseyBlocks.ODYSSEY_ULTRAUMBRAL_BE, pos, state);
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Only a real change is saved and sent, so repeated neighbour updates cost nothing.
     */
    public void setOpen(boolean open) {
        if (this.open == open) return;
        this.open = open;
        method_5431();
        if (field_11863 != null && !field_11863.method_8608()) {
            // The old and new state passed are the same method_11010 value, so only this entity's
            // data is pushed and the block stays as it is.
            field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
        }
    }

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11007(tag, registries);
        tag.method_10556("Open", open);
    }

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11014(tag, registries);
        open = tag.method_10577("Open");
    }

    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }

    // El paquete de actualización lleva lo mismo que se guarda en disco.
    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        class_2487 tag = new class_2487();
        // Reusing the save hook means a field added to method_11007 reaches clients without a
        // second place to change.
        method_11007(tag, registries);
        return tag;
    }
}
