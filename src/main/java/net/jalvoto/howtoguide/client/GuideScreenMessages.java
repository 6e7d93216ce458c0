package net.jalvoto.howtoguide.client;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1109;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5253;
import net.minecraft.class_7833;
import net.minecraft.class_7923;
import net.jalvoto.howtoguide.config.ClickArea;
import net.jalvoto.howtoguide.config.CompanionItemDef;
import net.jalvoto.howtoguide.config.CustomPreset;
import net.jalvoto.howtoguide.config.TextureDef;
import net.jalvoto.howtoguide.network.ClearAllPopupsPayload;
import net.jalvoto.howtoguide.network.ShowPopupPayload;

import toni.immersivemessages.api.ImmersiveMessage;
import toni.lib.animation.AnimationKeyframe;

/**
 * Renders active popups and companion flair (floating items, textures) on all game screens.
 *
 * Each message shown on the current screen may have its own
 * {@code persistScreenChanges} counter, decremented when a Minecraft
 * screen closes; once exhausted, the popup is removed.
 *
 * Z-layering:  all popups and companions are sorted by their resolved
 *              {@code effectiveZ} value before rendering so that higher
 *              values reliably appear on top.  The base offset {@link #Z_OFFSET}
 *              keeps our content above the regular screen UI.
 */
@Environment(EnvType.CLIENT)
public final class GuideScreenMessages {

    /**
     * Base Z-translate applied to every render layer.
     */
    private static final float Z_OFFSET = 400f;

    /** Active messages — rendered on the current screen and cleared when it closes. */
    private static final List<ImmersiveMessage> active = new ArrayList<>();
    /**
     * Universal messages — persist on all screens (inventory, chat, pause, etc.)
     * and are NOT cleared when any screen opens or closes.
     */
    private static final List<ImmersiveMessage> universal = new ArrayList<>();
    /** Maps each message to its preset ID (for per-preset clearAll). */
    private static final Map<ImmersiveMessage, String> msgToPreset = new IdentityHashMap<>();
    /**
     * Per-message screen-rotation data ({@code [degrees, centerX, centerY]}).
     * Populated by {@link #setMsgRotation}.
     */
    private static final Map<ImmersiveMessage, float[]> msgRotation = new IdentityHashMap<>();
    /**
     * Per-message position delta data ({@code [randX, randY]} stored as a float array).
     * Populated by {@link #storePositionDelta} so it can be re-applied in {@link #onScreenRender}.
     */
    private static final Map<ImmersiveMessage, float[]> msgPositionDelta = new IdentityHashMap<>();
    /**
     * Per-message storage for Z-layer ordering.
     * Higher values appear on top of lower values.
     */
    private static final Map<ImmersiveMessage, Integer> msgZLayer = new IdentityHashMap<>();

    // ── persist screen changes ─────────────────────────────────────────────

    /**
     * Tracks remaining screen changes per message.
     * Key: message, Value: number of screen transitions it can survive.
     */
    private static final Map<ImmersiveMessage, Integer> msgPersistRemaining = new IdentityHashMap<>();

    /**
     * Sets the number of screen changes a message can survive before it is
     * automatically removed when the next screen change occurs.
     *
     * @param msg   the message to configure
     * @param count 0 = die on the next screen change,
     *              1 = survive 1 change, 2 = survive 2 changes, etc.
     */
    public static void setPersistScreenChangeCount(ImmersiveMessage msg, int count) {
        // Counts of zero or less are never stored, so such a message has no budget and is cut
        // short on the next screen close; the "0 = die" case works because nothing is recorded,
        // not because a 0 is kept.
        if (msg != null && count > 0) {
            msgPersistRemaining.put(msg, count);
        }
    }

    // ── Z-layer ─────────────────────────────────────────────────────────────

    /**
     * Sets the Z-layer for a message.  Higher values are drawn on top of
     * lower values.
     */
    public static void setMsgZLayer(ImmersiveMessage msg, int z) {
        if (msg != null) {
            msgZLayer.put(msg, z);
        }
    }

    /**
     * Returns the Z-layer for a message, or 0 if not set.
     */
    public static int getMsgZLayer(ImmersiveMessage msg) {
        return msg != null ? msgZLayer.getOrDefault(msg, 0) : 0;
    }

    // ── rotation ───────────────────────────────────────────────────────────

    /**
     * Registers a screen-space rotation for {@code msg} (and its subtext),
     * together with the rotation center resolved from the message's anchor and offsets.
     */
    public static void setMsgRotation(ImmersiveMessage msg, float degrees) {
        if (msg == null || degrees == 0f) return;
        // Compute center point from anchor + offsets
        class_310 mc = class_310.method_1551();
        int sw = mc.method_22683().method_4486();
        int sh = mc.method_22683().method_4502();
        String anchorName = msg.anchor != null ? msg.anchor.name() : "CENTER_CENTER";
        // Anchor names are matched by substring, so any name containing LEFT/RIGHT/TOP/BOTTOM maps
        // to that screen edge and everything else to the middle. On a 480-wide screen, a TOP_RIGHT
        // anchor gives cx = 480 + xLevel.
        float cx = anchorName.contains("LEFT")   ? 0f
                : anchorName.contains("RIGHT")  ? sw
                : sw / 2f;
        float cy = anchorName.contains("TOP")    ? 0f
                : anchorName.contains("BOTTOM") ? sh
                : sh / 2f;
        cx += msg.xLevel;
        cy += msg.yLevel;
        float[] data = new float[]{degrees, cx, cy};
        msgRotation.put(msg, data);
        // The subtext shares the same array instance, so it rotates around the parent's center.
        if (msg.subtext != null) msgRotation.put(msg.subtext, data);
    }

    /** Returns the stored rotation data or null if none was registered. */
    public static float[] getMsgRotationData(ImmersiveMessage msg) {
        return msgRotation.get(msg);
    }

    // ── position delta ─────────────────────────────────────────────────────

