// Stand-in for Fabric API's net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents (END_CLIENT_TICK only).
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;

public final class ClientTickEvents {
    private ClientTickEvents() {}

    public static final Event<EndTick> END_CLIENT_TICK = new Event<>(list -> c -> list.forEach(l -> l.onEndTick(c)));

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(class_310 client);
    }
}
