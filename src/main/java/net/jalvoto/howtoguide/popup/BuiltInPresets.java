/*
 * Builds ImmersiveMessage popups for eleven named presets, each a static method taking a duration,
 * a title, a subtitle and a PopupOptions. Every method follows the same path: PresetMaker.baseMsg
 * starts the title message, and the preset chains its anchor, position, wrap width, size,
 * animations and colour onto it. Most presets then add a background, and a subtitle is attached as
 * subtext only when it is not blank. Position, subtitle size and subtitle offset go through the
 * opts getters, with the preset's own value as the default, and opts.apply is called last on the
 * finished message. The same PopupOptions object is read by both the title chain and the subtitle
 * lambda.
 */
package net.jalvoto.howtoguide.popup;

import toni.immersivemessages.api.ImmersiveMessage;
import toni.immersivemessages.api.ObfuscateMode;
import toni.immersivemessages.api.TextAnchor;

/**
 * Pre-designed popup styles. Each handles title + optional subtitle
 * with baseline x/y values and a styled background.
 *
 * Subtitle font uses {@code howtoguide:vault_ui}.
 */
public final class BuiltInPresets {

    /**
     * Font id given to every subtitle through sub.font; the title chains in this class set no
     * font, so theirs comes from whatever PresetMaker.baseMsg sets up.
     */
    private static final String FONT = "howtoguide:vault_ui";

    /**
     * Private so the class, which only holds static preset methods, cannot be instantiated.
     */
    private BuiltInPresets() {
    }

    /**
     * Centred gold title with default x 0 and y -22, wrapped at 230 and scaled 1.10, sliding up in
     * and down out while waving. The locals w and s are reused below, so the subtitle wraps at the
     * same width and its offset is measured at the title's size.
     */
    public static ImmersiveMessage questStart(float duration, String title, String subtitle, PopupOptions opts) {
        int w = 230;
        float s = 1.10f;
        ImmersiveMessage main = PresetMaker.baseMsg(duration, title)
                .anchor(TextAnchor.CENTER_CENTER).align(TextAnchor.CENTER_CENTER)
                .x(opts.getBakedX(0f)).y(opts.getBakedY(-22f)).wrap(w).size(s)
                .slideUp(0.4f).slideOutDown(0.4f).fadeIn(0.5f).fadeOut(0.5f)
                .wave(3.0f, 1.5f).color(PresetMaker.CLR_GOLD).style(st -> st.method_10982(true));
        // Passes the quest background, top-border and bottom-border colours to PresetMaker.applyBg
        // together with opts, so applyBg sees the caller's options when it paints the frame.
        PresetMaker.applyBg(main, opts, PresetMaker.BG_QUEST, PresetMaker.BDR_QUEST_T, PresetMaker.BDR_QUEST_B);

        // A blank subtitle (empty or whitespace only) adds no subtext at all; a null subtitle
        // throws NullPointerException here, so callers pass an empty string for none.
        if (!subtitle.isBlank()) {
            // The offset is computed from the title text, the wrap width and the size the title
            // will use: if opts.sizeOverride holds 1.5, that value is used instead of 1.10.
            float off = PresetMaker.subOffset(title, w, opts.sizeOverride != null ? opts.sizeOverride.floatValue() : s);
            // opts.getBakedSubOffset receives the computed offset as its default. The lambda then
            // configures the subtitle message, and 0.4 is the first subtext argument for this
            // preset.
            main.subtext(0.4f, subtitle, opts.getBakedSubOffset(off), sub -> {
                sub.font(FONT).anchor(TextAnchor.CENTER_CENTER).align(TextAnchor.CENTER_CENTER).x(opts.getBakedSubX(0f)).wrap(w)
                        .size(opts.getSubtitleSize(0.88f)).shadow(false).slideRight(0.35f).slideOutDown(0.4f)
                        .fadeIn(0.5f).fadeOut(0.5f).color(PresetMaker.CLR_WHITE);
                // Called after the preset's own chain, so whatever applySubOpts sets on the
                // subtitle is applied after the preset's values.
                PresetMaker.applySubOpts(sub, opts);
            });
        }
        // Runs after the background and subtitle are attached, so the options see the complete
        // message; its return value, not main, is what the caller receives.
        return opts.apply(main);
    }

