// Stand-in for Minecraft's PlayerListEntry (intermediary class_640): plain fields, no game logic.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    public final GameProfile profile;
    /** Latency in milliseconds. */
    public int latency;

    public class_640(GameProfile profile, int latency) {
        this.profile = profile;
        this.latency = latency;
    }

    /** getProfile */
    public GameProfile method_2966() {
        return profile;
    }

    /** getLatency */
    public int method_2959() {
        return latency;
    }
}
