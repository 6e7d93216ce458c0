/*
 * Runs typed command lines through a dispatcher that the mod's CommandRegistrationEvent listeners
 * fill, on a server with two players, Steve and Alex. The op source is built on Steve with level
 * 2, while a level 0 source on Alex is refused. HowToGuide.sendToPlayer is replaced so that each
 * payload lands in the sent list with its recipient, and tests read ShowPopupPayload or
 * ClearAllPopupsPayload back from it. Presets come from a JSON file written into config/howtoguide
 * under the temporary run directory before the command that needs it runs.
 */
package net.jalvoto.howtoguide.command;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.architectury.event.events.common.CommandRegistrationEvent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.jalvoto.howtoguide.HowToGuide;
import net.jalvoto.howtoguide.network.ClearAllPopupsPayload;
import net.jalvoto.howtoguide.network.ShowPopupPayload;
import net.jalvoto.howtoguide.popup.GuidePopupType;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import toni.immersivemessages.api.TextAnchor;

/** Typed command lines through the dispatcher the registration event fills, as the host runs them. */
class GuideCommandsTest {

    @TempDir Path runDir;
    /**
     * Every payload the mod sends, in sending order, paired with the player it was addressed to.
     */
    private final List<Map.Entry<class_3222, class_8710>> sent = new ArrayList<>();
    private CommandDispatcher<class_2168> dispatcher;
    private class_2168 op;
    private class_3222 alex;

    @BeforeEach
    void setUp() {
        MinecraftServer server = new MinecraftServer(runDir);
        class_3222 steve = server.addPlayer(new class_3222(server, "Steve"));
        alex = server.addPlayer(new class_3222(server, "Alex"));
        op = new class_2168(server, steve, 2);
        HowToGuide.sendToPlayer = (player, payload) -> sent.add(Map.entry(player, payload));
        HowToGuide.init();
        dispatcher = new CommandDispatcher<>();
        // Firing the event's invoker lets every registered listener add its commands to this
        // dispatcher, which is new for each test.
        CommandRegistrationEvent.EVENT.invoker().register(dispatcher, null, class_2170.class_5364.ALL);
    }

    private ShowPopupPayload shown(int i) {
        return (ShowPopupPayload) sent.get(i).getValue();
    }

