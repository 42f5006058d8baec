package com.zaltatro.fanxing.msgcenter.send;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkUtils;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a private message of the live-streaming chat to the chat service (setting
 * fx_private_msg_send_url) off the main thread, and tells the callback on the main thread: the
 * message's id on the server and the service's tips, or its error code and message.
 */
public final class PrivateMessageSender {
    private static final ConfigKey SEND_URL = new ConfigKey("fx_private_msg_send_url");
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /** The code of a message that never reached the service. */
    public static final int ERROR_NETWORK = -1;

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface SendCallback {
        void onSuccess(long serverMsgId, String sendResponse);

        void onFailure(int errorCode, String message);
    }

    private PrivateMessageSender() {
    }

    /**
     * Sends content from myUid to receiver in a chat of chatType; extInfo (JSON text) travels with
     * it, startFrom names the client that sent it.
     */
    public static void sendPrivateMessage(final long myUid, final long receiver, final int chatType, final String content,
                                          final String extInfo, final int startFrom, final SendCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int code = ERROR_NETWORK;
                String message = null;
                long serverMsgId = 0;
                try {
                    JSONObject body = new JSONObject();
                    body.put("uid", myUid);
                    body.put("token", UserPrefs.getToken());
                    body.put("tid", receiver);
                    body.put("chattype", chatType);
                    body.put("message", content);
                    body.put("ext_info", extInfo == null ? "" : extInfo);
                    body.put("start_from", startFrom);
                    OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(10, TimeUnit.SECONDS).build();
                    Request request = new Request.Builder()
                            .url(NetworkUtils.getConfigOrDefault(SEND_URL, "http://fx-msg.example/v1/private/send"))
                            .post(RequestBody.create(JSON, body.toString()))
                            .build();
                    try (Response response = client.newCall(request).execute()) {
                        if (response.isSuccessful() && response.body() != null) {
                            JSONObject answer = new JSONObject(response.body().string());
                            if (answer.optInt("status") == 1) {
                                JSONObject data = answer.optJSONObject("data");
                                serverMsgId = data == null ? 0 : data.optLong("msgid");
                                message = data == null ? "" : data.optString("tips");
                                code = 0;
                            } else {
                                code = answer.optInt("error_code", ERROR_NETWORK);
                                message = answer.optString("error");
                            }
                        }
                    }
                } catch (Exception e) {
                    code = ERROR_NETWORK;
                    message = e.getMessage();
                }
                final int finalCode = code;
                final String finalMessage = message;
                final long finalMsgId = serverMsgId;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (finalCode == 0) {
                            callback.onSuccess(finalMsgId, finalMessage);
                        } else {
                            callback.onFailure(finalCode, finalMessage);
                        }
                    }
                });
            }
        });
    }

    /** Whether a failure with this code may pass with a second try: the message never got through. */
    public static boolean isRetryable(int errorCode) {
        return errorCode == ERROR_NETWORK || errorCode >= 500 && errorCode < 600;
    }

    /** What the user is told of a failed message: the service's words, or a plain retry hint. */
    public static String getErrorMessage(int errorCode, String errorMsg) {
        if (errorCode == ERROR_NETWORK || TextUtils.isEmpty(errorMsg)) {
            return "发送失败，请检查网络后重试";
        }
        return errorMsg;
    }
}
