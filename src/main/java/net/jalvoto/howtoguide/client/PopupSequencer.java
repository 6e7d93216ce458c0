package net.jalvoto.howtoguide.client;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.jalvoto.howtoguide.client.command.ClientGuideCommands;
import net.jalvoto.howtoguide.config.CustomPreset;

import toni.immersivemessages.api.ImmersiveMessage;

/**
 * Chains follow-up popups: once a popup ends or is cut short, its follow-up presets fire after
 * the trigger delay; those flagged for a screen change fire at the next screen change instead.
 * Also tracks the active popup and its preset for the hover tooltip.
 */
@Environment(EnvType.CLIENT)
public final class PopupSequencer {

    /**
     * Reads only the sequence JSON sent with server popups.
     */
    private static final Gson GSON = new Gson();

    /** Same shape as GuideCommands.SequenceSpec; the component names are the JSON keys. */
    private record SequenceSpec(List<String> names, float delay, List<Boolean> onScreenChange, float duration) {}

    /** Follow-ups still waiting for one message. */
    private static final class Entry {
        /**
         * Compared by identity in add and onMessageCutShort, so each message object has at most
         * one entry.
         */
        final ImmersiveMessage msg;
        final List<String> names = new ArrayList<>();
        final List<Boolean> onScreenChange = new ArrayList<>();
        final float delay;
        boolean ended;
        /**
         * Seconds since the message ended; it only grows while ended is true.
         */
        float sinceEnd;

        Entry(ImmersiveMessage msg, List<String> names, List<Boolean> flags, float delay) {
            this.msg = msg;
            this.delay = delay;
            // Blank names are the stored form of "(none)" and are dropped; a missing flag means false.
            for (int i = 0; i < names.size(); i++) {
                String name = names.get(i);
                if (name == null || name.isBlank()) continue;
                this.names.add(name);
                // The flag is read at the raw index i, so skipping a blank name still keeps every
                // later flag paired with its own name.
                this.onScreenChange.add(flags != null && i < flags.size() && Boolean.TRUE.equals(flags.get(i)));
            }
        }

        /** Fires and drops every remaining name whose screen-change flag equals {@code sc}. */
        void fire(boolean sc) {
            // i only advances when nothing is removed, because remove shifts the next element down
            // to i.
            for (int i = 0; i < names.size(); ) {
                if (onScreenChange.get(i) == sc) {
                    String name = names.remove(i);
                    onScreenChange.remove(i);
                    // The name is removed before firing, so it cannot fire twice even if firing
                    // registers new entries.
                    ClientGuideCommands.fire(name, null);
                } else {
                    i++;
                }
            }
        }
    }

    private static final List<Entry> entries = new ArrayList<>();
    private static ImmersiveMessage activeMsg = null;
    private static CustomPreset activePreset = null;

    private PopupSequencer() {}

    /** Registers a popup shown from a preset; it becomes the active popup. */
    public static void register(ImmersiveMessage msg, CustomPreset preset) {
        if (msg == null) return;
        activeMsg = msg;
        activePreset = preset;
        if (preset != null && preset.triggerAfterNames != null) {
            add(msg, preset.triggerAfterNames, preset.triggerOnScreenChange, preset.triggerAfterDelay);
        }
    }

    /** Registers a popup received from the server with the sequence JSON GuideCommands writes. */
    public static void registerFromSequenceJson(ImmersiveMessage msg, String sequenceJson) {
        if (msg == null) return;
        // No preset object comes with a server popup, so it is active without a tooltip.
        activeMsg = msg;
        activePreset = null;
        try {
            SequenceSpec spec = GSON.fromJson(sequenceJson, SequenceSpec.class);
            if (spec != null && spec.names() != null) {
                add(msg, spec.names(), spec.onScreenChange(), spec.delay());
            }
        } catch (Exception e) {
            // Malformed sequence JSON — silently ignored
        }
    }

    private static void add(ImmersiveMessage msg, List<String> names, List<Boolean> flags, float delay) {
        // Registering the same message again replaces its pending follow-ups instead of adding a
        // second set.
        entries.removeIf(e -> e.msg == msg);
        Entry entry = new Entry(msg, names, flags, delay);
        // An entry with no usable names is never stored, so tick and onScreenTransition only see
        // entries with work left.
        if (!entry.names.isEmpty()) entries.add(entry);
    }

    /** Advances the delay clocks by {@code deltaTicks} (20 per second) and fires what is due. */
    public static void tick(float deltaTicks) {
        if (activeMsg != null && GuideScreenMessages.isMessageDone(activeMsg)) {
            activeMsg = null;
            activePreset = null;
        }
        // Ticks to seconds: a delta of 10 adds 0.5 s. A negative delta counts as 0.
        float dt = Math.max(0f, deltaTicks) / 20f;
        // A copy is iterated because firing registers the follow-ups as new entries.
        for (Entry e : new ArrayList<>(entries)) {
            // The tick that sees the end only marks it and does not add that tick's time. With a
            // delay of 0 the check below still fires on the same tick, since 0 >= 0.
            if (!e.ended && GuideScreenMessages.isMessageDone(e.msg)) {
                e.ended = true;
            } else if (e.ended) {
                e.sinceEnd += dt;
            }
            // Only follow-ups not flagged for a screen change fire here. Flagged ones wait for
            // onScreenTransition, even after the delay has passed.
            if (e.ended && e.sinceEnd >= e.delay) e.fire(false);
        }
        entries.removeIf(e -> e.names.isEmpty());
    }

    /** Fires every follow-up flagged for a screen change. */
    public static void onScreenTransition() {
        // Flagged follow-ups fire at the first screen change, whether or not their message has
        // ended.
        for (Entry e : new ArrayList<>(entries)) {
            e.fire(true);
        }
        entries.removeIf(e -> e.names.isEmpty());
    }

    /** A popup removed before its end counts as ended from now on. */
    public static void onMessageCutShort(ImmersiveMessage msg) {
        if (msg == null) return;
        for (Entry e : entries) {
            if (e.msg == msg && !e.ended) {
                e.ended = true;
                // The delay is counted from the cut.
                e.sinceEnd = 0f;
            }
        }
        if (activeMsg == msg) {
            activeMsg = null;
            activePreset = null;
        }
    }

    public static ImmersiveMessage getActiveMessage() {
        return activeMsg;
    }

    public static CustomPreset getActivePreset() {
        // Returns null whenever no popup is active.
        return activeMsg != null ? activePreset : null;
    }
}
