package net.jalvoto.howtoguide.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_151;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_7923;
import net.jalvoto.howtoguide.network.GuideItemLootPayload;

/**
 * Client-side renderer for {@link GuideItemLootPayload}.
 * <p>
 * Each item is rendered 1.5× its normal size centred horizontally on screen,
 * on a single row. Items whose IDs don't resolve are silently skipped.
 * The display duration, fade-in and fade-out are taken directly from the payload.
 * <p>
 * Optionally a title and/or subtitle can be displayed above the item row.
 */
@Environment(EnvType.CLIENT)
public final class GuideItemLootRenderer {

    private GuideItemLootRenderer() {}

    /** Item scale relative to normal 16 px slot size. */
    private static final float ITEM_SCALE = 1.5f;

    /** Unscaled size of each item (px). */
    private static final int ITEM_SIZE = 16;

    /** Step between item origin x-positions. */
    private static final int ITEM_STEP = 14;

    /** Maximum items displayed at once. */
    private static final int MAX_ITEMS = 8;

    /** Z-depth applied to items so they render in front of most world content. */
    private static final float ITEM_Z = 200f;

    /** Gold title color. */
    private static final int CLR_TITLE    = 0xF0C030;
    /** Pale subtitle color. */
    private static final int CLR_SUBTITLE = 0xDFD1A0;

    /** Vertical pixel offset of the title from the screen centre. */
    private static final int TITLE_Y_OFFSET    = -54;
    /** Vertical pixel offset of the subtitle from the screen centre. */
    private static final int SUBTITLE_Y_OFFSET = -38;
    /** Vertical pixel offset of the item row from the screen centre. */
    private static final int ITEMS_Y_OFFSET    = -18;

    // ── State ──────────────────────────────────────────────────────────────────

    private static final List<Entry> hudActive  = new ArrayList<>();
    /**
     * Both lists expire by wall-clock time. Only screen entries can be cleared early.
     */
    private static final List<Entry> screenActive = new ArrayList<>();

    // ── Receiving ──────────────────────────────────────────────────────────────

    public static void receive(GuideItemLootPayload payload) {
        List<class_1799> stacks = new ArrayList<>();
        // The cap counts resolved stacks, so unknown ids do not use up one of the eight slots.
        for (String id : payload.itemIds()) {
            if (stacks.size() >= MAX_ITEMS) break;
            try {
                // Ids are trimmed. Malformed ones throw and are skipped, and unknown ones give an
                // empty Optional.
                class_2960 loc = class_2960.method_60654(id.trim());
                Optional<class_1792> opt = class_7923.field_41178.method_17966(loc);
                opt.ifPresent(item -> stacks.add(new class_1799(item)));
            } catch (IllegalArgumentException | class_151 ignored) {
                // malformed id — skip silently
            }
        }
        // If no item resolves, nothing is queued, so a title or subtitle alone is never shown.
        if (stacks.isEmpty()) return;

        Entry entry = new Entry(stacks,
                payload.title(), payload.subtitle(),
                payload.duration(), payload.fadeIn(), payload.fadeOut());
        if (payload.screenMode()) {
            screenActive.add(entry);
        } else {
            hudActive.add(entry);
        }
    }

    // ── HUD rendering ──────────────────────────────────────────────────────────

    /**
     * Renders active HUD-mode loot displays on the in-world HUD.
     * Automatically prunes expired entries.
     */
    public static void renderHud(class_332 graphics) {
        renderEntries(hudActive, graphics);
    }

    // ── Screen rendering ───────────────────────────────────────────────────────

    /**
     * Renders active screen-mode loot displays.
     * Automatically prunes expired entries.
     */
    public static void renderScreen(class_332 graphics) {
        renderEntries(screenActive, graphics);
    }

    /** Clears all active screen-mode entries. */
    public static void clearScreenEntries() {
        screenActive.clear();
    }

    // ── Internal ───────────────────────────────────────────────────────────────

    private static void renderEntries(List<Entry> list, class_332 graphics) {
        if (list.isEmpty()) return;
        // Pruning happens only when rendering runs. Time still passes while not rendered, so
        // paused entries may already be gone on return.
        list.removeIf(Entry::isExpired);
        for (Entry entry : list) {
            renderEntry(entry, graphics);
        }
    }

