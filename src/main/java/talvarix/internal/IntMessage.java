/*
 * Carries one int at tag 0. readFrom decodes it using the current value as the default, writeTo
 * emits it only when it is nonzero, and newInit gives a fresh instance.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * A message that wraps a single integer value at tag 0.
 */
@SdkMark(code = 58)
public final class IntMessage extends ProtoMessage {

    public int value = 0;

    static {
        SdkLoadIndicator_58.trigger();
    }

    /**
     * Creates an integer-wrapper message.
     */
    public IntMessage() {
    }

    @Override
    public final ProtoMessage newInit() {
        return new IntMessage();
    }

    @Override
    public final void readFrom(ProtoReader reader) {
        this.value = reader.readInt(this.value, 0, false);
    }

    @Override
    public final void writeTo(StructWriter writer) {
        // A zero value is never written, so a reader falls back to its default of 0.
        if (this.value != 0) {
            writer.writeInt(this.value, 0);
        }
    }

}
