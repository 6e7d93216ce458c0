/*
 * Hooks the Caxton renderer of immersivemessages so guide popups get newline expansion, an
 * optional offset and rotation, a background widened to fit a subtitle, and a decorated border. A
 * render call passes through four stages. The HEAD injector may open a transformed pose. The
 * drawBackground redirect resizes and draws the background, then stashes the message, size and
 * offset in static fields. The two RETURN injectors draw the border from that stash and close the
 * pose. The static state is shared by every message, so it only holds meaning between the stages
 * of one render call.
 */
package net.jalvoto.howtoguide.mixin;

import java.util.ArrayList;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5348;
import net.minecraft.class_7833;
import net.jalvoto.howtoguide.client.GuideScreenMessages;
import net.jalvoto.howtoguide.client.rendering.PopupBorderRenderer;
import net.jalvoto.howtoguide.client.rendering.PopupDebugOverlay;
import net.jalvoto.howtoguide.popup.GuidePresets;
import net.jalvoto.howtoguide.popup.NewlineExpander;

import org.joml.Vector2i;
import org.joml.Vector3i;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import toni.immersivemessages.api.ImmersiveMessage;
import toni.immersivemessages.renderers.CaxtonRenderer;
import toni.immersivemessages.util.AnimationUtil;
import toni.immersivemessages.util.RenderUtil;

import xyz.flirora.caxton.render.CaxtonTextRenderer;

@Mixin(value = CaxtonRenderer.class, remap = false)
public abstract class CaxtonRendererMixin {

    /**
     * Pre-expand newline characters in the provided lines list into
     * actual forced line breaks before CaxtonRenderer.wrapText wraps them.
     *
     * Signature: wrapText(ArrayList<class_5348> lines, ImmersiveMessage msg, CaxtonTextRenderer, boolean)
     */
    @Inject(
        method = "wrapText(Ljava/util/ArrayList;Ltoni/immersivemessages/api/ImmersiveMessage;" +
                 "Lxyz/flirora/caxton/render/CaxtonTextRenderer;Z)Lorg/joml/Vector3i;",
        at = @At("HEAD"),
        remap = false
    )
    private static void preExpandNewlines(
            ArrayList<class_5348> lines,
            ImmersiveMessage msg,
            CaxtonTextRenderer renderer,
            boolean isCallingFromRoot,
            CallbackInfoReturnable<Vector3i> cir)
    {
        // The injector is static because wrapText is static, and at HEAD it edits the same list
        // that wrapText then reads.
        NewlineExpander.preExpand(lines);
    }

    // ── Fields for fancy border — captured at captureBackground, drawn at RETURN ─
    @Unique private static ImmersiveMessage    howtoguide$borderMsg     = null;
    /**
     * These are the very objects drawBackground received, widening included, and they stay set
     * until drawFancyBorder consumes or discards them.
     */
    @Unique private static Vector3i            howtoguide$borderSize    = null;
    @Unique private static Vector2i            howtoguide$borderBgOffset = null;
    /**
     * True only between a beginRotation that changed the pose and the endRotation that calls
     * method_22909 for it.
     */
    @Unique private static boolean             howtoguide$rotApplied    = false;

    // ── Rotation start ────────────────────────────────────────────────────────

    @Inject(
        method = "render(Ltoni/immersivemessages/api/ImmersiveMessage;Lnet/minecraft/class_332;F)V",
        at = @At("HEAD"),
        remap = false)
    private void howtoguide$beginRotation(ImmersiveMessage msg,
                                           class_332 graphics,
                                           float delta,
                                           CallbackInfo ci) {
        float[] rot = GuideScreenMessages.getMsgRotationData(msg);
        float[] pos = GuideScreenMessages.getMsgPositionDelta(msg);
        // A zero angle counts as no rotation, so with no position delta either the pose is left
        // alone and the flag stays false.
        boolean hasRot = rot != null && rot[0] != 0f;
        boolean hasPos = pos != null;
        if (!hasRot && !hasPos) return;
        // This method_22903 is balanced by method_22909 in howtoguide$endRotation, which runs it
        // only when the flag below is set.
        graphics.method_51448().method_22903();
        if (hasPos) {
            graphics.method_51448().method_46416(pos[0], pos[1], 0);
        }
        if (hasRot) {
            // rot[1] and rot[2] are applied before the rot[0] degree rotation and negated after
            // it, so they set the point the message turns about; the position delta comes first,
            // outside that turn.
            graphics.method_51448().method_46416(rot[1], rot[2], 0);
            graphics.method_51448().method_22907(class_7833.field_40718.rotationDegrees(rot[0]));
            graphics.method_51448().method_46416(-rot[1], -rot[2], 0);
        }
        howtoguide$rotApplied = true;
    }

    // ── Background capture ────────────────────────────────────────────────

