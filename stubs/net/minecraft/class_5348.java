// Stand-in for Minecraft's net.minecraft.text.StringVisitable (intermediary class_5348): text that can be
// visited piece by piece with the style of each piece.
package net.minecraft;

import java.util.List;
import java.util.Optional;

public interface class_5348 {
    class_5348 field_25310 = method_29431("", class_2583.field_24360);

    String getString();

    /** Visits each styled piece; stops at the first non-empty result. */
    default <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style) {
        // The text's own style replaces the given one in this stub; Minecraft merges them, filling
        // unset properties from the given style.
        class_2583 own = this instanceof class_2561 text ? text.method_10866() : style;
        return visitor.accept(own != null ? own : style, getString());
    }

    static class_5348 method_29431(String text, class_2583 style) {
        return new class_5348() {
            @Override public String getString() { return text; }
            @Override public <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 s) {
                // The style passed to the visit is ignored in this stub; Minecraft fills this
                // piece's unset style properties from it.
                return visitor.accept(style, text);
            }
        };
    }

    static class_5348 method_29432(List<? extends class_5348> parts) {
        return new class_5348() {
            @Override public String getString() {
                StringBuilder sb = new StringBuilder();
                for (class_5348 p : parts) sb.append(p.getString());
                return sb.toString();
            }
            @Override public <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 s) {
                for (class_5348 p : parts) {
                    Optional<T> r = p.method_27658(visitor, s);
                    if (r.isPresent()) return r;
                }
                return Optional.empty();
            }
        };
    }

    /** StringVisitable.StyledVisitor. */
    @FunctionalInterface
    interface class_5246<T> {
        Optional<T> accept(class_2583 style, String text);
    }
}
