package com.mivetix.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.core.cosmetics.Cosmetic;
import com.mivetix.core.social.guilds.GuildRecord;
import com.mivetix.mod.config.SettingsManager;

import java.util.List;

import org.junit.jupiter.api.Test;
import standin.Game;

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
        run("join", "key 85", "tick", "click 510 124", "key 269");
        for (int i = 0; i < 24; i++) Game.run("key 259");
        run("type Hero Tester", "click 660 124", "click 910 12");
        assertTrue(SettingsManager.get().getAll().containsValue("Hero Tester"));
        assertTrue(run("key 85", "tick", "render").contains("Hero Tester"));
        run("click 910 12");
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
        run("click 910 12");
    }

    static List<String> equipped(String user) {
        return bootstrap().cosmetics().getEquippedCosmetics(user).stream().map(Cosmetic::id).toList();
    }

    /** Grid: armor column x 10, rows y 42 + 22 i; main rows from x 38, y 42; hotbar row y 114. */
    @Test
    void inventoryToolsShowArmorInspectTheClickedCellAndSort() {
        String frame = run("join", "set item 0 diamond_sword", "set item 9 apple 5", "set armor head diamond_helmet",
                "key 73", "tick", "render");
        assertTrue(frame.contains("Pieces: §f1/4"), frame);
        assertTrue(frame.contains("(17,49)") && frame.contains("§eD"), frame);   // the helmet's icon in the first armor cell
        assertTrue(run("click 45 50", "render").contains("Id: §fminecraft:apple"));   // the first main row is slot 9
        assertTrue(run("click 45 120", "render").contains("Id: §fminecraft:diamo"));   // the hotbar row
        assertTrue(run("click 550 15", "click 15 50", "render").contains("Id: §fminecraft:apple"));   // NAME sort: Apple first
        assertEquals("com.mivetix.mod.screen.HeroInventoryScreen", Game.run("screen").strip());
        run("key 256");
    }
}
