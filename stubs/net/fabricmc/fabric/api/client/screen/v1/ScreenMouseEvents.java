// Stand-in for Fabric API's net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents (allowMouseClick only).
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_437;

public final class ScreenMouseEvents {
    private ScreenMouseEvents() {}

    /**
     * A null screen passes here; Fabric API throws NullPointerException.
     */
    public static Event<AllowMouseClick> allowMouseClick(class_437 screen) {
        return ScreenEvents.of(screen).allowMouseClick;
    }

    @FunctionalInterface
    public interface AllowMouseClick {
        boolean allowMouseClick(class_437 screen, double mouseX, double mouseY, int button);
    }
}
