package com.mivetix.ui.overlay;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Validates overlays against security policies.
 */
public class OverlayPolicyChecker {

    /** Policy rule types for overlay validation. */
    public enum PolicyRule {
        SERVER_INFO,
        HIDDEN_ENTITY,
        XRAY_STYLE,
        COMBAT_AUTOMATION,
        DIRECT_OPENGL
    }

    /** Severity for policy violations. */
    public enum Severity { WARN, REJECT }

    /** Single policy violation record. */
    public record PolicyViolation(
        String overlayId,
        PolicyRule rule,
        String description,
        Severity severity
    ) {}

    /** Blocked keywords that indicate possible cheating. */
    private static final Set<String> BLOCKED_KEYWORDS = Set.of(
        "xray", "wallhack", "esp", "aimbot",
        "triggerbot", "autoclicker", "cheat",
        "hack", "killaura", "reach",
        "velocity", "fly", "speedhack",
        "nofall", "scaffold", "autoblock",
        "baritone"
    );

    /** Categories that should not use critical render layers. */
    private static final Set<OverlayRegistry.Category> RESTRICTED_CATEGORIES = Set.of(
        OverlayRegistry.Category.AI_PANEL,
        OverlayRegistry.Category.DEBUG_OVERLAY,
        OverlayRegistry.Category.DEVELOPER_TOOL
    );

    /** Policy rules as descriptive strings. */
    private static final List<String> POLICY_RULES = List.of(
        "No overlay shall display hidden entity information (HIDDEN_ENTITY)",
        "No overlay shall reveal server-side information not normally visible (SERVER_INFO)",
        "No overlay shall use X-Ray style rendering techniques (XRAY_STYLE)",
        "No overlay shall automate combat actions (COMBAT_AUTOMATION)",
        "No overlay shall directly access OpenGL to bypass rendering pipeline (DIRECT_OPENGL)"
    );

    /** Violation history per overlay. */
    private final Map<String, List<PolicyViolation>> violations = new ConcurrentHashMap<>();

    /**
     * Validate an overlay descriptor against all policy rules.
     * Returns a list of violations (empty if valid).
     */
    public List<PolicyViolation> checkOverlay(OverlayRegistry.OverlayDescriptor descriptor) {
        List<PolicyViolation> results = new ArrayList<>();
        // Locale.ROOT keeps lower-casing independent of the default locale.
        String lowerName = descriptor.name().toLowerCase(Locale.ROOT);

        // 1. Block overlays that mention cheat terminology
        for (String keyword : BLOCKED_KEYWORDS) {
            // The keyword must start a word, so ordinary words that merely embed it (respawn) are
            // not caught, while ids like mod_xray_overlay or xrayOverlay still are.
            if (startsWord(descriptor.name(), keyword) || startsWord(descriptor.id(), keyword)) {
                results.add(new PolicyViolation(
                    descriptor.id(),
                    PolicyRule.SERVER_INFO,
                    "Overlay name or ID contains blocked keyword: " + keyword,
                    Severity.REJECT
                ));
                // Stops at the first hit; Set.of iteration order is unspecified, so which keyword
                // is reported can vary.
                break; // one keyword violation is enough
            }
        }

        // 2. HIDDEN_ENTITY: restricted categories should not use critical layers
        if (RESTRICTED_CATEGORIES.contains(descriptor.category())) {
            // 900 is the threshold treated as the critical layer; this only warns.
            if (descriptor.renderLayer() >= 900) {
                results.add(new PolicyViolation(
                    descriptor.id(),
                    PolicyRule.HIDDEN_ENTITY,
                    "Restricted category overlay cannot use CRITICAL render layer",
                    Severity.WARN
                ));
            }
        }

        // 3. Render layer must be within the valid range
        if (descriptor.renderLayer() < 0 || descriptor.renderLayer() > 2000) {
            // The inclusive range is 0 to 2000, and values outside it reject registration.
            results.add(new PolicyViolation(
                descriptor.id(),
                PolicyRule.SERVER_INFO,
                "Render layer " + descriptor.renderLayer() + " is outside valid range 0-2000",
                Severity.REJECT
            ));
        }

        // 4. DIRECT_OPENGL: check for suspicious dimension values
        if (descriptor.defaultWidth() <= 0 || descriptor.defaultHeight() <= 0) {
            // Zero or negative default sizes reject the overlay.
            results.add(new PolicyViolation(
                descriptor.id(),
                PolicyRule.DIRECT_OPENGL,
                "Invalid default dimensions: " + descriptor.defaultWidth() + "x" + descriptor.defaultHeight(),
                Severity.REJECT
            ));
        }
        if (descriptor.minWidth() > descriptor.maxWidth()
            || descriptor.minHeight() > descriptor.maxHeight()) {
            results.add(new PolicyViolation(
                descriptor.id(),
                PolicyRule.DIRECT_OPENGL,
                "Min dimensions exceed max dimensions",
                Severity.REJECT
            ));
        }

        // 5. COMBAT_AUTOMATION: flag overlays that mention combat-related operations
        if (descriptor.renderLayer() >= 900
            && descriptor.category() == OverlayRegistry.Category.HUD_WIDGET
            && (lowerName.contains("combat") || lowerName.contains("attack") || lowerName.contains("target"))) {
            results.add(new PolicyViolation(
                descriptor.id(),
                PolicyRule.COMBAT_AUTOMATION,
                "HUD widget with combat-related name on CRITICAL layer may indicate automation",
                Severity.WARN
            ));
        }

        // 6. Name and ID length limits
        if (descriptor.name().length() > 128 || descriptor.id().length() > 64) {
            // Length limits only warn, so overlong names still register.
            results.add(new PolicyViolation(
                descriptor.id(),
                PolicyRule.DIRECT_OPENGL,
                "Name or ID exceeds maximum length",
                Severity.WARN
            ));
        }

        // 7. Verify config schema does not contain direct GL references
        if (descriptor.configSchema().containsKey("directBuffer")
            || descriptor.configSchema().containsKey("nativeGL")) {
            // Either schema key alone is enough to reject.
            results.add(new PolicyViolation(
                descriptor.id(),
                PolicyRule.DIRECT_OPENGL,
                "Direct OpenGL buffer access detected in config schema",
                Severity.REJECT
            ));
        }

        // Store violations
        if (!results.isEmpty()) {
            // Replaces earlier violations for this id; a clean check leaves old entries in place.
            violations.put(descriptor.id(), List.copyOf(results));
        }

        return List.copyOf(results);
    }

