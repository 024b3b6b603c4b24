// Stand-in for the Mixin transformer, as far as the launcher needs it: the stand-ins cannot be transformed, so the
// @Inject handlers of the mixins named in fabric.mod.json's mixin configs are called by the launcher at the points
// of the game methods it drives itself (key and mouse input, the rendered frame). Intermediary method names are
// unique, so a handler is found by its target method's name and its injection point (HEAD, RETURN).
package net.minecraft.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

final class Injections {
    private record Handler(Object mixin, Method method) {}

    private static final Map<String, List<Handler>> HANDLERS = new HashMap<>();

    private Injections() {}

    /** Reads the mixin configs of fabric.mod.json and keeps every @Inject handler of their mixins. */
    static void load() {
        ClassLoader loader = Injections.class.getClassLoader();
        for (JsonElement entry : json(loader, "fabric.mod.json").getAsJsonArray("mixins")) {
            String name = entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString();
            JsonObject config = json(loader, name);
            for (String list : new String[] {"mixins", "client", "server"}) {
                if (config.has(list)) {
                    for (JsonElement mixin : config.getAsJsonArray(list)) {
                        add(loader, config.get("package").getAsString() + "." + mixin.getAsString());
                    }
                }
            }
        }
    }

    /** Runs the handlers injected at that point of that method; true when one of them cancelled the call. */
    static boolean run(String method, String at, Object... args) {
        // Every CallbackInfo made here is cancellable, so a handler may cancel even when its
        // @Inject lacks cancellable = true, where Mixin would throw.
        CallbackInfo info = new CallbackInfo(method, true);
        for (Handler handler : HANDLERS.getOrDefault(method + "@" + at, List.of())) {
            Class<?>[] types = handler.method().getParameterTypes();
            // Handlers are matched on argument count and a plain CallbackInfo only, so a handler
            // taking a CallbackInfoReturnable or captured locals is skipped, though Mixin would
            // call it.
            if (types.length != args.length + 1 || !types[args.length].isInstance(info)) {
                continue;
            }
            Object[] all = Arrays.copyOf(args, args.length + 1);
            all[args.length] = info;
            try {
                handler.method().invoke(handler.mixin(), all);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException runtime) {
                    throw runtime;
                }
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return info.isCancelled();
    }

    private static void add(ClassLoader loader, String className) {
        Method[] methods;
        Object mixin = null;
        try {
            Class<?> type = Class.forName(className, false, loader);
            methods = type.getDeclaredMethods();
            if (!Modifier.isAbstract(type.getModifiers())) {
                var constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                // Handlers run on this one new instance of the mixin class, not on the game
                // object, so this inside a handler is not the target as it is under Mixin.
                mixin = constructor.newInstance();
            }
        } catch (ReflectiveOperationException | LinkageError e) {
            return; // a mixin whose types the stand-ins lack is left out, as an optional mixin would be
        }
        for (Method method : methods) {
            Inject inject = method.getAnnotation(Inject.class);
            boolean isStatic = Modifier.isStatic(method.getModifiers());
            if (inject == null || (mixin == null && !isStatic)) {
                continue;
            }
            method.setAccessible(true);
            for (String target : inject.method()) {
                for (At at : inject.at()) {
                    // The descriptor after the bracket is dropped, so overloads of one name share
                    // their handlers; Mixin tells them apart.
                    HANDLERS.computeIfAbsent(target.replaceAll("\\(.*", "") + "@" + at.value(), key -> new ArrayList<>())
                            .add(new Handler(isStatic ? null : mixin, method));
                }
            }
        }
    }

    private static JsonObject json(ClassLoader loader, String resource) {
        InputStream in = loader.getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalStateException("Missing " + resource + " on the classpath");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("Could not read " + resource, e);
        }
    }
}
