package com.mivetix.mod.cosmetics;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.json.Json;
import com.mivetix.mod.web.AccountService;

import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.joml.Matrix4f;

/**
 * Renders the logged-in account's equipped MiveTix cosmetics on the local
 * player (compare {@code class_310.method_1551().field_1724}).
 *
 * <p>Only the equipped cape (as a simple tinted quad) and wings (as two tinted
 * quads) are drawn.
 *
 * <p>All Minecraft interaction is wrapped in a {@link Throwable} catch — the
 * rendering must never break the vanilla render loop. Renderer APIs that
 * differ across versions (e.g. the debug-quads render layer, the vertex
 * helper) are resolved by reflection, under their intermediary names, inside
 * small try/catch helper methods below.
 */
@Environment(EnvType.CLIENT)
public final class PlayerCosmeticsRenderer {

    private static final Logger log = LoggerFactory.getLogger(PlayerCosmeticsRenderer.class);

    /** True once the fallback warning has fired for this JVM (set by render). */
    private static volatile boolean warnedUnavailable;

    private PlayerCosmeticsRenderer() {}

    /**
     * Paint whatever cosmetic layers apply to the local player using its model
     * matrix.
     *
     * @param entity  the entity being rendered (ignored unless == local player)
     * @param matrices the current matrix stack
     * @param consumers the buffer source to draw into
     */
    public static void render(class_1309 entity, class_4587 matrices,
                              class_4597 consumers) {
        try {
            if (entity == null || consumers == null || matrices == null) {
                return;
            }
            class_310 mc = class_310.method_1551();
            // Identity comparison with the local player object limits drawing to that one entity.
            if (mc == null || entity != mc.field_1724) {
                return; // only the local player
            }
            if (entity.method_5767() || entity.method_7325()) {
                return; // invisible / spectator
            }

            AccountService acct = AccountService.get();
            // Cosmetics come from the account, so nothing is drawn while logged out.
            if (!acct.isLoggedIn()) {
                return;
            }

            // The current top pose is captured once and used for every vertex of both layers.
            Matrix4f pose = matrices.method_23760().method_23761();
            boolean drew = false;

            drew |= drawCape(consumers, pose, acct);
            drew |= drawWings(consumers, pose, acct);

            // The flag is only set here, so a frame that draws nothing silences the later
            // exception warning without logging anything itself.
            if (!drew && !warnedUnavailable) {
                warnedUnavailable = true;
            }
        } catch (Throwable t) {
            // Logs at most once per JVM, because render is called every frame and repeated
            // warnings would flood the log.
            if (!warnedUnavailable) {
                warnedUnavailable = true;
                log.warn("Cosmetic rendering unavailable: {}", t.toString());
            }
        }
    }

    // ---- cape ----

    private static boolean drawCape(class_4597 consumers, Matrix4f pose,
                                    AccountService acct) {
        List<String> capes = acct.equippedByType("cape");
        if (capes.isEmpty()) {
            return false;
        }
        // Only the first equipped cape is used; its rarity picks the tint.
        int argb = AccountService.colorForRarity(rarityOf(acct, capes.get(0)));
        // Simple mesh: a flat quad behind the back.
        float x0 = -0.32f, x1 = 0.32f, y0 = 0.55f, y1 = 1.55f, z = 0.16f;
        // Vertices run top-left, top-right, bottom-right, bottom-left so the four points form one
        // quad in order.
        quad(consumers, pose, argb, new float[]{x0, x1, x1, x0},
             new float[]{y1, y1, y0, y0}, new float[]{z, z, z, z});
        return true;
    }

    // ---- wings ----

    private static boolean drawWings(class_4597 consumers, Matrix4f pose,
                                     AccountService acct) {
        List<String> wings = acct.equippedByType("wings");
        if (wings.isEmpty()) {
            return false;
        }
        int argb = AccountService.colorForRarity(rarityOf(acct, wings.get(0)));
        // Two quads: a left and right wing in the same color.
        // Left wing.
        quad(consumers, pose, argb,
                new float[]{-0.15f, -0.85f, -0.65f, -0.12f},
                new float[]{1.45f, 1.95f, 1.05f, 0.95f},
                new float[]{0.12f, 0.28f, 0.22f, 0.12f});
        // Right wing (mirrored in x).
        quad(consumers, pose, argb,
                new float[]{0.15f, 0.85f, 0.65f, 0.12f},
                new float[]{1.45f, 1.95f, 1.05f, 0.95f},
                new float[]{0.12f, 0.28f, 0.22f, 0.12f});
        return true;
    }

    // ---- geometry helper ----

    private static String rarityOf(AccountService acct, String cosmeticId) {
        for (Map<String, Object> c : acct.ownedCosmetics()) {
            // Entries without an id compare as "" and never match a real cosmetic id.
            if (cosmeticId.equals(Json.getString(c, "id", ""))) {
                return Json.getString(c, "rarity", "common");
            }
        }
        // An id that is not among the owned cosmetics is tinted as "common".
        return "common";
    }

