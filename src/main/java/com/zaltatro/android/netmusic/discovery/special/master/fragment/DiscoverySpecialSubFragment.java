/*
 * Shows one category of playlists as a three-column grid, with more pages loaded as the user
 * scrolls and each page fetched on a handler bound to the work looper and applied on a second,
 * UI-side handler. onDataLoaded and loadNextPage post message 1 to SpecialDataHandler, which calls
 * buildRequest, updates the paging flags (pageIndex, noMoreData, loadFailed) and hands the page
 * over through specialItems. SpecialUiHandler message 1 then filters, deduplicates and merges that
 * page into the adapter, splits off pinned items, loads play counts and lets refreshUi pick the
 * content, empty or error view. Without network, loadFromCache and messages 2 read cached pages,
 * while message 3 writes snapshots of fetched pages. The scroll listener drives exposure tracking,
 * image-request pausing and next-page triggers, and long-pressing an item leads to a dislike flow
 * that blacklists the playlist and removes it from the grid.
 */
package com.zaltatro.android.netmusic.discovery.special.master.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.personalfm.exclusive.dislike.DislikeDialog;
import com.zaltatro.android.app.personalfm.exclusive.dislike.TrashEntries.SingerEntry;
import com.zaltatro.android.app.player.trashcan.TrashCanCache;
import com.zaltatro.android.mymusic.playlist.HistoryMainFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.special.superior.action.PlaylistCache;
import com.zaltatro.android.netmusic.bills.special.superior.widget.RecommendReasonDialog;
import com.zaltatro.android.netmusic.discovery.CategorySpecialResult;
import com.zaltatro.android.netmusic.discovery.CategorySpecialResult.SpecialItem;
import com.zaltatro.android.netmusic.discovery.adapter.BaseSongListAdapter;
import com.zaltatro.android.netmusic.discovery.exposure.ExposureTracker2;
import com.zaltatro.android.netmusic.discovery.exposure.GuessSpecialTraceTask;
import com.zaltatro.android.netmusic.discovery.network.MvCategoryFetcher;
import com.zaltatro.android.netmusic.discovery.protocol.DiscoveryRecRequest;
import com.zaltatro.android.netmusic.discovery.recommend.SpecialListView;
import com.zaltatro.android.netmusic.discovery.recommend.SpecialPresenter;
import com.zaltatro.android.netmusic.discovery.special.PlayCountCache;
import com.zaltatro.android.netmusic.discovery.special.master.event.SpecialRefreshEvent;
import com.zaltatro.android.recommend.SpecialSingerProtocol;
import com.zaltatro.android.recommend.black.BlackListManager;
import com.zaltatro.android.recommend.black.BlackSongListEntry;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.recommend.SpecialRecommendLoader;
import com.zaltatro.android.exp.content.ExpContentHost;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.entity.CommonGsonEntity;
import com.zaltatro.common.environment.CommonEnvManager;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.musicfees.VipJumpUtils;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceSongTask;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.source.SourcePathTracer;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Base fragment for a playlist category page; subclasses can override the hooks onItemsPrepared,
 * onPinnedItemsUpdated, onEmptyState, initStateHelper and measureItemHeight.
 */
@FragmentId(645236883)
public class DiscoverySpecialSubFragment extends DiscoverySpecialBaseFragment implements SpecialListView {
   
    /**
     * Up to five leading items of the first page of category 0 in sort mode 3, taken out of the
     * grid and passed to onItemsPrepared; later merges also drop grid items that match any of
     * them.
     */
    protected List<SpecialItem> pinnedItems;
    /**
     * Set by onDataLoaded when a request is already in flight (hasLoaded true), so the data
     * handler discards that older result once buildRequest returns.
     */
    private boolean needsRefresh2;
    /**
     * Created in onActivityCreated with this fragment as its SpecialListView.
     */
    private SpecialPresenter presenter;

    /**
     * Arms a one-shot page-load report that the next showContentView or showErrorView sends and
     * then clears.
     */
    public void setStatsPending(boolean pending) {
        this.statsPending = pending;
    }

    public boolean isStatsPending() {
        return this.statsPending;
    }

    /**
     * Starts a fresh load from page 0 only when hasLoaded is false; hasLoaded is true only while
     * the data handler is inside buildRequest.
     */
    public void loadMoreIfIdle() {
        if (!this.hasLoaded) {
            onDataLoaded(false);
        }
    }

    /**
     * Created in onViewCreated and released in onDestroyView; updateSourcePath sets its group key,
     * so it must exist before onActivityCreated runs.
     */
    private ExposureTracker2 exposureTracker;
    /**
     * On pages after the first, each item here removes at most one matching result item (same
     * positive specialId or same non-empty globalCollectionId) from the incoming page.
     */
    private List<DiscoveryRecRequest.RecPlaylistItem> summaryItems;

    /**
     * Hand-off buffer between the two handlers: the data handler stores the latest page here, and
     * UI message 1 merges it into the adapter and then clears it.
     */
    public List<SpecialItem> specialItems;
    /**
     * Copy of the incoming page taken by saveSnapshot, so that message 3 can write it to the cache
     * on the work looper after specialItems has been filtered and cleared.
     */
    private List<SpecialItem> snapshotItems;

    /**
     * Pixel height of one grid row, measured lazily by countVisibleItems; 0 means not yet
     * measured, and a failed measurement is retried on the next scroll.
     */
    private int itemHeight = 0;
    private boolean statsPending;
    /**
     * Stays false until the first non-empty page has been merged, which stops the scroll listener
     * from paging before any content exists.
     */
    private boolean canLoadMore = false;
    /**
     * True only for the first request of the default category; message 1 wraps that request in APM
     * timing and then clears the flag, and loadNextPage clears it as well.
     */
    private boolean recommendFirstPage = false;
    /**
     * Default 3; buildRequest replaces it for the special negative category ids, and
     * onSpecialClicked turns 3 and 2 into source-path titles.
     */
    private int sortMode = 3;
    private SpecialDataHandler dataHandler;
    private SpecialUiHandler uiHandler;
    protected boolean visibleToUser = false;
    /**
     * Written by the data handler after each request and read by refreshUi to choose between the
     * error view, a failure toast and normal content.
     */
    private boolean loadFailed = false;
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ael, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Exposure positions are offset by one header because initRecyclerView adds a single Space
        // header above the grid; the tracker does its work on the same work looper as the data
        // handler.
        exposureTracker = new ExposureTracker2(3);
        exposureTracker.setEnabled(true);
        exposureTracker.setStatItem(EasyTraceEvent.SPECIAL_LIST_EXPOSURE);
        exposureTracker.setLooper(getWorkLooper());
        exposureTracker.setRecyclerView(recyclerView);
        exposureTracker.setHeaderCount(1);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // First visible position seen on the previous scroll callback; paging only triggers
            // when first has not moved upward.
            private int lastFirstPosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The tracker gets every scroll-state change before image requests are paused or
                // resumed.
                exposureTracker.sendRecyclerScrollState(adapter, newState);

