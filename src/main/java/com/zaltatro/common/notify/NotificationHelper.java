package com.zaltatro.common.notify;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.util.Pair;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.follow.MsgStore;
import com.zaltatro.common.notify.listener.NotifBuilder;
import com.zaltatro.common.notify.listener.OnNotifyClickListener;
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

    /** Cancels the notification shown under the tag with the id. */
    public void cancelByTag(int id, String tag) {
        NotificationManager manager = (NotificationManager) KGCommonApplication.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(tag, id);
        }
    }

    /** The extras a notification shown by {@link #show} puts on the intent that its tap opens. */
    static final String EXTRA_CLICK_HANDLER = "notification_click_handler";
    static final String EXTRA_TAG = "notification_tag";
    static final String EXTRA_MESSAGE = "intent_msg_entity";

    /**
     * An intent that a notification's click brought: that notification (extra "notification_id")
     * goes. A notification shown by {@link #show} names the handler of its click, which then gets
     * it (true: the click was handled); otherwise nothing is opened here, the answer is false and
     * the caller goes on with the intent.
     */
    public boolean handleIntent(Activity activity, Intent intent) {
        if (intent == null) {
            return false;
        }
        int id = intent.getIntExtra("notification_id", -1);
        if (id != -1) {
            cancel(id);
        }
        String handlerName = intent.getStringExtra(EXTRA_CLICK_HANDLER);
        if (id == -1 || handlerName == null) {
            return false;
        }
        intent.removeExtra(EXTRA_CLICK_HANDLER);
        try {
            Class<?> handlerClass = Class.forName(handlerName, false, NotificationHelper.class.getClassLoader());
            OnNotifyClickListener handler = handlerClass.asSubclass(OnNotifyClickListener.class).newInstance();
            handler.onNotifyClick(activity, intent.getStringExtra(EXTRA_TAG), id, 0, intent);
            return true;
        } catch (ReflectiveOperationException | ClassCastException e) {
            return false;
        }
    }

    /**
     * Shows a notification that builderClass makes from title and content, under id; tapping it
     * opens the app's main screen, whose {@link #handleIntent} hands the click to clickClass with
     * tag and message (the message as the extra "intent_msg_entity", when there is one). Nothing
     * shows while the app's notifications are turned off.
     */
    public void show(Class<? extends NotifBuilder> builderClass, Class<? extends OnNotifyClickListener> clickClass,
                     int id, String title, String content, String tag, Parcelable message) {
        Context context = KGCommonApplication.getContext();
        if (context == null || !SettingPrefs.getInstance().getBooleanSetting("notification_enabled", true)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (manager == null || launch == null) {
            return;
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        launch.putExtra("notification_id", id);
        launch.putExtra(EXTRA_CLICK_HANDLER, clickClass.getName());
        launch.putExtra(EXTRA_TAG, tag);
        if (message != null) {
            launch.putExtra(EXTRA_MESSAGE, message);
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent tap = PendingIntent.getActivity(context, id, launch, flags);
        Notification notification;
        try {
            notification = builderClass.newInstance().build(context, title, content, tap);
        } catch (ReflectiveOperationException e) {
            return;
        }
        manager.notify(id, notification);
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