    /**
     * Stores the random position delta ([randX, randY]) so that it can be applied
     * in every render frame.
     */
    public static void storePositionDelta(ImmersiveMessage msg, float randX, float randY) {
        // A zero delta is not stored, so the lookups return null and callers fall back to 0.
        if (msg == null || (randX == 0f && randY == 0f)) return;
        float[] data = new float[]{randX, randY};
        msgPositionDelta.put(msg, data);
        if (msg.subtext != null) msgPositionDelta.put(msg.subtext, data);
    }

    /** Returns the position delta array [dx, dy] stored for {@code msg}, or null. */
    public static float[] getMsgPositionDelta(ImmersiveMessage msg) {
        return msgPositionDelta.get(msg);
    }

    /**
     * Removes the stored position delta for {@code msg} and its subtext.
     */
    public static void clearPositionDelta(ImmersiveMessage msg) {
        if (msg == null) return;
        msgPositionDelta.remove(msg);
        if (msg.subtext != null) msgPositionDelta.remove(msg.subtext);
    }

    public static void tagPreset(ImmersiveMessage msg, String presetId) {
        if (msg != null && presetId != null) msgToPreset.put(msg, presetId);
    }

    private GuideScreenMessages() {
    }

    // ── CompanionBundle JSON deserialization ─────────────────────────────────

    private static final Gson COMPANION_GSON = new Gson();
    private static final Type CLICK_AREA_LIST_TYPE = new TypeToken<List<ClickArea>>() {}.getType();

    /**
     * Deserialized companion bundle from JSON.  Texture paths use the
     * {@code namespace:path/to/texture.png} format.
     */
    private record CompanionBundle(List<CompanionItemDef> items, List<TextureDef> textures) {}

    public static void handleScreenPopup(ShowPopupPayload payload) {
        var msg = payload.message();
        if (payload.presetId() != null && !payload.presetId().isEmpty()) tagPreset(msg, payload.presetId());
        String mode = payload.displayMode() != null ? payload.displayMode() : "screen";

        // Any unknown or missing mode falls back to screen mode, which is the only mode that uses
        // the persist count.
        switch (mode) {
            case "hud" -> displayDirectHud(msg);
            case "all" -> displayUniversal(msg);
            default -> {
                // "screen" (default) — uses persist-screen-change counter
                displayDirect(msg);
                if (payload.persistScreenChanges() > 0) {
                    setPersistScreenChangeCount(msg, payload.persistScreenChanges());
                }
            }
        }

        // ── Rotation ────────────────────────────────────────────────────────
        // randomRotation → generate a random angle [-180°, +180°)
        // rotation       → use the explicit value
        float effectiveRotation = 0f;
        if (payload.randomRotation()) {
            // The result is uniform in [-180, 180); an exact 0 falls through to mean no rotation.
            effectiveRotation = new Random().nextFloat() * 360f - 180f;
        } else if (payload.rotation() != 0f) {
            effectiveRotation = payload.rotation();
        }
        if (effectiveRotation != 0f) {
            setMsgRotation(msg, effectiveRotation);
        }

        // ── Random position (always resolved at play time) ──────────────────
        if (payload.randomPosition()) {
            class_310 mc = class_310.method_1551();
            int sw = mc.method_22683().method_4486();
            int sh = mc.method_22683().method_4502();
            String anchorName = msg.anchor != null ? msg.anchor.name() : "CENTER_CENTER";
            float anchorX = anchorName.contains("LEFT")   ? 0f
                    : anchorName.contains("RIGHT")  ? sw
                    : sw / 2f;
            float anchorY = anchorName.contains("TOP")    ? 0f
                    : anchorName.contains("BOTTOM") ? sh
                    : sh / 2f;
            float margin = 40f;
            Random rng = new Random();
            // The random target keeps a 40 px margin on every side. On a 480×270 screen, tX lies
            // in [40, 440) and tY in [40, 230).
            float tX = margin + rng.nextFloat() * (sw - 2f * margin);
            float tY = margin + rng.nextFloat() * (sh - 2f * margin);
            // Store the offset from where the message will actually appear
            storePositionDelta(msg, tX - (anchorX + msg.xLevel), tY - (anchorY + msg.yLevel));
        }

        // ── Companions from JSON ────────────────────────────────────────────
        String companionJson = payload.companionJson();
        if (companionJson != null && !companionJson.isBlank()) {
            spawnCompanionsFromJson(companionJson, msg);
        }

        // ── Z-layer ─────────────────────────────────────────────────────────
        if (payload.zLayer() != 0) {
            setMsgZLayer(msg, payload.zLayer());
        }

        // ── Click areas ─────────────────────────────────────────────────────
        String clickAreasJson = payload.clickAreasJson();
        if (clickAreasJson != null && !clickAreasJson.isBlank()) {
            try {
                // Any parse failure, including a wrong JSON shape, is swallowed so that a bad area
                // list never stops the popup from showing.
                List<ClickArea> areas = COMPANION_GSON.fromJson(clickAreasJson, CLICK_AREA_LIST_TYPE);
                if (areas != null && !areas.isEmpty()) {
                    ClickAreaManager.register(msg, areas);
                }
            } catch (Exception e) {
                // Malformed click-area JSON — silently ignored
            }
        }

        // ── Trigger sound ─────────────────────────────────────────────────
        String soundId = payload.triggerSoundId();
        if (soundId != null && !soundId.isBlank()) {
            try {
                class_2960 rl = class_2960.method_60654(soundId);
                // Unknown sound IDs produce an empty Optional and play nothing.
                class_7923.field_41172.method_17966(rl).ifPresent(se ->
                        class_310.method_1551().method_1483().method_4873(
                                class_1109.method_4757(se, payload.triggerSoundPitch(), payload.triggerSoundVolume())));
            } catch (Exception e) {
                // Malformed sound ID — silently ignored
            }
        }

        // ── Sequence chaining ──────────────────────────────────────────────
        String seqJson = payload.sequenceJson();
        if (seqJson != null && !seqJson.isBlank()) {
            PopupSequencer.registerFromSequenceJson(msg, seqJson);
        }
    }

