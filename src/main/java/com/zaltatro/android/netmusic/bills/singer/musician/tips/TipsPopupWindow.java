/*
 * Shows a full-width tip banner at the top of the window that closes itself after five seconds.
 * initView inflates the layout, pushes its top part below the status bar, and sends taps on the
 * whole content and on the confirm text to one handler. Any tap logs the click, opens the musician
 * entry page from the current fragment, calls the optional click listener, then dismisses the
 * banner.
 */
package com.zaltatro.android.netmusic.bills.singer.musician.tips;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.android.netmusic.bills.singer.main.display.SingerPageNavigator;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.ViewUtils;

public class TipsPopupWindow extends PopupWindow implements View.OnClickListener {

    protected View contentView;
    public View.OnClickListener clickListener;

    private View statusBarView;
    private TextView messageView;
    private TextView confirmView;
    private boolean showing = false;
    /**
     * Bound to the main looper, so the delayed dismiss runs on the UI thread.
     */
    private final Handler dismissHandler = new Handler(Looper.getMainLooper());
    private final Runnable autoDismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public TipsPopupWindow(Context context) {
        super();
        initView(context);
    }

    private void initView(Context context) {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(0);

        setTouchable(true);
        // Not focusable, so the popup does not take key focus from the screen beneath it.
        setFocusable(false);
        setOutsideTouchable(false);
        // With clipping off, the popup can sit at 0,0 over the status bar area; the top margin on
        // statusBarView then moves the content below the bar.
        setClippingEnabled(false);

        contentView = LayoutInflater.from(context).inflate(R.layout.b_a, null);

        setContentView(contentView);
        statusBarView = contentView.findViewById(R.id.j89);
        messageView = (TextView) contentView.findViewById(R.id.j8a);
        confirmView = (TextView) contentView.findViewById(R.id.j8b);

        ViewUtils.setMargins(statusBarView, 0, DisplayUtil.getStatusBarHeight(context), 0, 0);

        contentView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    public void setMessage(String text) {
        messageView.setText(text);
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void onConfirmClicked(View v) {
        SingerPageNavigator.openMusicianEnterPage(FragmentLauncher.getCurrentFragment(), "from=tips");
        if (clickListener != null)
            clickListener.onClick(v);
        dismiss();
    }

    /**
     * 显示5秒后自动消失
     */
    public void showAutoDismiss(View anchor) {
        showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
        // Removing any pending dismiss first means each call restarts the five-second timer
        // instead of stacking dismissals.
        dismissHandler.removeCallbacks(autoDismissRunnable);
        dismissHandler.postDelayed(autoDismissRunnable, 5000);
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        onConfirmClicked(v);
    }
}
