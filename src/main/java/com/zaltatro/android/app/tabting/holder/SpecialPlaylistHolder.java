/*
 * Drives the horizontal theme playlist row of the feed. bindData takes a ThemePlaylistModel, hands
 * it to the ScenePlaylistAdapter and fills the adapter's list from the model's nextPage. Exposure
 * is reported on the list's first load and whenever a user drag comes to rest, and each reported
 * playlist is marked so it counts once. The header link opens the discovery special list fragment.
 * Reaching the top of the inner list asks the parent not to intercept touches and resets the main
 * fragment's tab.
 */
package com.zaltatro.android.app.tabting.holder;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.zaltatro.android.app.tabting.TingMainFragment;
import com.zaltatro.android.app.tabting.x.TingTrackUtils;
import com.zaltatro.android.app.tabting.adapter2.ScenePlaylistAdapter;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.feed.model.ThemePlaylistModel;
import com.zaltatro.android.app.tabting.x.view.KGXRecycleView;
import com.zaltatro.android.app.tabting.x.view.ScrollableLinearLayoutManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.special.master.fragment.DiscoverySpecialFragment;
import com.zaltatro.android.recommend.ScenePlaylistPicker;
import com.zaltatro.android.recommend.scene.enity.ScenePlaylist;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.ktv.android.common.widget.SpaceItemDecoration;

/**
 * 主题歌单横向列表
 */
public class SpecialPlaylistHolder extends BaseTingHolder {
    private KGXRecycleView recyclerView;
    private TextView titleView7;
    TextView subtitleView;

    private ScrollableLinearLayoutManager layoutManager;
    private ThemePlaylistModel playlistSection;
    /**
     * Set when a drag starts and cleared once the resulting scroll settles, so only user scrolls
     * report exposure.
     */
    private boolean userScrolling = false;

    private ScenePlaylistAdapter adapter;

    @Override
    public void bind(Object data, int subPosition) {
        // The cast requires a TabModel; null passes the cast, and bindData returns early for it.
        bindData((TabModel) data, subPosition);
    }

    public SpecialPlaylistHolder(View itemView, DelegateFragment delegateFragment) {
        super(itemView, delegateFragment);
        initViews();
    }