    /**
     * Green title scaled 1.15 with default y -20, adding rainbow and a stronger wave (5.0, 2.5)
     * than questStart.
     */
    public static ImmersiveMessage questComplete(float duration, String title, String subtitle, PopupOptions opts) {
        int w = 230;
        float s = 1.15f;
        ImmersiveMessage main = PresetMaker.baseMsg(duration, title)
                .anchor(TextAnchor.CENTER_CENTER).align(TextAnchor.CENTER_CENTER)
                .x(opts.getBakedX(0f)).y(opts.getBakedY(-20f)).wrap(w).size(s).rainbow(1.5f).slideUp(0.5f)
                .slideOutDown(0.35f).fadeIn(0.5f).fadeOut(0.4f).wave(5.0f, 2.5f).color(PresetMaker.CLR_GREEN)
                .style(st -> st.method_10982(true));
        // Unlike the applyBg presets, this sets only a background colour with no border colours,
        // and it skips even that when opts.noBackground is true.
        if (!opts.noBackground) main.background().backgroundColor(PresetMaker.BG_COMPLETE);

        if (!subtitle.isBlank()) {
            float off = PresetMaker.subOffset(title, w, opts.sizeOverride != null ? opts.sizeOverride.floatValue() : s);
            // Subtitle uses 0 as its first subtext argument and repeats the title's slide and fade
            // timings, so both lines move together.
            main.subtext(0f, subtitle, opts.getBakedSubOffset(off), sub -> {
                sub.font(FONT).anchor(TextAnchor.CENTER_CENTER).align(TextAnchor.CENTER_CENTER).x(opts.getBakedSubX(0f)).wrap(w)
                        .size(opts.getSubtitleSize(0.88f)).shadow(false).slideUp(0.5f).slideOutDown(0.35f)
                        .fadeIn(0.5f).fadeOut(0.4f).wave(5.0f, 1.5f).color(PresetMaker.CLR_WHITE);
                PresetMaker.applySubOpts(sub, opts);
            });
        }
        return opts.apply(main);
    }

    /**
     * Purple title at 0.95 with slow 0.9 second fades, wrapped at 250; its style gets
     * method_10978(true) instead of the method_10982 used by the quest presets.
     */
    public static ImmersiveMessage loreDiscovery(float duration, String title, String subtitle, PopupOptions opts) {
        int w = 250;
        float s = 0.95f;
        ImmersiveMessage main = PresetMaker.baseMsg(duration, title)
                .anchor(TextAnchor.CENTER_CENTER).align(TextAnchor.CENTER_CENTER)
                .x(opts.getBakedX(0f)).y(opts.getBakedY(-18f)).wrap(w).size(s).fadeIn(0.9f).fadeOut(0.9f).wave(2.5f, 1.0f)
                .color(PresetMaker.CLR_PURPLE).style(st -> st.method_10978(true));
        if (!opts.obfuscate) main.obfuscate(ObfuscateMode.LEFT, 0.65f);
        PresetMaker.applyBg(main, opts, PresetMaker.BG_LORE, PresetMaker.BDR_LORE_T, PresetMaker.BDR_LORE_B);

        if (!subtitle.isBlank()) {
            float off = PresetMaker.subOffset(title, w, opts.sizeOverride != null ? opts.sizeOverride.floatValue() : s);
            // The subtitle's first subtext argument is 1.2, the largest of any preset, and it
            // defaults to silver text at size 0.80.
            main.subtext(1.2f, subtitle, opts.getBakedSubOffset(off), sub -> {
                sub.font(FONT).anchor(TextAnchor.CENTER_CENTER).align(TextAnchor.CENTER_CENTER).x(opts.getBakedSubX(0f)).wrap(w)
                        .size(opts.getSubtitleSize(0.80f)).shadow(false).fadeIn(0.7f).fadeOut(0.7f)
                        .color(PresetMaker.CLR_SILVER).style(st -> st.method_10978(true));
                PresetMaker.applySubOpts(sub, opts);
            });
        }
        return opts.apply(main);
    }

