/*
 * Draws a layered, framed tooltip. render wraps the body text and sizes the box from the wider of
 * title and body. It places the box beside the cursor, kept inside the sw×sh screen. It then
 * paints halos, borders, a gradient, corner dots, a title band, a separator and the body lines,
 * each layer over the previous. All colours come from the Data's Style constant.
 */
package net.jalvoto.howtoguide.client.gui;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5481;

/**
 * Renders multi-layer styled tooltips with a rune-prefixed title and a
 * per-style colour palette.
 */
@Environment(EnvType.CLIENT)
public final class FancyTooltipRenderer {

    /**
     * Static-only utility; it is never instantiated.
     */
    private FancyTooltipRenderer() {}

    /** Per-section styling: rune symbol, border colours, background gradient, title colour. */
    public enum Style {
        /**
         * Constructor arguments are, in order: rune, outer border, inner border, gradient top,
         * gradient bottom and title colour.
         */
        GENERAL   ("✦", 0xFFAA88FF, 0xFF553366, 0xF0050306, 0xF00A0415, 0xFFDDBBFF),
        TEXT      ("✧", 0xFF44DDEE, 0xFF1A5F6A, 0xF0040809, 0xF004110F, 0xFFAAF0F7),
        POSITION  ("◈", 0xFFBB66FF, 0xFF66228A, 0xF005030D, 0xF00B0718, 0xFFCC99FF),
        ANIMATION ("★", 0xFFFF9944, 0xFF883311, 0xF00C0603, 0xF01A0E02, 0xFFFFCC77),
        ITEM      ("✶", 0xFF55EE88, 0xFF1A7744, 0xF003080A, 0xF005110A, 0xFF99FFCC),
        ACTION    ("❈", 0xFFFFCC33, 0xFF997700, 0xF00D0B02, 0xF01B1302, 0xFFFFEE99);

        public final String rune;
        public final int    bo;       // outer border
        public final int    bi;       // inner border
        public final int    bgTop;
        public final int    bgBot;
        public final int    tc;       // title text colour

        Style(String rune, int bo, int bi, int bgTop, int bgBot, int tc) {
            this.rune = rune; this.bo = bo; this.bi = bi;
            this.bgTop = bgTop; this.bgBot = bgBot; this.tc = tc;
        }
    }

    /** Describes a tooltip to render. */
    public record Data(Style style, String title, String body) {}

    /**
     * Cap on content width; body text wraps 14 pixels narrower, matching the 10 + 4 added back
     * when sizing.
     */
    private static final int MAX_BODY_W = 218;
    private static final int PAD         = 5;

    public static void render(class_332 g, class_327 font, Data d, int mx, int my, int sw, int sh) {
        Style s = d.style();
        List<class_5481> lines = font.method_1728(class_2561.method_43470(d.body()), MAX_BODY_W - 14);
        int titlePx = font.method_1727(s.rune + " " + d.title());
        // Width of the widest wrapped line, or 0 when the body gives no lines.
        int bodyPx  = lines.stream().mapToInt(font::method_30880).max().orElse(0);
        // A title of 80 pixels and a body of 150 give 164, which is below the 218 cap.
        int cW = Math.max(titlePx, bodyPx) + 10 + 4;
        cW = Math.min(cW, MAX_BODY_W);
        // Three body lines give 15 + 30 + 5 = 50, so the framed box is 58 pixels tall.
        int cH = 15 + lines.size() * 10 + PAD;   // title band + body + bottom pad
        int tw = cW + 8, th = cH + 8;
        // Starts to the right of the cursor, raised by a third of the box height.
        int tx = mx + 14, ty = my - th / 3;
        // Flips to the cursor's left near the right edge, then keeps a 4-pixel margin. The bottom
        // clamp runs last, so it wins when the box is taller than the screen.
        if (tx + tw > sw - 4) tx = mx - tw - 6;
        if (tx < 4) tx = 4;
        if (ty < 4) ty = 4;
        if (ty + th > sh - 4) ty = sh - th - 4;

        // 1. Glow halos
        g.method_25294(tx - 3, ty - 3, tx + tw + 3, ty + th + 3, (s.bo & 0x00FFFFFF) | 0x14000000);
        // Two halo rings in the outer-border colour with their alpha replaced; the wider ring
        // (alpha 0x14) is fainter than the inner one (0x28).
        g.method_25294(tx - 2, ty - 2, tx + tw + 2, ty + th + 2, (s.bo & 0x00FFFFFF) | 0x28000000);
        // 2. Outer border
        g.method_49601(tx, ty, tw, th, s.bo);
        // 3. Dark inset layer
        g.method_25294(tx + 1, ty + 1, tx + tw - 1, ty + th - 1, 0xFF010104);
        // 4. Inner section-colour border
        g.method_49601(tx + 2, ty + 2, tw - 4, th - 4, s.bi);
        // 5. Background gradient
        g.method_25296(tx + 3, ty + 3, tx + tw - 3, ty + th - 3, s.bgTop, s.bgBot);
        // 6. Top shine band
        g.method_25294(tx + 3, ty + 3, tx + tw - 3, ty + 6, 0x0FFFFFFF);
        // 7. Corner accent dots
        int gem = s.bo;
        // Places 2×2 dots at the four inner corners, on top of the inner border.
        g.method_25294(tx + 2, ty + 2, tx + 4, ty + 4, gem);
        g.method_25294(tx + tw - 4, ty + 2, tx + tw - 2, ty + 4, gem);
        g.method_25294(tx + 2, ty + th - 4, tx + 4, ty + th - 2, gem);
        g.method_25294(tx + tw - 4, ty + th - 4, tx + tw - 2, ty + th - 2, gem);

        // 8. Title band
        int cx = tx + PAD + 2, cy = ty + PAD;
        // Tinted band behind the title, sized to the measured title width plus a few pixels.
        g.method_25294(cx - 1, cy - 1, cx + titlePx + 3, cy + 10, (s.bo & 0x00FFFFFF) | 0x18000000);
        g.method_51433(font, s.rune + " " + d.title(), cx, cy, s.tc, true);
        // Moves down past the title to the separator row.
        cy += 11;

        // 9. Double separator
        int lx1 = tx + PAD + 2, lx2 = tx + tw - PAD - 2;
        // The separator has short end caps in the outer colour around a middle segment in the
        // inner colour with alpha 0xAA.
        g.method_25294(lx1, cy, lx1 + 2, cy + 1, s.bo);
        g.method_25294(lx1 + 2, cy, lx2 - 2, cy + 1, (s.bi & 0x00FFFFFF) | 0xAA000000);
        g.method_25294(lx2 - 2, cy, lx2, cy + 1, s.bo);
        cy += 4;

        // 10. Body lines
        for (class_5481 line : lines) {
            // Body lines are drawn 10 pixels apart, which matches the 10 per line used when sizing
            // the box.
            g.method_51430(font, line, cx, cy, 0xFFBBBBCC, false);
            cy += 10;
        }
    }
}
