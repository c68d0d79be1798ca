// Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634): plain fields, no game logic.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class class_634 {
    /** Tab-list entries by player UUID. */
    public final Map<UUID, class_640> playerList = new LinkedHashMap<>();
    /** Chat lines sent to the server, oldest first. */
    public final List<String> sentChat = new ArrayList<>();
    /** Commands (without the slash) sent to the server, oldest first. */
    public final List<String> sentCommands = new ArrayList<>();
    /** The server connected to; null in singleplayer. */
    public class_642 serverInfo;

    /** getPlayerList */
    public Collection<class_640> method_2880() {
        return playerList.values();
    }

    /** getPlayerListEntry */
    public class_640 method_2871(UUID uuid) {
        return playerList.get(uuid);
    }

    /** sendChatMessage */
    public void method_45729(String message) {
        sentChat.add(message);
    }

    /** sendChatCommand */
    public void method_45730(String command) {
        sentCommands.add(command);
    }

    /** getServerInfo */
    public class_642 method_45734() {
        return serverInfo;
    }
}
