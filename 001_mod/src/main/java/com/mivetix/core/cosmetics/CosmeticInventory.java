package com.mivetix.core.cosmetics;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The cosmetic ids one user has unlocked. */
public class CosmeticInventory {

    private final Set<String> owned = ConcurrentHashMap.newKeySet();

    public boolean hasCosmetic(String cosmeticId) {
        return owned.contains(cosmeticId);
    }

    /** False when the id was already owned. */
    boolean add(String cosmeticId) {
        return owned.add(cosmeticId);
    }
}
