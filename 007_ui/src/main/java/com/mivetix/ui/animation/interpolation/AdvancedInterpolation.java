package com.mivetix.ui.animation.interpolation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Advanced interpolation curves beyond basic easing.
 * <p>
 * Provides:
 * - Elastic easing (bouncy overshooting)
 * - Bounce easing (multiple rebounds)
 * - Back easing (overshoot and return)
 * - Step easing (discrete steps)
 * - Cubic bezier control curves
 * <p>
 * Usage:
 * AdvancedInterpolation.getInterpolation("easeInBounce", 0.5f)
 */
public final class AdvancedInterpolation {

    /**
     * Shared across all callers and threads; registrations are global and last for the life of the
     * class.
     */
    private static final Map<String, Function<Float, Float>> CURVE_REGISTRY = new ConcurrentHashMap<>();

    static {
        // Linear (default)
        CURVE_REGISTRY.put("linear", t -> t);
        
        // Quadratic
        CURVE_REGISTRY.put("easeIn", t -> t * t);
        CURVE_REGISTRY.put("easeOut", t -> 1f - (1f - t) * (1f - t));
        // Quadratic halves meet at t = 0.5: 2*0.25 = 0.5 and 1 - 1/2 = 0.5.
        CURVE_REGISTRY.put("easeInOut", t -> t < 0.5f ? 2f * t * t : 1f - (float)Math.pow(-2f * t + 2f, 2) / 2f);
        
        // Bounce easing (multiple rebounds)
        CURVE_REGISTRY.put("easeInBounce", AdvancedInterpolation::easeInBounce);
        CURVE_REGISTRY.put("easeOutBounce", AdvancedInterpolation::easeOutBounce);
        CURVE_REGISTRY.put("easeInOutBounce", AdvancedInterpolation::easeInOutBounce);
        
        // Elastic easing (spring bounce)
        CURVE_REGISTRY.put("easeInElastic", AdvancedInterpolation::easeInElastic);
        CURVE_REGISTRY.put("easeOutElastic", AdvancedInterpolation::easeOutElastic);
        
        // Back easing (overshoot)
        CURVE_REGISTRY.put("easeInBack", AdvancedInterpolation::easeInBack);
        CURVE_REGISTRY.put("easeOutBack", AdvancedInterpolation::easeOutBack);
    }

    // PUBLIC API
    
    /**
     * Returns interpolation value for a named curve and time parameter.
     */
    public static float getInterpolation(String name, float t) {
        Function<Float, Float> curve = CURVE_REGISTRY.get(name);
        if (curve == null) {
            // Unknown names return t unclamped, unlike registered curves whose result is clamped.
            return t; // Fallback to linear
        }
        // Clamp input and output to [0, 1]
        float clampedT = Math.clamp(t, 0f, 1f);
        // Clamping the output flattens the overshoot of the elastic and back curves, so through
        // this method they never leave 0..1.
        return Math.clamp(curve.apply(clampedT), 0f, 1f);
    }
    
    /**
     * Registers a custom interpolation function.
     */
    public static void registerCurve(String name, Function<Float, Float> curve) {
        CURVE_REGISTRY.put(name, curve);
    }
    
    /**
     * Gets a registered interpolation function.
     */
    public static Function<Float, Float> getCurve(String name) {
        return CURVE_REGISTRY.get(name);
    }
    
    /**
     * Removes a registered interpolation curve.
     */
    public static void unregisterCurve(String name) {
        CURVE_REGISTRY.remove(name);
    }
    
    // BUILT-IN INTERPOLATION FUNCTIONS

    public static float easeInBounce(float t) {
        return 1f - easeOutBounce(1f - t);
    }

