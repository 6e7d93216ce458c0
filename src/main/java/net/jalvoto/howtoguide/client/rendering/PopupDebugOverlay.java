package net.jalvoto.howtoguide.client.rendering;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.joml.Vector2i;
import org.joml.Vector3i;

import toni.immersivemessages.api.ImmersiveMessage;
import toni.immersivemessages.api.TextAnchor;

/**
 * Debug overlay that visualises the {@link ImmersiveMessage} popups recorded
 * during the current frame as coloured outlines drawn on top of the game screen.
 *
 * <p>Draws for each popup:</p>
 * <ul>
 *   <li>A <b>green</b> outline approximating the background quad
 *       (text size plus padding and background offset).</li>
 *   <li>A <b>cyan</b> marker at the origin point.</li>
 *   <li>A <b>yellow</b> outline approximating the subtext bounding box if present.</li>
 *   <li>A small text label with: anchor name, align name, text size, bgOffsetX/Y, x/y.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class PopupDebugOverlay {

    private PopupDebugOverlay() {}

    /**
     * This is a public mutable flag; record() and render() both read it on every call.
     */
    public static boolean enabled = false;

    /** Toggle debug mode on/off; turning it off drops pending records. */
    public static void toggle() {
        enabled = !enabled;
        // Dropping records here keeps stale entries from showing the next time the overlay is
        // switched on.
        if (!enabled) pendingRecords.clear();
    }

    // ── Internal record ───────────────────────────────────────────────────────

    private record FrameRecord(
            ImmersiveMessage msg,
            int sizeX, int sizeY,      // text size (without background)
            int bgOffX, int bgOffY,     // bgOffsetX/Y
            int screenW, int screenH    // screen dimensions for overlay positioning
    ) {}

    private static final List<FrameRecord> pendingRecords = new ArrayList<>();

    // ── Public API ────────────────────────────────────────────────────────────

    /**
     * Records a popup for the next overlay render, with its computed text size
     * and background offset. Does nothing while the overlay is disabled.
     */
    public static void record(ImmersiveMessage msg, Vector3i size, Vector2i bgOffset,
                              int screenW, int screenH) {
        if (!enabled) return;
        // Records pile up until the next render call, which consumes and clears them.
        pendingRecords.add(new FrameRecord(msg, size.x, size.y,
                bgOffset.x, bgOffset.y, screenW, screenH));
    }

    /**
     * Renders the debug overlay using data collected since the last call,
     * then clears the collected records.
     */
    public static void render(class_332 g, float partialTick) {
        // The list is cleared even when disabled or empty, so nothing carries over into a later
        // frame.
        if (!enabled || pendingRecords.isEmpty()) {
            pendingRecords.clear();
            return;
        }

        class_310 mc = class_310.method_1551();
        class_327 font = mc.field_1772;

        // Use Z=800 so we always draw above everything else
        g.method_51448().method_22903();
        // Moving forward by 800 on Z puts the outlines and labels in front of earlier drawing.
        g.method_51448().method_46416(0.0F, 0.0F, 800.0F);

        int rowY = 4;

        for (FrameRecord rec : pendingRecords) {
            int sw = rec.screenW;
            int sh = rec.screenH;

            // Compute anchor base point
            float ancX = anchorBaseX(rec.msg.anchor, sw);
            float ancY = anchorBaseY(rec.msg.anchor, sh);

            // Compute align offset
            float alignOffX = alignOffsetX(rec.msg.align, rec.sizeX);
            float alignOffY = alignOffsetY(rec.msg.align, rec.sizeY);

            // The origin is the anchor point plus the message's own offset plus the align shift.
            // For example, a centred anchor on a width of 320 with sizeX 100 and xLevel 0 gives
            // 160 - 50 = 110.
            float originX = ancX + rec.msg.xLevel + alignOffX;
            float originY = ancY + rec.msg.yLevel + alignOffY;

            // Background rect: origin plus background offset, padded by 4px
            // (5px at the top)
            int bgSizeOffsetY = 5;
            int px1 = (int)(originX + rec.bgOffX - 4);
            // The top is padded by 5px against 4px on the other sides, so this box is only an
            // estimate of the real background.
            int py1 = (int)(originY + rec.bgOffY - bgSizeOffsetY);
            int px2 = (int)(originX + rec.bgOffX + rec.sizeX + 4);
            int py2 = (int)(originY + rec.bgOffY + rec.sizeY + 4);

            // Green: background quad
            g.method_49601(px1, py1, px2 - px1, py2 - py1, 0xFF00FF00);

            // Cyan: origin marker
            int crossSize = 2;
            g.method_25294((int)originX - crossSize, (int)originY - crossSize,
                   (int)originX + crossSize, (int)originY + crossSize, 0xFF00FFFF);

            // Yellow: subtext rect
            if (rec.msg.subtext != null) {
                ImmersiveMessage sub = rec.msg.subtext;
                float subAncX = anchorBaseX(sub.anchor, sw);
                float subAncY = anchorBaseY(sub.anchor, sh);
                // The subtext is aligned using the parent's text width, since its own width is not
                // recorded.
                float subAlignOffX = alignOffsetX(sub.align, rec.sizeX);
                float subAlignOffY = 0; // single line
                float subOriginX = subAncX + sub.xLevel + subAlignOffX;
                float subOriginY = subAncY + sub.yLevel + subAlignOffY;
                // A wrap width of zero or less falls back to the parent text width.
                int subW = sub.wrapMaxWidth > 0 ? sub.wrapMaxWidth : rec.sizeX;
                // We don't have the exact subtext height here without re-measuring,
                // so approximate as two line heights (9px each)
                int subH = 9 * 2;
                int sx1 = (int)(subOriginX - 4);
                int sy1 = (int)(subOriginY - 2);
                int sx2 = sx1 + subW + 8;
                int sy2 = sy1 + subH;
                g.method_49601(sx1, sy1, sx2 - sx1, sy2 - sy1, 0xFFFFFF00);
                // Subtext origin dot
                g.method_25294((int)subOriginX - 2, (int)subOriginY - 2,
                       (int)subOriginX + 2, (int)subOriginY + 2, 0xFFFF8800);
            }

            // Text label in the top-left corner of the screen
            int lx = 4;
            String typeLabel = rec.msg.subtext != null ? "[+sub]" : "[no sub]";
            String anchor = rec.msg.anchor != null ? rec.msg.anchor.name() : "?";
            String align  = rec.msg.align  != null ? rec.msg.align.name()  : "?";
            String label = String.format("%s anchor=%s align=%s  size=%dx%d  bgOff=%d,%d  x=%.1f y=%.1f",
                    typeLabel, anchor, align, rec.sizeX, rec.sizeY,
                    rec.bgOffX, rec.bgOffY, rec.msg.xLevel, rec.msg.yLevel);
            // Static semi-transparent background for label
            g.method_25294(lx - 1, rowY - 1, lx + 300, rowY + 9, 0xCC000000);
            g.method_51433(font, label, lx, rowY, 0xFF88FF88, false);
            rowY += 10;

            // Extra line for subtext info
            if (rec.msg.subtext != null) {
                ImmersiveMessage sub = rec.msg.subtext;
                g.method_25294(lx - 1, rowY - 1, lx + 300, rowY + 9, 0xCC000000);
                g.method_51433(font,
                        String.format("  sub: wrap=%d  x=%.1f  y=%.1f  (yOff=%.1f)",
                                sub.wrapMaxWidth, sub.xLevel, sub.yLevel,
                                sub.yLevel - rec.msg.yLevel),
                        lx, rowY, 0xFFFFFF88, false);
                rowY += 10;
            }

            // Each entry takes 12px, or 22px when it has subtext, so many popups can push the
            // labels off the bottom of the screen.
            rowY += 2; // gap between entries
        }

        g.method_51448().method_22909();
        // Records are consumed each frame.
        pendingRecords.clear();
    }

    // ── Anchor / align offset helpers ─────────────────────────────────────────

    /**
     * Returns the screen X origin for a message at the given anchor.
     */
    private static float anchorBaseX(TextAnchor anchor, int screenWidth) {
        if (anchor == null) return screenWidth / 2f;
        String n = anchor.name();
        // Anchors are matched by name substring, so a name containing both RIGHT and LEFT resolves
        // as RIGHT, because that check comes first.
        if (n.contains("RIGHT")) return screenWidth;
        if (n.contains("LEFT"))  return 0;
        // TOP / BOTTOM / CENTER are all horizontally centered
        return screenWidth / 2f;
    }

    /**
     * Returns the screen Y origin for a message at the given anchor.
     */
    private static float anchorBaseY(TextAnchor anchor, int screenHeight) {
        if (anchor == null) return screenHeight / 2f;
        String n = anchor.name();
        if (n.contains("BOTTOM")) return screenHeight;
        // BOTTOM is checked before TOP for the same reason.
        if (n.contains("TOP"))    return 0;
        // LEFT / RIGHT are vertically centered
        return screenHeight / 2f;
    }

    /**
     * Returns the text-to-anchor-point X offset for a given align:
     *   names containing RIGHT → point is text's right edge
     *   names containing LEFT  → point is text's left edge
     *   anything else (and null) → point is text's centre
     */
    private static float alignOffsetX(TextAnchor align, int textW) {
        if (align == null) return -textW / 2f;
        String n = align.name();
        if (n.contains("RIGHT")) return -textW;
        if (n.contains("LEFT"))  return 0;
        return -textW / 2f;
    }

    /**
     * Returns the text-to-anchor-point Y offset for a given align.
     */
    private static float alignOffsetY(TextAnchor align, int textH) {
        // Every align value, null included, centres vertically.
        return -textH / 2f;
    }
}
