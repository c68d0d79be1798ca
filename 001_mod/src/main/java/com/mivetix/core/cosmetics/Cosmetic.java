package com.mivetix.core.cosmetics;

/**
 * A catalogue entry. {@code unlocked} marks an item every user owns without unlocking it;
 * {@code limited} marks a limited-edition item.
 */
public record Cosmetic(String id, String name, String type, String rarity, String assetPath, boolean unlocked,
                       boolean limited) {
}
