/*
 * A button-style selector that opens a list of options when clicked. The list is drawn and
 * hit-tested by separate public methods, which the owning screen calls after its other widgets so
 * the list overlaps them. Calls share expanded, selectedIdx and dropScrollTop. Above ten options
 * they also share searchText and filteredIndices, which map visible rows back to positions in
 * options. Each of isMouseOverDropdown, renderDropdown, handleDropdownClick and
 * handleDropdownScroll recomputes the same panel geometry: below the button, or flipped above it
 * when it would reach within 4 pixels of screenH.
 */
package net.jalvoto.howtoguide.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6382;

/**
 * A collapsible dropdown that looks like a button when closed and shows a
 * scrollable option list when open. The open list is rendered in a separate
 * pass via {@link #renderDropdown} so it can be drawn on top of other widgets.
 */
@Environment(EnvType.CLIENT)
public final class DropdownWidget extends class_339 {

    /**
     * Pixel height of one option row; MAX_ROWS caps how many rows are shown at once, and further
     * rows are reached by scrolling.
     */
    private static final int OPT_H   = 11;
    private static final int MAX_ROWS = 10;

    /**
     * Expected to be non-empty, because refreshLabel reads options[selectedIdx] and the clamps
     * never go below 0.
     */
    private        String[]               options;
    /**
     * Matched to options by index; it may be null or shorter than options, and null or blank
     * entries show no tooltip.
     */
    private final  String[]               tooltips;
    /**
     * Index into options, never into filteredIndices, so the selection survives any change of
     * filter.
     */
    private        int                    selectedIdx;
    private final  BiConsumer<Integer, String> onSelect;

    private boolean expanded     = false;
    /**
     * First visible row: a position in filteredIndices when searchable, otherwise a position in
     * options.
     */
    private int     dropScrollTop = 0;

    // ── Search / filter ───────────────────────────────────────
    private static final int SEARCH_THRESHOLD = 10;
    /**
     * Height of the search field; the panel reserves SEARCH_H + 2 pixels for it above the rows.
     */
    private static final int SEARCH_H         = 13;

    /**
     * The search field and filtering switch on at 11 or more options.
     */
    private boolean isSearchable() { return options.length > SEARCH_THRESHOLD; }

    private String searchText = "";
    /**
     * Positions in options that match searchText, kept in their original order; read only while
     * isSearchable is true.
     */
    private int[]  filteredIndices = new int[0];

