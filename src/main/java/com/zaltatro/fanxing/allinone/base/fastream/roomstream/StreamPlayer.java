/*
 * Declares a player that takes a FrameListener receiving five integer values per callback, is
 * configured with an id and a flag, and is released when done. StreamInfo2 reports stream
 * properties per long id, and StreamStats reports counters per integer index plus totals, with
 * reset. ServiceHub stores a module implementing this interface in its log-module slot.
 */
package com.zaltatro.fanxing.allinone.base.fastream.roomstream;

public interface StreamPlayer {
    void attachHub(FrameListener frameListener);

    void configure(long id, boolean flag);

    void release();

    public interface FrameListener {
        void onFrame(int value1, int value2, int value3, int value4, int value5);
    }

    public interface StreamInfo2 {
        int getBitrate(long id);

        int getCodec(long id);

        int getFps(long id);

        int getHeight(long id);

        String getName(long id);

        int getProtocol(long id);

        int getState(long id);

        long getTimestamp(long id);

        String getUrl(long id);

        int getWidth(long id);

        boolean isValid();
    }

    public interface StreamStats {
        int getBufferCount(int index);

        int getDroppedFrames(int index);

        long getDuration(int index);

        long getElapsedTime();

        int getErrorCount(int index);

        String getLabel(int index);

        int getLatency(int index);

        int getRetryCount(int index);

        long getTotalBytes();

        void reset();
    }
}
