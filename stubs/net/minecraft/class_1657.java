// Stand-in for Minecraft's net.minecraft.entity.player.PlayerEntity (intermediary class_1657): a named
// player with an inventory; sendMessage is recorded.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1657 extends class_1297 {
    /** Stand-in record of one sendMessage call. */
    public record SentMessage(class_2561 text, boolean overlay) {
    }

    private final String name;
    private final class_1661 inventory = new class_1661();

    /** Stand-in state: every sendMessage call, in order. */
    public final List<SentMessage> sentMessages = new ArrayList<>();

    public class_1657(String name) {
        this.name = name;
    }

    /** sendMessage */
    public void method_7353(class_2561 message, boolean overlay) {
        sentMessages.add(new SentMessage(message, overlay));
    }

    /** getInventory */
    public class_1661 method_31548() {
        return inventory;
    }

    /** getName */
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    /** Stand-in helper: the player's name as a String. */
    public String getPlayerName() {
        return name;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + name + "]";
    }
}
