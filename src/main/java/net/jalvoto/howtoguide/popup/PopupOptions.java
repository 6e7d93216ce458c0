package net.jalvoto.howtoguide.popup;

import net.minecraft.class_2487;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

import toni.immersivemessages.api.ImmersiveMessage;
import toni.immersivemessages.api.ObfuscateMode;
import toni.immersivemessages.api.TextAnchor;

/**
 * Simple class to hold per-popup display options loaded from NBT or programmatic calls.
 *
 * Static factory: {@link #defaults()} returns an empty options object that preserves
 * every preset/macro's hardcoded behaviour (all overrides are null).
 *
 * NBT FORMAT — keys read by {@link #fromNbt}:
 * <pre>{@code
 * {
 *   "color":             "#FFD700",   // or integer
 *   "size":              1.8,
 *   "subtitleSize":      0.9,
 *   "subtitleColor":     "#88FF88",   // or integer
 *   "subtitleBold":      true,
 *   "subtitleItalic":    false,
 *   "x":                 0.5,         // title X
 *   "y":                 0.1,         // title Y
 *   "sx":                0.5,         // subtitle X
 *   "sy":               -0.05,        // subtitle Y
 *   "wrap":              200,         // wrap width, ignored unless positive
 *   "anchor":            "CENTER_LEFT", // TextAnchor enum name
 *   "font":              "howtoguide:vault_ui", // ResourceLocation
 *   "subtitleFont":      "howtoguide:vault_ui", // font for subtitle only
 *   "rainbow":           true,
 *   "wave":              true,
 *   "shake":             true,
 *   "bold":              true,
 *   "italic":            false,
 *   "typewriter":        true,
 *   "noBackground":      true         // hide the background behind this popup
 * }
 * }</pre>
 *
 * All fields are optional; omitting a field leaves the preset default unchanged.
 */
public class PopupOptions {

    // ==================== Colors ====================
    /** Override title text color (RGB, e.g. 0xFFD700). null = leave preset default. */
    @Nullable public Integer colorOverride = null;
    /** Override title text size. null = leave preset default. */
    @Nullable public Float sizeOverride = null;

    /** Override subtitle (line 2) scale. null = leave preset default. */
    @Nullable public Float subtitleSizeOverride = null;
    /** Override subtitle (line 2) color. null = leave preset default. */
    @Nullable public Integer subtitleColorOverride = null;
    /** Whether the subtitle text is bold. Default false. */
    public boolean subtitleBold = false;
    /** Whether the subtitle text is italic. Default false. */
    public boolean subtitleItalic = false;

    // ==================== Positioning ====================
    /** Horizontal origin of the title text. null = caller's default. */
    @Nullable public Float xOverride = null;
    /** Vertical origin of the title text. null = preset default. */
    @Nullable public Float yOverride = null;
    /** Horizontal origin of the subtitle. null = same as x (aligned). */
    @Nullable public Float subtitleXOverride = null;
    /** Vertical origin of the subtitle. null = title y + stack offset. */
    @Nullable public Float subtitleYOverride = null;
    /** Universal X delta added on top of title/subtitle X positions. */
    @Nullable public Float universalXDelta = null;
    /** Universal Y delta added on top of title/subtitle Y positions. */
    @Nullable public Float universalYDelta = null;
    /** Anchor override, as a {@link TextAnchor} name. null = preset default. */
    @Nullable public String anchorOverride = null;
    /**
     * This flag is not read by fromNbt or apply.
     */
    public boolean randomPosition = false;

    // ==================== Rotation ====================
    /** Fixed rotation in degrees. null = no rotation. */
    @Nullable public Float rotationOverride = null;
    /** Whether a random rotation angle should be used. */
    public boolean randomRotation = false;

    // ==================== Wrapping ====================
    /** Override wrap width. null = preset default. */
    @Nullable public Integer wrapOverride = null;

    // ==================== Font ====================
    /** Override font ResourceLocation string (e.g. "howtoguide:vault_ui"). null = preset default. */
    @Nullable public String fontOverride = null;
    /** Override subtitle font. null = use fontOverride (or preset default). */
    @Nullable public String subtitleFontOverride = null;

    // ==================== Style Effects ====================
    public boolean rainbow       = false;
    public boolean wave          = false;
    public boolean shake         = false;
    public boolean bold          = false;
    public boolean italic        = false;
    /** Use typewriter (letter-by-letter reveal). */
    public boolean typewriter    = false;
    /**
     * Hide the background for this popup: the background color/border fields are not
     * applied, so the message floats with no rectangle behind the text.
     */
    public boolean noBackground  = false;

