/*
 * Message holding a single int under tag 0, with the default value 0 omitted on write.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class SimpleIntMessage extends ProtoMessage {
    static {
        SdkLoadIndicator_58.trigger();
    }

    public int code; //0
    public SimpleIntMessage() {
        this.code = 0;
    }

    @Override
    public ProtoMessage newInit() {
        return new SimpleIntMessage();
    }

    @Override
    public void readFrom(ProtoReader reader) {
        // The current value, initially 0, is passed as the default together with tag 0 and false.
        this.code = reader.readInt(this.code, 0, false);
    }

    @Override
    public void writeTo(StructWriter writer) {
        // Zero is never written, so a reader that finds the tag absent keeps its default of 0.
        if (this.code != 0) {
            writer.writeInt(this.code, 0);
        }
    }
}
