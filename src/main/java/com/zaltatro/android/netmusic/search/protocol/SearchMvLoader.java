package com.zaltatro.android.netmusic.search.protocol;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ByteResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.SearchRecommendDao;
import com.zaltatro.framework.netmusic.entity.RequestParams;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Requests the recommended search keywords of one type from the search recommend address. With
 * saveCache the result replaces the cached rows and the cache time is set to now.
 */
public class SearchMvLoader {

    /** Null when the request or its answer failed. */
    public static ArrayList<RequestParams> requestRecommend(int type, boolean saveCache) {
        RecommendRequest request = new RecommendRequest();
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("type", type);
        request.setParams(params);
        RecommendHandler handler = new RecommendHandler();
        try {
            NetworkManager.getInstance().send(request, handler);
        } catch (Exception e) {
            DebugLog.printException(e);
            return null;
        }
        ArrayList<RequestParams> result = new ArrayList<>();
        handler.getResponseData(result);
        if (!handler.succeeded) {
            return null;
        }
        if (saveCache && !result.isEmpty()) {
            SearchRecommendDao.clearAll();
            SearchRecommendDao.saveAll(result);
            SettingPreferences.getInstance().setSearchRecommendDataCacheTime(System.currentTimeMillis());
        }
        return result;
    }

    private static class RecommendRequest extends AbstractNetRequest {
        @Override
        public String getRequestModuleName() {
            return "SearchRecommend";
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConstants.SEARCH_RECOMMEND_WORD_URL;
        }
    }

    private static class RecommendHandler extends ByteResponseHandler {
        private String responseBody;
        private boolean succeeded;

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.JSON;
        }

        @Override
        public void setContext(byte[] content) {
            if (content != null) {
                responseBody = new String(content);
            }
        }

        @Override
        public void onContentException(int errorcode, String errorMessageInfo, int responseCode, byte[] content) {
        }

        @Override
        public void onHeaderException(int errorcode, String errorMessageInfo, int responseCode, Header[] headers) {
        }

        /** Fills the list with the items of data.info when status is 1. */
        @Override
        @SuppressWarnings("unchecked")
        public void getResponseData(Object setObj) {
            ArrayList<RequestParams> list = (ArrayList<RequestParams>) setObj;
            if (responseBody == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(responseBody);
                if (json.optInt("status") != 1) {
                    return;
                }
                succeeded = true;
                JSONObject data = json.optJSONObject("data");
                JSONArray info = data == null ? null : data.optJSONArray("info");
                if (info == null) {
                    return;
                }
                for (int i = 0; i < info.length(); i++) {
                    JSONObject item = info.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    RequestParams params = new RequestParams();
                    params.setKeyword(item.optString("keyword"));
                    params.setSource(item.optString("jumpurl"));
                    params.setLimit(item.optInt("type"));
                    params.setRegion(item.optString("tabname"));
                    params.setOrder(item.optInt("tabposition"));
                    params.setType(item.optInt("icontype"));
                    params.setCategory(item.optInt("position"));
                    params.setTag(item.optString("intro"));
                    params.setVersion(item.optString("extra"));
                    list.add(params);
                }
            } catch (Exception e) {
                DebugLog.printException(e);
            }
        }
    }
}
