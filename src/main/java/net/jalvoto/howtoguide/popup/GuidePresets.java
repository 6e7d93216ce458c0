package net.jalvoto.howtoguide.popup;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import toni.immersivemessages.api.ImmersiveMessage;

/**
 * Entry point for building a popup of a {@link GuidePopupType}, plus the sets that mark built
 * messages for the renderer mixins.
 */
public final class GuidePresets {

    /** Subtitle messages; they never widen or get a background border. Weak, identity-keyed. */
    public static final Set<ImmersiveMessage> SUBTITLE_SET =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    /** Messages drawn without a background. Weak, identity-keyed. */
    public static final Set<ImmersiveMessage> NO_BG_SET =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private GuidePresets() {}

    /**
     * Builds the popup with the type's {@link BuiltInPresets} method. A duration of 0 means 5
     * seconds and a negative one endless, as in the preset command. A null subtitle counts as
     * none. Built-in styles that the options suppress are turned off again.
     */
    public static ImmersiveMessage build(GuidePopupType type, float duration, String title,
                                         String subtitle, PopupOptions opts) {
        // For example, -1 gives about 1.7e38 seconds, 0 gives 5 and 2.5 stays 2.5. Only exactly
        // zero gets the default; tiny positive values are kept.
        float d = duration < 0 ? Float.MAX_VALUE / 2 : (duration == 0f ? 5.0f : duration);
        // The builders always receive a non-null subtitle.
        String sub = subtitle != null ? subtitle : "";
        // This switch expression has no default, so adding a constant without a case here fails to
        // compile. A null type throws NullPointerException.
        ImmersiveMessage msg = switch (type) {
            case QUEST_START      -> BuiltInPresets.questStart(d, title, sub, opts);
            case QUEST_COMPLETE   -> BuiltInPresets.questComplete(d, title, sub, opts);
            case LORE_DISCOVERY   -> BuiltInPresets.loreDiscovery(d, title, sub, opts);
            case WARNING          -> BuiltInPresets.warning(d, title, sub, opts);
            case HINT             -> BuiltInPresets.hint(d, title, sub, opts);
            case LOCATION_ARRIVAL -> BuiltInPresets.locationArrival(d, title, sub, opts);
            case ITEM_DISCOVERED  -> BuiltInPresets.itemDiscovered(d, title, sub, opts);
            case NPC_DIALOGUE     -> BuiltInPresets.npcDialogue(d, title, sub, opts);
            case OBJECTIVE_UPDATE -> BuiltInPresets.objectiveUpdate(d, title, sub, opts);
            case ANCIENT_SCROLL   -> BuiltInPresets.ancientScroll(d, title, sub, opts);
            case GUIDE            -> BuiltInPresets.guide(d, title, sub, opts);
        };
        // Bold and italic are the title's own (the subtitle has separate toggles); wave and shake
        // are undone on the subtitle too, since an explicit wave or shake also covers both lines.
        if (opts.suppressBuiltinBold)    msg.style(s -> s.method_10982(false));
        if (opts.suppressBuiltinItalic)  msg.style(s -> s.method_10978(false));
        // Rainbow is reset on the title message only; the subtitle keeps its own.
        if (opts.suppressBuiltinRainbow) msg.rainbow(0f);
        if (opts.suppressBuiltinWave) {
            msg.wave(0f, 0f);
            // Some presets build no subtitle message, hence the null checks.
            if (msg.subtext != null) msg.subtext.wave(0f, 0f);
        }
        if (opts.suppressBuiltinShake) {
            msg.shake(0f, 0f);
            if (msg.subtext != null) msg.subtext.shake(0f, 0f);
        }
        return msg;
    }
}
