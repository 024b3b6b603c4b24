// Stand-in for Minecraft's AbstractDecorationEntity (class_1530): an entity hung on a block face; its box comes
// from the attached position and facing.
package net.minecraft;

public abstract class class_1530 extends class_1297 {
    protected class_2338 field_51589;
    protected class_2350 field_7099 = class_2350.field_11035;

    protected class_1530(class_1299<? extends class_1530> type, class_1937 world) {
        super(type, world);
    }

    protected void method_6892(class_2350 facing) {
        this.field_7099 = facing;
        method_36456(facing.method_10146() * 90.0F);
        method_6895();
    }

    protected void method_6895() {
        if (field_7099 == null || field_51589 == null) {
            return;
        }
        class_238 box = method_59943(field_51589, field_7099);
        method_5814((box.field_1323 + box.field_1320) / 2.0, box.field_1322, (box.field_1321 + box.field_1324) / 2.0);
        method_5857(box);
    }

    protected abstract class_238 method_59943(class_2338 anchor, class_2350 face);

    /**
     * Always true here, while the game checks the blocks behind and around the entity.
     */
    public boolean method_6888() {
        return true;
    }

    public abstract void method_6889(class_1297 breaker);

    public abstract void method_6894();

    public class_1799 method_31480() {
        return class_1799.field_8037;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (method_31481()) {
            return false;
        }
        method_5768();
        method_6889(source.method_5529());
        return true;
    }

    @Override
    public void method_5652(class_2487 nbt) {
        if (field_51589 != null) {
            nbt.method_10569("TileX", field_51589.method_10263());
            nbt.method_10569("TileY", field_51589.method_10264());
            nbt.method_10569("TileZ", field_51589.method_10260());
        }
    }

    @Override
    public void method_5749(class_2487 nbt) {
        field_51589 = new class_2338(nbt.method_10550("TileX"), nbt.method_10550("TileY"), nbt.method_10550("TileZ"));
    }
}
