package com.zaltatro.framework.service.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.android.remix.R;

/**
 * The app's notification channels (Android 8 and up): "kg_normal" for general notices, "kg_play"
 * for the playback notification, "lockscreen" for the lock screen player and "kg_push" for
 * pushed messages. A channel is made when it is first needed.
 */
public class NotificationChannels {

    public static final String NORMAL = "kg_normal";
    public static final String PLAY = "kg_play";
    public static final String LOCKSCREEN = "lockscreen";
    public static final String PUSH = "kg_push";

    private static NotificationManager manager(Context context) {
        Context c = context != null ? context : KGCommonApplication.getContext();
        return c == null ? null : (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The channel that the system holds under id, or null when it was not made yet. */
    public static NotificationChannel getChannel(String id) {
        if (Build.VERSION.SDK_INT < 26) {
            return null;
        }
        NotificationManager nm = manager(null);
        return nm == null ? null : nm.getNotificationChannel(id);
    }

    /** Makes the channel id; important ones alert (sound, heads-up), the others stay quiet. */
    public static void createChannel(Context context, String id, boolean important) {
        NotificationManager nm = manager(context);
        if (Build.VERSION.SDK_INT < 26 || nm == null || TextUtils.isEmpty(id)) {
            return;
        }
        Context c = context != null ? context : KGCommonApplication.getContext();
        int importance = important ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel(id, c.getString(nameOf(id)), importance);
        if (PLAY.equals(id) || LOCKSCREEN.equals(id)) {
            channel.setSound(null, null);
            channel.enableVibration(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        }
        nm.createNotificationChannel(channel);
    }

    public static void createSystemPushChannel(Context context) {
        createChannel(context, PUSH, true);
    }

    /** Makes the channel that the notification names, when the system does not know it yet. */
    public static void ensureChannel(Context context, Notification notification) {
        if (Build.VERSION.SDK_INT < 26 || notification == null) {
            return;
        }
        String id = notification.getChannelId();
        if (!TextUtils.isEmpty(id) && getChannel(id) == null) {
            createChannel(context, id, !PLAY.equals(id) && !NORMAL.equals(id));
        }
    }

    private static int nameOf(String id) {
        if (PLAY.equals(id)) {
            return R.string.notification_channel_play;
        }
        if (LOCKSCREEN.equals(id)) {
            return R.string.notification_channel_lockscreen;
        }
        if (PUSH.equals(id)) {
            return R.string.notification_channel_push;
        }
        return R.string.notification_channel_normal;
    }
}
