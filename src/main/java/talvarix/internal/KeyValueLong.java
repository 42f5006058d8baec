/*
 * Holds a long timestamp under tag 0 and a name under tag 1, both read with the flag set to false.
 * ChunkMessage uses it as its tag 6 header.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class KeyValueLong extends ProtoMessage {
    public long timestamp;
    public String name;
    
    static {
        SdkLoadIndicator_58.trigger();
    }
    
    public KeyValueLong() {
        this.timestamp = 0L;
        this.name = "";
    }
    
    @Override
    public final void readFrom(final ProtoReader pr) {
        // A long read that passes the current timestamp as its first argument, as the int reads
        // elsewhere do.
        this.timestamp = pr.readLong(this.timestamp, 0, false);
        this.name = pr.readString(1, false);
    }
    
    @Override
    public final void writeTo(final StructWriter so) {
        // A timestamp of 0L is left out. A fresh instance therefore writes only the empty name
        // under tag 1.
        if (this.timestamp != 0L) {
            so.writeLong(this.timestamp, 0);
        }
        if (this.name != null) {
            so.writeString(this.name, 1);
        }
    }
    
    @Override
    public final ProtoMessage newInit() {
        return new KeyValueLong();
    }
}
