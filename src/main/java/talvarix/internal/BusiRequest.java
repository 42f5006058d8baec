/*
 * Message holding a business type and an optional byte payload, written to StructWriter as tag 0
 * and tag 1 and read from ProtoReader with the same tags. equals compares both fields, and display
 * and displaySimple render the same two fields into a StringBuilder at the given indent.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code=58)
public final class BusiRequest extends ProtoMessage implements Cloneable {
    static int sCachedType;
    static byte[] sBuffer;

    static {
        SdkLoadIndicator_58.trigger();
        sCachedType = 0;
        sBuffer = new byte[1];
        sBuffer[0] = 0;
    }

    /**
     * Starts as PluginSwitchMode.NONE's value and stays there unless set or read from input.
     */
    public int busiType = PluginSwitchMode.NONE.value;
    public byte[] dataContext = null;

    public BusiRequest() {
    }

    @Override
    public final Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
        }
        return o;
    }

    @Override
    public final void display(StringBuilder builder, int indent) {
        DisplayBuilder helper = new DisplayBuilder(builder, indent);
        helper.appendInt(busiType, "busiType");
        helper.appendBytes(dataContext, "dataContext");
    }

    @Override
    public final void displaySimple(StringBuilder builder, int indent) {
        DisplayBuilder helper = new DisplayBuilder(builder, indent);
        helper.appendIntValue(busiType, true);
        helper.appendBytesValue(dataContext, false);
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof BusiRequest)) {
            return false;
        }
        BusiRequest other = (BusiRequest) obj;
        // Two requests are equal when both the type and the payload bytes match through HexUtil;
        // any non-BusiRequest argument, including null, gives false.
        return HexUtil.equalsInt(busiType, other.busiType) && HexUtil.equalsBytes(dataContext, other.dataContext);
    }

    @Override
    public final int hashCode() {
        int i = 0;
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
            return i;
        }
    }

    @Override
    public final void readFrom(ProtoReader reader) {
        // readFrom receives the current busiType along with tag 0, and the payload is read from
        // tag 1 with the same false flag.
        busiType = reader.readInt(busiType, 0, false);
        dataContext = reader.readBytes(1, false);
    }

    @Override
    public final void writeTo(StructWriter writer) {
        writer.writeInt(busiType, 0);
        // A null payload is left out of the output entirely rather than written as an empty field.
        if (dataContext != null) {
            writer.writeBytes(dataContext, 1);
        }
    }
}
