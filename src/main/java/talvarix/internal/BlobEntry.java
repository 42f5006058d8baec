/*
 * Pairs an int kind with a byte array under tags 0 and 1. Both are read with the flag set to true
 * and both are written with no null or zero check. newInit supplies a fresh empty instance.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class BlobEntry extends ProtoMessage {
    public int kind;
    public byte[] data;
    static byte[] EMPTY_BYTES;
    
    static {
        SdkLoadIndicator_58.trigger();
        BlobEntry.EMPTY_BYTES = new byte[1];
        BlobEntry.EMPTY_BYTES[0] = 0;
    }
    
    /**
     * Starts with kind 0 and data null. readFrom replaces both values.
     */
    public BlobEntry() {
        this.kind = 0;
        this.data = null;
    }
    
    @Override
    public final void readFrom(final ProtoReader pr) {
        this.kind = pr.readInt(this.kind, 0, true);
        // The result of readBytes is cast through Object to byte[].
        this.data = (byte[])(Object)pr.readBytes(1, true);
    }
    
    @Override
    public final void writeTo(final StructWriter so) {
        so.writeInt(this.kind, 0);
        so.writeBytes(this.data, 1);
    }
    
    @Override
    public final ProtoMessage newInit() {
        return new BlobEntry();
    }
}
