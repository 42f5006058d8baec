/*
 * Pairs an int id with a string name under tags 0 and 1. Both are read with the flag set to true
 * and always written, and newInit returns a new empty instance.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class NamedValue extends ProtoMessage {
    public int id;
    public String name;
    
    static {
        SdkLoadIndicator_58.trigger();
    }
    
    public NamedValue() {
        this.id = 0;
        this.name = "";
    }
    
    @Override
    public final void readFrom(final ProtoReader pr) {
        this.id = pr.readInt(this.id, 0, true);
        this.name = pr.readString(1, true);
    }
    
    @Override
    public final void writeTo(final StructWriter so) {
        so.writeInt(this.id, 0);
        // Written with no null check, like the id above it.
        so.writeString(this.name, 1);
    }
    
    @Override
    public final ProtoMessage newInit() {
        return new NamedValue();
    }
}
