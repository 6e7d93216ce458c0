/*
 * Builds a scrollable property panel inside a DevModeScreen and forwards edits back to that
 * screen. A subclass supplies a title and, in buildContent, creates widgets and labels at virtual
 * y positions through the mk* helpers, which register each widget with this panel and with the
 * owner. build then sizes the panel to that content and computes the scroll range, and applyScroll
 * maps virtual y to screen y whenever scrollY changes. The owner screen is expected to call
 * render, renderDropdowns, the dropdown handlers and the hit tests, and every widget callback ends
 * by calling owner.onPanelEdit().
 */
package net.jalvoto.howtoguide.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;

/**
 * Base class for the property panels shown in DevModeScreen.
 * Handles scrolling, layout, dropdown rendering/delegation, and widget helpers.
 */
@Environment(EnvType.CLIENT)
abstract class DevQuickPanel {

    /**
     * With PW 272 and LW 80, build gives fw = 272 - 80 - 8 = 184 and hfw = (184 - 2) / 2 = 91.
     */
    static final int PW = 272;  // panel width
    static final int LW = 80;   // label column width
    static final int ROW = 14;  // standard row height

    // ── Panel state ──────────────────────────────────────────────────────────
    int  panelPX, panelPY, panelPW, panelPH;
    /**
     * Kept between 0 and maxScrollY by build and scroll, so content never scrolls past either end.
     */
    int  scrollY = 0;
    int  maxScrollY = 0;
    /**
     * contentTop is 14 px below the panel top, under the header; contentBot leaves a 16 px footer.
     */
    int  contentTop, contentBot;  // clip range for content area (screen coords)
    int  screenH;

    // ── Widgets managed by this panel ────────────────────────────────────────
    record Entry(int vy, class_339 w) {}
    /**
     * Virtual y is stored with each widget so applyScroll can move it again after every scroll
     * change.
     */
    final List<Entry> entries = new ArrayList<>();

    // ── Static labels drawn in the field column ───────────────────────────────
    record Lbl(String text, int vy, boolean sep) {}
    /**
     * Labels are drawn by render rather than added as widgets, so they scroll through the same ry
     * arithmetic.
     */
    final List<Lbl> labels = new ArrayList<>();

    // ── Contract ─────────────────────────────────────────────────────────────
    /** Panel title string shown in the header. */
    abstract String panelTitle();

    /**
     * Build all field widgets using the {@code fx/fw/hfw} coordinate space (virtual y starts at 0).
     * <pre>
     *  fx  = px + LW                        (field left edge)
     *  fw  = pw - LW - 8                    (full field width)
     *  hfw = (fw - 2) / 2                   (half-field width, 2 px gap)
     * </pre>
     * @return total virtual content height used (labels/widgets positions), for auto-sizing
     */
    abstract int buildContent(DevModeScreen owner, int fx, int fw, int hfw);

    // ── Build helpers ─────────────────────────────────────────────────────────

    /**
     * Clears, creates widgets at virtual y, determines needed panel height,
     * and positions everything.
     */
    final void build(DevModeScreen owner, int px, int py, int pw, int ph, int sh) {
        // panelPH is set only after content is measured; it must be known before render or
        // isOverPanel are used.
        this.panelPX = px; this.panelPY = py; this.panelPW = pw; this.screenH = sh;
        contentTop = py + 14;
        contentBot = py + ph - 16; // approximate; corrected below
        // Both lists are cleared before buildContent runs, so calling build again does not leave
        // duplicate entries.
        entries.clear(); labels.clear();

        int fx  = px + LW;
        int fw  = pw - LW - 8;
        int hfw = (fw - 2) / 2;

        int totalVY = buildContent(owner, fx, fw, hfw);
        // For example, 7 rows of 14 give totalVY 98 and neededPH = 14 + 98 + 16 + 4 = 132.
        int neededPH = 14 + totalVY + 16 + 4; // header + content + footer + pad
        panelPH = Math.min(neededPH, ph);
        contentBot = py + panelPH - 16;
        // If ph is 100, contentBot is py + 84, the visible height is 70, and maxScrollY = 98 - 70
        // + 4 = 32; short content gives 0, which hides the arrows.
        maxScrollY = Math.max(0, totalVY - (contentBot - contentTop) + 4);
        // Keeps the previous scrollY across a rebuild, clamped into the new range.
        scrollY = Math.max(0, Math.min(maxScrollY, scrollY));

        applyScroll();
    }

    void applyScroll() {
        for (Entry e : entries) {
            int y = contentTop + e.vy() - scrollY;
            e.w().method_46419(y);
            // A widget stays shown while any part of it overlaps the content band, so rows cut off
            // at an edge still appear.
            e.w().field_22764 = y + e.w().method_25364() > contentTop && y < contentBot;
        }
    }

