/*
 * Shows the followed live rooms in a pull-to-refresh list and switches between a skeleton loading
 * view, a failure or login prompt, an empty view and the list. onViewCreated builds the pieces in
 * order: FollowHallState loads the rooms and reports each outcome to dataListener,
 * FollowRoomAdapter and RoomListAdapter render the rooms, and PkStateHelper polls PK states
 * through uiHandler. A weakly held FollowHandler runs the delayed work: batch stream fetches,
 * visible-item exposure, the "just started" tip, PK state updates and BI room exposure. Visibility
 * changes (handleFragmentVisible) and scroll states start and stop PK polling, the stream
 * controller and exposure-duration tracking together. Login, logout and refresh events arrive on
 * the main thread through EventBus.
 */
package com.zaltatro.android.app.fanxing.live;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.KanMainFragment;
import com.zaltatro.android.app.fanxing.KanSubTabBaseFragment;
import com.zaltatro.android.app.fanxing.bi.BiReportable;
import com.zaltatro.android.app.fanxing.bi.RoomBiReporter;
import com.zaltatro.android.app.fanxing.bi.extra.BaseRoomBiExtra;
import com.zaltatro.android.app.fanxing.bi.extra.ListExtraConfig;
import com.zaltatro.android.app.fanxing.category.b.EmptyStateHolder;
import com.zaltatro.android.app.fanxing.entity.ExposureDurationExtraEntity;
import com.zaltatro.android.app.fanxing.event.KanSubscribeDialogEvent;
import com.zaltatro.android.app.fanxing.delegate.SubscribeChangedEvent;
import com.zaltatro.android.app.fanxing.banner.ExposureDurationTracker;
import com.zaltatro.android.app.fanxing.support.ConfirmGate;
import com.zaltatro.android.app.fanxing.support.ExposureReporter;
import com.zaltatro.android.app.fanxing.live.cache.FollowListCache;
import com.zaltatro.android.app.fanxing.live.track.ItemTrackInfo;
import com.zaltatro.android.app.fanxing.live.event.FxRedRefreshFocusEvent;
import com.zaltatro.android.app.fanxing.live.hall.FollowHallState;
import com.zaltatro.android.app.fanxing.live.hall.LiveModelManager;
import com.zaltatro.android.app.fanxing.live.hall.state.LiveHallRecommendState;
import com.zaltatro.android.app.fanxing.live.util.ListViewUtils;
import com.zaltatro.android.app.fanxing.live.view.KanHomePullToRefreshListView;
import com.zaltatro.android.app.fanxing.widget.shapeloading.ShapeLoadingHelper;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.TabPageCallback;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.fanxing.allinone.base.fastream.agent.PreloadManager;
import com.zaltatro.fanxing.base.entity.KGLoginSuccessEvent;
import com.zaltatro.fanxing.base.entity.LogoutSuccessEvent;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.core.util.PreferenceUtils;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.event.GetBatchStreamEvent;
import com.zaltatro.fanxing.event.ListScrollStateEvent;
import com.zaltatro.fanxing.follow.settings.FollowSwitches;
import com.zaltatro.fanxing.livehall.bean.PKStateEntity;
import com.zaltatro.fanxing.livehall.logic.datahelper.PkStateHelper;
import com.zaltatro.fanxing.media.IFanxingMediaModule;
import com.zaltatro.fanxing.media.params.LiveRoomListParams;
import com.zaltatro.fanxing.media.wrapper.FanxingMediaWrapper;
import com.zaltatro.fanxing.pro.imp.classify.RoomItem;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.ums.tag.MusicTagReportHelper;
import com.zaltatro.fanxing.util.ClickThrottle;
import com.zaltatro.fanxing.util.HostConfig;
import com.zaltatro.fanxing.util.ListImageTimer;
import com.zaltatro.fanxing.widget.ExposureCallback;
import com.zaltatro.fanxing.widget.ExposureTracker;
import com.zaltatro.fanxing.widget.FanxingStateCallback;
import com.zaltatro.fanxing.widget.ptr.extra.FxPullToRefreshBase;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关注Fragment
 */
@FragmentId(967286774)
public class KanFollowFragment extends KanSubTabBaseFragment implements BiReportable, TabPageCallback, SkinAware, FanxingStateCallback {
    /**
     * Assigned in onCreateView so initShapeLoading can attach the skeleton to it, then looked up
     * again in onViewCreated.
     */
    private KanHomePullToRefreshListView refreshListView;
    private ListView listView;
    private RoomListAdapter listAdapter;
    private TextView liveStartText, failureText;
    /**
     * Written on every onScroll callback; other methods read the list's own first visible position
     * instead.
     */
    private int firstVisiblePosition;
    /**
     * Set true for any scroll state other than idle, and false on idle. While it is true,
     * FollowHandler drops messages 101 and 102, and the idle transition schedules them again.
     */
    private boolean scrolling;
    private ListExtraConfig extraConfig;
    private ExposureReporter exposureCollector;

    private PkStateHelper dataHelper;

    /**
     * Runs the fragment's delayed UI work on the main thread by message code. It holds the
     * fragment only through a WeakReference, so queued delayed messages do not keep the fragment
     * reachable. Once the fragment is collected, any message is dropped.
     */
    public static class FollowHandler extends Handler {

        private WeakReference<KanFollowFragment> fragmentRef;

        public FollowHandler(KanFollowFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            KanFollowFragment fragment = fragmentRef.get();
            switch (msg.what) {
                // A batch stream fetch or a visible-item exposure report that arrives mid-scroll
                // is discarded rather than deferred. The scroll listener reschedules both codes
                // when the list goes idle.
                case 101:
                    if (!fragment.scrolling) {
                        fragment.fetchBatchStreams();
                    }
                    break;
                case 102:
                    if (!fragment.scrolling) {
                        fragment.reportExposedRooms();
                    }
                    break;
                case 103:
                    fragment.showLiveStartTip();
                    break;
                case 104:
                    fragment.hideLiveStartTip();
                    break;
                // msg.obj must be the List<PKStateEntity> that PkStateHelper posts through this
                // handler; the cast is unchecked.
                case 29:
                    fragment.updateRoomStates((List<PKStateEntity>) msg.obj);
                    break;
                case 320:
                    fragment.reportRoomExpo();
                    break;
            }
        }
    }

    /**
     * Created in the field initializer, so messages can be queued before onViewCreated has built
     * the list. onDestroyView clears every message and runnable on it.
     */
    private FollowHandler uiHandler = new FollowHandler(this);

    private LiveHallRecommendState dataManager;
    private FollowRoomAdapter roomHelper;

    private EmptyStateHolder categoryView;
    private View noticeLayout, noticeEnterButton, noticeCloseButton, loadingView, failureView;
    private Button retryButton;


    private boolean viewCreated, visibleState;

