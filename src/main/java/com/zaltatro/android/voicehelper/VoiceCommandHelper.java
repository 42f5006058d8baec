package com.zaltatro.android.voicehelper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.android.voicehelper.api.SemanticApi;
import com.zaltatro.android.voicehelper.api.model.Result;
import com.zaltatro.android.voicehelper.command.UnsupportedCommand;
import com.zaltatro.android.voicehelper.model.SemanticResult;
import com.zaltatro.android.voicehelper.model.ThirdAuth;
import com.zaltatro.common.utils.BackgroundExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs what another app asks of the voice interface: words, which the voice service turns into a
 * command, or a command already understood (its semantic slots: {"intent":...,"text":...,
 * "reply":...,"data":{...}}), which runs once the service has accepted the calling app. Callbacks
 * come on the main thread.
 */
public class VoiceCommandHelper {

    /**
     * What running a command's slots came to: status 0 ran it (result is the command's own code),
     * -1 the calling app was refused, 1 the slots could not be read (msg why).
     */
    public interface SemanticResultCallback {
        void onResult(int status, String msg, int result, VoiceRecognizeResult recognizeResult);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Has the voice service understand query (from the app named client) and hands the command on. */
    public static void requestByQuery(final String query, final String client, final ThirdAuth auth,
                                      final RecognizeCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final VoiceRecognizeResult result =
                        new VoiceRecognizeResult(SemanticApi.getInstance().query(query, client, auth));
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isSuccess() && result.getAction() != null) {
                            callback.onRequestSuccess(result);
                        } else {
                            callback.onRequestFailed(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs the command of slots (from the app named client) in context once the voice service has
     * accepted the calling app; resultCallback hears the outcome (a refusal or an unreachable
     * service runs nothing), recognizeCallback hears slots that name no command the app can run.
     */
    public static void requestBySemanticSlots(final Context context, final String slots, final String client,
                                              final ThirdAuth auth, final RecognizeCallback recognizeCallback,
                                              final SemanticResultCallback resultCallback) {
        final SemanticResult semantic;
        try {
            semantic = parseSlots(slots);
        } catch (JSONException e) {
            resultCallback.onResult(1, "semanticslots不是有效的JSON字符串", 0, null);
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Result<Object> auth1;
                try {
                    auth1 = SemanticApi.getInstance().authVoice(auth).toBlocking().single();
                } catch (RuntimeException e) {
                    auth1 = null;
                }
                final boolean accepted = auth1 != null && auth1.isSuccess() && auth1.getStatus() == 1;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!accepted) {
                            resultCallback.onResult(-1, "鉴权失败", 0, null);
                            return;
                        }
                        VoiceRecognizeResult result = new VoiceRecognizeResult(semantic);
                        if (result.getAction() == null || result.getAction() instanceof UnsupportedCommand) {
                            result.setSuccess(false);
                            result.setErrorMessage("不支持的指令");
                            recognizeCallback.onRequestFailed(result);
                            return;
                        }
                        int code = result.getAction().execute(context);
                        resultCallback.onResult(0, null, code, result);
                    }
                });
            }
        });
    }

    /** The understood command that the slots describe; client apps send the same fields as the service. */
    static SemanticResult parseSlots(String slots) throws JSONException {
        JSONObject json = new JSONObject(slots);
        SemanticResult result = new SemanticResult();
        result.intent = json.optString("intent", null);
        result.text = json.optString("text", null);
        result.reply = json.optString("reply", null);
        result.data = json.opt("data");
        return result;
    }
}
