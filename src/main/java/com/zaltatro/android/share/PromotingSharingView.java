package com.zaltatro.android.share;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.framework.common.utils.DataCallback2;

/**
 * The player page's one-time hint that songs can be shared: a bubble under the share button.
 * A tap anywhere on it closes it.
 */
public class PromotingSharingView extends FrameLayout {
    private final TextView bubble;

    public PromotingSharingView(Context context) {
        this(context, null);
    }

    public PromotingSharingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        bubble = new TextView(context);
        bubble.setText(R.string.player_sharing_promotion);
        bubble.setTextColor(Color.WHITE);
        bubble.setGravity(Gravity.CENTER);
        int padding = (int) (10 * density);
        bubble.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC1E88E5);
        background.setCornerRadius(6 * density);
        bubble.setBackground(background);
        addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Shows the bubble under the anchor (at the top when there is none) and tells the callback
     * that it was shown.
     */
    public void show(View anchor, DataCallback2 callback) {
        int x = 0;
        int y = 0;
        if (anchor != null) {
            int[] anchorAt = new int[2];
            int[] selfAt = new int[2];
            anchor.getLocationInWindow(anchorAt);
            getLocationInWindow(selfAt);
            x = anchorAt[0] - selfAt[0];
            y = anchorAt[1] - selfAt[1] + anchor.getHeight();
        }
        LayoutParams params = (LayoutParams) bubble.getLayoutParams();
        params.leftMargin = Math.max(0, x);
        params.topMargin = Math.max(0, y);
        bubble.setLayoutParams(params);
        setVisibility(VISIBLE);
        if (callback != null) {
            callback.onResult(null);
        }
    }
}
