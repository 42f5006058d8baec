package com.zaltatro.common.notify;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.follow.MsgStore;
import com.zaltatro.common.preferences.SettingPrefs;
import com.zaltatro.common.push.PushManager;

import java.util.List;

/** The app's notifications, by their ids. */
public class NotificationHelper {
    private static final NotificationHelper INSTANCE = new NotificationHelper();

    public static NotificationHelper getInstance() {
        return INSTANCE;
    }

    public void cancel(int id) {
        NotificationManager manager = (NotificationManager) KGCommonApplication.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }

    /**
     * An intent that a notification's click brought: that notification (extra "notification_id")
     * goes. Nothing is opened here, so the answer is false and the caller goes on with the intent.
     */
    public boolean handleIntent(Activity activity, Intent intent) {
        if (intent != null) {
            int id = intent.getIntExtra("notification_id", -1);
            if (id != -1) {
                cancel(id);
            }
        }
        return false;
    }

    /** Whether the app shows notifications; turned off, the ones up go. done runs after, when given. */
    public void setEnabled(boolean enabled, Runnable done) {
        SettingPrefs.getInstance().setNotificationEnabled(enabled);
        if (!enabled) {
            NotificationManager manager = (NotificationManager) KGCommonApplication.getContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancelAll();
            }
        }
        if (done != null) {
            done.run();
        }
    }

    /** Whether pushed messages come in: the push channels start or stop with it. */
    public void setPushEnabled(boolean enabled) {
        SettingPrefs.getInstance().setPushEnabled(enabled);
        if (enabled) {
            PushManager.init(KGCommonApplication.getContext());
        } else {
            PushManager.release();
        }
    }

    /** Whether pushed notifications ring; done runs after, when given. */
    public void setSoundEnabled(boolean enabled, Runnable done) {
        SettingPrefs.getInstance().setPushSoundEnabled(enabled);
        if (done != null) {
            done.run();
        }
    }

    /** Whether pushed notifications vibrate. */
    public void setVibrationEnabled(boolean enabled) {
        SettingPrefs.getInstance().putBooleanSetting("push_vibration_enabled", enabled);
    }

    /**
     * The signed-in user's unread messages, summed over the message centre's tags; needSys counts
     * the system tags too. Read from the store here, in the process that holds it.
     */
    public int countUnread(boolean needSys) {
        List<Pair<MsgEntity, Integer>> pairs = MsgStore.getUnreadPairs(UserPrefs.getValidUserId(), needSys, true);
        int count = 0;
        if (pairs != null) {
            for (Pair<MsgEntity, Integer> pair : pairs) {
                if (pair.second != null && pair.second > 0) {
                    count += pair.second;
                }
            }
        }
        return count;
    }

    /**
     * Brings this process in line with the stored switches after another screen changed them: with
     * notifications off the ones up go, and the push channels start or stop as the push switch says.
     */
    public void refreshSettings() {
        if (!SettingPrefs.getInstance().getBooleanSetting("notification_enabled", true)) {
            NotificationManager manager = (NotificationManager) KGCommonApplication.getContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancelAll();
            }
        }
        if (UserPrefs.isPushSwitchEnabled()) {
            PushManager.init(KGCommonApplication.getContext());
        } else {
            PushManager.release();
        }
    }
}
