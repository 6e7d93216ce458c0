package net.jalvoto.howtoguide.popup;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

import net.minecraft.class_2583;
import net.minecraft.class_5348;

/**
 * Splits popup text lines at newlines before the renderer wraps them, so each forced line becomes
 * its own list entry.
 */
public final class NewlineExpander {

    /**
     * A real newline, or a literal backslash-n that is not itself escaped: the same separators
     * PresetMaker.subOffset counts when it places the subtitle.
     */
    private static final Pattern NEWLINE = Pattern.compile("\n|(?<!\\\\)\\\\n");

    private NewlineExpander() {}

    /**
     * Replaces, in place, every entry containing a newline with one entry per line. Each piece
     * keeps the style it had; empty lines are kept. Entries without a newline stay as they are.
     */
    public static void preExpand(List<class_5348> lines) {
        if (lines == null) return;
        // The size is re-read each pass because the list grows as entries are expanded.
        for (int i = 0; i < lines.size(); i++) {
            class_5348 entry = lines.get(i);
            // Tests the flattened text, so entries without a separator skip the styled visit
            // entirely.
            if (!NEWLINE.matcher(entry.getString()).find()) continue;
            List<class_5348> out = new ArrayList<>();
            List<class_5348> current = new ArrayList<>();
            entry.method_27658((style, text) -> {
                // Limit -1 keeps trailing empty parts. For example, "a\nb\n" gives ["a", "b", ""],
                // which becomes three lines, the last one empty.
                String[] parts = NEWLINE.split(text, -1);
                for (int p = 0; p < parts.length; p++) {
                    // A separator closes the line built so far; a style change alone does not, so
                    // one line can join pieces of several styles.
                    if (p > 0) {
                        out.add(join(current));
                        current.clear();
                    }
                    if (!parts[p].isEmpty()) current.add(class_5348.method_29431(parts[p], style));
                }
                // An empty result keeps the visit going through every styled run.
                return Optional.empty();
            }, class_2583.field_24360);
            // The text after the last separator, or an empty line if it ended with one, is always
            // flushed.
            out.add(join(current));
            lines.remove(i);
            lines.addAll(i, out);
            // Skips the new entries; they contain no separator any more.
            i += out.size() - 1;
        }
    }

    private static class_5348 join(List<class_5348> pieces) {
        if (pieces.isEmpty()) return class_5348.field_25310;
        if (pieces.size() == 1) return pieces.get(0);
        // The list is copied because the caller clears and reuses current right after this
        // returns.
        return class_5348.method_29432(new ArrayList<>(pieces));
    }
}
