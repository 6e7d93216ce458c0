package net.jalvoto.howtoguide.client.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.jalvoto.howtoguide.config.ClickArea;
import net.jalvoto.howtoguide.config.CompanionItemDef;
import net.jalvoto.howtoguide.config.PresetConfigManager;
import net.jalvoto.howtoguide.config.TextureDef;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The companion properties and click-area modals, opened over the preset editor and driven by clicks and keys. */
class CompanionAndClickAreaEditorTest {

    @TempDir Path runDir;
    private class_310 mc;
    private PresetEditorScreen editor;
    private int done;

    @BeforeEach
    void setUp() {
        mc = new class_310(runDir.toFile());
        mc.field_1724 = new class_746("Dev");
        mc.field_1687 = new class_638();
        PresetConfigManager.save(new ArrayList<>());
        editor = new PresetEditorScreen(null);
        mc.method_1507(editor);
    }

    private class_437 screen() { return mc.field_1755; }

    /** Draws a frame with the mouse at (x, y), then presses and releases the left button there. */
    private void click(double x, double y) {
        screen().method_25394(mc.beginFrame(), (int) x, (int) y, 0f);
        screen().method_25402(x, y, 0);
        screen().method_25406(x, y, 0);
    }

    private void click(class_339 w) {
        click(w.method_46426() + w.method_25368() / 2.0, w.method_46427() + w.method_25364() / 2.0);
    }

    /** Clicks a text field, selects all (Ctrl+A), erases it (Backspace) and types the text. */
    private void type(class_342 field, String text) {
        click(field);
        screen().method_25404(65, 0, 2);
        screen().method_25404(259, 0, 0);
        for (char c : text.toCharArray()) screen().method_25400(c, 0);
    }

    private <T> List<T> all(Class<T> type) {
        return screen().method_25396().stream().filter(type::isInstance).map(type::cast).toList();
    }

    private class_4185 button(String label) {
        return all(class_4185.class).stream().filter(b -> b.method_25369().getString().contains(label)).findFirst().orElseThrow();
    }

    /** Opens a dropdown of `count` options and clicks option `row` of its list (a search line tops lists over 10). */
    private void pick(DropdownWidget d, int count, int row) {
        click(d);
        int search = count > 10 ? 15 : 0, h = Math.min(10, count) * 11 + 4 + search;
        int top = d.method_46427() + d.method_25364() + 1;
        if (top + h > screen().field_22790 - 4) top = d.method_46427() - h - 1;
        click(d.method_46426() + 4, top + 2 + search + row * 11 + 5);
    }

    @Test
    void companionPropertiesEditAnItemAndATexture() {
        CompanionItemDef item = new CompanionItemDef();
        mc.method_1507(new CompanionPropertiesScreen(editor, item, null, () -> done++));
        pick(all(DropdownWidget.class).get(0), 9, 1);
        List<class_342> f = all(class_342.class); // offset x, offset y, scale, z, rotation
        type(f.get(0), "-12.5");
        type(f.get(2), "2");
        type(f.get(3), "3");
        type(f.get(4), "45");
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
        f = all(class_342.class); // x, y, width, height, alpha, colour, z, rotation
        type(f.get(1), "-8");
        type(f.get(2), "-64"); // the minus is refused: sizes are not negative
        type(f.get(3), "16");
        type(f.get(4), "0.5");
        type(f.get(5), "#ff8800");
        assertEquals(-8f, tex.y);
        assertEquals(64f, tex.width);
        assertEquals(16f, tex.height);
        assertEquals(0.5f, tex.alpha);
        assertEquals("#ff8800", tex.colorHex);
        type(f.get(5), "");
        assertNull(tex.colorHex, "a blank colour clears it");
        screen().method_25404(256, 0, 0);
        assertEquals(2, done);
        assertSame(editor, screen(), "Esc returns to the editor");
    }

    @Test
    void clickAreaEditorEditsGeometryConditionAndActions() {
        ClickArea area = new ClickArea();
        mc.method_1507(new ClickAreaEditorScreen(editor, area, () -> done++));
        click(button("Visible"));
        // label, tooltip, bg, border, hover, label colour, x, y, w, h, max triggers
        List<class_342> f = all(class_342.class);
        type(f.get(0), "Next");
        type(f.get(2), "#00FF00");
        type(f.get(3), "80FF0000");
        type(f.get(6), "-20");
        type(f.get(7), "35.5");
        type(f.get(8), "90");
        type(f.get(9), "18");
        type(f.get(10), "3");
        pick(all(DropdownWidget.class).get(0), 10, 3); // anchor: TOP_LEFT
        assertFalse(area.visible);
        assertEquals("Next", area.label);
        assertEquals(0xFF00FF00, area.backgroundColor);
        assertEquals(0x80FF0000, area.borderColor);
        assertEquals(List.of(-20f, 35.5f, 90f, 18f), List.of(area.x, area.y, area.width, area.height));
        assertEquals(3, area.maxTriggers);
        assertEquals("TOP_LEFT", area.absoluteAnchor);

        pick(all(DropdownWidget.class).get(1), 8, 3); // condition: HAS_ADVANCEMENT adds its id field
        type(all(class_342.class).get(11), "minecraft:story/mine_stone");
        assertEquals("HAS_ADVANCEMENT", area.activeCondition.type);
        assertEquals("minecraft:story/mine_stone", area.activeCondition.advancementId);

        click(button("+ Add Action"));
        assertEquals("SKIP", area.actions.get(0).type);
        pick(all(DropdownWidget.class).get(2), 12, 6); // action type: RUN_COMMAND adds its command field
        type(all(class_342.class).get(12), "/say hi");
        assertEquals("RUN_COMMAND", area.actions.get(0).type);
        assertEquals("/say hi", area.actions.get(0).command);
        click(button("✕"));
        assertTrue(area.actions.isEmpty());

        click(button("Done"));
        assertEquals(1, done);
        assertSame(editor, screen());
    }
}
