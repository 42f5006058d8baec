/*
 * Requests a contact list from the URL configured under NOT_FOLLOW_CONTACT_URL and turns the reply
 * into ContactItem entries. requestContacts builds an encrypted POST body from rand and size,
 * sends it through NetworkManager with a NotFollowContactResponseHandler, then has that handler
 * parse its decoded body into a NotFollowContactResult. Decode and parse failures are only logged;
 * any exception in requestContacts itself yields null.
 */
package com.zaltatro.android.userCenter.contacts;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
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

/**
 * 获取通讯录未关注好友
 */
public class NotFollowContactProtocol {

    /**
     * Static nested class holding one element of the response's data array.
     */
    public static class ContactItem {

        public String nickName;// 用户昵称
        public String id;// 用户新用户id
        public String addrName;// 在通讯录中保存的名字
        public long userId;// 用户userid
        public String pic;// 头像

        public String getNickName() {
            return this.nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAddrName() {
            return this.addrName;
        }

        public void setAddrName(String addrName) {
            this.addrName = addrName;
        }

        public long getUserId() {
            return this.userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getPic() {
            return this.pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

    }

    /**
     * Non-static, so it is created from a protocol instance as requestContacts does; status 0
     * means parsing stopped there, leaving errorCode 0 and contacts empty.
     */
    public class NotFollowContactResult {

        public List<ContactItem> contacts = new ArrayList<ContactItem>();// 未关注的好友

        public int status;// 为0时不解析后续数据
        public int errorCode;

        public void addContact(ContactItem entry) {
            contacts.add(entry);
        }

    }

    public NotFollowContactResult requestContacts(int rand, int size) {
        try {
            // Any rand other than 0 or 1 is sent as 0, so 5 becomes 0; size is sent unchanged.
            if (rand != 1 && rand != 0) {
                rand = 0;
            }
            NotFollowContactResult result = new NotFollowContactResult();
            NotFollowContactRequest protocol = new NotFollowContactRequest(rand, size);
            // The handler is built with the crypt key and iv of this same request.
            ResponseHandler handler = new NotFollowContactResponseHandler(protocol.getCryptKey(), protocol.getCryptIv());
            NetworkManager.getInstance().request(protocol, handler);
            // Parsing reads whatever body setContext stored by the time request returns; with no
            // body the result keeps status 0 and no contacts.
            handler.getResponseData(result);
            return result;
        } catch (Exception e) {
            DebugLog.printException(e);
            return null;
        }
    }

    private class NotFollowContactResponseHandler extends BaseResponseHandler {

        private String responseBody;

        public NotFollowContactResponseHandler(String key, String iv) {
            super(key, iv);
        }

        @Override
        public void setContext(byte[] bytes) {
            super.setContext(bytes);
            try {
                // A decode failure is logged and leaves responseBody null, which parseResponse
                // treats as an empty reply.
                responseBody = decodeContent(bytes);
            } catch (Exception e) {
                DebugLog.printException(e);
            }
        }

        @Override
        public void getResponseData(Object o) {
            NotFollowContactResult result = (NotFollowContactResult) o;
            parseResponse(result);
        }

        public void parseResponse(NotFollowContactResult result) {
            if (!StringUtils.isEmpty(responseBody)) {
                DebugLog.debug(ConfigManager.getInstance().getConfig(AppConstants.NOT_FOLLOW_CONTACT_URL) + " response:  ", responseBody);
                // The extra devlog line is written only when debug logging is enabled.
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.debug("devlog", "GetNotFollowContactResult:" + responseBody);
                }
                try {
                    // A non-JSON body or a non-object element in data throws JSONException, caught
                    // below, and entries parsed before it stay: three items whose second is not an
                    // object yield one contact.
                    JSONObject jSONObject = new JSONObject(responseBody);
                    result.status = jSONObject.optInt("status");
                    // Status 0 ends parsing before error_code and data are read.
                    if (result.status == 0) {
                        return;
                    }
                    result.errorCode = jSONObject.optInt("error_code");
                    JSONArray jsonarrayContacts = jSONObject.optJSONArray("data");
                    if (jsonarrayContacts != null && jsonarrayContacts.length() > 0) {
                        for (int i = 0; i < jsonarrayContacts.length(); i++) {
                            JSONObject itemJson = jsonarrayContacts.getJSONObject(i);
                            ContactItem item = new ContactItem();
                            // Missing keys become an empty string or 0, so an entry without userid
                            // gets userId 0.
                            item.setId(itemJson.optString("id"));
                            item.setAddrName(itemJson.optString("addr_name"));
                            item.setUserId(itemJson.optLong("userid"));
                            item.setNickName(itemJson.optString("nick_name"));
                            item.setPic(itemJson.optString("pic"));
                            result.addContact(item);
                        }
                    }
                } catch (JSONException e) {
                    DebugLog.printException(e);
                }
            } else {
                DebugLog.debug(ConfigManager.getInstance().getConfig(AppConstants.NOT_FOLLOW_CONTACT_URL) + " response:  ", "empty");
            }
        }
    }

    private class NotFollowContactRequest extends BaseCloudRequest {

        private int rand;
        private int size;

        public NotFollowContactRequest(int rand, int size) {
            this.rand = rand;
            this.size = size;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // The plain body is a JSON object with rand and size, encrypted as UTF-8 with the
            // inherited key and iv; the 16-byte buffer grows to fit the ciphertext. Any failure
            // returns a null entity.
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("rand", rand);
                jSONObject.put("size", this.size);
                byte[] params = AesCipher.encrypt(jSONObject.toString(), "UTF-8", key, iv);
                ByteArrayBuffer byteBuffer = new ByteArrayBuffer(16);
                byteBuffer.append(params, 0, params.length);
                return new ByteArrayEntity(byteBuffer.toByteArray());
            } catch (Exception e) {
                DebugLog.printException(e);
                return null;
            }
        }

        @Override
        public String getGetRequestParams() {
            return super.getGetRequestParams();
        }

        @Override
        public String getUrl() {
            // Read from config on every call, so a changed value applies to the next request.
            return ConfigManager.getInstance().getConfig(AppConstants.NOT_FOLLOW_CONTACT_URL);
        }

        @Override
        public String getRequestModuleName() {
            return "Get NotFollow Contact";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

    }
}
