// Stand-in for the Bukkit 1.8 API: the sounds a plug-in plays (names as in 1.8).
package org.bukkit;

public enum Sound {
    NOTE_PIANO, NOTE_BASS, NOTE_BASS_DRUM, NOTE_SNARE_DRUM, NOTE_STICKS, NOTE_BASS_GUITAR, NOTE_PLING,
    CHICKEN_EGG_POP, LEVEL_UP, ORB_PICKUP
}
