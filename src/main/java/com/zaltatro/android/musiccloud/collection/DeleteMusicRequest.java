/*
 * Removes songs from the music cloud and reports the resulting quota in a DeleteResult.
 * deleteMusic builds an AES-encrypted JSON body listing each file's kv_id and album audio id. It
 * runs the body through NetworkManager with a response handler that shares the body's key and IV,
 * then parses the decrypted reply into the result. Parsing records status and error code, copies
 * quota figures from the reply's data object and posts a MusicCloudChangedEvent when that object
 * is present.
 */
package com.zaltatro.android.musiccloud.collection;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.musiccloud.MusicCloudChangedEvent;
import com.zaltatro.android.musiccloud.bean.CloudQuota;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteMusicRequest {

    public static class DeleteResult {
        public int status;
        public int errorCode;
        public CloudQuota spaceInfo = new CloudQuota();
    }

    /**
     * parseResponse sits inside the try after execute, so if execute throws, the result is
     * returned with status 0 and a default quota.
     */
    public DeleteResult deleteMusic(List<MusicCloudFile> list) {
        DeleteResult result = new DeleteResult();
        final DeleteRequestBody body = new DeleteRequestBody(list);
        final DeleteResponseHandler handler = new DeleteResponseHandler( body.aesKey, body.aesIv);
        final NetworkManager manager = NetworkManager.getInstance();
        try {
            manager.execute(body, (ResponseHandler) handler);
            handler.parseResponse( result );
        } catch(Exception e) {
            DebugLog.printException( e );
        }
        return result;
    }

    private class DeleteRequestBody extends PostRequest {
        public List<MusicCloudFile> files;

        public DeleteRequestBody(List<MusicCloudFile> files) {
            super();
            this.files = files;
        }

        /**
         * Each file contributes kv_id from getLastModified plus album_audio_id. A file whose
         * fields fail to serialize is logged and left out while the rest are still sent. Any other
         * failure, including a null list or encryption, returns a null entity.
         */
        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject jb = new JSONObject();
                JSONArray ja = new JSONArray();
                for (MusicCloudFile f : files) {
                    JSONObject o = new JSONObject();
                    try {
                        o.put("kv_id", f.getLastModified());
                        o.put("album_audio_id", f.getAlbumAudioId());
                        ja.put(o);
                    } catch (JSONException e) {
                        DebugLog.printException(e);
                    }
                }

                jb.put("data", ja);

                if (DebugLog.DEBUG)
                    DebugLog.debug("devuser_mcloud", "del files id : " + ja.toString());

                byte[] array = AesCipher.encrypt(jb.toString(), "UTF-8", aesKey,
                        aesIv);
                ByteArrayBuffer buffer = new ByteArrayBuffer(16);
                buffer.append(array, 0, array.length);
                return new ByteArrayEntity(buffer.toByteArray());
            } catch (Exception e) {
                DebugLog.printException( e );
            }
            return null;
        }

        @Override
        public String getUrl() {

            return ConfigManager.getInstance()
                    .getConfig(AppConstants.MUSIC_CLOUD_DELETE_URL);

        }

        @Override
        public String getRequestModuleName() {
            return null;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

    }

    private class DeleteResponseHandler extends ResponseCallback {
        private String responseBody;

        public DeleteResponseHandler(String aesKey, String aesIv) {
            super(aesKey, aesIv);
        }

        /**
         * Decrypts the raw reply with the handler's key and IV; a failure is logged and leaves
         * responseBody as it was.
         */
        @Override
        public void setContext(byte[] d) {
            try {
                responseBody = decrypt(d);
            } catch (Exception e) {
                DebugLog.printException(e);
            }
        }

        /**
         * A status other than 1 copies status and error_code and returns. With status 1, quota is
         * filled only if data is present; without data the result keeps status 1, a default quota
         * and no event. Only JSONException becomes status 0; other exceptions, when called from
         * deleteMusic, reach its catch and are logged.
         */
        public void parseResponse(DeleteResult deleteResult) {
            try {

                if (DebugLog.isDebug()) {
                    DebugLog
                            .info("MusicCloudManager", "del music result :" + responseBody);
                }

                JSONObject jsonObject = new JSONObject(
                        responseBody);
                int status = jsonObject.optInt("status");
                int errorCode = jsonObject.optInt("error_code");

                if (status != 1) {
                    deleteResult.status = status;
                    deleteResult.errorCode = errorCode;
                    return;
                }

                deleteResult.status = status;
                final JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    int listVersion = data.optInt("list_ver");
                    int listCount = data.optInt("list_count");
                    long availSpace = data.optLong("availble_size");
                    // used_size defaults to -1 when absent and the other figures to 0; the type
                    // sizes are copied only when type_0 exists.
                    long used_size = data.optLong("used_size", -1);
                    deleteResult.spaceInfo.setUsedSize(used_size);
                    deleteResult.spaceInfo.setListVersion(listVersion);
                    deleteResult.spaceInfo.setListCount(listCount);
                    deleteResult.spaceInfo.setAvailableSize(availSpace);

                    JSONObject typeSize = data.optJSONObject("type_size");

                    if (data.has("user_type")) {
                        int user_type = data.optInt("user_type");
                        deleteResult.spaceInfo
                                .setUserType(user_type);
                    }

                    if (typeSize != null && typeSize.has("type_0")) {
                        long music = typeSize.optLong("type_0");
                        long video = typeSize.optLong("type_1");
                        long other = typeSize.optLong("type_2");
                        deleteResult.spaceInfo.setMusicSize(music);
                        deleteResult.spaceInfo.setVideoSize(video);
                        deleteResult.spaceInfo.setOtherSize(other);
                    }

                    // Posted for every status-1 reply that has a data object, whatever the quota
                    // values are.
                    EventBus.getDefault().post(new MusicCloudChangedEvent());
                }
            } catch (JSONException e) {
                DebugLog.printException(e);
                deleteResult.status = 0;
            }
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.BYTES;
        }

        /**
         * Expects a DeleteResult; another type throws ClassCastException before parsing.
         */
        @Override
        public void getResponseData(Object data) {
            DeleteResult result = (DeleteResult) data;
            parseResponse( result);
        }

        @Override
        public void onHeaderException(int i, String s, int j, Header[] aheader) {

        }

        @Override
        public void onContentException(int i, String s, int j, byte[] abyte0) {

        }
    }


}
