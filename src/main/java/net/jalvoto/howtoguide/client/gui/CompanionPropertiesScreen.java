/*
 * Builds a small centred panel that edits one companion item definition or one texture definition
 * in place. Each control's change listener writes straight into the shared definition object, so
 * edits take effect as they are typed rather than on confirmation. Layout runs in two passes that
 * must stay in step: the init method places controls row by row from the same origin and 16-pixel
 * step that the render method uses to draw the matching labels. Done or Escape runs the callback
 * and returns to the parent screen.
 */
package net.jalvoto.howtoguide.client.gui;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.jalvoto.howtoguide.config.CompanionItemDef;
import net.jalvoto.howtoguide.config.TextureDef;

/**
 * Modal editor for a CompanionItemDef or TextureDef.
 * Uses DropdownWidget for anchor, text boxes for numeric fields.
 */
@Environment(EnvType.CLIENT)
public final class CompanionPropertiesScreen extends class_437 {

    /**
     * Panel width in pixels; the controls column starts 70 in and is W - 78 = 138 wide.
     */
    private static final int W = 216;
    /**
     * Order matters: the index of the stored anchor in this array selects the dropdown's initial
     * entry.
     */
    private static final String[] ANCHORS = {"CC","TL","TC","TR","CL","CR","BL","BC","BR"};

    private final class_437        parent;
    /**
     * When this is null the screen runs in texture mode, so the caller must then pass a non-null
     * texture definition or init will throw.
     */
    private final CompanionItemDef itemDef;  // non-null = item mode
    private final TextureDef       texDef;   // non-null = texture mode
    private final Runnable         onDone;

    private DropdownWidget anchorDrop;
    private int px, py, contentH;

    public CompanionPropertiesScreen(class_437 parent, CompanionItemDef item,
                                     TextureDef tex, Runnable onDone) {
        super(class_2561.method_43470(item != null ? "Item Properties" : "Texture Properties"));
        this.parent   = parent;
        this.itemDef  = item;
        this.texDef   = tex;
        this.onDone   = onDone;
    }

    @Override public boolean method_25421() { return false; }
    /**
     * Left empty because the render method draws the parent screen and the panel itself.
     */
    @Override public void method_25420(class_332 g, int mx, int my, float pt) {}

