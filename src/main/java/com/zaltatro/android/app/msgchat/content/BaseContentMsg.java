package com.zaltatro.android.app.msgchat.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat message whose content is JSON: the fields every such message carries (its type, label,
 * the alert text shown in the list, the entrance and source it was sent from, the song hash and
 * the source type), which subclasses write and read beside their own data. A message made from
 * received text parses it at once.
 */
public abstract class BaseContentMsg {

    protected int msgType;
    protected String label;
    protected String alert;
    protected int entrance;
    protected int source;
    protected String hash;
    protected int sourceType;

    protected BaseContentMsg() {
    }

    protected BaseContentMsg(String message) {
        parseJson(message);
    }

    public abstract String buildJson();

    public abstract void parseJson(String message);

    protected void writeBaseJson(JSONObject jb) throws JSONException {
        jb.put("msgtype", msgType);
        jb.put("rcid", label);
        jb.put("alert", alert);
        jb.put("entrance", entrance);
        jb.put("source", source);
        jb.put("hash", hash);
        jb.put("source_type", sourceType);
    }

    protected void readBaseJson(JSONObject jb) {
        msgType = jb.optInt("msgtype");
        label = jb.optString("rcid");
        alert = jb.optString("alert");
        entrance = jb.optInt("entrance");
        source = jb.optInt("source");
        hash = jb.optString("hash");
        sourceType = jb.optInt("source_type");
    }
}
