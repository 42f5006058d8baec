/*
 * Message with tags 0 to 6 mixing ints, a boolean, two string lists and a string map. readFrom
 * reads tags 0 to 2 with true and the rest with false. writeTo always writes tags 0 to 4 and adds
 * the map and the tags list only when they are non-null.
 */
package talvarix.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class StringCollectionMessage extends ProtoMessage {

    static {
        SdkLoadIndicator_58.trigger();
    }

    public int code = 0;
    public ArrayList<String> names = null;
    public int version = 0;
    public boolean enabled = false;
    public int level = 0;
    public Map<String, String> attributes = null;
    public ArrayList<String> tags = null;

    /**
     * Shared static templates: defaultList, with one empty string, serves names at tag 1;
     * defaultMap, with one empty-key entry, serves attributes at tag 5; and defaultNames serves
     * tags at tag 6.
     */
    static ArrayList<String> defaultList = new ArrayList<String>();

    static {
        defaultList.add("");
    }

    static Map<String, String> defaultMap = new HashMap<String, String>();

    static {
        defaultMap.put("", "");
    }

    static ArrayList<String> defaultNames = new ArrayList<String>();

    static {
        defaultNames.add("");
    }

    @Override
    public final ProtoMessage newInit() {
        return new StringCollectionMessage();
    }

    @Override
    public final void readFrom(ProtoReader reader) {
        this.code = reader.readInt(this.code, 0, true);
        this.names = (ArrayList<String>) reader.readValue(defaultList, 1, true);
        this.version = reader.readInt(this.version, 2, true);
        this.enabled = reader.readBoolean(3, false);
        this.level = reader.readInt(this.level, 4, false);
        this.attributes = (Map<String, String>) reader.readValue(defaultMap, 5, false);
        this.tags = (ArrayList<String>) reader.readValue(defaultNames, 6, false);
    }

    @Override
    public final void writeTo(StructWriter writer) {
        writer.writeInt(this.code, 0);
        writer.writeCollection(this.names, 1);
        writer.writeInt(this.version, 2);
        writer.writeBoolean(this.enabled, 3);
        writer.writeInt(this.level, 4);
        // A null attributes map or tags list leaves tag 5 or tag 6 out of the output.
        if (this.attributes != null) {
            writer.writeMap(this.attributes, 5);
        }
        if (this.tags != null) {
            writer.writeCollection(this.tags, 6);
        }
    }
}
