/*
 * Builds the quick-edit form for one ClickArea and writes every edit straight into that area
 * through setter lambdas. buildContent stacks rows at a running offset and returns the height it
 * used. Which condition sub-fields and which per-action sub-fields appear depends on the type
 * strings at build time, so a type change has to rebuild the panel through owner.refreshPanel.
 * buildActionRow builds one entry of area.actions, including buttons that reorder or delete
 * entries and then rebuild. Static helpers build preset-name lists from PresetConfigManager and a
 * sound-id list built once, which the PLAY_SOUND search filters through the soundSearch and
 * soundDropRef fields.
 */
package net.jalvoto.howtoguide.client.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_6903;
import net.minecraft.class_7923;
import net.jalvoto.howtoguide.config.ClickAction;
import net.jalvoto.howtoguide.config.ClickArea;
import net.jalvoto.howtoguide.config.ClickCondition;
import net.jalvoto.howtoguide.config.CustomPreset;
import net.jalvoto.howtoguide.config.PresetConfigManager;

/**
 * Quick-edit panel for a {@link ClickArea} in the active preset.
 *
 * <p>Covers: visible, passthrough, label, tooltip, colors, geometry,
 * absoluteAnchor, activeCondition, and an inline actions sub-list.</p>
 *
 * <p>Action sub-rows are rebuilt when the action type changes;
 * the owner's {@code refreshPanel()} re-runs {@link #buildContent}
 * with a fresh widget list.</p>
 */
@Environment(EnvType.CLIENT)
final class DevClickAreaPanel extends DevQuickPanel {

    /**
     * Order drives the condition dropdown; choosing ALWAYS clears area.activeCondition to null
     * instead of storing the type, and a null type is shown as ALWAYS.
     */
    private static final String[] CONDITION_TYPES = {
        "ALWAYS", "NEVER", "HAS_ITEM", "HAS_ADVANCEMENT",
        "IS_DAYTIME", "IS_NIGHTTIME", "PRESET_SHOWN", "PRESET_NOT_SHOWN"
    };

    /**
     * Indexed in step with ACTION_TOOLTIPS, twelve entries each, so a new type needs its tooltip
     * at the same position and a case in buildActionRow's switch; a type with no case there gets
     * no sub-fields.
     */
    private static final String[] ACTION_TYPES = {
        "SKIP", "DISMISS", "DISMISS_ALL", "DISMISS_PRESET",
        "TRIGGER_PRESET", "TRIGGER_SEQUENCE",
        "RUN_COMMAND", "PLAY_SOUND", "OPEN_URL", "SHOW_MESSAGE", "CLOSE_SCREEN", "GIVE_ITEM"
    };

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
     * Entry 0 stands for no absolute anchor and is stored as null; every other entry is written to
     * absoluteAnchor as is.
     */
    private static final String[] ABS_ANCHORS = {
        "(relative)", "CENTER_CENTER", "TOP_CENTER", "TOP_LEFT", "TOP_RIGHT",
        "BOTTOM_CENTER", "BOTTOM_LEFT", "BOTTOM_RIGHT", "CENTER_LEFT", "CENTER_RIGHT"
    };

    private static final String[] NBT_CHECK_MODES = { "NONE", "PARTIAL", "STRICT" };

    /** Lazily-built list of all registered sound IDs (namespace:path). */
    private static String[] cachedSoundIds = null;

    /**
     * Edited in place: every widget callback below assigns into this object, and nothing in this
     * class copies or commits the values afterwards.
     */
    private final ClickArea area;
    /** Current PLAY_SOUND search string — drives what's shown in the Sound ID dropdown. */
    String soundSearch = "";
    /** Reference to the active Sound ID dropdown so the search box can update its options in-place. */
    private DropdownWidget soundDropRef;

    DevClickAreaPanel(ClickArea area) {
        this.area = area;
    }

