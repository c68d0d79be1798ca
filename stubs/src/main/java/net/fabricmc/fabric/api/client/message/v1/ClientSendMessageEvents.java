// Stand-in for Fabric API's ClientSendMessageEvents: ALLOW_CHAT and ALLOW_COMMAND, asked by the network handler before
// a chat line or command is sent; any listener returning false stops the send.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class ClientSendMessageEvents {
    private ClientSendMessageEvents() {
    }

    public static final Event<AllowChat> ALLOW_CHAT = EventFactory.createArrayBacked(AllowChat.class, callbacks -> message -> {
        for (AllowChat callback : callbacks) {
            if (!callback.allowSendChatMessage(message)) {
                return false;
            }
        }
        return true;
    });

    public static final Event<AllowCommand> ALLOW_COMMAND = EventFactory.createArrayBacked(AllowCommand.class, callbacks -> command -> {
        for (AllowCommand callback : callbacks) {
            if (!callback.allowSendCommandMessage(command)) {
                return false;
            }
        }
        return true;
    });

    @FunctionalInterface
    public interface AllowChat {
        boolean allowSendChatMessage(String message);
    }

    @FunctionalInterface
    public interface AllowCommand {
        /** command: without the leading slash. */
        boolean allowSendCommandMessage(String command);
    }
}
