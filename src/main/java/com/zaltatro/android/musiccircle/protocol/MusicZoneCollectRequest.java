package com.zaltatro.android.musiccircle.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.musiccircle.bean.MusicZoneBean;
import com.zaltatro.android.musiccircle.bean.MusicZoneCollectEntity;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloudlist.BaseCloudRequest;
import com.zaltatro.framework.mymusic.cloudlist.BaseResponseHandler;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * Sends the collect state of a music zone item (its stat.is_collect: 1 collected, 0 not) as an
 * encrypted POST and reports the answer's status and error code.
 */
public class MusicZoneCollectRequest {

    /** Always returns an entity; when no answer is read, both fields stay 0. */
    public MusicZoneCollectEntity collect(MusicZoneBean bean) {
        MusicZoneCollectEntity entity = new MusicZoneCollectEntity();
        if (bean == null) {
            return entity;
        }
        CollectPostRequest request = new CollectPostRequest(bean);
        CollectResponseHandler handler = new CollectResponseHandler(request.getCryptKey(), request.getCryptIv());
        try {
            NetworkManager.getInstance().execute(request, (ResponseHandler) handler);
            handler.parse(entity);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        return entity;
    }

    private static class CollectPostRequest extends BaseCloudRequest {
        private final MusicZoneBean bean;

        CollectPostRequest(MusicZoneBean bean) {
            this.bean = bean;
        }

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
            return ConfigManager.getInstance().getString(AppConstants.MUSIC_ZONE_COLLECT_URL);
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject jobj = new JSONObject();
                jobj.put("id", bean.musicZoneId);
                jobj.put("userid", bean.userid);
                jobj.put("dynamic_id", bean.dynamicID);
                jobj.put("is_collect", bean.stat == null ? 0 : bean.stat.is_collect);
                byte[] body = AesCipher.encrypt(jobj.toString(), "UTF-8", key, iv);
                return new ByteArrayEntity(body);
            } catch (Exception e) {
                DebugLog.printException(e);
            }
            return null;
        }
    }

    private static class CollectResponseHandler extends BaseResponseHandler {
        private String responseText;

        CollectResponseHandler(String key, String iv) {
            super(key, iv);
        }

        void parse(MusicZoneCollectEntity entity) {
            if (TextUtils.isEmpty(responseText)) {
                return;
            }
            try {
                JSONObject object = new JSONObject(responseText);
                entity.status = object.optInt("status");
                entity.error_code = object.optInt("error_code");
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
            parse((MusicZoneCollectEntity) object);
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
