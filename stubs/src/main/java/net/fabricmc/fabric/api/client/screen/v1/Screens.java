// Stand-in for Fabric API's Screens: access to a screen's buttons; adding to the list adds the widget to the screen.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;

import net.minecraft.class_339;
import net.minecraft.class_437;

public final class Screens {
    private Screens() {
    }

    public static List<class_339> getButtons(class_437 screen) {
        return screen.fabric_getButtons();
    }
}
