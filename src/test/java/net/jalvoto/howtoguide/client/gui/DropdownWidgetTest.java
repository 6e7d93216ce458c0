package net.jalvoto.howtoguide.client.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

/** A dropdown of over ten options, with its search line, as the editors and panels use it. */
class DropdownWidgetTest extends ScreenTestBase {

    @Test
    void newOptionsReplaceTheRowsOfAnOpenFilteredList() {
        String[] twenty = IntStream.range(0, 20).mapToObj(i -> "Sound " + i).toArray(String[]::new);
        DropdownWidget d = new DropdownWidget(10, 10, 120, 12, twenty, 0, (i, n) -> {});
        d.method_25348(0, 0); // opens the list
        // "1" matches Sound 1 and Sound 10 to 19. After setOptions keeps only Sound 0 to 11, the
        // filter must still apply, leaving Sound 1, 10 and 11.
        d.method_25400('1', 0); // searches "1"
        d.setOptions(Arrays.copyOf(twenty, 12), 0);
        d.renderDropdown(mc.beginFrame(), mc.field_1772, 0, 0, 270);
        // The list starts under the button (y 23) with its search line; the third row is 22 px further down.
        assertTrue(d.handleDropdownClick(14, 23 + 2 + 15 + 22 + 5, 0, 270));
        assertEquals("Sound 11", d.getSelected(), "rows are Sound 1, Sound 10, Sound 11");
    }
}
