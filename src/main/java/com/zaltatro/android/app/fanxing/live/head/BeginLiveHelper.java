package com.zaltatro.android.app.fanxing.live.head;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zaltatro.fanxing.guidedownload.entity.GuidedDownload1002Entity;

/**
 * The "start your own live" bar in the head of the live list: it shows the guide's text (to get
 * the live app) when the guide has one, stays clear of the playing bar, and steps aside while the
 * list scrolls.
 */
public class BeginLiveHelper {
    private final View headView;
    private final GuidedDownload1002Entity entity;
    private final boolean hasPlayingBar;
    private final boolean fromOut;
    private TextView view;

    public BeginLiveHelper(View headView, GuidedDownload1002Entity entity, boolean hasPlayingBar, boolean fromOut) {
        this.headView = headView;
        this.entity = entity;
        this.hasPlayingBar = hasPlayingBar;
        this.fromOut = fromOut;
    }

    /** Builds the bar into the head, hidden until shown. */
    public void init() {
        if (!(headView instanceof ViewGroup) || entity == null || view != null) {
            return;
        }
        view = new TextView(headView.getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(entity.getMainText());
        view.setVisibility(View.GONE);
        ((ViewGroup) headView).addView(view);
    }

    /** Shows the bar when the guide has a text; false when there is nothing to show. */
    public boolean canShow() {
        if (view == null || fromOut || entity == null || entity.getMainText() == null || entity.getMainText().length() == 0) {
            return false;
        }
        view.setVisibility(View.VISIBLE);
        return true;
    }

    /** Hides the bar; true when it was showing. */
    public boolean canHide() {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        view.setVisibility(View.GONE);
        return true;
    }

    public View getView() {
        return view;
    }

    public boolean isAttached() {
        return view != null && view.getParent() != null;
    }

    /** The bar fades while the list scrolls, and comes back when it rests. */
    public void onScrollStateChanged(int scrollState) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.setAlpha(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ? 1f : 0.3f);
        }
    }

    public boolean hasPlayingBar() {
        return hasPlayingBar;
    }
}
