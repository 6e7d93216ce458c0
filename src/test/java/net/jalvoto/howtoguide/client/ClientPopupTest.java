/*
 * Drives the client's popup handling from payload to screen. Popups arrive through
 * GuideScreenMessages.handleScreenPopup or, as saved presets, through ClientGuideCommands.fire.
 * Each check renders a fresh frame and counts the pixels it changed, to tell whether the HUD pass
 * or the screen pass drew a popup. Popup time moves on as frames are rendered here, so frame
 * counts in each test stand for elapsed popup time. Clicks, hover, sounds and sent commands are
 * read back from the test client, and PopupSequencer reports which chained preset is active.
 */
package net.jalvoto.howtoguide.client;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.jalvoto.howtoguide.client.command.ClientGuideCommands;
import net.jalvoto.howtoguide.client.gui.ScreenTestBase;
import net.jalvoto.howtoguide.config.CustomPreset;
import net.jalvoto.howtoguide.config.PresetConfigManager;
import net.jalvoto.howtoguide.network.ShowPopupPayload;
import net.jalvoto.howtoguide.popup.GuidePopupType;
import net.jalvoto.howtoguide.popup.GuidePresets;
import net.jalvoto.howtoguide.popup.PopupOptions;
import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.junit.jupiter.api.Test;

import toni.immersivemessages.api.ImmersiveMessage;

/** Popups received by the client: shown per mode, ticked to their end, clicked and chained. */
class ClientPopupTest extends ScreenTestBase {

    /** Pixels a draw call changed on a fresh frame. */
    private int drawn(Consumer<class_332> draw) {
        // Each call starts its own frame, so pixels left by an earlier draw cannot count. The
        // image is copied before drawing so that the comparison sees the state from before the
        // draw call, not the image the call changes.
        class_332 ctx = mc.beginFrame();
        BufferedImage before = copy(ctx.getImage());
        draw.accept(ctx);
        BufferedImage after = ctx.getImage();
        // A result of 0 means the call drew nothing at all; any positive count is taken as drawn,
        // however few pixels.
        int n = 0;
        for (int y = 0; y < after.getHeight(); y++)
            for (int x = 0; x < after.getWidth(); x++)
                if (after.getRGB(x, y) != before.getRGB(x, y)) n++;
        return n;
    }

    private static BufferedImage copy(BufferedImage img) {
        // Drawing into a new ARGB image of the same size gives a separate snapshot whose pixels
        // line up with the source for getRGB comparisons.
        BufferedImage c = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
        c.getGraphics().drawImage(img, 0, 0, null);
        return c;
    }

    private static ImmersiveMessage message(float seconds) {
        // An empty subtitle and default options give a plain quest-start popup whose only text is
        // Hello.
        return GuidePresets.build(GuidePopupType.QUEST_START, seconds, "Hello", "", new PopupOptions());
    }

    private void hudFrames(int n) {
        // Renders n HUD frames with a partial tick of 1, which moves visible popups toward their
        // end; the changed-pixel counts are thrown away.
        for (int i = 0; i < n; i++) drawn(g -> GuideScreenMessages.renderDirectHud(g, 1f));
    }

