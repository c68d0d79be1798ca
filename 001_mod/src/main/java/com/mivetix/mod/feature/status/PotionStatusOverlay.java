package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1293;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Potion status overlay — one line per active status effect with its level and time left.
 */
public final class PotionStatusOverlay {
    private static final Logger log = LoggerFactory.getLogger(PotionStatusOverlay.class);

    private static final String[] ROMAN = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};

    private static boolean enabled = false;

    private PotionStatusOverlay() {}

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean v) {
        enabled = v;
        log.info("PotionStatus {}", v ? "enabled" : "disabled");
    }

    public static void toggle() { setEnabled(!enabled); }

    /** Effect name from its registry path, e.g. "night_vision" gives "Night Vision". */
    static String displayName(String path) {
        if (path == null || path.isEmpty()) return "Effect";
        StringBuilder sb = new StringBuilder(path.length());
        for (String word : path.split("_")) {
            if (word.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }

    /** Amplifier 0 is level I; levels above X are written as numbers. */
    static String level(int amplifier) {
        return amplifier >= 0 && amplifier < ROMAN.length ? ROMAN[amplifier] : String.valueOf(amplifier + 1);
    }

    /** Time left as {@code M:SS} (20 ticks a second); a negative duration is infinite. */
    static String formatDuration(int ticks) {
        if (ticks < 0) return "\u221e";
        int seconds = ticks / 20;
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static void render(class_332 gui, int x, int y) {
        if (!enabled) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        class_327 font = mc.field_1772;

        List<class_1293> effects = new ArrayList<>(mc.field_1724.method_6026());
        if (effects.isEmpty()) {
            DrawStringCompat.draw(gui, font, "\u00a77No effects", x, y, -1);
            return;
        }
        int lineY = y;
        for (class_1293 effect : effects) {
            String path = effect.method_5579().method_40230().map(McCompat::resourceKeyPath).orElse(null);
            int ticks = effect.method_5584();
            // Under ten seconds left the time turns red as a warning.
            String timeColor = ticks >= 0 && ticks < 200 ? "\u00a7c" : "\u00a77";
            DrawStringCompat.draw(gui, font,
                    "\u00a7f" + displayName(path) + " " + level(effect.method_5578()) + " " + timeColor + formatDuration(ticks),
                    x, lineY, -1);
            lineY += 10;
        }
    }
}
