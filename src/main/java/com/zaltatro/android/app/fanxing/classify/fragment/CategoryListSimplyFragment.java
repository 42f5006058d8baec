/*
 * Shows one category's live-room list as a standalone page. The fragment arguments pick the
 * category, a RoomListLoader fetches the pages, and the base fragment's list and adapters display
 * them. Paging runs through CategoryPageLoader, which builds a LoadCategoryBO from the stored
 * arguments for each page request. Streams for the rooms on screen are requested in batches when
 * scrolling stops, on resume, after stream messages and on a GetBatchStreamEvent. These requests
 * use the shared requestedStreamIds set and the preload manager. UI-handler message codes route
 * network errors and stream updates, and list-exposure reports are sent on first view and on
 * return from pause.
 */
package com.zaltatro.android.app.fanxing.classify.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.zaltatro.android.app.fanxing.bi.RoomBiReporter;
import com.zaltatro.android.app.fanxing.bi.extra.ListExpoBiExtra;
import com.zaltatro.android.app.fanxing.classify.convert.RoomListLoader;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.allinone.base.fastream.agent.PreloadManager;
import com.zaltatro.fanxing.category.entity.LoadCategoryBO;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.event.GetBatchStreamEvent;
import com.zaltatro.fanxing.livehall.logic.PagingCallback;
import com.zaltatro.fanxing.media.IFanxingMediaModule;
import com.zaltatro.fanxing.media.request.MediaRequest;
import com.zaltatro.fanxing.media.wrapper.FanxingMediaWrapper;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.functions.Action1;

