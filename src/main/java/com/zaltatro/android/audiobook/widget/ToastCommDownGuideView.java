/*
 * A guide view that centres itself horizontally under an anchor inside a container, and treats any
 * click as a dismissal. Callers set the anchor and container with setAnchor, then call alignCenter
 * once the views are laid out. Clicks go through onClick, which records the click for data
 * collection and then notifies the dismiss listener.
 */
package com.zaltatro.android.audiobook.widget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;

/**
 * Toast的通用向下引导弹框
 */
public class ToastCommDownGuideView extends LinearLayout implements View.OnClickListener {

    private RelativeLayout containerView;
    private TextView textView;
    private View anchorView;
    private OnDismissListener callBack;

    protected ToastCommDownGuideView() {
        super(null);
    }

    public void setTips(int resId) {
        textView.setText(getResources().getText(resId));
    }

    public void setTips(String resId) {
        textView.setText(resId);
    }

    public void setAnchor(View alignView, RelativeLayout containerView) {
        this.anchorView = alignView;
        this.containerView = containerView;
    }

    /**
     * Returns false without moving when no anchor is set or the anchor's screen x is 0. setAnchor
     * must also have set the container. The anchor's centre is measured from the container's left
     * edge, and this view's left is placed half its own width before that centre. That left is
     * then clamped to at least 0 and at most the container width minus this view's width. Example:
     * a container at 0 that is 1000 wide, an anchor at 950 that is 100 wide and a 200-wide view
     * give a centre of 1000 and a left of 900, clamped to 800.
     */
    public boolean alignCenter() {
        if (anchorView == null) {
            return false;
        }
        int[] alignLocation = new int[2];
        int[] containerLocation = new int[2];
        anchorView.getLocationOnScreen(alignLocation);
        containerView.getLocationOnScreen(containerLocation);

        if (alignLocation[0] == 0) {
            return false;
        }

        int gap = alignLocation[0] - containerLocation[0];
        int attachCenter = gap + anchorView.getWidth() / 2;
        int containerWidth = containerView.getWidth();

        int adsViewWidth = getWidth();
        if (DebugLog.isEnabled) {
            DebugLog.log("ToastCommDownGuideView", "alignCenter: alignLocation=[" + alignLocation[0] + ", "
                    + alignLocation[1] + "], " + ", containerLocation=[" + containerLocation[0] + ", "
                    + containerLocation[1] + "],gap=" + gap + ", attachCenter=" + attachCenter + ", adsViewWidth="
                    + adsViewWidth + ", " + ", containerWidth=" + containerWidth);
        }
        int left = attachCenter - (adsViewWidth / 2);
        if (left <= 0) {
            left = 0;
        }
        setTranslationX(Math.min(left, containerWidth - adsViewWidth));
        return true;
    }


    /**
     * Every id, including f8b and dx4, ends in the dismiss callback.
     */
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.f8b:
                invokeCallBack();
                break;
            case R.id.dx4:
                invokeCallBack();
                break;
            default:
                invokeCallBack();
                break;
        }
    }

    private void invokeCallBack() {
        if (callBack != null) {
            callBack.onDismiss();
        }
    }

    public interface OnDismissListener {

        void onDismiss();

    }


    public void setCallBack(OnDismissListener callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onClick(View v) {
        // Any failure in click collection is swallowed, so handleClick still runs.
        try {
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable throwable) {
        }
        handleClick(v);
    }
}