    /** Scramble the title text (ImmersiveMessages obfuscation). */
    public boolean obfuscate     = false;
    /** Obfuscation algorithm for the title text. */
    public String  obfuscateMode = "RANDOM";
    /** Scramble the subtitle text. */
    public boolean obfuscateSub  = false;
    /** Obfuscation algorithm for the subtitle text. */
    public String  obfuscateSubMode = "RANDOM";

    // ==================== Per-macro style-suppression flags ====================
    public boolean nativelyObfuscated     = false;  // title obfuscation already baked in; obfuscate flag is skipped
    public boolean nativelyObfuscatedSub  = false;  // same for subtitle
    public boolean suppressBuiltinWave    = false;
    public boolean suppressBuiltinRainbow = false;
    public boolean suppressBuiltinShake   = false;
    public boolean suppressBuiltinBold    = false;
    public boolean suppressBuiltinItalic  = false;

    /** Returns an options object with no overrides set. */
    public static PopupOptions defaults() {
        return new PopupOptions();
    }

    // ==================== Resolution helpers ====================
    /** Returns the Y override if set, otherwise {@code def}. */
    public float getY(float def) { return yOverride != null ? yOverride : def; }
    /** Returns the X override if set, otherwise {@code def}. */
    public float getX(float def) { return xOverride != null ? xOverride : def; }
    /** Returns subtitleX override if set, otherwise {@code titleX} (aligned horizontally). */
    public float getSubX(float titleX) { return subtitleXOverride != null ? subtitleXOverride : titleX; }
    /** Returns subtitleY override if set, otherwise {@code titleY + stackOffset}. */
    public float getSubY(float titleY, float stackOffset) {
        // With no override, this gives the title Y plus the gap. For example, titleY 0.1 with a
        // stack offset of 0.05 gives 0.15.
        return subtitleYOverride != null ? subtitleYOverride : titleY + stackOffset;
    }
    /** Returns subtitle font size override if set, otherwise {@code titleSize}. */
    public float getSubtitleSize(float titleSize) {
        return subtitleSizeOverride != null ? subtitleSizeOverride : titleSize;
    }

    // ==================== Effective accessors (include universal deltas) ====================
    /** Returns the title Y including the universal delta — use when creating the ImmersiveMessage. */
    public float getBakedY(float def) {
        float base = yOverride != null ? yOverride : def;
        // The delta is added even when the override is used, so it shifts both default and
        // overridden positions.
        return base + (universalYDelta != null ? universalYDelta : 0f);
    }
    /** Returns the title X including the universal X delta. */
    public float getBakedX(float def) {
        float base = xOverride != null ? xOverride : def;
        return base + (universalXDelta != null ? universalXDelta : 0f);
    }
    /**
     * Returns the subtitle X position (absolute, not a relative offset).
     * Defaults to title X when subtitleX is not set, then adds universalXDelta.
     */
    public float getBakedSubX(float titleDef) {
        float uxd = universalXDelta != null ? universalXDelta : 0f;
        // An explicit subtitle X still gets the universal delta, so it moves with the rest of the
        // popup.
        if (subtitleXOverride != null) return subtitleXOverride + uxd;
        // Returning here avoids adding the universal delta twice.
        return getBakedX(titleDef); // getBakedX already includes universalXDelta
    }
    /**
     * The default is returned unchanged; no override or delta applies.
     */
    public float getBakedSubOffset(float def) { return def; }

    // ==================== NBT / JSON loader ====================

