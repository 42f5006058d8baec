package com.zaltatro.common.msgcenter.protocol;

import android.text.TextUtils;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.msgcenter.entity.KuqunInfo2;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the server for the name and picture of music groups by id, for the message list
 * (KuqunInfoHelper). The address is the "kuquninfourl" setting.
 */
public class KuqunInfoRequest {

    private static final ConfigKey URL_KEY = new ConfigKey("kuquninfourl");

    /** Status 1 is success; infos holds the groups the server knew. */
    public static class KuqunInfoResponse {
        int status;
        public List<KuqunInfo2> infos;

        public boolean isSuccess() {
            return status == 1;
        }
    }

    /** The groups' info, or null when the request failed. */
    public KuqunInfoResponse request(Set<Integer> groupIds) {
        if (groupIds == null || groupIds.isEmpty()) {
            return null;
        }
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
        params.put("version", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        params.put("groupids", TextUtils.join(",", groupIds));
        Request request = new Request();
        request.setParams(params);
        Handler handler = new Handler();
        try {
            NetworkManager.getInstance().request(request, (ResponseHandler) handler);
            KuqunInfoResponse response = new KuqunInfoResponse();
            handler.parseResponse(response);
            return response;
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
    }

    private static class Request extends AbstractNetRequest {
        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public ConfigKey getUrlConfigKey() {
            return URL_KEY;
        }

        @Override
        public String getRequestModuleName() {
            return "KuqunInfo";
        }
    }

    private static class Handler extends BaseHttpCallback {

        @Override
        public void getResponseData(Object obj) {
            parseResponse((KuqunInfoResponse) obj);
        }

        /** {"status":1,"data":[{"groupid":1,"name":"...","img":"..."}]} */
        void parseResponse(KuqunInfoResponse response) {
            if (indicatorView == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(indicatorView);
                response.status = json.optInt("status");
                JSONArray data = json.optJSONArray("data");
                response.infos = new ArrayList<KuqunInfo2>();
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    KuqunInfo2 info = new KuqunInfo2();
                    info.kuqunId = item.optInt("groupid");
                    info.name = item.optString("name");
                    info.url = item.optString("img");
                    response.infos.add(info);
                }
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
    }
}
