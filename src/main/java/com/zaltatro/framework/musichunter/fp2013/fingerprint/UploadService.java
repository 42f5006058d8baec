/*
 * Declares the single POST that MusicIdentifyUploader calls, which sends the parameters as a query
 * map and the audio as the request body.
 */
package com.zaltatro.framework.musichunter.fp2013.fingerprint;

import c.b_2;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import okhttp3.RequestBody;

import java.util.Map;

public interface UploadService{
    @POST
    b_2<String> uploadFingerprint(@QueryMap Map<String, String> params, @retrofit2.http.Body RequestBody bytes);
}
