package com.zaltatro.android.ads.gdt.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.bumptech.glide.f.a.c_2;
import com.bumptech.glide.f.b.g_2;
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
        if (info == null) return state;
        state.state = STATE_WAITING;
        state.text = "等待中:" + info.getAppName();
        state.progress = 0;

        Context context = KGCommonApplication.getContext();
        //加载icon
        com.bumptech.glide.g_2.b(context).a(info.getLogoUrl()).j().a(new g_2(){
            @Override
            public void a(Object resource, c_2 animation) {
                setIcon((Bitmap) resource, animation);
            }

            public void setIcon(Bitmap res, c_2<? super Bitmap> glideAnimation) {
                state.icon = res;
            }
        });

        Intent intent = new Intent(context, GdtNotificationActivity.class);
        intent.putExtra(GdtNotificationActivity.EXTRA_DOWN_URL, info.getApkUrl());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        state.intent = intent;

        return state;
    }
}