    void scroll(int delta) {
        // Each wheel step moves 13 px; a positive delta lowers scrollY and reveals content higher
        // up, and clamping stops it at 0 and maxScrollY.
        scrollY = Math.max(0, Math.min(maxScrollY, scrollY - delta * 13));
        applyScroll();
    }

    // ── Coordinate helpers ────────────────────────────────────────────────────

    /** Convert virtual y to real screen y (accounting for scroll). */
    int ry(int vy) { return contentTop + vy - scrollY; }

    /**
     * Every mk* helper calls this; a widget added without it would not follow scrolling.
     */
    void reg(int vy, class_339 w)      { entries.add(new Entry(vy, w)); }
    void lbl(String s, int vy)         { labels.add(new Lbl(s, vy, false)); }
    /**
     * Separator labels are drawn centred, with a rule on each side, instead of in the label
     * column.
     */
    void sep(String s, int vy)         { labels.add(new Lbl(s, vy, true)); }

    // ── Rendering ─────────────────────────────────────────────────────────────

    void render(class_332 g, class_327 font, int mx, int my) {
        int px = panelPX, py = panelPY, pw = panelPW, ph = panelPH;
        // Background
        g.method_25294(px,      py,      px+pw,    py+ph,     0xEE04050E);
        g.method_49601(px,      py,      pw,       ph,        0xFF4848A8);
        // Header bar
        g.method_25294(px,      py,      px+pw,    py+14,     0xFF09091E);
        g.method_51433(font, panelTitle(), px+6, py+3, 0xFFAABBFF, false);
        g.method_51433(font, "§7[x]", px+pw-18, py+3, 0xFF8888AA, false);
        // Clip rendering to the content area
        int top = contentTop, bot = contentBot;
        // The header stays outside this clip, so labels scrolled upward cannot draw over the
        // title.
        g.method_44379(px, top, px + pw, bot);
        // Field label column + separator line
        for (Lbl l : labels) {
            int ly = top + l.vy() - scrollY;
            // Skips labels that lie entirely outside the band, taking a label as about 10 px tall.
            if (ly + 10 < top || ly > bot) continue;
            if (l.sep()) {
                int tw = font.method_1727(l.text());
                // cy is 5 px below the text top, so the rules sit roughly at the middle of the
                // text line.
                int cx = px + (pw - tw) / 2, cy = ly + 5;
                g.method_25294(px+4, cy, cx-3, cy+1, 0xFF202040);
                g.method_51433(font, l.text(), cx, ly, 0xFF7799CC, false);
                g.method_25294(cx+tw+3, cy, px+pw-4, cy+1, 0xFF202040);
            } else {
                g.method_51433(font, l.text(), px+4, ly+2, 0xFF9999BB, false);
            }
        }
        // Ends the clip begun above, so the scroll arrows and anything drawn later are not cut
        // off.
        g.method_44380();
        // Scroll arrows
        if (maxScrollY > 0) {
            int ax = px + pw - 9;
            if (scrollY > 0)         g.method_51433(font, "▲", ax, top+1, 0xFF7777BB, false);
            if (scrollY < maxScrollY) g.method_51433(font, "▼", ax, bot-8,  0xFF7777BB, false);
        }
    }

    /** Draws the expanded dropdown's option list over the panel. */
    void renderDropdowns(class_332 g, class_327 font, int mx, int my) {
        for (Entry e : entries) {
            // Draws only the first expanded dropdown whose widget applyScroll left shown; screenH
            // is passed so the list can fit on screen.
            if (e.w() instanceof DropdownWidget d && d.isExpanded() && d.field_22764) {
                d.renderDropdown(g, font, mx, my, screenH);
                break;
            }
        }
    }

    // ── Dropdown mouse delegation ─────────────────────────────────────────────

    boolean handleDropdownClick(double mx, double my, int btn) {
        // Offers the click to each expanded dropdown in turn and stops at the first one that
        // handles it.
        for (Entry e : entries)
            if (e.w() instanceof DropdownWidget d && d.isExpanded())
                if (d.handleDropdownClick(mx, my, btn, screenH)) return true;
        return false;
    }

    boolean handleDropdownScroll(double mx, double my, double sy) {
        // Unlike clicks, the first expanded dropdown's answer is returned even when it is false.
        for (Entry e : entries)
            if (e.w() instanceof DropdownWidget d && d.isExpanded())
                return d.handleDropdownScroll(mx, my, sy, screenH);
        return false;
    }

