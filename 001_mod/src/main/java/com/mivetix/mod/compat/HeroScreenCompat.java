package com.mivetix.mod.compat;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Base of every Hero screen: routes the vanilla render call into {@link #renderHero} so screens
 * draw through one hook whatever the Minecraft version calls it.
 *
 * <p>Input needs no routing here: the event-object callbacks of {@code class_437} are overridden
 * one level down in {@code InputCompatScreen}.
 */
public abstract class HeroScreenCompat extends class_437 {

    protected HeroScreenCompat(class_2561 title) {
        super(title);
    }

    /** Vanilla render; every frame of a Hero screen goes through {@link #renderHero}. */
    @Override
    public void method_25394(class_332 gui, int mouseX, int mouseY, float delta) {
        renderHero(gui, mouseX, mouseY, delta);
    }

    /**
     * The screen's drawing hook. Screens override it, paint their panels and call
     * {@link #renderSuperHero} for the widgets; by default only the widgets are drawn.
     */
    public void renderHero(class_332 gui, int mouseX, int mouseY, float delta) {
        renderSuperHero(gui, mouseX, mouseY, delta);
    }

    /**
     * Background hook. On 1.21.9 the game draws the screen background (panorama or blur) itself
     * before calling render, and a second blur in one frame is refused, so nothing is drawn here;
     * on versions whose render had to draw its own background this is where renderBackground went.
     */
    protected void renderBackgroundHero(class_332 gui, int mouseX, int mouseY, float delta) {
    }

    /** Draws the vanilla widgets (buttons, sliders, text fields) added with addDrawableChild. */
    protected void renderSuperHero(class_332 gui, int mouseX, int mouseY, float delta) {
        super.method_25394(gui, mouseX, mouseY, delta);
    }
}
