/*
 * Encodes each network payload with its CODEC and decodes it from the same buffer, checking that
 * no bytes are left unread and which fields come back changed. Optional strings are tested case by
 * case: some null, empty or blank inputs come back unchanged, and others collapse to null or to an
 * empty string.
 */
package net.jalvoto.howtoguide.network;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.jalvoto.howtoguide.popup.GuidePopupType;
import net.jalvoto.howtoguide.popup.GuidePresets;
import net.jalvoto.howtoguide.popup.PopupOptions;
import net.minecraft.class_2540;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.junit.jupiter.api.Test;

import toni.immersivemessages.api.ImmersiveMessage;

class PayloadCodecTest {

    private static <B extends class_2540, T> T roundTrip(class_9139<B, T> codec, B buf, T value) {
        codec.encode(buf, value);
        T back = codec.decode(buf);
        // Leftover bytes would mean the encoder and decoder disagree on the layout, so a following
        // read would start in the wrong place.
        assertEquals(0, buf.readableBytes(), "decoder must read exactly what the encoder wrote");
        return back;
    }

    @Test
    void clearAllKeepsNullPresetId() {
        // The no-argument constructor gives a null preset id, which must come back as null rather
        // than as an empty string.
        assertNull(roundTrip(ClearAllPopupsPayload.CODEC, new class_9129(), new ClearAllPopupsPayload()).presetId());
        assertEquals("abc", roundTrip(ClearAllPopupsPayload.CODEC, new class_9129(), new ClearAllPopupsPayload("abc")).presetId());
    }

    @Test
    void giveItemTurnsBlankNbtIntoNull() {
        // Two spaces of nbt come back as null, and the record equality below also checks the id
        // and count.
        RequestGiveItemPayload back = roundTrip(RequestGiveItemPayload.CODEC, new class_2540(),
                new RequestGiveItemPayload("minecraft:diamond", 3, "  "));
        assertEquals(new RequestGiveItemPayload("minecraft:diamond", 3, null), back);
        assertEquals("{a:1b}", roundTrip(RequestGiveItemPayload.CODEC, new class_2540(),
                new RequestGiveItemPayload("minecraft:apple", 1, "{a:1b}")).nbt());
    }

    @Test
    void itemLootKeepsEveryField() {
        GuideItemLootPayload p = new GuideItemLootPayload(List.of("minecraft:diamond", "minecraft:apple"),
                "Loot", "", 4f, true, 0.2f, 0.3f);
        // Record equality covers every field, including the order of the item list and both float
        // offsets.
        assertEquals(p, roundTrip(GuideItemLootPayload.CODEC, new class_9129(), p));
    }

    @Test
    void showPopupKeepsMessageAndBlankOptionalRules() {
        ImmersiveMessage msg = GuidePresets.build(GuidePopupType.QUEST_START, 6f, "Title", "Sub", new PopupOptions());
        // companionJson and clickAreasJson come back empty while triggerSoundId and sequenceJson
        // come back null, although the inputs in those places are null, empty or blank. The bold
        // quest_start style must also survive.
        ShowPopupPayload back = roundTrip(ShowPopupPayload.CODEC, new class_9129(),
                new ShowPopupPayload(msg, "all", 12f, true, false, null, 3, null, 2, "", 0.5f, 1.5f, " ", "p-1"));
        assertEquals("Title", back.message().getRawText().getString());
        assertEquals("Sub", back.message().subtext.getRawText().getString());
        assertTrue(back.message().style.method_10984(), "quest_start titles are bold");
        assertEquals(msg.color, back.message().color);
        assertEquals("all", back.displayMode());
        assertEquals("", back.companionJson());
        assertEquals("", back.clickAreasJson());
        assertNull(back.triggerSoundId());
        assertNull(back.sequenceJson());
        assertEquals("p-1", back.presetId());
        assertEquals(3, back.zLayer());
        assertEquals(2, back.persistScreenChanges());
        assertEquals(0.5f, back.triggerSoundVolume());
        assertEquals(1.5f, back.triggerSoundPitch());
    }
}
