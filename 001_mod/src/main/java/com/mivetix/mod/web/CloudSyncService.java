package com.mivetix.mod.web;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.config.SettingsManager;
import com.mivetix.mod.json.Json;
import com.mivetix.mod.modmenu.FeatureRegistry;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.class_310;

/**
 * Cloud copy of the mod settings ({@link SettingsManager}) for a signed-in user, stored through
 * {@link WebApi#getSync}/{@link WebApi#putSync} under the sync type {@value #TYPE}.
 * <p>
 * The settings travel as a JSON object string with a SHA-256 hash of that string. After sign-in
 * the cloud copy is pulled once and applied; from then on {@link #tick()} pushes the local
 * settings about once a minute when they changed and auto sync is on.
 */
public final class CloudSyncService {
    private static final Logger log = LoggerFactory.getLogger(CloudSyncService.class);
    private static final String TYPE = "settings";
    /** 20 ticks a second: look for local changes once a minute. */
    private static final int AUTO_SYNC_TICKS = 20 * 60;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    private static final CloudSyncService INSTANCE = new CloudSyncService();

    private volatile String lastStatus = "not synced yet";
    /** Hash of the settings as last pushed or pulled; null before the first sync. */
    private volatile String syncedHash;
    /** Token the last initial pull was made for, so each sign-in pulls once. */
    private volatile String pulledForToken = "";
    /** True while the last initial pull failed; auto sync retries the pull instead of pushing. */
    private volatile boolean pullFailed;
    private volatile boolean busy;
    private int ticks;

    private CloudSyncService() {
    }

    public static CloudSyncService get() {
        return INSTANCE;
    }

    public String lastStatus() {
        return lastStatus;
    }

    /** Called every client tick. */
    public void tick() {
        AccountService account = AccountService.get();
        if (!account.isLoggedIn() || busy || !FeatureRegistry.isEnabled("cloud_sync")) {
            return;
        }
        if (!account.auth().token().equals(pulledForToken)) {
            initialPull();
            return;
        }
        if (++ticks < AUTO_SYNC_TICKS) {
            return;
        }
        ticks = 0;
        if (pullFailed) {
            initialPull();
            return;
        }
        if (account.auth().autoSync() && !hash(localData()).equals(syncedHash)) {
            pushNow("auto");
        }
    }

    /** Pulls the cloud settings and applies them over the local ones. */
    public void initialPull() {
        AccountService account = AccountService.get();
        if (!account.isLoggedIn() || !FeatureRegistry.isEnabled("cloud_sync")) {
            return;
        }
        pulledForToken = account.auth().token();
        pullFailed = false;
        busy = true;
        lastStatus = "pulling...";
        WebApi.get().getSync(TYPE).whenComplete((res, err) -> {
            try {
                if (res == null || !res.ok()) {
                    pullFailed = true;
                    lastStatus = "pull failed: " + (res != null ? res.errorMessage() : String.valueOf(err));
                    return;
                }
                String data = res.string("data");
                if (data.isBlank()) {
                    // Nothing in the cloud yet: the next auto sync uploads the local settings.
                    lastStatus = "nothing in the cloud yet";
                    return;
                }
                Map<String, Object> remote = Json.parseObject(data);
                syncedHash = hash(data);
                runOnClient(() -> apply(remote));
                lastStatus = "pulled " + remote.size() + " settings at " + LocalTime.now().format(TIME);
            } catch (Exception e) {
                pullFailed = true;
                lastStatus = "pull failed: " + e.getMessage();
            } finally {
                busy = false;
                log.info("Cloud sync: {}", lastStatus);
            }
        });
    }

    /** Uploads the local settings now; {@code reason} is "manual", "shutdown" or "auto". */
    public void pushNow(String reason) {
        if (!AccountService.get().isLoggedIn()) {
            lastStatus = "sign in to sync";
            return;
        }
        // After a failed pull the cloud copy is unseen, so only a manual push may replace it.
        if (pullFailed && !"manual".equals(reason)) {
            return;
        }
        String data = localData();
        String hash = hash(data);
        busy = true;
        lastStatus = "pushing (" + reason + ")...";
        WebApi.get().putSync(TYPE, data, hash).whenComplete((res, err) -> {
            if (res != null && res.ok()) {
                syncedHash = hash;
                lastStatus = "pushed at " + LocalTime.now().format(TIME);
            } else {
                lastStatus = "push failed: " + (res != null ? res.errorMessage() : String.valueOf(err));
            }
            busy = false;
            log.info("Cloud sync ({}): {}", reason, lastStatus);
        });
    }

    private static void apply(Map<String, Object> remote) {
        SettingsManager settings = SettingsManager.get();
        for (Map.Entry<String, Object> e : remote.entrySet()) {
            if (e.getValue() != null) {
                settings.setString(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        settings.save();
    }

    /** The settings as a JSON object with sorted keys, so equal settings give equal hashes. */
    private static String localData() {
        return Json.write(new TreeMap<>(SettingsManager.get().getAll()));
    }

    private static String hash(String data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void runOnClient(Runnable action) {
        class_310 mc = class_310.method_1551();
        if (mc != null) mc.execute(action); else action.run();
    }
}
