/*
 * Keeps a registry of named transition definitions and turns a transition type into keyframe
 * tracks on a timeline obtained from AnimationTimeline. The constructor fills the registry with
 * thirteen built-in definitions, and registerTransition adds to it or replaces an entry by name.
 * executeTransition creates a timeline, sets its duration, adds tracks for the chosen type and
 * plays it at once. composeTransitions instead builds one unplayed timeline per definition and
 * hands them all to a sequential SequencePlayer group, which starts them in argument order.
 */
package com.mivetix.ui.animation.transition;

import com.mivetix.ui.animation.Animation;
import com.mivetix.ui.animation.sequence.SequencePlayer;
import com.mivetix.ui.animation.timeline.AnimationTimeline;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public final class TransitionEngine {

    private final AnimationTimeline timeline;
    private final SequencePlayer sequencePlayer;

    public enum TransitionType {
        FADE, SLIDE, SCALE, ZOOM, FLIP, CROSSFADE, MORPH, SHARED_ELEMENT
    }

    public enum Direction {
        LEFT, RIGHT, UP, DOWN, NONE
    }

    /**
     * Immutable description of a named transition; a blank or null name and a zero or negative
     * duration are rejected, while a null easing or direction falls back to a default.
     */
    public record TransitionDefinition(
            String name,
            TransitionType type,
            long duration,
            Animation.EasingType easing,
            Direction direction) {

        public TransitionDefinition {
            if (name == null || name.isBlank()) throw new IllegalArgumentException("name must not be blank");
            if (duration <= 0) throw new IllegalArgumentException("duration must be positive");
            // Reassigning the parameters inside a compact constructor works because the fields are
            // assigned from them only after this body runs, so a null easing is stored as
            // EASE_IN_OUT and a null direction as NONE.
            if (easing == null) easing = Animation.EasingType.EASE_IN_OUT;
            if (direction == null) direction = Direction.NONE;
        }

        /**
         * Shorthand for transitions that do not slide, using EASE_IN_OUT and Direction.NONE.
         */
        public TransitionDefinition(String name, TransitionType type, long duration) {
            this(name, type, duration, Animation.EasingType.EASE_IN_OUT, Direction.NONE);
        }
    }

    /**
     * Keyed by definition name, so a second definition with the same name replaces the first.
     */
    private final Map<String, TransitionDefinition> transitions = new ConcurrentHashMap<>();

    public TransitionEngine(AnimationTimeline timeline, SequencePlayer sequencePlayer) {
        this.timeline = timeline;
        this.sequencePlayer = sequencePlayer;
        // The defaults are registered before any caller can add its own, so a caller registering
        // "fade" afterwards overrides the built-in one.
        registerDefaults();
    }

    private void registerDefaults() {
        registerTransition(new TransitionDefinition("fade", TransitionType.FADE, 300L));
        registerTransition(new TransitionDefinition("fade-fast", TransitionType.FADE, 150L));
        registerTransition(new TransitionDefinition("fade-slow", TransitionType.FADE, 600L));
        registerTransition(new TransitionDefinition("slide-left", TransitionType.SLIDE, 350L, Animation.EasingType.EASE_IN_OUT, Direction.LEFT));
        registerTransition(new TransitionDefinition("slide-right", TransitionType.SLIDE, 350L, Animation.EasingType.EASE_IN_OUT, Direction.RIGHT));
        registerTransition(new TransitionDefinition("slide-up", TransitionType.SLIDE, 350L, Animation.EasingType.EASE_IN_OUT, Direction.UP));
        registerTransition(new TransitionDefinition("slide-down", TransitionType.SLIDE, 350L, Animation.EasingType.EASE_IN_OUT, Direction.DOWN));
        registerTransition(new TransitionDefinition("scale", TransitionType.SCALE, 300L));
        registerTransition(new TransitionDefinition("zoom", TransitionType.ZOOM, 350L));
        registerTransition(new TransitionDefinition("zoom-fast", TransitionType.ZOOM, 200L));
        registerTransition(new TransitionDefinition("flip", TransitionType.FLIP, 400L));
        registerTransition(new TransitionDefinition("crossfade", TransitionType.CROSSFADE, 400L));
        registerTransition(new TransitionDefinition("morph", TransitionType.MORPH, 500L));
    }

    /**
     * A null definition fails on definition.name() before anything is stored.
     */
    public void registerTransition(TransitionDefinition definition) {
        transitions.put(definition.name(), definition);
    }

    /**
     * Returns an empty Optional for an unknown name; a null name throws, because ConcurrentHashMap
     * rejects null keys.
     */
    public Optional<TransitionDefinition> getTransition(String name) {
        return Optional.ofNullable(transitions.get(name));
    }

    public List<String> getAvailableTransitions() {
        // Immutable snapshot in the map's unspecified iteration order, so later registrations do
        // not appear in a list already returned.
        return List.copyOf(transitions.keySet());
    }

    /**
     * Plays immediately with EASE_IN_OUT easing and Direction.LEFT, and returns the new timeline
     * id; the direction only changes the tracks for SLIDE.
     */
    public int executeTransition(String fromScreenId, String toScreenId, TransitionType type, long duration) {
        return executeTransition(fromScreenId, toScreenId, type, duration, Animation.EasingType.EASE_IN_OUT, Direction.LEFT, true);
    }

    /**
     * Shared worker. The play flag is false when composeTransitions calls it, so the sequence
     * player, not this method, decides when each timeline starts.
     */
    private int executeTransition(String fromScreenId, String toScreenId, TransitionType type, long duration,
                                  Animation.EasingType easing, Direction direction, boolean play) {
        int timelineId = timeline.createTimeline();
        // The duration is set before any track is added, and keyframe times are fractions from 0
        // to 1 of it; with 300 ms, a keyframe at 0.3 falls at 90 ms.
        timeline.setDuration(timelineId, duration);

        switch (type) {
            // Two opposite tracks: the first falls from 1.0 to 0.0 and the second rises from 0.0
            // to 1.0 over the full duration.
            case FADE -> {
                timeline.addTrack(timelineId, AnimationTimeline.AnimatedProperty.CUSTOM, List.of(
                        new AnimationTimeline.TimelineKeyframe(0f, 1.0, easing),
                        new AnimationTimeline.TimelineKeyframe(1f, 0.0, easing)
                ));
                timeline.addTrack(timelineId, AnimationTimeline.AnimatedProperty.CUSTOM, List.of(
                        new AnimationTimeline.TimelineKeyframe(0f, 0.0, easing),
                        new AnimationTimeline.TimelineKeyframe(1f, 1.0, easing)
                ));
            }
            case SLIDE -> {
                addSlideTracks(timelineId, easing, direction);
            }
            // The first track shrinks from 1.0 to 0.8; the second dips to 0.85 at 30 percent and
            // returns to 1.0 by the end.
            case SCALE -> {
                timeline.addTrack(timelineId, AnimationTimeline.AnimatedProperty.CUSTOM, List.of(
                        new AnimationTimeline.TimelineKeyframe(0f, 1.0, easing),
                        new AnimationTimeline.TimelineKeyframe(1f, 0.8, easing)
                ));
                timeline.addTrack(timelineId, AnimationTimeline.AnimatedProperty.CUSTOM, List.of(
                        new AnimationTimeline.TimelineKeyframe(0f, 1.0, easing),
                        new AnimationTimeline.TimelineKeyframe(0.3f, 0.85, easing),
                        new AnimationTimeline.TimelineKeyframe(1f, 1.0, easing)
                ));
            }
            // Four tracks. Two run over the whole duration, one from 1.0 down to 0.0 and one from
            // 0.8 up to 1.0. A third dips to 0.9 at 30 percent and recovers. The fourth stays at
            // 0.0 until 30 percent, then rises to 1.0.
            case ZOOM -> {
                timeline.addTrack(timelineId, AnimationTimeline.AnimatedProperty.CUSTOM, List.of(
                        new AnimationTimeline.TimelineKeyframe(0f, 1.0, easing),
                        new AnimationTimeline.TimelineKeyframe(1f, 0.0, easing)
                ));
                timeline.addTrack(timelineId, AnimationTimeline.AnimatedProperty.CUSTOM, List.of(
                        new AnimationTimeline.TimelineKeyframe(0f, 0.8, easing),
                        new AnimationTimeline.TimelineKeyframe(1f, 1.0, easing)
                ));
                timeline.addTrack(timelineId, AnimationTimeline.AnimatedProperty.CUSTOM, List.of(
                        new AnimationTimeline.TimelineKeyframe(0f, 1.0, easing),
                        new AnimationTimeline.TimelineKeyframe(0.3f, 0.9, easing),
                        new AnimationTimeline.TimelineKeyframe(1f, 1.0, easing)
                ));
                timeline.addTrack(timelineId, AnimationTimeline.AnimatedProperty.CUSTOM, List.of(
                        new AnimationTimeline.TimelineKeyframe(0f, 0.0, easing),
                        new AnimationTimeline.TimelineKeyframe(0.3f, 0.0, easing),
                        new AnimationTimeline.TimelineKeyframe(1f, 1.0, easing)
                ));
            }
            // FLIP is the only type that uses the ROTATION property, turning from 0 to 180.
            case FLIP -> {
                timeline.addTrack(timelineId, AnimationTimeline.AnimatedProperty.ROTATION, List.of(
                        new AnimationTimeline.TimelineKeyframe(0f, 0.0, easing),
                        new AnimationTimeline.TimelineKeyframe(1f, 180.0, easing)
                ));
            }
            // The two tracks never both sit above zero. With the 400 ms default, the first reaches
            // 0.0 at 200 ms and holds it, and the second stays at 0.0 until 200 ms and then rises
            // to 1.0.
            case CROSSFADE -> {
                timeline.addTrack(timelineId, AnimationTimeline.AnimatedProperty.CUSTOM, List.of(
                        new AnimationTimeline.TimelineKeyframe(0f, 1.0, easing),
                        new AnimationTimeline.TimelineKeyframe(0.5f, 0.0, easing),
                        new AnimationTimeline.TimelineKeyframe(1f, 0.0, easing)
                ));
                timeline.addTrack(timelineId, AnimationTimeline.AnimatedProperty.CUSTOM, List.of(
                        new AnimationTimeline.TimelineKeyframe(0f, 0.0, easing),
                        new AnimationTimeline.TimelineKeyframe(0.5f, 0.0, easing),
                        new AnimationTimeline.TimelineKeyframe(1f, 1.0, easing)
                ));
            }
            case MORPH -> {
                timeline.addTrack(timelineId, AnimationTimeline.AnimatedProperty.CUSTOM, List.of(
                        new AnimationTimeline.TimelineKeyframe(0f, 0.0, easing),
                        new AnimationTimeline.TimelineKeyframe(0.5f, 0.5, easing),
                        new AnimationTimeline.TimelineKeyframe(1f, 1.0, easing)
                ));
            }
            case SHARED_ELEMENT -> {
                timeline.addTrack(timelineId, AnimationTimeline.AnimatedProperty.CUSTOM, List.of(
                        new AnimationTimeline.TimelineKeyframe(0f, 0.0, easing),
                        new AnimationTimeline.TimelineKeyframe(1f, 1.0, easing)
                ));
            }
        }

        // When play is false the timeline is built but left idle, and its id is still returned.
        if (play) timeline.play(timelineId);
        return timelineId;
    }

    /**
     * Adds a pair of X and Y tracks for the outgoing side and another pair for the incoming side.
     * The outgoing side goes from 0 to the offset, and the incoming side goes from the opposite
     * offset back to 0. For LEFT: out X runs 0 to -1.0, in X runs 1.0 to 0, and both Y tracks stay
     * flat at 0.
     */
    private void addSlideTracks(int timelineId, Animation.EasingType easing, Direction direction) {
        double outStartX = 0;
        double outStartY = 0;
        double outEndX = 0;
        double outEndY = 0;
        double inStartX = 0;
        double inStartY = 0;
        double inEndX = 0;
        double inEndY = 0;

        switch (direction) {
            case LEFT -> {
                outEndX = -1.0;
                inStartX = 1.0;
            }
            case RIGHT -> {
                outEndX = 1.0;
                inStartX = -1.0;
            }
            case UP -> {
                outEndY = -1.0;
                inStartY = 1.0;
            }
            case DOWN -> {
                outEndY = 1.0;
                inStartY = -1.0;
            }
            case NONE -> {}
        }

        // NONE adds no tracks, so a SLIDE with Direction.NONE yields a timeline that has a
        // duration but nothing to animate.
        if (direction != Direction.NONE) {
            timeline.addTrack(timelineId, AnimationTimeline.AnimatedProperty.POSITION_X, List.of(
                    new AnimationTimeline.TimelineKeyframe(0f, outStartX, easing),
                    new AnimationTimeline.TimelineKeyframe(1f, outEndX, easing)
            ));
            timeline.addTrack(timelineId, AnimationTimeline.AnimatedProperty.POSITION_Y, List.of(
                    new AnimationTimeline.TimelineKeyframe(0f, outStartY, easing),
                    new AnimationTimeline.TimelineKeyframe(1f, outEndY, easing)
            ));
            timeline.addTrack(timelineId, AnimationTimeline.AnimatedProperty.POSITION_X, List.of(
                    new AnimationTimeline.TimelineKeyframe(0f, inStartX, easing),
                    new AnimationTimeline.TimelineKeyframe(1f, inEndX, easing)
            ));
            timeline.addTrack(timelineId, AnimationTimeline.AnimatedProperty.POSITION_Y, List.of(
                    new AnimationTimeline.TimelineKeyframe(0f, inStartY, easing),
                    new AnimationTimeline.TimelineKeyframe(1f, inEndY, easing)
            ));
        }
    }

    /**
     * Inside this method the varargs parameter hides the registry field of the same name, so the
     * loop walks the arguments. With no arguments, an empty group is created and played, and its
     * id is returned.
     */
    public int composeTransitions(TransitionDefinition... transitions) {
        int groupId = sequencePlayer.createSequence(SequencePlayer.ExecutionMode.SEQUENTIAL);
        for (TransitionDefinition def : transitions) {
            // Each definition's type, duration, easing and direction are used, and the screen ids
            // are passed as empty strings.
            int tlId = executeTransition("", "", def.type(), def.duration(), def.easing(), def.direction(), false);
            sequencePlayer.addToGroup(groupId, tlId);
        }
        // The group is played only after every timeline has been added, so none starts early.
        sequencePlayer.playGroup(groupId);
        return groupId;
    }

    /**
     * Builds a new map of name to duration on each call, so later registry changes do not reach a
     * map already returned, and changes to the returned map do not reach the registry.
     */
    public Map<String, Long> getTransitionDefaults() {
        Map<String, Long> defaults = new ConcurrentHashMap<>();
        for (Map.Entry<String, TransitionDefinition> entry : transitions.entrySet()) {
            defaults.put(entry.getKey(), entry.getValue().duration());
        }
        return defaults;
    }
}
