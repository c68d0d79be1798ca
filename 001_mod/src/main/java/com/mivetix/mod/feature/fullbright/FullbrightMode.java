package com.mivetix.mod.feature.fullbright;

/**
 * The two ways Fullbright brightens the world; the id is what the feature config stores.
 */
public enum FullbrightMode {
    GAMMA("gamma", "Gamma"),
    NIGHT_VISION("night_vision", "Night Vision");

    private final String id;
    private final String displayName;

    FullbrightMode(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String id() { return id; }

    public String displayName() { return displayName; }

    /** The next mode, wrapping round after the last. */
    public FullbrightMode cycle() {
        FullbrightMode[] all = values();
        return all[(ordinal() + 1) % all.length];
    }

    /** The mode with this id (case-insensitive); an unknown or null id gives GAMMA. */
    public static FullbrightMode fromId(String id) {
        if (id != null) {
            for (FullbrightMode m : values()) {
                if (m.id.equalsIgnoreCase(id.trim())) return m;
            }
        }
        return GAMMA;
    }
}
