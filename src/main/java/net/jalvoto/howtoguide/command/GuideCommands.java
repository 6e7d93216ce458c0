/*
 * Builds a permission-gated Brigadier command tree with four branches and turns each branch into
 * popup payloads or clear requests for the chosen players. The show and custom branches build an
 * ImmersiveMessage through GuidePresets.build from the typed type, duration and text. Show uses
 * default PopupOptions and custom reads them from an argument. The preset branch instead loads
 * CustomPreset entries from disk, picks one by name or id, and also serializes its companion,
 * click-area and sequence data to JSON strings. Those three branches end in the sendToPlayers
 * overload chain, which wraps everything in a ShowPopupPayload per player and hands it to
 * HowToGuide.sendToPlayer; clearall sends a single ClearAllPopupsPayload instead. Display mode
 * goes through resolveDisplayMode and text through decodeEscapes before building, and each
 * executor reports a summary and returns the target count.
 */
package net.jalvoto.howtoguide.command;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2179;
import net.minecraft.class_2186;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7157;
import net.minecraft.server.MinecraftServer;
import net.jalvoto.howtoguide.HowToGuide;
import net.jalvoto.howtoguide.config.ClickArea;
import net.jalvoto.howtoguide.config.CompanionItemDef;
import net.jalvoto.howtoguide.config.CustomPreset;
import net.jalvoto.howtoguide.config.PresetConfigManager;
import net.jalvoto.howtoguide.config.TextureDef;
import net.jalvoto.howtoguide.network.ClearAllPopupsPayload;
import net.jalvoto.howtoguide.network.ShowPopupPayload;
import net.jalvoto.howtoguide.popup.GuidePopupType;
import net.jalvoto.howtoguide.popup.GuidePresets;
import net.jalvoto.howtoguide.popup.PopupOptions;

import toni.immersivemessages.api.ImmersiveMessage;

/**
 * Registers the {@code /howtoguide} command tree.
 *
 * <pre>
 * /howtoguide show  &lt;type&gt; &lt;hud|screen|all&gt; &lt;targets&gt; &lt;duration&gt; &lt;title&gt; [subtitle]
 * /howtoguide custom &lt;type&gt; &lt;hud|screen|all&gt; &lt;targets&gt; &lt;options&gt; &lt;duration&gt; &lt;title&gt; [subtitle]
 * /howtoguide preset &lt;name&gt; &lt;hud|screen|all&gt; &lt;targets&gt;
 * /howtoguide clearall &lt;targets&gt; [preset]
 * </pre>
 *
 * <h3>Display modes</h3>
 * <ul>
 *   <li>{@code hud}    — popup in the HUD</li>
 *   <li>{@code screen} — popup on screen</li>
 *   <li>{@code all}    — popup shown in both</li>
 * </ul>
 *
 * <h3>Subtitle via {@code \n}</h3>
 * Use the two-character escape {@code \n} inside a command argument to insert a
 * newline in the title or subtitle.
 */
public final class GuideCommands {

    /**
     * Every member is static, so the private constructor keeps the class from being instantiated.
     */
    private GuideCommands() {}

