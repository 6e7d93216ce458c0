// Stand-in for Minecraft's net.minecraft.client.gui.widget.Widget (intermediary class_8021): position and size.
package net.minecraft;

public interface class_8021 {
    // setY
    void method_46419(int y);

    // getX
    int method_46426();

    // getY
    int method_46427();

    // getWidth
    int method_25368();

    // getHeight
    int method_25364();
}