    private void initViews() {
        findView(R.id.h7g).setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                TingTrackUtils.trackClick(playlistSection, "全部", "主题歌单更多");
                Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_KEY_CATEGORY_NAME", "动态主题");
                // The opened list gets a fixed category name and id, and a fixed source path is
                // stored in the host fragment's arguments.
                bundle.putInt("BUNDLE_KEY_CATEGORY_ID", 1085);
                fragment.getArguments().putString("key_custom_identifier", "首页/发现/推荐/瀑布流/全部/主题歌单/更多");
                fragment.startFragment(DiscoverySpecialFragment.class, bundle);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {}
                handleClick(v);
            }
        });
        titleView7 = (TextView) findView(R.id.ftb);
        subtitleView = (TextView) findView(R.id.k22);
        recyclerView = (KGXRecycleView) findView(R.id.k02);

        layoutManager = new ScrollableLinearLayoutManager(fragment.getContext(), 0, false);
        layoutManager.setSubScrollCallback(this);
        recyclerView.addItemDecoration(createItemDecoration());
        // The instanceof test already excludes a null parent fragment; for other parent types,
        // only the touch request is made.
        recyclerView.setOnTopReachedListener(new KGXRecycleView.OnTopReachedListener() {
            @Override
            public void onTopReached() {
                ViewParent parent = recyclerView.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (fragment.getParentFragment() != null && fragment.getParentFragment() instanceof TingMainFragment) {
                    ((TingMainFragment) fragment.getParentFragment()).resetToTopTab();
                }
            }
        });

        // Exposure is reported only when the callback flags a first load.
        recyclerView.setOnFirstLoadListener(new KGXRecycleView.OnFirstLoadListener() {
            @Override
            public void onFirstLoad(boolean isFirstLoad) {
                if (isFirstLoad) {
                    reportExposure();
                }
            }
        });
        initScrollListener();
        recyclerView.load();

        adapter = new ScenePlaylistAdapter(fragment);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     *  用户拖动后停止滚动时上报曝光
     */
    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A fling passes through settling between dragging and idle without touching the
                // flag, so the report comes once the fling stops; scrolls that never enter
                // dragging, such as scrollToPosition, report nothing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (userScrolling) {
                        reportExposure();
                        TingTrackUtils.trackScroll(playlistSection, "全部", "横向滚动列表", false);
                        userScrolling = false;
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                onRecyclerScrolled(recyclerView);
            }
        });
    }

    public void reportExposure() {
        if (recyclerView == null || layoutManager == null) {
            return;
        }
        // A negative position means no item is visible, which ends the report.
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (first < 0 || last < 0) {
            return;
        }
        // 减掉头部
        int headerSize = recyclerView.headerAreaCount();
        if (headerSize > 0) {
            first -= headerSize;
            last -= headerSize;
            if (first < 0) {
                first = 0;
            }
            if (last < 0) {
                last = 0;
            }
        }

        // 可见歌单
        StringBuilder exposureIds = new StringBuilder();
        String contentExp = "";
        int rotation = playlistSection.getRotation() + 1;
        while (first <= last) {
            // Positions past the adapter's item count are skipped.
            if (first < adapter.getItemCount()) {
                ScenePlaylist playlist = adapter.getPlaylist(first);
                // The checked flag lives on the playlist object, so each playlist object is
                // reported and scored once, however often it scrolls back into view.
                if (playlist != null && !playlist.checked) {
                    playlist.checked = true;
                    ScenePlaylistPicker.getInstance().updateScores(playlist.id, 1);
                    // Each entry is title:rotation:position, with the rotation and position both
                    // one-based. Two unseen playlists A and B at positions 0 and 1 with model
                    // rotation 0 give A:1:1,B:1:2 once the trailing comma is dropped.
                    exposureIds.append(playlist.titleCn).append(":").append(rotation).append(":").append(first + 1)
                            .append(",");
                    // contentExp keeps the value of the first newly reported playlist whose
                    // expression content is not empty.
                    if (TextUtils.isEmpty(contentExp)) {
                        contentExp = playlist.getExpContent();
                    }

                }
            }
            first++;
        }
        // Nothing is sent when no visible playlist was new.
        if (exposureIds.length() > 0) {
            exposureIds.deleteCharAt(exposureIds.length() - 1);
            StatisticsReporter
                    .send(new StatisticsEvent(fragment.getContext(), EasyTraceKeys.THEME_PLAYLIST_EXPOSURE)
                            .setSvar1(exposureIds.toString())
                            .setContentExp(contentExp));
        }
    }

    private SpaceItemDecoration createItemDecoration() {
        int offset = DisplayUtil.dip2px(fragment.getContext(), 4.5f);
        // Spacing of 4.5dp converted to pixels, with both first-item overrides set to 0.
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(offset, offset, 0, 0);
        itemDecoration.setFirstItemRight(0);
        itemDecoration.setFirstItemLeftHasHeader(0);
        return itemDecoration;
    }

    /**
     * Null data, or a TabModel that is not a ThemePlaylistModel, leaves the row unchanged.
     */
    public void bindData(TabModel data, int subPosition) {
        if (data == null) {
            return;
        }
        if (data instanceof ThemePlaylistModel) {
            playlistSection = (ThemePlaylistModel) data;

            adapter.setModel(playlistSection);
            // The adapter's model is set before its list is rebuilt.
            refreshAdapter(false);
            titleView7.setText(playlistSection.coverUrl);
            if (!TextUtils.isEmpty(playlistSection.title)) {
                subtitleView.setText(playlistSection.title);
            } else {
                subtitleView.setText("私人主题歌单 | 每日更新");
            }

            // enabled acts as a one-shot request: clearing it here means only the first bind after
            // it is set scrolls the row back to its start.
            if (playlistSection.enabled) {
                playlistSection.enabled = false;
                recyclerView.scrollToPosition(0);
            }
        }
    }

    /**
     * Replaces the adapter's whole list with nextPage(refresh) and redraws every item; the only
     * caller, bindData, passes false.
     */
    private void refreshAdapter(boolean refresh) {
        if (this.playlistSection == null) {
            return;
        }
        adapter.playlists.clear();
        adapter.playlists.addAll(this.playlistSection.nextPage(refresh));
        adapter.notifyDataSetChanged();
    }
}
