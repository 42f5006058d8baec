/*
 * Uploads one chunk of audio for streaming music identification and returns the server's text
 * reply. Each identifyMusic call runs its own builder chain against the configured
 * MUSIC_IDENTIFY_URL. It then attaches the chunk as an octet-stream body, adds the request id,
 * chunk size, last flag and mid as parameters, and sends it through UploadService. The reply is
 * wrapped in a RecognizeResult, or null is returned when the reply is empty or reading fails.
 */
package com.zaltatro.framework.musichunter.fp2013.fingerprint;

import android.text.TextUtils;

import c.b_2;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.prefs.PreferenceManager2;

import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 *  流式上传识别音频
 */
public class MusicIdentifyUploader {

    /**
     * requestId is sent as reqid, isLast as last ("1" or "0"), and bfSize divided by 1000 as
     * pcm_sn.
     */
    public static RecognizeResult identifyMusic(long requestId, byte[] audioData,
            boolean isLast, int bfSize) {
        t.a_2 builder = new t.a_2();
        UploadService upResultApi = builder
                .b("MUSIC IDENTIFY")
                .a(new c.f_2.a_2() {
                    @Override
                    public c.f_2<byte[], RequestBody> a(Type type, Annotation[] annotations, Annotation[] methodAnnotations, t retrofit) {
                        return new c.f_2<byte[], RequestBody>() {
                            @Override
                            public RequestBody a(byte[] value) throws IOException {
                                return RequestBody.create(MediaType.get("text/plain"), value);
                            }
                        };
                    }

                    @Override
                    public c.f_2<ResponseBody, String> a(Type type, Annotation[] annotations, t retrofit) {
                        return new c.f_2<ResponseBody, String>() {
                            @Override
                            public String a(ResponseBody value) throws IOException {
                                // string() reads the whole body into memory and closes it.
                                return value.string();
                            }
                        };
                    }
                })
                .a(ConfigManager.getInstance().getValue(AppConstants.MUSIC_IDENTIFY_URL))
                .a()
                .b()
                .a(UploadService.class);
        // The audio is wrapped here directly as application/octet-stream, so it does not pass
        // through the text/plain byte[] conversion above.
        RequestBody requestBody = RequestBody.create((MediaType.parse("application/octet-stream")), audioData);

        ApiParams params = ApiParams.create().putAppKey()
                .putDeviceId("uuid")
                .putParam("reqid", String.valueOf(requestId))
                .putParam("pcm_sn", String.valueOf(bfSize/1000))
                .putParam("last", isLast ? "1":"0")
                .putParam("mid", PreferenceManager2.getInstance().getMid())
                .putDfid("dfid");
        b_2<String> call = upResultApi.uploadFingerprint(params.getParams(), requestBody);
        try {
            String result = call.a().d();
            // TextUtils.isEmpty treats null and "" alike, so both fall through to the null return.
            if (!TextUtils.isEmpty(result)) {
                RecognizeResult recognizeResult = new RecognizeResult();
                recognizeResult.setRawResult(result);
                return recognizeResult;
            }
        } catch (IOException e) {
            // The IOException is printed and swallowed, so the caller sees only null, the same as
            // for an empty reply.
            e.printStackTrace();
        }
        return null;
    }
}
