// Stand-in for Minecraft's PlayerEntity (intermediary class_1657): plain fields, no game logic.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1657 extends class_1309 {
    /** experienceLevel */
    public int field_7520;
    /** experienceProgress (0..1 towards the next level) */
    public float field_7510;
    public final class_1702 hungerManager = new class_1702();
    public final class_1661 inventory = new class_1661();
    public final class_1656 abilities = new class_1656();
    public boolean spectator;
    public double entityInteractionRange = 3.0;
    /** Messages sent to the player's chat, oldest first. */
    public final List<class_2561> chatMessages = new ArrayList<>();
    /** Last action-bar message, or null. */
    public class_2561 overlayMessage;

    public class_1657(class_1937 world) {
        super(world);
        name = "Player";
    }

    /** The main hand holds the selected hotbar stack. */
    @Override
    public class_1799 method_6118(class_1304 slot) {
        if (slot == class_1304.field_6173) {
            return inventory.method_5438(inventory.method_67532());
        }
        return super.method_6118(slot);
    }

    /** getHungerManager */
    public class_1702 method_7344() {
        return hungerManager;
    }

    /** getInventory */
    public class_1661 method_31548() {
        return inventory;
    }

    /** getAbilities */
    public class_1656 method_31549() {
        return abilities;
    }

    /** isCreative */
    public boolean method_68878() {
        return abilities.field_7477;
    }

    @Override
    public boolean method_7325() {
        return spectator;
    }

    /** getEntityInteractionRange */
    public double method_55755() {
        return entityInteractionRange;
    }

    /** sendMessage: overlay goes to the action bar, otherwise to chat. */
    public void method_7353(class_2561 message, boolean overlay) {
        if (overlay) {
            overlayMessage = message;
        } else {
            chatMessages.add(message);
        }
    }
}
