package com.mivetix.mod.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.mod.json.Json;
import com.mivetix.mod.update.UpdateChecker;
import com.mivetix.mod.update.UpdateInfo;
import com.mivetix.mod.update.UpdateNotifier;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.web.WebStandIn;

/** Rules under the web jobs: the JSON codec, version order and skip, and the account calls against the stand-in server. */
class WebRulesTest {

    private static String base;

    @BeforeAll
    static void startServer() {
        base = WebStandIn.start();
        AccountService.authConfig().setBaseUrl(base);
    }

    private static <T> T await(java.util.concurrent.CompletableFuture<T> f) throws Exception {
        return f.get(15, TimeUnit.SECONDS);
    }

    @Test
    void jsonRoundTripKeepsValues() {
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put("text", "quote \" slash \\ newline \n ctrl \u0001 é");
        obj.put("int", 42L);
        obj.put("real", -1.5e-3);
        obj.put("flag", true);
        obj.put("none", null);
        obj.put("list", List.of(1L, "x", Map.of("k", false), List.of()));
        Map<String, Object> back = Json.parseObject(Json.write(obj));
        assertEquals(obj, back);
        assertEquals(42.0, Json.getDouble(back, "int", 0));
        // A value of another type gives the fallback.
        assertEquals("fb", Json.getString(back, "list", "fb"));
        assertTrue(Json.getList(back, "text").isEmpty());
    }

    @Test
    void malformedJsonIsRejected() {
        for (String bad : List.of("", "{", "{\"a\":}", "{\"a\":1,}", "{a:1}", "{\"a\":tru}", "{\"a\":\"x}",
                "{\"a\":\"\\q\"}", "{} extra", "[1]", "{\"a\":1.2.3}")) {
            assertThrows(IllegalArgumentException.class, () -> Json.parseObject(bad), bad);
        }
    }

    @Test
    void versionOrderAndSkippedVersion() {
        assertTrue(UpdateChecker.compareVersions("2.3.0-beta.1", "2.3.0") < 0);
        assertTrue(UpdateChecker.compareVersions("2.3.0-beta.2", "2.3.0-beta.10") < 0);
        assertTrue(UpdateChecker.compareVersions("2.10.0", "2.9.9") > 0);
        assertEquals(0, UpdateChecker.compareVersions("v2.3", "2.3.0"));

        UpdateInfo next = new UpdateInfo("2.4.0", false, null, null, null);
        UpdateChecker.skipVersion("2.4.0");
        try {
            assertFalse(UpdateNotifier.decide("2.3.0", next, UpdateChecker.isSkipped("2.4.0")).shouldNotify());
            // Skipping one version does not hide a later one.
            assertFalse(UpdateChecker.isSkipped("2.4.1"));
        } finally {
            UpdateChecker.clearSkippedVersion();
        }
        assertTrue(UpdateNotifier.decide("2.3.0", next, UpdateChecker.isSkipped("2.4.0")).shouldNotify());
        assertFalse(UpdateNotifier.decide("2.4.0", next, false).shouldNotify());
    }

    @Test
    void updateCheckReadsServerAnswerAndFailsToNull() throws Exception {
        UpdateInfo info = await(new UpdateChecker("2.3.0-beta.1", base + "/mod/updates").checkForUpdate());
        assertEquals("2.3.0", info.latestVersion());
        assertNull(await(new UpdateChecker("2.3.0-beta.1", base + "/no/such/path").checkForUpdate()));
    }

    @Test
    void loginThenEquipOwnedCosmetics() throws Exception {
        AccountService account = AccountService.get();
        WebApi.ApiResponse refused = await(account.login("alex", "not-the-password"));
        assertFalse(refused.ok());
        assertEquals(401, refused.status());
        assertFalse(account.isLoggedIn());

        assertTrue(await(account.login("alex@example.com", "alex-pass-1")).ok());
        assertTrue(account.isLoggedIn());
        assertEquals("alex", account.username());
        assertEquals(List.of(), await(account.refreshOwned()));
        assertFalse(await(account.equip("cape_aurora")), "not owned");

        WebStandIn.running().setOwnedCosmetics("alex", "cape_classic", "cape_aurora", "wings_frost");
        assertTrue(await(account.equip("cape_classic")));
        assertTrue(await(account.equip("cape_aurora")));
        assertTrue(await(account.equip("wings_frost")));
        // One cape at a time; the renderer reads the refreshed cache.
        assertEquals(List.of("cape_aurora"), account.equippedByType("cape"));
        assertTrue(await(account.unequip("wings_frost")));
        assertEquals(List.of(), account.equippedByType("wings"));

        await(account.logout());
        assertFalse(account.isLoggedIn());
        assertTrue(account.ownedCosmetics().isEmpty());
    }
}
