/*
 * Shows a paged, pull-to-refresh list of live rooms for one classification type, chosen by the
 * type key, id and name passed in the fragment arguments. A PageLoadCallback asks RoomListLoader
 * for a page, and the loader posts its result to the UI handler. handleMessage sends success codes
 * to handleRoomList and failure codes to a network-error view; both paths end the refresh and
 * clear requestPending. When scrolling goes idle, the fragment schedules a stream request for the
 * visible rooms (message 101), a deferred reload (message 28) and an exposure report (message
 * 10200). roomLoader is created in onViewCreated, and typeId keeps its -1 default until
 * restoreArguments runs in onActivityCreated, so loader calls made before then use -1.
 */
package com.zaltatro.android.app.fanxing.classify.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.classify.convert.ChannelIdMapper;
import com.zaltatro.android.app.fanxing.classify.convert.RoomListLoader;
import com.zaltatro.android.app.fanxing.classify.entity.Room;
import com.zaltatro.android.app.fanxing.classify.entity.SGroupRoomList;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.fanxing.allinone.base.fastream.agent.PreloadManager;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.event.GetBatchStreamEvent;
import com.zaltatro.fanxing.livehall.logic.PagingCallback;
import com.zaltatro.fanxing.media.IFanxingMediaModule;
import com.zaltatro.fanxing.media.request.MediaRequest;
import com.zaltatro.fanxing.media.wrapper.FanxingMediaWrapper;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.ums.exposure.UmsExposureReporter;
import com.zaltatro.fanxing.widget.ExposureCallback;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.functions.Action1;

@FragmentId(value = 280679675)
public class NewClassifyDetailFragment extends BaseClassifyFragment {

    /**
     * Both start empty. restoreArguments fills them from the arguments, or from the saved state
     * when the argument name is empty.
     */
    private String typeKey = "";
    private String typeName = "";
    private String title;

    private int currentPage = 1;

    /**
     * Stays -1 until restoreArguments runs. It is passed to every loader call and mapped to a
     * channel id for view tags, and getTypeId hides any value that is not positive.
     */
    private int typeId = -1;
    /**
     * Null until onViewCreated, so createStreamProvider, getPageSize and every PageLoadCallback
     * method need that step to have run first.
     */
    private RoomListLoader roomLoader;
    private int positionId = -1; //地域id
    private int areaCode = -1; //行政区划id

