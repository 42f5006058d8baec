/*
 * Fetches the latest KTV work of each registered contact and returns the works keyed by player id.
 * fetchLatestOpus splits the contact list into batches of at most 20. For each batch it builds a
 * sorted, signed parameter map and posts it through a LatestOpusRequest with its own
 * LatestOpusCallback. After execute returns, the callback parses its response text into a
 * LatestOpusHolder, whose map is merged into the combined result. A failing batch is logged and
 * skipped, so the returned map can hold works from only some batches; an empty input returns an
 * empty map without any request.
 */
package com.zaltatro.android.userCenter.collect;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.KtvOpusMessage;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.RequestStateListener;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.framework.database.contact.ContactRegisterUserEntity;
import com.zaltatro.ktv.framework.common.sign.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取联系人最新作品
 */
public class LatestOpusManager {

    /**
     * 获取人的最新作品
     */
    public HashMap<Long, KtvOpusMessage> fetchLatestOpus(List<ContactRegisterUserEntity> kgidList) {
        // These values are read once and reused for every batch; the device key held in userId is
        // sent as device, and the MD5 of the device id is sent as device2.
        int appId = ConfigManager.getInstance().getInt(ConfigKeys.APP_ID);
        String token = UserPrefs.getLoginAccountName();
        String userId = PreferenceManager2.getInstance().getDeviceKey();
        String version = String.valueOf(DisplayUtil.getVersionCode(KGCommonApplication.getContext()));
        String channel = DisplayUtils.getChannel(KGCommonApplication.getContext());
        String str1 = new Md5Utils().getMd5(DisplayUtil.getDeviceId(KGCommonApplication.getContext()), "utf-8");

        int number = kgidList.size();
        HashMap<Long, KtvOpusMessage> ktvOpusMessageHashMap = new HashMap<>();
        if (number <= 0) {
            return ktvOpusMessageHashMap;
        }

        // The batch count is the ceiling of number / 20: 45 contacts give 2 full batches plus 1
        // for the remaining 5, so num is 3.
        int num = (number / 20);
        if (number % 20 > 0) {
            num += 1;
        }

        int startIndex;
        int endIndex;
        List<ContactRegisterUserEntity> subList;
        List<String> kgIdList;
        Map params;
        LatestOpusCallback callback;
        LatestOpusRequest request;
        LatestOpusHolder holder;
        for (int index = 0; index < num; index++) {
            startIndex = index * 20; // 开始位置
            // The last batch stops at the list end: for 45 contacts at index 2, startIndex is 40
            // and only 5 remain, so endIndex is 45 rather than 60.
            endIndex = (number - startIndex) < 20 ? number : (startIndex + 20); // 终止位置
            // subList is a view onto kgidList, so the caller's list must not change size while the
            // batches are built.
            subList = kgidList.subList(startIndex, endIndex); // 子集合

            kgIdList = new ArrayList<>();
            for (ContactRegisterUserEntity contact : subList) {
                kgIdList.add(String.valueOf(contact.getKgId()));
            }

            // The TreeMap keeps keys sorted, and the map is rebuilt per batch so each batch
            // carries its own timestamp and signature.
            params = Collections.synchronizedMap(new TreeMap());
            params.put("appid", Integer.valueOf(appId));

            /**
             * 用户登录后的Token
             */
            params.put("token", token);

            /**
             * 用户ID
             */
            params.put("pid", CommonUtil.getCurrentUserId());

            /**
             * 版本号
             */
            params.put("version", version);

            /**
             * 平台ID
             */
            params.put("platform", 1);

            /**
             * 设备ID
             */
            params.put("device", userId);

            /**
             * 请求的时间戳
             */
            params.put("times", System.currentTimeMillis());

            /**
             * 包ID
             */
            params.put("channel", channel);

            /**
             * 手机ID, Md5
             */
            params.put("device2", str1);

            callback = new LatestOpusCallback();

            /**
             * 酷狗ID用'\007'连接。一次最多传20个
             */
            params.put("playerIdList", joinList(kgIdList, String.valueOf('\007')));

            /**
             * 签名
             */
            params.put("sign", com.zaltatro.ktv.framework.common.sign.SignUtils.getSign(params));


            // Building the request, executing it, parsing and merging all sit in one try, so any
            // exception that reaches here is logged and the loop moves on to the next batch.
            try {
                request = new LatestOpusRequest(params);
                NetworkManager.getInstance().execute(request, callback);
                holder = new LatestOpusHolder();
                // The holder is filled from the callback's stored response after execute returns;
                // opusMap stays null for an empty response, which the check below handles.
                callback.deliverResult(holder);
                if ((holder.opusMap != null) && (holder.opusMap.size() > 0)) {
                    // Entries are keyed by player id, so a player id returned again by a later
                    // batch replaces the earlier work.
                    ktvOpusMessageHashMap.putAll(holder.opusMap);
                }
            } catch (Exception e) {
                DebugLog.printException(e);
            }
        }

        return ktvOpusMessageHashMap;
    }


