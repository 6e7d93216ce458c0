// Stand-in for Minecraft's net.minecraft.client.gui.screen.narration.NarrationMessageBuilder (intermediary
// class_6382): only the parameter type of appendClickableNarrations; narration is not modelled.
package net.minecraft;

public interface class_6382 {
}
