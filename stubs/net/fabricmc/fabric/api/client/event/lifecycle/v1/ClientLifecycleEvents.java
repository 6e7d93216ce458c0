// Stand-in for Fabric API's net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents (CLIENT_STARTED only).
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;

public final class ClientLifecycleEvents {
    private ClientLifecycleEvents() {}

    public static final Event<ClientStarted> CLIENT_STARTED = new Event<>(list -> c -> list.forEach(l -> l.onClientStarted(c)));

    @FunctionalInterface
    public interface ClientStarted {
        void onClientStarted(class_310 client);
    }
}
