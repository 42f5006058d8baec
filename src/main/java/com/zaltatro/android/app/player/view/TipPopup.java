/*
 * Shows a short tip bubble in a PopupWindow that dismisses itself after durationMs. Building a
 * popup posts message 1 to a main-looper handler, which calls scheduleDismiss. That posts message
 * 2 after 2500 ms, and message 2 calls dismiss unless the activity is finishing. dismiss drops the
 * window, so the next show inflates a fresh content view. Style 0 gives a near-full-width bubble
 * with an optional subtitle and a skin-tinted background, and style 1 gives a wrap-content bubble
 * with only a title.
 */
package com.zaltatro.android.app.player.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DensityUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import java.lang.ref.WeakReference;

/**
 * 气泡
 */

public class TipPopup {
    private int style = 0;
    private Activity activity;
    private PopupWindow popupWindow;
    protected DismissHandler handler;
    private LayoutInflater inflater;
    private View contentView;
    private TextView titleView;
    private TextView subtitleView;
    private int width;
    private long durationMs = 2500L;

    public TipPopup(Activity activity, int i) {
        this.activity = activity;
        style = i;
        // The handler is bound to the main looper whatever thread builds the popup, so dismissal
        // runs on the UI thread.
        handler = new DismissHandler(Looper.getMainLooper(),this,activity);
    }

    /**
     * Removing any pending message 2 first keeps at most one dismiss timer, so each call restarts
     * the full countdown instead of adding another.
     */
    public void scheduleDismiss() {
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, durationMs);
    }

    private void buildPopup(Context context, String title, String subtitle) {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }

        // contentView is inflated only while no window exists, so repeated shows of a live popup
        // reuse it and only replace the title.
        if (popupWindow == null) {
            contentView = inflater.inflate(R.layout.ckb, null);
        }
        // Screen width minus a 10 dp margin on each side. For a 1080 px screen at density 3 that
        // is 1080 - 30 * 2 = 1020 px. Only style 0 uses this width.
        width = (DisplayUtils.getScreenSize(context)[0] - DensityUtil.dip2px(context, 10) * 2);
        titleView = contentView.findViewById(R.id.dww);
        titleView.setText(title);
        subtitleView = contentView.findViewById(R.id.dwt);
        // The subtitle is applied only when the window is first created, so a later call on a live
        // popup changes the title alone.
        if (popupWindow == null) {
            if (style == 0) {
                if (StringUtils.isEmpty(subtitle)) {
                    subtitleView.setVisibility(View.GONE);
                } else {
                    subtitleView.setText(subtitle);
                    subtitleView.setVisibility(View.VISIBLE);
                }
                popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else if (style == 1) {
                subtitleView.setVisibility(View.GONE);
                popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            applyBackground();
        }

        // The timer is started through the handler, and the removal stops a quick series of shows
        // from queueing several start messages.
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    /**
     * Clears both pending messages first so a queued timer cannot fire after an explicit dismiss.
     * The window is released only if it is showing.
     */
    public void dismiss() {
        handler.removeMessages(1);
        handler.removeMessages(2);
        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
                DebugLog.printException(e);
            }
            popupWindow = null;
        }
    }

    public boolean isShowing(){
        return popupWindow!=null && popupWindow.isShowing();
    }

    /**
     * Passes an empty subtitle, which style 0 treats as absent and hides.
     */
    public void show(Context context, View parent, int gravity, int x, int y, String title) {
        buildPopup(context, title, "");
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void showWithSubtitle(Context context, View parent, int gravity, int x, int y, String title, String subtitle) {
        buildPopup(context, title, subtitle);
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Needs a prior show, because titleView is only looked up while building.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }


    public void setTitleAndSubtitle(String title, String subtitle) {
        titleView.setText(title);
        subtitleView.setText(subtitle);
    }

    /**
     * On SDK 23 and later the content view's FrameLayout params are set to 300 px wide and
     * centered at the bottom. Earlier versions resize the window itself to wrap content. Nothing
     * happens before the first show.
     */
    public void updateWidth() {
        if (popupWindow != null) {
            if (DisplayUtils.getSdkVersion() >= 23) {
                if (contentView != null) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                    params.width = 300;
                    params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
                }
            } else {
                popupWindow.update(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * 气泡
     */
    public void applyBackground() {
        if (style == 0) {
            Drawable drawable = activity.getResources().getDrawable(R.drawable.auf);
            SkinManager2.getInstance();
            drawable.setColorFilter(SkinManager2.createColorFilter(SkinManager2.getInstance().getColor("skin_common_widget",
                    R.color.skin_common_widget)));
            if (contentView != null) {
                contentView.findViewById(R.id.dws).setBackgroundDrawable(drawable);
            }
        } else if (style == 1) {
            if (contentView != null) {
                contentView.findViewById(R.id.dws).setBackgroundResource(R.drawable.aue);
            }
        }

    }


    /**
     * Holds the popup through a WeakReference, so a pending message does not keep the TipPopup
     * alive. Once it is collected, messages are ignored.
     */
    static class DismissHandler extends SafeHandler {

        private final WeakReference<TipPopup> popupRef;
        private Activity activity;

        public DismissHandler(Looper looper, TipPopup classToProtect, Activity activity) {
            super(looper);
            popupRef = new WeakReference<>(classToProtect);
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            TipPopup tipPopup = popupRef.get();
            if(tipPopup == null){
                return;
            }
            switch (msg.what) {
                case 1:
                    tipPopup.scheduleDismiss();
                    break;
                case 2:
                    // While the activity is finishing the popup is left as it is and no further
                    // timer is posted.
                    if (activity != null && !activity.isFinishing()) {
                        tipPopup.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }


}
