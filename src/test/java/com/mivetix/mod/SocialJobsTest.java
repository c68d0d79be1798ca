package com.mivetix.mod;

import static com.mivetix.mod.CommandJobsTest.awaitFrame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.core.cosmetics.Cosmetic;
import com.mivetix.core.social.guilds.GuildRecord;
import com.mivetix.mod.config.SettingsManager;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.feature.social.FriendsManager;
import com.mivetix.mod.modmenu.FeatureRegistry;
import com.mivetix.mod.web.AccountService;
import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_4588;
import net.minecraft.class_640;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;
import standin.web.WebStandIn;

/**
 * Social hub, profile, marketplace and inventory tools, driven through the stand-in game's
 * console. Keys are GLFW codes: 73 I, 75 K, 85 U, 89 Y, 259 Backspace, 269 End. The window is
 * 960x540 GUI pixels.
 */
class SocialJobsTest {

    static String run(String... commands) {
        StringBuilder out = new StringBuilder();
        for (String command : commands) {
            out.append(Game.run(command));
        }
        return out.toString();
    }

    static MiveTixBootstrap bootstrap() {
        return MiveTixMod.getBootstrap();
    }

    static List<String> guildNames() {
        return bootstrap().guilds().listGuilds().stream().map(GuildRecord::name).toList();
    }

    /** Social hub tabs: the name field is at y 502, the action buttons at y 478. */
    @Test
    void socialHubAddsFriendsCreatesGuildsAndPartiesAndJoinsVoice() {
        run("join", "key 89", "tick");
        assertTrue(Game.run("screen").contains("HeroSocialScreen"));
        assertTrue(run("click 20 508", "type Steve", "click 20 485", "render").contains("Request sent to Steve"));
        run("click 100 15", "click 20 508", "type Hub Guild", "click 20 485");
        assertTrue(guildNames().contains("Hub Guild"));
        assertTrue(run("click 170 15", "click 20 508", "type Squad", "click 20 485", "render").contains("Created party Squad"));
        String voice = run("click 240 15", "click 20 485", "render");
        assertTrue(voice.contains("Connected to 'general'") && voice.contains("(you)"), voice);
    }

    @Test
    void aClickedGuildRowIsTheGuildThatLeaveActsOn() {
        run("join", "key 89", "tick", "click 100 15");
        run("click 20 508", "type Alpha Guild", "click 20 485", "click 20 508", "type Beta Guild", "click 20 485");
        int alpha = guildNames().indexOf("Alpha Guild");
        // The Guilds header is at y 40; row i is drawn at 52 + 12 i.
        run("render", "click 20 " + (54 + 12 * alpha), "click 140 485");
        assertFalse(guildNames().contains("Alpha Guild"));
        assertTrue(guildNames().contains("Beta Guild"));
    }

    @Test
    void profileDisplayNameIsSavedAndShownAgain() {
        String all = run("join", "key 85", "tick", "render all");   // the edit boxes over the opaque background
        assertTrue(all.substring(all.lastIndexOf("#FF1A1A2E")).contains("\"Apply\""), all);
        run("click 510 124", "key 269");
        for (int i = 0; i < 24; i++) Game.run("key 259");
        run("type Hero Tester", "click 660 124", "click 910 12");
        assertTrue(SettingsManager.get().getAll().containsValue("Hero Tester"));
        assertTrue(run("key 85", "tick", "render").contains("Hero Tester"));
        run("click 910 12");
    }

    @Test
    void profilePlayTimeAddsUpOverRestarts(@TempDir Path dir) throws Exception {
        long first = playTimeSeconds(BaseJobsTest.console(dir, "join", "key 85", "tick", "wait 2000", "render", "quit"));
        long second = playTimeSeconds(BaseJobsTest.console(dir, "join", "key 85", "tick", "render", "quit"));
        assertTrue(first >= 2 && second >= first, first + "s, then " + second + "s");
    }

