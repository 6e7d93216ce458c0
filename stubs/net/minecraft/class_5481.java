// Stand-in for Minecraft's net.minecraft.text.OrderedText (intermediary class_5481): one styled run of plain text.
package net.minecraft;

public interface class_5481 {
    String asString();

    default class_2583 style() {
        return class_2583.field_24360;
    }

    static class_5481 of(String s, class_2583 style) {
        class_2583 st = style != null ? style : class_2583.field_24360;
        return new class_5481() {
            @Override
            public String asString() {
                return s;
            }

            @Override
            public class_2583 style() {
                return st;
            }
        };
    }
}
