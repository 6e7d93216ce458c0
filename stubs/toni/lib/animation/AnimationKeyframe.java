// Stand-in for the library toni.lib.animation.AnimationKeyframe: one frame of a message animation.
package toni.lib.animation;

public class AnimationKeyframe {
    // Position relative to the anchor point, in GUI pixels.
    public float posX;
    public float posY;
    // ARGB colour; the alpha follows the fades.
    public int color;

    public AnimationKeyframe(float posX, float posY, int color) {
        this.posX = posX;
        this.posY = posY;
        this.color = color;
    }
}
