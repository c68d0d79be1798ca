package com.mivetix.mod.feature.social;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.feature.notification.NotificationManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_310;
import net.minecraft.class_640;

/**
 * Friend alerts: pop a notification toast when a friend comes online.
 *
 * <p>The join-diff ({@link #newlyOnline}) is pure and deterministic so it is testable
 * without any Minecraft dependency; the per-tick sampling (player list + toast dispatch)
 * lives in {@link #clientTick}.
 *
 * <p>A friend is alerted once per session: the alerted set suppresses re-alerts when the
 * friend leaves and rejoins. {@link #resetSession} clears it so the next session alerts
 * again.
 *
 * <p>Disabled by default ({@link #enabled} starts false).
 */
public final class FriendAlerts {
    /**
     * Written by setEnabled and read by clientTick; volatile makes a toggle from another thread
     * visible on the next tick.
     */
    private static final Logger log = LoggerFactory.getLogger(FriendAlerts.class);

    // Off by default — opt-in.
    private static volatile boolean enabled = false;

    // Friends already alerted for this session (lowercased names).
    private static final Set<String> alerted = ConcurrentHashMap.newKeySet();

    private FriendAlerts() {}

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
        log.info("FriendAlerts {}", value ? "enabled" : "disabled");
    }

    public static void toggle() {
        setEnabled(!enabled);
    }

    /**
     * The pure join-diff. Given the usernames currently online and the friend list, return
     * the friends (original-case, from {@code friends}) that are online right now but are
     * not already recorded in {@code alreadyAlerted}. Null-safe; matching is
     * case-insensitive; the friend is matched against the online set by lowercased name.
     *
     * <p>Duplicate friend entries are returned once. The caller is responsible for adding
     * the returned names to {@code alreadyAlerted} so the next tick does not re-emit them.
     */
    public static List<String> newlyOnline(Collection<String> onlineNames, Collection<String> friends,
                                           Set<String> alreadyAlerted) {
        ArrayList<String> out = new ArrayList<>();
        // Null inputs or an empty friend list yield an empty list. A null alreadyAlerted counts as
        // empty (see the check below).
        if (onlineNames == null || friends == null || friends.isEmpty()) {
            return out;
        }
        // Build a lowercased online index once.
        HashSet<String> online = new HashSet<>();
        for (String n : onlineNames) {
            if (n != null) {
                // Locale.ROOT keeps case folding the same whatever the default locale is, so a
                // name matches on every machine.
                online.add(n.toLowerCase(Locale.ROOT));
            }
        }
        HashSet<String> seen = new HashSet<>();
        for (String friend : friends) {
            if (friend == null) {
                continue;
            }
            String lower = friend.toLowerCase(Locale.ROOT);
            if (!online.contains(lower)) {
                continue;
            }
            // The first spelling wins: friends ["Alex", "alex"] with "ALEX" online returns only
            // "Alex".
            if (!seen.add(lower)) {
                continue; // duplicate friend entry — alert once.
            }
            if (alreadyAlerted != null && alreadyAlerted.contains(lower)) {
                continue; // already alerted this session — stay silent (alert once).
            }
            // The name is returned in the friend list's case. Callers must lowercase it before
            // storing it, as clientTick does.
            out.add(friend);
        }
        return out;
    }

    /** True when {@code friend} (case-insensitive) has already been alerted this session. */
    static boolean wasAlerted(String friend) {
        return friend != null && alerted.contains(friend.toLowerCase(Locale.ROOT));
    }

    /**
     * Extract a player's profile name without statically binding a mapping-specific
     * {@code GameProfile} accessor: tries {@code name()} and then {@code getName()} by
     * reflection, so a missing accessor is a soft skip. Returns an empty string when no
     * non-empty name can be read.
     */
    private static String profileName(Object profile) {
        if (profile == null) {
            return "";
        }
        // name() is tried first; a blank or non-String result falls through to getName().
        for (String accessor : new String[]{"name", "getName"}) {
            try {
                var m = profile.getClass().getMethod(accessor);
                Object v = m.invoke(profile);
                if (v instanceof String s && !s.isEmpty()) {
                    return s;
                }
            } catch (NoSuchMethodException ignored) {
                // try the next accessor
            } catch (ReflectiveOperationException e) {
                // Any other reflective failure, such as the accessor itself throwing, stops the
                // search instead of trying the next accessor.
                return "";
            }
        }
        return "";
    }

    /**
     * Per-tick sampler: read the online player names from the connection, diff against the
     * friend list, and emit a toast for each newly-online friend. No-ops when disabled, when
     * there is no local player, or when the connection is not available.
     */
    public static void clientTick(class_310 mc) {
        if (!enabled) {
            return;
        }
        if (mc == null || mc.field_1724 == null || mc.method_1562() == null) {
            return;
        }
        try {
            // Build the online-name set from the tab list entries' profiles.
            Collection<class_640> infos = mc.method_1562().method_2880();
            java.util.HashSet<String> online = new java.util.HashSet<>();
            for (class_640 info : infos) {
                try {
                    Object profile = info.method_2966();
                    String name = profileName(profile);
                    online.add(name);
                } catch (Throwable ignored) {
                    // Skip an entry we can't read rather than abort the whole tick.
                }
            }
            for (String friend : newlyOnline(online, FriendsManager.getFriends(), alerted)) {
                // Recorded before the notification, so if the toast throws, the outer catch logs
                // it and the friend is still not re-alerted next tick.
                alerted.add(friend.toLowerCase(Locale.ROOT));
                NotificationManager.info("Friend online: " + friend);
                log.info("Friend {} came online", friend);
            }
        } catch (Throwable t) {
            // Defensive: a mapping/API hiccup must never crash the client tick.
            log.warn("Friend alert tick failed: {}", t.toString());
        }
    }

    /** Reset per-session alert state. */
    static void resetSession() {
        // Until this runs, every friend already alerted stays silent, even across disconnects.
        alerted.clear();
    }
}
