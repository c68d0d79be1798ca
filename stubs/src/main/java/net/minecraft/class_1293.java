// Stand-in for Minecraft's StatusEffectInstance (intermediary class_1293): plain fields, no game logic.
package net.minecraft;

public final class class_1293 {
    public final class_6880<class_1291> effect;
    /** Duration in ticks. */
    public final int duration;
    public final int amplifier;
    public final boolean ambient;
    public final boolean showParticles;
    public final boolean showIcon;

    public class_1293(class_6880<class_1291> effect, int duration, int amplifier,
                      boolean ambient, boolean showParticles, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.showParticles = showParticles;
        this.showIcon = showIcon;
    }

    /** getEffectType */
    public class_6880<class_1291> method_5579() {
        return effect;
    }

    /** getDuration */
    public int method_5584() {
        return duration;
    }

    /** getAmplifier */
    public int method_5578() {
        return amplifier;
    }

    @Override
    public String toString() {
        return effect.value + " " + (amplifier + 1) + " (" + duration + " ticks)";
    }
}
