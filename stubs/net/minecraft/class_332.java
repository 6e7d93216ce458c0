// Stand-in for Minecraft's net.minecraft.client.gui.DrawContext (intermediary class_332): draws into a BufferedImage
// of the window's raw pixel size, in GUI coordinates scaled by the window's scale factor and transformed by the
// matrix stack (2D part). The shader colour of RenderSystem tints every draw. Textures, sprites and items are
// plain placeholder boxes. Draws land in call order (z only matters to the real depth buffer).
package net.minecraft;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.imageio.ImageIO;

import org.joml.Matrix4f;

import com.mojang.blaze3d.systems.RenderSystem;

public class class_332 {
    private final class_310 client;
    private final BufferedImage image;
    private final double scale;
    private final class_4587 matrices = new class_4587();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    // Draws onto the given image; GUI coordinates are multiplied by the window's scale factor.
    public class_332(class_310 client, BufferedImage image) {
        this.client = client;
        this.image = image;
        this.scale = client.method_22683().method_4495();
    }

    // A fresh transparent image of the window's raw size.
    public class_332(class_310 client) {
        this(client, newImage(client.method_22683()));
    }

    private static BufferedImage newImage(class_1041 window) {
        double s = window.method_4495();
        int w = Math.max(1, (int) Math.round(window.method_4486() * s));
        int h = Math.max(1, (int) Math.round(window.method_4502() * s));
        return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    }

    public BufferedImage getImage() {
        return image;
    }

