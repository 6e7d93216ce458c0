package net.jalvoto.howtoguide.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_304;
import net.minecraft.class_3675;

/**
 * Declares the HowToGuide keybindings. All of them are unbound by default.
 * <p>
 * {@link GuideEditorKeys#OPEN_EDITOR} — opens the in-game guide editor.
 * <p>
 * {@link GuideEditorKeys#TOGGLE_DEBUG} — toggles the debug overlay.
 */
@Environment(EnvType.CLIENT)
public final class GuideEditorKeys {
    /**
     * Static holder. Each binding uses the keyboard type with the same key code, which leaves it
     * unbound by default; the shared CATEGORY groups all four in the controls screen.
     */
    private GuideEditorKeys() {}

    /** Keybind category shown in the controls settings screen. */
    public static final String CATEGORY = "key.categories.howtoguide";

    /** Opens the in-game guide editor. Default binding: unbound. */
    public static final class_304 OPEN_EDITOR = new class_304(
            "key.howtoguide.open_editor",
            class_3675.class_307.field_1668,
            class_3675.field_16237.method_1444(),
            CATEGORY
    );

    /**
     * Toggles the debug overlay.
     * Default binding: unbound.
     */
    public static final class_304 TOGGLE_DEBUG = new class_304(
            "key.howtoguide.toggle_debug",
            class_3675.class_307.field_1668,
            class_3675.field_16237.method_1444(),
            CATEGORY
    );

    /**
     * Skips the current tutorial popup.
     * Default binding: unbound.
     */
    public static final class_304 SKIP_POPUP = new class_304(
            "key.howtoguide.skip_popup",
            class_3675.class_307.field_1668,
            class_3675.field_16237.method_1444(),
            CATEGORY
    );

    /**
     * Opens the HUD overlay navigation screen.
     * Default binding: unbound.
     */
    public static final class_304 OPEN_OVERLAY = new class_304(
            "key.howtoguide.open_overlay",
            class_3675.class_307.field_1668,
            class_3675.field_16237.method_1444(),
            CATEGORY
    );
}
