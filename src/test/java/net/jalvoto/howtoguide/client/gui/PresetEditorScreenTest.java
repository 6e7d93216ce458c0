/*
 * Drives the preset editor the way a player would, on the client ScreenTestBase starts with an
 * empty preset list. Each test opens the editor and clicks New, then edits the form by clicking,
 * by retyping with Ctrl+A and Backspace, and by pressing key codes. Results are read from the JSON
 * array saved to config/howtoguide/custom_presets.json in the temporary run directory, from the
 * text left in widgets, and from rendered frames compared in the centre band where popups draw.
 * Widgets are picked by their index among the screen's children of one type, so the form's build
 * order matters.
 */
package net.jalvoto.howtoguide.client.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.jalvoto.howtoguide.client.GuideScreenMessages;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_410;
import net.minecraft.class_4185;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The preset editor as the player sees it: opened on the client, driven by clicks, typing and keys. */
class PresetEditorScreenTest extends ScreenTestBase {
    @BeforeEach
    void open() {
        mc.method_1507(new PresetEditorScreen());
        click(button("New"));
    }

    // ── input and frames, as the host hands them to the open screen ──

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
        // A copy is returned so that a frame kept for comparison stays as it was, even if the
        // client draws later frames into the same image.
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
        // Scans rows from two fifths to three fifths of the height and columns from one third to
        // two thirds of the width: on a 640 by 360 frame, rows 144 to 215 and columns 213 to 425.
        for (int y = h * 2 / 5; y < h * 3 / 5; y++)
            for (int x = w / 3; x < w * 2 / 3; x++) if (a.getRGB(x, y) != b.getRGB(x, y)) n++;
        return n;
    }

    /** Opens a dropdown and clicks the option with the given text. */
    private void choose(DropdownWidget drop, String[] options, String option) {
        click(drop);
        int row = List.of(options).indexOf(option);
        // Options sit in rows 11 pixels apart, starting 3 pixels past method_46427 plus
        // method_25364, and the click lands 5 pixels into the row and 4 in from the left. For
        // warning, at index 3, y is method_46427 plus method_25364 plus 3 + 33 + 5.
        click(drop.method_46426() + 4, drop.method_46427() + drop.method_25364() + 3 + row * 11 + 5);
    }

    private JsonObject savedPreset() throws Exception {
        Path file = runDir.resolve("config/howtoguide/custom_presets.json");
        // Index 0 is the preset just saved, since the tests that read this file save a single
        // preset into an empty list.
        return JsonParser.parseString(Files.readString(file)).getAsJsonArray().get(0).getAsJsonObject();
    }

    // Text boxes in the order the form builds them: name, duration, z-layer, screen changes, ...
    private class_342 nameBox() { return widgets(class_342.class).get(0); }
    private class_342 durationBox() { return widgets(class_342.class).get(1); }
    private class_342 universalXBox() { return widgets(class_342.class).get(13); } // after x, y, sub x, sub y

    // ── tests ──

    @Test
    void newPresetIsEditedAndSavedToTheConfigFile() throws Exception {
        retype(nameBox(), "Cave Tip");
        MultiLineBox title = widgets(MultiLineBox.class).get(0);
        retype(title, "Mind the gap");
        // The option arrays must list entries in the order the dropdown shows them, because choose
        // clicks by index. The first dropdown takes the base type and the second the display mode.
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
    void theTitleCaretKeepsItsPlacePastColourCodes() {
        MultiLineBox title = widgets(MultiLineBox.class).get(0);
        // The caret column counts visible characters. After typing CD the caret is at column 2,
        // and Up puts it after B in §eAB, so X gives §eABX. Counting the two code characters would
        // put X after §e instead, giving §eXAB.
        retype(title, "§eAB");
        press(257, 0); // Enter
        type("CD");
        press(265, 0); // Up: to the same place in the line above, after the B
        type("X");
        assertEquals("§eABX\nCD", title.getText());
    }

    @Test
    void typedValuesSurviveAResizeAndATypeChange() {
        retype(widgets(MultiLineBox.class).get(0), "Kept");
        screen().method_25410(mc, 640, 360);
        assertEquals("Kept", widgets(MultiLineBox.class).get(0).getText());
        universalXBox().method_1852("15"); // as typed
        choose(widgets(DropdownWidget.class).get(0), new String[] {"quest_start", "quest_complete"}, "quest_complete");
        assertEquals("15", universalXBox().method_1882());
    }

    @Test
    void resetRestoresTheSelectedPresetAfterNewAndDelete() {
        retype(nameBox(), "Keep");
        click(button("Save"));
        // Reset after New gives the blank form's name, not the saved Keep. Once Gone is saved and
        // deleted, the editor selects Keep, and Reset loads that saved preset.
        click(button("New"));
        click(button("Reset"));
        assertEquals("New Preset", nameBox().method_1882());
        retype(nameBox(), "Gone");
        click(button("Save"));
        click(button("Delete")); // selects Keep
        click(button("Reset"));
        assertEquals("Keep", nameBox().method_1882());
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
        // With no screen open, frame() draws only the HUD, so the baseline is an empty frame taken
        // before any popup is drawn.
        BufferedImage empty = copy(mc.beginFrame().getImage());
        for (int i = 0; i < 10; i++) frame();
        assertTrue(differing(empty, frame()) > 0);
    }

    @Test
    void copyCmdPutsThePresetCommandOnTheClipboard() {
        retype(nameBox(), "Cave \"Tip\"");
        click(button("Copy Cmd"));
        // The display name is quoted and its own quotes are escaped with a backslash, so Cave
        // "Tip" appears as "Cave \"Tip\"", followed by the hud mode and the @s target.
        assertEquals("/howtoguide preset \"Cave \\\"Tip\\\"\" hud @s", mc.field_1774.method_1460());
    }

    @Test
    void closingWithAnUnsavedChangeAsksToSave() throws Exception {
        retype(nameBox(), "Unsaved");
        press(ESC, 0);
        // Escape with a changed name opens a class_410 screen instead of closing. Its first
        // button, Yes, saves the preset and leaves no screen open.
        assertInstanceOf(class_410.class, screen());
        assertEquals("Yes", widgets(class_4185.class).get(0).method_25369().getString());
        click(widgets(class_4185.class).get(0)); // Yes: save
        assertNull(screen());
        assertEquals("Unsaved", savedPreset().get("displayName").getAsString());
    }
}
