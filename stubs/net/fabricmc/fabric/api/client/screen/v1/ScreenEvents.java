// Stand-in for Fabric API's net.fabricmc.fabric.api.client.screen.v1.ScreenEvents (AFTER_INIT, afterRender, remove).
// Per-screen events are made anew each time a screen is initialised, as Fabric does.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class ScreenEvents {
    private ScreenEvents() {}

    public static final Event<AfterInit> AFTER_INIT = new Event<>(list -> (c, s, w, h) -> list.forEach(l -> l.afterInit(c, s, w, h)));

    private static final Map<class_437, PerScreen> SCREENS = new WeakHashMap<>();

    public static Event<AfterRender> afterRender(class_437 screen) {
        return of(screen).afterRender;
    }

    public static Event<Remove> remove(class_437 screen) {
        return of(screen).remove;
    }

    /** Not Fabric API: what Fabric's hook at the end of Screen.init does (fresh per-screen events, then AFTER_INIT). */
    public static void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight) {
        SCREENS.put(screen, new PerScreen());
        AFTER_INIT.invoker().afterInit(client, screen, scaledWidth, scaledHeight);
    }

    /**
     * A null screen gets its own events here, since WeakHashMap takes a null key; Fabric API
     * throws NullPointerException for a null screen.
     */
    static PerScreen of(class_437 screen) {
        return SCREENS.computeIfAbsent(screen, s -> new PerScreen());
    }

    static final class PerScreen {
        final Event<AfterRender> afterRender = new Event<>(list -> (s, g, mx, my, d) -> list.forEach(l -> l.afterRender(s, g, mx, my, d)));
        final Event<Remove> remove = new Event<>(list -> s -> list.forEach(l -> l.onRemove(s)));
        final Event<ScreenMouseEvents.AllowMouseClick> allowMouseClick = new Event<>(list -> (s, x, y, b) -> list.stream().allMatch(l -> l.allowMouseClick(s, x, y, b)));
        final Event<ScreenKeyboardEvents.AfterKeyPress> afterKeyPress = new Event<>(list -> (s, k, sc, m) -> list.forEach(l -> l.afterKeyPress(s, k, sc, m)));
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterRender {
        void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
    }

    @FunctionalInterface
    public interface Remove {
        void onRemove(class_437 screen);
    }
}
