package net.jalvoto.howtoguide.fabric;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_2509;
import net.minecraft.class_2522;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_6903;
import net.minecraft.class_7923;
import net.jalvoto.howtoguide.HowToGuide;
import net.jalvoto.howtoguide.network.ClearAllPopupsPayload;
import net.jalvoto.howtoguide.network.GuideItemLootPayload;
import net.jalvoto.howtoguide.network.RequestGiveItemPayload;
import net.jalvoto.howtoguide.network.ShowPopupPayload;

/**
 * HowToGuide's Fabric start on both sides: registers the payloads and the command, sends payloads
 * to players, and gives the items that players' click areas ask for.
 */
public final class HowToGuideFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        // Each payload type must be registered before a receiver is registered for it. Popups,
        // loot and clear-all go to clients; only item requests come from them.
        PayloadTypeRegistry.playS2C().register(ShowPopupPayload.TYPE, ShowPopupPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GuideItemLootPayload.TYPE, GuideItemLootPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ClearAllPopupsPayload.TYPE, ClearAllPopupsPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(RequestGiveItemPayload.TYPE, RequestGiveItemPayload.CODEC);
        HowToGuide.init();
        HowToGuide.sendToPlayer = ServerPlayNetworking::send;
        HowToGuide.onGiveItemRequest = HowToGuideFabric::giveItem;
        // Goes through the hook rather than calling giveItem directly, so replacing
        // HowToGuide.onGiveItemRequest changes what requests do. A null hook ignores them.
        ServerPlayNetworking.registerGlobalReceiver(RequestGiveItemPayload.TYPE, (p, ctx) -> {
            if (HowToGuide.onGiveItemRequest != null) HowToGuide.onGiveItemRequest.accept(ctx.player(), p);
        });
    }

    /**
     * Puts the requested item into the player's inventory: built from the SNBT in nbt when present
     * (item and data), else from the id; at least one. An unknown id or bad SNBT gives nothing.
     */
    private static void giveItem(class_3222 player, RequestGiveItemPayload p) {
        class_1799 stack;
        try {
            // The SNBT carries both item and data and wins over itemId. A failed parse or an
            // unknown id becomes the empty stack.
            stack = p.nbt() != null
                    ? class_1799.field_49266.parse(class_6903.method_46632(class_2509.field_11560, player.method_56673()),
                            class_2522.method_10718(p.nbt())).result().orElse(class_1799.field_8037)
                    : class_7923.field_41178.method_17966(class_2960.method_60654(p.itemId())).map(class_1799::new).orElse(class_1799.field_8037);
        } catch (Exception e) {
            // Malformed SNBT or a malformed id throws, and nothing is given.
            return;
        }
        if (stack.method_7960()) return;
        // A count of 0 or below becomes 1.
        stack.method_7939(Math.max(1, p.count()));
        player.method_31548().method_7394(stack);
    }
}
