package com.mivetix.ui.animation.timeline;

import com.mivetix.ui.animation.Animation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Timeline-based animation system for complex animations.
 * <p>
 * Each timeline contains multiple independent tracks, each animating a
 * specific property of a UI element (position, rotation, opacity, etc.)
 * using a set of keyframes. Timelines can be played, paused, stopped,
 * seeked, and repeated.
 * <p>
 * Keyframes support value interpolation via the {@link com.mivetix.ui.animation.Animation.EasingType}
 * enum and optional arrival callbacks that fire when the timeline passes
 * through or reaches a keyframe's time position.
 */
public final class AnimationTimeline {

    // ---------------------------------------------------------------
    // Animatable properties
    // ---------------------------------------------------------------

    /**
     * Properties that can be animated by a timeline track.
     * Any track's value can also be overridden directly via
     * {@link #setDynamicValue(int, int, double)}.
     */
    public enum AnimatedProperty {
        POSITION_X, POSITION_Y, POSITION_Z,
        SCALE_X, SCALE_Y,
        ROTATION,
        OPACITY,
        COLOR_R, COLOR_G, COLOR_B,
        BLUR,
        SHADOW,
        CUSTOM
    }

    /**
     * How a timeline repeats when it reaches a repeat boundary.
     */
    public enum RepeatMode {
        /** Restart from the beginning (0.0 → 1.0). */
        NORMAL,
        /** Alternate direction: forward then reversed each cycle. */
        REVERSE
    }

    // ---------------------------------------------------------------
    // Data types
    // ---------------------------------------------------------------

    /**
     * A single keyframe within a timeline track.
     *
     * @param time            normalised time in {@code [0.0, 1.0]}
     * @param value           the animated property value at this time
     * @param interpolation   easing curve used for transitions that start
     *                        at this keyframe
     * @param arrivalCallback  optional zero-arg callback fired when playback
     *                         passes through or reaches this keyframe
     * @param metadata        arbitrary key-value metadata
     */
    public record TimelineKeyframe(
        float time,
        double value,
        Animation.EasingType interpolation,
        Runnable arrivalCallback,
        Map<String, Object> metadata
    ) {
        public TimelineKeyframe {
            // Times outside [0, 1] are clamped instead of rejected, so two keyframes can end up
            // sharing 0 or 1.
            time = Math.clamp(time, 0.0f, 1.0f);
            Objects.requireNonNull(interpolation, "interpolation must not be null");
            if (metadata == null) {
                // A null metadata map becomes an empty map, so readers never see null.
                metadata = Map.of();
            }
        }

        public TimelineKeyframe(float time, double value, Animation.EasingType interpolation) {
            this(time, value, interpolation, null, Map.of());
        }

        public TimelineKeyframe(float time, double value) {
            this(time, value, Animation.EasingType.LINEAR, null, Map.of());
        }
    }

    /**
     * A single track within a timeline animating one property.
     *
     * @param id            unique track identifier
     * @param property      the animated property
     * @param keyframes     sorted list of keyframes (by time)
     * @param enabled       whether this track is evaluated
     * @param durationMs    duration reference for the track (may match timeline duration)
     * @param repeatCount   number of repeats (-1 = infinite)
     * @param repeatMode    how the track repeats
     */
    public record TimelineTrack(
        int id,
        AnimatedProperty property,
        List<TimelineKeyframe> keyframes,
        boolean enabled,
        long durationMs,
        int repeatCount,
        RepeatMode repeatMode
    ) {
        public TimelineTrack {
            Objects.requireNonNull(property, "property must not be null");
            Objects.requireNonNull(keyframes, "keyframes must not be null");
            if (keyframes.isEmpty()) {
                throw new IllegalArgumentException("keyframes must not be empty");
            }
            if (durationMs <= 0) {
                throw new IllegalArgumentException("durationMs must be positive");
            }
            // The list is copied into an immutable list, so later changes to the caller's list do
            // not change the track.
            keyframes = List.copyOf(keyframes);
        }
    }

