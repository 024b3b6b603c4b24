// Stand-in for Minecraft's ServerTask (class_3738): a runnable tagged with the server tick it was made for.
package net.minecraft;

public class class_3738 implements Runnable {
    private final int creationTicks;
    private final Runnable runnable;

    public class_3738(int creationTicks, Runnable runnable) {
        this.creationTicks = creationTicks;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