    private String sourceTag;
    /**
     * Chooses what the retry button does: 1 opens the login page and 2 reloads. It starts at 2,
     * and showLoadFailed sets it from whether a user id exists.
     */
    private int loginStatus = 2;
    private boolean autoRefresh = true;
    /**
     * Starts true so the first handleFragmentVisible call always takes the full path, even when
     * the requested visibility equals the default visibleState of false. After that, repeated
     * calls with an unchanged visibility only update failureViewHelper.
     */
    private boolean firstVisibleHandled = true;

    private ShapeLoadingHelper shapeLoadingView;

    private ExposureTracker failureViewHelper;
    // 是否由本页的登录按钮发起了登录
    private boolean loginPending;
    /**
     * Created once per fragment instance in onCreate, so it outlives view recreation. It is
     * deactivated only in onDestroy.
     */
    private ExposureDurationTracker exposureHelper;

    // 提供可见区域前后各30项的房间id，用于PK状态查询
    PkStateHelper.RoomIdProvider roomIdProvider = new PkStateHelper.RoomIdProvider() {
        @Override
        public List<Integer> getRoomIds() {
            // Example with 100 rooms (maxIndex 99): visible 40..45 gives start 10 and end 75. With
            // 50 rooms, end 75 is clamped to 49. When the first visible position is 30 or less,
            // start is 0.
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int lastVisiblePosition = listView.getLastVisiblePosition();
            int maxIndex = dataManager.getRoomCount() - 1;
            int start = firstVisiblePosition > 30 ? firstVisiblePosition - 30 : 0;
            int end = lastVisiblePosition + 30;
            if (end >= maxIndex) {
                end = maxIndex;
            }
            List<Integer> list = roomHelper.getRoomIds(start, end);
            if (DebugLog.enabled) {
                DebugLog.debug("KanFollowFragment", "PKStateHelper RoomIdProvider " + start + " - " + end);
            }
            return list;
        }
    };

