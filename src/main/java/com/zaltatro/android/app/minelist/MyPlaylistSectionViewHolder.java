/*
 * Section header above the playlist list, with two tab labels (favText and createdText), four
 * action buttons and a divider. bind shows or hides the actions from data.showActions, fills the
 * labels with counts, and styles them by data.selectedTab. Clicks go through onClick, which tracks
 * the view and then dispatches by id in handleClick. Two ids switch tabs through selectTab, which
 * saves the choice via MineListUtils and notifies the TabSelectListener; the other ids open post,
 * import or sort pages. The sort page type comes from the stored tab, not from the bound model.
 */
package com.zaltatro.android.app.minelist;

import android.animation.AnimatorSet;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.playlist.MyPlaylistSortFragment;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinBasicTransBtn;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class MyPlaylistSectionViewHolder extends KGRecyclerView.ViewHolder implements View.OnClickListener {
    private SubscribedPlaylistData model;
    private TextView favText;
    private TextView createdText;
    private SkinBasicTransBtn firstButton;
    private SkinBasicTransBtn secondButton;
    private SkinBasicTransBtn thirdButton;
    private SkinBasicTransBtn fourthButton;
    private DelegateFragment fragment;
    private View divider;
    private TabSelectListener tabListener;
    private int smallTextSize;
    private int largeTextSize;
    private AnimatorSet leftAnimator;
    private AnimatorSet rightAnimator;

    /**
     * Keeps data in model so that later tab clicks can check showActions. createdText stays
     * visible in both branches; only favText is hidden along with the actions.
     */
    public void bind(SubscribedPlaylistData data, int position) {
        this.model = data;

        if (data.showActions) {
            firstButton.setVisibility(View.VISIBLE);
            secondButton.setVisibility(View.VISIBLE);
            thirdButton.setVisibility(View.VISIBLE);
            fourthButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            favText.setVisibility(View.VISIBLE);
        } else {
            firstButton.setVisibility(View.GONE);
            secondButton.setVisibility(View.GONE);
            thirdButton.setVisibility(View.GONE);
            fourthButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            favText.setVisibility(View.GONE);
        }

        // A count of zero or less shows the label followed by a space and no number; the created
        // label below works the same way.
        String favDisplayText = data.favCount > 0
                ? "\u6536\u85cf " + data.favCount
                : "\u6536\u85cf ";

        String createdDisplayText = data.createdCount > 0
                ? "\u81ea\u5efa " + data.createdCount
                : "\u81ea\u5efa ";

        favText.setText(favDisplayText);
        createdText.setText(createdDisplayText);

        updateTabStyle(data);
    }

    /**
     * Both animators must be set before bind runs, since both are queried here.
     */
    private boolean isAnimating() {
        return leftAnimator.isRunning() || rightAnimator.isRunning();
    }

    /**
     * When selectedTab is 0, createdText becomes bold and primary-colored at smallTextSize, and
     * favText becomes secondary-colored at largeTextSize; any other value swaps the two roles. The
     * typeface changes on every bind, but size and color are set only when neither animator is
     * running.
     */
    private void updateTabStyle(SubscribedPlaylistData data) {
        boolean animating = isAnimating();

        if (data.selectedTab == 0) {
            favText.setTypeface(Typeface.DEFAULT);
            createdText.setTypeface(Typeface.DEFAULT_BOLD);

            if (!animating) {
                favText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, largeTextSize);
                createdText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, smallTextSize);
                favText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
                createdText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
            }
        } else {
            favText.setTypeface(Typeface.DEFAULT_BOLD);
            createdText.setTypeface(Typeface.DEFAULT);

            if (!animating) {
                favText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, smallTextSize);
                createdText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, largeTextSize);
                favText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
                createdText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
            }
        }
    }

    /**
     * Ids ie6 and ie8 select tabs 0 and 1, ie9 opens the post page, ie_ opens the import menu with
     * arguments 1 and false, and ieb opens the sort page.
     */
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.ie6:
                selectTab(0);
                break;

            case R.id.ie8:
                selectTab(1);
                break;

            case R.id.ie9:
                PlaylistActions.startPostPage(fragment);
                break;

            case R.id.ie_:
                PlaylistActions.showImportMenu(fragment, 1, false);
                break;

            case R.id.ieb:
                // The sort page follows the stored tab: stored 0 opens it with playlist_type 1,
                // stored 1 opens it with playlist_type 2, and any other value opens nothing.
                // Nothing opens either if DisplayUtils.checkAvailable returns false.
                int type = MineListUtils.getSelectedTab();
                if (DisplayUtils.checkAvailable(v.getContext())) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("fromMyTab", true);

                    if (type == 0) {
                        StatisticsReporter.onEvent(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.CLICK_PLAYLIST_SORT)
                                .setFo("/我首页/自建歌单"));
                        bundle.putInt("playlist_type", 1);
                        fragment.startFragment(MyPlaylistSortFragment.class, bundle);
                    } else if (type == 1) {
                        StatisticsReporter.onEvent(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.CLICK_PLAYLIST_SORT)
                                .setFo("/我首页/收藏歌单"));
                        bundle.putInt("playlist_type", 2);
                        fragment.startFragment(MyPlaylistSortFragment.class, bundle);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Ignores the click when no model is bound, the actions are hidden, the user is not valid, or
     * the tab is already the stored one, so a repeated tap on the current tab never reaches the
     * listener. The preference is written before the listener runs, so a listener that calls
     * MineListUtils.getSelectedTab sees the new value.
     */
    private void selectTab(int tabType) {
        if (model == null || !model.showActions) {
            return;
        }
        if (!UserPrefs.hasValidUser()) {
            return;
        }

        int currentType = MineListUtils.getSelectedTab();
        if (currentType == tabType) {
            return;
        }

        MineListUtils.setSelectedTab(tabType);

        if (tabListener != null) {
            tabListener.onTabSelected(tabType);
        }
    }

    /**
     * Any Throwable from click tracking is swallowed, so handleClick still runs.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }

    /**
     * Adapter entry point; data must be a SubscribedPlaylistData, or the cast throws
     * ClassCastException.
     */
    @Override
    public void refresh(Object data, int position) {
        bind((SubscribedPlaylistData) data, position);
    }

    protected MyPlaylistSectionViewHolder() {
        super(null);
    }

    /**
     * Called with the new tab only after it has been stored, and only when the tab actually
     * changed.
     */
    public interface TabSelectListener {
        void onTabSelected(int type);
    }
}
