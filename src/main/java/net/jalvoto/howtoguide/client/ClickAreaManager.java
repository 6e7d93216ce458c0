package net.jalvoto.howtoguide.client;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.jalvoto.howtoguide.config.ClickAction;
import net.jalvoto.howtoguide.config.ClickArea;

import toni.immersivemessages.api.ImmersiveMessage;
import toni.lib.animation.AnimationKeyframe;

/**
 * Manages interactive click areas that are attached to active {@link ImmersiveMessage}s.
 * <p>
 * Each frame ({@link #render(class_332, float)}) the manager:
 * <ol>
 *   <li>Computes each tracked message's current screen-space centre.</li>
 *   <li>Renders visible {@link ClickArea}s as translucent overlay boxes.</li>
 * </ol>
 * <p>
 * {@link #handleClick(double, double)} returns {@code true} if the event was consumed.
 * <p>
 * Call {@link #register(ImmersiveMessage, List)} when a message with click areas is
 * activated, and {@link #unregister(ImmersiveMessage)} when it disappears.
 * {@link #clear()} drops all tracked messages and hover state.
 */
@Environment(EnvType.CLIENT)
public final class ClickAreaManager {

    /**
     * Static-only holder. The map is identity-keyed, so two equal but distinct messages are
     * tracked separately.
     */
    private ClickAreaManager() {}

    // ── State ─────────────────────────────────────────────────────────────────

    private static final Map<ImmersiveMessage, List<ClickArea>> registered = new IdentityHashMap<>();

    /** Display names of all presets shown so far this session. */
    private static final Set<String> shownPresets = new HashSet<>();

    /** Currently hovered area for tooltip rendering. */
    private static ImmersiveMessage hoveredMsg  = null;
    private static ClickArea        hoveredArea  = null;

    // ── Registration ──────────────────────────────────────────────────────────

    /** Register click areas for an active message. Call when the message spawns. */
    public static void register(ImmersiveMessage msg, List<ClickArea> areas) {
        // Null or empty input is ignored. Registering the same message again replaces its area
        // list.
        if (msg == null || areas == null || areas.isEmpty()) return;
        // Resetting triggerCount makes maxTriggers count from zero on each registration. The
        // caller's list is stored, so these ClickArea objects are shared.
        areas.forEach(a -> a.triggerCount = 0);
        registered.put(msg, areas);
    }

    /** Unregister a message when it is removed from the active layer. */
    public static void unregister(ImmersiveMessage msg) {
        if (msg != null) registered.remove(msg);
    }

    /** Mark a preset as shown. */
    public static void markPresetShown(String displayName) {
        // Null names are never stored, so wasPresetShown(null) is always false.
        if (displayName != null) shownPresets.add(displayName);
    }

    /** Returns true if the named preset was shown this session. */
    public static boolean wasPresetShown(String displayName) {
        return shownPresets.contains(displayName);
    }

    /** Clear all tracked messages and hover state. */
    public static void clear() {
        // Leaves shownPresets alone, so preset history outlives clear(). clearAll() does exactly
        // the same thing.
        registered.clear();
        hoveredMsg  = null;
        hoveredArea = null;
    }

    /** Unregister all currently-tracked messages. */
    public static void clearAll() {
        registered.clear();
        hoveredMsg  = null;
        hoveredArea = null;
    }

    /** Unregister a specific list of messages. */
    public static void unregisterAll(List<ImmersiveMessage> messages) {
        // Messages that were never registered are ignored.
        messages.forEach(registered::remove);
    }

    // ── Click handling ────────────────────────────────────────────────────────

    /**
     * Handles a mouse click against all active click areas.
     *
     * @return {@code true} if the click was consumed (cancel vanilla handling)
     */
    public static boolean handleClick(double mouseX, double mouseY) {
        // Must be in the same GUI-scaled space as the screen sizes used by computeMsgCenter. The
        // fraction is truncated.
        int mx = (int) mouseX;
        int my = (int) mouseY;

        // Iterates a copy so an action that registers or unregisters messages cannot break the
        // loop.
        for (Map.Entry<ImmersiveMessage, List<ClickArea>> entry
                : new ArrayList<>(registered.entrySet())) {

            ImmersiveMessage msg = entry.getKey();
            // Messages in their disappear phase still render but no longer accept clicks.
            if (!isAlive(msg) || isDisappearing(msg)) continue;

            float[] center = computeMsgCenter(msg);
            if (center == null) continue;

            // The first active, hit area in list order wins. Message order comes from the identity
            // map and is unspecified.
            for (ClickArea area : entry.getValue()) {
                if (!isAreaActive(area)) continue;
                if (!canTrigger(area)) continue;
                if (!isHit(area, center, mx, my)) continue;

                executeArea(area, msg);
                // Counted only after every action ran; if an action throws, the click does not
                // count.
                area.triggerCount++;
                // Only one area fires per click even when passthrough is set; passthrough only
                // lets vanilla handling run as well.
                return !area.passthrough;   // passthrough=false → consume event
            }
        }
        return false;
    }

