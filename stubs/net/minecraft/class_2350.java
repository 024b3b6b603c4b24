// Stand-in for Minecraft's Direction (class_2350): the six block faces with id, offsets, rotation and axis; with class_2351 Axis.
package net.minecraft;

public enum class_2350 implements class_3542 {
    field_11033(0, "down", 0, -1, 0),
    field_11036(1, "up", 0, 1, 0),
    field_11043(2, "north", 0, 0, -1),
    field_11035(3, "south", 0, 0, 1),
    field_11039(4, "west", -1, 0, 0),
    field_11034(5, "east", 1, 0, 0);

    private final int id;
    private final String name;
    private final int dx;
    private final int dy;
    private final int dz;

    class_2350(int id, String name, int dx, int dy, int dz) {
        this.id = id;
        this.name = name;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public static class_2350 method_10143(int id) {
        return values()[Math.floorMod(id, 6)];
    }

    public int method_10146() {
        return id;
    }

    public int method_10148() {
        return dx;
    }

    public int method_10164() {
        return dy;
    }

    public int method_10165() {
        return dz;
    }

    // Horizontal index: south 0, west 1, north 2, east 3; -1 for up and down.
    public int method_10161() {
        return switch (this) {
            case field_11035 -> 0;
            case field_11039 -> 1;
            case field_11043 -> 2;
            case field_11034 -> 3;
            default -> -1;
        };
    }

    public class_2350 method_10153() {
        return switch (this) {
            case field_11033 -> field_11036;
            case field_11036 -> field_11033;
            case field_11043 -> field_11035;
            case field_11035 -> field_11043;
            case field_11039 -> field_11034;
            case field_11034 -> field_11039;
        };
    }

    public class_2350 method_10170() {
        return switch (this) {
            case field_11043 -> field_11034;
            case field_11034 -> field_11035;
            case field_11035 -> field_11039;
            case field_11039 -> field_11043;
            // North, east, south and west turn; up and down come back unchanged here, unlike
            // Minecraft, which throws IllegalStateException for a vertical direction.
            default -> this;
        };
    }

    public class_2350 method_10160() {
        return switch (this) {
            case field_11043 -> field_11039;
            case field_11039 -> field_11035;
            case field_11035 -> field_11034;
            case field_11034 -> field_11043;
            // Vertical directions return themselves here, unlike Minecraft, which throws
            // IllegalStateException for up and down.
            default -> this;
        };
    }

    // Yaw of the face: south 0, west 90, north 180, east 270.
    public float method_10144() {
        return switch (this) {
            case field_11035 -> 0F;
            case field_11039 -> 90F;
            case field_11043 -> 180F;
            case field_11034 -> 270F;
            // Up and down give 0 here; Minecraft computes (horizontal index & 3) * 90, so both
            // vertical faces give 270 there.
            default -> 0F;
        };
    }

    public class_2351 method_10166() {
        return dx != 0 ? class_2351.field_11048 : dy != 0 ? class_2351.field_11052 : class_2351.field_11051;
    }

    @Override
    public String method_15434() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum class_2351 implements class_3542 {
        field_11048("x"),
        field_11052("y"),
        field_11051("z");

        private final String name;

        class_2351(String name) {
            this.name = name;
        }

        public boolean method_10179() {
            return this != field_11052;
        }

        @Override
        public String method_15434() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
