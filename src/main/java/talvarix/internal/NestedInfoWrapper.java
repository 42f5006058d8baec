/*
 * Message pairing an int code at tag 0 with an optional LongPair at tag 1. code is read with true
 * and always written. sub is read through readStruct with the shared defaultSub template and
 * written only when non-null.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class NestedInfoWrapper extends ProtoMessage {

    static {
        SdkLoadIndicator_58.trigger();
    }

    public int code = 0;
    public LongPair sub = null;

    static LongPair defaultSub = new LongPair();

    @Override
    public final ProtoMessage newInit() {
        return new NestedInfoWrapper();
    }

    @Override
    public final void readFrom(ProtoReader reader) {
        this.code = reader.readInt(this.code, 0, true);
        this.sub = (LongPair) reader.readStruct(defaultSub, 1, false);
    }

    @Override
    public final void writeTo(StructWriter writer) {
        writer.writeInt(this.code, 0);
        if (this.sub != null) {
            writer.writeStruct(this.sub, 1);
        }
    }
}
