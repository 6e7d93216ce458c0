// Stand-in for Minecraft's net.minecraft.text.Text (intermediary class_2561).
package net.minecraft;

public interface class_2561 extends class_5348 {
    static class_5250 method_43470(String text) {
        return class_5250.literal(text);
    }

    static class_5250 method_43471(String key) {
        return class_5250.translatable(key);
    }

    static class_5250 method_43473() {
        return class_5250.literal("");
    }

    class_2583 method_10866();
}
