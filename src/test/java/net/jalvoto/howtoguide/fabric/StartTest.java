/*
 * Starts the mod once through an ExampleHost shared by every test, then checks that commands,
 * payloads and key bindings reach what the player sees. host.run takes console lines such as
 * frames 1, key ..., click x y, press 256 or a slash command, and for commands it returns the
 * feedback text. Tests then count pixels of the last frame that differ from its top-left pixel.
 * Because the host lasts across tests, each test first closes any screen, clears popups and turns
 * the debug overlay off.
 */
package net.jalvoto.howtoguide.fabric;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.jalvoto.howtoguide.HowToGuide;
import net.jalvoto.howtoguide.client.GuideScreenMessages;
import net.jalvoto.howtoguide.client.PopupSequencer;
import net.jalvoto.howtoguide.client.gui.PresetEditorScreen;
import net.jalvoto.howtoguide.client.rendering.PopupDebugOverlay;
import net.jalvoto.howtoguide.example.ExampleHost;
import net.jalvoto.howtoguide.network.GuideItemLootPayload;
import net.jalvoto.howtoguide.network.ShowPopupPayload;
import net.jalvoto.howtoguide.popup.GuidePopupType;
import net.jalvoto.howtoguide.popup.GuidePresets;
import net.jalvoto.howtoguide.popup.PopupOptions;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import toni.immersivemessages.api.ImmersiveMessage;

/** The mod started through its Fabric entry points, as the example host starts it. */
class StartTest {
    private static ExampleHost host;

    @BeforeAll
    static void start(@TempDir Path runDir) throws Exception {
        host = new ExampleHost(runDir);
    }

    @BeforeEach
    void reset() {
        host.client.method_1507(null);
        GuideScreenMessages.clearAll();
        PopupDebugOverlay.enabled = false;
    }

    /** Pixels of the last frame that differ from the sky, in GUI rows [y0, y1). */
    private static int drawn(int y0, int y1) {
        BufferedImage img = host.client.getLastFrame();
        // GUI rows become pixel rows by multiplying with the value method_4495 returns: with 2,
        // rows [10, 20) scan pixel rows 20 to 39. The pixel at (0, 0) is taken as the sky colour.
        int scale = (int) host.client.method_22683().method_4495(), sky = img.getRGB(0, 0), n = 0;
        for (int y = y0 * scale; y < y1 * scale; y++) {
            for (int x = 0; x < img.getWidth(); x++) if (img.getRGB(x, y) != sky) n++;
        }
        return n;
    }

    private static int height() {
        return host.client.method_22683().method_4502();
    }

    private static ImmersiveMessage guide(String title) {
        return GuidePresets.build(GuidePopupType.GUIDE, 5f, title, "", PopupOptions.defaults());
    }

    @Test
    void showCommandReachesTheClientAndIsDrawnOnTheNextHudFrame() throws Exception {
        host.run("frames 1");
        // A frame before the command shows that nothing is drawn yet, so the later count comes
        // from the popup.
        assertEquals(0, drawn(0, height()));
        assertEquals("[HowToGuide] Sent guide popup (hud) to 1 player(s)",
                host.run("/howtoguide show guide hud @s 5 \"Welcome\" Read on"));
        host.run("frames 1");
        assertTrue(drawn(0, height()) > 0);
    }

    @Test
    void itemLootPayloadDrawsItsTitleAndItemsSkippingAMalformedId() throws Exception {
        // Sent straight through sendToPlayer with a 0.5 second duration. Bad Id!! is not a valid
        // item id and is skipped, while the title and the two valid items still draw.
        HowToGuide.sendToPlayer.accept(host.player, new GuideItemLootPayload(
                List.of("Bad Id!!", "minecraft:diamond", "minecraft:apple"), "Loot", "", 0.5f, false, 0f, 0f));
        host.run("frames 1");
        int centre = height() / 2;
        // The title is looked for from 54 to 44 GUI rows above the centre, and the items from 18
        // above to 6 below. With a height of 240, that is rows 66 to 75 and rows 102 to 125.
        assertTrue(drawn(centre - 54, centre - 44) > 0, "title");
        assertTrue(drawn(centre - 18, centre + 6) > 0, "items");
        // 600 ms of real time outlasts the 0.5 second duration, so the next frame must be blank.
        Thread.sleep(600);
        host.run("frames 1");
        assertEquals(0, drawn(0, height()), "gone after its duration");
    }

