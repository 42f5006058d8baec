/*
 * A message with bytes at tag 0, a nested StringMapHolder at tag 1 and an int type at tag 2.
 * readFrom decodes them in tag order, and writeTo writes each one only when it is non-null or
 * non-zero.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class PayloadMessage extends ProtoMessage {
    static byte[] EMPTY_BYTES;
    static StringMapHolder DEFAULT_INFO;
    static {
        SdkLoadIndicator_58.trigger();
        EMPTY_BYTES = new byte[1];
        EMPTY_BYTES[0] = 0;
        DEFAULT_INFO = new StringMapHolder();
    }
    public byte[] data;
    public StringMapHolder info;
    public int type;
    
    public PayloadMessage()
    {
        this.data = null;
        this.info = null;
        this.type = 0;
    }
    
    @Override
    public final ProtoMessage newInit() {
        return new PayloadMessage();
    }
    
    @Override
    public final void readFrom(final ProtoReader reader) {
        this.data = reader.readBytes(0, false);
        this.info = (StringMapHolder)reader.readStruct(PayloadMessage.DEFAULT_INFO, 1, false);
        // The current type, which is 0 after construction, is the default used when tag 2 is
        // absent.
        this.type = reader.readInt(this.type, 2, false);
    }
    
    @Override
    public final void writeTo(final StructWriter structWriter) {
        if (this.data != null) {
            structWriter.writeBytes(this.data, 0);
        }
        if (this.info != null) {
            structWriter.writeStruct(this.info, 1);
        }
        // A type of 0 is left out, so readers see it as absent and fall back to their own default.
        if (this.type != 0) {
            structWriter.writeInt(this.type, 2);
        }
    }
}
