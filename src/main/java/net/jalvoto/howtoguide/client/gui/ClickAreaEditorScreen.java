/*
 * Builds and draws a scrollable editor panel over a parent screen for one ClickArea, and writes
 * every widget edit straight into that area and its activeCondition and actions. method_25426 lays
 * out rows on a virtual y axis starting at 0, recording each widget in entries and each caption in
 * lblRows. applyScroll and ry turn that axis into screen positions using scrollPx. Changing a
 * condition type or an action's type, or adding, removing or moving an action or sequence entry,
 * calls method_41843 because those change which rows exist. Done or key 256 runs onDone and then
 * shows the parent again.
 */
package net.jalvoto.howtoguide.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_1799;
import net.minecraft.class_2509;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_6903;
import net.minecraft.class_7923;
import net.jalvoto.howtoguide.config.ClickAction;
import net.jalvoto.howtoguide.config.ClickArea;
import net.jalvoto.howtoguide.config.ClickCondition;
import net.jalvoto.howtoguide.config.CustomPreset;
import net.jalvoto.howtoguide.config.PresetConfigManager;

/**
 * Sub-editor for clickable areas.
 */
@Environment(EnvType.CLIENT)
public final class ClickAreaEditorScreen extends class_437 {
    /**
     * Panel width and label-column width in pixels; fields start at px + LW + 4, so the field
     * column begins 84 pixels into the panel.
     */
    private static final int PW = 284, LW = 80;

    /**
     * Index 0 is the fallback idxStr returns for unknown values, so a missing or unrecognized
     * condition type shows as ALWAYS.
     */
    private static final String[] CONDITION_TYPES = {
            "ALWAYS","NEVER","HAS_ITEM","HAS_ADVANCEMENT",
            "IS_DAYTIME","IS_NIGHTTIME","PRESET_SHOWN","PRESET_NOT_SHOWN"
    };
    /**
     * Kept parallel to ACTION_TOOLTIPS by index, since both arrays go to the same dropdown; SKIP
     * at index 0 is the fallback for unknown types.
     */
    private static final String[] ACTION_TYPES = {
            "SKIP","DISMISS","DISMISS_ALL","DISMISS_PRESET",
            "TRIGGER_PRESET","TRIGGER_SEQUENCE","RUN_COMMAND",
            "PLAY_SOUND","OPEN_URL","SHOW_MESSAGE","CLOSE_SCREEN","GIVE_ITEM"
    };
    /**
     * Entry i describes ACTION_TYPES[i]; adding a type means adding its tooltip at the same index.
     */
    private static final String[] ACTION_TOOLTIPS = {
            "Jump to the next popup in the active sequence",
            "Dismiss this specific popup",
            "Dismiss all active popups",
            "Dismiss all popups belonging to a specific preset",
            "Trigger another preset popup by name",
            "Trigger a list of presets in order",
            "Run a chat command as the local player",
            "Play a sound event at the player's location",
            "Open a URL in the system browser",
            "Show a message in the player's chat",
            "Close the currently open screen",
            "Give an item to the player"
    };
    /**
     * "(relative)" is display-only and is stored as a null absoluteAnchor, which is also how null
     * is mapped back to index 0.
     */
    private static final String[] ABS_ANCHORS = {
            "(relative)","CENTER_CENTER","TOP_CENTER","TOP_LEFT","TOP_RIGHT",
            "BOTTOM_CENTER","BOTTOM_LEFT","BOTTOM_RIGHT",
            "CENTER_LEFT","CENTER_RIGHT"
    };
    /**
     * NONE is index 0, the fallback when nbtCheck is null or holds a value outside this list.
     */
    private static final String[] NBT_CHECK_MODES = {
            "NONE","PARTIAL","STRICT"
    };

    private final class_437 parent;
    private final ClickArea area;
    private final Runnable onDone;
    /**
     * Panel origin and height, recomputed at the start of each layout from the current screen
     * size.
     */
    private int px, py, panelH;

    // Scroll management
    private record Entry(int vy, class_339 w) {}
    /**
     * Every scrollable widget with its virtual y, so applyScroll and the dropdown routing in the
     * input handlers can reach them; cleared at the start of each layout.
     */
    private final List<Entry> entries = new ArrayList<>();
    private record LblRow(String text, int vy, boolean sep) {}
    /**
     * Row captions drawn by method_25394 at the same virtual y as their widgets; sep marks a
     * centered section header instead of a left label.
     */
    private final List<LblRow> lblRows = new ArrayList<>();
    /**
     * scrollPx is clamped to 0..maxScrollPx and kept across layouts, so rebuilding after an edit
     * does not jump back to the top.
     */
    private int scrollPx = 0, maxScrollPx = 0;

    /**
     * onDone may be null; both exit paths check it before running it.
     */
    public ClickAreaEditorScreen(class_437 parent, ClickArea area, Runnable onDone) {
        super(class_2561.method_43470("Click Area"));
        this.parent = parent; this.area = area; this.onDone = onDone;
    }

    @Override public boolean method_25421() { return false; }