    /**
     * True during a fling or touch scroll. Message 101 skips the stream request while it is set,
     * so streams are requested only for rows that have settled.
     */
    private boolean scrolling = false;
    /**
     * Set by every PageLoadCallback method. It is cleared only when handleMessage gets a result or
     * a failure code, and onUserVisible reads it to avoid starting a second first load.
     */
    private boolean requestPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Bundle.getString returns null for a missing key, so title can be null even when
        // arguments exist; restoreArguments later overwrites it from the same key.
        this.title = bundle == null ? "" : bundle.getString("EXTRA_TITLE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so GetBatchStreamEvent is delivered only
        // while a view exists, and each new view registers again.
        EventBus.getDefault().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible logs the classify exposure with the argument type id (-1 when absent).
        // Becoming hidden flushes the live-star show event and cancels any queued 10200 exposure
        // report, so nothing is reported after the page is left.
        if (isVisibleToUser) {
            UmsAgent.onEventWithTwoParams(getActivity(), "fx_live_classify_exposure", null, null, getUmsExtra());
            int type = getArguments().getInt("EXTRA_TYPE_ID", -1);
            UmsExposureReporter.onPageVisible(getExposureEvent(), type);
        } else {
            UmsExposureReporter.onEventLiveStarShow(getExposureEvent());
            if (getUiHandler()!=null) getUiHandler().removeMessages(10200);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The zone exposure event is sent before the base view setup, once for each view creation.
        reportExposure();
        super.onViewCreated(view, savedInstanceState);
        // The loader reports through the UI handler, so its results arrive as messages in
        // handleMessage rather than as direct callbacks.
        roomLoader = new RoomListLoader(getActivity(), getUiHandler());
        refreshData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before requestData so that typeId, typeKey and typeName hold this page's values
        // when the first request goes out.
        restoreArguments(savedInstanceState);
        requestData();
    }

    @Override
    public void onResume() {
        super.onResume();
        requestVisibleStreams();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys are read back by restoreArguments only when the argument bundle has no type
        // name.
        if (outState != null) {
            outState.putString("EXTRA_TYPE_NAME", typeName);
            outState.putString("EXTRA_TYPE_KEY", typeKey);
            outState.putInt("EXTRA_TYPE_ID", typeId);
        }
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEmptyState(int status) {
        super.onEmptyState(status);
        // The adapter is cleared only when the status is not 98, the data is not valid and rows
        // are still present, so an empty or error state does not sit on top of stale rooms.
        if (status != 98 && !isDataValid() && adapter != null && !adapter.isEmpty()) {
            adapter.clear();
            DebugLog.log("yihengrefresh", "classify set empty");
        }
    }

    @Override
    public void reloadIfVisible() {
        if (isAlive() && !isDetached() && userVisible) {
            requestData();
        }
    }

    @Override
    protected void onPageLoaded(boolean hasMore) {
        // With more pages, the loading footer stays. On the last page, the end footer is shown,
        // pull is limited to the start edge so pulling up no longer pages, the progress image is
        // hidden, and the footer text takes the skin's secondary text colour.
        if (hasMore) {
            showLoadingFooter();
        } else {
            showEndFooter();
            setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
            if (footerView != null) {
                TextView mTxtFooter = (TextView) footerView.findViewById(R.id.g2l);
                ImageView mPrgFooter = (ImageView) footerView.findViewById(R.id.g2k);
                if (mPrgFooter != null) {
                    mPrgFooter.setVisibility(View.GONE);
                }
                if (mTxtFooter != null) {
                    mTxtFooter.setTextColor(SkinManager.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
                    mTxtFooter.setText("最后一页");
                }
            }
        }
    }

    @Override
    protected void reloadData() {
        // Clears the deferred flag and reloads page 1 through loadPageWithoutExtra when the
        // callback is this fragment's own type, then resets the state view with neither empty nor
        // error.
        reloadDeferred = false;
        if (loadCallback instanceof PageLoadCallback) {
            ((PageLoadCallback) loadCallback).loadPageWithoutExtra();
        }
        showEmptyOrError(false, false, this);
    }

    @Override
    protected String getTitle() {
        return this.title;
    }

    @Override
    protected void onUserVisible(boolean first_visible) {
        super.onUserVisible(first_visible);
        // A refresh happens only on the first visibility, with no request in flight and an adapter
        // that exists but has no rows, so returning to a page already filled does not refetch it.
        if (first_visible && !requestPending && null != adapter && adapter.isEmpty()) {
            refreshData();
            requestData();
            DebugLog.log("yihengrefresh", "category refresh");
        }
    }

    @Override
    protected PagingCallback createLoadCallback() {
        return new PageLoadCallback();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Success codes go to handleRoomList, which acts only on 260 but still ends the
            // refresh and clears requestPending for the others.
            case 260:
            case 262:
            case 264:
            case 272:
            case 276:
            case 278:
                handleRoomList(msg.what, msg.obj);
                return true;
            // Every failure code shows the same network-error view and clears requestPending, so a
            // later onUserVisible can load again.
            case 261:
            case 263:
            case 265:
            case 273:
            case 277:
            case 279:
                showNetworkError(msg.what);
                onRefreshComplete();
                this.requestPending = false;
                return true;
            case 1111016:
                setCustomViewWithoutEvent(getResources().getDrawable(R.drawable.e6_), "无法连接网络，轻触屏幕重试",
                        null, null, null, false, false);
                onRefreshComplete();
                this.requestPending = false;
                return true;
            // Posted by sendDelayedExposure. Type id 3 collects exposure under its own event name,
            // while every other type uses the adapter's default collection, and both report with
            // the page title.
            case 10200:
                if (adapter != null && pullListView != null) {
                    if (getArguments().getInt("EXTRA_TYPE_ID", -1) == 3) {
                        // 新人曝光独自处理
                        UmsExposureReporter.reportExposure(adapter.collectExposureWithEvent(pullListView.getRefreshableView(), "fx_class_page_nova_recent_live_show"), getTitle());
                    } else {
                        UmsExposureReporter.reportExposure(adapter.collectExposure(pullListView.getRefreshableView()), getTitle());
                    }
                }
                return true;
            case 101: {
                // Scheduled after a load and when scrolling goes idle; while scrolling is true the
                // request is skipped until the next idle.
                if (!scrolling) {
                    requestVisibleStreams();
                }
                return true;
            }
            case 10109: {
                // The enter-room event depends on the type key. Only the nova branch reads
                // msg.obj, casting it to Room, and a generic tag event is sent when no key matches
                // and an id is set.
                final String type = getArguments().getString("EXTRA_TYPE_KEY", "");
                final int id = getArguments().getInt("EXTRA_TYPE_ID", -1);
                if ("nova".equals(type)) {
                    Room room = (Room) msg.obj;
                    UmsAgent.onEventWithMapParams(KGCommonApplication.getContext(), "fx_classification_new_comer_zone_enter_room", null, room.toUmsMap());
                } else if ("goodVoice".equals(type)) {
                    UmsAgent.onEventWithId(KGCommonApplication.getContext(), "fx_classification_singer_zone_enter_room");
                } else if (id != -1) {
                    UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_tag_enter_room", null, String.valueOf(id), null);
                }
                UmsExposureReporter.onEventLiveStarShow(getExposureEvent());
                return true;
            }
            // Posted after reloadDelay once scrolling is idle, so a reload deferred during a
            // scroll runs only after the list settles.
            case 28:
                reloadDeferred = false;
                reloadData();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);

        // A fling only marks scrolling. Idle posts message 101 at once and restarts the 28 timer,
        // removing any earlier one first so only one reload is pending. Any other state is treated
        // as a touch scroll: it marks the reload deferred and cancels the pending one.
        if (AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState) {
            scrolling = true;
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            scrolling = false;
            Message msg = getUiHandler().obtainMessage();
            msg.what = 101;
            getUiHandler().sendMessageDelayed(msg, 0);
            getUiHandler().removeMessages(28);
            getUiHandler().sendEmptyMessageDelayed(28, reloadDelay);
        } else {
            scrolling = true;
            reloadDeferred = true;
            getUiHandler().removeMessages(28);
        }
        // On idle, exposure for the visible rows is collected and a report is posted with zero
        // delay, then onScrollIdle runs.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && adapter != null && pullListView != null) {
            if (getArguments().getInt("EXTRA_TYPE_ID", -1) == 3) {
                // 新人曝光独自处理
                adapter.collectExposureWithEvent(pullListView.getRefreshableView(), "fx_class_page_nova_recent_live_show");
            } else {
                adapter.collectExposure(pullListView.getRefreshableView());
            }
            sendDelayedExposure(0);
            onScrollIdle();
        }
    }

    public void handleClick(View view) {
        int i = view.getId();
        // These three view ids re-tag the views and reload data. Any other id goes to the base
        // onClick.
        if (i == R.id.fxb || i == R.id.fxe || i == R.id.g2j) {
            refreshData();
            refresh();
        } else {
            super.onClick(view);
        }
    }


    private void refresh() {
        requestData();
    }

    private void handleRoomList(int what, Object obj) {
        switch (what) {
            case 260:
                SGroupRoomList sGroupRoomList = (SGroupRoomList) obj;
                // A null or empty list does not reach onRoomListLoaded. Instead, pulling is
                // limited to the start edge so the user can only refresh.
                if (sGroupRoomList != null && sGroupRoomList.getRoomInfoList() != null
                        && !sGroupRoomList.getRoomInfoList().isEmpty()) {
                    // The cache key is the configured room-list prefix with typeId appended, so
                    // each type keeps its own entry.
                    onRoomListLoaded(
                            ConfigManager.getInstance().getConfig(FanxingKeys.CLASSIFY_ROOM_LIST) + typeId,
                            sGroupRoomList);
                } else {
                    setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                // Runs after every 260 result, including an empty one, so a load-more request
                // queued during the refresh is not lost.
                tryLoadMore();
                if (getUiHandler() != null) {
                    // Requests streams for the rows the new data made visible, through the same
                    // 101 path that scroll-idle uses.
                    Message msg = getUiHandler().obtainMessage(101);
                    getUiHandler().sendMessageDelayed(msg, 0);
                }
                break;
        }
        onRefreshComplete();
        this.requestPending = false;

    }

    private void showNetworkError(int requestId) {
        setCustomViewWithoutEvent(getResources()
                .getDrawable(R.drawable.e6_), "无法连接网络，轻触屏幕重试", null, null, null, false, false);
    }



    private void tryLoadMore() {
        // Needs loaded rows, load-more enabled and a queued request. loadMorePending is cleared
        // before loadNextPage so one queued request produces exactly one page.
        if (dataList != null && !dataList.isEmpty() && loadMoreEnabled && loadMorePending) {
            loadMorePending = false;
            showLoadingFooter();
            loadNextPage();
        }
    }

    @Override
    public void requestVisibleStreams() {
        // The room range is the first and last visible row times the column count. For example,
        // rows 2 to 5 with 2 columns give positions 4 to 10.
        if (pullListView != null && pullListView.getRefreshableView() != null && rowAdapter != null) {
            final List streams = getRoomIdsInRange(
                    pullListView.getRefreshableView().getFirstVisiblePosition() * rowAdapter.getColumnCount(),
                    pullListView.getRefreshableView().getLastVisiblePosition() * rowAdapter.getColumnCount());
            if (streams.size() != 0) {
                // Ids are added to requestedStreamIds before the request is made. The preloader's
                // layouts for these ids are released first when a requester exists.
                requestedStreamIds.addAll(streams);
                if (PreloadManager.getInstance().getStreamRequester() != null) {
                    PreloadManager.getInstance().getStreamRequester().releaseLayouts(streams);
                }
                // The media module runs the batch-stream request with these ids, and failures are
                // handed to SimpleErrorAction1.
                FanxingMediaWrapper.getInstance().execute(
                        new Action1() {
                            @Override
                            public void call(Object o) {
                                ((IFanxingMediaModule) o)
                                        .getBatchStream(NewClassifyDetailFragment.this.getActivity(), 0, streams);
                            }
                        },
                        new SimpleErrorAction1()
                );
            }
        }
    }

    private void reportExposure() {
        // One zone exposure event is sent for the nova, goodVoice and featureRecommend keys, or a
        // tag event with the id when the key is none of these and the id is set. A page with
        // neither sends nothing.
        String type = getArguments().getString("EXTRA_TYPE_KEY", "");
        int id = getArguments().getInt("EXTRA_TYPE_ID", -1);
        if ("nova".equals(type)) {
            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_classification_new_comer_zone_exposure", null, null, getUmsExtra());
        } else if ("goodVoice".equals(type)) {
            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_classification_singer_zone_exposure", null, null, getUmsExtra());
        } else if ("featureRecommend".equals(type)) {
            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_classification_artist_zone_exposure", null,
                    null, getUmsExtra());
        } else if (id != -1) {
            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_tag_exposure", null, String.valueOf(id), getUmsExtra());
        }

    }

    private void restoreArguments(Bundle savedInstanceState) {
        Bundle args = getArguments();
        typeName = args.getString("EXTRA_TYPE_NAME", "");
        typeKey = args.getString("EXTRA_TYPE_KEY", "");
        // Bundle.getInt without a default returns 0 when the key is missing, unlike the -1 used
        // elsewhere.
        typeId = args.getInt("EXTRA_TYPE_ID");
        if (TextUtils.isEmpty(typeName)) {
            // Saved state is read only when the argument type name is empty, and only if a saved
            // bundle exists.
            if (savedInstanceState != null) {
                typeName = savedInstanceState.getString("EXTRA_TYPE_NAME");
                typeKey = savedInstanceState.getString("EXTRA_TYPE_KEY");
                typeId = savedInstanceState.getInt("EXTRA_TYPE_ID");
            }
        }

        // The position and area ids are read only for the region type name. For every other type
        // they keep -1.
        if (typeName.equals("地区")) {
            positionId = args.getInt("EXTRA_POSITIONID");
            areaCode = args.getInt("EXTRA_AREACODE");
            AppUtils.check(positionId != -1);
            AppUtils.check(areaCode != -1);
        }
        // Title is always taken again from the arguments, replacing the value set in onCreate.
        title = args.getString("EXTRA_TITLE");
    }

    private String getExposureEvent() {
        String type = getArguments().getString("EXTRA_TYPE_KEY");
        int typeId = getArguments().getInt("EXTRA_TYPE_ID", -1);
        // Chooses the exposure event name from the key and the id. For example, key general with
        // id 20 gives the goddess event, general with any id other than 20 or 21 gives the general
        // tab event, and an unknown key gives an empty string.
        return "goodVoice".equals(type) ? "fx_classify_tab_user_exposure_goodvoice" :
                "nova".equals(type) ? "fx_classification_new_comer_user_exposure" :
                        "general".equals(type) && typeId == 20 ? "fx_classification_goddess_user_exposure" :
                                "general".equals(type) && typeId == 21 ? "fx_classification_man_user_exposure" :
                                        "general".equals(type) ?
                                                "fx_classify_tab_user_exposure_general" : "";
    }

    /**
     * EventBus calls this on the main thread by its method name. It skips null events, a dead
     * fragment and empty id lists. Otherwise it releases layouts and requests streams for the
     * event's ids, but unlike requestVisibleStreams it does not record them in requestedStreamIds.
     */
    public void onEventMainThread(final GetBatchStreamEvent event) {
        if (event == null) {
            return;
        }
        if (!isAlive()) {
            return;
        }
        if (event.roomIds == null || event.roomIds.size() == 0) {
            return;
        }
        if (PreloadManager.getInstance().getStreamRequester() != null) {
            PreloadManager.getInstance().getStreamRequester().releaseLayouts(event.roomIds);
        }
        FanxingMediaWrapper.getInstance().execute(
                new Action1() {
                    @Override
                    public void call(Object o) {
                        ((IFanxingMediaModule) o).getBatchStream(NewClassifyDetailFragment.this.getActivity(), 0,
                                event.roomIds);
                    }
                },
                new SimpleErrorAction1()
        );
    }


    /**
     * Every method marks a request as pending before calling the loader. loadPage and
     * loadFirstPage use loadChoicePage; loadPageWithoutExtra loads page 1 through
     * loadChoiceTypePage with -1 as its extra argument.
     */
    private class PageLoadCallback implements PagingCallback {

        @Override
        public void loadPage(int page) {
            // requestPending stays true until a result or a failure clears it; onUserVisible checks
            // it to skip a duplicate first load.
            requestPending = true;
            roomLoader.loadChoicePage(page, typeId);
        }

        @Override
        public void loadFirstPage() {
            requestPending = true;
            roomLoader.loadChoicePage(1, typeId);
        }

        public void loadPageWithoutExtra() {
            requestPending = true;
            roomLoader.loadChoiceTypePage(1, typeId, -1);
        }
    }

    /**
     * Posts message 10200, which handleMessage turns into an exposure report. Nothing is sent when
     * no UI handler exists.
     */
    private void sendDelayedExposure(long delayMillis) {
        if (getUiHandler() != null) {
            getUiHandler().sendEmptyMessageDelayed(10200, delayMillis);
        }
    }

    @Override
    protected MediaRequest createStreamProvider() {
        // Builds the stream request from the current typeId, so it uses -1 if called before
        // restoreArguments.
        return roomLoader.createChoiceRequest(typeId);
    }

    @Override
    protected int getPageSize() {
        return roomLoader.getPageSize();
    }

    @Override
    protected void onDelayedLoad() {
        super.onDelayedLoad();
        // Gives the delayed load 300 ms before exposure is collected.
        sendDelayedExposure(300);
    }

    @Override
    public String getTypeId() {
        // A typeId of 0 or -1 returns an empty string; for example, 12 returns "12".
        return this.typeId > 0 ? String.valueOf(typeId) : "";
    }


    @Override
    protected String getSourceTag() {
        // The source tag depends only on the isSpecialSource flag.
        return isSpecialSource ? "kgspld" : "kgkan";
    }

    public String getExtraTitle() {
        return title;
    }

    @Override
    protected void refreshData() {
        // The views are tagged with the channel id before the base refresh runs.
        applyViewTags();
        super.refreshData();
    }

    @Override
    public void showEmptyOrError(boolean isEmpty, boolean isError, AbsFrameworkFragment fragment) {
        applyViewTags();
        View stateView = getEmptyErrorView();
        // When the state view is a BaseEmptyAndErrorView with an exposure callback, that callback
        // shows the state with this type's channel id and the base handling is skipped. Otherwise
        // the base class shows it.
        if (stateView != null && stateView instanceof BaseEmptyAndErrorView) {
            BaseEmptyAndErrorView view = (BaseEmptyAndErrorView) stateView;
            ExposureCallback kanErrorViewImpl = view.getKanErrorViewImpl();
            if (kanErrorViewImpl != null) {
                kanErrorViewImpl.showState(isEmpty, isError, fragment, ChannelIdMapper.channelIdFor(typeId));
                return;
            }
        }
        super.showEmptyOrError(isEmpty, isError, fragment);
    }

    public void applyViewTags() {
        // The page, state and list views get the same channel id under one tag key. Any of them
        // that is null is skipped.
        int channelId = ChannelIdMapper.channelIdFor(typeId);
        View pageView = getPageView();
        if (pageView != null) pageView.setTag(805306114, channelId);
        View stateView = getEmptyErrorView();
        if (stateView != null) {
            stateView.setTag(805306114, channelId);
        }
        View listView = getListContainerView();
        if (listView != null) {
            listView.setTag(805306114, channelId);
        }
    }

    @Override
    public String getPageName() {
        return "";
    }

    @Override
    public void onClick(View v) {
        try {
            // Any failure in click tracking is ignored, so the click is still handled.
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable t) {
        }
        handleClick(v);
    }
}