    // ---------------------------------------------------------------
    // Instance state
    // ---------------------------------------------------------------

    private enum PlayState { STOPPED, PLAYING, PAUSED }

    /** Internal mutable state per timeline. */
    private static final class TimelineState {
        final int id;
        final Map<Integer, TimelineTrack> tracks = new ConcurrentHashMap<>();
        volatile long durationMs = 1000;
        volatile int repeatCount = 0;
        volatile RepeatMode repeatMode = RepeatMode.NORMAL;
        volatile PlayState state = PlayState.STOPPED;
        volatile long startTimeRealMs;     // wall-clock when play started
        volatile long pausedAtRealMs;      // wall-clock when paused
        volatile float currentTime = 0.0f; // normalised [0,1]
        volatile int completedRepeats = 0;
        volatile boolean reverseDirection = false;
        volatile int trackIdCounter = 0;

        TimelineState(int id) { this.id = id; }
    }

    private final AtomicInteger nextTimelineId = new AtomicInteger(0);
    private final AtomicInteger nextTrackId = new AtomicInteger(0);
    private final Map<Integer, TimelineState> timelines = new ConcurrentHashMap<>();
    private final Map<Integer, Runnable> completionCallbacks = new ConcurrentHashMap<>();
    private final Map<Integer, Map<Integer, Double>> dynamicValues = new ConcurrentHashMap<>();

    // ---------------------------------------------------------------
    // Public API
    // ---------------------------------------------------------------

    /**
     * Creates a new, empty timeline.
     *
     * @return the integer handle identifying this timeline
     */
    public int createTimeline() {
        int id = nextTimelineId.getAndIncrement();
        timelines.put(id, new TimelineState(id));
        return id;
    }

    /**
     * Adds a keyframe track to a timeline. Keyframes are sorted by time
     * automatically. The track inherits the timeline's duration, repeat
     * count, and repeat mode.
     *
     * @param timelineId  the timeline to add the track to
     * @param property    the property this track animates
     * @param keyframes   the keyframe list (will be sorted by time)
     * @return the integer handle identifying this track
     * @throws IllegalArgumentException if timeline not found
     */
    public int addTrack(int timelineId, AnimatedProperty property,
            List<TimelineKeyframe> keyframes) {
        TimelineState tl = getTimelineOrThrow(timelineId);
        Objects.requireNonNull(property, "property must not be null");
        Objects.requireNonNull(keyframes, "keyframes must not be null");
        if (keyframes.isEmpty()) {
            throw new IllegalArgumentException("keyframes must not be empty");
        }
        // The sort works on a copy, so the caller's list is left unchanged. The sort is stable, so
        // keyframes with equal times keep their given order.
        List<TimelineKeyframe> sorted = new ArrayList<>(keyframes);
        sorted.sort(Comparator.comparingDouble(TimelineKeyframe::time));
        // Track ids count per timeline and are not thread-safe across concurrent adds.
        int trackId = tl.trackIdCounter++;
        // The track copies the timeline's duration and repeat settings when it is added. Later
        // setDuration or setRepeatCount calls do not change existing tracks.
        TimelineTrack track = new TimelineTrack(
            trackId, property, sorted, true,
            tl.durationMs, tl.repeatCount, tl.repeatMode);
        tl.tracks.put(trackId, track);
        return trackId;
    }

    /**
     * Removes a track from a timeline.
     *
     * @param timelineId  the timeline to remove the track from
     * @param trackId     the track to remove
     */
    public void removeTrack(int timelineId, int trackId) {
        TimelineState tl = getTimelineOrThrow(timelineId);
        tl.tracks.remove(trackId);
        // Removing a track also drops its dynamic override, so a new track with a reused id does
        // not inherit it.
        Map<Integer, Double> dyn = dynamicValues.get(timelineId);
        if (dyn != null) {
            dyn.remove(trackId);
        }
    }

