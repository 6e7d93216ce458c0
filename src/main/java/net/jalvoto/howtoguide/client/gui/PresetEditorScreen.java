/*
 * Edits custom popup presets: a list pane selects a preset, and a scrollable form edits a copy of
 * it kept in w-prefixed work fields. loadWorkFields fills those fields from the preset, widget
 * responders update them and set isDirty, and commitWorkFields writes them back through writeWork,
 * which stores default values as null. Each form widget is kept with a virtual y, which formRealY
 * turns into a screen y using the scroll and any multi-line box growth above it. Structural edits
 * rebuild the screen from the work fields, so multi-line text is committed first. Presets reach
 * disk only through PresetConfigManager.save.
 */
package net.jalvoto.howtoguide.client.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1074;
import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_410;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7923;
import net.jalvoto.howtoguide.client.ClickAreaManager;
import net.jalvoto.howtoguide.client.GuideScreenMessages;
import net.jalvoto.howtoguide.client.PopupSequencer;
import net.jalvoto.howtoguide.client.command.ClientGuideCommands;
import net.jalvoto.howtoguide.config.ClickArea;
import net.jalvoto.howtoguide.config.CompanionItemDef;
import net.jalvoto.howtoguide.config.CustomPreset;
import net.jalvoto.howtoguide.config.PresetConfigManager;
import net.jalvoto.howtoguide.config.TextureDef;
import net.jalvoto.howtoguide.popup.GuidePopupType;
import net.jalvoto.howtoguide.popup.GuidePresets;

import toni.immersivemessages.api.ImmersiveMessage;

/**
 * Full-featured preset editor.
 *
 * Layout:
 *   Left  (102px): Preset list + [New] [Delete]
 *   Right: Scrollable settings form with fancy tooltips
 *   Bottom sticky row: [Preview] [Fire] [Copy Cmd] [Reset] [Save] [Dev]
 *
 * Form sections (virtual Y, scroll applied automatically):
 *   Name, Base Type | Mode, Duration | z-layer | screen-change persistence
 *   Text: title, subtitle, fonts, colors, scales, style toggles, obfuscation
 *   Sequencing: trigger delay, trigger rows
 *   Position: anchor, title/subtitle/universal x|y, wrap, random position, rotation
 *   Companion items, textures, click areas, sound trigger
 */
@Environment(EnvType.CLIENT)
public final class PresetEditorScreen extends class_437 {

    // ── layout ───────────────────────────────────────────────────────────
    private static final int PANEL_W     = 422;
    /**
     * Width of the preset list column; DIV_X and FORM_X are derived from it, so changing it moves
     * the divider, the form's clip rectangle and the list's click and scroll hit areas together.
     */
    private static final int LEFT_W      = 102;
    /**
     * Divider offset from guiLeft: 102 + 6 = 108. The list click test ends at DIV_X - 2 and the
     * list scroll test at DIV_X, while the form clip and the form scroll test start here.
     */
    private static final int DIV_X       = LEFT_W + 6; // 108
    /**
     * Left edge of every form row, 114 px from guiLeft; labels start here and most input widgets
     * start LW further right, at 168.
     */
    private static final int FORM_X      = DIV_X + 6;  // 114
    /**
     * Height of the title band; formAreaTop is guiTop + HEADER_H + 2, so the form never scrolls
     * under the header text.
     */
    private static final int HEADER_H    = 14;
    /**
     * Height of the sticky bottom strip. formAreaBot is guiTop + panelH - BTN_STRIP_H - 2, and the
     * strip's buttons sit at panelH - BTN_STRIP_H + 2, just below the clipped form.
     */
    private static final int BTN_STRIP_H = 18;
    // Form content (DIV_X → panelRight)
    private static final int LW          = 54;  // label width
    /**
     * Full usable width of a form row measured from FORM_X; a field that follows a label gets EW -
     * LW = 250 px, and rows built from buttons are sized so their widths plus gaps add up to at
     * most 304.
     */
    private static final int EW          = 304;
    /**
     * Half-width field size shared by the type dropdown, the duration box and the sound volume and
     * pitch boxes.
     */
    private static final int HW          = 118;
    /**
     * Starting height only; growth of a MultiLineBox is read through getExtraHeight and pushes the
     * following rows down in formRealY.
     */
    private static final int MBOX_H      = 28;  // multiline text box height
    private static final int ITEM_H      = 14;  // companion item row height

    // ── list constants ────────────────────────────────────────────────────
    private static final int LIST_TOP_Y   = HEADER_H + 12; // below +New/Del row
    /**
     * Space kept free under the list for the bottom strip; with panelH 340 the list is 340 - 26 -
     * 22 = 292 px high, which gives 292 / 14 = 20 visible rows.
     */
    private static final int LIST_BOTTOM_MARGIN = BTN_STRIP_H + 4;

    // ── popup types and anchors ───────────────────────────────────────────
    private static final GuidePopupType[] TYPES  = Arrays.stream(GuidePopupType.values())
        .filter(t -> t != GuidePopupType.HINT && t != GuidePopupType.GUIDE)
        .toArray(GuidePopupType[]::new);
    /**
     * Anchor names in dropdown order; wAnchorIdx indexes this array. writeWork stores the name
     * only when it differs from the type's defaultAnchor, and idxStr maps an unknown name to index
     * 0, CENTER_CENTER. TYPES above leaves out HINT and GUIDE, so those two cannot be chosen in
     * the type dropdown.
     */
    private static final String[]         ANCHORS = {
        "CENTER_CENTER","TOP_CENTER","TOP_LEFT","TOP_RIGHT",
        "BOTTOM_CENTER","BOTTOM_LEFT","BOTTOM_RIGHT","CENTER_LEFT","CENTER_RIGHT"
    };

    // ── font id→label storage (synced in lockstep) ────────────────────────
    private static String[] cachedFontLabels = null;
    /**
     * Parallel to cachedFontLabels: entry i of both arrays is the same font. Dropdowns show labels
     * while wFontIdx and wSubFontIdx index both arrays, so the two must always come from the same
     * map. They are static, so discovery runs once for all editor instances.
     */
    private static String[] cachedFontIds    = null;

    /**
     * Fills the font caches on first use. Six fixed fonts go first, then every .json resource
     * under the font folder that the resource manager lists; the LinkedHashMap keeps that
     * insertion order, so indexes stay stable, and ids already present are not added twice.
     */
    private static void ensureFontsDiscovered() {
        if (cachedFontLabels != null) return;
        LinkedHashMap<String, String> fonts = new LinkedHashMap<>();
        fonts.put("minecraft:default",         "Default");
        fonts.put("howtoguide:vault_ui",       "Vault");
        fonts.put("immersivemessages:roboto",  "Roboto");
        fonts.put("immersivemessages:norse",   "Norse");
        fonts.put("immersivemessages:kalam",   "Kalam");
        fonts.put("immersivemessages:anton",   "Anton");
        // Any exception during the resource scan is swallowed; the caches are then built from
        // whatever the map held, at least the six fixed entries.
        try {
            class_310 mc = class_310.method_1551();
            mc.method_1478()
                .method_14488("font", path -> path.method_12832().endsWith(".json"))
                .forEach((rl, res) -> {
                    // Turns a resource location into a font id by dropping the folder prefix and
                    // the extension: mymod:font/fancy/bold.json becomes mymod:fancy/bold.
                    String fontId = rl.method_12836() + ":"
                        + rl.method_12832().replace("font/", "").replace(".json", "");
                    // A discovered id that matches a fixed entry keeps its fixed label, such as
                    // Default for minecraft:default.
                    if (!fonts.containsKey(fontId)) {
                        // The label is the last path segment with its first letter upper-cased:
                        // mymod:fancy/bold gives raw fancy/bold, part bold and label Bold. An
                        // empty segment falls back to the whole id.
                        String raw  = fontId.contains(":") ? fontId.split(":", 2)[1] : fontId;
                        String part = raw.contains("/") ? raw.substring(raw.lastIndexOf('/') + 1) : raw;
                        String label = part.isEmpty() ? fontId
                            : Character.toUpperCase(part.charAt(0)) + part.substring(1);
                        fonts.put(fontId, label);
                    }
                });
        } catch (Exception ignored) {}
        // Both arrays come from the same map in the same iteration order. The labels array is
        // assigned last and is the one tested at the top, so the early return happens only once
        // both arrays exist.
        cachedFontIds    = fonts.keySet().toArray(new String[0]);
        cachedFontLabels = fonts.values().toArray(new String[0]);
    }
    /**
     * Both getters fill the cache on demand, so any caller may use them before the screen has been
     * built.
     */
    static String[] getFontLabels() { ensureFontsDiscovered(); return cachedFontLabels; }
    static String[] getFontIds()    { ensureFontsDiscovered(); return cachedFontIds; }

    // ── per-type built-in style defaults ──────────────────────────────────
    record TypeStyles(boolean wave, boolean rainbow, boolean shake, boolean bold, boolean italic) {}

    /**
     * Styles that a popup type turns on by itself. writeWork and loadWorkFields compare the user's
     * toggles against these, so a built-in style the user switched off is stored as a suppress
     * flag and not as a plain false. QUEST_COMPLETE, for example, has wave, rainbow and bold built
     * in; every type not listed gets all false.
     */
    static TypeStyles getBuiltInStyles(GuidePopupType type) {
        return switch (type) {
            case QUEST_START        -> new TypeStyles(true,  false, false, true,  false);
            case QUEST_COMPLETE     -> new TypeStyles(true,  true,  false, true,  false);
            case LORE_DISCOVERY     -> new TypeStyles(true,  false, false, false, true);
            case WARNING            -> new TypeStyles(false, false, true,  true,  false);
            case HINT               -> new TypeStyles(false, false, false, true,  false);
            case LOCATION_ARRIVAL   -> new TypeStyles(true,  false, false, false, true);
            case ITEM_DISCOVERED    -> new TypeStyles(true,  false, false, true,  false);
            case NPC_DIALOGUE       -> new TypeStyles(false, false, false, true,  false);
            case OBJECTIVE_UPDATE   -> new TypeStyles(false, false, false, true,  false);
            case ANCIENT_SCROLL     -> new TypeStyles(true,  false, false, false, true);
            default                 -> new TypeStyles(false, false, false, false, false);
        };
    }
    /**
     * RANDOM is at index 0, so idxStr's fallback for an unknown mode lands on RANDOM, the same
     * value writeWork and loadWorkFields use when a mode is null.
     */
    private static final String[]         OBFUSCATE_MODES = { "RANDOM", "LEFT", "RIGHT", "CENTER" };
    private static final String[]         ITEM_ANCHORS    = { "CC","TL","TC","TR","CL","CR","BL","BC","BR" };

    // vy (virtual y) for each section
    private static final int VY_NAME       =   0;
    /**
     * Each row sits 14 px below the previous one: a 12 px widget plus a 2 px gap. All values are
     * virtual y measured from the top of the form before scrolling.
     */
    private static final int VY_TYPE       =  14;
    private static final int VY_DUR        =  28;
    private static final int VY_SEP_TXT    =  42;
    private static final int VY_TITLE_L    =  49;
    /**
     * The title box starts at 57 and the subtitle label at 87, leaving 30 px for the 28 px box; if
     * the box grows, formRealY adds its extra height to every row below it instead of changing
     * these constants.
     */
    private static final int VY_TITLE      =  57;
    private static final int VY_SUB_L      =  87;
    private static final int VY_SUB        =  95;
    private static final int VY_SUB_FONT   = 125;
    private static final int VY_COLOR      = 139;
    private static final int VY_SCALE      = 153;
    private static final int VY_TOG1       = 167;
    private static final int VY_TOG2       = 181;
    private static final int VY_TOG3       = 195;
    private static final int VY_TOG4       = 209;
    /**
     * Separator for the sequencing section, 28 px below the last toggle row at 209.
     */
    private static final int VY_SEP_SEQ    = 237;
    private static final int VY_SEQ_DELAY  = 258;
    private static final int VY_SEQ_ADD_TRG = 272;
    /**
     * Trigger row i sits at 286 + 14 * i.
     */
    private static final int VY_SEQ_TRIGGERS = 286;
    private static final int TRG_ROW_H       = 14;
    // These positions shift downward per registered trigger (trgOff recomputed in buildFormWidgets)
    private static final int VY_SEP_POS    = 286;
    private static final int VY_ANCHOR     = 293;
    private static final int VY_TITXY      = 307;
    private static final int VY_SUBXY      = 321;
    private static final int VY_UNIVXY     = 335;
    private static final int VY_WRAP       = 349;
    private static final int VY_RAND_POS   = 363;
    private static final int VY_ROT        = 377;
    private static final int VY_RAND_ROT   = 391;
    private static final int VY_SEP_ITM    = 405;
    /**
     * With trgOff added, the add-item row is at 412 + trgOff and item row i at 426 + trgOff + 14 *
     * i; everything below that is computed in buildFormWidgets from the item, texture and click
     * area counts.
     */
    private static final int VY_ADD_BTN = 412;
    private static final int VY_ITEMS   = 426;
    private static final int ITEM_ROW_H = 14;
    private static final int TEX_ROW_H  = 14;
    private static final int AREA_ROW_H = 14;
    // Sound section vy positions are local (localVySoundSep / localVySoundRow / localVySoundVol)
    // instead of fixed constants, because they shift with triggerAfterNames.size(),
    // item, texture and click area counts. They are computed in buildFormWidgets() and used in widget
    // placement + label drawing.
    private static final int FORM_TRAIL = 6;

    // ── screen state ──────────────────────────────────────────────────────
    private final List<CustomPreset> presets;
    /**
     * Panel origin and height, recomputed on every init from the screen size; all drawing and hit
     * tests are offsets from these.
     */
    private int guiLeft, guiTop, panelH;
    /**
     * Index into presets, or -1 when nothing is selected. Nearly every action checks that it is in
     * range before touching presets, because deleting the last preset leaves it at -1.
     */
    private int selectedIndex = -1;
    /**
     * Index of the first preset drawn in the list; the scroll handler clamps it to
     * 0..presets.size() - visible rows.
     */
    private int listScrollTop  = 0;
    /**
     * Form scroll in pixels, kept in 0..maxScrollPx. Being a field, it survives a rebuild;
     * selecting or creating a preset sets it back to 0.
     */
    private int formScrollPx   = 0;
    private int maxScrollPx    = 0;
    /**
     * Virtual height of the form without MultiLineBox growth; applyFormScroll adds that growth
     * when computing maxScrollPx.
     */
    private int formTotalVH    = 0;

    // ── widget tracking ───────────────────────────────────────────────────
    private record FormEntry(int virtualY, class_339 widget) {}
    /**
     * Every scrollable widget with its virtual y, in the order added. Widgets are added in
     * non-decreasing virtual y, and extraYBeforeVY stops at the first entry at or below its
     * target, so it relies on that order.
     */
    private final List<FormEntry> formEntries = new ArrayList<>();

    // fancy tooltip map (widget → rich tooltip data); non-scrolling stickyWidgets
    private final Map<class_339, FancyTooltipRenderer.Data> fancyTooltips = new IdentityHashMap<>();
    /**
     * Buttons outside the scrolled form: drawn before the clip is set, and checked for tooltips
     * after the form widgets.
     */
    private final List<class_339> stickyWidgets = new ArrayList<>();

    // ── work fields ───────────────────────────────────────────────────────
    private String  wName="New Preset", wMode="hud", wTitle="Title", wSubtitle="";
    /**
     * Work fields hold the form's copy of the selected preset. Index fields point into TYPES, the
     * font arrays and ANCHORS; wWrap 200 is the value writeWork treats as the default and stores
     * as null.
     */
    private int     wTypeIdx=0, wFontIdx=0, wSubFontIdx=0, wAnchorIdx=0, wWrap=200;
    private float   wDur=5f, wTitleScale=1f, wSubScale=1f;
    private float   wX=0f,   wY=0f;
    private float   wSubX=0f, wSubY=0f;
    private float   wUnivX=0f, wUnivY=0f;
    private String  wTitleColor="", wSubColor="";
    private boolean wBold, wItalic, wSubBold, wSubItalic;
    private boolean wWave, wRainbow, wShake, wTypewriter, wNoBg, wObfuscate;
    private boolean wRandomPosition;
    private float   wRotation = 0f;
    private boolean wRandomRotation = false;
    private int     wZLayer = 0;
    private String  wObfuscateMode = "RANDOM";
    private boolean wObfuscateSub = false;
    private String  wObfuscateSubMode = "RANDOM";
    private float   wTriggerDelay = 0f;
    /**
     * Null means no sound; the sound dropdown callback maps a blank choice back to null.
     */
    private String  wTriggerSoundId     = null;
    private float   wTriggerSoundVol   = 1.0f;
    private float   wTriggerSoundPitch = 1.0f;
    // Persist-screen-changes count (screen mode)
    private int     wPersistScreenChanges = 0;

