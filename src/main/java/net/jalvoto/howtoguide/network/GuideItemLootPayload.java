/*
 * Describes an item loot popup: a list of item id strings, a title and subtitle, three timing
 * floats and a screen-mode flag. encode and decode are wired together as CODEC under the
 * howtoguide:item_loot_popup id. They write and read the fields in one fixed order, so any new
 * field must be added at the same position in both methods.
 */
package net.jalvoto.howtoguide.network;

import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Network payload to trigger the item loot popup
 */
public record GuideItemLootPayload(List<String> itemIds, String title, String subtitle, float duration, boolean screenMode, float fadeIn, float fadeOut) implements class_8710 {
    public static final class_8710.class_9154<GuideItemLootPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("howtoguide", "item_loot_popup"));
    
    public static final class_9139<class_9129, GuideItemLootPayload> CODEC = class_9139.method_56437(
        GuideItemLootPayload::encode,
        GuideItemLootPayload::decode
    );
    
    private static void encode(class_9129 buf, GuideItemLootPayload payload) {
        // The string codec is turned into a list codec here, which lets the reader know how many
        // id entries follow before the title.
        class_9135.field_48554.method_56433(class_9135.method_56363()).encode(buf, payload.itemIds());
        class_9135.field_48554.encode(buf, payload.title());
        class_9135.field_48554.encode(buf, payload.subtitle());
        // duration, fadeIn and fadeOut are written as raw floats with no range check, so zero or
        // negative values reach the receiver unchanged.
        buf.method_52941(payload.duration());
        buf.method_52964(payload.screenMode());
        buf.method_52941(payload.fadeIn());
        buf.method_52941(payload.fadeOut());
    }
    
    private static GuideItemLootPayload decode(class_9129 buf) {
        // Each read mirrors a write in encode one for one. Swapping two of the float reads would
        // go unnoticed at runtime and silently move a value such as duration into fadeIn.
        List<String> itemIds = class_9135.field_48554.method_56433(class_9135.method_56363()).decode(buf);
        String title = class_9135.field_48554.decode(buf);
        String subtitle = class_9135.field_48554.decode(buf);
        float duration = buf.readFloat();
        boolean screenMode = buf.readBoolean();
        float fadeIn = buf.readFloat();
        float fadeOut = buf.readFloat();
        return new GuideItemLootPayload(itemIds, title, subtitle, duration, screenMode, fadeIn, fadeOut);
    }
    
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
