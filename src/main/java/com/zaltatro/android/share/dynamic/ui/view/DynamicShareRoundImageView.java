package com.zaltatro.android.share.dynamic.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.widget.CommonRoundImageView;

/**
 * An image view of the share cards that shows its picture cut to a circle; a subclass turns that
 * off in initShowRound, which each constructor calls, and setShowRound switches it later.
 */
public class DynamicShareRoundImageView extends CommonRoundImageView {

    public DynamicShareRoundImageView(Context context) {
        super(context);
        initShowRound();
    }

    public DynamicShareRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initShowRound();
    }

    public DynamicShareRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initShowRound();
    }

    /** Whether the picture shows as a circle; on by default. */
    protected void initShowRound() {
        setShowRound(true);
    }

    public void setShowRound(boolean showRound) {
        setIsRoundImage(showRound);
    }
}
