/*
 * Configuration message with tags 0 to 9, read and written by matching tag numbers. Only code is
 * read with true, and it is always written, as are the two booleans. Every other field is left out
 * exactly when it equals the value a new instance starts with.
 */
package talvarix.internal;

import java.util.ArrayList;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class ExtendedConfig extends ProtoMessage {

    static {
        SdkLoadIndicator_58.trigger();
    }

    public int code = 0;
    public int flags = 0;
    public ArrayList<Integer> tags = null;
    public ArrayList<IntTriple> items = null;
    public int level = 0;
    public boolean enabled = true;
    public boolean verbose = true;
    public int timeout = 120;
    public int retries = 10;
    public LongPair extra = null;

    /**
     * Shared static templates for the list reads: defaultIntList holds one 0 for tag 2, and
     * defaultItems holds one empty IntTriple for tag 3.
     */
    static ArrayList<Integer> defaultIntList = new ArrayList<Integer>();

    static {
        defaultIntList.add(Integer.valueOf(0));
    }

    static ArrayList<IntTriple> defaultItems = new ArrayList<IntTriple>();

    static {
        defaultItems.add(new IntTriple());
    }

    static LongPair defaultLongPair = new LongPair();

    @Override
    public final ProtoMessage newInit() {
        return new ExtendedConfig();
    }

    @Override
    public final void readFrom(ProtoReader reader) {
        this.code = reader.readInt(this.code, 0, true);
        this.flags = reader.readInt(this.flags, 1, false);
        this.tags = (ArrayList<Integer>) reader.readValue(defaultIntList, 2, false);
        this.items = (ArrayList<IntTriple>) reader.readValue(defaultItems, 3, false);
        this.level = reader.readInt(this.level, 4, false);
        this.enabled = reader.readBoolean(5, false);
        this.verbose = reader.readBoolean(6, false);
        this.timeout = reader.readInt(this.timeout, 7, false);
        this.retries = reader.readInt(this.retries, 8, false);
        this.extra = (LongPair) reader.readStruct(defaultLongPair, 9, false);
    }

    @Override
    public final void writeTo(StructWriter writer) {
        writer.writeInt(this.code, 0);
        if (this.flags != 0) {
            writer.writeInt(this.flags, 1);
        }
        if (this.tags != null) {
            writer.writeCollection(this.tags, 2);
        }
        if (this.items != null) {
            writer.writeCollection(this.items, 3);
        }
        if (this.level != 0) {
            writer.writeInt(this.level, 4);
        }
        // Both booleans are written on every call, whatever their value.
        writer.writeBoolean(this.enabled, 5);
        writer.writeBoolean(this.verbose, 6);
        // timeout and retries are compared with their initializers rather than 0: timeout 120
        // writes nothing for tag 7, while timeout 30 writes tag 7 with 30.
        if (this.timeout != 120) {
            writer.writeInt(this.timeout, 7);
        }
        if (this.retries != 10) {
            writer.writeInt(this.retries, 8);
        }
        if (this.extra != null) {
            writer.writeStruct(this.extra, 9);
        }
    }
}
