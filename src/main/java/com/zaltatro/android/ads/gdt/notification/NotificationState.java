/*
 * Mutable per-download snapshot that DownloadNotifier reads: notification id, percent, text, logo
 * bitmap and the intent used on tap. create fills it from an Info and returns at once, while Glide
 * delivers the logo into the icon field later.
 */
package com.zaltatro.android.ads.gdt.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.ads.gdt.bean.Info;
import com.zaltatro.common.app.KGCommonApplication;

/**
 * 通知栏
 */
public class NotificationState {

    // 等待
    public static int STATE_WAITING = 0x52E;
    public static int STATE_DONE = 0x52F;

    public int state;
    public int progress;
    public String text;
    public Bitmap icon;
    public Intent intent;

    public static NotificationState create(final Info info) {
        NotificationState state = new NotificationState();
        // With a null Info the fields keep their defaults: id 0, progress 0, and null text, icon
        // and intent.
        if (info == null) return state;
        state.state = STATE_WAITING;
        state.text = "等待中:" + info.getAppName();
        state.progress = 0;

        Context context = KGCommonApplication.getContext();
        //加载icon
        com.bumptech.glide.Glide.with(context).load(info.getLogoUrl()).asBitmap().into(new SimpleTarget(){
            @Override
            public void onResourceReady(Object resource, GlideAnimation animation) {
                setIcon((Bitmap) resource, animation);
            }

            public void setIcon(Bitmap res, GlideAnimation<? super Bitmap> glideAnimation) {
                state.icon = res;
            }
        });

        // Targets GdtNotificationActivity with the APK URL as its extra. NEW_TASK is needed
        // because the intent is started through a PendingIntent built on the application context,
        // outside any activity task.
        Intent intent = new Intent(context, GdtNotificationActivity.class);
        intent.putExtra(GdtNotificationActivity.EXTRA_DOWN_URL, info.getApkUrl());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        state.intent = intent;

        return state;
    }
}
