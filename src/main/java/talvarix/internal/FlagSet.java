/*
 * Holds four integers under tags 0 through 3, each read with the flag set to false. On write,
 * level is always emitted and the other three only when non-zero. BlobHolder reads and writes it
 * as its tag 0 struct.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class FlagSet extends ProtoMessage {
    public int mode;
    public int level;
    public int limit;
    public int extra;
    
    static {
        SdkLoadIndicator_58.trigger();
    }
    
    public FlagSet() {
        this.mode = 0;
        this.level = 0;
        this.limit = 0;
        this.extra = 0;
    }
    
    @Override
    public final void readFrom(final ProtoReader pr) {
        this.mode = pr.readInt(this.mode, 0, false);
        this.level = pr.readInt(this.level, 1, false);
        this.limit = pr.readInt(this.limit, 2, false);
        this.extra = pr.readInt(this.extra, 3, false);
    }
    
    @Override
    public final void writeTo(final StructWriter so) {
        if (this.mode != 0) {
            so.writeInt(this.mode, 0);
        }
        // Level is written unconditionally. For example, mode 2 with every other field 0 writes
        // tags 0 and 1 only.
        so.writeInt(this.level, 1);
        if (this.limit != 0) {
            so.writeInt(this.limit, 2);
        }
        if (this.extra != 0) {
            so.writeInt(this.extra, 3);
        }
    }
    
    @Override
    public final ProtoMessage newInit() {
        return new FlagSet();
    }
}
