/*
 * Exercises Dev Mode, opened from the preset editor, where the saved preset's popup is shown live.
 * The popup can be dragged, or right-clicked to open a panel of text boxes for the popup, its
 * companion item, companion texture or click area. Each edit is checked by reading the preset back
 * from custom_presets.json under the run directory, so a change must be on disk as soon as it is
 * made. The last test also checks that Dev Mode edits reach the editor it returns to and survive
 * its Save.
 */
package net.jalvoto.howtoguide.client.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.jalvoto.howtoguide.client.GuideScreenMessages;
import net.jalvoto.howtoguide.client.PopupSequencer;
import net.jalvoto.howtoguide.config.ClickArea;
import net.jalvoto.howtoguide.config.CompanionItemDef;
import net.jalvoto.howtoguide.config.CustomPreset;
import net.jalvoto.howtoguide.config.PresetConfigManager;
import net.jalvoto.howtoguide.config.TextureDef;
import net.minecraft.class_332;
import net.minecraft.class_342;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import toni.immersivemessages.api.ImmersiveMessage;

/**
 * Dev Mode opened from the preset editor's Dev button, on a saved screen-mode preset with one companion item (left of
 * the popup), one companion texture (right of it) and one click area (below it).
 */
class DevModeScreenTest extends ScreenTestBase {
    @BeforeEach
    void openDevMode() {
        // A 60-second screen-mode popup stays up through every test, and its quest_start base
        // anchors it at CENTER_CENTER.
        CustomPreset p = new CustomPreset();
        p.displayName = "Cave Tip";
        p.baseType = "quest_start";
        p.mode = "screen";
        p.duration = 60f;
        CompanionItemDef item = new CompanionItemDef();
        item.itemId = "minecraft:diamond";
        // CL and CR put the item left and the texture right of the popup, and y 40 puts the area
        // below it. The right-click tests aim 52 px left, 52 px right and 40 px down from the
        // popup's position.
        item.anchor = "CL";
        TextureDef tex = new TextureDef();
        tex.textureId = "minecraft:block/stone";
        tex.anchor = "CR";
        ClickArea area = new ClickArea();
        area.y = 40f;
        p.companionItems.add(item);
        p.companionTextures.add(tex);
        p.clickAreas.add(area);
        PresetConfigManager.save(new ArrayList<>(List.of(p)));

        mc.method_1507(new PresetEditorScreen());
        // (56,41) is the only saved preset's row in the editor list; it must be selected before
        // Dev opens it.
        click(56, 41); // the preset's row in the list
        click(button("⚧ Dev"));
        assertInstanceOf(DevModeScreen.class, screen());
        // Ten frames let the preview popup appear before each test starts.
        frames(10);
    }

    // ── input and frames, as the host hands them to the open screen ──

    /** Ticks with a frame each: the HUD, then the open screen and the popups over it. */
    private BufferedImage frames(int n) {
        for (int i = 0; i < n; i++) {
            // Queued tasks run and the screen ticks before the frame. Then the HUD, the screen and
            // the popups over it are drawn, in that order.
            mc.runTasks();
            screen().method_25393();
            class_332 g = mc.beginFrame();
            GuideScreenMessages.renderDirectHud(g, 1f);
            screen().method_25394(g, 0, 0, 1f);
            GuideScreenMessages.onScreenRender(g, 1f);
        }
        // A copy is returned so that two results of frames can be compared as separate images.
        BufferedImage img = mc.getLastFrame(), c = new BufferedImage(img.getWidth(), img.getHeight(), img.getType());
        c.getGraphics().drawImage(img, 0, 0, null);
        return c;
    }

    /** The open panel's text boxes in the order it builds them (Dev Mode's own z box comes first). */
    private class_342 panelBox(int i) { return widgets(class_342.class).get(1 + i); }

    /** Where the preview popup is drawn now: the screen centre (its anchor) plus its animated position. */
    private double[] popup(double dx, double dy) {
        ImmersiveMessage msg = PopupSequencer.getActiveMessage();
        // The position sum below holds only for a centre anchor, so any other anchor fails here.
        assertEquals("CENTER_CENTER", msg.anchor.name());
        var kf = msg.animation.getKeyframe();
        // The keyframe's posX and posY are the popup's animated offset from the centre at this
        // moment.
        return new double[] {screen().field_22789 / 2.0 + kf.posX + dx, screen().field_22790 / 2.0 + kf.posY + dy};
    }

