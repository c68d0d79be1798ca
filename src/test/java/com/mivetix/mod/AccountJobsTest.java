package com.mivetix.mod;

import static com.mivetix.mod.BaseJobsTest.console;
import static com.mivetix.mod.CommandJobsTest.awaitFrame;
import static com.mivetix.mod.KeysAndMenusTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.mivetix.mod.config.SettingsManager;
import com.mivetix.mod.update.UpdateChecker;
import com.mivetix.mod.update.UpdateInfo;
import com.mivetix.mod.web.AccountService;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;
import standin.web.WebStandIn;

/**
 * The account, cloud sync and update jobs, driven through the stand-in game's console (keys: 256 Escape, 296 F7,
 * 344 Right Shift). Starts boot a fresh game in a child JVM ({@link Start}).
 */
class AccountJobsTest {
    private static final String THEME = SettingsManager.KEY_THEME;

    @BeforeAll
    static void boot() {
        Game.boot();
    }

    @Test
    void aSavedLoginIsRefreshedAndPulledAtStartAndTheQuitPushesAndEndsTheSession() throws Exception {
        Map<String, String> r = start(MiveTixMod.MOD_VERSION, true);
        assertEquals("HERO-0001", r.get("hero"));   // auth.json held only the token
        assertEquals("[cape_aurora]", r.get("owned"));
        assertEquals("ocean", r.get("theme"));      // the cloud copy was applied
        assertEquals("[start]", r.get("events"));
        assertEquals("[start, end]", r.get("eventsAfterQuit"));
        assertTrue(r.get("cloud").contains("\"general.theme\":\"forest\""), r.get("cloud"));
    }

    @Test
    void aSignInOutlivesARestartAndTheSettingsPushedAtQuitArePulled(@TempDir Path dir) throws Exception {
        console(dir, "join", "key 296", "tick", "click 640 520", "click 380 53", "type alex", "click 380 77",
                "type alex-pass-1", "click 610 65", "wait 500", "key 256", "key 344", "tick", "click 60 60", "quit");
        Path settings = dir.resolve("game/config/mivetix/settings.properties");   // telemetry back on here only
        Files.writeString(settings, Files.readString(settings).replace("general.telemetry=false", "general.telemetry=true"));
        String second = console(dir, "join", "wait 1000", "key 344", "tick", "render", "quit");
        assertTrue(second.contains("Cloud sync: pulled") && second.contains("\"Telemetry: §cOFF\""), second);
    }

    @Test
    void theStartToastsAnUpdateOnlyWhenTheServerNamesANewerVersion() throws Exception {
        assertEquals("true", start("9.0.0", false).get("toast"));
        Map<String, String> same = start(MiveTixMod.MOD_VERSION, false);
        assertEquals(MiveTixMod.MOD_VERSION, same.get("checked"));
        assertEquals("false", same.get("toast"));
    }

    @Test
    void withTheUpdateCheckerAndCloudSyncSwitchesOffTheStartNeitherChecksNorPullsAndTheQuitDoesNotPush() throws Exception {
        Map<String, String> r = start("9.0.0", true, "update_checker", "cloud_sync");
        assertEquals("none", r.get("checked"));
        assertEquals("false", r.get("toast"));
        assertFalse(r.get("theme").equals("ocean"));
        assertEquals("[start, end]", r.get("eventsAfterQuit"));
        assertFalse(r.get("cloud").contains("forest"), r.get("cloud"));
    }

    @Test
    void accountScreenSignsInRefreshesEquipsSyncsAndSignsOut() {
        WebStandIn web = WebStandIn.running();
        String theme = SettingsManager.get().getString(THEME, "default");
        web.setOwnedCosmetics("alex", "cape_classic");
        try {
            run("join", "key 296", "tick", "click 640 520");   // Dashboard, Account
            assertTrue(awaitFrame("Frost Wings").contains("§7common §8[Locked]"));
            String all = run("render all");   // the form over the opaque background
            assertTrue(all.substring(all.indexOf("#FF1A1A2E")).contains("\"Sign in\""), all);
            run("click 380 53", "type alex", "click 380 77", "type wrong", "click 610 65");
            assertTrue(awaitFrame("Sign in failed").contains("Wrong username or password"));
            assertFalse(AccountService.get().isLoggedIn());

            run("click 380 77", "type alex-pass-", "click 110 520");   // Refresh rebuilds the form
            awaitFrame("§7Not signed in · offline mode");
            run("click 380 77", "type 1", "click 610 65");
            assertTrue(awaitFrame("§7[Owned]").contains("Signed in as §falex"));
            web.setOwnedCosmetics("alex", "cape_classic", "wings_frost");
            run("click 110 520");   // Refresh
            assertTrue(awaitFrame("§9rare §7[Owned]").contains("Frost Wings"));
            run("click 100 115");   // the Classic Cape row
            assertTrue(awaitFrame("[Equipped]").contains("§7common §a[Equipped]"));
            assertEquals(List.of("cape_classic"), AccountService.get().equippedByType("cape"));

            SettingsManager.get().setString(THEME, "sync-check");
            run("click 180 520");   // Sync now
            awaitFrame("§7Cloud sync: §fon §8· §7pushed at");
            assertTrue(web.syncData("alex", "settings").contains("\"general.theme\":\"sync-check\""));

            run("click 910 520");   // Sign out
            assertTrue(awaitFrame("Email or username").contains("Not signed in §8·"));
            assertFalse(AccountService.get().isLoggedIn());
            List<String> events = web.sessionEvents("alex");
            assertEquals(List.of("start", "end"), events.subList(events.size() - 2, events.size()));
        } finally {
            SettingsManager.get().setString(THEME, theme);
            AccountService.authConfig().clearToken();
            web.setOwnedCosmetics("alex");
            run("key 256");
        }
    }

