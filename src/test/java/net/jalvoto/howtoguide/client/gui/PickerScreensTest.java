/*
 * Opens the item, texture and sound pickers over a preset editor and types a query into each
 * search box. It then clicks grid cells or rows to check that only matching entries are listed and
 * that a choice reaches the callback, which here appends it to chosen. A pick closes the picker
 * back to the editor and an empty cell does nothing. The sound picker needs a separate Select
 * after a row click.
 */
package net.jalvoto.howtoguide.client.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_342;
import net.minecraft.class_437;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The item, texture and sound pickers: the search box filters, a click hands back the chosen id. */
class PickerScreensTest extends ScreenTestBase {

    private PresetEditorScreen editor;
    /**
     * Collects every value handed back, in order. Items come back as ids, but the inventory tab
     * hands back a stack.
     */
    private final List<Object> chosen = new ArrayList<>();

    @BeforeEach
    void setUp() {
        editor = new PresetEditorScreen(null);
        mc.method_1507(editor);
    }

    private class_342 searchBox() {
        // The first text box among the screen's children is taken as its search box.
        return (class_342) screen().method_25396().stream().filter(e -> e instanceof class_342).findFirst().orElseThrow();
    }

    /** Opens the picker over the editor and types into its search box. */
    private void search(class_437 picker, String query) {
        mc.method_1507(picker);
        click(searchBox());
        type(query);
    }

    /** Clicks cell n of the 20-px grid that starts 16 px under the search box. */
    private void clickCell(int n) {
        // Cell n's centre is 10 px into its 20-px column and 10 px into the first row; for
        // example, cell 1 is at the box's x + 30, y + 26.
        click(searchBox().method_46426() + n * 20 + 10, searchBox().method_46427() + 16 + 10);
    }

    @Test
    void itemPickerFiltersAndHandsBackTheId() {
        search(new ItemPickerScreen(editor, chosen::add), "dia");
        clickCell(2); // only diamond and diamond_sword match
        assertSame(ItemPickerScreen.class, screen().getClass(), "an empty cell picks nothing");
        clickCell(1);
        assertEquals(List.of("minecraft:diamond_sword"), chosen);
        assertSame(editor, screen());

        // Slot 0 of the player's main inventory holds an ender pearl, for the inventory tab to
        // list first.
        mc.field_1724.method_31548().field_7547.set(0, new class_1799(class_1802.ENDER_PEARL));
        mc.method_1507(ItemPickerScreen.forStack(editor, chosen::add));
        click(button("Inventory"));
        clickCell(0);
        // forStack hands back the stack itself, which lands at index 1 after the earlier id.
        assertSame(class_1802.ENDER_PEARL, ((class_1799) chosen.get(1)).method_7909(), "the inventory tab lists the held stack");
        mc.method_1507(new ItemPickerScreen(editor, chosen::add));
        press(ESC, 0);
        assertSame(editor, screen(), "Esc goes back to the editor");
    }

    @Test
    void texturePickerFiltersAndHandsBackTheSpriteId() {
        search(new TexturePickerScreen(editor, chosen::add), "item/");
        clickCell(3); // only the apple, diamond and emerald item textures match
        assertSame(TexturePickerScreen.class, screen().getClass());
        clickCell(1);
        assertEquals(List.of("minecraft:item/diamond"), chosen);
        assertSame(editor, screen());
        mc.method_1507(new TexturePickerScreen(editor, chosen::add));
        press(ESC, 0);
        assertSame(editor, screen(), "Esc goes back to the editor");
    }

    @Test
    void soundPickerFiltersPreviewsAndHandsBackTheId() {
        search(new SoundPickerScreen(editor, chosen::add), "note_block");
        // The sound list has rows rather than a grid: 16 px below the box, then 13 px per row,
        // with 6 px aiming inside the second row.
        click(searchBox().method_46426() + 20, searchBox().method_46427() + 16 + 13 + 6); // second row: bell, chime, pling
        assertEquals("minecraft:block.note_block.chime",
                mc.method_1483().getPlayed().get(mc.method_1483().getPlayed().size() - 1).getSoundId().toString());
        assertTrue(chosen.isEmpty(), "a row click only selects and previews");
        // Select hands the highlighted sound to the callback and closes back to the editor.
        click(button("Select"));
        assertEquals(List.of("minecraft:block.note_block.chime"), chosen);
        assertSame(editor, screen());
    }
}
