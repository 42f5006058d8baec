/*
 * Message of three ints at tags 0 to 2, each read with false and passed the current field value,
 * which for a newInit instance is 0.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

// 3-int message, zero values are not written

@SdkMark(code = 58)
public final class IntTriple extends ProtoMessage {

    static {
        SdkLoadIndicator_58.trigger();
    }

    public int first = 0;
    public int second = 0;
    public int third = 0;

    @Override
    public final ProtoMessage newInit() {
        return new IntTriple();
    }

    @Override
    public final void readFrom(ProtoReader reader) {
        this.first = reader.readInt(this.first, 0, false);
        this.second = reader.readInt(this.second, 1, false);
        this.third = reader.readInt(this.third, 2, false);
    }

    @Override
    public final void writeTo(StructWriter writer) {
        // Example: first 5, second 0 and third 7 write tags 0 and 2 only, so a reader sees no tag
        // 1.
        if (this.first != 0) {
            writer.writeInt(this.first, 0);
        }
        if (this.second != 0) {
            writer.writeInt(this.second, 1);
        }
        if (this.third != 0) {
            writer.writeInt(this.third, 2);
        }
    }
}
