// Stand-in for Minecraft's net.minecraft.client.util.Window (intermediary class_1041): GUI-scaled size and scale factor.
package net.minecraft;

public final class class_1041 {
    private int scaledWidth;
    private int scaledHeight;
    private double scaleFactor;

    public class_1041(int scaledWidth, int scaledHeight, double scaleFactor) {
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
        this.scaleFactor = scaleFactor;
    }

    public int method_4486() {
        return scaledWidth;
    }

    public int method_4502() {
        return scaledHeight;
    }

    public double method_4495() {
        return scaleFactor;
    }

    public void setScaledSize(int width, int height) {
        this.scaledWidth = width;
        this.scaledHeight = height;
    }

    /**
     * Scaled size stays unchanged here; Minecraft's Window recomputes it from the framebuffer
     * size.
     */
    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }
}
