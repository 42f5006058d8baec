/*
 * Message carrying one int, value, at tag 0; readFrom reads it with true, and writeTo writes it on
 * every call, even when it is 0.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

// single-int wrapper message

@SdkMark(code = 58)
public final class IntHolder extends ProtoMessage {

    static {
        SdkLoadIndicator_58.trigger();
    }

    public int value = 0;

    @Override
    public final ProtoMessage newInit() {
        return new IntHolder();
    }

    @Override
    public final void readFrom(ProtoReader reader) {
        this.value = reader.readInt(this.value, 0, true);
    }

    @Override
    public final void writeTo(StructWriter writer) {
        writer.writeInt(this.value, 0);
    }
}
