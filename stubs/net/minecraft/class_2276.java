// Stand-in for Minecraft's FallingBlock (class_2276): a block affected by gravity (sand, gravel); nothing falls here.
package net.minecraft;

public abstract class class_2276 extends class_2248 {
    protected class_2276(class_4970.class_2251 settings) {
        super(settings);
    }
}
