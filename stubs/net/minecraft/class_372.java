// Stand-in for Minecraft's TutorialToast (class_372): with class_373 Type. A toast with an icon type, title and description.
package net.minecraft;

public class class_372 implements class_368 {
    private final class_373 type;
    private final class_2561 title;
    private final class_2561 description;

    /**
     * hasProgressBar is dropped here; the vanilla toast keeps it and can show progress.
     */
    public class_372(class_373 type, class_2561 title, class_2561 description, boolean hasProgressBar) {
        this.type = type;
        this.title = title;
        this.description = description;
    }

    @Override
    public String toString() {
        return title.getString() + (description == null ? "" : " | " + description.getString());
    }

    public enum class_373 {
        field_2235
    }
}