    // ── Rendering ─────────────────────────────────────────────────────────────

    /** Renders visible click areas and the tooltip of the hovered area. */
    public static void render(class_332 g, float deltaTicks) {
        // Hover state is not refreshed while nothing is registered, but it is not drawn then
        // either.
        if (registered.isEmpty()) return;

        updateHover();

        class_310 mc   = class_310.method_1551();
        class_327 font = mc.field_1772;

        for (Map.Entry<ImmersiveMessage, List<ClickArea>> entry : registered.entrySet()) {
            ImmersiveMessage msg = entry.getKey();
            if (!isAlive(msg)) continue;

            float[] center = computeMsgCenter(msg);
            if (center == null) continue;

            for (ClickArea area : entry.getValue()) {
                // Invisible areas are skipped here and in hover, yet handleClick never checks
                // visible, so they stay clickable.
                if (!area.visible) continue;
                renderArea(g, font, area, center, area == hoveredArea);
            }
        }

        // Render tooltip for hovered area (after all areas so it appears on top)
        if (hoveredArea != null && hoveredArea.tooltip != null && !hoveredArea.tooltip.isBlank()) {
            renderAreaTooltip(g, font, hoveredArea);
        }
    }

    // ── Internal helpers ──────────────────────────────────────────────────────

    private static void updateHover() {
        class_310 mc    = class_310.method_1551();
        double    scale = mc.method_22683().method_4495();
        // Raw window coordinates divided by GUI scale, e.g. cursor at 800 with scale 2 gives 400.
        int       mx    = (int) (mc.field_1729.method_1603() / scale);
        int       my    = (int) (mc.field_1729.method_1604() / scale);

        hoveredMsg  = null;
        hoveredArea = null;

        for (Map.Entry<ImmersiveMessage, List<ClickArea>> entry : registered.entrySet()) {
            ImmersiveMessage msg = entry.getKey();
            if (!isAlive(msg) || isDisappearing(msg)) continue;
            float[] center = computeMsgCenter(msg);
            if (center == null) continue;
            for (ClickArea area : entry.getValue()) {
                if (!area.visible || !isAreaActive(area) || !canTrigger(area)) continue;
                // Later hits overwrite earlier ones, so the last hit area in iteration order
                // becomes hovered, unlike handleClick's first hit.
                if (isHit(area, center, mx, my)) {
                    hoveredMsg  = msg;
                    hoveredArea = area;
                }
            }
        }
    }

    private static void executeArea(ClickArea area, ImmersiveMessage msg) {
        for (ClickAction action : area.actions) {
            action.execute(msg, shownPresets);
        }
    }

    private static void renderArea(class_332 g, class_327 font,
                                    ClickArea area, float[] msgCenter, boolean hovered) {
        float cx, cy;
        // Anchored areas are placed relative to a screen edge; otherwise they are offset from the
        // message centre.
        if (area.absoluteAnchor != null) {
            cx = resolveAreaCenterX(area, msgCenter);
            cy = resolveAreaCenterY(area, msgCenter);
        } else {
            cx = msgCenter[0] + area.x;
            cy = msgCenter[1] + area.y;
        }
        // width and height are full sizes centred on (cx, cy): cx 100 with width 40 spans 80..120.
        int x1 = (int) (cx - area.width  / 2f);
        int y1 = (int) (cy - area.height / 2f);
        int x2 = (int) (cx + area.width  / 2f);
        int y2 = (int) (cy + area.height / 2f);

        int bg = area.backgroundColor != null ? area.backgroundColor : 0xCC10101C;
        // With no hoverColor, each RGB channel is raised by 40 and capped at 255, keeping alpha.
        if (hovered) bg = area.hoverColor != null ? area.hoverColor : brighten(bg, 40);

        // Border
        if (area.borderColor != null) {
            // Filled one pixel larger on every side and then overdrawn by the background, leaving
            // a 1 px frame.
            g.method_25294(x1 - 1, y1 - 1, x2 + 1, y2 + 1, area.borderColor);
        }
        g.method_25294(x1, y1, x2, y2, bg);

        // Label
        if (area.label != null && !area.label.isBlank()) {
            int col = area.labelColor != null ? area.labelColor : 0xFFEEEEEE;
            // Centres the label: area width 40 and text width 20 give an offset of 10.
            int tx  = x1 + (int) ((area.width  - font.method_1727(area.label)) / 2f);
            int ty  = y1 + (int) ((area.height - font.field_2000)        / 2f);
            g.method_51433(font, area.label, tx, ty, col, false);
        }
    }

