/*
 * Reads field_7545 straight from the given inventory; a null argument throws NullPointerException.
 */
package com.mivetix.mod.compat;

public final class SlotCompat {
	private SlotCompat() {}

	public static int selected(net.minecraft.class_1661 inv) {
		return inv.field_7545;
	}
}
