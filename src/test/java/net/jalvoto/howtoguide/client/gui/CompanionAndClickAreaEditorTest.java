/*
 * Opens the companion-properties and click-area editor screens over a fresh preset editor. It
 * drives them with dropdown picks, retyped text boxes and button clicks, and checks that each edit
 * lands at once in the CompanionItemDef, TextureDef or ClickArea handed in. The done counter
 * counts how often a screen's close callback runs, and each close must return to the editor.
 */
package net.jalvoto.howtoguide.client.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.jalvoto.howtoguide.config.ClickArea;
import net.jalvoto.howtoguide.config.CompanionItemDef;
import net.jalvoto.howtoguide.config.TextureDef;
import net.minecraft.class_342;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The companion properties and click-area modals, opened over the preset editor and driven by clicks and keys. */
class CompanionAndClickAreaEditorTest extends ScreenTestBase {

    private PresetEditorScreen editor;
    /**
     * Incremented by the close callbacks. JUnit makes a new instance for each test, so each test
     * starts at 0.
     */
    private int done;

    @BeforeEach
    void setUp() {
        // The editor is built with a null argument and serves as the parent screen the modals
        // return to.
        editor = new PresetEditorScreen(null);
        mc.method_1507(editor);
    }

    /** Opens a dropdown of `count` options and clicks option `row` of its list (a search line tops lists over 10). */
    private void pick(DropdownWidget d, int count, int row) {
        click(d);
        // A list shows at most 10 rows of 11 px plus 4 px of padding, and 15 px more for the
        // search line when there are over 10 options. So 9 options give 103 px and 12 options give
        // 129 px.
        int search = count > 10 ? 15 : 0, h = Math.min(10, count) * 11 + 4 + search;
        int top = d.method_46427() + d.method_25364() + 1;
        // A list that would run lower than 4 px above the screen bottom opens above the dropdown
        // instead.
        if (top + h > screen().field_22790 - 4) top = d.method_46427() - h - 1;
        // Aims 4 px in and 5 px down into the row, after the 2-px top margin and any search line;
        // row 1 of a 9-option list lies 18 px below top.
        click(d.method_46426() + 4, top + 2 + search + row * 11 + 5);
    }

    @Test
    void companionPropertiesEditAnItemAndATexture() {
        CompanionItemDef item = new CompanionItemDef();
        mc.method_1507(new CompanionPropertiesScreen(editor, item, null, () -> done++));
        // Option 1 of the 9-option anchor list is the one stored as TL.
        pick(widgets(DropdownWidget.class).get(0), 9, 1);
        List<class_342> f = widgets(class_342.class); // offset x, offset y, scale, z, rotation
        retype(f.get(0), "-12.5");
        retype(f.get(2), "2");
        retype(f.get(3), "3");
        retype(f.get(4), "45");
        // Off is the tooltip toggle; clicking it turns showTooltip on.
        click(button("Off"));
        assertEquals("TL", item.anchor);
        assertEquals(-12.5f, item.offsetX);
        assertEquals(2f, item.scale);
        assertEquals(3, item.z);
        assertEquals(45f, item.rotation);
        assertTrue(item.showTooltip);
        click(button("Done"));
        assertEquals(1, done);
        assertSame(editor, screen());

        TextureDef tex = new TextureDef();
        mc.method_1507(new CompanionPropertiesScreen(editor, null, tex, () -> done++));
        f = widgets(class_342.class); // x, y, width, height, alpha, colour, z, rotation
        retype(f.get(1), "-8");
        retype(f.get(2), "-64"); // the minus is refused: sizes are not negative
        retype(f.get(3), "16");
        retype(f.get(4), "0.5");
        // The colour box keeps the typed text, hash included.
        retype(f.get(5), "#ff8800");
        assertEquals(-8f, tex.y);
        assertEquals(64f, tex.width);
        assertEquals(16f, tex.height);
        assertEquals(0.5f, tex.alpha);
        assertEquals("#ff8800", tex.colorHex);
        retype(f.get(5), "");
        assertNull(tex.colorHex, "a blank colour clears it");
        // Esc runs the same callback as Done, bringing done to 2.
        screen().method_25404(ESC, 0, 0);
        assertEquals(2, done);
        assertSame(editor, screen(), "Esc returns to the editor");
    }

    @Test
    void clickAreaEditorEditsGeometryConditionAndActions() {
        ClickArea area = new ClickArea();
        mc.method_1507(new ClickAreaEditorScreen(editor, area, () -> done++));
        // Clicking Visible toggles the area to invisible.
        click(button("Visible"));
        // label, tooltip, bg, border, hover, label colour, x, y, w, h, max triggers
        List<class_342> f = widgets(class_342.class);
        retype(f.get(0), "Next");
        // A six-digit colour gets full alpha (0xFF00FF00), while eight digits are read alpha first
        // (0x80FF0000).
        retype(f.get(2), "#00FF00");
        retype(f.get(3), "80FF0000");
        retype(f.get(6), "-20");
        retype(f.get(7), "35.5");
        retype(f.get(8), "90");
        retype(f.get(9), "18");
        retype(f.get(10), "3");
        pick(widgets(DropdownWidget.class).get(0), 10, 3); // anchor: TOP_LEFT
        assertFalse(area.visible);
        assertEquals("Next", area.label);
        assertEquals(0xFF00FF00, area.backgroundColor);
        assertEquals(0x80FF0000, area.borderColor);
        assertEquals(List.of(-20f, 35.5f, 90f, 18f), List.of(area.x, area.y, area.width, area.height));
        assertEquals(3, area.maxTriggers);
        assertEquals("TOP_LEFT", area.absoluteAnchor);

        pick(widgets(DropdownWidget.class).get(1), 8, 3); // condition: HAS_ADVANCEMENT adds its id field
        // The new advancement-id box follows the eleven earlier ones, so it is index 11.
        retype(widgets(class_342.class).get(11), "minecraft:story/mine_stone");
        assertEquals("HAS_ADVANCEMENT", area.activeCondition.type);
        assertEquals("minecraft:story/mine_stone", area.activeCondition.advancementId);

        click(button("+ Add Action"));
        assertEquals("SKIP", area.actions.get(0).type);
        pick(widgets(DropdownWidget.class).get(2), 12, 6); // action type: RUN_COMMAND adds its command field
        // The command box comes after the advancement box, at index 12, and keeps the leading
        // slash.
        retype(widgets(class_342.class).get(12), "/say hi");
        assertEquals("RUN_COMMAND", area.actions.get(0).type);
        assertEquals("/say hi", area.actions.get(0).command);
        // ✕ removes the action's row, leaving no actions.
        click(button("✕"));
        assertTrue(area.actions.isEmpty());

        click(button("Done"));
        assertEquals(1, done);
        assertSame(editor, screen());
    }
}
