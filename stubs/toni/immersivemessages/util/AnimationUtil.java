// Stand-in for the popup library's toni.immersivemessages.util.AnimationUtil: places a message's box on screen.
package toni.immersivemessages.util;

import net.minecraft.class_1041;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.joml.Vector2i;

import toni.immersivemessages.api.TextAnchor;
import toni.lib.animation.AnimationKeyframe;
import toni.lib.animation.AnimationTimeline;

public final class AnimationUtil {
    private AnimationUtil() {}

    // Translates the pose to the top-left corner of a width x height box: the anchor point of the
    // GUI-scaled screen, plus the current keyframe position, minus the align share of the box
    // (horizontally by the align's side, vertically always half the height). Callers apply bgOffset
    // themselves before this call.
    public static void applyPose(AnimationTimeline anim, class_332 g, Vector2i bgOffset,
                                 TextAnchor anchor, TextAnchor align, int width, int height) {
        class_1041 window = class_310.method_1551().method_22683();
        float ax = anchor != null ? anchor.xFactor : 0.5f;
        float ay = anchor != null ? anchor.yFactor : 0.5f;
        float bx = align != null ? align.xFactor : 0.5f;
        AnimationKeyframe kf = anim.getKeyframe();
        float x = window.method_4486() * ax + kf.posX - width * bx;
        float y = window.method_4502() * ay + kf.posY - height / 2f;
        g.method_51448().method_46416(x, y, 0f);
    }
}
