package net.jalvoto.howtoguide.client.command;

import com.google.gson.Gson;

import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;
import net.jalvoto.howtoguide.client.ClickAreaManager;
import net.jalvoto.howtoguide.client.GuideScreenMessages;
import net.jalvoto.howtoguide.client.PopupSequencer;
import net.jalvoto.howtoguide.config.CompanionItemDef;
import net.jalvoto.howtoguide.config.CustomPreset;
import net.jalvoto.howtoguide.config.PresetConfigManager;
import net.jalvoto.howtoguide.config.TextureDef;
import net.jalvoto.howtoguide.network.ShowPopupPayload;
import net.jalvoto.howtoguide.popup.GuidePresets;

import org.jetbrains.annotations.Nullable;

import toni.immersivemessages.api.ImmersiveMessage;

/**
 * Shows presets from the client's own preset file, the way {@code /howtoguide preset} shows them
 * from the server's.
 */
@Environment(EnvType.CLIENT)
public final class ClientGuideCommands {

    private static final Gson GSON = new Gson();

    private ClientGuideCommands() {}

    /**
     * Fires the preset with this display name (ignoring case) or id. A mode of hud, screen or all
     * overrides the preset's own mode; anything else falls back to it, then to hud.
     */
    public static void fire(String presetName, @Nullable String modeOverride) {
        if (presetName == null || presetName.isBlank()) return;
        // Nothing else loads the client's presets at startup.
        if (PresetConfigManager.getAll().isEmpty()) PresetConfigManager.load();
        // A display name match wins. The id is tried only when no name matches.
        CustomPreset p = PresetConfigManager.findByName(presetName);
        if (p == null) p = PresetConfigManager.findById(presetName);
        if (p == null) return;

        // Same escape decoding as GuideCommands.executePreset; build applies its duration rule.
        ImmersiveMessage msg = GuidePresets.build(p.getType(), p.duration,
                (p.title != null ? p.title : "").replace("\\n", "\n"),
                (p.subtitle != null ? p.subtitle : "").replace("\\n", "\n"), p.toPopupOptions());
        // The override is matched case-insensitively. The preset's own mode is lowercased and
        // passed on as it is.
        String m = modeOverride != null ? modeOverride.toLowerCase() : "";
        String mode = m.equals("hud") || m.equals("screen") || m.equals("all") ? m
                : p.mode != null ? p.mode.toLowerCase() : "hud";
        // The click areas go through JSON, so each popup gets its own copies and trigger counts.
        String clickAreasJson = p.clickAreas == null || p.clickAreas.isEmpty() ? "" : GSON.toJson(p.clickAreas);
        GuideScreenMessages.handleScreenPopup(new ShowPopupPayload(msg, mode, p.rotation, p.randomRotation,
                p.randomPosition, "", p.zLayer, clickAreasJson, p.persistScreenChanges,
                p.triggerSoundId, p.triggerSoundVolume, p.triggerSoundPitch, null, p.id));
        spawnCompanionItem(p, msg);
        spawnCompanionTextures(p, msg);
        // Registered after the popup is handed over, so it becomes the active popup and its
        // follow-ups are keyed on this message.
        PopupSequencer.register(msg, p);
        ClickAreaManager.markPresetShown(p.displayName);
    }

    /** Spawns the preset's companion items around {@code msg}. */
    public static void spawnCompanionItem(CustomPreset preset, ImmersiveMessage msg) {
        if (preset == null || msg == null || preset.companionItems == null) return;
        // Computed once, so every companion of this popup shares the same base point.
        float[] base = anchorPoint(msg);
        for (CompanionItemDef def : preset.companionItems) {
            if (def.itemId == null || def.itemId.isBlank()) continue;
            try {
                // An unknown id gives an empty Optional and is skipped. An id that cannot be
                // parsed throws and is caught below.
                Optional<class_1792> itemOpt = class_7923.field_41178.method_17966(class_2960.method_60654(def.itemId));
                itemOpt.ifPresent(item -> {
                    // Air is skipped the same way as an unknown id.
                    if (item == class_1802.field_8162) return;
                    GuideScreenMessages.showCompanionItem(new class_1799(item),
                            msg, def.anchor, def.offsetX, def.offsetY,
                            def.scale, def.z, def.rotation, base[0], base[1], def.showTooltip);
                });
            } catch (Exception e) {
                // Malformed item ID — skip
            }
        }
    }

    /** Spawns the preset's companion textures around {@code msg}. */
    public static void spawnCompanionTextures(CustomPreset preset, ImmersiveMessage msg) {
        if (preset == null || msg == null || preset.companionTextures == null) return;
        float[] base = anchorPoint(msg);
        for (TextureDef def : preset.companionTextures) {
            if (def.textureId == null || def.textureId.isBlank()) continue;
            GuideScreenMessages.showCompanionTexture(def, msg, base[0], base[1]);
        }
    }

    /**
     * The screen point of the message's anchor; as for companions from the server, the
     * message's xLevel/yLevel and keyframe position come in at render time.
     */
    private static float[] anchorPoint(ImmersiveMessage msg) {
        class_310 mc = class_310.method_1551();
        int sw = mc.method_22683().method_4486();
        int sh = mc.method_22683().method_4502();
        // A message without an anchor is placed as centre-centre.
        String anchor = msg.anchor != null ? msg.anchor.name() : "CENTER_CENTER";
        // This is a substring test on the enum name. On a 320 by 240 screen, TOP_LEFT gives (0, 0)
        // and CENTER_CENTER gives (160, 120).
        float anchorX = anchor.contains("LEFT") ? 0 : anchor.contains("RIGHT") ? sw : sw / 2f;
        float anchorY = anchor.contains("TOP") ? 0 : anchor.contains("BOTTOM") ? sh : sh / 2f;
        return new float[]{anchorX, anchorY};
    }
}
