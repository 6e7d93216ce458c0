// Stand-in for Minecraft's net.minecraft.client.render.RenderTickCounter (intermediary class_9779).
package net.minecraft;

public interface class_9779 {
    /** getLastFrameDuration: the frame's length in ticks. */
    float method_60636();
}
