// Stand-in for Minecraft's TextCodecs (class_8824): field_46597 reads text from JSON components (string, array, or object
// with "text"/"translate"/"with"/"extra"); styles are read past.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public class class_8824 {
    public static final Codec<class_2561> field_46597 = new Codec<>() {
        @Override
        public <T> DataResult<class_2561> parse(DynamicOps<T> ops, T input) {
            // Only JSON input is read here, while the game's text codec reads any DynamicOps, NBT
            // included.
            if (!(input instanceof JsonElement json)) return DataResult.error(() -> "Not a JSON text component: " + input);
            try {
                return DataResult.success(fromJson(json));
            } catch (RuntimeException e) {
                return DataResult.error(() -> "Invalid text component: " + e.getMessage());
            }
        }
    };

    private class_8824() {
    }

    private static class_5250 fromJson(JsonElement json) {
        if (json.isJsonPrimitive()) return class_2561.method_43470(json.getAsString());
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            if (array.isEmpty()) throw new IllegalArgumentException("empty array");
            class_5250 first = fromJson(array.get(0));
            for (int i = 1; i < array.size(); i++) first.method_10852(fromJson(array.get(i)));
            return first;
        }
        if (!json.isJsonObject()) throw new IllegalArgumentException("unexpected " + json);
        JsonObject object = json.getAsJsonObject();
        class_5250 text;
        if (object.has("text")) {
            text = class_2561.method_43470(object.get("text").getAsString());
        } else if (object.has("translate")) {
            JsonArray with = object.has("with") ? object.getAsJsonArray("with") : new JsonArray();
            Object[] args = new Object[with.size()];
            for (int i = 0; i < args.length; i++) args[i] = fromJson(with.get(i));
            text = class_2561.method_43469(object.get("translate").getAsString(), args);
        } else if (object.has("keybind")) {
            // A keybind component becomes plain text of its key name here; in the game it shows
            // whatever key is bound.
            text = class_2561.method_43470(object.get("keybind").getAsString());
        } else if (object.has("score") || object.has("selector") || object.has("nbt")) {
            // Score, selector and nbt components become empty text here; the game keeps them as
            // their own content types and resolves them later.
            text = class_2561.method_43473();
        } else {
            throw new IllegalArgumentException("no text content in " + object);
        }
        if (object.has("extra")) {
            for (JsonElement extra : object.getAsJsonArray("extra")) text.method_10852(fromJson(extra));
        }
        return text;
    }
}
