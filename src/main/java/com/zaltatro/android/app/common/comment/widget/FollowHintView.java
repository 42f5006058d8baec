/*
 * Builds a hint view, an upward arrow near the right above a rounded one-line label, and inserts
 * it straight into a parent layout near the top right instead of using a popup window. attachTo
 * adds the view, schedules its removal after seven seconds and sets a comment-settings flag on a
 * background thread. A tap or the timer then calls removeFromParent, which uses the parent
 * reference kept by attachTo.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.view.PopupArrowView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.setting.comment.CommentSettingPrefs;

/**
 * 我关注的人评论tips
 */

public class FollowHintView {
    private static final int TIP_HEIGHT = DisplayUtils.dpToPx(26f);
    private static final int ARROW_HEIGHT = DisplayUtils.dpToPx(5f);
    private static final int ARROW_WIDTH = DisplayUtils.dpToPx(10f);

    PopupArrowView arrowView;

    private int tipWidth;

    /**
     * The container is the root that gets added to the parent. A view can have only one parent, so
     * attachTo must not run again while it is still attached, or addView would throw.
     */
    private LinearLayout container;

    private ViewGroup parentView;

    public FollowHintView(Context context) {
        TextView tipView = new TextView(context);
        tipView.setText("关注人的评论在这里");
        tipView.setPadding(DisplayUtils.dpToPx(12f), 0, DisplayUtils.dpToPx(12f), 0);
        tipView.setTextColor(0xFFFFFFFF);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(12f));
        tipView.setSingleLine();
        tipView.setGravity(Gravity.CENTER);
        tipView.setIncludeFontPadding(false);

        tipWidth = (int) (tipView.getPaint().measureText("关注人的评论在这里") + tipView.getPaddingLeft()
                                  + tipView.getPaddingRight());

        GradientDrawable bgD = new GradientDrawable();
        // Half the tip height as the corner radius gives fully rounded ends.
        bgD.setCornerRadius(TIP_HEIGHT / 2);
        bgD.setColor(context.getResources().getColor(R.color.be));
        tipView.setBackground(bgD);

        tipView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, TIP_HEIGHT));

        arrowView = new PopupArrowView(context);
        LinearLayout.LayoutParams arrowLayoutParams
                = new LinearLayout.LayoutParams(ARROW_WIDTH, ARROW_HEIGHT);
        // The arrow sits 15dp from the right, is flipped, and is added before the label, so it
        // points up above the label.
        arrowLayoutParams.gravity = Gravity.RIGHT;
        arrowLayoutParams.rightMargin = DisplayUtils.dpToPx(15f);
        arrowView.setLayoutParams(arrowLayoutParams);
        arrowView.setColor(context.getResources().getColor(R.color.be));
        arrowView.setUpsideDown(true);

        container = new LinearLayout(context);
        container.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        container.setClipChildren(false);
        container.addView(arrowView);
        container.addView(tipView);
        // A tap is tracked, with tracking failures swallowed, and then the hint is removed.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                removeFromParent();
            }
        });

    }

    public View getContainer() {
        return container;
    }

    /**
     * The parent is stored even when null, in which case nothing is added and removeFromParent
     * later does nothing. The RelativeLayout params only take effect if the parent is a
     * RelativeLayout.
     */
    public void attachTo(ViewGroup parentView) {
        this.parentView = parentView;
        if (parentView != null) {
            RelativeLayout.LayoutParams lp =new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Places the hint 10dp above the bottom of the top bar's height, 5dp in from the right
            // edge.
            lp.topMargin = DisplayUtils.getTopBarHeight() - DisplayUtils.dpToPx(10f);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.rightMargin = DisplayUtils.dpToPx(5f);
            parentView.addView(getContainer(), lp);
            // The hint is removed after 7000 ms. If a tap already removed it, this second
            // removeView does nothing, since ViewGroup ignores a view that is not its child.
            parentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeFromParent();
                }
            }, 7000);

            // The preference write runs off the calling thread.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    CommentSettingPrefs.getInstance().markCmtAdClosed();
                }
            });
        }
    }

    /**
     * Both the tap and the timer call this. Any exception from removeView is printed and ignored.
     */
    public void removeFromParent() {
        try {
            if (parentView != null) {
                parentView.removeView(getContainer());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
