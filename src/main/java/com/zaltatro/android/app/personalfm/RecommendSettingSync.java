package com.zaltatro.android.app.personalfm;

import android.text.TextUtils;

import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a song that was added to or taken from the recommendation settings (its hash, name, singer
 * and lock state) to the recommendation server, in the background. The address is the setting
 * personalfm.recommend_setting_sync_url; unset (the default), nothing is sent.
 */
public class RecommendSettingSync {
    static final ConfigKey SYNC_URL = new ConfigKey("personalfm.recommend_setting_sync_url");
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void sync(final ItemContracts.RecommendSettingSongCommonItem item) {
        final String url = ConfigManager.getInstance().getString(SYNC_URL);
        if (item == null || TextUtils.isEmpty(url)) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("hash", item.getSongHash());
                    body.put("name", item.getSongName() == null ? "" : item.getSongName());
                    body.put("singer", item.getSingerName() == null ? "" : item.getSingerName());
                    body.put("lock", item.isLock() ? 1 : 0);
                    Request request = new Request.Builder().url(url)
                            .post(RequestBody.create(JSON, body.toString())).build();
                    Response response = CLIENT.newCall(request).execute();
                    response.close();
                } catch (Exception e) {
                    DebugLog.e(e);
                }
            }
        });
    }
}
