// Stand-in for Minecraft's net.minecraft.text.Style (intermediary class_2583). Immutable.
package net.minecraft;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null);

    private final Integer color;
    private final Boolean bold;
    private final Boolean italic;
    private final class_2960 font;

    private class_2583(Integer color, Boolean bold, Boolean italic, class_2960 font) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.font = font;
    }

    public class_2583 method_36139(int rgb) {
        return new class_2583(rgb & 0xFFFFFF, bold, italic, font);
    }

    public class_2583 method_10982(Boolean bold) {
        return new class_2583(color, bold, italic, font);
    }

    public class_2583 method_10978(Boolean italic) {
        return new class_2583(color, bold, italic, font);
    }

    public class_2583 method_27704(class_2960 font) {
        return new class_2583(color, bold, italic, font);
    }

    // Colour as 0xRRGGBB, or null when unset (the real getColor returns a TextColor).
    public Integer getColorRgb() {
        return color;
    }

    public boolean method_10984() {
        return bold == Boolean.TRUE;
    }

    public boolean method_10966() {
        return italic == Boolean.TRUE;
    }

    public class_2960 method_27708() {
        return font != null ? font : class_2960.method_60656("default");
    }
}
