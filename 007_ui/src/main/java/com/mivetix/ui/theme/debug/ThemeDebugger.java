package com.mivetix.ui.theme.debug;

import com.mivetix.ui.theme.token.ColorUtil;
import com.mivetix.ui.theme.token.TokenRegistry;
import com.mivetix.ui.theme.token.TokenResolver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Theme debugging tools providing token reports, contrast ratios,
 * live token editing, token browsing, and snapshot exports.
 *
 * <pre>
 * ThemeDebugger debugger = new ThemeDebugger(tokenResolver, tokenRegistry);
 * String report = debugger.getTokenReport();
 * List&lt;ContrastIssue&gt; issues = debugger.verifyContrastRatios();
 * debugger.exportThemeSnapshot(Path.of("theme-snapshot.json"));
 * </pre>
 */
public final class ThemeDebugger {

    private final TokenResolver tokenResolver;
    private final TokenRegistry tokenRegistry;

    /**
     * Represents the contrast ratio result for one token pair.
     *
     * @param tokenPair     the token pair (e.g. "text.primary / surface.primary")
     * @param ratio         the computed contrast ratio
     * @param passes        whether the pair meets the accessibility level
     * @param level         the expected accessibility level
     */
    public record ContrastIssue(
            String tokenPair,
            double ratio,
            boolean passes,
            String level
    ) {
        /**
         * Ratio is printed with two decimals, for example 4.5 as "4.50".
         */
        @Override
        public String toString() {
            return "[" + level + "] " + tokenPair + " -> ratio=" +
                    String.format("%.2f", ratio) + " (passes=" + passes + ")";
        }
    }

    private final Map<String, Object> overrides = new ConcurrentHashMap<>();

    public ThemeDebugger(TokenResolver tokenResolver, TokenRegistry tokenRegistry) {
        this.tokenResolver = tokenResolver;
        this.tokenRegistry = tokenRegistry;
    }

    // ── Token Report ──────────────────────────────────────────────────

    /**
     * Generate a full token report showing all resolved tokens
     * in the current theme.
     *
     * @return formatted token report string
     */
    public String getTokenReport() {
        StringBuilder sb = new StringBuilder();
        sb.append("=== Theme Token Report ===\n");
        // Stats are read before resolveAll, so the resolution done for this report is not counted
        // in them.
        sb.append("Cache stats: ").append(tokenResolver.getCacheStats()).append("\n\n");

        List<TokenResolver.TokenDefinition> tokens = tokenResolver.resolveAll();
        sb.append(String.format("%-32s %-12s %-12s %s\n",
                "Token", "Type", "Category", "Value"));
        sb.append("-".repeat(80)).append("\n");

        for (TokenResolver.TokenDefinition td : tokens) {
            String valueStr;
            // Every Integer is shown as hex, so spacing values appear as colors too.
            if (td.value() instanceof Integer i) {
                valueStr = ColorUtil.toHexString(i);
            } else {
                valueStr = String.valueOf(td.value());
            }
            sb.append(String.format("%-32s %-12s %-12s %s\n",
                    td.token(), td.type(), td.category(), valueStr));
        }

        sb.append("\nTotal tokens: ").append(tokens.size()).append("\n");
        return sb.toString();
    }

    // ── Missing / Unused Token Detection ──────────────────────────────

    /**
     * Get a list of tokens that are registered but have no resolved value.
     *
     * @return list of missing (unresolved) token keys
     */
    public List<String> getMissingTokens() {
        List<String> missing = new ArrayList<>();
        for (TokenRegistry.RegisteredToken rt : tokenRegistry.getAllTokens()) {
            // An empty result marks the token missing.
            if (tokenResolver.resolve(rt.token()).isEmpty()) {
                missing.add(rt.token());
            }
        }
        return missing;
    }

    /**
     * Get a list of tokens that are resolved but not registered in the registry.
     *
     * @return list of unused token keys
     */
    public List<String> getUnusedTokens() {
        List<String> unused = new ArrayList<>();
        for (TokenResolver.TokenDefinition td : tokenResolver.resolveAll()) {
            // Tokens the resolver knows but the registry does not are listed as unused.
            if (tokenRegistry.getToken(td.token()).isEmpty()) {
                unused.add(td.token());
            }
        }
        return unused;
    }

    // ── Contrast Ratio Verification ───────────────────────────────────

