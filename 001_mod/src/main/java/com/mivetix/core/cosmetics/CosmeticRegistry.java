package com.mivetix.core.cosmetics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** The catalogue of all cosmetics, by id, in registration order. */
public class CosmeticRegistry {

    private final Map<String, Cosmetic> cosmetics = new LinkedHashMap<>();

    /** Adds a cosmetic, replacing any earlier entry with the same id. */
    public synchronized void register(Cosmetic cosmetic) {
        cosmetics.put(cosmetic.id(), cosmetic);
    }

    /** The cosmetic with this id, or null. */
    public synchronized Cosmetic get(String id) {
        return cosmetics.get(id);
    }

    public synchronized int count() {
        return cosmetics.size();
    }

    public synchronized Collection<Cosmetic> listAll() {
        return new ArrayList<>(cosmetics.values());
    }
}
