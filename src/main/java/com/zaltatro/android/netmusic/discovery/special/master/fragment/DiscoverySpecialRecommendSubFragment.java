/*
 * Drives the recommend sub-tab of a playlist channel. Its recycler list carries two headers: a
 * playlist business view fed by PlaylistBusinessManager, and a swipeable carousel of recommended
 * playlists with a page indicator and a close button. The carousel starts with five placeholder
 * items and is refilled when the parent class hands over items through onItemsPrepared or
 * onPinnedItemsUpdated. Page changes drive the banner image requested from the parent fragment,
 * once-per-id exposure reports, and a wrap-around that keeps the settled page in the second round
 * of positions. A long press opens a reason dialog whose dislike path fetches the playlist's
 * singers on an IO thread, offers them in a dislike dialog, and may blacklist the playlist and
 * drop it from the carousel.
 */
package com.zaltatro.android.netmusic.discovery.special.master.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.personalfm.exclusive.dislike.DislikeDialog;
import com.zaltatro.android.app.personalfm.exclusive.dislike.TrashEntries;
import com.zaltatro.android.app.player.trashcan.TrashCanCache;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.recommend.ExposureListener;
import com.zaltatro.android.recommend.ExposureManager;
import com.zaltatro.android.exp.content.ExpContentHost;
import com.zaltatro.android.mv.MvCategoryData;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.special.superior.action.PlaylistCache;
import com.zaltatro.android.netmusic.bills.special.superior.widget.RecommendReasonDialog;
import com.zaltatro.android.netmusic.discovery.CategorySpecialResult;
import com.zaltatro.android.netmusic.discovery.adapter.BaseSongListAdapter;
import com.zaltatro.android.netmusic.discovery.protocol.DiscoveryRecRequest;
import com.zaltatro.android.netmusic.discovery.recommend.SpecialListView;
import com.zaltatro.android.netmusic.discovery.special.master.adapter.SpecialGuessLikePagerAdapter;
import com.zaltatro.android.netmusic.discovery.special.master.event.SpecialRefreshEvent;
import com.zaltatro.android.netmusic.discovery.special.playlistbusiness.PlaylistBusinessManager;
import com.zaltatro.android.netmusic.discovery.special.playlistbusiness.PlaylistBusinessResult;
import com.zaltatro.android.netmusic.discovery.special.playlistbusiness.OnPlaylistStateListener;
import com.zaltatro.android.netmusic.discovery.special.playlistbusiness.PlaylistBusinessView;
import com.zaltatro.android.netmusic.discovery.special.widget.GuessLikeIndicator;
import com.zaltatro.android.netmusic.discovery.special.widget.PageTransformHelper;
import com.zaltatro.android.netmusic.discovery.util.SpecialCategoryManager;
import com.zaltatro.android.recommend.SpecialSingerProtocol;
import com.zaltatro.android.recommend.black.BlackListManager;
import com.zaltatro.android.recommend.black.BlackSongListEntry;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.base.innerpager.widget.InnerViewPager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.entity.CommonGsonEntity;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.musicfees.VipJumpUtils;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import rx.Observable;
import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 歌单tab，二级页——推荐
 *
 */
