/*
 * Live-preview editor for a single CustomPreset: it fires the preset as an ImmersiveMessage
 * through GuideScreenMessages and lets the mouse reposition the popup, its companion textures and
 * items, and its click areas. A left press records the start mouse point and the element's
 * original coordinates. Each drag event moves the element by the displacement since the press, and
 * the release writes the result into the preset, persists it through PresetConfigManager and fires
 * the preview again. previewMsg, the drag fields and activePanel are shared by rendering, hit
 * testing and input, so an open DevQuickPanel clears any drag and forces a new layout. The preset
 * editor given as returnScreen is laid out and drawn beneath this screen, and Escape or the editor
 * button switches back to it.
 */
package net.jalvoto.howtoguide.client.gui;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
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
import net.jalvoto.howtoguide.config.DevGuiConfig;
import net.jalvoto.howtoguide.config.PresetConfigManager;
import net.jalvoto.howtoguide.config.TextureDef;
import net.jalvoto.howtoguide.popup.GuidePresets;
import net.jalvoto.howtoguide.popup.PopupOptions;

import toni.immersivemessages.api.ImmersiveMessage;

/**
 * Dev Mode live-preview screen for popup position editing and companion item dragging.
 *
 * <ul>
 *   <li>Fires the preset at its chosen/default anchor with the current universal offset.</li>
 *   <li>LMB drag the popup to reposition it — Shift = lock horizontal, Ctrl = lock vertical.</li>
 *   <li>LMB drag any companion texture or item to reposition it independently.</li>
 *   <li>RMB on a companion → opens the {@link DevQuickPanel} for width/height/offsets etc.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public class DevModeScreen extends class_437 {

    // ── State ────────────────────────────────────────────────────────────────

    private final CustomPreset preset;
    /**
     * Laid out at this screen's size on each layout and drawn beneath it with the mouse at (-1,
     * -1). Escape or the editor button switch back to it. Every direct use checks it for null.
     */
    private final class_437    returnScreen;
    /**
     * A non-negative value adds the ◄ ► buttons and is the base index that cyclePreset wraps
     * around the manager list.
     */
    private final int          presetListIndex; // -1 if opened from manager editor

    /**
     * Universal offset being edited, in scaled pixels. A null preset field reads as 0, and
     * savePosition writes 0 back as null.
     */
    private float currentUnivX;
    private float currentUnivY;

    // Mini popup drag (universal offset)
    private ImmersiveMessage previewMsg;
    /**
     * True only from a left press on the popup body until the matching release. While it is true,
     * render and renderTopLayer show the live popup position and crosshair.
     */
    private boolean dragging = false;
    /**
     * Mouse position at the press. The drag offset is measured from here, not summed from the
     * per-event deltas.
     */
    private double  dragStartMouseX, dragStartMouseY;
    /**
     * Position delta already stored on previewMsg at press time. The drag adds the mouse
     * displacement to it, so a drag continues from wherever the popup already is.
     */
    private float   dragStartPosDeltaX, dragStartPosDeltaY;

    // Companion / click area drag — type: 0=item, 1=texture, 2=click area
    private int    draggingCType = -1;  // -1 = none
    /**
     * Index into the list chosen by draggingCType. Every use checks it against that list's current
     * size first.
     */
    private int    draggingCIdx  = -1;
    /**
     * Mouse position at the press on a companion or area.
     */
    private double dragCStartMX, dragCStartMY;
    /**
     * Element coordinates at the press. While dragging, the new position is this origin plus the
     * mouse displacement, so rounding never builds up over many events.
     */
    private float  dragCOrigX,   dragCOrigY;

    // Drag mode: 0=all, 1=popup, 2=companions, 3=click areas
    private int dragMode = 0;

    // On-screen keybinds overlay
    private boolean showKeybindsTooltip = false;

    // X of the z: textbox, used to place its label
    private int zBoxStartX = 0;

    // ── Widgets ───────────────────────────────────────────────────────────────

    private class_342 zLayerBox;
    /**
     * Maps each header widget to its tooltip text. It is keyed by identity, and method_25426
     * clears it because the widgets are created anew on every layout.
     */
    private final Map<class_339, String> devBtnTooltips = new IdentityHashMap<>();
    /**
     * Survives a new layout: method_25426 builds the panel again whenever this is non-null.
     */
    DevQuickPanel activePanel = null;

    // ── Accessors used by DevQuickPanel ───────────────────────────────────────

    class_327 getFont() { return field_22793; }

    /**
     * Lets a panel register its widgets on this screen. The widget passed in is returned for
     * chaining.
     */
    public <T extends class_339> T panelAddWidget(T w) { return method_37063(w); }

    /** Called when a panel control changes a preset field — refreshes prefs & fires preview. */
    public void onPanelEdit() {
        // The order matters: first take the universal offset from the preset the panel may have
        // replaced, then persist it, then fire the preview again so it shows the saved values.
        syncUniverseFromPreset();
        savePreset();
        firePreview();
    }

    /** Re-reads currentUnivX/Y from the preset (call after restoring preset from snapshot). */
    public void syncUniverseFromPreset() {
        // A null field means no offset. For example, universalX = null and universalY = 12.5 give
        // (0, 12.5).
        currentUnivX = preset.universalX != null ? preset.universalX : 0f;
        currentUnivY = preset.universalY != null ? preset.universalY : 0f;
    }

    /** Pixel X at which the active panel starts (leaves a 2px gap from the edge). */
    int panelLeft() { return field_22789 - DevQuickPanel.PW - 2; }

    /** Opens a new panel and rebuilds the widgets so buttons shift out of the way. */
    void openPanel(DevQuickPanel panel) {
        // Clears any popup or companion drag so that a later mouse release cannot write to an
        // element chosen before the panel opened.
        dragging = false; draggingCType = -1; draggingCIdx = -1;
        activePanel = panel;
        // method_41843 runs the layout again, and that layout calls activePanel.build and ends
        // with firePreview.
        method_41843();
    }

    /** Closes the active panel and rebuilds the widgets. */
    void closePanel() {
        activePanel = null;
        // The next layout skips the build step because activePanel is now null.
        method_41843();
    }

    /** Called by panel when it makes a change that should refresh the editor list. */
    void refreshPanel() {
        // Unlike onPanelEdit it does not fire the preview itself. The method_41843 call below ends
        // in method_25426, which calls firePreview.
        syncUniverseFromPreset();
        savePreset();
        method_41843();
    }

    // ── Constructor ───────────────────────────────────────────────────────────

    public DevModeScreen(CustomPreset preset, class_437 returnScreen) {
        // The index -1 means no ◄ ► buttons are added, and cyclePreset is never reachable.
        this(preset, returnScreen, -1);
    }

    /**
     * listIndex is the preset's position in PresetConfigManager.getAll(); cyclePreset steps from
     * it.
     */
    public DevModeScreen(CustomPreset preset, class_437 returnScreen, int listIndex) {
        super(class_2561.method_43470("Dev Mode"));
        this.preset          = preset;
        this.returnScreen    = returnScreen;
        this.presetListIndex = listIndex;
        // Same null-to-zero rule as syncUniverseFromPreset.
        this.currentUnivX    = preset.universalX != null ? preset.universalX : 0f;
        this.currentUnivY    = preset.universalY != null ? preset.universalY : 0f;
    }

    @Override public boolean method_25421()          { return false; }

    // ── Layout ────────────────────────────────────────────────────────────────

    @Override
    protected void method_25426() {
        // Reloaded on every layout, so the headerPosition read below reflects the latest saved
        // value.
        DevGuiConfig.load(); // refresh from disk
        // Initialise the preset editor beneath us at the current size
        if (returnScreen != null) {
            // Uses this screen's client and size so the editor's widgets line up when it is drawn
            // beneath. Any exception it throws is swallowed and the layout continues.
            try { returnScreen.method_25423(field_22787, field_22789, field_22790); } catch (Exception ignored) {}
        }

        // Header position is a global setting kept in DevGuiConfig
        String headerPos = DevGuiConfig.get().headerPosition;
        // Any other value, null included, is reset to TOP and saved, so the rest of the class only
        // ever sees TOP or BOTTOM.
        if (!"TOP".equals(headerPos) && !"BOTTOM".equals(headerPos)) {
            headerPos = "TOP";
            DevGuiConfig.get().headerPosition = "TOP";
            DevGuiConfig.save();
        }
        // The old widgets are gone after a new layout, so their tooltip keys must not linger.
        devBtnTooltips.clear();

        // Every header widget shares this height.
        final int bh = 14; // button height
        boolean isBottom = "BOTTOM".equals(headerPos);
        // Button row: near the screen bottom or top, depending on header position
        final int by = isBottom ? (field_22790 - bh - 2) : 2;
        // After each button, bx grows by that button's width plus 2. The row runs 2, 60, 108, 144,
        // 164, 198 and 218, and the z box starts at 234.
        int bx = 2;

        // The button switches back to returnScreen through method_1507.
        class_4185 editorBtn = method_37063(class_4185.method_46430(class_2561.method_43470("← Editor"), b ->
            field_22787.method_1507(returnScreen)).method_46434(bx, by, 56, bh).method_46431());
        devBtnTooltips.put(editorBtn, "Return to preset editor");
        bx += 58;
        class_4185 fireBtn = method_37063(class_4185.method_46430(class_2561.method_43470("► FIRE"), b ->
            firePreview()).method_46434(bx, by, 46, bh).method_46431());
        devBtnTooltips.put(fireBtn, "Fire / preview this popup");
        bx += 48;
        class_4185 clearBtn = method_37063(class_4185.method_46430(class_2561.method_43470("Clear"), b ->
            clearPreview()).method_46434(bx, by, 34, bh).method_46431());
        devBtnTooltips.put(clearBtn, "Clear the popup preview");
        bx += 36;
        class_4185 resetBtn = method_37063(class_4185.method_46430(class_2561.method_43470("⌂"), b ->
            resetPosition()).method_46434(bx, by, 18, bh).method_46431());
        devBtnTooltips.put(resetBtn, "Reset popup position to center");
        bx += 20;

        // Drag-mode button: cycles All → Popup → Companions → Areas
        final String[] DRAG_LABELS   = {"§7All", "§ePop", "§aComp", "§dArea"};
        final String[] DRAG_TOOLTIPS = {
            "Drag mode: All (popup, companions, and areas)",
            "Drag mode: Popup only",
            "Drag mode: Companions only",
            "Drag mode: Click areas only"
        };
        // dragMode is a field, so the label and tooltip keep the current mode across a new layout.
        String initDragLabel = DRAG_LABELS[dragMode];
        // A one-element array lets the click lambda reach the button that the same expression is
        // still creating, since a lambda can only capture effectively final locals.
        class_4185[] dragModeBtnRef = new class_4185[1];
        dragModeBtnRef[0] = method_37063(class_4185.method_46430(class_2561.method_43470(initDragLabel), b -> {
            // Wraps from 3 (areas) back to 0 (all).
            dragMode = (dragMode + 1) % 4;
            b.method_25355(class_2561.method_43470(DRAG_LABELS[dragMode]));
            // Putting under the same widget key replaces the old tooltip text.
            devBtnTooltips.put(dragModeBtnRef[0], DRAG_TOOLTIPS[dragMode]);
        }).method_46434(bx, by, 32, bh).method_46431());
        devBtnTooltips.put(dragModeBtnRef[0], DRAG_TOOLTIPS[dragMode]);
        bx += 34;

        // Keybinds toggle
        class_4185 keybindsBtn = method_37063(class_4185.method_46430(
            class_2561.method_43470(showKeybindsTooltip ? "§a⌨" : "§7⌨"), b -> {
            showKeybindsTooltip = !showKeybindsTooltip;
            b.method_25355(class_2561.method_43470(showKeybindsTooltip ? "§a⌨" : "§7⌨"));
        }).method_46434(bx, by, 18, bh).method_46431());
        devBtnTooltips.put(keybindsBtn, "Toggle keybinds hint overlay");
        bx += 20;

        // Header position cycle button
        String[] headerPositions = {"TOP", "BOTTOM"};
        // currentIdx is fixed when this layout runs. Each click saves the next value and calls
        // method_41843, which creates a new button with a fresh index. For example, TOP (0) goes
        // to BOTTOM (1), and the next click goes back to TOP (0).
        int currentIdx = Arrays.asList(headerPositions).indexOf(headerPos);
        // The label is the first letter only, "T" or "B".
        String btnLabel = headerPos.substring(0, 1);
        class_4185 headerPosBtn = method_37063(class_4185.method_46430(
            class_2561.method_43470(btnLabel), b -> {
            int nextIdx = (currentIdx + 1) % headerPositions.length;
            DevGuiConfig.get().headerPosition = headerPositions[nextIdx];
            DevGuiConfig.save();
            method_41843();
        }).method_46434(bx, by, 14, bh).method_46431());
        devBtnTooltips.put(headerPosBtn, "Cycle header position (Top / Bottom)");
        bx += 16;

        // z: textbox
        zBoxStartX = bx;
        // zBoxStartX keeps this x so render can place the "z:" label just left of the box.
        zLayerBox = new class_342(field_22793, bx, by, 26, bh, class_2561.method_43470("Z"));
        zLayerBox.method_1852(String.valueOf(preset.zLayer));
        // At most six characters.
        zLayerBox.method_1880(6);
        // The filter accepts an optional leading minus followed by digits. It also accepts the
        // empty string and a lone "-", so a negative number can be typed.
        zLayerBox.method_1890(s -> s.matches("-?\\d*"));
        zLayerBox.method_1863(v -> {
            try {
                // Blank text or a lone "-" counts as 0. Six characters at most (for example
                // "-99999" or "999999") always fit in an int.
                int z = v.isBlank() || v.equals("-") ? 0 : Integer.parseInt(v);
                // The preview is fired only on a real change, so clearing "0" to "" does not fire
                // again. The new zLayer is written to the preset in memory and reaches disk on the
                // next savePreset.
                if (preset.zLayer != z) { preset.zLayer = z; firePreview(); }
            } catch (NumberFormatException ignored) {}
        });
        method_37063(zLayerBox);

        // Prev / Next arrows at right (only when a preset is selected)
        if (presetListIndex >= 0) {
            // Both arrows are anchored to the right edge, at width - 32 and width - 16.
            method_37063(class_4185.method_46430(class_2561.method_43470("◄"), b -> cyclePreset(-1))
                .method_46434(field_22789 - 32, by, 14, bh).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("►"), b -> cyclePreset(+1))
                .method_46434(field_22789 - 16, by, 14, bh).method_46431());
        }

        // Build active panel (rebuilds widgets, including the close button)
        if (activePanel != null) {
            // The panel starts below the 28-pixel header at panelLeft() and is given height - 32
            // pixels of height.
            activePanel.build(this, panelLeft(), 28, DevQuickPanel.PW, field_22790 - 32, field_22790);
        }

        // (Re-)apply preview on resize/return
        firePreview();
    }

    @Override
    public void method_25432() {
        // When method_25432 runs, the preview message and its companions are removed so they do
        // not outlive this screen.
        clearPreview();
    }

    // ── Preview lifecycle ─────────────────────────────────────────────────────

    private void firePreview() {
        // Tears down the previous message and every companion first, so only one preview exists at
        // a time.
        if (previewMsg != null) { GuideScreenMessages.removeActive(previewMsg); previewMsg = null; }
        GuideScreenMessages.clearCompanions();

        // PopupOptions come from the preset; title and subtitle fall back to "" when null.
        PopupOptions opts = preset.toPopupOptions();
        // A negative duration means effectively endless (half of Float.MAX_VALUE), zero falls
        // back to 5 seconds, and any positive value is used as is.
        float dur = preset.duration < 0 ? Float.MAX_VALUE / 2
                  : preset.duration == 0 ? 5.0f : preset.duration;
        // GuidePresets.build creates the message from the preset type, the chosen duration, the
        // texts and the options.
        previewMsg = GuidePresets.build(preset.getType(), dur,
            preset.title    != null ? preset.title    : "",
            preset.subtitle != null ? preset.subtitle : "", opts);

        // The display route follows the mode. "All" mode goes universal. A null mode or "hud" (any
        // case) goes to the direct HUD. Any other mode uses displayDirect, with a screen-change
        // persist count set only when it is above 0.
        if (preset.isAllMode()) {
            GuideScreenMessages.displayUniversal(previewMsg);
        } else if (preset.mode == null || "hud".equalsIgnoreCase(preset.mode)) {
            GuideScreenMessages.displayDirectHud(previewMsg);
        } else {
            GuideScreenMessages.displayDirect(previewMsg);
            if (preset.persistScreenChanges > 0)
                GuideScreenMessages.setPersistScreenChangeCount(previewMsg, preset.persistScreenChanges);
        }

        // Apply random/fixed rotation so the preview matches what the in-game popup will look like
        float previewRot = 0f;
        if (preset.randomRotation) {
            // A uniform angle in [-180, 180) degrees, drawn again on every fire.
            previewRot = new Random().nextFloat() * 360f - 180f;
        } else if (preset.rotation != 0) {
            previewRot = preset.rotation;
        }
        if (previewRot != 0) GuideScreenMessages.setMsgRotation(previewMsg, previewRot);

        // Apply random position so the dev preview matches the in-game popup
        if (preset.randomPosition) {
            // The random placement uses the scaled window size, not this screen's width and height
            // fields.
            class_310 rmc = class_310.method_1551();
            int rsw = rmc.method_22683().method_4486(), rsh = rmc.method_22683().method_4502();
            // The anchor name is matched by substring: LEFT gives 0, RIGHT gives the full width,
            // and anything else gives the centre. The same rule applies to TOP and BOTTOM
            // vertically. A null anchor counts as the centre.
            String rAnchor = previewMsg.anchor != null ? previewMsg.anchor.name() : "CENTER_CENTER";
            float rAnchorX = rAnchor.contains("LEFT") ? 0f : rAnchor.contains("RIGHT") ? rsw : rsw / 2f;
            float rAnchorY = rAnchor.contains("TOP")  ? 0f : rAnchor.contains("BOTTOM") ? rsh : rsh / 2f;
            float margin = 40f;
            Random randRng = new Random();
            // The target is kept 40 pixels from every edge. With a width of 400, tX falls in [40,
            // 360).
            float tX = margin + randRng.nextFloat() * (rsw - 2 * margin);
            float tY = margin + randRng.nextFloat() * (rsh - 2 * margin);
            // The delta makes anchor + level + delta equal the target. For example, anchor 200,
            // xLevel 10 and tX 100 give a delta of -110.
            GuideScreenMessages.storePositionDelta(previewMsg,
                tX - (rAnchorX + previewMsg.xLevel),
                tY - (rAnchorY + previewMsg.yLevel));
        }

        // Companions are spawned after the message is displayed and placed, and tied to
        // previewMsg.
        ClientGuideCommands.spawnCompanionItem(preset, previewMsg);
        ClientGuideCommands.spawnCompanionTextures(preset, previewMsg);
        // The z layer is only set when it is non-zero.
        if (preset.zLayer != 0) GuideScreenMessages.setMsgZLayer(previewMsg, preset.zLayer);
        // Register clickable areas in preview mode
        if (preset.clickAreas != null && !preset.clickAreas.isEmpty()) {
            // Areas are registered only for a non-empty list. The overlays and hit tests below
            // read preset.clickAreas directly.
            ClickAreaManager.register(previewMsg, preset.clickAreas);
        }
        // Register any queued follow-up popups
        PopupSequencer.register(previewMsg, preset);

        // Play start sound at configured volume/pitch
        if (preset.triggerSoundId != null && !preset.triggerSoundId.isBlank()) {
            try {
                // The sound id is parsed and looked up in the registry. An unknown id yields an
                // empty Optional and no sound, and an exception from a malformed id is swallowed.
                class_2960 rl = class_2960.method_60654(preset.triggerSoundId);
                class_7923.field_41172.method_17966(rl).ifPresent(se ->
                    field_22787.method_1483().method_4873(
                        class_1109.method_4757(se, preset.triggerSoundPitch, preset.triggerSoundVolume)));
            } catch (Exception ignored) {}
        }
    }

    private void clearPreview() {
        // Same teardown as the start of firePreview, without firing anything new.
        if (previewMsg != null) { GuideScreenMessages.removeActive(previewMsg); previewMsg = null; }
        GuideScreenMessages.clearCompanions();
    }

    /** Resets the universal offset to (0, 0). */
    private void resetPosition() {
        // Both axes go to 0, which savePosition stores as null.
        currentUnivX = 0f;
        currentUnivY = 0f;
        savePosition();
        firePreview();
    }

    /** Navigates to the next (+1) or previous (-1) preset in the manager list. */
    private void cyclePreset(int delta) {
        // Uses the manager's list and reloads it from disk only when that list is empty. With no
        // presets at all, nothing happens.
        List<CustomPreset> all = PresetConfigManager.getAll();
        if (all.isEmpty()) all = PresetConfigManager.load();
        if (all.isEmpty()) return;
        // The double modulo keeps the index in range when stepping back. With 5 presets, index 0
        // with delta -1 gives ((-1 % 5) + 5) % 5 = 4, and index 4 with delta +1 gives 0.
        int next = ((presetListIndex + delta) % all.size() + all.size()) % all.size();
        // The old preview is removed before switching. The new screen fires its own preview during
        // its layout.
        clearPreview();
        field_22787.method_1507(new DevModeScreen(all.get(next), returnScreen, next));
    }

    // ── Position persistence ──────────────────────────────────────────────────

    private void savePosition() {
        // Zero is stored as null, so a centred popup keeps no offset. For example, 0 becomes null
        // and -12.5 stays -12.5.
        preset.universalX = (currentUnivX == 0f) ? null : currentUnivX;
        preset.universalY = (currentUnivY == 0f) ? null : currentUnivY;
        savePreset();
    }

    /**
     * Replaces the entry with the same id, first match only, and saves the whole list. If the id
     * is null or not found, the list is saved unchanged and this preset is not added.
     */
    private void savePreset() {
        List<CustomPreset> all = PresetConfigManager.getAll();
        // Falls back to loading from disk when the manager has no list in memory or the list is
        // empty.
        if (all == null || all.isEmpty()) all = PresetConfigManager.load();
        for (int i = 0; i < all.size(); i++) {
            if (preset.id != null && preset.id.equals(all.get(i).id)) {
                all.set(i, preset); break;
            }
        }
        PresetConfigManager.save(all);
    }

    // ── Rendering ─────────────────────────────────────────────────────────────

    // No background darkening, so the preset editor stays visible beneath us
    @Override
    public void method_25420(class_332 g, int mx, int my, float pt) {}

    /**
     * The render override draws the editor beneath, then the raised panel, header and widgets,
     * then the panel dropdowns higher still. Finally it fires the preview again once the message
     * reports it is done, which makes the preview loop.
     */
    @Override
    public void method_25394(class_332 g, int mx, int my, float pt) {
        // Render the preset editor with off-screen mouse coords so it shows no hover state
        if (returnScreen != null) {
            // Exceptions from the editor's rendering are swallowed so this screen still draws.
            try { returnScreen.method_25394(g, -1, -1, pt); } catch (Exception ignored) {}
        }

        String headerPos = DevGuiConfig.get().headerPosition;

        // Panel, header and widgets are raised above the editor beneath
        g.method_51448().method_22903();
        // Moves everything up to the pop below by 600 in z, above the editor drawn beneath.
        g.method_51448().method_46416(0, 0, 600);
        if (activePanel != null) activePanel.render(g, field_22793, mx, my);

        // Header background
        boolean isHdrBottom = "BOTTOM".equals(headerPos);
        if (isHdrBottom) {
            // The bottom header fills the last 28 pixels. With a height of 240, the band is y
            // 212..240, with a divider at 223 and an accent line at 239.
            int hby = field_22790 - 28;
            g.method_25294(0, hby,      field_22789, field_22790, 0xCC15002A);
            g.method_25294(0, hby,      field_22789, hby + 1, 0xFF110022);
            g.method_25294(0, field_22790 - 17, field_22789, field_22790 - 16, 0xFF110022);
            g.method_25294(0, field_22790 - 1,  field_22789, field_22790,     0xFF4400AA);
        } else {
            // The top header fills y 0..28, with a divider at y 15 and an accent line at y 27.
            g.method_25294(0, 0, field_22789, 28, 0xCC15002A);
            g.method_25294(0, 15, field_22789, 16, 0xFF110022);
            g.method_25294(0, 27, field_22789, 28, 0xFF4400AA);
        }

        // "z:" label
        int zLabelX = zBoxStartX - 12;
        // Label y is 5 at the top or height - 13 at the bottom, on the button row.
        int zLabelY = isHdrBottom ? field_22790 - 13 : 5;
        g.method_51433(field_22793, "§7z:", zLabelX, zLabelY, 0xFF8888AA, false);

        // Display: preset name + live position (spans full width, truncates name if needed)
        String name = preset.displayName != null ? preset.displayName : "?";
        String posStr;
        // The right-hand text is the companion or area position while one is dragged, else the
        // live popup position while it is dragged, else the idle universal offset.
        if (draggingCType >= 0 && draggingCIdx >= 0) {
            // Show live position of the actively-dragged companion
            float cx, cy; String dragLabel;
            // The index is checked against the current list size; if it is out of range, the else
            // branch shows "comp" at 0, 0.
            if (draggingCType == 1 && draggingCIdx < preset.companionTextures.size()) {
                TextureDef d = preset.companionTextures.get(draggingCIdx);
                cx = d.x; cy = d.y; dragLabel = "§etex";
            } else if (draggingCType == 0 && draggingCIdx < preset.companionItems.size()) {
                CompanionItemDef d = preset.companionItems.get(draggingCIdx);
                cx = d.offsetX; cy = d.offsetY; dragLabel = "§eitem";
            } else if (draggingCType == 2 && preset.clickAreas != null
                    && draggingCIdx < preset.clickAreas.size()) {
                ClickArea d = preset.clickAreas.get(draggingCIdx);
                cx = d.x; cy = d.y;
                // Areas show their name, or "#n" counted from 1 when the name is null or blank.
                String aLabel = (d.name != null && !d.name.isBlank()) ? d.name : ("#" + (draggingCIdx + 1));
                dragLabel = "§d" + aLabel;
            } else {
                cx = 0f; cy = 0f; dragLabel = "§ecomp";
            }
            posStr = dragLabel + "§r §7" + fmt(cx) + ", " + fmt(cy);
        } else if (dragging && previewMsg != null) {
            // The live popup position is the saved universal offset plus the delta stored on the
            // message during the drag.
            float[] delta = GuideScreenMessages.getMsgPositionDelta(previewMsg);
            float popX = (preset.universalX != null ? preset.universalX : 0f) + (delta != null ? delta[0] : 0f);
            float popY = (preset.universalY != null ? preset.universalY : 0f) + (delta != null ? delta[1] : 0f);
            posStr = "§apop: §f" + fmt(popX) + ", " + fmt(popY);
        } else {
            posStr = "§77 " + fmt(currentUnivX) + ", " + fmt(currentUnivY);
        }
        String namePrefix = "§5★ §f";
        String modeTag    = "§7[§d" + (preset.mode != null ? preset.mode : "hud") + "§7] §r";
        // The name may use the width left after the position text and margins. With a width of 300
        // and position text 80 pixels wide, posStrW is 88 and maxNameW is 196.
        int posStrW = field_22793.method_1727(posStr) + 8;
        int maxNameW = field_22789 - posStrW - 16;
        String fullStr = namePrefix + name + " " + modeTag;
        String displayedName;
        if (field_22793.method_1727(fullStr) > maxNameW) {
            // budget is what remains for the bare name once the mode tag, prefix and ellipsis are
            // paid for. If it is positive, the name alone is cut and the mode tag kept. Otherwise
            // prefix and name are cut together to maxNameW and the mode tag is dropped.
            int budget = maxNameW - field_22793.method_1727(modeTag) - field_22793.method_1727(namePrefix) - field_22793.method_1727("…");
            displayedName = budget > 0
                ? namePrefix + field_22793.method_27523(name, budget) + "… " + modeTag
                : field_22793.method_27523(namePrefix + name, maxNameW);
        } else {
            displayedName = fullStr;
        }
        // The text row sits just below the band's top edge, at y = 18 for TOP or height - 26 for
        // BOTTOM.
        int hdrTextY = isHdrBottom ? (field_22790 - 26) : 18;
        g.method_51433(field_22793, displayedName, 4, hdrTextY, 0xFFDDAEFF, false); // preset name + mode
        // The position text is right-aligned 4 pixels from the screen's right edge.
        g.method_51433(field_22793, posStr, field_22789 - field_22793.method_1727(posStr) - 4, hdrTextY, 0xFF888888, false);

        // Draw this screen's widgets
        super.method_25394(g, mx, my, pt);

        // Pops the matrix pushed before the 600 translation, so the dropdowns below start from the
        // base z.
        g.method_51448().method_22909();

        // Dropdowns must be on TOP of ALL widget backgrounds — render after super
        if (activePanel != null) {
            g.method_51448().method_22903();
            // z 700 puts the dropdowns above the 600 layer used for the panel and widgets.
            g.method_51448().method_46416(0, 0, 700);
            activePanel.renderDropdowns(g, field_22793, mx, my);
            g.method_51448().method_22909();
        }

        // Replay the preview once it finishes
        if (previewMsg != null && GuideScreenMessages.isMessageDone(previewMsg)) firePreview();
    }

    /**
     * Paints drag crosshairs, click-area overlays, hover highlights, the keybinds overlay
     * and button tooltips on top of everything else.
     */
    public void renderTopLayer(class_332 g, int mx, int my) {
        // Everything up to the pop below is moved 500 in z.
        g.method_51448().method_22903();
        g.method_51448().method_46416(0, 0, 500);

        // Drag crosshair for the mini popup (universal position)
        if (dragging && previewMsg != null) {
            // The crosshair marks the popup's current draw centre: anchor point plus animation
            // offset plus stored delta. It is 20 pixels long with arms 2 pixels thick.
            class_310 mc = class_310.method_1551();
            String anc = previewMsg.anchor != null ? previewMsg.anchor.name() : "CENTER_CENTER";
            float bx = anc.contains("LEFT") ? 0f : anc.contains("RIGHT") ? mc.method_22683().method_4486() : mc.method_22683().method_4486() / 2f;
            float by = anc.contains("TOP")  ? 0f : anc.contains("BOTTOM") ? mc.method_22683().method_4502() : mc.method_22683().method_4502() / 2f;
            float[] pd = GuideScreenMessages.getMsgPositionDelta(previewMsg);
            int cx = (int)(bx + msgAnimX() + (pd != null ? pd[0] : 0f));
            int cy = (int)(by + msgAnimY() + (pd != null ? pd[1] : 0f));
            g.method_25294(cx - 1, cy - 10, cx + 1, cy + 10, 0xCCFFFFFF);
            g.method_25294(cx - 10, cy - 1, cx + 10, cy + 1, 0xCCFFFFFF);
        }

        // Drag crosshair for companions being dragged
        if (draggingCType >= 0 && draggingCIdx >= 0) {
            if (draggingCType == 1 && draggingCIdx < preset.companionTextures.size()) {
                TextureDef def = preset.companionTextures.get(draggingCIdx);
                // A companion's centre is the popup base plus animation plus anchor bias plus its
                // own offset. On 400×240 with anchor "TR", no delta or animation and x 10, cx =
                // 200 + 52 + 10 = 262.
                float cx = msgBaseX() + msgAnimX() + cBiasX(def.anchor) + def.x;
                float cy = msgBaseY() + msgAnimY() + cBiasY(def.anchor) + def.y;
                g.method_25294((int)cx-1, (int)cy-12, (int)cx+1, (int)cy+12, 0xCCFFAA44);
                g.method_25294((int)cx-12, (int)cy-1, (int)cx+12, (int)cy+1, 0xCCFFAA44);
            } else if (draggingCType == 0 && draggingCIdx < preset.companionItems.size()) {
                CompanionItemDef def = preset.companionItems.get(draggingCIdx);
                float cx = msgBaseX() + msgAnimX() + cBiasX(def.anchor) + def.offsetX;
                float cy = msgBaseY() + msgAnimY() + cBiasY(def.anchor) + def.offsetY;
                g.method_25294((int)cx-1, (int)cy-12, (int)cx+1, (int)cy+12, 0xCCFFAA44);
                g.method_25294((int)cx-12, (int)cy-1, (int)cx+12, (int)cy+1, 0xCCFFAA44);
            } else if (draggingCType == 2 && preset.clickAreas != null
                    && draggingCIdx < preset.clickAreas.size()) {
                ClickArea areaD = preset.clickAreas.get(draggingCIdx);
                class_310 mcD = class_310.method_1551();
                int sw = mcD.method_22683().method_4486(), sh = mcD.method_22683().method_4502();
                float cx, cy;
                // An area with an absolute anchor is placed against the screen and ignores the
                // popup. Any other area sits relative to the popup centre, with no companion
                // anchor bias.
                if (areaD.absoluteAnchor != null) {
                    String aa = areaD.absoluteAnchor.toUpperCase();
                    cx = (aa.contains("LEFT") ? 0f : aa.contains("RIGHT") ? sw : sw/2f) + areaD.x;
                    cy = (aa.contains("TOP")  ? 0f : aa.contains("BOTTOM") ? sh : sh/2f) + areaD.y;
                } else {
                    cx = msgBaseX() + msgAnimX() + areaD.x;
                    cy = msgBaseY() + msgAnimY() + areaD.y;
                }
                // The area's box is derived from its centre and outlined one pixel outside on
                // every side.
                int dax1=(int)(cx-areaD.width/2f), day1=(int)(cy-areaD.height/2f);
                g.method_49601(dax1-1, day1-1, (int)areaD.width+2, (int)areaD.height+2, 0xFFFF44FF);
                g.method_25294((int)cx-1,(int)cy-8,(int)cx+1,(int)cy+8,0xCCFF44FF);
                g.method_25294((int)cx-8,(int)cy-1,(int)cx+8,(int)cy+1,0xCCFF44FF);
            }
        }

        // Click areas overlay (LMB = drag, RMB = edit settings)
        if (previewMsg != null && preset.clickAreas != null && !preset.clickAreas.isEmpty()) {
            class_310 mc = class_310.method_1551();
            int sw = mc.method_22683().method_4486(), sh = mc.method_22683().method_4502();
            // Each area is drawn with a tint and outline by its visible flag: blue when visible,
            // orange when not. Its label is drawn at the top-left corner.
            for (int ai = 0; ai < preset.clickAreas.size(); ai++) {
                ClickArea area = preset.clickAreas.get(ai);
                float aCX, aCY;
                if (area.absoluteAnchor != null) {
                    String aa = area.absoluteAnchor.toUpperCase();
                    aCX = (aa.contains("LEFT") ? 0f : aa.contains("RIGHT") ? sw : sw/2f) + area.x;
                    aCY = (aa.contains("TOP")  ? 0f : aa.contains("BOTTOM") ? sh : sh/2f) + area.y;
                } else {
                    aCX = msgBaseX() + msgAnimX() + area.x;
                    aCY = msgBaseY() + msgAnimY() + area.y;
                }
                int ax1=(int)(aCX-area.width/2f), ay1=(int)(aCY-area.height/2f);
                int ax2=(int)(aCX+area.width/2f), ay2=(int)(aCY+area.height/2f);
                g.method_25294(ax1,ay1,ax2,ay2, area.visible ? 0x5500CCFF : 0x33FF6600);
                g.method_49601(ax1,ay1,ax2-ax1,ay2-ay1, area.visible ? 0xCC00AAFF : 0xCCFF8800);
                // Uses the area's label field, falling back to "#n" counted from 1.
                String aLabel = area.label != null ? area.label : ("#" + (ai+1));
                g.method_51433(field_22793, "§7"+aLabel, ax1+2, ay1+2, 0xFFFFFFFF, false);
            }
        }

        // Hover highlights — only when no drag is active and no panel is open
        if (previewMsg != null && !dragging && draggingCType < 0 && activePanel == null) {
            class_310 mcH = class_310.method_1551();
            int swH = mcH.method_22683().method_4486(), shH = mcH.method_22683().method_4502();
            // Popup body hover
            if (isOverPopup(mx, my)) {
                String anc = previewMsg.anchor != null ? previewMsg.anchor.name() : "CENTER_CENTER";
                float baseX = anc.contains("LEFT") ? 0f : anc.contains("RIGHT") ? swH : swH/2f;
                float baseY = anc.contains("TOP")  ? 0f : anc.contains("BOTTOM") ? shH : shH/2f;
                float[] posDelta = GuideScreenMessages.getMsgPositionDelta(previewMsg);
                float pdx = posDelta != null ? posDelta[0] : 0f;
                float pdy = posDelta != null ? posDelta[1] : 0f;
                float sx = baseX + msgAnimX() + pdx;
                float sy = baseY + msgAnimY() + pdy;
                g.method_49601((int)(sx - 56), (int)(sy - 30), 112, 60, 0xCC44AAFF);
            }
            // Click area hover
            if (preset.clickAreas != null) {
                // Scanning from the last area and stopping at the first hit highlights only the
                // top-most one, the same one a press would pick.
                for (int i = preset.clickAreas.size() - 1; i >= 0; i--) {
                    if (isOverClickArea(mx, my, i)) {
                        ClickArea aH = preset.clickAreas.get(i);
                        float hCX, hCY;
                        if (aH.absoluteAnchor != null) {
                            String aa = aH.absoluteAnchor.toUpperCase();
                            hCX = (aa.contains("LEFT") ? 0f : aa.contains("RIGHT") ? swH : swH/2f) + aH.x;
                            hCY = (aa.contains("TOP")  ? 0f : aa.contains("BOTTOM") ? shH : shH/2f) + aH.y;
                        } else {
                            hCX = msgBaseX() + msgAnimX() + aH.x;
                            hCY = msgBaseY() + msgAnimY() + aH.y;
                        }
                        int hax1=(int)(hCX-aH.width/2f), hay1=(int)(hCY-aH.height/2f);
                        g.method_49601(hax1-2, hay1-2, (int)aH.width+4, (int)aH.height+4, 0xCCFF44FF);
                        break;
                    }
                }
            }
            // Texture hover
            for (int i = preset.companionTextures.size() - 1; i >= 0; i--) {
                if (isOverCompanionTexture(mx, my, i)) {
                    TextureDef dH = preset.companionTextures.get(i);
                    float hCX = msgBaseX() + msgAnimX() + cBiasX(dH.anchor) + dH.x;
                    float hCY = msgBaseY() + msgAnimY() + cBiasY(dH.anchor) + dH.y;
                    // The texture outline is 2 pixels outside its drawn size; the hit box itself
                    // is padded by 6.
                    g.method_49601((int)(hCX - dH.width/2f)-2, (int)(hCY - dH.height/2f)-2, (int)dH.width+4, (int)dH.height+4, 0xCCFFAA44);
                    break;
                }
            }
            // Item hover
            for (int i = preset.companionItems.size() - 1; i >= 0; i--) {
                if (isOverCompanionItem(mx, my, i)) {
                    CompanionItemDef dH = preset.companionItems.get(i);
                    float hCX = msgBaseX() + msgAnimX() + cBiasX(dH.anchor) + dH.offsetX;
                    float hCY = msgBaseY() + msgAnimY() + cBiasY(dH.anchor) + dH.offsetY;
                    // The outline follows a 16-pixel item scaled by scale, so scale 2 gives half =
                    // 16.
                    float half = 8f * dH.scale;
                    g.method_49601((int)(hCX - half) - 2, (int)(hCY - half) - 2, (int)(half*2) + 4, (int)(half*2) + 4, 0xCCFFAA44);
                    break;
                }
            }
        }

        // Pops the 500 translation before the keybinds and tooltip layers push their own.
        g.method_51448().method_22909();

        // Keybinds overlay tooltip
        if (showKeybindsTooltip) {
            g.method_51448().method_22903();
            g.method_51448().method_46416(0, 0, 600);
            int kx = 4, ky = 30, kw = 270;
            String[] kLines = {
                "§e⌨ Dev Mode Keys",
                "§7LMB + Drag     §fMove popup / companion / area",
                "§7Shift + Drag   §fHorizontal-lock",
                "§7Ctrl + Drag    §fVertical-lock",
                "§7RMB on element §fOpen properties",
                "§7Esc            §fClose panel or exit dev mode",
                "§7◄ ►             §fCycle through presets",
            };
            // With seven lines, kh = 6 + 70 + 6 = 82, so the box spans (4, 30) to (274, 112).
            int kh = 6 + kLines.length * 10 + 6;
            g.method_25294(kx, ky, kx + kw, ky + kh, 0xEE040412);
            g.method_49601(kx, ky, kw, kh, 0xFF4444AA);
            int lly = ky + 6;
            // Lines are drawn 10 pixels apart, starting 6 pixels below the box top.
            for (String line : kLines) { g.method_51433(field_22793, line, kx + 6, lly, 0xFFFFFFFF, false); lly += 10; }
            g.method_51448().method_22909();
        }

        // Fancy tooltip on top of all content
        if (!devBtnTooltips.isEmpty()) {
            g.method_51448().method_22903();
            // z 650 keeps tooltips above the keybinds box at 600.
            g.method_51448().method_46416(0, 0, 650);
            for (var e : devBtnTooltips.entrySet()) {
                class_339 w = e.getKey();
                // Only visible, hovered widgets count, and the first match stops the loop. The
                // regex removes each "§" together with the character after it, so "§ePop" becomes
                // "Pop".
                if (w.field_22764 && w.method_25405(mx, my)) {
                    FancyTooltipRenderer.render(g, field_22793,
                        new FancyTooltipRenderer.Data(FancyTooltipRenderer.Style.GENERAL,
                            w.method_25369().getString().replaceAll("§.", ""), e.getValue()),
                        mx, my, field_22789, field_22790);
                    break;
                }
            }
            g.method_51448().method_22909();
        }
    }

    // ── Input ─────────────────────────────────────────────────────────────────

    @Override
    public boolean method_25402(double mx, double my, int button) {
        // Let the panel's dropdowns/buttons consume the click before anything else
        if (activePanel != null && button == 0) {
            // With the left button, open dropdowns take the click first, then the close button,
            // before anything in the scene.
            if (activePanel.handleDropdownClick(mx, my, button)) return true;
            if (activePanel.isOverCloseButton(mx, my)) { closePanel(); return true; }
        }

        // RMB: open properties panels for click areas, companions, or popup
        if (button == 1 && previewMsg != null) {
            // Check click areas first (top-most / last in list)
            if ((dragMode == 0 || dragMode == 3) && preset.clickAreas != null) {
                // The right button checks areas, then textures, then items, then the popup body,
                // each allowed only in the matching drag mode. Lists are scanned from last to
                // first so the top-most element wins.
                for (int i = preset.clickAreas.size() - 1; i >= 0; i--) {
                    if (isOverClickArea(mx, my, i)) { openClickAreaEditor(i); return true; }
                }
            }
            // Then companions
            if (dragMode == 0 || dragMode == 2) {
                for (int i = preset.companionTextures.size() - 1; i >= 0; i--) {
                    if (isOverCompanionTexture(mx, my, i)) {
                        // Opening a panel clears drags and runs the layout again, so the new panel
                        // appears at once.
                        openPanel(new DevTexPanel(preset.companionTextures.get(i)));
                        return true;
                    }
                }
                for (int i = preset.companionItems.size() - 1; i >= 0; i--) {
                    if (isOverCompanionItem(mx, my, i)) {
                        openPanel(new DevItemPanel(preset.companionItems.get(i)));
                        return true;
                    }
                }
            }
            // Then popup body → DevMsgPanel
            if ((dragMode == 0 || dragMode == 1) && isOverPopup(mx, my)) {
                // The popup body opens a panel for the whole preset rather than one element.
                openPanel(new DevMsgPanel(preset));
                return true;
            }
        }

        // Widgets get the click after the right-button panels but before any left-button drag can
        // start.
        if (super.method_25402(mx, my, button)) return true;
        // Only the left button starts drags, and only while a preview exists.
        if (button != 0 || previewMsg == null) return false;

        // LMB: start dragging a companion (check textures first)
        for (int i = preset.companionTextures.size() - 1; i >= 0; i--) {
            // The drag-mode test sits inside the loop, so a hovered texture outside the current
            // mode is skipped and the scan continues. On this button, textures and items are
            // checked before click areas.
            if (isOverCompanionTexture(mx, my, i) && (dragMode == 0 || dragMode == 2)) {
                draggingCType = 1; draggingCIdx = i;
                dragCStartMX = mx; dragCStartMY = my;
                TextureDef def = preset.companionTextures.get(i);
                dragCOrigX = def.x; dragCOrigY = def.y;
                return true;
            }
        }
        for (int i = preset.companionItems.size() - 1; i >= 0; i--) {
            if (isOverCompanionItem(mx, my, i) && (dragMode == 0 || dragMode == 2)) {
                draggingCType = 0; draggingCIdx = i;
                dragCStartMX = mx; dragCStartMY = my;
                CompanionItemDef def = preset.companionItems.get(i);
                dragCOrigX = def.offsetX; dragCOrigY = def.offsetY;
                return true;
            }
        }

        // LMB: drag click area
        if (preset.clickAreas != null) {
            for (int i = preset.clickAreas.size() - 1; i >= 0; i--) {
                if (isOverClickArea(mx, my, i) && (dragMode == 0 || dragMode == 3)) {
                    draggingCType = 2; draggingCIdx = i;
                    dragCStartMX = mx; dragCStartMY = my;
                    ClickArea area = preset.clickAreas.get(i);
                    dragCOrigX = area.x; dragCOrigY = area.y;
                    return true;
                }
            }
        }

        // LMB: drag popup body
        if ((dragMode == 0 || dragMode == 1) && isOverPopup(mx, my)) {
            // Records the press point and the delta already on the message, so the drag continues
            // from the popup's current place.
            dragging = true;
            dragStartMouseX = mx; dragStartMouseY = my;
            float[] existing = GuideScreenMessages.getMsgPositionDelta(previewMsg);
            dragStartPosDeltaX = existing != null ? existing[0] : 0;
            dragStartPosDeltaY = existing != null ? existing[1] : 0;
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25403(double mx, double my, int button, double ddx, double ddy) {
        // Companion drag
        if (draggingCType >= 0 && draggingCIdx >= 0) {
            // Displacement from the press point. For example, a press at (100, 50) and the mouse
            // now at (130, 45) give dx = 30 and dy = -5.
            float dx = (float)(mx - dragCStartMX);
            float dy = (float)(my - dragCStartMY);
            // method_25442 zeroes vertical movement and method_25441 zeroes horizontal movement,
            // matching the Shift and Ctrl locks listed in the class documentation.
            if (class_437.method_25442()) dy = 0f;
            if (class_437.method_25441()) dx = 0f;
            // The element's fields change on every event but nothing is saved yet. An out-of-range
            // index changes nothing, yet the event is still consumed.
            if (draggingCType == 1 && draggingCIdx < preset.companionTextures.size()) {
                TextureDef def = preset.companionTextures.get(draggingCIdx);
                def.x = dragCOrigX + dx;
                def.y = dragCOrigY + dy;
            } else if (draggingCType == 0 && draggingCIdx < preset.companionItems.size()) {
                CompanionItemDef def = preset.companionItems.get(draggingCIdx);
                def.offsetX = dragCOrigX + dx;
                def.offsetY = dragCOrigY + dy;
            } else if (draggingCType == 2 && preset.clickAreas != null
                    && draggingCIdx < preset.clickAreas.size()) {
                ClickArea area = preset.clickAreas.get(draggingCIdx);
                area.x = dragCOrigX + dx;
                area.y = dragCOrigY + dy;
            }
            return true;
        }
        // Popup drag
        if (dragging && previewMsg != null) {
            float dx = (float)(mx - dragStartMouseX);
            float dy = (float)(my - dragStartMouseY);
            if (class_437.method_25442()) dy = 0f;
            if (class_437.method_25441()) dx = 0f;
            // Only the message's delta moves during the drag; the preset is untouched until
            // release.
            GuideScreenMessages.storePositionDelta(previewMsg,
                dragStartPosDeltaX + dx, dragStartPosDeltaY + dy);
            return true;
        }
        return super.method_25403(mx, my, button, ddx, ddy);
    }

    @Override
    public boolean method_25406(double mx, double my, int button) {
        // Companion released — save and refresh
        if (draggingCType >= 0) {
            // Any button release ends a companion or area drag, then persists the preset and fires
            // the preview again.
            draggingCType = -1; draggingCIdx = -1;
            savePreset();
            firePreview();
            return true;
        }
        // Popup released
        if (dragging && previewMsg != null) {
            dragging = false;
            float dx = (float)(mx - dragStartMouseX);
            float dy = (float)(my - dragStartMouseY);
            // The new universal offset is the old offset plus the delta at press plus the
            // movement. For example, universal 10, a delta of 0 at press and a 25-pixel drag give
            // 35.
            currentUnivX = (preset.universalX != null ? preset.universalX : 0f) + dragStartPosDeltaX + dx;
            currentUnivY = (preset.universalY != null ? preset.universalY : 0f) + dragStartPosDeltaY + dy;
            // The delta is cleared because it now lives in the universal offset; keeping it would
            // count it twice on the next fire.
            GuideScreenMessages.clearPositionDelta(previewMsg);
            savePosition();
            firePreview();
            return true;
        }
        return super.method_25406(mx, my, button);
    }

    @Override
    public boolean method_25404(int key, int scancode, int mods) {
        if (key == 256) { // Escape
            // A first Escape closes an open panel; a second one leaves dev mode.
            if (activePanel != null) { closePanel(); return true; }
            field_22787.method_1507(returnScreen);
            return true;
        }
        return super.method_25404(key, scancode, mods);
    }

    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        // Let panel's dropdowns consume scroll first
        if (activePanel != null) {
            // Scroll is offered to the panel's dropdowns first. Anywhere else over the panel, the
            // panel moves by the sign of the scroll, so 2.5 gives 1 and -0.5 gives -1.
            if (activePanel.handleDropdownScroll(mx, my, sy)) return true;
            if (activePanel.isOverPanel(mx, my)) {
                activePanel.scroll((int) Math.signum(sy));
                return true;
            }
        }
        return super.method_25401(mx, my, sx, sy);
    }

    // ── Hit detection helpers ─────────────────────────────────────────────────

    /** Scaled-pixel X of the popup's anchor point plus the stored position delta (no animation). */
    private float msgBaseX() {
        // With no preview the result is 0. Otherwise the anchor's x on the scaled window plus the
        // stored delta. For example, BOTTOM_RIGHT on a window 400 wide with no delta gives 400.
        if (previewMsg == null) return 0f;
        class_310 mc = class_310.method_1551();
        String anc = previewMsg.anchor != null ? previewMsg.anchor.name() : "CENTER_CENTER";
        float bx = anc.contains("LEFT") ? 0f : anc.contains("RIGHT") ? mc.method_22683().method_4486() : mc.method_22683().method_4486() / 2f;
        float[] pd = GuideScreenMessages.getMsgPositionDelta(previewMsg);
        return bx + (pd != null ? pd[0] : 0f);
    }

    private float msgBaseY() {
        // The vertical twin of msgBaseX: TOP gives 0, BOTTOM the window height, otherwise half of
        // it.
        if (previewMsg == null) return 0f;
        class_310 mc = class_310.method_1551();
        String anc = previewMsg.anchor != null ? previewMsg.anchor.name() : "CENTER_CENTER";
        float by = anc.contains("TOP") ? 0f : anc.contains("BOTTOM") ? mc.method_22683().method_4502() : mc.method_22683().method_4502() / 2f;
        float[] pd = GuideScreenMessages.getMsgPositionDelta(previewMsg);
        return by + (pd != null ? pd[1] : 0f);
    }

    private void openClickAreaEditor(int idx) {
        // Ignores an index past the end of the list or a missing list.
        if (preset.clickAreas == null || idx >= preset.clickAreas.size()) return;
        openPanel(new DevClickAreaPanel(preset.clickAreas.get(idx)));
    }

    private boolean isOverClickArea(double mx, double my, int idx) {
        // Without a preview no area can be hit, even one with an absolute anchor.
        if (previewMsg == null || preset.clickAreas == null || idx >= preset.clickAreas.size()) return false;
        ClickArea area = preset.clickAreas.get(idx);
        class_310 mc = class_310.method_1551();
        int sw = mc.method_22683().method_4486(), sh = mc.method_22683().method_4502();
        float cx, cy;
        if (area.absoluteAnchor != null) {
            String aa = area.absoluteAnchor.toUpperCase();
            cx = (aa.contains("LEFT") ? 0f : aa.contains("RIGHT") ? sw : sw/2f) + area.x;
            cy = (aa.contains("TOP")  ? 0f : aa.contains("BOTTOM") ? sh : sh/2f) + area.y;
        } else {
            cx = msgBaseX() + msgAnimX() + area.x;
            cy = msgBaseY() + msgAnimY() + area.y;
        }
        // The test is inclusive on every edge. An area 40×20 centred at (200, 120) covers x
        // 180..220 and y 110..130.
        return mx >= cx - area.width / 2f && mx <= cx + area.width / 2f
            && my >= cy - area.height / 2f && my <= cy + area.height / 2f;
    }

    /**
     * Horizontal bias comes from the anchor code, in any letter case: "TL", "CL" and "BL" shift 52
     * left, "TR", "CR" and "BR" shift 52 right. Any other code, or null, gives 0.
     */
    private static float cBiasX(String anchor) {
        if (anchor == null) return 0f;
        String a = anchor.toUpperCase();
        if (a.equals("TL") || a.equals("CL") || a.equals("BL")) return -52f;
        if (a.equals("TR") || a.equals("CR") || a.equals("BR")) return  52f;
        return 0f;
    }

    /**
     * Vertical bias: codes ending in row T move up 24 and codes in row B move down 24. For
     * example, "TR" gives (52, -24) and "CC" gives (0, 0).
     */
    private static float cBiasY(String anchor) {
        if (anchor == null) return 0f;
        String a = anchor.toUpperCase();
        if (a.equals("TL") || a.equals("TC") || a.equals("TR")) return -24f;
        if (a.equals("BL") || a.equals("BC") || a.equals("BR"))  return  24f;
        return 0f;
    }

    private boolean isOverCompanionTexture(double mx, double my, int idx) {
        if (idx >= preset.companionTextures.size()) return false;
        TextureDef def = preset.companionTextures.get(idx);
        float cx = msgBaseX() + msgAnimX() + cBiasX(def.anchor) + def.x;
        float cy = msgBaseY() + msgAnimY() + cBiasY(def.anchor) + def.y;
        // The hit box is padded 6 pixels on each side, so a 32-pixel-wide texture is grabbable 22
        // pixels either side of its centre.
        float hw = def.width  / 2f + 6f;
        float hh = def.height / 2f + 6f;
        return mx >= cx - hw && mx <= cx + hw && my >= cy - hh && my <= cy + hh;
    }

    private boolean isOverCompanionItem(double mx, double my, int idx) {
        if (idx >= preset.companionItems.size()) return false;
        CompanionItemDef def = preset.companionItems.get(idx);
        // +6px padding makes small 16×16 items easier to grab
        float cx = msgBaseX() + msgAnimX() + cBiasX(def.anchor) + def.offsetX;
        float cy = msgBaseY() + msgAnimY() + cBiasY(def.anchor) + def.offsetY;
        // The item half size is 16 × scale / 2 plus 6, so scale 1 gives 14 and scale 2 gives 22.
        float half = (16f * def.scale) / 2f + 6f;
        return mx >= cx - half && mx <= cx + half && my >= cy - half && my <= cy + half;
    }

    private boolean isOverPopup(double mx, double my) {
        if (previewMsg == null) return false;
        class_310 mc = class_310.method_1551();
        // Compute absolute anchor position using the actual anchor string
        String anc = previewMsg.anchor != null ? previewMsg.anchor.name() : "CENTER_CENTER";
        float baseX = anc.contains("LEFT") ? 0f : anc.contains("RIGHT") ? mc.method_22683().method_4486() : mc.method_22683().method_4486() / 2f;
        float baseY = anc.contains("TOP")  ? 0f : anc.contains("BOTTOM") ? mc.method_22683().method_4502() : mc.method_22683().method_4502() / 2f;
        // Add stored position delta (offset) then animation offset to get current draw centre
        float[] posDelta = GuideScreenMessages.getMsgPositionDelta(previewMsg);
        float pdx = posDelta != null ? posDelta[0] : 0f;
        float pdy = posDelta != null ? posDelta[1] : 0f;
        float sx = baseX + msgAnimX() + pdx, sy = baseY + msgAnimY() + pdy;
        // A fixed 108×56 box around the draw centre, whatever the popup's real size.
        return mx >= sx - 54 && mx <= sx + 54 && my >= sy - 28 && my <= sy + 28;
    }

    private float msgAnimX() {
        if (previewMsg == null) return 0f;
        // Any exception while reading the keyframe, such as a null animation, yields 0 so hit
        // tests and overlays still work.
        try { return previewMsg.animation.getKeyframe().posX; } catch (Exception e) { return 0f; }
    }
    private float msgAnimY() {
        if (previewMsg == null) return 0f;
        try { return previewMsg.animation.getKeyframe().posY; } catch (Exception e) { return 0f; }
    }

    // ── Utility ───────────────────────────────────────────────────────────────

    private static String fmt(float v) { return String.format("%.1f", v); }

}
