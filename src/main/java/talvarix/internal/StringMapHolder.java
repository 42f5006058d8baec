/*
 * Carries three string-to-string maps (headers, params, cookies) under tags 0, 1 and 2, plus a
 * body string under tag 3. Each map is read through readContainer with its own shared one-entry
 * default map. The body is read as a plain string. writeTo skips any field that is null, so a
 * fresh instance writes only its empty body. newInit returns a new empty instance.
 */
package talvarix.internal;

import java.util.HashMap;
import java.util.Map;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class StringMapHolder extends ProtoMessage {
    public Map<String, String> headers;
    /**
     * Each of the three defaults is a separate HashMap, built in the static block with one entry
     * whose key and value are both empty strings. DEFAULT_MAP, DEFAULT_MAP_2 and DEFAULT_MAP_3 go
     * to tags 0, 1 and 2 in that order.
     */
    static Map<String, String> DEFAULT_MAP;
    public Map<String, String> params;
    static Map<String, String> DEFAULT_MAP_2;
    public Map<String, String> cookies;
    static Map<String, String> DEFAULT_MAP_3;
    public String body;
    
    static {
        SdkLoadIndicator_58.trigger();
        StringMapHolder.DEFAULT_MAP = new HashMap<String, String>();
        StringMapHolder.DEFAULT_MAP.put("", "");
        StringMapHolder.DEFAULT_MAP_2 = new HashMap<String, String>();
        StringMapHolder.DEFAULT_MAP_2.put("", "");
        StringMapHolder.DEFAULT_MAP_3 = new HashMap<String, String>();
        StringMapHolder.DEFAULT_MAP_3.put("", "");
    }
    
    public StringMapHolder() {
        this.headers = null;
        this.params = null;
        this.cookies = null;
        this.body = "";
    }
    
    @Override
    public final void readFrom(final ProtoReader pr) {
        // All three map reads pass the flag false, and each result is cast unchecked to
        // Map<String, String>.
        this.headers = (Map<String, String>)pr.readContainer(StringMapHolder.DEFAULT_MAP, 0, false);
        this.params = (Map<String, String>)pr.readContainer(StringMapHolder.DEFAULT_MAP_2, 1, false);
        this.cookies = (Map<String, String>)pr.readContainer(StringMapHolder.DEFAULT_MAP_3, 2, false);
        // The body is read last, under tag 3, after the three containers.
        this.body = pr.readString(3, false);
    }
    
    @Override
    public final void writeTo(final StructWriter so) {
        // Each map is written with writeMap only when non-null. For example, a holder with only
        // cookies set writes tag 2 and the body.
        if (this.headers != null) {
            so.writeMap(this.headers, 0);
        }
        if (this.params != null) {
            so.writeMap(this.params, 1);
        }
        if (this.cookies != null) {
            so.writeMap(this.cookies, 2);
        }
        if (this.body != null) {
            so.writeString(this.body, 3);
        }
    }
    
    @Override
    public final ProtoMessage newInit() {
        return new StringMapHolder();
    }
}
