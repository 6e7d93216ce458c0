// Stand-in for Fabric API's net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents (afterKeyPress only).
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_437;

public final class ScreenKeyboardEvents {
    private ScreenKeyboardEvents() {}

    /**
     * A null screen passes here; Fabric API throws NullPointerException.
     */
    public static Event<AfterKeyPress> afterKeyPress(class_437 screen) {
        return ScreenEvents.of(screen).afterKeyPress;
    }

    @FunctionalInterface
    public interface AfterKeyPress {
        void afterKeyPress(class_437 screen, int key, int scancode, int modifiers);
    }
}
