/*
 * Draws decorative frames around a popup's content area on the client. drawFancyBorder derives a
 * frame rectangle from the popup size, takes the top and bottom border colors from the message
 * (with fixed defaults when a color is null), and passes them to the tooltip-style frame. Each
 * style method takes the same inputs: the rectangle corners bx, by, ex, ey and two 24-bit colors.
 * All shapes are rectangle fills with ARGB colors. Pulsing alphas are recomputed from the wall
 * clock on every call, so animation needs no stored state, and styles pulsing at the same rate
 * stay in phase.
 */
package net.jalvoto.howtoguide.client.rendering;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

import org.joml.Vector3i;

import toni.immersivemessages.api.ImmersiveMessage;
import toni.immersivemessages.util.ImmersiveColor;

/**
 * Renders fancy, animated borders around popup windows.
 */
@Environment(EnvType.CLIENT)
public final class PopupBorderRenderer {

    // Frame rectangle relative to the popup content origin.
    private static final int BG_X1 = -4;
    private static final int BG_Y1 = -5;
    /**
     * These offsets are added to the popup size: a size of (100, 20) gives bx=-4, by=-5, ex=104,
     * ey=24, which is a 108 by 29 pixel frame whose right and bottom coordinates are exclusive.
     */
    private static final int BG_X2_OFS = 4; // + size.x
    private static final int BG_Y2_OFS = 4; // + size.y

    /**
     * Only static helpers live here, so the class is never instantiated.
     */
    private PopupBorderRenderer() {}

    // =========================================================================
    // Animation + color helpers
    // =========================================================================

    private static int pulse(int minA, int maxA, double hz) {
        // The absolute time in seconds drives a sine that is mapped from [-1, 1] to [0, 1], so the
        // result moves between minA and maxA with a period of 1/hz seconds. For example, with hz=1
        // and t=0.25 s, sin(pi/2)=1 gives maxA. The int cast truncates, so maxA is reached only
        // when s is exactly 1.
        double t = System.currentTimeMillis() / 1000.0;
        float s = (float) (Math.sin(t * Math.PI * 2.0 * hz) * 0.5 + 0.5);
        return minA + (int) (s * (maxA - minA));
    }

    private static int anim(int rgb24, int minA, int maxA, double hz) {
        // The pulsing alpha goes into the top byte. The color is masked to 24 bits so any stray
        // high bits cannot corrupt the alpha. An alpha of 0x80 with 0x9B59B6 gives 0x809B59B6.
        // Alphas of 0x80 and above make the int negative, which is still a valid ARGB value.
        return (pulse(minA, maxA, hz) << 24) | (rgb24 & 0xFFFFFF);
    }

    private static int argb(int alpha, int rgb24) {
        // This packs the same way as anim but with a fixed alpha. Only the low 8 bits of alpha
        // survive the shift.
        return (alpha << 24) | (rgb24 & 0xFFFFFF);
    }

    private static int lighten(int rgb24, float t) {
        // Each channel moves toward 255 by the fraction t. For r=155 and t=0.7 the result is 155 +
        // (int)(100*0.7) = 225. A t in [0, 1] keeps every channel within one byte. The result has
        // no alpha, so callers must add their own.
        int r = (rgb24 >> 16) & 0xFF;
        int g = (rgb24 >> 8) & 0xFF;
        int b = rgb24 & 0xFF;
        r += (int) ((255 - r) * t);
        g += (int) ((255 - g) * t);
        b += (int) ((255 - b) * t);
        return (r << 16) | (g << 8) | b;
    }

    private static int darken(int rgb24, float t) {
        // Each channel is scaled by (1 - t). For 155 and t=0.45 the result is (int)85.25 = 85. A t
        // in [0, 1] keeps channels from going negative.
        int r = (int) (((rgb24 >> 16) & 0xFF) * (1.0f - t));
        int g = (int) (((rgb24 >> 8) & 0xFF) * (1.0f - t));
        int b = (int) ((rgb24 & 0xFF) * (1.0f - t));
        return (r << 16) | (g << 8) | b;
    }

    // =========================================================================
    // Geometry primitives
    // NOTE: fill draws [x1, x2) x [y1, y2), so the right/bottom edges are
    // exclusive.
    // =========================================================================

    private static void fillDiamond(class_332 g, int cx, int cy, int r, int color) {
        // The diamond is drawn one row per dy from -r to r, with a half-width that shrinks as |dy|
        // grows. The +1 on the right edge makes each row 2*hw+1 wide and centered on cx. With r=3
        // the row widths are 1, 3, 5, 7, 5, 3, 1; with r=0 it is a single pixel.
        for (int dy = -r; dy <= r; dy++) {
            int hw = r - Math.abs(dy);
            g.method_25294(cx - hw, cy + dy, cx + hw + 1, cy + dy + 1, color);
        }
    }

    private static void fillCross(class_332 g, int cx, int cy, int aw, int ah, int color) {
        // The horizontal bar is 3 pixels tall (rows cy-1 to cy+1) and the vertical bar 3 pixels
        // wide. With aw=ah=3 this is a 7x7 plus shape. The central 3x3 is filled twice, so a
        // translucent color is laid on twice there.
        g.method_25294(cx - aw, cy - 1, cx + aw + 1, cy + 2, color);
        g.method_25294(cx - 1, cy - ah, cx + 2, cy + ah + 1, color);
    }

