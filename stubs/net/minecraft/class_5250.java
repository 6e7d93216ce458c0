// Stand-in for Minecraft's net.minecraft.text.MutableText (intermediary class_5250).
package net.minecraft;

import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final String literal;
    private final String key;
    private class_2583 style = class_2583.field_24360;

    private class_5250(String literal, String key) {
        this.literal = literal;
        this.key = key;
    }

    static class_5250 literal(String text) {
        return new class_5250(text, null);
    }

    static class_5250 translatable(String key) {
        return new class_5250(null, key);
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        style = styleUpdater.apply(style);
        return this;
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    @Override
    public String getString() {
        if (key == null) {
            return literal;
        }
        String translation = class_1074.lookup(key);
        return translation != null ? translation : key;
    }

    /**
     * Gives the plain string in this stub; Minecraft's toString gives a debug form naming the
     * content, style and siblings.
     */
    @Override
    public String toString() {
        return getString();
    }
}