    @Test
    void eachModeDrawsWhereItBelongsUntilItEnds() {
        // In hud mode the popup belongs to the HUD pass only; the remaining arguments are zero,
        // false or empty.
        GuideScreenMessages.handleScreenPopup(new ShowPopupPayload(message(1f), "hud", 0f, false, false, "", 0));
        assertTrue(drawn(g -> GuideScreenMessages.renderDirectHud(g, 1f)) > 0, "hud popup drawn on the HUD");
        assertEquals(0, drawn(g -> GuideScreenMessages.onScreenRender(g, 1f)), "hud popup not drawn over screens");
        // Twenty-five more HUD frames are enough for this 1-second popup to finish, after which it
        // must draw nothing.
        hudFrames(25);
        assertEquals(0, drawn(g -> GuideScreenMessages.renderDirectHud(g, 1f)), "ended popup is removed");

        // The one-argument payload shows the popup in screen mode, the opposite of hud, so only
        // onScreenRender draws it.
        GuideScreenMessages.handleScreenPopup(new ShowPopupPayload(message(1f)));
        assertEquals(0, drawn(g -> GuideScreenMessages.renderDirectHud(g, 1f)), "screen popup not on the HUD");
        assertTrue(drawn(g -> GuideScreenMessages.onScreenRender(g, 1f)) > 0, "screen popup drawn over the screen");
        // Cleared so that the screen popup does not spill into the all-mode check below.
        GuideScreenMessages.clearAll();

        // Mode all draws on both passes; the screen pass is checked here with a partial tick of 0.
        GuideScreenMessages.handleScreenPopup(new ShowPopupPayload(message(1f), "all", 0f, false, false, "", 0));
        assertTrue(drawn(g -> GuideScreenMessages.renderDirectHud(g, 1f)) > 0);
        assertTrue(drawn(g -> GuideScreenMessages.onScreenRender(g, 0f)) > 0);
    }

    @Test
    void clickAreasRunActionsWithinConditionsAndLimits() {
        // Both areas cover the same 400 by 200 rectangle and each allows one trigger. The first
        // can never be active, so a click must fall through to the second.
        String areas = """
                [{"x":0,"y":0,"width":400,"height":200,"maxTriggers":1,
                  "activeCondition":{"type":"NEVER"},"actions":[{"type":"RUN_COMMAND","command":"/never"}]},
                 {"x":0,"y":0,"width":400,"height":200,"maxTriggers":1,
                  "actions":[{"type":"RUN_COMMAND","command":"/time set day"}]}]""";
        GuideScreenMessages.handleScreenPopup(
                new ShowPopupPayload(message(10f), "hud", 0f, false, false, "", 0, areas));
        hudFrames(10);
        // (240,120) lies inside both areas. The command is recorded without its leading slash.
        assertTrue(GuideScreenMessages.handleClick(240, 120), "click consumed by the area");
        assertEquals(List.of("time set day"), mc.field_1724.field_3944.getSentCommands());
        // A second click on the same spot finds no usable area: the live one has used its single
        // trigger and the other is never active. So the click is not consumed and no command is
        // sent.
        assertFalse(GuideScreenMessages.handleClick(240, 120), "the trigger limit is reached");
        assertEquals(1, mc.field_1724.field_3944.getSentCommands().size());
    }

    @Test
    void followUpsFireAfterTheDelayAndAtTheNextScreenChange() {
        // First names two follow-ups, and triggerOnScreenChange is read position by position. So
        // Second waits for the delay and Third waits for a screen change.
        CustomPreset first = preset("First", 1f);
        first.triggerAfterNames = new ArrayList<>(List.of("Second", "Third"));
        first.triggerOnScreenChange = new ArrayList<>(List.of(false, true));
        first.triggerAfterDelay = 1f;
        PresetConfigManager.save(new ArrayList<>(List.of(first, preset("Second", 5f), preset("Third", 5f))));

        ClientGuideCommands.fire("first", "hud");
        assertEquals("First", PopupSequencer.getActivePreset().displayName);
        // First lasts 1 second and the delay adds 1 more. After 30 frames First has ended but
        // Second has not started; 15 frames later it has.
        hudFrames(30);
        assertNull(PopupSequencer.getActivePreset(), "first ended, delay not yet over");
        hudFrames(15);
        assertEquals("Second", PopupSequencer.getActivePreset().displayName);

        // Closing a screen counts as the screen change that Third waits for.
        GuideScreenMessages.onScreenClose();
        assertEquals("Third", PopupSequencer.getActivePreset().displayName);
    }

    private static CustomPreset preset(String name, float duration) {
        CustomPreset p = new CustomPreset();
        p.displayName = name;
        p.title = name;
        p.duration = duration;
        return p;
    }

