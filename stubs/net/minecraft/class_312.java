// Stand-in for Minecraft's net.minecraft.client.Mouse (intermediary class_312): cursor position in raw window pixels.
package net.minecraft;

public class class_312 {
    private double x;
    private double y;

    public double method_1603() {
        return x;
    }

    public double method_1604() {
        return y;
    }

    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
