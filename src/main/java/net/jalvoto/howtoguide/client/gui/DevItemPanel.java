/*
 * Builds the quick-edit form for one CompanionItemDef and writes each edit directly into the def
 * through setter lambdas. buildContent stacks the rows at a running offset, advancing by ROW, and
 * returns the height used.
 */
package net.jalvoto.howtoguide.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;
import net.jalvoto.howtoguide.config.CompanionItemDef;

/** Flyout panel for a selected {@link CompanionItemDef}. */
@Environment(EnvType.CLIENT)
final class DevItemPanel extends DevQuickPanel {

    /**
     * Stored in def.anchor exactly as listed; the current value is uppercased before lookup, so a
     * lowercase stored anchor still matches.
     */
    private static final String[] ANCHORS = {
        "CC", "TL", "TC", "TR", "CL", "CR", "BL", "BC", "BR"
    };

    private final CompanionItemDef def;

    DevItemPanel(CompanionItemDef def) { this.def = def; }

    @Override String panelTitle() {
        // Shows ? when no item id is set.
        return "§e\u25a6 Item: §f" + (def.itemId != null ? def.itemId : "?");
    }

    @Override
    int buildContent(DevModeScreen owner, int fx, int fw, int hfw) {
        int vy = 0;

        // Item ID + inventory pick button
        int pickW = 14;
        // A blank entry resets the id to minecraft:stone instead of null, so itemId stays set.
        // Unlike the click-area pick, the pick button here replaces only the id and stores no NBT.
        mkStr(owner, fx, vy, fw - pickW - 2, def.itemId, 256, "minecraft:stone",
            v -> def.itemId = v.isBlank() ? "minecraft:stone" : v);
        mkPickBtn(owner, fx + fw - pickW, vy, pickW, stack -> {
            class_2960 key = class_7923.field_41178.method_10221(stack.method_7909());
            if (key != null) def.itemId = key.toString();
            class_310.method_1551().execute(owner::refreshPanel);
        });
        lbl("Item ID", vy); vy += ROW;

        // Anchor
        mkDropdown(owner, fx, vy, fw, ANCHORS,
            idxStr(ANCHORS, def.anchor != null ? def.anchor.toUpperCase() : "CC"),
            (i, n) -> def.anchor = n);
        lbl("Anchor", vy); vy += ROW;

        // Offset x / y
        mkFloat(owner, fx,          vy, hfw, def.offsetX, true,  v -> def.offsetX = v);
        mkFloat(owner, fx + hfw+2,  vy, hfw, def.offsetY, true,  v -> def.offsetY = v);
        lbl("Offset X / Y", vy); vy += ROW;

        // Scale / Z
        mkFloat(owner, fx,          vy, hfw, def.scale, false, v -> def.scale = v);
        mkInt(owner,   fx + hfw+2,  vy, hfw, def.z,         v -> def.z = v);
        lbl("Scale / Z", vy); vy += ROW;

        // Rotation / ShowTooltip
        mkFloat(owner, fx,          vy, hfw, def.rotation, true,  v -> def.rotation = v);
        lbl("Rotation", vy); vy += ROW;

        // The toggle spans the full width because nothing shares its row.
        mkToggle(owner, fx, vy, fw, "Show Tooltip", def.showTooltip, v -> def.showTooltip = v);
        lbl("Show Tooltip", vy); vy += ROW;

        return vy;
    }
}
