/*
 * Gives the vanilla renderer of immersivemessages the per-message offset and rotation,
 * subtitle-aware background and decorated border that CaxtonRendererMixin gives the Caxton
 * renderer. It uses the same four stages of one render call: HEAD opens a pose when needed, and
 * the drawBackground redirect resizes, draws and records the background and stashes it in static
 * fields. The RETURN injectors then draw the border and close the pose. Unlike the Caxton version,
 * the rect is never widened for the subtitle. Instead the subtitle itself may be moved down below
 * the body, and the height is grown to reach it.
 */
package net.jalvoto.howtoguide.mixin;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_7833;
import net.jalvoto.howtoguide.client.GuideScreenMessages;
import net.jalvoto.howtoguide.client.rendering.PopupBorderRenderer;
import net.jalvoto.howtoguide.client.rendering.PopupDebugOverlay;
import net.jalvoto.howtoguide.popup.GuidePresets;

import org.joml.Vector2i;
import org.joml.Vector3i;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import toni.immersivemessages.api.ImmersiveMessage;
import toni.immersivemessages.renderers.VanillaRenderer;
import toni.immersivemessages.util.AnimationUtil;
import toni.immersivemessages.util.RenderUtil;

/**
 * Draws a fancy border around every VanillaRenderer popup message.
 * Mirrors what CaxtonRendererMixin does for Caxton popups so both render paths look consistent.
 */
@Mixin(value = VanillaRenderer.class, remap = false)
public class FancyPopupBorderMixin {

    // Captured at captureBackground, consumed at drawFancyBorder (RETURN)
    @Unique private static ImmersiveMessage howtoguide$vBorderMsg      = null;
    @Unique private static Vector3i         howtoguide$vBorderSize     = null;
    @Unique private static Vector2i         howtoguide$vBorderBgOffset = null;
    /**
     * Set only when beginRotation changed the pose, so endRotation issues one method_22909 per
     * method_22903.
     */
    @Unique private static boolean          howtoguide$vRotApplied     = false;

    // ── Rotation start ────────────────────────────────────────────────────────

    @Inject(method = "render(Ltoni/immersivemessages/api/ImmersiveMessage;Lnet/minecraft/class_332;F)V",
            at = @At("HEAD"), remap = false)
    private void howtoguide$beginRotation(ImmersiveMessage msg, class_332 graphics,
                                           float delta, CallbackInfo ci) {
        float[] rot = GuideScreenMessages.getMsgRotationData(msg);
        float[] pos = GuideScreenMessages.getMsgPositionDelta(msg);
        // A zero angle with no position delta returns early, leaving the pose and this flag
        // untouched.
        boolean hasRot = rot != null && rot[0] != 0f;
        boolean hasPos = pos != null;
        if (!hasRot && !hasPos) return;
        graphics.method_51448().method_22903();
        if (hasPos) graphics.method_51448().method_46416(pos[0], pos[1], 0);
        if (hasRot) {
            // The rot[1], rot[2] shift and its negative around the rot[0] degree rotation move the
            // turning point off the origin; the position delta is applied before and outside it.
            graphics.method_51448().method_46416(rot[1], rot[2], 0);
            graphics.method_51448().method_22907(class_7833.field_40718.rotationDegrees(rot[0]));
            graphics.method_51448().method_46416(-rot[1], -rot[2], 0);
        }
        howtoguide$vRotApplied = true;
    }

