/*
 * Shows a grid of every non-font PNG texture from the resource manager so the user can pick one,
 * passing the chosen identifier string to a callback and then showing the parent screen again. A
 * static identifier list is gathered once by ensureCache and shared by every instance until
 * invalidateCache clears it. Layout setup builds that list before filtering reads it. Typing in
 * the search box rebuilds the filtered list, and rendering, scrollbar clicks, dragging and wheel
 * scrolling all take the visible window from filtered, cols, rows and scrollTop. The hover state
 * set while rendering is what a later click selects.
 */
package net.jalvoto.howtoguide.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Scrollable grid texture picker. Shows every PNG under {@code textures/}
 * (except fonts) from the resource manager, filtered by a search box.
 * Selecting one calls {@code onSelected} with its resource-location string.
 *
 * <p>Each entry is first looked up as a sprite in the block atlas; if found it is
 * drawn from the atlas. Entries the block atlas doesn't contain fall back to
 * drawing the full texture path as a standalone image.</p>
 *
 * <p><b>Sprite cache:</b> The full sprite list is built once on first open and
 * reused for all subsequent opens. Call {@link #invalidateCache()} to force a
 * rebuild on the next open.</p>
 */
@Environment(EnvType.CLIENT)
public final class TexturePickerScreen extends class_437 {

    /**
     * Side of one grid cell in pixels; each 16px icon is drawn 2px inside it.
     */
    private static final int CELL        = 20;
    private static final int PAD         = 4;
    /**
     * Width held back on the right when counting columns, leaving room for the 4px scrollbar
     * strip.
     */
    private static final int SCROLLBAR_W = 6;

    /** Cached full sprite list — built once on first open. */
    private static List<class_2960> cachedSprites = null;

    /** Clears the cache so it will be rebuilt on next open. */
    public static void invalidateCache() {
        cachedSprites = null;
    }

    private final class_437 parent;
    private final Consumer<String> onSelected;

    private class_342        searchBox;
    private final List<class_2960> filtered = new ArrayList<>();

    /**
     * Index of the first visible row, clamped to 0..maxScrollTop by each scroll handler; the first
     * drawn entry is scrollTop * cols.
     */
    private int scrollTop = 0;
    /**
     * Set during layout to at least 1 each, so the divisions by cols in rendering and input never
     * divide by zero.
     */
    private int cols, rows;
    private int gridX, gridY, gridW, gridH;

    /**
     * Entry under the mouse in the last render pass, reset to null at the start of each render; a
     * click selects whatever this holds.
     */
    private class_2960 hovered = null;
    /**
     * Top of the hovered cell, used to place the tooltip above or below it.
     */
    private int        hoveredCellY = 0;

    private boolean sbDragging     = false;
    /**
     * Distance from the thumb top to the grab point, so dragging keeps the same spot of the thumb
     * under the cursor.
     */
    private int     sbDragOffsetY  = 0;

    public TexturePickerScreen(class_437 parent,
                               Consumer<String> onSelected) {
        super(class_2561.method_43470("Choose Texture"));
        this.parent     = parent;
        this.onSelected = onSelected;
    }

    private static void ensureCache() {
        // Later calls return at once, so the resource scan runs only after a null cache.
        if (cachedSprites != null) return;
        cachedSprites = new ArrayList<>();
        class_310 mc = class_310.method_1551();
        // Only paths ending in .png and not containing /font/ are kept; for example
        // textures/block/stone.png in namespace minecraft becomes minecraft:block/stone.
        mc.method_1478()
                .method_14488("textures", path ->
                        path.method_12832().endsWith(".png")
                                && !path.method_12832().contains("/font/")
                ).keySet()
                .forEach(rl -> {
                    // Only the leading "textures/" and the trailing ".png" are removed.
                    String spritePath = rl.method_12832()
                            .replaceFirst("^textures/", "")
                            .replaceFirst("\\.png$", "");
                    cachedSprites.add(
                            class_2960.method_60655(rl.method_12836(), spritePath));
                });
        // Sorting by the full string orders by namespace first, then by path.
        cachedSprites.sort(Comparator.comparing(class_2960::toString));
    }

    @Override
    protected void method_25426() {
        ensureCache();

        // Example: a 500x300 screen gives W 400, H 280, px 50 and py 10, centring the panel.
        int W  = Math.min(this.field_22789 - 20, 400);
        int H  = Math.min(this.field_22790 - 20, 300);
        int px = (this.field_22789 - W) / 2;
        int py = (this.field_22790 - H) / 2;

        searchBox = new class_342(this.field_22793,
                px + PAD, py + PAD + 12, W - PAD * 2, 12, class_2561.method_43473());
        searchBox.method_1880(128);
        // Each edit returns to the top row, because the old scroll position may lie past the end
        // of a shorter list.
        searchBox.method_1863(s -> { scrollTop = 0; rebuildFiltered(s); });
        method_37063(searchBox);

        // Cancel sits in the panel's bottom-right corner and returns to the parent without calling
        // onSelected.
        method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), b -> this.field_22787.method_1507(parent))
                .method_46434(px + W - 54, py + H - 16, 52, 14).method_46431());

        gridX  = px + PAD;
        // The grid starts 28px below the panel's inner top, under the title text and the 12px-high
        // search box at +12.
        gridY  = py + PAD + 28;
        gridW  = W - PAD * 2;
        gridH  = H - PAD * 2 - 44;
        // Continuing the example: gridW 392 gives cols (392 - 6) / 20 = 19; gridH 280 - 8 - 44 =
        // 228 gives rows 11, so one page holds 209 cells.
        cols   = Math.max(1, (gridW - SCROLLBAR_W) / CELL);
        rows   = Math.max(1, gridH / CELL);

        scrollTop = 0; // the list starts over, full, in the new grid
        rebuildFiltered("");
    }

    private void rebuildFiltered(String query) {
        filtered.clear();
        // A blank or whitespace-only query keeps every entry; otherwise an entry stays if its
        // namespace:path string contains the query.
        String q = query.toLowerCase().trim();
        for (class_2960 rl : cachedSprites) {
            if (!q.isEmpty() && !rl.toString().contains(q)) continue;
            filtered.add(rl);
        }
    }

    @Override
    public void method_25420(class_332 g, int mx, int my, float pt) {
        super.method_25420(g, mx, my, pt);

        // Repeats the layout arithmetic from setup so the panel frames the same area as the grid
        // and search box.
        int W  = Math.min(this.field_22789 - 20, 400);
        int H  = Math.min(this.field_22790 - 20, 300);
        int px = (this.field_22789 - W) / 2;
        int py = (this.field_22790 - H) / 2;

        g.method_25294(px, py, px + W, py + H, 0xEC050518);
        g.method_49601(px, py, W, H, 0xFF4040A0);
        g.method_51433(this.field_22793, "Choose Texture", px + PAD, py + PAD, 0xFFAABBFF, false);
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float pt) {
        super.method_25394(g, mx, my, pt);

        hovered = null;

        class_310 mc = class_310.method_1551();
        class_1059 atlas = mc.method_1554().method_24153(class_1059.field_5275);
        class_2960 missingno = class_2960.method_60656("missingno");

        // Example: scrollTop 2 with 19 cols gives startIdx 38 and endIdx min(size, 247).
        int startIdx = scrollTop * cols;
        int endIdx   = Math.min(filtered.size(), startIdx + cols * rows);

        for (int i = startIdx; i < endIdx; i++) {
            int slot  = i - startIdx;
            int col   = slot % cols;
            int row   = slot / cols;
            int cx    = gridX + col * CELL;
            int cy    = gridY + row * CELL;

            class_2960 rl     = filtered.get(i);
            class_1058 sprite = atlas.method_4608(rl);
            // Half-open bounds give each boundary pixel to exactly one cell.
            boolean over = mx >= cx && mx < cx + CELL && my >= cy && my < cy + CELL;

            if (over) {
                hovered = rl; hoveredCellY = cy;
                g.method_25294(cx, cy, cx + CELL, cy + CELL, 0x80FFFFFF);
            }

            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

            // An id equal to missingno means the block atlas has no sprite for this entry.
            if (!sprite.method_45851().method_45816().equals(missingno)) {
                // Sprite is in the block atlas — draw it from the atlas at 16×16,
                // offset by 2px inside the 20px cell.
                g.method_51448().method_22903();
                g.method_51448().method_46416(cx + 2, cy + 2, 0.0F);
                g.method_25298(0, 0, 0, 16, 16, sprite);
                g.method_51448().method_22909();
            } else {
                // Not in the block atlas — try drawing as a standalone image.
                class_2960 fullPath =
                        class_2960.method_60655(
                                rl.method_12836(), "textures/" + rl.method_12832() + ".png");
                // The standalone path restores the textures/ prefix and .png suffix that
                // ensureCache removed.
                try {
                    g.method_25290(fullPath, cx + 2, cy + 2, 0.0F, 0.0F, 16, 16, 16, 16);
                } catch (Exception ignored) {
                    // If the standalone draw throws, a translucent square marks the cell instead.
                    g.method_25294(cx + 3, cy + 3, cx + CELL - 3, cy + CELL - 3, 0x60AA66FF);
                }
            }
        }

        // Scrollbar
        int totalRows    = (int) Math.ceil((double) filtered.size() / cols);
        // Example: 1000 entries at 19 cols gives totalRows 53 and maxScrollTop 42; when everything
        // fits, no thumb is drawn.
        int maxScrollTop = Math.max(0, totalRows - rows);
        int sbX          = gridX + gridW - 4;
        g.method_25294(sbX, gridY, sbX + 4, gridY + gridH, 0x30FFFFFF);
        if (maxScrollTop > 0) {
            // Thumb height is proportional to the share of rows visible, at least 8px: 228 * 11 /
            // 53 = 47.
            int thumbH = Math.max(8, gridH * rows / Math.max(1, totalRows));
            // The long cast keeps the product from overflowing; with scrollTop 21 the thumb sits
            // 181 * 21 / 42 = 90px below gridY.
            int thumbY = gridY + (int)((long)(gridH - thumbH) * scrollTop / maxScrollTop);
            g.method_25294(sbX, thumbY, sbX + 4, thumbY + thumbH, 0xCC7777BB);
        }

        // Tooltip
        if (hovered != null) {
            String tip  = hovered.toString();
            int tw      = this.field_22793.method_1727(tip);
            int tooltipH = 12;
            // Clamped so the tooltip ends at least 4px inside the right screen edge.
            int tx      = Math.min(mx + 8, this.field_22789 - tw - 4);
            int ty      = hoveredCellY - tooltipH - 2;
            // If the tooltip would sit above y = 2, it moves below the hovered cell.
            if (ty < 2) ty = hoveredCellY + CELL + 2;
            g.method_25294(tx - 2, ty - 2, tx + tw + 2, ty + tooltipH - 2, 0xEE050518);
            g.method_49601(tx - 2, ty - 2, tw + 4, tooltipH, 0xFF6060CC);
            g.method_51433(this.field_22793, tip, tx, ty, 0xFFDDDDFF, false);
        }
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        if (button == 0) {
            int totalRows    = (int) Math.ceil((double) filtered.size() / cols);
            int maxScrollTop = Math.max(0, totalRows - rows);
            int sbX          = gridX + gridW - 4;
            // Uses the same 4px strip as the drawn scrollbar; a click there is consumed even when
            // nothing can scroll.
            if (mx >= sbX && mx < sbX + 4 && my >= gridY && my < gridY + gridH) {
                if (maxScrollTop > 0) {
                    int thumbH = Math.max(8, gridH * rows / Math.max(1, totalRows));
                    int thumbY = gridY + (int)((long)(gridH - thumbH) * scrollTop / maxScrollTop);
                    if (my >= thumbY && my < thumbY + thumbH) {
                        sbDragging    = true;
                        sbDragOffsetY = (int) my - thumbY;
                    } else {
                        int clickPos = (int) my - gridY;
                        // Jumps by mapping the click offset linearly onto rows with the same
                        // divisor as dragging, then clamps.
                        scrollTop = (int)((long) clickPos * maxScrollTop / Math.max(1, gridH - thumbH));
                        scrollTop = Math.max(0, Math.min(maxScrollTop, scrollTop));
                    }
                }
                return true;
            }
            // Selection uses the hover found in the last render, not a fresh hit test.
            if (hovered != null) {
                onSelected.accept(hovered.toString());
                this.field_22787.method_1507(parent);
                return true;
            }
        }
        return super.method_25402(mx, my, button);
    }

    @Override
    public boolean method_25403(double mx, double my, int button, double dx, double dy) {
        if (button == 0 && sbDragging) {
            int totalRows    = (int) Math.ceil((double) filtered.size() / cols);
            int maxScrollTop = Math.max(0, totalRows - rows);
            if (maxScrollTop > 0) {
                int thumbH     = Math.max(8, gridH * rows / Math.max(1, totalRows));
                int thumbTopY  = (int) my - sbDragOffsetY - gridY;
                // Converts the thumb top, relative to the grid, back to a row, the inverse of the
                // thumb placement in rendering.
                scrollTop = (int)((long) thumbTopY * maxScrollTop / Math.max(1, gridH - thumbH));
                scrollTop = Math.max(0, Math.min(maxScrollTop, scrollTop));
            }
            return true;
        }
        return super.method_25403(mx, my, button, dx, dy);
    }

    @Override
    public boolean method_25406(double mx, double my, int button) {
        // Ends a drag only if one started; other releases go to the default handling.
        if (button == 0 && sbDragging) { sbDragging = false; return true; }
        return super.method_25406(mx, my, button);
    }

    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        int maxScrollTop = Math.max(0, (int) Math.ceil((double) filtered.size() / cols) - rows);
        // Moves exactly one row per wheel event whatever its magnitude: positive sy scrolls up,
        // and the result is clamped.
        scrollTop = Math.max(0, Math.min(maxScrollTop, scrollTop - (int) Math.signum(sy)));
        return true;
    }

    @Override public boolean method_25421() { return false; }

    /** Escape goes back to the parent screen, like Cancel. */
    @Override public void method_25419() { this.field_22787.method_1507(parent); }
}
