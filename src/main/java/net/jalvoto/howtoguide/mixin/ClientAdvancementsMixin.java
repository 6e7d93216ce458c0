/*
 * Rebuilds ClientAdvancementTracker from the shadowed field_3681 map each time method_2861
 * returns, so the tracker mirrors that map instead of accumulating entries.
 */
package net.jalvoto.howtoguide.mixin;

import java.util.Map;

import net.minecraft.class_167;
import net.minecraft.class_2779;
import net.minecraft.class_632;
import net.minecraft.class_8779;
import net.jalvoto.howtoguide.client.ClientAdvancementTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_632.class)
public abstract class ClientAdvancementsMixin {

    @Shadow private Map<class_8779, class_167> field_3681;

    @Inject(method = "method_2861", remap = false,
            at = @At("RETURN"))
    private void howtoguide$syncTracker(class_2779 packet, CallbackInfo ci) {
        // Clearing first drops keys that left the map or whose method_740 is now false; only keys
        // whose value reports true are marked, by their comp_1919.
        ClientAdvancementTracker.clear();
        for (Map.Entry<class_8779, class_167> entry : field_3681.entrySet()) {
            if (entry.getValue().method_740()) {
                ClientAdvancementTracker.markCompleted(entry.getKey().comp_1919());
            }
        }
    }
}
