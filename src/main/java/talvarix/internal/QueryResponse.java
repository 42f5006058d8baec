package talvarix.internal;

import java.util.ArrayList;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * The server's answer to a VQuery (command 3452): ret at tag 0, the server time in seconds at
 * tag 1, and one BusiRequest a queried item at tag 2.
 */
@SdkMark(code = 58)
public final class QueryResponse extends ProtoMessage {
    static ArrayList<BusiRequest> defaultResult;

    static {
        SdkLoadIndicator_58.trigger();
        defaultResult = new ArrayList<BusiRequest>();
        defaultResult.add(new BusiRequest());
    }

    public int ret = 0;
    public long timeStamp = 0L;
    public ArrayList<BusiRequest> vResult = null;

    @Override
    public void writeTo(StructWriter writer) {
        writer.writeInt(ret, 0);
        writer.writeLong(timeStamp, 1);
        if (vResult != null) {
            writer.writeCollection(vResult, 2);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(ProtoReader reader) {
        ret = reader.readInt(ret, 0, false);
        timeStamp = reader.readLong(timeStamp, 1, false);
        vResult = (ArrayList<BusiRequest>) reader.readCollection(defaultResult, 2, false);
    }
}
