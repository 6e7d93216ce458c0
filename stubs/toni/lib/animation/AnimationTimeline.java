// Stand-in for the library's timeline type held in ImmersiveMessage.animation (its real name is never used by the mod).
package toni.lib.animation;

public class AnimationTimeline {
    // Computes the frame at a given time in seconds.
    public interface Frames {
        AnimationKeyframe frameAt(float time);
    }

    // Total lifetime in seconds.
    public float duration;
    private float current;
    private final Frames frames;

    public AnimationTimeline(float duration, Frames frames) {
        this.duration = duration;
        this.frames = frames;
    }

    public float getCurrent() {
        return current;
    }

    public void setCurrent(float current) {
        this.current = current;
    }

    public AnimationKeyframe getKeyframe() {
        return frames.frameAt(current);
    }

    public int getColor() {
        return getKeyframe().color;
    }
}