    // ── Hit detection for DevModeScreen ───────────────────────────────────────

    boolean isOverCloseButton(double mx, double my) {
        // The hit area is the 20 px at the right end of the 14 px header, where render draws the
        // [x] mark.
        return mx >= panelPX + panelPW - 20 && mx < panelPX + panelPW
                && my >= panelPY && my < panelPY + 14;
    }

    /** Returns true if the mouse is anywhere over the panel body. */
    boolean isOverPanel(double mx, double my) {
        return mx >= panelPX && mx < panelPX + panelPW
                && my >= panelPY && my < panelPY + panelPH;
    }

    // ── Widget factory helpers ────────────────────────────────────────────────

    class_342 mkStr(DevModeScreen owner, int x, int vy, int w,
                          String val, int maxLen, String hint, Consumer<String> resp) {
        // Each factory places its widget at ry(vy) right away, so it is correct before applyScroll
        // runs.
        class_342 b = new class_342(owner.getFont(), x, ry(vy), w, 12, class_2561.method_43473());
        b.method_1852(val != null ? val : "");
        b.method_1880(maxLen);
        // A hint that is only whitespace is never shown; a null hint would fail at isBlank.
        if (!hint.isBlank()) b.method_47404(class_2561.method_43470(hint).method_27694(s -> s.method_36139(0x446688)));
        b.method_1863(v -> { resp.accept(v); owner.onPanelEdit(); });
        reg(vy, b); owner.panelAddWidget(b); return b;
    }

    class_342 mkFloat(DevModeScreen owner, int x, int vy, int w,
                            float val, boolean neg, Consumer<Float> resp) {
        class_342 b = new class_342(owner.getFont(), x, ry(vy), w, 12, class_2561.method_43473());
        b.method_1852(fmtF(val)); b.method_1880(12);
        // The filter accepts partial input such as "-" or ".", which then fails to parse; the
        // catch below drops those values, so resp is not called until the text parses.
        b.method_1890(s -> s.matches(neg ? "-?\\d*\\.?\\d*" : "\\d*\\.?\\d*"));
        b.method_1863(v -> { try { resp.accept(Float.parseFloat(v)); owner.onPanelEdit(); } catch (NumberFormatException ignored) {} });
        reg(vy, b); owner.panelAddWidget(b); return b;
    }

    class_342 mkNullableFloat(DevModeScreen owner, int x, int vy, int w,
                                    Float val, boolean neg, Consumer<Float> resp) {
        class_342 b = new class_342(owner.getFont(), x, ry(vy), w, 12, class_2561.method_43473());
        b.method_1852(val != null ? fmtF(val) : ""); b.method_1880(12);
        b.method_1890(s -> s.matches(neg ? "-?\\d*\\.?\\d*" : "\\d*\\.?\\d*"));
        b.method_47404(class_2561.method_43470("0").method_27694(s -> s.method_36139(0x446688)));
        // Blank text passes null, so callers can tell an unset value apart from zero.
        b.method_1863(v -> { if (v.isBlank()) { resp.accept(null); owner.onPanelEdit(); } else { try { resp.accept(Float.parseFloat(v)); owner.onPanelEdit(); } catch (NumberFormatException ignored) {} } });
        reg(vy, b); owner.panelAddWidget(b); return b;
    }

    class_342 mkInt(DevModeScreen owner, int x, int vy, int w,
                          int val, Consumer<Integer> resp) {
        class_342 b = new class_342(owner.getFont(), x, ry(vy), w, 12, class_2561.method_43473());
        b.method_1852(String.valueOf(val)); b.method_1880(8);
        b.method_1890(s -> s.matches("-?\\d*"));
        // Blank becomes 0, while a lone "-" is ignored; 8 characters cannot exceed the int range.
        b.method_1863(v -> { try { resp.accept(v.isBlank() ? 0 : Integer.parseInt(v)); owner.onPanelEdit(); } catch (NumberFormatException ignored) {} });
        reg(vy, b); owner.panelAddWidget(b); return b;
    }