    /**
     * Adds the root node and all four branches in a single dispatcher.register call, so every
     * subcommand sits under the requires check placed on the root.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher,
                                class_7157 registry) {
        // Brigadier checks the requires predicate before any child node can be used, so sources
        // for which method_9259(2) is false cannot run any branch of the tree.
        dispatcher.register(class_2170.method_9247("howtoguide")
                .requires(src -> src.method_9259(2))

                // -----------------------------------------------------------------
                // /howtoguide show <type> <mode> <targets> <duration> <title> [subtitle]
                // -----------------------------------------------------------------
                .then(class_2170.method_9247("show")
                    .then(class_2170.method_9244("type", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            // Suggestions list every GuidePopupType id, but they are only hints:
                            // any word typed is still passed as is to GuidePopupType.fromId when
                            // the command executes.
                            for (GuidePopupType t : GuidePopupType.values())
                                builder.suggest(t.getId());
                            return builder.buildFuture();
                        })
                        .then(class_2170.method_9244("mode", StringArgumentType.word())
                            .suggests((ctx, builder) -> {
                                // Only the three recognized modes are suggested; because the
                                // argument is a plain word, other words are still accepted and
                                // later pass through resolveDisplayMode.
                                builder.suggest("hud");
                                builder.suggest("screen");
                                builder.suggest("all");
                                // The chain below executes at two depths: stopping after title
                                // passes an empty subtitle, while the greedy subtitle argument
                                // takes the rest of the input, spaces included, so it has to be
                                // last; a duration outside 0.5 to 120 is rejected by
                                // FloatArgumentType before executeShow runs.
                                return builder.buildFuture();
                            })
                            .then(class_2170.method_9244("targets", class_2186.method_9308())
                                .then(class_2170.method_9244("duration", FloatArgumentType.floatArg(0.5f, 120.0f))
                                    .then(class_2170.method_9244("title", StringArgumentType.string())
                                        .executes(ctx -> executeShow(
                                            ctx.getSource(),
                                            StringArgumentType.getString(ctx, "type"),
                                            StringArgumentType.getString(ctx, "mode"),
                                            class_2186.method_9312(ctx, "targets"),
                                            FloatArgumentType.getFloat(ctx, "duration"),
                                            StringArgumentType.getString(ctx, "title"),
                                            ""))
                                        .then(class_2170.method_9244("subtitle", StringArgumentType.greedyString())
                                            .executes(ctx -> executeShow(
                                                ctx.getSource(),
                                                StringArgumentType.getString(ctx, "type"),
                                                StringArgumentType.getString(ctx, "mode"),
                                                class_2186.method_9312(ctx, "targets"),
                                                FloatArgumentType.getFloat(ctx, "duration"),
                                                StringArgumentType.getString(ctx, "title"),
                                                StringArgumentType.getString(ctx, "subtitle"))))))))))

                // -----------------------------------------------------------------
                // /howtoguide custom <type> <mode> <targets> <options> <duration> <title> [subtitle]
                // -----------------------------------------------------------------
                .then(class_2170.method_9247("custom")
                    .then(class_2170.method_9244("type", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            // Same type suggestions as the show branch; custom differs only by the
                            // options argument placed between targets and duration, which is
                            // handed to executeCustom.
                            for (GuidePopupType t : GuidePopupType.values())
                                builder.suggest(t.getId());
                            return builder.buildFuture();
                        })
                        .then(class_2170.method_9244("mode", StringArgumentType.word())
                            .suggests((ctx, builder) -> {
                                builder.suggest("hud");
                                builder.suggest("screen");
                                builder.suggest("all");
                                // As in show, there are two execution points: title alone gives an
                                // empty subtitle, and the greedy subtitle consumes the remaining
                                // input.
                                return builder.buildFuture();
                            })
                            .then(class_2170.method_9244("targets", class_2186.method_9308())
                                .then(class_2170.method_9244("options", class_2179.method_9284())
                                    .then(class_2170.method_9244("duration", FloatArgumentType.floatArg(0.5f, 120.0f))
                                        .then(class_2170.method_9244("title", StringArgumentType.string())
                                            .executes(ctx -> executeCustom(
                                                ctx.getSource(),
                                                StringArgumentType.getString(ctx, "type"),
                                                StringArgumentType.getString(ctx, "mode"),
                                                class_2186.method_9312(ctx, "targets"),
                                                class_2179.method_9285(ctx, "options"),
                                                FloatArgumentType.getFloat(ctx, "duration"),
                                                StringArgumentType.getString(ctx, "title"),
                                                ""))
                                            .then(class_2170.method_9244("subtitle", StringArgumentType.greedyString())
                                                .executes(ctx -> executeCustom(
                                                    ctx.getSource(),
                                                    StringArgumentType.getString(ctx, "type"),
                                                    StringArgumentType.getString(ctx, "mode"),
                                                    class_2186.method_9312(ctx, "targets"),
                                                    class_2179.method_9285(ctx, "options"),
                                                    FloatArgumentType.getFloat(ctx, "duration"),
                                                    StringArgumentType.getString(ctx, "title"),
                                                    StringArgumentType.getString(ctx, "subtitle")))))))))))

                // -----------------------------------------------------------------
                // /howtoguide preset <name> <mode> <targets>
                // -----------------------------------------------------------------
                .then(class_2170.method_9247("preset")
                    .then(class_2170.method_9244("name", StringArgumentType.string())
                        .suggests((ctx, builder) -> {
                            // Suggestions call PresetConfigManager.loadFromDir each time they are
                            // requested, rather than using a list stored by this class.
                            MinecraftServer server = ctx.getSource().method_9211();
                            Path serverConfigDir = server.method_3831();
                            List<CustomPreset> presets = PresetConfigManager.loadFromDir(serverConfigDir);
                            for (CustomPreset p : presets) {
                                // Presets with a null or blank displayName get no suggestion but
                                // can still be matched by id in executePreset; names are wrapped
                                // in double quotes so that StringArgumentType.string() reads a
                                // multi-word name as one argument.
                                if (p.displayName != null && !p.displayName.isBlank())
                                    builder.suggest("\"" + p.displayName + "\"");
                            }
                            return builder.buildFuture();
                        })
                        .then(class_2170.method_9244("mode", StringArgumentType.word())
                            .suggests((ctx, builder) -> {
                                // Same mode suggestions as the other branches; here an
                                // unrecognized word falls back to the preset's own mode rather
                                // than straight to hud.
                                builder.suggest("hud");
                                builder.suggest("screen");
                                builder.suggest("all");
                                return builder.buildFuture();
                            })
                            .then(class_2170.method_9244("targets", class_2186.method_9308())
                                .executes(ctx -> executePreset(
                                    ctx.getSource(),
                                    StringArgumentType.getString(ctx, "name"),
                                    StringArgumentType.getString(ctx, "mode"),
                                    class_2186.method_9312(ctx, "targets")))))))

                // -----------------------------------------------------------------
                // /howtoguide clearall <targets> [preset]
                // -----------------------------------------------------------------
                .then(class_2170.method_9247("clearall")
                    .then(class_2170.method_9244("targets", class_2186.method_9308())
                        .executes(ctx -> executeClearAll(
                            ctx.getSource(),
                            class_2186.method_9312(ctx, "targets"),
                            null))
                        .then(class_2170.method_9244("preset", StringArgumentType.string())
                            .suggests((ctx, builder) -> {
                                // Same loading and quoting as the preset name suggestions;
                                // executeClearAll maps a typed displayName or id to the preset id.
                                MinecraftServer server = ctx.getSource().method_9211();
                                Path serverConfigDir = server.method_3831();
                                List<CustomPreset> presets = PresetConfigManager.loadFromDir(serverConfigDir);
                                for (CustomPreset p : presets) {
                                    if (p.displayName != null && !p.displayName.isBlank())
                                        builder.suggest("\"" + p.displayName + "\"");
                                }
                                return builder.buildFuture();
                            })
                            .executes(ctx -> executeClearAll(
                                ctx.getSource(),
                                class_2186.method_9312(ctx, "targets"),
                                StringArgumentType.getString(ctx, "preset")))))));
    }

    // -------------------------------------------------------------------------
    // Execution helpers
    // -------------------------------------------------------------------------

    private static int executeShow(class_2168 src, String typeId, String mode,
                                   Collection<class_3222> players, float duration,
                                   String title, String subtitle) {
        // show always uses PopupOptions.defaults, so only type, duration and the two texts vary
        // between calls.
        GuidePopupType type = GuidePopupType.fromId(typeId);
        PopupOptions opts = PopupOptions.defaults();
        ImmersiveMessage msg = GuidePresets.build(type, duration,
                decodeEscapes(title), decodeEscapes(subtitle), opts);
        // presetMode is null here, so any mode word other than hud, screen or all resolves to hud;
        // the three-argument sendToPlayers overload fills in rotation 0, no random rotation or
        // position, no companions and layer 0.
        sendToPlayers(players, msg, resolveDisplayMode(mode, null));
        // The feedback echoes the mode word as typed, not the value resolveDisplayMode returned.
        src.method_9226(() -> class_2561.method_43470(
                "[HowToGuide] Sent " + type.getId() + " popup (" + mode + ") to "
                        + players.size() + " player(s)"), false);
        // The result equals the size of the target collection.
        return players.size();
    }

    private static int executeCustom(class_2168 src, String typeId, String mode,
                                     Collection<class_3222> players, class_2487 options,
                                     float duration, String title, String subtitle) {
        GuidePopupType type = GuidePopupType.fromId(typeId);
        // Unlike show, options come from the options argument value, a class_2487, via
        // PopupOptions.fromNbt; everything else follows executeShow.
        PopupOptions opts = PopupOptions.fromNbt(options);
        ImmersiveMessage msg = GuidePresets.build(type, duration,
                decodeEscapes(title), decodeEscapes(subtitle), opts);
        // Mode resolution and the default send fields match executeShow.
        sendToPlayers(players, msg, resolveDisplayMode(mode, null));
        src.method_9226(() -> class_2561.method_43470(
                "[HowToGuide] Sent custom " + type.getId() + " popup (" + mode + ") to "
                        + players.size() + " player(s)"), false);
        return players.size();
    }

    private static int executePreset(class_2168 src, String name, String mode,
                                     Collection<class_3222> players) {
        // Presets are loaded relative to the server's run directory
        MinecraftServer server = src.method_9211();
        Path serverConfigDir = server.method_3831();
        // The list is loaded again on every run, and the first preset in list order whose
        // displayName or id equals the name ignoring case wins; a null displayName or id never
        // matches because equalsIgnoreCase returns false for null.
        List<CustomPreset> presets = PresetConfigManager.loadFromDir(serverConfigDir);
        CustomPreset preset = presets.stream()
                .filter(p -> name.equalsIgnoreCase(p.displayName) || name.equalsIgnoreCase(p.id))
                .findFirst()
                .orElse(null);

        // With no match nothing is sent, an error text goes to method_9213, and the command
        // returns 0.
        if (preset == null) {
            src.method_9213(class_2561.method_43470(
                    "[HowToGuide] Preset not found: \"" + name
                            + "\". Check that the preset exists in config/howtoguide/custom_presets.json"));
            return 0;
        }

        // The preset's own settings become the options; no command argument overrides them.
        PopupOptions opts = preset.toPopupOptions();
        // negative (infinite) → very large duration
        // 0.0 (default) → 5 seconds
        float effectiveDuration = preset.duration < 0 ? Float.MAX_VALUE / 2
                : (preset.duration == 0.0f ? 5.0f : preset.duration);
        // Worked values for effectiveDuration: preset.duration -1 gives Float.MAX_VALUE / 2, 0
        // gives 5.0, and 7.5 stays 7.5; a null title or subtitle becomes an empty string before
        // escape decoding.
        ImmersiveMessage msg = GuidePresets.build(preset.getType(), effectiveDuration,
                decodeEscapes(preset.title != null ? preset.title : ""),
                decodeEscapes(preset.subtitle != null ? preset.subtitle : ""), opts);
        // Each serializer returns an empty string when its preset lists are null or empty, so
        // these three payload fields are never null on this path.
        String companionJson    = serializeCompanions(preset);
        String clickAreasJson   = serializeClickAreas(preset);
        // The sequence JSON carries preset.duration as stored, so a negative or zero value reaches
        // the payload unchanged rather than as effectiveDuration.
        String sequenceJson     = serializeSequence(preset);
        // An explicit hud, screen or all argument overrides preset.mode; any other word uses
        // preset.mode lowercased, or hud when preset.mode is null.
        String displayMode      = resolveDisplayMode(mode, preset.mode);
        // Only this full overload passes sequence JSON and preset.id into the payload; the shorter
        // overloads send a null sequence and an empty id.
        sendToPlayers(players, msg, displayMode, preset.rotation, preset.randomRotation, preset.randomPosition,
                companionJson, preset.zLayer, clickAreasJson, preset.persistScreenChanges,
                preset.triggerSoundId, preset.triggerSoundVolume, preset.triggerSoundPitch,
                sequenceJson, preset.id);
        // The label prefers displayName and falls back to id, and is held in a local so the
        // feedback lambda can capture it.
        String label = preset.displayName != null ? preset.displayName : preset.id;
        src.method_9226(() -> class_2561.method_43470(
                "[HowToGuide] Preset '" + label + "' (" + mode + ") sent to "
                        + players.size() + " player(s)"), false);
        return players.size();
    }

    /**
     * One shared Gson instance serializes companions, click areas and sequences.
     */
    private static final Gson COMPANION_GSON = new Gson();
    /**
     * The anonymous TypeToken subclass keeps the List<ClickArea> generic type, so Gson serializes
     * each element as a ClickArea.
     */
    private static final Type CLICK_AREA_LIST_TYPE =
            new TypeToken<List<ClickArea>>(){}.getType();

