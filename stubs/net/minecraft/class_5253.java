// Stand-in for Minecraft's net.minecraft.util.math.ColorHelper (intermediary class_5253).
package net.minecraft;

public final class class_5253 {
    private class_5253() {
    }

    // Stand-in for ColorHelper.Argb.
    public static final class class_5254 {
        private class_5254() {
        }

        public static int method_27762(int argb) {
            return argb >>> 24;
        }
    }
}
