/*
 * Handles taps in the message center: two view ids open the feedback web page and a third hides
 * the anchor view, while any other id is ignored. Each click is first reported to the data
 * collector, and any error it throws is swallowed so the click is still handled. The handler also
 * sets the anchor view's bottom margin to leave room for the playing-bar ad while that ad is
 * shown. It tints the filter view's background with the current skin color.
 */
package com.zaltatro.android.msgcenter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class MessageCenterActionHandler implements View.OnClickListener {
    /**
     * True only when an anchor view is held and is VISIBLE; INVISIBLE, GONE or a null view all
     * give false.
     */
    public boolean isAnchorVisible() {
        return anchorView != null && anchorView.getVisibility() == View.VISIBLE;
    }

    public void refreshBottomMargin() {
        // The margin changes only while the playing-bar ad is showing, and a provider is needed to
        // reach the view to move.
        if (!PlaybackServiceUtil.isPlayingBarAdShowing() || anchorProvider == null) {
            return;
        }
        updateBottomMargin(anchorProvider.getAnchorView());
    }

    private void updateBottomMargin(View view) {
        // The cast requires the view to sit in a RelativeLayout. The margin is assigned first and
        // then increased, so repeated calls give the same value each time: the base margin plus
        // the ad height.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.bottomMargin = fragment.getResources().getDimensionPixelOffset(
                R.dimen.song_search_view_feed_back_margin_bottom);
        params.bottomMargin+=fragment.getResources().getDimensionPixelOffset(
                R.dimen.kg_playing_bar_blue_ad_height);
        // Setting the params again makes the view request a new layout with the changed margin.
        view.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e1) {}
        handleClick(v);
    }

    public void handleClick(View v) {
        switch (v.getId()) {
            case com.zaltatro.android.remix.R.id.kq9:
            case com.zaltatro.android.remix.R.id.kq_:
                onNavigateClick(v);
                break;
            case com.zaltatro.android.remix.R.id.kqa:
                dismissAnchor();
                break;
            default:
                break;
        }
    }

    /**
     * Applies the current skin color to the filter view's background
     */
    public void applyThemeColor() {
        if (filterView == null) {
            return;
        }
        Drawable drawable = filterView.getBackground();
        // The filter is applied to the view's existing background drawable, so the filter view
        // must have a non-null background.
        drawable.setColorFilter(SkinManager2.createColorFilter(SkinManager2.getInstance()
                .getColor(SkinColorType.USER_RANK)));
    }

    private void onNavigateClick(final View v) {
        // Block repeated clicks for a short while
        v.setEnabled(false);
        // After 800 ms the view is enabled again on its UI thread, so a fast double tap cannot
        // open two feedback pages.
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, 800L);
        NavigationUtils.startFeedbackWebActivity(fragment);
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.FEEDBACK_CLICK));
    }

    private void dismissAnchor() {
        // The flag is static, so the user's dismissal is shared by every instance of this handler.
        hiddenByUser = true;
        hideAnchorView();
    }

    private void hideAnchorView() {
        // INVISIBLE keeps the anchor's layout space, unlike GONE; a view that is already hidden is
        // left as it is.
        if (anchorView != null && anchorView.getVisibility() == View.VISIBLE) {
            anchorView.setVisibility(View.INVISIBLE);
        }
    }

    private MessageCenterFragment fragment;
    private AnchorProvider anchorProvider;
    private View anchorView;
    private View filterView;
    private static boolean hiddenByUser = false;

    /**
     * Supplies the view whose bottom margin refreshBottomMargin adjusts.
     */
    public interface AnchorProvider {
        View getAnchorView();
    }
}