    /**
     * Reads popup options from an NBT compound. Colors accept hex strings or integers;
     * boolean flags accept byte, short or int values.
     */
    public static PopupOptions fromNbt(class_2487 nbt) {
        PopupOptions opts = new PopupOptions();

        // Colors — accept StringTag ("#FFD700" or "0xFFD700"), or integer
        if (nbt.method_10573("color", 8)) {
            try {
                // Stripping "#" and "0x" lets "#FFD700", "0xFFD700" and "FFD700" all parse the
                // same. Parsing as long and casting to int keeps eight-digit ARGB values above
                // 0x7FFFFFFF, such as "FFFFD700", which would overflow Integer.parseInt.
                String s = nbt.method_10558("color").replace("#", "").replace("0x", "");
                // A malformed hex string throws before this assignment, so colorOverride stays
                // null and the preset color is kept.
                opts.colorOverride = (int) Long.parseLong(s, 16);
            } catch (NumberFormatException ignored) {}
        } else if (nbt.method_10573("color", 3)) {
            // Only an int tag is read here; a color stored as a byte, short or long tag is
            // ignored.
            opts.colorOverride = nbt.method_10550("color");
        }

        // Sizes
        if (nbt.method_10545("size")) {
            opts.sizeOverride = nbt.method_10583("size");
        }
        if (nbt.method_10545("subtitleSize")) {
            opts.subtitleSizeOverride = nbt.method_10583("subtitleSize");
        }

        // Positions
        if (nbt.method_10545("x")) opts.xOverride = nbt.method_10583("x");
        if (nbt.method_10545("y")) opts.yOverride = nbt.method_10583("y");
        // Subtitle positions use short keys: "sx" (subtitle X) and "sy" (subtitle Y).
        if (nbt.method_10545("sx")) {
            opts.subtitleXOverride = nbt.method_10583("sx");
        }
        if (nbt.method_10545("sy")) {
            opts.subtitleYOverride = nbt.method_10583("sy");
        }

        // Wrap
        if (nbt.method_10545("wrap")) {
            int w = nbt.method_10550("wrap");
            // Zero or negative widths leave wrapOverride null, so the preset wrap stays in force.
            if (w > 0) opts.wrapOverride = w;
        }

        // Fonts — StringTag only
        if (nbt.method_10573("font", 8)) {
            opts.fontOverride = nbt.method_10558("font");
        }
        if (nbt.method_10573("subtitleFont", 8)) {
            opts.subtitleFontOverride = nbt.method_10558("subtitleFont");
        }

        // Anchor
        if (nbt.method_10573("anchor", 8)) {
            // The name is upper-cased so "center_left" matches the TextAnchor constant; an unknown
            // name is dropped later, in apply.
            opts.anchorOverride = nbt.method_10558("anchor").toUpperCase();
        }

        // Subtitle color
        if (nbt.method_10573("subtitleColor", 8)) {
            try {
                String s = nbt.method_10558("subtitleColor").replace("#", "").replace("0x", "");
                // Same hex parsing as the title color: an unparsable value leaves
                // subtitleColorOverride null.
                opts.subtitleColorOverride = (int) Long.parseLong(s, 16);
            } catch (NumberFormatException ignored) {}
        } else if (nbt.method_10573("subtitleColor", 3)) {
            opts.subtitleColorOverride = nbt.method_10550("subtitleColor");
        }

        // Style booleans — accept TAG_BYTE, TAG_SHORT or TAG_INT (non-zero = true)
        opts.rainbow    = getBool(nbt, "rainbow");
        opts.wave       = getBool(nbt, "wave");
        opts.shake      = getBool(nbt, "shake");
        opts.bold       = getBool(nbt, "bold");
        opts.italic     = getBool(nbt, "italic");
        opts.subtitleBold   = getBool(nbt, "subtitleBold");
        opts.subtitleItalic = getBool(nbt, "subtitleItalic");
        opts.typewriter = getBool(nbt, "typewriter");
        opts.noBackground   = getBool(nbt, "noBackground");

        return opts;
    }

    /**
     * Reads a boolean from an NBT compound, handling TAG_BYTE, TAG_SHORT and TAG_INT;
     * any other tag type reads as false.
     */
    private static boolean getBool(class_2487 nbt, String key) {
        if (!nbt.method_10545(key)) return false;
        int type = nbt.method_10540(key);
        // Any tag type other than byte, short or int, such as a string "true", falls to false
        // rather than throwing.
        return switch (type) {
            case 1 -> nbt.method_10577(key);        // TAG_BYTE
            case 2 -> nbt.method_10568(key) != 0;   // TAG_SHORT
            case 3 -> nbt.method_10550(key) != 0;   // TAG_INT
            default -> false;
        };
    }