    /**
     * Uses the area's label as the title, falling back to Click Area when the label is null or
     * blank.
     */
    @Override String panelTitle() {
        String lbl = (area.label != null && !area.label.isBlank()) ? area.label : "Click Area";
        return "\u00a7d\u25a6 " + lbl;
    }

    /**
     * Each row places its controls at the running offset vy, labels the row with lbl and then
     * advances vy by ROW; the return value is the total height consumed. Paired controls split the
     * row into two hfw halves, with the second at fx + hfw + 2. Text fields store a blank entry as
     * null.
     */
    @Override
    int buildContent(DevModeScreen owner, int fx, int fw, int hfw) {
        int vy = 0;

        // ── Row 0: Visible / Passthrough ──────────────────────────────────
        mkToggle(owner, fx, vy, hfw, "Visible", area.visible, v -> area.visible = v);
        mkToggle(owner, fx + hfw + 2, vy, hfw, "Passthru", area.passthrough, v -> area.passthrough = v);
        lbl("Visible / Pass", vy); vy += ROW;

        // ── Row 1: Label ──────────────────────────────────────────────────
        mkStr(owner, fx, vy, fw, area.label, 128, "label...",
            v -> area.label = v.isBlank() ? null : v);
        lbl("Label", vy); vy += ROW;

        // ── Row 2: Tooltip ────────────────────────────────────────────────
        mkStr(owner, fx, vy, fw, area.tooltip, 256, "tooltip...",
            v -> area.tooltip = v.isBlank() ? null : v);
        lbl("Tooltip", vy); vy += ROW;

        // ── Row 3: Background + Border color ──────────────────────────────
        mkColor(owner, fx, vy, hfw, area.backgroundColor, c -> area.backgroundColor = c);
        mkColor(owner, fx + hfw + 2, vy, hfw, area.borderColor, c -> area.borderColor = c);
        lbl("BG / Border", vy); vy += ROW;

        // ── Row 4: Hover + Label colors ────────────────────────────────────
        mkColor(owner, fx, vy, hfw, area.hoverColor, c -> area.hoverColor = c);
        mkColor(owner, fx + hfw + 2, vy, hfw, area.labelColor, c -> area.labelColor = c);
        lbl("Hover / LblClr", vy); vy += ROW;

        // ── Row 5: x / y ─────────────────────────────────────────────────
        mkFloat(owner, fx, vy, hfw, area.x, true, v -> area.x = v);
        mkFloat(owner, fx + hfw + 2, vy, hfw, area.y, true, v -> area.y = v);
        lbl("x / y", vy); vy += ROW;

        // ── Row 6: width / height ─────────────────────────────────────────
        mkFloat(owner, fx, vy, hfw, area.width, false, v -> area.width = v);
        mkFloat(owner, fx + hfw + 2, vy, hfw, area.height, false, v -> area.height = v);
        lbl("w / h", vy); vy += ROW;

        // ── Row 7: Absolute Anchor dropdown ───────────────────────────────
        int absIdx = idxStr(ABS_ANCHORS, area.absoluteAnchor != null ? area.absoluteAnchor : "(relative)");
        // Substitutes (relative) for a null anchor so that a relative area selects entry 0;
        // picking (relative) writes null back.
        mkDropdown(owner, fx, vy, fw, ABS_ANCHORS, absIdx, (i, n) ->
            area.absoluteAnchor = "(relative)".equals(n) ? null : n);
        lbl("Anchor", vy); vy += ROW;

        // ── Row 8: Active Condition ────────────────────────────────────────
        ClickCondition liveCond = (area.activeCondition != null) ? area.activeCondition : new ClickCondition();
        // condType is read once at build time and chooses the sub-fields below, so a new choice in
        // the dropdown has to rebuild the panel before its fields appear.
        String condType = (liveCond.type != null) ? liveCond.type : "ALWAYS";
        mkDropdown(owner, fx, vy, fw, CONDITION_TYPES, idxStr(CONDITION_TYPES, condType), (i, n) -> {
            // ALWAYS removes the condition entirely; any other choice creates one if needed and
            // replaces only its type, keeping existing sub-field values.
            if ("ALWAYS".equals(n)) {
                area.activeCondition = null;
            } else {
                if (area.activeCondition == null) area.activeCondition = new ClickCondition();
                area.activeCondition.type = n;
            }
            // Hands refreshPanel to execute so the switch below is rebuilt for the new type.
            class_310.method_1551().execute(owner::refreshPanel);
        });
        lbl("Condition", vy); vy += ROW;

        // Condition sub-fields
        switch (condType) {
            // Row split: item field, 14px pick button, 28px count and two 2px gaps; with fw = 120
            // the item field is 74 wide, the pick button sits at fx + 76 and the count at fx + 92,
            // ending at fx + 120.
            case "HAS_ITEM" -> {
                int pickW  = 14;
                int cntFW  = 28;
                int itemFW = fw - pickW - cntFW - 4;
                mkStr(owner, fx, vy, itemFW, liveCond.itemId != null ? liveCond.itemId : "",
                    128, "minecraft:stone", v -> { getOrMakeCond().itemId = v.isBlank() ? null : v; });
                // Writes the picked item's registry id. Only while field_1724 is non-null, it also
                // encodes the whole stack with encodeStart and stores the string form as itemNbt,
                // or null if encoding gave no result. Any exception is swallowed and leaves
                // itemNbt as it was. The rebuild shows the new id.
                mkPickBtn(owner, fx + itemFW + 2, vy, pickW, stack -> {
                    class_2960 key = class_7923.field_41178.method_10221(stack.method_7909());
                    if (key != null) getOrMakeCond().itemId = key.toString();
                    if (class_310.method_1551().field_1724 != null) {
                        try {
                            class_6903<class_2520> ops = class_6903.method_46632(class_2509.field_11560,
                                class_310.method_1551().field_1724.method_56673());
                            class_2520 tag = class_1799.field_49266.encodeStart(ops, stack).result().orElse(null);
                            getOrMakeCond().itemNbt = tag != null ? tag.toString() : null;
                        } catch (Exception ignored) {}
                    }
                    class_310.method_1551().execute(owner::refreshPanel);
                });
                mkInt(owner, fx + itemFW + pickW + 4, vy, cntFW, liveCond.count,
                    v -> getOrMakeCond().count = v);
                lbl("  Item / Cnt", vy); vy += ROW;

                // Uppercased so that a stored lowercase value such as partial still selects
                // PARTIAL; null shows NONE, and the callback stores the uppercase option name.
                String curNbt = (liveCond.nbtCheck != null) ? liveCond.nbtCheck.toUpperCase() : "NONE";
                mkDropdown(owner, fx, vy, fw, NBT_CHECK_MODES, idxStr(NBT_CHECK_MODES, curNbt),
                    (i, n) -> getOrMakeCond().nbtCheck = n);
                lbl("  NBT Check", vy); vy += ROW;
            }
            case "HAS_ADVANCEMENT" -> {
                mkStr(owner, fx, vy, fw, liveCond.advancementId != null ? liveCond.advancementId : "",
                    256, "minecraft:story/root",
                    v -> getOrMakeCond().advancementId = v.isBlank() ? null : v);
                lbl("  Advancement", vy); vy += ROW;
            }
            case "PRESET_SHOWN", "PRESET_NOT_SHOWN" -> {
                List<String> pNames = buildPresetNames();
                // Presets are matched by display name; indexOf gives -1 for a name no longer in
                // the list, and Math.max turns that into the blank entry at index 0. Picking the
                // blank entry stores null.
                int pIdx = Math.max(0, pNames.indexOf(liveCond.presetName != null ? liveCond.presetName : ""));
                mkDropdown(owner, fx, vy, fw, pNames.toArray(new String[0]), pIdx,
                    (i, n) -> getOrMakeCond().presetName = n.isBlank() ? null : n);
                lbl("  Preset", vy); vy += ROW;
            }
            default -> { /* no sub-fields */ }
        }

        // ── Actions ────────────────────────────────────────────────────────
        sep("── Actions ──", vy); vy += 12;

        // "+ Add Action" button
        class_4185 addBtn = class_4185.method_46430(class_2561.method_43470("+ Add Action"), b -> {
            // New actions start as SKIP, which has no sub-fields; refreshPanel is called directly
            // so that the new row and its buttons get built.
            ClickAction act = new ClickAction();
            act.type = "SKIP";
            area.actions.add(act);
            owner.refreshPanel();
        }).method_46434(fx, ry(vy), fw, 12).method_46431();
        reg(vy, addBtn); owner.panelAddWidget(addBtn);
        vy += ROW;

        // Each action: type dropdown (with ▲ ▼ ✕ buttons to its right) + sub-fields
        for (int ai = 0; ai < area.actions.size(); ai++) {
            // Each call returns the y just below that action's rows, so action blocks of different
            // heights stack without overlapping.
            vy = buildActionRow(owner, fx, fw, hfw, vy, ai);
        }

        return vy;
    }

