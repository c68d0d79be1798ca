package com.mivetix.ui.animation.sequence;

import com.mivetix.ui.animation.timeline.AnimationTimeline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

/**
 * Coordinates groups of animations with different execution patterns —
 * sequential, parallel, conditional, loop, ping-pong, and randomized.
 *
 * <p>Created per-system instance. Uses an {@link AnimationTimeline}
 * internally to manage individual timeline entries.</p>
 *
 * <h2>Execution modes</h2>
 * <ul>
 *   <li>{@link ExecutionMode#SEQUENTIAL} — animations play one after another</li>
 *   <li>{@link ExecutionMode#PARALLEL} — all animations start simultaneously</li>
 *   <li>{@link ExecutionMode#CONDITIONAL} — starts only if condition returns true</li>
 *   <li>{@link ExecutionMode#LOOP} — loops the sequence indefinitely</li>
 *   <li>{@link ExecutionMode#PING_PONG} — plays forward then backward</li>
 *   <li>{@link ExecutionMode#RANDOMIZED} — shuffles animation order each play</li>
 * </ul>
 */
public final class SequencePlayer {

    // ------------------------------------------------------------------
    // Types
    // ------------------------------------------------------------------

    /** Execution pattern for an animation group. */
    public enum ExecutionMode {
        /**
         * Only SEQUENTIAL, LOOP and PING_PONG step through timelines in order. PARALLEL,
         * CONDITIONAL and RANDOMIZED start every timeline at once and do not set currentStep.
         */
        SEQUENTIAL, PARALLEL, CONDITIONAL, LOOP, PING_PONG, RANDOMIZED
    }

    /**
     * A group of animations with a defined execution pattern.
     */
    public static final class AnimationGroup {
        private final int id;
        private final List<Integer> timelineIds;
        private final ExecutionMode executionMode;
        private final Runnable completionCallback;
        private final Supplier<Boolean> conditionalCheck;

        // Mutable state
        private volatile int currentStep;
        /**
         * Volatile because timeline completion callbacks may read and write these flags on another
         * thread than the one calling playGroup or stopGroup.
         */
        private volatile boolean playing;
        private volatile boolean forward; // for PING_PONG
        private volatile boolean finished;

        AnimationGroup(int id, ExecutionMode mode) {
            this(id, mode, null, null);
        }

        AnimationGroup(int id, ExecutionMode mode, Runnable completionCallback,
                       Supplier<Boolean> conditionalCheck) {
            this.id = id;
            this.executionMode = mode;
            this.completionCallback = completionCallback;
            this.conditionalCheck = conditionalCheck;
            // Synchronized because timelines can be added or removed while completion callbacks
            // read the list by index.
            this.timelineIds = Collections.synchronizedList(new ArrayList<>());
            this.forward = true;
        }

        public int id() { return id; }
        /**
         * Returns a snapshot, so callers cannot change the group's membership except through
         * SequencePlayer.
         */
        public List<Integer> timelineIds() { return List.copyOf(timelineIds); }
        public ExecutionMode executionMode() { return executionMode; }
        public Runnable completionCallback() { return completionCallback; }
        public Supplier<Boolean> conditionalCheck() { return conditionalCheck; }
        public int currentStep() { return currentStep; }
        public boolean isPlaying() { return playing; }
        public boolean isFinished() { return finished; }

        void addTimeline(int timelineId) { timelineIds.add(timelineId); }
        void removeTimeline(int timelineId) { timelineIds.remove(Integer.valueOf(timelineId)); }
    }

    // ------------------------------------------------------------------
    // Fields
    // ------------------------------------------------------------------

    private final AnimationTimeline timeline;
    private final Map<Integer, AnimationGroup> groups = new ConcurrentHashMap<>();
    private final AtomicInteger nextGroupId = new AtomicInteger(0);

    // ------------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------------

    /**
     * @param timeline shared animation timeline used for rendering
     */
    public SequencePlayer(AnimationTimeline timeline) {
        this.timeline = timeline;
    }

    // ------------------------------------------------------------------
    // Group Management
    // ------------------------------------------------------------------

    /**
     * Create a new animation group with the given execution mode.
     *
     * @param mode execution pattern for the group
     * @return group ID
     */
    public int createSequence(ExecutionMode mode) {
        int id = nextGroupId.getAndIncrement();
        groups.put(id, new AnimationGroup(id, mode));
        return id;
    }

    /**
     * Add a timeline to an existing group.
     *
     * @param groupId    group to add to
     * @param timelineId timeline to add
     */
    public void addToGroup(int groupId, int timelineId) {
        AnimationGroup group = getGroupOrThrow(groupId);
        group.addTimeline(timelineId);
    }

    /**
     * Remove a timeline from an existing group.
     *
     * @param groupId    group to remove from
     * @param timelineId timeline to remove
     */
    public void removeFromGroup(int groupId, int timelineId) {
        AnimationGroup group = getGroupOrThrow(groupId);
        group.removeTimeline(timelineId);
    }

