package com.zaltatro.android.musiczone.api;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import c.b_2;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import c.t;
import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Uploads an image file of a post to the image store: the file's bytes as the body, the bucket
 * in the query, posted to the upload url that the upload config gives. The answer is JSON
 * (status, and data with the stored file's name), read by the caller.
 */
public class ImageUploadApi {

    private static final MediaType JPEG = MediaType.parse("image/jpeg");

    interface Api {
        @POST
        b_2<ResponseBody> upload(@QueryMap Map<String, ?> query, @Body RequestBody body);
    }

    /** The call that posts the file at path into the bucket; run it with a(). */
    public static b_2<ResponseBody> upload(String uploadUrl, String bucket, String path) {
        Map<String, Object> query = new HashMap<String, Object>();
        query.put("bucket", bucket == null ? "" : bucket);
        RequestBody body = RequestBody.create(JPEG, new File(path));
        return new t.a_2().b("ImageUploadApi").a(new String[]{uploadUrl}).b().a(Api.class).upload(query, body);
    }
}