    /**
     * Joins the elements' string forms with split between them and nothing at the ends:
     * ["1","2","3"] joined by "," gives "1,2,3", and an empty list gives "".
     */
    private <T> String joinList(List<T> list, String split) {
        StringBuilder sb = new StringBuilder();
        int len = list.size();
        for (int i = 0; i < len; i++) {
            sb.append(list.get(i));
            if (i < len - 1) {
                sb.append(split);
            }
        }
        return sb.toString();
    }

    /**
     * 请求
     */
    class LatestOpusRequest extends AbstractNetRequest {
        private Map params;

        public LatestOpusRequest(Map params) {
            this.params = params;
        }

        @Override
        public ConfigKey getConfigKey() {
            return ConfigKeys.KTV_LATEST_OPUS_URL;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // Builds a UTF-8 form body from every parameter in key order, using each value's
            // toString; if encoding fails, the error is logged and a null entity is returned.
            List paramList = new ArrayList();
            Set keys = this.params.keySet();
            Set sortList = new TreeSet(keys);
            Iterator i = sortList.iterator();
            while (true) {
                if (!i.hasNext()) {
                    break;
                }
                String key = (String) i.next();
                String value = this.params.get(key).toString();
                paramList.add(new BasicNameValuePair(key, value));
            }

            HttpEntity httpEntity = null;
            try {
                httpEntity = new UrlEncodedFormEntity(paramList, "UTF-8");
            } catch (Exception localException) {
                DebugLog.printException(localException);
            }
            return httpEntity;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "KtvContactsUserLatestOpusProtocol";
        }

        /**
         * The GET query is empty, so all parameters, including the signature, travel only in the
         * POST body.
         */
        @Override
        public String getGetRequestParams() {
            return "";
        }
    }

    /**
     * 请求回调类
     */
    class LatestOpusCallback extends BaseHttpCallback implements RequestStateListener {

        @Override
        public void getResponseData(Object response) {
            LatestOpusHolder commentInfo = (LatestOpusHolder) response;
            deliverResult(commentInfo);
        }

        /**
         * Parses the response text the callback holds into holder, so it is only meaningful after
         * execute has finished.
         */
        public void deliverResult(LatestOpusHolder holder) {
            parseOpus(responseString, holder);
        }

        private void parseOpus(String response, LatestOpusHolder holder) {
            // An empty response or a null holder leaves the holder untouched, so its opusMap can
            // remain null.
            if ((!TextUtils.isEmpty(response)) && (holder != null)) {
                JSONObject json;
                try {
                    json = new JSONObject(response);
                    HashMap<Long, KtvOpusMessage> opusMessages = new HashMap<>();

                    // A reply without data, or with an empty data array, still sets opusMap to an
                    // empty map.
                    if (json.has("data")) {
                        JSONArray jArray = json.optJSONArray("data");
                        if ((jArray != null) && (jArray.length() > 0)) {
                            JSONObject songs;
                            for (int index = 0; index < jArray.length(); index++) {
                                songs = jArray.optJSONObject(index);
                                KtvOpusMessage opus = new KtvOpusMessage();
                                opus.setOpusId(songs.optLong("opusId"));
                                opus.setOpusHash(songs.optString("opusHash"));
                                opus.setOpusName(songs.optString("opusName"));
                                opus.setPlayerId(songs.optLong("playerId"));
                                opus.setSex(songs.optInt("sex"));
                                opus.setStatus(songs.optInt("status"));
                                // Within one reply, works are keyed by playerId, so a later
                                // element with the same player id replaces an earlier one; missing
                                // numbers read as 0 and missing strings as "".
                                opusMessages.put(opus.getPlayerId(), opus);
                            }
                        }
                    }
                    holder.opusMap = opusMessages;
                } catch (JSONException e) {
                    DebugLog.printException(e);
                }
            }
        }

        /**
         * The request-state hooks have empty bodies, so no progress state is kept.
         */
        @Override
        public void onReadEnd() {

        }

        @Override
        public void onReadStart() {

        }

        @Override
        public void onRequest() {

        }

        @Override
        public void onResponse(int paramInt) {

        }

        @Override
        public void onStop() {

        }
    }

    /**
     * Opus的Holder类
     */
    class LatestOpusHolder {
        /**
         * Set only by parseOpus, and null until a non-empty response has been parsed without a
         * JSON error.
         */
        HashMap<Long, KtvOpusMessage> opusMap;
    }
}
