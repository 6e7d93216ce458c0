/*
 * Shows a modal list of sound ids, narrowed by a search box, and passes the chosen id to a
 * callback before going back to the parent screen. method_25426 lays out the search box, the two
 * buttons and the list rectangle, then refills the filtered list; drawing and the click, drag and
 * wheel handlers then share listX/listY/listW/listH, visibleRows and scrollTop, and each one works
 * out maxScroll and the thumb geometry again from the current filtered size. Clicking a row stores
 * it in selected and plays a preview. Select calls onSelected only when an id is set, while Cancel
 * and key 256 go back without calling it.
 */
package net.jalvoto.howtoguide.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7923;

/**
 * Full searchable sound picker modal.
 * <ul>
 *   <li>Search box filters the list live.</li>
 *   <li>Click a row to highlight it and play a preview; the Select button confirms.</li>
 *   <li>Scrollable via mouse-wheel and a visible scrollbar.</li>
 *   <li>The registered sound list loads once and is cached for the session.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class SoundPickerScreen extends class_437 {

    /**
     * Row pitch in pixels, used for drawing, for the visibleRows count and for mapping a click to
     * a row.
     */
    private static final int ROW_H     = 13;
    private static final int PAD       = 4;
    private static final int SB_W      = 6;   // scrollbar width

    /** Cached sound list — loaded once per game session. */
    private static List<String> cachedSounds = null;

    private final class_437 parent;
    private final Consumer<String> onSelected;

    private class_342 searchBox;
    private final List<String> filtered = new ArrayList<>();
    private int scrollTop     = 0;
    private int listX, listY, listW, listH, visibleRows;
    /**
     * A value of null means nothing is chosen yet, and the Select button then does nothing.
     */
    private String selected  = null;
    // Scrollbar drag
    private boolean sbDragging     = false;
    /**
     * Distance from the thumb's top to the point where it was grabbed, so the thumb does not jump
     * to the pointer when dragging starts.
     */
    private int     sbDragOffsetY  = 0;

    public SoundPickerScreen(class_437 parent, Consumer<String> onSelected) {
        super(class_2561.method_43470("Choose Sound"));
        this.parent     = parent;
        this.onSelected = onSelected;
    }

    // ── Init ─────────────────────────────────────────────────────────────────

    @Override
    protected void method_25426() {
        // The static cache must be filled before rebuildFiltered reads it.
        ensureCache();
        // The modal is at most 360 by 300 px, leaves 10 px each side on small screens, and is
        // centred; method_25420 and method_25394 repeat this math, so the copies must stay the
        // same.
        int W = Math.min(field_22789 - 20, 360);
        int H = Math.min(field_22790 - 20, 300);
        int px = (field_22789 - W) / 2, py = (field_22790 - H) / 2;

        searchBox = new class_342(field_22793, px + PAD, py + PAD + 12, W - PAD * 2, 12, class_2561.method_43473());
        searchBox.method_1880(128);
        // Each edit resets scrolling and the selection, so scrollTop can't point past the new list
        // and an id hidden by the filter can't stay selected.
        searchBox.method_1863(s -> { scrollTop = 0; selected = null; rebuildFiltered(s); });
        method_37063(searchBox);

        // Bottom bar buttons
        method_37063(class_4185.method_46430(class_2561.method_43470("Select"), btn -> {
            // Ignored until a row has been clicked; after a selection it reports the id and goes
            // back to parent.
            if (selected != null) { onSelected.accept(selected); field_22787.method_1507(parent); }
        }).method_46434(px + W - 56, py + H - 16, 54, 14).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), btn -> field_22787.method_1507(parent))
                .method_46434(px + W - 112, py + H - 16, 54, 14).method_46431());

        listX    = px + PAD;
        listY    = py + PAD + 28;
        listW    = W - PAD * 2;
        // The 56 px left out cover the title, search box and the bottom bar with the selected
        // label and buttons.
        listH    = H - PAD * 2 - 56;
        // For example, H = 300 gives listH = 300 - 8 - 56 = 236 and 236 / 13 = 18 rows.
        visibleRows = Math.max(1, listH / ROW_H);
        // Refills the list from the search box's current text.
        rebuildFiltered(searchBox != null ? searchBox.method_1882() : "");
    }

    private static void ensureCache() {
        // The cache is static, so every instance shares it; ids are written as namespace:path and
        // sorted once.
        if (cachedSounds != null) return;
        cachedSounds = new ArrayList<>();
        class_7923.field_41172.method_10235().stream()
                .map(k -> k.method_12836() + ":" + k.method_12832())
                .sorted()
                .forEach(cachedSounds::add);
    }

    private void rebuildFiltered(String query) {
        filtered.clear();
        // Only the query is lowercased and trimmed, and ids are matched as stored with a plain
        // substring test; an empty query keeps every id.
        String q = query.toLowerCase().trim();
        for (String s : cachedSounds) {
            if (q.isEmpty() || s.contains(q)) filtered.add(s);
        }
    }

    // ── Rendering ─────────────────────────────────────────────────────────────

    @Override
    public void method_25420(class_332 g, int mx, int my, float partial) {
        super.method_25420(g, mx, my, partial);
        int W = Math.min(field_22789 - 20, 360);
        int H = Math.min(field_22790 - 20, 300);
        int px = (field_22789 - W) / 2, py = (field_22790 - H) / 2;

        // Modal background
        g.method_25294(px, py, px + W, py + H, 0xEC050518);
        g.method_49601(px, py, W, H, 0xFF4040A0);

        // Title
        g.method_51433(field_22793, "Choose Sound", px + PAD, py + PAD, 0xFFAABBFF, false);
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float partial) {
        super.method_25394(g, mx, my, partial);
        // Rows stop SB_W + 2 px short of the right edge, leaving a gap before the scrollbar strip.
        int rowAreaW   = listW - SB_W - 2;  // rows exclude the scrollbar strip
        int maxScroll  = Math.max(0, filtered.size() - visibleRows);

        // Scissor list region (rows only — scrollbar drawn separately to the right)
        g.method_44379(listX, listY, listX + listW, listY + listH);
        for (int i = 0; i < visibleRows; i++) {
            int idx = scrollTop + i;
            if (idx >= filtered.size()) break;
            String soundId = filtered.get(idx);
            int ry = listY + i * ROW_H;
            boolean isSelected = soundId.equals(selected);
            boolean hovered    = mx >= listX && mx < listX + rowAreaW && my >= ry && my < ry + ROW_H;

            // Row background only for selected or hovered rows
            if (isSelected)  g.method_25294(listX, ry, listX + rowAreaW, ry + ROW_H, 0x804060A0);
            else if (hovered) g.method_25294(listX, ry, listX + rowAreaW, ry + ROW_H, 0x40FFFFFF);

            // Trim very long IDs to keep them within the row
            String display = soundId.length() > 46 ? "..." + soundId.substring(soundId.length() - 43) : soundId;
            g.method_51433(field_22793, display, listX + 2, ry + 2, isSelected ? 0xFFFFFFAA : 0xFFCCCCEE, false);
        }
        g.method_44380();

        // ── Scrollbar (drawn OUTSIDE the scissor, hugging the right edge) ──
        int sbX = listX + listW - SB_W;
        // Track
        g.method_25294(sbX, listY, sbX + SB_W, listY + listH, 0x30FFFFFF);
        // No thumb is drawn when every id fits, since maxScroll is then 0.
        if (maxScroll > 0) {
            // The thumb is sized in proportion to the visible share and is at least 8 px tall: 236
            // * 18 / 180 = 23 px for 180 ids.
            int thumbH   = Math.max(8, listH * visibleRows / Math.max(1, filtered.size()));
            // The long arithmetic keeps the product from overflowing; the thumb moves from listY
            // at scrollTop 0 to listY + listH - thumbH at maxScroll.
            int thumbY   = listY + (int)((long)(listH - thumbH) * scrollTop / maxScroll);
            g.method_25294(sbX, thumbY, sbX + SB_W, thumbY + thumbH, 0xCC7777BB);
        }

        // Selected label hint
        if (selected != null) {
            int W = Math.min(field_22789 - 20, 360);
            int H = Math.min(field_22790 - 20, 300);
            int px = (field_22789 - W) / 2, py = (field_22790 - H) / 2;
            // The layout is worked out again here because only the list rectangle is stored in
            // fields.
            g.method_51433(field_22793, "§e" + selected, px + PAD, py + H - 28, 0xFFFFFFAA, false);
        }
    }

    // ── Input ────────────────────────────────────────────────────────────────

    @Override
    public boolean method_25402(double mx, double my, int button) {
        if (button == 0) {
            int rowAreaW = listW - SB_W - 2;
            int maxScroll = Math.max(0, filtered.size() - visibleRows);
            int sbX = listX + listW - SB_W;

            // Scrollbar click / drag start
            if (mx >= sbX && mx < sbX + SB_W && my >= listY && my < listY + listH) {
                if (maxScroll > 0) {
                    int thumbH = Math.max(8, listH * visibleRows / Math.max(1, filtered.size()));
                    int thumbY = listY + (int)((long)(listH - thumbH) * scrollTop / maxScroll);
                    if (my >= thumbY && my < thumbY + thumbH) {
                        sbDragging     = true;
                        sbDragOffsetY  = (int) my - thumbY;
                    } else {
                        // Click on track = jump to position
                        int clickPos = (int) my - listY;
                        // A click on the track maps its offset in proportion: 118 px down a 236 px
                        // track with maxScroll 162 sets scrollTop to 81.
                        scrollTop = (int)((long) clickPos * maxScroll / Math.max(1, listH));
                        scrollTop = Math.max(0, Math.min(maxScroll, scrollTop));
                    }
                }
                return true;
            }

            // List row click
            if (mx >= listX && mx < listX + rowAreaW && my >= listY && my < listY + listH) {
                // The row is the whole number of row heights below listY, counted from scrollTop.
                int rowIdx = (int)(my - listY) / ROW_H;
                int idx = scrollTop + rowIdx;
                if (idx >= 0 && idx < filtered.size()) {
                    String soundId = filtered.get(idx);
                    selected = soundId;
                    playPreview(soundId);
                }
                return true;
            }
        }
        // Other buttons, and clicks outside the list, go to the superclass, which handles the
        // search box and the buttons.
        return super.method_25402(mx, my, button);
    }

    @Override
    public boolean method_25403(double mx, double my, int button, double dx, double dy) {
        if (button == 0 && sbDragging) {
            int maxScroll = Math.max(0, filtered.size() - visibleRows);
            if (maxScroll > 0) {
                int thumbH    = Math.max(8, listH * visibleRows / Math.max(1, filtered.size()));
                // The grab offset is subtracted so the thumb's top follows the pointer; that top
                // then maps over the listH - thumbH range of travel onto 0 to maxScroll.
                int thumbTopY = (int) my - sbDragOffsetY - listY;
                scrollTop = (int)((long) thumbTopY * maxScroll / Math.max(1, listH - thumbH));
                scrollTop = Math.max(0, Math.min(maxScroll, scrollTop));
            }
            return true;
        }
        return super.method_25403(mx, my, button, dx, dy);
    }

    @Override
    public boolean method_25406(double mx, double my, int button) {
        // A release of any button ends the drag.
        sbDragging = false;
        return super.method_25406(mx, my, button);
    }

    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        // The wheel works over the whole list rectangle, the scrollbar strip included, and moves
        // one row per event.
        if (mx >= listX && mx < listX + listW && my >= listY && my < listY + listH) {
            int maxScroll = Math.max(0, filtered.size() - visibleRows);
            scrollTop = Math.max(0, Math.min(maxScroll, scrollTop - (int) Math.signum(sy)));
            return true;
        }
        return super.method_25401(mx, my, sx, sy);
    }

    @Override
    public boolean method_25404(int key, int scan, int mod) {
        // Key 256 goes back to parent without calling onSelected.
        if (key == 256) { field_22787.method_1507(parent); return true; }
        return super.method_25404(key, scan, mod);
    }

    private void playPreview(String soundId) {
        // If the id does not parse, or the registry has no entry for it, no preview plays.
        class_2960 rl = class_2960.method_12829(soundId);
        if (rl == null) return;
        class_3414 event = class_7923.field_41172.method_10223(rl);
        if (event == null) return;
        // Builds a sound instance with class_1109.method_4758(event, 1.0f) and passes it to
        // method_4873.
        class_310.method_1551().method_1483().method_4873(
                class_1109.method_4758(event, 1.0f));
    }
}
