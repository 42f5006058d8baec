package com.zaltatro.common.wallet.protocol.balance;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the signed-in user's wallet balance ({"data": {"coin": N}}) from the config's
 * "wallet.balance_url" (none by default: nothing is fetched) and keeps it for getCoin().
 */
public class GetWalletBalanceProtocol {
    public static final ConfigKey BALANCE_URL = new ConfigKey("wallet.balance_url");
    private static final String KEY_COIN = "wallet_balance_coin";

    /** The balance last fetched; 0 before any was. */
    public static long getCoin() {
        return PreferenceManager2.getInstance().getLong(KEY_COIN, 0L);
    }

    public void request(Context context) {
        String base = ConfigManager.getInstance().getString(BALANCE_URL, "");
        HttpUrl url = TextUtils.isEmpty(base) ? null : HttpUrl.parse(base);
        if (url == null) {
            return;
        }
        url = url.newBuilder().addQueryParameter("userid", String.valueOf(UserPrefs.getUserId()))
                .addQueryParameter("token", String.valueOf(UserPrefs.getToken())).build();
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        JSONObject data = new JSONObject(response.body().string()).optJSONObject("data");
                        if (data != null && data.has("coin")) {
                            PreferenceManager2.getInstance().putLong(KEY_COIN, data.optLong("coin"));
                        }
                    }
                } catch (JSONException ignored) {
                } finally {
                    response.close();
                }
            }
        });
    }
}
