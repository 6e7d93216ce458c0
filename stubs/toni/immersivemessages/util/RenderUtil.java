// Stand-in for the popup library's toni.immersivemessages.util.RenderUtil: draws a message's background panel.
package toni.immersivemessages.util;

import net.minecraft.class_332;
import net.minecraft.class_4587;

import org.joml.Vector2i;
import org.joml.Vector3i;

import toni.immersivemessages.api.ImmersiveMessage;

public final class RenderUtil {
    private RenderUtil() {}

    // Fills the panel (-4,-5)..(size.x+4, size.y+4) around the text box in the background colour,
    // with a top line in the top border colour, a bottom line in the bottom one and sides blending
    // between them (one colour set alone is used for both). All alphas are scaled by the message's
    // current fade.
    public static void drawBackground(ImmersiveMessage msg, class_332 g, Vector3i size, Vector2i bgOffset, float delta) {
        int fade = msg.animation.getColor() >>> 24;
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(bgOffset.x, bgOffset.y, -8f);
        AnimationUtil.applyPose(msg.animation, g, bgOffset, msg.anchor, msg.align, size.x, size.y);
        int x1 = -4, y1 = -5, x2 = size.x + 4, y2 = size.y + 4;
        g.method_25294(x1, y1, x2, y2, withFade(msg.backgroundColor, fade));
        ImmersiveColor topColor = msg.colorBorderTop != null ? msg.colorBorderTop : msg.colorBorderBot;
        ImmersiveColor botColor = msg.colorBorderBot != null ? msg.colorBorderBot : msg.colorBorderTop;
        if (topColor != null) {
            int top = withFade(topColor.getRGB(), fade);
            int bot = withFade(botColor.getRGB(), fade);
            g.method_25294(x1, y1, x2, y1 + 1, top);
            g.method_25294(x1, y2 - 1, x2, y2, bot);
            g.method_25296(x1, y1 + 1, x1 + 1, y2 - 1, top, bot);
            g.method_25296(x2 - 1, y1 + 1, x2, y2 - 1, top, bot);
        }
        pose.method_22909();
    }

    // Multiplies the alpha of an ARGB colour by fade / 255.
    public static int withFade(int argb, int fade) {
        int a = (argb >>> 24) * fade / 255;
        return (a << 24) | (argb & 0xFFFFFF);
    }
}
