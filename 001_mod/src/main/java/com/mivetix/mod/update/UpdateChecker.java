package com.mivetix.mod.update;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.config.SettingsManager;
import com.mivetix.mod.json.Json;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Asks the update endpoint for the latest mod version.
 * <p>
 * The endpoint answers a JSON object with {@code latestVersion} and optionally {@code critical},
 * {@code downloadUrl}, {@code changelog} and {@code minMinecraftVersion}. A check never completes
 * exceptionally: any failure (network, HTTP status, malformed body, no version) gives null.
 * <p>
 * The version the user chose to skip is remembered in {@link SettingsManager} under
 * {@value #KEY_SKIPPED_VERSION}, so it survives restarts.
 */
public class UpdateChecker {
    private static final Logger log = LoggerFactory.getLogger(UpdateChecker.class);
    private static final String KEY_SKIPPED_VERSION = "update.skipped_version";
    private static final Duration TIMEOUT = Duration.ofSeconds(10);
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NORMAL)
            .connectTimeout(TIMEOUT)
            .build();

    private final String currentVersion;
    private final String endpointUrl;
    private volatile UpdateInfo lastResult;

    public UpdateChecker(String currentVersion, String endpointUrl) {
        this.currentVersion = currentVersion;
        this.endpointUrl = endpointUrl;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    /** The result of the last successful check, or null. */
    public UpdateInfo getLastResult() {
        return lastResult;
    }

    /** Runs the check in the background; completes with null on any failure. */
    public CompletableFuture<UpdateInfo> checkForUpdate() {
        HttpRequest request;
        try {
            request = HttpRequest.newBuilder(URI.create(endpointUrl))
                    .timeout(TIMEOUT)
                    .header("User-Agent", "MiveTix-Mod/" + currentVersion)
                    .header("Accept", "application/json")
                    .GET()
                    .build();
        } catch (Exception e) {
            log.warn("Bad update URL {}: {}", endpointUrl, e.toString());
            return CompletableFuture.completedFuture(null);
        }
        return CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString()).handle((response, err) -> {
            if (err != null) {
                log.warn("Update check failed: {}", err.toString());
                return null;
            }
            UpdateInfo info = parse(response.statusCode(), response.body());
            if (info != null) {
                lastResult = info;
            }
            return info;
        });
    }

    private static UpdateInfo parse(int status, String body) {
        if (status / 100 != 2) {
            log.warn("Update check got HTTP {}", status);
            return null;
        }
        try {
            Map<String, Object> obj = Json.parseObject(body);
            String latest = Json.getString(obj, "latestVersion", "").trim();
            // A body flagged ok=false or naming no version is no answer.
            if (!Json.getBoolean(obj, "ok", true) || latest.isEmpty()) {
                return null;
            }
            return new UpdateInfo(latest,
                    Json.getBoolean(obj, "critical", false),
                    Json.getString(obj, "downloadUrl", null),
                    Json.getString(obj, "changelog", null),
                    Json.getString(obj, "minMinecraftVersion", null));
        } catch (Exception e) {
            log.warn("Malformed update response: {}", e.toString());
            return null;
        }
    }

    /**
     * Compares two versions like {@code 2.3.0}, {@code v2.4} or {@code 2.3.0-beta.1}: the dotted
     * numbers first (missing parts count as 0), then a release sorts after any of its pre-releases,
     * and pre-release parts compare as numbers when both are numeric, otherwise as text (numbers
     * before text). Build metadata after {@code +} is ignored. Negative when {@code a} is older.
     */
    public static int compareVersions(String a, String b) {
        String[] va = splitVersion(a);
        String[] vb = splitVersion(b);
        String[] coreA = va[0].split("\\.");
        String[] coreB = vb[0].split("\\.");
        for (int i = 0; i < Math.max(coreA.length, coreB.length); i++) {
            long na = i < coreA.length ? leadingNumber(coreA[i]) : 0;
            long nb = i < coreB.length ? leadingNumber(coreB[i]) : 0;
            if (na != nb) {
                return na < nb ? -1 : 1;
            }
        }
        if (va[1] == null || vb[1] == null) {
            return va[1] == null ? (vb[1] == null ? 0 : 1) : -1;
        }
        String[] preA = va[1].split("\\.");
        String[] preB = vb[1].split("\\.");
        for (int i = 0; i < Math.min(preA.length, preB.length); i++) {
            boolean numA = preA[i].matches("\\d+");
            boolean numB = preB[i].matches("\\d+");
            int c;
            if (numA && numB) {
                c = Long.compare(Long.parseLong(preA[i]), Long.parseLong(preB[i]));
            } else if (numA != numB) {
                c = numA ? -1 : 1;
            } else {
                c = preA[i].compareTo(preB[i]);
            }
            if (c != 0) {
                return c < 0 ? -1 : 1;
            }
        }
        return Integer.compare(preA.length, preB.length);
    }

    /** {core, pre-release or null}. */
    private static String[] splitVersion(String version) {
        String v = version == null ? "" : version.trim();
        if (v.startsWith("v") || v.startsWith("V")) {
            v = v.substring(1);
        }
        int plus = v.indexOf('+');
        if (plus >= 0) {
            v = v.substring(0, plus);
        }
        int dash = v.indexOf('-');
        return dash >= 0 ? new String[]{v.substring(0, dash), v.substring(dash + 1)} : new String[]{v, null};
    }

    private static long leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }

    public static boolean isSkipped(String version) {
        String skipped = SettingsManager.get().getString(KEY_SKIPPED_VERSION, "");
        return version != null && !skipped.isBlank() && compareVersions(skipped, version) == 0;
    }

    /** Stop offering {@code version}; a newer version is offered again. */
    public static void skipVersion(String version) {
        SettingsManager settings = SettingsManager.get();
        settings.setString(KEY_SKIPPED_VERSION, version);
        settings.save();
    }

    public static void clearSkippedVersion() {
        SettingsManager settings = SettingsManager.get();
        settings.resetKey(KEY_SKIPPED_VERSION);
        settings.save();
    }
}
