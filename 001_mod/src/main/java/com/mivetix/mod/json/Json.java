package com.mivetix.mod.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Small JSON codec for the mod's own files and web API bodies, on the Gson the game ships.
 * <p>
 * Objects parse to {@link LinkedHashMap} (key order kept), arrays to
 * {@link ArrayList}, numbers to {@link Long} when integral and {@link Double}
 * otherwise, plus {@link String}, {@link Boolean} and {@code null}. The typed
 * getters never throw: a missing key or a value of another type gives the
 * fallback.
 */
public final class Json {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private Json() {
    }

    /**
     * Parses a JSON document whose top level is an object.
     *
     * @throws IllegalArgumentException on malformed input or a non-object top level
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> parseObject(String json) {
        Object value = parse(json);
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("JSON top level is not an object");
        }
        return (Map<String, Object>) value;
    }

    /**
     * Parses any JSON value.
     *
     * @throws IllegalArgumentException on malformed input
     */
    public static Object parse(String json) {
        if (json == null) {
            throw new IllegalArgumentException("JSON text is null");
        }
        try (JsonReader reader = new JsonReader(new StringReader(json))) {
            reader.setStrictness(Strictness.STRICT);
            JsonElement root = GSON.getAdapter(JsonElement.class).read(reader);
            if (reader.peek() != JsonToken.END_DOCUMENT) {
                throw new IllegalArgumentException("Trailing characters");
            }
            return toJava(root);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("Malformed JSON: " + e.getMessage(), e);
        }
    }

    /**
     * Writes maps, iterables, arrays of objects, strings, numbers, booleans and null as compact
     * JSON.
     */
    public static String write(Object value) {
        return GSON.toJson(value);
    }

    /** The JSON string literal for {@code s}, quotes included; null gives {@code null}. */
    public static String quote(String s) {
        return GSON.toJson(s);
    }

    public static String getString(Map<String, Object> obj, String key, String fallback) {
        Object v = obj == null ? null : obj.get(key);
        if (v instanceof String s) {
            return s;
        }
        // Numbers and booleans read as their text; objects, arrays and null take the fallback.
        if (v instanceof Number || v instanceof Boolean) {
            return String.valueOf(v);
        }
        return fallback;
    }

    public static boolean getBoolean(Map<String, Object> obj, String key, boolean fallback) {
        Object v = obj == null ? null : obj.get(key);
        return v instanceof Boolean b ? b : fallback;
    }

    public static double getDouble(Map<String, Object> obj, String key, double fallback) {
        Object v = obj == null ? null : obj.get(key);
        return v instanceof Number n ? n.doubleValue() : fallback;
    }

    /** The array under {@code key}; empty (read-only) when missing or not an array. */
    @SuppressWarnings("unchecked")
    public static List<Object> getList(Map<String, Object> obj, String key) {
        Object v = obj == null ? null : obj.get(key);
        return v instanceof List ? (List<Object>) v : Collections.emptyList();
    }

    private static Object toJava(JsonElement e) {
        if (e.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            e.getAsJsonObject().entrySet().forEach(entry -> map.put(entry.getKey(), toJava(entry.getValue())));
            return map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            e.getAsJsonArray().forEach(item -> list.add(toJava(item)));
            return list;
        }
        if (e.isJsonNull()) {
            return null;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isString()) {
            return p.getAsString();
        }
        String number = p.getAsString();
        try {
            return Long.parseLong(number);
        } catch (NumberFormatException notIntegral) {
            return Double.parseDouble(number);
        }
    }
}