    private static void fillRay(class_332 g, int sx, int sy, int dirX, int dirY, int steps, int thick, int color) {
        // Each square is thick by thick, and the next one starts dir*thick away, so squares touch
        // edge to edge (straight rays) or corner to corner (diagonal rays). For example, a start
        // of (-8, -9) with dir (-1, -1), steps 3 and thick 2 gives squares at (-8,-9), (-10,-11)
        // and (-12,-13).
        int x = sx, y = sy;
        for (int i = 0; i < steps; i++) {
            g.method_25294(x, y, x + thick, y + thick, color);
            x += dirX * thick;
            y += dirY * thick;
        }
    }

    // =========================================================================
    // Main + implemented borders
    // =========================================================================

    public static void drawFancyBorder(class_332 g, ImmersiveMessage msg, Vector3i size) {
        // The left and top corners are constant; only the right and bottom corners follow the
        // popup size.
        int bx = BG_X1;
        int by = BG_Y1;
        int ex = size.x + BG_X2_OFS;
        int ey = size.y + BG_Y2_OFS;

        // A null message color falls back to the given default. Either way the alpha is stripped,
        // so each style chooses its own opacity.
        int topRgb = colorRgb(msg.colorBorderTop, 0x9B59B6);
        int botRgb = colorRgb(msg.colorBorderBot, 0x5B2C6F);

        drawTooltipStyleBorder(g, bx, by, ex, ey, topRgb, botRgb);
    }

    /**
     * Vanilla tooltip frame + gilding accents.
     */
    private static void drawTooltipStyleBorder(class_332 g,
                                               int bx, int by, int ex, int ey,
                                               int topRgb, int botRgb) {
        // The outer ring is fully opaque, and the inner ring uses the same colors darkened by 45%
        // (for example, a channel of 155 becomes 85).
        int outerTop = 0xFF000000 | topRgb;
        int outerBot = 0xFF000000 | botRgb;
        int innerTop = 0xFF000000 | darken(topRgb, 0.45f);
        int innerBot = 0xFF000000 | darken(botRgb, 0.45f);

        // Both halo fills are full rectangles, not rings, so they also tint the whole interior at
        // low alpha (0x14, then 0x28 on top) before the edge lines are drawn over them.
        g.method_25294(bx - 3, by - 3, ex + 3, ey + 3, (topRgb & 0xFFFFFF) | 0x14000000);
        g.method_25294(bx - 2, by - 2, ex + 2, ey + 2, (topRgb & 0xFFFFFF) | 0x28000000);
        // These four fills form a 1-pixel ring just outside the rectangle: row by-1, row ey, and
        // columns bx-1 and ex. The sides span only by to ey so they do not overlap the top and
        // bottom rows. Only the bottom row uses the bottom color.
        g.method_25294(bx - 1, by - 1, ex + 1, by, outerTop);
        g.method_25294(bx - 1, ey, ex + 1, ey + 1, outerBot);
        g.method_25294(bx - 1, by, bx, ey, outerTop);
        g.method_25294(ex, by, ex + 1, ey, outerTop);


        // A near-black ring sits on the rectangle's own edge pixels (columns bx and ex-1, rows by
        // and ey-1), separating the colored rings.
        g.method_25294(bx, by, ex, by + 1, 0xFF010104);
        g.method_25294(bx, ey - 1, ex, ey, 0xFF010104);
        g.method_25294(bx, by, bx + 1, ey, 0xFF010104);
        g.method_25294(ex - 1, by, ex, ey, 0xFF010104);


        // The darkened ring lies one more pixel inward. Only its bottom row uses the darkened
        // bottom color; the sides use the darkened top color.
        g.method_25294(bx + 1, by + 1, ex - 1, by + 2, innerTop);
        g.method_25294(bx + 1, ey - 2, ex - 1, ey - 1, innerBot);
        g.method_25294(bx + 1, by + 1, bx + 2, ey - 1, innerTop);
        g.method_25294(ex - 2, by + 1, ex - 1, ey - 1, innerTop);

        // Top shine
        g.method_25294(bx + 2, by + 1, ex - 2, by + 2, 0x18FFFFFF);


        // These are 2x2 squares straddling each outer corner. They are drawn last so they cover
        // the joints between rings, with top corners in the top color and bottom corners in the
        // bottom color.
        g.method_25294(bx - 1, by - 1, bx + 1, by + 1, outerTop);
        g.method_25294(ex - 1, by - 1, ex + 1, by + 1, outerTop);
        g.method_25294(bx - 1, ey - 1, bx + 1, ey + 1, outerBot);
        g.method_25294(ex - 1, ey - 1, ex + 1, ey + 1, outerBot);
    }

    // =========================================================================
    // 1. RUNE_CIRCLE — arches, side ticks and corner jewels
    // =========================================================================