    // dirty tracking
    private boolean         isDirty       = false;
    /**
     * Copy of the selected preset taken on selection, on New, after Delete and after Save; Reset
     * restores from it. The display name is copied across explicitly after each duplicate() call.
     */
    private CustomPreset    savedSnapshot = null;
    /**
     * True while loadWorkFields runs; responders check it so filling fields does not mark the
     * preset dirty.
     */
    private boolean         loading       = false;
    private int trgOff = 0; // vertical offset added by trigger rows; recomputed in each buildFormWidgets

    // ── widget references ─────────────────────────────────────────────────
    private class_342      nameBox, titleColorBox, subtitleColorBox;
    private class_342      titleScaleBox, subtitleScaleBox;
    private class_342      durBox, xBox, yBox, subXBox, subYBox, univXBox, univYBox, wrapBox;
    private class_342      triggerDelayBox;
    private DropdownWidget soundIdDrop;
    private MultiLineBox   titleMBox, subtitleMBox;
    private DropdownWidget typeDrop, modeDrop, fontDrop, subtitleFontDrop, anchorDrop;
    private DropdownWidget obfModeDrop, obfSubModeDrop;
    // trigger-after dynamic widget tracking
    private final List<DropdownWidget> trgDrops    = new ArrayList<>();
    /**
     * Per-row widgets of the trigger list; cleared and refilled on every rebuild, like the item,
     * texture and click area lists below.
     */
    private final List<class_4185>     trgRemBtns  = new ArrayList<>();
    private final List<class_4185>     trgScBtns   = new ArrayList<>(); // SC toggle per trigger row
    // companion item dynamic widget tracking
    private final List<class_342>  itemIdBoxes   = new ArrayList<>();
    private final List<class_4185> itemPropsBtns = new ArrayList<>();
    private final List<class_4185> itemCopyBtns  = new ArrayList<>();
    private final List<class_4185> itemRemBtns   = new ArrayList<>();
    // clipboard – copied item definition
    private static CompanionItemDef copiedItemDef = null;
    // texture dynamic widget tracking
    private final List<class_342>  texIdBoxes   = new ArrayList<>();
    private final List<class_4185> texPropsBtns = new ArrayList<>();
    private final List<class_4185> texCopyBtns  = new ArrayList<>();
    private final List<class_4185> texRemBtns   = new ArrayList<>();
    /**
     * Texture clipboard; static like copiedItemDef, so a copied entry can be pasted into another
     * preset and is still there after the editor is closed and opened again.
     */
    private static TextureDef copiedTextureDef = null;
    // click area dynamic widget tracking
    private final List<class_4185> areaPropsBtns = new ArrayList<>();
    private final List<class_4185> areaRemBtns   = new ArrayList<>();
    private int localVyAreaBase = 0; // vy of the click areas separator, computed in buildFormWidgets
    // sound trigger local vy: VY_SND_SEP, VY_SND_ROW, VY_SND_VOL move when items/triggers/clickareas are added
    private int localVySoundSep = 0;
    /**
     * The three sound positions stay 0 until the first buildFormWidgets; drawFormLabels skips the
     * sound labels while localVySoundSep is 0.
     */
    private int localVySoundRow = 0;
    private int localVySoundVol = 0;

    // ── preview render state ──────────────────────────────────────────────
    private ImmersiveMessage previewMsg    = null;
    private class_437        parentScreen  = null; // where to return on close
    private boolean          inDevMode     = false; // Dev Mode edits the preset itself

    // ── construction ────────────────────────────────────────────────────────────
    public PresetEditorScreen() {
        // The screen title is empty; the panel draws its own heading in drawPanel.
        super(class_2561.method_43470(""));
        // Uses the manager's cached list when it has entries and loads from disk otherwise; the
        // result goes into a new ArrayList, so adding and removing presets here changes this
        // screen's list until it is saved.
        List<CustomPreset> cached = PresetConfigManager.getAll();
        this.presets = new ArrayList<>(cached.isEmpty() ? PresetConfigManager.load() : cached);
    }

    public PresetEditorScreen(class_437 parent) {
        // Chains to the no-argument constructor so the preset list is loaded the same way; the
        // parent is where closing returns to.
        this();
        this.parentScreen = parent;
    }

    /**
     * Empty override: this screen draws its own panel in method_25394 and puts nothing behind it
     * here.
     */
    @Override public void    method_25420(class_332 g, int mx, int my, float pt) {}

    // ── init ──────────────────────────────────────────────────────────────
    @Override
    protected void method_25426() {
        // The panel is at most 340 px high and keeps 8 px free above and below; on a 240 px high
        // screen panelH is 224 and guiTop is (240 - 224) / 2 = 8.
        panelH  = Math.min(this.field_22790 - 16, 340);
        // Centred horizontally but never left of x = 2; on a 320 px wide screen (320 - 422) / 2 is
        // negative, so guiLeft becomes 2 and the panel runs past the right edge.
        guiLeft = Math.max(2, (this.field_22789 - PANEL_W) / 2);
        guiTop  = Math.max(2, (this.field_22790 - panelH) / 2);

        // Clear all widget lists
        formEntries.clear();
        // This method runs again on every rebuild, so all tracking collections are emptied first;
        // otherwise formEntries and the tooltip and toggle maps would keep widgets from the
        // previous build.
        fancyTooltips.clear();
        stickyWidgets.clear();
        toggleStates.clear();
        clearItemLists();
        clearTextureLists();
        clearTriggerList();
        clearAreaList();

        // Reload universal positions from the selected preset
        if (selectedIndex >= 0 && selectedIndex < presets.size()) {
            CustomPreset p = presets.get(selectedIndex);
            // The universal offsets are restored from the preset on every init; all work fields are
            // reloaded when the editor is back from Dev Mode (method_25393).
            wUnivX = p.universalX != null ? p.universalX : 0f;
            wUnivY = p.universalY != null ? p.universalY : 0f;
        }

        // ── list panel action buttons ─────────────────────────────────────
        int lx = guiLeft + 3;
        // New and Delete sit in the list pane's header row at guiTop + 12, two 48 px buttons 2 px
        // apart, just above the list at LIST_TOP_Y = 26.
        class_4185 newBtn = method_37063(class_4185.method_46430(
            class_2561.method_43471("howtoguide.editor.btn.new"), b -> newPreset()
        ).method_46434(lx, guiTop + 12, 48, 12).method_46431());

        class_4185 delBtn = method_37063(class_4185.method_46430(
            class_2561.method_43471("howtoguide.editor.btn.delete"), b -> deletePreset()
        ).method_46434(lx + 50, guiTop + 12, 48, 12).method_46431());

        // ── close (top-right of panel header) ────────────────────────────
        class_4185 closeBtn = method_37063(class_4185.method_46430(
            class_2561.method_43471("howtoguide.editor.btn.close"), b -> method_25419()
        ).method_46434(guiLeft + PANEL_W - 14, guiTop + 1, 13, 12).method_46431());

        // fancy tooltips for top-row buttons
        ftt(newBtn,   FancyTooltipRenderer.Style.ACTION, "btn.new");
        ftt(delBtn,   FancyTooltipRenderer.Style.ACTION, "btn.delete");
        ftt(closeBtn, FancyTooltipRenderer.Style.ACTION, "btn.close");

        // ── sticky bottom strip ───────────────────────────────────────────
        int bx = guiLeft + FORM_X;
        // Strip buttons start at FORM_X and run left to right with 2 px gaps; the Dev button ends
        // at bx + 288, inside EW.
        int by = guiTop + panelH - BTN_STRIP_H + 2;
        class_4185 previewBtn = method_37063(class_4185.method_46430(
            class_2561.method_43471("howtoguide.editor.btn.preview"), b -> firePreview()
        ).method_46434(bx, by, 60, 14).method_46431());
        class_4185 fireBtn = method_37063(class_4185.method_46430(
            class_2561.method_43471("howtoguide.editor.btn.fire"), b -> fireInGame()
        ).method_46434(bx + 62, by, 44, 14).method_46431());
        class_4185 copyBtn = method_37063(class_4185.method_46430(
            class_2561.method_43471("howtoguide.editor.btn.copy_cmd"), b -> copyCommand()
        ).method_46434(bx + 108, by, 54, 14).method_46431());
        class_4185 resetBtn = method_37063(class_4185.method_46430(
            class_2561.method_43471("howtoguide.editor.btn.reset"), b -> resetToSnapshot()
        ).method_46434(bx + 164, by, 38, 14).method_46431());
        class_4185 saveBtn = method_37063(class_4185.method_46430(
            class_2561.method_43471("howtoguide.editor.btn.save"), b -> saveSelected()
        ).method_46434(bx + 204, by, 38, 14).method_46431());
        class_4185 devBtn = method_37063(class_4185.method_46430(
            class_2561.method_43470("⚧ Dev"), b -> openDevMode()
        ).method_46434(bx + 244, by, 44, 14).method_46431());
        // These never scroll – add to stickyWidgets for fancy tooltips
        stickyWidgets.add(previewBtn);
        stickyWidgets.add(fireBtn);
        stickyWidgets.add(copyBtn);
        stickyWidgets.add(resetBtn);
        stickyWidgets.add(saveBtn);
        stickyWidgets.add(devBtn);
        stickyWidgets.add(newBtn);
        stickyWidgets.add(delBtn);
        stickyWidgets.add(closeBtn);

        // fancy tooltips for sticky buttons
        ftt(previewBtn, FancyTooltipRenderer.Style.ACTION, "btn.preview");
        ftt(fireBtn,    FancyTooltipRenderer.Style.ACTION, "btn.fire");
        ftt(copyBtn,    FancyTooltipRenderer.Style.ACTION, "btn.copy");
        ftt(resetBtn,   FancyTooltipRenderer.Style.ACTION, "btn.reset");
        ftt(saveBtn,    FancyTooltipRenderer.Style.ACTION, "btn.save");
        ftt(devBtn,     FancyTooltipRenderer.Style.ACTION, "btn.dev");

        // Widgets must exist before applyFormScroll runs, because it reads formEntries and each
        // MultiLineBox's extra height to clamp the scroll and place every widget.
        buildFormWidgets();
        applyFormScroll();
    }