    /**
     * Sets the total duration of a timeline in milliseconds.
     *
     * @param timelineId  the timeline
     * @param ms          the duration in milliseconds (must be &gt; 0)
     */
    public void setDuration(int timelineId, long ms) {
        TimelineState tl = getTimelineOrThrow(timelineId);
        if (ms <= 0) {
            throw new IllegalArgumentException("durationMs must be positive");
        }
        tl.durationMs = ms;
    }

    /**
     * Sets the repeat count for a timeline.
     *
     * @param timelineId  the timeline
     * @param count       number of repeats ({@code 0} = play once, {@code -1} = infinite)
     */
    public void setRepeatCount(int timelineId, int count) {
        TimelineState tl = getTimelineOrThrow(timelineId);
        tl.repeatCount = count;
    }

    /**
     * Plays a timeline from the beginning, resetting its position,
     * completed repeats and direction.
     *
     * @param timelineId  the timeline to play
     */
    public void play(int timelineId) {
        TimelineState tl = getTimelineOrThrow(timelineId);
        tl.state = PlayState.PLAYING;
        tl.startTimeRealMs = System.currentTimeMillis();
        tl.currentTime = 0.0f;
        tl.completedRepeats = 0;
        tl.reverseDirection = false;
    }

    /**
     * Pauses a timeline, preserving its current position.
     *
     * @param timelineId  the timeline to pause
     */
    public void pause(int timelineId) {
        TimelineState tl = getTimelineOrThrow(timelineId);
        if (tl.state == PlayState.PLAYING) {
            tl.state = PlayState.PAUSED;
            // Resuming is only possible through play, which restarts from 0. This saved pause time
            // is not used by any code here.
            tl.pausedAtRealMs = System.currentTimeMillis();
        }
    }

    /**
     * Stops a timeline and resets its position to the beginning.
     *
     * @param timelineId  the timeline to stop
     */
    public void stop(int timelineId) {
        TimelineState tl = getTimelineOrThrow(timelineId);
        tl.state = PlayState.STOPPED;
        tl.currentTime = 0.0f;
        tl.completedRepeats = 0;
        tl.reverseDirection = false;
    }

    /**
     * Seeks to a specific normalised time and evaluates tracks at that position.
     *
     * @param timelineId  the timeline
     * @param time        the normalised time in {@code [0.0, 1.0]}
     */
    public void seek(int timelineId, float time) {
        TimelineState tl = getTimelineOrThrow(timelineId);
        float clamped = Math.clamp(time, 0.0f, 1.0f);
        tl.currentTime = clamped;

        // If playing, adjust start time so the timeline "thinks" it is at this position
        if (tl.state == PlayState.PLAYING) {
            // The start time is moved back by the seeked fraction of the duration (mirrored when
            // reversed), so the next tick's elapsed time maps back to this position. For example,
            // a forward seek to 0.4 on 2000 ms sets the start 800 ms ago. A paused timeline keeps
            // its old start time.
            float elapsedFraction = tl.reverseDirection ? 1.0f - clamped : clamped;
            tl.startTimeRealMs = System.currentTimeMillis() - (long) (elapsedFraction * tl.durationMs);
        }

        // Fire callbacks of keyframes located at the seek position
        for (TimelineTrack track : tl.tracks.values()) {
            for (TimelineKeyframe kf : track.keyframes()) {
                // A seek fires every keyframe within 0.001 of the target, even on disabled tracks
                // and whatever the state.
                if (Math.abs(kf.time() - clamped) < 0.001f && kf.arrivalCallback() != null) {
                    kf.arrivalCallback().run();
                }
            }
        }
    }

