/*
 * Describes one chunk with a code, retry and timeout counts, flags, a version, an optional payload
 * and signature, a nested KeyValueLong header, a sequence number and a message. readFrom reads
 * tags 0 through 9 in order, with only code passed the flag true. writeTo always emits code and
 * flags. It emits the other numbers only when non-zero and the references only when non-null.
 * ChunkList holds these messages as its tag 2 list.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class ChunkMessage extends ProtoMessage {
    public int code;
    public int retries;
    public int timeout;
    public int flags;
    public int version;
    public byte[] payload;
    static byte[] EMPTY_BYTES;
    /**
     * Tag 6. It is null on construction and is filled by readStruct from the shared DEFAULT_NESTED
     * instance.
     */
    public KeyValueLong header;
    static KeyValueLong DEFAULT_NESTED;
    public byte[] signature;
    public int sequence;
    public String message;
    static byte[] EMPTY_BYTES_2;
    
    static {
        SdkLoadIndicator_58.trigger();
        ChunkMessage.EMPTY_BYTES = new byte[1];
        ChunkMessage.EMPTY_BYTES[0] = 0;
        ChunkMessage.DEFAULT_NESTED = new KeyValueLong();
        ChunkMessage.EMPTY_BYTES_2 = new byte[1];
        ChunkMessage.EMPTY_BYTES_2[0] = 0;
    }
    
    /**
     * The message starts as "" rather than null, so a fresh ChunkMessage writes tags 0, 3 and 9
     * and nothing else.
     */
    public ChunkMessage() {
        this.code = 0;
        this.retries = 0;
        this.timeout = 0;
        this.flags = 0;
        this.version = 0;
        this.payload = null;
        this.header = null;
        this.signature = null;
        this.sequence = 0;
        this.message = "";
    }
    
    @Override
    public final void readFrom(final ProtoReader pr) {
        // Code is the only field read with the flag set to true. The remaining fields pass false.
        this.code = pr.readInt(this.code, 0, true);
        this.retries = pr.readInt(this.retries, 1, false);
        this.timeout = pr.readInt(this.timeout, 2, false);
        this.flags = pr.readInt(this.flags, 3, false);
        this.version = pr.readInt(this.version, 4, false);
        this.payload = (byte[])(Object)pr.readBytes(5, false);
        this.header = (KeyValueLong)pr.readStruct(ChunkMessage.DEFAULT_NESTED, 6, false);
        this.signature = (byte[])(Object)pr.readBytes(7, false);
        this.sequence = pr.readInt(this.sequence, 8, false);
        this.message = pr.readString(9, false);
    }
    
    @Override
    public final void writeTo(final StructWriter so) {
        // Code is always written, even when it is 0.
        so.writeInt(this.code, 0);
        if (this.retries != 0) {
            so.writeInt(this.retries, 1);
        }
        if (this.timeout != 0) {
            so.writeInt(this.timeout, 2);
        }
        // Flags is written unconditionally, unlike the neighbouring retries, timeout and version,
        // which are dropped at 0. For example, flags 0 still appears under tag 3.
        so.writeInt(this.flags, 3);
        if (this.version != 0) {
            so.writeInt(this.version, 4);
        }
        if (this.payload != null) {
            so.writeBytes(this.payload, 5);
        }
        if (this.header != null) {
            so.writeStruct(this.header, 6);
        }
        if (this.signature != null) {
            so.writeBytes(this.signature, 7);
        }
        if (this.sequence != 0) {
            so.writeInt(this.sequence, 8);
        }
        // Message is skipped only when null. An empty string is still written under tag 9.
        if (this.message != null) {
            so.writeString(this.message, 9);
        }
    }
    
    @Override
    public final ProtoMessage newInit() {
        return new ChunkMessage();
    }
}