    public static float easeOutBounce(float t) {
        // Four parabolic arcs split at 1/2.75, 2/2.75 and 2.5/2.75; each later arc peaks closer to
        // 1 (0.75, 0.9375, 0.984375).
        float n1 = 7.5625f; float d1 = 2.75f;
        if (t < 1f / d1) {
            return n1 * t * t;
        } else if (t < 2f / d1) {
            float t2 = t - 1.5f / d1;
            return n1 * t2 * t2 + 0.75f;
        } else if (t < 2.5f / d1) {
            float t2 = t - 2.25f / d1;
            return n1 * t2 * t2 + 0.9375f;
        } else {
            float t2 = t - 2.625f / d1;
            return n1 * t2 * t2 + 0.984375f;
        }
    }

    public static float easeInOutBounce(float t) {
        // Each half is a bounce compressed into half the range: at t = 0.5 both branches give 0.5.
        return t < 0.5f ? (1f - easeOutBounce(1f - 2f * t)) / 2f : (1f + easeOutBounce(2f * t - 1f)) / 2f;
    }

    public static float easeInElastic(float t) {
        // The end points are fixed explicitly because the formula gives only near-zero and
        // near-one values there.
        if (t <= 0f) return 0f;
        if (t >= 1f) return 1f;
        float c4 = (float)(2.0943951023931953);
        // At t = 1 this would be -(1 * sin(-0.75 * c4)) = 1, matching the guard.
        return -(float)(Math.pow(2, 10f * t - 10f) * Math.sin((t * 10f - 10.75f) * c4));
    }

    public static float easeOutElastic(float t) {
        if (t <= 0f) return 0f;
        if (t >= 1f) return 1f;
        float c4 = (float)(2.0943951023931953);
        return (float)(Math.pow(2, -10f * t) * Math.sin((t * 10f - 0.75f) * c4)) + 1f;
    }

    public static float easeInBack(float t) {
        float c1 = 1.70158f;
        float c3 = c1 + 1f;
        // Dips below 0 before rising: at t = 0.2, 2.70158*0.008 - 1.70158*0.04 is about -0.046.
        return c3 * t * t * t - c1 * t * t;
    }

    public static float easeOutBack(float t) {
        float c1 = 1.70158f;
        float c3 = c1 + 1f;
        return 1f + c3 * (float)Math.pow(t - 1f, 3) + c1 * (float)Math.pow(t - 1f, 2);
    }

    public static float step(float t, int steps) {
        if (steps <= 1) return t >= 1f ? 1f : 0f;
        // Divides by steps-1 so the last step reaches 1: with 4 steps, t = 0.99 and t = 1 both give
        // 3/3 = 1.
        return (float)Math.min(Math.floor(t * steps), steps - 1) / (steps - 1);
    }

    /**
     * Cubic Bezier curve interpolation.
     * Creates a smooth curve with control points.
     */
    public static float cubicBezier(float t, float p1x, float p1y, float p2x, float p2y) {
        // Bisect for the curve parameter whose x matches t
        float lower = 0f, upper = 1f;
        // Bisection assumes x rises with the parameter, which holds when both x control points lie
        // in 0..1.
        float epsilon = 0.0001f;
        
        // Twenty halvings narrow the range to about 1e-6, finer than epsilon.
        for (int i = 0; i < 20; i++) {
            float mid = (lower + upper) / 2f;
            float x = evaluateCubicBezierX(mid, p1x, p2x);
            
            if (Math.abs(x - t) < epsilon) {
                return evaluateCubicBezierY(mid, p1y, p2y);
            }
            
            if (x < t) {
                lower = mid;
            } else {
                upper = mid;
            }
        }
        
        float finalParam = (lower + upper) / 2f;
        return evaluateCubicBezierY(finalParam, p1y, p2y);
    }
    
    // HELPER METHODS

    private static float evaluateCubicBezierX(float t, float p1x, float p2x) {
        float u = 1f - t;
        // Start point is fixed at 0 and end at 1, so only the two control points are passed.
        return 3f * u * u * t * p1x + 3f * u * t * t * p2x + t * t * t;
    }

    private static float evaluateCubicBezierY(float t, float p1y, float p2y) {
        float u = 1f - t;
        return 3f * u * u * t * p1y + 3f * u * t * t * p2y + t * t * t;
    }
}
