package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/** A protocol message written against the Jce stream types. */
@SdkMark(code = 58)
public abstract class BaseMessage extends ProtoMessage {
    static {
        SdkLoadIndicator_58.trigger();
    }

    public abstract void writeTo(JceOutputStream stream);

    public abstract void readFrom(JceInputStream stream);

    @Override
    public final void writeTo(StructWriter writer) {
        writeTo(writer instanceof JceOutputStream ? (JceOutputStream) writer : new JceOutputStream(writer));
    }

    @Override
    public final void readFrom(ProtoReader reader) {
        readFrom(reader instanceof JceInputStream ? (JceInputStream) reader : new JceInputStream(reader));
    }
}
