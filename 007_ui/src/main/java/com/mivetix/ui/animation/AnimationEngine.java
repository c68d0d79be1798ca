package com.mivetix.ui.animation;

import com.mivetix.ui.animation.interpolation.AdvancedInterpolation;
import com.mivetix.ui.animation.physics.PhysicsAnimator;
import com.mivetix.ui.animation.sequence.SequencePlayer;
import com.mivetix.ui.animation.timeline.AnimationTimeline;
import com.mivetix.ui.animation.transition.TransitionEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

/**
 * Centralized engine that drives lerp animations.
 * <p>
 * Manages multiple animation timelines with:
 * - Time scale (multiplier applied to reported animation progress)
 * - Frame budget tracking (record frames whose animation work exceeds the budget)
 * - Property tracking (identify which animations control which properties)
 * - Runtime interruption policies (resolve conflicts when multiple animations target same property)
 * - Animation recycling (drop completed animations and count them)
 */
public class AnimationEngine {

    private final Map<String, Animation> animations = new ConcurrentHashMap<>();
    private final Map<String, Consumer<Float>> listeners = new ConcurrentHashMap<>();
    private final AnimationTimeline animationTimeline = new AnimationTimeline();
    private final AdvancedInterpolation advancedInterpolation = null; // Curve registry is static; no instance is kept
    private final SequencePlayer sequencePlayer = new SequencePlayer(animationTimeline);
    private final PhysicsAnimator physicsAnimator = new PhysicsAnimator(animationTimeline);
    private final TransitionEngine transitionEngine = new TransitionEngine(animationTimeline, sequencePlayer);

    // Property tracking
    private final Map<String, Integer> propertyTracker = new ConcurrentHashMap<>();
    private final Map<String, List<String>> propertyTrace = new ConcurrentHashMap<>();
    
    // Frame budget tracking
    private final ConcurrentLinkedQueue<Long> frameTimings = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<Integer> droppedFrames = new ConcurrentLinkedQueue<>();
    private volatile float timeScale = 1.0f; // Global time scale multiplier (0.0-2.0)
    private volatile double frameBudgetMs = 16.667; // ~60fps target
    private volatile boolean frameBudgetExceeded = false;
    
    // Animation recycling
    private int pooledAnimationCount = 0;
    private long lastFrameTimeNanos = System.nanoTime();

    /**
     * Starts or replaces an animation under the given id.
     * Returns the started animation for chaining.
     */
    public Animation play(String id, Animation animation, Consumer<Float> onUpdate) {
        // The previous animation is reset only if still running; it is then dropped from the map
        // and its listener is overwritten, so it never gets a final callback.
        Animation existing = animations.get(id);
        if (existing != null && existing.isRunning()) {
            existing.reset();
        }
        // Both maps are keyed by id, so replacing an id replaces the animation and its listener
        // together.
        animations.put(id, animation);
        listeners.put(id, onUpdate);
        animation.start();
        return animation;
    }

    /**
     * Advances all active animations and fires update callbacks.
     * Should be called once per render frame.
     * <p>
     * Records whether the work done in this call exceeded frameBudgetMs.
     * Time scale applies to the progress passed to update callbacks.
     */
    public void tick() {
        long frameStartNanos = System.nanoTime();
        
        animationTimeline.tick();
        physicsAnimator.tick();

        // Update legacy animations with time scaling
        animations.entrySet().removeIf(entry -> {
            Animation anim = entry.getValue();
            if (anim.isFinished()) {
                Consumer<Float> listener = listeners.remove(entry.getKey());
                if (listener != null) {
                    // A finished animation always reports 1, whatever the time scale, so listeners
                    // end on the target value.
                    listener.accept(1f); // Final frame at 100%
                }
                // Clean up property tracking for finished animations
                propertyTracker.entrySet().removeIf(propEntry -> 
                    propEntry.getValue().equals(entry.getKey().hashCode()));
                return true;
            }
            Consumer<Float> listener = listeners.get(entry.getKey());
            if (listener != null) {
                // Apply time scale to progress
                float scaledProgress = anim.progress() * timeScale;
                listener.accept(Math.clamp(scaledProgress, 0f, 1f));
            }
            return false;
        });
        
        // Track frame timing
        long frameEndNanos = System.nanoTime();
        // Only the work inside this call is measured, not the gap between calls, so a slow render
        // elsewhere never counts as over budget.
        double frameMs = (frameEndNanos - frameStartNanos) / 1_000_000.0;
        
        // Check frame budget
        frameBudgetExceeded = frameMs > frameBudgetMs;
        
        // Store timing history (keep last 300 frames ~ 5 seconds at 60fps)
        if (frameTimings.size() > 300) {
            frameTimings.poll();
        }
        // Stored as whole microseconds: 2.3456 ms becomes 2345.
        frameTimings.add((long)(frameMs * 1000)); // Store in microseconds for precision
        
        if (frameBudgetExceeded) {
            if (droppedFrames.size() > 300) {
                droppedFrames.poll();
            }
            // Truncated to whole milliseconds, so a 17.9 ms frame is recorded as 17.
            droppedFrames.add((int)frameMs);
        }
        
        // Update frame time for next cycle
        lastFrameTimeNanos = frameEndNanos;
    }