    /**
     * Deserializes a JSON {@code CompanionBundle} and spawns all items/textures as companions.
     */
    private static void spawnCompanionsFromJson(String json, ImmersiveMessage msg) {
        try {
            CompanionBundle bundle = COMPANION_GSON.fromJson(json, CompanionBundle.class);
            if (bundle == null) return;

            class_310 mc = class_310.method_1551();
            int sw = mc.method_22683().method_4486();
            int sh = mc.method_22683().method_4502();
            String anchor = msg.anchor != null ? msg.anchor.name() : "CENTER_CENTER";
            float anchorX = anchor.contains("LEFT") ? 0 : anchor.contains("RIGHT") ? sw : sw / 2f;
            float anchorY = anchor.contains("TOP") ? 0 : anchor.contains("BOTTOM") ? sh : sh / 2f;
            // Companions store the anchor point only; the message's xLevel/yLevel and the keyframe
            // position come in at render time.
            float baseX = anchorX;
            float baseY = anchorY;

            if (bundle.textures() != null) {
                for (TextureDef def : bundle.textures()) {
                    if (def.textureId == null || def.textureId.isBlank()) continue;
                    showCompanionTexture(def, msg, baseX, baseY);
                }
            }

            if (bundle.items() != null) {
                for (CompanionItemDef def : bundle.items()) {
                    if (def.itemId == null || def.itemId.isBlank()) continue;
                    try {
                        class_2960 rl = class_2960.method_60654(def.itemId);
                        Optional<class_1792> itemOpt = class_7923.field_41178.method_17966(rl);
                        itemOpt.ifPresent(item -> {
                            // The air item is skipped, since it has nothing to render.
                            if (item == class_1802.field_8162) return;
                            showCompanionItem(new class_1799(item),
                                    msg, def.anchor, def.offsetX, def.offsetY,
                                    def.scale, def.z, def.rotation, baseX, baseY, def.showTooltip);
                        });
                    } catch (Exception e) {
                        // Malformed item ID — skip
                    }
                }
            }
        } catch (Exception e) {
            // Malformed companion JSON — silently ignored
        }
    }

    // ── rendering helpers ───────────────────────────────────────────────────

