// Stand-in for Minecraft's NbtElement (class_2520): a tag with a type id, a deep copy, its plain string and its binary form.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public interface class_2520 {
    byte method_10711();

    class_2520 method_10707();

    String method_10714();

    void method_10713(DataOutput out) throws IOException;
}