    /**
     * Red title anchored TOP_CENTER with default y 10, short 0.15 to 0.25 second slides and fades,
     * and a shake of (90, 0.7).
     */
    public static ImmersiveMessage warning(float duration, String title, String subtitle, PopupOptions opts) {
        int w = 210;
        float s = 1.05f;
        ImmersiveMessage main = PresetMaker.baseMsg(duration, title)
                .anchor(TextAnchor.TOP_CENTER).align(TextAnchor.CENTER_CENTER)
                .x(opts.getBakedX(0f)).y(opts.getBakedY(10f)).wrap(w).size(s).slideDown(0.15f).slideOutUp(0.20f)
                .fadeIn(0.15f).fadeOut(0.25f).shake(90f, 0.7f).color(PresetMaker.CLR_RED)
                .style(st -> st.method_10982(true));
        PresetMaker.applyBg(main, opts, PresetMaker.BG_WARNING, PresetMaker.BDR_WARNING_T, PresetMaker.BDR_WARNING_B);

        if (!subtitle.isBlank()) {
            float off = PresetMaker.subOffset(title, w, opts.sizeOverride != null ? opts.sizeOverride.floatValue() : s);
            main.subtext(0f, subtitle, opts.getBakedSubOffset(off), sub -> {
                // The subtitle keeps the TOP_CENTER anchor and the same shake and timings, so it
                // is positioned and moves like the title.
                sub.font(FONT).anchor(TextAnchor.TOP_CENTER).align(TextAnchor.CENTER_CENTER).x(opts.getBakedSubX(0f)).wrap(w)
                        .size(opts.getSubtitleSize(0.85f)).shadow(false).slideDown(0.15f).slideOutUp(0.20f)
                        .fadeIn(0.15f).fadeOut(0.25f).shake(90f, 0.7f).color(PresetMaker.CLR_WHITE);
                PresetMaker.applySubOpts(sub, opts);
            });
        }
        return opts.apply(main);
    }

    /**
     * Cyan title pinned TOP_LEFT at default x 10 and y 12, left aligned, narrower at 185, sliding
     * in and out to the left.
     */
    public static ImmersiveMessage hint(float duration, String title, String subtitle, PopupOptions opts) {
        int w = 185;
        float s = 0.88f;
        ImmersiveMessage main = PresetMaker.baseMsg(duration, title)
                .anchor(TextAnchor.TOP_LEFT).align(TextAnchor.CENTER_LEFT)
                .x(opts.getBakedX(10f)).y(opts.getBakedY(12f)).wrap(w).size(s).slideLeft(0.35f)
                .slideOutLeft(0.35f).fadeIn(0.35f).fadeOut(0.4f).color(PresetMaker.CLR_CYAN)
                .style(st -> st.method_10982(true));
        PresetMaker.applyBg(main, opts, PresetMaker.BG_HINT, PresetMaker.BDR_HINT_T, PresetMaker.BDR_HINT_B);

        if (!subtitle.isBlank()) {
            float off = PresetMaker.subOffset(title, w, opts.sizeOverride != null ? opts.sizeOverride.floatValue() : s);
            main.subtext(0.3f, subtitle, opts.getBakedSubOffset(off), sub -> {
                // Subtitle x also defaults to 10, which lines it up with the title's left edge; it
                // types in with typewriter(1.1, false).
                sub.font(FONT).anchor(TextAnchor.TOP_LEFT).align(TextAnchor.CENTER_LEFT)
                        .x(opts.getBakedSubX(10f)).wrap(w).size(opts.getSubtitleSize(0.80f)).shadow(false)
                        .typewriter(1.1f, false).fadeIn(0.35f).fadeOut(0.4f).color(PresetMaker.CLR_WHITE);
                PresetMaker.applySubOpts(sub, opts);
            });
        }
        return opts.apply(main);
    }