    private static void drawRuneCircle(class_332 g, int bx, int by, int ex, int ey,
                                       int topRgb, int botRgb) {
        int solid = 0xFF000000 | topRgb;
        int solidB = 0xFF000000 | botRgb;
        int glowFar = anim(topRgb, 0x28, 0x55, 0.7);   // 40–85
        int glowNear = anim(topRgb, 0x55, 0xBB, 1.1);   // 85–187

        // Glow layers
        g.method_25294(bx - 4, by - 4, ex + 4, by, glowFar);
        g.method_25294(bx - 4, ey, ex + 4, ey + 4, glowFar);
        g.method_25294(bx - 4, by, bx, ey, glowFar);
        g.method_25294(ex, by, ex + 4, ey, glowFar);

        // The 2-pixel near band lies inside the 4-pixel far band, so pixels close to the rectangle
        // get both translucent layers and look brighter.
        g.method_25294(bx - 2, by - 2, ex + 2, by, glowNear);
        g.method_25294(bx - 2, ey, ex + 2, ey + 2, glowNear);
        g.method_25294(bx - 2, by, bx, ey, glowNear);
        g.method_25294(ex, by, ex + 2, ey, glowNear);

        // Solid core
        g.method_25294(bx - 1, by - 1, ex + 1, by, solid);
        g.method_25294(bx - 1, ey, ex + 1, ey + 1, solidB);
        g.method_25294(bx - 1, by, bx, ey, solid);
        g.method_25294(ex, by, ex + 1, ey, solid);

        // Top cusp arch: alternating bars riding above top edge
        for (int rx = bx + 7; rx < ex - 3; rx += 10) {
            // Bars start 7 pixels in and repeat every 10 pixels while rx < ex-3. With ex-bx=108
            // that gives ten bars, from bx+7 to bx+97, each 2 wide and filling rows by-4 to by-2.
            g.method_25294(rx, by - 4, rx + 2, by - 1, solid);
        }
        // Bottom reversed arch
        for (int rx = bx + 7; rx < ex - 3; rx += 10) {
            g.method_25294(rx, ey + 1, rx + 2, ey + 4, solidB);
        }
        // Side ticks (pointing outward)
        for (int ry = by + 5; ry < ey - 3; ry += 8) {
            // Ticks repeat every 8 pixels from by+5 while ry < ey-3. A height of 29 gives ticks at
            // by+5, by+13 and by+21, each 3 pixels wide in the band left of the core line.
            g.method_25294(bx - 4, ry, bx - 1, ry + 2, solid);
        }
        for (int ry = by + 5; ry < ey - 3; ry += 8) {
            g.method_25294(ex + 1, ry, ex + 4, ry + 2, solid);
        }

        // Corner jewels + gloss
        int jPulse = anim(topRgb, 0xCC, 0xFF, 1.4);
        // Diamonds of radius 3 (7 pixels across) are centered exactly on the corner points,
        // covering the core ring's corners. The top pair pulses between alphas 0xCC and 0xFF,
        // while the bottom pair is opaque.
        fillDiamond(g, bx, by, 3, jPulse);
        fillDiamond(g, ex, by, 3, jPulse);
        fillDiamond(g, bx, ey, 3, argb(255, botRgb));
        fillDiamond(g, ex, ey, 3, argb(255, botRgb));

        // A white 2x2 gloss is centered on each top jewel, drawn after the diamonds so it stays on
        // top.
        g.method_25294(bx - 1, by - 1, bx + 1, by + 1, 0xFFFFFFFF);
        g.method_25294(ex - 1, by - 1, ex + 1, by + 1, 0xFFFFFFFF);

        // A faint shine is inset 3 pixels on each side, on the row just below the top edge.
        g.method_25294(bx + 3, by + 1, ex - 3, by + 2, 0x28FFFFFF);
    }

    // =========================================================================
    // 2. VICTORY_BURST — layered radiance with spikes
    //    (spikes radiate outward from all four corners)
    // =========================================================================

    private static void drawVictoryBurst(class_332 g, int bx, int by, int ex, int ey,
                                         int topRgb, int botRgb) {
        // Both glows use 0.9 Hz and the same clock, so they brighten and dim together.
        int solid = 0xFF000000 | topRgb;
        int glowNear = anim(topRgb, 0x44, 0xBB, 0.9);
        int glowFar = anim(topRgb, 0x18, 0x55, 0.9);

        // Halo rings: 6px wide faint, then 3px brighter
        g.method_25294(bx - 6, by - 6, ex + 6, by, glowFar);
        g.method_25294(bx - 6, ey, ex + 6, ey + 6, glowFar);
        g.method_25294(bx - 6, by, bx, ey, glowFar);
        g.method_25294(ex, by, ex + 6, ey, glowFar);

        // The 3-pixel near ring covers the inner half of the 6-pixel far ring.
        g.method_25294(bx - 3, by - 3, ex + 3, by, glowNear);
        g.method_25294(bx - 3, ey, ex + 3, ey + 3, glowNear);
        g.method_25294(bx - 3, by, bx, ey, glowNear);
        g.method_25294(ex, by, ex + 3, ey, glowNear);

        // The core ring uses the top color on all four sides.
        g.method_25294(bx - 1, by - 1, ex + 1, by, solid);
        g.method_25294(bx - 1, ey, ex + 1, ey + 1, solid);
        g.method_25294(bx - 1, by, bx, ey, solid);
        g.method_25294(ex, by, ex + 1, ey, solid);

        // Spikes at all four corners (radiating outward)
        int rPulse = anim(topRgb, 0x99, 0xFF, 1.1);

        // Each spike is three 2x2 squares. At the top-left, the horizontal spike covers x from
        // bx-10 to bx-5 along rows by and by+1, and the vertical spike does the same upward from
        // by-6.
        fillRay(g, bx - 4, by - 4, -1, -1, 3, 2, rPulse);
        fillRay(g, bx - 6, by, -1, 0, 3, 2, rPulse);
        fillRay(g, bx, by - 6, 0, -1, 3, 2, rPulse);

        // Squares extend right and down from their start point, so spikes on the right start at
        // ex+2. The top-right diagonal, for example, lands at (ex+2, by-4), (ex+4, by-6) and
        // (ex+6, by-8).
        fillRay(g, ex + 2, by - 4, +1, -1, 3, 2, rPulse);
        fillRay(g, ex + 2, by, +1, 0, 3, 2, rPulse);
        fillRay(g, ex, by - 6, 0, -1, 3, 2, rPulse);

        fillRay(g, bx - 4, ey + 2, -1, +1, 3, 2, rPulse);
        fillRay(g, bx - 6, ey, -1, 0, 3, 2, rPulse);
        fillRay(g, bx, ey + 2, 0, +1, 3, 2, rPulse);

        fillRay(g, ex + 2, ey + 2, +1, +1, 3, 2, rPulse);
        fillRay(g, ex + 2, ey, +1, 0, 3, 2, rPulse);
        fillRay(g, ex, ey + 2, 0, +1, 3, 2, rPulse);


        // Solid diamonds of radius 2 (5 pixels across) sit on the four corner points where the
        // spikes meet.
        fillDiamond(g, bx, by, 2, solid);
        fillDiamond(g, ex, by, 2, solid);
        fillDiamond(g, bx, ey, 2, solid);
        fillDiamond(g, ex, ey, 2, solid);

        g.method_25294(bx + 3, by + 1, ex - 3, by + 2, 0x30FFFFFF);
    }

