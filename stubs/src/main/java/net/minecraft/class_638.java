// Stand-in for Minecraft's ClientWorld (intermediary class_638): plain fields, no game logic.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
    /** Entities loaded in the world (the local player included once joined). */
    public final List<class_1297> entities = new ArrayList<>();

    /** getRegularEntityCount */
    public int method_18120() {
        return entities.size();
    }
}