    // ── widget building ───────────────────────────────────────────────────
    private void buildFormWidgets() {
        // Builds every scrollable widget from the work fields, top to bottom, so formEntries ends
        // up in virtual-y order. Rows below the trigger list are shifted by trgOff, and rows from
        // the texture section down are placed from running counts of items, textures and click
        // areas.
        int rx = guiLeft + FORM_X;
        boolean hasSel = selectedIndex >= 0 && selectedIndex < presets.size();

        // VY_NAME: Name
        nameBox = box(rx + LW, VY_NAME, EW - LW, 12, wName, 64, v -> wName = v);
        // The hint is set only when the name is blank at build time.
        if (wName.isBlank()) nameBox.method_47404(class_2561.method_43471("howtoguide.editor.hint.preset_name").method_27694(s -> s.method_36139(0x556677)));
        // addFW both records the virtual y for scrolling and adds the widget to the screen.
        addFW(VY_NAME, nameBox);
        ftt(nameBox, FancyTooltipRenderer.Style.GENERAL, "name");

        // VY_TYPE: Base Type | Mode
        String[] typeIds = Arrays.stream(TYPES).map(GuidePopupType::getId).toArray(String[]::new);
        typeDrop = addFW(VY_TYPE, new DropdownWidget(rx + LW, formRealY(VY_TYPE), HW, 12, typeIds, wTypeIdx, (idx, name) -> {
            wTypeIdx = idx;
            if (!loading && selectedIndex >= 0) isDirty = true;
            if (titleMBox != null) wTitle = titleMBox.getText();
            if (subtitleMBox != null) wSubtitle = subtitleMBox.getText();
            commitWorkFields(); // init reloads the universal offsets from the preset
            applyTypeDefaults();
            method_41843(); // rebuild positions/sizes for this type
        }));
        ftt(typeDrop, FancyTooltipRenderer.Style.GENERAL, "type");
        // Mode dropdown shares the type row
        int modeW = 92;
        // Mode dropdown on the same row; the start index maps screen to 1, all to 2 and any other
        // value, including hud, to 0, ignoring case.
        modeDrop = addFW(VY_TYPE, new DropdownWidget(rx + LW + HW + 42, formRealY(VY_TYPE), modeW, 12,
            new String[]{"hud", "screen", "all"}, "screen".equalsIgnoreCase(wMode) ? 1 : "all".equalsIgnoreCase(wMode) ? 2 : 0,
            (idx, name) -> { wMode = name; if (!loading && selectedIndex >= 0) isDirty = true; }));
        ftt(modeDrop, FancyTooltipRenderer.Style.GENERAL, "mode");

        // VY_DUR: Duration + z-layer + persistScreenChanges
        durBox = box(rx + LW, VY_DUR, HW, 12, fmt(wDur), 8, v -> { try { wDur = Float.parseFloat(v); } catch (NumberFormatException ignored) {} });
        // Accepts digits with at most one dot, including an empty string; text that does not
        // parse, such as an empty box or a lone dot, leaves wDur at its last value.
        durBox.method_1890(s -> s.matches("\\d*\\.?\\d*"));
        addFW(VY_DUR, durBox);
        ftt(durBox, FancyTooltipRenderer.Style.GENERAL, "duration");
        // z-layer: small box right of durBox
        class_342 zLayerBox = box(rx + LW + HW + 4, VY_DUR, 30, 12, String.valueOf(wZLayer), 3, v -> {
            try { wZLayer = Integer.parseInt(v); } catch (NumberFormatException ignored) {}
        });
        // Allows a leading minus; a lone minus sign fails to parse and keeps the previous layer.
        zLayerBox.method_1890(s -> s.matches("-?\\d*"));
        zLayerBox.method_47404(class_2561.method_43470("z").method_27694(st -> st.method_36139(0x888888)));
        addFW(VY_DUR, zLayerBox);
        ftt(zLayerBox, FancyTooltipRenderer.Style.GENERAL, "z_layer");
        // persist screen changes: SC counter, shown on same row for compactness
        class_342 persistBox = box(rx + LW + HW + 38, VY_DUR, 34, 12, String.valueOf(wPersistScreenChanges), 3, v -> {
            try { wPersistScreenChanges = Integer.parseInt(v); } catch (NumberFormatException ignored) {}
        });
        // Digits only, so the count cannot be made negative from this box.
        persistBox.method_1890(s -> s.matches("\\d*"));
        persistBox.method_47404(class_2561.method_43470("SC").method_27694(st -> st.method_36139(0x888888)));
        addFW(VY_DUR, persistBox);
        ftt(persistBox, FancyTooltipRenderer.Style.GENERAL, "sc_persist");

        // VY_TITLE: Title (MultiLineBox)
        titleMBox = new MultiLineBox(this.field_22793, rx + LW, formRealY(VY_TITLE), EW - LW, MBOX_H);
        // MultiLineBox text is set directly and read back only in commitWorkFields and the type
        // callback; with no responder, dirty tracking for these boxes happens in method_25404.
        titleMBox.setText(wTitle);
        // Registering the box in formEntries is what lets its extra height push the following rows
        // down.
        addFW(VY_TITLE, titleMBox);
        ftt(titleMBox, FancyTooltipRenderer.Style.TEXT, "title_text");

        // VY_SUB: Subtitle (MultiLineBox)
        subtitleMBox = new MultiLineBox(this.field_22793, rx + LW, formRealY(VY_SUB), EW - LW, MBOX_H);
        subtitleMBox.setText(wSubtitle);
        addFW(VY_SUB, subtitleMBox);
        ftt(subtitleMBox, FancyTooltipRenderer.Style.TEXT, "subtitle_text");

        // VY_SUB_FONT: Font (title) | Font (subtitle)
        int halfFontW = 124;
        // Both font dropdowns list labels; the chosen index is turned into a font id in writeWork.
        fontDrop = addFW(VY_SUB_FONT, new DropdownWidget(rx + LW, formRealY(VY_SUB_FONT), halfFontW, 12,
            getFontLabels(), wFontIdx, (idx, name) -> { wFontIdx = idx; if (!loading && selectedIndex >= 0) isDirty = true; }));
        ftt(fontDrop, FancyTooltipRenderer.Style.TEXT, "font");
        // Takes the rest of the row: (EW - LW) - 124 - 2 = 124 px.
        subtitleFontDrop = addFW(VY_SUB_FONT, new DropdownWidget(rx + LW + halfFontW + 2, formRealY(VY_SUB_FONT), (EW - LW) - halfFontW - 2, 12,
            getFontLabels(), wSubFontIdx,
            (idx, name) -> { wSubFontIdx = idx; if (!loading && selectedIndex >= 0) isDirty = true; }));
        ftt(subtitleFontDrop, FancyTooltipRenderer.Style.TEXT, "subtitle_font");

        // VY_COLOR: Color (title) | Color (subtitle)
        int cW = 100;
        // The responder reads the titleColorBox field when it runs, after the assignment, and
        // tints the box with the typed colour.
        titleColorBox = box(rx + LW, VY_COLOR, cW, 12, wTitleColor, 9, v -> { wTitleColor = v; applyHexColorPreview(titleColorBox, v); });
        // Tints once for the loaded value, since setting the initial text does not go through the
        // responder.
        applyHexColorPreview(titleColorBox, wTitleColor);
        if (wTitleColor.isBlank()) titleColorBox.method_47404(class_2561.method_43471("howtoguide.editor.hint.color").method_27694(s -> s.method_36139(0x446688)));
        addFW(VY_COLOR, titleColorBox);
        ftt(titleColorBox, FancyTooltipRenderer.Style.TEXT, "title_color");
        // Starts at rx + LW + 100 + 38 = rx + 192, leaving room for the subtitle colour label
        // drawn at rx + 158.
        subtitleColorBox = box(rx + LW + cW + 38, VY_COLOR, cW, 12, wSubColor, 9, v -> { wSubColor = v; applyHexColorPreview(subtitleColorBox, v); });
        applyHexColorPreview(subtitleColorBox, wSubColor);
        if (wSubColor.isBlank()) subtitleColorBox.method_47404(class_2561.method_43471("howtoguide.editor.hint.color").method_27694(s -> s.method_36139(0x446688)));
        addFW(VY_COLOR, subtitleColorBox);
        ftt(subtitleColorBox, FancyTooltipRenderer.Style.TEXT, "subtitle_color");

        // VY_SCALE: Scale (title) | Scale (subtitle)
        int scW = 50;
        titleScaleBox = box(rx + LW, VY_SCALE, scW, 12, fmt(wTitleScale), 6, v -> { try { wTitleScale = Float.parseFloat(v); } catch (NumberFormatException ignored) {} });
        titleScaleBox.method_1890(s -> s.matches("\\d*\\.?\\d*"));
        addFW(VY_SCALE, titleScaleBox);
        ftt(titleScaleBox, FancyTooltipRenderer.Style.TEXT, "title_scale");
        subtitleScaleBox = box(rx + LW + scW + 38, VY_SCALE, scW, 12, fmt(wSubScale), 6, v -> { try { wSubScale = Float.parseFloat(v); } catch (NumberFormatException ignored) {} });
        subtitleScaleBox.method_1890(s -> s.matches("\\d*\\.?\\d*"));
        addFW(VY_SCALE, subtitleScaleBox);
        ftt(subtitleScaleBox, FancyTooltipRenderer.Style.TEXT, "subtitle_scale");

        // VY_TOG1: bold | italic | wave | rainbow  (4 × 74px, gap=2)
        int tw = 74;
        // Four toggles of 74 px with 2 px gaps take 4 * 74 + 3 * 2 = 302 px of the 304 px row.
        // Each togTracked button keeps its own state array seeded from the work field, so a
        // rebuild is needed for it to show a work field changed elsewhere.
        class_4185 boldBtn = addFW(VY_TOG1, togTracked(rx,          VY_TOG1, tw, "howtoguide.editor.tog.bold",    wBold,    b -> wBold = b));
        class_4185 italBtn = addFW(VY_TOG1, togTracked(rx+tw+2,    VY_TOG1, tw, "howtoguide.editor.tog.italic",   wItalic,  b -> wItalic = b));
        class_4185 waveBtn = addFW(VY_TOG1, togTracked(rx+tw*2+4,  VY_TOG1, tw, "howtoguide.editor.tog.wave",     wWave,    b -> wWave = b));
        class_4185 rainBtn = addFW(VY_TOG1, togTracked(rx+tw*3+6,  VY_TOG1, tw, "howtoguide.editor.tog.rainbow",  wRainbow, b -> wRainbow = b));

        ftt(boldBtn, FancyTooltipRenderer.Style.TEXT,      "bold");
        ftt(italBtn, FancyTooltipRenderer.Style.TEXT,      "italic");
        ftt(waveBtn, FancyTooltipRenderer.Style.ANIMATION, "wave");
        ftt(rainBtn, FancyTooltipRenderer.Style.ANIMATION, "rainbow");

        // VY_TOG2: sub_bold | sub_italic | shake | typewriter | no_bg  (5 × 59px, gap=2)
        int t5 = 59;
        // Five toggles of 59 px with 2 px gaps take 5 * 59 + 4 * 2 = 303 px.
        class_4185 sboldBtn = addFW(VY_TOG2, togTracked(rx,           VY_TOG2, t5, "howtoguide.editor.tog.sub_bold",   wSubBold,    b -> wSubBold = b));
        class_4185 sitalBtn = addFW(VY_TOG2, togTracked(rx+t5+2,     VY_TOG2, t5, "howtoguide.editor.tog.sub_italic",  wSubItalic,  b -> wSubItalic = b));
        class_4185 shakBtn  = addFW(VY_TOG2, togTracked(rx+t5*2+4,   VY_TOG2, t5, "howtoguide.editor.tog.shake",       wShake,      b -> wShake = b));
        class_4185 typeBtn  = addFW(VY_TOG2, togTracked(rx+t5*3+6,   VY_TOG2, t5, "howtoguide.editor.tog.typewrite",   wTypewriter, b -> wTypewriter = b));
        class_4185 nobgBtn  = addFW(VY_TOG2, togTracked(rx+t5*4+8,   VY_TOG2, t5, "howtoguide.editor.tog.no_bg",      wNoBg,       b -> wNoBg = b));

        ftt(sboldBtn, FancyTooltipRenderer.Style.TEXT,      "sub_bold");
        ftt(sitalBtn, FancyTooltipRenderer.Style.TEXT,      "sub_italic");
        ftt(shakBtn,  FancyTooltipRenderer.Style.ANIMATION, "shake");
        ftt(typeBtn,  FancyTooltipRenderer.Style.ANIMATION, "typewriter");
        ftt(nobgBtn,  FancyTooltipRenderer.Style.ANIMATION, "no_bg");

        // VY_TOG3: obfuscate toggle + obfuscate mode dropdown (disabled for LORE_DISCOVERY / ANCIENT_SCROLL)
        int obfTogW = 148, obfModeW = EW - obfTogW - 6;
        boolean typeNativelyObfuscates = TYPES[wTypeIdx] == GuidePopupType.LORE_DISCOVERY
            || TYPES[wTypeIdx] == GuidePopupType.ANCIENT_SCROLL;
        class_4185 obfBtn = addFW(VY_TOG3, togTracked(rx, VY_TOG3, obfTogW, "howtoguide.editor.tog.obfuscate", wObfuscate, b -> wObfuscate = b));
        obfModeDrop = addFW(VY_TOG3, new DropdownWidget(rx + obfTogW + 4, formRealY(VY_TOG3), obfModeW, 12,
            OBFUSCATE_MODES, idxStr(OBFUSCATE_MODES, wObfuscateMode), (idx, name) -> { wObfuscateMode = name; if (!loading && selectedIndex >= 0) isDirty = true; }));
        if (typeNativelyObfuscates) { obfBtn.field_22763 = false; obfModeDrop.field_22763 = false; }
        ftt(obfBtn,      FancyTooltipRenderer.Style.ANIMATION, "obfuscate");
        ftt(obfModeDrop, FancyTooltipRenderer.Style.ANIMATION, "obfuscate_mode");

        // VY_TOG4: obfuscateSub toggle + mode dropdown (not disabled by type)
        class_4185 obfSubBtn = addFW(VY_TOG4, togTracked(rx, VY_TOG4, obfTogW, "howtoguide.editor.tog.obfuscate_sub", wObfuscateSub, b -> wObfuscateSub = b));
        obfSubModeDrop = addFW(VY_TOG4, new DropdownWidget(rx + obfTogW + 4, formRealY(VY_TOG4), obfModeW, 12,
            OBFUSCATE_MODES, idxStr(OBFUSCATE_MODES, wObfuscateSubMode), (idx, name) -> { wObfuscateSubMode = name; if (!loading && selectedIndex >= 0) isDirty = true; }));
        ftt(obfSubBtn,      FancyTooltipRenderer.Style.ANIMATION, "obfuscate_sub");
        ftt(obfSubModeDrop, FancyTooltipRenderer.Style.ANIMATION, "obfuscate_sub_mode");

        // VY_SEQ_DELAY: Trigger-after delay
        triggerDelayBox = box(rx + LW, VY_SEQ_DELAY, 60, 12, fmt(wTriggerDelay), 8, v -> {
            try { wTriggerDelay = Float.parseFloat(v); } catch (NumberFormatException ignored) {}
        });
        // The delay uses the decimal filter, so it can only be entered as zero or positive.
        triggerDelayBox.method_1890(s -> s.matches("\\d*\\.?\\d*"));
        addFW(VY_SEQ_DELAY, triggerDelayBox);
        ftt(triggerDelayBox, FancyTooltipRenderer.Style.ANIMATION, "trigger_delay");

        // VY_SEQ_ADD_TRG: "[+ Add Trigger]" button
        class_4185 addTrgBtn = addFW(VY_SEQ_ADD_TRG, class_4185.method_46430(
            class_2561.method_43470("+ Add Trigger"), btn -> {
                // Commits before appending because the rebuild recreates the multi-line boxes from
                // wTitle and wSubtitle; without it, typed title and subtitle text would be lost.
                commitWorkFields();
                if (selectedIndex >= 0 && selectedIndex < presets.size()) {
                    CustomPreset cp = presets.get(selectedIndex);
                    // Name and screen-change flag lists grow together, so index i of both
                    // describes trigger row i. A new row starts with an empty name, shown as
                    // (none).
                    cp.triggerAfterNames.add("");
                    cp.triggerOnScreenChange.add(false);
                    method_41843();
                }
            }
        ).method_46434(rx, formRealY(VY_SEQ_ADD_TRG), EW, 12).method_46431());
        ftt(addTrgBtn, FancyTooltipRenderer.Style.ANIMATION, "add_trigger");

        clearTriggerList();
        // Trigger row i is placed at 286 + 14 * i, and trgOff = count * 14 then shifts every
        // position row; with three triggers the anchor row moves from 293 to 335.
        if (hasSel) {
            List<String> trgNames = presets.get(selectedIndex).triggerAfterNames;
            for (int i = 0; i < trgNames.size(); i++) {
                buildTriggerRow(rx, i, trgNames.get(i));
            }
        }

        // Shift subsequent position rows down by the number of registered triggers.
        // Base trigger row is TRG_ROW_H (14 px).
        trgOff = hasSel ? presets.get(selectedIndex).triggerAfterNames.size() * TRG_ROW_H : 0;

        // VY_ANCHOR + trgOff: Anchor
        anchorDrop = addFW(VY_ANCHOR + trgOff, new DropdownWidget(rx + LW, formRealY(VY_ANCHOR + trgOff), EW - LW, 12, ANCHORS, wAnchorIdx,
            (idx, name) -> { wAnchorIdx = idx; if (!loading && selectedIndex >= 0) isDirty = true; }));
        ftt(anchorDrop, FancyTooltipRenderer.Style.POSITION, "anchor");

        // VY_TITXY + trgOff: Title X | Title Y
        int xyW = 58;
        // Position boxes accept an optional minus and decimals. The second box of each pair sits
        // at rx + LW + 58 + 66 = rx + 178, after its label at rx + 126.
        xBox = box(rx + LW,          VY_TITXY + trgOff, xyW, 12, fmt(wX), 8, v -> { try { wX = Float.parseFloat(v); } catch (NumberFormatException ignored) {} });
        xBox.method_1890(s -> s.matches("-?\\d*\\.?\\d*"));
        addFW(VY_TITXY + trgOff, xBox);
        ftt(xBox, FancyTooltipRenderer.Style.POSITION, "title_x");
        yBox = box(rx + LW + xyW + 66, VY_TITXY + trgOff, xyW, 12, fmt(wY), 8, v -> { try { wY = Float.parseFloat(v); } catch (NumberFormatException ignored) {} });
        yBox.method_1890(s -> s.matches("-?\\d*\\.?\\d*"));
        addFW(VY_TITXY + trgOff, yBox);
        ftt(yBox, FancyTooltipRenderer.Style.POSITION, "title_y");

        // VY_SUBXY + trgOff: Subtitle x | Subtitle y
        subXBox = box(rx + LW,          VY_SUBXY + trgOff, xyW, 12, fmt(wSubX), 8, v -> { try { wSubX = Float.parseFloat(v); } catch (NumberFormatException ignored) {} });
        subXBox.method_1890(s -> s.matches("-?\\d*\\.?\\d*"));
        addFW(VY_SUBXY + trgOff, subXBox);
        ftt(subXBox, FancyTooltipRenderer.Style.POSITION, "sub_x");
        subYBox = box(rx + LW + xyW + 66, VY_SUBXY + trgOff, xyW, 12, fmt(wSubY), 8, v -> { try { wSubY = Float.parseFloat(v); } catch (NumberFormatException ignored) {} });
        subYBox.method_1890(s -> s.matches("-?\\d*\\.?\\d*"));
        addFW(VY_SUBXY + trgOff, subYBox);
        ftt(subYBox, FancyTooltipRenderer.Style.POSITION, "sub_y");

        // VY_UNIVXY + trgOff: Universal title x | Universal title y
        univXBox = box(rx + LW,          VY_UNIVXY + trgOff, xyW, 12, fmt(wUnivX), 8, v -> { try { wUnivX = Float.parseFloat(v); } catch (NumberFormatException ignored) {} });
        univXBox.method_1890(s -> s.matches("-?\\d*\\.?\\d*"));
        addFW(VY_UNIVXY + trgOff, univXBox);
        ftt(univXBox, FancyTooltipRenderer.Style.POSITION, "univ_x");
        univYBox = box(rx + LW + xyW + 66, VY_UNIVXY + trgOff, xyW, 12, fmt(wUnivY), 8, v -> { try { wUnivY = Float.parseFloat(v); } catch (NumberFormatException ignored) {} });
        univYBox.method_1890(s -> s.matches("-?\\d*\\.?\\d*"));
        addFW(VY_UNIVXY + trgOff, univYBox);
        ftt(univYBox, FancyTooltipRenderer.Style.POSITION, "univ_y");

        // VY_WRAP + trgOff: Wrap
        wrapBox = box(rx + LW, VY_WRAP + trgOff, 70, 12, String.valueOf(wWrap), 5, v -> { try { wWrap = Integer.parseInt(v); } catch (NumberFormatException ignored) {} });
        // Wrap takes digits only; 200 is the value stored as null.
        wrapBox.method_1890(s -> s.matches("\\d*"));
        addFW(VY_WRAP + trgOff, wrapBox);
        ftt(wrapBox, FancyTooltipRenderer.Style.POSITION, "wrap");

        // Random position toggle (VY_RAND_POS + trgOff)
        class_4185 randPosBtn = addFW(VY_RAND_POS + trgOff, togTracked(rx, VY_RAND_POS + trgOff, EW, "howtoguide.editor.tog.random_pos", wRandomPosition, b -> wRandomPosition = b));
        ftt(randPosBtn, FancyTooltipRenderer.Style.POSITION, "random_pos");

        // Rotation (VY_ROT + trgOff) — number box (degrees)
        int rotW = EW - LW;
        class_342 rotBox = box(rx + LW, VY_ROT + trgOff, rotW, 12, fmt(wRotation), 8, v -> {
            try { wRotation = Float.parseFloat(v); } catch (NumberFormatException ignored) {}
        });
        rotBox.method_1890(s -> s.matches("-?\\d*\\.?\\d*"));
        addFW(VY_ROT + trgOff, rotBox);
        ftt(rotBox, FancyTooltipRenderer.Style.POSITION, "rotation");

        // Random rotation toggle (VY_RAND_ROT + trgOff)
        class_4185 randRotBtn = addFW(VY_RAND_ROT + trgOff, togTracked(rx, VY_RAND_ROT + trgOff, EW, "howtoguide.editor.tog.random_rot", wRandomRotation, b -> wRandomRotation = b));
        ftt(randRotBtn, FancyTooltipRenderer.Style.POSITION, "random_rot");

        // VY_ADD_BTN + trgOff: Add Item button  +  Paste button
        class_4185 addItemBtn = addFW(VY_ADD_BTN + trgOff, formBtn(rx, VY_ADD_BTN + trgOff, 82, 12, "+ Add Item", btn -> {
            // Commits before adding so the rebuild keeps typed multi-line text, then appends an
            // empty item and rebuilds to show its row.
            commitWorkFields();
            if (selectedIndex >= 0 && selectedIndex < presets.size()) {
                presets.get(selectedIndex).companionItems.add(new CompanionItemDef());
                method_41843();
            }
        }));
        ftt(addItemBtn, FancyTooltipRenderer.Style.ITEM, "add_item");
        // "⧉ Paste" button – only active when an item is in the clipboard
        class_4185 pasteItemBtn = addFW(VY_ADD_BTN + trgOff, formBtn(rx + 84, VY_ADD_BTN + trgOff, 72, 12, "⧉ Paste Item", btn -> {
            // Adds the result of copy(), not the clipboard object itself, and only when something
            // has been copied and a preset is selected.
            if (copiedItemDef != null && selectedIndex >= 0 && selectedIndex < presets.size()) {
                presets.get(selectedIndex).companionItems.add(copiedItemDef.copy());
                method_41843();
            }
        }));
        pasteItemBtn.field_22763 = copiedItemDef != null;

        // VY_ITEMS + trgOff: per-item rows
        if (selectedIndex >= 0 && selectedIndex < presets.size()) {
            List<CompanionItemDef> items = presets.get(selectedIndex).companionItems;
            for (int i = 0; i < items.size(); i++) {
                buildItemRow(rx, i, items.get(i));
            }
        }

        // VY_TEXTURES dynamic rows are computed after item rows; placed in local vars below.
        // The "+ Add Texture" and "⧉ Paste" buttons follow directly after item rows.
        int itemCount = selectedIndex >= 0 && selectedIndex < presets.size()
            ? presets.get(selectedIndex).companionItems.size() : 0;
        // The texture section follows the item rows: with two triggers and three items its base is
        // 426 + 28 + 42 = 496, so the add button is at 503 and the first texture row at 517.
        int vyTexBase = VY_ITEMS + trgOff + itemCount * ITEM_ROW_H;
        int VY_ADD_TEX  = vyTexBase + 7; // vy of the "+ Add Texture" button
        int VY_TEXTURES = vyTexBase + 21; // vy of first texture row (below add button)
        class_4185 addTexBtn = addFW(VY_ADD_TEX, formBtn(rx, VY_ADD_TEX, 98, 12, "+ Add Texture", btn -> {
            commitWorkFields();
            if (selectedIndex >= 0 && selectedIndex < presets.size()) {
                // Captures the selected index at click time for the picker callback, which runs
                // later while this screen is the picker's parent.
                final int capturedIdx = selectedIndex;
                field_22787.method_1507(new TexturePickerScreen(this, texId -> {
                    TextureDef def = new TextureDef();
                    def.textureId  = texId;
                    presets.get(capturedIdx).companionTextures.add(def);
                    method_41843();
                }));
            }
        }));
        ftt(addTexBtn, FancyTooltipRenderer.Style.ITEM, "add_texture");
        class_4185 pasteTexBtn = addFW(VY_ADD_TEX, formBtn(rx + 100, VY_ADD_TEX, 74, 12, "⧉ Paste Tex", btn -> {
            if (copiedTextureDef != null && selectedIndex >= 0 && selectedIndex < presets.size()) {
                presets.get(selectedIndex).companionTextures.add(copiedTextureDef.copy());
                method_41843();
            }
        }));
        pasteTexBtn.field_22763 = copiedTextureDef != null;

        clearTextureLists();
        if (selectedIndex >= 0 && selectedIndex < presets.size()) {
            List<TextureDef> textures = presets.get(selectedIndex).companionTextures;
            for (int i = 0; i < textures.size(); i++) {
                buildTextureRow(rx, i, textures.get(i), VY_TEXTURES);
            }
        }
        int texCount = selectedIndex >= 0 && selectedIndex < presets.size()
            ? presets.get(selectedIndex).companionTextures.size() : 0;

        // Click Areas section; localVyAreaBase is also used for label drawing
        localVyAreaBase = VY_TEXTURES + texCount * TEX_ROW_H;
        // Click areas start after the texture rows: localVyAreaBase is VY_TEXTURES + textures *
        // 14, the add button is 7 px below it and area row i is at base + 21 + 14 * i;
        // drawFormLabels uses the same base for the separator and area names.
        int VY_ADD_AREA = localVyAreaBase + 7; // "+ Add Click Area" button
        int VY_AREAS    = localVyAreaBase + 21; // first area row
        class_4185 addAreaBtn = addFW(VY_ADD_AREA, formBtn(rx, VY_ADD_AREA, 114, 12, "+ Add Click Area", btn -> {
            commitWorkFields();
            if (selectedIndex >= 0 && selectedIndex < presets.size()) {
                presets.get(selectedIndex).clickAreas.add(new ClickArea());
                method_41843();
            }
        }));
        ftt(addAreaBtn, FancyTooltipRenderer.Style.ITEM, "add_area");
        clearAreaList();
        if (selectedIndex >= 0 && selectedIndex < presets.size()) {
            List<ClickArea> areas = presets.get(selectedIndex).clickAreas;
            for (int ai = 0; ai < areas.size(); ai++) {
                // Area rows get their virtual y passed in, unlike item rows, which compute theirs
                // from trgOff.
                buildAreaRow(rx, ai, VY_AREAS + ai * AREA_ROW_H);
            }
        }
        int areaCount = selectedIndex >= 0 && selectedIndex < presets.size()
            ? presets.get(selectedIndex).clickAreas.size() : 0;

        // Sound Trigger section (after click areas)
        // Sound trigger: one sep + one row (sound id + plain Play button) + volume/pitch
        // (scrollable)
        int VY_SEP_SND = VY_AREAS + areaCount * AREA_ROW_H + 7;
        // The sound section follows the click areas: separator 7 px after the last area row's 14
        // px slot, dropdown row 12 px below the separator and volume/pitch 14 px below that. The
        // three values are kept in fields so drawFormLabels can place its labels.
        int VY_SND_ROW = VY_SEP_SND + 12;
        int VY_SND_VOL = VY_SND_ROW + AREA_ROW_H;
        localVySoundSep = VY_SEP_SND;
        localVySoundRow = VY_SND_ROW;
        localVySoundVol = VY_SND_VOL;
        // Sound options come from ClickAreaEditorScreen.getSoundIds, and the stored id selects the
        // first exact match.
        String[] sndIds = ClickAreaEditorScreen.getSoundIds();
        int sndSel = 0;
        // A null id is compared as an empty string; if nothing matches, index 0 is selected.
        for (int si = 0; si < sndIds.length; si++) { if (sndIds[si].equals(wTriggerSoundId != null ? wTriggerSoundId : "")) { sndSel = si; break; } }
        // Sound dropdown with a narrow plain ► preview button
        int sndPlayBW = 14; // preview button width
        soundIdDrop   = addFW(VY_SND_ROW, new DropdownWidget(rx, formRealY(VY_SND_ROW), EW - sndPlayBW - 2, 12, sndIds, sndSel, (idx, name) -> {
            // A blank choice is stored as null, meaning no trigger sound.
            wTriggerSoundId = name.isBlank() ? null : name;
            if (!loading && selectedIndex >= 0) isDirty = true;
        }));
        // The play button captures this build's dropdown, since soundIdDrop is reassigned on every
        // rebuild.
        final DropdownWidget capSndDrop = soundIdDrop;
        addFW(VY_SND_ROW, formBtn(rx + EW - sndPlayBW, VY_SND_ROW, sndPlayBW, 12, "►", b -> {
            String sid = capSndDrop.getSelected();
            // Plays the selected sound once: the id is parsed, looked up in the sound registry and
            // played with wTriggerSoundPitch then wTriggerSoundVol passed in that order; an id not
            // in the registry plays nothing, and any exception from parsing or playback is
            // ignored.
            if (sid != null && !sid.isBlank()) {
                try {
                    class_2960 rl = class_2960.method_60654(sid);
                    class_7923.field_41172.method_17966(rl)
                        .ifPresent(se -> field_22787.method_1483()
                            .method_4873(class_1109.method_4757(se,
                                wTriggerSoundPitch, wTriggerSoundVol)));
                } catch (Exception ignored) {}
            }
        }));
        // Volume and Pitch on the same row
        class_342 sndVolBox = addFW(VY_SND_VOL, box(rx, VY_SND_VOL, HW, 12, fmt(wTriggerSoundVol), 8, v -> {
            try { wTriggerSoundVol = Float.parseFloat(v); } catch (NumberFormatException ignored) {}
        }));
        // Volume and pitch take non-negative decimals only.
        sndVolBox.method_1890(s -> s.matches("\\d*\\.?\\d*"));
        class_342 sndPitchBox = addFW(VY_SND_VOL, box(rx + HW + 4, VY_SND_VOL, HW, 12, fmt(wTriggerSoundPitch), 8, v -> {
            try { wTriggerSoundPitch = Float.parseFloat(v); } catch (NumberFormatException ignored) {}
        }));
        sndPitchBox.method_1890(s -> s.matches("\\d*\\.?\\d*"));

        // formTotalVH: scroll range covers the volume/pitch row plus a trailing gap
        formTotalVH = VY_SND_VOL + AREA_ROW_H + FORM_TRAIL;
        // First estimate of the scroll range without MultiLineBox growth; applyFormScroll adds
        // that growth and clamps again.
        int areaH = formAreaBot() - formAreaTop();
        // maxScrollPx will be recomputed in applyFormScroll when MultiLineBox extra height is known
        maxScrollPx = Math.max(0, formTotalVH - areaH);
        formScrollPx = Math.max(0, Math.min(maxScrollPx, formScrollPx));

        // With no preset selected, every scrollable widget is made inactive, so the form only
        // shows the hint drawn in render.
        for (FormEntry e : formEntries) {
            e.widget().field_22763 = hasSel;
        }
    }

