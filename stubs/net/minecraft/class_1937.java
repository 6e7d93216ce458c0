// Stand-in for Minecraft's net.minecraft.world.World (intermediary class_1937): the time of day and a record of
// the sounds played at block centres.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1937 {
    // One playSoundAtBlockCenter call.
    public record PlayedSound(class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch,
                              boolean useDistance) {
    }

    private final List<PlayedSound> playedSounds = new ArrayList<>();
    private long timeOfDay;

    // getTimeOfDay
    public long method_8532() {
        return timeOfDay;
    }

    public void setTimeOfDay(long timeOfDay) {
        this.timeOfDay = timeOfDay;
    }

    // playSoundAtBlockCenter
    public void method_45446(class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch,
                             boolean useDistance) {
        playedSounds.add(new PlayedSound(pos, sound, category, volume, pitch, useDistance));
    }

    public List<PlayedSound> getPlayedSounds() {
        return playedSounds;
    }
}
