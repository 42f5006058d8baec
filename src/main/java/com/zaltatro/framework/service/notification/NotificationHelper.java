package com.zaltatro.framework.service.notification;

import android.app.Notification;
import android.app.Service;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.zaltatro.common.entity.KGNotificationInfo;

/**
 * Holds the Android service of the support process (SupportService), on which the playback
 * notification is shown as a foreground notification.
 */
public class NotificationHelper {

    /**
     * Makes the playback notification's views and its media-style notification from the playing
     * song (notificationCode 1 a song, 2 the radio), keeping whether it last had album art.
     */
    public interface ViewBuilder {
        RemoteViews createInfoRemoteViews(KGNotificationInfo info, boolean playing, boolean normal);

        RemoteViews createContentRemoteViews(KGNotificationInfo info, boolean playing, boolean normal);

        RemoteViews[] createRemoteViews(int notificationCode, String artPath, Bitmap bitmap, String classicTrackName,
                String classicSongName, String bigTrackName, String hash, Boolean isFav);

        RemoteViews createBigRemoteViews(int notificationCode, String artPath, Bitmap bitmap, String classicTrackName,
                String classicSongName, String bigTrackName, String hash, Boolean isFav);

        RemoteViews createSimpleRemoteViews(int notificationCode, String artPath, Bitmap bitmap, String classicTrackName);

        Notification createMediaNotification(int notificationCode, String artPath, Bitmap bitmap, String classicTrackName,
                String classicSongName, String bigTrackName, String hash, Boolean isFav);

        boolean hasAlbumArt();

        boolean isCurrentArtPath(String artPath);

        void setHasAlbumArt(boolean hasAlbumArt);
    }

    private static final NotificationHelper instance = new NotificationHelper();

    private Service service;

    public static NotificationHelper getInstance() {
        return instance;
    }

    public void attachService(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }

    /** Shows the notification as the foreground notification of the attached service. */
    public boolean startForeground(int id, Notification notification) {
        Service s = service;
        if (s == null) {
            return false;
        }
        s.startForeground(id, notification);
        return true;
    }

    public void stopForeground(boolean removeNotification) {
        Service s = service;
        if (s != null) {
            s.stopForeground(removeNotification);
        }
    }
}
