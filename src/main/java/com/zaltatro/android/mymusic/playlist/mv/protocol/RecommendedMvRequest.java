package com.zaltatro.android.mymusic.playlist.mv.protocol;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.protocol.MvRelatedProtocol;
import com.zaltatro.android.share.countersign.protocol.PanelConfigRequest;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;
import java.util.List;

/**
 * The videos recommended to the user (the topic search's video suggestions), from the address of
 * the config key listen.mv.recommend_url; the answer lists them as the related-video answer does.
 * Synchronous: call it off the main thread.
 */
public class RecommendedMvRequest {
    /** The config key of the recommended videos' address. */
    public static final ConfigKey URL = new ConfigKey("listen.mv.recommend_url");

    /** Up to count recommended videos; null when no answer came. */
    public static List<MV> getRecommendedMvs(int count) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userid", UserPrefs.getValidUserId());
        params.put("pagesize", count);
        PanelConfigRequest request = new PanelConfigRequest(params, "GET", URL);
        try {
            NetworkManager.getInstance().execute(request, request);
        } catch (Exception e) {
            DebugLog.printException(e);
            return null;
        }
        String body = request.getResponse();
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        return MvRelatedProtocol.parseRelatedList(body);
    }
}