    /**
     * Wraps both companion lists so they travel as a single JSON object whose keys are the
     * component names items and textures.
     */
    private record CompanionBundle(List<CompanionItemDef> items, List<TextureDef> textures) {}
    /**
     * Groups the sequence settings into one JSON object, with the component names as keys.
     */
    private record SequenceSpec(List<String> names, float delay, List<Boolean> onScreenChange, float duration) {}

    private static String serializeClickAreas(CustomPreset preset) {
        // Null and empty lists both yield an empty string, the same empty marker used for absent
        // companions and sequences.
        if (preset.clickAreas == null || preset.clickAreas.isEmpty()) return "";
        return COMPANION_GSON.toJson(preset.clickAreas, CLICK_AREA_LIST_TYPE);
    }

    private static String serializeSequence(CustomPreset preset) {
        // A sequence is serialized only when triggerAfterNames has at least one entry; otherwise
        // delay, the onScreenChange list and duration are not sent at all.
        if (preset.triggerAfterNames == null || preset.triggerAfterNames.isEmpty()) return "";
        SequenceSpec spec = new SequenceSpec(
                preset.triggerAfterNames,
                preset.triggerAfterDelay,
                preset.triggerOnScreenChange,
                preset.duration);
        return COMPANION_GSON.toJson(spec);
    }

