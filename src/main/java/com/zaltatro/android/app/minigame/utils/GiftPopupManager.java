/*
 * Shows a top-of-screen popup for a received gift, then dismisses it automatically after two
 * seconds on a main-looper handler and calls the caller's onDismiss. The PopupWindow is static and
 * is discarded on each dismiss, so the next show creates a fresh one. Each show replaces the
 * content and restarts the timer, so a second gift inside two seconds extends the display, and
 * only the latest callback is notified. The showing flag is set by show and cleared only by the
 * timer.
 */
package com.zaltatro.android.app.minigame.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.minigame.gift.data.GiftMessage;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

/**
 * 接收礼物弹出动画
 */

public class GiftPopupManager {

    /**
     * Set to null in dismiss, so the next show builds a new window.
     */
    private static PopupWindow popupWindow;
    /**
     * Display time in milliseconds before dismissRunnable fires.
     */
    private int displayDuration = 2 * 1000;
    private final Handler handler;
    private volatile static GiftPopupManager instance;
    /**
     * Dismisses the window, clears the showing flag, and notifies whichever callback the most
     * recent show stored.
     */
    private final Runnable dismissRunnable;
    private boolean showing = false;
    private GiftPopupManager.Callback callback;

    private GiftPopupManager() {
        // The main looper makes dismissRunnable run on the UI thread, whichever thread calls show.
        handler = new SafeHandler(Looper.getMainLooper());
        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                dismiss();
                showing = false;
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        };
    }

    public boolean isShowing() {
        return showing;
    }

    public static GiftPopupManager getInstance() {
        if (instance == null) {
            synchronized (GiftPopupManager.class) {
                if (instance == null) {
                    instance = new GiftPopupManager();
                }
            }
        }
        return instance;
    }

    public void show(Activity context, GiftMessage giftBean, Callback callback) {
        if (popupWindow == null) {
            popupWindow = new PopupWindow();
        }

        showing = true;
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, two-argument inflate attaches the layout to the throwaway
        // LinearLayout and returns that LinearLayout, so it becomes the content view.
        View popupView = inflater.inflate(R.layout.azt, new LinearLayout(context));
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(com.zaltatro.common.R.style.Fanxing_Popwindow_Top_Anim_Style);
        // Anchored to the activity's decor view, pinned to the top with zero offsets.
        popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.TOP, 0, 0);

        TextView title = popupWindow.getContentView().findViewById(R.id.ckc);
        TextView action = popupWindow.getContentView().findViewById(R.id.ckb);
        ImageView img = popupWindow.getContentView().findViewById(R.id.cka);

        // Example: gift "Rose", nums 3, receiver "Ann", nickname "Bob" gives "Rose 送Ann3个Bob". If
        // getImageUrl equals the current user id, it gives "Rose 送你3个Bob". The title is set only
        // when the name is non-empty, nums is non-zero and the nickname is non-empty; otherwise it
        // keeps the layout's text.
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(giftBean.getGiftName())) {
            sb.append(giftBean.getGiftName());

            if (giftBean.getNums() != 0) {
                if (TextUtils.equals(giftBean.getImageUrl(), String.valueOf(UserPrefs.getValidUserId()))) {
                    sb.append(" 送你");
                    sb.append(giftBean.getNums())
                            .append("个");
                } else if (!TextUtils.isEmpty(giftBean.getReceiverName())) {
                    sb.append(" 送").append(giftBean.getReceiverName())
                            .append(giftBean.getNums())
                            .append("个");
                } else {
                    sb.append(" 送").append(giftBean.getNums())
                            .append("个");
                }
                if (!TextUtils.isEmpty(giftBean.getNickname())) {
                    title.setText(sb.append(giftBean.getNickname()).toString());
                }
            }
        }
        this.callback = callback;
        action.setText("快去看看吧～");
        // Loads getReceiverNameValue into the image, using the same drawable as placeholder and
        // error image.
        com.bumptech.glide.Glide.with(context).load(giftBean.getReceiverNameValue()).placeholder(R.drawable.bi1).error(R.drawable.bi1).into(img);

        // Removing any pending dismiss first makes the two-second timer restart from this show.
        handler.removeCallbacks(dismissRunnable);
        handler.postDelayed(dismissRunnable, displayDuration);
        System.gc();
    }


    private void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        // Clears everything pending on this handler, including dismissRunnable.
        handler.removeCallbacksAndMessages(null);
    }

    public interface Callback {
        void onDismiss();
    }
}
