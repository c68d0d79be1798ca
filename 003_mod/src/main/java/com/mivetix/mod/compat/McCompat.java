package com.mivetix.mod.compat;

import com.mivetix.mod.keybind.HeroKeybindCompat;
import com.mivetix.mod.mcbridge.McBridge;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_9285;
import net.minecraft.class_9334;

/**
 * Version-stable seams over Minecraft client APIs <b>used by mivetix-mod</b>.
 */
public final class McCompat {
	private McCompat() {
	}

	/** Whether a screen is open. */
	public static boolean screenOpen(Object minecraft) {
		return McBridge.screenOpen(minecraft);
	}

	/** Resource key rendered as {@code namespace:path}; other objects via {@code String.valueOf}. */
	public static String resourceKeyString(Object key) {
		// A null key gives "unknown". A non-key object falls back to String.valueOf.
		if (key == null) {
			return "unknown";
		}
		if (key instanceof class_5321<?> rk) {
			return ResourceKeysCompat.string(rk);
		}
		return String.valueOf(key);
	}

	/** Identifier path of a resource key. */
	public static String resourceKeyPath(Object key) {
		if (key == null) {
			return "unknown";
		}
		if (key instanceof class_5321<?> rk) {
			return ResourceKeysCompat.path(rk);
		}
		return String.valueOf(key);
	}

	/** Minecraft target from the compat marker resources, else {@code unknown}. */
	public static String mcVersionName() {
		// Reads the same marker as CompatReport and applies the same "${" and empty checks, so
		// both report the same target.
		try (InputStream in = McCompat.class.getClassLoader().getResourceAsStream("mivetix-target.txt")) {
			if (in != null) {
				String target = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
				if (!target.isEmpty() && !target.contains("${")) {
					return target;
				}
			}
		} catch (Throwable ignored) {
		}
		return "unknown";
	}

	/** Selected hotbar slot. */
	public static int selectedSlot(Object inventory) {
		// Anything that is not an inventory reads as slot 0.
		return inventory instanceof class_1661 inv ? SlotCompat.selected(inv) : 0;
	}

	/** Selects a hotbar slot. */
	public static void selectSlot(Object inventory, int slot) {
		if (inventory instanceof class_1661 inv) {
			SlotCompat.select(inv, slot);
		}
	}

	/** Armor equipment slots: head, chest, legs, feet. */
	private static final class_1304[] ARMOR_SLOTS = {
		class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166
	};

	/**
	 * Returns the shared array itself, so a write to it changes the result for every caller.
	 */
	public static class_1304[] armorSlots() {
		return ARMOR_SLOTS;
	}

	/** Armor value of a stack read from its attribute modifiers; 0 for non-armor. */
	public static int armorDefense(class_1799 stack) {
		// A null or empty stack has no armor.
		if (stack == null || stack.method_7960()) {
			return 0;
		}
		try {
			class_9285 modifiers = stack.method_58695(class_9334.field_49636, class_9285.field_49326);
			int defense = 0;
			for (class_9285.class_9287 entry : modifiers.comp_2393()) {
				// Each matching modifier is rounded on its own before summing. For example, two
				// modifiers of 2.6 give 3 + 3 = 6, not 5.
				if (entry.comp_2395().method_55838(class_5134.field_23724)) {
					defense += (int) Math.round(entry.comp_2396().comp_2449());
				}
			}
			// A negative total is clamped to 0. Any exception while reading also yields 0.
			return Math.max(defense, 0);
		} catch (Throwable ignored) {
			return 0;
		}
	}

	/** Sends a chat or overlay message to the player. */
	public static void displayClientMessage(Object player, Object message, boolean overlay) {
		// A message is sent only when both the player and message types match. Otherwise the call
		// does nothing.
		if (player instanceof class_1657 p && message instanceof class_2561 c) {
			McBridge.chatMessage(player, c, overlay);
		}
	}

	/** Raw world day time. */
	public static long dayTime(Object level) {
		return McBridge.dayTime(level);
	}

	/** Registry key string ({@code namespace:path}) of an item stack. */
	public static String itemKeyString(Object stack) {
		if (stack instanceof class_1799 itemStack) {
			class_6880<class_1792> holder = McBridge.itemHolder(itemStack);
			// Yields null when the holder has no key or the argument is not a stack. This differs
			// from the "unknown" returned by resourceKeyString.
			return holder.method_40230().map(ResourceKeysCompat::string).orElse(null);
		}
		return null;
	}

	/** Sets the current screen. */
	public static void setScreen(Object minecraft, Object screen) {
		if (minecraft instanceof class_310 client) {
			McBridge.openScreen(client, screen);
		}
	}

	/** Registers a player keybinding. */
	public static boolean registerKeyMapping(Object mapping) {
		// Returns false without registering anything when the object is not a key mapping.
		if (mapping instanceof class_304 keyMapping) {
			HeroKeybindCompat.register(keyMapping);
			return true;
		}
		return false;
	}
}
