package net.jalvoto.howtoguide.config;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.jalvoto.howtoguide.popup.GuidePopupType;
import net.jalvoto.howtoguide.popup.PopupOptions;

import org.jetbrains.annotations.Nullable;

/**
 * A user-made popup preset, stored in {@code <minecraft>/config/howtoguide/custom_presets.json}
 * through {@link PresetConfigManager}. Null fields fall back to the base type's defaults.
 */
public class CustomPreset {

    private static final Gson GSON = new Gson();

    // ── Identity and base ─────────────────────────────────────────────────────
    /** Stable identity; every new preset gets its own. */
    public String id = UUID.randomUUID().toString();
    /**
     * Follow-ups store this name. Renaming a preset leaves them pointing at the old name, and fire
     * then tries it only as an id.
     */
    public String displayName = "New Preset";
    /** A {@link GuidePopupType} id. */
    @Nullable public String baseType;
    /** "hud", "screen" or "all". */
    public String mode = "hud";
    /** Seconds; 0 = 5 seconds, negative = endless. */
    public float duration = 0f;
    @Nullable public String title = "Title";
    @Nullable public String subtitle = "";

    // ── Text style ────────────────────────────────────────────────────────────
    /** "#RRGGBB" or "#AARRGGBB". */
    @Nullable public String colorHex;
    @Nullable public String subtitleColorHex;
    @Nullable public Float size;
    @Nullable public Float subtitleSize;
    /** Font id, e.g. "howtoguide:vault_ui". */
    @Nullable public String font;
    /** null = same as the title font. */
    @Nullable public String subtitleFont;

    // ── Position (null = type default) ────────────────────────────────────────
    @Nullable public Float x;
    @Nullable public Float y;
    @Nullable public Float subtitleX;
    @Nullable public Float subtitleY;
    /** Offset moving the whole popup, set by dragging it in Dev Mode. */
    @Nullable public Float universalX;
    @Nullable public Float universalY;
    /** null or not positive = the type's wrap width. */
    @Nullable public Integer wrap;
    /** A {@link toni.immersivemessages.api.TextAnchor} name. */
    @Nullable public String anchor;

    // ── Style flags ───────────────────────────────────────────────────────────
    public boolean bold;
    public boolean italic;
    public boolean wave;
    public boolean rainbow;
    public boolean shake;
    public boolean subtitleBold;
    public boolean subtitleItalic;
    public boolean typewriter;
    public boolean noBackground;
    public boolean obfuscate;
    public String  obfuscateMode = "RANDOM";
    public boolean obfuscateSub;
    public String  obfuscateSubMode = "RANDOM";
    /** Set when the base type forces a style on and the user turned it off. */
    public boolean suppressBold;
    public boolean suppressItalic;
    public boolean suppressWave;
    public boolean suppressRainbow;
    public boolean suppressShake;

    // ── Behaviour ─────────────────────────────────────────────────────────────
    public boolean randomPosition;
    /** Degrees; 0 = none. */
    public float   rotation = 0f;
    public boolean randomRotation;
    public int     zLayer = 0;
    /** Screen mode: how many screen changes the popup survives. */
    public int     persistScreenChanges = 0;

    // ── Sequencing ────────────────────────────────────────────────────────────
    /** Display names of the presets fired when this one ends; "" = none. */
    public List<String>  triggerAfterNames = new ArrayList<>();
    /** Seconds. */
    public float         triggerAfterDelay = 0f;
    /** Parallel to triggerAfterNames: fire at the next screen change instead. */
    public List<Boolean> triggerOnScreenChange = new ArrayList<>();

    // ── Sound ─────────────────────────────────────────────────────────────────
    @Nullable public String triggerSoundId;
    public float triggerSoundVolume = 1.0f;
    public float triggerSoundPitch  = 1.0f;

    // ── Companions and click areas ────────────────────────────────────────────
    public List<CompanionItemDef> companionItems    = new ArrayList<>();
    public List<TextureDef>       companionTextures = new ArrayList<>();
    public List<ClickArea>        clickAreas        = new ArrayList<>();

    // ── Methods ───────────────────────────────────────────────────────────────

    public GuidePopupType getType() { return GuidePopupType.fromId(baseType); }

    public boolean isScreenMode() { return "screen".equalsIgnoreCase(mode); }

    public boolean isAllMode() { return "all".equalsIgnoreCase(mode); }

    /** A deep copy, id and name included; nothing mutable is shared with this preset. */
    public CustomPreset duplicate() {
        // Goes through JSON, so transient fields such as ClickArea.triggerCount come back as 0.
        // The copy keeps the same id, so a caller that needs a separate preset must assign a new
        // one.
        return GSON.fromJson(GSON.toJson(this), CustomPreset.class);
    }

    /** Builds fresh popup options from this preset's fields. */
    public PopupOptions toPopupOptions() {
        PopupOptions o = new PopupOptions();
        o.colorOverride         = parseHex(colorHex);
        o.subtitleColorOverride = parseHex(subtitleColorHex);
        o.sizeOverride          = size;
        o.subtitleSizeOverride  = subtitleSize;
        o.xOverride             = x;
        o.yOverride             = y;
        o.subtitleXOverride     = subtitleX;
        o.subtitleYOverride     = subtitleY;
        o.universalXDelta       = universalX;
        o.universalYDelta       = universalY;
        // Zero or a negative wrap means no override.
        o.wrapOverride          = wrap != null && wrap > 0 ? wrap : null;
        // Uppercased to match TextAnchor constant names: "top_left" becomes "TOP_LEFT". A blank
        // value means no override.
        o.anchorOverride        = anchor != null && !anchor.isBlank() ? anchor.toUpperCase() : null;
        o.fontOverride          = font;
        o.subtitleFontOverride  = subtitleFont;
        o.bold                  = bold;
        o.italic                = italic;
        o.wave                  = wave;
        o.rainbow               = rainbow;
        o.shake                 = shake;
        o.subtitleBold          = subtitleBold;
        o.subtitleItalic        = subtitleItalic;
        o.typewriter            = typewriter;
        o.noBackground          = noBackground;
        o.obfuscate             = obfuscate;
        // A null mode read from JSON falls back to RANDOM.
        o.obfuscateMode         = obfuscateMode != null ? obfuscateMode : "RANDOM";
        o.obfuscateSub          = obfuscateSub;
        o.obfuscateSubMode      = obfuscateSubMode != null ? obfuscateSubMode : "RANDOM";
        o.suppressBuiltinBold    = suppressBold;
        o.suppressBuiltinItalic  = suppressItalic;
        o.suppressBuiltinWave    = suppressWave;
        o.suppressBuiltinRainbow = suppressRainbow;
        o.suppressBuiltinShake   = suppressShake;
        // Zero means no override, so an explicit 0 cannot replace the base type's rotation.
        o.rotationOverride      = rotation != 0f ? rotation : null;
        o.randomRotation        = randomRotation;
        o.randomPosition        = randomPosition;
        return o;
    }

    /** "#FFD700", "0xFFD700" or "FFD700" (eight digits keep the alpha); blank or invalid gives null. */
    @Nullable
    private static Integer parseHex(@Nullable String hex) {
        if (hex == null || hex.isBlank()) return null;
        try {
            // Parsed as a long so that eight digits above 7FFFFFFF fit. The cast keeps the low 32
            // bits: "FF000000" becomes -16777216 with alpha FF. Six digits leave the alpha byte at
            // 0.
            return (int) Long.parseLong(hex.trim().replace("#", "").replace("0x", ""), 16);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