    // ------------------------------------------------------------------
    // Playback
    // ------------------------------------------------------------------

    /**
     * Play a group's animation sequence according to its execution mode.
     *
     * @param groupId group to play
     */
    public void playGroup(int groupId) {
        AnimationGroup group = getGroupOrThrow(groupId);
        // An empty group stays in its previous playing and finished state and runs no completion
        // callback.
        if (group.timelineIds.isEmpty()) return;

        group.playing = true;
        group.finished = false;
        group.forward = true;

        switch (group.executionMode) {
            case SEQUENTIAL -> playSequentialStep(group, 0);
            case PARALLEL -> playAllTracked(group, group.timelineIds());
            case CONDITIONAL -> {
                // A missing condition counts as false, so the group finishes at once without
                // playing anything and without running its completion callback.
                if (group.conditionalCheck != null && group.conditionalCheck.get()) {
                    playAllTracked(group, group.timelineIds());
                } else {
                    group.playing = false;
                    group.finished = true;
                }
            }
            case LOOP -> {
                group.currentStep = 0;
                playSequentialStep(group, 0);
            }
            case PING_PONG -> {
                group.currentStep = 0;
                playSequentialStep(group, 0);
            }
            case RANDOMIZED -> {
                List<Integer> shuffled = new ArrayList<>(group.timelineIds);
                // The order is shuffled, but all timelines still start in the same loop, so the
                // shuffle only changes the order of the play() calls.
                Collections.shuffle(shuffled);
                playAllTracked(group, shuffled);
            }
        }
    }

    /**
     * Play a single animation step in sequential mode, then advance to the
     * next step.
     */
    private void playSequentialStep(AnimationGroup group, int step) {
        // Checked so that a paused or stopped group does not start its next step when a late
        // completion fires.
        if (!group.playing) return;
        if (step >= group.timelineIds.size()) {
            handleGroupComplete(group);
            return;
        }

        group.currentStep = step;
        int tid = group.timelineIds.get(step);
        timeline.play(tid);

        // Register completion callback to advance to next step
        timeline.onComplete(tid, () -> {
            AnimationGroup current = live(group);
            if (!current.playing) return;

            if (current.executionMode == ExecutionMode.SEQUENTIAL ||
                current.executionMode == ExecutionMode.PING_PONG) {
                int nextStep = step + 1;
                if (nextStep >= current.timelineIds.size()) {
                    handleGroupComplete(current);
                } else {
                    playSequentialStep(current, nextStep);
                }
            } else if (current.executionMode == ExecutionMode.LOOP) {
                // Wraps to 0 after the last timeline, so a full pass ends the loop. For example,
                // with 3 timelines, step 2 leads to (2 + 1) % 3 = 0.
                int nextStep = (step + 1) % current.timelineIds.size();
                if (nextStep == 0) {
                    // Loop complete; handleGroupComplete restarts from step 0
                    handleGroupComplete(current);
                } else {
                    playSequentialStep(current, nextStep);
                }
            }
        });
    }

    /**
     * Handle the end of a pass — start the reverse pass for PING_PONG,
     * restart LOOP, otherwise mark the group finished and invoke the callback.
     */
    private void handleGroupComplete(AnimationGroup group) {
        if (group.executionMode == ExecutionMode.PING_PONG) {
            // After forward pass, play in reverse
            group.forward = !group.forward;
            // The reverse pass starts at size - 2 because the last timeline has just played at the
            // end of the forward pass. For example, with 4 timelines it plays 2, 1, 0. A
            // single-timeline group has no reverse pass and finishes at once.
            if (!group.forward && group.timelineIds.size() >= 2) {
                // Reverse: play steps in reverse order
                group.currentStep = group.timelineIds.size() - 2;
                playSequentialStepReverse(group, group.currentStep);
                return;
            }
        }

        // A LOOP group never reaches finished here while it is playing. Only stopGroup or
        // pauseGroup ends it.
        if (group.executionMode == ExecutionMode.LOOP && group.playing) {
            // Restart the loop
            playSequentialStep(group, 0);
            return;
        }

        group.finished = true;
        group.playing = false;

        if (group.completionCallback != null) {
            group.completionCallback.run();
        }
    }

    /**
     * Play a single animation step in reverse (for PING_PONG).
     */
    private void playSequentialStepReverse(AnimationGroup group, int step) {
        // Running out of steps in reverse calls handleGroupComplete again, which flips forward
        // back to true and then marks the group finished.
        if (!group.playing || step < 0) {
            handleGroupComplete(group);
            return;
        }

        group.currentStep = step;
        int tid = group.timelineIds.get(step);
        timeline.play(tid);

        timeline.onComplete(tid, () -> {
            AnimationGroup current = live(group);
            if (!current.playing) return;
            int nextStep = step - 1;
            if (nextStep < 0) {
                handleGroupComplete(current);
            } else {
                playSequentialStepReverse(current, nextStep);
            }
        });
    }

