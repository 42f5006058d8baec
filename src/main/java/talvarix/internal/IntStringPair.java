/*
 * Pairs an int id with a string label under tags 0 and 1. Both are read with the flag set to true
 * and written without any null or zero check, and newInit returns a new empty pair.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class IntStringPair extends ProtoMessage {
    public int id;
    public String label;
    
    static {
        SdkLoadIndicator_58.trigger();
    }
    
    public IntStringPair() {
        this.id = 0;
        this.label = "";
    }
    
    @Override
    public final void readFrom(final ProtoReader pr) {
        // Both reads pass true, in contrast to the optional fields of most sibling messages.
        this.id = pr.readInt(this.id, 0, true);
        this.label = pr.readString(1, true);
    }
    
    @Override
    public final void writeTo(final StructWriter so) {
        so.writeInt(this.id, 0);
        so.writeString(this.label, 1);
    }
    
    @Override
    public final ProtoMessage newInit() {
        return new IntStringPair();
    }
}
