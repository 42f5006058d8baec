/*
 * Sends a batch of owner/hash pairs to the music zone batch-query endpoint and returns the parsed
 * result as a CommonEntity. queryBatch builds a BatchPostRequest, then creates a
 * BatchResponseHandler from that request's key and iv, so the handler holds the same key and IV
 * the request uses to encrypt its body. NetworkManager runs the request with the handler, and
 * parseResult then supplies the return value. OwnerHashPair is the plain value type that the
 * request turns into JSON.
 */
package com.zaltatro.android.musiccircle.protocol2;

import com.zaltatro.android.musiccircle.bean.CommonEntity;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.framework.mymusic.cloudlist.BaseCloudRequest;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class MusicZoneBatchRequest {

    public CommonEntity queryBatch(List<OwnerHashPair> batch){
        BatchPostRequest request = new BatchPostRequest(batch);
        BatchResponseHandler responseHandler = new BatchResponseHandler(request.key,request.iv);

        // This empty CommonEntity is the fallback result. If execute or parseResult throws, the
        // exception is only logged in debug builds and this entity is returned.
        CommonEntity commonEntity = new CommonEntity();
        try {
            NetworkManager.getInstance().execute(request, (ResponseHandler) responseHandler);
            commonEntity = responseHandler.parseResult();
        } catch (Exception e) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.printException(e);
            }
        }
        return commonEntity;
    }

    /**
     * The key and iv used below are not declared here, so they are inherited from
     * BaseCloudRequest. They are the same values the caller passes to the response handler.
     */
    private class BatchPostRequest extends BaseCloudRequest {
        List<OwnerHashPair> ownerHashPairs;

        public BatchPostRequest(List<OwnerHashPair> ownerHashPairs){
            this.ownerHashPairs = ownerHashPairs;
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
            return ConfigManager.getInstance().getString(AppConstants.MUSIC_ZONE_BATCH_QUERY_URL);
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject jobj = new JSONObject();
                JSONArray array = new JSONArray();
                // Each pair becomes one object, in list order. Two pairs give
                // {"query":[{"owner":1,"hash":"A"},{"owner":2,"hash":"B"}]}. An empty list gives
                // {"query":[]}, and a null list throws, which leads to the null return below.
                for (OwnerHashPair pair:ownerHashPairs){
                    JSONObject jJsonObject = new JSONObject();
                    jJsonObject.put("owner",pair.owner);
                    jJsonObject.put("hash",pair.hash);
                    array.put(jJsonObject);
                }

                jobj.put("query",array);
                byte[] body = AesCipher.encrypt(jobj.toString(), "UTF-8", key, iv);
                ByteArrayBuffer buffer;
                // 16 is only the starting capacity; append grows the buffer to hold the whole
                // ciphertext.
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

    /**
     * The fields are package-private and are read directly when the request body is built.
     */
    public static class OwnerHashPair {
         long owner;
         String hash;

        public OwnerHashPair(long owner,String hash){
             this.owner = owner;
             this.hash = hash;
         }
    }

    public class BatchResponseHandler extends SecondaryColorType<CommonEntity> {

        public BatchResponseHandler(String key, String iv) {
            super(key, iv);
        }
    }

}
