// Stand-in for NoteBlockAPI (com.xxmicloxx.NoteBlockAPI.NBSDecoder): reads the classic Note Block Studio .nbs format.
package com.xxmicloxx.NoteBlockAPI;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NBSDecoder {

    /** A truncated or malformed file throws. */
    public static Song parse(File file) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int length = in.getShort();
        in.getShort(); // layer count
        String title = readString(in);
        readString(in); // author
        readString(in); // original author
        readString(in); // description
        float tempo = in.getShort() / 100f;
        if (tempo <= 0) {
            throw new IOException("Bad tempo in " + file.getName());
        }
        in.position(in.position() + 3 + 5 * 4); // auto-save, auto-save duration, time signature, statistics
        readString(in); // imported file name
        Map<Integer, List<byte[]>> notes = new HashMap<>();
        int tick = -1;
        for (short jump; (jump = in.getShort()) != 0; ) {
            tick += jump;
            while (in.getShort() != 0) { // layer jumps: the layer does not matter for playing
                notes.computeIfAbsent(tick, t -> new ArrayList<>()).add(new byte[] {in.get(), in.get()});
            }
        }
        if (title.isEmpty()) {
            title = file.getName().replaceAll("\\.nbs$", "");
        }
        return new Song(title, Math.max(length, tick + 1), tempo, notes);
    }

    private static String readString(ByteBuffer in) {
        byte[] bytes = new byte[Math.min(in.getInt(), in.remaining() + 1)]; // a length past the end underflows below
        in.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
