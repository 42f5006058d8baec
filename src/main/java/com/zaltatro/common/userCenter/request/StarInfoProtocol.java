/*
 * Looks up star details for a list of user ids and returns them as a RankingList. A null or empty
 * id list returns an empty list at once, with no network call. Otherwise a StarInfoRequest is sent
 * through NetworkManager, and a StarInfoResponseParser then fills the list from the held reply.
 * The request sends the ids as one comma-separated string, plus an encrypted p with the client
 * time and an MD5 of that same string. The parser adds one entry per item and sets total to 1 when
 * a status-1 reply is read without error.
 */
package com.zaltatro.common.userCenter.request;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.userCenter.RankingList;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Utils;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class StarInfoProtocol {
    public RankingList getStarInfo(ArrayList<Long> ids) {
        RankingList result = new RankingList();
        // Both null and empty lists take this early return, so the request never sees an empty id
        // list.
        if (ids == null || ids.size() == 0) {
            return result;
        }
        StarInfoRequest req = new StarInfoRequest(ids);
        ResponseHandler response = new StarInfoResponseParser();
        try {
            NetworkManager.getInstance().execute(req, response);
            // Parsing reads the responseJson that execute left in the parser, so it must come
            // after the call.
            response.getResponseData(result);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return result;
    }

    class StarInfoRequest extends BaseUserInfoRequest {
        private ArrayList<Long> userIds;

        public StarInfoRequest(ArrayList<Long> userIds) {
            this.userIds = userIds;
        }

        public HttpEntity getPostRequestEntity() {
            try {
                long userId = UserPrefs.getUserInfo().userId;

                JSONObject jsonObject = new JSONObject();

                jsonObject.put("userid", userId);

                // comma-separated id list
                int size = this.userIds.size();
                // size * 11 is only the builder's starting capacity; it grows as needed if ids are
                // longer.
                StringBuilder sb = new StringBuilder(size * 11);
                for (int i = 0; i < size; i++){
                    sb.append(this.userIds.get(i));
                    // The separator is left off after the last id, so [12, 345] gives "12,345".
                    if (i < size - 1) {
                        sb.append(",");
                    }
                }
                String listStr = sb.toString();

                jsonObject.put("userid_list", listStr);

                // Extra parameters are added after userid and userid_list, so a matching key would
                // replace those values.
                for (Map.Entry entry : this.dragIcon.entrySet()) {
                    jsonObject.put((String) entry.getKey(), entry.getValue());
                }
                JSONObject pObject = new JSONObject();
                pObject.put("clienttime", this.clientTime);

                // The hash is taken over exactly the string sent as userid_list, so changing how
                // ids are joined changes both together.
                String encryptkey = new Md5Utils().getMd5(listStr);
                pObject.put("k", encryptkey);

                // p holds clienttime and k as JSON, encrypted with the USER_CENTER_PARAM_KEY
                // config value.
                jsonObject.put("p", ParamEncryptor.encrypt(pObject.toString(), ConfigManager.getInstance().getConfig(ConfigKeys.USER_CENTER_PARAM_KEY)));

                String json = jsonObject.toString();

                return new StringEntity(json);
            } catch (Exception e) {
                if (DebugLog.isDebug()) {
                    DebugLog.logException(e);
                }
            }
            // Null means building the body threw, for example when the user info or the encryption
            // failed.
            return null;
        }

        public String getRequestType() {
            return "POST";
        }

        public ConfigKey getConfigKey() {
            return ConfigKeys.USER_STAR_INFO;
        }

        public String getRequestModuleName() {
            return "User";
        }
    }

    class StarInfoResponseParser extends BaseHttpCallback {
        StarInfoResponseParser() {
        }

        public void getResponseData(Object obj) {
            parseStarInfo((RankingList) obj);
        }

        /**
         * Fills the ranking list from the held responseJson; nothing happens when there is no
         * response text.
         */
        public void parseStarInfo(RankingList result) {
            if (this.responseJson != null) {
                try {
                    JSONObject root = new JSONObject(this.responseJson);

                    int status = root.getInt("status");
                    if (status == 1) {
                        JSONObject jsonObject = root.getJSONObject("data");
                        // getJSONArray throws when lists is missing, which ends the parse with
                        // total left unset.
                        JSONArray array = jsonObject.getJSONArray("lists");

                        if ((array != null) && (array.length() > 0)) {
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                RankingList.RankingEntry entity = new RankingList.RankingEntry();
                                JSONObject jobject = array.getJSONObject(i);
                                entity.setUserId(jobject.optLong("userid"));
                                // The is_star value is stored as the entry's rank and decides
                                // whether the star fields are read.
                                entity.setRank(jobject.getInt("is_star"));

                                // grade is required for star entries; the other three fall back to
                                // 0 or an empty string when absent.
                                if (entity.getRank() == 1) {
                                    entity.setVipLevel(jobject.getInt("grade"));
                                    entity.setNickName(jobject.optString("live_addr"));
                                    entity.setLevel(jobject.optInt("live_notice"));
                                    entity.setScore(jobject.optInt("live_status"));
                                }

                                result.addEntry(entity);
                            }
                        }
                        // Total 1 means a status-1 reply was read without error, even when it held
                        // no entries.
                        result.setTotal(1);
                    }
                } catch (Exception e) {
                    if (DebugLog.isDebug()) {
                        DebugLog.logException(e);
                    }
                }
            }
        }
    }
}