    private static String serializeCompanions(CustomPreset preset) {
        // Either list alone is enough; the missing one is replaced by an empty List.of so the JSON
        // has both arrays, e.g. two items and no textures give items with two entries and an empty
        // textures array.
        boolean hasItems = preset.companionItems != null && !preset.companionItems.isEmpty();
        boolean hasTex   = preset.companionTextures != null && !preset.companionTextures.isEmpty();
        if (!hasItems && !hasTex) return "";
        List<CompanionItemDef> items = hasItems ? preset.companionItems : List.of();
        List<TextureDef> texs        = hasTex   ? preset.companionTextures : List.of();
        return COMPANION_GSON.toJson(new CompanionBundle(items, texs));
    }

    private static int executeClearAll(class_2168 src, Collection<class_3222> players, String presetFilter) {
        // Resolve a preset name or displayName to its id
        String resolvedId = null;
        // Without a preset argument the filter is null, resolvedId stays null, and the feedback
        // reports all popups.
        if (presetFilter != null) {
            MinecraftServer server = src.method_9211();
            Path serverConfigDir = server.method_3831();
            // Matching mirrors executePreset, first preset whose displayName or id equals the
            // filter ignoring case, mapped to its id; with no match the raw filter is sent as the
            // id, so an id typed directly still goes out even if no loaded preset has it.
            resolvedId = PresetConfigManager.loadFromDir(serverConfigDir).stream()
                    .filter(p -> presetFilter.equalsIgnoreCase(p.displayName) || presetFilter.equalsIgnoreCase(p.id))
                    .map(p -> p.id)
                    .findFirst()
                    .orElse(presetFilter); // fall back to the raw string if no match found
        }
        // One payload instance is built and sent to every target, whereas sendToPlayers creates a
        // new ShowPopupPayload for each player.
        ClearAllPopupsPayload payload =
                new ClearAllPopupsPayload(resolvedId);
        for (class_3222 player : players) {
            // When HowToGuide.sendToPlayer is null nothing is sent, yet the feedback and return
            // value still count all targets.
            if (HowToGuide.sendToPlayer != null)
                HowToGuide.sendToPlayer.accept(player, payload);
        }
        String desc = resolvedId != null ? "preset '" + resolvedId + "' popups" : "all popups";
        src.method_9226(() -> class_2561.method_43470(
                "[HowToGuide] Cleared " + desc + " for " + players.size() + " player(s)"), false);
        return players.size();
    }

