// Stand-in for Minecraft's NbtSizeTracker (class_2505): a read budget; the stand-in never limits reads.
package net.minecraft;

public class class_2505 {
    private class_2505() {
    }

    public static class_2505 method_53898() {
        return new class_2505();
    }
}
