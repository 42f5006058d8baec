package com.zaltatro.android.ugc.history.loader;

import com.zaltatro.android.ugc.enity.UgcCollectionsEnity;
import com.zaltatro.android.ugc.history.UgcHistoryResult;
import com.zaltatro.android.ugc.protocol.UgcDeleteRequest;
import com.zaltatro.android.ugc.task.SongListUploadTask;
import com.zaltatro.android.ugc.task.UgcTask;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Loads the playlists the user uploaded (the UGC history) from the UGC service, blocking: run it
 * off the main thread. Each list comes back as a finished SongListUploadTask.
 */
public class UgcHistoryLoader {
    static final ConfigKey UGC_HISTORY_URL = new ConfigKey("ugc.history_url");
    private static final String DEFAULT_URL = "http://ugc.service.example/v1/songlist/history";

    /** A page of size lists from offset; refresh 1 asks the service for fresh data from startIdx on. */
    public static UgcHistoryResult loadRefreshed(int offset, int refresh, int size, long startIdx) {
        return request(offset, refresh, size, startIdx, false);
    }

    /** A page of size lists from offset; withTotal asks for the count of all lists too. */
    public static UgcHistoryResult load(int offset, int refresh, int size, boolean withTotal) {
        return request(offset, refresh, size, 0, withTotal);
    }

    private static UgcHistoryResult request(int offset, int refresh, int size, long startIdx, boolean withTotal) {
        Map<String, String> params = ApiParams.create().putCommonParams()
                .putParam("offset", String.valueOf(offset))
                .putParam("refresh", String.valueOf(refresh))
                .putParam("size", String.valueOf(size))
                .putParam("start_idx", String.valueOf(startIdx))
                .putParam("with_total", withTotal ? "1" : "0")
                .getParams();
        UgcHistoryResult result = new UgcHistoryResult();
        String text = UgcDeleteRequest.requestText(UGC_HISTORY_URL, DEFAULT_URL, params);
        if (text == null) {
            return result;
        }
        try {
            JSONObject json = new JSONObject(text);
            result.status = json.optInt("status");
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return result;
            }
            result.total = data.optInt("total");
            JSONArray lists = data.optJSONArray("info");
            for (int i = 0; lists != null && i < lists.length(); i++) {
                UgcTask task = new SongListUploadTask(UgcCollectionsEnity.fromJson(lists.getJSONObject(i)));
                task.setState(UgcTask.STATE_DONE);
                result.tasks.add(task);
            }
        } catch (Exception e) {
            DebugLog.logError(e);
        }
        return result;
    }
}