    @Test
    void aSavedLoginTheServerNoLongerKnowsStillListsTheCatalogWithTheError() {
        AccountService.authConfig().setCredentials("expired-token", "HERO-0001", "alex");
        try {
            run("join", "key 296", "tick", "click 640 520");
            String frame = awaitFrame("§9rare §8[Locked]");   // drawn with the error, which is logged before
            assertTrue(frame.contains("\"§cCould not load owned cosmetics"), frame);
            assertTrue(frame.contains("Email or username"), frame);   // signed out, the form is back
        } finally {
            AccountService.authConfig().clearToken();
            run("key 256");
        }
    }

    @Test
    void updateScreenChecksAgainShowsTheChangelogAndSkipsAndUnskips() throws Exception {
        WebStandIn.running().setUpdates(Map.of("latestVersion", "2.4.0", "downloadUrl", "https://x.example/2.4.0.jar",
                "changelog", "Faster cloud sync and a new cape."));
        try {
            run("join", "key 344", "tick", "click 20 143", "click 20 520");   // Settings, Updates, Check Again
            String frame = awaitFrame("Latest: v2.4.0");
            assertTrue(frame.contains("§7Faster cloud sync and a new cape."), frame);

            run("click 190 520");   // Skip Version
            assertTrue(run("render").contains("v2.4.0 available (skipped)") && UpdateChecker.isSkipped("2.4.0"));
            run("click 190 520");   // Unskip
            assertFalse(UpdateChecker.isSkipped("2.4.0"));
        } finally {
            WebStandIn.running().setUpdates(new Gson().fromJson(new String(WebStandIn.class.getResourceAsStream("/standin/updates.json")
                    .readAllBytes(), StandardCharsets.UTF_8), Map.class));
            UpdateChecker.clearSkippedVersion();
            run("key 256", "key 256");
        }
    }

    /** Runs {@link Start} in a child JVM, with the features {@code off} switched off; its "@key=value" lines. */
    private static Map<String, String> start(String latest, boolean login, String... off) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), Start.class.getName(), latest, String.valueOf(login)));
        command.addAll(List.of(off));
        Process child = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(child.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> report = new HashMap<>();
        out.lines().filter(l -> l.startsWith("@")).forEach(l -> report.put(l.substring(1, l.indexOf('=')), l.substring(l.indexOf('=') + 1)));
        assertTrue(child.waitFor() == 0 && report.containsKey("toast"), out);
        return report;
    }

    /**
     * A fresh game: the server names {@code args[0]} as latest; alex's token is saved first if {@code args[1]}; the
     * features named by the further args are saved off.
     */
    static final class Start {
        public static void main(String[] args) throws Exception {
            String base = WebStandIn.start();
            WebStandIn web = WebStandIn.running();
            web.setUpdates(Map.of("latestVersion", args[0]));
            Path dir = Files.createTempDirectory("account-start");
            boolean login = Boolean.parseBoolean(args[1]);
            if (login) {
                String token = web.signIn("alex", "alex-pass-1");
                web.setOwnedCosmetics("alex", "cape_aurora");
                String sync = new Gson().toJson(Map.of("type", "settings", "data", "{\"" + THEME + "\":\"ocean\"}", "hash", "h"));
                HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/sync")).header("Authorization",
                        "Bearer " + token).PUT(HttpRequest.BodyPublishers.ofString(sync)).build(), BodyHandlers.discarding());
                Files.createDirectories(dir.resolve("config/mivetix"));
                Files.writeString(dir.resolve("config/mivetix/auth.json"), "{\"token\":\"" + token + "\"}");
            }
            if (args.length > 2) {
                Files.createDirectories(dir.resolve("config"));
                Files.writeString(dir.resolve("config/mivetix_features.properties"), "__config_version=2\n"
                        + String.join("=false\n", List.of(args).subList(2, args.length)) + "=false\n");
            }
            System.setProperty("standin.gameDir", dir.toString());
            Game.boot();
            Game.run("join");
            SettingsManager settings = SettingsManager.get();
            for (int i = 0; i < 50 && (MiveTixMod.getPendingUpdateInfo() == null
                    || login && (!settings.getString(THEME, "").equals("ocean") || web.sessionEvents("alex").isEmpty())); i++) {
                Game.run("wait 100");
            }
            Game.run("wait 100");   // the toast, posted to the game just after the info is kept, reaches it
            UpdateInfo info = MiveTixMod.getPendingUpdateInfo();
            System.out.println("@checked=" + (info == null ? "none" : info.latestVersion())
                    + "\n@toast=" + Game.run("render").contains(" is available (you have v")
                    + "\n@hero=" + AccountService.get().heroId()
                    + "\n@owned=" + AccountService.get().ownedCosmetics().stream().map(c -> c.get("id")).toList()
                    + "\n@theme=" + settings.getString(THEME, "")
                    + "\n@events=" + web.sessionEvents("alex"));
            settings.setString(THEME, "forest");
            Game.run("quit");
            System.out.println("@eventsAfterQuit=" + web.sessionEvents("alex") + "\n@cloud=" + web.syncData("alex", "settings"));
            System.exit(0);
        }
    }
}
