/*
 * Static helpers that take loosely typed Object arguments, test them with instanceof patterns, and
 * hand matching values to ResourceKeysCompat, SlotCompat, McBridge or HeroKeybindCompat. Arguments
 * of any other type get a fallback result ("unknown", 0, null or false) or are ignored.
 * mcVersionName reads a bundled resource file, and armorDefense totals attribute modifiers from an
 * item stack. No mutable state is kept.
 */
package com.mivetix.mod.compat;

public final class McCompat {
	private McCompat() {}

	/**
	 * A null key gives "unknown", a class_5321 is formatted by ResourceKeysCompat.string, and
	 * anything else falls back to String.valueOf.
	 */
	public static String resourceKeyString(Object key) {
		if (key == null) return "unknown";
		if (key instanceof net.minecraft.class_5321<?> rk) return ResourceKeysCompat.string(rk);
		return String.valueOf(key);
	}

	public static String resourceKeyPath(Object key) {
		if (key == null) return "unknown";
		if (key instanceof net.minecraft.class_5321<?> rk) return ResourceKeysCompat.path(rk);
		return String.valueOf(key);
	}

	/** Minecraft name for the running profile, read from the bundled target resource. */
	public static String mcVersionName() {
		// The resource is opened again on every call, with nothing cached. Any Throwable,
		// including an I/O failure, ends in "unknown".
		try {
			try (var in = McCompat.class.getClassLoader().getResourceAsStream("mivetix-target.txt")) {
				if (in != null) {
					// trim drops a trailing newline, so a file holding a name followed by a line
					// break yields just the name.
					String s = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).trim();
					// skip unexpanded build placeholders
					if (!s.isEmpty() && !s.contains("${")) return s;
				}
			}
		} catch (Throwable ignored) {}
		return "unknown";
	}

	/**
	 * Null, or any object that is not a class_1661, gives slot 0.
	 */
	public static int selectedSlot(Object inventory) {
		if (inventory instanceof net.minecraft.class_1661 inv) return SlotCompat.selected(inv);
		return 0;
	}

	/** The 4 armour slots. */
	private static final net.minecraft.class_1304[] ARMOR_SLOTS = {
		net.minecraft.class_1304.field_6169, net.minecraft.class_1304.field_6174,
		net.minecraft.class_1304.field_6172, net.minecraft.class_1304.field_6166,
	};


	/**
	 * The shared array itself is returned, so a caller that writes into it changes it for every
	 * later caller.
	 */
	public static net.minecraft.class_1304[] armorSlots() {
		return ARMOR_SLOTS;
	}

	
	/**
	 * Sums only the modifiers whose comp_2395 matches field_23724, rounding each one separately:
	 * 2.4 and 2.4 give 2 + 2 = 4, not 5. A negative total such as -1 is clamped to 0. A null
	 * stack, one for which method_7960 is true, or any Throwable also gives 0.
	 */
	public static int armorDefense(net.minecraft.class_1799 stack) {
		if (stack == null || stack.method_7960()) return 0;
		try {
			var modifiers = stack.method_57825(net.minecraft.class_9334.field_49636,
				net.minecraft.class_9285.field_49326);
			int defense = 0;
			for (var entry : modifiers.comp_2393()) {
				if (entry.comp_2395().method_55838(net.minecraft.class_5134.field_23724)) {
					defense += (int) Math.round(entry.comp_2396().comp_2449());
				}
			}
			return Math.max(defense, 0);
		} catch (Throwable ignored) {
			return 0;
		}
	}

	/**
	 * Does nothing unless both arguments have the expected types.
	 */
	public static void displayClientMessage(Object player, Object message, boolean overlay) {
		if (player instanceof net.minecraft.class_1657 p && message instanceof net.minecraft.class_2561 c) {
			com.mivetix.mod.mcbridge.McBridge.chatMessage(p, c, overlay);
		}
	}

	public static long dayTime(Object level) {
		return com.mivetix.mod.mcbridge.McBridge.dayTime(level);
	}

	/**
	 * Returns null for a non-class_1799, or when the holder yields no key.
	 */
	public static String itemKeyString(Object stack) {
		if (stack instanceof net.minecraft.class_1799 itemStack) {
			net.minecraft.class_6880<net.minecraft.class_1792> holder = com.mivetix.mod.mcbridge.McBridge.itemHolder(itemStack);
			return (String) holder.method_40230().map(ResourceKeysCompat::string).orElse(null);
		}
		return null;
	}

	public static void setScreen(Object minecraft, Object screen) {
		if (minecraft instanceof net.minecraft.class_310 client) {
			com.mivetix.mod.mcbridge.McBridge.openScreen(client, screen);
		}
	}

	/**
	 * Reports only whether the mapping was handed to register, not whether registration succeeded.
	 */
	public static boolean registerKeyMapping(Object mapping) {
		if (mapping instanceof net.minecraft.class_304 keyMapping) {
			com.mivetix.mod.keybind.HeroKeybindCompat.register(keyMapping);
			return true;
		}
		return false;
	}
}