    @Override
    protected void method_25426() {
        boolean isItem = itemDef != null;
        // Item mode has Anchor, Offset X, Offset Y, Scale, Show Tip and Z/Rot; texture mode has
        // Anchor, X, Y, W/H, Alpha, Color and Z/Rot.
        int rows = isItem ? 6 : 7;
        // 14 for the title bar plus 16 per row plus 22 for the Done footer, e.g. 14 + 96 + 22 =
        // 132 in item mode and 148 in texture mode.
        contentH = 14 + rows * 16 + 22;
        px = (this.field_22789  - W) / 2;
        py = (this.field_22790 - contentH) / 2;

        // Stored anchors are upper-cased so lower-case values still match ANCHORS; a null anchor
        // falls back to "CC".
        String anchor = isItem
                ? (itemDef.anchor != null ? itemDef.anchor.toUpperCase() : "CC")
                : (texDef.anchor  != null ? texDef.anchor.toUpperCase()  : "CC");
        // An anchor not found in the list also yields index 0, so the dropdown shows "CC".
        int ancIdx = indexOf(ANCHORS, anchor);

        int fx = px + 70;
        int fw = W - 78;
        int vy = py + 18;

        // Anchor dropdown
        anchorDrop = new DropdownWidget(fx, vy, fw, 12, ANCHORS, ancIdx,
                (i, n) -> { if (isItem) itemDef.anchor = n; else texDef.anchor = n; });
        method_37063(anchorDrop);
        vy += 16;

        if (isItem) {
            addFloatBox(fx, vy, fw, String.valueOf(itemDef.offsetX), true, v -> itemDef.offsetX = v); vy += 16;
            addFloatBox(fx, vy, fw, String.valueOf(itemDef.offsetY), true, v -> itemDef.offsetY = v); vy += 16;
            addFloatBox(fx, vy, fw, String.valueOf(itemDef.scale),   false, v -> itemDef.scale  = v);  vy += 16;
            // Show Tip toggle
            class_4185 tooltipToggle = class_4185.method_46430(
                    class_2561.method_43470(itemDef.showTooltip ? "§aOn" : "§7Off"),
                    b -> { itemDef.showTooltip = !itemDef.showTooltip;
                        b.method_25355(class_2561.method_43470(itemDef.showTooltip ? "§aOn" : "§7Off")); }
            ).method_46434(fx, vy, fw, 12).method_46431();
            method_37063(tooltipToggle); vy += 16;
        } else {
            addFloatBox(fx, vy, fw, String.valueOf(texDef.x),       true, v -> texDef.x      = v); vy += 16;
            addFloatBox(fx, vy, fw, String.valueOf(texDef.y),       true, v -> texDef.y      = v); vy += 16;
            // Width / Height on same line — halves
            addFloatBox(fx, vy, fw/2-1, String.valueOf(texDef.width),  false, v -> texDef.width  = v);
            // Two half-width boxes of fw/2 - 1 = 68 pixels, the second starting at fx + 70, leave
            // a 2-pixel gap.
            addFloatBox(fx + fw/2+1, vy, fw/2-1, String.valueOf(texDef.height), false, v -> texDef.height = v); vy += 16;
            addFloatBox(fx, vy, fw, String.valueOf(texDef.alpha),   false, v -> texDef.alpha = v); vy += 16;
            // Color hex
            class_342 b = new class_342(field_22793, fx, vy, fw, 12, class_2561.method_43473());
            b.method_1852(texDef.colorHex != null ? texDef.colorHex : "");
            b.method_1880(10); b.method_47404(class_2561.method_43470("#rrggbb").method_27694(st -> st.method_36139(0x446688)));
            // A blank entry stores null rather than an empty string.
            b.method_1863(v -> texDef.colorHex = v.isBlank() ? null : v);
            method_37063(b); vy += 16;
        }

        // Z + Rotation on one line: [Z _____] [°Rot _____]
        int z   = isItem ? itemDef.z        : texDef.z;
        float rot = isItem ? itemDef.rotation : texDef.rotation;
        class_342 zB = new class_342(field_22793, fx, vy, fw/2-1, 12, class_2561.method_43473());
        zB.method_1852(String.valueOf(z));
        zB.method_1880(8);
        // The filter lets an empty string or a lone "-" through; those fail to parse below, so z
        // keeps its last valid value.
        zB.method_1890(s -> s.matches("-?\\d*"));
        zB.method_1863(v -> { try { int iv = Integer.parseInt(v);
            if (isItem) itemDef.z = iv; else texDef.z = iv; } catch (NumberFormatException ignored) {} });
        method_37063(zB);
        class_342 rotB = new class_342(field_22793, fx + fw/2+1, vy, fw/2-1, 12, class_2561.method_43473());
        rotB.method_1852(String.valueOf(rot));
        rotB.method_1880(10);
        rotB.method_1890(s -> s.matches("-?\\d*\\.?\\d*"));
        rotB.method_1863(v -> { try { float fv = Float.parseFloat(v);
            if (isItem) itemDef.rotation = fv; else texDef.rotation = fv; } catch (NumberFormatException ignored) {} });
        method_37063(rotB);

        // Done button
        int btnY = py + contentH - 18;
        // Centres the 60-wide button (W/2 - 30 = 78 from the left) in the 22-pixel footer.
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), b -> {
            if (onDone != null) onDone.run(); field_22787.method_1507(parent);
        }).method_46434(px + W/2 - 30, btnY, 60, 14).method_46431());
    }

    /**
     * Shared builder for numeric boxes: when allowNeg is false the filter rejects a minus sign.
     * Partial input such as "", "-" or "." throws NumberFormatException and is ignored, leaving
     * the field at its previous value.
     */
    private void addFloatBox(int x, int y, int w, String val, boolean allowNeg,
                              Consumer<Float> setter) {
        class_342 b = new class_342(field_22793, x, y, w, 12, class_2561.method_43473());
        b.method_1852(val); b.method_1880(16);
        b.method_1890(s -> s.matches(allowNeg ? "-?\\d*\\.?\\d*" : "\\d*\\.?\\d*"));
        b.method_1863(v -> { try { setter.accept(Float.parseFloat(v)); } catch (NumberFormatException ignored) {} });
        method_37063(b);
    }

    /**
     * Returns the first exact match, or 0 when nothing matches.
     */
    private static int indexOf(String[] arr, String val) {
        for (int i = 0; i < arr.length; i++) if (arr[i].equals(val)) return i;
        return 0;
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float pt) {
        if (parent != null) try {
            // The parent gets mouse coordinates -1, -1 so nothing under the panel reacts to the
            // real cursor.
            parent.method_25394(g, -1, -1, pt);
        } catch (Exception ignored) {}
        g.method_51448().method_22903();
        // Pushing 800 forward draws the panel and its widgets over whatever the parent rendered.
        g.method_51448().method_46416(0, 0, 800);
        g.method_25294(px, py, px + W, py + contentH, 0xEE050510);
        g.method_49601(px, py, W, contentH, 0xFF4040A0);
        g.method_25294(px, py, px + W, py + 14, 0xFF0A0A22);
        g.method_51439(this.field_22793,
                this.field_22785,
                px + 6, py + 3, 0xFFAABBFF, false);

        boolean isItem = itemDef != null;
        // Labels start 2 pixels below the control origin used in init, and row adds 2 more, so
        // each label sits level with its 12-pixel control.
        int lx = px + 6, vy = py + 18 + 2;
        row(g, "Anchor",   lx, vy); vy += 16;
        if (isItem) {
            row(g, "Offset X", lx, vy); vy += 16;
            row(g, "Offset Y", lx, vy); vy += 16;
            row(g, "Scale",    lx, vy); vy += 16;
            row(g, "Show Tip", lx, vy); vy += 16;
        } else {
            row(g, "Offset X", lx, vy); vy += 16;
            row(g, "Offset Y", lx, vy); vy += 16;
            row(g, "W / H",    lx, vy); vy += 16;
            row(g, "Alpha",    lx, vy); vy += 16;
            row(g, "Color #",  lx, vy); vy += 16;
        }
        row(g, "Z / Rot", lx, vy);

        // Draws the added widgets after the panel background and labels so they appear on top of
        // them.
        super.method_25394(g, mx, my, pt);

        // Dropdown expanded list ABOVE buttons (z=200)
        if (anchorDrop != null && anchorDrop.isExpanded()) {
            g.method_51448().method_22903();
            // This translation stacks on the outer 800, so the open list renders above every other
            // widget.
            g.method_51448().method_46416(0, 0, 200);
            anchorDrop.renderDropdown(g, field_22793, mx, my, field_22790);
            g.method_51448().method_22909();
        }
        // Pops the outer push made before the panel was drawn.
        g.method_51448().method_22909();
    }

    private void row(class_332 g, String text, int x, int y) {
        g.method_51433(this.field_22793, text, x, y + 2, 0xFF9999BB, false);
    }

    @Override
    public boolean method_25402(double mx, double my, int btn) {
        // Dropdown must get click first when expanded
        if (anchorDrop != null && anchorDrop.isExpanded()
                && anchorDrop.handleDropdownClick(mx, my, btn, field_22790)) return true;
        return super.method_25402(mx, my, btn);
    }

    @Override
    public boolean method_25404(int k, int sc, int m) {
        if (k == 256) { // Escape
            // Shares Done's behaviour, so edits already written into the definition are kept
            // either way.
            if (onDone != null) onDone.run(); field_22787.method_1507(parent); return true;
        }
        return super.method_25404(k, sc, m);
    }
}
