// Stand-in for Minecraft's ItemGroup (class_1761): a creative tab with a name, an icon and an entry collector.
// Nested: class_7913 Builder, class_7915 Row, class_7914 EntryCollector, class_7704 Entries, class_8128 DisplayContext.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class class_1761 {
    private final class_2561 displayName;
    private final Supplier<class_1799> iconSupplier;
    private final class_7914 entryCollector;

    private class_1761(class_2561 displayName, Supplier<class_1799> iconSupplier, class_7914 entryCollector) {
        this.displayName = displayName;
        this.iconSupplier = iconSupplier;
        this.entryCollector = entryCollector;
    }

    /** getDisplayName. */
    public class_2561 method_7737() {
        return displayName;
    }

    /** getIcon. */
    public class_1799 method_7747() {
        return iconSupplier == null ? class_1799.field_8037 : iconSupplier.get();
    }

    /** getDisplayStacks: runs the entry collector and returns the stacks it added, in order. */
    public List<class_1799> method_47313() {
        List<class_1799> stacks = new ArrayList<>();
        if (entryCollector != null) {
            // Runs the collector on every call and keeps every stack; the game fills the list only
            // on updateEntries and throws on a duplicate or a count other than one.
            entryCollector.method_47331(new class_8128(), stacks::add);
        }
        return stacks;
    }

    public enum class_7915 {
        field_41049,
        field_41050
    }

    public static class class_7913 {
        private class_2561 displayName = class_2561.method_43470("");
        private Supplier<class_1799> iconSupplier;
        private class_7914 entryCollector;

        /**
         * Row and column are ignored here; the game's builder keeps them to place the tab.
         */
        public class_7913(class_7915 row, int column) {
        }

        /** displayName. */
        public class_7913 method_47321(class_2561 displayName) {
            this.displayName = displayName;
            return this;
        }

        /** icon. */
        public class_7913 method_47320(Supplier<class_1799> iconSupplier) {
            this.iconSupplier = iconSupplier;
            return this;
        }

        /** entries. */
        public class_7913 method_47317(class_7914 entryCollector) {
            this.entryCollector = entryCollector;
            return this;
        }

        /** build. */
        public class_1761 method_47324() {
            return new class_1761(displayName, iconSupplier, entryCollector);
        }
    }

    @FunctionalInterface
    public interface class_7914 {
        void method_47331(class_8128 displayContext, class_7704 entries);
    }

    @FunctionalInterface
    public interface class_7704 {
        /** add(stack). */
        void method_45420(class_1799 stack);

        /** add(item). */
        default void method_45421(class_1935 item) {
            method_45420(new class_1799(item));
        }
    }

    public record class_8128() {
    }
}
