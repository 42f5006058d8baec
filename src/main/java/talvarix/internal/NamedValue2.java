/*
 * Message of an int code at tag 0 and a string message at tag 1, both read with false.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

// code + string message

@SdkMark(code = 58)
public final class NamedValue2 extends ProtoMessage {

    static {
        SdkLoadIndicator_58.trigger();
    }

    public int code = 0;
    public String message = "";

    @Override
    public final ProtoMessage newInit() {
        return new NamedValue2();
    }

    @Override
    public final void readFrom(ProtoReader reader) {
        this.code = reader.readInt(this.code, 0, false);
        this.message = reader.readString(1, false);
    }

    @Override
    public final void writeTo(StructWriter writer) {
        // code 0 is omitted, but message is dropped only when null: code 0 with message "" writes
        // tag 1 alone.
        if (this.code != 0) {
            writer.writeInt(this.code, 0);
        }
        if (this.message != null) {
            writer.writeString(this.message, 1);
        }
    }
}