    private static void renderEntry(Entry entry, class_332 graphics) {
        class_310 mc = class_310.method_1551();
        int screenW = mc.method_22683().method_4486();
        int screenH = mc.method_22683().method_4502();
        int centreX  = screenW / 2;
        int centreY  = screenH / 2;

        // Only title and subtitle fade; items are always drawn fully opaque.
        float alpha = entry.currentAlpha();
        if (alpha <= 0f) return;

        class_327 font = mc.field_1772;

        // ── Title ────────────────────────────────────────────────────────────

        if (!entry.title.isBlank()) {
            // Drawn at ITEM_Z + 10 so the text stays in front of the item row.
            class_2561 titleComp = class_2561.method_43470(entry.title)
                    .method_27694(style -> style.method_36139(CLR_TITLE).method_10982(true));
            // Measured from the styled component so bold glyph widths are included.
            int tw     = font.method_27525(titleComp);
            int titleX = centreX - tw / 2;
            int titleY = centreY + TITLE_Y_OFFSET;

            graphics.method_51448().method_22903();
            graphics.method_51448().method_46416(0, 0, ITEM_Z + 10f);
            graphics.method_51439(font, titleComp, titleX, titleY,
                    applyAlpha(CLR_TITLE, alpha), false);
            graphics.method_51448().method_22909();
        }

        // ── Subtitle ──────────────────────────────────────────────────────────

        if (!entry.subtitle.isBlank()) {
            class_2561 subComp = class_2561.method_43470(entry.subtitle)
                    .method_27694(style -> style.method_36139(CLR_SUBTITLE).method_10978(true));
            int subW   = font.method_27525(subComp);
            int subX   = centreX - subW / 2;
            int subY   = centreY + SUBTITLE_Y_OFFSET;

            graphics.method_51448().method_22903();
            graphics.method_51448().method_46416(0, 0, ITEM_Z + 10f);
            graphics.method_51439(font, subComp, subX, subY,
                    applyAlpha(CLR_SUBTITLE, alpha), false);
            graphics.method_51448().method_22909();
        }

        // ── Items ─────────────────────────────────────────────────────────────

        List<class_1799> stacks = entry.stacks;
        int count      = stacks.size();
        // count is never zero, since receive drops empty lists. Three items give 2*14 + 24 = 52,
        // so startX is centreX - 26. The step of 14 is smaller than the 24 px scaled size, so
        // neighbours overlap by 10 px.
        int totalWidth = (int) ((count - 1) * ITEM_STEP + ITEM_SIZE * ITEM_SCALE);
        int startX     = centreX - totalWidth / 2;
        int itemY      = centreY + ITEMS_Y_OFFSET;

        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(0, 0, ITEM_Z);

        for (int i = 0; i < count; i++) {
            int drawX = startX + i * ITEM_STEP;
            renderScaledItem(graphics, stacks.get(i), drawX, itemY, ITEM_SCALE);
        }

        graphics.method_51448().method_22909();
    }

    /** Renders a single item stack at {@code (x, y)} scaled up by {@code scale}. */
    private static void renderScaledItem(class_332 graphics, class_1799 stack,
                                          int x, int y, float scale) {
        graphics.method_51448().method_22903();
        // Shifts by (24 - 16) / 2 = 4 px, then scales the 16 px item to 24 px.
        graphics.method_51448().method_46416(x + (ITEM_SIZE * scale - ITEM_SIZE) / 2f,
                y + (ITEM_SIZE * scale - ITEM_SIZE) / 2f, 0);
        graphics.method_51448().method_22905(scale, scale, 1f);
        graphics.method_51427(stack, 0, 0);
        graphics.method_51448().method_22909();
    }

    /** Applies an alpha value (0–1) to an RGB color. */
    private static int applyAlpha(int rgb, float alpha) {
        // Clamps so alpha values outside 0..1 cannot spill into the colour bits.
        int a = Math.clamp((int) (alpha * 255), 0, 255);
        return (a << 24) | (rgb & 0x00FFFFFF);
    }

    // ── Inner class ────────────────────────────────────────────────────────────

    private static final class Entry {
        final List<class_1799> stacks;
        final String title;
        final String subtitle;
        final float duration;
        final float fadeIn;
        final float fadeOut;
        final long startNanos;

        Entry(List<class_1799> stacks, String title, String subtitle,
              float duration, float fadeIn, float fadeOut) {
            this.stacks    = stacks;
            this.title     = title;
            this.subtitle  = subtitle;
            this.duration  = duration;
            this.fadeIn    = fadeIn;
            this.fadeOut   = fadeOut;
            // nanoTime is monotonic, so system clock changes do not affect expiry.
            this.startNanos = System.nanoTime();
        }

        float elapsed() {
            return (System.nanoTime() - startNanos) / 1_000_000_000f;
        }

        boolean isExpired() {
            // A duration of zero or less expires on the next render.
            return elapsed() >= duration;
        }

        /**
         * Returns a 0–1 opacity value accounting for fade-in and fade-out.
         * Opacity is 1.0 in the visible middle section; it ramps up during
         * {@code fadeIn} seconds at the start and down during {@code fadeOut} at the end.
         */
        float currentAlpha() {
            float t = elapsed();
            if (t >= duration) return 0f;
            // A zero fadeIn skips this branch, so there is no division by zero. Duration 4 with 1
            // s fades gives 0.5 at t 0.5 and again at t 3.5.
            if (t < fadeIn)    return t / fadeIn;
            // If fadeIn + fadeOut exceeds duration, fade-in takes priority over fade-out.
            if (t > duration - fadeOut) return (duration - t) / fadeOut;
            return 1f;
        }
    }
}