    /**
     * Silver title at only 0.70 with a long 1.5 second fade in; no background call is made,
     * whatever opts holds.
     */
    public static ImmersiveMessage locationArrival(float duration, String title, String subtitle, PopupOptions opts) {
        int w = 280;
        float s = 0.70f;
        ImmersiveMessage main = PresetMaker.baseMsg(duration, title)
                .anchor(TextAnchor.CENTER_CENTER).align(TextAnchor.CENTER_CENTER)
                .x(opts.getBakedX(0f)).y(opts.getBakedY(-22f)).wrap(w).size(s).fadeIn(1.5f).fadeOut(1.0f)
                .wave(2.5f, 0.8f).color(PresetMaker.CLR_SILVER).style(st -> st.method_10978(true));

        if (!subtitle.isBlank()) {
            float off = PresetMaker.subOffset(title, w, opts.sizeOverride != null ? opts.sizeOverride.floatValue() : s);
            main.subtext(0f, subtitle, opts.getBakedSubOffset(off), sub -> {
                // The subtitle defaults to size 1.35, larger than the 0.70 title, in gold with
                // method_10982(true), which makes it the prominent line.
                sub.font(FONT).anchor(TextAnchor.CENTER_CENTER).align(TextAnchor.CENTER_CENTER).x(opts.getBakedSubX(0f)).wrap(w)
                        .size(opts.getSubtitleSize(1.35f)).shadow(false).fadeIn(1.8f).fadeOut(1.0f)
                        .wave(2.5f, 0.8f).color(PresetMaker.CLR_GOLD).style(st -> st.method_10982(true));
                PresetMaker.applySubOpts(sub, opts);
            });
        }
        return opts.apply(main);
    }

    /**
     * Gold title pinned TOP_RIGHT with default x -12 and y 12, wrapped at 165, sliding in and out
     * to the right.
     */
    public static ImmersiveMessage itemDiscovered(float duration, String title, String subtitle, PopupOptions opts) {
        int w = 165;
        float s = 0.90f;
        ImmersiveMessage main = PresetMaker.baseMsg(duration, title)
                .anchor(TextAnchor.TOP_RIGHT).align(TextAnchor.CENTER_RIGHT)
                .x(opts.getBakedX(-12f)).y(opts.getBakedY(12f)).wrap(w).size(s).slideRight(0.35f)
                .slideOutRight(0.35f).fadeIn(0.4f).fadeOut(0.4f).wave(3.0f, 1.2f).color(PresetMaker.CLR_GOLD)
                .style(st -> st.method_10982(true));
        PresetMaker.applyBg(main, opts, PresetMaker.BG_ITEM, PresetMaker.BDR_ITEM_T, PresetMaker.BDR_ITEM_B);

        if (!subtitle.isBlank()) {
            float off = PresetMaker.subOffset(title, w, opts.sizeOverride != null ? opts.sizeOverride.floatValue() : s);
            main.subtext(0.25f, subtitle, opts.getBakedSubOffset(off), sub -> {
                // Anchor, alignment and the x default of -12 mirror the title, so both lines share
                // a right edge.
                sub.font(FONT).anchor(TextAnchor.TOP_RIGHT).align(TextAnchor.CENTER_RIGHT)
                        .x(opts.getBakedSubX(-12f)).wrap(w).size(opts.getSubtitleSize(0.80f)).shadow(false)
                        .slideRight(0.35f).slideOutRight(0.35f).fadeIn(0.4f).fadeOut(0.4f).color(PresetMaker.CLR_WHITE);
                PresetMaker.applySubOpts(sub, opts);
            });
        }
        return opts.apply(main);
    }

