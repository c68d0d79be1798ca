package com.mivetix.api.config;

/**
 * Typed key/value settings store. Getters return the default when the key is absent; set changes
 * the value in memory and save persists it.
 */
public interface Config {
    boolean getBoolean(String key, boolean def);
    double getDouble(String key, double def);
    String getString(String key, String def);
    int getInt(String key, int def);
    void set(String key, Object value);
    void save();
}
