package com.zaltatro.android.voicehelper.api;

import com.zaltatro.android.voicehelper.api.model.Result;
import com.zaltatro.android.voicehelper.model.SemanticResult;
import com.zaltatro.android.voicehelper.model.ThirdAuth;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;

/**
 * The voice services that other apps reach through the app's open interface: the check of a
 * calling app (its id, version, time and signature), and the understanding of its words into a
 * command. Answers are {"status":1,"error_code":0,"error":...,"data":{...}}.
 */
public class SemanticApi {
    static final ConfigKey AUTH_URL = new ConfigKey("voice_third_auth_url");
    static final ConfigKey QUERY_URL = new ConfigKey("voice_semantic_query_url");
    private static final String DEFAULT_AUTH_URL = "https://voice.service.example/v1/third/auth";
    private static final String DEFAULT_QUERY_URL = "https://voice.service.example/v1/semantic/query";

    private static final SemanticApi INSTANCE = new SemanticApi();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    public static SemanticApi getInstance() {
        return INSTANCE;
    }

    private SemanticApi() {
    }

    /**
     * Has the service check the calling app; the answer's status is 1 only for an app it knows
     * whose signature holds. Fails (onError) when the service can't be reached.
     */
    public Observable<Result<Object>> authVoice(final ThirdAuth auth) {
        return rx.Observable.fromCallable(new Callable<Result<Object>>() {
            @Override
            public Result<Object> call() throws Exception {
                JSONObject answer = post(NetworkUtils.getConfigOrDefault(AUTH_URL, DEFAULT_AUTH_URL), authForm(auth));
                return new Result<Object>(answer.optInt("status"), answer.optInt("error_code"),
                        answer.optString("error", null), answer.opt("data"));
            }
        });
    }

    /**
     * What the service understood of the words (query) that the calling app (client) passed on.
     * Blocking. A failed request gives a result with a non-zero error code and its message.
     */
    public SemanticResult query(String query, String clientName, ThirdAuth auth) {
        SemanticResult result = new SemanticResult();
        try {
            FormBody.Builder form = authForm(auth).add("query", query == null ? "" : query)
                    .add("client", clientName == null ? "" : clientName);
            JSONObject answer = post(NetworkUtils.getConfigOrDefault(QUERY_URL, DEFAULT_QUERY_URL), form);
            result.errorCode = answer.optInt("status") == 1 ? answer.optInt("error_code") : Math.max(1, answer.optInt("error_code"));
            result.errorMessage = answer.optString("error", null);
            JSONObject data = answer.optJSONObject("data");
            if (data != null) {
                result.text = data.optString("text", query);
                result.intent = data.optString("intent", null);
                result.reply = data.optString("reply", null);
                result.data = data.opt("data");
            }
        } catch (IOException | JSONException e) {
            result.errorCode = 1;
            result.errorMessage = e.getMessage();
        }
        return result;
    }

    private static FormBody.Builder authForm(ThirdAuth auth) {
        return new FormBody.Builder()
                .add("clientid", auth.getClientid() == null ? "" : auth.getClientid())
                .add("clientver", auth.getClientver() == null ? "" : auth.getClientver())
                .add("clienttime", String.valueOf(auth.getClienttime()))
                .add("signature", auth.getSignature() == null ? "" : auth.getSignature());
    }

    private JSONObject post(String url, FormBody.Builder form) throws IOException, JSONException {
        Request request = new Request.Builder().url(url).post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("voice service answered " + response.code());
            }
            return new JSONObject(response.body().string());
        }
    }
}
