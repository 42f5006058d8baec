/*
 * Adds a recommended-albums footer to a host list once the user scrolls near its end, and fills it
 * page by page from RecPresenter. The scroll listener calls checkLoadMore, which passes the call
 * to loadMore only after markVisible and while nothing is loading. loadMore builds the hidden
 * footer and its three-column grid, then asks the presenter for page pageIndex + 1. Results come
 * back through onRecPageLoaded, which shows the footer and appends the albums, or through
 * onRecLoaded, which only refreshes the fragment. The close button clears the state and removes
 * the footer, and mode picks which local-rec flags gate all of this.
 */
package com.zaltatro.android.audiobook.recommend;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.audiobook.asset.download.DownloadedProgramFragment;
import com.zaltatro.android.audiobook.entity.AudioBookAlbumBean;
import com.zaltatro.android.audiobook.entity.AudioBookTingTabRecEntitiy;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.mainv2.navigation.NavItem;
import com.zaltatro.android.audiobook.mainv2.navigation.NavStatistics;
import com.zaltatro.android.audiobook.mainv2.expose.ExposeHelper;
import com.zaltatro.android.audiobook.rec.entity.AudioBookRecTabData;
import com.zaltatro.android.audiobook.rec.holder.GridDividerDecoration;
import com.zaltatro.android.audiobook.recommend2.RecCallbacks;
import com.zaltatro.android.audiobook.localrec.LocalRecCache;
import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.mymusic.localmusic.SymbolTextView;
import com.zaltatro.android.mymusic.localmusic.support.LocalMusicStatHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.skinpro.widget.SkinBasicTransBtn;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;
import java.util.List;

public class LocalRecDelegate implements RecCallbacks.RecResultListener {

    /**
     * Created in the constructor with this delegate as its result listener; releasePresenter
     * destroys it.
     */
    RecPresenter presenter;
    /**
     * The host list that receives the footer and has it removed again by the close button.
     */
    private KGRecyclerView recyclerView;
    private final String tag = "AudiobookLocalRecDelegate";
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * 1 selects the secondary local-rec flags in canLoadLocal and resetLocalCache; any other value
     * selects the primary ones.
     */
    private int mode = 0;

    private KGBookRecRecyclerView recView;
    private TextView refreshView;
    private View footerView;
    private RecommendAlbumAdapter adapter;
    private DownloadedProgramFragment fragment;
    private View contentRoot;
    /**
     * Pages delivered so far; each request asks for pageIndex + 1, so the first request is page 1,
     * and the close button resets it to 0.
     */
    private int pageIndex = 0;
    private TextView titleView;
    /**
     * Set by loadMore and cleared only by the close button, so scrolling starts at most one
     * automatic load per footer; later pages come from the refresh button.
     */
    private boolean loading = false;
    /**
     * Stays false until markVisible, so scroll events before that never load anything.
     */
    private boolean visible = false;
    private SymbolTextView moreView;

