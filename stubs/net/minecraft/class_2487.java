// Stand-in for Minecraft's net.minecraft.nbt.NbtCompound (intermediary class_2487).
// Intermediary-named members are the ones the mod calls; put/get/getKeys are for the stand-ins and tests.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public final class class_2487 implements class_2520 {
    private static final Pattern SIMPLE_NAME = Pattern.compile("[A-Za-z0-9._+-]+");

    private final Map<String, class_2520> entries = new HashMap<>();

    public class_2520 put(String key, class_2520 element) {
        return entries.put(key, element);
    }

    public class_2520 get(String key) {
        return entries.get(key);
    }

    public Set<String> getKeys() {
        return entries.keySet();
    }

    public byte method_10540(String key) {
        class_2520 e = entries.get(key);
        return e == null ? 0 : e.getType();
    }

    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    // type 99 matches any numeric tag (byte..double).
    public boolean method_10573(String key, int type) {
        int actual = method_10540(key);
        if (actual == type) {
            return true;
        }
        return type == 99 && actual >= 1 && actual <= 6;
    }

    public int method_10550(String key) {
        return method_10573(key, 99) ? ((class_2514) entries.get(key)).intValue() : 0;
    }

    public float method_10583(String key) {
        return method_10573(key, 99) ? ((class_2514) entries.get(key)).floatValue() : 0.0f;
    }

    public short method_10568(String key) {
        return method_10573(key, 99) ? ((class_2514) entries.get(key)).shortValue() : 0;
    }

    public boolean method_10577(String key) {
        return method_10573(key, 99) && ((class_2514) entries.get(key)).byteValue() != 0;
    }

    public String method_10558(String key) {
        return method_10573(key, 8) ? ((class_2519) entries.get(key)).asString() : "";
    }

    @Override
    public byte getType() {
        return 10;
    }

    @Override
    public class_2520 copy() {
        class_2487 copy = new class_2487();
        entries.forEach((k, v) -> copy.entries.put(k, v.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 other && entries.equals(other.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    // SNBT with keys sorted; keys outside [A-Za-z0-9._+-] are quoted.
    @Override
    public String toString() {
        List<String> keys = new ArrayList<>(entries.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder("{");
        for (String key : keys) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(SIMPLE_NAME.matcher(key).matches() ? key : class_2519.escape(key));
            sb.append(':').append(entries.get(key));
        }
        return sb.append('}').toString();
    }
}