    @Override
    public void method_25420(class_332 g, int mx, int my, float pt) {
        // No default background; the parent screen is drawn behind the panel in method_25394.
    }

    @Override
    protected void method_25426() {
        // Clearing both lists first keeps a second layout pass from leaving stale widgets in the
        // scroll and label bookkeeping.
        entries.clear(); lblRows.clear();
        // The panel is at most 380 pixels tall and leaves 10 pixels top and bottom on short
        // screens, e.g. a 300 pixel tall screen gives panelH 280 and py 10.
        panelH = Math.min(this.field_22790 - 20, 380);
        px = (this.field_22789 - PW) / 2;
        py = (this.field_22790 - panelH) / 2;
        // fw 196 fills the field column; hfw = (196 - 2) / 2 = 97 fits two half-width fields with
        // a 2 pixel gap.
        final int fw = 196, fx = px + LW + 4, hfw = (fw - 2) / 2;
        int vy = 0;

        // Visible
        reg(vy, class_4185.method_46430(
                class_2561.method_43470(area.visible ? "§aVisible" : "§7Hidden"),
                b -> { area.visible = !area.visible;
                    // The button updates its own text from the new value, so this toggle needs no
                    // layout rebuild.
                    b.method_25355(class_2561.method_43470(area.visible ? "§aVisible" : "§7Hidden")); })
                .method_46434(fx, ry(vy), fw, 12).method_46431());
        // Each row advances vy by 14: a 12 pixel widget plus a 2 pixel gap.
        lbl("Visible", vy, false); vy += 14;

        // Passthrough
        reg(vy, class_4185.method_46430(
                class_2561.method_43470(area.passthrough ? "§aPassthrough" : "§7Passthrough"),
                b -> { area.passthrough = !area.passthrough;
                    b.method_25355(class_2561.method_43470(area.passthrough ? "§aPassthrough" : "§7Passthrough")); })
                .method_46434(fx, ry(vy), fw, 12).method_46431());
        lbl("Passthrough", vy, false); vy += 14;

        // Label
        mkBox(fx, vy, fw, area.label != null ? area.label : "", 128, "label text...",
                v -> area.label = v.isBlank() ? null : v);
        // Blank label or tooltip text is stored as null, not as an empty string.
        lbl("Label", vy, false); vy += 14;

        // Tooltip
        mkBox(fx, vy, fw, area.tooltip != null ? area.tooltip : "", 256, "tooltip text...",
                v -> area.tooltip = v.isBlank() ? null : v);
        lbl("Tooltip", vy, false); vy += 14;


        // Colors: background + border
        mkColorBox(fx, vy, hfw, area.backgroundColor, c -> area.backgroundColor = c);
        mkColorBox(fx + hfw + 2, vy, hfw, area.borderColor, c -> area.borderColor = c);
        lbl("BG / Border", vy, false); vy += 14;

        // Hover color + Label color
        mkColorBox(fx, vy, hfw, area.hoverColor, c -> area.hoverColor = c);
        mkColorBox(fx + hfw + 2, vy, hfw, area.labelColor, c -> area.labelColor = c);
        lbl("Hover / LblClr", vy, false); vy += 14;

        // x, y
        mkFloatBox(fx, vy, hfw, area.x, true, v -> area.x = v);
        // x and y accept a leading minus sign; width and height on the next row do not.
        mkFloatBox(fx + hfw + 2, vy, hfw, area.y, true, v -> area.y = v);
        lbl("x / y", vy, false); vy += 14;

        // w, h
        mkFloatBox(fx, vy, hfw, area.width, false, v -> area.width = v);
        mkFloatBox(fx + hfw + 2, vy, hfw, area.height, false, v -> area.height = v);
        lbl("w / h", vy, false); vy += 14;

        // Max Triggers
        var maxTrigBox = new class_342(this.field_22793, fx, ry(vy), hfw, 12, class_2561.method_43473());
        // Only digits and at most 6 characters are allowed; blank stores 0, which the row label
        // shows as unlimited.
        maxTrigBox.method_1852(String.valueOf(area.maxTriggers));
        maxTrigBox.method_1880(6); maxTrigBox.method_1890(s -> s.matches("\\d*"));
        maxTrigBox.method_1863(v -> { try { area.maxTriggers = Math.max(0, v.isBlank()?0:Integer.parseInt(v)); }
        catch (NumberFormatException e) { /* invalid input — ignore */ } });
        reg(vy, maxTrigBox); lbl("Max Triggers (0=∞)", vy, false); vy += 14;

        // Absolute Anchor
        { int ai = idxStr(ABS_ANCHORS, area.absoluteAnchor != null ? area.absoluteAnchor : "(relative)");
            reg(vy, new DropdownWidget(fx, ry(vy), fw, 12, ABS_ANCHORS, ai,
                    (i, n) -> area.absoluteAnchor = "(relative)".equals(n) ? null : n));
            lbl("Anchor", vy, false); vy += 14; }

        // Activation Condition type
        ClickCondition liveCond = area.activeCondition != null ? area.activeCondition : new ClickCondition();
        String condType = liveCond.type != null ? liveCond.type : "ALWAYS";
        { int ci = idxStr(CONDITION_TYPES, condType);
            // ALWAYS removes the condition entirely; any other type creates one if needed and sets
            // its type.
            reg(vy, new DropdownWidget(fx, ry(vy), fw, 12, CONDITION_TYPES, ci,
                    (i, n) -> {
                        if ("ALWAYS".equals(n)) { area.activeCondition = null; }
                        else {
                            if (area.activeCondition == null) area.activeCondition = new ClickCondition();
                            area.activeCondition.type = n;
                        }
                        // A rebuild is needed because the detail rows in the switch below depend
                        // on the type.
                        this.method_41843();
                    }));
            lbl("Condition", vy, false); vy += 14; }

        // Only these types get extra rows; ALWAYS, NEVER and the time-of-day types need none.
        switch (condType) {
            case "HAS_ITEM" -> {
                // With fw 196 the item box is 196 - 14 - 28 - 4 = 150 wide, followed by a 14 pixel
                // picker button and a 28 pixel count box.
                int pickW = 14, cntFW = 28;
                int itemFW = fw - pickW - cntFW - 4;
                mkBox(fx, vy, itemFW, liveCond.itemId != null ? liveCond.itemId : "", 128, "minecraft:stone",
                        v -> getOrMakeCond().itemId = v.isBlank() ? null : v);
                reg(vy, class_4185.method_46430(class_2561.method_43470("..."),
                        b -> this.field_22787.method_1507(ItemPickerScreen.forStack(this, stack -> {
                            // The picked item's registry key becomes itemId, e.g. a stone stack
                            // gives "minecraft:stone".
                            class_2960 key = class_7923.field_41178.method_10221(stack.method_7909());
                            if (key != null) { getOrMakeCond().itemId = key.toString(); }
                            // Serialize the picked stack's data
                            if (this.field_22787.field_1724 != null) {
                                try {
                                    // Encodes the stack through class_1799.field_49266 into
                                    // class_2509.field_11560 form and stores its string; an empty
                                    // result stores null, and a thrown exception leaves itemNbt
                                    // unchanged.
                                    var ops = class_6903.method_46632(
                                            class_2509.field_11560,
                                            this.field_22787.field_1724.method_56673());
                                    var result = class_1799.field_49266.encodeStart(ops, stack);
                                    var tag = result.result().orElse(null);
                                    getOrMakeCond().itemNbt = tag != null ? tag.toString() : null;
                                } catch (Exception ignored) {}
                            }
                            this.method_41843();
                        }))).method_46434(fx + itemFW + 2, ry(vy), pickW, 12).method_46431());
                var cntBox = new class_342(this.field_22793, fx + itemFW + pickW + 4, ry(vy), cntFW, 12, class_2561.method_43473());
                // Count allows up to 4 digits; a blank box fails to parse, so the last parsed
                // count stays.
                cntBox.method_1852(String.valueOf(liveCond.count)); cntBox.method_1880(4);
                cntBox.method_1890(s -> s.matches("\\d*"));
                cntBox.method_1863(s -> { try { getOrMakeCond().count = Integer.parseInt(s); } catch (NumberFormatException e) { /* invalid input — ignore */ } });
                reg(vy, cntBox); lbl("Item / Count", vy, false); vy += 14;

                // NBT matching mode dropdown
                String curNbt = liveCond.nbtCheck != null ? liveCond.nbtCheck.toUpperCase() : "NONE";
                int nbtIdx = idxStr(NBT_CHECK_MODES, curNbt);
                reg(vy, new DropdownWidget(fx, ry(vy), fw, 12, NBT_CHECK_MODES, nbtIdx,
                        (i, n) -> getOrMakeCond().nbtCheck = n));
                lbl("NBT Check", vy, false); vy += 14;
            }
            case "HAS_ADVANCEMENT" -> {
                mkBox(fx, vy, fw, liveCond.advancementId != null ? liveCond.advancementId : "", 256, "minecraft:story/root",
                        v -> getOrMakeCond().advancementId = v.isBlank() ? null : v);
                lbl("Advancement", vy, false); vy += 14;
            }
            case "PRESET_SHOWN", "PRESET_NOT_SHOWN" -> {
                List<String> pNames = buildPresetNames();
                // Index 0 is the blank entry from buildPresetNames, so a null or unknown preset
                // name shows as blank; choosing blank stores null.
                int pIdx = Math.max(0, pNames.indexOf(liveCond.presetName != null ? liveCond.presetName : ""));
                reg(vy, new DropdownWidget(fx, ry(vy), fw, 12, pNames.toArray(new String[0]), pIdx,
                        (i, n) -> getOrMakeCond().presetName = n.isBlank() ? null : n));
                lbl("Preset", vy, false); vy += 14;
            }
        }

        // Actions section header
        vy += 2; lbl("── Actions ──", vy, true); vy += 12;
        // New actions default to SKIP and go to the end of the list; the rebuild adds their row.
        reg(vy, class_4185.method_46430(class_2561.method_43470("+ Add Action"),
                b -> { ClickAction act = new ClickAction(); act.type = "SKIP"; area.actions.add(act); this.method_41843(); })
                .method_46434(fx, ry(vy), fw, 12).method_46431()); vy += 14;

        // Per-action rows (in registration order for scroll)
        for (int ai = 0; ai < area.actions.size(); ai++) {
            // Each call returns the vy after its rows, so rows of varying height stack in list
            // order.
            vy = buildActionRow(fx, fw, hfw, vy, ai);
        }

        // ── Done ──────────────────────────────────────────────────────────
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Done"), b -> {
            // The Done button is added without reg, so it stays fixed at the panel bottom and
            // ignores scrolling.
            if (onDone != null) onDone.run();
                this.field_22787.method_1507(parent); })
                .method_46434(px + PW / 2 - 30, py + panelH - 16, 60, 12).method_46431());

        // ── Compute scroll bounds ─────────────────────────────────────────
        int contentAreaH = panelH - 14 - 18;
        // Content area is panelH minus the 14 pixel title bar and the 18 pixel footer; e.g. panelH
        // 280 and content ending at vy 300 give 300 - 248 + 4 = 56 pixels of scroll.
        maxScrollPx = Math.max(0, vy - contentAreaH + 4);
        // Re-clamping keeps a kept scrollPx valid when a rebuild made the content shorter.
        scrollPx = Math.max(0, Math.min(maxScrollPx, scrollPx));
        applyScroll();
    }

    // One row of action widgets, advancing vy. Returns new vy.
    private int buildActionRow(int fx, int fw, int hfw, int vy, int ai) {
        // Handlers capture act directly, so edits reach this action object even if the list order
        // changes before the rebuild.
        ClickAction act = area.actions.get(ai);
        // cap freezes the row index for the reorder and delete handlers; it is valid only until
        // the next rebuild re-indexes the rows.
        final int cap = ai;
        // Type + reorder buttons row
        int typeW = fw - 42;
        // The type dropdown is fw - 42 wide, leaving room for three 12 pixel buttons with 2 pixel
        // gaps.
        int ti = idxStr(ACTION_TYPES, act.type != null ? act.type : "SKIP");
        reg(vy, new DropdownWidget(fx, ry(vy), typeW, 12, ACTION_TYPES, ACTION_TOOLTIPS, ti,
                (i, n) -> { act.type = n; this.method_41843(); }));
        var upBtn = class_4185.method_46430(class_2561.method_43470("▲"), b -> {
            // Moving up removes the action and reinserts it one index earlier; the guard skips the
            // first row.
            if (cap > 0) { ClickAction tmp = area.actions.remove(cap); area.actions.add(cap-1, tmp); this.method_41843(); }
        }).method_46434(fx + typeW + 2, ry(vy), 12, 12).method_46431();
        // The flag is false for the first row, matching the guard in the up handler.
        upBtn.field_22763 = ai > 0; reg(vy, upBtn);
        var dnBtn = class_4185.method_46430(class_2561.method_43470("▼"), b -> {
            // Moving down reinserts one index later and is skipped for the last row.
            if (cap < area.actions.size()-1) { ClickAction tmp = area.actions.remove(cap); area.actions.add(cap+1, tmp); this.method_41843(); }
        }).method_46434(fx + typeW + 16, ry(vy), 12, 12).method_46431();
        dnBtn.field_22763 = ai < area.actions.size()-1; reg(vy, dnBtn);
        // Deleting shifts the indexes of all later actions, so the rebuild is needed before any
        // other row button is used.
        reg(vy, class_4185.method_46430(class_2561.method_43470("✕"), b -> { area.actions.remove(cap); this.method_41843(); })
                .method_46434(fx + typeW + 30, ry(vy), 12, 12).method_46431());
        lbl("§7 #" + (ai+1), vy, false); vy += 14;

        // A null type is treated as SKIP, which has no detail rows.
        String t = act.type != null ? act.type : "SKIP";
        switch (t) {
            case "DISMISS_PRESET" -> {
                List<CustomPreset> allPresets = PresetConfigManager.getAll();
                // targetPreset holds a preset id, but the dropdown shows display names, so the
                // current label is found by matching ids.
                String curLabel = allPresets.stream()
                        .filter(p -> act.targetPreset != null && act.targetPreset.equals(p.id))
                        .map(p -> p.displayName != null ? p.displayName : "(unnamed)")
                        .findFirst().orElse("(none)");
                String[] opts = buildPresetLabelList(allPresets);
                // With duplicate display names indexOf finds the first match; an id with no
                // matching preset gives "(none)" at index 0.
                int selIdx = java.util.Arrays.asList(opts).indexOf(curLabel);
                if (selIdx < 0) selIdx = 0;
                var pd = new DropdownWidget(fx, ry(vy), fw, 12, opts, selIdx, (i, n) -> {
                    // Option i maps to allPresets.get(i - 1) because buildPresetLabelList keeps
                    // the same order after its leading "(none)".
                    if (i == 0) act.targetPreset = null;
                    else { int ri=i-1; if(ri<allPresets.size()) act.targetPreset=allPresets.get(ri).id; }
                });
                reg(vy, pd); lbl("  Preset", vy, false); vy += 14; }
            case "TRIGGER_PRESET" -> {
                // The name dropdown takes two thirds of the row: 196 * 2 / 3 - 1 = 129, leaving 65
                // pixels for the mode dropdown after the gap.
                int pfw = fw * 2 / 3 - 1;
                List<String> pNamesT = buildPresetNames();
                String[] pOptsT = pNamesT.toArray(new String[0]);
                int pSelT = Math.max(0, pNamesT.indexOf(act.presetName != null ? act.presetName : ""));
                reg(vy, new DropdownWidget(fx, ry(vy), pfw, 12, pOptsT, pSelT,
                        (i, n) -> act.presetName = n.isBlank() ? null : n));
                String[] modeOpts = {"","hud","screen","all"};
                // The blank mode option stands for a null modeOverride, and choosing it writes
                // null.
                int modeSel = Math.max(0, java.util.Arrays.asList(modeOpts).indexOf(act.modeOverride != null ? act.modeOverride : ""));
                reg(vy, new DropdownWidget(fx+pfw+2, ry(vy), fw-pfw-2, 12, modeOpts, modeSel,
                        (i, n) -> act.modeOverride = n.isBlank() ? null : n));
                lbl("  Name / Mode", vy, false); vy += 14; }
            case "TRIGGER_SEQUENCE" -> {
                // A null list is replaced with an empty one so the rows and the add button below
                // can work on it.
                if (act.presetNames == null) act.presetNames = new ArrayList<>();
                List<String> seqOpts = buildPresetNames();
                String[] seqOptsArr = seqOpts.toArray(new String[0]);
                for (int ni = 0; ni < act.presetNames.size(); ni++) {
                    // nc freezes the entry index for the handlers; nfw leaves 16 pixels for the
                    // remove button.
                    final int nc = ni; final int nfw = fw - 16;
                    int seqSel = Math.max(0, seqOpts.indexOf(act.presetNames.get(ni) != null ? act.presetNames.get(ni) : ""));
                    // The bounds check skips writes if the list became shorter before the rebuild;
                    // unlike other fields, a blank choice is stored as "" rather than null.
                    reg(vy, new DropdownWidget(fx, ry(vy), nfw, 12, seqOptsArr, seqSel,
                            (i, n) -> { if(nc < act.presetNames.size()) act.presetNames.set(nc, n.isBlank()?"":n); }));
                    var nRm = class_4185.method_46430(class_2561.method_43470("✕"),
                            b -> { act.presetNames.remove(nc); this.method_41843(); }).method_46434(fx+nfw+2, ry(vy), 14, 12).method_46431();
                    reg(vy, nRm); lbl("  Preset " + (ni+1), vy, false); vy += 14; }
                // New entries start as "", which selects the blank option; this button is 10
                // pixels tall and the row advances 13.
                var addNm = class_4185.method_46430(class_2561.method_43470("+ preset"),
                        b -> { act.presetNames.add(""); this.method_41843(); }).method_46434(fx, ry(vy), fw, 10).method_46431();
                reg(vy, addNm); vy += 13; }
            case "RUN_COMMAND" -> {
                mkActionBox(fx, vy, fw, act.command, "/command...", v -> act.command = v.isBlank() ? null : v);
                lbl("  Command", vy, false); vy += 14; }
            case "PLAY_SOUND" -> {
                // Sound ID dropdown with the list of all registered sounds
                String[] soundIds = getSoundIds();
                // The sound list starts with "" at index 0, so a null soundId selects blank and
                // choosing blank stores null.
                int soundSel = idxStr(soundIds, act.soundId != null ? act.soundId : "");
                int playBW = 16;
                DropdownWidget soundDrop = new DropdownWidget(fx, ry(vy), fw - playBW - 2, 12, soundIds, soundSel,
                        (i, n) -> act.soundId = n.isBlank() ? null : n);
                reg(vy, soundDrop);
                // The button reads the dropdown's current selection, not act.soundId, and plays
                // that sound passing act.soundPitch and act.soundVolume; unknown or unparsable ids
                // do nothing.
                reg(vy, class_4185.method_46430(class_2561.method_43470("►"), b -> {
                    String sid = soundDrop.getSelected();
                    if (sid != null && !sid.isBlank()) {
                        try {
                            var rl = class_2960.method_60654(sid);
                            class_7923.field_41172.method_17966(rl).ifPresent(se ->
                                class_310.method_1551().method_1483()
                                    .method_4873(class_1109.method_4757(se, act.soundPitch, act.soundVolume)));
                        } catch (Exception ignored) {}
                    }
                }).method_46434(fx + fw - playBW, ry(vy), playBW, 12).method_46431());
                lbl("  Sound ID", vy, false); vy += 14;
                // Volume and pitch reject a minus sign; "." or an empty box fails to parse and
                // keeps the last value.
                mkFloatBox(fx, vy, hfw, act.soundVolume, false, v -> act.soundVolume = v);
                mkFloatBox(fx+hfw+2, vy, hfw, act.soundPitch, false, v -> act.soundPitch = v);
                lbl("  Vol / Pitch", vy, false); vy += 14; }
            case "OPEN_URL" -> {
                mkActionBox(fx, vy, fw, act.url, "https://...", v -> act.url = v.isBlank() ? null : v);
                lbl("  URL", vy, false); vy += 14; }
            case "SHOW_MESSAGE" -> {
                mkActionBox(fx, vy, fw, act.chatMessage, "message...", v -> act.chatMessage = v.isBlank() ? null : v);
                lbl("  Message", vy, false); vy += 14; }
            case "GIVE_ITEM" -> {
                // The count box takes a quarter of fw, so with fw 196 the item box gets 196 - 14 -
                // 49 - 4 = 129 pixels.
                int pickW = 14, cntFW = fw / 4;
                int itemFW = fw - pickW - cntFW - 4;
                mkActionBox(fx, vy, itemFW, act.giveItemId != null ? act.giveItemId : "", "minecraft:stone",
                        v -> act.giveItemId = v.isBlank() ? null : v);
                reg(vy, class_4185.method_46430(class_2561.method_43470("..."),
                        b -> this.field_22787.method_1507(ItemPickerScreen.forStack(this, stack -> {
                            var key = class_7923.field_41178.method_10221(stack.method_7909());
                            if (key != null) { act.giveItemId = key.toString(); }
                            // Same encoding as the condition picker; an empty result stores null
                            // in giveItemNbt, and a failure leaves it unchanged.
                            if (this.field_22787.field_1724 != null) {
                                try {
                                    var ops = class_6903.method_46632(
                                            class_2509.field_11560,
                                            this.field_22787.field_1724.method_56673());
                                    var result = class_1799.field_49266.encodeStart(ops, stack);
                                    act.giveItemNbt = result.result().map(tag -> tag.toString()).orElse(null);
                                } catch (Exception ignored) {}
                            }
                            this.method_41843();
                        }))).method_46434(fx + itemFW + 2, ry(vy), pickW, 12).method_46431());
                var cntBox = new class_342(this.field_22793, fx+itemFW+pickW+4, ry(vy), cntFW, 12, class_2561.method_43473());
                cntBox.method_1852(String.valueOf(act.giveItemCount)); cntBox.method_1880(4); cntBox.method_1890(s->s.matches("\\d*"));
                // Quantity is at least 1 and a blank box stores 1.
                cntBox.method_1863(v -> { try { act.giveItemCount=Math.max(1,v.isBlank()?1:Integer.parseInt(v)); }
                    catch(NumberFormatException e){ /* invalid input — ignore */ } });
                reg(vy, cntBox); lbl("  Item / Qty", vy, false); vy += 14; }
        }
        return vy;
    }

    // Widget helpers

    private int ry(int vy) { return py + 14 + vy - scrollPx; }

    /**
     * Every widget that should scroll must go through here, since applyScroll and dropdown routing
     * only see entries.
     */
    private void reg(int vy, class_339 w) {
        entries.add(new Entry(vy, w));
        this.method_37063(w);
    }

    /**
     * Labels are stored, not drawn; method_25394 draws them each frame at their scrolled position.
     */
    private void lbl(String text, int vy, boolean sep) {
        lblRows.add(new LblRow(text, vy, sep));
    }

    /**
     * Boxes are 12 pixels tall and placed at the scrolled y; the hint, shown while empty, is
     * skipped when blank.
     */
    private class_342 mkBox(int x, int vy, int w, String val, int maxLen, String hint, Consumer<String> resp) {
        var b = new class_342(this.field_22793, x, ry(vy), w, 12, class_2561.method_43473());
        b.method_1852(val != null ? val : "");
        b.method_1880(maxLen);
        // The hint is drawn in a muted 0x446688 color.
        if (!hint.isBlank()) b.method_47404(class_2561.method_43470(hint).method_27694(st -> st.method_36139(0x446688)));
        b.method_1863(resp);
        reg(vy, b);
        return b;
    }

    /**
     * Action text fields share a 256 character limit and treat null as empty.
     */
    private void mkActionBox(int x, int vy, int w, String val, String hint, Consumer<String> resp) {
        mkBox(x, vy, w, val != null ? val : "", 256, hint, resp);
    }

    /**
     * The stored value changes only when the whole text parses, so partial input such as "-" or
     * "1." keeps the previous value until it becomes a number.
     */
    private void mkFloatBox(int x, int vy, int w, float val, boolean neg, Consumer<Float> resp) {
        var b = new class_342(this.field_22793, x, ry(vy), w, 12, class_2561.method_43473());
        b.method_1852(fmtF(val));
        b.method_1880(16);
        // Allows an optional leading minus only when neg is true, then digits with at most one
        // decimal point.
        b.method_1890(s -> s.matches(neg ? "-?\\d*\\.?\\d*" : "\\d*\\.?\\d*"));
        // Float.parseFloat also accepts forms like "5." or ".5", so those update the value right
        // away.
        b.method_1863(v -> { try { resp.accept(Float.parseFloat(v)); } catch (NumberFormatException e) { /* invalid input — ignore */ } });
        reg(vy, b);
    }

    /**
     * Takes up to 9 characters: an optional # and eight hex digits in AARRGGBB order.
     */
    private void mkColorBox(int x, int vy, int w, Integer val, Consumer<Integer> resp) {
        var b = new class_342(this.field_22793, x, ry(vy), w, 12, class_2561.method_43473());
        // Null shows as an empty box; any value is written as eight upper-case hex digits, e.g.
        // 0xFF336699 becomes "#FF336699".
        String initVal = val != null ? String.format("#%08X", val) : "";
        b.method_1852(initVal);
        b.method_1880(9);
        b.method_1890(s -> s.matches("#?[0-9A-Fa-f]*"));
        b.method_47404(class_2561.method_43470("#AARRGGBB").method_27694(st -> st.method_36139(0x446688)));
        applyColorPreview(b, initVal); // tint the field text to match the entered color
        b.method_1863(v -> {
            applyColorPreview(b, v);
            String raw = v.startsWith("#") ? v.substring(1) : v;
            // Fewer than six hex digits stores null, which also makes clearing the box remove the
            // color.
            if (raw.isBlank() || raw.length() < 6) { resp.accept(null); return; }
            try {
                // Six digits get an opaque FF alpha, e.g. "#336699" becomes 0xFF336699; parsing as
                // long lets values above 0x7FFFFFFF fit before the int cast.
                long argb = Long.parseLong(raw.length() == 6 ? "FF" + raw : raw, 16);
                resp.accept((int) argb);
            } catch (NumberFormatException ignored) {}
        });
        reg(vy, b);
    }

    /**
     * Tints the box text with the entered color, forcing full alpha so transparent colors stay
     * readable.
     */
    private static void applyColorPreview(class_342 box, String hex) {
        String s = hex.startsWith("#") ? hex.substring(1) : hex;
        // Only complete 6 or 8 digit values are previewed; other lengths fall through to white.
        if (s.length() == 6 || s.length() == 8) {
            try {
                int argb = (int) Long.parseLong(s.length() == 6 ? "FF" + s : s, 16);
                box.method_1868(0xFF000000 | (argb & 0x00FFFFFF));
                return;
            } catch (NumberFormatException ignored) {}
        }
        // White is the default text color for empty or incomplete input.
        box.method_1868(0xFFFFFFFF);
    }

    /** Returns all registered sound IDs as "namespace:path" strings. Cached. */
    static String[] cachedSoundIds = null;
    /**
     * The list is built on the first call and reused afterwards, so sounds registered later are
     * not included.
     */
    static String[] getSoundIds() {
        if (cachedSoundIds != null) return cachedSoundIds;
        List<String> ids = new ArrayList<>();
        // The leading blank entry lets a dropdown represent "no sound".
        ids.add("");
        // Keys are sorted as "namespace:path" strings, so ids from one namespace stay together.
        class_7923.field_41172.method_10235().stream()
                .map(k -> k.method_12836() + ":" + k.method_12832())
                .sorted()
                .forEach(ids::add);
        cachedSoundIds = ids.toArray(new String[0]);
        return cachedSoundIds;
    }

    // Activation condition helpers

    private ClickCondition getOrMakeCond() {
        // Creates a HAS_ITEM condition when none exists, so a detail field edited while
        // activeCondition is null still has an object to write to.
        if (area.activeCondition == null) {
            area.activeCondition = new ClickCondition();
            area.activeCondition.type = "HAS_ITEM";
        }
        return area.activeCondition;
    }

    /**
     * top and bot bound the visible content band between the title bar and the footer.
     */
    private void applyScroll() {
        int top = py + 14, bot = py + panelH - 18;
        for (var e : entries) {
            int y = py + 14 + e.vy() - scrollPx;
            e.w().method_46419(y);
            // A widget stays visible while any part of it overlaps the band; fully hidden rows are
            // marked so they are not drawn.
            e.w().field_22764 = y + e.w().method_25364() > top && y < bot;
        }
    }

    /**
     * Options for name-based preset fields: a leading "" meaning none, then every non-blank
     * display name in PresetConfigManager order.
     */
    private List<String> buildPresetNames() {
        List<String> result = new ArrayList<>();
        result.add("");
        PresetConfigManager.getAll().forEach(p -> { if (p.displayName != null && !p.displayName.isBlank()) result.add(p.displayName); });
        return result;
    }

    /** Returns the display labels for preset dropdowns: "(none)" + each preset's displayName. */
    private static String[] buildPresetLabelList(List<CustomPreset> presets) {
        // Array index i + 1 holds preset i, which the DISMISS_PRESET handler relies on when
        // mapping choices back to ids.
        String[] opts = new String[presets.size() + 1];
        opts[0] = "(none)";
        for (int i = 0; i < presets.size(); i++)
            opts[i+1] = presets.get(i).displayName != null ? presets.get(i).displayName : "(unnamed)";
        return opts;
    }

    // ── Render ────────────────────────────────────────────────────────────

    @Override public void method_25394(class_332 g, int mx, int my, float pt) {
        // The parent is drawn first with mouse -1,-1 so it cannot show hover effects; any
        // exception it throws is ignored.
        if (parent != null) { try { parent.method_25394(g, -1, -1, pt); } catch (Exception ignored) {} }
        g.method_51448().method_22903();
        // The pushed transform is offset 800 along z so the panel draws over the parent; it is
        // popped at the end of the method.
        g.method_51448().method_46416(0, 0, 800f);
        g.method_25294(px, py, px + PW, py + panelH, 0xEE050510);
        g.method_49601(px, py, PW, panelH, 0xFF4040A0);
        // Flat title bar
        g.method_25294(px, py, px + PW, py + 14, 0xFF0A0A22);
        g.method_51433(field_22793, "Click Area", px + 6, py + 3, 0xFFAABBFF, false);

        int lx = px + 6, top = py + 14, bot = py + panelH - 18;
        // Labels are clipped to the content band so scrolled rows do not spill over the title bar
        // or footer.
        g.method_44379(px, top, px + PW, bot);
        for (var row : lblRows) {
            int drawY = py + 14 + row.vy() - scrollPx;
            // Skips rows fully outside the band, using 12 as the row height.
            if (drawY + 12 < top || drawY > bot) continue;
            if (row.sep()) {
                // Centers the header text near the field column's middle; e.g. text 60 pixels wide
                // starts at px + 154, with rules drawn on both sides 3 pixels away.
                int cy = drawY + 4, tw = field_22793.method_1727(row.text()), cx = lx + 98 - tw/2 + LW;
                g.method_25294(lx, cy, cx - 3, cy + 1, 0xFF202040);
                g.method_51433(field_22793, row.text(), cx, drawY, 0xFF7799CC, false);
                g.method_25294(cx + tw + 3, cy, px + PW - 6, cy + 1, 0xFF202040);
            } else {
                g.method_51433(field_22793, row.text(), lx, drawY + 2, 0xFF9999BB, false);
            }
        }
        g.method_44380();

        // Widgets are drawn after the labels and inside the same 800 offset.
        super.method_25394(g, mx, my, pt);

        // Overlay open dropdown lists on top of all other widgets
        g.method_51448().method_22903();
        // Open dropdown lists are drawn after all widgets and 200 further forward so other widgets
        // cannot cover them.
        g.method_51448().method_46416(0, 0, 200f);
        for (var e : entries) {
            if (e.w() instanceof DropdownWidget dw && dw.isExpanded() && dw.field_22764) {
                dw.renderDropdown(g, this.field_22793, mx, my, this.field_22790);
                // Only the first expanded, visible dropdown is drawn.
                break;
            }
        }
        g.method_51448().method_22909();

        // Scroll indicators
        if (maxScrollPx > 0) {
            // Arrows at the right edge show which directions can still scroll.
            int sx = px + PW - 8;
            if (scrollPx > 0) g.method_51433(field_22793, "▲", sx, top + 1, 0xFF7777BB, false);
            if (scrollPx < maxScrollPx) g.method_51433(field_22793, "▼", sx, bot - 8, 0xFF7777BB, false);
        }
        g.method_51448().method_22909();
    }

    /**
     * An open dropdown gets every wheel event, wherever the mouse is, so the panel cannot scroll
     * while a list is open.
     */
    @Override public boolean method_25401(double mx, double my, double sx, double sy) {
        // If a dropdown is open, let it handle the scroll (scroll list under cursor)
        for (var e : entries) {
            if (e.w() instanceof DropdownWidget dw && dw.isExpanded()) {
                return dw.handleDropdownScroll(mx, my, sy, this.field_22790);
            }
        }
        if (mx >= px && mx < px + PW && my >= py + 14 && my < py + panelH - 18) {
            // Each wheel notch moves 13 pixels whatever its size; a positive sy lowers scrollPx
            // and moves the content up the list.
            scrollPx = Math.max(0, Math.min(maxScrollPx, scrollPx - (int)(Math.signum(sy) * 13)));
            applyScroll(); return true;
        }
        return super.method_25401(mx, my, sx, sy);
    }

    /**
     * An expanded dropdown gets the first chance at a click, so clicks on its list are not taken
     * by widgets underneath.
     */
    @Override public boolean method_25402(double mx, double my, int btn) {
        for (var e : entries) {
            if (e.w() instanceof DropdownWidget dw && dw.isExpanded()) {
                if (dw.handleDropdownClick(mx, my, btn, this.field_22790)) return true;
            }
        }
        return super.method_25402(mx, my, btn);
    }

    @Override public boolean method_25404(int k, int sc, int m) {
        // Key 256 leaves the same way as Done, running onDone first.
        if (k == 256) { if (onDone != null) onDone.run();
                this.field_22787.method_1507(parent); return true; }
        return super.method_25404(k, sc, m);
    }

    /**
     * Returns 0 when key is missing, so every caller falls back to its array's first option.
     */
    private static int idxStr(String[] arr, String key) {
        for (int i = 0; i < arr.length; i++) if (arr[i].equals(key)) return i;
        return 0;
    }

    /**
     * Whole numbers drop the decimal part, e.g. 2.0 shows "2" while 2.5 shows "2.5".
     */
    private static String fmtF(float v) { return v == (int)v ? String.valueOf((int)v) : String.valueOf(v); }
}
