// Stand-in for Minecraft's Text (class_2561): literal, translatable or empty text with siblings; getString() gives the plain text.
package net.minecraft;

import java.util.List;

public interface class_2561 {
    static class_5250 method_43470(String text) {
        return class_5250.literal(text);
    }

    static class_5250 method_43471(String key) {
        return class_5250.translatable(key, new Object[0]);
    }

    static class_5250 method_43469(String key, Object... args) {
        return class_5250.translatable(key, args);
    }

    static class_5250 method_43473() {
        return class_5250.literal("");
    }

    String getString();

    class_2583 method_10866();

    List<class_2561> method_10855();

    class_5250 method_27661();

    default class_5481 method_30937() {
        // Gives the whole string this text's own style; Minecraft keeps each sibling's style.
        return class_5481.method_30747(getString(), method_10866());
    }
}
