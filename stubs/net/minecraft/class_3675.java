// Stand-in for Minecraft's net.minecraft.client.util.InputUtil (intermediary class_3675): key kinds (class_307),
// keys (class_306, one instance per kind and code) and the unknown key (code -1).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_3675 {
    // UNKNOWN_KEY
    public static final class_306 field_16237 = class_307.field_1668.method_1447(-1);

    // fromKeyCode: a key code of -1 means the scancode names the key
    public static class_306 method_15985(int keyCode, int scanCode) {
        return keyCode == -1 ? class_307.field_1671.method_1447(scanCode) : class_307.field_1668.method_1447(keyCode);
    }

    // Type
    public enum class_307 {
        // KEYSYM
        field_1668,
        // SCANCODE
        field_1671,
        // MOUSE
        field_1672;

        private final Map<Integer, class_306> keys = new HashMap<>();

        // createFromCode
        public class_306 method_1447(int code) {
            return keys.computeIfAbsent(code, c -> new class_306(this, c));
        }
    }

    // Key
    public static final class class_306 {
        private final class_307 type;
        private final int code;

        private class_306(class_307 type, int code) {
            this.type = type;
            this.code = code;
        }

        // getCategory
        public class_307 method_1442() {
            return type;
        }

        // getCode
        public int method_1444() {
            return code;
        }

        @Override
        public String toString() {
            // This prints the kind and code, unlike Minecraft, where a key prints its translation
            // key.
            return type + ":" + code;
        }
    }
}