    /**
     * Renders active popups and companions for the current frame.
     *
     * <p>
     * <b>ALL</b> rendered content from the mod — messages, companion icons,
     * companion textures, etc. — is sorted by its resolved
     * {@code effectiveZ} value (primary axis) and rendered from
     * lowest to highest so that higher Z values always appear on top.
     * A base offset of {@link #Z_OFFSET} is added to every layer.
     */
    public static void onScreenRender(class_332 graphics, float deltaTicks) {
        // Remove fully-completed animations and companions tied to dead messages
        active.removeIf(GuideScreenMessages::isAnimationDone);
        companions.removeIf(c -> !c.alive());
        companionTextures.removeIf(ct -> !ct.alive());

        // ── Collect every renderable operation with its effectiveZ ───────

        record ZDraw(int z, Runnable draw) {
        }
        List<ZDraw> allDraws = new ArrayList<>();

        // Tooltip candidates for a final highest-Z pass
        record ScreenTooltip(class_1799 stack, float cx, float cy, float half) {
        }
        List<ScreenTooltip> tooltipCandidates = new ArrayList<>();

        // ── 1. Active popups ─────────────────────────────────────────────
        for (ImmersiveMessage msg : active) {
            int z = getMsgZLayer(msg);
            // Draw work is deferred into a closure so that popups and companions from different
            // messages can be interleaved by Z before any of them is drawn.
            allDraws.add(new ZDraw(z, () -> {
                graphics.method_51448().method_22903();
                graphics.method_51448().method_46416(0f, 0f, Z_OFFSET + z);
                // Screen-mode popups advance their animation only inside this draw, so they do not
                // progress while no screen is rendering.
                msg.tick(deltaTicks);
                msg.render(graphics, deltaTicks);
                graphics.method_51448().method_22909();
            }));
        }

        // ── 2. Companion textures (effectiveZ = msgZLayer + companion z + base 15) ──
        for (CompanionTexture ct : companionTextures) {
            // HUD-mode companions are left to renderCompanions on the HUD pass; skipping them here
            // keeps them from being drawn twice when a screen is open.
            if (directHud.contains(ct.msg())) continue;

            float[] cPosDelta = msgPositionDelta.get(ct.msg());
            float cpdx = cPosDelta != null ? cPosDelta[0] : 0f;
            float cpdy = cPosDelta != null ? cPosDelta[1] : 0f;

            float hw = ct.width() / 2f;
            float hh = ct.height() / 2f;
            float rot = ct.rotation();
            class_2960 texId = ct.textureId();
            int tw = (int) ct.width();
            int th = (int) ct.height();

            // Parse hex color into normalized RGB
            float rr = 1f, rg = 1f, rb = 1f;
            String hex = ct.colorHex();
            if (hex != null && !hex.isBlank()) {
                try {
                    String raw = hex.startsWith("#") ? hex.substring(1) : hex;
                    // Parsed as a long and then narrowed to int, so an eight-digit value such as
                    // "FF336699" still parses; only the low 24 bits are read below, which means
                    // any leading alpha byte is ignored.
                    int rgb = (int) Long.parseLong(raw, 16);
                    rr = ((rgb >> 16) & 0xFF) / 255f;
                    rg = ((rgb >> 8) & 0xFF) / 255f;
                    rb = (rgb & 0xFF) / 255f;
                } catch (NumberFormatException ignored) {
                }
            }

            final float frr = rr, frg = rg, frb = rb;

            // Compute effectiveZ and capture everything the lambda needs
            int effectiveZ = getMsgZLayer(ct.msg()) + ct.zLayer() + 15;
            allDraws.add(
                    new ZDraw(effectiveZ, () -> {
                        AnimationKeyframe keyframe = ct.msg().animation.getKeyframe();
                        float alpha255 = class_5253.class_5254.method_27762(ct.msg().animation.getColor());
                        // Near-invisible frames are skipped entirely; the threshold is on the
                        // 0–255 alpha taken from the message's current animation color.
                        if (alpha255 < 5) return;
                        float texAlpha = (alpha255 / 255f) * ct.alpha();

                        float biasX = switch (ct.anchor()) {
                            case "TL", "CL", "BL" -> -POPUP_HALF_W;
                            case "TR", "CR", "BR" -> POPUP_HALF_W;
                            default -> 0f;
                        };
                        float biasY = switch (ct.anchor()) {
                            case "TL", "TC", "TR" -> -POPUP_HALF_H;
                            case "BL", "BC", "BR" -> POPUP_HALF_H;
                            default -> 0f;
                        };
                        float animX = keyframe.posX;
                        float animY = keyframe.posY;
                        // The texture's top-left corner is the anchor point, plus the animated
                        // keyframe position, plus the popup-edge bias, plus the companion offset,
                        // plus any random delta, minus half the texture size. For a 32×32 texture
                        // at "CC" with no offsets, px = base + posX − 16.
                        float px = ct.msgBaseX() + animX + biasX + ct.offsetX() - ct.width() / 2f + cpdx;
                        float py = ct.msgBaseY() + animY + biasY + ct.offsetY() - ct.height() / 2f + cpdy;
                        float cx = px + ct.width() / 2f;
                        float cy = py + ct.height() / 2f;

                        graphics.method_51448().method_22903();
                        graphics.method_51448().method_46416(0f, 0f, Z_OFFSET + effectiveZ);
                        graphics.method_51448().method_22903();
                        graphics.method_51448().method_46416(cx, cy, 0f);
                        if (rot != 0f) {
                            graphics.method_51448().method_22907(class_7833.field_40718.rotationDegrees(rot));
                        }
                        graphics.method_51448().method_46416(-hw, -hh, 0f);
                        RenderSystem.setShaderColor(frr, frg, frb, texAlpha);
                        class_2960 spriteLoc = normalizeToSpriteName(texId);
                        class_1058 atlasSprite = class_310.method_1551().method_1554()
                                .method_24153(class_1059.field_5275)
                                .method_4608(spriteLoc);
                        class_2960 missingno = class_2960.method_60656("missingno");
                        // A lookup in the block atlas returns the missing sprite rather than null
                        // when nothing matches, so the name is compared to decide between atlas
                        // drawing and a standalone texture drawn at its own width and height.
                        if (!atlasSprite.method_45851().method_45816().equals(missingno)) {
                            graphics.method_25298(0, 0, 0, tw, th, atlasSprite);
                        } else {
                            graphics.method_25290(texId, 0, 0, 0f, 0f, tw, th, tw, th);
                        }
                        // Shader color is global render state, so it is reset straight after the
                        // draw; otherwise the tint and alpha would bleed into everything drawn
                        // later this frame.
                        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                        graphics.method_51448().method_22909();
                        graphics.method_51448().method_22909();
                    })
            );
        }

        // ── 3. Companion items (effectiveZ = msgZLayer + companion z + base 15) ──
        for (CompanionItem c : companions) {
            if (directHud.contains(c.msg())) continue;

            float[] iPosDelta = msgPositionDelta.get(c.msg());
            float ipdx = iPosDelta != null ? iPosDelta[0] : 0f;
            float ipdy = iPosDelta != null ? iPosDelta[1] : 0f;

            float renderScale = c.scale();
            // Item icons are 16 px, so a scale of 1.5 gives a 24 px icon and a half-size of 12
            // used to center it.
            int iconPx = (int) (16 * renderScale);
            float halfIcon = iconPx / 2f;
            float rot = c.rotation();
            class_1799 stack = c.stack();

            // This uses the same effectiveZ rule as textures: message layer plus companion z plus
            // 15.
            int effectiveZ = getMsgZLayer(c.msg()) + c.z() + 15;
            allDraws.add(new ZDraw(effectiveZ, () -> {
                AnimationKeyframe keyframe = c.msg().animation.getKeyframe();
                int alpha255 = class_5253.class_5254.method_27762(c.msg().animation.getColor());
                if (alpha255 < 5) return;

                String anc = c.anchor();
                float biasX = switch (anc) {
                    case "TL", "CL", "BL" -> -POPUP_HALF_W;
                    case "TR", "CR", "BR" -> POPUP_HALF_W;
                    default -> 0f;
                };
                float biasY = switch (anc) {
                    case "TL", "TC", "TR" -> -POPUP_HALF_H;
                    case "BL", "BC", "BR" -> POPUP_HALF_H;
                    default -> 0f;
                };
                float animX = keyframe.posX;
                float animY = keyframe.posY;
                float fCx = c.msgBaseX() + animX + biasX + c.offsetX() + ipdx;
                float fCy = c.msgBaseY() + animY + biasY + c.offsetY() + ipdy;
                float fa = alpha255 / 255f;

                graphics.method_51448().method_22903();
                graphics.method_51448().method_46416(0f, 0f, Z_OFFSET + effectiveZ);
                graphics.method_51448().method_22903();
                graphics.method_51448().method_46416(fCx, fCy, 0f);
                if (rot != 0f) {
                    graphics.method_51448().method_22907(class_7833.field_40718.rotationDegrees(rot));
                }
                // The icon is shifted back by half its scaled size before scaling, so the item
                // rotates and scales around its own center.
                graphics.method_51448().method_46416(-halfIcon, -halfIcon, 0f);
                graphics.method_51448().method_22905(renderScale, renderScale, 1f);
                RenderSystem.setShaderColor(1f, 1f, 1f, fa);
                graphics.method_51427(stack, 0, 0);
                RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                graphics.method_51448().method_22909();
                graphics.method_51448().method_22909();

                // Tooltip candidate (only for items drawn this frame)
                if (c.showTooltip()) {
                    // Tooltip candidates are gathered inside the draw, so only items that actually
                    // drew this frame can show a tooltip; items skipped for low alpha never do.
                    tooltipCandidates.add(new ScreenTooltip(stack, fCx, fCy, halfIcon));
                }
            }));
        }

        // ── 4. Sort by effectiveZ and render ─────────────────────────────
        allDraws.sort(Comparator.comparingInt(ZDraw::z));
        for (ZDraw d : allDraws) {
            d.draw().run();
        }

        // ── 5. Tooltips (above EVERYTHING) ───────────────────────────────
        if (!tooltipCandidates.isEmpty()) {
            class_310 mc = class_310.method_1551();
            double guiScale = mc.method_22683().method_4495();
            // Raw mouse coordinates are in window pixels; dividing by the GUI scale puts them in
            // the same space as the draw positions.
            int tmx = (int) (mc.field_1729.method_1603() / guiScale);
            int tmy = (int) (mc.field_1729.method_1604() / guiScale);
            for (ScreenTooltip tc : tooltipCandidates) {
                // Hit testing uses a square of half-size halfIcon around the icon center in
                // GUI-scaled mouse coordinates. The check ignores rotation, and the first match
                // wins.
                if (tmx >= (int) (tc.cx() - tc.half()) && tmx < (int) (tc.cx() + tc.half())
                        && tmy >= (int) (tc.cy() - tc.half()) && tmy < (int) (tc.cy() + tc.half())) {
                    graphics.method_51448().method_22903();
                    graphics.method_51448().method_46416(0f, 0f, Z_OFFSET + 300f);
                    graphics.method_51446(mc.field_1772, tc.stack(), tmx, tmy);
                    graphics.method_51448().method_22909();
                    break;
                }
            }
        }

        // ── Universal messages (persist on all screens, no Z-wrapper) ────────
        if (!universal.isEmpty()) {
            graphics.method_51448().method_22903();
            graphics.method_51448().method_46416(0f, 0f, Z_OFFSET);
            for (ImmersiveMessage msg : universal) {
                // On screens, universal messages are only rendered and not ticked; their animation
                // advances in renderDirectHud.
                msg.render(graphics, 0f);
            }
            graphics.method_51448().method_22909();
        }

        // Item loot entries at the very end (render on top of popups & companions)
        GuideItemLootRenderer.renderScreen(graphics);
        renderHoverTooltip(graphics);
        ClickAreaManager.render(graphics, deltaTicks);
        // In a world renderDirectHud ticks the sequencer every frame; only without one is it ticked here.
        if (class_310.method_1551().field_1687 == null) PopupSequencer.tick(deltaTicks);
    }

