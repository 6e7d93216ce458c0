// Stand-in for Minecraft's net.minecraft.client.font.TextRenderer (intermediary class_327): every character is a
// 6x9 cell, "§x" formatting codes take no width; glyphs come from a small java.awt font clipped to the cell.
package net.minecraft;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

public class class_327 {
    public static final int CHAR_WIDTH = 6;
    private static final int[] FORMAT_COLORS = {
        0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
        0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
    };
    private static final Font PLAIN = new Font(Font.MONOSPACED, Font.PLAIN, 8);
    private static final Font ITALIC = PLAIN.deriveFont(Font.ITALIC);

    public final int field_2000 = 9;

    /**
     * Bold adds no width here; the real renderer counts one extra pixel for each bold glyph.
     */
    public int method_1727(String text) {
        int chars = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (cp == '§') {
                if (i + 1 >= text.length()) {
                    break;
                }
                i += 1 + Character.charCount(text.codePointAt(i + 1));
                continue;
            }
            chars++;
            i += Character.charCount(cp);
        }
        return chars * CHAR_WIDTH;
    }

    public int method_27525(class_5348 text) {
        return method_1727(text.getString());
    }

    public int method_30880(class_5481 text) {
        return method_1727(text.asString());
    }

    // trimToWidth: the longest prefix that fits in width (formatting codes in front of a kept character are kept).
    public String method_27523(String text, int width) {
        int w = 0;
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            if (cp == '§') {
                if (i + 1 >= text.length()) {
                    break;
                }
                i += 1 + Character.charCount(text.codePointAt(i + 1));
                continue;
            }
            if (w + CHAR_WIDTH > width) {
                break;
            }
            w += CHAR_WIDTH;
            i += Character.charCount(cp);
        }
        return text.substring(0, i);
    }

    // wrapLines: breaks at '\n', then at the last space that fits (the space is dropped), else inside the word.
    public List<class_5481> method_1728(class_5348 text, int width) {
        String s = text.getString();
        // Every line carries only this text's own style; the real wrapLines keeps the style of
        // each styled span.
        class_2583 style = text instanceof class_2561 t ? t.method_10866() : class_2583.field_24360;
        List<class_5481> lines = new ArrayList<>();
        if (s.isEmpty()) {
            return lines;
        }
        for (String paragraph : s.split("\n", -1)) {
            wrapParagraph(paragraph, width, style, lines);
        }
        return lines;
    }

    private void wrapParagraph(String p, int width, class_2583 style, List<class_5481> lines) {
        int start = 0;
        if (p.isEmpty()) {
            lines.add(class_5481.of("", style));
            return;
        }
        while (start < p.length()) {
            int w = 0;
            int lastSpace = -1;
            int breakAt = -1;
            int skip = 0;
            int i = start;
            while (i < p.length()) {
                char c = p.charAt(i);
                if (c == '§') {
                    i += i + 1 < p.length() ? 2 : 1;
                    continue;
                }
                if (w + CHAR_WIDTH > width) {
                    if (c == ' ') {
                        breakAt = i;
                        skip = 1;
                    } else if (lastSpace > start) {
                        breakAt = lastSpace;
                        skip = 1;
                    } else {
                        breakAt = w == 0 ? i + Character.charCount(p.codePointAt(i)) : i;
                    }
                    break;
                }
                if (c == ' ') {
                    lastSpace = i;
                }
                w += CHAR_WIDTH;
                i += Character.charCount(p.codePointAt(i));
            }
            if (breakAt < 0) {
                lines.add(class_5481.of(p.substring(start), style));
                return;
            }
            lines.add(class_5481.of(p.substring(start, breakAt), style));
            start = breakAt + skip;
        }
    }

    // Draws text into the context (shadow first, offset by 1); returns the end x like the real renderer.
    public int draw(class_332 context, String text, float x, float y, int color, boolean shadow, class_2583 style) {
        if ((color & 0xFC000000) == 0) {
            color |= 0xFF000000;
        }
        if (shadow) {
            drawLayer(context, text, x + 1, y + 1, color, true, style);
        }
        float end = drawLayer(context, text, x, y, color, false, style);
        return (int) end + (shadow ? 1 : 0);
    }

    private float drawLayer(class_332 context, String text, float x, float y, int color, boolean shadow, class_2583 style) {
        // The style's font is never read, so every font id draws the same glyphs; the real
        // renderer picks glyphs by the style's font.
        class_2583 st = style != null ? style : class_2583.field_24360;
        int baseRgb = st.getColorRgb() != null ? st.getColorRgb() : color & 0xFFFFFF;
        boolean baseBold = st.method_10984();
        boolean baseItalic = st.method_10966();
        int alpha = color & 0xFF000000;
        int rgb = baseRgb;
        boolean bold = baseBold;
        boolean italic = baseItalic;
        Graphics2D g = context.createGraphics();
        try {
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                if (cp == '§') {
                    if (i + 1 >= text.length()) {
                        break;
                    }
                    char code = Character.toLowerCase(text.charAt(i + 1));
                    int idx = "0123456789abcdef".indexOf(code);
                    if (idx >= 0) {
                        rgb = FORMAT_COLORS[idx];
                        bold = false;
                        italic = false;
                    } else if (code == 'l') {
                        bold = true;
                    } else if (code == 'o') {
                        italic = true;
                    } else if (code == 'r') {
                        rgb = baseRgb;
                        bold = baseBold;
                        italic = baseItalic;
                    }
                    i += 1 + Character.charCount(text.codePointAt(i + 1));
                    continue;
                }
                if (!Character.isWhitespace(cp)) {
                    int drawRgb = shadow ? (rgb & 0xFCFCFC) >> 2 : rgb;
                    g.setColor(context.shade(alpha | drawRgb));
                    g.setFont(italic ? ITALIC : PLAIN);
                    Shape saved = g.getClip();
                    g.clip(new Rectangle(Math.round(x), Math.round(y), CHAR_WIDTH, field_2000));
                    String glyph = new String(Character.toChars(cp));
                    g.drawString(glyph, x, y + 7);
                    if (bold) {
                        g.drawString(glyph, x + 1, y + 7);
                    }
                    g.setClip(saved);
                }
                // Bold glyphs advance six pixels like any other; the real renderer advances one
                // more for bold.
                x += CHAR_WIDTH;
                i += Character.charCount(cp);
            }
        } finally {
            g.dispose();
        }
        return x;
    }
}
