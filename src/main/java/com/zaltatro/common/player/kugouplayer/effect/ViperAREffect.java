package com.zaltatro.common.player.kugouplayer.effect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * The AR room effect: speakers placed around the listener. Speakers travel as bytes in native
 * order, one record per speaker: int id, then float x, y, z and gain.
 */
public class ViperAREffect {
    private static final int RECORD_SIZE = 4 + 4 * 4;

    /** One speaker of the room. */
    public static class SpeakElement {
        public int id;
        public float x;
        public float y;
        public float z;
        public float gain;

        public SpeakElement(int id, float x, float y, float z, float gain) {
            this.id = id;
            this.x = x;
            this.y = y;
            this.z = z;
            this.gain = gain;
        }
    }

    /** The speakers of data, or null when data holds no whole record. */
    public static List<SpeakElement> bytesToSpeakElementList(byte[] data) {
        if (data == null || data.length < RECORD_SIZE) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        List<SpeakElement> list = new ArrayList<>();
        while (buffer.remaining() >= RECORD_SIZE) {
            list.add(new SpeakElement(buffer.getInt(), buffer.getFloat(), buffer.getFloat(), buffer.getFloat(), buffer.getFloat()));
        }
        return list;
    }

    public static byte[] speakElementsSerialize(List<SpeakElement> elements) {
        ByteBuffer buffer = ByteBuffer.allocate(RECORD_SIZE * elements.size()).order(ByteOrder.nativeOrder());
        for (SpeakElement e : elements) {
            buffer.putInt(e.id).putFloat(e.x).putFloat(e.y).putFloat(e.z).putFloat(e.gain);
        }
        return buffer.array();
    }

    /** Speakers given as {x, y, z, gain}; each takes its place in the list as its id. */
    public static byte[] speakerObjectsSerialize(List<float[]> speakers) {
        List<SpeakElement> elements = new ArrayList<>();
        for (int i = 0; i < speakers.size(); i++) {
            float[] s = speakers.get(i);
            elements.add(new SpeakElement(i, s[0], s[1], s[2], s[3]));
        }
        return speakElementsSerialize(elements);
    }
}
