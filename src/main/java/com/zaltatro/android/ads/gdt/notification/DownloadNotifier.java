/*
 * Shows download progress in one shared system notification. The constructor builds a single
 * Notification on channel "kg_normal". Each showNotification call then changes that same object:
 * it gets a fresh RemoteViews layout filled from a NotificationState, a PendingIntent from the
 * state's intent and the no-clear flag, and is posted under the id in state.state.
 * cancelNotification removes a posted notification by that same id.
 */
package com.zaltatro.android.ads.gdt.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.service.notification.NotificationChannels;

/**
 * 负责显示下载进度及相关事件
 */
public class DownloadNotifier {
    private Context context;
    private NotificationManager notificationManager;
    /**
     * Built once and reused by every show call, so fields set on one call (flags, icon,
     * contentIntent) carry over to the next.
     */
    private Notification notification;

    public DownloadNotifier() {
        this.context = KGCommonApplication.getContext();
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        this.notification = new NotificationCompat.Builder(
                context, "kg_normal")
                .setSmallIcon(R.drawable.b5f)
                .setWhen(System.currentTimeMillis()).build();
    }

    public void cancelNotification(int notificationId) {

        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }

    public void showNotification(
            NotificationState state) {
        notification.icon = R.drawable.b5f;
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.x8);
        notification.contentView = views;
        notification.contentView.setTextViewText(R.id.e21, state.progress + "%");
        notification.contentView.setTextViewText(R.id.a6z, state.text);

        // FLAG_CANCEL_CURRENT discards any existing matching PendingIntent, so the extras now in
        // state.intent, such as the download URL, are the ones delivered on tap.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, state.intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        notification.contentIntent = contentIntent;

        // 通知不可消除
        notification.flags |= Notification.FLAG_NO_CLEAR;

        // 更新进度条
        updateRemoteViews(true, state);
        // If channel setup or posting throws, the exception is only printed and this update is not
        // shown.
        try {
            NotificationChannels.ensureChannel(context, notification);
            notificationManager.notify(state.state, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses a bundled image while state.icon is still null, for example before the asynchronous
     * logo load finishes. The bar is determinate with a max of 100, so a state.progress of 42
     * fills 42% of it. showNotification passes true, so the bar and percent text are visible.
     */
    private void updateRemoteViews(boolean progressVisibility, NotificationState state) {
        if (state.icon == null) {
            notification.contentView.setImageViewResource(R.id.c99, R.drawable.b5g);
        } else {
            notification.contentView.setImageViewBitmap(R.id.c99, state.icon);
        }
        notification.contentView.setTextColor(R.id.a6z, context.getResources().getColor(R.color.zg));
        notification.contentView.setTextColor(R.id.dy0, context.getResources().getColor(R.color.zg));
        notification.contentView.setTextColor(R.id.e21, context.getResources().getColor(R.color.zg));
        notification.contentView.setProgressBar(R.id.f0k, 100, state.progress, false);
        notification.contentView.setViewVisibility(R.id.f0k, progressVisibility ? View.VISIBLE : View.GONE);
        notification.contentView.setViewVisibility(R.id.f0l, View.GONE);
        notification.contentView.setViewVisibility(R.id.e21, progressVisibility ? View.VISIBLE : View.GONE);
        // Runs after the assignment in showNotification, so this is the small icon each posted
        // notification ends up with.
        notification.icon = R.drawable.b5g;
    }
}
