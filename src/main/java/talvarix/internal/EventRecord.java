package talvarix.internal;

import java.util.ArrayList;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * One statistics record that the SDK reports: the event type, its time in seconds, how often it
 * happened, and its values, sizes and status.
 */
@SdkMark(code = 58)
public final class EventRecord extends ProtoMessage {
    static final ArrayList<String> DEFAULT_VALUES = new ArrayList<>();
    static final ArrayList<Integer> DEFAULT_SIZES = new ArrayList<>();

    static {
        SdkLoadIndicator_58.trigger();
        DEFAULT_VALUES.add("");
        DEFAULT_SIZES.add(0);
    }

    public int type = 0;
    public int timestamp = 0;
    public int count = 0;
    public ArrayList<String> values = null;
    public ArrayList<Integer> sizes = null;
    public int status = 0;

    @Override
    public ProtoMessage newInit() {
        return new EventRecord();
    }

    @Override
    public void writeTo(StructWriter writer) {
        writer.writeInt(type, 0);
        writer.writeInt(timestamp, 1);
        if (count != 0) {
            writer.writeInt(count, 2);
        }
        if (values != null) {
            writer.writeCollection(values, 3);
        }
        if (sizes != null) {
            writer.writeCollection(sizes, 4);
        }
        if (status != 0) {
            writer.writeInt(status, 5);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(ProtoReader reader) {
        type = reader.readInt(type, 0, true);
        timestamp = reader.readInt(timestamp, 1, true);
        count = reader.readInt(count, 2, false);
        values = (ArrayList<String>) reader.readValue(DEFAULT_VALUES, 3, false);
        sizes = (ArrayList<Integer>) reader.readValue(DEFAULT_SIZES, 4, false);
        status = reader.readInt(status, 5, false);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EventRecord)) {
            return false;
        }
        EventRecord r = (EventRecord) o;
        return type == r.type && timestamp == r.timestamp && count == r.count && status == r.status
                && HexUtil.equalObjects(values, r.values) && HexUtil.equalObjects(sizes, r.sizes);
    }

    @Override
    public int hashCode() {
        return (type * 31 + timestamp) * 31 + count;
    }
}
