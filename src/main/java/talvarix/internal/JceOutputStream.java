package talvarix.internal;

import sdk.SdkMark;

/** The writer under the name that BaseMessage uses. */
@SdkMark(code = 58)
public class JceOutputStream extends StructWriter {
    public JceOutputStream() {
        super();
    }

    /** Writes into the same buffer as writer. */
    JceOutputStream(StructWriter writer) {
        super(writer);
    }
}