    /**
     * Verify contrast ratios for common token pairs.
     *
     * @return contrast results for every checked pair, passing or not
     */
    public List<ContrastIssue> verifyContrastRatios() {
        // Every pair is added, passing or not; callers filter on passes.
        List<ContrastIssue> issues = new ArrayList<>();

        // Check text on surfaces
        checkContrast("text.normal", "surface.primary", ColorUtil.AccessibilityLevel.AA_NORMAL, issues);
        checkContrast("text.secondary", "surface.primary", ColorUtil.AccessibilityLevel.AA_NORMAL, issues);
        checkContrast("text.normal", "surface.secondary", ColorUtil.AccessibilityLevel.AA_NORMAL, issues);
        checkContrast("text.secondary", "surface.secondary", ColorUtil.AccessibilityLevel.AA_NORMAL, issues);
        // Secondary text on tertiary surfaces is not checked.
        checkContrast("text.normal", "surface.tertiary", ColorUtil.AccessibilityLevel.AA_NORMAL, issues);

        // Check status text colors
        checkContrast("text.error", "surface.primary", ColorUtil.AccessibilityLevel.AA_NORMAL, issues);
        checkContrast("text.warning", "surface.primary", ColorUtil.AccessibilityLevel.AA_NORMAL, issues);
        checkContrast("text.success", "surface.primary", ColorUtil.AccessibilityLevel.AA_NORMAL, issues);

        // Check border visibility
        checkContrast("border.normal", "surface.primary", ColorUtil.AccessibilityLevel.AA_NORMAL, issues);

        return issues;
    }

    private void checkContrast(String fgToken, String bgToken,
                                ColorUtil.AccessibilityLevel level,
                                List<ContrastIssue> issues) {
        int fg = tokenResolver.resolveColor(fgToken);
        int bg = tokenResolver.resolveColor(bgToken);
        // Ratio is symmetric in fg and bg, ranging from 1 up to 21.
        double ratio = ColorUtil.getContrastRatio(fg, bg);
        // Equal to the minimum counts as passing.
        boolean passes = ratio >= level.minimumRatio();

        String pair = fgToken + " / " + bgToken;
        issues.add(new ContrastIssue(pair, ratio, passes, level.name()));
    }

