/*
 * Shows one user's feed of posts in a RecyclerView inside the user center. UserCenterStatusLoader
 * fetches cached statuses and cursor-paged article pages, and its callbacks onDataLoaded and
 * onPageLoaded convert them to BaseFlowBean items and merge them into UserCenterFeedAdapter, with
 * locally failed uploads placed first. A single BaseFlowClickListener subclass routes item clicks:
 * it opens detail pages, plays music, plays video in a lazily created floating VideoFrame, toggles
 * likes locally before the server answers, and confirms deletes. EventBus handlers and a broadcast
 * receiver keep like, comment, favorite, upload and playback state of the loaded items in step
 * with other screens. The shared flags pagingCursor, pendingRefresh and needsRefresh decide when
 * the first page is fetched again or the list is only redrawn. onViewCreated must run before any
 * handler touches adapter or statusPresenter.
 */
package com.zaltatro.android.userCenter.newest;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.albumsquare.square.event.AlbumNameEvent;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.entity.CommentLikeInfo;
import com.zaltatro.android.app.common.comment.event.CommentInfo;
import com.zaltatro.android.app.common.comment.event.CommentSubmitEvent;
import com.zaltatro.android.app.common.comment.helper.CommentCheckHelper;
import com.zaltatro.android.app.fanxing.FanxingPlayEvent;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.app.msgchat.revenuechat.adapter.RevenueChatAdapter;
import com.zaltatro.android.app.player.comment.CommentMusicPlayer;
import com.zaltatro.android.app.player.comment.emoji.EmojiFacePreviewFragment;
import com.zaltatro.android.app.player.comment.event.CommentPostedEvent;
import com.zaltatro.android.app.common.comment.event.CommentRefreshEvent;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.gifcomment.search.GifSearchDialog;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.denpant.callback.CommentAdCallback;
import com.zaltatro.android.musiccircle.FavoriteClickListener;
import com.zaltatro.android.musiccircle.Utils.DynamicActionUtils;
import com.zaltatro.android.musiccircle.Utils.DynamicUploadManager;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.bean.DynamicVideoInfo;
import com.zaltatro.android.musiccircle.bean.MZShareVideoBean;
import com.zaltatro.android.musiccircle.event.CircleUploadEvent;
import com.zaltatro.android.musiccircle.event.DynamicDeleteEvent;
import com.zaltatro.android.musiczone.event.MusicZoneActionEvent;
import com.zaltatro.android.mv.event.MvCommentCountEvent;
import com.zaltatro.android.mv.list.FavoriteChangedEvent;
import com.zaltatro.android.mv.list.MvCollectEvent;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.event.BillClassificationEvent;
import com.zaltatro.android.netmusic.discovery.exposure.ExposureTracker2;
import com.zaltatro.android.netmusic.discovery.flow.callback.ListEventCallback;
import com.zaltatro.android.netmusic.discovery.flow.util.FlowListCodec;
import com.zaltatro.android.netmusic.discovery.flow.state.FlowState;
import com.zaltatro.android.netmusic.discovery.flow.zone.ZoneArticleUtils;
import com.zaltatro.android.netmusic.discovery.flow.zone.event.ZoneLikeEvent;
import com.zaltatro.android.netmusic.discovery.flow.zone.event.ZoneRefreshEvent;
import com.zaltatro.android.netmusic.discovery.flow.zone.event.ZoneTaskEvent;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.AlbumBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.CommentBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.KtvBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.MusicCircleBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.PicTextBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.SpecialBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.UploadTaskModel;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MomentsContract;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.delete.MomentDeleter;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.mvdownload.MvQualityHost;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.MomentCommentRequest;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.VideoFrame;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.MomentsVideoHost;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.MomentsVideoEvents;
import com.zaltatro.android.netmusic.discovery.flow.zone.task.ZoneTaskManager;
import com.zaltatro.android.netmusic.discovery.flow.zone.ui.BaseFlowClickListener;
import com.zaltatro.android.netmusic.discovery.video.upload.VideoPostInfo;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.recommend.video.VideoFullPlayMatcher;
import com.zaltatro.android.userCenter.newest.adapter.UserCenterFeedAdapter;
import com.zaltatro.android.userCenter.newest.entity.StatusPage;
import com.zaltatro.android.userCenter.newest.event.AlbumIdHolder;
import com.zaltatro.android.userCenter.newest.event.EmptyEventN;
import com.zaltatro.android.userCenter.newest.event.RemoveEntityEvent;
import com.zaltatro.android.userCenter.newest.event.UserCenterPhotoUploadedEvent;
import com.zaltatro.android.userCenter.UserCenterUpdateEvent;
import com.zaltatro.android.userCenter.newest.task.UserCenterStatusLoader;
import com.zaltatro.android.userCenter.newest.view.UserCenterRecyclerView;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.BaseDialog2;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.IntentExtras;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.entity.OpusInfo;
import com.zaltatro.fanxing.livelist.LiveListNavigator;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.helper.FragmentStartHelper;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import com.zaltatro.ktv.android.playopus.model.OpusPlayEvent;
import com.zaltatro.ktv.android.playopus.model.OpusTypeHolder;
import com.zaltatro.ktv.android.playopus.model.PlayOpusEvent;
import com.zaltatro.ktv.android.playopus.model.PlaybackStateBean;
import com.zaltatro.ktv.android.playopus.model.WhichSort;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.opus.MyOpusNumProtocol;
import com.zaltatro.ktv.android.zone.event.ZoneOpusDeleteEvent;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * A scrollable tab page of the user center. Through ScrollableHelper.ScrollableContainer an outer
 * scrolling helper reaches the RecyclerView via getScrollableView.
 */
@FragmentId(id = 201788617)
public class UserCenterStatusListFragment extends UserCenterBaseFragment implements ScrollableHelper.ScrollableContainer {
    /**
     * Reports which list items were exposed. It is fed again after data loads, when the page is
     * selected and when the visible state returns to 0.
     */
    ExposureTracker2 exposureHelper;
    UserCenterFeedAdapter adapter;
    public UserCenterRecyclerView recyclerView;
    /**
     * Stays null until the first video click builds it in initFloatPlayer, so every lifecycle hook
     * null-checks it before pausing, resuming or forwarding scroll and configuration changes.
     */
    VideoFrame floatPlayer;
    private UserCenterStatusLoader statusPresenter;
    private BaseDialog2 confirmDialog;
    private MomentDeleter momentDeleter;