    // =========================================================================
    // 3. SPECTRAL_VEIL — misty and ethereal
    //    (wispy edges at slightly different alphas to simulate fog)
    // =========================================================================

    private static void drawSpectralVeil(class_332 g, int bx, int by, int ex, int ey,
                                         int topRgb, int botRgb) {
        // All four colors pulse at 0.6 Hz in phase, but over different alpha ranges, so the layers
        // keep their relative strength.
        int outerT = anim(topRgb, 0x55, 0x99, 0.6);
        int outerB = anim(botRgb, 0x44, 0x88, 0.6);
        int innerT = anim(topRgb, 0x30, 0x60, 0.6);
        int tendril = anim(topRgb, 0x22, 0x55, 0.6);


        // This outer ring is 1 pixel wide and sits two pixels out (row by-2, column bx-2 and so
        // on). Row by-1, row ey, and columns bx-1 and ex are left unfilled, which leaves a gap
        // between the outer and inner rings.
        g.method_25294(bx - 2, by - 2, ex + 2, by - 1, outerT);
        g.method_25294(bx - 2, ey + 1, ex + 2, ey + 2, outerB);
        g.method_25294(bx - 2, by - 1, bx - 1, ey + 1, outerT);
        g.method_25294(ex + 1, by - 1, ex + 2, ey + 1, outerT);


        // The inner ring lies on the rectangle's edge pixels. Its sides are shortened by one pixel
        // at each end so the corners are not filled twice.
        g.method_25294(bx, by, ex, by + 1, innerT);
        g.method_25294(bx, ey - 1, ex, ey, innerT);
        g.method_25294(bx, by + 1, bx + 1, ey - 1, innerT);
        g.method_25294(ex - 1, by + 1, ex, ey - 1, innerT);


        // Each tendril is a 3-pixel stub that continues one of the outer ring's lines past a
        // corner, horizontally or vertically.
        g.method_25294(bx - 5, by - 2, bx - 2, by - 1, tendril);
        g.method_25294(bx - 2, by - 5, bx - 1, by - 2, tendril);
        g.method_25294(ex + 2, by - 2, ex + 5, by - 1, tendril);
        g.method_25294(ex + 1, by - 5, ex + 2, by - 2, tendril);
        g.method_25294(bx - 5, ey + 1, bx - 2, ey + 2, tendril);
        g.method_25294(bx - 2, ey + 2, bx - 1, ey + 5, tendril);
        g.method_25294(ex + 2, ey + 1, ex + 5, ey + 2, tendril);
        g.method_25294(ex + 1, ey + 2, ex + 2, ey + 5, tendril);


        // These 7x7 crosses (arms of 3) are centered two pixels out from each rectangle corner, on
        // top of the tendrils.
        int crossC = anim(topRgb, 0x66, 0xCC, 0.7);
        fillCross(g, bx - 2, by - 2, 3, 3, crossC);
        fillCross(g, ex + 2, by - 2, 3, 3, crossC);
        fillCross(g, bx - 2, ey + 2, 3, 3, crossC);
        fillCross(g, ex + 2, ey + 2, 3, 3, crossC);


        // The shine sits on row by+2, one row below the inner ring's top line.
        g.method_25294(bx + 2, by + 2, ex - 2, by + 3, 0x12FFFFFF);
    }

    // =========================================================================
    // 4. HAZARD_FRAME — tactical, pulsing frame with corner nubs
    // =========================================================================