                // Glide image requests are paused while a fling is settling and resumed on any
                // other state (idle or dragging), so thumbnails are not fetched for rows that only
                // flash past.
                if (RecyclerView.SCROLL_STATE_SETTLING == newState) {
                    if (!requestManager.isPaused()) {
                        requestManager.pauseRequests();
                    }
                } else {
                    if (requestManager.isPaused()) {
                        requestManager.resumeRequests();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int horizontalPixelOffset, int verticalPixelOffset) {
                super.onScrolled(recyclerView, horizontalPixelOffset, verticalPixelOffset);
                // The layout manager always comes from createLayoutManager, a GridLayoutManager;
                // it is null before the list is attached, and then nothing is tracked.
                GridLayoutManager rlm = (GridLayoutManager) recyclerView.getLayoutManager();
                if (rlm == null) return;

                int first = rlm.findFirstVisibleItemPosition();
                // Both ends are inclusive: first 9 and last 17 give 9 visible positions.
                int visibleCount = rlm.findLastVisibleItemPosition() - first + 1;

                int total = rlm.getItemCount();
                // Near the top of the list the count is recomputed from real geometry, so
                // positions that are laid out but hidden below the screen are not reported as
                // exposed.
                int realVisibleCount = getRealVisibleCount(first, rlm.findFirstCompletelyVisibleItemPosition(), visibleCount);
                
                exposureTracker.sendRecyclerExposure(adapter, first, realVisibleCount, total);

                // A visible footer loading view means a load is already under way, so no second
                // one is started.
                boolean isInFootView = loadingView != null && loadingView.getVisibility() == View.VISIBLE;
                // load the next page once the last 12 items come into view
                total -= 12;
                // Example with 60 items: total becomes 48, and first 40 with 9 visible gives 49 >
                // 48, so the next page is requested; flinging upward, noMoreData, an in-flight
                // request or canLoadMore false each block it.
                if (visibleCount + first > total
                        && first >= lastFirstPosition
                        && !noMoreData
                        && !hasLoaded
                        && !isInFootView
                        && canLoadMore) {
                    
                    if (isNetworkAvailable()) {
                        
                        // pageIndex 0 with needsRefresh restarts from page 1 and replaces what is
                        // shown; pageIndex 1 or more appends the next page; pageIndex 0 without
                        // needsRefresh starts nothing.
                        if (pageIndex == 0 && needsRefresh) {
                            onDataLoaded(false);
                            showLoading();
                        } else if (pageIndex >= 1) {
                            loadNextPage();
                            showLoading();
                        }
                    } else {
                        
                        // Offline, the footer is hidden and no request is posted, so scrolling
                        // again later retries the check.
                        hideLoading();
                    }
                }
                lastFirstPosition = first;
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Kept so refreshUi can tell whether to push the header image to the parent right away.
        this.visibleToUser = isVisibleToUser;

        if (isVisibleToUser) {
            bindHeaderImage();
        }
    }

    /**
     * Image URL of the first adapter item after each successful refresh; while it is empty,
     * bindHeaderImage does nothing.
     */
    protected String headerImageUrl = "";

    /**
     * Sends the header image to the parent fragment's banner; it is called both when the page
     * becomes visible and when new data arrives while it is visible, so the latest image wins.
     */
    protected void bindHeaderImage() {
        if (!TextUtils.isEmpty(headerImageUrl) && parentFragment != null) {
            parentFragment.requestBanner(headerImageUrl);
        }
    }

    @Override
    protected void initRecyclerView(KGRecyclerView recyclerView) {
        // This single 15dp Space header is what setHeaderCount(1) and the decoration's
        // position-minus-one logic account for.
        Space header = new Space(getContext());
        recyclerView.addHeaderView(header);
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        lp.height = DisplayUtils.dip2px(15.0F);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        // Splits each third of the list width so that all three columns get the same total margin
        // while the outer columns keep a fixed edge space.
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int targetPosition = parent.getLayoutManager().getPosition(view);
                // Position 0 is the Space header and gets no offsets; subtracting one makes column
                // indexes start at the first real item.
                if (targetPosition <= 0) return;
                targetPosition = targetPosition - 1;
                int space = DisplayUtils.dip2px(15.0F);
                // Falls back to the screen width when the base class has not yet measured the
                // list.
                if (listWidth <= 0) {
                    listWidth = DisplayUtils.getScreenWidth(view.getContext());
                }
                // Example at 1080px with 300px items and 45px space: itemWidth 360, maxRightSpace
                // 360-300-45=15, middleSpace 30; the left column gets 45/15, the middle 30/30 and
                // the right 15/45, each totalling 60.
                int itemWidth = listWidth / 3;
                int maxRightSpace = itemWidth - adapter.getItemWidth() - space;
                int middleSpace = (itemWidth - adapter.getItemWidth()) / 2;

                int item = targetPosition % 3;
                if (item == 0) { //第一个
                    outRect.left = space;
                    outRect.right = maxRightSpace;
                } else if (item == 2) {//第三个
                    outRect.left = maxRightSpace;
                    outRect.right = space;
                } else {//第二个
                    outRect.left = middleSpace;
                    outRect.right = middleSpace;
                }
            }
        };
    }

    /**
     * Factory hook called from initSubViews; subclasses can supply a different adapter built with
     * the same callback and image RequestManager.
     */
    protected void initAdapter(BaseSongListAdapter.SongAdapterCallback itemListener, RequestManager requestManager) {
        adapter = new BaseSongListAdapter(getActivity(), itemListener, requestManager);
    }

    /**
     * Created on the first long press and reused for later ones; each show rebinds it to the
     * pressed item.
     */
    private RecommendReasonDialog superiorMenu;
    /** Whether the playlist played last was a guessed (recommended for the user) one. */
    private boolean isGuessSpecial;

    /**
     * One callback instance shared by every row; it is built in initSubViews before the adapter
     * that receives it.
     */
    protected BaseSongListAdapter.SongAdapterCallback itemListener;

    @Override
    protected void initSubViews() {
        itemListener = new BaseSongListAdapter.SongAdapterCallback() {
            @Override
            public void onPlayClick(View v, SpecialItem song, int position) {
                onSpecialClicked(v, song, position);
            }

            @Override
            public void onItemClick(SpecialItem song, int position, boolean dialog) {
                if (song == null) {
                    return;
                }

                StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceEvent.SPECIAL_DETAIL_ENTER));
                // The click path is built from categoryName plus the playlist name, and position
                // is the adapter position passed in by the row.
                StatisticsReporter.report(new EasyTraceSongTask(KGApplication.getContext(), EasyTraceEvent.SPECIAL_ITEM_CLICK, "/歌单/" + categoryName + "/" + song.specialName, String.valueOf(song.specialId), String.valueOf(position), song.globalCollectionId));
                StatisticsReporter.report(new EasyTraceSongTask(KGApplication.getContext(), EasyTraceEvent.SPECIAL_OPEN_DETAIL, "/歌单/" + song.specialName, String.valueOf(song.specialId), null, song.globalCollectionId));

                Bundle bundle = new Bundle();
                bundle.putInt("activity_index_key", 19);
                bundle.putString("title_key", song.specialName);
                bundle.putString("playlist_name", song.specialName);
                bundle.putLong("list_user_id", song.suid);
                bundle.putInt("specialid", song.specialId);
                bundle.putString("extra_image_url", song.imageUrl);
                bundle.putString("global_collection_id", song.globalCollectionId);
                bundle.putString("KEY_REPORT_INFO", song.reportInfo);
                // Attaches the item's experiment content to the same bundle that the detail
                // fragment receives.
                ExpContentHost.putExpContent(bundle, song);
                bundle.putInt("KEY_NEED_REPORT", 1);
                
            
                // The identifier is categoryName plus an optional guess suffix and an optional
                // long-press suffix, so both flags can appear together.
                String guessR = song.isGuess ? "" + "/猜你喜欢歌单" : "";
                String dialogR = dialog ? "/长按弹窗" : "";

                // Both branches write the same identifier and from_discovery flag; when
                // fragmentHolder is set, title appending on the identifier is also switched off.
                if (fragmentHolder == null) {
                    getDelegateFragment().getArguments().putString("key_custom_identifier",
                            categoryName + guessR + dialogR
                    );
                    bundle.putBoolean("from_discovery", true);
                } else {
                    getDelegateFragment().getArguments().putString("key_custom_identifier",
                            categoryName + guessR + dialogR
                    );
                    bundle.putBoolean("from_discovery", true);
                    getDelegateFragment().getArguments().putBoolean("key_identifier_append_title", false);
                }

                if (song.isGuess) {
                    StatisticsReporter.report(new GuessSpecialTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.GUESS_SPECIAL_CLICK)
                            .setSpecialId(song.specialId).setGlobalCollectionId(song.globalCollectionId));
                }
                // The subtitle is only passed for guessed playlists, taken from the item's show
                // field.
                bundle.putBoolean("is_guess_special", song.isGuess);
                if (song.isGuess) {
                    bundle.putString("key_sub_title", song.show);
                }
                // When a VIP jump URL is present, the bundle built above goes unused and the
                // detail page is not opened.
                if (!TextUtils.isEmpty(song.vipJumpUrl)) {
                    VipJumpUtils.create().setUrl(song.vipJumpUrl).setSource("会员歌单").setForceJump(true).jump(getContext());
                } else {
                    startFragment(SpecialDetailFragment.class, bundle);

                }
            }

            @Override
            public void onItemLongClick(SpecialItem song, int position) {
                // Turns off the long-click hint preference and posts a SpecialRefreshEvent on
                // EventBus before the dialog opens.
                SettingPreferences.getInstance().setSpecialShowLongClickPop(false);
                EventBus.getDefault().post(new SpecialRefreshEvent());
                if (superiorMenu == null) {
                    superiorMenu = new RecommendReasonDialog(getContext());
                }
                // Mode 1 binds the dialog for guessed playlists and mode 2 for all others.
                superiorMenu.bindRecommendInfo(song, song.isGuess ? 1 : 2)
                        .setListener(new RecommendReasonDialog.OnReasonActionListener() {
                            @Override
                            public void onSceneChanged(int scene) {
                                FragmentActivity owner = getActivity();
                                if (!DisplayUtils.checkNetworkAvailable(owner)) {
                                    return;
                                }
                                if (DisplayUtils.isOfflineMode(owner)) {
                                    DisplayUtils.showOfflineModeDialog(getContext(), "继续浏览");
                                    return;
                                }
                                showLoadingDialog();
                                Observable.just(song.globalCollectionId).subscribeOn(Schedulers.io())
                                        .map(new Func1<String, CommonGsonEntity<SpecialSingerProtocol.SpecialSingerEntity>>() {
                                            @Override
                                            public CommonGsonEntity<SpecialSingerProtocol.SpecialSingerEntity> call(String globalColId) {
                                                SpecialSingerProtocol specialSingerProtocol = new SpecialSingerProtocol(1);
                                                return specialSingerProtocol.request(globalColId);
                                            }
                                        })
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Subscriber<CommonGsonEntity<SpecialSingerProtocol.SpecialSingerEntity>>() {
                                            @Override
                                            public void onCompleted() {
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                // The loading dialog is closed on error too, but
                                                // then no dislike dialog is opened.
                                                dismissLoadingDialog();
                                            }

                                            @Override
                                            public void onNext(CommonGsonEntity<SpecialSingerProtocol.SpecialSingerEntity> specialSingerEntityCommonGsonEntity) {
                                                dismissLoadingDialog();
                                                // Singers whose ids are already in the trash-can set
                                                // are skipped; a null or empty response still opens
                                                // the dialog, just with an empty singer list.
                                                ArrayList<SingerEntry> singerList = new ArrayList<>();
                                                Set<Integer> items = new TrashCanCache().collectItemIds();
                                                if (specialSingerEntityCommonGsonEntity != null
                                                        && specialSingerEntityCommonGsonEntity.data != null
                                                        && specialSingerEntityCommonGsonEntity.data.singer_list != null
                                                        && specialSingerEntityCommonGsonEntity.data.singer_list.size() > 0) {
                                                    for (SpecialSingerProtocol.SingerItem singerItem : specialSingerEntityCommonGsonEntity.data.singer_list) {
                                                        if (!items.contains(singerItem.id)) {
                                                            SingerEntry singerEntry = new SingerEntry();
                                                            singerEntry.setSingerId(singerItem.id);
                                                            singerEntry.setSingerName(singerItem.n);
                                                            singerList.add(singerEntry);
                                                        }
                                                    }
                                                }
                                                DislikeDialog.builder(2).setFragment(DiscoverySpecialSubFragment.this)
                                                        .setTag(getSourcePath())
                                                        .setSingerItems(singerList)
                                                        .setModuleId(5)
                                                        .setOnAddAction(new Action1<Object>() {
                                                            // Confirming the dislike blacklists the playlist on
                                                            // the IO scheduler and applies the outcome on the
                                                            // main thread.
                                                            @Override
                                                            public void call(Object o) {
                                                                Observable.just(song)
                                                                        .subscribeOn(Schedulers.io())
                                                                        .map(new Func1<SpecialItem, Boolean>() {
                                                                            @Override
                                                                            public Boolean call(SpecialItem specialItem) {
                                                                                // A missing item or empty globalCollectionId counts
                                                                                // as success, so the item is still hidden locally
                                                                                // even though nothing was blacklisted.
                                                                                if (specialItem == null
                                                                                        || TextUtils.isEmpty(specialItem.globalCollectionId)) {
                                                                                    return true;
                                                                                }
                                                                                boolean ret = BlackListManager.getInstance(4).addItem(
                                                                                        BlackSongListEntry.fromSongList(specialItem)
                                                                                );
                                                                                return ret;
                                                                            }
                                                                        })
                                                                        .observeOn(AndroidSchedulers.mainThread())
                                                                        .subscribe(new Action1<Boolean>() {
                                                                            @Override
                                                                            public void call(Boolean aBoolean) {
                                                                                onDeleteResult(aBoolean);
                                                                            }

                                                                            // On success the id is stored in PlaylistCache, so
                                                                            // removeNotInterested also filters it out of later
                                                                            // pages; the item is then removed from the adapter's
                                                                            // own list, and an empty grid calls the
                                                                            // initStateHelper hook.
                                                                            private void onDeleteResult(Boolean result) {
                                                                                if (result) {
                                                                                    PlaylistCache.addNoInterestPlaylist(song.globalCollectionId);
                                                                                    adapter.getDatas().remove(song);
                                                                                    adapter.notifyDataSetChanged();
                                                                                    if (CollectionUtils.isEmpty(adapter.getDatas())) {
                                                                                        initStateHelper();
                                                                                    }
                                                                                } else {
                                                                                    ToastUtils.show(getContext(), R.string.ag_);
                                                                                }
                                                                            }
                                                                        }, new Action1<Throwable>() {
                                                                            @Override
                                                                            public void call(Throwable throwable) {
                                                                                onDeleteError(throwable);
                                                                            }

                                                                            private void onDeleteError(Throwable e) {
                                                                                // Errors and false results show the same toast and
                                                                                // leave the grid unchanged.
                                                                                ToastUtils.show(getContext(), R.string.ag_);
                                                                            }
                                                                        });
                                                            }
                                                        })
                                                        .build()
                                                        .show();
                                            }
                                        });
                            }

                            @Override
                            public void onConfirm() {
                                onItemClick(song, position, true);
                            }
                        })
                        .show();
            }
        };
        initAdapter(itemListener, requestManager);
        // Starts as non-recommend; onDataLoaded resets this flag from categoryId on every reload.
        adapter.setRecommendCategory(false);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Normal rows take one of three spans, and view types -100 and -101 take all three, so
        // they fill a whole row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = adapter.getItemViewType(position);
                if (viewType == -100 || viewType == -101) {
                    return 3;
                }
                return 1;
            }
        });
        return layoutManager;
    }

    /**
     * The handlers must exist before loadInitialData, because every load posts to them; the data
     * handler shares the work looper with the exposure tracker.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = new SpecialPresenter(this);
        uiHandler = new SpecialUiHandler(this);
        dataHandler = new SpecialDataHandler(getWorkLooper(), this);

        // An empty category name falls back to the default-category literal, which onDataLoaded
        // also compares against to detect the recommend first page.
        categoryName = TextUtils.isEmpty(categoryName) ? "推荐" : categoryName;

        updateSourcePath();


        // initStateHelper runs before the first load, so subclasses can prepare their state views
        // first.
        initStateHelper();
        loadInitialData();
    }

    /**
     * Queued data and UI messages are cancelled before super tears down the views, so no late
     * message or delayed exposure runnable touches a destroyed list.
     */
    @Override
    public void onDestroyView() {
        cancleHandler(dataHandler);
        cancelPendingMessages();

        super.onDestroyView();

        if (exposureTracker != null) exposureTracker.release();
        recyclerView.removeOnLayoutChangeListener(layoutChangeListener);
    }

    public void cancelPendingMessages() {
        if (uiHandler != null) {
            // A null token removes every message and posted Runnable, including the delayed
            // exposure task.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * On failure, an empty adapter gets the error view and existing content gets a toast instead;
     * on success, a zero count goes to onEmptyState, and otherwise the first item's image becomes
     * the header image.
     */
    protected void refreshUi() {
        hideLoading();

        if (loadFailed) {
            if (adapter.getDatas() == null || adapter.getDatas().size() == 0) {
                showErrorView();
            } else {
                showToast("加载失败");
                showContentView();
            }
            return;
        }

        adapter.notifyDataSetChanged();
        if (adapter.getCount() == 0) {
            onEmptyState();
        } else {
            if (!adapter.getDatas().isEmpty() && adapter.getDatas().get(0) != null) {
                headerImageUrl = adapter.getDatas().get(0).imageUrl;
                if (visibleToUser) bindHeaderImage();
            }
            showContentView();
        }
    }

    @Override
    public void showContentView() {
        super.showContentView();
        // Sends the one-shot success report (svar1 "1") only if a caller armed it with
        // setStatsPending(true).
        if (statsPending) {
            StatisticsReporter.report(new EasyTraceTask(this.getContext(), EasyTraceKeys.SPECIAL_PAGE_LOAD).setSvar1("1").setAbsSvar3(getIdentifier()));
            setStatsPending(false);
        }
    }

    /**
     * For example, categoryId 12 with name "Pop" gives "12:Pop".
     */
    public String getIdentifier() {
        return new StringBuffer().append(categoryId).append(":").append(categoryName).toString();
    }

    @Override
    public void showErrorView() {
        super.showErrorView();
        // Failure report (svar1 "0"); the reason text depends on whether checkNetwork(false)
        // currently passes.
        if (statsPending) {
            if (!checkNetwork(false)) {
                StatisticsReporter.report(new EasyTraceTask(this.getContext(), EasyTraceKeys.SPECIAL_PAGE_LOAD)
                        .setSvar1("0")
                        .setSvar2("无网络")
                        .setAbsSvar3(getIdentifier()));
            } else {
                StatisticsReporter.report(new EasyTraceTask(this.getContext(), EasyTraceKeys.SPECIAL_PAGE_LOAD)
                        .setSvar1("0")
                        .setSvar2("接口请求失败")
                        .setAbsSvar3(getIdentifier()));
            }
            setStatsPending(false);
        }
    }

    /**
     * Hook whose default treats an empty category like a failure, so a pending page-load report is
     * sent as a failure.
     */
    protected void onEmptyState() {
        showErrorView();
    }

    /**
     * Both click traces are sent before the network checks, so they are recorded even when
     * playback is then refused.
     */
    private void onSpecialClicked(View v, SpecialItem song, int position){
        if (song == null) {
            return;
        }

        StatisticsReporter.report(new EasyTraceSongTask(KGApplication.getContext(), EasyTraceEvent.SPECIAL_ITEM_CLICK, "/歌单/" + categoryName + "/" + song.specialName, String.valueOf(song.specialId), String.valueOf(position), song.globalCollectionId));
        StatisticsReporter.report(new EasyTraceSongTask(KGApplication.getContext(), EasyTraceEvent.SPECIAL_PLAY_CLICK, "/歌单/推荐/" + song.specialName, String.valueOf(song.specialId), null, song.globalCollectionId));

        if (!DisplayUtils.checkNetworkAvailable(this.getActivity())) {
            return;
        }

        if (!NetworkChecker.isNetworkAllowed()) {
            NetworkChecker.showNetworkTip(1001);
            return;
        }
        // Sort modes other than 3 and 2 leave the title empty in the source path.
        String title = "";
        if (this.sortMode == 3) {
            title = "推荐";
        } else if (this.sortMode == 2) {
            title = "最新";
        }

        SourcePathTracer.Builder builder = SourcePathTracer.builder();
        // The source path is only set when a fragmentHolder exists; otherwise the player keeps
        // whatever path it had before.
        if (this.fragmentHolder != null) {
            if (song.isGuess) {
                String preIdentifier = this.getDelegateFragment().getArguments().getString("key_identifier", "");
                builder.append(preIdentifier).append("歌单").append("推荐").append(categoryName).append(title).append("猜你喜欢歌单").append(song.specialName);
            } else {
                String preIdentifier = this.getDelegateFragment().getArguments().getString("key_identifier", "");
                builder.append(preIdentifier).append("歌单").append("推荐").append(categoryName).append(title).append(song.specialName);
            }

            songPlayer.setSourcePath(builder.build());
        }

        // Remembered just before playback starts so that later logic can tell whether the last
        // played playlist was a guessed one.
        this.isGuessSpecial = song.isGuess;
        this.songPlayer.playSpecial(v, song.suid, song.specialId, song.specialName, song.globalCollectionId);
        // The playlist is recorded in history as soon as play is requested, whatever the result of
        // playback.
        HistoryMainFragment.recordSpecialHistory(song.globalCollectionId, song.specialId, song.specialName, song.imageUrl, song.userName, song.suid, 0);
    }

    @Override
    protected void onDataLoaded(boolean hasMore) {
        if (dataHandler != null) {
            loadFailed = false;
            noMoreData = false;
            this.pageIndex = 0;

            updateSourcePath();

            // If a request is running now, needsRefresh2 makes the data handler drop its result;
            // the message posted below is queued behind it and then fetches fresh data.
            if(this.hasLoaded){
                needsRefresh2 = true;
            }
            
            recommendFirstPage = TextUtils.equals(this.categoryName,"推荐") && this.categoryId == 0;
            // Removing before sending collapses repeated refresh calls into one pending request.
            dataHandler.removeMessages(1);
            dataHandler.sendEmptyMessage(1);
            adapter.setRecommendCategory(categoryId == 0);
            if (hasMore) {
                adapter.clearData();
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void updateSourcePath() {
        this.exposureTracker.setGroupKey(getSourcePath() + "/" + this.categoryName);
    }

    /**
     * Keeps the current pageIndex, so the handler requests pageIndex+1; recommendFirstPage is
     * cleared so APM timing only covers the first page.
     */
    private void loadNextPage() {
        if (dataHandler != null) {
            this.recommendFirstPage = false;
            dataHandler.removeMessages(1);
            dataHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Items read from the page cache; UI message 1 clears it when a first network page is applied.
     */
    public List<SpecialItem> cachedItems = new ArrayList<SpecialItem>();

    /**
     * Shows cached items through UI message 1; pageIndex is bumped so that a start from 0 arrives
     * as page 1, which clears the adapter first. Copying into a fresh list matters because message
     * 1 clears both cachedItems and specialItems.
     */
    protected void applyCachedItems() {
        if (this.cachedItems != null && this.cachedItems.size() > 0) {
            this.needsRefresh = true;
            this.specialItems = new ArrayList<SpecialItem>();
            this.specialItems.clear();
            this.specialItems.addAll(this.cachedItems);
            this.pageIndex++;
            
            this.uiHandler.removeMessages(1);
            this.uiHandler.sendEmptyMessage(1);
        } else if (!isNetworkAvailable()) {
            showErrorView();
        } else {
            loadMoreIfIdle();
        }
    }

    /**
     * Keeps the first of each group of duplicates, comparing by positive specialId, by non-empty
     * globalCollectionId, or by equal name plus suid. The inner loop runs backwards so removals
     * never shift unchecked indexes. Example: ids [5,7,5] become [5,7]. Null entries are skipped.
     */
    private void removeDuplicates(List<SpecialItem> list) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        for (int item = 0; item < list.size() - 1; item++) {
            if (list.get(item) == null) {
                continue;
            }
            for (int item2 = list.size() - 1; item2 > item; item2--) {
                if (list.get(item2) != null) {
                    // && binds tighter than ||, so the three tests are independent alternatives.
                    if (list.get(item2).specialId > 0
                            && list.get(item2).specialId == list.get(item).specialId
                            || (!TextUtils.isEmpty(list.get(item2).globalCollectionId)
                            && TextUtils.equals(list.get(item2).globalCollectionId, list.get(item).globalCollectionId))
                            || (TextUtils.equals(list.get(item2).specialName, list.get(item).specialName) && list.get(item2).suid == list.get(item).suid)) {
                        list.remove(item2);
                    }
                }
            }
        }
    }

    /**
     * Removes from list2 every item that duplicates any item of list, using the same three match
     * rules, and leaves list itself unchanged; a null or empty list on either side does nothing.
     */
    private void removeDuplicatesFrom(List<SpecialItem> list, List<SpecialItem> list2) {
        if (CollectionUtils.isEmpty(list2) || CollectionUtils.isEmpty(list)) {
            return;
        }
        for (int item = 0; item < list.size(); item++) {
            if (list.get(item) != null) {
                for (int item2 = list2.size() - 1; item2 >= 0; item2--) {
                    if (list2.get(item2) != null) {
                        if (list2.get(item2).specialId > 0
                                && list2.get(item2).specialId == list.get(item).specialId
                                || (!TextUtils.isEmpty(list2.get(item2).globalCollectionId)
                                && TextUtils.equals(list2.get(item2).globalCollectionId, list.get(item).globalCollectionId))
                                || (TextUtils.equals(list2.get(item2).specialName, list.get(item).specialName) && list2.get(item2).suid == list.get(item).suid)) {
                            list2.remove(item2);
                        }
                    }
                }
            }
        }
    }

    /**
     * Offline, this shows cached pages; online, it starts a network load from page 0.
     */
    protected void loadInitialData() {
        if (!this.checkNetwork(false)) {
            loadFromCache();
        } else {
            loadMoreIfIdle();
        }
    }

    /**
     * Checks the cache for page pageIndex+1; a non-empty in-memory list is applied right away, an
     * empty one makes message 2 load from storage on the work looper, and no cache at all lets
     * applyCachedItems fall back to the error view or a network load.
     */
    private void loadFromCache() {
        if (MvCategoryFetcher.hasCache(this.categoryId, this.pageIndex + 1, this.sortMode)) {
            List<SpecialItem> cached = MvCategoryFetcher.getCachedList();
            if (cached != null && cached.size() > 0) {
                this.cachedItems = cached;
                this.applyCachedItems();
            } else {
                dataHandler.removeMessages(2);
                dataHandler.sendEmptyMessage(2);
            }
        } else {
            this.applyCachedItems();
        }
    }

    /**
     * Runs all data work on the work looper. The weak reference keeps queued messages from holding
     * the fragment, and each message is ignored once the fragment is gone or not alive.
     */
    private static class SpecialDataHandler extends SafeHandler {
        private final WeakReference<DiscoverySpecialSubFragment> fragmentRef;

        public SpecialDataHandler(Looper looper, DiscoverySpecialSubFragment fragment) {
            super(looper);
            this.fragmentRef = new WeakReference<>
                    (fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DiscoverySpecialSubFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }

            // Every message waits on the base class's first-start gate before doing any work.
            fragment.waitForFragmentFirstStart();

            switch (msg.what) {
                case 1:
                    // Once the last page has been reached, further page requests are dropped
                    // silently.
                    if (fragment.noMoreData) {
                        if (DebugLog.isDebug) {
                            DebugLog.logInfo("BLUE", "work get no more data");
                        }
                        return;
                    }

                    // Offline, UI message 1 is still posted, so refreshUi hides the loading footer
                    // and keeps whatever is shown.
                    if (!fragment.checkNetwork(false)) {
                        if (fragment.isAlive() && fragment.uiHandler != null) {
                            fragment.uiHandler.removeMessages(1);
                            fragment.uiHandler.sendEmptyMessage(1);
                        }
                        return;
                    }

                    boolean isFirstPage = false;
                    if (fragment.recommendFirstPage) {
                        ApmManager.getInstance().start("42003");
                        //Apm Log
                        if (fragment.apmPending) {
                            fragment.apmPending = false;
                            ApmManager.getInstance().addParam("42003", "state_1", String.valueOf(5));
                        }
                        fragment.recommendFirstPage = false;
                        isFirstPage = true;
                    }

                    if (DebugLog.isDebug) {
                        DebugLog.logInfo("BLUE", "work get special data page: " + (fragment.pageIndex + 1));
                    }

                    // hasLoaded is the in-flight flag checked by loadMoreIfIdle, onDataLoaded and
                    // the scroll listener; it is true only for the duration of buildRequest.
                    fragment.hasLoaded = true;
                    CategorySpecialResult result = fragment.buildRequest();
                    fragment.hasLoaded = false;
                    // A refresh arrived during the request: the result is dropped without touching
                    // paging or the UI, and the newer message 1 already queued on this looper runs
                    // next.
                    if (fragment.needsRefresh2) {
                        fragment.needsRefresh2 = false;
                        return;
                    }
                    fragment.dataReady = true;
                    // 处理数据
                    if (result == null
                            || (result.specials == null || result.specials.size() <= 0)
                            && !(fragment instanceof DiscoverySpecialMasterSubFragment && result.isSuccess())) {
                        fragment.loadFailed = true;
                    } else {
                        // pageIndex only advances on a usable result, so a failed request repeats
                        // the same page next time.
                        fragment.pageIndex++;

                        // A page can carry items and still be marked failed when isSuccess is
                        // false; refreshUi then treats it as a failure.
                        fragment.loadFailed = !result.isSuccess();

                        if (fragment.pageIndex == 1 && fragment.adapter.getCount() != 0) {
                            if (DebugLog.isDebug) {
                                DebugLog.logWarn("BLUE", "something is wrong, page 0 but specialitems.size is not 0");
                            }
                        }

                        if (result.total != fragment.totalCount) {
                            fragment.totalCount = result.total;
                        }

                        // Known items after this page; example: adapter 90 plus 30 new is 120,
                        // which is at least a total of 100, so noMoreData is set.
                        int totalCount = fragment.adapter.getCount();

                        if (result.specials != null && result.specials.size() > 0) {
                            totalCount = totalCount + result.specials.size();
                        }

                        // A non-negative has_next is authoritative, with 0 meaning last page; only
                        // a negative value falls back to the count comparison.
                        if (result.has_next >= 0) {
                            fragment.noMoreData = result.has_next == 0;
                        } else {
                            if (fragment.totalCount <= totalCount) {
                                fragment.noMoreData = true;
                            }
                        }

                        // check duplicate summary
                        if (fragment.pageIndex > 1 && fragment.summaryItems != null && fragment.summaryItems.size() > 0 && result.specials != null && result.specials.size() > 0) {
                            for (int i = 0; i < fragment.summaryItems.size(); i++) {
                                SpecialItem summary = (SpecialItem) fragment.summaryItems.get(i);
                                for (int j = 0; j < result.specials.size(); j++) {
                                    SpecialItem streamItem = result.specials.get(j);
                                    if (summary.specialId > 0 && summary.specialId == streamItem.specialId
                                            || (!TextUtils.isEmpty(summary.globalCollectionId) && TextUtils.equals(summary.globalCollectionId, streamItem.globalCollectionId))) {
                                        // Removing inside the forward loop is safe only because of
                                        // the break that follows, which stops at the first match
                                        // for each summary item.
                                        result.specials.remove(j);
                                        break;
                                    }
                                }
                            }
                        }

                        // This hands the result's own list to the UI handler, which filters and
                        // then clears it.
                        fragment.specialItems = result.specials;
                        if (DebugLog.isDebug) {
                            DebugLog.logInfo("BLUE", "special data got");
                        }
                    }

                    // The APM session is closed only for the first recommend page; failed requests
                    // also carry the network diagnostics when the result has them.
                    if (isFirstPage) {
                        if (fragment.loadFailed) {
                            if (result != null && result.netApmData != null) {
                                ApmManager.getInstance().addParam("42003", "fs", result.netApmData.getFs());
                                ApmManager.getInstance().addParam("42003", "te", result.netApmData.getTe());
                                ApmManager.getInstance().addParam("42003", "position", String.valueOf(result.netApmData.getPosition()));
                            }
                            ApmManager.getInstance().addParam("42003", "state", "0");
                        } else {
                            ApmManager.getInstance().addParam("42003", "state", "1");
                        }
                        ApmManager.getInstance().end("42003");
                    }

                    // dataReady is set just above on every path that reaches here, so the UI is
                    // refreshed after each request that was not dropped.
                    if (fragment.isAlive() && fragment.uiHandler != null && fragment.dataReady) {
                        fragment.uiHandler.removeMessages(1);
                        fragment.uiHandler.sendEmptyMessage(1);


                        // 防止曝光在刷新列表前执行
                        fragment.uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fragment.exposureTracker.sendRecyclerMessage(fragment.adapter);
                            }
                        }, 50L);
                    }
                    break;
                // Loads cached page pageIndex+1 from storage; a null result leaves cachedItems as
                // it was, and UI message 2 then applies whatever is there.
                case 2:
                    MvCategoryFetcher fetcher = new MvCategoryFetcher(fragment.getActivity());
                    CategorySpecialResult cacheResult = fetcher.loadCache(fragment.categoryId, fragment.pageIndex + 1, fragment.sortMode);
                    if (cacheResult != null) {
                        fragment.cachedItems = cacheResult.specials;
                    }
                    if (fragment.isAlive() && fragment.uiHandler != null) {
                        fragment.uiHandler.removeMessages(2);
                        fragment.uiHandler.sendEmptyMessage(2);
                    }
                    break;
                // Writes the last snapshot under the current pageIndex, read when the message runs
                // on the work looper.
                case 3:
                    MvCategoryFetcher.saveCache(fragment.categoryId, fragment.pageIndex, fragment.sortMode, fragment.snapshotItems, fragment.totalCount);
                    break;
            }
        }
    }

    /**
     * Created in onActivityCreated without an explicit looper and holds only a weak reference, so
     * it does nothing once the fragment is gone or not alive.
     */
    private static class SpecialUiHandler extends SafeHandler {
        private final WeakReference<DiscoverySpecialSubFragment> fragmentRef;

        public SpecialUiHandler(DiscoverySpecialSubFragment fragment) {
            fragmentRef = new WeakReference<>
                    (fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DiscoverySpecialSubFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }

            switch (msg.what) {
                case 1:
                    // An empty hand-off skips the merge and only refreshes the view state.
                    if (fragment.specialItems != null && fragment.specialItems.size() != 0) {
                        // Page 1 replaces everything: old rows and cached items are dropped before
                        // the fresh first page is added.
                        if (fragment.pageIndex == 1) {
                            fragment.adapter.clearData();
                            fragment.cachedItems.clear();
                        }

                        // The snapshot is taken before filtering, so the cache stores the page as
                        // received.
                        fragment.saveSnapshot();

                        // This is the adapter's own list, mutated in place and then set back with
                        // setData.
                        List<SpecialItem> currentDatas = fragment.adapter.getDatas();

                        fragment.removeNotInterested(fragment.specialItems);

                        currentDatas.addAll(fragment.specialItems);
                        fragment.removeDuplicates(currentDatas);

                        // Rows duplicating the pinned items kept so far are removed before page 1
                        // picks a new pinned set below.
                        fragment.removeDuplicatesFrom(fragment.pinnedItems, currentDatas);

                        // For the first page of category 0 in sort mode 3, up to five leading rows
                        // move out of the grid; example: 30 rows give 5 pinned and 25 in the grid,
                        // while 3 rows give 3 pinned and an empty grid.
                        if (fragment.categoryId == 0 && fragment.pageIndex == 1 && fragment.sortMode == 3) {
                            if (currentDatas.size() > 0) {
                                fragment.pinnedItems = new ArrayList<SpecialItem>();
                                int size = currentDatas.size();
                                for (int i = 0; i < 5 && i < size; i++) {
                                    fragment.pinnedItems.add(currentDatas.remove(0));
                                }
                            }
                        }

                        // Called on every merge, even when pinnedItems is still null, such as in
                        // other categories.
                        fragment.onItemsPrepared(fragment.pinnedItems);

                        fragment.adapter.setData(currentDatas);

                        fragment.adapter.notifyDataSetChanged();
                        fragment.adapter.setSortMode(fragment.sortMode);

                        if (CollectionUtils.isEmpty(currentDatas) && fragment instanceof DiscoverySpecialMasterSubFragment) {
                            ((DiscoverySpecialMasterSubFragment) fragment).checkEmptyState();
                        }

                        if(fragment.dataCache == null){
                            fragment.dataCache = new PlayCountCache();
                        }
                        // Play counts are requested for the pinned rows as well, but only in
                        // category 0.
                        List<SpecialItem> countList = new ArrayList<>();
                        if(fragment.categoryId == 0 && CollectionUtils.isNotEmpty(fragment.pinnedItems)){
                            countList.addAll(fragment.pinnedItems);
                        }
                        countList.addAll(currentDatas);
                        // The callback applies counts to the whole adapter list, not just the new
                        // page, and then to the pinned rows for category 0.
                        fragment.dataCache.loadItemPlayCounts(countList, new PlayCountCache.Callback() {
                            @Override
                            public void onComplete() {
                                //异步播放量，数据都在currentDatas中
                                fragment.dataCache.applyItemPlayCounts(fragment.adapter.getDatas());
                                fragment.adapter.notifyDataSetChanged();;
                                
                                if(fragment.categoryId == 0){
                                    fragment.dataCache.applyItemPlayCounts(fragment.pinnedItems);
                                    fragment.onPinnedItemsUpdated(fragment.pinnedItems);
                                }
                            }
                        });

                        // Clearing the hand-off list also empties result.specials, since they are
                        // the same list; canLoadMore then lets the scroll listener page.
                        fragment.specialItems.clear();
                        fragment.canLoadMore = true;
                    }
                    fragment.refreshUi();
                    break;
                case 2:
                    fragment.applyCachedItems();
                    break;
            }
        }
    }

    /**
     * Maps the fragment's category id to request parameters: -3, -2 and -4 become category 0 with
     * sort 2, 1 and 6; category 0 uses mode 1, sort 3 and the logged-in user id; other ids keep
     * sortMode. Example: id -3 at pageIndex 2 asks for category 0, sort 2, page 3.
     */
    protected CategorySpecialResult buildRequest() {

        int categoryId = this.categoryId;
        int sortType = this.sortMode;
        int mode = 0;
        long userId = 0;

        if (this.categoryId == -3) {
            categoryId = 0;
            sortType = 2;
        } else if (this.categoryId == -2) {
            categoryId = 0;
            sortType = 1;
        } else if (this.categoryId == -4) {
            categoryId = 0;
            sortType = 6;
        } else if (this.categoryId == 0) {
            mode = 1;
            sortType = 3;
            if (CommonEnvManager.isLogin() && CommonEnvManager.getUserId() != 0) {
                userId = CommonEnvManager.getUserId();
            }
        }

        new MvCategoryFetcher(getActivity());
        new MvCategoryFetcher.CategoryRequestParams(categoryId, pageIndex + 1, sortType)
                .setPageSize(30)
                .setDropdown(this.categoryId == 0)
                .setMode(mode)
                .setUserId(userId);

        // Requests 30 items per page for page pageIndex+1; the flag after the sort is 1 only for
        // category 0, and cached specials for the fragment's own category id are loaded into the
        // parameters.
        SpecialRecommendLoader.SpecialRecommendParams map = new SpecialRecommendLoader.SpecialRecommendParams();
        map.setCategoryParams(categoryId, sortType, this.categoryId == 0 ? 1 : 0, mode, 0);
        map.setModuleAndPaging(1, pageIndex + 1, 30);
        map.prepareClientPlaylist();
        map.loadCachedSpecials(this.getContext(), this.categoryId);

        SpecialRecommendLoader dataRequester = new SpecialRecommendLoader();
        // Called on the work looper and returns the result synchronously.
        return dataRequester.requestSpecialRecommend(map);
    }

    /**
     * When the first fully visible position is 0 or 1, the list is near the header and the count
     * is recomputed from geometry; further down, the layout manager's count is used as is.
     */
    private int getRealVisibleCount(int first, int firstCompletelyVisibleItemPosition, int visibleCount) {
        if (firstCompletelyVisibleItemPosition <= 1) {
            return countVisibleItems(first, visibleCount);
        } else {
            return visibleCount;
        }
    }

    /**
     * Rows are visible height divided by row height, rounded up, times three columns, plus one for
     * the header when first is 0, capped at visibleCount. Example: screen 2000, list top 400,
     * bottom dimen 150 gives 1450; rows of 500 give 3 rows, 9 items, plus 1, so 10.
     */
    private int countVisibleItems(int first, int visibleCount) {
        int realVisibleCount = 0;
        if (recyclerView != null && recyclerView.getHeight() > 0 && recyclerView.getChildCount() > 0) {
            long startTime = System.currentTimeMillis();
            int[] location = new int[2];
            int screenHeight = DisplayUtils.getScreenHeight(getContext());
            recyclerView.getLocationInWindow(location);
            if (itemHeight == 0) {
                itemHeight = measureItemHeight();
            }

            // If the row height is unknown or the list has no positive top in the window, the rows
            // stay 0 and only the header allowance is returned.
            if (itemHeight > 0 && location[1] > 0) {
                int visibleHeight = screenHeight - location[1] - getResources().getDimensionPixelSize(R.dimen.eh);

                // Clamps to the list's own height when the list ends above the screen bottom.
                if (visibleHeight >= recyclerView.getHeight()) {
                    visibleHeight = recyclerView.getHeight();
                }
                if (visibleHeight > 0) {
                    realVisibleCount = visibleHeight / itemHeight;
                    if (visibleHeight > itemHeight * realVisibleCount) {
                        realVisibleCount++;
                    }
                }
            }

            long countTime = System.currentTimeMillis() - startTime;
            if (DebugLog.isDebug) {
                DebugLog.logInfo("lmr", "get real visible count time(ms) " + countTime);
            }
        }

        realVisibleCount = realVisibleCount * 3;
        int firstVisPosi = first == 0 ? 1 : 0;
        return Math.min(realVisibleCount + firstVisPosi, visibleCount);
    }

    /**
     * Inflates a view holder of view type 0 with no parent and measures it unconstrained; with no
     * adapter it returns 0, which makes the caller retry later.
     */
    protected int measureItemHeight() {
        if (adapter == null) {
            return 0;
        }
        View v = adapter.onMakeViewHolder(null, 0).itemView;
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return v.getMeasuredHeight();
    }

    /**
     * Hook receiving the pinned items, which may be null, after every page merge.
     */
    protected void onItemsPrepared(List<SpecialItem> hotItems) {

    }

 
    @Override
    public void onSongsLoaded(boolean hasNextData, ArrayList<DiscoveryRecRequest.RecPlaylistItem> songs) {

    }

    /**
     * Hook called after play counts have been applied to the pinned items in category 0.
     */
    protected void onPinnedItemsUpdated(List<SpecialItem> items) {

    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getThisPage() {
        return 6;
    }

    /**
     * Drops items the user marked as not interested (see onDeleteResult) from an incoming page,
     * using the iterator so removal is done while looping.
     */
    private void removeNotInterested(List<SpecialItem> list) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        for (Iterator<SpecialItem> iterator = list.iterator(); iterator.hasNext(); ) {
            if (PlaylistCache.isNoInterestPlaylist(iterator.next().globalCollectionId)) {
                iterator.remove();
            }
        }
    }

    /**
     * Writes a copy of the incoming page to cache through message 3, but only if the cache reports
     * an entry for this category, page and sort; pageIndex was already advanced, so it matches the
     * page just fetched.
     */
    private void saveSnapshot() {
        if (this.specialItems == null || this.specialItems.size() == 0) {
            return;
        }

        if (dataHandler == null) {
            return;
        }
        if (MvCategoryFetcher.hasCache(this.categoryId, this.pageIndex, this.sortMode)) {
            this.snapshotItems = new ArrayList<SpecialItem>(this.specialItems);
            dataHandler.removeMessages(3);
            dataHandler.sendEmptyMessage(3);
        }
    }

    private PlayCountCache dataCache;
    /**
     * Volatile because it is set on the work looper and read as part of the handler messaging.
     */
    volatile boolean dataReady = false;
    /**
     * Empty hook called before the first load and again when disliking empties the grid.
     */
    public void initStateHelper() {

    }

    @Override
    protected boolean disableWaitFirstStartInRTMode() {
        return true;
    }
}