    @Test
    void giveItemClickAreaPutsTheItemInTheServerPlayersInventory() throws Exception {
        String areas = "[{\"width\":200,\"height\":60,\"actions\":[{\"type\":\"GIVE_ITEM\","
                + "\"giveItemId\":\"minecraft:diamond\",\"giveItemCount\":3}]}]";
        HowToGuide.sendToPlayer.accept(host.player,
                new ShowPopupPayload(guide("Take this"), "hud", 0f, false, false, "", 0, areas));
        // open_overlay opens the empty screen, and the click at GUI point (240, 117) has to land
        // inside the 200 by 60 area for three diamonds to reach the server player's first slot.
        host.run("key open_overlay");
        host.run("frames 1");
        host.run("click 240 117");
        class_1799 given = host.player.method_31548().field_7547.get(0);
        assertTrue(given.method_31574(class_1802.DIAMOND));
        assertEquals(3, given.method_7947());
    }

    @Test
    void clearallRemovesThePopups() throws Exception {
        host.run("/howtoguide show guide hud @s 5 \"Careful\"");
        host.run("frames 1");
        assertTrue(drawn(0, height()) > 0);
        assertEquals("[HowToGuide] Cleared all popups for 1 player(s)", host.run("/howtoguide clearall @s"));
        host.run("frames 1");
        assertEquals(0, drawn(0, height()));
    }

    @Test
    void clearallOfAPresetRemovesThatPresetsPopup() throws Exception {
        // The test relies on the preset command reading from this same folder under the client's
        // field_1697.
        Path file = host.client.field_1697.toPath().resolve("config/howtoguide/custom_presets.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "[{\"id\":\"tour-1\",\"displayName\":\"Tour\",\"baseType\":\"guide\",\"title\":\"Step\"}]");
        host.run("/howtoguide preset Tour hud @s");
        host.run("frames 1");
        assertTrue(drawn(0, height()) > 0);
        host.run("/howtoguide clearall @s Tour");
        host.run("frames 1");
        assertEquals(0, drawn(0, height()));
    }

    @Test
    void openEditorOpensThePresetEditor() throws Exception {
        host.run("key open_editor");
        host.run("frames 1");
        assertInstanceOf(PresetEditorScreen.class, host.client.field_1755);
    }

    @Test
    void toggleDebugTogglesTheOverlayInGameAndInsideAScreen() throws Exception {
        host.run("key toggle_debug");
        host.run("frames 1");
        assertTrue(PopupDebugOverlay.enabled);
        host.run("key open_overlay");
        host.run("frames 1");
        // This toggle_debug is pressed while the overlay screen is open, with no frame in between,
        // so the key must take effect inside a screen and at once.
        host.run("key toggle_debug");
        assertFalse(PopupDebugOverlay.enabled);
    }

    @Test
    void skipPopupSkipsTheSequencersPopupInGameAndInsideAScreen() throws Exception {
        // Runs once in game and once with the overlay screen open. Inside the screen the skip is
        // checked without drawing a frame, and in game it is checked after one frame.
        for (boolean inScreen : new boolean[] {false, true}) {
            if (inScreen) host.run("key open_overlay");
            host.run("frames 1");
            ImmersiveMessage msg = guide("Tutorial");
            GuideScreenMessages.displayDirectHud(msg);
            PopupSequencer.register(msg, null);
            host.run("key skip_popup");
            if (!inScreen) host.run("frames 1");
            // Skipped means the animation is within half a second of its end.
            assertTrue(msg.animation.getCurrent() >= msg.animation.duration - 0.5f);
        }
    }

    @Test
    void openOverlayOpensAnEmptyScreenThatEscCloses() throws Exception {
        host.run("key open_overlay");
        host.run("frames 1");
        assertNotNull(host.client.field_1755);
        assertTrue(host.client.field_1755.method_25396().isEmpty());
        // 256 is the Escape key code, the same value as ESC in ScreenTestBase.
        host.run("press 256");
        assertNull(host.client.field_1755);
    }
}