    /** Build one trigger-after row. vy = VY_SEQ_TRIGGERS + idx*TRG_ROW_H.
     *  Also includes a "Trigger on screen change" toggle button after the dropdown. */
    private void buildTriggerRow(int rx, int idx, String currentName) {
        // Builds one trigger row: a dropdown of other preset names, an SC toggle and a remove
        // button, 272 + 2 + 14 + 2 + 14 = 304 px wide in all.
        int vy = VY_SEQ_TRIGGERS + idx * TRG_ROW_H;
        List<String> options = new ArrayList<>();
        // (none) is index 0 and maps to an empty name in the preset.
        options.add("(none)");
        // The selected preset is left out by display name, so it cannot be picked as its own
        // trigger; any other preset with the same name is left out too.
        String selfName = (selectedIndex >= 0 && selectedIndex < presets.size())
            ? presets.get(selectedIndex).displayName : null;
        // Options are read from PresetConfigManager.getAll(), not from this screen's presets list.
        for (CustomPreset p : PresetConfigManager.getAll()) {
            if (!p.displayName.equals(selfName)) options.add(p.displayName);
        }
        String[] opts = options.toArray(new String[0]);
        // An empty or unknown name gives indexOf -1, clamped to 0, which is (none).
        int selIdx = Math.max(0, Arrays.asList(opts).indexOf(currentName));
        int dropW = 272;
        final int capturedIdx = idx;
        DropdownWidget drop = new DropdownWidget(rx, formRealY(vy), dropW, 12, opts, selIdx,
            (i, name) -> {
                // Writes the choice straight into the preset's list at this row's index; the bound
                // check keeps a stale callback from writing past the end.
                if (selectedIndex >= 0 && selectedIndex < presets.size()) {
                    List<String> list = presets.get(selectedIndex).triggerAfterNames;
                    if (capturedIdx < list.size()) {
                        list.set(capturedIdx, "(none)".equals(name) ? "" : name);
                    }
                }
            });
        addFW(vy, drop); trgDrops.add(drop);
        ftt(drop, FancyTooltipRenderer.Style.ANIMATION, "trigger_preset");
        // "Trigger on screen change" toggle button (SC = Screen Change)
        boolean currentScFlag = false;
        if (selectedIndex >= 0 && selectedIndex < presets.size()) {
            List<Boolean> flags = presets.get(selectedIndex).triggerOnScreenChange;
            while (flags.size() < presets.get(selectedIndex).triggerAfterNames.size()) flags.add(false);
            // Pads the flag list with false until it is as long as the name list, so every row has
            // a flag to read.
            if (capturedIdx < flags.size()) currentScFlag = Boolean.TRUE.equals(flags.get(capturedIdx));
        }
        // One-element array so the click lambda can flip it; it is also stored in toggleStates, so
        // drawToggleBorders outlines the SC button while it is on.
        final boolean[] scState = { currentScFlag };
        class_4185 scBtn = class_4185.method_46430(class_2561.method_43470("SC"), btn -> {
            scState[0] = !scState[0];
            if (selectedIndex >= 0 && selectedIndex < presets.size()) {
                List<Boolean> flags = presets.get(selectedIndex).triggerOnScreenChange;
                while (flags.size() <= capturedIdx) flags.add(false);
                // The list is padded again just before set, because it may be shorter than this
                // row's index when the click arrives.
                flags.set(capturedIdx, scState[0]);
                if (!loading) isDirty = true;
            }
        }).method_46434(rx + dropW + 2, formRealY(vy), 14, 12).method_46431();
        toggleStates.put(scBtn, scState);
        addFW(vy, scBtn); trgScBtns.add(scBtn);
        ftt(scBtn, FancyTooltipRenderer.Style.ANIMATION, "trigger_on_screen_change");
        // [x] remove button
        class_4185 rm = formBtn(rx + dropW + 2 + 14 + 2, vy, 14, 12, "✕", btn -> {
            commitWorkFields();
            if (selectedIndex >= 0 && selectedIndex < presets.size()) {
                CustomPreset cp = presets.get(selectedIndex);
                if (capturedIdx < cp.triggerAfterNames.size()) {
                    // Removes this row's name and flag at the same index so the two lists stay
                    // aligned. Both calls pass an int, so they remove by index, not by value.
                    cp.triggerAfterNames.remove(capturedIdx);
                    if (capturedIdx < cp.triggerOnScreenChange.size())
                        cp.triggerOnScreenChange.remove(capturedIdx);
                    method_41843();
                }
            }
        });
        addFW(vy, rm); trgRemBtns.add(rm);
        ftt(rm, FancyTooltipRenderer.Style.ANIMATION, "remove_trigger");
    }

    private void clearTriggerList() { trgDrops.clear(); trgRemBtns.clear(); trgScBtns.clear(); }

    // ── Companion item dynamic rows ────────────────────────────────────────