    @Redirect(
        method = "render(Ltoni/immersivemessages/api/ImmersiveMessage;Lnet/minecraft/class_332;F)V",
        at = @At(value = "INVOKE",
                 target = "Ltoni/immersivemessages/util/RenderUtil;" +
                          "drawBackground(" +
                          "Ltoni/immersivemessages/api/ImmersiveMessage;" +
                          "Lnet/minecraft/class_332;" +
                          "Lorg/joml/Vector3i;" +
                          "Lorg/joml/Vector2i;F)V"),
        remap = false)
    private void captureBackground(ImmersiveMessage msg, class_332 graphics,
                                    Vector3i size, Vector2i bgOffset, float delta) {
        // Widen the background rect to cover any subtitle that extends beyond
        // the main message. This must happen BEFORE drawBackground so both the
        // vanilla background and our fancy border use the same widened size.
        if (msg.subtext != null && !GuidePresets.SUBTITLE_SET.contains(msg)) {
            ImmersiveMessage sub     = msg.subtext;
            // Example: a measured 100 scales to 130, a wrapMaxWidth of 120 caps it at 120, and a
            // size.x of 110 is raised to 120; a wider body is never narrowed.
            int vanillaW = class_310.method_1551().field_1772.method_27525(sub.getRawText());
            // Account for 1.3x text scaling so the rect fully covers the
            // large subtitle glyphs rather than just their pre-scale footprint.
            int subMeasuredW = (int)(vanillaW * 1.3f);
            if (sub.wrapMaxWidth > 0)
                subMeasuredW = Math.min(subMeasuredW, sub.wrapMaxWidth);
            if (subMeasuredW > size.x) size.x = subMeasuredW;
            // Offset of the subtitle relative to the body's own yLevel.
            float subYOff = sub.yLevel - msg.yLevel;
            // A subtitle above the body leaves the height alone. Example: sub.yLevel 30 and
            // msg.yLevel 10 give 20, so neededY is 38 and a size.y of 25 grows to 38.
            if (subYOff >= 0f) {
                // +18 covers scaled subtitle height + border padding to prevent clipping
                int neededY = (int)subYOff + 18;
                if (neededY > size.y) size.y = neededY;
            }
        }
        // size is changed in place, so drawBackground, the debug record and the stored border size
        // all see the same values.
        RenderUtil.drawBackground(msg, graphics, size, bgOffset, delta);

        // Store for the paired border drawer
        PopupDebugOverlay.record(msg, size, bgOffset,
            class_310.method_1551().method_22683().method_4486(),
            class_310.method_1551().method_22683().method_4502());
        // Kept by reference so drawFancyBorder can match it by identity.
        howtoguide$borderMsg      = msg;
        howtoguide$borderSize     = size;
        howtoguide$borderBgOffset = bgOffset;
    }

    // ── Fancy border after text ───────────────────────────────────────────

    @Inject(
        method = "render(Ltoni/immersivemessages/api/ImmersiveMessage;Lnet/minecraft/class_332;F)V",
        at = @At("RETURN"),
        remap = false)
    private void drawFancyBorder(ImmersiveMessage msg, class_332 graphics,
                                  float delta, CallbackInfo ci) {
        // A capture from another message's render call is never drawn for this one.
        if (howtoguide$borderMsg != msg || howtoguide$borderSize == null) return;

        // Suppress border for subtitle messages and no-background messages
        if (GuidePresets.SUBTITLE_SET.contains(msg) || GuidePresets.NO_BG_SET.contains(msg)) {
            // The background was already drawn; clearing only drops the border and keeps the
            // capture from outliving this call.
            howtoguide$borderMsg      = null;
            howtoguide$borderSize     = null;
            howtoguide$borderBgOffset = null;
            return;
        }

        Vector3i  size        = howtoguide$borderSize;
        Vector2i  bgOffset    = howtoguide$borderBgOffset;
        // Clear before drawing so re-entrant calls are safe
        howtoguide$borderMsg      = null;
        howtoguide$borderSize     = null;
        howtoguide$borderBgOffset = null;

        // Render border in the same pose context as vanilla drawBackground.
        graphics.method_51448().method_22903();
        // The offset shift at z -6 and applyPose with the captured size repeat the background's
        // placement, so the border frames the resized rect; method_22909 below closes this
        // method_22903.
        graphics.method_51448().method_46416(bgOffset.x, bgOffset.y, -6f);
        AnimationUtil.applyPose(msg.animation, graphics, bgOffset, msg.anchor, msg.align, size.x, size.y);
        PopupBorderRenderer.drawFancyBorder(graphics, msg, size);
        graphics.method_51448().method_22909();
    }

    // ── Rotation end ──────────────────────────────────────────────────────────

    @Inject(
        method = "render(Ltoni/immersivemessages/api/ImmersiveMessage;Lnet/minecraft/class_332;F)V",
        at = @At("RETURN"),
        remap = false)
    private void howtoguide$endRotation(ImmersiveMessage msg,
                                         class_332 graphics,
                                         float delta,
                                         CallbackInfo ci) {
        // Resetting the flag leaves no pending pose for the next message.
        if (howtoguide$rotApplied) {
            graphics.method_51448().method_22909();
            howtoguide$rotApplied = false;
        }
    }
}
