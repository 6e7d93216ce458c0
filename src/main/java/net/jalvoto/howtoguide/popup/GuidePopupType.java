package net.jalvoto.howtoguide.popup;

/**
 * The built-in popup styles, one for each {@link BuiltInPresets} builder. The anchor and x/y
 * defaults are the ones each builder uses when no override is set.
 */
public enum GuidePopupType {
    /**
     * Columns are id, anchor, x, y and subtitle x. In every row the subtitle x equals x, so the
     * subtitle lines up with the title.
     */
    QUEST_START     ("quest_start",      "CENTER_CENTER",   0f, -22f,   0f),
    QUEST_COMPLETE  ("quest_complete",   "CENTER_CENTER",   0f, -20f,   0f),
    LORE_DISCOVERY  ("lore_discovery",   "CENTER_CENTER",   0f, -18f,   0f),
    WARNING         ("warning",          "TOP_CENTER",      0f,  10f,   0f),
    HINT            ("hint",             "TOP_LEFT",       10f,  12f,  10f),
    LOCATION_ARRIVAL("location_arrival", "CENTER_CENTER",   0f, -22f,   0f),
    ITEM_DISCOVERED ("item_discovered",  "TOP_RIGHT",     -12f,  12f, -12f),
    NPC_DIALOGUE    ("npc_dialogue",     "BOTTOM_CENTER",   0f, -30f,   0f),
    OBJECTIVE_UPDATE("objective_update", "TOP_RIGHT",     -10f,  34f, -10f),
    ANCIENT_SCROLL  ("ancient_scroll",   "CENTER_CENTER",   0f, -18f,   0f),
    GUIDE           ("guide",            "CENTER_CENTER",   0f, -18f,   0f);

    private final String id;
    /** A {@link toni.immersivemessages.api.TextAnchor} name. */
    public final String defaultAnchor;
    public final float defaultX;
    public final float defaultY;
    public final float defaultSubX;

    GuidePopupType(String id, String defaultAnchor, float defaultX, float defaultY, float defaultSubX) {
        this.id = id;
        this.defaultAnchor = defaultAnchor;
        this.defaultX = defaultX;
        this.defaultY = defaultY;
        this.defaultSubX = defaultSubX;
    }

    public String getId() { return id; }

    /** Matches the id ignoring case; a null or unknown id gives HINT, never null. */
    public static GuidePopupType fromId(String id) {
        if (id != null) {
            for (GuidePopupType t : values()) {
                // The argument is trimmed but the stored id is not, so " hint " matches HINT. A
                // blank id matches nothing and falls through to HINT.
                if (t.id.equalsIgnoreCase(id.trim())) return t;
            }
        }
        // Lookups never fail: any unknown id falls back to HINT.
        return HINT;
    }
}
