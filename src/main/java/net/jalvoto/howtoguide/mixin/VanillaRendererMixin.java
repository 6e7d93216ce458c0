/*
 * Expands newlines in the line list before the vanilla renderer of immersivemessages wraps text,
 * in the same way as the Caxton renderer hook.
 */
package net.jalvoto.howtoguide.mixin;

import java.util.ArrayList;

import net.minecraft.class_5348;
import net.jalvoto.howtoguide.popup.NewlineExpander;

import org.joml.Vector3i;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import toni.immersivemessages.api.ImmersiveMessage;
import toni.immersivemessages.renderers.VanillaRenderer;

/**
 * Pre-expands newline characters in immersivemessages VanillaRenderer wrapText.
 *
 * Expanding them before wrapping gives the wrapper a list with
 * one entry per display line.
 */
@Mixin(value = VanillaRenderer.class, remap = false)
public abstract class VanillaRendererMixin {

    @Inject(
        method = "wrapText(Ljava/util/ArrayList;Ltoni/immersivemessages/api/ImmersiveMessage;Z)Lorg/joml/Vector3i;",
        at = @At("HEAD"),
        remap = false
    )
    private static void preExpandNewlines(
            ArrayList<class_5348> lines,
            ImmersiveMessage msg,
            boolean doUpdate,
            CallbackInfoReturnable<Vector3i> cir)
    {
        // The injector is static to match the static wrapText. At HEAD it edits the very list
        // wrapText goes on to wrap, and it does not read doUpdate.
        NewlineExpander.preExpand(lines);
    }
}
