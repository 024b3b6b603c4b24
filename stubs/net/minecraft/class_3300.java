// Stand-in for Minecraft's ResourceManager (class_3300): opens resources from the classpath under assets/.
package net.minecraft;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public interface class_3300 {
    default InputStream open(class_2960 id) throws IOException {
        String path = "assets/" + id.method_12836() + "/" + id.method_12832();
        InputStream in = class_3300.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            throw new FileNotFoundException(id.toString());
        }
        return in;
    }
}
