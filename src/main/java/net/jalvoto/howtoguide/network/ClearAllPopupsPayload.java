/*
 * Carries an optional preset id that tells the receiver which popups to clear. Its codec writes a
 * presence flag before the string, so a null id arrives as null.
 */
package net.jalvoto.howtoguide.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ClearAllPopupsPayload(String presetId) implements class_8710 {
    public static final class_8710.class_9154<ClearAllPopupsPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("howtoguide", "clear_all_popups"));
    public static final class_9139<class_9129, ClearAllPopupsPayload> CODEC = class_9139.method_56437(
        (buf, p) -> {
            // A false flag means no string follows. An empty id still sends true plus "", so ""
            // and null stay distinct after decoding.
            buf.method_52964(p.presetId() != null);
            if (p.presetId() != null) buf.method_10814(p.presetId());
        },
        buf -> {
            boolean hasFilter = buf.readBoolean();
            return new ClearAllPopupsPayload(hasFilter ? buf.method_19772() : null);
        }
    );

    /**
     * Builds the payload with a null id, which is encoded as a lone false flag.
     */
    public ClearAllPopupsPayload() { this(null); }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
