package com.zaltatro.android.app.dialog.popup;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.common.msgcenter.entity.MsgEntity;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Shows a message of the message centre over the main screen as it arrives: a fresh chat message,
 * or an advertisement message. The text is the message body's "content" (else "title", else
 * "msg"); a message without text shows nothing.
 */
public class MsgPopupManager {
    private static MsgPopupManager instance;

    private WeakReference<? extends Activity> activity;

    private MsgPopupManager(WeakReference<? extends Activity> activity) {
        this.activity = activity;
    }

    public static synchronized MsgPopupManager getInstance(WeakReference<? extends Activity> activity) {
        if (instance == null) {
            instance = new MsgPopupManager(activity);
        } else if (activity != null) {
            instance.activity = activity;
        }
        return instance;
    }

    public void showChatPopup(MsgEntity msg) {
        show(msg);
    }

    public void showAdPopup(MsgEntity msg) {
        show(msg);
    }

    static String textOf(MsgEntity msg) {
        if (msg == null || TextUtils.isEmpty(msg.message)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(msg.message);
            for (String key : new String[]{"content", "title", "msg"}) {
                String text = json.optString(key);
                if (!TextUtils.isEmpty(text)) {
                    return text;
                }
            }
        } catch (JSONException e) {
            // a body that is not JSON has no popup text
        }
        return null;
    }

    private void show(MsgEntity msg) {
        final String text = textOf(msg);
        final Activity host = activity == null ? null : activity.get();
        if (text == null || host == null || host.isFinishing()) {
            return;
        }
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(host, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
