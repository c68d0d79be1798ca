package com.mivetix.ui.animation.physics;

import com.mivetix.ui.animation.timeline.AnimationTimeline;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Physics-based animations using spring mechanics, momentum, and
 * friction/damping on top of the {@link AnimationTimeline}.
 *
 * <p>Animations are updated every tick — call {@link #tick()} once per
 * update. Physics state is maintained per animation until it comes to
 * rest.</p>
 *
 * <p>Created per-system instance. Pass the shared {@link AnimationTimeline}
 * at construction; physics delegates to it internally for rendering but
 * manages its own spring integration loop.</p>
 */
public final class PhysicsAnimator {

    // ------------------------------------------------------------------
    // Types
    // ------------------------------------------------------------------

    /**
     * Configuration for a spring animation.
     *
     * @param stiffness spring constant ({@code k}) — controls how fast the
     *                  value is pulled toward the target
     * @param damping   damping coefficient ({@code c}) — controls how quickly
     *                  oscillation subsides
     * @param mass      mass of the animated object — higher mass = more
     *                  inertia, slower response
     */
    public record SpringConfig(float stiffness, float damping, float mass) {
        /**
         * Rejects values that would break the integration in tick(): mass is a divisor there, and
         * negative stiffness pushes away from the target. Zero stiffness is free motion.
         */
        public SpringConfig {
            if (stiffness < 0f) throw new IllegalArgumentException("stiffness must not be negative");
            if (damping < 0f) throw new IllegalArgumentException("damping must be non-negative");
            if (mass <= 0f) throw new IllegalArgumentException("mass must be positive");
        }

        /** Sensible defaults for UI elements. */
        public static SpringConfig defaults() {
            // With k = 150, c = 12 and m = 1 the damping ratio is 12 / (2 * sqrt(150)), about
            // 0.49, so the value overshoots a little before settling.
            return new SpringConfig(150f, 12f, 1f);
        }
    }

    /** Policy for handling a new animation targeting a property already in use. */
    public enum InterruptionPolicy {
        /** Replace existing animation. */
        REPLACE,
        /** Blend from current position toward the new target. */
        BLEND,
        /** Queue the new animation after the current one completes. */
        QUEUE,
        /** Discard the new animation entirely. */
        IGNORE,
        /** Start the new animation from scratch. */
        RESTART
    }

    // ------------------------------------------------------------------
    // Internal state
    // ------------------------------------------------------------------

    private static final class PhysicsState {
        /**
         * Position and velocity are doubles so the small per-tick changes from the 0.016 s step
         * build up with less rounding than float would allow.
         */
        double position;
        double velocity;
        double target;
        String property;
        int timelineId;
        int trackId;
        SpringConfig config;
        /**
         * Once set, tick() skips this state, and it becomes eligible for removal from the map.
         */
        boolean atRest;

        PhysicsState(String property, double position, double velocity,
                     double target, SpringConfig config,
                     int timelineId, int trackId) {
            this.property = property;
            this.position = position;
            this.velocity = velocity;
            this.target = target;
            this.config = config;
            this.timelineId = timelineId;
            this.trackId = trackId;
        }
    }

    // ------------------------------------------------------------------
    // Fields
    // ------------------------------------------------------------------

    private final AnimationTimeline timeline;
    /**
     * Keyed by timeline ID, so each ID returned by the animate methods also serves as the handle
     * for queries and stopAnimation. A concurrent map lets tick() iterate and remove while other
     * threads start or stop animations.
     */
    private final Map<Integer, PhysicsState> states = new ConcurrentHashMap<>();

    // ------------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------------

    /**
     * @param timeline shared animation timeline used for rendering
     */
    public PhysicsAnimator(AnimationTimeline timeline) {
        this.timeline = timeline;
    }

    // ------------------------------------------------------------------
    // Spring Animation
    // ------------------------------------------------------------------

    /**
     * Start a spring animation from {@code from} to {@code to} with the
     * given configuration. Starting velocity is zero.
     *
     * @param property name identifying this property
     * @param from     initial value
     * @param to       target value
     * @param config   spring parameters
     * @return timeline ID
     */
    public int animateSpring(String property, float from, float to,
                             SpringConfig config) {
        return animateSpringWithVelocity(property, from, 0f, to, config);
    }

    /**
     * Start a spring animation with an explicit initial velocity.
     *
     * @param property name identifying this property
     * @param from     initial value
     * @param velocity starting velocity (units per second)
     * @param to       target value
     * @param config   spring parameters
     * @return timeline ID
     */
    public int animateSpringWithVelocity(String property, float from,
                                         float velocity, float to,
                                         SpringConfig config) {
        // The timeline only carries the value for rendering. The keyframe sets the starting value,
        // and tick() overwrites it each step through setDynamicValue.
        int timelineId = timeline.createTimeline();
        List<AnimationTimeline.TimelineKeyframe> kfs = List.of(
                new AnimationTimeline.TimelineKeyframe(0, from));
        int trackId = timeline.addTrack(timelineId,
                AnimationTimeline.AnimatedProperty.CUSTOM, kfs);
        // Unbounded duration with endless repeat keeps the timeline running until the simulation
        // reaches rest, because the physics, not the timeline, decides when the motion ends.
        timeline.setDuration(timelineId, Long.MAX_VALUE);
        timeline.setRepeatCount(timelineId, -1); // loop indefinitely

        PhysicsState state = new PhysicsState(
                property, from, velocity, to, config, timelineId, trackId);
        // Registered before play(), so a tick running on another thread always finds the state for
        // a playing timeline.
        states.put(timelineId, state);
        timeline.play(timelineId);

        return timelineId;
    }

    // ------------------------------------------------------------------
    // Damping Animation
    // ------------------------------------------------------------------

    /**
     * Animate a damping/decay curve from {@code initial} toward {@code 0}.
     * Useful for scroll momentum, friction, or decay effects.
     *
     * @param property  name identifying this property
     * @param initial   starting amplitude
     * @param decayRate decay rate (higher = faster decay)
     * @return timeline ID
     */
    public int animateDamping(String property, float initial, float decayRate) {
        int timelineId = timeline.createTimeline();
        List<AnimationTimeline.TimelineKeyframe> kfs = List.of(
                new AnimationTimeline.TimelineKeyframe(0, initial));
        int trackId = timeline.addTrack(timelineId,
                AnimationTimeline.AnimatedProperty.CUSTOM, kfs);
        timeline.setDuration(timelineId, Long.MAX_VALUE);
        timeline.setRepeatCount(timelineId, -1);

        // A critically damped spring toward 0 decays without overshoot
        SpringConfig config = new SpringConfig(decayRate, 2f * (float) Math.sqrt(decayRate), 1f);
        PhysicsState state = new PhysicsState(
                property, initial, 0.0, 0.0, config, timelineId, trackId);
        states.put(timelineId, state);
        timeline.play(timelineId);

        return timelineId;
    }

    // ------------------------------------------------------------------
    // Inertia Animation
    // ------------------------------------------------------------------

    /**
     * Animate an inertia curve with a given velocity and friction.
     * Useful for scroll-wheel momentum.
     *
     * @param property  name identifying this property
     * @param velocity  initial velocity
     * @param friction  deceleration factor (per second)
     * @return timeline ID
     */
    public int animateInertia(String property, float velocity, float friction) {
        // Inertia starts at position 0 with the given velocity and target 0, so the value moves
        // away from 0 only through its initial velocity.
        int timelineId = timeline.createTimeline();
        List<AnimationTimeline.TimelineKeyframe> kfs = List.of(
                new AnimationTimeline.TimelineKeyframe(0, 0.0));
        int trackId = timeline.addTrack(timelineId,
                AnimationTimeline.AnimatedProperty.CUSTOM, kfs);
        timeline.setDuration(timelineId, Long.MAX_VALUE);
        timeline.setRepeatCount(timelineId, -1);

        // Use a damped spring with zero stiffness and an initial velocity
        SpringConfig config = new SpringConfig(0f, friction, 1f);
        PhysicsState state = new PhysicsState(
                property, 0.0, velocity, 0.0, config, timelineId, trackId);
        states.put(timelineId, state);
        timeline.play(timelineId);

        return timelineId;
    }

    // ------------------------------------------------------------------
    // Overscroll
    // ------------------------------------------------------------------

    /**
     * Apply overscroll past {@code max}, auto-springing back when released.
     *
     * @param property name identifying this property
     * @param current  current (possibly over-extended) value
     * @param max      maximum allowed value
     * @param springbackStiffness spring constant for the snap-back
     * @return timeline ID
     */
    public int applyOverscroll(String property, float current, float max,
                               float springbackStiffness) {
        int timelineId = timeline.createTimeline();
        List<AnimationTimeline.TimelineKeyframe> kfs = List.of(
                new AnimationTimeline.TimelineKeyframe(0, current));
        int trackId = timeline.addTrack(timelineId,
                AnimationTimeline.AnimatedProperty.CUSTOM, kfs);
        timeline.setDuration(timelineId, Long.MAX_VALUE);
        timeline.setRepeatCount(timelineId, -1);

        // Damping scales with stiffness at 15 %. For example, k = 200 gives c = 30, a damping
        // ratio of 30 / (2 * sqrt(200)), about 1.06, so the snap-back is close to critically
        // damped.
        SpringConfig config = new SpringConfig(
                springbackStiffness, springbackStiffness * 0.15f, 1f);

        // Target is the clamped max
        double target = Math.abs(current) > Math.abs(max) ? Math.copySign(max, current) : current;

        // Overscroll always starts with zero velocity, so the spring alone pulls the value back.
        PhysicsState state = new PhysicsState(
                property, current, 0.0, target, config, timelineId, trackId);
        states.put(timelineId, state);
        timeline.play(timelineId);

        return timelineId;
    }

    // ------------------------------------------------------------------
    // Query
    // ------------------------------------------------------------------

    /**
     * Check whether a physics animation has come to rest.
     *
     * @param timelineId timeline to check
     * @return {@code true} if the animation has come to rest or is unknown
     */
    public boolean isAtRest(int timelineId) {
        PhysicsState state = states.get(timelineId);
        // An unknown ID counts as at rest, which also covers animations already removed by tick()
        // or stopAnimation.
        if (state == null) return true;
        return state.atRest;
    }

    // ------------------------------------------------------------------
    // Tick (physics integration)
    // ------------------------------------------------------------------

    /**
     * Advance all physics simulations by one fixed timestep.
     */
    public void tick() {
        // The step is fixed and does not measure elapsed time, so the physics speed follows the
        // call rate. Calling tick() more than about 60 times per second makes motion faster.
        float dt = 0.016f; // ~60 FPS reference timestep

        // Semi-implicit Euler: velocity is updated first and the new velocity moves the position.
        // For example, from 0 toward 100 with k = 150 and m = 1, the first tick gives a = 15000, v
        // = 240 and position 3.84.
        for (Map.Entry<Integer, PhysicsState> entry : states.entrySet()) {
            PhysicsState state = entry.getValue();
            if (state.atRest) {
                continue;
            }

            // Spring force: F = -k * (x - target)
            double force = -state.config.stiffness() * (state.position - state.target);
            // Damping force: F_d = -c * v
            double dampingForce = -state.config.damping() * state.velocity;
            // Acceleration: a = F / m
            double acceleration = (force + dampingForce) / state.config.mass();

            // Euler integration
            state.velocity += acceleration * dt;
            // Uses the velocity just updated above. Using the old velocity instead would make
            // stiff springs gain energy and diverge.
            state.position += state.velocity * dt;

            // Update the timeline track
            timeline.setDynamicValue(state.timelineId, state.trackId, state.position);

            // Check rest condition; free motion (zero stiffness) rests wherever it stops
            if (state.config.stiffness() == 0f) state.target = state.position;
            double velocityThreshold = 0.01;
            // Both limits must hold at once. A value passing through the target at speed, or
            // stalled away from it, does not count as at rest.
            double positionThreshold = 0.01;
            if (Math.abs(state.velocity) < velocityThreshold
                    && Math.abs(state.position - state.target) < positionThreshold) {
                // Snaps exactly onto the target and pushes that value to the timeline, so the last
                // rendered value equals the target and not a point within 0.01 of it.
                state.position = state.target;
                state.velocity = 0.0;
                state.atRest = true;
                timeline.setDynamicValue(state.timelineId, state.trackId, state.target);
                timeline.stop(state.timelineId);
            }
        }

        // Clean up resting animations once their timeline time passes 0.5
        states.entrySet().removeIf(entry -> entry.getValue().atRest
                && timeline.getTimelineTime(entry.getKey()) > 0.5f);
    }

    /**
     * Get the current physics position for a timeline.
     *
     * @param timelineId timeline ID
     * @return current position, or 0 if not found
     */
    public double getPosition(int timelineId) {
        PhysicsState state = states.get(timelineId);
        if (state == null) return 0.0;
        // Returns 0 when the ID is unknown, which cannot be told apart from a real position of 0.
        // Use isAtRest to tell a removed animation from one still running.
        return state.position;
    }

    /**
     * Get the property name associated with a physics animation.
     *
     * @param timelineId timeline ID
     * @return property name, or {@code null}
     */
    public String getActiveProperty(int timelineId) {
        PhysicsState state = states.get(timelineId);
        if (state == null) return null;
        return state.property;
    }

    /**
     * Stop and remove a physics animation.
     *
     * @param timelineId timeline to stop
     */
    public void stopAnimation(int timelineId) {
        // Removes the state before stopping the timeline, so a concurrent tick() does not push one
        // more value into a stopped timeline.
        states.remove(timelineId);
        timeline.stop(timelineId);
    }

    /**
     * Get count of active physics animations.
     */
    public int getActiveAnimationCount() {
        return states.size();
    }
}
