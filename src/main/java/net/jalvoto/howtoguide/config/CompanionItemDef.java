package net.jalvoto.howtoguide.config;

import org.jetbrains.annotations.Nullable;

/**
 * An item icon drawn next to a popup, placed relative to one of the {@link TextureDef#ANCHORS}
 * points of the message. Stored in custom_presets.json and sent to clients inside the companion
 * bundle.
 */
public class CompanionItemDef {
    /** Registry id; blank, unknown or air is skipped when spawning. */
    @Nullable public String itemId;
    /**
     * One of the TextureDef.ANCHORS codes. The default is ANCHORS[0].
     */
    public String anchor = "CC";
    public float offsetX = 0f;
    public float offsetY = 0f;
    /** The icon is 16px at scale 1. */
    public float scale = 1.0f;
    /** Added to the message's layer. */
    public int z = 0;
    /** Degrees. */
    public float rotation = 0f;
    /** Show the item's tooltip while hovered. */
    public boolean showTooltip = false;

    /** Returns a new definition with every field copied. */
    public CompanionItemDef copy() {
        // Every field is primitive or a String, so the copy shares nothing mutable. A new field
        // must be added here too, or copies lose it.
        CompanionItemDef c = new CompanionItemDef();
        c.itemId      = itemId;
        c.anchor      = anchor;
        c.offsetX     = offsetX;
        c.offsetY     = offsetY;
        c.scale       = scale;
        c.z           = z;
        c.rotation    = rotation;
        c.showTooltip = showTooltip;
        return c;
    }
}
