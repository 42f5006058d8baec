package com.zaltatro.common.useraccount.utils;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.useraccount.MobileEncryptor;
import com.zaltatro.common.useraccount.entity.AccountCheckResult;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DisplayUtils;

import org.json.JSONObject;

import java.util.Map;

import c.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Asks the account server which accounts a phone number holds, proven by the code texted to it
 * (setting get_accounts_by_mobile_url). Runs in the background and answers on the main thread;
 * a cancelled query answers nothing.
 */
public class AccountQueryTask {
    static final ConfigKey ACCOUNTS_BY_MOBILE_URL = new ConfigKey("get_accounts_by_mobile_url");

    interface AccountQueryService {
        @POST
        c.Call<String> query(@QueryMap Map<String, String> params, @Body String body);
    }

    /** Hears the server's answer, or that the query got none (no network, no answer). */
    public interface Callback {
        void onResult(AccountCheckResult result);

        void onError(Throwable e);
    }

    /** The same callback under the name the app's other screens use. */
    public interface QueryCallback extends Callback {
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;

    public void query(final String mobile, final String code, final Callback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AccountCheckResult result = null;
                Throwable error = null;
                try {
                    JSONObject body = new JSONObject();
                    body.put("mobile", MobileEncryptor.encrypt(mobile));
                    body.put("code", code);
                    String text = body.toString();
                    Map<String, String> params = ApiParams.create().putCommonParams().getParams();
                    params.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), params, text));
                    AccountQueryService service = new Retrofit.Builder().b("ACCOUNTS_BY_MOBILE")
                            .a(NetworkUtils.getKeyValuesOrDefault(ACCOUNTS_BY_MOBILE_URL,
                                    "https://login.user.example/v1/get_accounts_by_mobile"))
                            .build().create(AccountQueryService.class);
                    String answer = service.query(params, text).execute().body();
                    if (answer != null) {
                        result = AccountCheckResult.parse(answer);
                    }
                } catch (Exception e) {
                    error = e;
                }
                deliver(callback, result, error);
            }
        });
    }

    private void deliver(final Callback callback, final AccountCheckResult result, final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled || callback == null) {
                    return;
                }
                if (result == null) {
                    callback.onError(error);
                } else {
                    callback.onResult(result);
                }
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }
}