    /**
     * Validate that an overlay registration is safe.
     * Returns true if registration should proceed.
     */
    public boolean validateRegistration(OverlayRegistry.OverlayDescriptor descriptor) {
        // Required fields are checked before checkOverlay, which would otherwise throw on a null
        // name or id.
        if (descriptor.id() == null || descriptor.id().isBlank()) return false;
        if (descriptor.name() == null || descriptor.name().isBlank()) return false;
        if (descriptor.module() == null || descriptor.module().isBlank()) return false;
        if (descriptor.category() == null) return false;

        List<PolicyViolation> results = checkOverlay(descriptor);
        // WARN violations are recorded but never block registration.
        return results.stream().noneMatch(v -> v.severity() == Severity.REJECT);
    }

    /**
     * True if the text holds the keyword, ignoring case, where a word starts: at the beginning,
     * after a non-letter, or at a lower-to-upper case change.
     */
    private static boolean startsWord(String text, String keyword) {
        for (int i = 0; i + keyword.length() <= text.length(); i++) {
            if (text.regionMatches(true, i, keyword, 0, keyword.length()) && (i == 0
                    || !Character.isLetter(text.charAt(i - 1))
                    || Character.isLowerCase(text.charAt(i - 1)) && Character.isUpperCase(text.charAt(i)))) {
                return true;
            }
        }
        return false;
    }

    /** Get all active policy rule descriptions. */
    public List<String> getPolicyRules() {
        return POLICY_RULES;
    }

    /**
     * Quick check: is this overlay explicitly blocked?
     * Returns true if any REJECT-level violation exists.
     */
    public boolean isBlocked(OverlayRegistry.OverlayDescriptor descriptor) {
        // Runs the full check, so it also overwrites the stored violation history.
        List<PolicyViolation> results = checkOverlay(descriptor);
        return results.stream().anyMatch(v -> v.severity() == Severity.REJECT);
    }

    /** Get violation history for an overlay. */
    public List<PolicyViolation> getViolations(String overlayId) {
        return List.copyOf(violations.getOrDefault(overlayId, List.of()));
    }

    /** Get all recorded violations. */
    public List<PolicyViolation> getAllViolations() {
        List<PolicyViolation> all = new ArrayList<>();
        violations.values().forEach(all::addAll);
        return List.copyOf(all);
    }

    /** Clear violation history for an overlay. */
    public void clearViolations(String overlayId) {
        violations.remove(overlayId);
    }

    /** Clear all violation history. */
    public void clearAllViolations() {
        violations.clear();
    }

    /** Returns the total number of violations across all overlays. */
    public int violationCount() {
        // Counts the last recorded set per overlay, not the cumulative number of checks.
        return violations.values().stream().mapToInt(List::size).sum();
    }
}
