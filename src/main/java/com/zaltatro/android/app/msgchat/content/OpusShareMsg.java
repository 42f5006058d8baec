/*
 * Shares a K-song work as a chat message of type 253. Outgoing, the SongEntity is turned into an
 * inner JSON text kept in content, and buildJson embeds it under "data" beside the base fields.
 * Incoming, parseJson keeps the "data" object as content and rebuilds a SongEntity from it. create
 * builds and serializes in one call.
 */
package com.zaltatro.android.app.msgchat.content;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.ktv.android.song.entity.SongEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class OpusShareMsg extends BaseContentMsg {
    private String content;
    private SongEntity opus;

    public OpusShareMsg(String message) {
        super(message);
    }

    @Override
    public String buildJson() {
        JSONObject jb = new JSONObject();
        try {
            writeBaseJson(jb);
            // content is parsed again so "data" is embedded as a nested object rather than as a
            // quoted string.
            jb.put("data", new JSONObject(content));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

    @Override
    public void parseJson(String message) {
        try {
            JSONObject jb = new JSONObject(message);
            readBaseJson(jb);
            // If "data" is missing or not an object, getJSONObject throws and content stays as it
            // was.
            content = jb.getJSONObject("data").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs outside the try, so it still executes after a failed parse; parseOpus then gets the
        // old content, often null.
        opus = parseOpus(content);
    }

    /**
     * type goes to entrance and song to hash; content is built here so buildJson can run right
     * away.
     */
    public OpusShareMsg(SongEntity opus, int type, String label, int source, String song, int sourceType) {
        msgType = 253;
        this.label = label;
        alert = "[分享K歌作品]";
        entrance = type;
        this.source = source;
        content = buildOpusJson(opus);
        hash = song;
        this.sourceType = sourceType;
    }

    public static String create(SongEntity opus, int type, String label,
                                int source, String song, int sourceType) {
        OpusShareMsg msg = new OpusShareMsg(opus, type, label, source, song, sourceType);
        return msg.buildJson();
    }

    private String buildOpusJson(SongEntity opus) {
        JSONObject jb = new JSONObject();
        try {
            // The id is written as a string; parseOpus reads it back with getLong, which accepts
            // numeric strings, e.g. "123" becomes 123L.
            jb.put("opusId", String.valueOf(opus.getOpusId()));
            jb.put("opusName", opus.getOpusName());
            jb.put("headImage", opus.getHeadImage());
            jb.put("nickName", opus.getNickName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

    /**
     * Any failure, including a null or malformed json or a missing key, is caught by the catch-all
     * and gives a null opus.
     */
    private SongEntity parseOpus(String json) {
        if (DebugLog.DEBUG)
            DebugLog.debug("robinlog KTVMyOpusMsg", "jsonTo --- json:" + json);
        SongEntity opus = null;
        try {
            JSONObject jb = new JSONObject(json);
            long opusId = jb.getLong("opusId");
            // getString throws on a missing key, so an opus without any one of the four fields is
            // returned as null, not half filled.
            String opusName = jb.getString("opusName");
            String headImage = jb.getString("headImage");
            String nickName = jb.getString("nickName");
            opus = new SongEntity(opusId, opusName, headImage, nickName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return opus;
    }

    public SongEntity getOpus() {
        return opus;
    }
}
