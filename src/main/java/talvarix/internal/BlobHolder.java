/*
 * Groups a nested FlagSet with two byte arrays under tags 0, 1 and 2. Every field is read with the
 * flag set to false, and writeTo leaves out any field that is null. A freshly constructed holder
 * has all three fields null, so it writes nothing until a field is assigned or readFrom fills it.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class BlobHolder extends ProtoMessage {
    public FlagSet flags;
    /**
     * Created once in the static block and shared by every BlobHolder. It is passed to readStruct
     * for tag 0.
     */
    static FlagSet DEFAULT_FLAGS;
    public byte[] keyBlob;
    static byte[] EMPTY_BYTES;
    public byte[] valueBlob;
    static byte[] EMPTY_BYTES_2;
    
    static {
        SdkLoadIndicator_58.trigger();
        BlobHolder.DEFAULT_FLAGS = new FlagSet();
        BlobHolder.EMPTY_BYTES = new byte[1];
        BlobHolder.EMPTY_BYTES[0] = 0;
        BlobHolder.EMPTY_BYTES_2 = new byte[1];
        BlobHolder.EMPTY_BYTES_2[0] = 0;
    }
    
    public BlobHolder() {
        this.flags = null;
        this.keyBlob = null;
        this.valueBlob = null;
    }
    
    @Override
    public final void readFrom(final ProtoReader pr) {
        // Unlike AccountRecord's lazy default, the FlagSet handed to readStruct already exists by
        // the time any instance can call this.
        this.flags = (FlagSet)pr.readStruct(BlobHolder.DEFAULT_FLAGS, 0, false);
        this.keyBlob = (byte[])(Object)pr.readBytes(1, false);
        this.valueBlob = (byte[])(Object)pr.readBytes(2, false);
    }
    
    /**
     * Each field is checked for null on its own. For example, a holder with only valueBlob set
     * writes just tag 2.
     */
    @Override
    public final void writeTo(final StructWriter so) {
        if (this.flags != null) {
            so.writeStruct(this.flags, 0);
        }
        if (this.keyBlob != null) {
            so.writeBytes(this.keyBlob, 1);
        }
        if (this.valueBlob != null) {
            so.writeBytes(this.valueBlob, 2);
        }
    }
    
    @Override
    public final ProtoMessage newInit() {
        return new BlobHolder();
    }
}
