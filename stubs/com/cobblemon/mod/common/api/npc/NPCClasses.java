// Stand-in for Cobblemon's NPCClasses: the NPC classes read from data/<namespace>/npcs/*.json on the classpath.
package com.cobblemon.mod.common.api.npc;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

public final class NPCClasses {
    public static final NPCClasses INSTANCE = new NPCClasses();
    private Map<class_2960, NPCClass> classes;

    private NPCClasses() {
    }

    /** By full id ("ns:path"), else "cobblemon:name", else the first class whose path is the name. */
    public NPCClass getByName(String name) {
        if (name == null || name.isBlank()) {
            return null;
        }
        if (name.contains(":")) {
            return getByIdentifier(class_2960.method_12829(name));
        }
        NPCClass cobblemon = classes().get(class_2960.method_60655("cobblemon", name));
        if (cobblemon != null) {
            return cobblemon;
        }
        for (NPCClass npcClass : classes().values()) {
            if (npcClass.getId().method_12832().equals(name)) {
                return npcClass;
            }
        }
        return null;
    }

    public NPCClass getByIdentifier(class_2960 id) {
        return id == null ? null : classes().get(id);
    }

    private synchronized Map<class_2960, NPCClass> classes() {
        if (classes == null) {
            classes = new LinkedHashMap<>();
            try {
                Enumeration<URL> roots = NPCClasses.class.getClassLoader().getResources("data");
                while (roots.hasMoreElements()) {
                    scan(roots.nextElement());
                }
            } catch (Exception ignored) {
                // An unreadable classpath entry leaves the classes found so far.
            }
        }
        return classes;
    }

    private void scan(URL root) throws Exception {
        if ("file".equals(root.getProtocol())) {
            Path data = Path.of(root.toURI());
            try (Stream<Path> files = Files.walk(data, 3)) {
                for (Path file : files.toList()) {
                    Path relative = data.relativize(file);
                    if (relative.getNameCount() == 3 && relative.getName(1).toString().equals("npcs")
                            && file.toString().endsWith(".json")) {
                        try (InputStream stream = Files.newInputStream(file)) {
                            add(relative.getName(0).toString(), relative.getName(2).toString(), stream);
                        }
                    }
                }
            }
        } else if ("jar".equals(root.getProtocol())) {
            java.net.JarURLConnection connection = (java.net.JarURLConnection) root.openConnection();
            connection.setUseCaches(false);
            try (JarFile file = connection.getJarFile()) {
                Enumeration<JarEntry> entries = file.entries();
                while (entries.hasMoreElements()) {
                    String[] parts = entries.nextElement().getName().split("/");
                    if (parts.length == 4 && parts[0].equals("data") && parts[2].equals("npcs") && parts[3].endsWith(".json")) {
                        try (InputStream stream = file.getInputStream(file.getJarEntry(String.join("/", parts)))) {
                            add(parts[1], parts[3], stream);
                        }
                    }
                }
            }
        }
    }

    private void add(String namespace, String fileName, InputStream stream) {
        class_2960 id = class_2960.method_60655(namespace, fileName.substring(0, fileName.length() - ".json".length()));
        JsonObject json = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        List<class_5250> names = new ArrayList<>();
        if (json.has("names")) {
            for (JsonElement element : json.getAsJsonArray("names")) {
                if (element.isJsonPrimitive()) {
                    names.add(class_2561.method_43470(element.getAsString()));
                } else if (element.isJsonObject() && element.getAsJsonObject().has("text")) {
                    names.add(class_2561.method_43470(element.getAsJsonObject().get("text").getAsString()));
                }
            }
        }
        // When two classpath roots hold a file with the same id, the first one scanned is kept in
        // this stub. Cobblemon loads these files as data pack resources, so the file from the
        // highest-priority pack is the one used.
        classes.putIfAbsent(id, new NPCClass(id, names));
    }
}