@FragmentId(id = 935152941)
public class CategoryListSimplyFragment extends BaseClassifyFragment {
    /**
     * Created in onViewCreated with the UI handler; it stays null until then, so getPageSize or
     * createStreamProvider called earlier would fail.
     */
    private RoomListLoader dataSource;
    private String title;
    private String typeKey = "";
    private String typeName = "";
    /**
     * These defaults hold only until readArguments runs; Bundle.getInt returns 0 for a missing
     * key, so an absent type id becomes 0, not -1.
     */
    private int typeId = -1;
    private int arId;
    private int topRoomId;
    private int displayType;
    private int liveTypeFilter;
    /**
     * True while the list is moving (touch scroll or fling) and false once it is idle; queued
     * visible-stream requests are skipped while it is true.
     */
    private boolean scrolling = false;
    /**
     * Records that onPause ran, so the next onResume can send a return exposure rather than
     * nothing.
     */
    private boolean paused = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base fragment's view is nested inside the frame of a wrapper layout, and the wrapper
        // becomes the fragment's root.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.tf, container, false);
        FrameLayout contentLayout = rootView.findViewById(R.id.fxn);
        contentLayout.addView(view);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before loadFirstPage, because createStreamProvider and getPageSize both go through
        // dataSource.
        dataSource = new RoomListLoader(getActivity(), getUiHandler());
        // Arguments must be read before initViews, which passes typeId, displayType and title on
        // to the adapter and title bar; the first exposure report uses entry type 5.
        readArguments(savedInstanceState);
        initViews();
        requestData();
        reportListExpo(5);
    }

    private void initViews() {
        initBaseViews();
        initDelegates();
        getTitleDelegate().setTitle((CharSequence) title);
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View view) {
                CategoryListSimplyFragment.this.finish();
            }
        });
        getTitleDelegate().setBackEnabled(true);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setRightIconVisible(false);
        adapter.setCategoryId(typeId);
        adapter.setDisplayType(displayType);
        // Category id 24 is treated as special; the flag is kept in the base field and also passed
        // to the adapter.
        isSpecialCategory = typeId == 24;
        adapter.setSpecialCategory(isSpecialCategory);
        setupListView();
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public String getPageName() {
        return "";
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        requestVisibleStreams();
        // Streams are requested again on every resume, but the return exposure (entry type 4) goes
        // out only if a pause came first, so the first resume after onViewCreated adds no second
        // report.
        if (paused) {
            reportListExpo(4);
        }
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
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
    protected String getTitle() {
        return title;
    }

    @Override
    protected PagingCallback createLoadCallback() {
        return new CategoryPageLoader();
    }

    @Override
    protected void onDelayedLoad() {
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // Handles three UI message codes and returns false for any other, leaving it unhandled
        // here; code 101 re-requests streams only when the list is not scrolling.
        switch (msg.what) {
            case 101:
                if (!scrolling) {
                    requestVisibleStreams();
                }
                return true;
            case 336:
                showNetworkError(msg.what);
                onRefreshComplete();
                return true;
            case 329:
                handleStreamMessage(msg.what, msg.obj);
                return true;
        }
        return false;
    }

    @Override
    protected void refreshAdapters() {
        // Any exception while rebinding is logged and dropped rather than thrown to the caller.
        try {
            adapter.setRoomList(dataList);
            adapter.notifyDataSetChanged();
            rowAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // AbsListView reports 0 for idle, 1 for touch scroll and 2 for fling, and both moving
        // states set scrolling. On idle, message 101 is posted with no delay, so it reaches
        // handleMessage after this callback returns and requests the visible rooms' streams.
        if (2 == scrollState) {
            scrolling = true;
        } else if (scrollState == 0) {
            scrolling = false;
            Message message = getUiHandler().obtainMessage();
            message.what = 101;
            getUiHandler().sendMessageDelayed(message, 0);
        } else {
            scrolling = true;
        }
    }

    public void onViewClick(View view) {
        int id = view.getId();
        // A click on either of these two views reloads the data; every other click goes to the
        // base class handler.
        if (id == R.id.fxb || id == R.id.fxe) {
            requestData();
            return;
        }
        super.onClick(view);
    }

    @Override
    protected void onPageLoaded(boolean hasMore) {
    }

    private void handleStreamMessage(int flag, Object obj) {
        // Reposts code 101 so visible streams are requested again once the list is idle; the
        // refresh indicator is ended in every case.
        if (flag == 329 && getUiHandler() != null) {
            Message message = getUiHandler().obtainMessage();
            message.what = 101;
            getUiHandler().sendMessageDelayed(message, 0);
        }
        onRefreshComplete();
    }

    private void showNetworkError(int msg) {
        // Passes a fixed icon and a network-error message to the base custom-view helper, with no
        // extra actions.
        setCustomViewWithoutEvent(getResources().getDrawable(R.drawable.e6_), "无法连接网络", null, null, null, false, false);
    }

    @Override
    public void requestVisibleStreams() {
        // Quits while the list, its inner view or the row adapter is absent.
        if (pullListView == null || pullListView.getRefreshableView() == null
                || rowAdapter == null) {
            return;
        }
        // Row positions are multiplied by the column count to get room indexes; with first row 2,
        // last row 5 and 2 columns, the range 4 to 10 is asked for.
        final List visibleRooms = getRoomIdsInRange(pullListView.getRefreshableView().getFirstVisiblePosition() * rowAdapter.getColumnCount(), pullListView.getRefreshableView().getLastVisiblePosition() * rowAdapter.getColumnCount());
        if (visibleRooms.size() == 0) {
            return;
        }
        // The ids are recorded as requested, and any preloaded layouts for them are released
        // before the batch request goes to the media module through the wrapper; failures go to
        // SimpleErrorAction1.
        requestedStreamIds.addAll(visibleRooms);
        if (PreloadManager.getInstance().getStreamRequester() != null) {
            PreloadManager.getInstance().getStreamRequester().releaseLayouts(visibleRooms);
        }
        FanxingMediaWrapper.getInstance().execute(new Action1() {
            @Override
            public void call(Object o) {
                requestBatchStream((IFanxingMediaModule) o);
            }

            public void requestBatchStream(IFanxingMediaModule mediaModule) {
                mediaModule.getBatchStream(getActivity(), 0, visibleRooms);
            }
        }, new SimpleErrorAction1());
    }

    @Override
    public void onPageReselected() {
    }

    /**
     * Takes every setting from the fragment arguments; type name and key default to empty strings,
     * title may be null, and the int values default to 0.
     */
    private void readArguments(Bundle extra) {
        Bundle args = getArguments();
        typeName = args.getString("EXTRA_TYPE_NAME", "");
        typeKey = args.getString("EXTRA_TYPE_KEY", "");
        typeId = args.getInt("EXTRA_TYPE_ID");
        title = args.getString("EXTRA_TITLE");
        arId = args.getInt("EXTRA_ARID");
        topRoomId = args.getInt("EXTRA_TOP_ROOM_ID");
        displayType = args.getInt("EXTRA_DISPLAY_TYPE");
        liveTypeFilter = args.getInt("EXTRA_LIVE_TYPE_FILTER");
    }

    /**
     * EventBus delivers this on the main thread. Events are ignored once the fragment is not alive
     * or when the room list is null or empty; otherwise the preloaded layouts are released and
     * those rooms' streams are requested, as in requestVisibleStreams.
     */
    public void onEventMainThread(final GetBatchStreamEvent event) {
        if (event == null || !isAlive()
                || event.roomIds == null || event.roomIds.size() == 0) {
            return;
        }
        if (PreloadManager.getInstance().getStreamRequester() != null) {
            PreloadManager.getInstance().getStreamRequester().releaseLayouts(event.roomIds);
        }
        FanxingMediaWrapper.getInstance().execute(new Action1() {
            @Override
            public void call(Object o) {
                requestBatchStream((IFanxingMediaModule) o);
            }

            public void requestBatchStream(IFanxingMediaModule mediaModule) {
                mediaModule.getBatchStream(getActivity(), 0, event.roomIds);
            }
        }, new SimpleErrorAction1());
    }

    /**
     * loadMore becomes the UI mode: 0 for the first page and the stream provider, 1 for later
     * pages; entrance type is always 1 and the other fields come from the arguments.
     */
    private LoadCategoryBO buildLoadRequest(int loadMore) {
        LoadCategoryBO request = new LoadCategoryBO();
        request.setcId(typeId);
        request.setcKey(typeKey);
        request.setUiMode(loadMore);
        request.setArId(arId);
        request.setEntranceType(1);
        request.setTopRoomId(topRoomId);
        request.setLiveTypeFilter(liveTypeFilter);
        return request;
    }

    @Override
    protected MediaRequest createStreamProvider() {
        return dataSource.createCategoryRequest(buildLoadRequest(0));
    }

    private class CategoryPageLoader implements PagingCallback {
        /**
         * Highest page requested since the last first-page load, or -1 if none has been requested.
         */
        private int lastPage = -1;

        @Override
        public void loadPage(int start) {
            // With lastPage at -1, loadPage(2) loads and sets it to 2; a second loadPage(2) fails
            // both tests and is dropped, while loadPage(3) loads. Stored values below 1 never
            // block a request.
            if (lastPage < 1 || start > lastPage) {
                lastPage = start;
                LoadCategoryBO request = buildLoadRequest(1);
                dataSource.loadCategoryPage(start, request);
            }
        }

        @Override
        public void loadFirstPage() {
            // Always loads page 1 in UI mode 0, then resets lastPage so later pages load again
            // after a refresh.
            LoadCategoryBO request = buildLoadRequest(0);
            dataSource.loadCategoryPage(1, request);
            lastPage = -1;
        }
    }

    @Override
    protected int getPageSize() {
        return dataSource.getPageSize();
    }

    @Override
    public int getSubTypeId() {
        return typeId;
    }

    @Override
    public String getTypeId() {
        // Non-positive ids, including the 0 from a missing argument, give an empty string.
        if (typeId > 0) {
            return String.valueOf(typeId);
        }
        return "";
    }

    @Override
    protected String getSourceTag() {
        // isSpecialSource comes from the base class; this tag is also used as the list page type
        // in exposure reports.
        return isSpecialSource ? "spldofficial" : "kanofficial";
    }

    private void reportListExpo(int listPageEntryType) {
        // Entry type 5 is sent on first view and 4 on return from pause; the report is keyed by
        // the string from getTypeId, which may be empty.
        ListExpoBiExtra extra = new ListExpoBiExtra();
        extra.setListPageEntryType(listPageEntryType);
        extra.setListPageType(getSourceTag());
        RoomBiReporter.reportListExpoByCid(getActivity(), getTypeId(), extra);
    }

    @Override
    public void onClick(View view) {
        // Any Throwable from click collection is swallowed, so it never stops the click from being
        // handled.
        try {
            DataCollector.getInstance().collectClick(view);
        } catch (Throwable e) {
        }
        onViewClick(view);
    }
}
