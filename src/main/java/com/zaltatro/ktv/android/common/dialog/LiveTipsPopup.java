/*
 * Shows a small tip popup below an anchor view and dismisses it automatically after three seconds
 * or when the tip text is tapped. A single instance lives in a static field created by
 * getInstance. dismiss clears that field, so the next getInstance call builds a fresh popup.
 * Tapping the tip records a click, logs an event, and opens the live room list.
 */
package com.zaltatro.ktv.android.common.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.ktv.android.common.helper.FragmentStartHelper;
import com.zaltatro.ktv.statistics.EventTracker;

public class LiveTipsPopup extends PopupWindow implements View.OnClickListener {

    /**
     * Holds the current popup. It is volatile for the double-checked locking in getInstance and is
     * reset to null on every dismiss.
     */
    private static volatile LiveTipsPopup instance;

    private Context context;
    private View contentView;

    /**
     * Runs for 3000 ms and does nothing on each 1000 ms tick. When it finishes, it dismisses
     * whatever instance is current at that moment.
     */
    CountDownTimer dismissTimer = new CountDownTimer(3000L, 1000L) {
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            if (instance != null) {
                instance.dismiss();
            }
        }
    };

    public static LiveTipsPopup getInstance(Context context) {
        if (instance == null) {
            synchronized (LiveTipsPopup.class) {
                if (instance == null) {
                    instance = new LiveTipsPopup(context);
                }
            }
        }
        return instance;
    }

    private LiveTipsPopup(Context context) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.ktvcom_live_tips, null);
        // A background drawable is set explicitly on the popup.
        setBackgroundDrawable(new BitmapDrawable());

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(false);
        setTouchable(true);
        contentView.findViewById(R.id.ktv_tips_text).setOnClickListener(this);
    }


    public void showAt(View anchor) {
        // Does nothing while the content is already on screen, so repeated calls neither stack
        // popups nor restart the timer.
        if (contentView != null && !contentView.isShown()) {
            int yOffset = -DisplayUtil.dip2px(context, 14.0F);
            // Prefer the fun-entrance item inside the anchor; a short item needs a smaller offset
            if (anchor != null && anchor.findViewById(R.id.ktv_main_fun_entrance_item) != null) {
                anchor = anchor.findViewById(R.id.ktv_main_fun_entrance_item);
                if (anchor != null && anchor.getHeight() < DisplayUtil.dip2px(context, 101.0F)) {
                    yOffset = -DisplayUtil.dip2px(context, 3.0F);
                }
            }

            // Covers a null anchor passed in. The popup is then neither shown nor timed.
            if (anchor == null) {
                return;
            }
            // Shifts the popup 18 dp left. The vertical shift is -14 dp by default, or -3 dp over
            // a fun-entrance item shorter than 101 dp.
            showAsDropDown(anchor, -DisplayUtil.dip2px(context, 18.0F), yOffset);
            dismissTimer.start();
        }
    }

    public void onTipsTextClick(View v) {
        // Reacts only to the tip text view, which is the only view this popup registers as a click
        // target.
        if (v.getId() == R.id.ktv_tips_text) {
            EventTracker.onEvent(context, "ktv_homepage_enter_live");
            FragmentStartHelper.startFragment3("LiveRoomListFragment", null);
            if (instance != null) {
                instance.dismiss();
            }
        }
    }


    @Override
    public void dismiss() {
        super.dismiss();
        // Cancelling here stops a pending timer from dismissing a later popup after a manual or
        // click dismiss.
        dismissTimer.cancel();
        if (instance != null) {
            instance = null;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Failures in click tracking are ignored so that navigation still happens.
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        onTipsTextClick(v);
    }
}
