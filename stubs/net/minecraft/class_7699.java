// Stand-in for Minecraft's FeatureSet (class_7699): a set of feature flags; the stand-in has only the vanilla set.
package net.minecraft;

public final class class_7699 {
    public class_7699() {
    }
}
