package com.zaltatro.framework.service.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.android.appwidget.MusicNotificationBuilder;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.KGNotificationInfo;
import com.zaltatro.common.registry.NotificationRegistry;
import com.zaltatro.framework.player.MediaSessionHelper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.io.File;

/**
 * Shows the playback notification. The service hands it each change of the play state
 * (updateNotification, by source: 1 the main player, 2 the FM player, 3 kuqun) and the registry
 * hands it refreshed notification info. State 1 is playing (the notification is kept in the
 * foreground), 0 paused (it stays, no longer in the foreground) and -1 stopped (it goes).
 * Between stop() and start() no update is shown. The notification is MusicNotificationBuilder's
 * media-style one, with the buttons that reach the command service and the media session's token.
 */
public class NotificationController implements NotificationRegistry.NotificationListener {

    public static final int NOTIFICATION_ID = 1001;

    private static final NotificationController instance = new NotificationController();

    private Context context;
    private volatile boolean running;
    private int lastState = Integer.MIN_VALUE;
    private int lastSource = 1;
    private String imagePath;
    private NotificationHelper.ViewBuilder builder;
    private int lastId = NOTIFICATION_ID;

    public static NotificationController getInstance() {
        return instance;
    }

    public void init() {
        context = KGCommonApplication.getContext();
        builder = new MusicNotificationBuilder(context);
        NotificationChannels.createChannel(context, NotificationChannels.PLAY, false);
        running = true;
    }

    public void release() {
        running = false;
        NotificationRegistry.unregister(this);
        cancel();
    }

    /** Lets updates show again after stop(). */
    public void start() {
        running = context != null;
    }

    /** Removes the notification; updates are ignored until start(). */
    public void stop() {
        running = false;
        cancel();
    }

    public void updateNotification(int source, int state) {
        lastSource = source;
        KGNotificationInfo info = new KGNotificationInfo();
        info.setState(state);
        show(info, true);
    }

    /** Shows imagePath (the avatar) as the notification's picture; kind 1 is a live show, 2 a song. */
    public void updateNotification(int source, int kind, String imagePath) {
        lastSource = source;
        this.imagePath = imagePath;
        KGNotificationInfo info = new KGNotificationInfo();
        info.setState(lastState == Integer.MIN_VALUE ? 0 : lastState);
        info.setImagePath(imagePath);
        info.setSubtitle(kind == 1 ? context.getString(R.string.notification_live) : null);
        show(info, true);
    }

    @Override
    public void onNotificationInfo(KGNotificationInfo info, boolean force) throws RemoteException {
        show(info, force);
    }

    private synchronized void show(KGNotificationInfo info, boolean force) {
        if (!running || info == null || (!force && info.getState() == lastState)) {
            return;
        }
        lastState = info.getState();
        if (info.getState() == -1) {
            cancel();
            return;
        }
        String title = info.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = PlaybackServiceUtil.getDisplayName();
        }
        int id = info.getNotificationId() != 0 ? info.getNotificationId() : NOTIFICATION_ID;
        lastId = id;
        String path = info.getImagePath() != null ? info.getImagePath() : imagePath;
        String artist = info.getSubtitle() != null ? info.getSubtitle() : PlaybackServiceUtil.getArtistName();
        MediaSessionHelper.getInstance().update(title, artist, info.getState());
        // the media-style notification: previous (or like), play/pause, next and exit reach the
        // command service; source 2 (the radio) sends its buttons to the radio player
        Notification notification = builder.createMediaNotification(lastSource == 2 ? 2 : 1, path,
                picture(path), title, artist, title, PlaybackServiceUtil.getHashvalue(), false);
        if (info.getState() == 1 && NotificationHelper.getInstance().startForeground(id, notification)) {
            return;
        }
        NotificationHelper.getInstance().stopForeground(false);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.notify(id, notification);
        }
    }

    private static Bitmap picture(String path) {
        return TextUtils.isEmpty(path) || !new File(path).isFile() ? null : BitmapFactory.decodeFile(path);
    }

    private void cancel() {
        lastState = Integer.MIN_VALUE;
        NotificationHelper.getInstance().stopForeground(true);
        if (context != null) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancel(NOTIFICATION_ID);
                if (lastId != NOTIFICATION_ID) {
                    nm.cancel(lastId);
                }
            }
        }
    }
}
