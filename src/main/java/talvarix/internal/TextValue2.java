/*
 * Wraps a single string under tag 0, read with the flag set to true and always written.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class TextValue2 extends ProtoMessage {
    public String text;
    
    static {
        SdkLoadIndicator_58.trigger();
    }
    
    public TextValue2() {
        this.text = "";
    }
    
    @Override
    public final void readFrom(final ProtoReader pr) {
        this.text = pr.readString(0, true);
    }
    
    @Override
    public final void writeTo(final StructWriter so) {
        so.writeString(this.text, 0);
    }
    
    @Override
    public final ProtoMessage newInit() {
        return new TextValue2();
    }
}