    /**
     * Returns the animation currently attached to id, or null.
     */
    public Animation get(String id) {
        return animations.get(id);
    }

    /**
     * Stops an animation and removes its listener.
     */
    public void stop(String id) {
        Animation anim = animations.remove(id);
        listeners.remove(id);
        if (anim != null) {
            anim.reset();
        }
        // Clean up property tracking
        propertyTracker.entrySet().removeIf(e -> e.getValue().equals(id.hashCode()));
    }

    /**
     * Stops all active animations immediately.
     */
    public void stopAll() {
        // Reset runs before clear so every animation is stopped, not just forgotten.
        animations.values().forEach(Animation::reset);
        animations.clear();
        listeners.clear();
        propertyTracker.clear();
        propertyTrace.clear();
        animationTimeline.getActiveTimelines().forEach(animationTimeline::stop);
    }

    /**
     * Returns the number of actively running animations.
     */
    public int activeCount() {
        return animations.size();
    }

    /** Returns the animation timeline for complex animation sequences. */
    public AnimationTimeline getAnimationTimeline() { return animationTimeline; }
    
    /** Returns the advanced interpolation field (always null; the curve registry is static). */
    public AdvancedInterpolation getAdvancedInterpolation() { return advancedInterpolation; }
    
    /** Returns the sequence player for animation composition. */
    public SequencePlayer getSequencePlayer() { return sequencePlayer; }
    
    /** Returns the physics-based animator. */
    public PhysicsAnimator getPhysicsAnimator() { return physicsAnimator; }
    
    /** Returns the transition engine for declarative property animation. */
    public TransitionEngine getTransitionEngine() { return transitionEngine; }
    
    // Property Tracking & Interruption Handling
    
    /**
     * Tracks which animations control which properties.
     * Useful for debugging animation conflicts.
     */
    public void trackProperty(String property, int timelineId) {
        // Detect conflicts: multiple timelines targeting same property
        Integer existing = propertyTracker.put(property, timelineId);
        propertyTrace.computeIfAbsent(property, k -> new ArrayList<>())
                .add("ASSIGNED: timeline=" + timelineId);
        
        // Auto-unboxing compares the Integer with the int by value, so equal ids never log an
        // interruption.
        if (existing != null && existing != timelineId) {
            propertyTrace.get(property).add("INTERRUPTED: old timeline=" + existing + " -> new timeline=" + timelineId);
        }
    }
    
    /**
     * Global default interruption policy for conflicting animations.
     * Modes:
     * - REPLACE: New animation stops conflicting ones
     * - BLEND: Both animations are kept and the new one is returned
     * - QUEUE: New animation waits for previous to finish
     * - IGNORE: New animation is dropped while the old one is active
     * - RESTART: Stop previous, restart from same time offset
     */
    public PhysicsAnimator.InterruptionPolicy getInterruptionPolicy() {
        return PhysicsAnimator.InterruptionPolicy.REPLACE;
    }
    
    /**
     * Applies interruption policy when multiple animations target same property.
     */
    public int applyInterruptionPolicy(String property, int newTimelineId, 
                                      PhysicsAnimator.InterruptionPolicy policy) {
        // With no owner yet, every policy behaves the same: the new timeline takes the property.
        Integer existingTimeline = propertyTracker.get(property);
        
        if (existingTimeline == null) {
            propertyTracker.put(property, newTimelineId);
            propertyTrace.computeIfAbsent(property, k -> new ArrayList<>())
                    .add("STARTED: timeline=" + newTimelineId);
            return newTimelineId;
        }
        
        // Apply the policy
        switch (policy) {
            case REPLACE:
                // The old timeline is stopped before ownership moves, so the two never drive the
                // property in the same frame.
                animationTimeline.stop(existingTimeline);
                propertyTracker.put(property, newTimelineId);
                propertyTrace.get(property).add("REPLACED: " + existingTimeline + " -> " + newTimelineId);
                return newTimelineId;
                
            case BLEND:
                // Leave the existing timeline running alongside the new one
                propertyTrace.get(property).add("BLENDED: " + existingTimeline + " + " + newTimelineId);
                return newTimelineId; // New timeline survives
                
            // The tracker keeps the old id until the old timeline completes; only then is the new
            // id recorded and played.
            case QUEUE:
                // Don't cancel, let old one finish
                animationTimeline.onComplete(existingTimeline, () -> {
                    propertyTracker.put(property, newTimelineId);
                    animationTimeline.play(newTimelineId);
                });
                propertyTrace.get(property).add("QUEUED: after " + existingTimeline + " -> " + newTimelineId);
                return existingTimeline; // Keep old timeline active
                
            case IGNORE:
                // Don't start new animation if old is still running
                propertyTrace.get(property).add("IGNORED: " + newTimelineId + " (active: " + existingTimeline + ")");
                return existingTimeline; // Keep existing
                
            // The old timeline's time is read before it is stopped, and the new one is seeked to
            // it after play (which restarts at 0), so it continues from the same offset.
            case RESTART:
                // Get current progress and restart from there
                float currentTime = animationTimeline.getTimelineTime(existingTimeline);
                animationTimeline.stop(existingTimeline);
                propertyTracker.put(property, newTimelineId);
                animationTimeline.play(newTimelineId);
                animationTimeline.seek(newTimelineId, currentTime);
                propertyTrace.get(property).add("RESTARTED: from " + existingTimeline + 
                        " at time=" + currentTime + " -> " + newTimelineId);
                return newTimelineId;
        }
        
        // Reached only if a policy has no case above; the current owner is kept.
        return existingTimeline;
    }
    
