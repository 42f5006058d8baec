package com.zaltatro.android.audiobook.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The long-audio (audiobook) addresses and switches of the app's configuration. {@link #init()}
 * reads what the configuration holds now, {@link #loadCache()} fills the gaps from the values kept
 * at the last run, and {@link #refresh()} takes the configuration again once it was updated at
 * start, and keeps it for the next run.
 */
public class AudioBookConfig {

    private static final String PREFS = "audiobook_config";
    private static final ConfigKey[] KEYS = {
            AppConstants.AUDIOBOOK_CREATE_ORDER_URL, AppConstants.AUDIOBOOK_GOODS_URL,
            AppConstants.AUDIOBOOK_IS_KUBI_AUTO_PAY_URL, AppConstants.AUDIOBOOK_LISTEN_URL,
            AppConstants.AUDIOBOOK_PARTITIONS_URL, AppConstants.AUDIOBOOK_SELECT_LIST_PAY_INFO_URL,
            AppConstants.AUDIOBOOK_SET_AUTO_PAY_URL, AppConstants.AUDIOBOOK_SHORTCUT_SWITCH,
            AppConstants.AUDIOBOOK_WHOLE_PRICE_URL, AppConstants.AUDIOBOOK_YUEKU_URL};

    private static final Map<String, String> values = new HashMap<>();

    public static synchronized void init() {
        for (ConfigKey key : KEYS) {
            String value = ConfigManager.getInstance().getString(key, "");
            if (value != null && value.length() > 0) {
                values.put(key.getKey(), value);
            }
        }
    }

    public static synchronized void loadCache() {
        SharedPreferences prefs = prefs();
        for (ConfigKey key : KEYS) {
            if (!values.containsKey(key.getKey())) {
                String cached = prefs.getString(key.getKey(), null);
                if (cached != null) {
                    values.put(key.getKey(), cached);
                }
            }
        }
    }

    public static synchronized void refresh() {
        init();
        SharedPreferences.Editor editor = prefs().edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    /** The value of {@code key}, or {@code defValue} when neither the configuration nor the cache has it. */
    public static synchronized String get(ConfigKey key, String defValue) {
        String value = values.get(key.getKey());
        return value == null ? defValue : value;
    }

    private static SharedPreferences prefs() {
        return KGCommonApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
