/*
 * Holds the current user's label JSON in two places: in memory as a Bundle inside UserPrefs, and
 * on disk in one key-value file keyed by user id. saveUserLabel replaces both copies. The getters
 * load the file for the current user id on first use. A logout broadcast clears the Bundle and the
 * loaded flag, so the next read loads again. The flag and the Bundle change only under one lock,
 * while the getters test the flag without it and loadLabelsIfNeeded tests it again inside.
 */
package com.zaltatro.common.userinfo.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userinfo.helper.UserLabelUpdateEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.KeyValueStore;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLabelManager {
    private static volatile UserLabelManager instance;

    /**
     * One file holds every user's labels, each stored under the user id written as a decimal
     * string.
     */
    private static final String labelFilePath = KGCommonApplication.getContext()
            .getFilesDir() + File.separator + "user_label";

    private final Object lock = new Object();

    /**
     * Set once the Bundle has been filled by a save or a file load; onLogout resets it.
     */
    private boolean labelsLoaded;

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.zaltatro.android.user_logout".equals(action)) {
                onLogout();

            } else if ("com.zaltatro.android.user_login_success".equals(action)) {

                onLogin();
            }
        }
    };

    /**
     * The receiver is registered on the first getInstance call, so broadcasts sent before then are
     * not seen.
     */
    private UserLabelManager() {

        registerLoginReceiver();
    }

    public static UserLabelManager getInstance() {
        if (instance == null) {
            synchronized (UserLabelManager.class) {
                if (instance == null) {
                    instance = new UserLabelManager();
                }
            }
        }
        return instance;
    }

    public void saveUserLabel(long userId, JSONObject data) {

        synchronized (lock) {
            // Marking the labels loaded first stops a getter that waits on the lock from replacing
            // them with the file copy afterwards.
            labelsLoaded = true;

            if (DebugLog.enabled) {
                DebugLog.info("UserLabelManager", "update");

                // A mismatched user id is only logged in debug builds; the labels are still saved
                // under the given id.
                if (userId != UserPrefs.getValidUserId()) {
                    DebugLog.error("UserLabelManager", "update-userId != CommonEnvManager.getUserID()");
                }
            }

            EventBus.getDefault().post(new UserLabelUpdateEvent());

            // Null data leaves a null Bundle, and saveLabelToFile then writes nothing, so the file
            // keeps its old entry.
            UserPrefs.setBundle(toLabelBundle(data));

            saveLabelToFile(userId, data);
        }
    }

    /**
     * Returns -1 when the label is absent, was not an integer, or any error occurs.
     */
    public int getLabelInt(String label) {
        int labelType = -1;
        try {
            if (!labelsLoaded) {
                loadLabelsIfNeeded();
            }

            Bundle bundle = UserPrefs.getBundle();
            if (bundle != null) {
                labelType = bundle.getInt(label, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (DebugLog.enabled) {
            DebugLog.info("UserLabelManager", "get " + label + ": " + labelType);
        }
        return labelType;
    }

    /**
     * Falls back to "{}" when there is no Bundle or it holds no user_label string.
     */
    public String getUserLabelJson() {
        String label = "{}";
        try {
            if (!labelsLoaded) {
                loadLabelsIfNeeded();
            }

            Bundle bundle = UserPrefs.getBundle();
            if (bundle != null) {
                label = bundle.getString("user_label", "{}");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (DebugLog.enabled) {
            DebugLog.info("UserLabelManager", "getUserLabel : " + label);
        }
        return label;
    }

    public String getUserLabelEncoded() {

        return EncodeUtils.encode(getUserLabelJson());
    }

    /**
     * Joins key:value pairs with commas, so {"vip":1,"lv":3} becomes vip:1,lv:3 before encoding,
     * in JSONObject key order. An empty object gives "" with no encoding.
     */
    public String getUserLabelText() {
        StringBuilder labels = new StringBuilder("");

        String label = getUserLabelJson();

        try {
            JSONObject jsonObject = new JSONObject(label);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                labels.append(key);
                labels.append(":");
                labels.append(jsonObject.get(key));
                labels.append(",");
            }
            if (!TextUtils.isEmpty(labels.toString())) {
                // Removes the comma added after the last pair.
                labels.deleteCharAt(labels.length() - 1);
                return EncodeUtils.encode(labels.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return labels.toString();
    }

    private void loadLabelsIfNeeded() {
        synchronized (lock) {
            if (labelsLoaded) {
                return;
            }
            labelsLoaded = true;

            // A Bundle that is already set is kept and the file is not read.
            if (UserPrefs.getBundle() != null) {
                return;
            }
            // Loads by the current valid user id. A missing or unreadable entry gives a null
            // Bundle, and no further load is tried until the next logout.
            JSONObject data = loadLabelFromFile(UserPrefs.getValidUserId());

            if (DebugLog.enabled) {
                DebugLog.info("UserLabelManager", "init-user: " + UserPrefs.getValidUserId() + "\ndata: " + data);
            }

            UserPrefs.setBundle(toLabelBundle(data));
        }
    }

    /**
     * Stores the whole JSON under "user_label", plus each key whose value getInt can read as an
     * int. A key that getInt rejects throws, and only that key is skipped. Example:
     * {"vip":1,"name":"x"} gives user_label and vip=1 but no name.
     */
    private Bundle toLabelBundle(JSONObject data) {
        if (data == null) {
            return null;
        }

        Bundle bundle = new Bundle();

        try {
            bundle.putString("user_label", data.toString());

            Iterator<String> iterator = data.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    int value = data.getInt(key);
                    bundle.putInt(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bundle;
    }

    private void saveLabelToFile(long userId, JSONObject data) {
        if (data == null) {
            return;
        }

        KeyValueStore.forFile(new File(labelFilePath))
                .put(String.valueOf(userId), data.toString());
        if (DebugLog.enabled) {
            DebugLog.info("UserLabelManager", "save-path: " + labelFilePath + "\njson: " + data.toString());
        }
    }

    private JSONObject loadLabelFromFile(long userId) {
        String data = KeyValueStore.forFile(new File(labelFilePath))
                .get(String.valueOf(userId));

        if (DebugLog.enabled) {
            DebugLog.info("UserLabelManager", "load user: " + userId);
        }

        try {
            if (!TextUtils.isEmpty(data)) {
                return new JSONObject(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    private void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.user_login_success");
        filter.addAction("com.zaltatro.android.user_logout");
        BroadcastHelper.register(loginReceiver, filter);
    }

    private void onLogin() {
        if (DebugLog.enabled) {
            DebugLog.info("UserLabelManager", "onLogin");
        }
    }

    private void onLogout() {
        if (DebugLog.enabled) {
            DebugLog.info("UserLabelManager", "onLogout");
        }
        synchronized (lock) {
            labelsLoaded = false;

            // Clearing the Bundle makes the next getter reload from the file for whichever user id
            // is valid at that moment.
            UserPrefs.setBundle((Bundle) null);
        }
    }

}