    /**
     * Apply these options as post-processors onto an existing message builder.
     * Called after the base preset has been constructed.
     *
     * @param msg the message to modify (builder pattern — modifications chain)
     * @return the same message for chaining
     */
    public ImmersiveMessage apply(ImmersiveMessage msg) {
        // Colors
        if (colorOverride != null)  msg.color(colorOverride);

        // Sizes
        if (sizeOverride != null)   msg.size(sizeOverride);

        // Wrap
        if (wrapOverride != null) {
            // The title is wrapped first; the subtitle then gets the same width so both lines
            // break at the same width.
            msg.wrap(wrapOverride);
            // Sync wrap to subtext so subtitle always matches the intended wrap width
            if (msg.subtext != null) msg.subtext.wrap(wrapOverride);
        }

        // Anchor
        if (anchorOverride != null) {
            try {
                // valueOf throws on an unknown name. The catch skips both the title and subtitle
                // anchor, so neither line changes.
                TextAnchor anchor = TextAnchor.valueOf(anchorOverride);
                msg.anchor(anchor);
                // Keep subtext in sync with main text so alignment is consistent
                if (msg.subtext != null) msg.subtext.anchor(anchor);
            } catch (IllegalArgumentException ignored) {}
        }

        // Subtitle Y — apply absolute position
        // Include universalYDelta so it shifts with popup-wide offset.
        if (msg.subtext != null && subtitleYOverride != null) {
            float uyd = universalYDelta != null ? universalYDelta : 0f;
            // Subtitle Y is absolute, not an offset from the title. For example, sy -0.05 with a
            // universal Y delta of 0.1 gives 0.05.
            msg.subtext.y(subtitleYOverride + uyd);
        }

        // Subtitle X — apply absolute position, include universalXDelta
        if (msg.subtext != null && subtitleXOverride != null) {
            float uxd = universalXDelta != null ? universalXDelta : 0f;
            msg.subtext.x(subtitleXOverride + uxd);
        }

        // Style effects
        if (rainbow) msg.rainbow();
        if (wave)    msg.wave();
        if (shake)   msg.shake();
        // Bold and italic are merged into the existing style, so a font set earlier by the preset
        // stays.
        if (bold)    msg.style(s -> s.method_10982(true));
        if (italic)  msg.style(s -> s.method_10978(true));

        // Typewriter — a non-centered subtitle keeps the title on typewriter without sound;
        // a centered (or unaligned) subtitle gets the typewriter instead.
        if (typewriter) {
            if (msg.subtext != null) {
                TextAnchor subAlign = msg.subtext.align;
                // A null subtitle alignment counts as centered, so an unaligned subtitle takes the
                // typewriter.
                boolean isCenterCenter = (subAlign == TextAnchor.CENTER_CENTER || subAlign == null);
                if (!isCenterCenter) {
                    // The title types out without sound; the subtitle has no typewriter in this
                    // branch.
                    msg.typewriter(1.0f, false);
                } else {
                    // Here only the subtitle types, with sound, and the title appears at once.
                    msg.subtext.typewriter(1.0f, true);
                }
            } else {
                msg.typewriter(1.0f, true);
            }
        }

        // Subtitle styling
        if (msg.subtext != null) {
            if (subtitleColorOverride != null) msg.subtext.color(subtitleColorOverride);
            if (subtitleSizeOverride != null)  msg.subtext.size(subtitleSizeOverride);
            if (subtitleBold)   msg.subtext.style(s -> s.method_10982(true));
            if (subtitleItalic) msg.subtext.style(s -> s.method_10978(true));
            // Wave/shake cascade to the subtitle so they affect both lines.
            if (wave)       msg.subtext.wave();
            if (shake)      msg.subtext.shake();
        }

        // Fonts
        if (fontOverride != null && !fontOverride.isBlank()) {
            try {
                // An invalid resource location throws. The catch leaves both the title and
                // subtitle fonts unchanged.
                class_2960 fontLoc = class_2960.method_60654(fontOverride);
                msg.style(s -> s.method_27704(fontLoc));
                // Subtitle uses the same font unless it has its own override
                if (subtitleFontOverride == null && msg.subtext != null) {
                    msg.subtext.style(s -> s.method_27704(fontLoc));
                }
            } catch (Exception ignored) {}
        }
        // This runs after the title-font block, so a subtitle font override always replaces the
        // shared font on the subtitle.
        if (subtitleFontOverride != null && !subtitleFontOverride.isBlank() && msg.subtext != null) {
            try {
                class_2960 subFontLoc = class_2960.method_60654(subtitleFontOverride);
                msg.subtext.style(s -> s.method_27704(subFontLoc));
            } catch (Exception ignored) {}
        }

        // Background visibility — track messages that render without a background
        if (noBackground) GuidePresets.NO_BG_SET.add(msg);

        // Obfuscation — apply only if macro doesn't already have it baked in
        if (obfuscate && !nativelyObfuscated) {
            ObfuscateMode oMode;
            try { oMode = ObfuscateMode.valueOf(obfuscateMode); }
            catch (Exception e) { oMode = ObfuscateMode.RANDOM; }
            msg.obfuscate(oMode, 0.5f);
        }
        if (obfuscateSub && !nativelyObfuscatedSub && msg.subtext != null) {
            ObfuscateMode oMode;
            try { oMode = ObfuscateMode.valueOf(obfuscateSubMode); }
            catch (Exception e) { oMode = ObfuscateMode.RANDOM; }
            msg.subtext.obfuscate(oMode, 0.5f);
        }

        return msg;
    }
}