    private static void renderAreaTooltip(class_332 g, class_327 font, ClickArea area) {
        class_310 mc   = class_310.method_1551();
        double    scale = mc.method_22683().method_4495();
        int       mx   = (int) (mc.field_1729.method_1603() / scale);
        int       my   = (int) (mc.field_1729.method_1604() / scale);
        int       sw   = mc.method_22683().method_4486();
        int       sh   = mc.method_22683().method_4502();

        String tip = area.tooltip;
        // 10 adds 5 px padding on each side, matching the +5 text offset below.
        int tw = font.method_1727(tip) + 10;
        int th = 18;
        // Sits 10 px right of and above the cursor, e.g. sw 320, tw 60, mx 300: tx 310 overflows
        // 318, so tx becomes 258.
        int tx = mx + 10;
        int ty = my - th - 4;
        if (tx + tw > sw - 2) tx = sw - tw - 2;
        // Flips below the cursor near the top edge, then clamps so it keeps a 2 px margin at the
        // bottom.
        if (ty < 2)           ty = my + 16;
        if (ty + th > sh - 2) ty = sh - th - 2;

        g.method_25294(tx,        ty,        tx + tw,     ty + th,     0xCC10101C);
        // Outline is drawn one pixel outside the filled box.
        g.method_49601(tx - 1, ty - 1, tw + 2, th + 2, 0xFF6666CC);
        g.method_51433(font, tip, tx + 5, ty + 5, 0xFFDDDDFF, false);
    }

    /** Resolve the absolute screen-space X centre for an absoluteAnchor area. */
    private static float resolveAreaCenterX(ClickArea area, float[] msgCenter) {
        if (area.absoluteAnchor != null) {
            class_310 mc = class_310.method_1551();
            int sw = mc.method_22683().method_4486();
            // Substring match, case-insensitive. LEFT is checked before RIGHT, and an anchor
            // naming neither falls back to the centre.
            String anchor = area.absoluteAnchor.toUpperCase();
            float bx = anchor.contains("LEFT") ? 0 : anchor.contains("RIGHT") ? sw : sw / 2f;
            return bx + area.x;
        }
        return msgCenter[0] + area.x;
    }

    /** Resolve the absolute screen-space Y centre for an absoluteAnchor area. */
    private static float resolveAreaCenterY(ClickArea area, float[] msgCenter) {
        if (area.absoluteAnchor != null) {
            class_310 mc = class_310.method_1551();
            int sh = mc.method_22683().method_4502();
            String anchor = area.absoluteAnchor.toUpperCase();
            float by = anchor.contains("TOP") ? 0 : anchor.contains("BOTTOM") ? sh : sh / 2f;
            return by + area.y;
        }
        return msgCenter[1] + area.y;
    }

    private static boolean isAreaActive(ClickArea area) {
        if (area.activeCondition == null) return true;
        return area.activeCondition.evaluate(shownPresets);
    }

    private static boolean isHit(ClickArea area, float[] center, int mx, int my) {
        float cx = resolveAreaCenterX(area, center);
        float cy = resolveAreaCenterY(area, center);
        // Bounds are inclusive on all four edges.
        return mx >= cx - area.width  / 2f && mx <= cx + area.width  / 2f
            && my >= cy - area.height / 2f && my <= cy + area.height / 2f;
    }

    static float[] computeMsgCenter(ImmersiveMessage msg) {
        class_310 mc = class_310.method_1551();
        int sw = mc.method_22683().method_4486();
        int sh = mc.method_22683().method_4502();

        // A null anchor is treated as centred on both axes.
        String anc = msg.anchor != null ? msg.anchor.name() : "CENTER_CENTER";
        float bx = anc.contains("LEFT") ? 0 : anc.contains("RIGHT") ? sw : sw / 2f;
        float by = anc.contains("TOP")  ? 0 : anc.contains("BOTTOM") ? sh : sh / 2f;

        // Any failure reading the keyframe leaves the plain anchor position.
        try {
            AnimationKeyframe kf = msg.animation.getKeyframe();
            bx += kf.posX;
            by += kf.posY;
        } catch (Exception ignored) {}

        // An optional extra offset, applied only when non-null.
        float[] delta = GuideScreenMessages.getMsgPositionDelta(msg);
        if (delta != null) { bx += delta[0]; by += delta[1]; }

        // Always returns a new array, never null.
        return new float[]{bx, by};
    }

    private static boolean isAlive(ImmersiveMessage msg) {
        // Any exception while reading the animation counts the message as not alive.
        try { return msg.animation.getCurrent() < msg.animation.duration; }
        catch (Exception e) { return false; }
    }

    /** Returns true when the message animation is within 0.5 of its end (disappear phase). */
    private static boolean isDisappearing(ImmersiveMessage msg) {
        // The final 0.5 of duration, in getCurrent's units: duration 5 disappears from 4.5.
        try { return msg.animation.getCurrent() >= msg.animation.duration - 0.5f; }
        catch (Exception e) { return false; }
    }

    private static boolean canTrigger(ClickArea area) {
        // maxTriggers of zero or less means unlimited.
        return area.maxTriggers <= 0 || area.triggerCount < area.maxTriggers;
    }

    private static int brighten(int argb, int amount) {
        // Alpha is kept: 0xCC10101C brightened by 40 becomes 0xCC383844.
        int a = (argb >> 24) & 0xFF;
        int r = Math.min(255, ((argb >> 16) & 0xFF) + amount);
        int g = Math.min(255, ((argb >> 8)  & 0xFF) + amount);
        int b = Math.min(255, (argb         & 0xFF) + amount);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