    private static void drawHazardFrame(class_332 g, int bx, int by, int ex, int ey,
                                        int topRgb, int botRgb) {
        int solid = 0xFF000000 | topRgb;
        // At 1.5 Hz this pulses faster than the outer glow.
        int blast = anim(topRgb, 0x88, 0xFF, 1.5);
        int glow = anim(topRgb, 0x33, 0x77, 0.8);

        // The pulsing band hugs the rectangle 2 pixels deep. The glow band below occupies the next
        // 2 pixels out, so the two bands do not overlap and together they are 4 pixels deep.
        g.method_25294(bx - 2, by - 2, ex + 2, by, blast);
        g.method_25294(bx - 2, ey, ex + 2, ey + 2, blast);
        g.method_25294(bx - 2, by, bx, ey, blast);
        g.method_25294(ex, by, ex + 2, ey, blast);

        g.method_25294(bx - 4, by - 4, ex + 4, by - 2, glow);
        g.method_25294(bx - 4, ey + 2, ex + 4, ey + 4, glow);
        g.method_25294(bx - 4, by - 2, bx - 2, ey + 2, glow);
        g.method_25294(ex + 2, by - 2, ex + 4, ey + 2, glow);


        // Solid 2-pixel bars straddle the boundary between the two bands. They are inset 3 pixels
        // from each end, so the top bar covers columns bx+3 to ex-4, leaving the corners open for
        // the nubs.
        g.method_25294(bx + 3, by - 3, ex - 3, by - 1, solid);
        g.method_25294(bx + 3, ey + 1, ex - 3, ey + 3, solid);
        g.method_25294(bx - 3, by + 3, bx - 1, ey - 3, solid);
        g.method_25294(ex + 1, by + 3, ex + 3, ey - 3, solid);

        // Outer corner nubs
        // TL
        g.method_25294(bx - 3, by - 1, bx + 1, by, solid);
        // Together with the fill above, each nub is a 4-pixel horizontal line and a 4-pixel
        // vertical line crossing at the outer corner pixel, plus one pixel at the diagonal tip.
        // For the top-left, that is x bx-3 to bx on row by-1, y by-3 to by on column bx-1, and the
        // tip at (bx-3, by-3).
        g.method_25294(bx - 1, by - 3, bx, by + 1, solid);
        g.method_25294(bx - 3, by - 3, bx - 2, by - 2, solid);
        // TR
        g.method_25294(ex - 1, by - 1, ex + 3, by, solid);
        g.method_25294(ex, by - 3, ex + 1, by + 1, solid);
        g.method_25294(ex + 2, by - 3, ex + 3, by - 2, solid);
        // BL
        g.method_25294(bx - 3, ey, bx + 1, ey + 1, solid);
        g.method_25294(bx - 1, ey - 1, bx, ey + 3, solid);
        g.method_25294(bx - 3, ey + 2, bx - 2, ey + 3, solid);
        // BR
        g.method_25294(ex - 1, ey, ex + 3, ey + 1, solid);
        g.method_25294(ex, ey - 1, ex + 1, ey + 3, solid);
        g.method_25294(ex + 2, ey + 2, ex + 3, ey + 3, solid);

        // This shine is brighter than the other styles', at alpha 0x44.
        g.method_25294(bx + 2, by + 1, ex - 2, by + 2, 0x44FFFFFF);
    }

    // =========================================================================
    // 5. BOOK_SPINE — spine, folded corner + gloss
    // =========================================================================

    private static void drawBookSpine(class_332 g, int bx, int by, int ex, int ey,
                                      int topRgb, int botRgb) {
        // The cover edge uses a fixed alpha of 0x66; only the spine glow pulses.
        int solid = 0xFF000000 | topRgb;
        int solidB = 0xFF000000 | botRgb;
        int spGlow = anim(topRgb, 0x28, 0x66, 0.7);
        int faint = argb(0x66, topRgb);

        // Left spine
        g.method_25294(bx - 7, by - 1, bx - 3, ey + 1, spGlow);
        // The opaque spine covers columns bx-4 to bx-2 and runs 2 pixels past the top and bottom.
        // It overlaps the glow strip at column bx-4.
        g.method_25294(bx - 4, by - 2, bx - 1, ey + 2, solid);
        // A translucent white seam runs down column bx-4 for the rectangle's height only.
        g.method_25294(bx - 4, by, bx - 3, ey, 0x2EFFFFFF);


        // The top and bottom lines sit on rows by-2 and ey+1, one pixel clear of the content. They
        // start at bx-1, right next to the spine.
        g.method_25294(bx - 1, by - 2, ex + 1, by - 1, solid);
        g.method_25294(bx - 1, ey + 1, ex + 1, ey + 2, solidB);

        // Right edge (cover)
        g.method_25294(ex, by - 1, ex + 1, ey + 1, faint);

        // Top-right page-flip ornament (a crisp folded corner)
        g.method_25294(ex - 4, by - 1, ex + 1, by + 4, solid);
        // A translucent 3x3 inset sits inside the 5x5 corner block, leaving a 1-pixel solid rim.
        g.method_25294(ex - 3, by, ex, by + 3, 0x2AFFFFFF);

        // The shine stops at ex-4 so it does not run under the folded corner.
        g.method_25294(bx + 1, by + 1, ex - 4, by + 2, 0x20FFFFFF);
    }

    // =========================================================================
    // 6. CINEMATIC_SCOPE — letterbox bars
    // =========================================================================

    private static void drawCinematicScope(class_332 g, int bx, int by, int ex, int ey,
                                           int topRgb, int botRgb) {
        int barT = 0xFF000000 | topRgb;
        int barB = 0xFF000000 | botRgb;
        int glowT = anim(topRgb, 0x44, 0xBB, 0.6);
        int glowB = anim(botRgb, 0x28, 0x88, 0.6);

        // Top bar
        g.method_25294(bx - 2, by - 3, ex + 2, by, barT);
        // A glow band 3 pixels tall sits above the bar and extends 2 pixels further on each side.
        g.method_25294(bx - 4, by - 6, ex + 4, by - 3, glowT);

        // Bottom bar
        g.method_25294(bx - 2, ey, ex + 2, ey + 3, barB);
        // The bottom glow band is the same shape, pulsing with the bottom color over a lower alpha
        // range.
        g.method_25294(bx - 4, ey + 3, ex + 4, ey + 6, glowB);

        // Corner brackets
        // TL
        g.method_25294(bx - 6, by - 3, bx - 2, by, barT);
        // Each bracket extends the bar by a 4x3 block, plus a 2x1 tail on the bar row nearest the
        // content: row by-1 on top, row ey on the bottom.
        g.method_25294(bx - 8, by - 1, bx - 6, by, barT);
        // BL
        g.method_25294(bx - 6, ey, bx - 2, ey + 3, barB);
        g.method_25294(bx - 8, ey, bx - 6, ey + 1, barB);
        // TR
        g.method_25294(ex + 2, by - 3, ex + 6, by, barT);
        g.method_25294(ex + 6, by - 1, ex + 8, by, barT);
        // BR
        g.method_25294(ex + 2, ey, ex + 6, ey + 3, barB);
        g.method_25294(ex + 6, ey, ex + 8, ey + 1, barB);

        // A pulsing white line lies on row by-2 inside the top bar, inset 10 pixels from each
        // side. It shows only when the frame is more than 20 pixels wide.
        int shimmer = anim(0xFFFFFF, 0x10, 0x35, 1.2);
        g.method_25294(bx + 10, by - 2, ex - 10, by - 1, shimmer);
    }

