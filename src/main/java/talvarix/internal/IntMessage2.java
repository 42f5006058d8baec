/*
 * A message with one int at tag 0. readFrom passes the current value as the default, and writeTo
 * skips the field when it is 0, so zero travels as an absent field.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class IntMessage2 extends ProtoMessage {
    public int value;

    static {
        SdkLoadIndicator_58.trigger();
    }
    
    public IntMessage2()
    {
        this.value = 0;
    }

    @Override
    public final ProtoMessage newInit() {
        return new IntMessage2();
    }

    @Override
    public final void readFrom(final ProtoReader reader) {
        this.value = reader.readInt(this.value, 0, false);
    }
    
    @Override
    public final void writeTo(final StructWriter structWriter) {
        if (this.value != 0) {
            structWriter.writeInt(this.value, 0);
        }
    }
}
