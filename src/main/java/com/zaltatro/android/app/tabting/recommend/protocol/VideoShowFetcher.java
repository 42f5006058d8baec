/*
 * Fetches a page of video shows from a configured URL and parses the JSON with Gson. It returns
 * the inner list, with the reply's next page and result code copied onto it.
 */
package com.zaltatro.android.app.tabting.recommend.protocol;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.musiczone.net.MusicZoneHttp;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.module.ringtone.model.VideoShow;

import okhttp3.ResponseBody;

import java.util.HashMap;
import java.util.Map;

public class VideoShowFetcher {
    private String url;
    private int pageNum = 1;
    private int pageSize = 50;

    private Map<String, Object> buildParams() {
        Map<String, Object> params = new HashMap<>();

        // Paging comes from defaults unless a URL is given; in that case its query pairs are used
        // as they are, with %20 turned into spaces.
        if (TextUtils.isEmpty(url)) {
            params.put("plat", "1");
            params.put("page_num", String.valueOf(pageNum));
            params.put("page_size", String.valueOf(pageSize));
        } else {
            url = url.replace("%20", " ");
            String query = url.substring(url.lastIndexOf("?") + 1);
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                String[] kv = pair.split("=");
                params.put(kv[0], kv[1]);
            }
        }
        return params;
    }

    public String[] getUrls() {
        return new String[]{ConfigManager.getInstance().getString(AppConstants.VIDEO_SHOW_LIST_URL)};
    }

    public VideoShow.VideoShowList fetchVideoShows(String url) {
        this.url = url;
        VideoShow.VideoShowList result = null;

        // Any exception is swallowed and gives null, as do an empty body and a code other than the
        // success one.
        try {
            ResponseBody body = MusicZoneHttp.createCall(getUrls(), buildParams(), "ringtone").a().d();
            String json = body.string();
            if (TextUtils.isEmpty(json)) {
                return null;
            }

            ListResponse listResponse = new Gson().fromJson(json, ListResponse.class);
            if (listResponse.resCode.equals("000000")) {
                // The page marker and code sit beside the list in the reply, so they are copied
                // into it for the caller.
                listResponse.response.next_page = listResponse.nextPage;
                listResponse.response.resCode = listResponse.resCode;
                result = listResponse.response;
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Envelope of the reply; Gson fills the fields by their serialized names.
     */
    private static class ListResponse {
        @SerializedName("resCode")
        String resCode;
        @SerializedName("nextPage")
        String nextPage;
        @SerializedName("response")
        VideoShow.VideoShowList response;
    }
}
