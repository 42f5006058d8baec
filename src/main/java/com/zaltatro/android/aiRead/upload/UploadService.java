package com.zaltatro.android.aiRead.upload;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.aiRead.entity.UploadResult;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/**
 * The uploads of the AI-read pages. A radio's cover is first read from the device and shrunk to
 * the size the server takes ({@link #uploadFile}); an upload then asks the upload server for an
 * authorization (setting ai_read_upload_auth_url) and sends the picture or the recorded audio with
 * it (setting ai_read_upload_url), which answers the name the file is kept under. Every step runs
 * when subscribed to, and a failed one ends the stream with its error.
 */
public class UploadService {

    static final ConfigKey UPLOAD_AUTH_URL = new ConfigKey("ai_read_upload_auth_url");
    static final ConfigKey UPLOAD_URL = new ConfigKey("ai_read_upload_url");

    private static final MediaType IMAGE = MediaType.parse("image/jpeg");
    private static final MediaType AUDIO = MediaType.parse("audio/mpeg");

    /**
     * Reads the picture at path and writes it as a JPEG of at most maxBytes (lowering the quality,
     * then the size, until it fits): the bytes, and the picture's width (lastChapter) and height
     * (totalCount), so that a picture that could not be read is not valid.
     */
    public static Observable<UploadResult> uploadFile(final String path, final int maxBytes) {
        return fromCallable(new Callable<UploadResult>() {
            @Override
            public UploadResult call() {
                UploadResult result = new UploadResult();
                Bitmap bitmap = TextUtils.isEmpty(path) ? null : BitmapUtils.decodeFile(path);
                if (bitmap == null) {
                    return result;
                }
                byte[] bytes = compress(bitmap, maxBytes);
                result.thumbnailData = bytes;
                result.lastChapter = bitmap.getWidth();
                result.totalCount = bytes.length > 0 ? bitmap.getHeight() : 0;
                return result;
            }
        });
    }

    /** The authorization to upload a picture. */
    public static Observable<UploadAuthorizationModel> requestAuthorization() {
        return requestImageAuth();
    }

    public static Observable<UploadAuthorizationModel> requestImageAuth() {
        return requestAuth("image");
    }

    public static Observable<UploadAuthorizationModel> requestAudioAuth() {
        return requestAuth("audio");
    }

    /** Sends the picture's bytes with the authorization. */
    public static Observable<UploadImgResultModel> uploadImage(byte[] bytes, String authorization) {
        return upload(bytes, IMAGE, authorization);
    }

    /** Sends the picture kept at path. */
    public static Observable<UploadImgResultModel> uploadPathWithAuth(final String path, final String authorization) {
        return fromCallable(new Callable<byte[]>() {
            @Override
            public byte[] call() throws IOException {
                return readFile(path);
            }
        }).flatMap(new rx.functions.Func1<byte[], Observable<UploadImgResultModel>>() {
            @Override
            public Observable<UploadImgResultModel> call(byte[] bytes) {
                return upload(bytes, IMAGE, authorization);
            }
        });
    }

    /** Sends recorded audio. */
    public static Observable<UploadImgResultModel> uploadBytesWithAuth(byte[] bytes, String authorization) {
        return upload(bytes, AUDIO, authorization);
    }

    private static Observable<UploadAuthorizationModel> requestAuth(final String type) {
        return fromCallable(new Callable<UploadAuthorizationModel>() {
            @Override
            public UploadAuthorizationModel call() throws IOException {
                Map<String, String> params = ApiParams.create().putCommonParams().getParams();
                HttpUrl base = HttpUrl.parse(NetworkUtils.getKeyValuesOrDefault(UPLOAD_AUTH_URL,
                        "https://reading-api.example/v1/upload/authorization")[0]);
                if (base == null) {
                    throw new IOException("no upload authorization address");
                }
                HttpUrl.Builder url = base.newBuilder()
                        .addQueryParameter("type", type)
                        .addQueryParameter("userid", String.valueOf(UserPrefs.getValidUserId()))
                        .addQueryParameter("token", String.valueOf(UserPrefs.getToken()));
                for (Map.Entry<String, String> param : params.entrySet()) {
                    url.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
                }
                JSONObject data = readData(new Request.Builder().url(url.build()).get().build());
                return new Gson().fromJson(data.toString(), UploadAuthorizationModel.class);
            }
        });
    }

    private static Observable<UploadImgResultModel> upload(final byte[] bytes, final MediaType type,
                                                          final String authorization) {
        return fromCallable(new Callable<UploadImgResultModel>() {
            @Override
            public UploadImgResultModel call() throws IOException {
                if (bytes == null || bytes.length == 0) {
                    throw new IOException("nothing to upload");
                }
                String url = NetworkUtils.getKeyValuesOrDefault(UPLOAD_URL,
                        "https://reading-api.example/v1/upload/file")[0];
                Request request = new Request.Builder().url(url)
                        .header("Authorization", authorization == null ? "" : authorization)
                        .post(RequestBody.create(type, bytes)).build();
                Response response = new OkHttpClient().newCall(request).execute();
                try {
                    String answer = response.body() == null ? "" : response.body().string();
                    return new Gson().fromJson(answer, UploadImgResultModel.class);
                } finally {
                    response.close();
                }
            }
        });
    }

    /** The "data" of a status-1 answer; any other answer is an error. */
    private static JSONObject readData(Request request) throws IOException {
        Response response = new OkHttpClient().newCall(request).execute();
        try {
            String answer = response.body() == null ? "" : response.body().string();
            JSONObject json = new JSONObject(answer);
            JSONObject data = json.optJSONObject("data");
            if (json.optInt("status") != 1 || data == null) {
                throw new IOException("upload authorization refused: " + json.optInt("error_code"));
            }
            return data;
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        } finally {
            response.close();
        }
    }

    private static byte[] compress(Bitmap bitmap, int maxBytes) {
        Bitmap current = bitmap;
        int quality = 90;
        while (true) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            current.compress(Bitmap.CompressFormat.JPEG, quality, out);
            byte[] bytes = out.toByteArray();
            if (maxBytes <= 0 || bytes.length <= maxBytes) {
                return bytes;
            }
            if (quality > 30) {
                quality -= 20;
            } else if (current.getWidth() > 64 && current.getHeight() > 64) {
                current = Bitmap.createScaledBitmap(current, current.getWidth() / 2, current.getHeight() / 2, true);
            } else {
                return bytes;
            }
        }
    }

    private static byte[] readFile(String path) throws IOException {
        File file = TextUtils.isEmpty(path) ? null : new File(path);
        if (file == null || !file.isFile()) {
            throw new IOException("no file at " + path);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    private static <T> Observable<T> fromCallable(final Callable<T> callable) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                try {
                    T value = callable.call();
                    subscriber.onNext(value);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }
}
