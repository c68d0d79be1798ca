// Stand-in for Minecraft's AttributeModifiersComponent (intermediary class_9285): plain fields, no game logic.
package net.minecraft;

import java.util.List;

/** comp_2393: the modifier entries. */
public record class_9285(List<class_9285.class_9287> comp_2393) {
    /** DEFAULT: no modifiers. */
    public static final class_9285 field_49326 = new class_9285(List.of());

    /** Stand-in for AttributeModifiersComponent.Entry: comp_2395 attribute, comp_2396 modifier. */
    public record class_9287(class_6880<class_1320> comp_2395, class_1322 comp_2396) {
    }

    /** An armor item's modifiers: one ARMOR modifier of the given value. */
    public static class_9285 armor(double value) {
        return new class_9285(List.of(new class_9287(class_5134.field_23724, new class_1322(value))));
    }
}
