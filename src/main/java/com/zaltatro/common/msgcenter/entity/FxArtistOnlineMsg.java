package com.zaltatro.common.msgcenter.entity;

import org.json.JSONObject;

/**
 * A live artist's "now online" push: its message JSON read into the fields that its reports send
 * (tag, type, extras, the artist's ids and room), with the message id and the source it came in by.
 */
public class FxArtistOnlineMsg {
    private final long msgId;
    private final String source;
    private String pushTag = "";
    private int fx_type;
    private String fx_extras = "";
    private String gid = "";
    private long kugouId;
    private long fxId;
    private long roomId;

    public FxArtistOnlineMsg(String message, long msgId, String source) {
        this.msgId = msgId;
        this.source = source;
        if (message == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(message);
            pushTag = json.optString("tag");
            fx_type = json.optInt("fx_type");
            JSONObject extras = json.optJSONObject("extras");
            if (extras != null) {
                fx_extras = extras.toString();
                kugouId = extras.optLong("kugouId");
                fxId = extras.optLong("fxId");
                roomId = extras.optLong("roomId");
            } else {
                fx_extras = json.optString("fx_extras");
            }
        } catch (Exception e) {
            // not JSON: a message with no fields
        }
    }

    public long getMsgId() {
        return msgId;
    }

    public String getSource() {
        return source;
    }

    public String getPushTag() {
        return pushTag;
    }

    public int getFx_type() {
        return fx_type;
    }

    public String getFx_extras() {
        return fx_extras;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public long getKugouId() {
        return kugouId;
    }

    public long getFxId() {
        return fxId;
    }

    public long getRoomId() {
        return roomId;
    }
}