    // =========================================================================
    // 7. JEWELED_FRAME — refined, treasure-like
    // =========================================================================

    private static void drawJeweledFrame(class_332 g, int bx, int by, int ex, int ey,
                                         int topRgb, int botRgb) {
        int solid = 0xFF000000 | topRgb;
        int solidB = 0xFF000000 | botRgb;
        int glow = anim(topRgb, 0x33, 0x88, 0.9);
        int dim = argb(0xAA, topRgb);

        // Outer glow
        g.method_25294(bx - 4, by - 4, ex + 4, by, glow);
        // The glow forms a 4-pixel rectangular ring around the rectangle, underneath all the later
        // layers.
        g.method_25294(bx - 4, ey, ex + 4, ey + 4, glow);
        g.method_25294(bx - 4, by, bx, ey, glow);
        g.method_25294(ex, by, ex + 4, ey, glow);

        // Solid stripes (top/bottom)
        g.method_25294(bx - 2, by - 3, ex + 2, by - 1, solid);
        // The stripes cover rows by-3 to by-2 and ey+1 to ey+2, leaving rows by-1 and ey between
        // them and the content.
        g.method_25294(bx - 2, ey + 1, ex + 2, ey + 3, solidB);

        // Side columns
        g.method_25294(bx - 3, by - 2, bx - 1, ey + 2, solid);
        // The side columns span by-2 to ey+1, joining the two stripes at the corners.
        g.method_25294(ex + 1, by - 2, ex + 3, ey + 2, solid);

        // Inner shadow
        g.method_25294(bx + 1, by + 1, ex - 1, by + 2, dim);
        // The shadow ring sits 1 pixel inside the rectangle at a fixed alpha of 0xAA. Its sides
        // are shortened so the corners are not filled twice.
        g.method_25294(bx + 1, ey - 2, ex - 1, ey - 1, dim);
        g.method_25294(bx + 1, by + 2, bx + 2, ey - 2, dim);
        g.method_25294(ex - 2, by + 2, ex - 1, ey - 2, dim);

        // A translucent white line fills row by-1, the gap between the top stripe and the content.
        g.method_25294(bx + 1, by - 1, ex - 1, by, 0x44FFFFFF);

        // Corner mounts
        int jCol = anim(topRgb, 0xCC, 0xFF, 1.3);
        int jColB = argb(0xFF, botRgb);
        // Diamonds of radius 4 (9 pixels across) are centered one pixel diagonally out from each
        // corner. The top pair pulses, while the bottom pair is opaque in the bottom color.
        fillDiamond(g, bx - 1, by - 1, 4, jCol);
        fillDiamond(g, ex + 1, by - 1, 4, jCol);
        fillDiamond(g, bx - 1, ey + 1, 4, jColB);
        fillDiamond(g, ex + 1, ey + 1, 4, jColB);

        // Corner highlights
        g.method_25294(bx - 2, by - 2, bx, by, 0xFFFFFFCC);
        // The 2x2 highlights just outside each corner are drawn after the diamonds so they stay
        // visible. Top and bottom use two different fixed opaque colors.
        g.method_25294(ex, by - 2, ex + 2, by, 0xFFFFFFCC);
        g.method_25294(bx - 2, ey, bx, ey + 2, 0xFFFFDD88);
        g.method_25294(ex, ey, ex + 2, ey + 2, 0xFFFFDD88);
    }

    // =========================================================================
    // 8. SCROLL_FRAME — unfurled parchment
    // =========================================================================

    private static void drawScrollFrame(class_332 g, int bx, int by, int ex, int ey,
                                        int topRgb, int botRgb) {
        // At 0.5 Hz these glows pulse the slowest of all the styles.
        int solid = 0xFF000000 | topRgb;
        int solidB = 0xFF000000 | botRgb;
        int glow = anim(topRgb, 0x28, 0x66, 0.5);
        int glowBot = anim(botRgb, 0x22, 0x55, 0.5);

        // The top glow spans rows by-6 to by-3 above the rod. The bottom glow spans rows ey+2 to
        // ey+4 and is 1 pixel narrower on each side.
        g.method_25294(bx - 3, by - 6, ex + 3, by - 2, glow);
        g.method_25294(bx - 2, ey + 2, ex + 2, ey + 5, glowBot);

        // The rod fills rows by-4 to by-2, and a shine line runs along its middle row, inset 3
        // pixels from each end.
        g.method_25294(bx - 1, by - 4, ex + 1, by - 1, solid);
        g.method_25294(bx + 2, by - 3, ex - 2, by - 2, 0x28FFFFFF);

        // Curled left end
        g.method_25294(bx - 4, by - 6, bx + 1, by + 1, solid);
        // The left end is a 5x7 block from by-6 to by. These 3-pixel caps one row above and one
        // row below round it off, and a shine column runs down column bx-3.
        g.method_25294(bx - 3, by - 7, bx, by - 6, solid);
        g.method_25294(bx - 3, by + 1, bx, by + 2, solid);
        g.method_25294(bx - 3, by - 5, bx - 2, by, 0x28FFFFFF);

        // Curled right end
        g.method_25294(ex, by - 6, ex + 4, by + 1, solid);
        // The right end is 4 pixels wide (ex to ex+3), with caps from ex+1 to ex+3 and its shine
        // on column ex+3.
        g.method_25294(ex + 1, by - 7, ex + 4, by - 6, solid);
        g.method_25294(ex + 1, by + 1, ex + 4, by + 2, solid);
        g.method_25294(ex + 3, by - 5, ex + 4, by, 0x28FFFFFF);

        // Sides + pillars at ends
        g.method_25294(bx - 1, by, bx, ey, solid);
        g.method_25294(ex, by, ex + 1, ey, solid);
        // The bottom line lies on row ey. The pillars drawn next are 4 pixels wide at the left and
        // 3 at the right, each extending from ey down to ey+3.
        g.method_25294(bx, ey, ex, ey + 1, solidB);
        g.method_25294(bx - 1, ey, bx + 3, ey + 4, solidB);
        g.method_25294(ex - 2, ey, ex + 1, ey + 4, solidB);

        // This shine is two rows tall (by+1 and by+2), unlike the single-row shines of the other
        // styles.
        g.method_25294(bx + 2, by + 1, ex - 2, by + 3, 0x18FFFFFF);
    }

