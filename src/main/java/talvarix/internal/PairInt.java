/*
 * Holds two integers under tags 0 and 1, both read with the flag set to false. Each is written
 * only when non-zero.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class PairInt extends ProtoMessage {
    public int first;
    public int second;
    
    static {
        SdkLoadIndicator_58.trigger();
    }
    
    public PairInt() {
        this.first = 0;
        this.second = 0;
    }
    
    @Override
    public final void readFrom(final ProtoReader pr) {
        this.first = pr.readInt(this.first, 0, false);
        this.second = pr.readInt(this.second, 1, false);
    }
    
    @Override
    public final void writeTo(final StructWriter so) {
        // For example, first 3 with second 0 writes only tag 0, and a pair of zeros writes
        // nothing.
        if (this.first != 0) {
            so.writeInt(this.first, 0);
        }
        if (this.second != 0) {
            so.writeInt(this.second, 1);
        }
    }
    
    @Override
    public final ProtoMessage newInit() {
        return new PairInt();
    }
}
