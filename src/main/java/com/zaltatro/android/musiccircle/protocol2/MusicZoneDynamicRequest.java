/*
 * Requests one music zone dynamic item described by a DynamicParam and fills a MusicZoneResult
 * from the reply. queryDynamic stores the param in a field, then builds a DynamicPostRequest whose
 * body reads that field, and a DynamicResponseHandler given the request's crypt key and IV. After
 * NetworkManager runs them, parseResult copies the status, the counters and at most one
 * MusicZoneBean into the result. The caller gets back the MusicZoneResult created in queryDynamic
 * even when a step throws an Exception.
 */
package com.zaltatro.android.musiccircle.protocol2;

import android.text.TextUtils;

import com.zaltatro.android.musiccircle.bean.DynamicParam;
import com.zaltatro.android.musiccircle.bean.MusicZoneBean;
import com.zaltatro.android.musiccircle.bean.MusicZoneResult;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.framework.mymusic.cloudlist.BaseCloudRequest;
import com.zaltatro.framework.mymusic.cloudlist.BaseResponseHandler;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class MusicZoneDynamicRequest {

    /**
     * This field is shared with the inner request and holds the param of the latest call.
     * getPostRequestEntity reads it when the request is sent, so it must be assigned before
     * execute runs.
     */
    private DynamicParam dynamicParam;

    public MusicZoneResult queryDynamic(DynamicParam param) {
        dynamicParam = param;
        DynamicPostRequest request = new DynamicPostRequest();
        DynamicResponseHandler responseHandler = new DynamicResponseHandler(request.getCryptKey(), request.getCryptIv());
        MusicZoneResult musicZoneResult = new MusicZoneResult();
        // Any Exception from execute or parseResult is swallowed without logging, and
        // musicZoneResult keeps whatever values had been set so far.
        try {
            NetworkManager.getInstance().execute(request, (ResponseHandler) responseHandler);
            responseHandler.parseResult(musicZoneResult);
        } catch (Exception e) {
        }
        return musicZoneResult;
    }

    private class DynamicPostRequest extends BaseCloudRequest {

        @Override
        public String getRequestModuleName() {
            return "KgMusicZone";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getUrl() {
            return ConfigManager.getInstance().getString(AppConstants.MUSIC_ZONE_DYNAMIC_URL);
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject jobj = new JSONObject();
                jobj.put("commentid", dynamicParam.commentId);
                jobj.put("dynamic_type", dynamicParam.dynamicType);
                jobj.put("listid", dynamicParam.listId);
                jobj.put("dynamic_userid", dynamicParam.dynamic_userid);
                jobj.put("collect_time", dynamicParam.collectTime);
                // A null hash throws here. The exception is logged in debug builds and the method
                // returns null instead of an entity.
                jobj.put("hash", dynamicParam.hash.toUpperCase());
                // module and area_code are the same fixed strings on every call.
                jobj.put("module", "musiccircl");
                jobj.put("area_code", "1");
                // the JSON body is encrypted before it is sent
                byte[] body = AesCipher.encrypt(jobj.toString(), "UTF-8", key, iv);
                ByteArrayBuffer buffer;
                buffer = new ByteArrayBuffer(16);
                buffer.append(body, 0, body.length);
                return new ByteArrayEntity(buffer.toByteArray());
            } catch (Exception e) {
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.printException(e);
                }
            }
            return null;
        }
    }

    private class DynamicResponseHandler extends BaseResponseHandler {

        private String responseText = null;

        public DynamicResponseHandler(String key, String iv) {
            super(key, iv);
        }

        /**
         * Reads the text decoded by setContext. Null or empty text returns at once and leaves the
         * entity untouched.
         */
        public void parseResult(MusicZoneResult entity) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.debug("jdoe", "getResponseData: " + responseText);
            }
            if (TextUtils.isEmpty(responseText)) return;
            try {
                JSONObject object = new JSONObject(responseText);
                // A missing status reads as 0, so it takes the error_code branch like any status
                // other than 1.
                entity.status = object.optInt("status");
                if (entity.status == 1) {
                    // If data or info is absent, optJSONObject returns null and the next read on
                    // it throws. The catch only logs, so follow_total, for example, may already be
                    // set while no bean has been added.
                    JSONObject data = object.optJSONObject("data");
                    entity.follow_total = data.optInt("follow_total");
                    entity.newdynamic_num = data.optInt("newdynamic_num");
                    JSONObject info = data.optJSONObject("info");
                    // One bean is built from the info object. Its plain fields are copied first,
                    // then the bean's own parseInfo and parseCommentInfo read further values from
                    // info and from the commentinfo string.
                    MusicZoneBean musicZoneBean = new MusicZoneBean();
                    musicZoneBean.commentId = info.optLong("commentid");
                    musicZoneBean.collectTime = info.optLong("collect_time");
                    musicZoneBean.dynamicType = info.optInt("dynamic_type");
                    musicZoneBean.listId = info.optInt("listid");
                    musicZoneBean.userid = info.optLong("userid");
                    musicZoneBean.dynamicUserName = info.optString("dynamic_user_name");
                    musicZoneBean.dynamicUserPic = info.optString("dynamic_user_pic");
                    musicZoneBean.dynamicUserGender = info.optInt("dynamic_user_gender");

                    musicZoneBean.parseInfo(info);
                    musicZoneBean.parseCommentInfo(info.optString("commentinfo"));
                    entity.beanList.add(musicZoneBean);
                } else {
                    entity.error_code = object.optInt("error_code");
                }
            } catch (Exception e) {
                DebugLog.printException(e);
            }
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.TEXT;
        }

        @Override
        public void getResponseData(Object object) {
            parseResult((MusicZoneResult) object);
        }

        @Override
        public void setContext(byte[] context) {
            try {
                responseText = decodeResponse(context);
            } catch (Exception e) {
                DebugLog.printException(e);
            }
        }
    }

}
