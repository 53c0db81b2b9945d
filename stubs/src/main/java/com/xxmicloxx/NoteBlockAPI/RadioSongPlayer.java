// Stand-in for NoteBlockAPI (com.xxmicloxx.NoteBlockAPI.RadioSongPlayer): plays each note at the listener's own location.
package com.xxmicloxx.NoteBlockAPI;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class RadioSongPlayer extends SongPlayer {

    public RadioSongPlayer(Song song) {
        super(song);
    }

    @Override
    protected void playTick(Player player, int tick) {
        for (byte[] note : song.getNotes(tick)) {
            // key 45 is the note block's unpitched F#; 33..57 spans its two octaves
            player.playSound(player.getLocation(), instrument(note[0]), 1f, (float) Math.pow(2, (note[1] - 45) / 12.0));
        }
    }

    private static Sound instrument(byte instrument) {
        switch (instrument) {
            case 0: return Sound.NOTE_PIANO;
            case 1: return Sound.NOTE_BASS_GUITAR; // double bass: the note block on wood
            case 2: return Sound.NOTE_BASS_DRUM;
            case 3: return Sound.NOTE_SNARE_DRUM;
            case 4: return Sound.NOTE_STICKS;
            default: return Sound.NOTE_PLING; // the later instruments have no 1.8 sound
        }
    }
}