    @Test
    void screenPopupIsCutShortByAScreenChangeUnlessItPersists() {
        // The trailing 1 lets this popup outlive exactly one screen change, as the two checks
        // below show.
        ShowPopupPayload persisting = new ShowPopupPayload(message(10f), "screen", 0f, false, false, "", 0, "", 1);
        GuideScreenMessages.handleScreenPopup(persisting);
        GuideScreenMessages.onScreenClose();
        assertTrue(drawn(g -> GuideScreenMessages.onScreenRender(g, 1f)) > 0, "survives one screen change");
        GuideScreenMessages.onScreenClose();
        assertEquals(0, drawn(g -> GuideScreenMessages.onScreenRender(g, 1f)), "gone after the second");
    }

    @Test
    void triggerSoundPlaysAtItsVolumeAndPitch() {
        // After the sound id come volume 0.5 and pitch 1.5; the played instance must carry both
        // values unchanged.
        GuideScreenMessages.handleScreenPopup(new ShowPopupPayload(message(5f), "hud", 0f, false, false, "", 0, "", 0,
                "minecraft:ui.button.click", 0.5f, 1.5f, null));
        // The sound plays while the payload is handled, before any frame is drawn.
        class_1109 played = (class_1109) mc.method_1483().getPlayed().get(0);
        assertEquals(0.5f, played.getVolume());
        assertEquals(1.5f, played.getPitch());
    }

    @Test
    void followUpDelayIsNotShortenedWhileAScreenIsOpen() {
        CustomPreset first = preset("First", 1f);
        first.triggerAfterNames = new ArrayList<>(List.of("Second"));
        first.triggerAfterDelay = 1f;
        PresetConfigManager.save(new ArrayList<>(List.of(first, preset("Second", 5f))));
        // With a screen open, the all-mode popup goes through both the HUD render and the screen
        // render each frame.
        mc.method_1507(new class_437(class_2561.method_43470("Inventory")) {});

        ClientGuideCommands.fire("First", "all");
        // Each frame runs both render passes. Even so, 32 frames must not count the delay twice,
        // so Second has not started yet.
        for (int frame = 0; frame < 32; frame++) {
            drawn(g -> { GuideScreenMessages.renderDirectHud(g, 1f); GuideScreenMessages.onScreenRender(g, 1f); });
        }
        assertNull(PopupSequencer.getActivePreset(), "a second has not passed since First ended");
        // Twelve more frames, 44 in all, bring Second in, close to the 45 HUD-only frames of the
        // follow-up test above.
        for (int frame = 0; frame < 12; frame++) {
            drawn(g -> { GuideScreenMessages.renderDirectHud(g, 1f); GuideScreenMessages.onScreenRender(g, 1f); });
        }
        assertEquals("Second", PopupSequencer.getActivePreset().displayName);
    }

    @Test
    void hoverTooltipAppearsOverTheActivePopupOnly() {
        CustomPreset centred = preset("Centred", 10f);
        // quest_start anchors the popup at CENTER_CENTER, 22 px above the centre, by
        // GuidePopupType's defaults.
        centred.baseType = "quest_start";
        PresetConfigManager.save(new ArrayList<>(List.of(centred)));
        ClientGuideCommands.fire("Centred", "hud");
        hudFrames(20);
        // The cursor positions below are GUI coordinates multiplied by this scale, so they land at
        // GUI points (240,115) and (4,4).
        double scale = mc.method_22683().method_4495();
        mc.field_1729.setPosition(240 * scale, 115 * scale);
        // (240,115) is over the active popup, so a tooltip is drawn; the top-left corner is away
        // from it and gets nothing.
        assertTrue(drawn(GuideScreenMessages::renderHoverTooltip) > 0, "over the popup");
        mc.field_1729.setPosition(4 * scale, 4 * scale);
        assertEquals(0, drawn(GuideScreenMessages::renderHoverTooltip), "top-left corner");
    }
}
