package net.jalvoto.howtoguide.config;

import org.jetbrains.annotations.Nullable;

/**
 * A texture drawn next to a popup, placed relative to one of the {@link #ANCHORS} points of the
 * message. Stored in custom_presets.json and sent to clients inside the companion bundle.
 */
public class TextureDef {
    /** Anchor codes: centre, then the corners and edge midpoints. Index 0 is the fallback. */
    public static final String[] ANCHORS = {"CC", "TL", "TC", "TR", "CL", "CR", "BL", "BC", "BR"};

    /** {@code namespace:path}; a blank or invalid id is skipped when spawning. */
    @Nullable public String textureId;
    /**
     * The default matches ANCHORS[0].
     */
    public String anchor = "CC";
    public float x = 0f;
    public float y = 0f;
    /** Added to the message's layer. */
    public int z = 0;
    public float width  = 32f;
    public float height = 32f;
    /** Multiplied into the message's fade alpha, 0..1. */
    public float alpha = 1.0f;
    /** Degrees. */
    public float rotation = 0f;
    /** Tint as {@code #RRGGBB}; null means white. */
    @Nullable public String colorHex;

    /** Returns a new definition with every field copied. */
    public TextureDef copy() {
        // Every field is primitive or a String, so the copy shares nothing mutable. A new field
        // must be added here too, or copies lose it.
        TextureDef c = new TextureDef();
        c.textureId = textureId;
        c.anchor    = anchor;
        c.x         = x;
        c.y         = y;
        c.z         = z;
        c.width     = width;
        c.height    = height;
        c.alpha     = alpha;
        c.rotation  = rotation;
        c.colorHex  = colorHex;
        return c;
    }
}
