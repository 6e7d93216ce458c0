package net.jalvoto.howtoguide.config;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.jalvoto.howtoguide.popup.GuidePopupType;
import net.jalvoto.howtoguide.popup.NewlineExpander;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5348;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The stored preset form, the type ids it names and the line splitting of popup text. */
class PresetDataTest {

    @TempDir Path runDir;

    @Test
    void typeIdsIgnoreCaseAndUnknownFallsBackToHint() {
        assertEquals(GuidePopupType.NPC_DIALOGUE, GuidePopupType.fromId("NPC_Dialogue"));
        assertEquals(GuidePopupType.HINT, GuidePopupType.fromId("no_such_type"));
        assertEquals(GuidePopupType.HINT, GuidePopupType.fromId(null));
    }

    @Test
    void presetsSurviveSaveAndLoadAndDuplicateDeeply() throws Exception {
        // Creating the client points config files at runDir, and the instance is not kept.
        new class_310(runDir.toFile());
        CustomPreset p = new CustomPreset();
        p.displayName = "Tour <1>";
        p.colorHex = "#FFD700";
        p.universalY = 12f;
        p.triggerAfterNames.add("Next");
        CompanionItemDef item = new CompanionItemDef();
        item.itemId = "minecraft:diamond";
        p.companionItems.add(item);
        ClickArea area = new ClickArea();
        ClickAction act = new ClickAction();
        act.type = "RUN_COMMAND";
        act.command = "/say hi";
        area.actions.add(act);
        area.triggerCount = 3;
        p.clickAreas.add(area);
        // A second, default preset checks that ids differ.
        PresetConfigManager.save(new ArrayList<>(List.of(p, new CustomPreset())));

        String json = Files.readString(runDir.resolve("config/howtoguide/custom_presets.json"));
        // Gson escapes < and > by default, so this shows the writer turns that off.
        assertTrue(json.contains("\"Tour <1>\""), "written without HTML escapes");
        List<CustomPreset> loaded = PresetConfigManager.load();
        assertEquals(2, loaded.size());
        assertNotEquals(loaded.get(0).id, loaded.get(1).id, "each new preset gets its own id");
        // Lookup by display name ignores case.
        CustomPreset back = PresetConfigManager.findByName("tour <1>");
        assertEquals(0xFFD700, back.toPopupOptions().colorOverride);
        assertEquals(12f, back.toPopupOptions().universalYDelta);
        assertEquals("minecraft:diamond", back.companionItems.get(0).itemId);
        assertEquals("/say hi", back.clickAreas.get(0).actions.get(0).command);
        // The counter is set to 3 before saving, yet reads 0 after loading.
        assertEquals(0, back.clickAreas.get(0).triggerCount, "the trigger counter is not stored");

        // Edits to the copy's nested lists and objects must leave the original as it was.
        CustomPreset copy = back.duplicate();
        copy.clickAreas.get(0).actions.get(0).command = "/changed";
        copy.triggerAfterNames.add("Other");
        assertEquals("/say hi", back.clickAreas.get(0).actions.get(0).command);
        assertEquals(List.of("Next"), back.triggerAfterNames);
    }

    @Test
    void anUnreadablePresetsFileIsKeptAsideInsteadOfSavedOver() throws Exception {
        new class_310(runDir.toFile());
        Path file = Files.createDirectories(runDir.resolve("config/howtoguide")).resolve("custom_presets.json");
        // A truncated array that no JSON parser accepts.
        Files.writeString(file, "[{\"displayName\": \"Tour\",");
        assertTrue(PresetConfigManager.load().isEmpty());
        // Saving over an unreadable file first keeps its text in custom_presets.json.broken.
        PresetConfigManager.save(new ArrayList<>(List.of(new CustomPreset())));
        assertEquals("[{\"displayName\": \"Tour\",", Files.readString(file.resolveSibling("custom_presets.json.broken")));
    }

    @Test
    void newlinesSplitStyledLinesInPlace() {
        class_2583 bold = class_2583.field_24360.method_10982(true);
        List<class_5348> lines = new ArrayList<>(List.of(
                class_2561.method_43470("one\ntwo\\nthree").method_27694(s -> bold),
                class_2561.method_43470("four")));
        NewlineExpander.preExpand(lines);
        assertEquals(List.of("one", "two", "three", "four"), lines.stream().map(class_5348::getString).toList());
        // The style of the first piece of line "two".
        Optional<class_2583> style = lines.get(1).method_27658((st, text) -> Optional.of(st), class_2583.field_24360);
        assertTrue(style.orElseThrow().method_10984(), "the pieces keep their style");
    }
}