    public void savePng(File file) {
        try {
            ImageIO.write(image, "png", file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public class_4587 method_51448() {
        return matrices;
    }

    public int method_51421() {
        return client.method_22683().method_4486();
    }

    public int method_51443() {
        return client.method_22683().method_4502();
    }

    // ── state used by the stand-in TextRenderer ────────────────────────────

    // Graphics with the current transform and scissor; the caller disposes it.
    public Graphics2D createGraphics() {
        Graphics2D g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        if (!scissors.isEmpty()) {
            Rectangle r = scissors.peek();
            g.setClip(new Rectangle2D.Double(r.x * scale, r.y * scale, r.width * scale, r.height * scale));
        }
        Matrix4f m = matrices.getPositionMatrix();
        AffineTransform t = AffineTransform.getScaleInstance(scale, scale);
        t.concatenate(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        g.setTransform(t);
        return g;
    }

    // An ARGB colour multiplied by RenderSystem's shader colour.
    public Color shade(int argb) {
        float[] c = RenderSystem.getShaderColor();
        int a = Math.round((argb >>> 24) * clamp(c[3]));
        int r = Math.round(((argb >> 16) & 0xFF) * clamp(c[0]));
        int g = Math.round(((argb >> 8) & 0xFF) * clamp(c[1]));
        int b = Math.round((argb & 0xFF) * clamp(c[2]));
        return new Color(r, g, b, a);
    }

    private static float clamp(float f) {
        return Math.max(0f, Math.min(1f, f));
    }

    // ── fills ──────────────────────────────────────────────────────────────

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        Graphics2D g = createGraphics();
        try {
            g.setColor(shade(color));
            g.fill(rect(x1, y1, x2, y2));
        } finally {
            g.dispose();
        }
    }

    public void method_25296(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        Graphics2D g = createGraphics();
        try {
            g.setPaint(new GradientPaint(0, Math.min(y1, y2), shade(colorTop), 0, Math.max(y1, y2), shade(colorBottom)));
            g.fill(rect(x1, y1, x2, y2));
        } finally {
            g.dispose();
        }
    }

    public void method_49601(int x, int y, int width, int height, int color) {
        method_25294(x, y, x + width, y + 1, color);
        method_25294(x, y + height - 1, x + width, y + height, color);
        method_25294(x, y + 1, x + 1, y + height - 1, color);
        method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    private static Rectangle2D rect(int x1, int y1, int x2, int y2) {
        return new Rectangle2D.Float(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    // ── scissor (screen GUI coordinates, nested scissors intersect) ────────

    public void method_44379(int x1, int y1, int x2, int y2) {
        Rectangle r = new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        if (!scissors.isEmpty()) {
            r = r.intersection(scissors.peek());
            if (r.isEmpty()) {
                r = new Rectangle(r.x, r.y, 0, 0);
            }
        }
        scissors.push(r);
    }

    public void method_44380() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissors.pop();
    }

    // ── text ───────────────────────────────────────────────────────────────

    public int method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        return text == null ? 0 : renderer.draw(this, text, x, y, color, shadow, null);
    }

    public int method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        // Only the text's own style applies to the whole string; the real drawText styles each
        // span with its own style.
        return text == null ? 0 : renderer.draw(this, text.getString(), x, y, color, shadow, text.method_10866());
    }

    public int method_51430(class_327 renderer, class_5481 text, int x, int y, int color, boolean shadow) {
        return renderer.draw(this, text.asString(), x, y, color, shadow, text.style());
    }

    // drawTextWithShadow (String / Text).
    public int method_25303(class_327 renderer, String text, int x, int y, int color) {
        return method_51433(renderer, text, x, y, color, true);
    }

    public int method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
        return method_51439(renderer, text, x, y, color, true);
    }

    // drawCenteredTextWithShadow (String / Text): centred on x.
    public void method_25300(class_327 renderer, String text, int centerX, int y, int color) {
        method_51433(renderer, text, centerX - renderer.method_1727(text) / 2, y, color, true);
    }

    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        method_51439(renderer, text, centerX - renderer.method_27525(text) / 2, y, color, true);
    }

    // ── tooltips ───────────────────────────────────────────────────────────

    public void method_51438(class_327 renderer, class_2561 text, int x, int y) {
        method_51434(renderer, List.of(text), x, y);
    }

    // A dark box with a purple border right of and above the cursor, kept on screen.
    public void method_51434(class_327 renderer, List<class_2561> lines, int x, int y) {
        if (lines.isEmpty()) {
            return;
        }
        int w = 0;
        for (class_2561 line : lines) {
            w = Math.max(w, renderer.method_27525(line));
        }
        int h = lines.size() == 1 ? 8 : 10 + (lines.size() - 1) * 10;
        int tx = x + 12;
        int ty = y - 12;
        if (tx + w + 4 > method_51421()) {
            tx = Math.max(4, x - 16 - w);
        }
        ty = Math.max(4, Math.min(ty, method_51443() - h - 4));
        matrices.method_22903();
        matrices.method_46416(0f, 0f, 400f);
        method_25294(tx - 3, ty - 4, tx + w + 3, ty + h + 4, 0xF0100010);
        method_25296(tx - 3, ty - 3, tx + w + 3, ty + h + 3, 0x505000FF, 0x5028007F);
        method_25294(tx - 2, ty - 2, tx + w + 2, ty + h + 2, 0xF0100010);
        int ly = ty;
        for (int i = 0; i < lines.size(); i++) {
            method_51439(renderer, lines.get(i), tx, ly, 0xFFFFFFFF, true);
            ly += i == 0 ? 12 : 10;
        }
        matrices.method_22909();
    }

    // drawItemTooltip: the item's name, made from its id ("minecraft:diamond_sword" -> "Diamond Sword").
    public void method_51446(class_327 renderer, class_1799 stack, int x, int y) {
        List<class_2561> lines = new ArrayList<>();
        // Only this one name line is shown; the real tooltip uses the stack's display name, custom
        // names included, and adds its other tooltip lines.
        lines.add(class_2561.method_43470(displayName(itemId(stack))));
        method_51434(renderer, lines, x, y);
    }

    private static String displayName(String id) {
        String path = id.substring(id.indexOf(':') + 1);
        StringBuilder sb = new StringBuilder();
        for (String word : path.split("_")) {
            if (!word.isEmpty()) {
                sb.append(sb.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return sb.toString();
    }

    // ── placeholder images ─────────────────────────────────────────────────

    // drawItem: a 16x16 box coloured from the item id, with the id's first letter; empty stacks draw nothing.
    public void method_51427(class_1799 stack, int x, int y) {
        if (stack == null || stack.method_7960()) {
            return;
        }
        String id = itemId(stack);
        placeholder(id, x, y, 16, 16);
        String path = id.substring(id.indexOf(':') + 1);
        if (!path.isEmpty()) {
            method_51433(client.field_1772, path.substring(0, 1).toUpperCase(), x + 5, y + 4, 0xFFFFFFFF, true);
        }
    }

    private static String itemId(class_1799 stack) {
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        return id != null ? id.toString() : "minecraft:air";
    }

    // drawTexture (9-argument form): the box at its drawn size; a texture the resource manager doesn't list
    // draws the magenta and black missing-texture checker.
    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height,
                             int textureWidth, int textureHeight) {
        // u, v and the texture size are ignored here; the real method draws that region of the
        // texture.
        if (client.getResourceIds().contains(texture)) {
            placeholder(texture.toString(), x, y, width, height);
            return;
        }
        int hw = Math.max(1, width / 2);
        int hh = Math.max(1, height / 2);
        method_25294(x, y, x + width, y + height, 0xFF000000);
        method_25294(x, y, x + hw, y + hh, 0xFFF800F8);
        method_25294(x + hw, y + hh, x + width, y + height, 0xFFF800F8);
    }

    // drawSprite: the box coloured from the sprite's id.
    public void method_25298(int x, int y, int z, int width, int height, class_1058 sprite) {
        placeholder(sprite.method_45851().method_45816().toString(), x, y, width, height);
    }

    private void placeholder(String key, int x, int y, int width, int height) {
        int rgb = Color.HSBtoRGB((key.hashCode() & 0xFFFF) / 65536f, 0.55f, 0.8f) & 0xFFFFFF;
        method_25294(x, y, x + width, y + height, 0xFF000000 | rgb);
        method_49601(x, y, width, height, 0xFF000000 | ((rgb >> 1) & 0x7F7F7F));
    }
}