    public LocalRecDelegate(DownloadedProgramFragment fragment, KGRecyclerView recyclerView, int mode) {
        // Every scroll event, in either direction, runs the load check.
        this.scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                if (DebugLog.DEBUG) DebugLog.debug(tag, " onScrolled " + dy);
                // The cast throws if this listener is attached to a list that is not a
                // KGRecyclerView, whose linear layout manager checkLoadMore needs.
                KGRecyclerView rv = (KGRecyclerView) view;
                checkLoadMore(rv);
            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
            }
        };
        this.fragment = fragment;
        this.presenter = new RecPresenter(this);
        this.recyclerView = recyclerView;

        this.mode = mode;
    }

    public void setContentRoot(View view) {
        this.contentRoot = view;
    }

    /**
     * Returns null while the footer is hidden or before the adapter and grid exist. Otherwise it
     * walks every adapter position and keeps the album ids that ExposeHelper reports visible in
     * the grid. For example, with 9 albums of which positions 0 to 5 are on screen, the list holds
     * those six ids. Null albums are skipped.
     */
    public List<NavItem> getVisibleItems() {
        if (!PlayerUtils.isViewVisible(footerView)) {
            return null;
        }
        if (adapter != null && adapter.getItemCount() > 0 && recView != null && recView.getLayoutManager() != null) {
            int first = 0;
            int count = adapter.getItemCount();
            List<NavItem> albums = new ArrayList<NavItem>();
            for (int i = 0; i < count; i++) {
                AudioBookAlbumBean album = (AudioBookAlbumBean) adapter.getItem(i);
                if (album != null) {
                    // The cast holds because createLayoutManager always installs a
                    // GridLayoutManager on recView.
                    if (ExposeHelper.isItemVisible(first + i, (GridLayoutManager) recView.getLayoutManager(), true)) {
                        NavItem item = new NavItem(album.getAlbum_id());

                        albums.add(item);
                    }
                }
            }
            return albums;
        } else {
            return null;
        }

    }

    public void checkLoadMore(KGRecyclerView rv) {

        if (loading) return;
        if (!visible) return;

        LinearLayoutManager linearLayoutManager = rv.getLinearLayoutManager();
        int lastVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
        if (DebugLog.isLogOn()) {
            DebugLog.print(tag, "歌单tab-最后一个完全可见的item：" + lastVisibleItemPosition + " -- 总数：" + linearLayoutManager.getItemCount());
        }

        // A load starts once the last fully visible position is within three of the end. With 20
        // items, position 17 or later triggers. With 2 or fewer items, even -1, returned when
        // nothing is fully visible, passes.
        if (lastVisibleItemPosition >= (linearLayoutManager.getItemCount() - 3)) {
            if (DebugLog.isLogOn()) {
                DebugLog.print(tag, "歌单tab-滑动到最底部，开始加载推荐内容");
            }
            loadMore();
        }
    }

    public void markVisible() {
        this.visible = true;
    }

    /**
     * True before the first load builds an adapter, and also when the adapter holds no items.
     */
    public boolean isEmpty() {
        if (adapter == null) {
            return true;
        }
        return adapter.getItemCount() > 0 ? false : true;
    }

    private void loadMore() {
        // When a load can't start, the fragment is still refreshed, 20 ms later through its view's
        // message queue, which needs the fragment's view to exist.
        if (loading || !canLoadLocal()) {
            fragment.getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragment.refreshContent();
                }
            }, 20);
            return;
        }
        // The footer and adapter are built before the request because onRecPageLoaded uses
        // footerView, adapter and refreshView as soon as the result arrives.
        loading = true;
        initFooter(contentRoot);
        initRecycler();
        if (DebugLog.DEBUG) DebugLog.debug(tag, " my presenter show data ");
        presenter.loadRecPage(pageIndex + 1);
    }

    /**
     * Used by the refresh button. Unlike loadMore, it skips the loading and cache checks and
     * appends the next page to the existing footer and adapter.
     */
    private void requestNextPage() {
        presenter.loadRecPage(pageIndex + 1);
    }

    /**
     * Asks LocalRecCache whether the module may show, using the flag for this mode.
     */
    private boolean canLoadLocal() {
        return mode == 1 ? LocalRecCache.canShowSecondaryRec() : LocalRecCache.canShowRec();
    }

    /**
     * Closes the same flag that canLoadLocal reads for this mode.
     */
    private void resetLocalCache() {
        if (mode == 1) {
            LocalRecCache.closeSecondaryRec();
        } else {
            LocalRecCache.closeRec();
        }
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    /**
     * Inflates the footer and wires its buttons: "more" opens the radio main page, refresh fetches
     * the next page, and close tears the module down. Each click goes to the data collector first.
     * The footer is added to the list hidden and only becomes visible in onRecPageLoaded.
     */
    private void initFooter(View view) {
        footerView = fragment.getLayoutInflater(null).inflate(R.layout.bsk, null);
        recView = (KGBookRecRecyclerView) footerView.findViewById(R.id.kir);
        titleView = (TextView) footerView.findViewById(com.zaltatro.common.R.id.tv_tips);
        refreshView = (TextView) footerView.findViewById(R.id.iv_);
        moreView = (SymbolTextView) footerView.findViewById(R.id.kis);
        moreView.setOnClickListener(new View.OnClickListener() {

            void handleClick(View v) {
                AudioBookNavigator.openRadioMain(fragment);
                StatisticsReporter.onEvent(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.CLICK_DISCOVER_MORE)
                        .setIvarr2(LocalMusicStatHelper.getPageSource(fragment)));
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.clickCollector().onClick(v);
                } catch (Throwable e) {

                }
                handleClick(v);
            }
        });
        refreshView.setOnClickListener(new View.OnClickListener() {

            void handleClick(View v) {
                requestNextPage();
                StatisticsReporter.onEvent(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.CLICK_NEXT_BATCH)
                        .setIvarr2(LocalMusicStatHelper.getPageSource(fragment)));
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.clickCollector().onClick(v);
                } catch (Throwable e) {

                }
                handleClick(v);
            }
        });
        SkinBasicTransBtn btn = (SkinBasicTransBtn) footerView.findViewById(R.id.ied);
        btn.setOnClickListener(new View.OnClickListener() {

            // loading and pageIndex are reset before the footer is removed, so a later scroll can
            // begin again from page 1 if canLoadLocal allows it.
            void handleClick(View v) {
                resetLocalCache();
                loading = false;
                pageIndex = 0;
                adapter.clearItems();
                adapter.notifyDataSetChanged();
                recyclerView.removeFooterView(footerView);

                StatisticsReporter.onEvent(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.CLICK_CLOSE_REC)
                        .setIvarr2(LocalMusicStatHelper.getPageSource(fragment)));

                fragment.refreshContent();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.clickCollector().onClick(v);
                } catch (Throwable e) {

                }
                handleClick(v);
            }
        });


        footerView.setVisibility(View.GONE);
        //添加到列表
        recyclerView.addFooterView(footerView);


        setTitle(AudioEffectPreferences.getInstance().isPersonFmEnabled());
        moreView.setText("发现更多优质内容");
    }

    /**
     * Picks one of two fixed titles from the personalization flag; before initFooter runs,
     * titleView is null and the call does nothing.
     */
    public void setTitle(boolean isPersonalized) {
        if (titleView != null) {
            titleView.setText(isPersonalized ? "为你推荐" : "热门推荐");
        }
    }

    private void initRecycler() {
        adapter = new RecommendAlbumAdapter(fragment, fragment.getSourcePath());
        adapter.onAttachedToRecyclerView(recView);
        addDecoration();
        recView.setLayoutManager(createLayoutManager());
        recView.setAdapter(adapter);
    }

    private void addDecoration() {
        // Three columns here match the span count used in createLayoutManager.
        GridDividerDecoration decoration = new GridDividerDecoration(3);
        recView.addItemDecoration(decoration);
    }

    private GridLayoutManager createLayoutManager() {
        GridLayoutManager layoutManager = new GridLayoutManager(fragment.getContext(), 3);
        // Every position spans a single column, so the albums fill three per row with no
        // full-width rows.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        return layoutManager;
    }

    @Override
    public void onRecCacheLoaded(AudioBookRecTabData data) {
        // not care at this time
    }

    @Override
    public void onRecPageLoaded(AudioBookTingTabRecEntitiy response, List<AudioBookAlbumBean> list) {
        // do populate
        footerView.setVisibility(View.VISIBLE);
        adapter.addItems(list);
        adapter.notifyDataSetChanged();
        // The increment happens before the page test, so the first delivered page sees pageIndex
        // equal to 1.
        pageIndex++;
        fragment.refreshContent();
        if (pageIndex == 1) {
            if (response != null && response.getData() != null && response.getData().getTotal() > 6) {
                refreshView.setVisibility(View.VISIBLE);
            } else {
                refreshView.setVisibility(View.INVISIBLE);
            }
        } else {
            List<NavItem> itemList = getVisibleItems();
            NavStatistics.exposeModuleSimple(KGCommonApplication.getContext().getString(com.zaltatro.common.R.string.lbook_loadpage_rec_module), fragment.getSourcePath(), itemList);
        }
    }

    @Override
    public void onRecLoaded(AudioBookTingTabRecEntitiy response) {
        // error handling
        fragment.refreshContent();
    }

    /**
     * Safe to call when no presenter exists; otherwise it hands teardown to RecPresenter.destroy.
     */
    public void releasePresenter() {
        if (presenter != null) {
            presenter.destroy();
        }
    }


}