    // =========================================================================
    // 9. TECH_CHIP — brackets + LED pillar
    // =========================================================================

    private static void drawTechChip(class_332 g, int bx, int by, int ex, int ey,
                                     int topRgb, int botRgb) {
        int solid = 0xFF000000 | topRgb;
        int solidB = 0xFF000000 | botRgb;
        int barGlow = anim(topRgb, 0x44, 0xBB, 1.0);
        int dimGlow = anim(topRgb, 0x18, 0x55, 1.0);

        // Left pillar + segmented LED bars
        g.method_25294(bx - 7, by - 1, bx - 3, ey + 1, dimGlow);
        // The brighter bar covers columns bx-4 to bx-2 and overlaps the dim strip at column bx-4.
        g.method_25294(bx - 4, by - 1, bx - 1, ey + 1, barGlow);
        g.method_25294(bx - 4, by, bx - 3, ey, 0x2AFFFFFF); // segment seam
        // The LED color is the top color lightened 70% toward white and made opaque.
        int ledC = argb(0xFF, lighten(topRgb, 0.7f));
        for (int ly = by + 3; ly < ey - 3; ly += 6) {
            // Each LED is 1x2 on column bx-3, placed every 6 pixels from by+3 while ly < ey-3. A
            // height of 29 gives four LEDs, at by+3, by+9, by+15 and by+21.
            g.method_25294(bx - 3, ly, bx - 2, ly + 2, ledC);
        }

        // The top and bottom lines lie on rows by-2 and ey+1.
        g.method_25294(bx - 1, by - 2, ex + 1, by - 1, solid);
        g.method_25294(bx - 1, ey + 1, ex + 1, ey + 2, solidB);

        // Chamfer ticks (ckt traces)
        for (int rx = bx + 5; rx < ex - 3; rx += 8) {
            // The ticks are 2x2 and cover rows by-2 and by-1, placed every 8 pixels from bx+5. A
            // width of 108 gives 13 ticks, from bx+5 to bx+101.
            g.method_25294(rx, by - 2, rx + 2, by, solid);
        }

        // Right pillar
        g.method_25294(ex, by - 1, ex + 1, ey + 1, solid);
        // The pillar narrows outward: a solid column at ex, a bottom-color column at ex+1 inset 3
        // pixels from top and bottom, then a dim glow column at ex+2 inset 6 pixels.
        g.method_25294(ex + 1, by + 3, ex + 2, ey - 3, solidB);
        g.method_25294(ex + 2, by + 6, ex + 3, ey - 6, dimGlow);

        g.method_25294(bx + 1, by + 1, ex - 2, by + 2, 0x1EFFFFFF);
    }

    // =========================================================================
    // 10. ARCANE_TOME — layered frame + corner crosses
    // =========================================================================

    private static void drawArcaneTome(class_332 g, int bx, int by, int ex, int ey,
                                       int topRgb, int botRgb) {
        int outerT = 0xFF000000 | topRgb;
        int outerB = 0xFF000000 | botRgb;
        // The inner ring uses a fixed alpha of 0xCC, while the middle ring and the glow pulse
        // together at 0.6 Hz.
        int innerT = argb(0xCC, topRgb);
        int midT = anim(topRgb, 0x33, 0x77, 0.6);
        int glow = anim(topRgb, 0x18, 0x55, 0.6);


        // The glow is a 3-pixel ring. The three 1-pixel rings that follow are each painted over
        // one of its rows and columns: outer on by-3, middle on by-2, inner on by-1.
        g.method_25294(bx - 3, by - 3, ex + 3, by, glow);
        g.method_25294(bx - 3, ey, ex + 3, ey + 3, glow);
        g.method_25294(bx - 3, by, bx, ey, glow);
        g.method_25294(ex, by, ex + 3, ey, glow);


        g.method_25294(bx - 3, by - 3, ex + 3, by - 2, outerT);
        g.method_25294(bx - 3, ey + 2, ex + 3, ey + 3, outerB);

        // The outer sides span by-2 to ey+1, fitting between the outer top and bottom lines
        // without overlapping them.
        g.method_25294(bx - 3, by - 2, bx - 2, ey + 2, outerT);
        g.method_25294(ex + 2, by - 2, ex + 3, ey + 2, outerT);


        // The middle ring pulses at the same rate as the glow beneath it.
        g.method_25294(bx - 2, by - 2, ex + 2, by - 1, midT);
        g.method_25294(bx - 2, ey + 1, ex + 2, ey + 2, midT);
        g.method_25294(bx - 2, by - 1, bx - 1, ey + 1, midT);
        g.method_25294(ex + 1, by - 1, ex + 2, ey + 1, midT);


        // The inner ring touches the content edge: row by-1, row ey, and columns bx-1 and ex.
        g.method_25294(bx - 1, by - 1, ex + 1, by, innerT);
        g.method_25294(bx - 1, ey, ex + 1, ey + 1, innerT);
        g.method_25294(bx - 1, by, bx, ey, innerT);
        g.method_25294(ex, by, ex + 1, ey, innerT);


        int crossC = anim(topRgb, 0x88, 0xFF, 0.8);
        // These 7x7 crosses are centered three pixels out from each rectangle corner and pulse
        // between alphas 0x88 and 0xFF.
        fillCross(g, bx - 3, by - 3, 3, 3, crossC);
        fillCross(g, ex + 3, by - 3, 3, 3, crossC);
        fillCross(g, bx - 3, ey + 3, 3, 3, crossC);
        fillCross(g, ex + 3, ey + 3, 3, 3, crossC);


        // Each 7-pixel step paints a 3-pixel dash in the outer color and one middle-color pixel at
        // rx+4, all on row by-3. With ex-bx=108 the loop runs 15 times.
        for (int rx = bx + 3; rx < ex - 3; rx += 7) {
            g.method_25294(rx, by - 3, rx + 3, by - 2, outerT);
            g.method_25294(rx + 4, by - 3, rx + 5, by - 2, midT);
        }

        // The shine is inset 2 pixels on each side, on row by+1.
        g.method_25294(bx + 2, by + 1, ex - 2, by + 2, 0x20FFFFFF);
    }

