// Stand-in for Minecraft's net.minecraft.client.Keyboard (intermediary class_309): keeps the clipboard in memory.
package net.minecraft;

public class class_309 {
    private String clipboard = "";

    public void method_1455(String text) {
        clipboard = text;
    }

    public String method_1460() {
        return clipboard;
    }
}
