/*
 * Thin wrappers that read the selected slot from class_1661 and guard slot writes.
 */
package com.mivetix.mod.compat;

import net.minecraft.class_1661;

/**
 * Version-stable seam over {@link class_1661} slot access.
 */
public final class SlotCompat {
	private SlotCompat() {
	}

	public static int selected(class_1661 inv) {
		return inv.method_67532();
	}

	public static void select(class_1661 inv, int slot) {
		// A null inventory or a slot outside 0–8 is silently ignored.
		if (inv != null && slot >= 0 && slot <= 8) {
			inv.method_61496(slot);
		}
	}
}
