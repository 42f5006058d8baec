/*
 * Full-screen mask whose closing is gated by one tap counter shared between content taps and every
 * dismiss() call. The first request is always blocked and reported through onFirstTap. The second
 * is blocked with onHint only while the popup is showing. Later requests close it unless the
 * listener's canDismiss() returns false. When a request is allowed, the window closes and
 * onDismissed fires.
 */
package com.zaltatro.android.download.guide;

import android.content.Context;
import android.view.View;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

/**
 * 按点击次数决定是否消失的遮罩弹窗
 */
public class ClickDismissPopup extends BasePopupWindow {

    private ClickDismissListener listener;
    private int tapCount;

    public ClickDismissPopup(Context context, ClickDismissListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void initView() {
        super.initView();

        // Replaces the click listener set by the base class, so taps go through the counter
        // instead of closing straight away.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable t) {
                }
                dismissOnClick(view);
            }

            public void dismissOnClick(View view) {
                // A tap counts and notifies, and closes the popup only when the counter allows it.
                if (!handleDismissTap()) {
                    // Uses the super dismissal path directly; going through dismiss() would run
                    // handleDismissTap a second time and count one tap twice.
                    dismissWithCallback(true);
                }
            }
        });
    }

    @Override
    int layoutId() {
        return R.layout.apq;
    }

    /**
     * 处理一次消失请求，按累计次数通知回调
     * 第一次:回调onFirstTap
     * 第二次:仍在显示时回调onHint
     * 之后:由canDismiss决定
     *
     * @return 是否拦截本次消失
     */
    private boolean handleDismissTap() {
        // The counter is never reset, so it keeps counting over the popup's whole lifetime.
        tapCount++;
        if (tapCount == 1) {
            if (null != listener) {
                listener.onFirstTap();
            }
            return true;
        } else if (tapCount == 2) {
            if (isShowing()) {
                if (null != listener) {
                    listener.onHint();
                }
                return true;
            }
        } else {
            if (null != listener) {
                return !listener.canDismiss();
            }

        }
        // Reached on a second request while not showing, or from the third request on when no
        // listener is set; either way the dismissal goes ahead.
        return false;
    }

    @Override
    public void dismiss() {
        if (!handleDismissTap()) {
            super.dismiss();
            if (listener != null) {
                listener.onDismissed();
            }
        }
    }

    public void dismissWithCallback(boolean callback) {
        if (callback) {
            super.dismiss();
            if (listener != null) {
                listener.onDismissed();
            }
        } else {
            dismiss();
        }
    }

    /**
     * With false the mask lets touches through to the page below it; true (the default) keeps
     * catching them. Applies to a showing popup at once.
     */
    public void setInterceptTouch(boolean intercept) {
        setTouchable(intercept);
        if (isShowing()) {
            update();
        }
    }

    // 消失过程回调
    public interface ClickDismissListener {
        void onDismissed(); // 遮罩层消失回调

        void onFirstTap(); // 第一次点击

        void onHint(); // 第二次点击且仍在显示

        boolean canDismiss();// 判断当前消失条件

    }
}
