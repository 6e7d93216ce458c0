// Stand-in for Minecraft's net.minecraft.client.sound.PositionedSoundInstance (intermediary class_1109): a
// non-positional master-category sound with its pitch and volume.
package net.minecraft;

public class class_1109 implements class_1113 {
    private final class_3414 sound;
    private final float volume;
    private final float pitch;

    public class_1109(class_3414 sound, float volume, float pitch) {
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
    }

    // master(sound, pitch, volume): pitch comes first.
    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) {
        return new class_1109(sound, volume, pitch);
    }

    // master(sound, pitch) at volume 0.25.
    public static class_1109 method_4758(class_3414 sound, float pitch) {
        return method_4757(sound, pitch, 0.25f);
    }

    public class_3414 getSound() {
        return sound;
    }

    @Override
    public class_2960 getSoundId() {
        return sound.getId();
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public float getPitch() {
        return pitch;
    }
}
