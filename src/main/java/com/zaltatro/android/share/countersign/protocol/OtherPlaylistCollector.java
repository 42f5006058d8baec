/*
 * Posts a collect request that names a playlist by its creator's user id and list id, and turns
 * the reply into a CollectResult. requestOtherCollect builds a CollectRequest, gives its crypt key
 * and IV to a CollectResponseHandler, sends the request through NetworkManager, and then always
 * calls deliverResult. deliverResult parses whatever decrypted text the handler holds. The request
 * body is AES-encrypted JSON, and setContext decrypts the response bytes with the same key pair.
 * Any failure along the way, from a thrown request to an empty or unparsable reply, ends in a
 * result with success false and a localized error message.
 */
package com.zaltatro.android.share.countersign.protocol;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.useraccount.utils.RequestEncoder;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloudlist.BaseResponseHandler;
import com.zaltatro.framework.mymusic.cloudlist.SignedRequest;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class OtherPlaylistCollector {
    /**
     * Filled by parseCollectResponse. status stays 0 on every path, so success is the field that
     * carries the outcome, and playlist stays null unless the reply holds an info object.
     */
    public class CollectResult {
        public int errorCode;
        public String errorMessage;
        public Playlist playlist;
        public int status;
        public boolean success;
    }

    /**
     * Carries the six request values into the JSON body; key and iv are inherited from
     * SignedRequest, and requestOtherCollect also reads the same pair for the response handler.
     */
    private class CollectRequest extends SignedRequest {
        private String module;
        private int totalVer;
        private final String name;
        private final int type;
        private long listCreateUserId;
        private int listCreateListId;

        public CollectRequest(final int totalVer, final String name, final int type, final String module, final long listCreateUserId, final int listCreateListId) {
            this.totalVer = totalVer;
            this.name = name;
            this.module = module;
            this.type = type;
            this.listCreateUserId = listCreateUserId;
            this.listCreateListId = listCreateListId;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            StringEntity stringEntity = null;
            try {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("total_ver", this.totalVer);
                jsonObject.put("name", this.name);
                jsonObject.put("module", this.module);
                jsonObject.put("type", this.type);
                jsonObject.put("list_create_userid", this.listCreateUserId);
                jsonObject.put("list_create_listid", this.listCreateListId);
                if (DebugLog.isDebug) {
                    DebugLog.debug("devlog_cloud", "add other collect request: " + jsonObject.toString());
                }
                // The JSON body is AES-encrypted with this request's key and IV, then passed
                // through RequestEncoder. Any failure is logged and a null entity is returned.
                stringEntity = new StringEntity(RequestEncoder.encode(AesCipher.encrypt(jsonObject.toString(), "UTF-8", this.key, this.iv)), "utf-8");
            } catch (Exception e) {
                DebugLog.e(e);
            }
            return stringEntity;
        }

        @Override
        public java.lang.String getUrl() {
            // The endpoint is read from ConfigManager under ADD_OTHER_COLLECT_URL on each call.
            return ConfigManager.getInstance().getString(AppConstants.ADD_OTHER_COLLECT_URL);
        }

        @Override
        public String getRequestModuleName() {
            return "GuestCloudMusicListFragment";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }
    }

    /**
     * Holds the decrypted reply text between setContext and deliverResult; responseText stays null
     * when no body arrived or decryption threw.
     */
    private class CollectResponseHandler extends BaseResponseHandler {
        private String responseText;

        public CollectResponseHandler(String cipherKey, String cipherIv) {
            super(cipherKey, cipherIv);
        }

        @Override
        public void setContext(byte[] bs) {
            // Null or empty bytes leave responseText null, which later makes parsing fail and
            // yields a failed result.
            if (bs == null || bs.length == 0) {
                return;
            }
            try {
                // Decrypts with the key and IV taken from the request, so the reply must be
                // encrypted with the same pair as the request body.
                this.responseText = AesCipher.decrypt(bs, "utf-8", this.key, this.iv);
                if (DebugLog.isDebug) {
                    DebugLog.debug("devlog_fav", "str : " + this.responseText);
                }
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }

        public void deliverResult(CollectResult result) {
            parseCollectResponse(result, responseText);
        }

        @Override
        public void getResponseData(Object result) {
            // Any object that is not a CollectResult makes this cast throw ClassCastException.
            deliverResult((CollectResult) result);
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.RAW;
        }

        /**
         * Both exception callbacks do nothing, so a failed response shows up only as a missing
         * responseText.
         */
        @Override
        public void onContentException(int type, String source, int code, byte[] bs) {
        }

        @Override
        public void onHeaderException(int httpCode, String httpReason, int netCode, Header[] headers) {
        }
    }

    private void parseCollectResponse(final CollectResult result, final String s) {
        if (DebugLog.isDebug) {
            DebugLog.debug("devlog_cloud", "add other collect response: " + s);
        }

        try {
            JSONObject json = new JSONObject(s);
            // A status of 0, which is also what optInt returns for a missing key, marks failure
            // and reads error_code; any other value counts as success.
            if (json.optInt("status") == 0) {
                result.status = 0;
                result.success = false;
                result.errorCode = json.optInt("error_code");
                result.errorMessage = getErrorMessage(result.errorCode);
                return;
            }
            result.success = true;

            final JSONObject optJSONObject = json.optJSONObject("data");
            if (optJSONObject != null) {
                // The data object goes to BaseResponseHandler.updateListVersion before info is
                // read, so this happens even when info is absent.
                BaseResponseHandler.updateListVersion(optJSONObject);
                final JSONObject optJSONObject2 = optJSONObject.optJSONObject("info");
                if (optJSONObject2 != null) {
                    final Playlist playlist = new Playlist();
                    // Keys map to setters as they stand, e.g. "type" feeds setPosition and
                    // "listid" feeds setFavoriteCount.
                    playlist.setPosition(optJSONObject2.optInt("type"));
                    playlist.setIconUrl(optJSONObject2.optString("pic"));
                    playlist.setFavoriteCount(optJSONObject2.optInt("listid"));
                    playlist.setSource(optJSONObject2.optInt("source"));
                    playlist.setObjectId(optJSONObject2.optLong("list_create_userid"));
                    playlist.setOriginId(optJSONObject2.optInt("list_create_listid"));
                    playlist.setVersion(optJSONObject2.optInt("list_ver"));
                    playlist.setListName(optJSONObject2.optString("name"));
                    playlist.setOname(optJSONObject2.optString("list_create_username"));
                    // On a non-zero status, success is true. playlist is set only when both
                    // "data" and "info" are present.
                    result.playlist = playlist;
                }
            }
        } catch (Exception e) {
            // errorCode is normally still 0 here, so the generic fav_error message is used, and an
            // exception thrown after success was set flips it back to false.
            result.status = 0;
            result.success = false;
            result.errorMessage = getErrorMessage(result.errorCode);
        }
    }

    public String getErrorMessage(final int errorCode) {
        String resultString;
        // Server codes 30215, 30226, 30234 and 30235 map to specific string resources; every other
        // code, including 0, gets fav_error.
        switch (errorCode) {
            case 30215:
                resultString = KGCommonApplication.getContext().getString(R.string.fav_error_listisfull);
                break;
            case 30226:
                resultString = KGCommonApplication.getContext().getString(R.string.fav_error_songsisfull);
                break;
            case 30234:
                resultString = KGCommonApplication.getContext().getString(R.string.fav_error_samename);
                break;
            case 30235:
                resultString = KGCommonApplication.getContext().getString(R.string.fav_error_privilege);
                break;
            default:
                resultString = KGCommonApplication.getContext().getString(R.string.fav_error);
                break;
        }
        return resultString;
    }

    public CollectResult requestOtherCollect(final int totalVer, final String name, final int type, final String module, final long listCreateUserId, final int listCreateListId) {
        final CollectResult result = new CollectResult();
        final CollectRequest request = new CollectRequest(totalVer, name, type, module, listCreateUserId, listCreateListId);
        final CollectResponseHandler handler = new CollectResponseHandler(request.getCryptKey(), request.getCryptIv());
        try {
            // An exception from the request is logged and not rethrown, so the method goes on to
            // parsing either way.
            NetworkManager.getInstance().request(request, (ResponseHandler) handler);
        } catch (Exception e) {
            DebugLog.e(e);
        }
        // Parsing uses whatever responseText the handler holds after the request call, and a new
        // non-null CollectResult is returned on every call.
        handler.deliverResult(result);
        return result;
    }
}
