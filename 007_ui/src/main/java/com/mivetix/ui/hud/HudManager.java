/*
 * Holds the registered HUD elements and drives them each frame. register initialises an element
 * and re-sorts the list by layer. render and tick visit only visible elements in list order, so
 * higher layers draw later, on top.
 */
package com.mivetix.ui.hud;

import com.mivetix.api.ui.DrawingContext;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

public class HudManager {

    private final List<HudElement> elements = new ArrayList<>();

    public void register(HudElement element) {
        element.init();
        elements.add(element);
        // The sort is stable, so elements with equal layers keep registration order.
        elements.sort(Comparator.comparingInt(HudElement::layer));
    }

    public void unregister(HudElement element) {
        elements.remove(element);
    }

    public void unregister(String id) {
        // Removes every element with this id, while get returns only the first match.
        elements.removeIf(e -> e.id().equals(id));
    }

    public void render(DrawingContext ctx, float delta) {
        for (HudElement element : elements) {
            if (element.isVisible()) {
                element.render(ctx, delta);
            }
        }
    }

    public void tick() {
        for (HudElement element : elements) {
            if (element.isVisible()) {
                element.tick();
            }
        }
    }

    public void clear() {
        elements.clear();
    }

    public List<HudElement> elements() {
        return List.copyOf(elements);
    }

    public Optional<HudElement> get(String id) {
        return elements.stream().filter(e -> e.id().equals(id)).findFirst();
    }
}
