package net.jalvoto.howtoguide.client.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.jalvoto.howtoguide.client.GuideScreenMessages;
import net.jalvoto.howtoguide.client.PopupSequencer;
import net.jalvoto.howtoguide.config.PresetConfigManager;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_410;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_638;
import net.minecraft.class_746;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The preset editor as the player sees it: opened on the client, driven by clicks, typing and keys. */
class PresetEditorScreenTest {
    private static final int ESC = 256, BACKSPACE = 259, A = 65, CTRL = 2;

    @TempDir Path runDir;
    private class_310 mc;

    @BeforeEach
    void open() {
        mc = new class_310(runDir.toFile());
        mc.field_1724 = new class_746("Dev");
        mc.field_1687 = new class_638();
        GuideScreenMessages.clearAll();
        PopupSequencer.onMessageCutShort(PopupSequencer.getActiveMessage());
        PresetConfigManager.save(new ArrayList<>());
        mc.method_1507(new PresetEditorScreen());
        click(button("New"));
    }

    // ── input and frames, as the host hands them to the open screen ──

    private class_437 screen() { return mc.field_1755; }

    private void click(double x, double y) {
        class_437 s = screen();
        s.method_25402(x, y, 0);
        s.method_25406(x, y, 0);
    }

    private void click(class_339 w) { click(w.method_46426() + w.method_25368() / 2.0, w.method_46427() + w.method_25364() / 2.0); }

    private void type(String text) { for (char c : text.toCharArray()) screen().method_25400(c, 0); }

    private void press(int key, int mods) { screen().method_25404(key, 0, mods); }

    /** Clicks a text box and replaces its text. */
    private void retype(class_339 box, String text) {
        click(box);
        press(A, CTRL);
        press(BACKSPACE, 0);
        type(text);
    }

    /** One tick and one frame: the HUD, then the open screen and the popups over it. */
    private BufferedImage frame() {
        mc.runTasks();
        if (screen() != null) screen().method_25393();
        class_332 g = mc.beginFrame();
        GuideScreenMessages.renderDirectHud(g, 1f);
        if (screen() != null) {
            screen().method_25394(g, 0, 0, 1f);
            GuideScreenMessages.onScreenRender(g, 1f);
        }
        return copy(mc.getLastFrame());
    }

    private static BufferedImage copy(BufferedImage img) {
        BufferedImage c = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
        c.getGraphics().drawImage(img, 0, 0, null);
        return c;
    }

    /** Pixels that differ between two frames around the centre of the screen, where the popup shows. */
    private static int differing(BufferedImage a, BufferedImage b) {
        int n = 0, w = a.getWidth(), h = a.getHeight();
        for (int y = h * 2 / 5; y < h * 3 / 5; y++)
            for (int x = w / 3; x < w * 2 / 3; x++) if (a.getRGB(x, y) != b.getRGB(x, y)) n++;
        return n;
    }

    private <T> List<T> widgets(Class<T> type) {
        return screen().method_25396().stream().filter(type::isInstance).map(type::cast).toList();
    }

    private class_4185 button(String label) {
        return widgets(class_4185.class).stream().filter(b -> b.method_25369().getString().equals(label))
                .findFirst().orElseThrow(() -> new AssertionError("no button " + label));
    }

    /** Opens a dropdown and clicks the option with the given text. */
    private void choose(DropdownWidget drop, String[] options, String option) {
        click(drop);
        int row = List.of(options).indexOf(option);
        click(drop.method_46426() + 4, drop.method_46427() + drop.method_25364() + 3 + row * 11 + 5);
    }

    private JsonObject savedPreset() throws Exception {
        Path file = runDir.resolve("config/howtoguide/custom_presets.json");
        return JsonParser.parseString(Files.readString(file)).getAsJsonArray().get(0).getAsJsonObject();
    }

    // Text boxes in the order the form builds them: name, duration, z-layer, screen changes, ...
    private class_342 nameBox() { return widgets(class_342.class).get(0); }
    private class_342 durationBox() { return widgets(class_342.class).get(1); }

    // ── tests ──

    @Test
    void newPresetIsEditedAndSavedToTheConfigFile() throws Exception {
        retype(nameBox(), "Cave Tip");
        MultiLineBox title = widgets(MultiLineBox.class).get(0);
        retype(title, "Mind the gap");
        String[] types = {"quest_start", "quest_complete", "lore_discovery", "warning"};
        choose(widgets(DropdownWidget.class).get(0), types, "warning");
        choose(widgets(DropdownWidget.class).get(1), new String[] {"hud", "screen", "all"}, "screen");
        retype(durationBox(), "7.5");
        click(button("Italic"));
        click(button("Save"));

        JsonObject p = savedPreset();
        assertEquals("Cave Tip", p.get("displayName").getAsString());
        assertEquals("Mind the gap", p.get("title").getAsString());
        assertEquals("warning", p.get("baseType").getAsString());
        assertEquals("screen", p.get("mode").getAsString());
        assertEquals(7.5f, p.get("duration").getAsFloat());
        assertTrue(p.get("italic").getAsBoolean());
    }

    @Test
    void previewDrawsThePopupInTheEditor() {
        retype(durationBox(), "5");
        BufferedImage before = frame();
        click(button("Preview"));
        for (int i = 0; i < 10; i++) frame();
        assertTrue(differing(before, frame()) > 0);
    }

    @Test
    void fireClosesTheEditorAndShowsThePopupInGame() {
        retype(durationBox(), "5");
        click(button("Fire"));
        assertNull(screen());
        BufferedImage empty = copy(mc.beginFrame().getImage());
        for (int i = 0; i < 10; i++) frame();
        assertTrue(differing(empty, frame()) > 0);
    }

    @Test
    void copyCmdPutsThePresetCommandOnTheClipboard() {
        retype(nameBox(), "Cave Tip");
        click(button("Copy Cmd"));
        assertEquals("/howtoguide preset \"Cave Tip\" hud @s", mc.field_1774.method_1460());
    }

    @Test
    void closingWithAnUnsavedChangeAsksToSave() throws Exception {
        retype(nameBox(), "Unsaved");
        press(ESC, 0);
        assertInstanceOf(class_410.class, screen());
        click(widgets(class_4185.class).get(0)); // Yes: save
        assertNull(screen());
        assertEquals("Unsaved", savedPreset().get("displayName").getAsString());
    }
}