    // -------------------------------------------------------------------------
    // Mode helpers
    // -------------------------------------------------------------------------

    private static boolean isScreen(String mode) { return "screen".equalsIgnoreCase(mode); }
    /**
     * Both checks ignore case and give false for null, since equalsIgnoreCase called on a literal
     * returns false for a null argument.
     */
    private static boolean isAll(String mode)    { return "all".equalsIgnoreCase(mode); }

    /** Resolve the displayMode string to send to the client.
     *  If the mode param is "all", returns "all".
     *  If explicitly set to "screen" or "hud", returns that.
     *  Otherwise falls back to the preset's mode, or "hud". */
    private static String resolveDisplayMode(String modeParam, String presetMode) {
        // Examples: SCREEN gives screen and All gives all; a word such as popup gives screen when
        // the preset mode is Screen, and hud when there is no preset mode.
        if (isAll(modeParam)) return "all";
        if (isScreen(modeParam)) return "screen";
        if ("hud".equalsIgnoreCase(modeParam)) return "hud";
        // Fall back to preset's declared mode, defaulting to hud
        if (presetMode != null) return presetMode.toLowerCase();
        return "hud";
    }

    // -------------------------------------------------------------------------
    // Utility helpers
    // -------------------------------------------------------------------------

    /**
     * Replaces the two-character sequence {@code \n} with an actual newline,
     * allowing text to span multiple lines from an in-game command.
     */
    static String decodeEscapes(String s) {
        // Null is returned unchanged and strings without the escape skip the replace call; for
        // example, Step one, then a backslash and n, then Step two, becomes two lines.
        if (s == null || !s.contains("\\n")) return s;
        return s.replace("\\n", "\n");
    }

