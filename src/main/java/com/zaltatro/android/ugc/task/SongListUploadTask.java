package com.zaltatro.android.ugc.task;

import com.zaltatro.android.ugc.enity.UgcCollectionsEnity;
import com.zaltatro.android.ugc.protocol.UgcDeleteRequest;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONObject;

import java.util.Map;

/** The upload of a playlist the user made; the UGC history hands back the lists uploaded so far. */
public class SongListUploadTask extends UgcTask {
    public static final int TYPE_SONG_LIST = 1;
    static final ConfigKey SONG_LIST_UPLOAD_URL = new ConfigKey("ugc.songlist_upload_url");
    private static final String DEFAULT_URL = "http://ugc.service.example/v1/songlist/upload";

    private final UgcCollectionsEnity collectionsEnity;

    public SongListUploadTask(UgcCollectionsEnity collectionsEnity) {
        super(TYPE_SONG_LIST);
        this.collectionsEnity = collectionsEnity;
    }

    public UgcCollectionsEnity getCollectionsEnity() {
        return collectionsEnity;
    }

    /** Sends the list's name, intro, tags and cover; true when the service answers status 1. */
    @Override
    public boolean execute() throws Exception {
        Map<String, String> params = ApiParams.create().putCommonParams()
                .putParam("name", collectionsEnity.getName())
                .putParam("intro", collectionsEnity.getIntro())
                .putParam("tags", collectionsEnity.getTags())
                .putParam("pic", collectionsEnity.getCoverUrl())
                .getParams();
        String text = UgcDeleteRequest.requestText(SONG_LIST_UPLOAD_URL, DEFAULT_URL, params);
        if (text == null) {
            return false;
        }
        try {
            return new JSONObject(text).optInt("status") == 1;
        } catch (Exception e) {
            DebugLog.logError(e);
            return false;
        }
    }
}
