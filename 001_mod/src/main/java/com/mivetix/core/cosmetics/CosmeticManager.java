package com.mivetix.core.cosmetics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Per-user cosmetic ownership and equipment over a {@link CosmeticRegistry}, held in memory.
 * One cosmetic of each type can be equipped at a time.
 */
public class CosmeticManager {

    private final CosmeticRegistry registry;
    /** Id of the user {@link #getInventory()} answers for. */
    private final Supplier<String> currentUser;
    private final Map<String, CosmeticInventory> inventories = new ConcurrentHashMap<>();
    /** Equipped cosmetic id by type, per user. */
    private final Map<String, Map<String, String>> equipped = new ConcurrentHashMap<>();

    public CosmeticManager(CosmeticRegistry registry, Supplier<String> currentUser) {
        this.registry = registry;
        this.currentUser = currentUser;
    }

    public CosmeticRegistry getRegistry() {
        return registry;
    }

    /** The current user's inventory. */
    public CosmeticInventory getInventory() {
        return inventory(currentUser.get());
    }

    /**
     * Unlocks a catalogue cosmetic for the user. False when the id is not in the catalogue or
     * the user already owns it.
     */
    public boolean unlockCosmetic(String userId, String cosmeticId) {
        if (registry.get(cosmeticId) == null) return false;
        return inventory(userId).add(cosmeticId);
    }

    /**
     * Equips an owned cosmetic (unlocked by the user, or unlocked for everyone in the catalogue),
     * replacing the one of the same type. Returns false and changes nothing otherwise.
     */
    public boolean equipCosmetic(String userId, String cosmeticId) {
        Cosmetic cosmetic = registry.get(cosmeticId);
        if (cosmetic == null || !(cosmetic.unlocked() || inventory(userId).hasCosmetic(cosmeticId))) return false;
        equipped.computeIfAbsent(userId, k -> new ConcurrentHashMap<>())
                .put(cosmetic.type() == null ? "" : cosmetic.type(), cosmeticId);
        return true;
    }

    public List<Cosmetic> getEquippedCosmetics(String userId) {
        List<Cosmetic> out = new ArrayList<>();
        for (String id : equipped.getOrDefault(userId, Map.of()).values()) {
            Cosmetic cosmetic = registry.get(id);
            if (cosmetic != null) out.add(cosmetic);
        }
        return out;
    }

    private CosmeticInventory inventory(String userId) {
        return inventories.computeIfAbsent(userId, k -> new CosmeticInventory());
    }
}
