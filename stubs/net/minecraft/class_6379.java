// Stand-in for Minecraft's net.minecraft.client.gui.Selectable (intermediary class_6379): a marker here, narration
// is not modelled.
package net.minecraft;

public interface class_6379 {
}