    private GifSearchDialog gifCommentDialog;
    private CommentAdCallback denpantController;
    /**
     * Built together with floatPlayer as an MvQualityHost. onVideoClick casts it back to
     * MvQualityHost, so it must not be assigned any other implementation.
     */
    private MomentsContract.MomentsZoneData momentsController;
    /**
     * Set only when the view is created offline in the owner view. onPageReset runs it later, so
     * the placeholder appears only after the cache path has had its turn.
     */
    private Runnable noNetCacheAction;
    /**
     * Together with uploadEvent this keeps only the first CircleUploadEvent handed in through
     * setUploadEvent; later calls just keep the flag true.
     */
    private boolean uploadEventReceived;
    private CircleUploadEvent uploadEvent;
    /**
     * List object handed to the adapter as its item list at setup and again whenever a placeholder
     * state is shown.
     */
    private List<BaseFlowBean> flowItems = new ArrayList<BaseFlowBean>();
    private static final String TAG = "UserCenterStatusListFragment";
    private ListEventCallback listEventHandler;
    private LoadInfo pageLoader;
    /**
     * An empty cursor means "start from the first page". Every fresh load sets it to "" before
     * calling loadArticlePage with isFirstPage true, and onPageLoaded replaces it with the
     * server's nextCursor.
     */
    private String pagingCursor = "";
    /**
     * Set by UserCenterUpdateEvent and skin changes. It is consumed by one notifyDataSetChanged in
     * onFragmentResume, so updates made while hidden are drawn only once.
     */
    private boolean needsRefresh;
    /**
     * Set when a user-center photo upload finishes. While it stays true, each time the tab becomes
     * visible the first page is fetched again. Only an onPageLoaded call that brings statuses
     * clears it.
     */
    private boolean pendingRefresh;
    /**
     * Makes sure the AlbumIdHolder event from showErrorState is posted at most once per fragment
     * instance in the guest view.
     */
    private boolean hasPostedGuestEvent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to
        // container itself.
        return inflater.inflate(R.layout.ayl, container, false);
    }

    /**
     * Builds the floating player at the size of the clicked cell (w by h, from measured sizes).
     * FanxingPlayEvent(true) is posted before the player exists. The callback flips the delegate's
     * fullscreen and slide-lock flags as a pair, so page swiping is blocked exactly while the
     * video is fullscreen.
     */
    private void initFloatPlayer(int w, int h) {
        EventBus.getDefault().post(new FanxingPlayEvent(true));
        floatPlayer = new VideoFrame(this, w, h);
        floatPlayer.setCallback(new MomentsVideoEvents.Callback() {
            @Override
            public void onPlayEnd() {

            }

            @Override
            public void onPlayStart() {

            }

            // Leaving fullscreen must clear both flags. If only one were cleared, the page would
            // stay locked against sliding or still act as fullscreen.
            @Override
            public void onExitFullScreen() {
                getDelegate().setPlayerFullScreen(false);
                getDelegate().setSlideLocked(false);
            }

            @Override
            public void onVideoSizeChanged(int w, int h) {

            }

            @Override
            public void onEnterFullScreen() {
                getDelegate().setPlayerFullScreen(true);
                getDelegate().setSlideLocked(true);
            }
        });
        // The player is attached to the window's decor view so it can float above the list, and it
        // gets recyclerView so it can follow the list's scrolling.
        floatPlayer.attach((ViewGroup) getActivity().getWindow().getDecorView(), recyclerView);
        // Needs floatPlayer to exist, which is why it is created last. onKeyDown and onDestroyView
        // reach the player only through this controller.
        momentsController = new MvQualityHost(new MomentsVideoHost(this), floatPlayer);
    }

    /**
     * Cancels the previous LoadInfo so its pending outcome is dropped, then builds a new one bound
     * to this fragment. It is called before each fresh first-page load, so later succeed, fail or
     * suppressReport calls refer to the current load.
     */
    private void resetPageLoader() {
        if (pageLoader != null) {
            pageLoader.cancel();
        }
        pageLoader = LoadReporter.newBuilder()
                .setFragment(this)
                .build();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order below matters: the loader and recyclerView must exist before
        // initCommentManager installs the adapter, and the adapter must exist before any load
        // result or event arrives.
        super.onViewCreated(view, savedInstanceState);

        // statusPresenter receives this fragment as its callback target, so onDataLoaded,
        // onPageLoaded and the show*State methods are driven by it.
        statusPresenter = new UserCenterStatusLoader(this, 3, commentManager);
        statusPresenter.setFromCache(singerDetail);
        // The cache is enabled only when host and its user info are both present and getAge()
        // returns 1. A missing host or missing user info yields false instead of throwing.
        statusPresenter.setUseCache(host != null && host.getHostUserInfo() != null && host.getHostUserInfo().getAge() == 1);

        recyclerView = (UserCenterRecyclerView) view.findViewById(R.id.ih0);
        recyclerView.setLayoutManager(layoutManager);

        // The exposure event is built once here. exposureHelper then reports against recyclerView
        // under this page's source path and tag.
        EasyTraceEvent event = new EasyTraceEvent(12086, "动态列表", "曝光", "歌单");
        exposureHelper = new ExposureTracker2(1, event);
        exposureHelper.setSourcePath(getSourcePath());
        exposureHelper.setGroupKey(getPageTag());
        exposureHelper.setRecyclerView(recyclerView);

        // Creates the adapter and attaches it to recyclerView, so it must follow the findViewById
        // and setLayoutManager calls above.
        initCommentManager();
        recyclerView.addOnScrollListener(scrollListener);

        // Reads adapter lazily at call time rather than capturing it now. Several EventBus
        // handlers forward their events to it and rely on it for getItems and redraws.
        listEventHandler = new ListEventCallback() {
            @Override
            public List<BaseFlowBean> getItems() {
                return adapter.getItems();
            }

            @Override
            public void notifyChanged() {
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        };

        resetPageLoader();

        // Only the owner view loads cached statuses. The guest view relies on the network page
        // alone.
        if (!isGuest2()) statusPresenter.loadUserStatuses(userId);
        // EventBus registration is undone in onDestroyView. The receiver registered next is also
        // unregistered there.
        registerEventBus();
        registerStatusReceiver();

        // Offline: the guest view shows the placeholder right away. The owner view defers it to
        // noNetCacheAction, which onPageReset runs.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            if (isGuest2()) {
                // 没网, 展示空页面
                showEmptyState();
            } else {
                noNetCacheAction = new Runnable() {
                    @Override
                    public void run() {
                        showEmptyState();
                    }
                };
            }
        } else {
            // Online: reset the cursor and ask for the first page, then replay any upload event
            // that was handed in before the view existed, and bind its entity to the adapter.
            pagingCursor = "";
            statusPresenter.loadArticlePage(pagingCursor, userId, true, singerDetail);

            EventBus.getDefault().post(new ZoneRefreshEvent());

            checkUploadingEvent();
            bindUploadEntity();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        // Becoming visible with pendingRefresh set restarts paging from the first page with a
        // fresh LoadInfo. The flag stays set until that page actually returns statuses.
        if (isVisible && pendingRefresh) {
            pagingCursor = "";
            resetPageLoader();
            statusPresenter.loadArticlePage(pagingCursor, userId, true, singerDetail);
        }

        if (isVisible) {
            // With userId still 0 the trace is posted to the next pass of the main looper, giving
            // the host a chance to set the id first. With a known id it is sent at once.
            if (userId == 0) {
                // user id not known yet, report on the next message loop
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        refreshTitle();
                    }
                });
            } else {
                refreshTitle();
            }
        }
    }

    /**
     * Sends the dynamic-list show trace, not a title update. svar4 carries singerDetail as text
     * and svar1 a label for owner versus guest view.
     */
    private void refreshTitle() {
        BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.USER_CENTER_DYNAMIC_SHOW)
                .setSvar4("" + singerDetail)
                .setSvar1(!isGuest2() ? "主态" : "客态"));
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The redraw is deferred until now only when needsRefresh was raised while hidden. The
        // flag is cleared so the next resume does not redraw again.
        if (needsRefresh && adapter != null) {
            adapter.notifyDataSetChanged();
            needsRefresh = false;
        }
    }

    @Override
    public void setGuestUserInfo(GuestUserInfoEntity info) {
        super.setGuestUserInfo(info);
        if (adapter != null && adapter.getItems() != null) {
            for (BaseFlowBean bean : adapter.getItems()) {
                FlowListCodec.applyGuestInfo(bean, info);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the adapter and wires it to this fragment. denpantController is created only once and
     * reused by later adapters. Picked images route by mark: 2 opens the GIF dialog, 6 opens the
     * emoji preview, and any other mark is ignored.
     */
    private void initCommentManager() {
        if (denpantController == null) denpantController = new CommentAdCallback();
        adapter = new UserCenterFeedAdapter(this);
        adapter.setKtvMode(singerDetail);
        adapter.setPendantManager(denpantController);
        adapter.setPageListener(new UserCenterBaseFragment.ImagePickListener() {
            @Override
            public void onImageSelected(ChatImageItem chatImageItem) {
                if (chatImageItem != null) {
                    if (chatImageItem.getMark() == 2) {
                        showGifComment(chatImageItem);
                    } else if (chatImageItem.getMark() == 6) {
                        showEmojiPreview(chatImageItem);
                    }
                }
            }
        });

        // The empty text differs between the guest view and the owner's own page.
        adapter.setEmptyText(isGuest2() ? "暂无动态" : "空空哒，快去发条动态吧");
        recyclerView.setAdapter(adapter);

        adapter.setClickListener(itemClickListener);
        adapter.setExternalClickListener(refreshClickListener);
        // Hands over flowItems as the adapter's initial item list. The show*State methods pass the
        // same list again.
        adapter.setItems(flowItems);
    }

    @Override
    public void onDataLoaded(StatusPage data) {
        List<BaseFlowBean> flowBeans = prependLocalUploads(FlowListCodec.convert(data.statuses, getGuestUserInfo()));
        adapter.mergeItems(flowBeans, true);
        // 数据没有全部加载完不展示 '已经到底了'
        if (data.totalCount > adapter.getItemCount()) {
            setLoadMoreEnabled(true);
            adapter.setLoadingMore(true);
        } else {
            adapter.setLoadingMore(false);
        }
        scrollListener.setFirstPage(false);
        if (exposureHelper != null) exposureHelper.sendRecyclerScrollState(adapter, 0);
        // Success is reported only when at least one bean came out, counting the prepended local
        // uploads. Cancelling right after succeed closes this LoadInfo.
        if (flowBeans != null && flowBeans.size() > 0) {
            pageLoader.succeed();
            pageLoader.cancel();
        }
        // Re-applies the uploading entity after the merge so its row keeps showing upload state.
        bindUploadEntity();
    }

    @Override
    public void onPageLoaded(StatusPage data, boolean isFirstPage) {
        if (data != null && data.pageIndex == 1) {
            boolean hasMore = data.hasMore == 1;
            pagingCursor = data.nextCursor;

            if (!CollectionUtils.isEmpty(data.statuses)) {
                if (isFirstPage) pageLoader.succeed();

                // Statuses are converted with the guest info and the loader's singer-detail cache.
                // Any extra flowBeans sent with the page are placed in front of them.
                List<BaseFlowBean> flowBeans = FlowListCodec.convertStatuses(data.statuses, getGuestUserInfo(), statusPresenter.getSingerDetailCache());
                adapter.mergeItems(flowBeans, false);
                if (!CollectionUtils.isEmpty(data.flowBeans))
                    adapter.prependItems(FlowListCodec.convertFlowBeans(data.flowBeans, getGuestUserInfo()));

                scrollListener.setFirstPage(false);

                if (hasMore) {
                    setLoadMoreEnabled(true);
                    adapter.setLoadingMore(true);
                    adapter.setShowEnd(false);

                    // When a first page leaves the adapter with fewer than 10 items and more
                    // exist, the next page is requested at once. For example, 6 items with hasMore
                    // 1 triggers loadNextPage without waiting for a scroll.
                    if (isFirstPage && adapter.getItems().size() < 10) {
                        // 数据太少了, 自动加载下一页
                        loadNextPage();
                    }
                } else {
                    setLoadMoreEnabled(false);
                    adapter.setLoadingMore(false);
                    adapter.setShowEnd(true);
                }
                // pendingRefresh is cleared only here, after a page that carried statuses.
                pendingRefresh = false;
            } else {
                // An empty page that still has more data and a cursor is skipped. The next cursor
                // is requested straight away with the same isFirstPage, so first-page success
                // handling still applies when data finally arrives.
                if (hasMore && !TextUtils.isEmpty(pagingCursor)) {
                    statusPresenter.loadArticlePage(pagingCursor, userId, isFirstPage, singerDetail);
                } else {
                    // Nothing loaded at all shows the placeholder. On a first page with existing
                    // items, the adapter first runs keepFailedUploads, and the placeholder then
                    // appears only if that leaves no items. A later page simply shows the end
                    // footer.
                    if (CollectionUtils.isEmpty(adapter.getItems())) {
                        showErrorState();
                    } else if (isFirstPage) {
                        adapter.keepFailedUploads();
                        showErrorState();
                    } else {
                        adapter.setShowEnd(true);
                        adapter.setLoadingMore(false);
                    }
                }
            }
        } else {
            // Data is null or its pageIndex is not 1. The placeholder appears only if the list is
            // empty; otherwise the items already shown stay.
            showToast(R.string.c1h);
            if (CollectionUtils.isEmpty(adapter.getItems())) showEmptyState();
            setLoadMoreEnabled(false);
            adapter.setLoadingMore(false);
        }

        // After a first page the uploading entity is bound again, because the merge may have
        // replaced the rows it was shown in.
        if (isFirstPage) bindUploadEntity();
    }

    @Override
    public void showErrorState() {
        if (CollectionUtils.isEmpty(adapter.getItems())) {
            adapter.setShowEmpty(true);
            adapter.setItems(flowItems);
            if (!hasPostedGuestEvent && isGuest2()) {
                EventBus.getDefault().post(new AlbumIdHolder(userId));
                hasPostedGuestEvent = true;
            }
            pageLoader.succeed();
        }
    }

    @Override
    public void showEmptyState() {
        if (CollectionUtils.isEmpty(adapter.getItems())) {
            adapter.setShowError(true);
            adapter.setItems(flowItems);
            if (!DisplayUtils.isOnline(getContext())) pageLoader.suppressReport();
            pageLoader.fail();
        }
    }

    @Override
    public void showLoadFailed() {
        if (CollectionUtils.isEmpty(adapter.getItems())) {
            adapter.setShowLoading(true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageReset() {
        super.onPageReset();
        if (noNetCacheAction != null) {
            if (DebugLog.isDebug) DebugLog.i(TAG, "onCacheEmpty noNetOnCacheModeAction.run()");
            noNetCacheAction.run();
        }
    }

    @Override
    public void loadNextPage() {
        page++;
        adapter.setLoadingMore(true);
        if (!checkNetwork()) {
            adapter.setLoadingMore(false);
            return;
        }
        statusPresenter.loadArticlePage(pagingCursor, userId, false, singerDetail);
    }

    @Override
    public void onPageSelected(boolean hasSelectedPage) {
        super.onPageSelected(hasSelectedPage);
        if (hasSelectedPage && exposureHelper != null && adapter != null) exposureHelper.sendRecyclerScrollState(adapter, 0);
    }

    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        if (scrollListener != null) {
            scrollListener.setEnabled(enabled);
        }
    }

    /**
     * Holds the receiver created in registerStatusReceiver so onDestroyView can unregister it.
     */
    private BroadcastReceiver statusReceiver = null;

    /**
     * Routes every click on a feed item. As a field initializer it exists before onViewCreated,
     * and initCommentManager hands it to the adapter. favoriteListener is created on first use and
     * then reused.
     */
    private BaseFlowClickListener itemClickListener = new BaseFlowClickListener(this) {
        private FavoriteClickListener favoriteListener = null;

        @Override
        protected void onDeleteClick(View v, BaseFlowBean bean) {
            if (bean instanceof MusicCircleBean) {
                confirmDeleteMusicCircle(bean);
            } else if (bean instanceof KtvBean) {
                confirmDeleteKtv((KtvBean) bean);
            } else {
                confirmDeleteMoment(bean);
            }
        }

        // Icon clicks handled by consumeIconClick stop here. Every other view falls back to the
        // base class onClick.
        public void dispatchClick(View view) {
            if (!consumeIconClick(view)) {
                super.onClick(view);
            }
        }

        @Override
        protected void onUploadStateClick(View v, BaseFlowBean bean) {
            super.onUploadStateClick(v, bean);
            if (v.getId() == R.id.dz0) {
                if (!MusicStoreUtils.isNetworkReady(hostFragment.getContext())) return;
                ZoneTaskManager.getInstance().retryTask(bean.localId);

                bean.uploadState = 2;
                adapter.notifyDataSetChanged();
                StatisticsReporter.report(buildStatEvent(EasyTraceKeys.ZONE_UPLOAD_RETRY, bean));
            } else if (v.getId() == R.id.h1v) {
                ZoneTaskManager.getInstance().cancelTask(bean.localId);
                adapter.removeItem(bean);
                adapter.notifyDataSetChanged();
                if (CollectionUtils.isEmpty(adapter.getItems())) {
                    showErrorState();
                }
                StatisticsReporter.report(buildStatEvent(EasyTraceKeys.ZONE_UPLOAD_CANCEL, bean));
            }
        }

        // Builds the statistics event for upload actions. svar1 is the guest user type, or "0"
        // when there is no guest info. The fo path appends "/" plus the type name only when that
        // name is not empty; for type name "X" it ends in "/动态/X", and for an empty name it ends
        // in "/动态".
        private StatisticsEvent buildStatEvent(EasyTraceEvent eventId, BaseFlowBean bean) {
            String svar2 = (bean != null ? bean.getTypeName() : "");
            return new EasyTraceTask(UserCenterStatusListFragment.this.getActivity(), eventId)
                    .setSvar1(getGuestUserInfo() != null ? getGuestUserInfo().getUserType() + "" : "" + 0)
                    .setIvar1(getUserId() + "")
                    .setIvarr2(bean != null ? bean.itemId : "")
                    .setSvar2(svar2)
                    .setSvar4(singerDetail + "")
                    .setAbsSvar3(isGuest2() ? "客态" : "主态")
                    .setFo(UserCenterStatusListFragment.this.getSourcePath() + "/动态"
                            + (TextUtils.isEmpty(svar2) ? svar2 : "/" + svar2));
        }

        public FavoriteClickListener getFavoriteListener() {
            if (favoriteListener == null) {
                favoriteListener = new FavoriteClickListener(UserCenterStatusListFragment.this.getActivity(), "UserCenterSource");
            }
            return favoriteListener;
        }

        /**
         * @param view 被点击的 view
         * @return 是否已处理该点击
         */
        public boolean consumeIconClick(View view) {
            if (view.getId() == R.id.i4r) {
                BaseFlowBean bean = (BaseFlowBean) view.getTag();
                onItemClick(bean, false, view);
                return true;
            } else if (view.getId() == R.id.fa5 && view.getTag() instanceof KGMusic) {
                BaseFlowBean bean = (BaseFlowBean) view.getTag(R.id.fa5);
                traceEvent(EasyTraceEvent.USER_CENTER_DYNAMIC_CLICK, bean.getTypeName());
                getFavoriteListener().onClick(view);
                return true;
            }
            return false;
        }

        @Override
        public void applyIdentifier(BaseFlowBean bean) {
            String name = bean.getTypeName();
            hostFragment.getArguments().putBoolean("key_identifier_append_title", false);
            hostFragment.getArguments().putString("key_custom_identifier",
                    UserCenterStatusListFragment.this.getSourcePath() + (TextUtils.isEmpty(name) ? name : "/" + name));
        }


        @Override
        protected boolean playMusic(DelegateFragment fragment, KGMusic music) {
            music.setSourcePath(fragment.getSourcePath());
            CommentMusicPlayer.playMusicInBackground(fragment, music, false, true);
            return true;
        }

        @Override
        public void onVideoClick(BaseFlowBean bean, View view) {
            super.onVideoClick(bean, view);

            int w = view.getMeasuredWidth();
            int h = view.getMeasuredHeight();
            if (floatPlayer == null) {
                initFloatPlayer(w, h);
            } else {
                floatPlayer.updateSize(w, h);
            }
            DebugLog.d("jamylog", " video size w: " + view.getWidth()
                    + "  h: " + view.getHeight() + "  mw: " + view.getMeasuredWidth() + "  mh: "
                    + view.getMeasuredHeight());
            VideoBean videoBean = (VideoBean) bean;
            videoBean.viewWidth = w;
            videoBean.viewHeight = h;
            if (view.getTag() != null && view.getTag() instanceof MZShareVideoBean) {
                ((MvQualityHost) momentsController).setShareVideo(true);
                traceEvent(EasyTraceEvent.USER_CENTER_VIDEO_CLICK, "音乐圈内容");
            } else {
                ((MvQualityHost) momentsController).setShareVideo(false);
                traceEvent(EasyTraceEvent.USER_CENTER_VIDEO_CLICK, bean.getTypeName());
            }
            // The player container is the clicked view itself when it is a ViewGroup, otherwise
            // its parent.
            floatPlayer.play(videoBean, (ViewGroup) (view instanceof ViewGroup ? view : view.getParent()));
        }

        @Override
        protected void dispatchItemClick(BaseFlowBean bean, boolean fromItem, View view) {
            onItemClick(bean, fromItem, view);
        }

        @Override
        protected void openTopic(AbsFrameworkFragment fragment, String topicName, String topicId,
                                 String topicUrl, String forumType, String boardId) {
            ZoneArticleUtils.openTopic(fragment, topicName, topicId, topicUrl, forumType, boardId, "usercenter");
        }

        @Override
        public void onItemClick(BaseFlowBean bean, boolean fromItem, View view) {
            if (bean instanceof MusicCircleBean) {
                MusicCircleBean circleBean = (MusicCircleBean) bean;
                DynamicEntity entity = circleBean.dynamic;
                if (entity.iscmt == 0) entity.commentId = entity.chash;

                String entityType = circleBean.dynamic.dynamicType;
                if (entityType.equals("k_dy") || "kdy_liked".equals(entityType)) {
                    if (!CommentCheckHelper.check(UserCenterStatusListFragment.this)) {
                        return;
                    }
                    if (entity.detailEntity == null) {
                        return;
                    }
                    int voteRlVisible = entity.detailEntity.getEventType();
                    if (voteRlVisible == 0 || voteRlVisible == 4 || voteRlVisible == 107) {
                        DynamicActionUtils.playKtvOpus(entity);
                    } else if (voteRlVisible == 108 && entity.detailEntity != null) {
                        // The video info gets current counts copied in; a missing likeInfo counts
                        // as 0 likes.
                        DynamicVideoInfo player = entity.detailEntity.getKtvVideoInfo();
                        player.setPraiseNum(entity.likeInfo == null ? 0 : entity.likeInfo.count);
                        player.setCommentNum(entity.replyCount);
                        player.setGiftPersonNum(entity.detailEntity.getGiftNum());
                        if (player.getPlayer() != null) {
                            // Playback posts show the original author's name, other posts the
                            // poster's name.
                            if (UserCenterFeedAdapter.isKtvPlayback(entity)) {
                                player.getPlayer().setNickname(entity.detailEntity.getOriginUserName());
                            } else {
                                player.getPlayer().setNickname(entity.userName);
                            }
                        }
                        FragmentStartHelper.startVideoContainer(player, entity.mhPack);
                    }
                } else if (entityType.equals("anchor") || "shortvideo_liked".equals(entityType)) {
                    openLiveShow(entity);
                } else if ("musicphoto".equals(entityType)) {
                    handleMusicPhoto(entity, fromItem);
                } else {
                    NavigationUtils.startDynamicCommentFromExternal(
                            hostFragment,
                            circleBean.dynamic,
                            !fromItem,
                            null,
                            null,
                            false,
                            !isGuest2(),
                            "usercenter");
                }
            } else if (bean instanceof KtvBean) {
                KtvBean ktvBean = (KtvBean) bean;
                FragmentStartHelper.startPlayOpusFragment(ktvBean.opusId, ktvBean.opusName, ktvBean.playerId, ktvBean.opusHash);
            } else if (bean.type == 3) {
                // Playlists, bean type 3, open the playlist detail page with title, owner, id,
                // cover image and global collection id. applyIdentifier runs first so the page
                // receives the custom identifier.
                Bundle bundle = new Bundle();
                applyIdentifier(bean);
                bundle.putInt("activity_index_key", 19);
                bundle.putString("title_key", ((SpecialBean) bean).specialName);
                bundle.putString("playlist_name", ((SpecialBean) bean).specialName);
                bundle.putLong("list_user_id", bean.userId);
                bundle.putInt("specialid", (int) bean.getContentId());
                bundle.putString("extra_image_url", ((SpecialBean) bean).imageUrl);
                bundle.putString("global_collection_id", ((SpecialBean) bean).globalCollectionId);
                hostFragment.startFragment(SpecialDetailFragment.class, bundle);
            } else {
                // Any inline video is stopped before the base class opens the item, so two players
                // never play at once.
                if (bean instanceof VideoBean && floatPlayer != null) {
                    floatPlayer.stopPlay();
                }
                super.onItemClick(bean, fromItem, view);
            }

        }

        // fromItem true opens the album's comments, otherwise the album content with its status.
        // Nothing happens when the entity or its photo info is missing.
        private void handleMusicPhoto(DynamicEntity entity, boolean fromItem) {
            if (entity != null && entity.musicPhotoInfo != null) {
                if (fromItem) {
                    RevenueChatAdapter.openAlbumComment(entity.musicPhotoInfo.getArticle_id(), true, "个人空间动态");
                } else {
                    RevenueChatAdapter.openAlbumContent(entity.musicPhotoInfo.getArticle_id(), entity.musicPhotoInfo.getArticle_status(), "个人空间动态");
                }
            }
        }

        @Override
        protected void onUserClick(final BaseFlowBean bean) {
            FragmentLauncher.querySingerId(hostFragment, bean.userId, new Action1<Long>() {
                @Override
                public void call(Long singerId) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("guest_user_id", bean.userId);
                    bundle.putString("guest_nick_name", bean.nickname);
                    bundle.putString("guest_pic", bean.avatar);
                    bundle.putString("user_info_source_page", hostFragment.getSourcePath());

                    if (bean.userId != getUserId()) {
                        bundle.putBoolean("flag_new_instance", true);
                    }
                    if (singerId > 0) {
                        bundle.putLong("singer_id_search", singerId);
                        hostFragment.startFragment(SingerDetailFragment.class, bundle);
                    } else {
                        hostFragment.startFragment(NewestUserCenterMainFragment.class, bundle);
                    }
                }
            });
        }

        @Override
        protected void onContentClick(View v, BaseFlowBean bean) {
            if (bean instanceof MusicCircleBean) {
                handleMusicCircleClick(v, (MusicCircleBean) bean);
            } else if (bean instanceof KtvBean) {
                onItemClick(bean, false, v);
            } else {
                super.onContentClick(v, bean);
            }
        }

        // The dt field is one string, so at most one of the "1", "2" and "4" blocks fires. A track
        // opens music, a playlist needs an id or a global collection id plus a name, and an album
        // needs a positive id and a name.
        private void handleMusicCircleClick(View v, MusicCircleBean bean) {
            if (bean.dynamic == null) return;

            if ("1".equals(bean.dynamic.dt) && bean.dynamic.music != null) {
                onMusicClick(v, bean.dynamic.music);
            }

            if ("2".equals(bean.dynamic.dt) && (bean.specialId > 0 || !TextUtils.isEmpty(bean.globalCollectionId)) && !TextUtils.isEmpty(bean.specialName)) {
                SpecialBean bean1 = new SpecialBean();
                bean1.specialName = bean.specialName;
                // A numeric id wins over the global collection id. For example, specialId 5 gives
                // id 5 and an empty collection id, while specialId 0 with collection id "g" gives
                // 0 and "g".
                if (bean.specialId > 0) {
                    bean1.specialId = bean.specialId;
                    bean1.globalCollectionId = "";
                } else {
                    bean1.specialId = 0;
                    bean1.globalCollectionId = bean.globalCollectionId;
                }
                openSpecial(bean1);
            }

            if ("4".equals(bean.dynamic.dt) && bean.albumId > 0 && !TextUtils.isEmpty(bean.albumName)) {
                AlbumBean bean1 = new AlbumBean();
                bean1.albumName = bean.albumName;
                bean1.albumId = bean.albumId;
                openAlbum(bean1);
            }
        }

        @Override
        public void onLikeClick(BaseFlowBean bean, View v) {
            bean.setActionSource("酷狗号");
            super.onLikeClick(bean, v);
            if (!MusicStoreUtils.isNetworkReady(UserCenterStatusListFragment.this.getActivity())) return;
            if (!UserPrefs.isLoggedIn()) {
                KGSystemUtil.startLoginFragment(hostFragment.getContext(), hostFragment.getSourcePath(), "赞");
                return;
            }

            if (bean.type == 32) {
                onItemClick(bean, false, null);
                return;
            }

            Initiator initiator = Initiator.create(UserCenterStatusListFragment.this.getPageKey());
            if (bean.type == 9 || bean.type == 10) {
                traceEvent(EasyTraceEvent.USER_CENTER_DYNAMIC_CLICK, bean.getTypeName());
            } else if (bean.type == 3) {
                traceEvent(EasyTraceEvent.USER_CENTER_DYNAMIC_CLICK, bean.getTypeName());
                SpecialBean special = (SpecialBean) bean;
                ZoneArticleUtils.collectSpecial((AbsBaseActivity) UserCenterStatusListFragment.this.getActivity(), initiator,
                        special.globalCollectionId, special.listType, bean.getContentId(), special.creatorId, getUserId(),
                        special.specialId, getHostNickname(), special.specialName, UserCenterStatusListFragment.this.getSourcePath());
            } else if (bean instanceof MusicCircleBean) {
                likeMusicCircle(bean);
            } else {
                // Type 8 likes a comment by target id and comment hash, type 5 likes a topic by
                // item id, and every other type uses the generic like request with targetId passed
                // as both ids.
                if (bean.type == 8) {//评论点赞
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            ZoneArticleUtils.likeComment("" + bean.targetId, ((CommentBean) bean).commentHash,
                                    UserCenterStatusListFragment.this.getSourcePath());
                        }
                    });
                } else if (bean.type == 5) {
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            ZoneArticleUtils.likeTopic(bean.itemId, UserCenterStatusListFragment.this.getSourcePath());
                        }
                    });
                } else {
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            CommentResult res = new MomentCommentRequest("kugouaccountlike").like("" + bean.targetId, "" + bean.targetId, bean.userId,
                                    ZoneArticleUtils.buildLikeParams(bean.type, bean.getContentId(), ZoneArticleUtils.getLikeExtra(bean)));
                            if (bean instanceof VideoBean) {
                                // The video play report is sent only when the server answers with
                                // isLike 1.
                                if (res != null && res.isLike == 1) {
                                    VideoFullPlayMatcher.report(4, (int) ((VideoBean) bean).mvId, ((VideoBean) bean).videoHash,
                                            UserCenterStatusListFragment.this.getSourcePath());
                                }
                            }

                        }
                    });
                }

                // The local toggle runs at once, e.g. liked with 12 likes becomes unliked with 11,
                // and a toast shows the new state.
                if (bean.liked) {
                    bean.likeCount--;
                    bean.liked = false;
                    showToast("已取消点赞");
                } else {
                    bean.likeCount++;
                    bean.liked = true;
                    showToast("已点赞");
                }
                // All rows sharing the bean's itemId are rebound if visible. Rows off screen pick
                // up the new values on their next bind.
                for (int i = 0; i < adapter.getItems().size(); i++) {
                    if (bean.itemId.equals(adapter.getItems().get(i).itemId)) {
                        UserCenterFeedAdapter.BaseHolder holder = (UserCenterFeedAdapter.BaseHolder) recyclerView.findViewHolderForAdapterPosition(i);
                        if (holder != null) {
                            holder.bindCommentCount(bean.likeCount, bean.liked);
                        }
                    }
                }

                // Other screens learn of the change through this event. This fragment also
                // receives it, and its own ZoneLikeEvent handler redraws the whole list.
                EventBus.getDefault().post(new ZoneLikeEvent(2, bean.type, bean.getContentId(), bean.likeCount, bean.liked, UserPrefs.getUserId()));
            }
        }

        // likeInfo is toggled before anything else, so it must not be null for these posts.
        // Posting CommentPostedEvent tells other listeners of the new state, and the visible row
        // is rebound. KTV rows also have their forward-action label and icon updated, showing the
        // plain label when the count is 0 or less.
        private void likeMusicCircle(final BaseFlowBean bean) {
            final DynamicEntity entity = ((MusicCircleBean) bean).dynamic;

            if (entity.likeInfo.liked) {
                entity.likeInfo.count--;
                entity.likeInfo.liked = false;
                showToast("已取消点赞");
            } else {
                entity.likeInfo.count++;
                entity.likeInfo.liked = true;
                showToast("已点赞");
            }

            EventBus.getDefault().post(new CommentPostedEvent(entity));
            // and then refresh list
            UserCenterFeedAdapter.BaseHolder holder =
                    (UserCenterFeedAdapter.BaseHolder) recyclerView.findViewHolderForAdapterPosition(adapter.getItems().indexOf(bean));
            if (holder != null) {
                holder.bindCommentCount(entity.likeInfo.count, entity.likeInfo.liked);

                if (holder instanceof UserCenterFeedAdapter.KtvHolder) {
                    UserCenterFeedAdapter.KtvHolder kh = (UserCenterFeedAdapter.KtvHolder) holder;
                    if (kh.forwardHolder.forwardActions != null) {
                        kh.forwardHolder.forwardActions.leftText.setSelected(entity.likeInfo.liked);
                        if (entity.likeInfo.count <= 0) {
                            kh.forwardHolder.forwardActions.leftText.setText("赞");
                        } else {
                            kh.forwardHolder.forwardActions.leftText.setText(StringUtils.formatCount(entity.likeInfo.count));
                        }

                        if (entity.likeInfo.liked) {
                            kh.forwardHolder.forwardActions.leftIcon.setImageDrawable(adapter.getIconHelper().repostIcon);
                            kh.forwardHolder.forwardActions.leftIcon.setSelected(true);
                        } else {
                            kh.forwardHolder.forwardActions.leftIcon.setImageDrawable(adapter.getIconHelper().moreIcon);
                            kh.forwardHolder.forwardActions.leftIcon.setSelected(false);
                        }
                    }
                }
            }

            // to server
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (UserCenterFeedAdapter.isPlainEvent(entity) || UserCenterFeedAdapter.isForwardEvent(entity)) {
                            DynamicActionUtils.openComment(entity);
                        } else if (UserCenterFeedAdapter.isKtvVideoEvent(entity) || UserCenterFeedAdapter.isKtvPlayback(entity)) {
                            DynamicActionUtils.likeKtv(entity);
                        } else if (UserCenterFeedAdapter.isAnchorOrLiked(entity)) {
                            // like is derived from likeInfo as it stands after the local toggle
                            // above.
                            boolean like = entity.likeInfo == null || !entity.likeInfo.liked;
                            DynamicActionUtils.likeShortVideo(entity, like);
                        } else {
                            DynamicActionUtils.openCommentWithChildName(entity, "usercenter");
                        }
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                }
            });
        }

        // Works on a clone of the short-video info, so setting mhPack does not touch the entity's
        // own copy. It passes a one-item list plus the user ids to the short-video player. Nothing
        // opens when any part of the chain is missing.
        protected void openLiveShow(DynamicEntity entity) {
            if (entity != null && entity.detailEntity != null &&
                    entity.detailEntity.getLiveShowSVInfo() != null) {
                ArrayList<OpusInfo> list = new ArrayList<OpusInfo>();
                OpusInfo info = entity.detailEntity.getLiveShowSVInfo().clone();
                info.mhPack = entity.mhPack;
                list.add(info);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("key.videos.list", list);
                bundle.putLong("key.userid.code", entity.detailEntity.getLiveShowSVInfo().user_id);
                bundle.putLong("key.kugouid.code",
                        entity.detailEntity.getLiveShowSVInfo().kugou_id);
                LiveListNavigator.startShortVideoPlayerActivity(UserCenterStatusListFragment.this.getActivity(), bundle);
            }
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {

            }
            dispatchClick(v);
        }
    };

    /**
     * Calls loadNextPage when the user scrolls near the end. setLoadMoreEnabled decides whether it
     * fires, and onDataLoaded and onPageLoaded call setFirstPage(false) on it.
     */
    UserCenterBaseFragment.LoadMoreScrollListener scrollListener =
            new UserCenterBaseFragment.LoadMoreScrollListener() {
                @Override
                public void onLoadMore() {
                    loadNextPage();
                }
            };

    /**
     * Handles the adapter's retry view. Offline it does nothing; otherwise it restarts paging from
     * the first page with a fresh LoadInfo.
     */
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {

            }
            refresh(v);
        }

        public void refresh(View v) {
            if (!NetworkUtils.isNetworkAvailable(getActivity())) return;
            pagingCursor = "";
            resetPageLoader();
            statusPresenter.loadArticlePage(pagingCursor, userId, true, singerDetail);
        }
    };

    /**
     * Does not reload at once. setUserVisibleHint loads again when the tab next becomes visible.
     */
    public void onEventMainThread(UserCenterPhotoUploadedEvent event) {
        pendingRefresh = true;
    }

    /**
     * Skipped when another handler already marked the event as handled. A KTV item with the
     * deleted opus id is removed through its entity id.
     */
    public void onEventMainThread(ZoneOpusDeleteEvent event) {
        if (null == event) {
            return;
        }
        if (event.handled) {
            return;
        }

        KtvBean item = adapter.findKtvBean(event.opusId);
        if (item != null) {
            RemoveEntityEvent removeEvent = new RemoveEntityEvent(item.entityId);
            updateLikeCount(removeEvent, null);
        }
    }

    public void onEventMainThread(RemoveEntityEvent event) {
        updateLikeCount(event, null);
    }

    /**
     * Removes a post, despite its name, and does nothing in the guest view. A positive entity id,
     * or no bean given, removes by id. A bean whose entity id is 0 or less, such as a failed local
     * upload, is removed by reference instead. TimeFormatter is then told of the removal.
     */
    private void updateLikeCount(RemoveEntityEvent event, BaseFlowBean reporterItem) {
        if (event != null && !isGuest2()) {
            if (event.entityId > 0 || reporterItem == null) {
                adapter.removeItemById(event.entityId);
            } else {//移除本地上传失败的item
                adapter.removeItem(reporterItem);
            }
            if (CollectionUtils.isEmpty(adapter.getItems())) showErrorState();

            TimeFormatter.notifyRemoved(userId, event.entityId);
        }
    }

    /**
     * Only the first bean whose entity id matches, and only when the event's bean belongs to this
     * page's user, gets the like and comment numbers copied. The redraw waits for onFragmentResume
     * through needsRefresh.
     */
    public void onEventMainThread(UserCenterUpdateEvent event) {
        if (event == null || adapter == null) return;
        needsRefresh = true;
        if (event.bean != null) {
            for (BaseFlowBean bean : adapter.getItems()) {
                if (bean.entityId == event.bean.entityId && event.bean.userId == getUserId()) {
                    bean.liked = event.bean.liked;
                    bean.likeCount = event.bean.likeCount;
                    bean.commentCount = event.bean.commentCount;
                    break;
                }
            }
        }
    }

    /**
     * Applies to type-10 video beans with the given mvId. If the state already matches, nothing
     * changes, so one change is never counted twice. Otherwise the count moves by one and the
     * share area of the visible row is rebound. Only the first match is handled.
     */
    public void onEventMainThread(FavoriteChangedEvent event) {
        if (adapter == null || adapter.getItems().size() <= 0)
            return;

        for (int i = 0; i < adapter.getItems().size(); i++) {
            BaseFlowBean bean = adapter.getItems().get(i);
            if (bean.type == 10 && bean instanceof VideoBean && ((VideoBean) bean).mvId == event.mvId) {

                if(event.isFavorite == bean.liked)
                    break;
                if (event.isFavorite) {
                    bean.liked = true;
                    bean.likeCount++;
                } else {
                    bean.liked = false;
                    bean.likeCount--;
                }

                UserCenterFeedAdapter.BaseHolder holder =
                        (UserCenterFeedAdapter.BaseHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    holder.bindShareCount(bean.likeCount, bean.liked);
                }
                break;
            }
        }
    }

    /**
     * Unlike FavoriteChangedEvent, this event carries the absolute collect count, which replaces
     * likeCount of the first matching video.
     */
    public void onEventMainThread(MvCollectEvent event) {
        if (adapter == null || adapter.getItems().size() <= 0)
            return;
        for (int i = 0; i < adapter.getItems().size(); i++) {
            BaseFlowBean bean = adapter.getItems().get(i);
            if (bean.type == 10 && bean instanceof VideoBean && ((VideoBean) bean).mvId == event.mvId) {
                bean.likeCount = event.count;
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public void onEventMainThread(ZoneLikeEvent event) {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Handling of this event is shared with other flow lists through listEventHandler, which reads
     * the current adapter items.
     */
    public void onEventMainThread(MvCommentCountEvent event) {
        listEventHandler.onEventMainThread(event);
    }

    public void onEventMainThread(BillClassificationEvent event) {
        listEventHandler.onEventMainThread(event);
    }

    public void onEventMainThread(CommentPostedEvent event) {
        // Comment beans of type 8 match on both target id and comment hash; the first match is
        // updated and the loop stops. Music-circle posts match either by chash, when their
        // commentId is "0" and the event carries a DynamicEntity, or by a non-zero commentId equal
        // to the event's. That branch does not stop at the first match.
        if (event == null || event.comment == null || adapter == null || adapter.getItems().size() <= 0)
            return;

        for (int i = 0; i < adapter.getItems().size(); i++) {
            BaseFlowBean bean = adapter.getItems().get(i);

            if (bean.type == 8 && event.comment.commentId.equals("" + bean.targetId)
                    && bean instanceof CommentBean
                    && event.comment.hash.equals(((CommentBean) bean).commentHash)) {
                bean.likeCount = event.comment.likeInfo.count;
                bean.liked = event.comment.likeInfo.liked;
                UserCenterFeedAdapter.BaseHolder holder = (UserCenterFeedAdapter.BaseHolder)
                        recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    holder.bindCommentCount(bean.likeCount, bean.liked);
                }
                break;

            } else if (bean instanceof MusicCircleBean) {
                CommentEntity data = event.comment;
                DynamicEntity dynamic = ((MusicCircleBean) bean).dynamic;
                String entityId = dynamic.commentId;
                boolean isHashMatch = false;
                boolean isIdMatch = false;

                // data is dynamic, then fire update msg
                if (!TextUtils.isEmpty(entityId) && "0".equals(entityId)
                        && !TextUtils.isEmpty(dynamic.chash) && data instanceof DynamicEntity)
                    isHashMatch = dynamic.chash.equals(((DynamicEntity) data).chash);

                // if same input id and it is origin message, then fire
                if (!TextUtils.isEmpty(entityId) && entityId.equals(data.commentId) && !"0".equals(entityId))
                    isIdMatch = true;

                if (isHashMatch || isIdMatch) {
                    dynamic.likeInfo.liked = data.likeInfo.liked;
                    dynamic.likeInfo.count = data.likeInfo.count;
                    UserCenterFeedAdapter.BaseHolder holder = (UserCenterFeedAdapter.BaseHolder)
                            recyclerView.findViewHolderForAdapterPosition(i);
                    if (holder != null) {
                        holder.bindCommentCount(dynamic.likeInfo.count, dynamic.likeInfo.liked);

                        // Forward and playback posts are drawn by KtvHolder, whose forward-action
                        // icon, label and count must be set besides the common count.
                        if (UserCenterFeedAdapter.isForwardEvent(dynamic)
                                || UserCenterFeedAdapter.isKtvPlayback(dynamic)) {
                            UserCenterFeedAdapter.KtvHolder kh = (UserCenterFeedAdapter.KtvHolder) holder;
                            kh.forwardHolder.forwardActions.leftIcon.setSelected(data.likeInfo.liked);
                            kh.forwardHolder.forwardActions.leftText.setSelected(data.likeInfo.liked);
                            if (data.likeInfo.count <= 0) {
                                kh.forwardHolder.forwardActions.leftText.setText("赞");
                            } else {
                                kh.forwardHolder.forwardActions.leftText.setText(StringUtils.formatCount(data.likeInfo.count));
                            }
                        }
                    }
                }
            }
        }
    }

    public void onEventMainThread(CommentSubmitEvent event) {
        listEventHandler.onEventMainThread(event);
    }

    public void onEventMainThread(CommentRefreshEvent event) {
        listEventHandler.onEventMainThread(event);
    }

    public void onEventMainThread(CommentInfo event) {
        listEventHandler.onEventMainThread(event);
    }

    public void onEventMainThread(FlowState event) {
        listEventHandler.onEventMainThread(event);
    }

    /**
     * Each of these events only redraws the list. The data the rows read has already been changed
     * elsewhere.
     */
    public void onEventMainThread(EmptyEventN event) {
        if (event != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(WhichSort event) {
        if (event == null)
            return;
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(OpusTypeHolder typeHolder) {
        if (null == typeHolder) {
            return;
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(PlayOpusEvent event) {
        if (null == event) {
            return;
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(OpusPlayEvent event) {
        if (null == event) {
            return;
        }

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (momentsController != null)
            momentsController.release();
        if (statusReceiver != null) BroadcastHelper.unregisterReceiver(statusReceiver);

        if (denpantController != null) denpantController.release();
        if (gifCommentDialog != null && gifCommentDialog.isShowing()) {
            gifCommentDialog.dismiss();
        }

        if (pageLoader != null) pageLoader.cancel();

        if (adapter != null) adapter.release();
    }

    /**
     * The dialog is created once, but its show and dismiss listeners are set again on every call.
     * They pause the pendant controller while the GIF is on screen and resume it afterwards. Text,
     * size, mark and dynamic url are copied from the picked item.
     */
    protected void showGifComment(ChatImageItem imageItem) {
        if (gifCommentDialog == null) {
            gifCommentDialog = new GifSearchDialog(getContext());
        }
        gifCommentDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (denpantController != null) denpantController.pause();
            }
        });
        gifCommentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (denpantController != null) denpantController.resume();
            }
        });

        CommentContentEntity.ImagesBean bean = new CommentContentEntity.ImagesBean();
        bean.setText(imageItem.getText());
        bean.setWidth(imageItem.width);
        bean.setHeight(imageItem.height);
        bean.setMark(imageItem.getMark());
        bean.setUrlDynamic(imageItem.url);
        gifCommentDialog.showGif(getContext(), bean);
    }

    /**
     * The fragment's hashCode is passed to the preview as an identifier, together with the picked
     * image's text, mark and url.
     */
    protected void showEmojiPreview(ChatImageItem imageItem) {
        CommentContentEntity.ImagesBean bean = new CommentContentEntity.ImagesBean();
        bean.setText(imageItem.getText());
        bean.setMark(imageItem.getMark());
        bean.setUrl(imageItem.url);
        EmojiFacePreviewFragment.show(this, this.hashCode(), bean, false);
    }

    /**
     * Registering the same subscriber twice throws in greenrobot EventBus; the exception is
     * printed so view creation carries on.
     */
    private void registerEventBus() {
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (momentsController != null
                && momentsController.onKeyDown(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Listens for seven actions: playback changes, net and cloud favorite results, favorite-button
     * and audio-list updates, and login and logout.
     */
    private void registerStatusReceiver() {
        statusReceiver = new UserCenterStatusReceiver(this);
        IntentFilter statusFilter = new IntentFilter();
        statusFilter.addAction("com.zaltatro.android.music.playstatechanged");
        statusFilter.addAction("com.zaltatro.android.add_net_fav_success");
        statusFilter.addAction("android.intent.action.cloudmusic.success");
        statusFilter.addAction("com.zaltatro.android.update_fav_btn_state");
        statusFilter.addAction("com.zaltatro.android.update_audio_list");
        statusFilter.addAction("com.zaltatro.android.user_login_success");
        statusFilter.addAction("com.zaltatro.android.user_logout");
        BroadcastHelper.registerReceiver(statusReceiver, statusFilter);
    }

    /**
     * Acts only when singerDetail is true. After login the loader's flow beans are put in front of
     * the list. After logout the adapter drops its transient items.
     */
    public void onAccountAction(String action) {
        if (!singerDetail) return;

        if (statusPresenter != null && "com.zaltatro.android.user_login_success".equals(action)) {
            statusPresenter.loadFlowBeans(userId, new Action1<List<BaseFlowBean>>() {
                @Override
                public void call(List<BaseFlowBean> flowBeans) {
                    adapter.prependItems(flowBeans);
                    adapter.notifyDataSetChanged();
                }
            });
        } else if ("com.zaltatro.android.user_logout".equals(action)) {
            adapter.removeTransientItems();
        }
    }

    /**
     * Holds the fragment weakly so the registration does not keep it alive. Each broadcast is
     * ignored once the fragment is gone or no longer alive.
     */
    private static class UserCenterStatusReceiver extends BroadcastReceiver {
        private WeakReference<UserCenterStatusListFragment> fragmentRef;

        public UserCenterStatusReceiver(UserCenterStatusListFragment fragment) {
            fragmentRef = new WeakReference<UserCenterStatusListFragment>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            UserCenterStatusListFragment ref = fragmentRef.get();
            if (ref == null || !ref.isAlive()) return;
            String action = intent.getAction();
            // After the adapter refreshes its playback state, visible rows for picture-text posts
            // (type 7), comments (type 8) and music-circle posts get their play icon set. The icon
            // shows playing only when that row's track is the current song and the player is
            // playing.
            if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
                ref.adapter.refreshPlaybackState();

                // update icon for broadcast
                if (ref.adapter == null || ref.adapter.getItems().size() <= 0)
                    return;

                for (int i = 0; i < ref.adapter.getItems().size(); i++) {
                    BaseFlowBean bean = ref.adapter.getItems().get(i);
                    boolean isMusicCircle = bean instanceof MusicCircleBean;
                    if (bean.type == 7 || bean.type == 8 || isMusicCircle) {
                        KGMusic music = bean.type == 7 ? ((PicTextBean) bean).music
                                : (isMusicCircle ? ((MusicCircleBean) bean).music : ((CommentBean) bean).music);

                        UserCenterFeedAdapter.MusicCircleHolder holder = (UserCenterFeedAdapter.MusicCircleHolder)
                                ref.recyclerView.findViewHolderForAdapterPosition(i);
                        if (holder != null) {
                            boolean isPlaying = PlaybackServiceUtil.comparePlaySongAndInputSong(music)
                                    && PlaybackServiceUtil.isPlaying();
                            holder.playIcon.setImageResource(isPlaying ? R.drawable.e0e : R.drawable.e0f);
                        }
                    }
                }

                ref.adapter.notifyDataSetChanged();
            } else if ("com.zaltatro.android.add_net_fav_success".equals(action)) {
                // Only removals are handled here. A positive album id wins over a positive special
                // id, and additions arrive through the cloud-music broadcast instead.
                boolean isDelete = intent.getBooleanExtra("is_delete", false);
                if (isDelete) {
                    int albumId = intent.getIntExtra("album_id", 0);
                    int specialId = intent.getIntExtra("special_id", 0);

                    if (albumId > 0) {
                        ref.onAlbumFavChanged(albumId, false);
                    } else if (specialId > 0) {
                        ref.onSpecialFavChanged(specialId, false);
                    }
                }
            } else if ("android.intent.action.cloudmusic.success".equals(action)) {
                // Cloud favorite success carries a trace model whose type label chooses album or
                // playlist. The id is parsed with parseIntSafe, and the handlers ignore ids of 0
                // or less.
                CloudFavTraceModel traceModel = (CloudFavTraceModel) IntentExtras.getExtra(
                        intent, "android.intent.action.cloudmusic.fav.trace.model");
                if (traceModel != null) {
                    if ("专辑".equals(traceModel.getType())) {
                        int albumId = ZoneArticleUtils.parseIntSafe(traceModel.getAlbumId());
                        ref.onAlbumFavChanged(albumId, true);
                    } else if ("歌单".equals(traceModel.getType())) {
                        int specialId = ZoneArticleUtils.parseIntSafe(traceModel.getPlaylistId());
                        ref.onSpecialFavChanged(specialId, true);
                    }
                }
            } else if ("com.zaltatro.android.update_fav_btn_state".equals(action)
                    || "com.zaltatro.android.update_audio_list".equals(action)) {
                if (ref.adapter != null) {
                    ref.adapter.notifyDataSetChanged();
                }
            } else if ("com.zaltatro.android.user_login_success".equals(action)
                    || "com.zaltatro.android.user_logout".equals(action)) {
                if (ref.adapter == null) return;
                ref.onAccountAction(action);
                ref.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        needsRefresh = true;
    }

    @Override
    public void onPageHide() {
        if (adapter != null) {
            adapter.refreshIconSkin();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * merge the local cached uploads
     */
    public List<BaseFlowBean> prependLocalUploads(List<BaseFlowBean> flowBeans) {
        List<DynamicEntity> entities = DynamicUploadManager.getInstance().loadFailedEntities();
        if (entities != null && entities.size() > 0) {
            List<BaseFlowBean> entityBeans = new ArrayList<BaseFlowBean>(entities.size());
            for (DynamicEntity entity : entities) {
                entityBeans.add(fromDynamicEntity(entity));
            }
            if (flowBeans == null) flowBeans = new ArrayList<BaseFlowBean>();
            // insert entityBeans at the first position
            flowBeans.addAll(0, entityBeans);
        }

        return flowBeans;
    }

    /**
     * The first event wins. Later calls keep the flag set and never replace the stored event.
     */
    public void setUploadEvent(CircleUploadEvent event) {
        if (!uploadEventReceived) this.uploadEvent = event;
        uploadEventReceived = true;
    }

    public void refreshUploadState() {
        bindUploadEntity();
    }

    /**
     * Needs both the adapter and a stored event. The adapter is given the event's entity and
     * redrawn.
     */
    public void bindUploadEntity() {
        if (adapter != null && uploadEvent != null) {
            adapter.setUploadingEntity(uploadEvent.getEntity());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Replays the stored event only while its entity is still uploading, so an upload begun before
     * this page existed shows up here.
     */
    public void checkUploadingEvent() {
        if (uploadEvent != null && uploadEvent.getEntity() != null
                && uploadEvent.getEntity().isUploading) {
            onEventMainThread(uploadEvent);
        }
    }

    /**
     * Handles upload results by code. Success (1) updates the matching bean, clears isUploading
     * and saves the adapter's remaining entities as failed uploads; it is reported only when the
     * event names this class as its source. Failure (0) saves that list. Progress (2) stores the
     * progress value. New (3) adds the post at the top unless the adapter already contains it.
     */
    public void onEventMainThread(final CircleUploadEvent event) {
        String eventCode = null;
        switch (event.getResultCode()) {
            case 1:
                eventCode = "RESULT_CODE_SUCCESS";
                if (UserCenterStatusListFragment.class.getSimpleName().equals(event.getSourceName())) {
                    StatisticsReporter.report(EasyTraceKeys.DYNAMIC_UPLOAD_SUCCESS);
                }
                FlowListCodec.updateFromEntity(adapter.findBeanByEntity(event.getEntity()), event.getEntity());
                adapter.notifyDataSetChanged();
                event.getEntity().isUploading = false;
                DynamicUploadManager.getInstance().saveFailedEntities(adapter.getDynamicEntities());
                break;
            case 0:
                eventCode = "RESULT_CODE_FAILED";
                DynamicUploadManager.getInstance().saveFailedEntities(adapter.getDynamicEntities());
                break;
            case 2:
                eventCode = "RESULT_CODE_PROCESS_UPDATE";
                event.getEntity().uploadProgress = event.getProgress();
                break;
            case 3:
                eventCode = "RESULT_CODE_NEW";
                if (adapter.containsEntity(event.getEntity())) {
                    return;
                }

                final DynamicEntity entity = event.getEntity();
                MusicCircleBean musicCircleBean = fromDynamicEntity(entity);
                fillGuestInfo(musicCircleBean);

                // For a track post with a mix id, the id is parsed onto the attached music, so
                // playback works before the server data arrives.
                if (entity != null && !TextUtils.isEmpty(entity.mixid)
                        && "1".equals(entity.dt)) {
                    entity.music.setMixId(NumberParser2.parseLong(entity.mixid));
                }


                // The empty placeholder is switched off before the first real row is added.
                if (adapter.isShowingPlaceholder()) {
                    adapter.setShowEmpty(false);
                }
                adapter.addItem(0, musicCircleBean);
                adapter.notifyDataSetChanged();
                // Scrolling is posted so it runs after the adapter has laid out the new first row.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(0);
                    }
                });
                break;
        }
        // Every code except a duplicate "new" event, which returns early, ends with a redraw.
        adapter.notifyDataSetChanged();

        if (DebugLog.isDebug)
            DebugLog.d("log.test.progress", eventCode + " --- " + event.getEntity().hashCode() + " --- " + event.getProgress() + " --- " + event.getDetail());
    }

    /**
     * Copies the VIP, flag, gender, student and star VIP fields from the guest info, so
     * getGuestUserInfo must not be null when a new upload arrives.
     */
    private void fillGuestInfo(MusicCircleBean musicCircleBean) {
        GuestUserInfoEntity entity = getGuestUserInfo();
        musicCircleBean.vipType = entity.getVipType();
        musicCircleBean.musicPackType = entity.getUserFlag();
        musicCircleBean.gender = entity.getGender();
        musicCircleBean.studentStatus = entity.getStudentStatus();
        musicCircleBean.starVipType = entity.getStarVipType();
    }

    /**
     * The bean carries the logged-in user's id, picture and nickname, and a publish time in
     * seconds: 5500 ms since the epoch becomes 5.
     */
    public static MusicCircleBean fromDynamicEntity(DynamicEntity entity) {
        MusicCircleBean musicCircleBean = new MusicCircleBean();
        FlowListCodec.fillFromEntity(musicCircleBean, entity);

        musicCircleBean.userId = UserPrefs.getUserId();
        musicCircleBean.avatar = UserPrefs.getUserPic();
        musicCircleBean.nickname = UserPrefs.getNickName();
        musicCircleBean.publishTime = System.currentTimeMillis() / 1000;

        return musicCircleBean;
    }

    /**
     * The post is looked up by chash. The bean is passed along, so a local post without a positive
     * entity id is still removed by reference.
     */
    public void onEventMainThread(DynamicDeleteEvent event) {
        if (event == null
                || TextUtils.isEmpty(event.chash)
                || adapter == null) return;
        MusicCircleBean bean = adapter.findBeanByHash(event.chash);
        if (bean == null) return;

        if (DebugLog.isDebug) DebugLog.i(TAG, String.format("event.cHash:%s \n musicCircleBean:%s", event.chash, bean.toString()));

        RemoveEntityEvent removeEvent = new RemoveEntityEvent(bean.entityId);
        updateLikeCount(removeEvent, bean);
    }

    /**
     * Applies only when startTime equals this page's userId; endTime is the opus id that is looked
     * up. A volume above -1 replaces the like count and liked flag, and a repeatCount above -1
     * replaces the comment count, so -1 leaves each value as it is.
     */
    public void onEventMainThread(PlaybackStateBean stateBean) {
        if (stateBean.startTime == 0
                || stateBean.startTime != userId || stateBean.endTime == 0) return;

        KtvBean item = adapter.findKtvBean(stateBean.endTime);
        if (item != null) {
            if (stateBean.volume > -1) {
                item.likeCount = stateBean.volume;
                item.liked = stateBean.isEnabled;
            }
            if (stateBean.repeatCount > -1) item.commentCount = stateBean.repeatCount;
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * The dialog is built once, but its click listener is replaced on every call, so the positive
     * button runs the onConfirm of the most recent request. The negative button only dismisses.
     */
    private void showDeleteConfirm(final Runnable onConfirm) {
        if (confirmDialog == null) {
            View bodyView = LayoutInflater.from(getContext()).inflate(R.layout.nt, null);
            TextView msgView = (TextView) bodyView.findViewById(R.id.dzp);
            msgView.setText(R.string.ty);

            confirmDialog = new BaseDialog2(getContext());
            confirmDialog.setButtonMode(2);
            confirmDialog.setBodyView(bodyView);
            confirmDialog.setTitleVisible(false);
            confirmDialog.setNegativeHint(getContext().getString(com.zaltatro.common.R.string.unfocus_singer_cancel));
            confirmDialog.setPositiveHint(getContext().getString(com.zaltatro.common.R.string.unfocus_singer_btn));
        }
        confirmDialog.setOnDialogClickListener(new DialogClickListener() {

            @Override
            public void onPositiveClick() {
                onConfirm.run();
            }

            @Override
            public void onOptionClick(DialogOption item) {
            }

            @Override
            public void onNegativeClick() {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * After confirmation resendDynamic is given two callbacks that both run removeUploadingEntity,
     * and a failure toast.
     */
    private void confirmDeleteMusicCircle(final BaseFlowBean bean) {
        showDeleteConfirm(new Runnable() {
            @Override
            public void run() {
                final DynamicEntity entity = ((MusicCircleBean) bean).dynamic;
                DynamicActionUtils.resendDynamic(getContext(), entity,
                        new Runnable() {
                            @Override
                            public void run() {
                                removeUploadingEntity(entity, bean);
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                removeUploadingEntity(entity, bean);
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(KGApplication.getContext(), "动态删除失败");
                            }
                        }, null);
            }
        });
    }

    /**
     * Does nothing in the guest view. Only entities still uploading or marked failed are removed
     * here, after which the failed-upload list is saved from what the adapter holds.
     */
    private void removeUploadingEntity(DynamicEntity entity, BaseFlowBean bean) {
        if (isGuest2()) return;

        if (entity.isUploadingFailed || entity.isUploading) {
            adapter.removeItem(bean);
            DynamicUploadManager.getInstance().saveFailedEntities(adapter.getDynamicEntities());
            if (CollectionUtils.isEmpty(adapter.getItems())) showErrorState();
        }
    }

    /**
     * On protocol success the post is removed through its entity id whatever the Boolean result
     * says; failure only shows a toast.
     */
    private void confirmDeleteKtv(final KtvBean bean) {
        showDeleteConfirm(new Runnable() {
            @Override
            public void run() {
                MyOpusNumProtocol protocol = new MyOpusNumProtocol(getContext());
                protocol.loadMyOpusNum(bean.opusId, new MyOpusNumProtocol.MyOpusNumCallback() {
                    @Override
                    public void onSuccess(Boolean result) {
                        RemoveEntityEvent removeEvent = new RemoveEntityEvent(bean.entityId);
                        updateLikeCount(removeEvent, null);
                    }

                    @Override
                    public void onFail(int errCode, String errMsg, ProtocolError protocolError) {
                        ToastUtils.show(KGApplication.getContext(), "动态删除失败");
                    }
                });
            }
        });
    }

    /**
     * The deleter is created once and reused. Success posts RemoveEntityEvent, which this
     * fragment's own handler receives, so the row is removed the same way as deletions made on
     * other screens.
     */
    private void confirmDeleteMoment(final BaseFlowBean bean) {
        if (momentDeleter == null)
            momentDeleter = new MomentDeleter();

        showDeleteConfirm(new Runnable() {
            @Override
            public void run() {
                momentDeleter.delete(bean, new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new RemoveEntityEvent(bean.entityId));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(KGApplication.getContext(), "动态删除失败");
                    }
                });
            }
        });
    }

    /**
     * The superclass's tab handling always runs. Any state other than 0 pauses the floating video.
     */
    public void onFloatPlayerScrollState(int newState) {
        super.onTabChanged(newState);
        if (newState != 0 && floatPlayer != null)
            floatPlayer.pausePlay();
    }


    @Override
    public void onStateChanged(int visibleState) {
        super.onStateChanged(visibleState);
        if (visibleState == 0 && exposureHelper != null && adapter != null) {
            exposureHelper.sendRecyclerScrollState(adapter, 0);
        }
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        if (floatPlayer != null) floatPlayer.onScrollChanged(0);

    }

    @Override
    public void onScrollStateChanged(int newState) {
        super.onScrollStateChanged(newState);
        if (floatPlayer != null) floatPlayer.onScrollChanged(newState);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (floatPlayer != null) floatPlayer.pausePlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (floatPlayer != null) floatPlayer.resumePlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (floatPlayer != null) floatPlayer.pausePlay();
    }

    @Override
    public String getSourcePath() {
        if (!TextUtils.isEmpty(getHostTitle())) {
            return getHostTitle() + "/个人空间/动态列表";
        }
        return "个人空间/动态列表";
    }

    /**
     * svar2 carries the userId only in the guest view. The caller's label goes into svar3, and the
     * source path into fo.
     */
    public void traceEvent(StatisticsItem eventId, String svar2) {
        BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), eventId)
                .setSvar1(isGuest2() ? "客态" : "主态")
                .setSvar2(isGuest2() ? "" + userId : "")
                .setAbsSvar3(svar2)
                .setSvar4("" + singerDetail)
                .setFo(getSourcePath()));
    }

    /**
     * Acts on type-9 album beans with the given positive id. It sets liked and moves the count by
     * one without checking the previous state, and it updates every match, not just the first.
     */
    public void onAlbumFavChanged(int albumId, boolean isFav) {
        if (albumId <= 0 || adapter == null
                || adapter.getItems().size() <= 0)
            return;

        for (int i = 0; i < adapter.getItems().size(); i++) {
            BaseFlowBean bean = adapter.getItems().get(i);
            if (bean.type == 9 && ((AlbumBean) bean).albumId == albumId) {
                bean.liked = isFav;
                if (isFav) {
                    bean.likeCount++;
                } else {
                    bean.likeCount--;
                }

                UserCenterFeedAdapter.BaseHolder holder =
                        (UserCenterFeedAdapter.BaseHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    holder.bindShareCount(bean.likeCount, bean.liked);
                }
            }
        }
    }

    /**
     * The playlist counterpart of onAlbumFavChanged, matching type-3 beans by content id and
     * rebinding the share area of each visible match.
     */
    public void onSpecialFavChanged(int specialId, boolean isFav) {
        if (specialId <= 0 || adapter == null
                || adapter.getItems().size() <= 0)
            return;

        for (int i = 0; i < adapter.getItems().size(); i++) {
            BaseFlowBean bean = adapter.getItems().get(i);
            if (bean.type == 3 && bean.getContentId() == specialId) {
                bean.liked = isFav;
                if (isFav) {
                    bean.likeCount++;
                } else {
                    bean.likeCount--;
                }

                UserCenterFeedAdapter.BaseHolder holder =
                        (UserCenterFeedAdapter.BaseHolder) recyclerView
                                .findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    holder.bindShareCount(bean.likeCount, bean.liked);
                }
            }
        }
    }

    /**
     * The event's name is used as the article id of the row to remove.
     */
    public void onEventMainThread(AlbumNameEvent event) {
        if (event != null && !TextUtils.isEmpty(event.getName())) {
            if (adapter != null) adapter.removeItemByArticleId(event.getName());
        }
    }


    /**
     * Finds the post by dynamic id and updates its counts through the handler for the event's
     * source, 1 or 2. Events from any other source, or whose post is found, only redraw the list.
     */
    public void onEventMainThread(MusicZoneActionEvent event) {
        if (DebugLog.isDebug) {
            DebugLog.d("log.test.dynamic_action", "------------------------------------------>>");
            DebugLog.d("log.test.dynamic_action", "" + event.getDynamicId());
            DebugLog.d("log.test.dynamic_action", event.getAction() + " --- " + actionName(event.getAction()));
            DebugLog.d("log.test.dynamic_action", "" + event.getCount());
            DebugLog.d("log.test.dynamic_action", event.getSource() + " --- " + sourceName(event.getSource()));
            DebugLog.d("log.test.dynamic_action", "" + event.isLiked());
            DebugLog.d("log.test.dynamic_action", "------------------------------------------<<");
        }

        if (TextUtils.isEmpty(event.getDynamicId())) return;
        if (adapter == null) return;

        DynamicEntity entity = adapter.findEntityById(event.getDynamicId());
        if (entity == null) return;

        switch (event.getSource()) {
            case 1:
                applyLikeOrCommentCount(event, entity);
                break;
            case 2:
                applyGiftOrCount(event, entity);
                break;
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Action 1 sets liked and moves the count by one, never below 0. Action 2 adds a reply delta:
     * 3 replies plus -5 gives -2, which becomes 0.
     */
    private void applyLikeOrCommentCount(MusicZoneActionEvent event, DynamicEntity entity) {
        switch (event.getAction()) {
            case 1:
                if (entity.likeInfo == null) entity.likeInfo = new CommentLikeInfo();
                entity.likeInfo.liked = event.isLiked();
                if (event.isLiked()) entity.likeInfo.count++;
                else entity.likeInfo.count--;

                if (entity.likeInfo.count < 0) entity.likeInfo.count = 0;

                break;
            case 2:
                entity.replyCount += event.getCount();

                if (entity.replyCount < 0) entity.replyCount = 0;

                break;
        }
    }

    /**
     * Action 1 handles likes as in applyLikeOrCommentCount. Action 3 adds to the gift count with a
     * floor of 0 and is skipped when detail is missing. Action 2 sets the reply count instead of
     * adding, so a count of 7 gives 7 replies.
     */
    private void applyGiftOrCount(MusicZoneActionEvent event, DynamicEntity entity) {
        switch (event.getAction()) {
            case 1:
                if (entity.likeInfo == null) entity.likeInfo = new CommentLikeInfo();
                entity.likeInfo.liked = event.isLiked();
                if (event.isLiked()) entity.likeInfo.count++;
                else entity.likeInfo.count--;
                if (entity.likeInfo.count < 0) entity.likeInfo.count = 0;

                break;
            case 3:
                if (entity.detailEntity == null) break;

                int giftCount = entity.detailEntity.getGiftNum();
                entity.detailEntity.setGiftNum(giftCount + event.getCount());

                if (entity.detailEntity.getGiftNum() < 0) {
                    entity.detailEntity.setGiftNum(0);
                }

                break;
            case 2:
                entity.replyCount = event.getCount();

                if (entity.replyCount < 0) entity.replyCount = 0;

                break;
        }
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    /**
     * Acts only when singerDetail is true and the event's source is 1. The task's bean is looked
     * up by task id. Action 0 adds a new row at the top if it is absent. Actions 2, 1 and 5 set
     * upload state 1, 2 and 4, the latter two with progress and a local video path. Action 3 sets
     * state 3 and reloads from the cache.
     */
    public void onEventMainThread(ZoneTaskEvent event) {
        if (!singerDetail) return;
        if (event != null && event.getSource() != 1) return;

        if (event != null) {
            if (DebugLog.isDebug) DebugLog.d("yijun", "zone event " + event.getModel().toString());

            UploadTaskModel model = event.getModel();
            BaseFlowBean bean = adapter.findBeanById(event.getTaskId());
            if (event.getAction() == 0) {
                if (bean == null) {
                    DebugLog.d("yijun", "zone event 增加");
                    adapter.addItem(0, model.toFlowBean());
                    adapter.notifyDataSetChanged();
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(0);
                        }
                    });
                }
            } else if (event.getAction() == 3) {
                if (bean != null) {
                    bean.uploadState = 3;
                    adapter.notifyDataSetChanged();
                }

                reloadFromCache();
            } else if (event.getAction() == 2) {
                if (bean != null) {
                    bean.uploadState = 1;
                    adapter.notifyDataSetChanged();
                }
            } else if (event.getAction() == 5) {
                if (bean != null) {
                    if (bean instanceof VideoBean && model instanceof VideoPostInfo) {
                        ((VideoBean) bean).videoPath = ((VideoPostInfo) model).getVideoPath();
                    }

                    bean.uploadState = 4;
                    bean.uploadProgress = event.getProgress();
                    adapter.notifyDataSetChanged();
                }
            } else if (event.getAction() == 1) {
                if (bean != null) {
                    if (bean instanceof VideoBean && model instanceof VideoPostInfo) {
                        ((VideoBean) bean).videoPath = ((VideoPostInfo) model).getVideoPath();
                    }

                    bean.uploadState = 2;
                    bean.uploadProgress = event.getProgress();
                    adapter.notifyDataSetChanged();
                }
            }

        }

    }

    /**
     * Holds the latest cache reload so that a new reload cancels the previous one before it
     * delivers.
     */
    private Subscription subscription;

    /**
     * Drops any earlier reload. The callback removes live items before merging the cached beans,
     * so rows are not shown twice.
     */
    private void reloadFromCache() {
        if (subscription != null) subscription.unsubscribe();
        subscription = UserCenterStatusLoader.loadFlowBeanList(getContext(),
                getUserId(), getGuestUserInfo(), new Action1<List<BaseFlowBean>>() {
                    @Override
                    public void call(List<BaseFlowBean> flowBeans) {
                        adapter.removeLiveItems();
                        adapter.mergeItems(flowBeans, false);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Nothing happens unless the screen may rotate. Returning to portrait redraws the list.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!DisplayUtils.supportsRotation()) return;
        // The player gets the new configuration before the portrait check.
        if (floatPlayer != null) floatPlayer.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * These labels are used only in the debug log of the MusicZoneActionEvent handler.
     */
    private String actionName(int actionId) {
        // Any id without a case maps to the fallback label.
        String var = "";
        switch (actionId) {
            case 1:
                var = "ACTION_UPDATE_LIKE_RELATED";
                break;
            case 2:
                var = "ACTION_UPDATE_REPLY_RELATED";
                break;
            case 3:
                var = "ACTION_UPDATE_GIFT_RELATED";
                break;
            default:
                var = "Unknown Action";
        }

        return var;
    }

    /**
     * The counterpart of actionName for source ids, used only in the same debug log; 1 and 2 are
     * the sources the handler acts on.
     */
    private String sourceName(int sourceId) {
        String var = "";
        switch (sourceId) {
            case 1:
                var = "SOURCE_LIVE_SHOW";
                break;
            case 2:
                var = "SOURCE_KTV";
                break;
            default:
                var = "Unknown Source";
        }

        return var;
    }

    @Override
    public void onTabChanged(int newState) {
        try {
            DataCollector.getInstance().trackPage((Object) this);

        } catch (Throwable e) {

        }
        onFloatPlayerScrollState(newState);
    }
}