    public static void onScreenClose() {
        // Completed animations: remove immediately.
        // Live animations: honor persist-screen-change counters.
        List<ImmersiveMessage> toRemove = new ArrayList<>();
        // Finished messages are dropped whatever their budget. Live ones spend one unit of persist
        // count per close, and are cut short once no count is left.
        for (ImmersiveMessage msg : active) {
            if (isAnimationDone(msg)) {
                toRemove.add(msg);
            } else {
                Integer remaining = msgPersistRemaining.get(msg);
                if (remaining != null && remaining > 0) {
                    // Has remaining screen changes to survive — decrement
                    msgPersistRemaining.put(msg, remaining - 1);
                } else {
                    // No persist budget left — cut the message short
                    PopupSequencer.onMessageCutShort(msg);
                    toRemove.add(msg);
                }
            }
        }
        // Removal happens after the loop so that the active list is not changed while it is being
        // iterated.
        for (ImmersiveMessage msg : toRemove) {
            active.remove(msg);
            msgPersistRemaining.remove(msg);
            ClickAreaManager.unregister(msg);
        }

        // Notify the sequencer of the screen transition
        PopupSequencer.onScreenTransition();

        // Clean up companions for messages that left active/universal/HUD
        companions.removeIf(c -> !active.contains(c.msg())
                && !universal.contains(c.msg())
                && !directHud.contains(c.msg()));
        companionTextures.removeIf(ct -> !active.contains(ct.msg())
                && !universal.contains(ct.msg())
                && !directHud.contains(ct.msg()));
        GuideItemLootRenderer.clearScreenEntries();
    }

    /**
     * Adds a message to the <b>active</b> list — visible only on the current screen.
     * Will be cleared (or decremented if persist-screen-change count is set) on the next screen close.
     */
    public static void displayDirect(ImmersiveMessage msg) {
        active.add(msg);
    }

    /**
     * Adds a message to the <b>HUD</b> list — always visible on the in-game hud,
     * independent of whether an inventory/GUI screen is open.
     * Only auto-removed when its animation completes.
     */
    public static void displayDirectHud(ImmersiveMessage msg) {
        directHud.add(msg);
    }

    /**
     * Adds a message to the <b>universal</b> list — persists on all screens
     * (inventory, chat, pause, etc.) and is NOT cleared on screen transitions.
     */
    public static void displayUniversal(ImmersiveMessage msg) {
        universal.add(msg);
    }

    /**
     * Messages shown in <b>HUD</b> mode — always visible on the in-game hud,
     * independent of screen visibility.
     */
    private static final List<ImmersiveMessage> directHud = new ArrayList<>();

    /**
     * Stores a companion item scaled and offset relative to an ImmersiveMessages popup.
     */
    private record CompanionItem(class_1799 stack, ImmersiveMessage msg,
                                 String anchor, float offsetX, float offsetY,
                                 float scale, int z, float rotation,
                                 float msgBaseX, float msgBaseY,
                                 boolean showTooltip) {
        boolean alive() {
            // A companion lives exactly as long as its message's animation, using the same
            // comparison as isAnimationDone.
            return msg.animation.getCurrent() < msg.animation.duration;
        }
    }

    private static final List<CompanionItem> companions = new ArrayList<>();

    /**
     * Stores a companion texture scaled, rotation-aware, and
     * offset relative to an ImmersiveMessages popup.
     */
    private record CompanionTexture(class_2960 textureId,
                                    ImmersiveMessage msg,
                                    String anchor, float offsetX, float offsetY,
                                    int zLayer, float width, float height,
                                    float alpha, float rotation,
                                    String colorHex,
                                    float msgBaseX, float msgBaseY) {
        boolean alive() {
            return msg.animation.getCurrent() < msg.animation.duration;
        }
    }

    private static final List<CompanionTexture> companionTextures = new ArrayList<>();

    /**
     * Default popup half-dimensions for anchor resolution.
     */
    private static final int POPUP_HALF_W = 48 + 4;
    private static final int POPUP_HALF_H = 20 + 4;

