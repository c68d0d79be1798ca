/*
 * Builds a client-only voice chat panel from buttons whose labels reflect a few local fields: the
 * selected channel, the mic and speaker mute flags, a connection flag and a volume from 0 to 100.
 * Button callbacks change those fields. The mute, connect and Volume buttons then relabel
 * themselves from the new value, while the channel and -/+ buttons call method_41843 instead.
 * renderHero runs the inherited drawing first and then draws a title above the channel row.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.screen.compat.InputCompatScreen;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;

@Environment(EnvType.CLIENT)
public class HeroVoiceScreen extends InputCompatScreen {
    /**
     * List order sets the layout: entry i gets a button at x = 10 + i * 90, so General, Party and
     * Guild sit at 10, 100 and 190, each 85 wide with 5 between them.
     */
    private final List<String> channels = List.of("General", "Party", "Guild");
    /**
     * This is only ever assigned from channels, so it always names one of the three entries, and
     * it decides which button gets the green marker.
     */
    private String currentChannel = "General";
    private boolean micMuted = false;
    private boolean speakerMuted = false;
    private boolean connected = false;
    /**
     * Volume starts at 80 and moves in steps of 10 clamped to 0..100, so it stays a multiple of
     * 10; repeated raises give 90, 100, 100.
     */
    private int volume = 80;

    public HeroVoiceScreen() { super(class_2561.method_43470("Voice Chat")); }

    @Override
    protected void method_25426() {
        class_310 mc = class_310.method_1551();
        int cx = field_22789 / 2;
        for (int i = 0; i < channels.size(); i++) {
            String ch = channels.get(i); boolean active = ch.equals(currentChannel);
            final int idx = i;
            method_37063(class_4185.method_46430(class_2561.method_43470((active ? "§a▶ " : "  ") + ch), b -> { currentChannel = ch; method_41843(); })
                    .method_46433(10 + i * 90, 40).method_46437(85, 20).method_46431());
        }
        method_37063(class_4185.method_46430(class_2561.method_43470("Mic: " + (micMuted ? "§cMuted" : "§aUnmuted")), b -> {
            micMuted = !micMuted; b.method_25355(class_2561.method_43470("Mic: " + (micMuted ? "§cMuted" : "§aUnmuted")));
        }).method_46433(10, 70).method_46437(100, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Speaker: " + (speakerMuted ? "§cMuted" : "§aUnmuted")), b -> {
            speakerMuted = !speakerMuted; b.method_25355(class_2561.method_43470("Speaker: " + (speakerMuted ? "§cMuted" : "§aUnmuted")));
        }).method_46433(120, 70).method_46437(120, 20).method_46431());
        // Clicking the Volume label itself raises the volume by 10, the same as "+", capped at
        // 100.
        method_37063(class_4185.method_46430(class_2561.method_43470("Volume: " + volume + "%"), b -> {
            volume = Math.min(100, volume + 10); b.method_25355(class_2561.method_43470("Volume: " + volume + "%"));
        }).method_46433(10, 100).method_46437(90, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("-"), b -> { volume = Math.max(0, volume - 10); method_41843(); }).method_46433(110, 100).method_46437(30, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("+"), b -> { volume = Math.min(100, volume + 10); method_41843(); }).method_46433(145, 100).method_46437(30, 20).method_46431());
        // cx - 40 with a width of 80 centres this button horizontally, 40 above the edge given by
        // field_22790.
        method_37063(class_4185.method_46430(class_2561.method_43470(connected ? "§cDisconnect" : "§aConnect"), b -> {
            connected = !connected; b.method_25355(class_2561.method_43470(connected ? "§cDisconnect" : "§aConnect"));
        }).method_46433(cx - 40, field_22790 - 40).method_46437(80, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Close"), b -> McCompat.setScreen(mc, null)).method_46433(field_22789 - 60, 5).method_46437(50, 20).method_46431());
    }

    @Override
    public void renderHero(class_332 gui, int mouseX, int mouseY, float delta) {
        renderSuperHero(gui, mouseX, mouseY, delta);
        class_327 font = class_310.method_1551().field_1772;
        // The title sits one row above the channel buttons (y 40); the running y is advanced but is not read again.
        int y = 24;
        DrawStringCompat.draw(gui, font, class_2561.method_43470("§6Voice Chat"), 10, y, 0xFFFFFFFF); y += 16;
    }
}
