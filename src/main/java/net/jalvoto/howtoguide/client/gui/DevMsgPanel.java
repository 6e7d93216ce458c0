/*
 * Builds a scrolling editor for one message preset and writes every edit straight into that preset
 * object. buildContent lays out rows top to bottom: content, position, appearance, style flags,
 * behaviour and sound. It returns the total height it used. Style flags are stored relative to the
 * base type's built-in styles, so changing the type clears them and asks the owner screen to
 * rebuild the panel. The two private helpers line up the font dropdown labels with the font ids
 * behind them.
 */
package net.jalvoto.howtoguide.client.gui;

import java.util.Arrays;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_7923;
import net.jalvoto.howtoguide.config.CustomPreset;
import net.jalvoto.howtoguide.popup.GuidePopupType;

/** Dev-mode panel: editor for a message preset. */
@Environment(EnvType.CLIENT)
final class DevMsgPanel extends DevQuickPanel {

    /**
     * Choices for the mode dropdown, stored verbatim in p.mode; a null mode is shown as "hud".
     */
    private static final String[] MODES   = {"hud", "screen", "all"};
    /**
     * Index 0 is a placeholder that the anchor callback turns back into a null anchor.
     */
    private static final String[] ANCHORS = {"(default)", "CENTER_CENTER", "TOP_CENTER", "TOP_LEFT",
                                             "TOP_RIGHT", "BOTTOM_CENTER", "BOTTOM_LEFT",
                                             "BOTTOM_RIGHT", "CENTER_LEFT", "CENTER_RIGHT"};
    /**
     * Type ids in enum order, used as both the labels and the stored values of the type dropdown.
     */
    private static final String[] TYPES   = Arrays.stream(GuidePopupType.values())
            .map(GuidePopupType::getId).toArray(String[]::new);

    /**
     * The preset being edited in place; every widget callback below mutates it directly.
     */
    private final CustomPreset p;

    DevMsgPanel(CustomPreset p) { this.p = p; }

    @Override String panelTitle() { return "§5⚛ §f" + (p.displayName != null ? p.displayName : "?"); }