    public static void showCompanionTexture(TextureDef def, ImmersiveMessage msg, float msgOriginX, float msgOriginY) {
        // An unparseable ID gives null and is dropped rather than raising an error.
        class_2960 loc = class_2960.method_12829(def.textureId);
        if (loc == null) return;
        companionTextures.add(new CompanionTexture(
                loc, msg, def.anchor != null ? def.anchor.toUpperCase() : "CC",
                def.x, def.y, def.z, def.width, def.height, def.alpha, def.rotation, def.colorHex,
                msgOriginX, msgOriginY));
    }

    public static void showCompanionItem(class_1799 stack,
                                         ImmersiveMessage msg,
                                         String anchor, float offsetX, float offsetY,
                                         float scale, int z, float rotation,
                                         float msgOriginX, float msgOriginY,
                                         boolean showTooltip) {
        companions.add(new CompanionItem(stack, msg,
                anchor != null ? anchor.toUpperCase() : "CC",
                offsetX, offsetY, scale, z, rotation,
                msgOriginX, msgOriginY, showTooltip));
    }

    private static void renderCompanions(class_332 g) {
        companions.removeIf(c -> !c.alive());
        companionTextures.removeIf(ct -> !ct.alive());
        if (companions.isEmpty() && companionTextures.isEmpty()) return;

        // ── Collect all companion draw calls with Z-layer ───────────────
        record DrawCall(int z, Runnable draw) {
        }
        List<DrawCall> calls = new ArrayList<>();

        // Tooltip candidates: companions with showTooltip=true that may be mouse-hovered
        record TooltipCandidate(class_1799 stack, float cx, float cy, float halfIcon) {
        }
        List<TooltipCandidate> tooltipCandidates = new ArrayList<>();

        // ── 1. Collect companion textures ───────────────────────────────
        for (CompanionTexture ct : companionTextures) {
            // This pass is only for companions of HUD-mode or universal messages; screen-mode ones
            // are drawn in onScreenRender.
            if (!directHud.contains(ct.msg()) && !universal.contains(ct.msg())) continue;

            AnimationKeyframe keyframe = ct.msg().animation.getKeyframe();
            int alpha255 = class_5253.class_5254.method_27762(ct.msg().animation.getColor());
            if (alpha255 < 5) continue;

            float texAlpha = (alpha255 / 255f) * ct.alpha();
            float biasX = switch (ct.anchor()) {
                case "TL", "CL", "BL" -> -POPUP_HALF_W;
                case "TR", "CR", "BR" -> POPUP_HALF_W;
                default -> 0f;
            };
            float biasY = switch (ct.anchor()) {
                case "TL", "TC", "TR" -> -POPUP_HALF_H;
                case "BL", "BC", "BR" -> POPUP_HALF_H;
                default -> 0f;
            };
            float animX = keyframe.posX;
            float animY = keyframe.posY;
            float[] cPosDelta = msgPositionDelta.get(ct.msg());
            float cpdx = cPosDelta != null ? cPosDelta[0] : 0f;
            float cpdy = cPosDelta != null ? cPosDelta[1] : 0f;
            float px = ct.msgBaseX() + animX + biasX + ct.offsetX() - ct.width() / 2f + cpdx;
            float py = ct.msgBaseY() + animY + biasY + ct.offsetY() - ct.height() / 2f + cpdy;

            float cx = px + ct.width() / 2f;
            float cy = py + ct.height() / 2f;
            float hw = ct.width() / 2f;
            float hh = ct.height() / 2f;
            float rot = ct.rotation();
            class_2960 texId = ct.textureId();
            int tw = (int) ct.width();
            int th = (int) ct.height();

            // Parse "RRGGBB" / "#RRGGBB" hex → normalized RGB floats
            float rr = 1f, rg = 1f, rb = 1f;
            String hex = ct.colorHex();
            if (hex != null && !hex.isBlank()) {
                try {
                    String raw = hex.startsWith("#") ? hex.substring(1) : hex;
                    int rgb = (int) Long.parseLong(raw, 16);
                    rr = ((rgb >> 16) & 0xFF) / 255f;
                    rg = ((rgb >> 8) & 0xFF) / 255f;
                    rb = (rgb & 0xFF) / 255f;
                } catch (NumberFormatException ignored) {
                }
            }
            // Final per-pixel alpha = animation alpha (texAlpha) — color channel is just tint
            final float frr = rr, frg = rg, frb = rb;

            calls.add(new DrawCall(ct.zLayer(), () -> {
                g.method_51448().method_22903();
                g.method_51448().method_46416(cx, cy, 0f);
                if (rot != 0f) {
                    g.method_51448().method_22907(class_7833.field_40718.rotationDegrees(rot));
                }
                g.method_51448().method_46416(-hw, -hh, 0f);
                RenderSystem.setShaderColor(frr, frg, frb, texAlpha);
                class_2960 spriteLoc = normalizeToSpriteName(texId);
                class_1058 atlasSprite = class_310.method_1551().method_1554()
                        .method_24153(class_1059.field_5275)
                        .method_4608(spriteLoc);
                class_2960 missingno = class_2960.method_60656("missingno");
                if (!atlasSprite.method_45851().method_45816().equals(missingno)) {
                    g.method_25298(0, 0, 0, tw, th, atlasSprite);
                } else {
                    g.method_25290(texId, 0, 0, 0f, 0f, tw, th, tw, th);
                }
                RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                g.method_51448().method_22909();
            }));
        }

        // ── 2. Collect companion items ──────────────────────────────────
        for (CompanionItem c : companions) {
            if (!directHud.contains(c.msg()) && !universal.contains(c.msg())) continue;

            AnimationKeyframe keyframe = c.msg().animation.getKeyframe();
            int alpha = class_5253.class_5254.method_27762(c.msg().animation.getColor());
            if (alpha < 5) continue;

            float renderScale = c.scale();
            int iconPx = (int) (16 * renderScale);
            String anc = c.anchor();
            float biasX = switch (anc) {
                case "TL", "CL", "BL" -> -POPUP_HALF_W;
                case "TR", "CR", "BR" -> POPUP_HALF_W;
                default -> 0f;
            };
            float biasY = switch (anc) {
                case "TL", "TC", "TR" -> -POPUP_HALF_H;
                case "BL", "BC", "BR" -> POPUP_HALF_H;
                default -> 0f;
            };
            float animX = keyframe.posX;
            float animY = keyframe.posY;
            float[] iPosDelta = msgPositionDelta.get(c.msg());
            float ipdx = iPosDelta != null ? iPosDelta[0] : 0f;
            float ipdy = iPosDelta != null ? iPosDelta[1] : 0f;
            float cx = c.msgBaseX() + animX + biasX + c.offsetX() + ipdx;
            float cy = c.msgBaseY() + animY + biasY + c.offsetY() + ipdy;

            final float halfIcon = iconPx / 2f;
            final float rot = c.rotation();
            final float fa = alpha / 255f;
            final class_1799 stack = c.stack();

            calls.add(new DrawCall(c.z(), () -> {
                g.method_51448().method_22903();
                g.method_51448().method_46416(cx, cy, 0f);
                if (rot != 0f) {
                    g.method_51448().method_22907(class_7833.field_40718.rotationDegrees(rot));
                }
                g.method_51448().method_46416(-halfIcon, -halfIcon, 0f);
                g.method_51448().method_22905(renderScale, renderScale, 1f);
                RenderSystem.setShaderColor(1f, 1f, 1f, fa);
                g.method_51427(stack, 0, 0);
                RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                g.method_51448().method_22909();
            }));
            if (c.showTooltip()) {
                tooltipCandidates.add(new TooltipCandidate(stack, cx, cy, halfIcon));
            }
        }

        if (calls.isEmpty()) return;

        // ── 3. Render all companions sorted by Z-layer ─────────────────
        calls.sort(Comparator.comparingInt(DrawCall::z));
        g.method_51448().method_22903();
        // This pass uses a single shared Z translate. Only the companion's own z orders the draws
        // here; the message layer is not included.
        g.method_51448().method_46416(0f, 0f, Z_OFFSET + 15f);
        for (DrawCall dc : calls) dc.draw().run();
        g.method_51448().method_22909();

        // ── 4. Tooltips rendered on top ─────────────────────────────────
        if (!tooltipCandidates.isEmpty()) {
            class_310 mc = class_310.method_1551();
            double guiScale = mc.method_22683().method_4495();
            int mx = (int) (mc.field_1729.method_1603() / guiScale);
            int my = (int) (mc.field_1729.method_1604() / guiScale);
            for (TooltipCandidate tc : tooltipCandidates) {
                if (mx >= (int) (tc.cx() - tc.halfIcon()) && mx < (int) (tc.cx() + tc.halfIcon())
                        && my >= (int) (tc.cy() - tc.halfIcon()) && my < (int) (tc.cy() + tc.halfIcon())) {
                    g.method_51448().method_22903();
                    g.method_51448().method_46416(0f, 0f, Z_OFFSET + 300f);
                    g.method_51446(mc.field_1772, tc.stack(), mx, my);
                    g.method_51448().method_22909();
                    break; // only one tooltip at a time
                }
            }
        }
    }