    /**
     * Get a contrast ratio matrix for all pairs of text and surface tokens.
     *
     * @return formatted contrast matrix string
     */
    public String getContrastMatrix() {
        StringBuilder sb = new StringBuilder();
        List<String> fgTokens = List.of("text.normal", "text.secondary", "text.error",
                "text.warning", "text.success");
        List<String> bgTokens = List.of("surface.primary", "surface.secondary", "surface.tertiary");

        sb.append("=== Contrast Ratio Matrix ===\n");
        sb.append(String.format("%-20s", ""));
        for (String bg : bgTokens) {
            sb.append(String.format("%-16s", bg));
        }
        sb.append("\n");
        sb.append("-".repeat(80)).append("\n");

        for (String fg : fgTokens) {
            sb.append(String.format("%-20s", fg));
            for (String bg : bgTokens) {
                // Both colors are resolved for every cell; 5 by 3 gives 15 ratios.
                int fgColor = tokenResolver.resolveColor(fg);
                int bgColor = tokenResolver.resolveColor(bg);
                double ratio = ColorUtil.getContrastRatio(fgColor, bgColor);
                boolean passes = ratio >= ColorUtil.AccessibilityLevel.AA_NORMAL.minimumRatio();
                // Each cell is six characters of ratio then a plus or minus, for example " 12.34
                // +".
                sb.append(String.format("%6.2f %s  ", ratio, passes ? "+" : "-"));
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    // ── Live Token Editor ─────────────────────────────────────────────

    /**
     * Get the map of live token overrides set through {@link #setOverride}.
     *
     * @return mutable overrides map
     */
    public Map<String, Object> getLiveTokenEditor() {
        // The live map itself is returned; writing to it skips the resolver, so only setOverride
        // affects resolution.
        return overrides;
    }

    /**
     * Set a live override for a token.
     *
     * @param token the token key
     * @param value the override value
     */
    public void setOverride(String token, Object value) {
        // The local map only records keys so clearOverrides knows which resolver overrides to
        // drop.
        overrides.put(token, value);
        tokenResolver.setGeneralOverride(token, value);
    }

    /**
     * Clear all live overrides.
     */
    public void clearOverrides() {
        // Keys are copied before clearing so the resolver still gets the list to remove.
        List<String> tokens = new ArrayList<>(overrides.keySet());
        overrides.clear();
        tokenResolver.clearGeneralOverrides(tokens);
    }

    // ── Token Browser ─────────────────────────────────────────────────

    /**
     * Generate a categorized token browser view.
     *
     * @return formatted token browser string
     */
    public String getTokenBrowser() {
        StringBuilder sb = new StringBuilder();
        sb.append("=== Token Browser ===\n");

        Map<String, List<TokenRegistry.RegisteredToken>> byCategory = new LinkedHashMap<>();

        for (TokenRegistry.RegisteredToken rt : tokenRegistry.getAllTokens()) {
            // Guess category from key prefix
            String category = inferCategoryName(rt.token());
            byCategory.computeIfAbsent(category, k -> new ArrayList<>()).add(rt);
        }

        for (var entry : byCategory.entrySet()) {
            sb.append("\n[").append(entry.getKey()).append("]\n");
            for (TokenRegistry.RegisteredToken rt : entry.getValue()) {
                // Unresolved tokens show as "N/A".
                Object resolved = tokenResolver.resolve(rt.token()).orElse("N/A");
                String valueStr;
                if (resolved instanceof Integer i) {
                    valueStr = ColorUtil.toHexString(i);
                } else {
                    valueStr = String.valueOf(resolved);
                }
                sb.append(String.format("  %-32s = %s  (%s)\n",
                        rt.token(), valueStr, rt.description()));
            }
        }

        return sb.toString();
    }

    // ── Snapshot Export ───────────────────────────────────────────────

    /**
     * Export the current theme as a JSON snapshot to a file.
     *
     * @param file the target file path
     * @throws IOException if writing fails
     */
    public void exportThemeSnapshot(Path file) throws IOException {
        StringBuilder json = new StringBuilder();
        json.append("{\n");
        json.append("  \"exportedAt\": \"").append(Instant.now()).append("\",\n");
        json.append("  \"tokens\": {\n");

        List<TokenResolver.TokenDefinition> tokens = tokenResolver.resolveAll();
        for (int i = 0; i < tokens.size(); i++) {
            TokenResolver.TokenDefinition td = tokens.get(i);
            // No comma after the last entry, keeping the JSON valid.
            String comma = (i < tokens.size() - 1) ? "," : "";
            String valueStr;
            if (td.value() instanceof Integer iVal) {
                valueStr = "\"" + ColorUtil.toHexString(iVal) + "\"";
            } else if (td.value() instanceof String s) {
                // String values are written without escaping quotes or backslashes.
                valueStr = "\"" + s + "\"";
            } else if (td.value() instanceof Float f) {
                // JSON numbers always use a dot as decimal separator
                valueStr = String.format(Locale.ROOT, "%.2f", f);
            } else {
                valueStr = "\"" + td.value() + "\"";
            }
            json.append(String.format("    \"%s\": %s%s\n",
                    td.token(), valueStr, comma));
        }

        json.append("  }\n");
        json.append("}\n");

        // Overwrites an existing file, in UTF-8.
        Files.writeString(file, json.toString());
    }

    // ── Diagnostics ───────────────────────────────────────────────────

    /**
     * Get the number of active overrides.
     *
     * @return override count
     */
    public int getOverridesCount() {
        return overrides.size();
    }

    /**
     * Get an immutable copy of the current override keys.
     *
     * @return override keys
     */
    public List<String> getOverrideKeys() {
        return List.copyOf(overrides.keySet());
    }

    // ── Internal ──────────────────────────────────────────────────────

    private String inferCategoryName(String token) {
        // Only prefixes with a dot match, so "shadow" and "border" alone fall into OTHER.
        if (token.startsWith("surface.")) return "SURFACE";
        if (token.startsWith("text.")) return "TEXT";
        if (token.startsWith("accent.")) return "ACCENT";
        if (token.startsWith("border.")) return "BORDER";
        if (token.startsWith("shadow.")) return "SHADOW";
        if (token.startsWith("spacing.")) return "SPACING";
        if (token.startsWith("radius.")) return "RADIUS";
        if (token.startsWith("opacity.")) return "OPACITY";
        if (token.startsWith("font.")) return "FONT";
        return "OTHER";
    }
}