    /**
     * Resets scrolling and collects every option index whose text contains the query, ignoring
     * case; an empty query keeps all options. For example, options {"Red","Green","Blue"} with the
     * query "re" give {0,1}.
     */
    private void rebuildFiltered() {
        dropScrollTop = 0;
        String q = searchText.toLowerCase();
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < options.length; i++)
            if (q.isEmpty() || options[i].toLowerCase().contains(q)) list.add(i);
        filteredIndices = list.stream().mapToInt(Integer::intValue).toArray();
    }

    public DropdownWidget(int x, int y, int width, int height,
                          String[] options, int initialIdx,
                          BiConsumer<Integer, String> onSelect) {
        // Same as the full constructor, but without tooltips.
        this(x, y, width, height, options, null, initialIdx, onSelect);
    }

    public DropdownWidget(int x, int y, int width, int height,
                          String[] options, String[] tooltips, int initialIdx,
                          BiConsumer<Integer, String> onSelect) {
        super(x, y, width, height, class_2561.method_43473());
        this.options     = options;
        this.tooltips    = tooltips;
        // Clamps the initial index into [0, length-1]; with 5 options, 7 becomes 4 and -3 becomes
        // 0.
        this.selectedIdx = Math.max(0, Math.min(initialIdx, options.length - 1));
        this.onSelect    = onSelect;
        // Sets the button text before the first render.
        refreshLabel();
    }

    public String  getSelected()    { return options[selectedIdx]; }
    public int     getSelectedIdx() { return selectedIdx; }

    public void setSelected(int idx) {
        // Same clamp as in the constructor; onSelect is not called for programmatic changes.
        selectedIdx = Math.max(0, Math.min(idx, options.length - 1));
        refreshLabel();
    }

    public void setSelected(String value) {
        // Picks the first option equal to value; a value that matches no option leaves the
        // selection unchanged.
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(value)) { setSelected(i); return; }
        }
    }

    /** Replaces the option list, preserving selection by index (clamped). */
    public void setOptions(String[] newOptions, int newSelectedIdx) {
        options       = newOptions;
        rebuildFiltered(); // an open searchable list indexes the new options from here on
        dropScrollTop = 0;
        selectedIdx   = Math.max(0, Math.min(newSelectedIdx, newOptions.length - 1));
        refreshLabel();
        // If already expanded, scroll so the selected option is visible
        if (expanded && newOptions.length > 0) {
            // While open, scrolls by raw option index so the selected row is the last one visible.
            // With 25 options and selectedIdx 14, vis is 10 and dropScrollTop becomes 5, showing
            // rows 5–14.
            int vis = Math.min(MAX_ROWS, newOptions.length);
            if (selectedIdx >= vis) dropScrollTop = selectedIdx - vis + 1;
        }
    }

    // ── Expand / close ────────────────────────────────────────

    public boolean isExpanded() { return expanded; }

    /**
     * Clears the query; filteredIndices is rebuilt the next time the list opens.
     */
    public void collapse() { expanded = false; searchText = ""; }

    /** Returns {@code true} if the mouse is over the open dropdown list. */
    public boolean isMouseOverDropdown(double mx, double my, int screenH) {
        if (!expanded) return false;
        // The row count follows the filter, so the panel shrinks as typing narrows the matches.
        // Ten searchable rows give 10*11 + 4 + 15 = 129 pixels.
        int srcCount = isSearchable() ? filteredIndices.length : options.length;
        int visRows  = Math.min(MAX_ROWS, srcCount);
        int extraH   = isSearchable() ? (SEARCH_H + 2) : 0;
        int dropH    = visRows * OPT_H + 4 + extraH;
        int dx = method_46426(), dw = method_25368();
        int dy = method_46427() + method_25364() + 1;
        // Flipped upward so the panel's bottom edge sits one pixel above the button.
        if (dy + dropH > screenH - 4) dy = method_46427() - dropH - 1;
        return mx >= dx && mx < dx + dw && my >= dy && my < dy + dropH;
    }

    // ── Widget overrides ──────────────────────────────────────

    @Override
    protected void method_48579(class_332 g, int mx, int my, float partialTick) {
        int x = method_46426(), y = method_46427(), w = method_25368(), h = method_25364();
        boolean hovered = mx >= x && mx < x + w && my >= y && my < y + h;

        int bgColor = hovered ? 0xFF505080 : 0xFF303055;
        g.method_25294(x, y, x + w, y + h, bgColor);
        g.method_49601(x, y, w, h, expanded ? 0xFF88CCFF : 0xFF5050AA);

        String label = method_25369().getString();
        // Centres the label horizontally, and vertically by treating the text as 8 pixels tall.
        int tw = class_310.method_1551().field_1772.method_1727(label);
        g.method_51433(class_310.method_1551().field_1772, label,
                x + (w - tw) / 2, y + (h - 8) / 2, 0xFFE0E0FF, false);
    }

    /**
     * Draws the open options list. Call it after the other widgets have
     * rendered so the list appears on top of them.
     */
    public void renderDropdown(class_332 g, class_327 font, int mx, int my, int screenH) {
        if (!expanded) return;

        boolean searchable = isSearchable();
        // Left null when not searchable; it is read only in the searchable branch.
        int[] fIdxs    = searchable ? filteredIndices : null;
        int srcCount   = searchable ? filteredIndices.length : options.length;
        int visRows    = Math.min(MAX_ROWS, srcCount);
        int extraH     = searchable ? (SEARCH_H + 2) : 0;
        int dropH      = visRows * OPT_H + 4 + extraH;
        int dx = method_46426(), dw = method_25368();
        int dy = method_46427() + method_25364() + 1;
        if (dy + dropH > screenH - 4) dy = method_46427() - dropH - 1;

        // Panel background + border
        g.method_25294(dx, dy, dx + dw, dy + dropH, 0xF2060618);
        g.method_49601(dx, dy, dw, dropH, 0xFF6868CC);

        // Search field (when options exceed threshold)
        if (searchable) {
            int sx = dx + 1, sy = dy + 2, sw = dw - 2, sh = SEARCH_H;
            g.method_25294(sx, sy, sx + sw, sy + sh, 0xFF1A1A30);
            g.method_49601(sx, sy, sw, sh, 0xFF5560AA);
            // Shows placeholder text while the query is empty, and appends a bar as a caret.
            String display = (searchText.isEmpty() ? "§8search..." : searchText) + "§7|";
            g.method_51433(font, display, sx + 3, sy + 2, 0xFFDDDDFF, false);
        }

        // Rows start below a 2-pixel top margin plus the search band, when there is one.
        int listDy = dy + 2 + extraH;
        for (int i = 0; i < visRows; i++) {
            int srcIdx = searchable ? fIdxs[i + dropScrollTop] : (i + dropScrollTop);
            if (i + dropScrollTop >= srcCount) break;
            String opt    = options[srcIdx];
            int    oy     = listDy + i * OPT_H;
            boolean hovered = mx >= dx && mx < dx + dw && my >= oy && my < oy + OPT_H;
            // Compares raw option indices, so the highlight follows the selected option through
            // filtering.
            boolean isSel = (srcIdx == selectedIdx);

            // The selection tint is drawn first, so the translucent hover tint can layer over it.
            if (isSel) g.method_25294(dx + 1, oy, dx + dw - 1, oy + OPT_H, 0x80A0A0FF);
            if (hovered) g.method_25294(dx + 1, oy, dx + dw - 1, oy + OPT_H, 0x30FFFFFF);
            g.method_51433(font, opt, dx + 4, oy + 1, isSel ? 0xFFFFFFFF : 0xFFCCCCDD, false);

            if (hovered && tooltips != null && srcIdx < tooltips.length
                    && tooltips[srcIdx] != null && !tooltips[srcIdx].isBlank()) {
                String tip = tooltips[srcIdx];
                int tW = font.method_1727(tip) + 10, tH = 14;
                // The tooltip opens 4 pixels to the right of the panel, aligned with the hovered
                // row.
                int tx = dx + dw + 4, ty = oy;
                // The tooltip flips to the left of the list where it would pass the screen's right edge.
                if (tx + tW > class_310.method_1551().method_22683().method_4486()) tx = dx - tW - 4;
                g.method_25294(tx, ty, tx + tW, ty + tH, 0xEE060616);
                g.method_49601(tx - 1, ty - 1, tW + 2, tH + 2, 0xFF5555AA);
                g.method_51433(font, tip, tx + 5, ty + 3, 0xFFCCCCFF, false);
            }
        }

        // Scroll arrow hints
        if (dropScrollTop > 0)
            g.method_51433(font, "▲", dx + dw - 10, listDy + 2, 0xFF7777BB, false);
        // The down arrow appears while rows remain below the visible window; the up arrow above
        // appears once any rows are scrolled off the top.
        if (dropScrollTop + visRows < srcCount)
            g.method_51433(font, "▼", dx + dw - 10, listDy + dropH - extraH - OPT_H, 0xFF7777BB, false);
    }

    // ── Event handling ────────────────────────────────────────

    @Override
    public void method_25348(double mx, double my) {
        // A click on the button toggles the list. Closing discards the query; opening resets
        // scrolling.
        expanded = !expanded;
        if (!expanded) {
            searchText = "";
        } else {
            dropScrollTop = 0;
            if (isSearchable()) {
                // Rebuilds the filter from the current searchText before working out where the
                // selected row sits.
                rebuildFiltered();
                // Scroll filtered list so the selected item shows
                int selFIdx = -1;
                // Finds the selected option's row in the filtered list. It stays -1 if that option
                // is filtered out, which leaves scrolling at 0.
                for (int i = 0; i < filteredIndices.length; i++) if (filteredIndices[i] == selectedIdx) { selFIdx = i; break; }
                int vis = Math.min(MAX_ROWS, filteredIndices.length);
                // For example, selFIdx 12 with vis 10 gives dropScrollTop 3, showing rows 3–12.
                if (selFIdx >= vis) dropScrollTop = selFIdx - vis + 1;
            } else {
                int visRows = Math.min(MAX_ROWS, options.length);
                if (selectedIdx >= visRows) dropScrollTop = selectedIdx - visRows + 1;
            }
        }
    }

    /**
     * Dragging is ignored.
     */
    @Override protected void method_25349(double mx, double my, double dx, double dy) {}

    /**
     * Handles a click while the list is open. Returns {@code true} only if an
     * option was selected; a click outside the list and the button closes it.
     */
    public boolean handleDropdownClick(double mx, double my, int button, int screenH) {
        if (!expanded) return false;
        boolean searchable = isSearchable();
        int srcCount = searchable ? filteredIndices.length : options.length;
        int visRows  = Math.min(MAX_ROWS, srcCount);
        int extraH   = searchable ? (SEARCH_H + 2) : 0;
        int dropH    = visRows * OPT_H + 4 + extraH;
        int dx = method_46426(), dw = method_25368();
        int dy = method_46427() + method_25364() + 1;
        // Same geometry as renderDropdown, so the click areas match what is drawn.
        if (dy + dropH > screenH - 4) dy = method_46427() - dropH - 1;

        boolean insideDrop = mx >= dx && mx < dx + dw && my >= dy && my < dy + dropH;
        if (insideDrop) {
            int listDy = dy + 2 + extraH;
            // Converts the vertical offset into a row and adds the scroll. For example, my 50 with
            // listDy 30 gives 20/11 → 1, plus a scroll of 2 gives row 3.
            int rowIdx = (int) ((my - listDy) / OPT_H) + dropScrollTop;
            // Only the left button (0) selects. Inside the panel, other buttons, or clicks beyond
            // the rows, return false and keep the list open.
            if (button == 0 && rowIdx >= 0 && rowIdx < srcCount) {
                // Maps a filtered row back to its option index before storing and reporting it.
                int actualIdx = searchable ? filteredIndices[rowIdx] : rowIdx;
                selectedIdx = actualIdx;
                onSelect.accept(actualIdx, options[actualIdx]);
                refreshLabel();
                expanded = false;
                return true;
            }
            return false;
        }

        // Click on the button itself toggles (handled by method_25348); skip here
        boolean onButton = mx >= method_46426() && mx < method_46426() + method_25368()
                           && my >= method_46427() && my < method_46427() + method_25364();
        // Leaves the list open so the widget's own click toggle decides its state.
        if (onButton) return false;

        // Click anywhere else: close
        expanded = false;
        return false;
    }

    /**
     * Scrolls the dropdown list if the cursor is over it; returns {@code true}
     * in that case.
     */
    public boolean handleDropdownScroll(double mx, double my, double sy, int screenH) {
        if (!expanded) return false;
        boolean searchable = isSearchable();
        int srcCount = searchable ? filteredIndices.length : options.length;
        int visRows  = Math.min(MAX_ROWS, srcCount);
        int extraH   = searchable ? (SEARCH_H + 2) : 0;
        int dropH    = visRows * OPT_H + 4 + extraH;
        int dx = method_46426(), dw = method_25368();
        int dy = method_46427() + method_25364() + 1;
        if (dy + dropH > screenH - 4) dy = method_46427() - dropH - 1;
        if (mx >= dx && mx < dx + dw && my >= dy && my < dy + dropH) {
            // Each scroll event moves one row in the direction of sy's sign, with positive sy
            // scrolling toward the top. The result is clamped to [0, srcCount - visRows]; with 25
            // options that is 0..15.
            dropScrollTop = Math.max(0, Math.min(srcCount - visRows,
                                                  dropScrollTop - (int) Math.signum(sy)));
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25400(char c, int mods) {
        // While a searchable list is open, printable characters (code 32 and above) are appended
        // to the query. Everything else goes to the superclass.
        if (expanded && isSearchable() && c >= 32) {
            searchText = searchText + c;
            rebuildFiltered();
            return true;
        }
        return super.method_25400(c, mods);
    }

    @Override
    public boolean method_25404(int key, int scancode, int mods) {
        if (expanded && isSearchable()) {
            // Backspace is consumed even when the query is already empty.
            if (key == 259) { // BACKSPACE
                if (!searchText.isEmpty()) {
                    searchText = searchText.substring(0, searchText.length() - 1);
                    rebuildFiltered();
                }
                return true;
            }
            // ESC closes the list and is consumed.
            if (key == 256) { // ESC
                expanded = false; return true;
            }
        }
        return super.method_25404(key, scancode, mods);
    }

    /**
     * Adds no narration entries.
     */
    @Override protected void method_47399(class_6382 b) {}

    // ── Internal ──────────────────────────────────────────────

    private void refreshLabel() {
        // Shows the selected option's text between arrow markers.
        method_25355(class_2561.method_43470("◄ " + options[selectedIdx] + " ►"));
    }
}
