// Stand-in for Minecraft's ServerInfo (intermediary class_642): plain fields, no game logic.
package net.minecraft;

public class class_642 {
    public String name;
    public String address;
    public String motd = "";
    public int onlinePlayers;
    public int maxPlayers;
    /** Ping in milliseconds. */
    public long ping;

    public class_642(String name, String address) {
        this.name = name;
        this.address = address;
    }
}
