package net.jalvoto.howtoguide.config;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A clickable box attached to a popup. Its position is its centre, relative to the popup centre
 * or, when {@link #absoluteAnchor} is set, to that screen anchor.
 */
public class ClickArea {
    /** Optional name shown by Dev Mode. */
    @Nullable public String name;
    /** Text drawn centred in the box. */
    @Nullable public String label;
    /** Drawn while the box is hovered. */
    @Nullable public String tooltip;

    // ── Geometry ──────────────────────────────────────────────────────────────
    public float x = 0f;
    public float y = 0f;
    /**
     * The defaults make a 60 by 14 box around the centre, spanning x-30 to x+30 and y-7 to y+7.
     */
    public float width  = 60f;
    public float height = 14f;
    /** A {@link toni.immersivemessages.api.TextAnchor} name; null = relative to the popup centre. */
    @Nullable public String absoluteAnchor;

    // ── Appearance (ARGB; null = renderer default) ────────────────────────────
    /** Hidden areas are not drawn or hovered but can still be clicked. */
    public boolean visible = true;
    @Nullable public Integer backgroundColor;
    @Nullable public Integer hoverColor;
    @Nullable public Integer borderColor;
    @Nullable public Integer labelColor;

    // ── Behaviour ─────────────────────────────────────────────────────────────
    /** false = the click is consumed; true = it also reaches what is underneath. */
    public boolean passthrough = false;
    /** null = always active. */
    @Nullable public ClickCondition activeCondition;
    public List<ClickAction> actions = new ArrayList<>();
    /** 0 = unlimited. */
    public int maxTriggers = 0;
    /** Runtime counter; transient, so it is neither saved nor sent. */
    public transient int triggerCount = 0;
}
