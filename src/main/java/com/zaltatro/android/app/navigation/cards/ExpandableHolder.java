/*
 * Binds a title row of the navigation list: it shows the title from a TitleItem, turns an arrow to
 * match an expanded state, and gives row clicks to the item's own listener. A separate expand view
 * opens the singer community page for the hosting fragment. The expanded state is kept in the
 * holder between binds, so each setExpanded call compares against the last applied state to choose
 * between animating the arrow and setting it at once.
 */
package com.zaltatro.android.app.navigation.cards;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.navigation.viewitem.TitleItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.main.display.SingerPageNavigator;
import com.zaltatro.common.base.interpolator.EaseInterpolator;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;

public class ExpandableHolder extends BaseHolder {

    private TextView titleView;
    private ImageView arrowView;
    private View expandView;

    /**
     * Last state applied to the arrow; it starts false, so a first setExpanded(false) sets the
     * arrow straight to -90 degrees without an animation.
     */
    private boolean expanded;

    public static BaseHolder create(DelegateFragment fragment, ViewGroup container) {
        return new ExpandableHolder(fragment, inflate2(R.layout.aq9, container));
    }

    public ExpandableHolder(DelegateFragment fragment, View itemView) {
        super(fragment, itemView);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findView(R.id.hxi);
        arrowView = (ImageView) findView(R.id.hy8);
        expandView = findView(R.id.hy9);

        expandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure in the analytics call is swallowed so the navigation below still
                // runs.
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {}
                SingerPageNavigator.openSingerCommunity(getFragment());
            }
        });
    }

    @Override
    public void bind(NavigationItem data) {
        // Items of any other type leave the views exactly as the previous bind left them.
        if (!(data instanceof TitleItem)) {
            return;
        }

        TitleItem titleItem = (TitleItem) data;
        titleView.setText(titleItem.title);
        setExpanded(!titleItem.expanded);

        getItemView().setOnClickListener(titleItem.clickListener);
    }

    public void setExpanded(boolean isExpanded) {
        if (DebugLog.enabled) {
            DebugLog.log("devuser", "setExpand " + isExpanded);
        }

        // A real change animates from the arrow's current rotation rather than a fixed start, so a
        // toggle during a running animation continues from where the arrow is; for example,
        // collapsing from 0 turns the arrow to -90 over 320 ms.
        if (isExpanded != expanded) {
            expanded = isExpanded;

            ObjectAnimator animator;
            if (expanded) {
                animator = ObjectAnimator.ofFloat(arrowView, "rotation", arrowView.getRotation(), 0f);
            } else {
                animator = ObjectAnimator.ofFloat(arrowView, "rotation", arrowView.getRotation(), -90f);
            }
            animator.setDuration(320L);
            animator.setInterpolator(new EaseInterpolator());
            animator.start();
        } else {
            // The same state again, as when a recycled row is bound anew, sets the arrow directly
            // to 0 or -90 so the reused view shows the right angle at once.
            float rotation = 0f;
            if (!expanded) {
                rotation = -90f;
            }
            arrowView.setRotation(rotation);
        }
    }
}
