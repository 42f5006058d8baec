package talvarix.internal;

import java.util.ArrayList;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * A wrapper message that contains a list of {@link EventRecord} messages.
 */
@SdkMark(code = 58)
public final class ListMessage extends ProtoMessage {

    /** Default list used for reflective decoding. */
    static ArrayList<EventRecord> defaults;

    /** Collection of event records. */
    public ArrayList<EventRecord> items = null;

    /**
     * Creates an empty list wrapper message.
     */
    public ListMessage() {
    }

    static {
        SdkLoadIndicator_58.trigger();
        // readFrom passes this list as the default. Its single record gives readCollection the
        // element type to decode, so the list must stay non-empty.
        defaults = new ArrayList<EventRecord>();
        EventRecord record = new EventRecord();
        defaults.add(record);
    }
    @Override
    public final ProtoMessage newInit() {
        return new ListMessage();
    }

    @Override
    public final void readFrom(ProtoReader reader) {
        // Tag 0 is read as required.
        this.items = (ArrayList<EventRecord>) reader.readCollection(defaults, 0, true);
    }

    @Override
    public final void writeTo(StructWriter writer) {
        // items stays null until it is read or assigned.
        writer.writeCollection(this.items, 0);
    }
}