    /**
     * Gold title anchored BOTTOM_CENTER with default y -30, wrapped at 250 and scaled 0.78.
     */
    public static ImmersiveMessage npcDialogue(float duration, String title, String subtitle, PopupOptions opts) {
        int w = 250;
        float s = 0.78f;
        ImmersiveMessage main = PresetMaker.baseMsg(duration, title)
                .anchor(TextAnchor.BOTTOM_CENTER).align(TextAnchor.CENTER_CENTER)
                .x(opts.getBakedX(0f)).y(opts.getBakedY(-30f)).wrap(w).size(s).slideUp(0.25f).slideOutDown(0.25f)
                .fadeIn(0.25f).fadeOut(0.35f).color(PresetMaker.CLR_GOLD).style(st -> st.method_10982(true));
        PresetMaker.applyBg(main, opts, PresetMaker.BG_NPC, PresetMaker.BDR_NPC_T, PresetMaker.BDR_NPC_B);

        if (!subtitle.isBlank()) {
            float off = PresetMaker.subOffset(title, w, opts.sizeOverride != null ? opts.sizeOverride.floatValue() : s);
            main.subtext(0.2f, subtitle, opts.getBakedSubOffset(off), sub -> {
                // The subtitle carries the spoken text: parchment colour, default size 0.90,
                // typewriter(0.9, true), a light wave and method_10978(true) on its style.
                sub.font(FONT).anchor(TextAnchor.BOTTOM_CENTER).align(TextAnchor.CENTER_CENTER).x(opts.getBakedSubX(0f)).wrap(w)
                        .size(opts.getSubtitleSize(0.90f)).shadow(false).typewriter(0.9f, true)
                        .fadeIn(0.25f).fadeOut(0.35f).wave(3.0f, 0.7f).color(PresetMaker.CLR_PARCHMENT)
                        .style(st -> st.method_10978(true));
                PresetMaker.applySubOpts(sub, opts);
            });
        }
        return opts.apply(main);
    }

    /**
     * Green title pinned TOP_RIGHT with default x -10 and y 34, 155 wide, sliding in and out to
     * the right.
     */
    public static ImmersiveMessage objectiveUpdate(float duration, String title, String subtitle, PopupOptions opts) {
        // The displayed title gets a '>> ' prefix; for example, 'Find the key' becomes '>> Find
        // the key'.
        String prefixed = ">> " + title;
        int w = 155;
        float s = 0.80f;
        ImmersiveMessage main = PresetMaker.baseMsg(duration, prefixed)
                .anchor(TextAnchor.TOP_RIGHT).align(TextAnchor.CENTER_RIGHT)
                .x(opts.getBakedX(-10f)).y(opts.getBakedY(34f)).wrap(w).size(s).slideRight(0.28f)
                .slideOutRight(0.28f).fadeIn(0.3f).fadeOut(0.3f).color(PresetMaker.CLR_GREEN)
                .style(st -> st.method_10982(true));
        PresetMaker.applyBg(main, opts, PresetMaker.BG_OBJECTIVE, PresetMaker.BDR_OBJECTIVE_T, PresetMaker.BDR_OBJECTIVE_B);

        if (!subtitle.isBlank()) {
            // The offset is measured from the prefixed text, since that is what the title line
            // shows, not from the bare title.
            float off = PresetMaker.subOffset(prefixed, w, opts.sizeOverride != null ? opts.sizeOverride.floatValue() : s);
            main.subtext(0.2f, subtitle, opts.getBakedSubOffset(off), sub -> {
                sub.font(FONT).anchor(TextAnchor.TOP_RIGHT).align(TextAnchor.CENTER_RIGHT)
                        .x(opts.getBakedSubX(-10f)).wrap(w).size(opts.getSubtitleSize(0.76f)).shadow(false)
                        .typewriter(1.0f, true).fadeIn(0.3f).fadeOut(0.3f).color(PresetMaker.CLR_WHITE);
                PresetMaker.applySubOpts(sub, opts);
            });
        }
        return opts.apply(main);
    }