    private void buildItemRow(int rx, int idx, CompanionItemDef def) {
        // Item row i sits at 426 + trgOff + 14 * i; with one trigger the first item row is at 440.
        int vy = VY_ITEMS + trgOff + idx * ITEM_ROW_H; // extra row per registered trigger shifts items down
        int BTN_W = 14, G = 2;
        // Room for four 14 px buttons and four 2 px gaps: 304 - 56 - 8 = 240 px.
        int ID_W  = EW - BTN_W * 4 - G * 4; // 240
        final int capturedIdx = idx;

        // Item ID editbox
        class_342 idBox = box(rx, vy, ID_W, 12, s(def.itemId), 128, v -> safeItem(idx).ifPresent(d -> d.itemId = v));
        if (s(def.itemId).isBlank()) idBox.method_47404(class_2561.method_43471("howtoguide.editor.hint.item_id").method_27694(st -> st.method_36139(0x446688)));
        addFW(vy, idBox); itemIdBoxes.add(idBox);
        ftt(idBox, FancyTooltipRenderer.Style.ITEM, "item_id");

        int col = rx + ID_W + G;
        // Search/pick item
        class_4185 pickBtn = formBtn(col, vy, BTN_W, 12, "🔍", btn -> {
            // The picker's callback writes the chosen id into this row's item through safeItem,
            // which returns empty if the row no longer exists, then rebuilds.
            commitWorkFields();
            if (selectedIndex >= 0 && selectedIndex < presets.size()) {
                field_22787.method_1507(new ItemPickerScreen(this, itemId -> {
                    safeItem(capturedIdx).ifPresent(d -> d.itemId = itemId);
                    method_41843();
                }));
            }
        });
        addFW(vy, pickBtn);
        ftt(pickBtn, FancyTooltipRenderer.Style.ITEM, "item_id");
        col += BTN_W + G;

        // Props
        class_4185 propsBtn = formBtn(col, vy, BTN_W, 12, "⚙", btn -> {
            commitWorkFields();
            // Opens the properties screen for this item with null in the texture slot; its
            // callback rebuilds the form.
            safeItem(capturedIdx).ifPresent(d ->
                field_22787.method_1507(new CompanionPropertiesScreen(this, d, null, this::method_41843)));
        });
        addFW(vy, propsBtn); itemPropsBtns.add(propsBtn);
        ftt(propsBtn, FancyTooltipRenderer.Style.ITEM, "item_props");
        col += BTN_W + G;

        // Copy (clipboard)
        class_4185 copyBtn = formBtn(col, vy, BTN_W, 12, "⧉", btn ->
            safeItem(capturedIdx).ifPresent(d -> copiedItemDef = d.copy())
        );
        addFW(vy, copyBtn); itemCopyBtns.add(copyBtn);
        col += BTN_W + G;

        // Remove
        class_4185 rmBtn = formBtn(col, vy, BTN_W, 12, "✕", btn -> {
            // Removes this row's item only if the captured index is still in range, then rebuilds
            // so later rows move up.
            commitWorkFields();
            if (selectedIndex >= 0 && selectedIndex < presets.size()) {
                List<CompanionItemDef> list = presets.get(selectedIndex).companionItems;
                if (capturedIdx < list.size()) { list.remove(capturedIdx); method_41843(); }
            }
        });
        addFW(vy, rmBtn); itemRemBtns.add(rmBtn);
        ftt(rmBtn, FancyTooltipRenderer.Style.ITEM, "remove_item");
    }

    /**
     * Returns the item at idx of the selected preset, or empty when nothing is selected or idx is
     * out of range. Row callbacks use it because the item list can change between building a row
     * and the callback firing.
     */
    private Optional<CompanionItemDef> safeItem(int idx) {
        if (selectedIndex >= 0 && selectedIndex < presets.size()) {
            List<CompanionItemDef> list = presets.get(selectedIndex).companionItems;
            if (idx >= 0 && idx < list.size()) return Optional.of(list.get(idx));
        }
        return Optional.empty();
    }

    private void clearItemLists() {
        itemIdBoxes.clear(); itemPropsBtns.clear();
        itemCopyBtns.clear(); itemRemBtns.clear();
    }

    // ── Texture dynamic rows ───────────────────────────────────────────────

    private void buildTextureRow(int rx, int idx, TextureDef def, int vyBase) {
        // Texture rows mirror item rows but take their base from the caller: row i sits at vyBase
        // + 14 * i.
        int vy = vyBase + idx * TEX_ROW_H;
        int BTN_W = 14, G = 2;
        int ID_W  = EW - BTN_W * 4 - G * 4; // 240
        final int capturedIdx = idx;

        // Texture ID (namespace:path) editbox
        class_342 idBox = box(rx, vy, ID_W, 12, s(def.textureId), 128, v -> safeTexture(idx).ifPresent(d -> d.textureId = v));
        if (s(def.textureId).isBlank()) idBox.method_47404(class_2561.method_43470("namespace:path").method_27694(st -> st.method_36139(0x446688)));
        addFW(vy, idBox); texIdBoxes.add(idBox);
        ftt(idBox, FancyTooltipRenderer.Style.ITEM, "tex_id");

        int col = rx + ID_W + G;
        // Pick (open TexturePickerScreen)
        class_4185 pickBtn = formBtn(col, vy, BTN_W, 12, "🔍", btn -> {
            commitWorkFields();
            if (selectedIndex >= 0 && selectedIndex < presets.size()) {
                field_22787.method_1507(new TexturePickerScreen(this, texId -> {
                    safeTexture(capturedIdx).ifPresent(d -> d.textureId = texId);
                    method_41843();
                }));
            }
        });
        addFW(vy, pickBtn);
        ftt(pickBtn, FancyTooltipRenderer.Style.ITEM, "tex_id");
        col += BTN_W + G;

        // Props (opens CompanionPropertiesScreen in texture mode)
        class_4185 propsBtn = formBtn(col, vy, BTN_W, 12, "⚙", btn -> {
            commitWorkFields();
            // Same properties screen as for items, with null in the item slot and the texture in
            // the second.
            safeTexture(capturedIdx).ifPresent(d ->
                field_22787.method_1507(new CompanionPropertiesScreen(this, null, d, this::method_41843)));
        });
        addFW(vy, propsBtn); texPropsBtns.add(propsBtn);
        ftt(propsBtn, FancyTooltipRenderer.Style.ITEM, "tex_props");
        col += BTN_W + G;

        // Copy
        class_4185 copyBtn = formBtn(col, vy, BTN_W, 12, "⧉", btn ->
            safeTexture(capturedIdx).ifPresent(d -> copiedTextureDef = d.copy())
        );
        addFW(vy, copyBtn); texCopyBtns.add(copyBtn);
        col += BTN_W + G;

        // Remove
        class_4185 rmBtn = formBtn(col, vy, BTN_W, 12, "✕", btn -> {
            commitWorkFields();
            if (selectedIndex >= 0 && selectedIndex < presets.size()) {
                List<TextureDef> list = presets.get(selectedIndex).companionTextures;
                if (capturedIdx < list.size()) { list.remove(capturedIdx); method_41843(); }
            }
        });
        addFW(vy, rmBtn); texRemBtns.add(rmBtn);
        ftt(rmBtn, FancyTooltipRenderer.Style.ITEM, "remove_texture");
    }

    /**
     * Same bounds rules as safeItem, for the texture list.
     */
    private Optional<TextureDef> safeTexture(int idx) {
        if (selectedIndex >= 0 && selectedIndex < presets.size()) {
            List<TextureDef> list = presets.get(selectedIndex).companionTextures;
            if (idx >= 0 && idx < list.size()) return Optional.of(list.get(idx));
        }
        return Optional.empty();
    }

    private void clearTextureLists() {
        texIdBoxes.clear(); texPropsBtns.clear();
        texCopyBtns.clear(); texRemBtns.clear();
    }

    // ── Click Areas dynamic rows ───────────────────────────────────────────
    /** Build one row per click area: [⚙ Props] [✕ Remove].
     *  The area description is drawn in drawFormLabels. Props and Remove are right-aligned. */
    private void buildAreaRow(int rx, int idx, int vy) {
        // Props and remove buttons are right-aligned: props at rx + 304 - 30 = rx + 274, remove at
        // rx + 290; the left part of the row is left free for the label drawn in drawFormLabels.
        int BTN_W = 14, G = 2;
        final int capturedIdx = idx;

        // Props button – right-aligned: BTN_W (rm) + G + BTN_W (props)
        class_4185 propsBtn = formBtn(rx + EW - BTN_W - G - BTN_W, vy, BTN_W, 12, "\u2699", btn -> {
            commitWorkFields();
            if (selectedIndex >= 0 && selectedIndex < presets.size()) {
                List<ClickArea> list = presets.get(selectedIndex).clickAreas;
                if (capturedIdx < list.size()) {
                    // Opens the click area editor on this area object and rebuilds the form when
                    // it calls back.
                    field_22787.method_1507(new ClickAreaEditorScreen(this, list.get(capturedIdx), this::method_41843));
                }
            }
        });
        addFW(vy, propsBtn); areaPropsBtns.add(propsBtn);
        ftt(propsBtn, FancyTooltipRenderer.Style.ITEM, "area_props");

        // Remove button – at right edge
        class_4185 rmBtn = formBtn(rx + EW - BTN_W, vy, BTN_W, 12, "\u2715", btn -> {
            commitWorkFields();
            if (selectedIndex >= 0 && selectedIndex < presets.size()) {
                List<ClickArea> list = presets.get(selectedIndex).clickAreas;
                if (capturedIdx < list.size()) { list.remove(capturedIdx); method_41843(); }
            }
        });
        addFW(vy, rmBtn); areaRemBtns.add(rmBtn);
        ftt(rmBtn, FancyTooltipRenderer.Style.ITEM, "remove_area");
    }

    private void clearAreaList() { areaPropsBtns.clear(); areaRemBtns.clear(); }

    // ── scroll ────────────────────────────────────────────────────────────

    private int formAreaTop() { return guiTop + HEADER_H + 2; }
    /**
     * With panelH 340 the form area runs from guiTop + 16 to guiTop + 320, 304 px high.
     */
    private int formAreaBot() { return guiTop + panelH - BTN_STRIP_H - 2; }

    /**
     * Computes how much extra height MultiLineBox widgets with vy &lt; targetVY add, so
     * subsequent rows are pushed down correctly. Called from formRealY.
     */
    private int extraYBeforeVY(int targetVY) {
        // Adds up the extra height of every MultiLineBox whose virtual y is strictly above
        // targetVY. If the title box at 57 has grown by 10 px, a widget at 95 moves down 10 px,
        // while a widget on row 57 itself does not.
        int extra = 0;
        for (FormEntry e : formEntries) {
            if (e.virtualY() >= targetVY) break;
            if (e.widget() instanceof MultiLineBox mlb) {
                extra += mlb.getExtraHeight();
            }
        }
        return extra;
    }

    /**
     * Screen y of a virtual row: form top, plus virtual y, minus scroll, plus growth above. With
     * guiTop 8, scroll 13 and no growth, vy 57 maps to 8 + 16 + 57 - 13 = 68.
     */
    private int formRealY(int vy) {
        return formAreaTop() + vy - formScrollPx + extraYBeforeVY(vy);
    }

    /**
     * Recomputes the scroll range with the current MultiLineBox growth, clamps the scroll and
     * moves every form widget; it runs after each build, each form scroll and each tick, so
     * growing text boxes push the rows below them while typing.
     */
    private void applyFormScroll() {
        // Sum extra height of all MultiLineBox widgets
        int extraH = 0;
        for (FormEntry e : formEntries) {
            if (e.widget() instanceof MultiLineBox mlb) {
                extraH += mlb.getExtraHeight();
            }
        }
        // Recompute maxScrollPx with actual MultiLineBox height
        int areaH = formAreaBot() - formAreaTop();
        // Example: 500 px of virtual content, 20 px of growth and a 304 px area give a range of
        // 216 px.
        maxScrollPx = Math.max(0, formTotalVH + extraH - areaH);
        // Clamped again because the range can shrink when a box gets shorter.
        formScrollPx = Math.max(0, Math.min(maxScrollPx, formScrollPx));

        // Reposition all form scrollable widgets
        int top = formAreaTop(), bot = formAreaBot();
        for (FormEntry e : formEntries) {
            int ry = formRealY(e.virtualY());
            e.widget().method_46419(ry);
            // A widget counts as visible if any part overlaps the form area; partly hidden ones
            // are cut by the clip in render. Hidden widgets get no tooltip in findHoveredTooltip.
            e.widget().field_22764 = (ry + e.widget().method_25364() > top && ry < bot);
        }
    }

    // ── render ────────────────────────────────────────────────────────────
    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {

        // Draw order matters: panel background, list, scroll arrows and strip background first,
        // then the sticky buttons, then the clipped form, then the layers that must float above
        // it.
        drawPanel(g);
        drawPresetList(g, mouseX, mouseY);
        drawScrollIndicators(g);
        drawStickyBtnCap(g);

        // Sticky buttons are drawn by hand here, outside the form clip.
        for (class_339 w : stickyWidgets) {
            w.method_25394(g, mouseX, mouseY, partialTick);
        }

        // Scrollable form items (clipped to form area)
        g.method_44379(guiLeft + DIV_X + 1, formAreaTop(), guiLeft + PANEL_W - 1, formAreaBot());
        // Labels and separators are drawn inside the clip so they scroll and hide with their
        // widgets.
        drawFormLabels(g);

        for (FormEntry e : formEntries) {
            e.widget().method_25394(g, mouseX, mouseY, partialTick);
        }

        // Ghost borders for active toggle buttons
        drawToggleBorders(g);

        // The clip ends before the open dropdown is drawn, so its list can extend past the form
        // area.
        g.method_44380();

        // Expanded dropdowns on top
        for (FormEntry e : formEntries) {
            // Only the first expanded, visible dropdown is drawn, lifted to z 650 above the hint
            // at 600, the tooltip at 500 and the preview at 400.
            if (!(e.widget() instanceof DropdownWidget dw)) continue;
            if (dw.isExpanded() && dw.field_22764) {
                g.method_51448().method_22903();
                g.method_51448().method_46416(0.0f, 0.0f, 650.0f);
                dw.renderDropdown(g, this.field_22793, mouseX, mouseY, this.field_22790);
                g.method_51448().method_22909();
                break;
            }
        }

        // ── no-preset-selected hint ───────────────────────────────────────
        if (selectedIndex < 0 || selectedIndex >= presets.size()) {
            String hint = class_1074.method_4662("howtoguide.editor.hint.no_preset");
            int tw = this.field_22793.method_1727(hint);
            // Centres the hint on x = FORM_X + 154, about half of EW, and vertically on the panel.
            int hx = guiLeft + FORM_X + 154 - tw / 2, hy = guiTop + panelH / 2 - 4;
            g.method_51448().method_22903(); g.method_51448().method_46416(0.0f, 0.0f, 600.0f);
            g.method_25294(hx-6, hy-4, hx+tw+6, hy+12, 0xEE050515);
            g.method_49601(hx-6, hy-4, tw+12, 16, 0xFF6060C0);
            g.method_51433(this.field_22793, hint, hx, hy, 0xFFCCCCFF, false);
            g.method_51448().method_22909();
        }

        // ── in-editor preview ─────────────────────────────────────────────
        if (previewMsg != null) {
            // The preview is drawn at z 400, under the tooltip at 500.
            g.method_51448().method_22903(); g.method_51448().method_46416(0.0f, 0.0f, 400.0f);
            previewMsg.render(g, partialTick);
            g.method_51448().method_22909();
        }

        // ── fancy tooltip ─────────────────────────────────────────────────
        FancyTooltipRenderer.Data hovered = findHoveredTooltip(mouseX, mouseY);
        if (hovered != null) {
            // Z=500 so the tooltip floats above the widgets and the preview
            g.method_51448().method_22903();
            g.method_51448().method_46416(0.0f, 0.0f, 500.0f);
            FancyTooltipRenderer.render(g, this.field_22793, hovered, mouseX, mouseY, this.field_22789, this.field_22790);
            g.method_51448().method_22909();
        }
    }

    /** Returns FancyTooltipRenderer.Data for the scrolled widget or sticky widget under the cursor. */
    private FancyTooltipRenderer.Data findHoveredTooltip(int mx, int my) {
        // Check dropdown overlays first
        for (FormEntry e : formEntries) {
            // While the pointer is over an open dropdown list, no tooltip is shown; only the first
            // expanded dropdown is checked.
            if (e.widget() instanceof DropdownWidget dw && dw.isExpanded() && dw.field_22764) {
                if (dw.isMouseOverDropdown(mx, my, this.field_22790)) return null;
                break;
            }
        }
        // Check visible scrolled widgets
        for (FormEntry e : formEntries) {
            // Form widgets are checked before sticky buttons. The map lookup returns null for
            // widgets given no tooltip, such as the copy buttons.
            if (e.widget().field_22764 && isOver(e.widget(), mx, my)) {
                return fancyTooltips.get(e.widget());
            }
        }
        // Check sticky widgets
        for (class_339 w : stickyWidgets) {
            if (w.field_22764 && isOver(w, mx, my)) return fancyTooltips.get(w);
        }
        return null;
    }

