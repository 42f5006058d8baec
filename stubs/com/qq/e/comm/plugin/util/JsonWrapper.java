/* Stand-in for part of the bundled ad SDK, which is not in the first commit: a plain replacement that lets the SDK's own code run. */
package com.qq.e.comm.plugin.util;

import org.json.JSONObject;

/** A JSON object as text; null gives "{}". */
public final class JsonWrapper {
    private final JSONObject json;

    public JsonWrapper(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
