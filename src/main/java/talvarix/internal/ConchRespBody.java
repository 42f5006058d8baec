package talvarix.internal;

import java.util.ArrayList;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * A list of conch batches at tag 0: the server's answer to a conch request and its conch push,
 * which ConchRequester queues per packet type.
 */
@SdkMark(code = 58)
public final class ConchRespBody extends ProtoMessage {
    static {
        SdkLoadIndicator_58.trigger();
    }

    /** Template handed to the reader for tag 0: one default batch. */
    static ArrayList<SimEventBatch> defaultBatches = new ArrayList<SimEventBatch>();

    static {
        defaultBatches.add(new SimEventBatch());
    }

    public ArrayList<SimEventBatch> batches = null;

    @Override
    public ProtoMessage newInit() {
        return new ConchRespBody();
    }

    @Override
    public void readFrom(ProtoReader reader) {
        this.batches = (ArrayList<SimEventBatch>) reader.readValue(defaultBatches, 0, false);
    }

    @Override
    public void writeTo(StructWriter writer) {
        if (this.batches != null) {
            writer.writeCollection(this.batches, 0);
        }
    }
}
