// Stand-in for Minecraft's Identifier (class_2960): namespace and path, parsed from and printed as "ns:path".
package net.minecraft;

public final class class_2960 implements Comparable<class_2960> {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static class_2960 method_60655(String namespace, String path) {
        class_2960 id = tryOf(namespace, path);
        // Throws IllegalArgumentException, where the game throws its own
        // InvalidIdentifierException, so code that catches that type will not see it here.
        if (id == null) throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + namespace + ":" + path);
        return id;
    }

    public static class_2960 method_60654(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? method_60655("minecraft", id) : method_60655(colon == 0 ? "minecraft" : id.substring(0, colon), id.substring(colon + 1));
    }

    public static class_2960 method_60656(String path) {
        return method_60655("minecraft", path);
    }

    public static class_2960 method_12829(String id) {
        if (id == null) return null;
        int colon = id.indexOf(':');
        if (colon < 0) return tryOf("minecraft", id);
        return tryOf(colon == 0 ? "minecraft" : id.substring(0, colon), id.substring(colon + 1));
    }

    private static class_2960 tryOf(String namespace, String path) {
        if (namespace == null || path == null || namespace.isEmpty() && path.isEmpty()) return null;
        for (int i = 0; i < namespace.length(); i++) if (!validChar(namespace.charAt(i), false)) return null;
        for (int i = 0; i < path.length(); i++) if (!validChar(path.charAt(i), true)) return null;
        return new class_2960(namespace, path);
    }

    private static boolean validChar(char c, boolean path) {
        return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || path && c == '/';
    }

    public String method_12836() {
        return namespace;
    }

    public String method_12832() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(class_2960 other) {
        int c = path.compareTo(other.path);
        return c != 0 ? c : namespace.compareTo(other.namespace);
    }
}
