/*
 * Holds a string-to-string attribute map under tag 0 and an int status under tag 1. The map is
 * read through readContainer, which receives a shared one-entry map. Each field is written only
 * when non-null or non-zero.
 */
package talvarix.internal;

import java.util.HashMap;
import java.util.Map;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class MapHolder extends ProtoMessage {
    public Map<String, String> attributes;
    /**
     * Built in the static block with a single entry whose key and value are both empty strings. It
     * is passed to readContainer for tag 0.
     */
    static Map<String, String> DEFAULT_MAP;
    public int status;
    
    static {
        SdkLoadIndicator_58.trigger();
        MapHolder.DEFAULT_MAP = new HashMap<String, String>();
        MapHolder.DEFAULT_MAP.put("", "");
    }
    
    public MapHolder() {
        this.attributes = null;
        this.status = 0;
    }
    
    @Override
    public final void readFrom(final ProtoReader pr) {
        // The result is cast unchecked to Map<String, String>.
        this.attributes = (Map<String, String>)pr.readContainer(MapHolder.DEFAULT_MAP, 0, false);
        this.status = pr.readInt(this.status, 1, false);
    }
    
    @Override
    public final void writeTo(final StructWriter so) {
        // A fresh holder (attributes null, status 0) writes nothing.
        if (this.attributes != null) {
            so.writeMap(this.attributes, 0);
        }
        if (this.status != 0) {
            so.writeInt(this.status, 1);
        }
    }
    
    @Override
    public final ProtoMessage newInit() {
        return new MapHolder();
    }
}
