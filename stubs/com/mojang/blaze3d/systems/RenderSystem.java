// Stand-in for Minecraft's com.mojang.blaze3d.systems.RenderSystem: keeps the shader colour the stand-in DrawContext multiplies by.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static final float[] shaderColor = {1f, 1f, 1f, 1f};

    private RenderSystem() {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    public static float[] getShaderColor() {
        // A copy, whereas Minecraft returns the live array.
        return shaderColor.clone();
    }
}
