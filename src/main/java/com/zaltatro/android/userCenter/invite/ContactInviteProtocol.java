/*
 * Sends the user's local contacts to a server to add or remove them, and reads back how many the
 * server accepted. Each public call builds one of two request types. Each request turns the
 * contact list into a JSON "data" array and AES-encrypts it with the request's key and iv. A
 * ContactResponse is built from that same request's key and IV values, and the request is run
 * through NetworkManager. Once execute returns, the handler fills a fresh ContactResult from the
 * reply text it stored. Both calls return null when anything along that path throws.
 */
package com.zaltatro.android.userCenter.invite;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.contact.LocalContactEntity;
import com.zaltatro.framework.mymusic.cloudlist.BaseCloudRequest;
import com.zaltatro.framework.mymusic.cloudlist.BaseResponseHandler;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactInviteProtocol {

    /**
     * 上传联系人
     *
     * @param list    要保存的联系人列表
     */
    public ContactResult uploadContacts(boolean replace, List<com.zaltatro.framework.database.contact.LocalContactEntity> list) {
        // Any exception, whether from building the request, the network call or parsing, is logged
        // and turns into a null result, so callers must null-check the result before calling
        // isSuccess.
        try {
            UploadContactRequest uploadContactRequest = new UploadContactRequest(replace, list);
            // The handler takes getCryptKey and getCryptIv from this same request instance, the
            // one that is executed next, and keeps the replace flag.
            ResponseHandler responseHandler = new ContactResponse(uploadContactRequest.getCryptKey(), uploadContactRequest.getCryptIv(), replace);

            ContactResult contactResult = new ContactResult();
            NetworkManager.getInstance().execute(uploadContactRequest, responseHandler);

            // This must run after execute, because the handler parses the text that setContext
            // stored. On an empty or unparseable reply the result keeps its defaults, successCount
            // 0 and errorCode 0.
            responseHandler.getResponseData(contactResult);
            return contactResult;
        } catch (Exception e) {
            DebugLog.printException(e);
            return null;
        }
    }

    /**
     * 删除联系人
     */
    ContactResult deleteContacts(ArrayList<LocalContactEntity> local_contact_ids) {
        try {
            DeleteContactRequest deleteContactRequest = new DeleteContactRequest(local_contact_ids);
            // Delete always passes true as the replace flag to the handler.
            ResponseHandler responseHandler = new ContactResponse(deleteContactRequest.getCryptKey(), deleteContactRequest.getCryptIv(), true);

            ContactResult contactResult = new ContactResult();
            NetworkManager.getInstance().execute(deleteContactRequest, responseHandler);
            responseHandler.getResponseData(contactResult);
            return contactResult;
        } catch (Exception e) {
            DebugLog.printException(e);
            return null;
        }

    }


    // 上传联系人
    private class UploadContactRequest extends BaseCloudRequest {
        private List<LocalContactEntity> list;
        private boolean replalce = false;

        public UploadContactRequest(boolean replace, List<LocalContactEntity> list) {
            this.list = list;
            this.replalce = replace;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // The buffer starts at 16 bytes and grows on append. The body is the encrypted form of
            // {"data":[{"id":..,"mobile":..,"addr_name":..},...]}; for example, two contacts give
            // a two-element array, and an empty list still sends {"data":[]}. If serializing or
            // encrypting throws, the error is logged and null is returned instead of an entity.
            ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(16);

            JSONObject json = new JSONObject();
            try {
                JSONArray array = new JSONArray();
                for (int i = 0; i < list.size(); i++) {
                    LocalContactEntity entity = list.get(i);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", entity.getContactId());
                    jsonObject.put("mobile", entity.getContactMobile());
                    jsonObject.put("addr_name", entity.getContactName());
                    array.put(jsonObject);
                }

                json.put("data", array);
                // key and iv are fields inherited from BaseCloudRequest, and the JSON text is
                // encrypted as UTF-8.
                byte[] buf = AesCipher.encrypt(json.toString(), "UTF-8", key, iv);
                byteArrayBuffer.append(buf, 0, buf.length);
                return new ByteArrayEntity(byteArrayBuffer.toByteArray());
            } catch (Exception e) {
                DebugLog.printException(e);
            }
            return null;
        }

        @Override
        public String getUrl() {
            // The configured address wins; the built-in address is used only when the config value
            // is null or empty.
            String url = ConfigManager.getInstance().getStringValue(AppConstants.UPLOAD_CONTACT_URL);
            if (TextUtils.isEmpty(url)) {
                return "https://contact.service.example/sing7/json/v2/user/addr_list_add";
            }
            return url;
        }

        @Override
        public String getRequestModuleName() {
            return "Upload Contact";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        protected void buildParams() {
            // Keeps the base parameters and adds uuid, filled from getLastLaunchType as it stands.
            super.buildParams();
            params.put("uuid", PreferenceManager2.getInstance().getLastLaunchType());
        }
    }

    /**
     * 删除联系人
     */
    private class DeleteContactRequest extends BaseCloudRequest {
        private ArrayList<LocalContactEntity> list;

        public DeleteContactRequest(ArrayList<LocalContactEntity> local_contact_ids) {
            this.list = local_contact_ids;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // Builds the same encrypted {"data":[...]} body as the upload request, with id, mobile
            // and addr_name for each contact to delete. On any exception it prints the stack trace
            // and returns null.
            ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(16);

            JSONObject json = new JSONObject();
            try {
                JSONArray array = new JSONArray();
                for (int i = 0; i < list.size(); i++) {
                    LocalContactEntity entity = list.get(i);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", entity.getContactId());
                    jsonObject.put("mobile", entity.getContactMobile());
                    jsonObject.put("addr_name", entity.getContactName());
                    array.put(jsonObject);
                }

                json.put("data", array);
                byte[] buf = AesCipher.encrypt(json.toString(), "UTF-8", key, iv);
                byteArrayBuffer.append(buf, 0, buf.length);
                return new ByteArrayEntity(byteArrayBuffer.toByteArray());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public String getUrl() {
            // The configured delete address wins; the built-in one is used only when the config
            // value is null or empty.
            String url = ConfigManager.getInstance().getStringValue(AppConstants.DELETE_CONTACT_URL);
            if (TextUtils.isEmpty(url)) {
                return "https://contact.example/sing7/json/v2/user/addr_list_delete";
            }
            return url;
        }

        @Override
        public String getRequestModuleName() {
            return "Delete Contact";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        protected void buildParams() {
            super.buildParams();
            params.put("uuid", PreferenceManager2.getInstance().getLastLaunchType());
        }

    }

    public class ContactResult {
        /**
         * Filled from data.success in the reply; it stays 0 when the reply is empty, unparseable
         * or has no data object.
         */
        public int successCount; //成功的个数
        /**
         * Filled from the top-level error_code, and 0 when the key is absent or the reply is not
         * parsed.
         */
        public int errorCode;  //错误码

        /**
         * 是否成功
         */
        public boolean isSuccess() {
            // Any positive count counts as success: a reply with success 0 reads as failure.
            return successCount > 0;
        }
    }

    private class ContactResponse extends BaseResponseHandler {
        /**
         * Raw reply decoded as UTF-8 in setContext. It stays null if decoding fails or setContext
         * is never called, and parseResult then treats it as empty.
         */
        private String responseText;
        private boolean replalce = false;

        public ContactResponse(String addr, String moduleName, boolean replace) {
            super(addr, moduleName);
            this.replalce = replace;
        }

        @Override
        public void setContext(byte[] contextResult) {
            super.setContext(contextResult);
            try {
                responseText = new String(contextResult, "UTF-8");
                if (DebugLog.isLogEnabled())
                    DebugLog.logDebug("UploadLocalContactProtocol", "responseStr:" + responseText);
            } catch (Exception e) {
                DebugLog.printException(e);
            }
        }

        @Override
        public void getResponseData(Object out) {
            // The caller must pass a ContactResult; any other type throws ClassCastException,
            // which the protocol methods catch and turn into null.
            parseResult((ContactResult) out);
        }

        public void parseResult(ContactResult result) {
            if (!StringUtils.isEmpty(responseText)) {
                DebugLog.logDebug(getUploadUrl() + " response:  ", responseText);
                try {
                    // Expected shape is {"error_code":n,"data":{"success":m}}; for example,
                    // {"error_code":0,"data":{"success":3}} gives errorCode 0 and successCount 3.
                    // optInt yields 0 for missing keys, and a JSON syntax error only logs, leaving
                    // the result's fields as they were.
                    JSONObject json = new JSONObject(this.responseText);
                    result.errorCode = json.optInt("error_code");
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        result.successCount = data.optInt("success");
                    }
                } catch (JSONException e) {
                    DebugLog.printException(e);
                }
            } else {
                DebugLog.logDebug(getUploadUrl() + " response:  ", "empty");
            }
        }

        public String getUploadUrl() {
            // This address only labels the debug log lines in parseResult; the configured value
            // wins over the built-in one.
            String url = ConfigManager.getInstance().getStringValue(AppConstants.UPLOAD_CONTACT_URL);
            if (TextUtils.isEmpty(url)) {
                return "https://contact.service.example/sing7/json/v2/user/addr_list_add";
            }
            return url;
        }

    }
}
