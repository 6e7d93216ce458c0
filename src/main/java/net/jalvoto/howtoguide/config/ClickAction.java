/*
 * Holds one configurable button action as a plain data object whose type string selects which
 * group of fields matters, and runs that action on the client. execute upper-cases the type and
 * hands off to one private helper per kind, and each helper returns quietly when its required
 * field is null or blank. CONDITIONAL asks a ClickCondition about the caller's shown-preset set
 * and then passes each action in the chosen nested list back through execute, so actions can nest.
 * Other kinds pass their work to GuideScreenMessages, ClientGuideCommands or
 * HowToGuide.sendToServer.
 */
package net.jalvoto.howtoguide.config;

import java.net.URI;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_7923;
import net.jalvoto.howtoguide.HowToGuide;
import net.jalvoto.howtoguide.api.IClickAction;
import net.jalvoto.howtoguide.client.GuideScreenMessages;
import net.jalvoto.howtoguide.client.command.ClientGuideCommands;
import net.jalvoto.howtoguide.network.RequestGiveItemPayload;

import org.jetbrains.annotations.Nullable;

import toni.immersivemessages.api.ImmersiveMessage;

/**
 * A single action executed when a guide panel button is clicked.
 */
public class ClickAction implements IClickAction {
    /**
     * One of: SKIP, DISMISS, DISMISS_ALL, DISMISS_PRESET,
     * TRIGGER_PRESET, TRIGGER_SEQUENCE, RUN_COMMAND, PLAY_SOUND,
     * OPEN_URL, SHOW_MESSAGE, CLOSE_SCREEN, GIVE_ITEM,
     * CONDITIONAL, COPY_TO_CLIPBOARD
     */
    public String type = "SKIP";

    // ── TRIGGER_PRESET ────────────────────────────────────────────────────────
    @Nullable public String presetName;
    /**
     * Passed unchanged to ClientGuideCommands.fire along with presetName, including when it is
     * null.
     */
    @Nullable public String modeOverride;

    // ── TRIGGER_SEQUENCE ──────────────────────────────────────────────────────
    @Nullable public List<String> presetNames;

    // ── RUN_COMMAND ───────────────────────────────────────────────────────────
    @Nullable public String command;

    // ── PLAY_SOUND ────────────────────────────────────────────────────────────
    @Nullable public String soundId;
    /**
     * Passed to the play call without clamping, together with soundPitch.
     */
    public float soundVolume = 1.0f;
    public float soundPitch  = 1.0f;

    // ── OPEN_URL ──────────────────────────────────────────────────────────────
    @Nullable public String url;

    // ── SHOW_MESSAGE ──────────────────────────────────────────────────────────
    @Nullable public String chatMessage;

    // ── DISMISS_PRESET ────────────────────────────────────────────────────────
    @Nullable public String targetPreset;

    // ── CONDITIONAL ───────────────────────────────────────────────────────────
    @Nullable public ClickCondition condition;
    /**
     * The nested lists run in list order from executeConditional, and a null list means that
     * branch does nothing.
     */
    @Nullable public List<ClickAction> thenActions;
    @Nullable public List<ClickAction> elseActions;

    // ── GIVE_ITEM ─────────────────────────────────────────────────────────────
    @Nullable public String giveItemId;
    /**
     * Values below 1, such as 0 or -5, are raised to 1 before sending, so every request asks for
     * at least one item.
     */
    public int giveItemCount = 1;
    /**
     * Placed in the request payload as-is, and null is allowed.
     */
    @Nullable public String giveItemNbt;

    // ── COPY_TO_CLIPBOARD ─────────────────────────────────────────────────────
    @Nullable public String clipboardText;

    // ── Execution ─────────────────────────────────────────────────────────────

    /**
     * Execute this action.
     *
     * @param sourceMsg   The ImmersiveMessage that this action belongs to, or null for global actions.
     * @param shownPresets Snapshot of currently-active preset names (used for conditional checks).
     */
    @Override
    @Environment(EnvType.CLIENT)
    public void execute(@Nullable ImmersiveMessage sourceMsg, Set<String> shownPresets) {
        // A null type acts as SKIP, and matching is case-insensitive, so "dismiss" selects
        // DISMISS. Unknown types reach the empty default and do nothing.
        switch (type != null ? type.toUpperCase() : "SKIP") {
            case "SKIP"             -> executeSkip(sourceMsg);
            case "DISMISS"          -> executeDismiss(sourceMsg);
            case "DISMISS_ALL"      -> GuideScreenMessages.clearAll();
            case "DISMISS_PRESET"   -> { if (targetPreset != null) GuideScreenMessages.clearAll(targetPreset); }
            case "TRIGGER_PRESET"   -> executeTriggerPreset();
            case "TRIGGER_SEQUENCE" -> executeTriggerSequence();
            case "RUN_COMMAND"      -> executeRunCommand();
            case "PLAY_SOUND"       -> executePlaySound();
            case "OPEN_URL"         -> executeOpenUrl();
            case "SHOW_MESSAGE"     -> executeShowMessage();
            // method_1507(null) is called only when field_1755 is non-null, so a click with
            // nothing in that field does nothing.
            case "CLOSE_SCREEN"     -> { var mc = class_310.method_1551(); if (mc.field_1755 != null) mc.method_1507(null); }
            case "GIVE_ITEM"        -> executeGiveItem();
            case "CONDITIONAL"      -> executeConditional(sourceMsg, shownPresets);
            case "COPY_TO_CLIPBOARD"-> executeCopyToClipboard();
            default -> {}
        }
    }

