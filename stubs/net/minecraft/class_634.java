// Stand-in for Minecraft's net.minecraft.client.network.ClientPlayNetworkHandler (intermediary class_634): records chat commands.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_634 {
    private final List<String> sentCommands = new ArrayList<>();

    public void method_45730(String command) {
        sentCommands.add(command);
    }

    public List<String> getSentCommands() {
        return sentCommands;
    }
}
