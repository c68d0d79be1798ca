package com.mivetix.ui.accessibility;

/** Navigable screen region for keyboard navigation. */
public record NavigationRegion(
    String id,
    String label,
    int order,
    int x, int y, int width, int height
) {}