    // Frame Budget Tracking
    
    /**
     * Returns the current frame budget in milliseconds.
     */
    public double getFrameBudgetMs() {
        return frameBudgetMs;
    }
    
    /**
     * Returns true if the last frame exceeded the budget.
     */
    public boolean isFrameBudgetExceeded() {
        return frameBudgetExceeded;
    }
    
    /**
     * Sets the target frame budget (default 16.667ms for 60fps).
     * Frames exceeding this budget are recorded as dropped.
     */
    public void setFrameBudgetMs(double ms) {
        // Values below 1 ms, including zero and negatives, become 1 ms.
        this.frameBudgetMs = Math.max(1.0, ms); // At least 1ms
    }
    
    /**
     * Returns all active properties and their controlling timelines.
     */
    public Map<String, Integer> getActiveProperties() {
        return Map.copyOf(propertyTracker);
    }
    
    /**
     * Returns the trace log for a specific property.
     */
    public List<String> getPropertyTrace(String property) {
        List<String> trace = propertyTrace.get(property);
        return trace == null ? List.of() : List.copyOf(trace);
    }
    
    /**
     * Returns a human-readable report of dropped frames and performance.
     */
    public String getDroppedFrameReport() {
        double avgFrameTime = frameTimings.stream()
                .mapToLong(Long::longValue)
                .average()
                .orElse(0) / 1000.0; // Convert microseconds to milliseconds
        
        long totalDropped = droppedFrames.size();
        long totalFrames = frameTimings.size();
        // Both queues are capped at about 300 independently, so once the timing history is full
        // this is the share of recent frames; an empty history reports 0 rather than dividing by
        // zero.
        double dropPercentage = totalFrames > 0 ? (totalDropped / (double)totalFrames) * 100.0 : 0;
        
        return String.format(
                "Frame Budget: %.2fms | Avg Frame: %.2fms | " +
                "Dropped: %d/%d (%.1f%%) | Exceeded: %s",
                frameBudgetMs, avgFrameTime, totalDropped, totalFrames, dropPercentage, frameBudgetExceeded
        );
    }
    
    // Time Scaling
    
    /**
     * Sets the global multiplier applied to reported progress, clamped to 0.0-2.0.
     */
    public void setTimeScale(float scale) {
        // A scale of 0 makes running animations report 0 until they finish, when they still report
        // 1.
        this.timeScale = Math.clamp(scale, 0f, 2f);
    }
    
    /**
     * Gets current global time scale.
     */
    public float getTimeScale() {
        return timeScale;
    }
    
    // Animation Recycling
    
    /**
     * Removes all completed animations and finished timelines, counting the removed animations.
     * Call this periodically.
     */
    public void recycleCompletedAnimations() {
        int before = animations.size();
        
        // Unlike tick, no final callback is fired for finished animations removed here.
        animations.entrySet().removeIf(entry -> {
            if (entry.getValue().isFinished()) {
                listeners.remove(entry.getKey());
                propertyTracker.entrySet().removeIf(pe -> pe.getValue().equals(entry.getKey().hashCode()));
                return true;
            }
            return false;
        });
        
        int after = animations.size();
        // Counts only what this call removed; animations already removed by tick are not included.
        pooledAnimationCount += (before - after);
        
        // Remove finished timelines
        animationTimeline.getActiveTimelines();
        // Removal happens while iterating the returned collection; whether that is allowed depends
        // on what getActiveTimelines returns.
        for (Integer tlId : animationTimeline.getActiveTimelines()) {
            if (animationTimeline.isFinished(tlId)) {
                animationTimeline.removeTimeline(tlId);
            }
        }
    }
    
    /**
     * Returns the number of pooled (recycled) animations.
     */
    public int getPooledAnimationCount() {
        return pooledAnimationCount;
    }
    
    /**
     * Returns the average recorded frame time in milliseconds.
     */
    public double getCurrentFrameTime() {
        return frameTimings.isEmpty() ? 0 : 
               (frameTimings.stream().mapToLong(Long::longValue).average().orElse(0) / 1000.0);
    }
}
