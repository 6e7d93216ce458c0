/*
 * Edits one TextureDef through the DevQuickPanel form: each row's widget writes straight into a
 * field of the def, and the header shows its texture id. buildContent stacks seven rows of ROW
 * height and returns the total as the content height.
 */
package net.jalvoto.howtoguide.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.jalvoto.howtoguide.config.TextureDef;

// ─────────────────────────────────────────────────────────────────────────────
//  Texture panel
// ─────────────────────────────────────────────────────────────────────────────

@Environment(EnvType.CLIENT)
final class DevTexPanel extends DevQuickPanel {
    private final TextureDef def;
    DevTexPanel(TextureDef def) { this.def = def; }

    @Override String panelTitle() {
        // A null or blank id shows as "?".
        String id = def.textureId != null && !def.textureId.isBlank() ? def.textureId : "?";
        return "§b▩ Texture: §f" + id;
    }

    @Override int buildContent(DevModeScreen owner, int fx, int fw, int hfw) {
        int vy = 0;
        mkStr(owner, fx, vy, fw, def.textureId, 256, "namespace:path/file", v -> def.textureId = v);
        lbl("Texture ID", vy); vy += ROW;

        // The stored anchor is upper-cased before lookup and a null one defaults to "CC"; an
        // unknown value selects index 0.
        mkDropdown(owner, fx, vy, fw, TextureDef.ANCHORS,
                idxStr(TextureDef.ANCHORS, def.anchor != null ? def.anchor.toUpperCase() : "CC"),
                (i, n) -> def.anchor = n);
        lbl("Anchor", vy); vy += ROW;

        mkFloat(owner, fx,           vy, hfw, def.x, true, v -> def.x = v);
        mkFloat(owner, fx+hfw+2,     vy, hfw, def.y, true, v -> def.y = v);
        lbl("x / y", vy); vy += ROW;

        mkFloat(owner, fx,           vy, hfw, def.width,  false, v -> def.width  = v);
        mkFloat(owner, fx+hfw+2,     vy, hfw, def.height, false, v -> def.height = v);
        lbl("W / H", vy); vy += ROW;

        // Alpha is clamped into 0 to 1, so typing 1.5 stores 1.
        mkFloat(owner, fx,       vy, hfw, def.alpha, false, v -> def.alpha = Math.max(0, Math.min(1, v)));
        mkInt  (owner, fx+hfw+2, vy, hfw,                def.z,     v -> def.z     = v);
        lbl("Alpha / Z", vy); vy += ROW;

        mkFloat(owner, fx, vy, hfw, def.rotation, true, v -> def.rotation = v);
        lbl("Rotation", vy); vy += ROW;

        // Blank text stores null, not an empty string.
        mkStr(owner, fx, vy, fw, def.colorHex, 16, "#AARRGGBB", v -> def.colorHex = v.isBlank() ? null : v);
        lbl("Color Hex", vy); vy += ROW;

        // Seven rows of 14 return 98, which build uses to size the panel.
        return vy;
    }
}
