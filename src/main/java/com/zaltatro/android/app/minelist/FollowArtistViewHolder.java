/*
 * Drives a "followed artists" block made of a header and an animated list area. bindData splits on
 * item.visible: false updates the header (toggle icon, arrow, live-count text), and true feeds the
 * adapter and switches between the list and the loading view's empty state. Clicks dispatch by
 * view id: retry animates expand(), shows loading if the list is empty, and after animDuration ms
 * asks the listener for an initial load; another id calls collapse() and hides loading; the
 * loading view reloads only in state 2. expand() and collapse() run opposite AnimatorSets over the
 * same views, sharing the cached heights and the expanded flag set when each animation ends.
 */
package com.zaltatro.android.app.minelist;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.minelist.followartist.FollowArtistAdapter;
import com.zaltatro.android.app.minelist.followartist.FollowArtistLoadingView;
import com.zaltatro.android.app.tabting.x.view.KGXRecycleView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.animation.EaseOutInterpolator;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.widget.SkinBasicTransBtn;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FollowArtistViewHolder extends KGRecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Set true when the expand animation ends and false when the collapse animation ends or
     * setExpanded resets without animation; setExpanded does nothing unless it is true.
     */
    private boolean expanded;
    /**
     * Used as the duration of both animator sets and as the millisecond delay in retryLoad, so the
     * load starts when the expand animation should have finished.
     */
    private long animDuration;

    private View expandedView;
    private View collapsedView;
    private ImageView arrowIcon;
    private TextView liveCountText;
    private SkinBasicTransBtn toggleButton;
    private FollowArtistLoadingView loadingView;
    private KGXRecycleView recyclerView;

    /**
     * Captured from expandedView at the start of each expand(); collapse() animates back to it, so
     * before any expand it is still 0.
     */
    private int expandedHeight;
    private int collapsedHeight;

    /**
     * A new AnimatorSet is created on each call; isAnimating checks both to block overlapping
     * runs.
     */
    private AnimatorSet expandAnimator;
    private AnimatorSet collapseAnimator;

    private FollowArtistAdapter adapter;
    /**
     * Receiver of onInitLoad; when null, load requests are silently dropped.
     */
    private FollowArtistController.ChangeListener listener;

    @Override
    public void refresh(Object item, int position) {
        bindData((FollowArtistItem) item, position);
    }

    /**
     * visible decides whether the item updates the header (false) or the list part (true).
     */
    public void bindData(FollowArtistItem item, int position) {
        // Header branch: the toggle icon and arrow visibility follow countVisible together.
        if (!item.visible) {
            if (item.countVisible) {
                toggleButton.setImageResource(R.drawable.er0);
                arrowIcon.setVisibility(View.VISIBLE);
            } else {
                toggleButton.setImageResource(R.drawable.er1);
                arrowIcon.setVisibility(View.GONE);
            }

            // For example count 3 gives "(3人正在直播)"; zero or a negative count hides the text.
            if (item.count > 0) {
                liveCountText.setVisibility(View.VISIBLE);
                liveCountText.setText("(" + item.count + "人正在直播)");
            } else {
                liveCountText.setVisibility(View.GONE);
            }
        } else {
            // On failure during a load-more, the current list and loading view are left as they
            // are; only a failed first load switches to the empty state.
            if (item.success) {
                if (DebugLog.DEBUG) {
                    DebugLog.log("FollowArtistListController", "loadingMore " + item.loadingMore + " size: " +
                            item.artists.size());
                }
                adapter.setData(item.artists);
                showList();
            } else if (!item.loadingMore) {
                hideList();
            }
            // Runs in every list-branch case, including a failed load-more.
            adapter.notifyDataSetChanged();
        }
    }

    public void onItemClick(View v) {
        switch (v.getId()) {
            case R.id.i_i:
                retryLoad();
                break;
            case R.id.i_q:
                collapseLoading();
                break;
            case R.id.i_s:
                // Only state 2 triggers a reload; taps in any other loading-view state are
                // ignored.
                if (loadingView.getState() == 2) {
                    notifyInitLoad();
                }
                break;
        }
    }

    /**
     * While either set runs, new expand or collapse requests return at once, so taps during an
     * animation are dropped, not queued.
     */
    private boolean isAnimating() {
        return expandAnimator.isRunning() || collapseAnimator.isRunning();
    }

    private void expand() {
        if (isAnimating()) {
            return;
        }

        // Measured at each start so a height change since the last run is picked up.
        expandedHeight = expandedView.getHeight();

        // For example, with expandedHeight 300 and collapsedHeight 120, collapsedView's height
        // steps from 300 down to 120 over animDuration.
        final ValueAnimator anim = ValueAnimator.ofInt(expandedHeight, collapsedHeight);
        // The same LayoutParams object is mutated and reapplied on every frame so each new height
        // triggers a relayout.
        final ViewGroup.LayoutParams params = collapsedView.getLayoutParams();

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                params.height = value;
                collapsedView.setLayoutParams(params);
            }
        });

        ObjectAnimator anim2 = ObjectAnimator.ofFloat(expandedView, "alpha", 1f, 0f);
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(collapsedView, "alpha", 0f, 1f);
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(arrowIcon, "scaleX", 1f, 0f);
        ObjectAnimator anim5 = ObjectAnimator.ofFloat(arrowIcon, "scaleY", 1f, 0f);

        expandAnimator = new AnimatorSet();
        expandAnimator.playTogether(anim, anim2, anim3, anim4, anim5);
        expandAnimator.setDuration(animDuration);
        expandAnimator.setInterpolator(new EaseOutInterpolator());
        // collapsedView is made visible at start so its fade-in shows; expandedView is hidden only
        // at the end, once its alpha has reached 0.
        expandAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                collapsedView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                expandedView.setVisibility(View.GONE);
                // The flag changes only on end; onAnimationCancel leaves it unchanged.
                expanded = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        expandAnimator.start();
    }

    private void collapse() {
        if (isAnimating()) {
            return;
        }

        // Reverse of expand(): collapsedView's height runs from collapsedHeight back to the height
        // expandedView had at the last expand.
        final ValueAnimator anim = ValueAnimator.ofInt(collapsedHeight, expandedHeight);
        final ViewGroup.LayoutParams params = collapsedView.getLayoutParams();

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                params.height = value;
                collapsedView.setLayoutParams(params);
            }
        });

        ObjectAnimator anim2 = ObjectAnimator.ofFloat(collapsedView, "alpha", 1f, 0f);
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(expandedView, "alpha", 0f, 1f);
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(arrowIcon, "scaleX", 0f, 1f);
        ObjectAnimator anim5 = ObjectAnimator.ofFloat(arrowIcon, "scaleY", 0f, 1f);

        collapseAnimator = new AnimatorSet();
        collapseAnimator.playTogether(anim, anim2, anim3, anim4, anim5);
        collapseAnimator.setInterpolator(new EaseOutInterpolator());
        // Mirrors the expand listener: expandedView shows at start and collapsedView is hidden
        // when the fade completes.
        collapseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                expandedView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                collapsedView.setVisibility(View.GONE);
                expanded = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        collapseAnimator.setDuration(animDuration);
        collapseAnimator.start();
    }

    private void retryLoad() {
        expand();
        // Shows the loading state at once if the adapter is empty, before the delayed load
        // request.
        updateEmptyState();

        // Start loading once the expand animation has finished
        rx.Observable.just("")
                .subscribeOn(Schedulers.io())
                .delay(animDuration, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        notifyInitLoad();
                    }
                });
    }

    private void updateEmptyState() {
        // Only an existing, empty adapter swaps the list for the loading view; existing rows stay
        // visible during a retry.
        if (adapter != null && adapter.getCount() <= 0) {
            recyclerView.setVisibility(View.GONE);
            loadingView.showLoading();
        }
    }

    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.hide();
    }

    private void hideList() {
        recyclerView.setVisibility(View.GONE);
        loadingView.showEmpty();
    }

    private void collapseLoading() {
        // If an animation is running collapse() returns early, but the loading view is hidden
        // regardless.
        collapse();
        loadingView.hide();
    }

    /**
     * With changeCallback true the collapse is animated and the flag clears when it ends; with
     * false the collapsed layout is restored immediately.
     */
    public void setExpanded(boolean changeCallback) {
        if (!expanded) {
            return;
        }
        if (changeCallback) {
            collapse();
        } else {
            // Restore the initial layout without animation
            expandedView.setAlpha(1.0f);
            arrowIcon.setScaleY(1.0f);
            arrowIcon.setScaleX(1.0f);
            expandedView.setVisibility(View.VISIBLE);
            // An unmeasured expandedView reports height 0; the check keeps collapsedView's height
            // from being set to 0.
            if (expandedView.getHeight() > 0) {
                ViewGroup.LayoutParams params = collapsedView.getLayoutParams();
                params.height = expandedView.getHeight();
                collapsedView.setLayoutParams(params);
            }
            collapsedView.setVisibility(View.GONE);
            expanded = false;
        }
    }

    private void notifyInitLoad() {
        if (DebugLog.DEBUG) {
            DebugLog.log("FollowArtistViewHolder", "onInitLoad");
        }
        if (listener != null) {
            listener.onInitLoad();
        }
    }

    @Override
    public void onClick(View v) {
        // Tracking errors are swallowed so the click is still dispatched.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable t) {
        }

        onItemClick(v);
    }

    /**
     * Passes a null view to the superclass.
     */
    protected FollowArtistViewHolder() {
        super(null);
    }
}