    /**
     * Draw a quad with per-vertex x/y/z positions and the given ARGB color.
     * Positions are in the pose matrix supplied by the caller. Uses the
     * {@code debugQuads} RenderType when it can be resolved; otherwise nothing
     * is drawn.
     */
    private static void quad(class_4597 consumers, Matrix4f pose, int argb,
                             float[] x, float[] y, float[] z) {
        Object type = renderType();
        // NO_TYPE is cached after a failed lookup, so quads are skipped without retrying
        // reflection every frame.
        if (type == null || type == NO_TYPE) {
            return;
        }
        Object builder = getBuffer(consumers, type);
        if (builder == null) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            Object vc = addVertex(builder, pose, x[i], y[i], z[i]);
            if (vc == null) {
                // A failed vertex stops the quad early, leaving fewer than four vertices in the
                // buffer.
                return; // abort on any API drift
            }
            setColor(vc, argb);
        }
    }

    /** Resolve a vertex consumer for the given render type from the buffer source. */
    private static Object getBuffer(class_4597 consumers, Object renderType) {
        try {
            // First public single-argument getBuffer method on the buffer source (intermediary keeps
            // the name getBuffer).
            java.lang.reflect.Method mBuffer = null;
            // The first matching method is taken, so a class with several one-argument getBuffer
            // overloads depends on reflection order.
            for (java.lang.reflect.Method m : consumers.getClass().getMethods()) {
                if (m.getName().equals("getBuffer") && m.getParameterCount() == 1) {
                    mBuffer = m;
                    break;
                }
            }
            if (mBuffer == null) {
                return null;
            }
            return mBuffer.invoke(consumers, renderType);
        } catch (Throwable t) {
            log.debug("MultiBufferSource.getBuffer failed: {}", t.toString());
            return null;
        }
    }

    // Lazily resolved render type; NO_TYPE once resolution has failed.
    private static Object debugQuadsType;

    private static Object renderType() {
        // This read happens outside the lock on a non-volatile field; the synchronized block below
        // repeats the check so resolution runs once.
        if (debugQuadsType != null) {
            return debugQuadsType;
        }
        synchronized (PlayerCosmeticsRenderer.class) {
            if (debugQuadsType != null) {
                return debugQuadsType;
            }
            try {
                Class<?> renderTypeClass = null;
                for (java.lang.reflect.Method m : class_4597.class.getMethods()) {
                    if (m.getName().equals("getBuffer") && m.getParameterCount() == 1) {
                        // The render type class is taken from the getBuffer parameter type rather
                        // than named, so it follows whatever class that method accepts.
                        renderTypeClass = m.getParameterTypes()[0];
                        break;
                    }
                }
                if (renderTypeClass != null) {
                    // Static RenderLayer.getDebugQuads() (intermediary method_49042); if absent the
                    // effect is a no-op.
                    java.lang.reflect.Method factory = renderTypeClass.getMethod("method_49042");
                    debugQuadsType = factory.invoke(null);
                } else {
                    debugQuadsType = NO_TYPE;
                }
            } catch (Throwable t) {
                log.debug("RenderType.debugQuads() unavailable: {}", t.toString());
                debugQuadsType = NO_TYPE;
            }
        }
        return debugQuadsType;
    }

    /** Sentinel for "we tried but the API is unknown" so callers skip drawing. */
    private static final Object NO_TYPE = new Object();

    /** Adds a vertex (pose, x, y, z) on a VertexConsumer — returns the VertexConsumer so setColor can follow. */
    private static Object addVertex(Object consumer, Matrix4f pose,
                                    float x, float y, float z) {
        // vertex(Matrix4f, x, y, z) is tried first, then vertex(x, y, z) (intermediary method_22918,
        // method_22912); only a missing method moves on, and any other failure returns null.
        try {
            java.lang.reflect.Method m = consumer.getClass().getMethod(
                    "method_22918", Matrix4f.class, float.class, float.class, float.class);
            return m.invoke(consumer, pose, x, y, z);
        } catch (NoSuchMethodException e) {
            // try the form without a pose
        } catch (Throwable t) {
            return null;
        }
        try {
            java.lang.reflect.Method m = consumer.getClass().getMethod(
                    "method_22912", float.class, float.class, float.class);
            return m.invoke(consumer, x, y, z);
        } catch (Throwable t) {
            return null;
        }
    }

    private static void setColor(Object vc, int argb) {
        try {
            // color(int argb), then color(r, g, b, a) (intermediary method_39415, method_1336).
            java.lang.reflect.Method m = vc.getClass().getMethod("method_39415", int.class);
            m.invoke(vc, argb);
        } catch (Throwable t) {
            try {
                java.lang.reflect.Method m2 = vc.getClass().getMethod(
                        "method_1336", int.class, int.class, int.class, int.class);
                // The ARGB int is split into 0–255 components in RGBA order, e.g. 0x80FF0000 gives
                // r=255, g=0, b=0, a=128; the unsigned shift keeps alpha from sign-extending.
                m2.invoke(vc, (argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF,
                        (argb >>> 24) & 0xFF);
            } catch (Throwable ignored) {
                // no-op if neither API exists
            }
        }
    }
}
