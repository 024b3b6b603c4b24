// Stand-in for Minecraft's MutableText (class_5250): text content, a style and appended siblings; translatable text reads the lang files.
package net.minecraft;

import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

public class class_5250 implements class_2561 {
    private static Map<String, String> language;
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    private class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    static class_5250 literal(String text) {
        return new class_5250(text == null ? "null" : text, null, null);
    }

    static class_5250 translatable(String key, Object[] args) {
        return new class_5250(null, key, args);
    }

    // The own content without siblings: the literal, or the key's text in the game's language with
    // its %s / %1$s arguments filled in; a key no lang file names stands for itself.
    private String content() {
        if (key == null) return literal;
        String format = language().getOrDefault(key, key);
        Object[] plain = new Object[args.length];
        // Text arguments are flattened to plain strings, so their own styles are lost, unlike
        // Minecraft, which keeps each argument's style.
        for (int i = 0; i < args.length; i++) plain[i] = args[i] instanceof class_2561 t ? t.getString() : String.valueOf(args[i]);
        try {
            return String.format(Locale.ROOT, format, plain);
        } catch (IllegalFormatException e) {
            return format;
        }
    }

    // The game's language (en_us): the entries of every assets/NAMESPACE/lang/en_us.json on the classpath, read once.
    private static synchronized Map<String, String> language() {
        if (language != null) return language;
        language = new HashMap<>();
        try {
            for (URL url : Collections.list(class_5250.class.getClassLoader().getResources("assets"))) {
                URI uri = url.toURI();
                Path assets;
                if ("jar".equals(uri.getScheme())) {
                    try {
                        assets = FileSystems.newFileSystem(uri, Map.of()).getPath("/assets");
                    } catch (FileSystemAlreadyExistsException e) {
                        assets = FileSystems.getFileSystem(uri).getPath("/assets");
                    }
                } else {
                    assets = Path.of(uri);
                }
                try (Stream<Path> namespaces = Files.list(assets)) {
                    for (Path file : namespaces.map(n -> n.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
                        JsonParser.parseString(Files.readString(file)).getAsJsonObject().entrySet()
                                .forEach(e -> language.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read the lang files on the classpath", e);
        }
        return language;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(content());
        for (class_2561 sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    @Override
    public List<class_2561> method_10855() {
        return siblings;
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(literal, key, args);
        copy.siblings.addAll(siblings);
        copy.style = style;
        return copy;
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_5250 method_27693(String text) {
        return method_10852(class_2561.method_43470(text));
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styler) {
        return method_10862(styler.apply(style));
    }

    public class_5250 method_27692(class_124 formatting) {
        return method_10862(style.method_27706(formatting));
    }

    @Override
    public boolean equals(Object o) {
        // Compares the flattened string and the own style only, unlike Minecraft, which compares
        // content, style and siblings separately. So here a literal "ab" equals a literal "a" with
        // a sibling "b", and a translatable text equals a literal with the same rendered string.
        return o instanceof class_5250 t && getString().equals(t.getString()) && style.equals(t.style);
    }

    @Override
    public int hashCode() {
        return getString().hashCode();
    }

    @Override
    public String toString() {
        // Gives the plain string, unlike Minecraft, which prints the content, style and siblings.
        return getString();
    }
}