    public static ImmersiveMessage ancientScroll(float duration, String title, String subtitle, PopupOptions opts) {
        int w = 255;
        float s = 0.95f;
        ImmersiveMessage main = PresetMaker.baseMsg(duration, title)
                .anchor(TextAnchor.CENTER_CENTER).align(TextAnchor.CENTER_CENTER)
                .x(opts.getBakedX(0f)).y(opts.getBakedY(-18f)).wrap(w).size(s).fadeIn(1.2f).fadeOut(1.2f).wave(2.0f, 0.9f)
                .color(PresetMaker.CLR_AMBER).style(st -> st.method_10978(true));
        if (!opts.obfuscate) main.obfuscate(ObfuscateMode.RANDOM, 0.45f);
        PresetMaker.applyBg(main, opts, PresetMaker.BG_SCROLL, PresetMaker.BDR_SCROLL_T, PresetMaker.BDR_SCROLL_B);

        if (!subtitle.isBlank()) {
            float off = PresetMaker.subOffset(title, w, opts.sizeOverride != null ? opts.sizeOverride.floatValue() : s);
            main.subtext(1.0f, subtitle, opts.getBakedSubOffset(off), sub -> {
                sub.font(FONT).anchor(TextAnchor.CENTER_CENTER).align(TextAnchor.CENTER_CENTER).x(opts.getBakedSubX(0f)).wrap(w)
                        .size(opts.getSubtitleSize(0.80f)).shadow(false).fadeIn(0.8f).fadeOut(0.9f).wave(2.0f, 0.7f)
                        .color(PresetMaker.CLR_SILVER).style(st -> st.method_10978(true));
                PresetMaker.applySubOpts(sub, opts);
            });
        }
        return opts.apply(main);
    }

    /**
     * Sky-coloured centred title at 0.95 with default y -18, wrapped at 240, sliding up in and
     * down out.
     */
    public static ImmersiveMessage guide(float duration, String title, String subtitle, PopupOptions opts) {
        int w = 240;
        float s = 0.95f;
        ImmersiveMessage main = PresetMaker.baseMsg(duration, title)
                .anchor(TextAnchor.CENTER_CENTER).align(TextAnchor.CENTER_CENTER)
                .x(opts.getBakedX(0f)).y(opts.getBakedY(-18f)).wrap(w).size(s).slideUp(0.30f).slideOutDown(0.30f)
                .fadeIn(0.35f).fadeOut(0.4f).color(PresetMaker.CLR_SKY).style(st -> st.method_10982(true));
        PresetMaker.applyBg(main, opts, PresetMaker.BG_GUIDE, PresetMaker.BDR_GUIDE_T, PresetMaker.BDR_GUIDE_B);

        if (!subtitle.isBlank()) {
            float off = PresetMaker.subOffset(title, w, opts.sizeOverride != null ? opts.sizeOverride.floatValue() : s);
            main.subtext(0.3f, subtitle, opts.getBakedSubOffset(off), sub -> {
                // The subtitle types in with typewriter(1.0, true) in white at default size 0.85,
                // using the same centred anchor and width as the title.
                sub.font(FONT).anchor(TextAnchor.CENTER_CENTER).align(TextAnchor.CENTER_CENTER).x(opts.getBakedSubX(0f)).wrap(w)
                        .size(opts.getSubtitleSize(0.85f)).shadow(false).typewriter(1.0f, true)
                        .fadeIn(0.35f).fadeOut(0.4f).color(PresetMaker.CLR_WHITE);
                PresetMaker.applySubOpts(sub, opts);
            });
        }
        return opts.apply(main);
    }
}