    private static long playTimeSeconds(String out) {
        Matcher m = Pattern.compile("Play time: §f(\\d+)h (\\d+)m (\\d+)s").matcher(out);
        assertTrue(m.find(), out);
        return Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3));
    }

    /** Capes tab: the third card (Hero Cape Ultra) spans x 636-944; its action row is y 116-131. */
    @Test
    void marketplaceRefusesToEquipAnUnownedCapeAndEquipsItOnceBought() {
        run("join", "key 75", "tick", "click 300 40");
        String user = bootstrap().player().getUsername();
        run("click 760 124");
        assertFalse(equipped(user).contains("cape_ultra"));
        run("click 650 124", "click 760 124");
        assertTrue(equipped(user).contains("cape_ultra"));
        String searched = run("click 80 43", "type ultra", "click 300 40", "render");   // a search outlives the tab's rebuild
        assertTrue(searched.contains("§fHero Cape Ultra") && !searched.contains("§fClassic Cape"), searched);
        run("click 910 12");
    }

    static List<String> equipped(String user) {
        return bootstrap().cosmetics().getEquippedCosmetics(user).stream().map(Cosmetic::id).toList();
    }

    /** Grid: armor column x 10, rows y 42 + 22 i; main rows from x 38, y 42; hotbar row y 114. */
    @Test
    void inventoryToolsShowArmorEffectsInspectTheClickedCellAndSort() {
        String frame = run("join", "set item 0 diamond_sword 1 500 1561", "set item 9 apple 5",
                "set armor head diamond_helmet", "set effect speed 30", "set effect regeneration 10 2", "key 73", "tick",
                "render all");
        assertTrue(frame.contains("Pieces: §f1/4"), frame);
        assertTrue(frame.contains("texture (12,44) 16x16 minecraft:diamond_helmet"), frame);   // the first armor cell
        assertTrue(frame.contains("\"§7Speed §730s\"") && frame.contains("\"§7Regeneration §710s\""), frame);
        assertTrue(run("click 45 50", "render").contains("Id: §fminecraft:apple"));   // the first main row is slot 9
        String sword = run("click 45 120", "render");   // the hotbar row; 1061 of 1561 left
        assertTrue(sword.contains("Id: §fminecraft:diamo") && sword.contains("Durability: §f67%"), sword);
        assertTrue(run("click 550 15", "click 15 50", "render").contains("Id: §fminecraft:apple"));   // NAME sort: Apple first
        assertEquals("com.mivetix.mod.screen.HeroInventoryScreen", Game.run("screen").strip());
        run("key 256");
    }

    /**
     * The player renderer draws the signed-in account's equipped cape as one quad in its rarity's colour (Epic:
     * #FFAA00AA), and neither a cape the marketplace's demo Buy equipped nor anything while signed out.
     */
    @Test
    void onlyTheSignedInAccountsEquippedCapeIsDrawnOnThePlayer() {
        run("join", "key 75", "tick", "click 910 12");   // the marketplace lists its catalogue
        String user = bootstrap().player().getUsername();
        List<Cosmetic> before = bootstrap().cosmetics().getEquippedCosmetics(user);
        bootstrap().cosmetics().unlockCosmetic(user, "cape_hero");   // what Buy and Equip do
        assertTrue(bootstrap().cosmetics().equipCosmetic(user, "cape_hero"));
        WebStandIn web = WebStandIn.running();
        try {
            assertEquals(List.of(), vertexColours());
            web.setOwnedCosmetics("alex", "cape_aurora");
            AccountService.get().login("alex", "alex-pass-1").join();
            assertTrue(AccountService.get().equip("cape_aurora").join());
            assertEquals(Collections.nCopies(4, 0xFFAA00AA), vertexColours());
        } finally {
            // The manager has no unequip: a cape equipped before is put back.
            before.forEach(c -> bootstrap().cosmetics().equipCosmetic(user, c.id()));
            web.setOwnedCosmetics("alex");
            AccountService.get().logout().join();
        }
    }

    static List<Integer> vertexColours() {
        run("render");
        return Game.client().field_1773.lastVertexConsumers().vertices().stream().map(class_4588.Vertex::color).toList();
    }

    /**
     * Friends tab, signed in as alex: the web service's request is listed; Accept (x 74-134) takes the first pending
     * request, a clicked friend row and Remove (x 138-198) end the friendship. Friend alerts announce a friend found
     * in the server's player list on a tick.
     */
    @Test
    void aFriendRequestFromTheWebServiceIsAcceptedAnnouncedOnlineAndRemoved() {
        run("join", "set server mc.example.net");
        WebStandIn web = WebStandIn.running();
        boolean alerts = FeatureRegistry.isEnabled("friend_alerts");
        web.setFriendRequests("alex", "Steve");
        AccountService.get().login("alex", "alex-pass-1").join();
        try {
            run("key 89", "tick");
            assertTrue(awaitFrame("§eSteve §8(pending)").contains("§eSteve §8(pending)"));
            run("click 100 485");
            assertEquals(List.of("Steve"), List.copyOf(FriendsManager.getFriends()));

            FeatureRegistry.setEnabled("friend_alerts", true);
            UUID steve = UUID.randomUUID();
            Game.client().method_1562().playerList.put(steve, new class_640(new GameProfile(steve, "Steve"), 0));
            run("tick");
            assertTrue(NotificationManager.get().getNotifications().stream()
                    .anyMatch(n -> n.title().equals("Friend online: Steve")));

            // No pending request is left: "None" at y 52, the Friends header at 68, Steve's row at 80.
            assertTrue(run("render").contains("(10,80) #FFFFFFFF shadow \"§a● §fSteve§7 · Online\""));
            run("click 20 82", "click 160 485");
            assertTrue(FriendsManager.getFriends().isEmpty());
        } finally {
            FeatureRegistry.setEnabled("friend_alerts", alerts);
            web.setFriendRequests("alex");
            AccountService.get().logout().join();
            run("key 256", "set server none");
        }
    }
}
