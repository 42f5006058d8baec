package com.zaltatro.android.app.msgchat.content;

import org.json.JSONException;
import org.json.JSONObject;

/** Message type 201, plain text: the text is the alert the list shows. */
public class TextMsg extends BaseContentMsg {

    public TextMsg(String message) {
        super(message);
    }

    public TextMsg(String text, int type, String label, int source, String hash, int sourceType) {
        msgType = 201;
        this.label = label;
        alert = text;
        entrance = type;
        this.source = source;
        this.hash = hash;
        this.sourceType = sourceType;
    }

    /** The content of a text message from the chat page (its entrance, session, source and path). */
    public static String create(String text, int type, String label, int source, String hash, int sourceType) {
        return new TextMsg(text, type, label, source, hash, sourceType).buildJson();
    }

    public String getText() {
        return alert;
    }

    @Override
    public String buildJson() {
        JSONObject jb = new JSONObject();
        try {
            writeBaseJson(jb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

    @Override
    public void parseJson(String message) {
        try {
            readBaseJson(new JSONObject(message));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
