/*
 * Loads another user's photo album list and parses it into an AlbumListResult. fetchPhotoList
 * executes a PhotoListRequest whose body carries the viewer and target ids, a fixed top of 40 and
 * an encrypted p field. It then asks the PhotoListCallback to parse the stored response into the
 * result. parsePhotoList fills in the total, the photo list with display URLs and aspect ratios,
 * and the raw text; on a login error it posts a LoginRequiredEvent instead. Failures are logged
 * and leave the result as it was.
 */
package com.zaltatro.android.userCenter.collect;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.android.userCenter.photo.model.PhotoInfo;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.userCenter.request.BaseUserInfoRequest;
import com.zaltatro.common.useraccount.entity.LoginRequiredEvent;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoListManager {

    public static AlbumListResult fetchPhotoList(long targetUserId) {
        AlbumListResult result = new AlbumListResult();
        PhotoListRequest request = new PhotoListRequest(targetUserId);
        ResponseHandler handler = new PhotoListCallback();
        try {
            NetworkManager.getInstance().execute(request, handler);
            // getResponseData is called inside the same try, so an exception from execute skips
            // parsing and the caller gets an unfilled result.
            handler.getResponseData(result);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        return result;
    }

    public static void parsePhotoList(AlbumListResult result, String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            int status = jsonObject.getInt("status");
            // Only status 1 fills the result. Status 0 with error_code 20018 posts a
            // LoginRequiredEvent, and any other reply leaves the result unchanged.
            if (status == 1) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                int total = dataObject.optInt("total");
                result.setTotal(total);
                ArrayList<PhotoInfo> photos = new ArrayList<>();
                // A list value that is present but not a JSON array gives an empty photo list,
                // while the status still becomes 1.
                Object object = dataObject.get("list");
                if (object instanceof JSONArray) {
                    JSONArray mListArray = (JSONArray) object;
                    int len = mListArray.length();
                    PhotoInfo mInfo;
                    JSONObject photoObject;
                    String url;
                    int source;
                    for (int i = 0; i < len; i++) {
                        mInfo = new PhotoInfo();
                        photoObject = mListArray.getJSONObject(i);
                        mInfo.setAddTime(photoObject.optInt("addtime"));
                        source = photoObject.optInt("source");
                        mInfo.setSource(source);
                        url = photoObject.optString("photo");
                        mInfo.setOriginUrl(url);
                        // Display URLs are derived from the original. For source 2 on one
                        // particular image host, "/sing_album/" becomes "/sing_img/" and
                        // "_160x160.jpg" is appended. For source 0, "a.jpg" becomes
                        // "a.jpg_400x400.jpg". Other sources and non-matching URLs keep the
                        // original.
                        if (mInfo.getSource() == 2) {
                            if (url.contains("http://img.photo.example")) {
                                url = url.replace("/sing_album/", "/sing_img/");
                                url += "_160x160.jpg";
                            }
                        } else if (mInfo.getSource() == 0) {
                            if (url.endsWith(".jpg")) {
                                url += "_400x400.jpg";
                            }
                        }
                        int width = photoObject.optInt("w");
                        int height = photoObject.optInt("h");
                        float ratio;
                        // The ratio is width over height, so w 800 and h 400 give 2.0; a missing
                        // or non-positive side falls back to 1.
                        if (height > 0 && width > 0) {
                            ratio = width / (float) height;
                            mInfo.setRatio(ratio);
                        } else {
                            mInfo.setRatio(1f);
                        }
                        mInfo.setUrl(url);
                        mInfo.setPid(photoObject.optInt("pid"));
                        mInfo.setLikeCount(photoObject.optInt("like"));
                        mInfo.setLiked(photoObject.optInt("is_like") == 1);
                        mInfo.setLikeId(photoObject.optString("likeid"));
                        photos.add(mInfo);
                    }
                }
                // The same raw text is stored in response, rawJson and rawData.
                result.response = result.rawJson = result.rawData = str;
                result.setPhotoList(photos);
                result.setStatus(1);
            } else if (status == 0 && jsonObject.getInt("error_code") == 20018) {
                EventBus.getDefault().post(new LoginRequiredEvent("self_user_center"));
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled()) DebugLog.printException(e);
        }
    }

    private static class PhotoListRequest extends BaseUserInfoRequest {

        private long targetUserId = -1l;

        private PhotoListRequest(long t_userid) {
            targetUserId = t_userid;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                // If getLoginUserInfo returns null, reading token throws, and the catch logs it
                // and returns a null body.
                UserInfo2 userInfo = UserPrefs.getLoginUserInfo();
                String token = userInfo.token;
                JSONObject requestJson = new JSONObject();
                requestJson.put("userid", userInfo.userId);
                requestJson.put("t_userid", targetUserId);
                requestJson.put("top", 40);

                // Every entry of the inherited dragIcon map is copied in after the fixed fields,
                // so an entry keyed userid, t_userid or top replaces that value.
                Set<Map.Entry<String, Object>> sets = dragIcon.entrySet();
                for (Map.Entry<String, Object> entry : sets) {
                    requestJson.put(entry.getKey(), entry.getValue());
                }

                // p is the JSON of clienttime, token and t_userid, encrypted with the string
                // configured under USER_PARAM_KEY; clientTime is an inherited field.
                JSONObject pJson = new JSONObject();
                pJson.put("clienttime", clientTime);
                pJson.put("token", token);
                pJson.put("t_userid", targetUserId);
                String s2 = ParamEncryptor.encrypt(pJson.toString(), ConfigManager.getInstance().getString(ConfigKeys.USER_PARAM_KEY));
                requestJson.put("p", s2);
                return new StringEntity(requestJson.toString());
            } catch (Exception e) {
                if (DebugLog.isEnabled()) DebugLog.printException(e);
            }
            return null;
        }

        @Override
        public ConfigKey getConfigKey() {
            return ConfigKeys.USER_PHOTO_LIST_URL;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "User";
        }
    }

    private static class PhotoListCallback extends BaseHttpCallback {

        @Override
        public void getResponseData(Object category) {
            AlbumListResult result = (AlbumListResult) category;
            parseResult(result);
        }

        public void parseResult(AlbumListResult result) {
            // A null response skips parsing and leaves the result at its defaults.
            if (responseString != null) {
                parsePhotoList(result, responseString);
            }
        }
    }
}