    class_342 mkColor(DevModeScreen owner, int x, int vy, int w,
                            Integer val, Consumer<Integer> resp) {
        class_342 b = new class_342(owner.getFont(), x, ry(vy), w, 12, class_2561.method_43473());
        // For example, 0xFF112233 shows as "#FF112233"; the limit of 9 fits "#" and eight digits.
        String initVal = val != null ? String.format("#%08X", val) : "";
        b.method_1852(initVal); b.method_1880(9);
        b.method_1890(s -> s.matches("#?[0-9A-Fa-f]*"));
        b.method_47404(class_2561.method_43470("#AARRGGBB").method_27694(s -> s.method_36139(0x446688)));
        applyColorPreview(b, initVal);
        b.method_1863(v -> {
            applyColorPreview(b, v);
            String raw = v.startsWith("#") ? v.substring(1) : v;
            // Fewer than six digits reports null, which clears the colour instead of keeping the
            // last value.
            if (raw.isBlank() || raw.length() < 6) { resp.accept(null); owner.onPanelEdit(); return; }
            try {
                // Six digits get an opaque "FF" alpha, so "#FF8800" becomes 0xFFFF8800; parsing as
                // long lets eight digits above 0x7FFFFFFF, such as 80FF0000, pass and become a
                // negative int.
                int argb = (int) Long.parseLong(raw.length() == 6 ? "FF" + raw : raw, 16);
                resp.accept(argb); owner.onPanelEdit();
            } catch (NumberFormatException ignored) {}
        });
        reg(vy, b); owner.panelAddWidget(b); return b;
    }

    class_4185 mkPickBtn(DevModeScreen owner, int x, int vy, int w,
                           Consumer<class_1799> onPick) {
        // The button opens an ItemPickerScreen made by forStack, passing the client's current
        // screen field; the picked stack goes to onPick and then to onPanelEdit.
        class_4185 b = class_4185.method_46430(
                class_2561.method_43470("..."),
                btn -> class_310.method_1551().method_1507(
                        ItemPickerScreen.forStack(class_310.method_1551().field_1755, stack -> {
                            onPick.accept(stack); owner.onPanelEdit();
                        }))
        ).method_46434(x, ry(vy), w, 12).method_46431();
        reg(vy, b); owner.panelAddWidget(b); return b;
    }

    class_4185 mkToggle(DevModeScreen owner, int x, int vy, int w,
                          String label, boolean val, Consumer<Boolean> resp) {
        class_4185 b = class_4185.method_46430(
                class_2561.method_43470(val ? "§a" + label : "§7" + label),
                btn -> {
                    // On/off state lives only in the label's colour code: a "§7" prefix means off,
                    // so a click turns it on, and "§a" turns it off.
                    boolean nv = btn.method_25369().getString().startsWith("§7");
                    btn.method_25355(class_2561.method_43470(nv ? "§a" + label : "§7" + label));
                    resp.accept(nv); owner.onPanelEdit();
                }
        ).method_46434(x, ry(vy), w, 12).method_46431();
        reg(vy, b); owner.panelAddWidget(b); return b;
    }

    DropdownWidget mkDropdown(DevModeScreen owner, int x, int vy, int w,
                              String[] opts, int selIdx, BiConsumer<Integer,String> onSel) {
        // The selection callback is wrapped so that every choice also calls owner.onPanelEdit().
        DropdownWidget d = new DropdownWidget(x, ry(vy), w, 12, opts, selIdx,
                (i, n) -> { onSel.accept(i, n); owner.onPanelEdit(); });
        reg(vy, d); owner.panelAddWidget(d); return d;
    }

    DropdownWidget mkDropdownT(DevModeScreen owner, int x, int vy, int w,
                               String[] opts, String[] tips, int selIdx,
                               BiConsumer<Integer,String> onSel) {
        DropdownWidget d = new DropdownWidget(x, ry(vy), w, 12, opts, tips, selIdx,
                (i, n) -> { onSel.accept(i, n); owner.onPanelEdit(); });
        reg(vy, d); owner.panelAddWidget(d); return d;
    }

    // ── Static helpers ────────────────────────────────────────────────────────

    static void applyColorPreview(class_342 box, String hex) {
        String s = hex.startsWith("#") ? hex.substring(1) : hex;
        if (s.length() == 6 || s.length() == 8) {
            try {
                int argb = (int) Long.parseLong(s.length() == 6 ? "FF" + s : s, 16);
                // Alpha is forced to FF, so a transparent colour still shows its hue in the box.
                box.method_1868(0xFF000000 | (argb & 0x00FFFFFF));
                return;
            } catch (NumberFormatException ignored) {}
        }
        // Any length other than 6 or 8, or bad digits, falls back to opaque white.
        box.method_1868(0xFFFFFFFF);
    }

    /**
     * Whole values lose the ".0": 2.0 gives "2" and 2.5 gives "2.5".
     */
    static String fmtF(float v) { return v == (int) v ? String.valueOf((int) v) : String.valueOf(v); }

    static int idxStr(String[] arr, String key) {
        // A null or unmatched key both give index 0, so the dropdown starts on its first option.
        if (key == null) return 0;
        for (int i = 0; i < arr.length; i++) if (arr[i].equals(key)) return i;
        return 0;
    }
}