    private void drawPanel(class_332 g) {
        int x = guiLeft, y = guiTop, w = PANEL_W, h = panelH;
        // Layers: translucent body, header band, darker list pane, then a 1 px divider at DIV_X
        // that stops 4 px above the bottom, and finally the outline.
        g.method_25294(x, y, x+w, y+h, 0xEC050510);
        g.method_25294(x, y, x+w, y+HEADER_H, 0xFF0A0A22);
        g.method_25294(x, y+HEADER_H, x+DIV_X, y+h, 0xFF08081A);
        g.method_25294(x+DIV_X, y+HEADER_H, x+DIV_X+1, y+h-4, 0xFF303060);
        g.method_49601(x, y, w, h, 0xFF4040A0);
        g.method_51433(this.field_22793, class_1074.method_4662("howtoguide.editor.panel.presets"), x + 3, y + 3, 0xFFAABBFF, false);
        g.method_51433(this.field_22793, class_1074.method_4662("howtoguide.editor.title"), x + FORM_X, y + 3, 0xFF7788DD, false);
    }

    private void drawStickyBtnCap(class_332 g) {
        // The strip starts BTN_STRIP_H above the panel bottom and spans only the form pane, from
        // DIV_X to the right edge.
        int sy = guiTop + panelH - BTN_STRIP_H;
        g.method_25294(guiLeft+DIV_X, sy, guiLeft+PANEL_W, sy+1, 0xFF303060);
        g.method_25294(guiLeft+DIV_X, sy+1, guiLeft+PANEL_W, guiTop+panelH, 0xFF07070F);
    }

    private void drawPresetList(class_332 g, int mouseX, int mouseY) {
        int lx = guiLeft + 3, ly = guiTop + LIST_TOP_Y;
        int listH = panelH - LIST_TOP_Y - LIST_BOTTOM_MARGIN;
        // Rows are 14 px; the list draws at most visCount presets starting at listScrollTop.
        int visCount = listH / 14;
        for (int i = 0; i < visCount; i++) {
            int idx = i + listScrollTop;
            if (idx >= presets.size()) break;
            CustomPreset p = presets.get(idx);
            int iy  = ly + i*14;
            boolean sel = idx == selectedIndex;
            // Hover uses LEFT_W - 3 as the width, slightly narrower than the click area in
            // method_25402, which reaches DIV_X - 2.
            boolean hov = mouseX >= lx && mouseX < lx + (LEFT_W-3) && mouseY >= iy && mouseY < iy + 14;
            if (sel)      g.method_25294(lx, iy, lx+LEFT_W-2, iy+14-1, 0x90A0A0FF);
            else if (hov) g.method_25294(lx, iy, lx+LEFT_W-2, iy+14-1, 0x30FFFFFF);
            // Two-letter badge of the base type, from abbrev.
            String badge = abbrev(p.baseType);
            g.method_25294(lx+1, iy+2, lx+20, iy+14-3, 0x60505080);
            g.method_51433(this.field_22793, badge, lx+3, iy+3, 0xFF8899CC, false);
            String name = p.displayName != null ? p.displayName : "(unnamed)";
            // The asterisk marks unsaved changes on the selected preset only.
            if (isDirty && idx == selectedIndex) name += " *";
            // Cuts the name one character at a time until it fits in LEFT_W - 27 = 75 px, keeping
            // at least one character.
            while (this.field_22793.method_1727(name) > LEFT_W-27 && name.length() > 1)
                name = name.substring(0, name.length()-1);
            g.method_51433(this.field_22793, name, lx+22, iy+3, sel ? 0xFFFFFFFF : 0xFFCCCCDD, false);
            // A small square at the right shows the mode: one colour for screen, another for all,
            // none for hud or any other value.
            if ("screen".equalsIgnoreCase(p.mode))
                g.method_25294(lx+LEFT_W-10, iy+4, lx+LEFT_W-6, iy+8, 0xFF8888FF);
            else if ("all".equalsIgnoreCase(p.mode))
                g.method_25294(lx+LEFT_W-10, iy+4, lx+LEFT_W-6, iy+8, 0xFFFFAA44);
        }
    }

    private void drawScrollIndicators(class_332 g) {
        int listH = panelH - LIST_TOP_Y - LIST_BOTTOM_MARGIN;
        int visCount = listH / 14;
        int ix = guiLeft + LEFT_W - 11;
        // Up arrow when list rows are scrolled off the top, down arrow when presets remain below
        // the last visible row; the form arrows compare formScrollPx with 0 and maxScrollPx.
        if (listScrollTop > 0)
            g.method_51433(this.field_22793, "▲", ix, guiTop + LIST_TOP_Y, 0xFF7777BB, false);
        if (listScrollTop + visCount < presets.size())
            g.method_51433(this.field_22793, "▼", ix, guiTop + LIST_TOP_Y + visCount*14 - 8, 0xFF7777BB, false);
        int fx = guiLeft + PANEL_W - 9;
        if (formScrollPx > 0)
            g.method_51433(this.field_22793, "▲", fx, formAreaTop() + 1, 0xFF7777BB, false);
        if (formScrollPx < maxScrollPx)
            g.method_51433(this.field_22793, "▼", fx, formAreaBot() - 8, 0xFF7777BB, false);
    }

    // ── labels & separators (drawn inside scissor) ────────────────────────
    private void drawFormLabels(class_332 g) {
        boolean hasSel = selectedIndex >= 0 && selectedIndex < presets.size();
        int rx  = guiLeft + FORM_X;
        // Labels and separators are dimmed when nothing is selected.
        int lc  = hasSel ? 0xFF9999BB : 0xFF4A4A5A;   // label colour
        int hc  = hasSel ? 0xFF7799CC : 0xFF404055;   // header/separator colour

        // Core row labels
        lbl(g, class_1074.method_4662("howtoguide.editor.lbl.name"),          rx,                        VY_NAME,   lc);
        lbl(g, class_1074.method_4662("howtoguide.editor.lbl.type"),          rx,                        VY_TYPE,   lc);
        // Mode label at rx + LW + HW + 6 = rx + 178, left of the mode dropdown at rx + 214.
        lbl(g, class_1074.method_4662("howtoguide.editor.lbl.mode"),          rx + LW + HW + 6,         VY_TYPE,   lc);
        lbl(g, class_1074.method_4662("howtoguide.editor.lbl.duration"),      rx,                        VY_DUR,    lc);

        // Text Overrides
        sep(g, rx, VY_SEP_TXT, class_1074.method_4662("howtoguide.editor.sep.text"), hc);
        lbl(g, class_1074.method_4662("howtoguide.editor.lbl.title"),         rx, VY_TITLE, lc);
        lbl(g, class_1074.method_4662("howtoguide.editor.lbl.subtitle"),      rx, VY_SUB,   lc);
        int halfFontW = 124;
        lbl(g, class_1074.method_4662("howtoguide.editor.lbl.font"),          rx,               VY_SUB_FONT, lc);
        lbl(g, class_1074.method_4662("howtoguide.editor.lbl.sub_font"),      rx + LW + halfFontW + 2, VY_SUB_FONT, lc);
        int cW = 100;
        lbl(g, class_1074.method_4662("howtoguide.editor.lbl.title_color"),   rx,           VY_COLOR, lc);
        lbl(g, class_1074.method_4662("howtoguide.editor.lbl.sub_color"),     rx + LW + cW + 4,      VY_COLOR, lc);
        int scW = 50;
        lbl(g, class_1074.method_4662("howtoguide.editor.lbl.title_scale"), rx,           VY_SCALE, lc);
        lbl(g, class_1074.method_4662("howtoguide.editor.lbl.sub_scale"),    rx + LW + scW + 4,     VY_SCALE, lc);

        // Sequencing
        sep(g, rx, VY_SEP_SEQ, class_1074.method_4662("howtoguide.editor.sep.sequencing"), hc);
        lbl(g, class_1074.method_4662("howtoguide.editor.lbl.trigger_delay"), rx, VY_SEQ_DELAY, lc);
        // Position Overrides (+ trgOff because it follows the trigger rows)
        int lblTrgOff = (selectedIndex >= 0 && selectedIndex < presets.size()) ? presets.get(selectedIndex).triggerAfterNames.size() * TRG_ROW_H : 0;
        sep(g, rx, VY_SEP_POS + lblTrgOff, class_1074.method_4662("howtoguide.editor.sep.position"), hc);
        lbl(g, class_1074.method_4662("howtoguide.editor.lbl.anchor"),        rx,                  VY_ANCHOR + lblTrgOff,  lc);
        lbl(g, class_1074.method_4662("howtoguide.editor.lbl.title_x"),      rx,                  VY_TITXY + lblTrgOff,   lc);
        lbl(g, class_1074.method_4662("howtoguide.editor.lbl.title_y"),      rx + LW + 58 + 14,  VY_TITXY + lblTrgOff,   lc);
        lbl(g, class_1074.method_4662("howtoguide.editor.lbl.sub_x"),        rx,                  VY_SUBXY + lblTrgOff,   lc);
        lbl(g, class_1074.method_4662("howtoguide.editor.lbl.sub_y"),        rx + LW + 58 + 14,  VY_SUBXY + lblTrgOff,   lc);
        lbl(g, class_1074.method_4662("howtoguide.editor.lbl.univ_x"),       rx,                  VY_UNIVXY + lblTrgOff,  lc);
        lbl(g, class_1074.method_4662("howtoguide.editor.lbl.univ_y"),       rx + LW + 58 + 14,  VY_UNIVXY + lblTrgOff,  lc);
        lbl(g, class_1074.method_4662("howtoguide.editor.lbl.wrap"),         rx,                  VY_WRAP + lblTrgOff,    lc);
        lbl(g, class_1074.method_4662("howtoguide.editor.lbl.rotation"),      rx,                  VY_ROT + lblTrgOff,     lc);

        // Companion Items
        sep(g, rx, VY_SEP_ITM + lblTrgOff, class_1074.method_4662("howtoguide.editor.sep.items"), hc);
        // Textures separator (shifted by item rows)
        int lblItemCount = (selectedIndex >= 0 && selectedIndex < presets.size())
                ? presets.get(selectedIndex).companionItems.size() : 0;
        // Same value as vyTexBase in buildFormWidgets, so the separator sits just above the
        // add-texture button.
        int vyTexSep = VY_ITEMS + lblTrgOff + lblItemCount * ITEM_ROW_H;
        sep(g, rx, vyTexSep, class_1074.method_4662("howtoguide.editor.sep.textures"), hc);

        // Click Areas section separator + area rows with name/description labels
        sep(g, rx, localVyAreaBase, class_1074.method_4662("howtoguide.editor.sep.click_areas"), hc);
        // Each area row gets a label with its number and first action type
        if (selectedIndex >= 0 && selectedIndex < presets.size()) {
            List<ClickArea> areas = presets.get(selectedIndex).clickAreas;
            // Matches VY_AREAS in buildFormWidgets, base + 21.
            int VY_AREAS_LBL = localVyAreaBase + 21;
            for (int ai = 0; ai < areas.size(); ai++) {
                ClickArea a = areas.get(ai);
                String desc = "Area " + (ai + 1);
                // Each label is Area plus its 1-based number, followed by the first action's type
                // when the area has actions; an area with no actions shows just Area 1, Area 2 and
                // so on.
                if (a.actions != null && !a.actions.isEmpty()) desc += ": " + a.actions.get(0).type;
                lbl(g, desc, rx, VY_AREAS_LBL + ai * AREA_ROW_H, lc);
            }
        }

        // Sound Trigger section separator + row labels
        if (localVySoundSep > 0) {
            // The sound labels use literal English text, not translation keys.
            sep(g, rx, localVySoundSep, "── Sound Trigger ──", hc);
            lbl(g, "Sound ID",  rx,                   localVySoundRow, lc);
            lbl(g, "Volume",    rx,                   localVySoundVol,  lc);
            lbl(g, "Pitch",     rx + HW + 4,          localVySoundVol,  lc);
        }
    }