    // =========================================================================
    // 11. WAYPOINT_ARROW — pointed flag + step marks
    // =========================================================================

    private static void drawWaypointArrow(class_332 g, int bx, int by, int ex, int ey,
                                          int topRgb, int botRgb) {
        int solid = 0xFF000000 | topRgb;
        int solidB = 0xFF000000 | botRgb;
        int arrPulse = anim(topRgb, 0xBB, 0xFF, 0.8);
        // The dim glow also serves the step marks on the right, so both pulse together.
        int dimGlow = anim(topRgb, 0x18, 0x55, 0.8);

        // Left glow strip behind the arrow tip
        g.method_25294(bx - 8, by - 1, bx - 2, ey + 1, dimGlow);

        // cy is the vertical middle, rounded down by integer division.
        int cy = (by + ey) / 2;
        // This is the arrow's arm height. A height of 29 gives min(7, 13) = 7, and a height of 6
        // gives 2. A height below 2 makes ah negative, so both loops draw nothing.
        int ah = Math.min(7, (ey - by) / 2 - 1);
        // The upper arm draws rows cy-ah to cy, each 3 pixels wide, and moves right as it nears
        // cy. With ah=7, the top row starts at bx-8 and row cy starts at bx-1, forming the upper
        // half of a chevron pointing right.
        for (int i = 0; i <= ah; i++) {
            int row = cy - ah + i;
            int lx = bx - 1 - (ah - i);
            g.method_25294(lx, row, lx + 3, row + 1, arrPulse);
        }
        // Starting at i=1 keeps the tip row cy from being drawn twice. The lower arm mirrors the
        // upper one, moving back left to bx-8 at row cy+7.
        for (int i = 1; i <= ah; i++) {
            int row = cy + i;
            int lx = bx - 1 - i;
            g.method_25294(lx, row, lx + 3, row + 1, arrPulse);
        }

        // A 3x3 pulsing nub sits on the arrow tip, with its own 1.2 Hz pulse.
        g.method_25294(bx - 2, cy - 1, bx + 1, cy + 2, anim(topRgb, 0x88, 0xFF, 1.2));


        // The top and bottom lines lie on rows by-2 and ey+1.
        g.method_25294(bx - 1, by - 2, ex + 1, by - 1, solid);
        g.method_25294(bx - 1, ey + 1, ex + 1, ey + 2, solidB);

        // Step marks along the outside of the right edge
        int stepH = ey - by - 4;
        // Step marks appear only when the height exceeds 12 (stepH > 8).
        if (stepH > 8) {
            // There is at most one mark per 5 pixels and no more than 5 marks, and spacing divides
            // stepH into steps+1 gaps. A height of 29 gives stepH=25, steps=5 and spacing=4, so
            // marks fall at by+4, by+8, by+12, by+16 and by+20.
            int steps = Math.min(5, stepH / 5);
            int spacing = stepH / (steps + 1);
            for (int s = 1; s <= steps; s++) {
                int sy = by + s * spacing;
                // Each mark is a solid 2x2 square against column ex+1, with a 2x2 dim glow square
                // just beyond it.
                g.method_25294(ex + 1, sy, ex + 3, sy + 2, solid);
                g.method_25294(ex + 3, sy, ex + 5, sy + 2, dimGlow);
            }
        }

        // Right edge
        g.method_25294(ex, by - 1, ex + 1, ey + 1, solidB);

        // The shine runs from bx+2 to ex-2 on row by+1.
        g.method_25294(bx + 2, by + 1, ex - 1, by + 2, 0x1EFFFFFF);
    }

    // =========================================================================
    // Helpers
    // =========================================================================

    private static int colorRgb(ImmersiveColor col, int fallbackRgb) {
        // Both paths mask to 24 bits, so callers can add their own alpha, as in 0xFF000000 | rgb,
        // without leftover alpha bits from the color.
        if (col == null) return fallbackRgb & 0xFFFFFF;
        return col.getRGB() & 0xFFFFFF;
    }
}
