/*
 * Builds the HTTP calls for a chunked audio upload service: a tracker query (cmd 1), a part-info
 * query (cmd 6) and a multipart chunk upload (cmd 2). Each method builds its own UploadService
 * instance for the URL it is given and returns what the matching service method gives back.
 * Tracker responses are parsed by ReqTrackerConverterFactory and the other two by Gson. The
 * tracker and chunk calls both send the same MD5-based key derived from the file hash.
 */
package com.zaltatro.android.app.flexowebview.uploadaudio;

import android.text.TextUtils;

import c.a.a.i;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import c.t;

import com.zaltatro.android.app.flexowebview.uploadaudio.entity.MultiPartResponse;
import com.zaltatro.android.app.flexowebview.uploadaudio.entity.PartInfoQueryResponse;
import com.zaltatro.android.app.flexowebview.uploadaudio.entity.ReqTrackerResponse;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;

import okhttp3.ResponseBody;
import okhttp3.MultipartBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadApi {

    /**
     * Declares the three operations. The GET methods send the map built by ApiParams as query
     * parameters, and the POST sends a list of multipart parts as the form body.
     */
    public interface UploadService {
        @retrofit2.http.GET
        c.b_2<PartInfoQueryResponse> queryPartInfo(@retrofit2.http.QueryMap Map<String, String> map);

        @retrofit2.http.GET
        c.b_2<ReqTrackerResponse> requestTracker(@retrofit2.http.QueryMap Map<String, String> map);

        @Multipart
        @POST
        c.b_2<MultiPartResponse> uploadParts(@Part List<MultipartBody.Part> list);
    }

    /**
     * Sends hash, fileSize and chunkSize to baseUrl along with cmd 6; putUid adds the user id
     * under the name uid.
     */
    public static c.b_2<PartInfoQueryResponse> queryPartInfo(String baseUrl, String hash, long fileSize, int chunkSize) {
        UploadService uploadService = new t.a_2().b("AudioUpload").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(new String[]{baseUrl}).a().b().a(UploadService.class);
        ApiParams params = ApiParams.create();
        params.putParamObject("cmd", 6);
        params.putParam("hash", hash);
        params.putParamObject("fileSize", Long.valueOf(fileSize));
        params.putParamObject("chunkSize", Integer.valueOf(chunkSize));
        params.putUid("uid");
        return uploadService.queryPartInfo(params.getParams());
    }

    public static c.b_2<ReqTrackerResponse> queryTracker(String hash) {
        // The tracker URL is resolved from the app config key, with a fixed fallback passed to
        // NetworkUtils.resolveUrl.
        UploadService uploadService = new t.a_2().b("AudioUpload").a(ReqTrackerConverterFactory.create()).a(i.a()).a(NetworkUtils.resolveUrl(com.zaltatro.android.app.config.ConfigKey.audioUploadTrackerUrl, "http://tracker.upload-service.example/i")).a().b().a(UploadService.class);
        ApiParams params = ApiParams.create();
        params.putParamObject("cmd", 1);
        params.putParam("hash", hash);
        // The key is the MD5 of the hash followed by a fixed suffix. uploadChunk computes the same
        // value, so both places must change together.
        params.putParam("key", new Md5Utils().md5(hash + "UPLOAD_KEY_SALT"));
        params.putParamObject("attArg", 1);
        params.putUid("uid");
        // area_code comes from the user's stored preferences.
        params.putParam("area_code", UserPrefs.getKey80Value());
        return uploadService.requestTracker(params.getParams());
    }

    /**
     * Posts one chunk as a multipart form to uploadUrl, using the OkHttpClient the caller passes
     * in. Every field is sent as a string part: numbers go through String.valueOf, and uid is the
     * currently stored valid user.
     */
    public static c.b_2<MultiPartResponse> uploadChunk(byte[] chunk, String fileName, String hash, long fileSize, long offset, String uploadUrl, okhttp3.OkHttpClient client) {
        t retrofit = new t.a_2().b("AudioUpload").a(client).a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(new String[]{uploadUrl}).a().b();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The chunk bytes become the file part, labelled with fileName and the multipart/form-data
        // media type.
        builder.addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("multipart/form-data"), chunk));
        builder.addFormDataPart("cmd", "2");
        builder.addFormDataPart("hash", hash);
        builder.addFormDataPart("key", new Md5Utils().md5(hash + "UPLOAD_KEY_SALT"));
        builder.addFormDataPart("uid", String.valueOf(UserPrefs.getValidUserId()));
        builder.addFormDataPart("fileSize", String.valueOf(fileSize));
        builder.addFormDataPart("offset", String.valueOf(offset));
        builder.addFormDataPart("type", "6");
        builder.addFormDataPart("clientVer", String.valueOf(DisplayUtils.getClientVersion(KGCommonApplication.getContext())));
        builder.addFormDataPart("cleanId3", "0");
        builder.addFormDataPart("chunkSize", "1");
        return retrofit.a(UploadService.class).uploadParts(builder.build().parts());
    }

    /**
     * Parses the tracker's raw response body into a ReqTrackerResponse by hand rather than through
     * Gson. The requested type argument is not checked.
     */
    public static class ReqTrackerConverterFactory extends c.f_2.a_2 {
        public static ReqTrackerConverterFactory create() {
            return new ReqTrackerConverterFactory();
        }

        private ReqTrackerConverterFactory() {
        }

        @Override
        public c.f_2<ResponseBody, ReqTrackerResponse> a(final Type type, Annotation[] annotations, t retrofit) {
            return new c.f_2<ResponseBody, ReqTrackerResponse>() {
                @Override
                public ReqTrackerResponse a(ResponseBody body) throws IOException {
                    ReqTrackerResponse response = new ReqTrackerResponse();
                    // Never returns null: a missing or empty body yields a default
                    // ReqTrackerResponse.
                    if (body == null) {
                        return response;
                    }
                    String json = body.string();
                    if (TextUtils.isEmpty(json)) {
                        return response;
                    }
                    try {
                        JSONObject object = new JSONObject(json);
                        response.setStatus(object.optInt("status"));
                        response.setError(object.optString("error"));
                        // Status and error are always read. url, urlBlock, maxFileSize and data
                        // are filled only when the response reports success, so after a failure
                        // they keep their defaults. A missing key gives 0, "" or null through
                        // optInt, optString and optJSONObject.
                        if (!response.isSuccess()) {
                            return response;
                        }
                        response.setUrl(object.optString("url"));
                        response.setUrlBlock(object.optString("urlBlock"));
                        response.setMaxFileSize(object.optInt("maxFileSize"));
                        response.setData(object.optJSONObject("data"));
                    } catch (JSONException e) {
                        DebugLog.logError(e);
                        DebugLog.logThrowable(e);
                    }
                    return response;
                }
            };
        }
    }
}
