/*
 * Fetches one page of a playlist's collecting users from an encrypted, signed endpoint and parses
 * it into a UserListResult. requestUserList obtains a key and iv through the ApiParams listener,
 * encrypts the JSON body with them, signs the sorted query params plus that body, and executes the
 * POST on the calling thread. The converter from the inner UserListConverterFactory decrypts the
 * reply with the same encryptKey and encryptIv fields. The key must therefore be set before the
 * reply arrives, and requests sharing one instance also share, and overwrite, those fields. Any
 * exception during the request yields null.
 */
package com.zaltatro.android.netmusic.bills.special.collect.protocol;

import android.text.TextUtils;

import c.Call;
import c.Converter;
import c.Response;
import c.Retrofit;
import c.a.a.i;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.netmusic.bills.special.collect.model.SpecialCollectUserModel;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.useraccount.utils.RequestEncoder;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialCollectUserProtocol{

    private interface UserListApi {
        @POST
        Call<UserListResult> postUserList(@QueryMap Map<String, String> params, @Body RequestBody body);
    }

    private final String simpleName = getClass().getSimpleName();
    /**
     * Filled by the KeyIvListener during requestUserList and read by the converter; empty until
     * then.
     */
    private String encryptKey = "";
    private String encryptIv = "";

    /**
     * Starts with status 0 and no users; isSuccess checks for status 1.
     */
    public class UserListResult {
        public int status;
        public int errorCode;
        public long total;
        public ArrayList<SpecialCollectUserModel> users = new ArrayList<>();

        public boolean isSuccess() {
            return status == 1;
        }
    }

    public class UserListConverterFactory extends Converter.Factory {

        /**
         * Returns a fresh factory bound to the same outer instance, so its converter sees that
         * instance's key and iv.
         */
        public UserListConverterFactory create() {
            return new UserListConverterFactory();
        }

        @Override
        public Converter<ResponseBody, UserListResult> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, UserListResult>() {
                @Override
                public UserListResult convert(ResponseBody responseBody) throws IOException {
                    UserListResult result = new UserListResult();

                    // A missing body, a failed decryption or empty JSON all give the default
                    // result: status 0, no users.
                    if (responseBody == null) {
                        return result;
                    }

                    String json = "";
                    try {
                        json = AesCipher.decrypt(responseBody.bytes(), "utf-8", encryptKey, encryptIv);
                    } catch (Exception e) {
                        // 解密失败时按空结果处理
                    } finally {
                        // Closed in every case, including after a decryption error.
                        responseBody.close();
                    }

                    if (TextUtils.isEmpty(json)) {
                        return result;
                    }

                    if (DebugLog.debugEnabled) {
                        DebugLog.logDebug("SpecialCollectUserProtocol", "responseBodyConverter json: " + json);
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        jsonObject.optInt("status");
                        result.status = jsonObject.optInt("status");
                        // Status 0 returns before the data is read, leaving users empty.
                        if (result.status == 0) {
                            return result;
                        }
                        result.errorCode = jsonObject.optInt("error_code");

                        JSONObject objectData = jsonObject.optJSONObject("data");

                        if (objectData != null) {
                            result.total = objectData.optLong("total");
                            JSONArray arrInfos = objectData.optJSONArray("info");
                            if (arrInfos != null && arrInfos.length() > 0) {
                                for (int i = 0; i < arrInfos.length(); i++) {
                                    JSONObject infoObject = arrInfos.getJSONObject(i);
                                    SpecialCollectUserModel tmpModel = new SpecialCollectUserModel();

                                    long uId = infoObject.optLong("userid");

                                    // Entries with userid 0 or an empty username are skipped, so
                                    // users can hold fewer entries than the page size.
                                    if (uId == 0 || TextUtils.isEmpty(infoObject.optString("username"))) {
                                        continue;
                                    }

                                    // The fields are crossed: collecttime goes into userId and
                                    // userid into collectTime, which is why the presenter compares
                                    // getCollectTime against user ids.
                                    tmpModel.setUserId(infoObject.optLong("collecttime"));
                                    tmpModel.setNickname(infoObject.optString("username"));
                                    tmpModel.setCollectTime(uId);
                                    tmpModel.setAvatarUrl(infoObject.optString("userpic"));
                                    // gender is stored through setIndex, as -1 when absent.
                                    tmpModel.setIndex(infoObject.optInt("gender", -1));
                                    tmpModel.setRemark(infoObject.optString("descri"));

                                    JSONObject extraInfoObject = infoObject.optJSONObject("collectinfo");
                                    if (extraInfoObject != null) {
                                        SpecialCollectUserModel.UserInfo2 userInfo = new SpecialCollectUserModel.UserInfo2();
                                        // From collectinfo, total fills level and name fills
                                        // nickname.
                                        userInfo.level = extraInfoObject.optInt("total");
                                        userInfo.nickname = extraInfoObject.optString("name");
                                        tmpModel.setUserInfo(userInfo);
                                    }

                                    result.users.add(tmpModel);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A non-object entry throws from getJSONObject; the users parsed before it
                        // are kept.
                        DebugLog.logError(e);
                    }

                    return result;
                }
            };
        }
    }

    public UserListResult requestUserList(String listCreateGid, String listCreateSource, String listCreateId, String listCreateListId, int page, int pagesize, boolean getUserCollectInfo) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.addConverterFactory(new UserListConverterFactory().create());
        builder.addCallAdapterFactory(i.a());
        // The endpoint comes from the configured value under SPECIAL_COLLECT_USER_LIST_URL, with a
        // built-in fallback.
        builder.a(NetworkUtils.getKeyValuesOrDefault(AppConstants.SPECIAL_COLLECT_USER_LIST_URL, "http://cloudlist.service.example/v2/get_collect_user_list"));
        Retrofit retrofit = builder.a().b();
        Call<UserListResult> call;

        UserListResult mResponse = null;

        try {
            // putEncryptedParams must run first: its listener sets the key and iv used to encrypt
            // the body below and to decrypt the reply.
            Map<String, String> params = ApiParams.create().putCommonParams().putEncryptedParams(new ApiParams.KeyIvListener() {
                @Override
                public void onKeyIv(String key, String iv) {
                    encryptKey = key;
                    encryptIv = iv;
                }
            }, "p").getParams();

            JSONObject jsonObject = new JSONObject();
            // Every value is sent as a string; list_create_gid is sent only when non-empty.
            jsonObject.put("source", listCreateSource);
            jsonObject.put("list_create_userid", listCreateId);
            jsonObject.put("list_create_listid", listCreateListId);
            jsonObject.put("page", String.valueOf(page));
            jsonObject.put("pagesize", String.valueOf(pagesize));

            if (!TextUtils.isEmpty(listCreateGid)) {
                jsonObject.put("list_create_gid", listCreateGid);
            }

            jsonObject.put("get_user_collect_info", getUserCollectInfo ? "1" : "0");

            String strContent = jsonObject.toString();
            String strParams = NetworkUtils.joinSortedParams(params);
            strContent = RequestEncoder.encode(AesCipher.encrypt(strContent, "UTF-8", encryptKey, encryptIv));

            RequestBody body = RequestBody.create(MediaType.parse("application/json"), strContent);
            // Signed over the sorted query string followed by the encrypted body, and computed
            // before the signature itself is added to params.
            String signature = NetworkUtils.signWithAppKey(strParams + strContent);
            params.put("signature", signature);

            UserListApi userListApi = retrofit.create(UserListApi.class);
            call = userListApi.postUserList(params, body);

            // Blocks until the response is converted; any exception is printed and null is
            // returned.
            final Response<UserListResult> userListResultApiResponse = call.execute();
            if (userListResultApiResponse != null) {
                mResponse = userListResultApiResponse.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mResponse;
    }
}