    private void rightClickAt(double[] xy) { click(xy[0], xy[1], 1); }

    private JsonObject saved() throws Exception {
        // Reads the first preset straight from the file, so each check sees only what has been
        // written to disk.
        Path file = runDir.resolve("config/howtoguide/custom_presets.json");
        return JsonParser.parseString(Files.readString(file)).getAsJsonArray().get(0).getAsJsonObject();
    }

    private static int differing(BufferedImage a, BufferedImage b) {
        // Counts the pixels whose RGB differs between the two frames; 0 means they are identical.
        int n = 0;
        for (int y = 0; y < a.getHeight(); y++)
            for (int x = 0; x < a.getWidth(); x++) if (a.getRGB(x, y) != b.getRGB(x, y)) n++;
        return n;
    }

    // ── tests ──

    @Test
    void fireShowsThePreviewAndClearRemovesIt() {
        // Clear removes the preview that is showing, which gives a frame without it as the
        // baseline.
        click(button("Clear"));
        BufferedImage cleared = frames(1);
        click(button("► FIRE"));
        // Ten frames after FIRE must differ from the cleared frame somewhere.
        assertTrue(differing(cleared, frames(10)) > 0);
    }

    @Test
    void draggingThePopupSavesTheUniversalOffset() throws Exception {
        double[] from = popup(0, 0);
        // Press, drag by (20,10) and release at the popup. The popup starts from no offset, so the
        // drag must save universalX 20 and universalY 10.
        screen().method_25402(from[0], from[1], 0);
        screen().method_25403(from[0] + 20, from[1] + 10, 0, 20, 10);
        screen().method_25406(from[0] + 20, from[1] + 10, 0);
        JsonObject p = saved();
        assertEquals(20f, p.get("universalX").getAsFloat());
        assertEquals(10f, p.get("universalY").getAsFloat());
    }

    @Test
    void messagePanelEditsTheTitle() throws Exception {
        // A right-click on the popup opens the message panel, whose first box is the title.
        rightClickAt(popup(0, 0));
        retype(panelBox(0), "Panel title");
        assertEquals("Panel title", saved().get("title").getAsString());
    }

    @Test
    void itemPanelEditsTheItemsScale() throws Exception {
        // 52 px left of the popup hits the CL companion item; box 3 of its panel is the scale.
        rightClickAt(popup(-52, 0));
        retype(panelBox(3), "2");
        assertEquals(2f, saved().getAsJsonArray("companionItems").get(0).getAsJsonObject().get("scale").getAsFloat());
    }

    @Test
    void texturePanelEditsTheTexturesWidth() throws Exception {
        // Box 3 of the texture panel is its width.
        rightClickAt(popup(52, 0));
        retype(panelBox(3), "48");
        assertEquals(48f, saved().getAsJsonArray("companionTextures").get(0).getAsJsonObject().get("width").getAsFloat());
    }

    @Test
    void clickAreaPanelEditsTheAreasLabel() throws Exception {
        // The area sits 40 px below the popup; box 0 of its panel is the label.
        rightClickAt(popup(0, 40));
        retype(panelBox(0), "Open");
        assertEquals("Open", saved().getAsJsonArray("clickAreas").get(0).getAsJsonObject().get("label").getAsString());
    }

    @Test
    void editsInDevModeAreShownAndKeptBackInTheEditor() throws Exception {
        retype(widgets(class_342.class).get(0), "3"); // Dev Mode's z box
        rightClickAt(popup(0, 0));
        retype(panelBox(0), "Panel title");
        press(ESC, 0); // closes the panel
        press(ESC, 0); // back to the editor
        assertInstanceOf(PresetEditorScreen.class, screen());
        frames(1);
        // The editor's first multi-line box holds the title, showing the panel's edit.
        assertEquals("Panel title", widgets(MultiLineBox.class).get(0).getText());
        // Saving from the editor must keep both the Dev Mode title and the z layer of 3.
        click(button("Save"));
        JsonObject p = saved();
        assertEquals("Panel title", p.get("title").getAsString());
        assertEquals(3, p.get("zLayer").getAsInt());
    }
}
