// Stand-in for the popup library's toni.immersivemessages.renderers.VanillaRenderer: lays out and draws one message
// with the vanilla text renderer (the subtitle is drawn by a separate call).
package toni.immersivemessages.renderers;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5348;

import org.joml.Vector2i;
import org.joml.Vector3i;

import toni.immersivemessages.api.ImmersiveMessage;
import toni.immersivemessages.api.ObfuscateMode;
import toni.immersivemessages.util.AnimationUtil;
import toni.immersivemessages.util.RenderUtil;

public class VanillaRenderer {
    private static final String SCRAMBLE = "ABCDEFGHJKLMNPQRSTUVWXYZabdefghkmnpqrstuvwxyz0123456789#$%&?";

    public void render(ImmersiveMessage msg, class_332 g, float delta) {
        ArrayList<class_5348> lines = new ArrayList<>();
        lines.add(msg.getRawText());
        Vector3i size = wrapText(lines, msg, true);
        Vector2i bgOffset = new Vector2i();
        if (msg.background) RenderUtil.drawBackground(msg, g, size, bgOffset, delta);
        drawLines(msg, g, lines, size, bgOffset);
    }

    public static Vector3i wrapText(ArrayList<class_5348> lines, ImmersiveMessage msg, boolean doUpdate) {
        return wrapLines(lines, msg, doUpdate);
    }

    // Word-wraps every entry to wrapMaxWidth (GUI pixels, so divided by the text scale; no limit when
    // it is 0 or less); newlines are not treated specially. With doUpdate the list is replaced by the
    // wrapped lines. Returns the scaled block width and height, and the line count as z.
    static Vector3i wrapLines(ArrayList<class_5348> lines, ImmersiveMessage msg, boolean doUpdate) {
        class_327 font = class_310.method_1551().field_1772;
        float scale = scaleOf(msg);
        int limit = msg.wrapMaxWidth > 0 ? Math.max(1, (int) (msg.wrapMaxWidth / scale)) : Integer.MAX_VALUE;
        ArrayList<class_5348> out = new ArrayList<>();
        int maxW = 0;
        for (class_5348 entry : lines) {
            for (String line : wrap(font, msg.style, entry.getString(), limit)) {
                out.add(styled(line, msg.style));
                maxW = Math.max(maxW, width(font, line, msg.style));
            }
        }
        if (doUpdate) {
            lines.clear();
            lines.addAll(out);
        }
        return new Vector3i((int) Math.ceil(maxW * scale), (int) Math.ceil(out.size() * font.field_2000 * scale), out.size());
    }

    // Draws the lines inside the size box, scaled, in the current colour and fade, with the effects
    // (typewriter, obfuscation, rainbow, wave, shake) driven by the message clock.
    static void drawLines(ImmersiveMessage msg, class_332 g, List<class_5348> lines, Vector3i size, Vector2i bgOffset) {
        int alpha = msg.animation.getColor() >>> 24;
        // Like the vanilla text renderer, a near-zero alpha would be drawn opaque, so it is skipped.
        if (alpha < 4) return;
        class_327 font = class_310.method_1551().field_1772;
        float scale = scaleOf(msg);
        float t = msg.animation.getCurrent();
        int visible = msg.typewriter ? (int) (t * msg.typewriterSpeed * 20f) : Integer.MAX_VALUE;
        float xShare = msg.align != null ? msg.align.xFactor : 0.5f;
        float blockW = size.x / scale;

        g.method_51448().method_22903();
        AnimationUtil.applyPose(msg.animation, g, bgOffset, msg.anchor, msg.align, size.x, size.y);
        g.method_51448().method_22905(scale, scale, 1f);
        for (int i = 0; i < lines.size(); i++) {
            String full = lines.get(i).getString();
            String s = full.substring(0, Math.max(0, Math.min(full.length(), visible)));
            if (visible != Integer.MAX_VALUE) visible -= s.length();
            if (msg.obfuscateMode != null) s = obfuscate(msg.obfuscateMode, msg.obfuscateSpeed, s, full.length(), t);
            if (s.isEmpty()) continue;
            int rgb = msg.rainbow ? Color.HSBtoRGB(t * msg.rainbowSpeed * 0.5f + i * 0.1f, 0.7f, 1f) & 0xFFFFFF : msg.color;
            float x = (blockW - width(font, full, msg.style)) * xShare;
            float y = i * font.field_2000;
            if (msg.wave) y += (float) Math.sin(t * msg.waveSpeed + i) * msg.waveAmplitude;
            if (msg.shake) {
                x += (float) Math.sin(t * msg.shakeSpeed * 1.3f + i) * msg.shakeIntensity;
                y += (float) Math.cos(t * msg.shakeSpeed + i * 2) * msg.shakeIntensity;
            }
            g.method_51439(font, styled(s, msg.style), Math.round(x), Math.round(y), (alpha << 24) | rgb, msg.shadow);
        }
        g.method_51448().method_22909();
    }

    private static float scaleOf(ImmersiveMessage msg) {
        return msg.size > 0f ? msg.size : 1f;
    }

    private static class_2561 styled(String s, class_2583 style) {
        return class_2561.method_43470(s).method_27694(st -> style);
    }

    private static int width(class_327 font, String s, class_2583 style) {
        return font.method_27525(styled(s, style));
    }

    // Greedy word wrap; a word wider than the limit is broken between characters.
    private static List<String> wrap(class_327 font, class_2583 style, String text, int limit) {
        List<String> out = new ArrayList<>();
        String cur = "";
        for (String word : text.split(" ", -1)) {
            String candidate = cur.isEmpty() ? word : cur + " " + word;
            if (!cur.isEmpty() && width(font, candidate, style) > limit) {
                out.add(cur);
                cur = word;
            } else {
                cur = candidate;
            }
            while (cur.length() > 1 && width(font, cur, style) > limit) {
                int n = cur.length() - 1;
                while (n > 1 && width(font, cur.substring(0, n), style) > limit) n--;
                out.add(cur.substring(0, n));
                cur = cur.substring(n);
            }
        }
        out.add(cur);
        return out;
    }

    // Letters resolve as t * speed goes from 0 to 1, in the order the mode gives; unresolved letters
    // show a character that changes every tick.
    private static String obfuscate(ObfuscateMode mode, float speed, String s, int n, float t) {
        float progress = t * speed;
        int frame = (int) (t * 20f);
        StringBuilder sb = new StringBuilder(s.length());
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            float order = switch (mode) {
                case LEFT -> k / (float) n;
                case RIGHT -> (n - 1 - k) / (float) n;
                case CENTER -> Math.abs(k - (n - 1) / 2f) / Math.max(1f, n / 2f);
                case ALL -> 1f;
                case RANDOM -> ((k * 2654435761L) >>> 8 & 0xFFFF) / 65536f;
            };
            if (c == ' ' || (mode == ObfuscateMode.ALL ? progress >= 1f : order < progress)) {
                sb.append(c);
            } else {
                sb.append(SCRAMBLE.charAt(Math.floorMod(k * 31 + frame * 17, SCRAMBLE.length())));
            }
        }
        return sb.toString();
    }
}
