/*
 * Message of two longs at tags 0 and 1, each read with false and written only when non-zero: first
 * 0 and second 5 write tag 1 alone, and first 0 with second 0 writes nothing.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class LongPair extends ProtoMessage {

    static {
        SdkLoadIndicator_58.trigger();
    }

    public long first = 0;
    public long second = 0;

    @Override
    public final ProtoMessage newInit() {
        return new LongPair();
    }

    @Override
    public final void readFrom(ProtoReader reader) {
        this.first = reader.readLong(this.first, 0, false);
        this.second = reader.readLong(this.second, 1, false);
    }

    @Override
    public final void writeTo(StructWriter writer) {
        if (this.first != 0) {
            writer.writeLong(this.first, 0);
        }
        if (this.second != 0) {
            writer.writeLong(this.second, 1);
        }
    }
}
