// Stand-in for Minecraft's net.minecraft.client.sound.SoundInstance (intermediary class_1113).
package net.minecraft;

public interface class_1113 {
    class_2960 getSoundId();

    float getVolume();

    float getPitch();
}
