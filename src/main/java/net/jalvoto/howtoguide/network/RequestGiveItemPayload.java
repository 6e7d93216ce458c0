/*
 * Asks for an item to be given, by item id string with a count and optional NBT text. It encodes
 * over the plain byte buffer type rather than the registry-aware one the other payloads use.
 */
package net.jalvoto.howtoguide.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record RequestGiveItemPayload(String itemId, int count, String nbt) implements class_8710 {
    public static final class_8710.class_9154<RequestGiveItemPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("howtoguide", "request_give_item"));
    public static final class_9139<class_2540, RequestGiveItemPayload> CODEC = class_9139.method_56437(
            (buf, p) -> {
                buf.method_10814(p.itemId());
                buf.method_53002(p.count());
                // A null nbt is sent as an empty string, because the string writer needs a value.
                buf.method_10814(p.nbt() != null ? p.nbt() : "");
            },
            buf -> {
                String id = buf.method_19772();
                int c = buf.readInt();
                String n = buf.method_19772();
                // Any blank text, such as "" or "   ", decodes back to null, so whitespace-only
                // NBT is not preserved.
                return new RequestGiveItemPayload(id, c, n.isBlank() ? null : n);
            }
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
