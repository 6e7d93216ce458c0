// Stand-in for Fabric API's net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback (1.21 form).
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = new Event<>(list -> (g, tc) -> list.forEach(l -> l.onHudRender(g, tc)));

    void onHudRender(class_332 drawContext, class_9779 tickCounter);
}
