/*
 * Shows daily recommended albums in a two-column staggered list. The entity is handed over through
 * a static slot with setPendingEntity, taken once in onActivityCreated and then given to an
 * AudioBookRecPresenter. The presenter calls back showAlbums, appendAlbums, onLoadMoreFailed and
 * setLoading, which update the adapter and a load-more footer. That footer's wrapper is created in
 * showAlbums. Lifecycle events are forwarded to an exposure delegate attached to the list.
 */
package com.zaltatro.android.audiobook;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.aiRead.BaseDataDelegateFragment;
import com.zaltatro.android.aiRead.playbar.PlayBarHelper;
import com.zaltatro.android.app.player.domain.menu.font.loadmore.LoadMoreWrapper;
import com.zaltatro.android.audiobook.contract.AudiobookTingTabContract;
import com.zaltatro.android.audiobook.entity.AudioBookAlbumBean;
import com.zaltatro.android.audiobook.entity.AudioBookTingTabRecEntitiy;
import com.zaltatro.android.audiobook.mainv2.expose.DailyRecMoreExposeCollector;
import com.zaltatro.android.audiobook.mainv2.expose.ExposeHelper;
import com.zaltatro.android.audiobook.mainv2.expose.RecycleViewExposeDelegate;
import com.zaltatro.android.audiobook.rec.AlbumRecAdapter;
import com.zaltatro.android.audiobook.rec.AudioBookRecPresenter;
import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DeviceUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.List;

