// Stand-in for the popup library's toni.immersivemessages.renderers.CaxtonRenderer: the renderer used when the Caxton
// font mod is present. Caxton is never present here, so it lays out and draws like VanillaRenderer.
package toni.immersivemessages.renderers;

import java.util.ArrayList;

import net.minecraft.class_332;
import net.minecraft.class_5348;

import org.joml.Vector2i;
import org.joml.Vector3i;

import toni.immersivemessages.api.ImmersiveMessage;
import toni.immersivemessages.util.RenderUtil;

import xyz.flirora.caxton.render.CaxtonTextRenderer;

public class CaxtonRenderer {
    public void render(ImmersiveMessage msg, class_332 g, float delta) {
        ArrayList<class_5348> lines = new ArrayList<>();
        lines.add(msg.getRawText());
        Vector3i size = wrapText(lines, msg, null, true);
        Vector2i bgOffset = new Vector2i();
        if (msg.background) RenderUtil.drawBackground(msg, g, size, bgOffset, delta);
        VanillaRenderer.drawLines(msg, g, lines, size, bgOffset);
    }

    public static Vector3i wrapText(ArrayList<class_5348> lines, ImmersiveMessage msg, CaxtonTextRenderer renderer,
                                    boolean isCallingFromRoot) {
        return VanillaRenderer.wrapLines(lines, msg, isCallingFromRoot);
    }
}
