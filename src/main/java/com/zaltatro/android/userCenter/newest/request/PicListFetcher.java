/*
 * Loads the logged-in user's list of background pictures with one blocking POST and parses it into
 * a BackgroundListResult. fetchPicList pairs a PicListRequest, which takes its params, clientTime
 * and endpoint handling from BaseUserInfoRequest, with a PicListResponseHandler, which reads
 * responseBody from BaseHttpCallback. The result is filled only after NetworkManager.execute
 * returns.
 */
package com.zaltatro.android.userCenter.newest.request;

import android.text.TextUtils;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.android.userCenter.newest.entity.BackgroundListResult;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.userCenter.request.BaseUserInfoRequest;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class PicListFetcher {

    /**
     * Static and keeps no state: each call makes its own request and handler. Exceptions are
     * logged, and the result is returned with whatever was filled before the failure.
     */
    public static BackgroundListResult fetchPicList() {
        BackgroundListResult result = new BackgroundListResult();
        PicListRequest request = new PicListRequest();
        PicListResponseHandler handler = new PicListResponseHandler();
        try {
            NetworkManager.getInstance().execute(request, handler);
            handler.getResponseData(result);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        return result;
    }

    static class PicListResponseHandler extends BaseHttpCallback {

        @Override
        public void getResponseData(Object data) {
            this.parsePicList((BackgroundListResult) data);
        }

        /**
         * Status 1 fills the data fields and sections, status 0 copies error_code, and any other
         * status leaves only status set. A JSON failure forces status to 0 and leaves errorCode at
         * its default.
         */
        public void parsePicList(BackgroundListResult result) {
            if (this.responseBody == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(this.responseBody);
                result.status = jsonObject.getInt("status");
                if (result.status == 1) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    result.addTime = data.optLong("addtime");
                    result.total = data.optInt("total");
                    result.thirdPageSetting = data.optString("third_page_setting", "");
                    JSONArray lists = data.optJSONArray("lists");
                    // sections is assigned only when lists is non-empty; otherwise it keeps the
                    // value BackgroundListResult starts with.
                    if (lists != null && lists.length() > 0) {
                        List<BackgroundListResult.SectionEntry> sections = new ArrayList<>();
                        for (int i = 0; i < lists.length(); i++) {
                            JSONObject item = lists.getJSONObject(i);
                            // SectionEntry is an inner class, so each entry is created through the
                            // result instance.
                            BackgroundListResult.SectionEntry section = result.new SectionEntry();
                            String pic = item.optString("pic");
                            // Items without a pic URL are skipped, so sections can be shorter than
                            // lists; e.g. three items, one with an empty pic, give two sections.
                            if (TextUtils.isEmpty(pic)) {
                                continue;
                            }
                            section.pic = pic;
                            section.name = item.optString("name");
                            section.id = item.optInt("id");
                            sections.add(section);
                        }
                        result.sections = sections;
                    }
                    // Returning here keeps a successful response out of the error_code branch
                    // below.
                    return;
                }

                if (result.status == 0) {
                    result.errorCode = jsonObject.optInt("error_code");
                }
            } catch (Exception e) {
                result.status = 0;
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.printException(e);
                }
            }
        }
    }

    static class PicListRequest extends BaseUserInfoRequest {

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                UserInfo2 info =UserPrefs.getLoginUserInfo();
                JSONObject p = new JSONObject();
                p.put("userid", info.userId);
                // Merges the inherited params into the outer body next to userid.
                for (Map.Entry<String, Object> e : this.params.entrySet())
                    p.put(e.getKey(), e.getValue());

                JSONObject jsonObject = new JSONObject();
                // The encrypted p block carries clienttime together with the login token.
                jsonObject.put("clienttime", this.clientTime);
                jsonObject.put("token", info.token);

                p.put("p", ParamEncryptor.encrypt(jsonObject.toString(), ConfigManager.getInstance().getString(ConfigKeys.PARAM_ENCRYPT_KEY)));

                String str = p.toString();
                StringEntity entity = new StringEntity(str);
                return entity;
            } catch (Exception e) {
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.printException(e);
                }
            }
            return null;
        }

        @Override
        public ConfigKey getConfigKey() {
            return ConfigKeys.PIC_LIST_URL;
        }

        @Override
        public String getRequestModuleName() {
            return "User";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }
    }
}
