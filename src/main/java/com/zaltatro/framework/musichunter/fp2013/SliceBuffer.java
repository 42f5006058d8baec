package com.zaltatro.framework.musichunter.fp2013;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorded PCM cut into one-second slices (16-bit mono at RecordEngine.sampleRate): append
 * adds what the recorder delivered and tells whether a slice was completed; the recognizer then
 * reads whole slices out by index.
 */
public class SliceBuffer {
    private final List<byte[]> slices = new ArrayList<>();
    private byte[] partial = new byte[getSliceSize(0)];
    private int partialLength;
    private int recordSamples;

    /** Bytes in one slice, for a recording of recordType. */
    public int getSliceSize(int recordType) {
        return RecordEngine.sampleRate * 2;
    }

    /**
     * Adds length bytes of data; true when at least one new slice was completed. last also closes
     * the partial slice left over as a (short) slice of its own.
     */
    public synchronized boolean append(byte[] data, int length, boolean last) {
        boolean completed = false;
        int offset = 0;
        while (offset < length) {
            int count = Math.min(partial.length - partialLength, length - offset);
            System.arraycopy(data, offset, partial, partialLength, count);
            partialLength += count;
            offset += count;
            if (partialLength == partial.length) {
                slices.add(partial);
                partial = new byte[partial.length];
                partialLength = 0;
                completed = true;
            }
        }
        if (last && partialLength > 0) {
            byte[] rest = new byte[partialLength];
            System.arraycopy(partial, 0, rest, 0, partialLength);
            slices.add(rest);
            partialLength = 0;
            completed = true;
        }
        return completed;
    }

    public synchronized int getSliceCount() {
        return slices.size();
    }

    /**
     * Copies count slices from index from into dest at offset; answers the bytes copied (0 when
     * there are none at from).
     */
    public synchronized int readSlices(int from, int count, byte[] dest, int offset) {
        int copied = 0;
        for (int i = from; i < from + count && i < slices.size(); i++) {
            byte[] slice = slices.get(i);
            int n = Math.min(slice.length, dest.length - offset - copied);
            if (n <= 0) {
                break;
            }
            System.arraycopy(slice, 0, dest, offset + copied, n);
            copied += n;
        }
        return copied;
    }

    /** The completed slices, oldest first. */
    public synchronized List<byte[]> getSlices() {
        return new ArrayList<>(slices);
    }

    /** The milliseconds recorded so far, as the recorder counts them. */
    public synchronized void setRecordSamples(int time) {
        recordSamples = time;
    }

    public synchronized int getRecordSamples() {
        return recordSamples;
    }

    /**
     * Drops the slices and the partial slice; unless onlySlices, the recorded time is reset too.
     */
    public synchronized void reset(boolean onlySlices) {
        slices.clear();
        partialLength = 0;
        if (!onlySlices) {
            recordSamples = 0;
        }
    }
}
