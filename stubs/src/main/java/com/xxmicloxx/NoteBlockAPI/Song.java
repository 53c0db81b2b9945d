// Stand-in for NoteBlockAPI (com.xxmicloxx.NoteBlockAPI.Song): a song read by NBSDecoder.
package com.xxmicloxx.NoteBlockAPI;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Song {

    private final String title;
    private final int ticks;
    private final float tempo;
    private final Map<Integer, List<byte[]>> notes;

    /** tempo in song ticks per second; notes by tick, each {instrument, key}. */
    public Song(String title, int ticks, float tempo, Map<Integer, List<byte[]>> notes) {
        this.title = title;
        this.ticks = ticks;
        this.tempo = tempo;
        this.notes = notes;
    }

    public String getTitle() {
        return title;
    }

    /** Length in song ticks. */
    public short getLength() {
        return (short) ticks;
    }

    /** Song ticks per second. */
    public float getSpeed() {
        return tempo;
    }

    /** The notes at a song tick, each {instrument, key}. */
    public List<byte[]> getNotes(int tick) {
        return notes.getOrDefault(tick, Collections.emptyList());
    }
}