    /**
     * Builds the block for area.actions[ai] and returns the next free y. The header row holds the
     * type dropdown and the move and remove buttons; the rows after it depend on act.type at build
     * time.
     */
    private int buildActionRow(DevModeScreen owner, int fx, int fw, int hfw, int vy, int ai) {
        ClickAction act = area.actions.get(ai);

        // Row: type dropdown + ▲ ▼ ✕ buttons (12px each, 2px gap)
        int typeW = fw - 3 * 12 - 3 * 2;  // leave room for 3 small buttons
        // With fw = 120, typeW = 78 and the three buttons start at fx + 80, fx + 94 and fx + 108,
        // the last ending at fx + 120.
        mkDropdownT(owner, fx, vy, typeW, ACTION_TYPES, ACTION_TOOLTIPS,
            idxStr(ACTION_TYPES, act.type != null ? act.type : "SKIP"), (i, n) -> {
                // Changing the type keeps all other fields of the action; only the sub-fields
                // shown after the rebuild change.
                act.type = n;
                class_310.method_1551().execute(owner::refreshPanel);
            });

        // [▲] button
        int cap = ai;
        // cap fixes this row's index for the handlers; it stays correct because every list change
        // here is followed by a rebuild that creates new handlers. Moving up is a remove then an
        // insert, e.g. index 2 is removed and reinserted at 1.
        class_4185 upBtn = class_4185.method_46430(class_2561.method_43470("▲"), b -> {
            if (cap > 0) {
                ClickAction tmp = area.actions.remove(cap);
                area.actions.add(cap - 1, tmp);
                owner.refreshPanel();
            }
        }).method_46434(fx + typeW + 2, ry(vy), 12, 12).method_46431();
        // False on the first row; the cap > 0 check in the handler keeps the move in range either
        // way.
        upBtn.field_22763 = ai > 0;
        reg(vy, upBtn); owner.panelAddWidget(upBtn);

        // [▼] button
        class_4185 dnBtn = class_4185.method_46430(class_2561.method_43470("▼"), b -> {
            if (cap < area.actions.size() - 1) {
                ClickAction tmp = area.actions.remove(cap);
                area.actions.add(cap + 1, tmp);
                owner.refreshPanel();
            }
        }).method_46434(fx + typeW + 2 + 14, ry(vy), 12, 12).method_46431();
        // False on the last row, matching the size - 1 bound checked in the handler.
        dnBtn.field_22763 = ai < area.actions.size() - 1;
        reg(vy, dnBtn); owner.panelAddWidget(dnBtn);

        // [✕] button
        class_4185 rmBtn = class_4185.method_46430(class_2561.method_43470("✕"), b -> {
            // Removal shifts later actions down by one, so the rebuild renumbers the rows and
            // captures their new indices.
            area.actions.remove(cap);
            owner.refreshPanel();
        }).method_46434(fx + typeW + 2 + 14 + 14, ry(vy), 12, 12).method_46431();
        reg(vy, rmBtn); owner.panelAddWidget(rmBtn);

        // Labels count from 1 for display; ai stays zero-based.
        lbl("§7 #" + (ai + 1), vy); vy += ROW;

        // Type-specific sub-fields
        String t = act.type != null ? act.type : "SKIP";
        // A null type counts as SKIP here and in the dropdown, so it shows no sub-fields.
        switch (t) {
            case "SKIP", "DISMISS", "DISMISS_ALL", "CLOSE_SCREEN" -> {
                // no additional fields
            }
            case "DISMISS_PRESET" -> {
                // DISMISS_PRESET stores a preset id, not a name. The selection is found by mapping
                // targetPreset to its display name and finding that label in the options, so with
                // duplicate display names the first entry is selected; an unmatched id shows
                // (none).
                List<CustomPreset> allPresets = PresetConfigManager.getAll();
                String curLabel = allPresets.stream()
                    .filter(p -> act.targetPreset != null && act.targetPreset.equals(p.id))
                    .map(p -> p.displayName != null ? p.displayName : "(unnamed)")
                    .findFirst()
                    .orElse("(none)");
                String[] opts = buildPresetLabelList(allPresets);
                int selIdx = Arrays.asList(opts).indexOf(curLabel);
                if (selIdx < 0) selIdx = 0;
                // Option i maps to preset i - 1 because (none) is at index 0; the list is fetched
                // again and bounds-checked before use. Choosing (none) clears targetPreset.
                mkDropdown(owner, fx, vy, fw, opts, selIdx, (i, n) -> {
                    if (i == 0) { act.targetPreset = null; return; }
                    int ri = i - 1;
                    List<CustomPreset> ps = PresetConfigManager.getAll();
                    if (ri < ps.size()) act.targetPreset = ps.get(ri).id;
                });
                lbl("  Preset", vy); vy += ROW;
            }
            case "TRIGGER_PRESET" -> {
                // The dropdown takes about two thirds of the row: with fw = 120, pfw = 79, so the
                // mode field starts at fx + 81 with width 39.
                int pfw = fw * 2 / 3 - 1;
                List<String> pNamesT = buildPresetNames();
                String[] pOptsT = pNamesT.toArray(new String[0]);
                int pSelT = Math.max(0, pNamesT.indexOf(act.presetName != null ? act.presetName : ""));
                mkDropdown(owner, fx, vy, pfw, pOptsT, pSelT,
                    (i, n) -> act.presetName = n.isBlank() ? null : n);

                mkStr(owner, fx + pfw + 2, vy, fw - pfw - 2, act.modeOverride, 16, "hud/screen",
                    v -> act.modeOverride = v.isBlank() ? null : v);
                lbl("  Name / Mode", vy); vy += ROW;
            }
            case "TRIGGER_SEQUENCE" -> {
                // Created on first display so that the add button below has a list to append to.
                if (act.presetNames == null) act.presetNames = new ArrayList<>();
                List<String> seqOpts = buildPresetNames();
                String[] seqOptsArr = seqOpts.toArray(new String[0]);
                for (int ni = 0; ni < act.presetNames.size(); ni++) {
                    final int nc = ni;
                    int nfw = fw - 16;
                    // Each slot's name is matched against the display-name options; a null or
                    // unknown name falls back to the blank entry at index 0.
                    int seqSel = Math.max(0, seqOpts.indexOf(act.presetNames.get(ni) != null ? act.presetNames.get(ni) : ""));
                    // nc is checked against the current size because the list can shrink before
                    // this callback fires; a blank pick is stored as an empty string, not null, so
                    // the slot keeps its place.
                    mkDropdown(owner, fx, vy, nfw, seqOptsArr, seqSel,
                        (i, n) -> { if (nc < act.presetNames.size()) act.presetNames.set(nc, n.isBlank() ? "" : n); });
                    // Remove button for this name slot
                    class_4185 nRm = class_4185.method_46430(class_2561.method_43470("✕"), b -> {
                        // Removing slot nc shifts the later slots down, and the rebuild recreates
                        // their callbacks with the new indices.
                        act.presetNames.remove(nc); owner.refreshPanel();
                    }).method_46434(fx + nfw + 2, ry(vy), 14, 12).method_46431();
                    reg(vy, nRm); owner.panelAddWidget(nRm);
                    lbl("  Preset " + (ni + 1), vy); vy += ROW;
                }
                class_4185 addNm = class_4185.method_46430(class_2561.method_43470("+ preset"), b -> {
                    // New slots start as an empty string and show the blank option after the
                    // rebuild.
                    act.presetNames.add("");
                    owner.refreshPanel();
                }).method_46434(fx, ry(vy), fw, 10).method_46431();
                reg(vy, addNm); owner.panelAddWidget(addNm);
                vy += 12;
            }
            case "RUN_COMMAND" -> {
                mkStr(owner, fx, vy, fw, act.command, 256, "/command...",
                    v -> act.command = v.isBlank() ? null : v);
                lbl("  Command", vy); vy += ROW;
            }
            case "PLAY_SOUND" -> {
                // Search bar that feeds the Sound ID dropdown in real-time
                String curSearch = soundSearch;
                // Typing refilters without a rebuild: the callback swaps the options of the
                // dropdown held in soundDropRef and passes 0 as the selected index. With several
                // PLAY_SOUND actions, soundDropRef holds the last one built.
                mkStr(owner, fx, vy, fw, curSearch, 64, "type to search sounds...",
                    v -> { soundSearch = v; if (soundDropRef != null) soundDropRef.setOptions(getFilteredSoundIds(v), 0); });
                lbl("  Sound Search", vy); vy += ROW;
                // Sound dropdown filtered by the current search
                String[] soundIds = getFilteredSoundIds(curSearch);
                int soundSel = idxStr(soundIds, act.soundId != null ? act.soundId : "");
                soundDropRef = mkDropdown(owner, fx, vy, fw, soundIds, soundSel,
                    (i, n) -> act.soundId = n.isBlank() ? null : n);
                lbl("  Sound ID", vy); vy += ROW;
                // Volume / Pitch
                mkFloat(owner, fx, vy, hfw, act.soundVolume, false, v -> act.soundVolume = v);
                mkFloat(owner, fx + hfw + 2, vy, hfw, act.soundPitch, false, v -> act.soundPitch = v);
                lbl("  Vol / Pitch", vy); vy += ROW;
            }
            case "OPEN_URL" -> {
                mkStr(owner, fx, vy, fw, act.url, 256, "https://...",
                    v -> act.url = v.isBlank() ? null : v);
                lbl("  URL", vy); vy += ROW;
            }
            case "SHOW_MESSAGE" -> {
                mkStr(owner, fx, vy, fw, act.chatMessage, 256, "message...",
                    v -> act.chatMessage = v.isBlank() ? null : v);
                lbl("  Message", vy); vy += ROW;
            }
            case "GIVE_ITEM" -> {
                // Item ID + inventory pick button
                int pickW  = 14;
                // Here the count field scales with fw: with fw = 120, cntFW = 30 and the item
                // field is 72 wide, so the pick button sits at fx + 74 and the count at fx + 90.
                int cntFW  = fw / 4;
                int itemFW = fw - pickW - cntFW - 4;
                mkStr(owner, fx, vy, itemFW, act.giveItemId != null ? act.giveItemId : "",
                    256, "minecraft:stone", v -> act.giveItemId = v.isBlank() ? null : v);
                // Same pick flow as the HAS_ITEM condition, but it writes giveItemId and
                // giveItemNbt on this action.
                mkPickBtn(owner, fx + itemFW + 2, vy, pickW, stack -> {
                    class_2960 key = class_7923.field_41178.method_10221(stack.method_7909());
                    if (key != null) act.giveItemId = key.toString();
                    if (class_310.method_1551().field_1724 != null) {
                        try {
                            class_6903<class_2520> ops = class_6903.method_46632(class_2509.field_11560,
                                class_310.method_1551().field_1724.method_56673());
                            class_2520 tag = class_1799.field_49266.encodeStart(ops, stack).result().orElse(null);
                            act.giveItemNbt = tag != null ? tag.toString() : null;
                        } catch (Exception ignored) {}
                    }
                    class_310.method_1551().execute(owner::refreshPanel);
                });
                // Counts below 1 are raised to 1, so entering 0 or a negative number stores 1.
                mkInt(owner, fx + itemFW + pickW + 4, vy, cntFW, act.giveItemCount,
                    v -> act.giveItemCount = Math.max(1, v));
                lbl("  Item / Qty", vy); vy += ROW;
            }
        }

        return vy;
    }

