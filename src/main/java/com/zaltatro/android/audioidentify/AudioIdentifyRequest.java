package com.zaltatro.android.audioidentify;

import com.zaltatro.android.common.entity.MusicWrapper;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Sends the server a recognition that found its song, so that the recognition can learn from it:
 * the song found (keyword), the kind of result and of recording (listen or hum), when it ran, and
 * the recording's hash and name. A POST of JSON to the address that the online config gives under
 * audio_identify_upload_url (none by default: nothing is sent).
 */
public class AudioIdentifyRequest extends com.zaltatro.common.network.protocol.AbstractNetRequest {
    static final ConfigKey UPLOAD_URL = new ConfigKey("audio_identify_upload_url");

    private final MusicWrapper record;
    private final String recordHash;
    private final String recordName;

    public AudioIdentifyRequest(MusicWrapper record, String recordHash, String recordName) {
        this.record = record;
        this.recordHash = recordHash;
        this.recordName = recordName;
    }

    @Override
    public String getRequestType() {
        return "POST";
    }

    @Override
    public ConfigKey getConfigKey() {
        return UPLOAD_URL;
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        JSONObject body = new JSONObject();
        try {
            if (record != null) {
                body.put("keyword", record.getKeyword());
                body.put("result_type", record.getResultType());
                body.put("sub_type", record.getSubType());
                body.put("time", record.getTime());
            }
            body.put("record_hash", recordHash == null ? "" : recordHash);
            body.put("record_name", recordName == null ? "" : recordName);
            return new StringEntity(body.toString(), "UTF-8");
        } catch (Exception e) {
            DebugLog.logError(e);
            return null;
        }
    }
}
