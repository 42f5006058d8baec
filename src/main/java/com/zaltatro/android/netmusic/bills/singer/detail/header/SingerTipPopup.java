/*
 * Shows a speech-bubble tip inside a container that already exists in the fragment's layout, with
 * its arrow pointing at an anchor view. The constructor looks up the views and sets the text once.
 * show positions the bubble from the anchor's screen coordinates and scales it in. hide, which a
 * tap on the bubble also calls, sets the container to GONE.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.header;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;

/**
 * 歌手详情页面的tip
 * 
 */
public class SingerTipPopup {
    private TextView textView;
    private LinearLayout bubbleLayout;
    private View arrowView;
    private View container;

    public SingerTipPopup(DelegateFragment fragment, String content) {
        container = fragment.findViewById(R.id.dws);
        // The container itself takes no clicks or focus; only the bubble reacts to taps.
        container.setClickable(false);
        container.setFocusable(false);
        bubbleLayout = (LinearLayout) container.findViewById(R.id.aq3);
        arrowView = bubbleLayout.findViewById(R.id.eqt);
        textView = (TextView) bubbleLayout.findViewById(R.id.equ);
        textView.setText(content);
        ViewGroup.MarginLayoutParams llp = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
        // Text margins are cleared so the bubble wraps the text with no layout-defined gaps.
        llp.setMargins(0, 0, 0, 0);
        bubbleLayout.setOnClickListener(new View.OnClickListener() {
            public void onPopupClick(View view) {
                hide();
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable th) {
                }
                onPopupClick(view);
            }
        });
    }

    public void hide() {
        container.setVisibility(View.GONE);
    }

    public void show(View anchor, int topOffset, int rightOffset) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        ViewGroup.LayoutParams lp = bubbleLayout.getLayoutParams();
        // Margins are applied only when the bubble's params are LinearLayout params; otherwise its
        // position is left as is.
        if (lp != null && lp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lp;
            llp.gravity = Gravity.RIGHT;
            llp.setMargins(0, location[1] + topOffset, rightOffset, 0);
        }
        bubbleLayout.setGravity(Gravity.RIGHT);
        // The arrow's right margin puts it under the anchor's horizontal centre, shifted 5dp.
        // Example: screen 1080px, anchor x 900, width 100, rightOffset 20, 5dp = 15px gives 1080 -
        // 900 - 20 - 50 - 15 = 95px.
        int rightMargin = DisplayUtil.getScreenWidth(KGApplication.getContext()) - location[0] - rightOffset
                - (anchor.getWidth() / 2) - DisplayUtil.dip2px(KGApplication.getContext(), 5.0f);
        ViewGroup.MarginLayoutParams llp2 = (ViewGroup.MarginLayoutParams) arrowView.getLayoutParams();
        llp2.setMargins(0, 0, rightMargin, 0);
        // Grows from zero to full size around the bubble's top centre over 300 ms.
        ScaleAnimation sa = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0f);
        sa.setDuration(300);
        bubbleLayout.setAnimation(sa);
        container.setVisibility(View.VISIBLE);
        sa.start();
    }
}
