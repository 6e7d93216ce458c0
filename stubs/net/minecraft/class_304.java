// Stand-in for Minecraft's net.minecraft.client.option.KeyBinding (intermediary class_304): a named binding with a
// bound key. Pressing the bound key (static onKeyPressed) counts a press that wasPressed then uses up one at a time;
// setKeyPressed/setPressed hold the key down. Bindings are looked up by bound key, a map rebuilt by updateKeysByCode
// after setBoundKey, as in Minecraft.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_304 {
    private static final Map<String, class_304> KEYS_BY_ID = new HashMap<>();
    private static final Map<class_3675.class_306, class_304> KEY_TO_BINDINGS = new HashMap<>();

    private final String translationKey;
    private final String category;
    private class_3675.class_306 boundKey;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.category = category;
        this.boundKey = type.method_1447(code);
        KEYS_BY_ID.put(translationKey, this);
        KEY_TO_BINDINGS.put(boundKey, this);
    }

    // onKeyPressed: counts one press on the binding bound to this key
    public static void method_1420(class_3675.class_306 key) {
        class_304 binding = KEY_TO_BINDINGS.get(key);
        if (binding != null) {
            binding.timesPressed++;
        }
    }

    // setKeyPressed
    public static void method_1416(class_3675.class_306 key, boolean pressed) {
        class_304 binding = KEY_TO_BINDINGS.get(key);
        if (binding != null) {
            binding.method_23481(pressed);
        }
    }

    // updateKeysByCode
    public static void method_1426() {
        KEY_TO_BINDINGS.clear();
        for (class_304 binding : KEYS_BY_ID.values()) {
            KEY_TO_BINDINGS.put(binding.boundKey, binding);
        }
    }

    // setBoundKey
    public void method_1422(class_3675.class_306 boundKey) {
        this.boundKey = boundKey;
    }

    // wasPressed: uses up one counted press
    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    // isPressed
    public boolean method_1434() {
        return pressed;
    }

    // setPressed
    public void method_23481(boolean pressed) {
        this.pressed = pressed;
    }

    // matchesKey
    public boolean method_1417(int keyCode, int scanCode) {
        if (keyCode == class_3675.field_16237.method_1444()) {
            return boundKey.method_1442() == class_3675.class_307.field_1671 && boundKey.method_1444() == scanCode;
        }
        return boundKey.method_1442() == class_3675.class_307.field_1668 && boundKey.method_1444() == keyCode;
    }

    // getTranslationKey
    public String method_1431() {
        return translationKey;
    }

    // getCategory
    public String method_1423() {
        return category;
    }
}
