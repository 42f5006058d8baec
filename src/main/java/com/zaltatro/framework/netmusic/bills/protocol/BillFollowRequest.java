package com.zaltatro.framework.netmusic.bills.protocol;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Maps singers' author ids to their users' ids, so that a singer can be followed or looked up as
 * a user. A blocking GET with the ids joined by commas; the answer is
 * {"status":1,"data":[{"author_id":..,"userid":..}]}. Off the main thread only.
 */
public class BillFollowRequest {
    static final ConfigKey KEY_URL = new ConfigKey("singer_author_userid_url");
    static final String DEFAULT_URL = "https://singer.musicapp.example/v1/author/userid";

    /** One singer: its author id and the id of its user (0 when it has none). */
    public static class BillFollowItem {
        public long authorId;
        public long userId;
    }

    public static class BillFollowResponse {
        public int status;
        public List<BillFollowItem> items = new ArrayList<>();

        public boolean isSuccess() {
            return status == 1;
        }
    }

    /** The user ids of the given author ids; a response with status 0 when the request failed. */
    public BillFollowResponse execute(List<Long> authorIds) {
        BillFollowResponse response = new BillFollowResponse();
        if (authorIds == null || authorIds.isEmpty()) {
            return response;
        }
        final StringBuilder ids = new StringBuilder();
        for (Long id : authorIds) {
            if (id != null) {
                ids.append(ids.length() == 0 ? "" : ",").append(id);
            }
        }
        final String[] answer = new String[1];
        try {
            NetworkManager.getInstance().request(new AbstractNetRequest() {
                @Override
                public String getRequestModuleName() {
                    return "SingerAuthorUserId";
                }

                @Override
                public ConfigKey getConfigKey() {
                    return KEY_URL;
                }

                @Override
                public String getUrl() {
                    String url = ConfigManager.getInstance().getString(KEY_URL);
                    return TextUtils.isEmpty(url) ? DEFAULT_URL : url;
                }

                @Override
                public String getGetRequestParams() {
                    Map<String, String> params = ApiParams.create()
                            .putParamObject("author_ids", ids.toString())
                            .signWithExtra((String) null)
                            .getParams();
                    StringBuilder query = new StringBuilder();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        query.append(query.length() == 0 ? '?' : '&').append(entry.getKey()).append('=')
                                .append(entry.getValue());
                    }
                    return query.toString();
                }
            }, new ResponseHandler<Object>() {
                @Override
                public void setContext(byte[] content) {
                    if (content != null && content.length > 0) {
                        answer[0] = new String(content);
                    }
                }

                @Override
                public void getResponseData(Object data) {
                }

                @Override
                public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
                }

                @Override
                public void onContentException(int errorType, String message, int statusCode, byte[] content) {
                }
            });
        } catch (Exception e) {
            DebugLog.e(e);
            return response;
        }
        if (TextUtils.isEmpty(answer[0])) {
            return response;
        }
        try {
            JSONObject json = new JSONObject(answer[0]);
            response.status = json.optInt("status");
            JSONArray data = json.optJSONArray("data");
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject one = data.optJSONObject(i);
                    if (one == null) {
                        continue;
                    }
                    BillFollowItem item = new BillFollowItem();
                    item.authorId = one.optLong("author_id");
                    item.userId = one.optLong("userid");
                    response.items.add(item);
                }
            }
        } catch (Exception e) {
            DebugLog.e(e);
            response.status = 0;
        }
        return response;
    }
}
