/*
 * Shows the biome name at the position of field_1724, with a cave prefix when deep in the
 * overworld dimension. currentBiome reads the holder at method_24515 from field_1687 and takes its
 * key path through McCompat.resourceKeyPath. It then passes that path to prettify, falling back to
 * "Unknown" at each missing step. render adds the prefix and draws one line while enabled.
 */
package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;

import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_6880;

/**
 * Biome / location overlay — shows the current biome name + cave hint.
 *
 * <p>Polls the biome at the player position each frame.</p>
 */
public final class BiomeOverlay {
    private static final Logger log = LoggerFactory.getLogger(BiomeOverlay.class);

    private static boolean enabled = false;

    private BiomeOverlay() {}

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean v) {
        enabled = v;
        log.info("BiomeDisplay {}", v ? "enabled" : "disabled");
    }

    public static void toggle() { setEnabled(!enabled); }

    /** Turn an underscore-separated path into capitalized, space-separated words. */
    public static String prettify(String path) {
        if (path == null || path.isBlank() || "unknown".equals(path)) return "Unknown";
        StringBuilder out = new StringBuilder(path.length());
        // Empty parts from doubled or edge underscores are skipped, and only each part's first
        // character is upper-cased: "snowy_taiga" becomes "Snowy Taiga" and "__a" becomes "A".
        for (String part : path.split("_")) {
            if (part.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        // A path made only of underscores, such as "___", yields no parts and returns "Unknown".
        return out.length() == 0 ? "Unknown" : out.toString();
    }

    /** Current biome name at the player (prettified), or "Unknown" when unavailable. */
    public static String currentBiome() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null || mc.field_1687 == null) {
            return "Unknown";
        }
        class_6880<class_1959> biome = mc.field_1687.method_23753(mc.field_1724.method_24515());
        // An empty key from method_40230 falls back to "unknown", which prettify turns into
        // "Unknown".
        return prettify(biome.method_40230().map(McCompat::resourceKeyPath).orElse("unknown"));
    }

    public static void render(class_332 gui, int x, int y) {
        if (!enabled) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return;

        class_2338 pos = mc.field_1724.method_24515();
        boolean overworld = "overworld".equals(McCompat.resourceKeyPath(mc.field_1687.method_27983()));
        // Underground needs both the overworld path and a block y more than 8 below method_8615().
        // If that returns 63, y 54 counts but y 55 does not.
        boolean underground = overworld && pos.method_10264() < mc.field_1687.method_8615() - 8;

        String biome = currentBiome();
        String text = "\u00a7a\u2618 \u00a7f" + (underground ? "Cave \u00a77\u00b7 \u00a7f" : "") + biome;
        DrawStringCompat.draw(gui, mc.field_1772, text, x, y, -1);
    }

}