    /**
     * Returns the interpolated value of a specific track at the given
     * normalised time, using the keyframes defined on that track.
     * <p>
     * If the track has dynamic values set, the dynamic value takes priority.
     *
     * @param timelineId  the timeline
     * @param trackId     the track to evaluate
     * @param time        the normalised time position {@code [0.0, 1.0]}
     * @return the interpolated property value
     */
    public double getValue(int timelineId, int trackId, float time) {
        TimelineState tl = timelines.get(timelineId);
        if (tl == null) return 0.0;

        // Dynamic value takes priority
        Map<Integer, Double> dyn = dynamicValues.get(timelineId);
        if (dyn != null) {
            Double dynamicVal = dyn.get(trackId);
            if (dynamicVal != null) {
                return dynamicVal;
            }
        }

        TimelineTrack track = tl.tracks.get(trackId);
        // A disabled or unknown track reads as 0.0 rather than failing.
        if (track == null || !track.enabled()) return 0.0;

        List<TimelineKeyframe> keyframes = track.keyframes();
        float clampedTime = Math.clamp(time, 0.0f, 1.0f);

        // Find the two surrounding keyframes
        TimelineKeyframe prev = null;
        TimelineKeyframe next = null;
        for (TimelineKeyframe kf : keyframes) {
            // Keyframes are sorted by time. prev ends as the last one at or before t, and next as
            // the first one at or after t. With equal times the last duplicate becomes prev and
            // the first becomes next.
            if (kf.time() <= clampedTime) {
                prev = kf;
            }
            if (kf.time() >= clampedTime && next == null) {
                next = kf;
            }
        }

        if (prev == null && next == null) {
            return 0.0;
        }
        if (prev == null) {
            return next.value();
        }
        // When t lands exactly on a keyframe, prev and next are the same object, so that
        // keyframe's value is returned without easing.
        if (next == null || prev == next) {
            return prev.value();
        }

        // Compute local t between the two keyframes
        float range = next.time() - prev.time();
        // Two keyframes at the same time give a zero range. Returning prev avoids dividing by
        // zero.
        if (range <= 0.0f) {
            return prev.value();
        }
        // For example, keyframes at 0.2 and 0.6 with t = 0.5 give a localT of 0.75.
        float localT = (clampedTime - prev.time()) / range;

        // Apply easing to local_t
        float easedT = prev.interpolation().ease(localT);

        // Linear in value, with easing applied to the parameter
        return prev.value() + (next.value() - prev.value()) * easedT;
    }

    /**
     * Returns the current animated value of a specific track based on the
     * timeline's current playback position.
     * <p>
     * If the timeline is not found, returns 0.0.
     *
     * @param timelineId the timeline
     * @param trackId    the track to query
     * @return the current interpolated value
     */
    public double getCurrentValue(int timelineId, int trackId) {
        TimelineState tl = timelines.get(timelineId);
        if (tl == null) return 0.0;
        return getValue(timelineId, trackId, tl.currentTime);
    }

    /**
     * Returns whether a timeline is currently playing.
     *
     * @param timelineId the timeline to check
     * @return {@code true} if the timeline exists and is in the PLAYING state
     */
    public boolean isPlaying(int timelineId) {
        TimelineState tl = timelines.get(timelineId);
        return tl != null && tl.state == PlayState.PLAYING;
    }

    /**
     * Returns whether a timeline has finished all repeats.
     *
     * @param timelineId the timeline to check
     * @return {@code true} if the timeline does not exist, is stopped,
     *         or has completed all repeats
     */
    public boolean isFinished(int timelineId) {
        TimelineState tl = timelines.get(timelineId);
        if (tl == null) return true;
        if (tl.state == PlayState.STOPPED) return true;
        // Only a count of 0 at time 1.0 is seen as finished while still playing or paused. Other
        // finished timelines are reported through the STOPPED state.
        if (tl.repeatCount == 0 && tl.currentTime >= 1.0f) return true;
        return false;
    }

    /**
     * Returns a list of all playing or paused timeline IDs.
     *
     * @return list of playing or paused timeline handles
     */
    public List<Integer> getActiveTimelines() {
        List<Integer> active = new ArrayList<>();
        for (Map.Entry<Integer, TimelineState> entry : timelines.entrySet()) {
            if (entry.getValue().state == PlayState.PLAYING
                    || entry.getValue().state == PlayState.PAUSED) {
                active.add(entry.getKey());
            }
        }
        return active;
    }