    /**
     * Normalizes a texture location to a sprite name:
     * strips "textures/" prefix and ".png" suffix.
     * "goapi:textures/gui/atlas/foo.png" → "goapi:gui/atlas/foo"
     */
    private static class_2960 normalizeToSpriteName(class_2960 loc) {
        String path = loc.method_12832();
        // Both the prefix and the suffix are optional. A path already in sprite form passes
        // through unchanged.
        if (path.startsWith("textures/")) path = path.substring("textures/".length());
        if (path.endsWith(".png")) path = path.substring(0, path.length() - 4);
        return class_2960.method_60655(loc.method_12836(), path);
    }

    /**
     * Clears all companions and textures.
     */
    public static void clearCompanions() {
        companions.clear();
        companionTextures.clear();
    }

    /**
     * Removes a specific active message immediately from all tracking lists.
     */
    public static void removeActive(ImmersiveMessage msg) {
        if (msg == null) return;
        ClickAreaManager.unregister(msg);
        active.remove(msg);
        directHud.remove(msg);
        universal.remove(msg);
        msgPersistRemaining.remove(msg);
        msgRotation.remove(msg);
        msgPositionDelta.remove(msg);
        if (msg.subtext != null) {
            msgRotation.remove(msg.subtext);
            msgPositionDelta.remove(msg.subtext);
        }
        msgToPreset.remove(msg);
        msgZLayer.remove(msg);
        // Also clean up companions tied to this message
        companions.removeIf(c -> c.msg() == msg);
        companionTextures.removeIf(ct -> ct.msg() == msg);
    }

    /**
     * Returns true if the popup's animation has completed.
     */
    public static boolean isMessageDone(ImmersiveMessage msg) {
        return isAnimationDone(msg);
    }

    /**
     * Clears all active messages and companions.
     * When {@code presetId} is non-null, only messages tagged with that preset ID are removed.
     */
    public static void clearAll(String presetId) {
        if (presetId == null) {
            ClickAreaManager.clearAll();
            active.clear();
            directHud.clear();
            universal.clear();
            companions.clear();
            companionTextures.clear();
            msgToPreset.clear();
            msgRotation.clear();
            msgPositionDelta.clear();
            msgPersistRemaining.clear();
            msgZLayer.clear();
            GuideItemLootRenderer.clearScreenEntries();
        } else {
            // Click areas are unregistered before the lists are filtered, while the messages can
            // still be found.
            active.stream().filter(m -> presetId.equals(msgToPreset.get(m))).forEach(ClickAreaManager::unregister);
            universal.stream().filter(m -> presetId.equals(msgToPreset.get(m))).forEach(ClickAreaManager::unregister);
            directHud.stream().filter(m -> presetId.equals(msgToPreset.get(m))).forEach(ClickAreaManager::unregister);
            active.removeIf(m -> presetId.equals(msgToPreset.get(m)));
            directHud.removeIf(m -> presetId.equals(msgToPreset.get(m)));
            universal.removeIf(m -> presetId.equals(msgToPreset.get(m)));
            // Per-preset clearing leaves the rotation, delta, Z, persist and preset-tag maps as
            // they are.
            companions.removeIf(c -> presetId.equals(msgToPreset.get(c.msg())));
            companionTextures.removeIf(ct -> presetId.equals(msgToPreset.get(ct.msg())));
        }
    }

