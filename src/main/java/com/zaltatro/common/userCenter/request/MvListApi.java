/*
 * Fetches one user's MV list with a GET request and fills a UserCenterInfo from the JSON reply.
 * fetchMvList builds an MvListGetRequest that carries only kugouId and runs it through
 * NetworkManager with an MvListCallback. It then asks the callback to parse the response string it
 * holds into a new UserCenterInfo. parseMvList checks the status, copies the live-room header
 * fields from content, and turns each mvLists entry and its nested mvlabel array into a
 * UserDetail. The UserCenterInfo is returned even when the request or the parse fails, so callers
 * then see whatever defaults it was created with.
 */
package com.zaltatro.common.userCenter.request;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.userCenter.ReportParams;
import com.zaltatro.common.userCenter.UserCenterInfo;
import com.zaltatro.common.userCenter.UserDetail;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class MvListApi {

    /**
     * The reply is kept in the inherited responseString and parsed only on request. A null
     * responseString leaves the target object exactly as it was passed in.
     */
    static class MvListCallback extends BaseHttpCallback {
        @Override
        public void getResponseData(Object userCenterInfo) {
            // The argument must be a UserCenterInfo; any other type fails this cast with a
            // ClassCastException.
            parseResponse((UserCenterInfo) userCenterInfo);
        }

        public void parseResponse(UserCenterInfo userCenterInfo) {
            if (this.responseString != null) {
                parseMvList(userCenterInfo, this.responseString);
            }
        }
    }

    /**
     * The request URL comes from USER_MV_LIST_URL, and the request sends no body.
     */
    static class MvListGetRequest extends BaseUserInfoRequest {
        /**
         * The -1 here is only the initializer; the single constructor always overwrites it with
         * the caller's id.
         */
        private long kugouId = -1L;
        public MvListGetRequest(long kugouId) {
            this.kugouId = kugouId;
        }

        @Override
        public ConfigKey getUrlConfigKey() {
            return ConfigKeys.USER_MV_LIST_URL;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getGetRequestParams() {
            // The TreeMap keeps the parameters ordered by key. With the single entry, a kugouId of
            // 123 yields the query string kugouId=123.
            Map<String, Object> params = Collections.synchronizedMap(new TreeMap<String, Object>());
            params.put("kugouId", kugouId);

            ArrayList<org.apache.http.message.BasicNameValuePair> nameValuePair = new ArrayList<org.apache.http.message.BasicNameValuePair>();
            Set<String> keys = params.keySet();
            // 对键值对按Key进行排序
            TreeSet<String> sortedKeys = new TreeSet<String>(keys);
            String value;
            for (String key : sortedKeys) {
                // Calls toString on the boxed Long. Every key put above has a non-null value, so
                // this never dereferences null.
                value = params.get(key).toString();
                nameValuePair.add(new org.apache.http.message.BasicNameValuePair(key, value));
            }
            String paramString = "";
            // URLEncodedUtils.format joins the pairs with & and percent-encodes each name and
            // value as UTF-8.
            paramString = org.apache.http.client.utils.URLEncodedUtils.format(nameValuePair, "UTF-8");
            return paramString;
        }

        @Override
        public String getRequestModuleName() {
            return "User";
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

    }

    public static UserCenterInfo fetchMvList(long kugouId) {
        UserCenterInfo userCenterInfo = new UserCenterInfo();
        AbstractNetRequest abstractNetRequest;
        abstractNetRequest = new MvListGetRequest(kugouId);
        ResponseHandler mvListCallback = new MvListCallback();
        // The callback's responseString is read right after execute returns. Any exception is
        // logged, and the fresh UserCenterInfo is returned unchanged.
        try {
            NetworkManager.getInstance().execute(abstractNetRequest, mvListCallback);
            mvListCallback.getResponseData(userCenterInfo);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return userCenterInfo;
    }

    /**
     * Only status 0 writes to userCenterInfo. Any other status leaves it untouched. A missing
     * content object or any parse error is swallowed and logged only in debug builds.
     */
    public static void parseMvList(UserCenterInfo userCenterInfo, String result) {
        try {
            JSONObject mJson = new JSONObject(result);
            int status = mJson.getInt("status");
            ArrayList<UserDetail> items;
            int len;

            if (status == 0) {//获取数据成功
                JSONObject content = mJson.getJSONObject("content");
                userCenterInfo.setRoomId(content.optInt("roomId"));
                userCenterInfo.setLiveType(content.optInt("liveType"));
                userCenterInfo.setLastLiveTime(content.optLong("lastLiveTime"));
                userCenterInfo.setOnLive(content.optBoolean("onLive"));
                userCenterInfo.setTotal(content.optInt("total"));

                JSONArray songList = content.optJSONArray("mvLists");
                // An absent or empty mvLists still sets load state 1 and keeps the header fields
                // set above. It skips rawJson and setMvList, so the list keeps its previous value.
                if (songList == null || songList.length() == 0) {
                    userCenterInfo.setLoadState(1);
                    return;
                }
                items = new ArrayList<>();
                len = songList.length();
                for (int i = 0; i < len; i++) {
                    UserDetail item = new UserDetail();
                    // The id is read as a string and parsed to a long. A missing id gives an empty
                    // string and a NumberFormatException, which ends the whole parse in the outer
                    // catch before any list is stored.
                    item.setId(Long.parseLong(songList.getJSONObject(i).optString("id")));
                    item.setTitle(songList.getJSONObject(i).optString("title"));
                    item.setActor(songList.getJSONObject(i).optString("actor"));
                    item.setActorKugouId(songList.getJSONObject(i).optLong("actorkugouid"));
                    item.setDirector(songList.getJSONObject(i).optString("director"));
                    item.setDirectorKugouId(songList.getJSONObject(i).optLong("directorkugouid"));
                    item.setRecordType(songList.getJSONObject(i).optInt("recordtype"));
                    item.setAddTime(songList.getJSONObject(i).optInt("addtime"));
                    item.setDuration(songList.getJSONObject(i).optString("duration"));
                    item.setHash(songList.getJSONObject(i).optString("hash"));
                    item.setImgUrl(songList.getJSONObject(i).optString("imgurl"));
                    item.setSize(songList.getJSONObject(i).optInt("size"));
                    item.setSongId(songList.getJSONObject(i).optInt("songid"));
                    item.setDescription(songList.getJSONObject(i).optString("description"));
                    item.setSongName(songList.getJSONObject(i).optString("songName"));

                    ArrayList<ReportParams> mvlabel = new ArrayList<>();
                    JSONArray mlabel = songList.getJSONObject(i).optJSONArray("mvlabel");
                    // Labels are set only when mvlabel is present; otherwise the item keeps
                    // UserDetail's default label list.
                    if (mlabel != null) {
                        int mnLen = mlabel.length();
                        for (int j = 0; j < mnLen; j++) {
                            ReportParams labelItem = new ReportParams();
                            labelItem.setId(mlabel.getJSONObject(j).optInt("id"));
                            labelItem.setLabelName(mlabel.getJSONObject(j).optString("labelname"));
                            labelItem.setLabelStatus(mlabel.getJSONObject(j).optInt("labelstatus"));
                            mvlabel.add(labelItem);
                        }
                        item.setMvLabels(mvlabel);
                    }
                    items.add(item);
                }
                // The raw reply is stored only on this path, where the list is non-empty, together
                // with the parsed items.
                userCenterInfo.rawJson = result;
                userCenterInfo.setMvList(items);
                userCenterInfo.setLoadState(1);
            }
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
        }
    }
}
