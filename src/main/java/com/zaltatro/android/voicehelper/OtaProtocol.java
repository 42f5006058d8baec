package com.zaltatro.android.voicehelper;

/**
 * How a firmware reaches a connected device: the device reports over its link when it is ready
 * (with its version), its state, each segment it took, and the end of the transfer; the sender
 * carries the file to it a segment at a time, then the file's CRC.
 */
public interface OtaProtocol {

    interface OtaTransferListener {
        void onReady(int version, OtaSegmentSender sender);

        void onDeviceStatus(int status, int errcode, int battery);

        /** The device took (or refused) a segment and asks for the next at offset, len bytes; 0 and 0 when it has all. */
        void onSegmentResult(boolean success, int offset, int len, int progress);

        void onTransferFinished(boolean success);
    }

    interface OtaSegmentSender {
        void start(long fileLength, long crc, int version);

        void sendSegment(byte[] data);

        void sendCrc(long crc);

        void cancel();
    }
}