    /**
     * Removes a timeline and cleans up all associated state.
     *
     * @param id the timeline to remove
     */
    public void removeTimeline(int id) {
        // The timeline's state, completion callback and dynamic values are all removed together.
        timelines.remove(id);
        completionCallbacks.remove(id);
        dynamicValues.remove(id);
    }

    /**
     * Sets a dynamic value for a track. This value
     * overrides keyframe interpolation and will be returned by
     * {@link #getValue(int, int, float)} and {@link #getCurrentValue(int, int)}
     * for as long as the dynamic value is set.
     *
     * @param timelineId  the timeline containing the track
     * @param trackId     the track
     * @param value       the dynamic value to set
     */
    public void setDynamicValue(int timelineId, int trackId, double value) {
        // The per-timeline map is created on first use, even for a timeline id that does not
        // exist.
        dynamicValues.computeIfAbsent(timelineId, k -> new ConcurrentHashMap<>())
            .put(trackId, value);
    }

    /**
     * Clears a dynamic value, allowing the track to resume keyframe-based
     * interpolation.
     *
     * @param timelineId  the timeline
     * @param trackId     the track
     */
    public void clearDynamicValue(int timelineId, int trackId) {
        Map<Integer, Double> dyn = dynamicValues.get(timelineId);
        if (dyn != null) {
            dyn.remove(trackId);
        }
    }

    /**
     * Registers a callback that fires when the timeline finishes all
     * repeats. Only one completion callback per timeline is supported;
     * registering a new one replaces the previous.
     *
     * @param timelineId  the timeline
     * @param callback    the completion callback
     */
    public void onComplete(int timelineId, Runnable callback) {
        completionCallbacks.put(timelineId, callback);
    }

    /**
     * Ticks all playing timelines, advancing their playback position,
     * handling repeat logic, and firing keyframe callbacks that have
     * been passed since the last tick.
     */
    public void tick() {
        long now = System.currentTimeMillis();

        for (TimelineState tl : timelines.values()) {
            if (tl.state != PlayState.PLAYING) {
                continue;
            }

            long elapsed = now - tl.startTimeRealMs;
            // Elapsed wall-clock time divided by the duration gives the position in the current
            // pass. For example, 250 ms into a 1000 ms timeline gives 0.25. The value can go past
            // 1.0 when ticks are late.
            float rawTime = (float) elapsed / tl.durationMs;

            if (tl.reverseDirection) {
                // Playing in reverse
                float revTime = 1.0f - rawTime;
                float prevTime = tl.currentTime;

                if (revTime <= 0.0f) {
                    tl.currentTime = 0.0f;
                    // Keyframes down to 0.0 must fire before the repeat handling may flip the
                    // direction or reset the time.
                    fireKeyframeCallbacks(tl, prevTime, 0.0f);
                    handleRepeatOrFinish(tl, now);
                } else {
                    tl.currentTime = revTime;
                    fireKeyframeCallbacks(tl, prevTime, revTime);
                }
            } else {
                // Playing forward
                float prevTime = tl.currentTime;

                if (rawTime >= 1.0f) {
                    tl.currentTime = 1.0f;
                    // Keyframes up to 1.0 must fire before the repeat resets the time to 0.0.
                    // Otherwise a keyframe at 1.0 would never be reached on the final pass.
                    fireKeyframeCallbacks(tl, prevTime, 1.0f);
                    handleRepeatOrFinish(tl, now);
                } else {
                    tl.currentTime = rawTime;
                    fireKeyframeCallbacks(tl, prevTime, rawTime);
                }
            }
        }
    }

    // ---------------------------------------------------------------
    // Private helpers
    // ---------------------------------------------------------------