    @Test
    void showReachesEveryTargetAndRefusesDurationOutOfRange() throws Exception {
        // @a matches both players, so execute returns 2 and two payloads go to different players.
        // The quoted Mind the gap is the title, and the rest, Watch\nout, becomes the subtitle
        // with the escaped \n turned into a real line break.
        assertEquals(2, dispatcher.execute("howtoguide show warning hud @a 3.5 \"Mind the gap\" Watch\\nout", op));
        assertEquals(2, sent.size());
        assertNotSame(sent.get(0).getKey(), sent.get(1).getKey());
        assertEquals("Mind the gap", shown(0).message().getRawText().getString());
        assertEquals("Watch\nout", shown(0).message().subtext.getRawText().getString());
        assertEquals("hud", shown(0).displayMode());
        assertEquals("[HowToGuide] Sent warning popup (hud) to 2 player(s)", op.feedback.get(0).getString());

        // Both 0.2 and 121 are rejected as syntax errors and nothing more is sent, so the accepted
        // range lies between them, with 3.5 and 5 inside it.
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("howtoguide show hint hud @a 0.2 \"x\"", op));
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("howtoguide show hint hud @a 121 \"x\"", op));
        assertEquals(2, sent.size());
    }

    @Test
    void customAppliesTheOptionsCompound() throws Exception {
        dispatcher.execute("howtoguide custom quest_start screen Alex "
                + "{color:\"#FF0000\",size:2.0f,anchor:\"BOTTOM_LEFT\",noBackground:1b} 4 \"Hi\"", op);
        assertEquals(1, sent.size());
        assertSame(alex, sent.get(0).getKey());
        var msg = shown(0).message();
        // Only the low 24 bits are compared, so an alpha byte set by the mod does not affect the
        // check.
        assertEquals(0xFF0000, msg.color & 0xFFFFFF);
        assertEquals(2.0f, msg.size);
        assertEquals(TextAnchor.BOTTOM_LEFT, msg.anchor);
        assertFalse(msg.background, "noBackground drops the background");
    }

    @Test
    void titleXMovesTitleAndSubtitleOfEveryLook() throws Exception {
        for (GuidePopupType type : GuidePopupType.values()) {
            // Clearing sent each round keeps shown(0) on this round's payload, and the x option
            // must reach both the title and the subtext for every type.
            sent.clear();
            dispatcher.execute("howtoguide custom " + type.getId() + " hud Alex {x:-100f} 5 \"Moved\" sub", op);
            var msg = shown(0).message();
            assertEquals(-100f, msg.xLevel, type + " title");
            assertEquals(-100f, msg.subtext.xLevel, type + " subtitle");
        }
    }

    @Test
    void presetIsFoundByNameOrIdAndCarriesItsParts() throws Exception {
        Path file = runDir.resolve("config/howtoguide/custom_presets.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, """
                [{"id":"p-1","displayName":"Tour Start","baseType":"hint","mode":"screen","duration":0,
                  "title":"Welcome","subtitle":"Step 1","zLayer":4,
                  "triggerAfterNames":["Step Two"],"triggerAfterDelay":1.5,"triggerOnScreenChange":[false],
                  "triggerSoundId":"minecraft:ui.button.click","triggerSoundVolume":0.5,"triggerSoundPitch":1.5,
                  "companionItems":[{"itemId":"minecraft:diamond"}],
                  "clickAreas":[{"width":20,"height":10}]},
                 {"id":"p-2","displayName":"Forever","duration":-1,"title":"Stay"}]""");

        // The lookup ignores case, so "tour start" finds Tour Start. With @a, payloads 0 and 1
        // belong to this command.
        assertEquals(2, dispatcher.execute("howtoguide preset \"tour start\" all @a", op));
        ShowPopupPayload p = shown(0);
        assertEquals("Welcome", p.message().getRawText().getString());
        assertEquals(5f, p.message().animation.duration, 1e-3, "duration 0 means five seconds");
        assertEquals("all", p.displayMode());
        assertEquals(4, p.zLayer());
        // Companion items, click areas and triggerAfterNames travel as JSON strings inside the
        // payload; the trigger names arrive in sequenceJson.
        assertTrue(p.companionJson().contains("minecraft:diamond"));
        assertTrue(p.clickAreasJson().startsWith("["));
        assertTrue(p.sequenceJson().contains("Step Two"));
        assertEquals("minecraft:ui.button.click", p.triggerSoundId());
        assertEquals(0.5f, p.triggerSoundVolume());

        // P-2 matches the id p-2 despite its case, and @s is Steve alone, so this single payload
        // is at index 2.
        dispatcher.execute("howtoguide preset P-2 hud @s", op);
        assertTrue(shown(2).message().animation.duration > 1e30f, "a negative duration is endless");
        assertEquals("", shown(2).companionJson());
        assertEquals("", shown(2).sequenceJson());

        // An unknown preset returns 0 instead of throwing. It sends nothing, so the count stays 3,
        // and it reports the quoted name in the source's errors.
        assertEquals(0, dispatcher.execute("howtoguide preset Nope hud @a", op));
        assertEquals(3, sent.size());
        assertTrue(op.errors.get(0).getString().contains("Preset not found: \"Nope\""));
    }

    @Test
    void clearAllSendsTheResolvedPresetIdOrNone() throws Exception {
        Path file = runDir.resolve("config/howtoguide/custom_presets.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "[{\"id\":\"p-1\",\"displayName\":\"Tour Start\"}]");

        dispatcher.execute("howtoguide clearall @a", op);
        dispatcher.execute("howtoguide clearall @s \"Tour Start\"", op);
        // The first clearall sends two payloads with no preset id. The second targets @s and sends
        // one payload, at index 2, carrying p-1 resolved from the display name.
        assertEquals(3, sent.size());
        assertNull(((ClearAllPopupsPayload) sent.get(0).getValue()).presetId());
        assertEquals("p-1", ((ClearAllPopupsPayload) sent.get(2).getValue()).presetId());
    }

    @Test
    void nonOperatorIsRefused() {
        // Alex at level 0 on the same server: the dispatcher skips nodes the source cannot use, so
        // execute throws and nothing is sent.
        class_2168 player = new class_2168(op.method_9211(), alex, 0);
        assertThrows(CommandSyntaxException.class,
                () -> dispatcher.execute("howtoguide show hint hud @a 5 \"x\"", player));
        assertTrue(sent.isEmpty());
    }
}