@com.zaltatro.common.base.FragmentId(id = 645236883)
public class DiscoverySpecialRecommendSubFragment extends DiscoverySpecialSubFragment implements
        View.OnLayoutChangeListener, SpecialListView,
        SpecialGuessLikePagerAdapter.OnItemActionListener, OnPlaylistStateListener {
    /**
     * Key passed to PlaylistBusinessManager.refreshState, to the business view and to bindState,
     * so the state refreshed for this tab and the state bound in onStateChanged use the same
     * source.
     */
    private final String sourceTag = "square";
    /**
     * 猜你喜欢列表
     */
    com.zaltatro.common.base.innerpager.widget.InnerViewPager innerViewPager;
    /**
     * Created in initViews, which runs from initRecyclerView; the page callbacks, the blacklist
     * flow and onPinnedItemsUpdated dereference it without a null check, so they rely on that
     * setup having happened.
     */
    SpecialGuessLikePagerAdapter pagerAdapter;
    /**
     * Shows one dot per item; its selected index is always computed as pager position modulo item
     * count, because pager positions run past the item count.
     */
    GuessLikeIndicator indicator;
    /**
     * Built lazily on the first long press of a real item and reused for later long presses.
     */
    private RecommendReasonDialog superiorWidget;
    /**
     * Close button inside the guide header; saveSnapshot hides it, and saveSnapshot also runs on
     * every long press and on each SpecialRefreshEvent.
     */
    private View closeButton;
    /**
     * 猜你喜欢
     */
    View guideHeaderView;
    /**
     * Width used to size the carousel; zero until updateViewPagerLayout reads the screen width,
     * later replaced by the pager's laid-out width in onSizeChanged.
     */
    private int screenWidth;
    /**
     * 父页面传入的入口来源，首次可见时上报
     */
    private String entranceFrom;

    /**
     * First recycler header, placed above the carousel header; it receives every manager state
     * through onStateChanged.
     */
    private PlaylistBusinessView playlistBusinessView;
    /**
     * Holds the cache-check subscription from loadFromCache; created in onCreateView so it exists
     * before onViewCreated uses it, and cleared in onDestroyView.
     */
    private SubscriptionManager2 subscriptionManager;

    /**
     * Playlist ids already exposure-reported by reportSpecialExposure; nothing in this class
     * clears it, so each id is reported at most once per fragment instance.
     */
    private Set<String> reportedIds = new HashSet();
    //记录是否第一次可见，用于首次上报
    private boolean firstVisible = true;

    /**
     * Any non-null refresh event hides the close button and turns off the long-press hint
     * preference through saveSnapshot.
     */
    public void onEventMainThread(SpecialRefreshEvent event) {
        if (event != null) {
            saveSnapshot();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration here is paired with the unregister call in onDestroyView.
        de.greenrobot.event.EventBus.getDefault().register(this);
        subscriptionManager = SubscriptionManager2.create();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter.setOnCategoryClickListener(new BaseSongListAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(MvCategoryData.CategoryTag entity) {
                // The tag click is reported before the network check, so it is counted even when
                // navigation is skipped.
                StatisticsReporter.report(EasyTraceTask.create(getContext(), EasyTraceEvent.CLICK_RECOMMEND_TAG, entity.tagName)
                        .setFo(getSourcePath()));
                if (DisplayUtils.checkNetwork(getContext())) {
                    // The custom identifier is written into this fragment's arguments before the
                    // similar-tag page opens; this line expects the arguments to be set.
                    getArguments().putString("key_custom_identifier", "推荐标签");
                    NavigationUtils.openSpecialSimilarTag(DiscoverySpecialRecommendSubFragment.this, entity.tagName, entity.tagId);
                }
            }
        });
        adapter.setShowCategory(true);

        // Entrance source comes from the parent fragment's arguments and defaults to empty;
        // showContentView falls back to getSourcePath() when it is empty.
        if (getArguments() != null && getParentFragment() != null) {
            entranceFrom = getParentFragment().getArguments().getString("key_special_entrance_from", "");
        }
        loadFromCache();
        // The listener is added before refreshState, so any state pushed by that refresh can reach
        // onStateChanged; it is removed again in onDestroyView.
        PlaylistBusinessManager.getInstance().addListener(this);
        PlaylistBusinessManager.getInstance().refreshState(sourceTag);
    }

    @Override
    protected void initRecyclerView(KGRecyclerView view) {
        // The business view is added first, so it sits above the guess-like header added below.
        playlistBusinessView = new PlaylistBusinessView(this, sourceTag, "歌单频道-推荐tab");
        recyclerView.addHeaderView(playlistBusinessView);
        // Inflated with attachToRoot false because addHeaderView attaches it afterwards.
        guideHeaderView = LayoutInflater.from(getContext())
                .inflate(R.layout.aea, recyclerView.getmHeaderArea(), false);
        closeButton = guideHeaderView.findViewById(R.id.h6b);
        // Closing only hides the button and stores the preference; the carousel header itself
        // stays visible.
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onCloseClick(View v) {
                saveSnapshot();
            }

            @Override
            public void onClick(View v) {
                // Any error from click tracking is swallowed so the close action still runs.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                onCloseClick(v);
            }
        });
        recyclerView.addHeaderView(guideHeaderView);
        // initViews needs the inflated header and creates the pager, indicator and pagerAdapter
        // that the later callbacks use.
        initViews(guideHeaderView);
        adapter.notifyDataSetChanged();
        ((RelativeLayout.LayoutParams) failureView.getLayoutParams()).topMargin = DisplayUtils.dp2px(33.0F);
    }

    @Override
    public void showErrorView() {
        // The recycler stays visible while the base class shows the error view, but the carousel
        // header is hidden; showContentView makes it visible again.
        super.showErrorView();
        recyclerView.setVisibility(View.VISIBLE);
        if (guideHeaderView != null) {
            guideHeaderView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showEmptyView() {
        // Same handling as showErrorView, for the empty state.
        super.showEmptyView();
        recyclerView.setVisibility(View.VISIBLE);
        if (guideHeaderView != null) {
            guideHeaderView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindHeaderImage() {
        // Requests the banner for the carousel page currently shown, and only while the tab is
        // visible to the user.
        if (parentFragment != null && pagerAdapter != null && innerViewPager != null) {
            CategorySpecialResult.SpecialItem item = pagerAdapter.getItem(innerViewPager.getCurrentItem());
            if (item != null && visibleToUser) {
                parentFragment.requestBanner(item.imageUrl);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters from EventBus, clears subscriptions, detaches the layout listener and clears
        // the pager selection before super.onDestroyView, then stops receiving manager states.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        if (subscriptionManager != null) {
            subscriptionManager.clear();
        }
        innerViewPager.removeOnLayoutChangeListener(this);
        if (pagerAdapter != null) {
            pagerAdapter.clearSelection();
        }
        super.onDestroyView();
        PlaylistBusinessManager.getInstance().removeListener(this);

    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Page transforms are re-applied for the new layout, then the new and old widths are
        // compared; e.g. left 0 and right 1080 pass a width of 1080.
        resendLoadMessage();
        onSizeChanged(right - left, oldRight - oldLeft);
    }

    @Override
    public void onItemClick(final CategorySpecialResult.SpecialItem item) {
        // Null items and an unavailable network end the click without any feedback here.
        if (item == null) {
            return;
        }
        if (!isNetworkAvailable()) {
            return;
        }
        // Placeholder items carry specialId -1, so tapping one triggers a load instead of opening
        // a detail page.
        if (item.specialId == -1) {
            loadMoreIfIdle();
            return;
        }
        // Arguments for SpecialDetailFragment carry the playlist's name, ids, image, subtitle,
        // report info and experiment content taken from the tapped item.
        Bundle bundle = new Bundle();
        bundle.putInt("activity_index_key", 19);
        bundle.putString("title_key", item.name);
        bundle.putString("playlist_name", item.name);
        bundle.putLong("list_user_id", item.suid);
        bundle.putInt("specialid", item.specialId);
        bundle.putString("extra_image_url",
                item.imageUrl);
        bundle.putBoolean("is_guess_special", item.isGuessSpecial);
        bundle.putString("key_sub_title", item.show);
        bundle.putString("global_collection_id", item.globalCollectionId);
        bundle.putString("KEY_REPORT_INFO", item.reportInfo);
        ExpContentHost.putExpContent(bundle, item);
        bundle.putInt("KEY_NEED_REPORT", 1);
        // Non-empty VIP jump info takes precedence: the app jumps with auto-jump enabled and the
        // detail page is not opened.
        if (!TextUtils.isEmpty(item.vipJumpInfo)) {
            VipJumpUtils.create()
                    .setJumpInfo(item.vipJumpInfo)
                    .setSourceName("会员歌单")
                    .setAutoJump(true)
                    .jump(getContext());
        } else {
            // The custom identifier is stored in this fragment's arguments before the detail page
            // starts.
            getArguments().putString("key_custom_identifier", "滚屏歌单");
            this.startFragment(SpecialDetailFragment.class, bundle);
        }
    }

    @Override
    protected void onItemsPrepared(final List<CategorySpecialResult.SpecialItem> items) {
        // Hands the prepared list to the carousel, which replaces its contents and resets its
        // position; the list is not filtered on this path.
        removeDuplicates(items);
    }

    @Override
    protected void onPinnedItemsUpdated(List<CategorySpecialResult.SpecialItem> items) {
        // Swaps in the pinned items without moving the current page or recounting the indicator.
        pagerAdapter.setItems(items);
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemLongClick(final CategorySpecialResult.SpecialItem item) {
        // The long-press hint is dismissed on every long press, even for null or placeholder
        // items, which then open nothing.
        saveSnapshot();
        if (item != null && item.specialId != -1) {
            if (superiorWidget == null) {
                superiorWidget = new RecommendReasonDialog(getContext());
            }
            // The reason dialog gets mode 1 for guess items and 2 for all others.
            superiorWidget.bindRecommendInfo(item, item.isGuessSpecial ? 1 : 2)
                    .setListener(new RecommendReasonDialog.OnReasonActionListener() {

                        @Override
                        public void onConfirm() {
                            // Confirming in the reason dialog behaves exactly like a plain tap on
                            // the same item.
                            onItemClick(item);
                        }

                        @Override
                        public void onSceneChanged(int scene) {
                            FragmentActivity activity = getActivity();
                            // A scene change needs both a network and online mode; in offline mode
                            // a dialog is shown and nothing is fetched.
                            if (!DisplayUtils.checkNetwork(activity)) {
                                return;
                            }
                            if (DisplayUtils.isOfflineMode(activity)) {
                                DisplayUtils.showOfflineModeDialog(getContext(), "继续浏览");
                                return;
                            }
                            showProgressDialog();
                            // The playlist's singers are fetched on an IO thread by global
                            // collection id and handled on the main thread; an error only
                            // dismisses the progress dialog.
                            Observable.just(item.globalCollectionId)
                                    .subscribeOn(Schedulers.io())
                                    .map(new Func1() {
                                        @Override
                                        public Object call(Object o) {
                                            return fetchSinger((String) o);
                                        }

                                        public CommonGsonEntity<SpecialSingerProtocol.SpecialSingerEntity> fetchSinger(String id) {
                                            // A new protocol object is built for each request, and
                                            // its request runs synchronously on the IO thread.
                                            SpecialSingerProtocol protocol = new SpecialSingerProtocol(1);
                                            return protocol.request(id);
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new rx.Subscriber() {
                                        @Override
                                        public void onNext(Object o) {
                                            handleSingers((CommonGsonEntity<SpecialSingerProtocol.SpecialSingerEntity>) o);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            dismissProgressDialog();
                                        }

                                        @Override
                                        public void onCompleted() {
                                        }

                                        public void handleSingers(CommonGsonEntity<SpecialSingerProtocol.SpecialSingerEntity> singerEntity) {
                                            // Builds the singer list for the dislike dialog,
                                            // skipping any singer whose id is already in the
                                            // trash-can cache; a null or empty response gives an
                                            // empty list, but the dialog is still shown.
                                            dismissProgressDialog();
                                            ArrayList<TrashEntries.SingerEntry> singers = new ArrayList<>();
                                            Set<Integer> hasTrashCan = new TrashCanCache()
                                                    .collectItemIds();
                                            if (singerEntity != null && singerEntity.data != null && singerEntity.data.singer_list != null && singerEntity.data.singer_list.size() > 0) {
                                                for (SpecialSingerProtocol.SingerItem singerItem : singerEntity.data.singer_list) {
                                                    if (!hasTrashCan.contains(singerItem.id)) {
                                                        TrashEntries.SingerEntry entry = new TrashEntries.SingerEntry();
                                                        entry.setSingerId(singerItem.id);
                                                        entry.setSingerName(singerItem.n);
                                                        singers.add(entry);
                                                    }
                                                }
                                            }
                                            // The dislike dialog gets builder type 2 and module id
                                            // 5, and its add action starts the blacklist flow
                                            // below.
                                            DislikeDialog.builder(2)
                                                    .setFragment(DiscoverySpecialRecommendSubFragment.this)
                                                    .setTag(getSourcePath())
                                                    .setSingerItems(singers)
                                                    .setModuleId(5)
                                                    .setOnAddAction(new Action1() {
                                                        @Override
                                                        public void call(Object o) {
                                                            // The blacklist write runs on IO and its Boolean
                                                            // result is handled on the main thread.
                                                            Observable.just(item)
                                                                    .subscribeOn(Schedulers.io())
                                                                    .map(new Func1() {
                                                                        @Override
                                                                        public Object call(Object o) {
                                                                            return checkBlacklist((CategorySpecialResult.SpecialItem) o);
                                                                        }

                                                                        // Items without a global collection id skip the
                                                                        // blacklist and count as success, so they still go
                                                                        // through the removal below.
                                                                        public Boolean checkBlacklist(CategorySpecialResult.SpecialItem item) {
                                                                            if (item != null && !TextUtils.isEmpty(item.globalCollectionId)) {
                                                                                return BlackListManager.getInstance(4)
                                                                                        .addItem(BlackSongListEntry
                                                                                                .fromSongList(item));
                                                                            }
                                                                            return true;
                                                                        }
                                                                    })
                                                                    .observeOn(AndroidSchedulers.mainThread())
                                                                    .subscribe(new Action1() {
                                                                        @Override
                                                                        public void call(Object o) {
                                                                            onBlacklistResult((Boolean) o);
                                                                        }

                                                                        public void onBlacklistResult(Boolean validate) {
                                                                            if (validate) {
                                                                                // With three or fewer items the playlist is only
                                                                                // acknowledged by a toast and kept, so at least
                                                                                // three remain, the minimum the wrap-around in
                                                                                // onPageScrollStateChanged checks for.
                                                                                if (pagerAdapter.getItems().size() <= 3) {
                                                                                    ToastUtils.showText(getContext(), "收到反馈，更多推荐歌单正在路上");
                                                                                } else {
                                                                                    // Otherwise the id is stored as not of interest, the
                                                                                    // item leaves both the pager list and the pinned
                                                                                    // list, and the indicator is recounted; e.g. with 6
                                                                                    // items at pager position 8, 5 remain and the
                                                                                    // selected dot becomes 8 % 5 = 3.
                                                                                    PlaylistCache.addNoInterestPlaylist(item.globalCollectionId);
                                                                                    removeSpecial(item);
                                                                                    pagerAdapter.notifyDataSetChanged();
                                                                                    indicator.setIndicatorCount(pagerAdapter.getItems().size());
                                                                                    indicator.setSelectedIndex(innerViewPager.getCurrentItem() % pagerAdapter.getItems().size());
                                                                                }
                                                                            } else {
                                                                                // A false result shows the same failure toast as the
                                                                                // error handler, and the carousel is left unchanged.
                                                                                ToastUtils.show(getContext(), R.string.ag_);
                                                                            }
                                                                        }
                                                                    }, new Action1() {
                                                                        @Override
                                                                        public void call(Object o) {
                                                                            onBlacklistError((Throwable) o);
                                                                        }

                                                                        public void onBlacklistError(Throwable throwable) {
                                                                            ToastUtils.show(getContext(), R.string.ag_);
                                                                        }
                                                                    });
                                                        }
                                                    }).build().show();
                                        }
                                    });

                        }
                    }).show();
        }
    }

    private void removeSpecial(CategorySpecialResult.SpecialItem item) {
        // Removes the item from the pager list by object equality, and the first pinned item whose
        // getVaildID matches; the adapter is not notified here, so callers must do that.
        if (item == null) {
            return;
        }
        pagerAdapter.getItems().remove(item);
        if (pinnedItems != null && pinnedItems.size() > 0) {
            for (Iterator<CategorySpecialResult.SpecialItem> it = pinnedItems.iterator(); it.hasNext(); ) {
                CategorySpecialResult.SpecialItem pinned = it.next();
                if (pinned != null && TextUtils.equals(pinned.getVaildID(), item.getVaildID())) {
                    it.remove();
                    break;
                }
            }
        }
    }

    @Override
    protected void refreshUi() {
        super.refreshUi();
        if (adapter != null && adapter.getDatas() != null) {
            adapter.getDatas().size();
        }
    }

    @Override
    protected void onSkinAllChanged() {
        // Re-skins the business header along with the base class skin change.
        super.onSkinAllChanged();
        if (playlistBusinessView != null) {
            playlistBusinessView.updateSkin();
        }
    }

    private void initViews(View view) {
        // Both views are looked up in the guide header, so this must run after that header is
        // inflated.
        innerViewPager = (InnerViewPager) view.findViewById(R.id.h6m);
        indicator = (GuessLikeIndicator) view.findViewById(R.id.h6n);
        // The pager is sized before listeners and the adapter are attached; the layout listener
        // then keeps the transforms and sizing current.
        updateViewPagerLayout();
        innerViewPager.addOnLayoutChangeListener(this);
        innerViewPager.setPreloadCount(2, true);
        innerViewPager.setOnPageChangeListener(new ViewPager.PageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Transforms are recomputed on every scroll step, so each child's transform
                // follows its current offset.
                resendLoadMessage();
            }

            @Override
            public void onPageSelected(int position, boolean fromScroll) {
                try {
                    // Any error from page tracking is swallowed so selection handling still runs.
                    DataCollector.getInstance().trackPageSelect(this);
                } catch (Throwable e) {
                }
                selectPage(position, fromScroll);
            }

            public void selectPage(int position, boolean fromScroll) {
                // Requests the banner for the new item when visible, sets the dot to position
                // modulo count, and posts the exposure report so it runs after the current message
                // finishes.
                int count = pagerAdapter.getItemCount();
                if (parentFragment != null) {
                    CategorySpecialResult.SpecialItem item = pagerAdapter.getItem(position);
                    if (item != null && visibleToUser) {
                        parentFragment.requestBanner(item.imageUrl);
                    }
                }
                indicator.setSelectedIndex(position % count);
                innerViewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        reportSpecialExposure(position);
                    }
                });
            }

            @Override
            public void onPageSettled(int state) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any non-zero scroll state clears the selection and drops the hardware layers;
                // back at state 0, the settled page is normalised, selected and reported.
                if (state != 0) {
                    pagerAdapter.clearSelection();
                    pagerAdapter.disableHardwareLayers();
                } else {
                    int current = innerViewPager.getCurrentItem();
                    int itemCount = pagerAdapter.getItemCount();
                    //限制用户左右滑动的范围，始终在中间一轮内滑动
                    if (itemCount >= 3 && (current < itemCount || current >= itemCount * 2)) {
                        int pos = current % itemCount + itemCount;
                        innerViewPager.setCurrentItem(pos, false);
                        current = pos;
                        if (DebugLog.isDebug) {
                            DebugLog.d("GuessLikePager", "current position is " + current
                                    + " change to position " + (current % itemCount + itemCount)
                            );
                        }
                    }
                    // Selection and hardware layers go to the settled page and its two neighbours;
                    // reportSpecialExposure drops ids it has already reported.
                    pagerAdapter.selectPosition(current);
                    pagerAdapter.enableHardwareLayer(current - 1);
                    pagerAdapter.enableHardwareLayer(current + 1);
                    reportSpecialExposure(current);
                }
            }
        });
        innerViewPager.setPageEdgeCallback(new InnerViewPager.PageEdgeCallback() {

            @Override
            public boolean handleLeftEdge() {
                return true;
            }

            @Override
            public boolean handleRightEdge() {
                return true;
            }
        });
        // The listener sends pager clicks and long presses back to onItemClick and onItemLongClick
        // of this fragment.
        pagerAdapter = new SpecialGuessLikePagerAdapter(this);
        pagerAdapter.setListener(this);
        innerViewPager.setAdapter(pagerAdapter);
        // 先填充占位项，specialId 为 -1
        List<CategorySpecialResult.SpecialItem> items = new ArrayList<>();
        // Five placeholders with specialId -1 fill the carousel until real items arrive; tapping
        // one loads more, and exposure reporting skips them.
        for (int i = 0; i < 5; i++) {
            DiscoveryRecRequest.RecPlaylistItem item = new DiscoveryRecRequest.RecPlaylistItem();
            item.specialId = -1;
            items.add(item);
        }
        pagerAdapter.setItems(items);
        pagerAdapter.notifyDataSetChanged();
        // With 3 or more items the pager starts at items.size(), the first position of the second
        // round; with the five placeholders that is position 5.
        int initPosition = items.size() >= 3 ? items.size() : 0;
        innerViewPager.setCurrentItem(initPosition);
        final int current = initPosition;
        // Neighbour hardware layers are enabled in a posted runnable, after the pager has handled
        // setCurrentItem.
        innerViewPager.post(new Runnable() {
            @Override
            public void run() {
                pagerAdapter.enableHardwareLayer(current - 1);
                pagerAdapter.enableHardwareLayer(current + 1);
            }
        });
        indicator.setIndicatorCount(items.size());
    }

    private void removeDuplicates(List<CategorySpecialResult.SpecialItem> items) {
        // Null or empty input leaves the current carousel, placeholders included, untouched.
        if (items == null || items.isEmpty()) {
            return;
        }
        pagerAdapter.setItems(items);
        pagerAdapter.notifyDataSetChanged();
        // Uses the same start rule as initViews: 8 items start at position 8, 2 items start at
        // position 0.
        int initPosition = items.size() < 3 ? 0 : items.size();
        innerViewPager.setCurrentItem(initPosition);
        pagerAdapter.enableHardwareLayer(initPosition - 1);
        pagerAdapter.enableHardwareLayer(initPosition + 1);
        // The banner is requested for the first list item, and only while the tab is visible.
        CategorySpecialResult.SpecialItem item = items.get(0);
        if (item != null && visibleToUser) {
            parentFragment.requestBanner(item.imageUrl);
        }
        indicator.setIndicatorCount(items.size());
        indicator.setSelectedIndex(innerViewPager.getCurrentItem() % items.size());
        // Exposure is reported for pager position 0, and then only for an id that has not been
        // reported yet.
        reportSpecialExposure(0);
    }

    private void reportSpecialExposure(int position) {
        CategorySpecialResult.SpecialItem special = pagerAdapter.getItem(position);
        // Null and placeholder entries are skipped. The report id is the global collection id when
        // present and the numeric specialId otherwise, and the same value is the dedupe key.
        if (special != null && special.specialId != -1) {
            String playlistId = String.valueOf(special.specialId);
            String rcl_content = special.reportInfo;
            String rcl_action = special.getExpContent();
            // Missing report info becomes an empty string so the ivar4 field never holds the text
            // null.
            if (rcl_content == null) {
                rcl_content = "";
            }
            if (!TextUtils.isEmpty(special.globalCollectionId)) {
                playlistId = special.globalCollectionId;
            }
            // Example: id abc at pager position 7 with 5 items gives posDesc 2, svar1 abc:2 and
            // ivar4 abc:2 followed by the report info; Locale.CHINA fixes the number formatting.
            if (!reportedIds.contains(playlistId)) {
                reportedIds.add(playlistId);
                int posDesc = position % pagerAdapter.getItemCount();
                // The exposure manager receives the numeric id, the global id and the name,
                // whichever of the ids was used as the report id.
                ExposureManager.getInstance().addExposure(
                        new ExposureListener.ExposureItem(
                                special.specialId, special.globalCollectionId, special.name)
                );
                StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent
                        .EXPOSE_SCROLL_PLAYLIST)
                        .setSource(getSourcePath() + "/滚屏歌单")
                        .setSvar1(String.format(Locale.CHINA, "%s:%d", playlistId, posDesc))
                        .setContentExp(rcl_action)
                        .setIvar4(String.format(Locale.CHINA, "%s:%d:%s", playlistId, posDesc,
                                rcl_content)));
            }

        }
    }

    /**
     * 按各子页的当前位置更新其变换效果
     */
    final void resendLoadMessage() {
        // Each non-decor child gets offset = (left − scrollX − paddingLeft) / content width,
        // measured in pages, with 0 meaning the centred page; e.g. width 1080 with 228 padding per
        // side gives 624, and a child at left 1000 with scrollX 400 gets (1000 − 400 − 228) / 624
        // ≈ 0.6.
        int scrollX = innerViewPager.getScrollX();
        int childCount = innerViewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = innerViewPager.getChildAt(i);
            final ViewPager.LayoutParams lp = (ViewPager.LayoutParams) child.getLayoutParams();

            // Decor views are excluded, so only real pages receive a transform.
            if (!lp.isDecor) {
                final int width = innerViewPager.getMeasuredWidth() - innerViewPager
                        .getPaddingLeft() - innerViewPager.getPaddingRight();
                final float offset = (float) (child.getLeft() - scrollX - innerViewPager.getPaddingLeft()) / width;
                PageTransformHelper.transformPage(child, offset);
            }
        }
    }

    private void loadFromCache() {
        // Only the recommend category with id 0 checks the cache; other categories do nothing
        // here.
        if (TextUtils.equals(categoryName, "推荐") && categoryId == 0) {
            subscriptionManager.add(rx.Single.create(new rx.Single.OnSubscribe() {
                @Override
                public void call(Object o) {
                    emitHasData((SingleSubscriber) o);
                }

                // Runs on an IO thread and emits true only when cached category data exists with a
                // non-empty tag list.
                public void emitHasData(SingleSubscriber<? super Boolean> subscriber) {
                    MvCategoryData data = SpecialCategoryManager.getInstance()
                            .getCachedData();
                    Boolean hasCache = data != null && (data.tagList != null) && !data.tagList.isEmpty();
                    subscriber.onSuccess(hasCache);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<Boolean>() {
                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onSuccess(Boolean hasCache) {
                    // On the main thread, a found cache makes the list adapter rebind; an error or
                    // an empty cache changes nothing.
                    if (hasCache && adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }));
        }
    }

    private void saveSnapshot() {
        // closeButton is assigned in initRecyclerView, so this must run after that setup.
        closeButton.setVisibility(View.GONE);
        SettingPreferences.getInstance().setSpecialShowLongClickPop(false);
    }

    @Override
    public void showContentView() {
        super.showContentView();
        // The tab-show report fires only on the first content display of this instance, using the
        // parent's entrance source when given and the source path otherwise.
        if (firstVisible) {
            firstVisible = false;
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.SHOW_RECOMMEND_TAB)
                    .setFo(!TextUtils.isEmpty(entranceFrom) ? entranceFrom : getSourcePath()));
        }
        if (guideHeaderView != null) {
            // Restores the carousel header hidden by showErrorView or showEmptyView.
            guideHeaderView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStateChanged(PlaylistBusinessResult playlistBusinessResult, boolean isFromRemote) {
        // Each manager state is forwarded together with the same source tag used when refreshing.
        playlistBusinessView.bindState(playlistBusinessResult, isFromRemote, sourceTag);
    }

    private void updateViewPagerLayout() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) innerViewPager.getLayoutParams();
        // The screen width is read lazily and only while no positive width is stored.
        if (screenWidth <= 0) {
            screenWidth = DisplayUtil.getScreenWidth(getContext());
        }
        // Example: screen width 1080 and dp2px(28) = 84 give height 540 + 84 = 624 and side
        // padding (1080 − 624) / 2 = 228, so the centred page is about as wide as it is tall.
        params.height = (int) (screenWidth * 0.5 + DisplayUtils.dp2px(28.0F));
        int padding = (screenWidth - params.height) / 2;
        innerViewPager.setPadding(padding, 0, padding, 0);
        // The negative margin makes neighbouring pages overlap by 20dp, so their edges show beside
        // the centred page.
        innerViewPager.setPageMargin(-DisplayUtils.dp2px(20.0F));
    }

    private void onSizeChanged(int currentWidth, int oldWidth) {
        // Reacts only when the adapter exists and the new width is positive, differs from the old
        // width and differs from the stored one; e.g. a change from 720 to 1080 while 1080 is
        // already stored does nothing.
        if (pagerAdapter != null && currentWidth > 0 && currentWidth != oldWidth && currentWidth != screenWidth) {
            screenWidth = currentWidth;
            updateViewPagerLayout();
            pagerAdapter.setScreenWidth(screenWidth);
            pagerAdapter.notifyDataSetChanged();
        }
    }
}
