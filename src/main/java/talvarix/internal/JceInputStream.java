package talvarix.internal;


import sdk.SdkMark;

/** The reader under the name that BaseMessage uses. */
@SdkMark(code = 58)
public class JceInputStream extends ProtoReader {
    public JceInputStream(byte[] data) {
        super(data);
    }

    /** Reads on from where reader stands, sharing its position. */
    JceInputStream(ProtoReader reader) {
        super(reader);
    }
}
