package com.mivetix.mod.update;

/**
 * Update payload from the update endpoint. Only {@code latestVersion} is always set; the other
 * text fields are null when the server leaves them out.
 */
public record UpdateInfo(String latestVersion, boolean critical, String downloadUrl,
                         String changelog, String minMinecraftVersion) {
}