    @Override
    int buildContent(DevModeScreen owner, int fx, int fw, int hfw) {
        int vy = 0;

        // ── Content ───────────────────────────────────────────────────────────
        sep("── Content ──", vy); vy += 10;

        // Blank input is stored as null rather than an empty string, so the field counts as unset.
        mkStr(owner, fx, vy, fw, p.title, 256, "title...", v -> p.title = v.isBlank() ? null : v);
        lbl("Title", vy); vy += ROW;

        mkStr(owner, fx, vy, fw, p.subtitle, 256, "subtitle...", v -> p.subtitle = v.isBlank() ? null : v);
        lbl("Subtitle", vy); vy += ROW;

        mkFloat(owner, fx, vy, hfw, p.duration, false, v -> p.duration = v);
        mkDropdown(owner, fx + hfw + 2, vy, hfw, MODES, idxStr(MODES, p.mode != null ? p.mode : "hud"), (i, n) -> p.mode = n);
        lbl("Dur / Mode", vy); vy += ROW;

        // The suppress and explicit style flags only make sense against the old type's built-in
        // styles, so all ten are reset; refreshPanel then rebuilds the panel so the toggles below
        // are recomputed from the new type.
        mkDropdown(owner, fx, vy, fw, TYPES, idxStr(TYPES, p.baseType != null ? p.baseType : "hint"), (i, n) -> {
            p.baseType = n;
            p.suppressWave = false; p.suppressRainbow = false; p.suppressShake = false;
            p.suppressBold = false; p.suppressItalic = false;
            p.wave = false; p.rainbow = false; p.shake = false;
            p.bold = false; p.italic = false;
            owner.refreshPanel();
        });
        lbl("Type", vy); vy += ROW;

        // ── Position ──────────────────────────────────────────────────────────
        sep("── Position ──", vy); vy += 10;

        mkNullableFloat(owner, fx,           vy, hfw, p.x, true, v -> p.x = v);
        mkNullableFloat(owner, fx + hfw + 2, vy, hfw, p.y, true, v -> p.y = v);
        lbl("x / y", vy); vy += ROW;

        mkNullableFloat(owner, fx,           vy, hfw, p.subtitleX, true, v -> p.subtitleX = v);
        mkNullableFloat(owner, fx + hfw + 2, vy, hfw, p.subtitleY, true, v -> p.subtitleY = v);
        lbl("subX / subY", vy); vy += ROW;

        // The preset is written before syncUniverseFromPreset runs, so the owner reads the new
        // value.
        mkNullableFloat(owner, fx,           vy, hfw, p.universalX, true, v -> { p.universalX = v; owner.syncUniverseFromPreset(); });
        mkNullableFloat(owner, fx + hfw + 2, vy, hfw, p.universalY, true, v -> { p.universalY = v; owner.syncUniverseFromPreset(); });
        lbl("univX / univY", vy); vy += ROW;

        mkDropdown(owner, fx, vy, fw, ANCHORS, idxStr(ANCHORS, p.anchor != null ? p.anchor : "(default)"),
                (i, n) -> p.anchor = "(default)".equals(n) ? null : n);
        lbl("Anchor", vy); vy += ROW;

        // The field shows 0 for null, and 0 is written back as null, so a zero wrap can never be
        // stored explicitly.
        mkInt(owner, fx, vy, hfw, p.wrap != null ? p.wrap : 0, v -> p.wrap = v == 0 ? null : v);
        lbl("Wrap px", vy); vy += ROW;

        // ── Appearance ────────────────────────────────────────────────────────
        sep("── Appearance ──", vy); vy += 10;

        mkStr(owner, fx, vy, fw, p.colorHex, 16, "#AARRGGBB", v -> p.colorHex = v.isBlank() ? null : v);
        lbl("Color", vy); vy += ROW;

        mkStr(owner, fx, vy, fw, p.subtitleColorHex, 16, "#AARRGGBB", v -> p.subtitleColorHex = v.isBlank() ? null : v);
        lbl("Sub Color", vy); vy += ROW;

        mkNullableFloat(owner, fx,           vy, hfw, p.size, false, v -> p.size = v);
        mkNullableFloat(owner, fx + hfw + 2, vy, hfw, p.subtitleSize, false, v -> p.subtitleSize = v);
        lbl("Size / SubSz", vy); vy += ROW;

        // Both arrays get the same placeholder at index 0, so the indices stay aligned; the
        // callbacks map the chosen index into fIds and never use the label, with index 0 meaning
        // null.
        String[] fIds = withDefault(PresetEditorScreen.getFontIds());
        String[] fLabels = withDefault(PresetEditorScreen.getFontLabels());
        mkDropdown(owner, fx,           vy, hfw, fLabels, idxFromId(fIds, p.font),       (i, n) -> p.font        = i == 0 ? null : fIds[i]);
        mkDropdown(owner, fx + hfw + 2, vy, hfw, fLabels, idxFromId(fIds, p.subtitleFont), (i, n) -> p.subtitleFont = i == 0 ? null : fIds[i]);
        lbl("Font / SubFont", vy); vy += ROW;

        // ── Style Flags ───────────────────────────────────────────────────────
        sep("── Style Flags ──", vy); vy += 10;

        // Captured once per build; after a type change the panel rebuild fetches fresh built-ins
        // before these toggles are used again.
        PresetEditorScreen.TypeStyles bs = PresetEditorScreen.getBuiltInStyles(GuidePopupType.fromId(p.baseType != null ? p.baseType : "hint"));
        // Inherited if built-in is true (and not suppressed); effective value = inherited || explicit
        boolean effBold    = (bs.bold()    && !p.suppressBold)    || p.bold;
        boolean effItalic  = (bs.italic()  && !p.suppressItalic)  || p.italic;
        boolean effWave    = (bs.wave()    && !p.suppressWave)    || p.wave;
        boolean effRainbow = (bs.rainbow() && !p.suppressRainbow) || p.rainbow;
        boolean effShake   = (bs.shake()   && !p.suppressShake)   || p.shake;

        // For a built-in style, turning it off sets the suppress flag and turning it on clears it,
        // and the explicit flag always stays false. Otherwise only the explicit flag carries the
        // value. Example: built-in bold on, toggle off gives suppressBold true and bold false, so
        // the effective value is false.
        mkToggle(owner, fx,           vy, hfw, "Bold",   effBold,   v -> {
            if (bs.bold()) { p.suppressBold = !v; p.bold = false; }
            else           { p.bold = v; p.suppressBold = false; }
        });
        mkToggle(owner, fx + hfw + 2, vy, hfw, "Italic", effItalic, v -> {
            if (bs.italic()) { p.suppressItalic = !v; p.italic = false; }
            else             { p.italic = v; p.suppressItalic = false; }
        });
        lbl("Bold / Italic", vy); vy += ROW;

        // Subtitle bold and italic have no built-in counterpart and are stored directly.
        mkToggle(owner, fx,           vy, hfw, "Sub Bold",   p.subtitleBold,   v -> p.subtitleBold   = v);
        mkToggle(owner, fx + hfw + 2, vy, hfw, "Sub Italic", p.subtitleItalic, v -> p.subtitleItalic = v);
        lbl("Sub B / I", vy); vy += ROW;

        mkToggle(owner, fx,           vy, hfw, "Rainbow", effRainbow, v -> {
            if (bs.rainbow()) { p.suppressRainbow = !v; p.rainbow = false; }
            else              { p.rainbow = v; p.suppressRainbow = false; }
        });
        mkToggle(owner, fx + hfw + 2, vy, hfw, "Wave",    effWave,    v -> {
            if (bs.wave()) { p.suppressWave = !v; p.wave = false; }
            else           { p.wave = v; p.suppressWave = false; }
        });
        lbl("Rainbow / Wave", vy); vy += ROW;

        mkToggle(owner, fx,           vy, hfw, "Shake",      effShake,  v -> {
            if (bs.shake()) { p.suppressShake = !v; p.shake = false; }
            else            { p.shake = v; p.suppressShake = false; }
        });
        mkToggle(owner, fx + hfw + 2, vy, hfw, "Typewriter", p.typewriter, v -> p.typewriter = v);
        lbl("Shake / TW", vy); vy += ROW;

        mkToggle(owner, fx,           vy, hfw, "No BG",   p.noBackground, v -> p.noBackground = v);
        mkToggle(owner, fx + hfw + 2, vy, hfw, "Obfuscate", p.obfuscate, v -> p.obfuscate = v);
        lbl("NoBG / Obfusc", vy); vy += ROW;

        String[] obfModes = {"RANDOM", "LEFT", "RIGHT", "ALL"};
        mkDropdown(owner, fx,           vy, hfw, obfModes, idxStr(obfModes, p.obfuscateMode != null ? p.obfuscateMode : "RANDOM"), (i, n) -> p.obfuscateMode = n);
        mkToggle(owner, fx + hfw + 2, vy, hfw, "ObfuscSub", p.obfuscateSub, v -> p.obfuscateSub = v);
        lbl("ObfMode / Sub", vy); vy += ROW;
        mkDropdown(owner, fx, vy, hfw, obfModes, idxStr(obfModes, p.obfuscateSubMode != null ? p.obfuscateSubMode : "RANDOM"), (i, n) -> p.obfuscateSubMode = n);
        lbl("ObfSubMode", vy); vy += ROW;

        // ── Behavior ──────────────────────────────────────────────────────────
        sep("── Behavior ──", vy); vy += 10;

        mkToggle(owner, fx,           vy, hfw, "Rand Pos", p.randomPosition, v -> p.randomPosition = v);
        mkToggle(owner, fx + hfw + 2, vy, hfw, "Rand Rot", p.randomRotation, v -> p.randomRotation = v);
        lbl("RndPos / RndRot", vy); vy += ROW;

        mkFloat(owner, fx,           vy, hfw, p.rotation, true, v -> p.rotation = v);
        mkInt  (owner, fx + hfw + 2, vy, hfw, p.persistScreenChanges, v -> p.persistScreenChanges = v);
        lbl("Rot / Persist", vy); vy += ROW;

        // ── Sound ─────────────────────────────────────────────────────────────
        sep("── Sound ──", vy); vy += 10;

        String[] sndIds = ClickAreaEditorScreen.getSoundIds();
        // A null sound id is looked up as an empty string, so it matches an empty entry if the
        // list has one.
        int sndSel = idxStr(sndIds, p.triggerSoundId != null ? p.triggerSoundId : "");
        // The sound dropdown is narrowed by the button width plus a 2 px gap to leave room for the
        // play button at the right edge.
        int playBW = 16;
        DropdownWidget sndDrop = mkDropdown(owner, fx, vy, fw - playBW - 2, sndIds, sndSel,
                (i, n) -> p.triggerSoundId = n.isBlank() ? null : n);
        class_4185 sndPlay = class_4185
                .method_46430(class_2561.method_43470("►"), b -> {
                    // Reads the dropdown's current selection at click time, which matches
                    // p.triggerSoundId because the dropdown callback keeps them in step.
                    String sid = sndDrop.getSelected();
                    if (sid != null && !sid.isBlank()) {
                        try {
                            // A malformed id, or any failure while playing, is caught and ignored;
                            // an id missing from the sound registry gives an empty Optional, so
                            // nothing plays.
                            class_2960 rl = class_2960.method_60654(sid);
                            class_7923.field_41172.method_17966(rl).ifPresent(se ->
                                class_310.method_1551().method_1483().method_4873(
                                    class_1109.method_4757(se, p.triggerSoundPitch, p.triggerSoundVolume)));
                        } catch (Exception ignored) {}
                    }
                }).method_46434(fx + fw - playBW, ry(vy), playBW, 12).method_46431();
        // This widget is built by hand, so it is registered with this panel's row and added to the
        // owner screen explicitly.
        reg(vy, sndPlay); owner.panelAddWidget(sndPlay);
        lbl("Sound ID", vy); vy += ROW;

        mkFloat(owner, fx,           vy, hfw, p.triggerSoundVolume, false, v -> p.triggerSoundVolume = v);
        mkFloat(owner, fx + hfw + 2, vy, hfw, p.triggerSoundPitch,  false, v -> p.triggerSoundPitch  = v);
        lbl("Vol / Pitch", vy); vy += ROW;

        return vy;
    }

    /**
     * Returns a new array one longer than the input with the placeholder first. Example: {"a","b"}
     * becomes {"(default)","a","b"}; the input array is left unchanged.
     */
    private static String[] withDefault(String[] arr) {
        String[] out = new String[arr.length + 1];
        out[0] = "(default)";
        System.arraycopy(arr, 0, out, 1, arr.length);
        return out;
    }

    /**
     * The search starts at 1 to skip the placeholder; a null or unknown id maps to 0, the default
     * entry. Example: "b" in {"(default)","a","b"} gives 2.
     */
    private static int idxFromId(String[] idsWithDefault, String id) {
        if (id == null) return 0;
        for (int i = 1; i < idsWithDefault.length; i++)
            if (idsWithDefault[i].equals(id)) return i;
        return 0;
    }
}
