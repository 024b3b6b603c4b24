// Stand-in for Minecraft's RegistryWrapper (class_7225): with class_7874 WrapperLookup, the registry access handed to NBT reads and writes.
package net.minecraft;

public interface class_7225 {
    public interface class_7874 {
    }
}
