package com.zaltatro.android.app.fanxing.classify.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.app.fanxing.KanSubTabBaseFragment;
import com.zaltatro.android.app.fanxing.classify.adapter.ClassifyGridAdapter;
import com.zaltatro.android.app.fanxing.classify.adapter.ClassifyRoomAdapter;
import com.zaltatro.android.app.fanxing.classify.entity.Room;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.widget.listview.PullToRefreshListView;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.fanxing.SystemConfig;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.livehall.logic.PagingCallback;
import com.zaltatro.fanxing.media.request.MediaRequest;
import com.zaltatro.fanxing.pro.imp.SRoomRedSquareList;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the live classify pages: a pull-to-refresh list of room cells in rows, paged through the
 * page's {@link PagingCallback}, with a footer that shows the next page loading and a state view for
 * loading, empty and failed lists. The page's loader answers through {@link #getUiHandler()}; each
 * message goes to {@link #handleMessage} first and, when that leaves it, to {@link #onHandleMessage}.
 */
public abstract class BaseClassifyFragment extends KanSubTabBaseFragment
        implements AbsListView.OnScrollListener, View.OnClickListener, SkinAware {

    /** The message a tap on a room sends to the page, with the room. */
    public static final int MSG_ENTER_ROOM = 10109;
    /** The rooms a page of the room lists holds. */
    private static final int DEFAULT_PAGE_SIZE = 80;

    protected PullToRefreshListView pullListView;
    /** The list's footer: its progress image (g2k) and its text (g2l). */
    protected View footerView;
    protected ClassifyRoomAdapter adapter;
    protected ClassifyGridAdapter rowAdapter;
    /** The rooms loaded so far, in list order. */
    protected final List<Room> dataList = new ArrayList<>();
    /** The rooms whose streams were asked for since the list was last reset. */
    protected final Set<Integer> requestedStreamIds = new HashSet<>();
    protected PagingCallback loadCallback;
    /** The last page was full, so a next page may follow. */
    protected boolean loadMoreEnabled;
    /** The list reached its end while a page was loading: the next page follows that one. */
    protected boolean loadMorePending;
    /** A touch scroll is on: a periodic reload's answer is left until the list is idle again. */
    protected boolean reloadDeferred;
    /** The interval of the periodic reload (ms). */
    protected long reloadDelay = SystemConfig.getListAutoRefreshInterval();
    /** The page shows the category with its own refresh interval (24). */
    protected boolean isSpecialCategory;
    /** The page was opened from outside the live home (its "IS_FROM_OUT" argument). */
    protected boolean isSpecialSource;
    /** The page's pager shows it. */
    protected boolean userVisible;

    private Handler uiHandler;
    private View pageView;
    private View stateView;
    private ImageView stateIcon;
    private TextView stateText;
    private TextView stateButton;
    private int currentPage;
    private boolean requesting;
    private long loadedTime;

    /** The page's request for its rooms, which the live room entered from the list pages through; null for none. */
    protected MediaRequest createStreamProvider() {
        return null;
    }

    /** How the list asks the page for its pages. */
    protected abstract PagingCallback createLoadCallback();

    /** The rooms a page of the list holds. */
    protected int getPageSize() {
        return DEFAULT_PAGE_SIZE;
    }

    /** The list's title, as the exposure reports name it. */
    protected String getTitle() {
        return "";
    }

    /** The list page type of the reports: "kgspld" when opened from outside the live home. */
    protected String getSourceTag() {
        return isSpecialSource ? "kgspld" : "kgkan";
    }

    /** The page's category id as text; "" for none. */
    public String getTypeId() {
        return "";
    }

    /** The page's sub-category; 0 for none. */
    public int getSubTypeId() {
        return 0;
    }

    public String getSubTypeIdString() {
        return getSubTypeId() > 0 ? String.valueOf(getSubTypeId()) : "";
    }

    /** The page's name in the statistics. */
    public String getPageName() {
        return getTitle();
    }

    /** The extra that the page's UMS events carry: its page name. */
    protected String getUmsExtra() {
        return getPageName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        isSpecialSource = args != null && args.getBoolean("IS_FROM_OUT", false);
        fromOut = isSpecialSource;
        uiHandler = new UiHandler(this);
    }

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        onPageAttached();
    }

    /** The page was attached to its activity. */
    public void onPageAttached() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageView = inflater.inflate(R.layout.kan_classify_base, container, false);
        return pageView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initBaseViews();
        loadCallback = createLoadCallback();
        onPrepare();
    }

    /**
     * Switches the title bar on (as every page's base views do) unless the page already has it,
     * then finds the list and the state view in the page's view and sets the list up.
     */
    protected void initBaseViews() {
        if (getTitleDelegate() == null) {
            super.initBaseViews();
        }
        if (pageView == null || pullListView != null) {
            return;
        }
        pullListView = (PullToRefreshListView) pageView.findViewById(R.id.kan_classify_list);
        stateView = pageView.findViewById(R.id.fxe);
        stateIcon = (ImageView) pageView.findViewById(R.id.kan_classify_state_icon);
        stateText = (TextView) pageView.findViewById(R.id.kan_classify_state_text);
        stateButton = (TextView) pageView.findViewById(R.id.fxb);
        stateView.setOnClickListener(this);
        stateButton.setOnClickListener(this);
        setupListView();
    }

    /** The list's footer, adapters and listeners; once. */
    protected void setupListView() {
        if (adapter != null) {
            return;
        }
        ListView listView = pullListView.getRefreshableView();
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.kan_classify_footer, listView, false);
        footerView.setVisibility(View.GONE);
        footerView.findViewById(R.id.g2j).setOnClickListener(this);
        listView.addFooterView(footerView);
        adapter = new ClassifyRoomAdapter(getContext());
        adapter.setOnRoomClickListener(new ClassifyRoomAdapter.OnRoomClickListener() {
            @Override
            public void onRoomClick(Room room, int position) {
                enterRoom(room, position);
            }
        });
        rowAdapter = new ClassifyGridAdapter(getContext(), adapter);
        listView.setAdapter(rowAdapter);
        listView.setOnScrollListener(this);
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                requestData();
            }
        });
    }

    /** Called once the page's views are made, before it loads. */
    protected void onPrepare() {
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    /** Handles a message of the page's loader; false leaves it to onHandleMessage. */
    protected boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * A message that handleMessage left: a page of the red-packet square (321) goes to the list as
     * a page of rooms; its failure (322) ends the load and shows the failed state on an empty list.
     */
    protected void onHandleMessage(Message msg) {
        if (msg.what == 321 && msg.obj instanceof SRoomRedSquareList) {
            SRoomRedSquareList page = (SRoomRedSquareList) msg.obj;
            List<Room> rooms = new ArrayList<>();
            if (page.getList() != null) {
                for (RoomInfo info : page.getList()) {
                    rooms.add(toRoom(info));
                }
            }
            onRoomsLoaded(rooms, page.hasNextPage());
        } else if (msg.what == 322) {
            if (currentPage > 1) {
                currentPage--;
            }
            onRefreshComplete();
            showEmptyOrError(dataList.isEmpty(), dataList.isEmpty(), this);
        }
    }

    /** A room of the nearby and red-packet lists as a room cell of the classify lists. */
    private static Room toRoom(RoomInfo info) {
        Room room = new Room(info.status, info.userId, info.kugouId, info.roomId, info.views, info.imgPath,
                info.nickName, info.songName, false, false, 0, 0, 0, info.cityName, null, 0,
                info.lastOnlineTime * 1000, info.activityPic, info.distance, 0, info.liveRecent,
                info.isOfficialSinger, info.singerExt, null, info.guideFlowRedPacket, info.guideFlowRedPacketV2);
        room.isPk = info.isPk;
        room.setLabel(info.label);
        room.setTags(info.tags);
        return room;
    }

    /** The tag the page's events carry; null for none. */
    public String getEventTag() {
        return null;
    }

    private static class UiHandler extends Handler {
        private final WeakReference<BaseClassifyFragment> page;

        UiHandler(BaseClassifyFragment page) {
            super(Looper.getMainLooper());
            this.page = new WeakReference<>(page);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseClassifyFragment fragment = page.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            if (!fragment.handleMessage(msg)) {
                fragment.onHandleMessage(msg);
            }
        }
    }

    /** Shows the loading state when the list has nothing yet, before a load. */
    protected void refreshData() {
        if (dataList.isEmpty()) {
            setCustomViewWithoutEvent(null, getLoadingHint(), null, null, null, false, true);
        }
    }

    /** The loading state's text. */
    protected String getLoadingHint() {
        return getString(R.string.kan_classify_loading);
    }

    /** The empty state's text. */
    protected String getEmptyHint() {
        return getString(R.string.kan_classify_empty);
    }

    /** Loads the first page. */
    protected void requestData() {
        currentPage = 1;
        requesting = true;
        loadMorePending = false;
        if (loadCallback != null) {
            loadCallback.loadFirstPage();
        }
    }

    /** Loads the page after the last one loaded. */
    public void loadNextPage() {
        if (loadCallback == null) {
            return;
        }
        if (requesting) {
            onLoadSkipped();
            return;
        }
        requesting = true;
        currentPage++;
        loadCallback.loadPage(currentPage);
    }

    /** A next page was asked for while one was loading, and was left. */
    protected void onLoadSkipped() {
    }

    /** Whether the list loads its next page when it is scrolled to its end. */
    protected boolean canLoadMore() {
        return true;
    }

    /** The periodic reload: the first page again. */
    protected void reloadData() {
        requestData();
    }

    /** A page is being loaded. */
    public boolean isLoading() {
        return requesting;
    }

    /** Forgets the pages loaded, as for a new category. */
    protected void resetListState() {
        currentPage = 0;
        loadMoreEnabled = false;
        loadMorePending = false;
        reloadDeferred = false;
        requestedStreamIds.clear();
        setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    /**
     * A page of rooms came: the first page replaces the list, a later one is added to it. cacheKey
     * names the list the page belongs to.
     */
    protected void onRoomListLoaded(String cacheKey, com.zaltatro.android.app.fanxing.classify.entity.SGroupRoomList list) {
        List<Room> rooms = list == null || list.getRoomInfoList() == null ? new ArrayList<Room>() : list.getRoomInfoList();
        onRoomsLoaded(rooms, rooms.size() >= getPageSize());
    }

    /** A page of rooms came; hasMore tells whether a next page may follow. */
    protected void onRoomsLoaded(List<Room> rooms, boolean hasMore) {
        onRefreshComplete();
        if (currentPage <= 1) {
            dataList.clear();
        }
        dataList.addAll(rooms);
        loadedTime = SystemClock.elapsedRealtime();
        loadMoreEnabled = hasMore;
        refreshAdapters();
        showEmptyOrError(dataList.isEmpty(), false, this);
        onPageLoaded(loadMoreEnabled);
        onDelayedLoad();
        if (loadMorePending) {
            loadMorePending = false;
            if (loadMoreEnabled && canLoadMore()) {
                loadNextPage();
            }
        }
    }

    /** Shows the loaded rooms. */
    protected void refreshAdapters() {
        adapter.setRoomList(dataList);
        adapter.notifyDataSetChanged();
    }

    /** A page was shown; hasMore tells whether a next one may follow. */
    protected void onPageLoaded(boolean hasMore) {
        if (hasMore) {
            showLoadingFooter();
        } else {
            showEndFooter();
        }
    }

    /** Called after a page of rooms was shown. */
    protected void onDelayedLoad() {
    }

    /** The load is over: the pull header closes. */
    protected void onRefreshComplete() {
        requesting = false;
        if (pullListView != null) {
            pullListView.onRefreshComplete();
        }
    }

    /** The rooms were loaded less than the reload interval ago. */
    protected boolean isDataValid() {
        return !dataList.isEmpty() && SystemClock.elapsedRealtime() - loadedTime < reloadDelay;
    }

    /** The ids of the rooms from index start to index end of the list (both in), as far as it goes. */
    protected List<Integer> getRoomIdsInRange(int start, int end) {
        List<Integer> ids = new ArrayList<>();
        for (int i = Math.max(0, start); i <= end && i < dataList.size(); i++) {
            ids.add(dataList.get(i).getRoomId());
        }
        return ids;
    }

    /** The rooms on screen now. */
    protected List<Room> getVisibleRooms() {
        if (pullListView == null || rowAdapter == null) {
            return new ArrayList<>();
        }
        ListView listView = pullListView.getRefreshableView();
        int first = Math.max(0, listView.getFirstVisiblePosition() - listView.getHeaderViewsCount());
        int last = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
        int columns = rowAdapter.getColumnCount();
        List<Room> rooms = new ArrayList<>();
        for (int i = first * columns; i < (last + 1) * columns && i < dataList.size(); i++) {
            rooms.add(dataList.get(i));
        }
        return rooms;
    }

    /** Asks for the streams of the rooms on screen; each page does it in its own way. */
    public void requestVisibleStreams() {
    }

    public void setRefreshMode(PullToRefreshBase.Mode mode) {
        if (pullListView != null) {
            pullListView.setMode(mode);
        }
    }

    /** The footer shows the next page loading. */
    protected void showLoadingFooter() {
        if (footerView == null) {
            return;
        }
        footerView.setVisibility(View.VISIBLE);
        footerView.findViewById(R.id.g2k).setVisibility(View.VISIBLE);
        ((TextView) footerView.findViewById(R.id.g2l)).setText(R.string.kan_classify_loading);
    }

    /** The footer shows the list's end; the page sets its text. */
    protected void showEndFooter() {
        if (footerView == null) {
            return;
        }
        footerView.setVisibility(View.VISIBLE);
        footerView.findViewById(R.id.g2k).setVisibility(View.GONE);
    }

    protected void hideFooter() {
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
    }

    /** Shows the empty state (noData) or the list. */
    protected void updateEmptyView(boolean noData) {
        if (noData) {
            setCustomViewWithoutEvent(null, getEmptyHint(), null, null, null, false, false);
        } else {
            showEmptyOrError(false, false, this);
        }
    }

    /** The text of the state view. */
    protected TextView getEmptyTextView() {
        return stateText;
    }

    public PullToRefreshListView getPullToRefreshView() {
        return pullListView;
    }

    /** The view that shows the loading, empty and failed states. */
    protected View getEmptyErrorView() {
        return stateView;
    }

    protected View getListContainerView() {
        return pullListView;
    }

    protected View getPageView() {
        return pageView;
    }

    /** Shows the empty or the failed state, or the list when it is neither. */
    public void showEmptyOrError(boolean isEmpty, boolean isError, AbsFrameworkFragment fragment) {
        if (isError) {
            setCustomViewWithoutEvent(null, getString(R.string.kan_classify_failed), null,
                    getString(R.string.kan_classify_retry), null, true, false);
        } else if (isEmpty) {
            updateEmptyView(true);
        } else if (stateView != null) {
            stateView.setVisibility(View.GONE);
            pullListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the state view in place of the list: an icon, a message and, below it, a second line;
     * a button with its text (a tap on it retries unless a listener is given) when showButton; and
     * a turning progress image instead of the icon when showProgress.
     */
    protected void setCustomViewWithoutEvent(Drawable icon, CharSequence message, CharSequence subMessage,
            CharSequence buttonText, View.OnClickListener buttonListener, boolean showButton, boolean showProgress) {
        if (stateView == null) {
            return;
        }
        pullListView.setVisibility(dataList.isEmpty() ? View.GONE : View.VISIBLE);
        stateView.setVisibility(View.VISIBLE);
        if (showProgress) {
            stateIcon.setImageResource(R.drawable.kan_classify_progress);
        } else if (icon != null) {
            stateIcon.setImageDrawable(icon);
        } else {
            stateIcon.setImageResource(R.drawable.kan_classify_state);
        }
        StringBuilder text = new StringBuilder(message == null ? "" : message);
        if (!TextUtils.isEmpty(subMessage)) {
            text.append('\n').append(subMessage);
        }
        stateText.setText(text);
        stateButton.setVisibility(showButton ? View.VISIBLE : View.GONE);
        if (buttonText != null) {
            stateButton.setText(buttonText);
        }
        stateButton.setOnClickListener(buttonListener != null ? buttonListener : this);
    }

    /** A tap on the state view, its button or the footer reloads the list. */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fxe || id == R.id.fxb || id == R.id.g2j) {
            refreshData();
            requestData();
        }
    }

    /** Opens the live room of the tapped room, under the page's category, and tells the page. */
    protected void enterRoom(Room room, int position) {
        int category = getSubTypeId();
        if (category <= 0 && !TextUtils.isEmpty(getTypeId()) && TextUtils.isDigitsOnly(getTypeId())) {
            category = Integer.parseInt(getTypeId());
        }
        LiveRoomEnterBuilder.obtain()
                .setSource(Source.KAN_CLASS)
                .setKugouId(room.kugouId)
                .setRoomIdFromInt(room.getRoomId())
                .setImgPath(room.getImgPath())
                .setCategory(category, getSourceTag())
                .setListLocation(position)
                .enter(getActivity());
        uiHandler.obtainMessage(MSG_ENTER_ROOM, room).sendToTarget();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /** The list came to rest: at its end, the next page is loaded (or follows the page loading now). */
    protected void onScrollIdle() {
        if (pullListView == null) {
            return;
        }
        ListView listView = pullListView.getRefreshableView();
        if (listView.getLastVisiblePosition() < listView.getCount() - 1 || !loadMoreEnabled || !canLoadMore()) {
            return;
        }
        if (requesting) {
            loadMorePending = true;
        } else {
            showLoadingFooter();
            loadNextPage();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (userVisible != isVisibleToUser) {
            userVisible = isVisibleToUser;
            onUserVisible(isVisibleToUser);
        }
    }

    /** The page's pager showed (true) or left (false) the page. */
    protected void onUserVisible(boolean visible) {
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        onFragmentVisible(true);
        if (getActivity() instanceof FrameworkActivity) {
            onPageStateChanged(((FrameworkActivity) getActivity()).getCurrentPageState());
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        onFragmentVisible(false);
    }

    /** The frame showed (true) or covered (false) the page. */
    public void onFragmentVisible(boolean isVisible) {
    }

    /** The frame's page state when the page came back (FrameworkActivity.getCurrentPageState). */
    public void onPageStateChanged(int state) {
    }

    @Override
    public void onPause() {
        super.onPause();
        onPageStop();
    }

    /** The page stopped showing. */
    protected void onPageStop() {
    }

    /** The app's main tab changed: the list hears it as its empty state (98, the live tab, keeps it). */
    @Override
    public void onMainTabChanged(int tab) {
        super.onMainTabChanged(tab);
        onEmptyState(tab);
    }

    /** The app's main tab became status; off the live tab (98) a list that is not loading may drop its rooms. */
    public void onEmptyState(int status) {
    }

    @Override
    public void refreshIfAlive() {
        super.refreshIfAlive();
        onPageReselected();
        reloadIfVisible();
    }

    /** The page's tab was tapped again. */
    public void onPageReselected() {
    }

    /** Reloads the list when the page shows. */
    public void reloadIfVisible() {
    }

    @Override
    public void updateSkin() {
        onSkinRefresh();
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        notifyDataSetChanged(rowAdapter);
    }

    /** The skin changed: the rows are drawn again. */
    public void onSkinRefresh() {
        notifyDataSetChanged(rowAdapter);
    }

    protected void notifyDataSetChanged(BaseAdapter listAdapter) {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }
}