    @Redirect(
            method = "render(Ltoni/immersivemessages/api/ImmersiveMessage;Lnet/minecraft/class_332;F)V",
            at = @At(value = "INVOKE",
                     target = "Ltoni/immersivemessages/util/RenderUtil;"
                            + "drawBackground(Ltoni/immersivemessages/api/ImmersiveMessage;"
                            + "Lnet/minecraft/class_332;Lorg/joml/Vector3i;Lorg/joml/Vector2i;F)V"),
            remap = false)
    private void captureBackground(ImmersiveMessage msg, class_332 graphics,
                                    Vector3i size, Vector2i bgOffset, float delta) {
        // Make room for the subtitle below the main message and grow the rect to cover it.
        if (msg.subtext != null && !GuidePresets.SUBTITLE_SET.contains(msg)) {
            ImmersiveMessage sub = msg.subtext;
            // A subtitle to the right of the body, together with a body wrap limit, caps size.x at
            // msg.wrapMaxWidth; this can narrow the rect but never widens it.
            float xDelta = Math.max(0f, sub.xLevel - msg.xLevel);
            if (xDelta > 0f && msg.wrapMaxWidth > 0) size.x = Math.min(size.x, msg.wrapMaxWidth);
            float subYOff    = sub.yLevel - msg.yLevel;
            float minSubOff  = size.y + 4f;
            // The subtitle must sit at least 4 below the body's height. Example: size.y 20,
            // msg.yLevel 50 and sub.yLevel 60 give 10, which is below 24, so sub.yLevel is
            // rewritten to 74 on the subtitle message itself and the offset becomes 24.
            if (subYOff < minSubOff) {
                sub.yLevel = msg.yLevel + minSubOff;
                subYOff    = minSubOff;
            }
            // After the clamp the offset is at least size.y + 4, so neededY is at least size.y +
            // 22 and the height always grows in this branch; in the example it becomes 42.
            int neededY = (int) subYOff + 18;
            if (neededY > size.y) size.y = neededY;
        }
        // The mutated size is what gets drawn, recorded with two window values, and later framed
        // by the border.
        RenderUtil.drawBackground(msg, graphics, size, bgOffset, delta);
        PopupDebugOverlay.record(msg, size, bgOffset,
                class_310.method_1551().method_22683().method_4486(),
                class_310.method_1551().method_22683().method_4502());
        howtoguide$vBorderMsg      = msg;
        howtoguide$vBorderSize     = size;
        howtoguide$vBorderBgOffset = bgOffset;
    }

    @Inject(method = "render(Ltoni/immersivemessages/api/ImmersiveMessage;Lnet/minecraft/class_332;F)V",
            at = @At("RETURN"), remap = false)
    private void drawFancyBorder(ImmersiveMessage msg, class_332 graphics,
                                  float delta, CallbackInfo ci) {
        // The identity check ignores a capture left by another message's render call.
        if (howtoguide$vBorderMsg != msg || howtoguide$vBorderSize == null) return;

        if (GuidePresets.SUBTITLE_SET.contains(msg) || GuidePresets.NO_BG_SET.contains(msg)) {
            // The background is still drawn for these messages; clearing only drops the border and
            // keeps the capture from outliving this call.
            howtoguide$vBorderMsg      = null;
            howtoguide$vBorderSize     = null;
            howtoguide$vBorderBgOffset = null;
            return;
        }

        Vector3i vSize       = howtoguide$vBorderSize;
        Vector2i vBgOffset   = howtoguide$vBorderBgOffset;
        howtoguide$vBorderMsg      = null;
        howtoguide$vBorderSize     = null;
        howtoguide$vBorderBgOffset = null;

        // Render border in the same pose chain as the background.
        graphics.method_51448().method_22903();
        // The offset shift at z -6 and applyPose with the captured size repeat the background's
        // placement, so the border frames the resized rect.
        graphics.method_51448().method_46416(vBgOffset.x, vBgOffset.y, -6f);
        AnimationUtil.applyPose(msg.animation, graphics, vBgOffset, msg.anchor, msg.align, vSize.x, vSize.y);
        PopupBorderRenderer.drawFancyBorder(graphics, msg, vSize);
        graphics.method_51448().method_22909();
    }

    // ── Rotation end ──────────────────────────────────────────────────────────

    @Inject(method = "render(Ltoni/immersivemessages/api/ImmersiveMessage;Lnet/minecraft/class_332;F)V",
            at = @At("RETURN"), remap = false)
    private void howtoguide$endRotation(ImmersiveMessage msg, class_332 graphics,
                                         float delta, CallbackInfo ci) {
        // Resetting after method_22909 leaves no pending pose for the next message.
        if (howtoguide$vRotApplied) {
            graphics.method_51448().method_22909();
            howtoguide$vRotApplied = false;
        }
    }
}