    /** Returns or creates the activeCondition on this area. */
    private ClickCondition getOrMakeCond() {
        // When no condition is attached, a new one is attached with type HAS_ITEM; an existing
        // condition is returned as is and keeps its type.
        if (area.activeCondition == null) {
            area.activeCondition = new ClickCondition();
            area.activeCondition.type = "HAS_ITEM";
        }
        return area.activeCondition;
    }

    /** Returns the sound list filtered by {@code search} (empty string = all). */
    private static String[] getFilteredSoundIds(String search) {
        // A null or blank search returns the shared cached array itself, which already starts with
        // the blank entry; writing into it would change every later result.
        String[] all = getAllSoundIds();
        if (search == null || search.isBlank()) return all;
        // Matching is a case-insensitive substring test, so zombie matches
        // minecraft:entity.zombie.ambient. The blank option is added first and the cached blank
        // entry is skipped, so it appears exactly once.
        String q = search.toLowerCase();
        List<String> filtered = new ArrayList<>();
        filtered.add("");  // blank option always first
        for (String id : all) {
            if (!id.isBlank() && id.toLowerCase().contains(q)) filtered.add(id);
        }
        return filtered.toArray(new String[0]);
    }

    /** Returns a cached, sorted list of every sound in the registry as {@code namespace:path}. */
    private static String[] getAllSoundIds() {
        // Built on first use and then reused, so sounds registered after that call are not listed.
        // Ids are sorted as plain strings, after a leading blank entry that means none.
        if (cachedSoundIds != null) return cachedSoundIds;
        List<String> ids = new ArrayList<>();
        ids.add("");  // blank = none
        class_7923.field_41172.method_10235().stream()
            .map(k -> k.method_12836() + ":" + k.method_12832())
            .sorted()
            .forEach(ids::add);
        cachedSoundIds = ids.toArray(new String[0]);
        return cachedSoundIds;
    }

    /** Returns a list of all preset displayNames plus blank. */
    private static List<String> buildPresetNames() {
        // Index 0 is the blank entry, which callers store as null. Presets with a null or blank
        // display name are left out and duplicates are kept, so indexOf finds the first of them.
        List<String> result = new ArrayList<>();
        result.add("");
        PresetConfigManager.getAll().forEach(p -> {
            if (p.displayName != null && !p.displayName.isBlank()) result.add(p.displayName);
        });
        return result;
    }

    /** Builds a dropdown options array for a preset picker: index 0 = "(none)", rest = displayNames. */
    private static String[] buildPresetLabelList(List<CustomPreset> presets) {
        // Unlike buildPresetNames, every preset gets an entry, an unnamed one as (unnamed), so
        // option i + 1 stays aligned with preset i for the DISMISS_PRESET callback.
        String[] opts = new String[presets.size() + 1];
        opts[0] = "(none)";
        for (int i = 0; i < presets.size(); i++) {
            opts[i + 1] = presets.get(i).displayName != null ? presets.get(i).displayName : "(unnamed)";
        }
        return opts;
    }
}