    /**
     * Clears ALL active messages and companions.
     */
    public static void clearAll() {
        clearAll(null);
    }

    /**
     * Handles a clear-all-popups payload from the server.
     */
    public static void handleClearAll(ClearAllPopupsPayload payload) {
        clearAll(payload.presetId());
    }

    /**
     * Checks if any registered click area intersects the given mouse position
     * (in GUI-scaled space). Returns true if a hit was found.
     */
    public static boolean handleClick(double mouseX, double mouseY) {
        return ClickAreaManager.handleClick(mouseX, mouseY);
    }

    /**
     * Renders all HUD-permanent messages onto the provided graphics context.
     * Call this from a HUD render callback so messages are always visible.
     */
    public static void renderDirectHud(class_332 graphics, float deltaTicks) {
        // Remove messages whose animation has completed so directHud does not grow unbounded
        directHud.removeIf(m -> isAnimationDone(m));
        universal.removeIf(m -> isAnimationDone(m));

        // The loop iterates over a copy so that calls made while rendering can change the list
        // without a ConcurrentModificationException.
        for (ImmersiveMessage msg : new ArrayList<>(directHud)) {
            graphics.method_51448().method_22903();
            graphics.method_51448().method_46416(0f, 0f, Z_OFFSET + getMsgZLayer(msg));
            msg.tick(deltaTicks);
            msg.render(graphics, deltaTicks);
            graphics.method_51448().method_22909();
        }
        // Universal messages persist on all screens — render on HUD too
        if (!universal.isEmpty()) {
            graphics.method_51448().method_22903();
            graphics.method_51448().method_46416(0f, 0f, Z_OFFSET);
            for (ImmersiveMessage msg : new ArrayList<>(universal)) {
                msg.tick(deltaTicks);
                msg.render(graphics, deltaTicks);
            }
            graphics.method_51448().method_22909();
        }
        PopupSequencer.tick(deltaTicks);
        renderCompanions(graphics);
        renderHoverTooltip(graphics);
    }

    /**
     * Returns true when the animation has finished; safe to remove from list.
     */
    private static boolean isAnimationDone(ImmersiveMessage m) {
        try {
            // Any exception from the animation counts as not done, so such a message is kept
            // rather than removed.
            return m.animation.getCurrent() >= m.animation.duration;
        } catch (Exception ignored) {
            return false;
        }
    }

    // ── Custom hover tooltip ───────────────────────────────────────────────

    /**
     * Draws a name/type tooltip when the mouse hovers the sequencer's active popup.
     */
    public static void renderHoverTooltip(class_332 g) {
        ImmersiveMessage msg = PopupSequencer.getActiveMessage();
        CustomPreset preset = PopupSequencer.getActivePreset();
        if (msg == null || preset == null) return;

        class_310 mc = class_310.method_1551();
        class_327 font = mc.field_1772;
        double scale = mc.method_22683().method_4495();
        int mx = (int) (mc.field_1729.method_1603() / scale);
        int my = (int) (mc.field_1729.method_1604() / scale);

        // Popup position = the same centre the click areas use
        float[] center = ClickAreaManager.computeMsgCenter(msg);
        int popX = (int) center[0];
        int popY = (int) center[1];

        // Hit test — half-sizes 76/40 around the popup position
        int hw = POPUP_HALF_W + 24;
        int hh = POPUP_HALF_H + 16;
        if (mx < popX - hw || mx > popX + hw || my < popY - hh || my > popY + hh) return;

        // ── Build tooltip content ──────────────────────────────────────
        List<String> lines = new ArrayList<>();

        // Row 1: preset name (or a fallback)
        String name = (preset.displayName != null && !preset.displayName.isBlank())
                ? preset.displayName : "Popup";
        lines.add(name);

        // Row 2: base type in grey
        if (preset.baseType != null && !preset.baseType.isBlank()) {
            String baseTypePretty = preset.baseType.replace('_', ' ');
            lines.add(baseTypePretty);
        }

        // Measure tooltip dimensions
        int maxW = 0;
        for (String l : lines) maxW = Math.max(maxW, font.method_1727(l));
        int tw = maxW + 10;
        int th = lines.size() * 10 + 6;

        // Position: right of cursor, flip if off-screen
        int tx = mx + 10;
        int ty = my - th - 6;
        int sw = mc.method_22683().method_4486();
        int sh = mc.method_22683().method_4502();
        // The tooltip is clamped to a 2 px screen margin. If it would go above the top, it moves
        // below the cursor instead.
        if (tx + tw > sw - 2) tx = sw - tw - 2;
        if (ty < 2) ty = my + 16;
        if (ty + th > sh - 2) ty = sh - th - 2;

        // ── Draw tooltip box ───────────────────────────────────────────
        g.method_51448().method_22903();
        // This is drawn above popups at default layers but below the companion tooltips at +300.
        g.method_51448().method_46416(0f, 0f, Z_OFFSET + 120f);

        // Background
        g.method_25294(tx, ty, tx + tw, ty + th, 0xCC10101C);
        // Subtle inner glow border
        g.method_25294(tx - 1, ty - 1, tx + tw + 1, ty + th + 1, 0x884455AA);
        g.method_49601(tx - 1, ty - 1, tw + 2, th + 2, 0xFF6666CC);
        // Left accent strip
        g.method_25294(tx, ty, tx + 2, ty + th, 0xFF8888FF);

        // Text
        for (int i = 0; i < lines.size(); i++) {
            int col = (i == 0) ? 0xFFDDDDFF : 0xFF9999BB;
            g.method_51433(font, lines.get(i), tx + 5, ty + 3 + i * 10, col, false);
        }

        g.method_51448().method_22909();
    }
}
