package talvarix.internal;

import java.io.Serializable;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * A message of the SDK's tagged binary protocol (JCE): each field is written with its tag and a
 * type code, so a reader can take the fields it knows and skip the rest.
 */
@SdkMark(code = 58)
public abstract class ProtoMessage implements Serializable {
    static {
        SdkLoadIndicator_58.trigger();
    }

    public abstract void writeTo(StructWriter writer);

    public abstract void readFrom(ProtoReader reader);

    /** A new empty message of the same kind, which readStruct fills; null: built by reflection. */
    public ProtoMessage newInit() {
        return null;
    }

    public void display(StringBuilder sb, int level) {
    }

    public void displaySimple(StringBuilder sb, int level) {
    }

    public byte[] toByteArray() {
        StructWriter writer = new JceOutputStream();
        writeTo(writer);
        return writer.toByteArray();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        display(sb, 0);
        return sb.toString();
    }
}
