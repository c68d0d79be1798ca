/*
 * Sends chat text and commands through mc.field_1724.field_3944, and shows local messages with
 * McCompat.displayClientMessage, either in chat or, with the overlay flag set, in the action bar.
 * Each method fetches the client from class_310.method_1551() on every call. Each one does nothing
 * when a field it needs is null, so callers get no sign that a message was dropped.
 */
package com.mivetix.mod.adapter;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.compat.McCompat;

import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Chat adapter for sending messages, commands, and displaying chat.
 */
public class ChatAdapter {

    private static final Logger log = LoggerFactory.getLogger(ChatAdapter.class);

    public void sendMessage(String message) {
        class_310 mc = class_310.method_1551();
        // Both field_1724 and its field_3944 must be non-null; otherwise the message is neither
        // sent nor logged.
        if (mc.field_1724 != null && mc.field_1724.field_3944 != null) {
            mc.field_1724.field_3944.method_45729(message);
            log.info("Sent chat message: {}", message);
        }
    }

    public void addToChat(String message) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        McCompat.displayClientMessage(mc.field_1724, class_2561.method_43470(message), false);
    }

    public void addToChatWithPrefix(String prefix, String message) {
        addToChat("§6[Hero]§r " + message);
    }

    /**
     * Same path as addToChat except that the overlay flag passed on is true.
     */
    public void addToActionBar(String message) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        McCompat.displayClientMessage(mc.field_1724, class_2561.method_43470(message), true);
    }

    public void sendCommand(String command) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null && mc.field_1724.field_3944 != null) {
            mc.field_1724.field_3944.method_45730(command);
            log.info("Sent command: {}", command);
        }
    }
}
