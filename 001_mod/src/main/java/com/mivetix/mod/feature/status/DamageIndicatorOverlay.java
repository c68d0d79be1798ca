package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;

import java.util.Locale;

import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Damage indicator overlay — flashes the amount of the most recent health loss.
 *
 * <p>On every {@link #render} call we diff the player's current health against the
 * health recorded last time. Any decrease is captured as the "last damage" value
 * along with a timestamp; the overlay then fades that flash out over
 * {@value #FLASH_MS}ms.</p>
 */
public final class DamageIndicatorOverlay {
    private static final Logger log = LoggerFactory.getLogger(DamageIndicatorOverlay.class);

    /** How long the floating "-X" stays visible after a hit. */
    private static final long FLASH_MS = 1500L;

    private static boolean enabled = false;

    /** Tracking state, mutated every render. */
    private static volatile float lastHealth = -1f;
    private static volatile float lastDamage = 0f;
    private static volatile long lastDamageAt = 0L;

    private DamageIndicatorOverlay() {}

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean v) {
        enabled = v;
        log.info("DamageIndicator {}", v ? "enabled" : "disabled");
    }

    public static void toggle() { setEnabled(!enabled); }

    /** Last recorded damage amount, or 0 when nothing has landed yet this session. */
    public static float lastDamageAmount() { return lastDamage; }

    /** Milliseconds since the last recorded damage event. Returns {@link Long#MAX_VALUE} if none. */
    public static long timeSinceDamageMs() {
        long at = lastDamageAt;
        return at == 0L ? Long.MAX_VALUE : System.currentTimeMillis() - at;
    }

    /**
     * Called per-frame. Diffs current health vs cached
     * health. A drop is recorded as a new damage flash; an increase (heal/totem)
     * just updates the baseline.
     */
    public static void track() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) {
            // The baseline is reset while no player exists, so the health jump on joining or
            // respawning is not shown as damage.
            lastHealth = -1f;
            return;
        }
        float hp = mc.field_1724.method_6032();
        if (lastHealth < 0f) {
            lastHealth = hp;
            return;
        }
        if (hp < lastHealth) {
            // Only the latest drop is kept; a new hit overwrites the previous amount and restarts
            // the fade.
            lastDamage = lastHealth - hp;
            lastDamageAt = System.currentTimeMillis();
        }
        lastHealth = hp;
    }

    /** Draw the damage flash at {@code (x, y)} (top-left of the bounding box). */
    public static void render(class_332 gui, int x, int y) {
        // Tracking runs before the enabled check, so the baseline stays current and enabling the
        // overlay does not flash an old health difference.
        track();
        if (!enabled) return;

        long age = timeSinceDamageMs();
        if (age > FLASH_MS || lastDamage <= 0f) return;

        // Fade out: full color while fresh, dropping toward transparent as the
        // flash ages. Alpha is packed into the high byte.
        float fraction = 1.0f - (age / (float) FLASH_MS);
        // Example: 750 ms into a 1500 ms flash gives fraction 0.5 and alpha 127.
        int alpha = (int)(0xFF * Math.max(0f, Math.min(1f, fraction)));
        int color = (alpha << 24) | 0x00EF4444;

        String text = "\u00a7c-" + String.format(Locale.ROOT, "%.1f", lastDamage) + " HP";
        class_310 mc = class_310.method_1551();
        DrawStringCompat.draw(gui, mc.field_1772, text, x, y, color);
    }
}
