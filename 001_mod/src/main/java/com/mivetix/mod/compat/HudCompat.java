/*
 * Hooks a HudRenderer into whichever Fabric HUD API is present at runtime, finding both APIs by
 * reflection so neither is needed at compile time. register tries HudRenderCallback first and
 * HudElementRegistry second. Only when both fail does it log a warning, and the renderer is then
 * never called. Each path registers a dynamic proxy that forwards matching calls to renderHud. The
 * second path may first convert its graphics argument with asGuiGraphics, so the renderer always
 * receives a class_332.
 */
package com.mivetix.mod.compat;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.lang.reflect.Proxy;

import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * HUD registration through Fabric's HudRenderCallback or HudElementRegistry, whichever is present.
 */
public final class HudCompat {

    private static final Logger log = LoggerFactory.getLogger(HudCompat.class);

    private HudCompat() {}

    /**
     * Single callback that both registration paths forward to, with the draw context and the
     * class_9779 passed by the Fabric API.
     */
    @FunctionalInterface
    public interface HudRenderer {
        void renderHud(class_332 gui, class_9779 deltaTracker);
    }

    /**
     * A null renderer is ignored. Each call registers a new proxy, so calling register twice makes
     * the renderer run twice per HUD pass.
     */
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
            Class<?> callbackClass =
                    Class.forName("net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback");
            // EVENT is static, hence get(null).
            Object event = callbackClass.getField("EVENT").get(null);
            // The proxy is defined in the class loader that loaded the callback interface, so the
            // proxy class can implement that interface.
            Object proxy = Proxy.newProxyInstance(
                    callbackClass.getClassLoader(),
                    new Class<?>[] {callbackClass},
                    (target, method, args) -> {
                        // Only onHudRender with two arguments, the first a class_332, reaches the
                        // renderer; any other call is dropped and answered with null.
                        if (method.getName().equals("onHudRender")
                                && args != null
                                && args.length == 2
                                && args[0] instanceof class_332 gui) {
                            renderer.renderHud(gui, (class_9779) args[1]);
                        }
                        return null;
                    });
            // register is looked up on the event's runtime class, with the callback interface as
            // its parameter type.
            event.getClass().getMethod("register", callbackClass).invoke(event, proxy);
            return true;
        } catch (Throwable ignored) {
            // Any failure here, including the class being absent, sends register on to the next
            // path without logging.
            return false;
        }
    }

    /**
     * Registers under the id mivetix:overlay with addLast, so the overlay draws after the other
     * HUD elements.
     */
    private static boolean tryHudElementRegistry(HudRenderer renderer) {
        try {
            Class<?> registry =
                    Class.forName("net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry");
            Class<?> element =
                    Class.forName("net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement");
            Class<?> identifier = Class.forName("net.minecraft.resources.Identifier");
            Object id = identifier.getMethod("fromNamespaceAndPath", String.class, String.class)
                    .invoke(null, "mivetix", "overlay");
            Object proxy = Proxy.newProxyInstance(
                    element.getClassLoader(),
                    new Class<?>[] {element},
                    (target, method, args) -> {
                        String name = method.getName();
                        if (args != null
                                && args.length == 2
                                && (name.equals("extractRenderState") || name.equals("render"))
                                && args[0] != null) {
                            // args[0] may be a class_332 or an extractor; a null result from
                            // asGuiGraphics skips that call without drawing.
                            class_332 gui = asGuiGraphics(args[0]);
                            if (gui != null) {
                                renderer.renderHud(gui, (class_9779) args[1]);
                            }
                        }
                        return null;
                    });
            registry.getMethod("addLast", identifier, element).invoke(null, id, proxy);
            return true;
        } catch (Throwable t) {
            // Unlike the first path, this failure is logged with its cause, because it is the last
            // option before register gives up.
            log.warn("HudElementRegistry registration failed", t);
            return false;
        }
    }

    /**
     * Returns the argument as {@code class_332}, or wraps a {@code GuiGraphicsExtractor} in one
     * so the classic draw API works. Returns null if wrapping fails.
     */
    private static class_332 asGuiGraphics(Object graphics) {
        if (graphics instanceof class_332 gui) {
            return gui;
        }
        try {
            Class<?> extractor = Class.forName("net.minecraft.client.gui.GuiGraphicsExtractor");
            // Needs a public class_332 constructor taking the extractor type. This runs from the
            // proxy on every call, so a failing wrap logs a warning each time.
            return class_332.class.getConstructor(extractor).newInstance(graphics);
        } catch (Throwable t) {
            log.warn("Could not wrap {} in GuiGraphics shim", graphics.getClass().getName(), t);
            return null;
        }
    }
}
