// Stand-in for Minecraft's StructureStart (class_3449): a placed structure, its chunk and bounding box.
// A test sets starts on chunks with WorldChunk.method_12184, since nothing generates them.
package net.minecraft;

public class class_3449 {
    private final class_3195 structure;
    private final class_1923 pos;
    private final class_3341 boundingBox;

    /** A start with these bounds; a null box makes an invalid (empty) start. */
    public class_3449(class_3195 structure, class_1923 pos, class_3341 boundingBox) {
        this.structure = structure;
        this.pos = pos;
        this.boundingBox = boundingBox;
    }

    /** hasChildren: the start has pieces (here: a bounding box). */
    public boolean method_16657() {
        return boundingBox != null;
    }

    /** getBoundingBox. */
    public class_3341 method_14969() {
        return boundingBox;
    }

    @Override
    public String toString() {
        return "StructureStart[" + structure + " at " + pos + ", " + boundingBox + "]";
    }
}
