/*
 * Registers a HudRenderer with whichever Fabric HUD hook can be found at runtime, reaching both
 * hooks only through reflection. register tries HudRenderCallback first and HudElementRegistry
 * second, stops at the first success, and logs a warning when both fail. Each attempt builds a
 * dynamic Proxy that implements the hook interface, forwards matching two-argument render calls to
 * the renderer, and returns null for every call. The fallback path may first need asGuiGraphics to
 * turn its first argument into a class_332.
 */
package com.mivetix.mod.compat;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.lang.reflect.Proxy;

import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Version-stable HUD seam used by mivetix-mod.
 * <p>Prefers classic {@code HudRenderCallback}; when it is not available, falls back to
 * {@code HudElementRegistry.addLast} reflectively.
 */
public final class HudCompat {
	private static final Logger log = LoggerFactory.getLogger(HudCompat.class);

	private HudCompat() {
	}

	@FunctionalInterface
	public interface HudRenderer {
		void renderHud(class_332 gui, class_9779 delta);
	}

	public static void register(HudRenderer renderer) {
		if (renderer == null) {
			return;
		}
		if (tryHudRenderCallback(renderer)) {
			return;
		}
		if (tryHudElementRegistry(renderer)) {
			return;
		}
		log.warn("No Fabric HUD API found; Hero overlay will not render");
	}

	private static boolean tryHudRenderCallback(HudRenderer renderer) {
		try {
			Class<?> cb = Class.forName("net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback");
			// EVENT is a static field, so it is read with a null receiver.
			Object event = cb.getField("EVENT").get(null);
			Object proxy = Proxy.newProxyInstance(
				cb.getClassLoader(),
				new Class[]{cb},
				(proxyInstance, method, args) -> {
					// Calls whose first argument is not a class_332 are dropped; the second
					// argument is cast without a check.
					if (method.getName().equals("onHudRender") && args != null && args.length == 2) {
						Object first = args[0];
						if (first instanceof class_332 gui) {
							renderer.renderHud(gui, (class_9779) args[1]);
						}
					}
					return null;
				});
			try {
				// If register(cb) is absent, the register(Object) signature is tried next.
				event.getClass().getMethod("register", cb).invoke(event, proxy);
			} catch (NoSuchMethodException erased) {
				event.getClass().getMethod("register", Object.class).invoke(event, proxy);
			}
			return true;
		} catch (Throwable ignored) {
			// Failure here is silent, so register goes on to the registry fallback.
			return false;
		}
	}

	private static boolean tryHudElementRegistry(HudRenderer renderer) {
		try {
			Class<?> registry = Class.forName("net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry");
			Class<?> element = Class.forName("net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement");
			Class<?> identifier = Class.forName("net.minecraft.resources.Identifier");
			Object id = identifier.getMethod("fromNamespaceAndPath", String.class, String.class)
				.invoke(null, "mivetix", "overlay");

			Object proxy = Proxy.newProxyInstance(
				element.getClassLoader(),
				new Class[]{element},
				(proxyInstance, method, args) -> {
					String name = method.getName();
					// Both method names are forwarded, provided there are exactly two arguments
					// and the first is non-null.
					if (args != null && args.length == 2
						&& (name.equals("extractRenderState") || name.equals("render"))
						&& args[0] != null) {
						class_332 gui = asGuiGraphics(args[0]);
						if (gui != null) {
							renderer.renderHud(gui, (class_9779) args[1]);
						}
					}
					return null;
				});

			// The overlay is registered under mivetix:overlay and appended after existing HUD
			// elements.
			registry.getMethod("addLast", identifier, element).invoke(null, id, proxy);
			return true;
		} catch (Throwable t) {
			// Only this last attempt logs its failure; register then logs its own warning.
			log.warn("HudElementRegistry registration failed", t);
			return false;
		}
	}

	/**
	 * Returns a class_332 argument unchanged; otherwise it builds a new class_332 through a
	 * constructor that takes GuiGraphicsExtractor, once per render call. On failure it returns
	 * null and that frame's render is skipped.
	 */
	private static class_332 asGuiGraphics(Object g) {
		if (g instanceof class_332 gui) {
			return gui;
		}
		try {
			Class<?> extractor = Class.forName("net.minecraft.client.gui.GuiGraphicsExtractor");
			return class_332.class.getConstructor(extractor).newInstance(g);
		} catch (Throwable t) {
			log.warn("Could not wrap {} in GuiGraphics shim", g.getClass().getName(), t);
			return null;
		}
	}
}
