// Stand-in for Minecraft's MobEntity (class_1308): the AI-disabled and persistence flags and the navigation.
package net.minecraft;

public abstract class class_1308 extends class_1309 {
    private boolean aiDisabled;
    private boolean persistent;
    /**
     * The navigation is one fixed object per mob, not one built for the mob by the game's
     * createNavigation.
     */
    private final class_1408 navigation = new class_1408();

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
    }

    public void method_5977(boolean aiDisabled) {
        this.aiDisabled = aiDisabled;
    }

    public boolean method_5987() {
        return aiDisabled;
    }

    public void method_5971() {
        this.persistent = true;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public class_1408 method_5942() {
        return navigation;
    }
}
