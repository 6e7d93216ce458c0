// Stand-in for Minecraft's net.minecraft.component.ComponentHolder (intermediary class_9322).
package net.minecraft;

public interface class_9322 {
    // getComponents.
    class_9323 method_57353();

    // get: the component's value, or null when absent.
    default <T> T method_57824(class_9331<? extends T> type) {
        return method_57353().get(type);
    }
}
