/*
 * Fetches other playlists by a playlist's creator from an encrypted, signed GET endpoint and
 * parses them into an OtherCollectResult. requestOtherCollects adds common and encrypted params,
 * whose listener stores a key and iv, then the user id, global collection id and page size. It
 * signs the sorted params and executes the call on the calling thread. The converter from the
 * inner OtherCollectConverterFactory decrypts the reply with that stored key and iv, so each reply
 * depends on the last key set on the instance.
 */
package com.zaltatro.android.netmusic.bills.special.collect.protocol;

import android.text.TextUtils;

import c.Call;
import c.Converter;
import c.Response;
import c.Retrofit;
import c.a.a.i;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.netmusic.bills.special.superior.entity.OtherPlaylist;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialOtherCollectProtocol {

    private interface OtherCollectApi {
        @GET
        Call<OtherCollectResult> postOtherCollects(@QueryMap Map<String, String> params);
    }

    /**
     * Set by the KeyIvListener inside requestOtherCollects and read by the converter; empty before
     * the first request.
     */
    private String encryptKey = "";
    private String encryptIv = "";

    /**
     * playlists stays null unless the reply has status 1 and a data.info array, so callers must
     * check it; count defaults to 0.
     */
    public static class OtherCollectResult {
        public int status;
        public List<OtherPlaylist> playlists;
        public int count;
    }

    public class OtherCollectConverterFactory extends Converter.Factory {

        /**
         * Fresh factory bound to the same outer instance, so the converter reads that instance's
         * key and iv.
         */
        public OtherCollectConverterFactory create() {
            return new OtherCollectConverterFactory();
        }

        @Override
        public Converter<ResponseBody, OtherCollectResult> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, OtherCollectResult>() {
                @Override
                public OtherCollectResult convert(ResponseBody responseBody) throws IOException {
                    OtherCollectResult result = new OtherCollectResult();

                    // No body, a failed decryption or empty JSON all return the default result
                    // with status 0.
                    if (responseBody == null) {
                        return result;
                    }

                    String json = "";
                    try {
                        json = AesCipher.decrypt(responseBody.bytes(), "utf-8", encryptKey, encryptIv);
                    } catch (Exception e) {
                        // 解密失败时按空结果处理
                    } finally {
                        responseBody.close();
                    }

                    if (TextUtils.isEmpty(json)) {
                        return result;
                    }

                    if (DebugLog.debugEnabled) {
                        DebugLog.logDebug("SpecialOtherCollectProtocol", "responseBodyConverter json: " + json);
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        result.status = jsonObject.optInt("status");

                        if (result.status == 1) { // success
                            JSONObject data = jsonObject.optJSONObject("data");

                            if (data != null) {
                                // count is taken from the top-level object, not from data.
                                result.count = jsonObject.optInt("count");
                                JSONArray arrInfo = data.optJSONArray("info");

                                if (arrInfo != null) {
                                    result.playlists = new ArrayList<>();

                                    for (int i = 0; i < arrInfo.length(); i++) {
                                        // optJSONObject yields null for non-object entries, which
                                        // are skipped instead of throwing.
                                        JSONObject jsonInfo = arrInfo.optJSONObject(i);

                                        if (jsonInfo != null) {
                                            OtherPlaylist playlist = new OtherPlaylist();
                                            playlist.setIconUrl(jsonInfo.optString("pic"));
                                            playlist.setListId(jsonInfo.optInt("listid"));
                                            playlist.setListName(jsonInfo.optString("name"));
                                            // list_create_gid is read as an int into originId; a
                                            // missing value becomes 0.
                                            playlist.setOriginId(jsonInfo.optInt("list_create_gid"));
                                            playlist.setGlobalId(jsonInfo.optString("global_collection_id"));
                                            // listid fills both listId and favoriteCount, and
                                            // play_count goes into listId2.
                                            playlist.setFavoriteCount(jsonInfo.optInt("listid"));
                                            playlist.setListId2(jsonInfo.optLong("play_count"));
                                            // Every parsed entry gets list type 1, and is marked
                                            // featured only when is_featured equals 1.
                                            playlist.setListType(1);

                                            playlist.setFeatured(jsonInfo.optInt("is_featured") == 1);
                                            result.playlists.add(playlist);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        DebugLog.logError(e);
                    }

                    return result;
                }
            };
        }
    }

    public OtherCollectResult requestOtherCollects(long userId, String globalCollectionId, int pagesize) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.addConverterFactory(new OtherCollectConverterFactory().create());
        builder.addCallAdapterFactory(i.a());
        // The endpoint comes from the configured value under SPECIAL_AUTHOR_OTHER_LIST_URL, with a
        // built-in fallback.
        builder.a(NetworkUtils.getKeyValuesOrDefault(AppConstants.SPECIAL_AUTHOR_OTHER_LIST_URL, "http://cloudlist.service.example/v1/get_author_other_list"));
        Retrofit retrofit = builder.a().b();
        Call<OtherCollectResult> call;

        // Runs outside the try below, so an exception while building or signing params propagates
        // to the caller instead of becoming null.
        Map<String, String> params = ApiParams.create().putCommonParams().putEncryptedParams(new ApiParams.KeyIvListener() {
            @Override
            public void onKeyIv(String key, String iv) {
                encryptKey = key;
                encryptIv = iv;
            }
        }, "p").getParams();

        params.put("list_create_userid", String.valueOf(userId));
        params.put("global_collection_id", globalCollectionId);
        params.put("pagesize", String.valueOf(pagesize));

        String strParams = NetworkUtils.joinSortedParams(params);
        // The signature covers the sorted query params without itself and is then added as one
        // more query param.
        String signature = NetworkUtils.signWithAppKey(strParams);
        params.put("signature", signature);

        OtherCollectResult mResponse = null;

        try {
            OtherCollectApi api = retrofit.create(OtherCollectApi.class);
            call = api.postOtherCollects(params);

            // Blocks until converted; an exception from creating or executing the call is printed
            // and null is returned.
            final Response<OtherCollectResult> mApiResponse = call.execute();
            if (mApiResponse != null) {
                mResponse = mApiResponse.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mResponse;
    }
}
