/*
 * Builds and drives a paged block of recommended videos for one screen, picked by the source
 * number given to the constructor. loadRecommend looks up room items on an io thread, reusing the
 * process-wide RecommendCache when it holds items and otherwise calling the room API. On the main
 * thread it shuffles the items, splits them into pages, builds a VideoRecommendLayout and hands it
 * to the listener. Clicks on that layout come back through itemClickListener, which closes the
 * block, pages it, opens more content or plays one item, and each handled click persists the
 * current page through a lazily made PathCache. Two static flags record, across all controller
 * instances, whether the favorite and recent screens have shown a block.
 */
package com.zaltatro.android.mv.recommend;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.child.ChildModeManager;
import com.zaltatro.android.app.fanxing.api.FanxingApi;
import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomInfo;
import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomItem;
import com.zaltatro.android.app.fanxing.spv.cache.PathCache;
import com.zaltatro.android.app.player.sv.MvPlayHelper;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.ChildModeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RecommendVideoController {
    /**
     * Created anew on each successful load and null until then, so getLayout, setMoreText and
     * playAnimation can all see null.
     */
    VideoRecommendLayout layout;
    /**
     * Shuffled items split into pages; pageIndex points into this list and wraps back to 0 past
     * the last page.
     */
    private List<List<FanxingRoomItem>> itemPages;
    private int pageIndex = 0;
    /**
     * statTag and path are fixed by the constructor from source; for any source other than 1 to 4
     * both stay null, and that null reaches the trace events and the PathCache.
     */
    String statTag;
    String path;
    DelegateFragment fragment;
    /**
     * Built on first use by getPathCache, so a controller that never reports a page never creates
     * one.
     */
    private PathCache pathCache;
    private int source;
    Context context;
    /**
     * Set only by enableAnimation and read when the layout is built, so it must be set before a
     * load completes to have any effect.
     */
    private boolean animate;
    private Subscription loadSubscription;
    OnRecommendActionListener listener;
    /**
     * Kept so that a layout built later still gets the text; it is applied there only when
     * non-empty.
     */
    private String moreText;
    /**
     * A value of 0 makes each newly built layout reset its content padding.
     */
    private int entryIndex;
    /**
     * Guards against overlapping loads and is cleared only at the end of the result callback.
     */
    private boolean loading = false;
    /**
     * One listener shared by all views of every layout this controller builds; it dispatches on
     * the clicked view's id.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tracking failures are swallowed so they can never block the click handling that
            // follows.
            try {
                DataCollector.getInstance().track(v);
            } catch (Throwable ignored) {
            }
            handleClick(v);
        }

        private void handleClick(View v) {
            switch (v.getId()) {
                // Dismiss clears both shown flags and the cache shared by every controller, and
                // stores the close time in settings before telling the listener.
                case R.id.jst:
                    favoriteRecommendShown = recentRecommendShown = false;
                    clearRecommendCache();
                    SettingPreferences.getInstance().setCloseVideoRecommendTime(System.currentTimeMillis());
                    if (listener != null) {
                        listener.onDismissed(layout);
                    }
                    reportPageShown();
                    break;
                // Refresh persists the page being left, then showNextPage moves on and persists
                // the new one; with 3 pages at index 2, page 2 is stored, the index wraps to 0 and
                // page 0 is stored.
                case R.id.jsu:
                    reportPageShown();
                    showNextPage();
                    if (listener != null) {
                        listener.onRefreshed(layout);
                    }
                    break;
                // More: in child mode the navigation, trace event and listener call wait until the
                // user confirms the dialog; otherwise the same steps run at once.
                case R.id.hyo:
                    if (ChildModeUtils.isChildModeOn()) {
                        MessageDialog messageDialog = new MessageDialog(context);
                        messageDialog.setMessage("确定退出亲子模式？");
                        messageDialog.setTitleVisible(false);
                        messageDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    DataCollector.getInstance().track(v);
                                } catch (Throwable ignored) {
                                }
                                onConfirmClicked(v);
                            }
                            private void onConfirmClicked(View v) {
                                ChildModeManager.restoreTheme(null);
                                NavigationUtils.startMainFragmentContainer(fragment);
                                // The shared trace event object gets the tag set each time just
                                // before it is reported.
                                EasyTraceEvent traceEvent = EasyTraceKeys.RECOMMEND_MORE;
                                traceEvent.setValue(statTag);
                                StatisticsReporter.report(new EasyTraceTask(traceEvent));
                                if (listener != null) {
                                    listener.onMoreClicked(layout);
                                }
                                reportPageShown();
                            }
                        });
                        messageDialog.show();
                    } else {
                        NavigationUtils.startMainFragmentContainer(fragment);
                        EasyTraceEvent traceEvent = EasyTraceKeys.RECOMMEND_MORE;
                        traceEvent.setValue(statTag);
                        StatisticsReporter.report(new EasyTraceTask(traceEvent));
                        if (listener != null) {
                            listener.onMoreClicked(layout);
                        }
                        reportPageShown();
                    }
                    break;
                // Item: the view's tag holds the room item bound by the layout; it becomes a
                // one-element MV list with a file name built from the singer name, played from
                // index 0.
                case R.id.hya:
                    FanxingRoomItem roomItem = (FanxingRoomItem) v.getTag(R.id.a0p);
                    ArrayList<MV> list = new ArrayList<>();
                    MV mv = roomItem.toMv("");
                    mv.setFileName(MvBatchDownloader.buildFileName(mv.getSingerName()));
                    list.add(mv);
                    MvPlayHelper.openMvList(list, path, 0, 6);
                    if (listener != null) {
                        listener.onMvClicked(mv);
                    }
                    reportPageShown();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 最近播放/收藏页是否已展示过推荐
     */
    static boolean recentRecommendShown;
    /**
     * Static, so shared by all controllers: set when a layout built with source 1 or 3 is shown,
     * and cleared by dismiss or by the clear methods.
     */
    static boolean favoriteRecommendShown;

    public RecommendVideoController(DelegateFragment fragment, int source) {
        this.fragment = fragment;
        this.source = source;
        // Each source from 1 to 4 picks its own path and stat tag; only 1 and 3 later set a shown
        // flag.
        if (source == 1) {
            this.path = "/我的收藏/视频/推荐视频";
            statTag = "收藏-视频";
        } else if (source == 2) {
            this.path = "/下载管理/视频/推荐视频";
            statTag = "下载-视频";
        } else if (source == 3) {
            this.path = "/最近播放/视频/推荐视频";
            statTag = "最近播放-视频";
        } else if (source == 4) {
            this.path = "/我的/音乐/视频tab/推荐内容";
            statTag = "我的-音乐-视频tab";
        }
        context = fragment.getContext();
    }

    private PathCache getPathCache() {
        if (pathCache == null) {
            pathCache = new PathCache(this.path);
        }
        return pathCache;
    }

    /**
     * Stored for layouts built later and pushed to the current layout when there is one.
     */
    public void setMoreText(String moreText) {
        this.moreText = moreText;
        if (layout != null) {
            layout.setMoreText(moreText);
        }
    }

    public void setEntryIndex(int entryIndex) {
        this.entryIndex = entryIndex;
    }

    public void enableAnimation() {
        animate = true;
    }

    /**
     * Only refreshes the skin colors of the current layout; it does nothing before a load has
     * built one.
     */
    public void playAnimation() {
        if (this.layout != null) {
            layout.refreshSkinColors();
        }
    }

    /**
     * True only when the shared cache holds a room info with at least one item.
     */
    private boolean hasCachedRecommend() {
        return RecommendCache.getCachedRoomInfo() != null && CollectionUtils.isNotEmpty(RecommendCache.getCachedRoomInfo().getItems());
    }

    /**
     * Both shown checks also need a non-empty cache, so clearing the cache alone makes them read
     * false.
     */
    public boolean isRecentShown() {
        return hasCachedRecommend() && recentRecommendShown;
    }

    public boolean isFavoriteShown() {
        return hasCachedRecommend() && favoriteRecommendShown;
    }

    public void clearRecentShown() {
        recentRecommendShown = false;
    }

    public void clearFavoriteShown() {
        favoriteRecommendShown = false;
    }

    /**
     * Clears the cache shared by every controller, so the next load of any of them fetches again.
     */
    final void clearRecommendCache() {
        RecommendCache.clearCache();
    }

    /**
     * The listener is replaced on every call; the call ends with onNoData when the close setting
     * is active, and silently when a load is already running.
     */
    public void loadRecommend(final int category, OnRecommendActionListener listener) {
        this.listener = listener;
        if (SettingPreferences.getInstance().isCloseVideoRecommendActive()) {
            if (this.listener != null) {
                this.listener.onNoData();
            }
            return;
        }
        if (loading) {
            return;
        }
        loading = true;
        // The lookup and the network call run on the io scheduler, and the result is delivered on
        // the main thread.
        loadSubscription = Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1<Object, FanxingRoomInfo>() {
            @Override
            public FanxingRoomInfo call(Object o) {
                // A non-empty cached result skips the network, so every controller shows the same
                // item set until the cache is cleared.
                if (RecommendCache.getCachedRoomInfo() != null && CollectionUtils.isNotEmpty(RecommendCache.getCachedRoomInfo().getItems())) {
                    return RecommendCache.getCachedRoomInfo();
                }

                // With no cache and no network the result is null, which the main-thread side
                // turns into onNoData.
                if (!DisplayUtils.isNetworkConnected(context)) {
                    return null;
                }
                FanxingApi fanxingApi = new FanxingApi();
                try {
                    FanxingRoomInfo roomInfo = fanxingApi.fetchRoomInfo(category, DisplayUtils.getKugouId(context), DisplayUtils.getUserToken(context), 0L, 0, 4, 1, 20, 0);
                    RecommendCache.putRoomInfo(roomInfo);
                    return roomInfo;
                } catch (FanxingApi.ServerException e) {
                    DebugLog.e(e);
                } catch (JSONException e) {
                    DebugLog.e(e);
                } catch (FanxingApi.DataException e) {
                    DebugLog.e(e);
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FanxingRoomInfo>() {
            @Override
            public void call(FanxingRoomInfo fanxingRoomInfo) {
                handleResult(fanxingRoomInfo);
            }

            // Builds a fresh layout on each successful load, replacing the one previously held in
            // layout.
            public void handleResult(FanxingRoomInfo fanxingRoomInfo) {
                if (fanxingRoomInfo != null && CollectionUtils.isNotEmpty(fanxingRoomInfo.getItems())) {
                    layout = new VideoRecommendLayout(context,
                            itemClickListener);
                    layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    // The header is shown only when there are more than four items.
                    layout.setHeaderVisible(fanxingRoomInfo.getItems().size() > 4);
                    if (entryIndex == 0) {
                        layout.resetContentPadding();
                    }
                    if (animate) {
                        layout.hideBottomView();
                        layout.applyTextStyle();
                    }
                    // Shuffled before splitting so that each load shows the items in a new order.
                    Collections.shuffle(fanxingRoomInfo.getItems());
                    itemPages = com.zaltatro.framework.musicfees.FeeListUtils.split(fanxingRoomInfo.getItems(), 4);
                    pageIndex = 0;
                    layout.setVideoList(itemPages.get(pageIndex));
                    // Only sources 1 and 3 mark their shown flag.
                    if (source == 1) {
                        favoriteRecommendShown = true;
                    } else if (source == 3) {
                        recentRecommendShown = true;
                    }
                    if (RecommendVideoController.this.listener != null) {
                        RecommendVideoController.this.listener.onLayoutShown(layout);
                    }
                    // moreText is applied after onLayoutShown so a text set earlier still reaches
                    // the new layout.
                    if (!TextUtils.isEmpty(moreText)) {
                        layout.setMoreText(moreText);
                    }
                    EasyTraceEvent traceEvent = EasyTraceKeys.RECOMMEND_SHOW;
                    traceEvent.setValue(statTag);
                    StatisticsReporter.report(new EasyTraceTask(traceEvent));
                } else {
                    if (RecommendVideoController.this.listener != null) {
                        RecommendVideoController.this.listener.onNoData();
                    }
                }
                // Both branches end here by releasing the subscription and clearing loading, so a
                // new load can start.
                if (loadSubscription != null) {
                    loadSubscription.unsubscribe();
                }
                loading = false;
            }
        });
    }

    public VideoRecommendLayout getLayout() {
        return layout;
    }

    /**
     * Advances and wraps around: with 3 pages, index 2 goes back to 0. It needs a completed load,
     * since itemPages and layout are only set there.
     */
    final void showNextPage() {
        pageIndex++;
        if (pageIndex >= itemPages.size()) {
            pageIndex = 0;
        }
        layout.setVideoList(itemPages.get(pageIndex));
        reportPageShown();
    }

    /**
     * Stores the current page and its index in the PathCache and flushes it; it does nothing
     * before a load or when the index is past the page count.
     */
    public void reportPageShown() {
        if (CollectionUtils.isEmpty(itemPages)) {
            return;
        }
        if (itemPages.size() <= pageIndex) {
            return;
        }
        getPathCache().cacheItems(itemPages.get(pageIndex), pageIndex);
        getPathCache().flush();
    }

    /**
     * onNoData may come straight from loadRecommend on the caller's thread; every other callback
     * runs on the main thread from the load result or from a click.
     */
    public interface OnRecommendActionListener {

        void onNoData();

        void onMvClicked(MV mv);

        void onLayoutShown(View view);

        void onDismissed(View view);

        void onRefreshed(View view);

        void onMoreClicked(View view);
    }
}
