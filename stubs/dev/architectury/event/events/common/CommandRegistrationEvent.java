// Stand-in for Architectury's dev.architectury.event.events.common.CommandRegistrationEvent: listeners
// add commands to the server's dispatcher. Fire it with
// EVENT.invoker().register(dispatcher, registryAccess, selection).
package dev.architectury.event.events.common;

import com.mojang.brigadier.CommandDispatcher;
import dev.architectury.event.Event;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_7157;

@FunctionalInterface
public interface CommandRegistrationEvent {
    Event<CommandRegistrationEvent> EVENT = new Event<>(listeners -> (dispatcher, registry, selection) -> {
        for (CommandRegistrationEvent listener : listeners) {
            listener.register(dispatcher, registry, selection);
        }
    });

    void register(CommandDispatcher<class_2168> dispatcher, class_7157 registry, class_2170.class_5364 selection);
}
