/*
 * Pairs an int kind under tag 0 with an optional byte array under tag 1. The kind is read with the
 * flag set to true and is always written. The data is read with the flag set to false and is
 * written only when non-null.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class ByteBlobPair extends ProtoMessage {
    public int kind;
    public byte[] data;
    static byte[] EMPTY_BYTES;
    
    static {
        SdkLoadIndicator_58.trigger();
        ByteBlobPair.EMPTY_BYTES = new byte[1];
        ByteBlobPair.EMPTY_BYTES[0] = 0;
    }
    
    public ByteBlobPair() {
        this.kind = 0;
        this.data = null;
    }
    
    @Override
    public final void readFrom(final ProtoReader pr) {
        this.kind = pr.readInt(this.kind, 0, true);
        this.data = (byte[])(Object)pr.readBytes(1, false);
    }
    
    @Override
    public final void writeTo(final StructWriter so) {
        // The kind is written even when it is 0. A fresh instance, with kind 0 and data null,
        // writes exactly this one field.
        so.writeInt(this.kind, 0);
        if (this.data != null) {
            so.writeBytes(this.data, 1);
        }
    }
    
    @Override
    public final ProtoMessage newInit() {
        return new ByteBlobPair();
    }
}
