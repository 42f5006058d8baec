/*
 * A message with a byte array at tag 0 and a nested MapHolder at tag 1. readFrom fills both fields
 * from a ProtoReader, and writeTo emits only the fields that are non-null, so a freshly built
 * instance writes nothing.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class BytesMessage extends ProtoMessage {
    static byte[] EMPTY_BYTES;
    static MapHolder DEFAULT_ENTRY;
    public byte[] data;
    public MapHolder entry;

    static {
        SdkLoadIndicator_58.trigger();
        EMPTY_BYTES = new byte[1];
        EMPTY_BYTES[0] = 0;
        DEFAULT_ENTRY = new MapHolder();
    }

    public BytesMessage() {
        this.data = null;
        this.entry = null;
    }

    @Override
    public final ProtoMessage newInit() {
        return new BytesMessage();
    }

    @Override
    public final void readFrom(final ProtoReader reader) {
        this.data = reader.readBytes(0, false);
        // DEFAULT_ENTRY is given to the reader as the template for decoding tag 1, and the result
        // is cast to MapHolder.
        this.entry = (MapHolder) reader.readStruct(BytesMessage.DEFAULT_ENTRY, 1, false);
    }

    @Override
    public final void writeTo(final StructWriter writer) {
        if (this.data != null) {
            writer.writeBytes(this.data, 0);
        }
        if (this.entry != null) {
            writer.writeStruct(this.entry, 1);
        }
    }
}