    /**
     * Receives each load outcome from FollowHallState, but only while the fragment is alive and
     * attached. Every type first ends the pull-to-refresh animation and finishes by debouncing a
     * visible-item exposure report. Types not listed only get those two steps.
     */
    private LiveModelManager.ModelListener dataListener = new LiveModelManager.ModelListener() {
        @Override
        public void onModelChanged(boolean success, int type) {
            if (!isAlive() || getActivity() == null) {
                return;
            }
            refreshListView.onRefreshComplete();
            switch (type) {
                case 1:
                    showContent();
                    // After a load of type 1, a "first" duration exposure runs 300 ms later with
                    // ignorePlaying true, so it restarts tracking even if tracking is already
                    // running.
                    postExposure("first", true, 300);
                    listAdapter.notifyDataSetChanged();
                    showContent();
                    break;
                case 4:
                    listAdapter.notifyDataSetChanged();
                    showContent();
                    break;
                case 5:
                    showLiveStartTips();
                    break;
                case 8:
                    showLoadFailed();
                    break;
                case 9:
                    // After 200 ms, if the page is still contentRoot, the player is reset,
                    // exposure is rescheduled, and PK polling and the stream controller are
                    // re-enabled. Two nested checks guard this: PK polling needs dataHelper, and
                    // the stream controller also needs dataManager.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (contentRoot) {
                                PreloadManager.getInstance().getPlayerControl().resetPlayer();
                                scheduleListExposure();
                                if (dataHelper != null && contentRoot) {
                                    dataHelper.setEnabled(true);
                                    dataHelper.startPolling();
                                    if (dataManager != null) {
                                        dataManager.getStreamController().setVisible(true);
                                        dataManager.getStreamController().setEnabled(true);
                                    }
                                }
                            }
                        }
                    }, 200);
                    // Posted, not run inline, so the BI room exposure is queued 500 ms after this
                    // callback returns. scheduleRefresh ignores it if a code-320 message is
                    // already pending.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            scheduleRefresh(500);
                        }
                    });
                    break;
                case 13:
                    showEmpty();
                    break;
                case 14:
                    postExposure("loadData", true, 300);
                    break;
            }
            scheduleListExposure();
        }
    };

    /**
     * A tap is dropped when ClickThrottle.isRapidTap(1000) returns true, when the room is null or
     * has a negative id, or when roomHelper is missing. Otherwise ConfirmGate.check runs first,
     * and onRoomClick runs only from its onConfirm callback.
     */
    private RoomListAdapter.RoomClickCallback itemClickListener = new RoomListAdapter.RoomClickCallback() {
        @Override
        public void onRoomSelected(final RoomItem room, final ItemTrackInfo trackInfo, final int position) {
            if (!ClickThrottle.isRapidTap(1000) && room != null && room.roomId >= 0 && roomHelper != null) {
                ConfirmGate.getInstance().check(getContext(), new ConfirmGate.Callback() {
                    @Override
                    public void onConfirm() {
                        onRoomClick(room, trackInfo, position);
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The null check keeps an existing tracker if onCreate runs again on the same instance.
        if (exposureHelper == null) exposureHelper = new ExposureDurationTracker(getActivity(), "Follow");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.akk, container, false);
        refreshListView = root.findViewById(R.id.b_s);
        initShapeLoading();
        return root;
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        viewCreated = true;
        if (GlobalUser.getKugouUserId() > 0) {
            FollowListCache.getInstance().refresh();
        }

        // Read from the arguments here and again in onNewBundle. sourceTag falls back to an empty
        // string when there are no arguments.
        sourceTag = getArguments() != null ? getArguments().getString("source") : "";
        fromOut = getArguments() != null && getArguments().getBoolean("IS_FROM_OUT", false);

        extraConfig = getArguments() != null ? (ListExtraConfig) getArguments().getSerializable("EXTRA_CONFIG") : null;

        refreshListView = (KanHomePullToRefreshListView) contentView.findViewById(R.id.b_s);
        refreshListView.setOnScrollListener(scrollListener);
        refreshListView.setOnRefreshListener(refreshListener);
        // A higher friction value makes the pull-to-refresh header move less for each pixel the
        // finger drags.
        refreshListView.setFriction(1.8f);// 摩擦力的调整
        refreshListView.updateHeaderBackground();

        liveStartText = (TextView) contentView.findViewById(R.id.hmm);

        noticeLayout = contentView.findViewById(R.id.hml);
        // 消息通知开启提示
        noticeEnterButton = contentView.findViewById(R.id.fz8);
        noticeEnterButton.setOnClickListener(noticeClickListener);

        noticeCloseButton = contentView.findViewById(R.id.fz9);
        noticeCloseButton.setOnClickListener(noticeClickListener);

        listView = refreshListView.getRefreshableView();
        listView.setVerticalScrollBarEnabled(false);

        // Built before both adapters because each of them takes the state object. roomIdProvider
        // lets the state ask for the room ids around the visible window.
        dataManager = new FollowHallState(fromOut, roomIdProvider, this);
        dataManager.bindRequest(dataListener);

        roomHelper = new FollowRoomAdapter(getActivity(), dataManager);
        listAdapter = new RoomListAdapter(dataManager, fromOut);
        // RoomListAdapter is set as the room adapter's callback before bindListView, so updates
        // from the helper reach the adapter that the list shows.
        roomHelper.setCallback(listAdapter);
        listAdapter.setRoomClickCallback(itemClickListener);



        roomHelper.bindListView(listView, hasPlayingBar());
        listView.setAdapter(listAdapter);
        // Asks the list to redraw with the new adapter.
        notifyListChanged();

        loadingView = contentView.findViewById(com.zaltatro.common.R.id.fx_loading_view);
        failureView = contentView.findViewById(R.id.d5n);
        bindFailureView(failureView, R.id.igg);
        failureText = failureView.findViewById(R.id.d5s);
        failureIcon = failureView.findViewById(R.id.d5r);
        retryButton = failureView.findViewById(R.id.lw);
        retryButton.setOnClickListener(new View.OnClickListener() {
            // Case 1 marks loginPending so that the login success event can finish the login flow
            // started here; case 2 reloads the list.
            public void onRetryButtonClick(View paramAnonymousView) {
                switch (loginStatus) {
                    case 1:
                        loginPending = true;
                        KGSystemUtil.startLoginFragment(getContext(), false, "其他");
                        break;
                    case 2:
                        reloadData();
                        break;
                }
            }

            @Override
            public void onClick(View v) {
                // A failure in click tracking is swallowed so that it cannot stop the retry
                // action.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable throwable) {
                }
                onRetryButtonClick(v);
            }
        });
        final KGLoadFailureCommonViewBase kgFailureView =  contentView.findViewById(com.zaltatro.common.R.id.fx_load_fail_view);
        kgFailureView.setOnClickListener(new View.OnClickListener() {
            public void onLoadFailClick(View paramAnonymousView) {
                reloadData();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable throwable) {
                }

                onLoadFailClick(v);
            }
        });
        // The load-failure view is wrapped in an ExposureTracker. The FanxingStateCallback methods
        // (onEnter, onError, onLeave, onFragmentResume) and tab visibility are forwarded to it.
        ExposureCallback callback = new ExposureCallback(kgFailureView);
        failureViewHelper = new ExposureTracker(callback);
        // Registered only after the views and dataManager exist, because the onEventMainThread
        // handlers use them straight away.
        registerEventBus();

        // Shows the no-network toast if needed. The initial load below still runs either way.
        DisplayUtils.checkNetworkWithToast(getActivity(), false, true);
        dataManager.loadData(true, false);

        exposureCollector = new ExposureReporter();
        // Created after the first load has started. The handlers and listeners that use it check
        // it for null, except updateRoomStates and the scroll listener's non-idle branch.
        dataHelper = new PkStateHelper(getActivity(), uiHandler, fromOut, 1, 0, roomIdProvider);

        View content = contentView.findViewById(R.id.fxa);
        // The empty-state content may still be an unexpanded ViewStub; inflating it returns the
        // real view that EmptyStateHolder needs.
        if (content instanceof ViewStub) {
            content = ((ViewStub) content).inflate();
        }

        categoryView = new EmptyStateHolder(content);
        categoryView.setRetryListener(new EmptyStateHolder.OnRetryListener() {
            @Override
            public void onRetry() {
                reloadData();
            }
        });
    }

    /**
     * Looks up viewId inside parent and calls onAttached only when that view is a
     * KGLoadFailureCommonViewBase. A null parent is ignored.
     */
    public void  bindFailureView(View parent, int viewId){
        if (parent == null){
            return;
        }
        View target = parent.findViewById(viewId);
        if (target instanceof KGLoadFailureCommonViewBase) {
            ((KGLoadFailureCommonViewBase) target).onAttached();
        }
    }



    /**
     * Builds a 2-column, 3-row skeleton of 8 items over the list and shows it right away. Each
     * cover is a square half the screen width less 39 dp. For example, on a 1080 px screen at
     * density 3, 39 dp is 117 px and each side is (1080-117)/2 = 481 px.
     */
    private void initShapeLoading() {
        int width = (DisplayUtils.getScreenWidth(KGApplication.getContext())
                - DisplayUtil.dip2px(KGApplication.getContext(), 39)) / 2;
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
                width);
        final int paddingLeft = DisplayUtils.dip2px(15);
        final int paddingRight = DisplayUtils.dip2px(4.5f);
        ShapeLoadingHelper.ShapeLoadingBuilder builder = new ShapeLoadingHelper.ShapeLoadingBuilder(refreshListView);
        builder.setLayoutRes(R.layout.akj)
                .setItemCount(8)
                .setSpanCount(2)
                .setRenderer(new ShapeLoadingHelper.ShapeLoadingItemRenderer() {
                    @Override
                    public void render(View itemView, int position) {
                        if (itemView == null) {
                            return;
                        }
                        View coverView = itemView.findViewById(R.id.hmi);
                        if (coverView != null) {
                            coverView.setLayoutParams(params);
                        }
                        // (position+1)%2 is 1 for even positions, so even items are the left
                        // column. Left items get 15 dp left and 4.5 dp right padding, and right
                        // items get the reverse. Positions 0 and 1 also get 15 dp top padding.
                        int i = (position + 1) % 2;
                        boolean isLeft = i == 1;
                        boolean isFirst = position == 0 || position == 1;
                        itemView.setPadding(isLeft ? paddingLeft : paddingRight, isFirst ? paddingLeft : 0, isLeft ? paddingRight : paddingLeft, 0);
                    }
                })
                .setRowCount(3);
        shapeLoadingView = builder.build();
        shapeLoadingView.setPadding(0, DisplayUtil.dip2px(getApplicationContext(), 28), 0, 0);
        shapeLoadingView.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On a large screen this switches the adapter to compact mode. No branch here switches it
        // back.
        if (DisplayUtils.isLargeScreen()) {
            listAdapter.setCompactMode(true);
            listAdapter.notifyDataSetChanged();
        }
    }


    private ImageView failureIcon;

    /**
     * With rooms already shown, this jumps to the top and shows the pull-to-refresh header, unless
     * a refresh is already running. With no rooms, the skeleton is shown instead. Any running
     * exposure-duration tracking is stopped before the load, so rooms from the old list are not
     * timed against the new one.
     */
    private void reloadData() {
        // 如果有数据
        if (dataManager != null) {
            if (!dataManager.getShowItems().isEmpty()) {
                scrollToTop();
                if (refreshListView != null && !refreshListView.isRefreshing()) {
                    refreshListView.setRefreshing();
                }
            } else {
                showLoading();
                scrollToTop();
            }

            stopExposure("beforeLoadData");
            dataManager.loadData(false, false);
        }
    }

    @Override
    public void onNewBundle(Bundle bundle) {
        super.onNewBundle(bundle);
        sourceTag = getArguments() != null ? getArguments().getString("source") : "";
        fromOut = getArguments() != null && getArguments().getBoolean("IS_FROM_OUT", false);
    }

    /**
     * The click position is recomputed from the room id through dataManager.indexOfRoom, so the
     * reported index follows the data rather than the adapter row. It is used by the room entry,
     * the event map and reportRoomBi.
     */
    private void onRoomClick(RoomItem room, ItemTrackInfo trackInfo, int position) {
        if (listAdapter != null && listAdapter.isRedRoom(room.roomId)) {
            Map<String, String> map = new HashMap<>();
            map.put("p1", "关注");
            map.put("aid", String.valueOf(room.userId));
            map.put("rid", String.valueOf(room.roomId));
            UmsAgent.onEventWithMapParams(KGCommonApplication.getContext(), "fx_hongbao_room_click", "1", map);
        }
        if (dataManager != null) {
            position = dataManager.indexOfRoom(room.roomId);
        }
        PKStateEntity pkState = listAdapter.getPkStates().get(room.roomId);
        // pkMode 1 only reports the click through roomHelper, mobile rooms take their own entry
        // path, and all others enter with the PK flags and, if extraConfig exists, its source as
        // the BI category id.
        if (room.pkMode == 1) {
            roomHelper.reportRoomClick(room, trackInfo, position);
        } else if (room.isMobile()) {
            roomHelper.enterMobileRoom(room, trackInfo, position);
        } else {
            LiveRoomListParams params = null;
            if (null != extraConfig) {
                params = new LiveRoomListParams();
                params.setBiCategoryId(extraConfig.source);
            }
            roomHelper.enterRoom(room, trackInfo, position, false, listAdapter.isPkRoom(room.roomId), pkState, params);
        }
        // Records how the room was entered, including whether the page was set to auto-refresh.
        roomHelper.setEnterSource(sourceTag, autoRefresh);
        Map<String, String> map = new HashMap<>();
        // Recommended rooms report the recommend source and user id. Followed rooms report the
        // user id, the position and the music tag parameters. Each case uses a different event
        // name when fromOut is set.
        if (room.isRecommendData) {
            map.put("p1", String.valueOf(room.recommendSource));
            map.put("p2", String.valueOf(room.getUserId()));

            if (fromOut) {
                UmsAgent.onEventWithMapParams(KGCommonApplication.getContext(), "fx_flpg_rm_recommend_click_splendid", null, map);
            } else {
                UmsAgent.onEventWithMapParams(KGCommonApplication.getContext(), "fx_flpg_rm_recommend_click", null, map);
            }
        } else {
            map.put("p1", String.valueOf(room.getUserId()));
            map.put("p2", String.valueOf(position));
            MusicTagReportHelper.appendTagParams(map, room.tags, room.label);
            if (fromOut) {
                UmsAgent.onEventWithMapParams(KGCommonApplication.getContext(), "fx_flpg_rm_click_splendid", null, map);
            } else {
                UmsAgent.onEventWithMapParams(KGCommonApplication.getContext(), "fx_flpg_rm_click", null, map);
            }
        }

        reportRoomBi(room, position);
    }


    private void reportRoomBi(RoomItem item, int position) {
        if (listAdapter == null) return;

        // The BI source type separates recommended rooms from followed ones. The list page type
        // depends on fromOut, and both use the same values as the exposure reports.
        String sourceType = item.isRecommendData ? "flpg_recom" : "flpg_fl";
        String listPageType = fromOut ? "kgspld" : "kgkan";

        PKStateEntity pkState = listAdapter.getPkStates().get(item.roomId);
        BaseRoomBiExtra extra = new BaseRoomBiExtra();
        extra.setPkStateEntity(pkState);
        extra.setListPageType(listPageType);
        extra.setRecomJson(item.getRecomJson());
        if (extraConfig != null)
            extra.setEntryFrom(extraConfig.source);

        RoomBiReporter.reportRoomClickByCid(sourceType, item, position, extra);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first hint can arrive before onViewCreated has built the views; those calls are
        // ignored.
        if (!viewCreated)
            return;
        handleFragmentVisible(getUserVisibleHint());
    }

    @Override
    public void refreshBatchStream() {
        // Debounced through message 101 so that several requests close together cause one fetch.
        scheduleBatchStream();
    }

    public void scrollToTop() {
        if (listAdapter != null && refreshListView != null && refreshListView.getRefreshableView() != null) {
            ListView d = refreshListView.getRefreshableView();
            d.setSelection(0);
        }
    }

    @Override
    public void setAutoRefresh(boolean visible) {
        autoRefresh = visible;
    }

    @Override
    public void onStackCountChanged(int stackCount) {
        super.onStackCountChanged(stackCount);
        // Auto-refresh stays on only while this fragment is the single entry on the stack.
        if (stackCount != 1) {
            setAutoRefresh(false);
        } else {
            setAutoRefresh(true);
        }
        // When the page is shown but is not the content root, any rooms held by dataManager are
        // cleared, so a later return reloads them.
        if (!hidden && !contentRoot) {
            if (listAdapter != null && !listAdapter.isEmpty()) {
                if (dataManager != null) {
                    dataManager.clearRooms();
                    DebugLog.info("lihuarefresh", "follow set empty");
                }
            }
        }
    }

    @Override
    public void onTabSelected(int position) {
        super.onTabSelected(position);
        // The preload only runs while the page is the content root.
        if (contentRoot) {
            preloadVisibleStreams();
        }
    }

    @Override
    public void onTabHidden() {
        if (failureViewHelper != null) {
            failureViewHelper.setVisible(false);
        }
    }

    @Override
    public void onTabShown() {
        if (failureViewHelper != null) {
            // Reports the tracker as visible only if the page itself is visible, not just because
            // the tab was shown.
            failureViewHelper.setVisible(isPageVisible());
        }
    }

    @Override
    public void onResume() {
        // Runs before super.onResume, so the notice tip and visibility work are applied while the
        // fragment is still resuming.
        if (isPageVisible()) {
            updateNoticeTip();
            handleFragmentVisible(true);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs after super.onPause.
        if (isPageVisible()) {
            handleFragmentVisible(false);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Uses the framework's own resume and pause callbacks, which apply only when this is the
        // current page.
        if (isCurrentPage(false)) {
            handleFragmentVisible(true);
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (isCurrentPage(false)) {
            handleFragmentVisible(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Runs the hidden path first, so PK polling, the stream controller and exposure tracking
        // are stopped before the handler is emptied and dataManager is released.
        handleFragmentVisible(false);
        unregisterEventBus();
        if (uiHandler != null) {
            // A null token removes every pending message and posted runnable, including the
            // delayed Runnables from dataListener and postExposure.
            uiHandler.removeCallbacksAndMessages(null);
        }

        dataManager.release();

        if (exposureCollector != null) {
            exposureCollector.clearItems();
        }
        if (refreshListView != null) {
            refreshListView.release();
        }

        if (dataHelper != null) {
            dataHelper.release();
        }
        // Also clears the shared RoomStats data that showLiveStartTips reads.
        RoomStats.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (exposureHelper != null)
            exposureHelper.deactivate();
    }

    @Override
    public void handleFragmentVisible(boolean visible) {
        super.handleFragmentVisible(visible);

        if (DebugLog.enabled) {
            DebugLog.info("lihua", this.getClass().getSimpleName() + "-->handleFragmentVisible:" + visible + " isFromOut:" + fromOut);
        }

        if (visible) {
            // Turned on whenever the page becomes visible; this method never turns it off.
            FollowSwitches.setEnabled(true);
        }


        // A repeated call with the same visibility does no reload or polling work and only updates
        // failureViewHelper.
        if (!firstVisibleHandled && visibleState == visible) {
            if (failureViewHelper != null) {
                failureViewHelper.setVisible(visible);
            }
            return;
        }

        firstVisibleHandled = false;
        visibleState = visible;
        // On becoming visible, an empty list shows the skeleton and loads. Otherwise only streams
        // and exposure are rescheduled for the rows already shown. In both cases PK polling
        // starts, and duration exposure runs 300 ms later, provided rooms exist by then.
        if (visible) {
            if (dataManager != null) {
                if (dataManager.getShowItems().isEmpty()) {
                    showLoading();
                    dataManager.loadData(false, false);
                    DebugLog.info("lihuarefresh", "follow refresh");
                } else {
                    scheduleBatchStream();
                    scheduleListExposure();
                }
            }
            if (dataHelper != null) {
                dataHelper.setEnabled(true);
                dataHelper.startPolling();
            }
            scheduleExposure("Visible", 300);
        } else {
            // On hiding, this pauses RoomStats and drops any pending stream fetch (101) and
            // exposure report (102). It then clears the collected exposure items, stops PK
            // polling, flushes partial image timings and stops duration tracking.
            RoomStats.pause();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
            if (uiHandler != null) {
                uiHandler.removeMessages(101);
                uiHandler.removeMessages(102);
            }
            if (exposureCollector != null) {
                exposureCollector.clearItems();
            }

            if (dataHelper != null) {
                dataHelper.setEnabled(false);
                dataHelper.stopPolling();
            }
            ListImageTimer.instance.reportPartial();
            stopExposure("inVisible");
        }

        // The stream controller follows page visibility both ways, through setVisible and
        // setEnabled.
        if (dataManager != null) {
            dataManager.getStreamController().setVisible(visible);
            dataManager.getStreamController().setEnabled(visible);
        }

        if (failureViewHelper != null) {
            failureViewHelper.setVisible(visible);
        }
    }

    /**
     * True while the "just started" tip is faded in. showLiveStartTip sets it and hideLiveStartTip
     * clears it; showLiveStartTips reads it to choose between extending the tip and fading it in.
     */
    public boolean noticeShown;

    @Override
    public void notifyListChanged() {
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
    }


    // // 登录状态管理引入/////////////////////////

    @Override
    public void onLoginStateChanged() {
        // Reloads only with a user id, a live attached fragment, and the page as content root.
        if (GlobalUser.getKugouUserId() > 0 && isAlive() && !isDetached() && contentRoot) {
            reloadData();
        }
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * After a login, the list is shown and reloaded and streams are enabled. If the login came
     * from this page's button and GlobalUser.isLogin() is still false, GlobalUser.login is called
     * with code 8. PK polling resumes only if the page is visible.
     */
    public void onEventMainThread(KGLoginSuccessEvent ev) {
        if (ev != null && isAlive() && getActivity() != null) {
            showContent();
            reloadData();
            if (dataManager != null) {
                dataManager.getStreamController().setEnabled(true);
            }
            if (loginPending && !GlobalUser.isLogin()) {
                GlobalUser.login(getContext(), 8);
            }
            if (dataHelper != null && visibleState) {
                dataHelper.setEnabled(true);
                dataHelper.startPolling();
            }
        }
    }

    public void onEventMainThread(LogoutSuccessEvent ev) {
        // After a logout, this clears loginPending and shows the login prompt, because there is no
        // user id. It then resets the data, disables streams and stops PK polling.
        if (ev != null && isAlive() && getActivity() != null) {
            loginPending = false;
            showLoadFailed();
            if (dataManager != null) {
                dataManager.reset();
                dataManager.getStreamController().setEnabled(false);
            }
            if (dataHelper != null) {
                dataHelper.stopPolling();
            }
        }
    }

    public void onEventMainThread(FxRedRefreshFocusEvent ev) {
        if (ev != null && isAlive() && getActivity() != null) {
            reloadData();
        }
    }

    public void onEventMainThread(SubscribeChangedEvent ev) {
        updateNoticeTip();
    }

    public void onEventMainThread(KanSubscribeDialogEvent ev) {
        if (ev == null) {
            return;
        }
        // Only type 1 redraws the list; other types are ignored.
        if (ev.type == 1) {
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    public void onEventMainThread(GetBatchStreamEvent e) {
        if (isAlive() && getActivity() != null) {
            scheduleBatchStream();
        }
    }

    ////////////////////数据及UI处理/////////////////////////

    public void showLiveStartTips() {
        // Walks dataManager's rooms in order and collects the nicknames whose user
        // RoomStats.isJustStarted reports. It stops at three names, and only the first two are
        // shown. For example, with five started users and three matches the text is "A、B" followed
        // by the count 5 from RoomStats.startedUsers and the fixed suffix. Nothing changes when no
        // name matches.
        List<String> nameList = new ArrayList<>();
        RoomStats.refresh();
        if (dataManager.getRooms() != null && !dataManager.getRooms().isEmpty() &&
                !RoomStats.startedUsers.isEmpty()) {
            int size = dataManager.getRooms().size();
            for (int i = 0; i < size; i++) {
                boolean isOnline = RoomStats.isJustStarted(dataManager.getRooms().get(i).kugouId);
                if (isOnline) {
                    nameList.add(dataManager.getRooms().get(i).getNickName());
                    if (nameList.size() > 2) {
                        break;
                    }
                }
            }
        }

        if (!nameList.isEmpty()) {
            StringBuilder sb = new StringBuilder("");
            if (nameList.size() == 1) {
                sb.append(nameList.get(0));
            } else if (nameList.size() == 2) {
                sb.append(nameList.get(0));
                sb.append("、");
                sb.append(nameList.get(1));
            } else {
                sb.append(nameList.get(0));
                sb.append("、");
                sb.append(nameList.get(1));
                sb.append("等" + RoomStats.startedUsers.size() + "人");
            }
            sb.append("刚刚开播");
            liveStartText.setText(sb);
            // Cancels any pending show or hide first. A tip that is already visible is kept at
            // full alpha and its hide is pushed back 3200 ms. Otherwise alpha is set to 0 and
            // message 103 fades it in.
            if (uiHandler != null) {
                uiHandler.removeMessages(104);
                uiHandler.removeMessages(103);
                liveStartText.clearAnimation();
                if (noticeShown) {
                    liveStartText.setAlpha(1);
                    uiHandler.sendEmptyMessageDelayed(104, 3200);
                } else {
                    liveStartText.setAlpha(0);
                    uiHandler.sendEmptyMessage(103);
                }
            }
        }


    }

    AlphaAnimation fadeInAnimation;
    AlphaAnimation fadeOutAnimation;

    public void showLiveStartTip() {
        // The animations are built once and reused. The listener sets the view's real alpha at the
        // start and end, and with fillAfter the text stays opaque after the 200 ms fade.
        if (fadeInAnimation == null) {
            fadeInAnimation = new AlphaAnimation(0, 1);
            fadeInAnimation.setDuration(200);
            fadeInAnimation.setFillAfter(true);
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (null != liveStartText) {
                        liveStartText.setAlpha(0);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (null != liveStartText) {
                        liveStartText.setAlpha(1);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        liveStartText.clearAnimation();
        liveStartText.startAnimation(fadeInAnimation);
        noticeShown = true;

        if (uiHandler != null) {
            // Schedules the 300 ms fade-out (message 104) 3200 ms after the fade-in starts.
            uiHandler.sendEmptyMessageDelayed(104, 3200);
        }
    }

    public void hideLiveStartTip() {
        if (fadeOutAnimation == null) {
            fadeOutAnimation = new AlphaAnimation(1, 0);
            fadeOutAnimation.setDuration(300);
            fadeOutAnimation.setFillAfter(true);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (null != liveStartText) {
                        liveStartText.setAlpha(1);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (null != liveStartText) {
                        liveStartText.setAlpha(0);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        liveStartText.clearAnimation();
        liveStartText.startAnimation(fadeOutAnimation);
        noticeShown = false;
    }

    private void updateNoticeTip() {
        // The tip is shown only when HostConfig.isSystemNotificationEnabled() is true. Once the
        // stored flag is TRUE, the tip stays hidden for good.
        if (!HostConfig.isSystemNotificationEnabled()) {
            return;
        }
        Boolean showTipsSetting = (Boolean) PreferenceUtils.get(getActivity(), "KanFollowFragment_notification_setting_tips", Boolean.FALSE);

        if (showTipsSetting == Boolean.TRUE) {
            setNoticeVisible(false);
            return;
        }

        // The tip shows only when DisplayUtils.isNotificationRestricted() is true and the host is
        // not a KanMainFragment that is showing its float or live list. A null host counts as not
        // showing either.
        boolean showTips = !(getHostFragment() instanceof KanMainFragment &&
                (((KanMainFragment) getHostFragment()).isFloatShowing() || ((KanMainFragment) getHostFragment()).isLiveListShowing())) &&
                DisplayUtils.isNotificationRestricted();

        setNoticeVisible(showTips);
    }

    /**
     * With fromOut, the main fragment is returned only when the current fragment is a
     * KanLiveFragmentOut, and null otherwise. Without fromOut, getMainKanFragment is used.
     */
    private AbsFrameworkFragment getHostFragment() {
        if (fromOut) {
            if (getCurrentFragment() instanceof KanLiveFragmentOut) {
                return ((KanLiveFragmentOut) getCurrentFragment()).getMainFragment();
            }
        } else {
            return getMainKanFragment();
        }
        return null;
    }

    private View.OnClickListener noticeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            handleClick(v);
        }

        public void handleClick(View v) {
            // If opening the notification settings throws, the dismiss flag is stored so that the
            // tip is not offered again, and a toast is shown. The close button stores the same
            // flag and hides the tip.
            if (v.getId() == R.id.fz8) {
                //打开系统通知管理页面
                try {
                    DisplayUtils.openNotificationSettings(getActivity());
                    UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_livenotice_tips_enter", "", "flpg", "");
                } catch (Exception e) {
                    PreferenceUtils.put(getActivity(), "KanFollowFragment_notification_setting_tips", Boolean.TRUE);
                    DebugLog.error(e);
                    ToastUtils.show(getActivity(), "抱歉！该系统版本不支持直接跳转到接收新消息通知页面");
                }
            } else if (v.getId() == R.id.fz9) {
                //隐藏tips，下次进来就不会再显示
                PreferenceUtils.put(getActivity(), "KanFollowFragment_notification_setting_tips", Boolean.TRUE);
                setNoticeVisible(false);
                UmsAgent.onEventWithTwoParams(getContext(), "fx_livenotice_tips_close", "", "flpg", "");
            }
        }


    };

    /**
     * Makes the "tips show" event fire at most once for each fragment instance, however often the
     * tip is shown again.
     */
    private boolean noticeExposed = false;

    private void setNoticeVisible(boolean show) {
        if (noticeLayout != null) {
            int visibility;
            // The tip is also hidden when there is no user id, whatever show asks for.
            if (show && GlobalUser.getKugouUserId() > 0) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            if (visibility == View.VISIBLE && !noticeExposed) {
                noticeExposed = true;
                UmsAgent.onEventWithTwoParams(getContext(), "fx_livenotice_tips_show", "", "flpg", "");
            }
            noticeLayout.setVisibility(visibility);
        }
    }

    @Override
    public void updateSkin() {
        if (refreshListView != null) {
            refreshListView.updateHeaderBackground();
        }
    }

    /**
     * Stores the new PK states first, then asks PkStateHelper for the rows visible right now,
     * passing the stored states in. It uses the exact visible range, not the ±30 window that
     * roomIdProvider gives.
     */
    private void updateRoomStates(List<PKStateEntity> stateList) {
        listAdapter.updatePkStates(stateList);
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        List<Integer> list = roomHelper.getRoomIds(firstVisiblePosition, lastVisiblePosition);
        dataHelper.requestPkStates(list, listAdapter.getPkStates());
    }

    private void scheduleListExposure() {
        if (uiHandler != null) {
            // Debounces exposure reporting: each call cancels the pending 102 and re-arms it at
            // 300 ms, so a burst of calls reports once, 300 ms after the last one.
            uiHandler.removeMessages(102);
            uiHandler.sendEmptyMessageDelayed(102, 300);
        }
    }

    private void scheduleBatchStream() {
        if (uiHandler != null) {
            uiHandler.removeMessages(101);
            // A zero delay still goes through the queue, so the fetch runs after the current
            // callback, and any earlier pending 101 is replaced.
            uiHandler.sendEmptyMessageDelayed(101, 0);
        }
    }

    private void reportExposedRooms() {
        if (exposureCollector != null && roomHelper != null && dataManager != null) {
            // Collects the items visible right now and hands them to the reporter with false as
            // the second argument.
            List<ExposureReporter.ExposureItem> items = roomHelper.collectVisibleItems(dataManager, listView);
            exposureCollector.updateItems(items, false);
        }
    }

    private void fetchBatchStreams() {
        if (refreshListView != null && refreshListView.getRefreshableView() != null && dataManager != null) {
            int firstVisiblePosition = refreshListView.getRefreshableView().getFirstVisiblePosition();
            int lastVisiblePosition = refreshListView.getRefreshableView().getLastVisiblePosition();
            // Only the rows visible right now are fetched. An empty range does nothing, and
            // otherwise their preload layouts are released before the batch stream request.
            final List<Integer> roomIds = roomHelper.getRoomIds(firstVisiblePosition, lastVisiblePosition);
            if (roomIds.size() != 0) {
                if (PreloadManager.getInstance().getStreamRequester() != null) {
                    PreloadManager.getInstance().getStreamRequester().releaseLayouts(roomIds);
                }
                // The media module is used through FanxingMediaWrapper's execute callback, and
                // errors go to SimpleErrorAction1 instead of propagating.
                FanxingMediaWrapper.getInstance().execute(new rx.functions.Action1() {
                    @Override
                    public void call(Object module) {
                        ((IFanxingMediaModule) module).getBatchStream(getActivity(), 0, roomIds);
                    }
                }, new SimpleErrorAction1());
            }
        }
    }

    /**
     * The loading state shows the plain loading view and the skeleton, and hides the empty,
     * failure and list views. It also reports onEnter to the failure tracker.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        if (shapeLoadingView != null) {
            shapeLoadingView.show();
        }
        if (categoryView != null) {
            categoryView.hide();
        }
        failureView.setVisibility(View.GONE);
        onEnter();
        refreshListView.setVisibility(View.GONE);
    }

    private void showLoadFailed() {
        // Without a user id, the failure view turns into a login prompt and the retry button into
        // a login button. With one, the retry button reloads, and onError receives a message that
        // depends on whether the network is connected.
        if (GlobalUser.getKugouUserId() <= 0) {
            loginStatus = 1;
            retryButton.setText("马上登录");
            showFailureTip("登录后可查看你的关注", R.drawable.dnc);
            failureView.setVisibility(View.VISIBLE);
            onEnter();
        } else {
            loginStatus = 2;
            retryButton.setText("点击重试");
            if (NetworkUtils.isNetworkConnected(getActivity())) {
                onError(0, "加载失败，轻触屏幕重试");
            } else {
                onError(0, "无法连接网络，轻触屏幕重试");
            }
        }
        if (shapeLoadingView != null) {
            shapeLoadingView.hide();
        }
        if (categoryView != null) {
            categoryView.hide();
        }
        loadingView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
    }

    private void showFailureTip(String text, int iconRes) {
        // An empty text keeps the text already shown; the icon is always replaced when its view
        // exists.
        if (failureText != null && !TextUtils.isEmpty(text)) {
            failureText.setText(text);
        }
        if (failureIcon != null) {
            failureIcon.setImageResource(iconRes);
        }
    }

    private void showContent() {
        // Without a user id, the login prompt stays on screen, even after a successful load.
        if (GlobalUser.getKugouUserId() <= 0) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        failureView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.VISIBLE);
        if (shapeLoadingView != null) {
            shapeLoadingView.hide();
        }
        if (categoryView != null) {
            categoryView.hide();
        }
    }

    private void showEmpty() {
        if (categoryView != null) {
            // Uses the tip text from dataManager, or an empty string when dataManager is missing.
            String tip = dataManager != null ? dataManager.getTipText() : "";
            categoryView.showEmpty(tip, true);
        }
        if (shapeLoadingView != null) {
            shapeLoadingView.hide();
        }
        loadingView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
    }

    private void preloadVisibleStreams() {
        // Old rooms are cleared, the visible ones added, then the list is sent. The send runs only
        // when something is visible.
        PreloadManager.getInstance().getPlayerControl().clearRooms();
        if (refreshListView != null && refreshListView.getRefreshableView() != null && dataManager != null) {
            int firstVisiblePosition = refreshListView.getRefreshableView().getFirstVisiblePosition();
            int lastVisiblePosition = refreshListView.getRefreshableView().getLastVisiblePosition();
            List<Integer> roomIds = roomHelper.getRoomIds(firstVisiblePosition, lastVisiblePosition);
            // Only runs when the list has visible rows. Each visible room id is passed to
            // removeEntity, then the player is reset once.
            if (roomIds != null && !roomIds.isEmpty()) {
                for (Integer roomId : roomIds) {
                    PreloadManager.getInstance().getPlayerControl().removeEntity(roomId);
                }
                PreloadManager.getInstance().getPlayerControl().resetPlayer();
            }
        }
    }

    @Override
    public void onParentTabChanged(int position) {
        // A parent tab switch queues a BI room exposure after 200 ms and a duration exposure after
        // 300 ms.
        scheduleRefresh(200);
        scheduleExposure("parent", 300);
    }

    // 延迟上报当前可见房间的曝光
    private void scheduleRefresh(long delay) {
        if (uiHandler == null) {
            return;
        }
        // Nothing is queued for an empty list. A message already pending wins, so
        // scheduleRefresh(500) followed by scheduleRefresh(0) still reports only once, at 500 ms.
        if (dataManager != null && dataManager.getShowItems().isEmpty()) {
            return;
        }
        if (uiHandler.hasMessages(320)) {
            return;
        }
        Message message = uiHandler.obtainMessage(320);
        uiHandler.sendMessageDelayed(message, delay);
    }

    private void reportRoomExpo() {
        // Works only while the page is the content root. A negative first or last position means
        // the list has no laid-out rows, so nothing is reported.
        if (!contentRoot) {
            return;
        }
        String listPageType = fromOut ? "kgspld" : "kgkan";
        if (listView != null && listAdapter != null) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int lastVisiblePosition = listView.getLastVisiblePosition();
            if (firstVisiblePosition >= 0 && lastVisiblePosition >= 0) {
                // The same room-to-position map is submitted before the per-room reports and saved
                // after them.
                HashMap<RoomItem, Integer> rooms = listAdapter.collectRooms(firstVisiblePosition, lastVisiblePosition);
                RoomBiReporter.submitRoomIndexMap(rooms);
                for (Map.Entry<RoomItem, Integer> entry : rooms.entrySet()) {
                    RoomItem roomItem = entry.getKey();
                    int position = entry.getValue();
                    PKStateEntity pkState = listAdapter.getPkStates().get(roomItem.roomId);
                    BaseRoomBiExtra extra = new BaseRoomBiExtra();
                    extra.setListPageType(listPageType);
                    extra.setPkStateEntity(pkState);
                    extra.setRecomJson(roomItem.getRecomJson());
                    if (extraConfig != null)
                        extra.setEntryFrom(extraConfig.source);
                    RoomBiReporter.reportRoomExpoByCid(roomItem.isRecommendData ? "flpg_recom" : "flpg_fl", roomItem, position, extra);
                }
                RoomBiReporter.saveRoomIndexMap(rooms);
                if (fromOut) {
                    DebugLog.debug(RoomBiReporter.TAG, "相关 follow onBiRoomExpo->" + rooms.size());
                } else {
                    DebugLog.debug(RoomBiReporter.TAG, "看 follow onBiRoomExpo->" + rooms.size());
                }
            }
        }
    }

    // UI///////////

    //状态切换///////////////////
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Glide image loading pauses during a fling and resumes for every other scroll state.
            if (AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState) {
                com.bumptech.glide.Glide.with(KanFollowFragment.this).pauseRequests();
            } else {
                com.bumptech.glide.Glide.with(KanFollowFragment.this).resumeRequests();
            }

            //滚动停止，请求视频流并曝光
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // On idle, this schedules stream fetch and exposure, but only when rooms are
                // shown. It also resets the player, restarts PK polling, re-enables the stream
                // controller, and reports BI and duration exposure at once.
                scrolling = false;
                if (dataManager != null && !dataManager.getShowItems().isEmpty()) {
                    scheduleBatchStream();
                    scheduleListExposure();
                }

                //播放器清理
                PreloadManager.getInstance().getPlayerControl().resetPlayer();
                if (null != dataHelper) {
                    dataHelper.setEnabled(true);
                    dataHelper.startPolling();
                }
                if (dataManager != null) {
                    dataManager.getStreamController().setVisible(true);
                    dataManager.getStreamController().setEnabled(true);
                }

                scheduleRefresh(0);
                scheduleExposure("IDLE", 0);


            } else {
                // Any touch scroll or fling stops PK polling, disables the stream controller and
                // stops duration tracking until the next idle state.
                scrolling = true;
                dataHelper.stopPolling();
                if (dataManager != null) {
                    dataManager.getStreamController().setEnabled(false);
                }

                stopExposure("SCROLL");
            }
            // Every scroll state change is broadcast, including idle.
            EventBus.getDefault().post(new ListScrollStateEvent(scrollState));
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // The count covers header views as well as footer views. Example: 22 items in total
            // with 2 of them headers or footers, and rows 15 to 19 visible, gives 20 > 18. That
            // sets page 0 while scrolling.
            int footerCount = listView.getFooterViewsCount() + listView.getHeaderViewsCount();
            if (footerCount != totalItemCount && (firstVisibleItem + visibleItemCount) > (totalItemCount - 2 - footerCount)
                    && scrolling) {
                dataManager.setCurrentPage(0);
            }

            firstVisiblePosition = firstVisibleItem;
        }
    };


    private FxPullToRefreshBase.OnRefreshListener refreshListener
            = new FxPullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onPullDownToRefresh(FxPullToRefreshBase<ListView> paramAnonymousPullToRefreshBase) {
            // 没联网情况下不允许刷新
            if (!DisplayUtils.checkNetworkWithToast(getActivity(), false, true)) {
                refreshListView.onRefreshComplete();
                return;
            }
            if (dataManager != null) {
                // Stops duration tracking before a pull-down load. This load passes true as the
                // first argument, unlike reloadData.
                stopExposure("beforeRefresh");
                dataManager.loadData(true, false);
            }
        }

        @Override
        public void onPullUpToRefresh(FxPullToRefreshBase<ListView> paramAnonymousPullToRefreshBase) {
        }
    };

    @Override
    public int getViewMode() {
        return 0;
    }

    @Override
    public void onFragmentResume(boolean visible, boolean rendered,AbsFrameworkFragment from) {
        if (failureViewHelper != null) {
            // When no source fragment is given, this fragment is passed to the tracker.
            failureViewHelper.onFragmentResume(visible, rendered,from!=null?from:this);
        }
    }

    @Override
    public void onError(int level, String message) {
        if (failureViewHelper != null) {
            failureViewHelper.onError(level, message);
        }
    }

    @Override
    public void onEnter() {
        if (failureViewHelper != null) {
            failureViewHelper.onEnter();
        }
    }

    @Override
    public void onLeave() {
        if (failureViewHelper != null) {
            failureViewHelper.onLeave();
        }
    }

    private void scheduleExposure(String scene, long delay) {
        postExposure(scene, false, delay);
    }

    /**
     * Skips an empty room list. A delay of zero or less, or a missing handler, reports
     * synchronously; otherwise the report is posted after the delay.
     */
    private void postExposure(final String scene, final boolean ignorePlaying, long delay) {
        // 空列表不需要上报
        if (dataManager != null && dataManager.getRooms().isEmpty()) {
            return;
        }

        if (delay <= 0) {
            reportExposureDuration(scene, ignorePlaying);
        } else if (uiHandler != null) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportExposureDuration(scene, ignorePlaying);
                }
            }, delay);
        } else {
            reportExposureDuration(scene, ignorePlaying);
        }
    }

    /**
     * 上报当前页面看到的直播间的播放时长
     *
     * @param scene
     * @param ignorePlaying
     */
    private void reportExposureDuration(String scene, boolean ignorePlaying) {
        if (!contentRoot) return;
        if (listView == null || listAdapter == null) {
            return;
        }
        if (dataManager == null || dataManager.getRooms().isEmpty()) {
            return;
        }
        if (exposureHelper == null) return;

        // Without ignorePlaying, a report is skipped while tracking is already running. This is
        // why scene-based calls such as "IDLE" do not restart a running session, while the "first"
        // and "loadData" reports do.
        if (ignorePlaying || !exposureHelper.isStarted()) {
            String listPageType = fromOut ? "kgspld" : "kgkan";
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int lastVisiblePosition = listView.getLastVisiblePosition();
            if (firstVisiblePosition < 0 || lastVisiblePosition < 0) return;

            SparseIntArray outArray = new SparseIntArray();
            List<ExposureDurationExtraEntity> entities = new ArrayList<>();
            // outArray is filled with data position → view position pairs for the rows in the
            // visible range. It is read with -1 as the default.
            HashMap<RoomItem, Integer> rooms = listAdapter.collectRoomsWithPosition(firstVisiblePosition, lastVisiblePosition, outArray);
            if (rooms == null || rooms.isEmpty()) return;
            for (HashMap.Entry<RoomItem, Integer> entry : rooms.entrySet()) {
                RoomItem roomItem = entry.getKey();
                int dataPosition = entry.getValue();
                int viewPosition = outArray.get(dataPosition, -1);
                if (DebugLog.enabled)
                    DebugLog.debug("REQ-9533_pos", "dataPos：" + dataPosition + "，viewPos：" + viewPosition);
                PKStateEntity pkState = listAdapter.getPkStates().get(roomItem.roomId);
                // When no view position is found, the view is null, and that null is what
                // isViewFullyVisible receives.
                View view = viewPosition == -1 ? null : ListViewUtils.getChildViewAt(viewPosition, listView);
                boolean isAllExposed = RoomBiReporter.isViewFullyVisible(view);

                BaseRoomBiExtra extra = new BaseRoomBiExtra();
                extra.setListPageType(listPageType);
                extra.setPkStateEntity(pkState);
                extra.setRecomJson(roomItem.getRecomJson());
                extra.setAllExposed(isAllExposed);
                if (extraConfig != null)
                    extra.setEntryFrom(extraConfig.source);

                String sourceType = roomItem.isRecommendData ? "flpg_recom" : "flpg_fl";

                ExposureDurationExtraEntity entity = new ExposureDurationExtraEntity(sourceType, null, roomItem, dataPosition, extra);
                entities.add(entity);
            }

            // Starts or restarts duration tracking for the scene with one entity for each visible
            // room.
            exposureHelper.start(scene, entities, ignorePlaying);
        }
    }


    private void stopExposure(String scene) {
        // Only stops a session that has started, so a repeated stop does nothing.
        if (exposureHelper != null && exposureHelper.isStarted()) {
            exposureHelper.stop(scene);
        }
    }

}
