// Stand-in for Minecraft's OrderedText (class_5481): a run of styled characters handed to a visitor, e.g. a wrapped line.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    boolean accept(class_5224 visitor);

    static class_5481 method_30747(String text, class_2583 style) {
        return visitor -> {
            // The index counts code points here, while Minecraft passes the char index. After one
            // surrogate pair, the next character gets 1 here and 2 there.
            for (int i = 0, index = 0; i < text.length(); index++) {
                int cp = text.codePointAt(i);
                if (!visitor.accept(index, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }
}
