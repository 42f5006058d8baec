/*
 * Fetches recommended expert users for a list of room users by posting their IDs in batches of at
 * most 100 and merging the parsed batches. fetchExpertsInBatches slices the list and calls
 * requestExperts for each slice. requestExperts builds encrypted and signed query parameters,
 * sends the IDs as a JSON body and executes the call synchronously. ExpertResponseConverterFactory
 * turns each response body into a UserListResult by handing it to parseExperts with the
 * needSubscribeList flag it was created with.
 */
package com.zaltatro.android.userCenter.collect;

import android.text.TextUtils;

import c.Call;
import c.Converter;
import c.Response;
import c.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.UserInfo2;
import com.zaltatro.common.userCenter.UserListResult;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecExpertProtocol {
    private final String tag = "LoadRecExpertProtocol";

    public UserListResult fetchExpertsInBatches(ArrayList<RoomUser> userIDs) {
        if (userIDs == null || userIDs.isEmpty()) {
            return null;
        }
        int num = userIDs.size();
        int maxUidNum = 100;
        // The batch count is rounded up: 250 users gives ceil(2.5) = 3 batches, covering [0,100),
        // [100,200) and [200,250).
        int p_max = (int) Math.ceil(num * 1.0f / maxUidNum);
        int index = 0;
        int newIndex = 0;
        UserListResult expertListTmp = null;
        UserListResult expertList = null;
        List<RoomUser> subList;
        StringBuilder strBuilder;

        for (int i = 1; i <= p_max; i++) {
            // The last batch always ends at num, so a remainder shorter than 100 is still sent.
            if (i < p_max) {
                newIndex = index + maxUidNum;
            } else {
                newIndex = num;
            }

            subList = userIDs.subList(index, newIndex);

            strBuilder = new StringBuilder();
            if (subList == null || userIDs.isEmpty()) {
                index = newIndex;
                continue;
            }
            // IDs are joined with commas and the trailing comma is then removed, so users 7 and 9
            // give "7,9".
            for (RoomUser user : subList) {
                strBuilder.append(user.getUserIdNum());
                strBuilder.append(",");
            }
            if (strBuilder.length() > 0) {
                strBuilder.deleteCharAt(strBuilder.length() - 1);
            }

            if (TextUtils.isEmpty(strBuilder.toString())) {
                index = newIndex;
                continue;
            }

            // Passing false keeps every parsed user, not only those with a recent song list.
            expertListTmp = requestExperts(strBuilder.toString(), false);

            // Batches that report isSpecialType are merged into one result of type 1; the first
            // batch that does not report it ends the loop.
            if (expertListTmp != null && expertListTmp.isSpecialType()) {
                if (expertList == null) {
                    expertList = new UserListResult();
                }
                expertList.setType(1);
                expertList.addUsers(expertListTmp.getUsers());

            } else {

                // On a failing batch, users merged from earlier batches are returned as they are.
                // Only when none were merged is a type 0 result built. Its total carries the
                // batch's total, which is the error code parseExperts stores, or -1 when the
                // request returned nothing.
                if (expertList == null) {
                    expertList = new UserListResult();
                    expertList.setType(0);
                    expertList.setTotal(expertListTmp == null ? -1 : expertListTmp.getTotal());
                }
                return expertList;
            }

            index = newIndex;
        }
        // Reached when no batch failed; the result stays null if every batch was skipped as empty.
        return expertList;
    }

    public UserListResult requestExperts(String curUserids, boolean needSubscribeList) {
        // A new Retrofit instance is built on every call, and its converter carries
        // needSubscribeList into parseExperts.
        Retrofit retrofit = new Retrofit.Builder().b(tag)
                .a(ExpertResponseConverterFactory.create(needSubscribeList))
                .a(c.a.a.i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.RECOMMEND_TALENTS_URL,
                        "https://pubsongs.example/v1/get_recommend_talents")).build();
        JSONObject jsonObject = new JSONObject();

        try {
            // A null or empty ID list is sent as an empty string.
            jsonObject.put("userids", TextUtils.isEmpty(curUserids) ? "" : curUserids);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Common query parameters plus plat. The p parameter holds the login token, user ID and a
        // fresh six-character key as JSON, encrypted with a key read from remote config.
        Map<String, String> map = ApiParams.create().putCommonParams().getParams();
        map.put("plat", "1");
        HashMap<String, Object> map1 = new HashMap<>();
        map1.put("token", UserPrefs.getLoginAccountName());
        map1.put("uid", UserPrefs.getValidUserId());
        map1.put("aes", randomAesKey());
        map.put("p", ParamEncryptor.encrypt(UserAccountUtils.toJsonString(map1), ConfigManager
                .getInstance()
                .getString(ConfigKeys.RECOMMEND_TALENTS_PARAM_KEY)));

        String content = jsonObject.toString();
        // The signature covers the sorted query parameters followed by the exact body text. It
        // must be computed after every other parameter is in the map, and it is left out of its
        // own input. The body built below serializes the same JSONObject, which is unchanged by
        // then.
        String sortUrl = NetworkUtils.joinSortedParams(map);
        map.put("signature", NetworkUtils.signWithAppKey(sortUrl + content));

        RequestBody body =
                RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());
        ExpertApi expertApi = retrofit.create(ExpertApi.class);
        try {
            Call<UserListResult> call = expertApi.postExperts(map, body);
            // This is a synchronous call that blocks the calling thread until the response has
            // been converted.
            Response<UserListResult> apiResponse = call.execute();

            // Null is returned on an IOException; otherwise the converted body is returned as is.
            if (apiResponse != null) {
                return apiResponse.body();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /*获取6位随机Aes*/
    protected String randomAesKey() {
        // Six characters are drawn by SecureRandom from a 62-symbol alphabet, giving 62^6 (about
        // 5.7e10) possible keys.
        char[] aes = new char[6];
        String des = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < aes.length; i++) {
            aes[i] = des.charAt(random.nextInt(des.length()));
        }
        return String.valueOf(aes);
    }

    /**
     * Fills info in place instead of returning a result. Empty input leaves it unchanged, and a
     * JSONException keeps whatever fields were already set.
     */
    public static void parseExperts(String result, UserListResult info, boolean needSubscribeList) {
        if (TextUtils.isEmpty(result)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            // getString throws when status is missing, and the catch below absorbs that.
            if (jsonObject.getString("status") == null) {
                return;
            }
            info.setType(jsonObject.optInt("status"));

            // Any status other than 1 is a failure. The error code is stored in total, where
            // fetchExpertsInBatches reads it back.
            if (info.getType() != 1) {
                //接口报错时，设置错误码。
                info.setTotal(jsonObject.optInt("error_code"));
                return;
            }
            JSONArray array = jsonObject.optJSONArray("data");
            // An empty or absent data array leaves the users unset.
            if (array == null || array.length() <= 0) {
                return;
            }
            int length = array.length();
            if (length > 0) {
                ArrayList<UserInfo2> users = new ArrayList<UserInfo2>();
                for (int i = 0; i < length; i++) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj == null || obj.length() <= 0) {
                        continue;
                    }
                    UserInfo2 user = new UserInfo2();

                    user.setUserId(obj.optLong("user_id"));
                    user.setAvatar(obj.optString("user_name"));
                    user.setNickName(obj.optString("user_avatar"));
                    user.setDisplayName(obj.optString("user_desc"));

                    JSONObject objR = obj.optJSONObject("recently_publish_songlist");
                    if (objR != null && objR.length() > 0) {
                        UserInfo2.Relation2 relation = new UserInfo2.Relation2();
                        relation.setOpenId(objR.optString("name"));
                        relation.setAvatar(objR.optString("pic"));
                        relation.setNickName(objR.optString("list_create_gid"));
                        // The song-list relation is attached only when isComplete accepts it.
                        if (relation.isComplete()) {
                            user.setRelation(relation);
                        }
                    }
                    // With needSubscribeList set, users without a relation are dropped; otherwise
                    // every non-empty entry is kept.
                    if (needSubscribeList) {
                        if (user.getRelation() != null) {
                            users.add(user);
                        }
                    } else {
                        users.add(user);
                    }
                }
                info.setUsers(users);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds needSubscribeList so that each Retrofit instance parses with the filter it was built
     * with.
     */
    public static class ExpertResponseConverterFactory extends Converter.Factory {
        private boolean needSubscribeList = false;

        public static ExpertResponseConverterFactory create(boolean needSubscribeList) {
            return new ExpertResponseConverterFactory(needSubscribeList);
        }

        public ExpertResponseConverterFactory(boolean needSubscribeList) {
            this.needSubscribeList = needSubscribeList;
        }

        @Override
        public Converter<ResponseBody, UserListResult> responseBodyConverter(Type type, Annotation[] annotations,
                Retrofit retrofit) {

            return new Converter<ResponseBody, UserListResult>() {
                @Override
                public UserListResult convert(ResponseBody body) throws IOException {
                    // Reads the whole body as a string. A new UserListResult is returned every
                    // time, so an unparseable body still yields a non-null result with default
                    // fields.
                    String result = body.string();
                    UserListResult userInfo = new UserListResult();
                    parseExperts(result, userInfo, needSubscribeList);
                    return userInfo;
                }
            };
        }
    }

    /**
     * Posts the signed query map and the JSON body; the response goes through the converter above.
     */
    private interface ExpertApi {
        @POST
        Call<UserListResult> postExperts(
                @QueryMap Map<String, String> params,
                @Body RequestBody body);
    }
}
