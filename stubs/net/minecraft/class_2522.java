// Stand-in for Minecraft's net.minecraft.nbt.StringNbtReader (intermediary class_2522): reads SNBT text
// (compounds, lists, typed arrays, quoted and unquoted strings, numbers with b/s/l/f/d suffixes, true/false).
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class class_2522 {
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+\\.?|[0-9]*\\.[0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);

    private final String text;
    private int pos;

    private class_2522(String text) {
        this.text = text;
    }

    public static class_2487 method_10718(String snbt) throws CommandSyntaxException {
        class_2522 reader = new class_2522(snbt);
        reader.skip();
        class_2487 tag = reader.compound();
        reader.skip();
        if (reader.pos < snbt.length()) throw reader.error("Unexpected trailing data");
        return tag;
    }

    private CommandSyntaxException error(String message) {
        return new SimpleCommandExceptionType(new LiteralMessage(message + " at position " + pos + ": " + text)).create();
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private void expect(char c) throws CommandSyntaxException {
        skip();
        if (pos >= text.length() || text.charAt(pos) != c) throw error("Expected '" + c + "'");
        pos++;
    }

    private boolean peek(char c) {
        skip();
        return pos < text.length() && text.charAt(pos) == c;
    }

    private class_2487 compound() throws CommandSyntaxException {
        expect('{');
        class_2487 tag = new class_2487();
        if (peek('}')) { pos++; return tag; }
        do {
            skip();
            String key = string();
            if (key.isEmpty()) throw error("Expected key");
            expect(':');
            tag.put(key, value());
        } while (next());
        expect('}');
        return tag;
    }

    private boolean next() {
        if (peek(',')) { pos++; return true; }
        return false;
    }

    private class_2520 value() throws CommandSyntaxException {
        skip();
        if (peek('{')) return compound();
        if (peek('[')) return list();
        if (pos < text.length() && (text.charAt(pos) == '"' || text.charAt(pos) == '\'')) return class_2519.of(string());
        String word = string();
        if (word.isEmpty()) throw error("Expected value");
        return typed(word);
    }

    private class_2520 list() throws CommandSyntaxException {
        expect('[');
        skip();
        if (pos + 1 < text.length() && text.charAt(pos + 1) == ';' && "BIL".indexOf(text.charAt(pos)) >= 0) {
            char kind = text.charAt(pos);
            pos += 2;
            List<Number> values = new ArrayList<>();
            if (!peek(']')) {
                do {
                    skip();
                    if (!(typed(string()) instanceof class_2514 n)) throw error("Expected number in array");
                    values.add(n.numberValue());
                } while (next());
            }
            expect(']');
            if (kind == 'B') {
                byte[] b = new byte[values.size()];
                for (int i = 0; i < b.length; i++) b[i] = values.get(i).byteValue();
                return new class_2479(b);
            }
            if (kind == 'I') return new class_2495(values.stream().mapToInt(Number::intValue).toArray());
            return new class_2501(values.stream().mapToLong(Number::longValue).toArray());
        }
        class_2499 list = new class_2499();
        if (!peek(']')) {
            do {
                list.add(value());
            } while (next());
        }
        expect(']');
        return list;
    }

    /** A quoted string (with \ escapes) or a run of unquoted characters. */
    private String string() throws CommandSyntaxException {
        if (pos >= text.length()) return "";
        char q = text.charAt(pos);
        StringBuilder sb = new StringBuilder();
        if (q == '"' || q == '\'') {
            pos++;
            while (pos < text.length()) {
                char c = text.charAt(pos++);
                if (c == '\\' && pos < text.length()) sb.append(text.charAt(pos++));
                else if (c == q) return sb.toString();
                else sb.append(c);
            }
            throw error("Unclosed quoted string");
        }
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (!(Character.isLetterOrDigit(c) || "_-.+".indexOf(c) >= 0)) break;
            sb.append(c);
            pos++;
        }
        return sb.toString();
    }

    private static class_2520 typed(String s) {
        try {
            if (s.length() > 1) {
                String body = s.substring(0, s.length() - 1);
                switch (Character.toLowerCase(s.charAt(s.length() - 1))) {
                    case 'b': if (INT.matcher(body).matches()) return class_2481.of(Byte.parseByte(body)); break;
                    case 's': if (INT.matcher(body).matches()) return class_2516.of(Short.parseShort(body)); break;
                    case 'l': if (INT.matcher(body).matches()) return class_2503.of(Long.parseLong(body)); break;
                    case 'f': if (DOUBLE.matcher(body).matches()) return class_2494.of(Float.parseFloat(body)); break;
                    case 'd': if (DOUBLE.matcher(body).matches()) return class_2489.of(Double.parseDouble(body)); break;
                    default: break;
                }
            }
            if (INT.matcher(s).matches()) return class_2497.of(Integer.parseInt(s));
            if (DOUBLE.matcher(s).matches()) return class_2489.of(Double.parseDouble(s));
        } catch (NumberFormatException ignored) {
            // out of range: kept as a string, as the real reader does
        }
        if (s.equalsIgnoreCase("true")) return class_2481.of((byte) 1);
        if (s.equalsIgnoreCase("false")) return class_2481.of((byte) 0);
        return class_2519.of(s);
    }
}
