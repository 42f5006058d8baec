/*
 * Describes a serializable message holding a start time, an end time and a list of DataPacket
 * items at field tags 0, 1 and 2. readFrom fills the fields from a ProtoReader, and writeTo writes
 * only fields that differ from their defaults.
 */
package talvarix.internal;

import java.util.ArrayList;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class SimEventBatch extends ProtoMessage {
    /**
     * Passed to readCollection as the default for tag 2; the static block fills it with one empty
     * DataPacket.
     */
    static ArrayList<DataPacket> defaultItems = new ArrayList<>();
    public long startTime = 0L;
    public long endTime = 0L;
    public ArrayList<DataPacket> items = null;

    static {
        SdkLoadIndicator_58.trigger();
        DataPacket defaultDataPacket = new DataPacket();
        defaultItems.add(defaultDataPacket);
    }

    @Override
    public ProtoMessage newInit() {
        return new SimEventBatch();
    }

    @Override
    public void readFrom(ProtoReader reader) {
        this.startTime = reader.readLong(this.startTime, 0, false);
        this.endTime = reader.readLong(this.endTime, 1, false);
        this.items = (ArrayList<DataPacket>) reader.readCollection(defaultItems, 2, false);
    }

    @Override
    public void writeTo(StructWriter structWriter) {
        // Zero times and a null list are omitted, so a reader keeps whatever defaults it passes
        // for those tags.
        if (this.startTime != 0) {
            structWriter.writeLong(this.startTime, 0);
        }
        if (this.endTime != 0) {
            structWriter.writeLong(this.endTime, 1);
        }
        if (this.items != null) {
            structWriter.writeCollection(this.items, 2);
        }
    }
}