    /**
     * Builds a fresh ShowPopupPayload for each player from all fourteen values after the player
     * collection, skipping the send whenever HowToGuide.sendToPlayer is null.
     */
    private static void sendToPlayers(Collection<class_3222> players, ImmersiveMessage msg, String displayMode,
                                      float rotation, boolean randomRotation, boolean randomPosition,
                                      String companionJson, int zLayer, String clickAreasJson,
                                      int persistScreenChanges,
                                      String triggerSoundId, float triggerSoundVolume, float triggerSoundPitch,
                                      String sequenceJson, String presetId) {
        for (class_3222 player : players) {
            if (HowToGuide.sendToPlayer != null)
                HowToGuide.sendToPlayer.accept(player,
                        new ShowPopupPayload(msg, displayMode, rotation, randomRotation, randomPosition, companionJson, zLayer, clickAreasJson, persistScreenChanges,
                                triggerSoundId, triggerSoundVolume, triggerSoundPitch, sequenceJson, presetId));
        }
    }

    /**
     * Passes a null sequence and an empty preset id on to the full overload.
     */
    private static void sendToPlayers(Collection<class_3222> players, ImmersiveMessage msg, String displayMode,
                                      float rotation, boolean randomRotation, boolean randomPosition,
                                      String companionJson, int zLayer, String clickAreasJson,
                                      int persistScreenChanges,
                                      String triggerSoundId, float triggerSoundVolume, float triggerSoundPitch) {
        sendToPlayers(players, msg, displayMode, rotation, randomRotation, randomPosition, companionJson, zLayer, clickAreasJson, persistScreenChanges, triggerSoundId, triggerSoundVolume, triggerSoundPitch, null, "");
    }

