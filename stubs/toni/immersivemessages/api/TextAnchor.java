// Stand-in for the popup library's toni.immersivemessages.api.TextAnchor: a point of the screen or of a text block.
package toni.immersivemessages.api;

public enum TextAnchor {
    TOP_LEFT(0f, 0f), TOP_CENTER(0.5f, 0f), TOP_RIGHT(1f, 0f),
    CENTER_LEFT(0f, 0.5f), CENTER_CENTER(0.5f, 0.5f), CENTER_RIGHT(1f, 0.5f),
    BOTTOM_LEFT(0f, 1f), BOTTOM_CENTER(0.5f, 1f), BOTTOM_RIGHT(1f, 1f);

    // Fraction of the width / height the point sits at (0 = left/top, 1 = right/bottom).
    public final float xFactor;
    public final float yFactor;

    TextAnchor(float xFactor, float yFactor) {
        this.xFactor = xFactor;
        this.yFactor = yFactor;
    }
}
