package com.zaltatro.android.aiRead.upload;

import com.zaltatro.android.aiRead.api.AiReadApi;
import com.zaltatro.android.aiRead.entity.AITransParams;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import c.s;
import okhttp3.ResponseBody;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Sends a text with its voice settings to the reading service and keeps the spoken audio it
 * answers with as a local file, which the make page then plays as a sample.
 */
public class OpusUploader {
    private static final String TAG = "OpusUploader";

    public void upload(final AITransParams params, final UploadCallback callback) {
        AiReadApi.textToAudio(params)
                .subscribeOn(Schedulers.io())
                .map(new Func1<s<ResponseBody>, String>() {
                    @Override
                    public String call(s<ResponseBody> response) {
                        return saveAudio(response, params);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String path) {
                        if (callback == null) {
                            return;
                        }
                        if (path != null) {
                            callback.onSuccess(path);
                        } else {
                            callback.onFailure("no audio");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.e(TAG, "text to audio failed: " + throwable);
                        if (callback != null) {
                            callback.onFailure(throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Writes the answer's body to the cache folder, one file per text id; null when the answer
     * failed, had no body, or was a JSON error instead of audio.
     */
    private static String saveAudio(s<ResponseBody> response, AITransParams params) {
        if (response == null || !response.c() || response.d() == null) {
            return null;
        }
        ResponseBody body = response.d();
        okhttp3.MediaType type = body.contentType();
        if (type != null && "json".equalsIgnoreCase(type.subtype())) {
            return null;
        }
        File dir = new File(KGCommonApplication.getContext().getCacheDir(), "ai_read_voice");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        String name = (params != null && params.transId != null ? String.valueOf(params.transId.hashCode())
                : String.valueOf(System.currentTimeMillis())) + ".mp3";
        File file = new File(dir, name);
        FileOutputStream out = null;
        try {
            byte[] data = body.bytes();
            if (data == null || data.length == 0) {
                return null;
            }
            out = new FileOutputStream(file);
            out.write(data);
            return file.getAbsolutePath();
        } catch (IOException e) {
            DebugLog.e(TAG, "saving the audio failed: " + e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