    private void handleRepeatOrFinish(TimelineState tl, long now) {
        // Any negative count other than -1 is not treated as infinite. It goes to the finite
        // branch, where the timeline stops after the first pass.
        if (tl.repeatCount == -1) {
            // Infinite repeat
            tl.completedRepeats++;
            if (tl.repeatMode == RepeatMode.REVERSE) {
                // With REVERSE mode the direction flips on every pass, and the next pass starts
                // from the end it faces.
                tl.reverseDirection = !tl.reverseDirection;
            }
            tl.currentTime = tl.reverseDirection ? 1.0f : 0.0f;
            // The clock restarts at the moment the boundary was found, so time that overshot the
            // boundary in the late tick is dropped.
            tl.startTimeRealMs = now;
        } else {
            tl.completedRepeats++;
            // With repeatCount N, the pass runs N + 1 times here, counting the first play. So
            // 0 plays once, before the REVERSE extra pass below.
            if (tl.completedRepeats <= tl.repeatCount) {
                // Continue repeating
                if (tl.repeatMode == RepeatMode.REVERSE) {
                    tl.reverseDirection = !tl.reverseDirection;
                }
                tl.currentTime = tl.reverseDirection ? 1.0f : 0.0f;
                tl.startTimeRealMs = now;
            } else if (tl.repeatMode == RepeatMode.REVERSE && !tl.reverseDirection) {
                // One extra pass in reverse direction for REVERSE mode
                tl.reverseDirection = true;
                tl.currentTime = 1.0f;
                tl.startTimeRealMs = now;
            } else {
                // All repeats exhausted
                tl.currentTime = tl.reverseDirection ? 0.0f : 1.0f;
                tl.state = PlayState.STOPPED;
                tl.reverseDirection = false;

                // The callback is removed before it runs, so it fires once per registration. A
                // later play needs a new onComplete call.
                Runnable cb = completionCallbacks.remove(tl.id);
                if (cb != null) {
                    cb.run();
                }
            }
        }
    }

    private void fireKeyframeCallbacks(TimelineState tl, float prevTime, float newTime) {
        for (TimelineTrack track : tl.tracks.values()) {
            if (!track.enabled()) continue;
            for (TimelineKeyframe kf : track.keyframes()) {
                if (kf.arrivalCallback() == null) continue;
                float kfTime = kf.time();
                boolean crossed;
                // In reverse the time falls, so a keyframe counts as crossed when it lies between
                // the new time and the previous one. In both directions a keyframe exactly equal
                // to both times counts as crossed.
                if (tl.reverseDirection) {
                    crossed = (prevTime >= kfTime && newTime <= kfTime);
                } else {
                    crossed = (prevTime <= kfTime && newTime >= kfTime);
                }
                // Every crossed keyframe fires, however far the tick jumps past it.
                if (crossed) {
                    kf.arrivalCallback().run();
                }
            }
        }
    }

    /**
     * Returns the current normalised time of a timeline.
     *
     * @param timelineId  the timeline
     * @return the current normalised time, or 0.0 if not found
     */
    public float getTimelineTime(int timelineId) {
        TimelineState tl = timelines.get(timelineId);
        if (tl == null) return 0.0f;
        return tl.currentTime;
    }

    /**
     * Returns a track of a timeline.
     *
     * @param timelineId  the timeline
     * @param trackId     the track
     * @return the track, or {@code null} if not found
     */
    public TimelineTrack getTrack(int timelineId, int trackId) {
        TimelineState tl = timelines.get(timelineId);
        if (tl == null) return null;
        return tl.tracks.get(trackId);
    }

    /**
     * Returns all tracks of a timeline.
     *
     * @param timelineId  the timeline
     * @return immutable list of tracks, empty if the timeline is not found
     */
    public List<TimelineTrack> getTracks(int timelineId) {
        TimelineState tl = timelines.get(timelineId);
        if (tl == null) return List.of();
        return List.copyOf(tl.tracks.values());
    }

    /**
     * Returns the total number of timelines registered.
     *
     * @return timeline count
     */
    public int getTimelineCount() {
        return timelines.size();
    }

    private TimelineState getTimelineOrThrow(int timelineId) {
        TimelineState tl = timelines.get(timelineId);
        if (tl == null) {
            throw new IllegalArgumentException("Timeline not found: " + timelineId);
        }
        return tl;
    }
}
