// Stand-in for Minecraft's DefaultAttributeContainer (class_5132) with its Builder (class_5133); no attributes are kept.
package net.minecraft;

public class class_5132 {
    public static class class_5133 {
        /**
         * Builds an empty container, unlike Minecraft, which copies the attributes added to the
         * builder.
         */
        public class_5132 method_26866() {
            return new class_5132();
        }
    }
}