    // ------------------------------------------------------------------
    // Control
    // ------------------------------------------------------------------

    /**
     * Pause all animations in a group.
     *
     * @param groupId group to pause
     */
    public void pauseGroup(int groupId) {
        AnimationGroup group = getGroupOrThrow(groupId);
        // Clearing playing makes any pending completion handler return without moving on.
        // playGroup later restarts from the first step, not the paused one.
        group.playing = false;
        for (int tid : group.timelineIds) {
            timeline.pause(tid);
        }
    }

    /**
     * Stop all animations in a group and reset to initial state.
     *
     * @param groupId group to stop
     */
    public void stopGroup(int groupId) {
        AnimationGroup group = getGroupOrThrow(groupId);
        group.playing = false;
        group.finished = true;
        group.currentStep = 0;
        group.forward = true;

        for (int tid : group.timelineIds) {
            timeline.stop(tid);
        }
    }

    /**
     * Get progress of a group (0.0 to 1.0) based on completed steps /
     * total steps.
     *
     * @param groupId group to query
     * @return progress fraction [0.0, 1.0]
     */
    public double getGroupProgress(int groupId) {
        AnimationGroup group = getGroupOrThrow(groupId);
        if (group.timelineIds.isEmpty()) return 0.0;
        if (group.finished) return 1.0;

        int total = group.timelineIds.size();
        double stepWeight = 1.0 / total;
        // Progress is completed steps plus the current timeline's time, scaled by the weight of
        // one step. For example, with 4 steps, currentStep 2 and time 0.5, progress is 0.5 + 0.125
        // = 0.625. Reverse PING_PONG steps count down, so progress drops during the reverse pass.
        double progress = group.currentStep * stepWeight;

        // Add partial progress from the current step if it is in range
        if (group.currentStep < total) {
            int tid = group.timelineIds.get(group.currentStep);
            float tlTime = timeline.getTimelineTime(tid);
            progress += tlTime * stepWeight;
        }

        // Clamped because the timeline time may go above 1, which would push progress past the
        // last step.
        return Math.clamp(progress, 0.0, 1.0);
    }

    /**
     * Set or replace the completion callback for a group.
     *
     * @param groupId  group to configure
     * @param callback runnable to execute when the group finishes
     */
    public void setGroupCompletionCallback(int groupId, Runnable callback) {
        AnimationGroup group = groups.get(groupId);
        if (group == null) {
            throw new IllegalArgumentException("Group not found: " + groupId);
        }
        // AnimationGroup fields are final except mutable state, so recreate
        AnimationGroup replacement = new AnimationGroup(
                group.id(), group.executionMode(), callback,
                group.conditionalCheck());
        replacement.timelineIds.addAll(group.timelineIds);
        replacement.currentStep = group.currentStep;
        replacement.playing = group.playing;
        replacement.forward = group.forward;
        replacement.finished = group.finished;
        groups.put(groupId, replacement);
    }

    // ------------------------------------------------------------------
    // Query
    // ------------------------------------------------------------------

    /**
     * Get IDs of all currently playing groups.
     *
     * @return list of active group IDs
     */
    public List<Integer> getActiveSequences() {
        List<Integer> active = new ArrayList<>();
        for (Map.Entry<Integer, AnimationGroup> entry : groups.entrySet()) {
            // Reads playing without locking, so the list is a snapshot that may already be out of
            // date when returned.
            if (entry.getValue().playing) {
                active.add(entry.getKey());
            }
        }
        return active;
    }

    /**
     * Get a group by ID.
     *
     * @param groupId group ID
     * @return the group, or {@code null} if not found
     */
    public AnimationGroup getGroup(int groupId) {
        return groups.get(groupId);
    }

    /**
     * Remove a group.
     *
     * @param groupId group to remove
     */
    public void removeGroup(int groupId) {
        // Only forgets the group. Its timelines are neither stopped nor removed from the shared
        // timeline.
        groups.remove(groupId);
    }

    // ------------------------------------------------------------------
    // Helper
    // ------------------------------------------------------------------

    private AnimationGroup getGroupOrThrow(int groupId) {
        AnimationGroup group = groups.get(groupId);
        if (group == null) {
            throw new IllegalArgumentException("Group not found: " + groupId);
        }
        return group;
    }

    private AnimationGroup live(AnimationGroup group) {
        return groups.getOrDefault(group.id, group);
    }

    private void playAllTracked(AnimationGroup group, List<Integer> tids) {
        AtomicInteger remaining = new AtomicInteger(tids.size());
        for (int tid : tids) {
            timeline.play(tid);
            timeline.onComplete(tid, () -> {
                AnimationGroup current = live(group);
                if (current.playing && remaining.decrementAndGet() == 0) {
                    handleGroupComplete(current);
                }
            });
        }
    }
}
