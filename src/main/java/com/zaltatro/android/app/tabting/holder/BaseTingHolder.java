/*
 * Base view holder for home-tab list rows. It keeps the owning fragment, its activity and an
 * inflater, and looks up four shared child views by id. Adapter refreshes are routed into bind,
 * which subclasses override. When the fragment is a RecAllTabFragment inside a TingMainFragment,
 * it also coordinates a row's inner scrolling with the parent's outer scrollable layout.
 * Subclasses attach scrollListener to an inner list, so that dragging it locks the outer layout
 * until the outer layout reaches its maximum offset.
 */
package com.zaltatro.android.app.tabting.holder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.tabting.TingMainFragment;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.recommend.RecAllTabFragment;
import com.zaltatro.android.app.tabting.x.view.ScrollableLinearLayoutManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.recyclerview.KGCommRecyclerView;

/**
 * 基本首页vh
 */
public abstract class BaseTingHolder extends KGCommRecyclerView.ViewHolder<TabModel>
        implements ScrollableLinearLayoutManager.SubScrollCallback {

    /**
     * Shared listener for a subclass's inner list: state changes drive updateScrollLock, and every
     * scroll tick goes to the overridable onRecyclerScrolled.
     */
    protected RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, final int state) {
            super.onScrollStateChanged(recyclerView, state);
            // Only SCROLL_STATE_DRAGGING passes false, so the outer layout is locked for the
            // length of a drag and unlocked again on idle or settling.
            updateScrollLock(state != RecyclerView.SCROLL_STATE_DRAGGING);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            onRecyclerScrolled(recyclerView);
        }
    };

    protected DelegateFragment fragment;
    protected Activity activity;
    protected LayoutInflater inflater;
    View coverView;
    View bgView;
    TextView titleView;
    View moreView;

    /**
     * The fragment must be non-null here because getActivity and getContext are called at once;
     * views whose ids are absent from the layout stay null.
     */
    public BaseTingHolder(View itemView, DelegateFragment fragment) {
        super(itemView);
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.inflater = LayoutInflater.from(this.fragment.getContext());
        coverView = findView(R.id.jyg);
        bgView = findView(R.id.h7g);
        titleView = findView(R.id.jyh);
        moreView = findView(R.id.jyi);
    }

    /** The adapter shows a row's item through refresh; the rows take it in bind. */
    @Override
    public void refresh(TabModel data, int position) {
        bind(data, position);
    }

    /** Shows the row's item; each row overrides it. Nothing by default. */
    public void bind(Object data, int position) {
    }

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException at the caller's
     * assignment; a null itemView gives null.
     */
    public  <T extends View> T findView(int idId) {
        return itemView != null ? (T) itemView.findViewById(idId) : null;
    }

    @Override
    public boolean canSubScroll() {
        // The inner list may scroll only while the parent's outer layout is not scrolling; any
        // other fragment arrangement, or a missing outer layout, allows it.
        if (fragment != null && fragment instanceof RecAllTabFragment && fragment.getParentFragment() instanceof TingMainFragment) {
            TingMainFragment mainFragment = (TingMainFragment) this.fragment.getParentFragment();
            if (mainFragment.scrollableLayout != null) {
                return !mainFragment.scrollableLayout.isScrolling();
            }
        }
        return true;
    }

    protected void onRecyclerScrolled(RecyclerView recyclerView) {

    }

    /**
     * Once the outer layout sits at or past its maximum offset, outer scrolling is always enabled,
     * whatever canScroll says. Example: with curY 300 and maxY 300 it stays enabled during a drag,
     * while with curY 120 a drag (canScroll false) disables it.
     */
    public void updateScrollLock(boolean canScroll) {
        if (fragment == null) return;
        if (fragment instanceof RecAllTabFragment && fragment.getParentFragment() instanceof TingMainFragment) {
            TingMainFragment mainFragment = (TingMainFragment) fragment.getParentFragment();
            if (mainFragment.scrollableLayout != null) {
                final int currentY = mainFragment.scrollableLayout.getCurY();
                final int maxY = mainFragment.scrollableLayout.getMaxY();
                if (currentY >= maxY) {
                    mainFragment.scrollableLayout.setDisableScroll(false);
                } else {
                    mainFragment.scrollableLayout.setDisableScroll(!canScroll);
                }
            }
        }
    }


}