@FragmentId(value = 435789196)
public class DailyRecommendFragment extends BaseDataDelegateFragment implements AudiobookTingTabContract.TingTabView {
    private AlbumRecAdapter adapter;
    private KGBookRecRecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Null until the first showAlbums, so hideFontMenu, showFontMenu and refreshFontMenu must not
     * run before it.
     */
    LoadMoreWrapper fontMenuController;
    /**
     * Exposure delegate, which receives every lifecycle event handled below.
     */
    private RecycleViewExposeDelegate presenter;
    private AudiobookTingTabContract.TingTabPresenter loadPresenter;
    /**
     * Single static slot: a second setPendingEntity before a fragment reads it overwrites the
     * first.
     */
    private static AudioBookTingTabRecEntitiy pendingEntity;
    /**
     * Kept so onRetry2 can hand the same entity to the presenter again.
     */
    private AudioBookTingTabRecEntitiy entity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.b6r, container, false);
    }

    public static void setPendingEntity(AudioBookTingTabRecEntitiy pendingEntity) {
        DailyRecommendFragment.pendingEntity = pendingEntity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The slot is cleared once taken, so a later onActivityCreated reads null unless
        // setPendingEntity is called again.
        this.entity = pendingEntity;
        pendingEntity = null;
        enableTitleDelegate();
        initDelegates();

        getTitleDelegate().setTitle("每日推荐");
        getTitleDelegate().setRightButtonVisible(false);
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View v) {
                // Scrolls to the top only when the list has items.
                if (recyclerView != null && adapter != null && adapter.getItemCount() > 0) {
                    recyclerView.scrollToPosition(0);
                }
            }
        });

        initBackground();
        initRecyclerView();
        // Loading is shown before the presenter is created and given the entity.
        showLoadingState();
        restartRequest();
        loadPresenter = new AudioBookRecPresenter(this);
        loadPresenter.onRecEntityLoaded(this.entity);

        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                EasyTraceKeys.DAILY_RECOMMEND_SHOW));

    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
    }

    private void initBackground() {
        // Color and image skins get a light grey background and dark skins a dark one; otherwise
        // the skin's main drawable is used, and each branch returns early.
        if (SkinUtils.isColorSkin() || SkinUtils.isImageSkin()) {
            $(R.id.j0j).setBackgroundColor(Color.parseColor("#f8f8f8"));
            return;
        }

        if (SkinUtils.isDarkSkin()) {
            $(R.id.j0j).setBackgroundColor(Color.parseColor("#202228"));
            return;
        }

        $(R.id.j0j).setBackgroundDrawable(SkinManager2.getInstance().getDrawable(SkinResourceType.MAIN));

    }

    private void initRecyclerView() {
        recyclerView = (KGBookRecRecyclerView) findViewById(R.id.j0k);

        // Two spans in orientation 1, which is StaggeredGridLayoutManager.VERTICAL. With gap
        // handling turned off, spans are rebalanced by hand when scrolling stops.
        layoutManager = new StaggeredGridLayoutManager(2, 1);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);

        recyclerView.setLayoutManager(layoutManager);
        ((android.support.v7.widget.DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Change animations are off and take zero time, so items do not flicker on notify.
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setHasFixedSize(true);
        adapter = new AlbumRecAdapter(this);
        recyclerView.setAdapter(adapter);
        // 播放条
        contentView = recyclerView;
        // The play bar is attached to the list, and the bottom padding keeps the last rows clear
        // of it.
        PlayBarHelper.attach(this, contentView);
        recyclerView.setPadding(0, 0, 0, getBottomPadding());

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Reassigns spans once scrolling settles, to close gaps left by
                    // GAP_HANDLING_NONE.
                    layoutManager.invalidateSpanAssignments();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        presenter = new RecycleViewExposeDelegate();
        // The collector gets the page source path so exposures can be attributed to it.
        presenter.attachCollector(new DailyRecMoreExposeCollector(getSourcePath()), recyclerView);
    }

    private int getBottomPadding() {
        int navBarHeight = DeviceUtil.getNavigationBarHeight();
        // A zero or negative navigation bar height falls back to a dimension resource. For
        // example, a device that reports 0 uses the R.dimen.eh value.
        if (navBarHeight <= 0) {
            navBarHeight = getResources().getDimensionPixelSize(R.dimen.eh);
        }
        return navBarHeight;
    }

    private void initFontMenu() {
        // A new wrapper is built around the adapter and installed in the list on each showAlbums
        // call.
        fontMenuController = LoadMoreWrapper.with(adapter);
        fontMenuController
                .setOnLoadMoreListener(fontMenuListener)
                .setFullWidth(true)
                .setLoadingLayout(R.layout.e0)
                .setFailedLayout(R.layout.a2j)
                .setNoMoreLayout(R.layout.a2i)
                .into(recyclerView);
    }


    private LoadMoreWrapper.OnLoadMoreListener fontMenuListener = new LoadMoreWrapper.OnLoadMoreListener() {

        @Override
        public void onLoadMore(LoadMoreWrapper.LoadMoreState newItem) {
            // With no more pages, a request for the next one does nothing.
            if (!loadPresenter.hasMore()) {
                return;
            }

            // When online, the footer is re-enabled and the next page requested only while
            // isLoadingNow is true. When offline, a true value shows the failed footer and a false
            // one disables the footer.
            if (DisplayUtils.isNetworkConnected(getContext())) {
                if (loadPresenter.isLoadingNow()) {
                    refreshFontMenu();
                    loadPresenter.onLoadMore();
                }
            } else {
                if (loadPresenter.isLoadingNow()) {
                    showFontMenu();
                } else {
                    hideFontMenu();
                }
            }
        }
    };

    public void hideFontMenu() {
        // Each of these footer helpers refreshes the whole adapter after changing the footer
        // state.
        fontMenuController.setLoadMoreEnabled(false);

        adapter.notifyDataSetChanged();
    }

    public void showFontMenu() {
        fontMenuController.setLoadFailed(true);

        adapter.notifyDataSetChanged();
    }

    public void refreshFontMenu() {
        fontMenuController.setLoadMoreEnabled(true);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoadingState() {
        showLoading();
    }

    @Override
    public void onResume2() {
        hideAll();
    }

    @Override
    public void showContentState() {
        showContent();
    }

    @Override
    public void setLoading(boolean loading) {
        // True shows the empty message, and false disables the footer.
        if (loading) {
            showEmpty("暂无相关电台内容");
        } else {
            hideFontMenu();
        }
    }

    @Override
    public void onRetry() {
        waitForFragmentFirstStart();
    }

    @Override
    protected void onRetry2() {
        super.onRetry2();
        // When offline, the retry does nothing beyond the base behaviour.
        if (DisplayUtils.isNetworkConnected(getContext())) {
            showLoadingState();
            restartRequest();
            loadPresenter.onRecEntityLoaded(this.entity);
        }
    }

    @Override
    public boolean hasPlayingBar() {
        return true;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    //====================================================================曝光===================================

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            // The exposure delegate is told whether this fragment is currently on top.
            presenter.onResume(ExposeHelper.isFragmentOnTop(this));
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (presenter != null) {
            presenter.onFragmentResume(true);
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (presenter != null) {
            presenter.onFragmentPause();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recyclerView != null) {
            // Detaches the adapter, then releases the exposure delegate.
            recyclerView.setAdapter(null);
        }
        if (loadPresenter != null) {
            loadPresenter.loadData();
        }
        if (presenter != null) {
            presenter.release();
        }
    }

    //==================================================执行CallBack==================================

    @Override
    public void showAlbums(List<AudioBookAlbumBean> items) {
        // Replaces the items and refreshes the whole list, then builds the footer, disabling it
        // when isLoadingNow is false.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        initFontMenu();
        if (!loadPresenter.isLoadingNow()) {
            hideFontMenu();
        }
    }

    @Override
    public void appendAlbums(List<AudioBookAlbumBean> items) {
        adapter.addItems(items);
        // The inserted range starts at the old count. For example, with 10 items and 6 appended,
        // the count becomes 16 and positions 10 to 15 are inserted.
        adapter.notifyItemRangeInserted(this.adapter.getItemCount() - items.size(), items.size());
        if (!loadPresenter.isLoadingNow()) {
            hideFontMenu();
        }
    }

    @Override
    public void onLoadMoreFailed() {
        // The failed footer is shown only while isLoadingNow is true.
        if (loadPresenter.isLoadingNow()) {
            showFontMenu();
        }
    }
}
