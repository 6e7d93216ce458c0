/*
 * Bundles an ImmersiveMessage with display settings for a popup: a mode, rotation and
 * randomization flags, optional companion, click-area and sequence JSON, a layer, a screen-change
 * count, a trigger sound with volume and pitch, and a preset id. The codec writes the message
 * through its own codec first, then every other field in declaration order, and the decoder reads
 * them back in that same order. The wire has no null marker, so nullable strings travel as "".
 * Every shorter constructor ends in the 13-argument one, which supplies the preset id.
 */
package net.jalvoto.howtoguide.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import toni.immersivemessages.api.ImmersiveMessage;

public record ShowPopupPayload(
        ImmersiveMessage message,
        String displayMode,
        float rotation,
        boolean randomRotation,
        boolean randomPosition,
        String companionJson,
        int zLayer,
        String clickAreasJson,
        int persistScreenChanges,
        String triggerSoundId, float triggerSoundVolume, float triggerSoundPitch,
        String sequenceJson,
        String presetId
) implements class_8710 {
    public static final class_8710.class_9154<ShowPopupPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("howtoguide", "show_popup_screen"));
    public static final class_9139<class_9129, ShowPopupPayload> CODEC = class_9139.method_56437(
            (buf, p) -> {
                // The message bytes come first, so the popup fields can only be read after the
                // message codec has consumed its share.
                ImmersiveMessage.CODEC.encode(buf, p.message());
                buf.method_10814(p.displayMode());
                buf.method_52941(p.rotation());
                buf.method_52964(p.randomRotation());
                buf.method_52964(p.randomPosition());
                // A null companion JSON becomes "". The same substitution applies below to click
                // areas, sound id, sequence and preset id.
                buf.method_10814(p.companionJson() != null ? p.companionJson() : "");
                // zLayer and persistScreenChanges are written as full ints with no clamping.
                buf.method_53002(p.zLayer());
                buf.method_10814(p.clickAreasJson() != null ? p.clickAreasJson() : "");
                buf.method_53002(p.persistScreenChanges());
                buf.method_10814(p.triggerSoundId() != null ? p.triggerSoundId() : "");
                buf.method_52941(p.triggerSoundVolume());
                buf.method_52941(p.triggerSoundPitch());
                buf.method_10814(p.sequenceJson() != null ? p.sequenceJson() : "");
                buf.method_10814(p.presetId() != null ? p.presetId() : "");
            },
            buf -> {
                // Reads must stay in exact encode order; inserting a field in one lambda only
                // would shift every later value.
                ImmersiveMessage msg = ImmersiveMessage.CODEC.decode(buf);
                String mode = buf.method_19772();
                float rot = buf.readFloat();
                boolean randRot = buf.readBoolean();
                boolean randPos = buf.readBoolean();
                String companion = buf.method_19772();
                int layer = buf.readInt();
                String clickAreas = buf.method_19772();
                int screenChanges = buf.readInt();
                String trigSnd = buf.method_19772();
                float trigVol = buf.readFloat();
                float trigPitch = buf.readFloat();
                String seq = buf.method_19772();
                String presetId = buf.method_19772();
                // Only the sound id and sequence map blank back to null. Companion, click areas
                // and preset id come back as "", so a null sent for any of them arrives as an
                // empty string.
                return new ShowPopupPayload(msg, mode, rot, randRot, randPos, companion, layer, clickAreas, screenChanges,
                        trigSnd.isBlank() ? null : trigSnd, trigVol, trigPitch, seq.isBlank() ? null : seq, presetId);
            }
    );

    /**
     * Shorter constructors fill the later fields with defaults: volume and pitch 1, no sound,
     * sequence or preset id, persistScreenChanges 0.
     */
    public ShowPopupPayload(ImmersiveMessage message) {
        // The one-argument form uses "screen" mode, zero rotation, no randomization, empty
        // companion and click areas, and layer 0.
        this(message, "screen", 0f, false, false, "", 0, "", 0, null, 1f, 1f, null);
    }

    public ShowPopupPayload(ImmersiveMessage message, String displayMode, float rotation, boolean randomRotation, boolean randomPosition, String companionJson, int zLayer, String clickAreasJson, int persistScreenChanges, String triggerSoundId, float triggerSoundVolume, float triggerSoundPitch, String sequenceJson) {
        // Passes "" rather than null for presetId, which matches what the decoder produces when no
        // id was sent.
        this(message, displayMode, rotation, randomRotation, randomPosition, companionJson, zLayer, clickAreasJson, persistScreenChanges, triggerSoundId, triggerSoundVolume, triggerSoundPitch, sequenceJson, "");
    }

    public ShowPopupPayload(ImmersiveMessage message, String displayMode, float rotation, boolean randomRotation, boolean randomPosition, String companionJson, int zLayer) {
        // This form and the two below each take a longer run of leading fields. They fill the rest
        // with the same defaults before reaching the 13-argument constructor.
        this(message, displayMode, rotation, randomRotation, randomPosition, companionJson, zLayer, "", 0, null, 1f, 1f, null);
    }

    public ShowPopupPayload(ImmersiveMessage message, String displayMode, float rotation, boolean randomRotation, boolean randomPosition, String companionJson, int zLayer, String clickAreasJson) {
        this(message, displayMode, rotation, randomRotation, randomPosition, companionJson, zLayer, clickAreasJson, 0, null, 1f, 1f, null);
    }

    public ShowPopupPayload(ImmersiveMessage message, String displayMode, float rotation, boolean randomRotation, boolean randomPosition, String companionJson, int zLayer, String clickAreasJson, int persistScreenChanges) {
        this(message, displayMode, rotation, randomRotation, randomPosition, companionJson, zLayer, clickAreasJson, persistScreenChanges, null, 1f, 1f, null);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
