/*
 * Declares what a top pop bubble view must support: entry and wave animations, pause and destroy
 * handling, showing room results, and click, close and UI listeners. The abstract methods are
 * package-private, so only classes in this package can implement or call them.
 */
package com.zaltatro.android.app.player.toppop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.player.domain.fanxing.FanxingValidResult;

import java.util.List;

public abstract class AbstractBubbleLayout extends RelativeLayout {
    public AbstractBubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractBubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    abstract void resetRoomResult();

    abstract void startAnim(long startDelay);

    abstract void onPause();

    abstract void onDestroy();

    abstract void stopWaveAnimation();

    abstract void updateRoomResults(FanxingQueryV3Result r, List<FanxingValidResult> roomResults, boolean needWaveAnimation);

    abstract void setOnBubbleClickListener(BubbleLayout.OnBubbleClickListener listener);

    abstract void setOnCloseListener(OnClickListener listener);

    abstract void setUIListener(TopPopLayout.PopUiListener uiListener);
}