    /**
     * Supplies no trigger sound, with volume and pitch of 1.0, and continues to the
     * thirteen-argument overload.
     */
    private static void sendToPlayers(Collection<class_3222> players, ImmersiveMessage msg, String displayMode,
                                      float rotation, boolean randomRotation, boolean randomPosition,
                                      String companionJson, int zLayer, String clickAreasJson,
                                      int persistScreenChanges) {
        sendToPlayers(players, msg, displayMode, rotation, randomRotation, randomPosition, companionJson, zLayer, clickAreasJson, persistScreenChanges, null, 1.0f, 1.0f);
    }

    /**
     * Uses the eight-value ShowPopupPayload constructor directly rather than delegating to a
     * longer overload, so persistScreenChanges, sound, sequence and preset id come from that
     * constructor.
     */
    private static void sendToPlayers(Collection<class_3222> players, ImmersiveMessage msg, String displayMode,
                                      float rotation, boolean randomRotation, boolean randomPosition,
                                      String companionJson, int zLayer, String clickAreasJson) {
        for (class_3222 player : players) {
            if (HowToGuide.sendToPlayer != null)
                HowToGuide.sendToPlayer.accept(player,
                        new ShowPopupPayload(msg, displayMode, rotation, randomRotation, randomPosition, companionJson, zLayer, clickAreasJson));
        }
    }

    /**
     * Adds an empty click-area string, the same marker serializeClickAreas returns for no areas.
     */
    private static void sendToPlayers(Collection<class_3222> players, ImmersiveMessage msg, String displayMode,
                                      float rotation, boolean randomRotation, boolean randomPosition,
                                      String companionJson, int zLayer) {
        sendToPlayers(players, msg, displayMode, rotation, randomRotation, randomPosition, companionJson, zLayer, "");
    }

    /**
     * Sets zLayer to 0 and keeps the given companion JSON.
     */
    private static void sendToPlayers(Collection<class_3222> players, ImmersiveMessage msg, String displayMode,
                                      float rotation, boolean randomRotation, boolean randomPosition, String companionJson) {
        sendToPlayers(players, msg, displayMode, rotation, randomRotation, randomPosition, companionJson, 0);
    }

    /**
     * Sends no companions and layer 0.
     */
    private static void sendToPlayers(Collection<class_3222> players, ImmersiveMessage msg, String displayMode,
                                      float rotation, boolean randomRotation, boolean randomPosition) {
        sendToPlayers(players, msg, displayMode, rotation, randomRotation, randomPosition, "", 0);
    }

    /**
     * Used by show and custom: rotation 0, no random rotation or position, no companions and layer
     * 0, reaching the eight-value payload constructor through the nine-argument overload.
     */
    private static void sendToPlayers(Collection<class_3222> players, ImmersiveMessage msg, String displayMode) {
        sendToPlayers(players, msg, displayMode, 0f, false, false, "", 0);
    }
}
