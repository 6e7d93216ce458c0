package net.jalvoto.howtoguide.popup;

import toni.immersivemessages.api.ImmersiveMessage;

/**
 * Template that makes making presets easier! So much less boilerplate and easier maintainance
 */
public final class PresetMaker {

    // ==================== Shared constants ====================
    public static final String VAULT_FONT = "howtoguide:vault_ui";

    // Background colors
    public static final int BG_QUEST      = 0xF00A0020, BG_COMPLETE   = 0xF0100800;
    /**
     * Backgrounds are ARGB, so the top byte sets the alpha. C8 gives a more translucent panel than
     * F0.
     */
    public static final int BG_LORE       = 0xC8040012, BG_WARNING    = 0xF01C0000;
    public static final int BG_HINT       = 0xCC001518, BG_NPC        = 0xEE080604;
    public static final int BG_ITEM       = 0xF0120A00, BG_OBJECTIVE  = 0xCC001405;
    public static final int BG_SCROLL     = 0xF00E0800, BG_GUIDE      = 0xCC000C1A;

    // Border colors — top and bottom
    public static final int BDR_QUEST_T   = 0xFF9B59B6, BDR_QUEST_B   = 0xFF5B2C6F;
    public static final int BDR_LORE_T    = 0xFF6C3483, BDR_LORE_B    = 0xFF3D1A56;
    public static final int BDR_WARNING_T = 0xFFE74C3C, BDR_WARNING_B = 0xFF7B241C;
    public static final int BDR_HINT_T    = 0xFF1ABC9C, BDR_HINT_B    = 0xFF0E6655;
    public static final int BDR_NPC_T     = 0xFF5D4037, BDR_NPC_B     = 0xFF2D1B0E;
    public static final int BDR_ITEM_T    = 0xFFFFD700, BDR_ITEM_B    = 0xFF7D6608;
    public static final int BDR_OBJECTIVE_T = 0xFF27AE60, BDR_OBJECTIVE_B = 0xFF14602F;
    public static final int BDR_SCROLL_T  = 0xFFD4A017, BDR_SCROLL_B  = 0xFF7D5E08;
    public static final int BDR_GUIDE_T   = 0xFF3B82F6, BDR_GUIDE_B   = 0xFF1D4ED8;

    // Text colors
    public static final int CLR_GOLD      = 0x00F0C030;
    /**
     * Text colors leave the alpha byte at zero, so they are plain RGB values.
     */
    public static final int CLR_GREEN     = 0x0027AE60;
    public static final int CLR_PURPLE    = 0x00A569BD;
    public static final int CLR_RED       = 0x00FF4444;
    public static final int CLR_CYAN      = 0x0017A589;
    public static final int CLR_SILVER    = 0x00CBD5E1;
    public static final int CLR_AMBER     = 0x00D4A017;
    public static final int CLR_WHITE     = 0x00F1F5F9;
    public static final int CLR_PARCHMENT = 0x00DFD1A0;
    public static final int CLR_SKY       = 0x0060A5FA;

    private PresetMaker() {}

    /** Creates a base message builder with the standard font and no-shadow style. */
    public static ImmersiveMessage baseMsg(float duration, String title) {
        // Every preset starts from the vault font with no shadow; PopupOptions can replace the
        // font later.
        return ImmersiveMessage.builder(duration, title).font(VAULT_FONT).shadow(false);
    }

    /**
     * Applies the standard background and borders to a message,
     * unless {@code opts.noBackground} is true.
     */
    public static void applyBg(ImmersiveMessage msg, PopupOptions opts, int bg,
                               int bdrT, int bdrB) {
        // Without background() the color and border setters are skipped, so no rectangle is drawn.
        if (!opts.noBackground) {
            msg.background()
               .backgroundColor(bg)
               .borderTopColor(bdrT)
               .borderBottomColor(bdrB);
        }
    }

    /**
     * Configures a subtitle message: registers it in SUBTITLE_SET,
     * then applies colour, size, bold, italic, and font from {@code opts}.
     */
    public static void applySubOpts(ImmersiveMessage sub, PopupOptions opts) {
        // Registration happens first and always, even when no option below changes the subtitle.
        GuidePresets.SUBTITLE_SET.add(sub);
        if (opts.subtitleColorOverride != null) sub.color(opts.subtitleColorOverride);
        if (opts.subtitleSizeOverride  != null) sub.size(opts.subtitleSizeOverride);
        if (opts.subtitleBold)   sub.style(s -> s.method_10982(true));
        if (opts.subtitleItalic) sub.style(s -> s.method_10978(true));

        // A subtitle font override wins; otherwise the title font override applies. A blank string
        // sets no font.
        String effectiveFont = opts.subtitleFontOverride != null
                ? opts.subtitleFontOverride : opts.fontOverride;
        if (effectiveFont != null && !effectiveFont.isBlank()) {
            sub.font(effectiveFont);
        }
    }

    /**
     * Estimates how many screen-lines the wrapped title occupies
     * and returns the Y-gap needed before the subtitle renders.
     */
    public static float subOffset(String titleText, int wrapWidth, float titleScale) {
        // Formatting codes ("§" plus one character) are removed so they don't count toward the
        // width.
        String clean = titleText.replaceAll("§.", "");
        // Splits on real newlines and on a literal backslash-n that is not itself escaped. The -1
        // keeps empty trailing parts, so each still counts as one line.
        String[] parts = clean.split("\n|(?<!\\\\)\\\\n", -1);
        // A zero or negative wrap width is treated as 1000 pixels.
        int effectiveWrap = (wrapWidth > 0) ? wrapWidth : 1000;
        int totalLines = 0;
        for (String part : parts) {
            // The width estimate is 5 pixels per character, with a minimum of 1 so empty lines
            // still count.
            int px = Math.max(1, part.trim().length() * 5);
            totalLines += Math.max(1, (int) Math.ceil((double) px / effectiveWrap));
        }
        // Guards against a zero line count; split always returns at least one part.
        if (totalLines < 1) totalLines = 1;
        // Each line takes 9 × scale + 2, halved, plus a fixed 8. For example, 2 lines at scale 1.0
        // give 2 × 11 / 2 + 8 = 19.
        return totalLines * (9f * titleScale + 2f) / 2.0f + 8f;
    }
}