    @Environment(EnvType.CLIENT)
    private void executeSkip(@Nullable ImmersiveMessage sourceMsg) {
        if (sourceMsg == null) return;
        // Jumps to 0.5 before the end but never moves backwards. With duration 5.0 and current 2.0
        // the animation moves to 4.5, while a current of 4.8 stays at 4.8.
        float skipTo = Math.max(sourceMsg.animation.getCurrent(), sourceMsg.animation.duration - 0.5f);
        sourceMsg.animation.setCurrent(skipTo);
        // The subtext has its own animation timeline, so it needs the same forward-only jump
        // applied separately.
        if (sourceMsg.subtext != null) {
            float subSkip = Math.max(sourceMsg.subtext.animation.getCurrent(), sourceMsg.subtext.animation.duration - 0.5f);
            sourceMsg.subtext.animation.setCurrent(subSkip);
        }
    }

    @Environment(EnvType.CLIENT)
    private void executeDismiss(@Nullable ImmersiveMessage sourceMsg) {
        // A global action, where sourceMsg is null, has no message to remove and does nothing.
        if (sourceMsg != null) GuideScreenMessages.removeActive(sourceMsg);
    }

    @Environment(EnvType.CLIENT)
    private void executeTriggerPreset() {
        if (presetName == null || presetName.isBlank()) return;
        ClientGuideCommands.fire(presetName, modeOverride);
    }

    @Environment(EnvType.CLIENT)
    private void executeTriggerSequence() {
        if (presetNames == null) return;
        // Fires each non-blank name in list order with no mode override, and skips null or blank
        // entries instead of treating them as errors.
        for (String name : presetNames) {
            if (name != null && !name.isBlank()) {
                ClientGuideCommands.fire(name, null);
            }
        }
    }

    @Environment(EnvType.CLIENT)
    private void executeRunCommand() {
        if (command == null || command.isBlank()) return;
        var mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        // Only one leading slash is stripped, so "/time set day" and "time set day" both send
        // "time set day".
        String cmd = command.startsWith("/") ? command.substring(1) : command;
        mc.field_1724.field_3944.method_45730(cmd);
    }

    @Environment(EnvType.CLIENT)
    private void executePlaySound() {
        if (soundId == null || soundId.isBlank()) return;
        var mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        // Any exception here, including one from parsing a malformed soundId, is swallowed, so the
        // click just plays nothing.
        try {
            class_2960 rl = class_2960.method_60654(soundId);
            // An id that parses but has no entry gives an empty Optional, and the method returns
            // without playing anything.
            class_3414 sound = class_7923.field_41172.method_17966(rl).orElse(null);
            if (sound == null) return;
            mc.field_1687.method_45446(mc.field_1724.method_24515(),
                sound, class_3419.field_15248, soundVolume, soundPitch, false);
        } catch (Exception ignored) {}
    }

    @Environment(EnvType.CLIENT)
    private void executeOpenUrl() {
        if (url == null || url.isBlank()) return;
        var mc = class_310.method_1551();
        try {
            // method_1455 runs before the URI is opened. Both calls and the URI parse share one
            // try, so an exception from any of them is swallowed and skips whatever comes after
            // it.
            mc.field_1774.method_1455(url);
            class_156.method_668().method_673(new URI(url));
        } catch (Exception ignored) {}
        // The "Opened:" notice is shown whether or not the calls above succeeded, but only when
        // field_1724 is non-null.
        if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_43470("Opened: " + url), false);
    }

    @Environment(EnvType.CLIENT)
    private void executeShowMessage() {
        if (chatMessage == null || chatMessage.isBlank()) return;
        var mc = class_310.method_1551();
        if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_43470(chatMessage), false);
    }

    @Environment(EnvType.CLIENT)
    private void executeGiveItem() {
        if (giveItemId == null || giveItemId.isBlank()) return;
        // When no sendToServer hook is installed, the click does nothing and reports nothing.
        if (HowToGuide.sendToServer != null) {
            HowToGuide.sendToServer.accept(
                    new RequestGiveItemPayload(giveItemId, Math.max(1, giveItemCount), giveItemNbt)
            );
        }
    }

    @Environment(EnvType.CLIENT)
    private void executeConditional(@Nullable ImmersiveMessage sourceMsg, Set<String> shownPresets) {
        // A missing condition counts as true, so a CONDITIONAL that has only thenActions runs them
        // every time.
        boolean result = condition == null || condition.evaluate(shownPresets);
        List<ClickAction> actions = result ? thenActions : elseActions;
        if (actions == null) return;
        for (ClickAction action : actions) {
            // The same sourceMsg and shownPresets are passed down, so a nested SKIP or DISMISS
            // still acts on the clicked message.
            action.execute(sourceMsg, shownPresets);
        }
    }

    @Environment(EnvType.CLIENT)
    private void executeCopyToClipboard() {
        if (clipboardText == null || clipboardText.isBlank()) return;
        class_310.method_1551().field_1774.method_1455(clipboardText);
    }
}
