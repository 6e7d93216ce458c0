/*
 * Keeps the mod id, a set of public static callback slots for network payloads and packet sending,
 * and the hook that registers the guide commands. Each slot starts null and is assigned from
 * outside this class, so any caller must check it before use.
 */
package net.jalvoto.howtoguide;

import dev.architectury.event.events.common.CommandRegistrationEvent;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.jalvoto.howtoguide.command.GuideCommands;
import net.jalvoto.howtoguide.network.ClearAllPopupsPayload;
import net.jalvoto.howtoguide.network.GuideItemLootPayload;
import net.jalvoto.howtoguide.network.RequestGiveItemPayload;
import net.jalvoto.howtoguide.network.ShowPopupPayload;

import org.jetbrains.annotations.Nullable;

/**
 * HowToGuide common entry point.
 */
public final class HowToGuide {

    public static final String MOD_ID = "howtoguide";

    // ===== Network callbacks (populated by platform) =======================

    @Nullable public static Consumer<ShowPopupPayload>                onScreenPopupReceived = null;
    /**
     * Receives item loot payloads for display; stays null until a handler is assigned.
     */
    @Nullable public static Consumer<GuideItemLootPayload>            onItemLootReceived    = null;
    @Nullable public static Consumer<ClearAllPopupsPayload>           onClearAllReceived    = null;
    /**
     * Sends a payload to one given player; both arguments are passed straight through.
     */
    @Nullable public static BiConsumer<class_3222, class_8710>        sendToPlayer          = null;
    @Nullable public static Consumer<class_8710>                      sendToServer          = null;
    @Nullable public static BiConsumer<class_3222, RequestGiveItemPayload> onGiveItemRequest = null;

    // =======================================================================

    public static void init() {
        // Runs on every command registration event; the selection argument is not passed on, so
        // commands register in every environment.
        CommandRegistrationEvent.EVENT.register((dispatcher, registry, selection) ->
                GuideCommands.register(dispatcher, registry));
    }
}