    // ── input ─────────────────────────────────────────────────────────────
    @Override
    public boolean method_25402(double mx, double my, int button) {
        // Expanded dropdowns get the first chance to consume clicks.
        for (FormEntry e : formEntries) {
            // An open dropdown gets the click first, so a click on its list does not also reach
            // widgets underneath.
            if (e.widget() instanceof DropdownWidget dw) {
                if (dw.isExpanded() && dw.handleDropdownClick(mx, my, button, this.field_22790)) return true;
            }
        }
        // Preset list selection (left panel)
        if (button == 0) {
            int lx = guiLeft + 3;
            int lxEnd = guiLeft + DIV_X - 2;
            int ly = guiTop + LIST_TOP_Y;
            int listH = panelH - LIST_TOP_Y - LIST_BOTTOM_MARGIN;
            if (mx >= lx && mx < lxEnd && my >= ly && my < ly + listH) {
                // Row index from the click: 30 px below the list top is row 30 / 14 = 2, plus
                // listScrollTop.
                int idx = (int)(my - ly) / 14 + listScrollTop;
                // Clicks below the last preset fall through to super.
                if (idx < presets.size()) {
                    // The previous preset's work fields are written into it before switching, so
                    // its edits stay in memory even though the dirty flag is cleared next.
                    commitWorkFields();
                    selectedIndex = idx;
                    isDirty = false;
                    // Snapshot of the newly selected preset for Reset.
                    savedSnapshot = presets.get(idx).duplicate();
                    savedSnapshot.displayName = presets.get(idx).displayName;
                    formScrollPx = 0;
                    // Load first, then rebuild, because the rebuild creates every widget from the
                    // work fields.
                    loadWorkFields();
                    method_41843();
                    return true;
                }
            }
        }
        return super.method_25402(mx, my, button);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Track dirty when a MultiLineBox is edited (other than navigation keys);
        // MultiLineBox has no responder wired to isDirty
        if (!loading && selectedIndex >= 0) {
            // Key codes treated here as navigation do not mark the preset dirty.
            boolean nav = keyCode == 256 || keyCode == 258 || (keyCode >= 262 && keyCode <= 269);
            // Only mark dirty for text-modifying keys when the focused widget is a multi-line box
            if (!nav && method_25399() instanceof MultiLineBox) {
                isDirty = true;
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        // When a dropdown is expanded: scroll it locally, or close on out-of-bounds scroll.
        for (FormEntry e : formEntries) {
            // An expanded dropdown scrolls itself when the wheel is over it; otherwise it is
            // collapsed and the wheel falls through to the list or the form.
            if (e.widget() instanceof DropdownWidget dw && dw.isExpanded()) {
                if (dw.handleDropdownScroll(mx, my, sy, this.field_22790)) return true;
                // Out-of-bounds: collapse and fall through so normal scroll is not eaten
                dw.collapse();
            }
        }
        // Left list: if mouse is over it
        if (mx >= guiLeft + 3 && mx < guiLeft + DIV_X) {
            int listH = panelH - LIST_TOP_Y - LIST_BOTTOM_MARGIN;
            int visCount = listH / 14;
            int maxSc = Math.max(0, presets.size() - visCount);
            // One preset row per wheel notch, by sign only; a positive sy scrolls up. The range is
            // 0..presets.size() - visCount.
            listScrollTop = Math.max(0, Math.min(maxSc, listScrollTop - (int)Math.signum(sy)));
            return true;
        }
        // Form area
        if (mx >= guiLeft + DIV_X && mx < guiLeft + PANEL_W
                && my >= formAreaTop() && my < formAreaBot()) {
            // The form scrolls 13 px per notch, by sign only, then the widgets are repositioned.
            formScrollPx = Math.max(0, Math.min(maxScrollPx, formScrollPx - (int)(Math.signum(sy) * 13)));
            applyFormScroll();
            return true;
        }
        return super.method_25401(mx, my, sx, sy);
    }

    @Override
    public void method_25419() {
        // Captured before a confirm dialog replaces this screen.
        class_437 goTo = parentScreen;
        if (isDirty) {
            // With unsaved changes a confirm screen decides: Save commits and saves the selection;
            // either way every preset is then written to disk and the parent is shown. On Discard
            // the work fields are not committed, so edits not yet committed are left out of the
            // save.
            field_22787.method_1507(new class_410(confirmed -> {
                if (confirmed) saveSelected();
                // Always persist all presets before leaving,
                // regardless of whether the user chose Save or Discard on the current selection.
                PresetConfigManager.save(presets);
                field_22787.method_1507(goTo);
            },
                class_2561.method_43471("howtoguide.editor.confirm.unsaved"),
                class_2561.method_43471("howtoguide.editor.confirm.unsaved.desc")));
            return;
        }
        // Always commit current form state + write all presets to disk before leaving
        commitWorkFields();
        // Without unsaved changes the form is still committed and everything saved; with no
        // parent, the default close runs.
        PresetConfigManager.save(presets);
        if (goTo != null) field_22787.method_1507(goTo);
        else super.method_25419();
    }

    // The editor does not pause the game.
    @Override public boolean    method_25421() { return false; }

    @Override
    public void method_25393() {
        // Each tick detects the return from Dev Mode, advances the preview and both text boxes,
        // then repositions the widgets.
        super.method_25393();
        // Back from Dev Mode: the form is reloaded from the preset, so it shows Dev Mode's edits
        // and the next commit keeps them instead of writing the old work fields over them.
        if (inDevMode && field_22787.field_1755 == this) { inDevMode = false; loadWorkFields(); method_41843(); }
        // The preview advances by 1 per tick.
        if (previewMsg   != null) previewMsg.tick(1f);
        if (titleMBox    != null) titleMBox.tick();
        if (subtitleMBox != null) subtitleMBox.tick();
        applyFormScroll(); // keep scissor-based y in sync with MultiLineBox growth
    }

    // ── actions ───────────────────────────────────────────────────────────
    private void newPreset() {
        // Commits the current preset first so its edits are kept when the selection moves.
        commitWorkFields();
        presets.add(new CustomPreset());
        selectedIndex = presets.size()-1;
        formScrollPx  = 0;
        // Loads the new preset's fields, applies the default type's anchor, offsets and styles,
        // then writes them back so the preset matches the form.
        loadWorkFields();
        applyTypeDefaults();
        writeWork(presets.get(selectedIndex));
        // Reset restores the new preset as it starts.
        savedSnapshot = presets.get(selectedIndex).duplicate();
        savedSnapshot.displayName = presets.get(selectedIndex).displayName;
        method_41843();
    }

    /**
     * Removes the selected preset and selects the one that took its place, or the new last one:
     * deleting index 2 of 3 selects 1, and deleting the only preset leaves -1. The removal reaches
     * disk on the next save.
     */
    private void deletePreset() {
        if (selectedIndex < 0 || selectedIndex >= presets.size()) return;
        presets.remove(selectedIndex);
        selectedIndex = Math.min(selectedIndex, presets.size()-1);
        if (selectedIndex >= 0) loadWorkFields();
        // Reset restores the newly selected preset, which starts with no unsaved change.
        savedSnapshot = selectedIndex >= 0 ? presets.get(selectedIndex).duplicate() : null;
        if (savedSnapshot != null) savedSnapshot.displayName = presets.get(selectedIndex).displayName;
        isDirty = false;
        method_41843();
    }

    private void saveSelected() {
        // Commits and writes every preset, not only the selected one, then refreshes the Reset
        // snapshot.
        commitWorkFields();
        PresetConfigManager.save(presets);
        if (selectedIndex >= 0 && selectedIndex < presets.size()) {
            savedSnapshot = presets.get(selectedIndex).duplicate();
            savedSnapshot.displayName = presets.get(selectedIndex).displayName;
        }
        isDirty = false;
    }

    /**
     * Resets anchor, title and subtitle offsets and the five built-in styles to the current type's
     * values; an anchor name not in ANCHORS becomes index 0. Only the position widgets are updated
     * in place; toggle buttons show the new styles after the caller's rebuild.
     */
    private void applyTypeDefaults() {
        GuidePopupType type = TYPES[wTypeIdx];
        wAnchorIdx = idxStr(ANCHORS, type.defaultAnchor);
        wX = type.defaultX; wY = type.defaultY;
        wSubX = type.defaultSubX; wSubY = 0f;
        TypeStyles bs = getBuiltInStyles(type);
        wWave = bs.wave(); wRainbow = bs.rainbow();
        wShake = bs.shake(); wBold = bs.bold(); wItalic = bs.italic();
        if (anchorDrop != null) anchorDrop.setSelected(wAnchorIdx);
        if (xBox   != null) xBox.method_1852(fmt(wX));
        if (yBox   != null) yBox.method_1852(fmt(wY));
        if (subXBox!= null) subXBox.method_1852(fmt(wSubX));
        if (subYBox!= null) subYBox.method_1852(fmt(wSubY));
    }
    private void resetToSnapshot() {
        if (savedSnapshot == null || selectedIndex < 0 || selectedIndex >= presets.size()) return;
        // Restores a duplicate, so the snapshot itself stays unchanged for a later reset; the
        // current id is kept.
        CustomPreset restored = savedSnapshot.duplicate();
        restored.id          = presets.get(selectedIndex).id;
        restored.displayName = savedSnapshot.displayName;
        // Replaces the object in the list, so widgets built for the old object must be rebuilt
        // below.
        presets.set(selectedIndex, restored);
        isDirty = false;
        loadWorkFields();
        method_41843();
    }

    /**
     * Builds a message from the committed preset and shows it inside the editor: previewMsg is
     * drawn by render and ticked by method_25393. Companions from earlier previews are cleared
     * first.
     */
    private void firePreview() {
        commitWorkFields();
        if (selectedIndex < 0 || selectedIndex >= presets.size()) return;
        CustomPreset p = presets.get(selectedIndex);
        // Clear previous companions so only one set is visible
        GuideScreenMessages.clearCompanions();
        // A null title becomes an empty string; the subtitle is passed as is.
        previewMsg = GuidePresets.build(p.getType(), p.duration,
            p.title != null ? p.title : "", p.subtitle, p.toPopupOptions());

        // Bake rotation for the preview
        float prevRot = 0f;
        // Random rotation is uniform in [-180, 180) degrees; otherwise the fixed rotation is used,
        // and 0 means no rotation is set.
        if (p.randomRotation) prevRot = new Random().nextFloat() * 360f - 180f;
        else if (p.rotation != 0f) prevRot = p.rotation;
        if (prevRot != 0f) GuideScreenMessages.setMsgRotation(previewMsg, prevRot);

        // Bake random position offset for the preview
        if (p.randomPosition) {
            class_310 rmc = class_310.method_1551();
            int rsw = rmc.method_22683().method_4486();
            int rsh = rmc.method_22683().method_4502();
            // The anchor's screen point is 0, half or full width and height depending on whether
            // its name contains LEFT or RIGHT and TOP or BOTTOM; a null anchor counts as
            // CENTER_CENTER.
            String rAnchor = (previewMsg.anchor != null) ? previewMsg.anchor.name() : "CENTER_CENTER";
            float rAnchorX = rAnchor.contains("LEFT") ? 0.0f : rAnchor.contains("RIGHT") ? (float)rsw : (float)rsw / 2.0f;
            float rAnchorY = rAnchor.contains("TOP") ? 0.0f : rAnchor.contains("BOTTOM") ? (float)rsh : (float)rsh / 2.0f;
            float margin = 40.0f;
            Random randRng = new Random();
            // The random target keeps 40 px from each edge: on a 480 px wide screen tX lies in
            // [40, 440). The stored delta is target minus anchor point minus the message's own
            // offset, so anchor + offset + delta lands on the target.
            float tX = margin + randRng.nextFloat() * ((float)rsw - 2.0f * margin);
            float tY = margin + randRng.nextFloat() * ((float)rsh - 2.0f * margin);
            GuideScreenMessages.storePositionDelta(previewMsg, tX - (rAnchorX + previewMsg.xLevel), tY - (rAnchorY + previewMsg.yLevel));
        }

        // Spawn companion items and textures
        ClientGuideCommands.spawnCompanionItem(p, previewMsg);
        ClientGuideCommands.spawnCompanionTextures(p, previewMsg);

        // Register with sequencer for per-trigger behavior in preview
        PopupSequencer.register(previewMsg, p);
    }

    /** Saves all presets and opens the Dev Mode screen for this preset. */
    private void openDevMode() {
        // Commits and saves before handing the preset to DevModeScreen; inDevMode makes the next
        // tick with this screen current reload the work fields from the preset.
        commitWorkFields();
        if (selectedIndex < 0 || selectedIndex >= presets.size()) return;
        PresetConfigManager.save(presets);
        CustomPreset p = presets.get(selectedIndex);
        inDevMode = true;
        field_22787.method_1507(new DevModeScreen(p, this));
    }

    /**
     * Closes the editor and shows the committed preset in game, routed by mode: all goes to
     * displayUniversal, screen mode to displayDirect with an optional screen-change count,
     * anything else to the HUD. Rotation and random position are then baked per message as in
     * firePreview.
     */
    private void fireInGame() {
        commitWorkFields();
        if (selectedIndex < 0 || selectedIndex >= presets.size()) return;
        CustomPreset p = presets.get(selectedIndex);
        ImmersiveMessage msg = GuidePresets.build(p.getType(), p.duration,
            p.title != null ? p.title : "", p.subtitle, p.toPopupOptions());
        // All presets are saved before the screen closes.
        PresetConfigManager.save(presets);
        field_22787.method_1507(null);
        if ("all".equalsIgnoreCase(p.mode)) {
            GuideScreenMessages.displayUniversal(msg);
        } else if (p.isScreenMode()) {
            GuideScreenMessages.displayDirect(msg);
            if (p.persistScreenChanges > 0)
                GuideScreenMessages.setPersistScreenChangeCount(msg, p.persistScreenChanges);
        } else {
            GuideScreenMessages.displayDirectHud(msg);
        }
        // Bake rotation at fire-time
        float fireRot = 0f;
        if (p.randomRotation) fireRot = new Random().nextFloat() * 360f - 180f;
        else if (p.rotation != 0f) fireRot = p.rotation;
        if (fireRot != 0f) GuideScreenMessages.setMsgRotation(msg, fireRot);

        // Bake random position offset: store per-instance delta so every firing gets a different spot
        if (p.randomPosition) {
            class_310 rmc = class_310.method_1551();
            int rsw = rmc.method_22683().method_4486();
            int rsh = rmc.method_22683().method_4502();
            // Determine the screen position that corresponds to the anchor
            String rAnchor = (msg.anchor != null) ? msg.anchor.name() : "CENTER_CENTER";
            float rAnchorX = rAnchor.contains("LEFT") ? 0.0f : rAnchor.contains("RIGHT") ? (float)rsw : (float)rsw / 2.0f;
            float rAnchorY = rAnchor.contains("TOP") ? 0.0f : rAnchor.contains("BOTTOM") ? (float)rsh : (float)rsh / 2.0f;
            float margin = 40.0f;
            Random randRng = new Random();
            float tX = margin + randRng.nextFloat() * ((float)rsw - 2.0f * margin);
            float tY = margin + randRng.nextFloat() * ((float)rsh - 2.0f * margin);
            GuideScreenMessages.storePositionDelta(msg, tX - (rAnchorX + msg.xLevel), tY - (rAnchorY + msg.yLevel));
        }
        // Register in sequencer
        PopupSequencer.register(msg, p);
        // After sequencer registration come the companions, then a non-zero z-layer, click area
        // registration when the preset has any, and marking the preset shown by display name.
        ClientGuideCommands.spawnCompanionItem(p, msg);
        ClientGuideCommands.spawnCompanionTextures(p, msg);
        // Set z-layer
        if (p.zLayer != 0) GuideScreenMessages.setMsgZLayer(msg, p.zLayer);
        // Register click areas
        if (p.clickAreas != null && !p.clickAreas.isEmpty())
            ClickAreaManager.register(msg, p.clickAreas);
        // Mark this preset as shown
        ClickAreaManager.markPresetShown(p.displayName);
    }

    private void copyCommand() {
        // Copies a command naming the preset with quotes escaped; a preset named Intro in hud mode
        // gives /howtoguide preset "Intro" hud @s, and a null mode becomes hud.
        commitWorkFields();
        if (selectedIndex < 0 || selectedIndex >= presets.size()) return;
        CustomPreset p = presets.get(selectedIndex);
        String mode    = p.mode != null ? p.mode.toLowerCase() : "hud";
        String cmd = "/howtoguide preset \"" + esc(p.displayName != null ? p.displayName : "") + "\" " + mode + " @s";
        class_310.method_1551().field_1774.method_1455(cmd);
    }

    /**
     * Build the full server /howtoguide custom command with inline style NBT
     * derived from the selected preset and copy it to the clipboard.
     */
    private void copyServerCommand() {
        // Builds an inline compound of the preset's non-default values: null fields are left out,
        // floats get an f suffix and true flags are written as 1b.
        commitWorkFields();
        if (selectedIndex < 0 || selectedIndex >= presets.size()) return;
        CustomPreset p = presets.get(selectedIndex);

        StringBuilder nb = new StringBuilder("{");
        if (p.colorHex         != null) nb.append("color:\"").append(p.colorHex).append("\",");
        if (p.subtitleColorHex != null) nb.append("subtitleColor:\"").append(p.subtitleColorHex).append("\",");
        if (p.size             != null) nb.append("size:").append(p.size).append("f,");
        if (p.subtitleSize     != null) nb.append("subtitleSize:").append(p.subtitleSize).append("f,");
        if (p.x                != null) nb.append("x:").append(p.x).append("f,");
        if (p.y                != null) nb.append("y:").append(p.y).append("f,");
        if (p.subtitleX        != null) nb.append("sx:").append(p.subtitleX).append("f,");
        if (p.subtitleY        != null) nb.append("sy:").append(p.subtitleY).append("f,");
        if (p.universalX       != null) nb.append("ux:").append(p.universalX).append("f,");
        if (p.universalY       != null) nb.append("uy:").append(p.universalY).append("f,");
        if (p.wrap             != null) nb.append("wrap:").append(p.wrap).append(",");
        if (p.anchor           != null) nb.append("anchor:\"").append(p.anchor).append("\",");
        if (p.font             != null) nb.append("font:\"").append(p.font).append("\",");
        if (p.subtitleFont     != null) nb.append("subtitleFont:\"").append(p.subtitleFont).append("\",");
        if (p.bold)          nb.append("bold:1b,");
        if (p.italic)        nb.append("italic:1b,");
        if (p.subtitleBold)  nb.append("subtitleBold:1b,");
        if (p.subtitleItalic)nb.append("subtitleItalic:1b,");
        if (p.wave)          nb.append("wave:1b,");
        if (p.rainbow)       nb.append("rainbow:1b,");
        if (p.shake)         nb.append("shake:1b,");
        if (p.typewriter)    nb.append("typewriter:1b,");
        if (p.noBackground)  nb.append("noBackground:1b,");
        if (p.obfuscate)     nb.append("obfuscate:1b,");
        if (p.obfuscate && p.obfuscateMode != null && !"RANDOM".equals(p.obfuscateMode))
            nb.append("obfuscateMode:\"").append(p.obfuscateMode).append("\",");
        if (p.obfuscateSub)  nb.append("obfuscateSub:1b,");
        if (p.obfuscateSub && p.obfuscateSubMode != null && !"RANDOM".equals(p.obfuscateSubMode))
            nb.append("obfuscateSubMode:\"").append(p.obfuscateSubMode).append("\",");
        // Strip trailing comma
        if (nb.length() > 1 && nb.charAt(nb.length()-1) == ',') nb.deleteCharAt(nb.length()-1);
        nb.append("}");

        // Duration is printed with one decimal, so 5 becomes 5.0; title and subtitle are quoted
        // and escaped, and nulls become empty strings.
        String cmd = String.format("/howtoguide custom %s %s @a %s %.1f \"%s\" \"%s\"",
            p.getType().getId(),
            p.mode != null ? p.mode : "hud",
            nb.toString(),
            p.duration,
            esc(p.title != null ? p.title : ""),
            esc(p.subtitle != null ? p.subtitle : ""));
        class_310.method_1551().field_1774.method_1455(cmd);
    }

    // ── work ↔ model ──────────────────────────────────────────────────────
    private void commitWorkFields() {
        // Does nothing without a selection. The multi-line boxes are read here because they have
        // no responder; every other work field is already current.
        if (selectedIndex < 0 || selectedIndex >= presets.size()) return;
        if (titleMBox    != null) wTitle    = titleMBox.getText();
        if (subtitleMBox != null) wSubtitle = subtitleMBox.getText();
        writeWork(presets.get(selectedIndex));
        // Does not write to disk; saving happens on Save / Fire / Dev / close.
    }

    private void writeWork(CustomPreset p) {
        // Copies work fields into the preset; values equal to the type's or the editor's defaults
        // are stored as null, so loadWorkFields fills them back from the type.
        p.displayName   = wName;
        p.baseType      = TYPES[wTypeIdx].getId();
        p.mode          = wMode;
        p.duration      = wDur;
        p.font          = getFontIds()[wFontIdx];
        String subFontId = getFontIds()[wSubFontIdx];
        // The subtitle font is stored only when it differs from the title font; null makes
        // loadWorkFields reuse the title font's index.
        p.subtitleFont  = subFontId.equals(getFontIds()[wFontIdx]) ? null : subFontId;
        p.title         = wTitle;
        p.subtitle      = wSubtitle;
        // Blank colours and a scale of exactly 1 are stored as null.
        p.colorHex      = wTitleColor.isBlank() ? null : wTitleColor;
        p.subtitleColorHex = wSubColor.isBlank() ? null : wSubColor;
        p.size          = wTitleScale == 1f ? null : wTitleScale;
        p.subtitleSize  = wSubScale   == 1f ? null : wSubScale;

        GuidePopupType t = TYPES[wTypeIdx];
        // Offsets within 0.001 of the type default count as default and are stored as null.
        p.x     = approxEq(wX, t.defaultX)    ? null : wX;
        p.y     = approxEq(wY, t.defaultY)    ? null : wY;
        p.subtitleX = approxEq(wSubX, t.defaultSubX) ? null : wSubX;
        p.subtitleY = wSubY == 0f              ? null : wSubY;
        p.universalX = wUnivX == 0f            ? null : wUnivX;
        p.universalY = wUnivY == 0f            ? null : wUnivY;
        p.wrap  = wWrap == 200                 ? null : wWrap;
        // The anchor is stored only when it differs from the type's defaultAnchor.
        p.anchor = ANCHORS[wAnchorIdx].equals(t.defaultAnchor) ? null : ANCHORS[wAnchorIdx];

        // Per-type suppression for built-in styles
        TypeStyles bs = getBuiltInStyles(t);
        // Bold / italic / wave / rainbow / shake: suppress if the type forces them on
        if (bs.bold())      { p.suppressBold   = !wBold;        p.bold   = false; }
        else                { p.suppressBold   = false;          p.bold   = wBold;   }
        // For a style the type turns on itself, the preset stores only whether the user turned it
        // off and leaves the plain flag false; for other styles it stores the flag. QUEST_START
        // with bold switched off gives suppressBold true and bold false.
        if (bs.italic())    { p.suppressItalic = !wItalic;      p.italic = false; }
        else                { p.suppressItalic = false;          p.italic = wItalic; }
        if (bs.wave())      { p.suppressWave   = !wWave;        p.wave   = false; }
        else                { p.suppressWave   = false;          p.wave   = wWave;   }
        if (bs.rainbow())   { p.suppressRainbow = !wRainbow;    p.rainbow = false; }
        else                { p.suppressRainbow = false;         p.rainbow = wRainbow; }
        if (bs.shake())     { p.suppressShake  = !wShake;       p.shake  = false; }
        else                { p.suppressShake  = false;          p.shake  = wShake; }

        p.subtitleBold     = wSubBold;
        p.subtitleItalic   = wSubItalic;
        p.typewriter       = wTypewriter;
        p.noBackground     = wNoBg;
        p.obfuscate        = wObfuscate;
        p.obfuscateMode    = wObfuscateMode != null ? wObfuscateMode : "RANDOM";
        p.obfuscateSub     = wObfuscateSub;
        p.obfuscateSubMode = wObfuscateSubMode != null ? wObfuscateSubMode : "RANDOM";
        p.randomPosition   = wRandomPosition;
        p.rotation         = wRotation;
        p.randomRotation   = wRandomRotation;
        p.zLayer           = wZLayer;
        p.triggerAfterDelay      = wTriggerDelay;
        p.persistScreenChanges   = wPersistScreenChanges;
        // A blank sound id is stored as null.
        p.triggerSoundId     = (wTriggerSoundId != null && !wTriggerSoundId.isBlank()) ? wTriggerSoundId : null;
        p.triggerSoundVolume = wTriggerSoundVol;
        p.triggerSoundPitch  = wTriggerSoundPitch;
    }

    /**
     * A tolerance of 0.001 lets float noise from parsing still count as equal.
     */
    private static boolean approxEq(float a, float b) { return Math.abs(a - b) < 0.001f; }

    private static void applyHexColorPreview(class_342 box, String hex) {
        if (box == null) return;
        // An optional leading # is dropped; only exactly six hex digits tint the box, so #12AB34
        // gives 0xFF12AB34 with full alpha. Anything else, including three-digit forms and empty
        // text, resets the text colour to white.
        String s = hex.startsWith("#") ? hex.substring(1) : hex;
        if (s.length() == 6) {
            try { int rgb = Integer.parseInt(s, 16) | 0xFF000000; box.method_1868(rgb); return; }
            catch (NumberFormatException ignored) {}
        }
        box.method_1868(0xFFFFFFFF);
    }

    private void loadWorkFields() {
        if (selectedIndex < 0 || selectedIndex >= presets.size()) return;
        // loading stays true until the last field is set, so no responder marks the preset dirty
        // meanwhile.
        loading = true;
        CustomPreset p = presets.get(selectedIndex);
        wName     = s(p.displayName);
        // A blank baseType falls back to the first type's id; an id not in TYPES, such as one for
        // HINT or GUIDE, also lands on index 0.
        wTypeIdx  = idxWhere(TYPES, t -> t.getId().equals(s(p.baseType, TYPES[0].getId())));
        wMode     = s(p.mode, "hud");
        wDur      = p.duration;
        // A blank font becomes the first font id; an id not in the discovered list falls back to
        // index 0.
        wFontIdx  = idxStr(getFontIds(), s(p.font, getFontIds()[0]));
        wSubFontIdx = p.subtitleFont != null ? idxStr(getFontIds(), p.subtitleFont) : wFontIdx;
        wTitle    = s(p.title);
        wSubtitle = s(p.subtitle);
        wTitleColor  = s(p.colorHex);
        wSubColor    = s(p.subtitleColorHex);
        wTitleScale  = p.size        != null ? p.size        : 1f;
        wSubScale    = p.subtitleSize != null ? p.subtitleSize : 1f;
        // Null offsets and anchor come from the resolved type's defaults, matching what writeWork
        // left out.
        GuidePopupType t = TYPES[wTypeIdx];
        wX      = p.x         != null ? p.x         : t.defaultX;
        wY      = p.y         != null ? p.y         : t.defaultY;
        wSubX   = p.subtitleX != null ? p.subtitleX : t.defaultSubX;
        wSubY   = p.subtitleY != null ? p.subtitleY : 0f;
        wUnivX  = p.universalX != null ? p.universalX : 0f;
        wUnivY  = p.universalY != null ? p.universalY : 0f;
        wWrap   = p.wrap != null ? p.wrap : 200;
        wAnchorIdx = p.anchor != null ? idxStr(ANCHORS, p.anchor) : idxStr(ANCHORS, t.defaultAnchor);
        // Style flags: per-type suppression overrides base value
        TypeStyles bs = getBuiltInStyles(t);
        // A style is on if the type provides it and it is not suppressed, or if the plain flag is
        // set: for QUEST_START with suppressBold true and bold false, wBold = (true && false) ||
        // false = false.
        wBold     = (bs.bold()   && !p.suppressBold)   || p.bold;
        wItalic   = (bs.italic() && !p.suppressItalic) || p.italic;
        wWave     = (bs.wave()   && !p.suppressWave)   || p.wave;
        wRainbow  = (bs.rainbow()&& !p.suppressRainbow)|| p.rainbow;
        wShake    = (bs.shake()  && !p.suppressShake)  || p.shake;
        wSubBold      = p.subtitleBold;
        wSubItalic    = p.subtitleItalic;
        wTypewriter   = p.typewriter;
        wNoBg         = p.noBackground;
        wObfuscate     = p.obfuscate;
        wObfuscateMode = p.obfuscateMode != null ? p.obfuscateMode : "RANDOM";
        wObfuscateSub     = p.obfuscateSub;
        wObfuscateSubMode = p.obfuscateSubMode != null ? p.obfuscateSubMode : "RANDOM";
        wRandomPosition  = p.randomPosition;
        wRandomRotation  = p.randomRotation;
        wRotation        = p.rotation;
        wZLayer          = p.zLayer;
        wTriggerDelay         = p.triggerAfterDelay;
        wPersistScreenChanges = p.persistScreenChanges;
        wTriggerSoundId     = p.triggerSoundId;
        wTriggerSoundVol    = p.triggerSoundVolume;
        wTriggerSoundPitch  = p.triggerSoundPitch;
        loading = false;
    }

    // ── widget helpers ────────────────────────────────────────────────────
    private <T extends class_339> T addFW(int vy, T w) {
        // Records the virtual y for scrolling and tooltip lookup, then registers the widget with
        // the screen through method_37063, and returns it for chaining.
        formEntries.add(new FormEntry(vy, w));
        method_37063(w);
        return w;
    }

    private void ft(class_339 w, FancyTooltipRenderer.Style style, String title, String body) {
        fancyTooltips.put(w, new FancyTooltipRenderer.Data(style, title, body));
    }

    /**
     * Looks up the tooltip title at howtoguide.editor.tip.<key> and its body at the same key plus
     * .desc; for key wave these are howtoguide.editor.tip.wave and
     * howtoguide.editor.tip.wave.desc.
     */
    private void ftt(class_339 w, FancyTooltipRenderer.Style style, String key) {
        ft(w, style,
            class_1074.method_4662("howtoguide.editor.tip."      + key),
            class_1074.method_4662("howtoguide.editor.tip."      + key + ".desc"));
    }

    private class_342 box(int x, int vy, int w, int h, String val, int max, Consumer<String> resp) {
        // Creates a single-line box at the row's current screen y. The initial text is set before
        // the responder is attached, so it does not go through it; later edits mark the preset
        // dirty, unless loading or nothing is selected, and then call resp.
        class_342 eb = new class_342(this.field_22793, x, formRealY(vy), w, h, class_2561.method_43473());
        eb.method_1852(val);
        eb.method_1880(max);
        eb.method_1863(v -> { if (!loading && selectedIndex >= 0) isDirty = true; resp.accept(v); });
        return eb;
    }

    private class_4185 formBtn(int x, int vy, int w, int h, String label, Consumer<class_4185> click) {
        // Plain button at the row's current screen y, used for every scrollable button that is not
        // a toggle.
        return class_4185.method_46430(class_2561.method_43470(label), click::accept)
            .method_46434(x, formRealY(vy), w, h).method_46431();
    }

    private class_4185 tog(int x, int vy, int w, String label, boolean init, Consumer<Boolean> setter) {
        // Toggle with its own state array; it is not registered in toggleStates, so
        // drawToggleBorders never outlines it.
        final boolean[] state = {init};
        return class_4185.method_46430(class_2561.method_43470(label), btn -> {
            state[0] = !state[0];
            setter.accept(state[0]);
        }).method_46434(x, formRealY(vy), w, 12).method_46431();
    }

    /** Active toggle ghost-border (drawn inside the form scissor). */
    private void drawToggleBorders(class_332 g) {
        // Outlines, 1 px outside its bounds, each visible form button tracked in toggleStates
        // whose state is on.
        for (FormEntry e : formEntries) {
            class_339 w = e.widget();
            if (!w.field_22764) continue;
            if (!(w instanceof class_4185 btn)) continue;
            if (!toggleStates.containsKey(btn)) continue;
            if (!isToggleOn(btn)) continue;
            int x = btn.method_46426(), y = btn.method_46427(), bw = btn.method_25368(), bh = btn.method_25364();
            g.method_49601(x - 1, y - 1, bw + 2, bh + 2, 0xFF44DD77);
        }
    }

    // Toggle state per tracked button
    private final Map<class_4185, boolean[]> toggleStates = new IdentityHashMap<>();

    private class_4185 togTracked(int x, int vy, int w, String translationKey, boolean init, Consumer<Boolean> setter) {
        // The state array is seeded from the work field when the button is built; each click flips
        // it, passes it to the setter and marks the preset dirty when one is selected. Registering
        // it in toggleStates links it to the border drawing.
        final boolean[] state = {init};
        class_4185 btn = class_4185.method_46430(class_2561.method_43471(translationKey), b -> {
            state[0] = !state[0];
            setter.accept(state[0]);
            if (selectedIndex >= 0) isDirty = true;
        }).method_46434(x, formRealY(vy), w, 12).method_46431();
        toggleStates.put(btn, state);
        return btn;
    }

    private boolean isToggleOn(class_4185 btn) {
        // Buttons without a tracked state count as off.
        boolean[] s = toggleStates.get(btn);
        return s != null && s[0];
    }

    private void lbl(class_332 g, String text, int x, int vy, int col) {
        // Text is drawn 2 px below the row top to sit inside a 12 px row.
        g.method_51433(this.field_22793, text, x, formRealY(vy)+2, col, false);
    }

    private void sep(class_332 g, int x, int vy, String text, int col) {
        // Centres the text between x and a right edge 6 px inside the panel, with a 1 px line on
        // each side 3 px away from it, at row top + 4.
        int right = guiLeft + PANEL_W - 6;
        int tw    = this.field_22793.method_1727(text);
        int cy    = formRealY(vy);
        int cx    = x + (right - x)/2 - tw/2;
        g.method_25294(x,      cy+4, cx-3,        cy+5, 0xFF202040);
        g.method_51433(this.field_22793, text, cx,  cy, col, false);
        g.method_25294(cx+tw+3, cy+4, right,      cy+5, 0xFF202040);
    }

    /** A resize rebuilds the form from the work fields, so what was typed is committed first. */
    @Override
    public void method_25410(class_310 client, int width, int height) {
        // A resize reruns init; committing first writes the multi-line box text into wTitle and
        // wSubtitle, which the new boxes are built from.
        commitWorkFields();
        super.method_25410(client, width, height);
    }

    /**
     * Rebuilds the screen: clears its widgets and reruns method_25426, which recreates the form
     * from the work fields. Callers change the model first, then call this.
     */
    @Override
    protected void method_41843() { this.method_37067(); this.method_48267(); this.method_25426(); }

    // ── utils ─────────────────────────────────────────────────────────────
    private static boolean isOver(class_339 w, double mx, double my) {
        // Hit test against the widget's bounds, inclusive of left and top, exclusive of right and
        // bottom; invisible widgets never match.
        return w != null && w.field_22764
            && mx >= w.method_46426() && mx < w.method_46426() + w.method_25368()
            && my >= w.method_46427() && my < w.method_46427() + w.method_25364();
    }
    private static String abbrev(String id) {
        // Null or blank ids give ??.
        if (id == null || id.isBlank()) return "??";
        String[] p = id.split("_");
        // Two or more underscore parts give their first letters, so quest_start becomes QS;
        // otherwise the first two characters are used, so warning becomes WA.
        return p.length >= 2 ? (""+p[0].charAt(0)+p[1].charAt(0)).toUpperCase()
                             : id.substring(0,Math.min(2,id.length())).toUpperCase();
    }
    /**
     * Null becomes an empty string.
     */
    private static String  s(String v)                   { return v != null ? v : ""; }
    /**
     * Null or blank becomes the fallback.
     */
    private static String  s(String v, String fb)         { return v != null && !v.isBlank() ? v : fb; }
    /**
     * Whole values print without a decimal part: 5.0 becomes 5, while 1.5 stays 1.5.
     */
    private static String  fmt(float f)                  { return f == (int)f ? String.valueOf((int)f) : String.valueOf(f); }
    /**
     * Escapes backslashes first, then double quotes, so say "hi" becomes say \"hi\" and existing
     * backslashes are not doubled twice.
     */
    private static String  esc(String s)                 { return s.replace("\\","\\\\").replace("\"","\\\""); }
    private static <T> int idxWhere(T[] arr, Predicate<T> pred) {
        // Index of the first match, or 0 when nothing matches, so a missing value picks the first
        // entry rather than -1.
        for (int i = 0; i < arr.length; i++) if (pred.test(arr[i])) return i;
        return 0;
    }
    private static int idxStr(String[] arr, String key) {
        // Exact string match; 0 when the key is absent or null.
        for (int i = 0; i < arr.length; i++) if (arr[i].equals(key)) return i;
        return 0;
    }
}
