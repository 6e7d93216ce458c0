package net.jalvoto.howtoguide.client.gui;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.jalvoto.howtoguide.client.GuideScreenMessages;
import net.jalvoto.howtoguide.client.PopupSequencer;
import net.jalvoto.howtoguide.config.PresetConfigManager;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** A client in a world with no presets, and input handed to the open screen as the host hands it. */
public abstract class ScreenTestBase {
    /**
     * GLFW codes: 256 is Escape, 259 is Backspace, 65 is the A key and 2 is the Control modifier
     * bit.
     */
    static final int ESC = 256, BACKSPACE = 259, A = 65, CTRL = 2;

    @TempDir Path runDir;
    protected class_310 mc;

    @BeforeEach
    protected void startClient() {
        mc = new class_310(runDir.toFile());
        mc.field_1724 = new class_746("Dev");
        mc.field_1687 = new class_638();
        GuideScreenMessages.clearAll();
        // Popup state is static and outlives a test, so the sequencer's active message is ended
        // here.
        PopupSequencer.onMessageCutShort(PopupSequencer.getActiveMessage());
        // Each test starts with an empty presets file.
        PresetConfigManager.save(new ArrayList<>());
    }

    class_437 screen() { return mc.field_1755; }

    /** Draws a frame with the mouse at (x, y), then presses and releases the button there. */
    void click(double x, double y, int button) {
        class_437 s = screen();
        // The frame comes first so the screen sees the pointer there before the press.
        s.method_25394(mc.beginFrame(), (int) x, (int) y, 0f);
        s.method_25402(x, y, button);
        s.method_25406(x, y, button);
    }

    void click(double x, double y) { click(x, y, 0); }

    void click(class_339 w) { click(w.method_46426() + w.method_25368() / 2.0, w.method_46427() + w.method_25364() / 2.0); }

    void type(String text) { for (char c : text.toCharArray()) screen().method_25400(c, 0); }

    void press(int key, int mods) { screen().method_25404(key, 0, mods); }

    /** Clicks a text box, selects all (Ctrl+A), erases it (Backspace) and types the text. */
    void retype(class_339 box, String text) {
        click(box);
        press(A, CTRL);
        press(BACKSPACE, 0);
        type(text);
    }

    <T> List<T> widgets(Class<T> type) {
        // This keeps the screen's child order, which the index lookups in the tests rely on.
        return screen().method_25396().stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** The first button whose label contains the text. */
    class_4185 button(String label) {
        return widgets(class_4185.class).stream().filter(b -> b.method_25369().getString().contains(label))
                .findFirst().orElseThrow(() -> new AssertionError("no button " + label));
    }
}
