/*
 * Shows the signed-in user's own works, their favorite works and a recommended list in one
 * three-column grid, and loads each section through its own protocol request. Lifecycle hooks, tab
 * refreshes and EventBus events all lead into loadMyOpus, loadFavorites and loadRecOpus. The first
 * two keep a page counter, a loading flag and a has-more flag each, so paging requests for one
 * section never overlap. The first page of works and of favorites shows three items and holds the
 * rest in a pending list, which the first view-more tap appends before any further page is
 * fetched. Each section sets its own failure flag, and checkLoadError shows the error page only
 * when all three are set; EventBus registration in onActivityCreated is paired with unregistering
 * in onDestroyView.
 */
package com.zaltatro.android.app.navigation.minetab;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.NavigationFragment;
import com.zaltatro.android.app.tabting.ScrollableGridLayoutManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.dto.sing.opus.AddOrDelBookmarkResult;
import com.zaltatro.dto.sing.opus.OpusBaseInfo;
import com.zaltatro.dto.sing.opus.PBOpusInfo;
import com.zaltatro.dto.sing.opus.SGetOpusList_V2;
import com.zaltatro.dto.sing.opus.ZoneHomeOpusInfo;
import com.zaltatro.dto.sing.player.OpusFavoriteList;
import com.zaltatro.dto.sing.rank.LBSOpus;
import com.zaltatro.dto.sing.song.songs.RecOpusList;
import com.zaltatro.ktv.android.common.adapter.recycler.BaseRecyclerAdapter;
import com.zaltatro.ktv.android.common.dialog.CommonDialogs;
import com.zaltatro.ktv.android.common.helper.FragmentStartHelper;
import com.zaltatro.ktv.android.common.user.LoginGuard;
import com.zaltatro.ktv.android.common.widget.KtvEmptyView;
import com.zaltatro.ktv.android.model.IntHolder;
import com.zaltatro.ktv.android.model.KtvEvent;
import com.zaltatro.ktv.android.model.LongValue;
import com.zaltatro.ktv.android.main.mine.KtvMineListAdapter;
import com.zaltatro.ktv.android.main.entity.KtvMineListEntity;
import com.zaltatro.ktv.android.main.entity.KtvMineListTextEntity;
import com.zaltatro.ktv.android.main.mine2.StatisticsHelper;
import com.zaltatro.ktv.android.main.widget.KtvSkinableCornerButton;
import com.zaltatro.ktv.android.playopus.download.OpusDownloadHelper;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.opus.AddOrDelBookmarkProtocol;
import com.zaltatro.ktv.android.protocol.opus.GetOpusListProtocol;
import com.zaltatro.ktv.android.protocol.opus.MyOpusNumProtocol;
import com.zaltatro.ktv.android.protocol.player.OpusFavoriteListProtocol;
import com.zaltatro.ktv.android.protocol.rec.GetRecOpusProtocol;
import com.zaltatro.ktv.android.song.helper.SongHelper;
import com.zaltatro.ktv.android.zone.event.ZoneOpusDeleteEvent;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.ktv.framework.common.sign.PreferenceUtil;
import com.zaltatro.ktv.level.EmptyCallback;
import com.zaltatro.ktv.level.GlobalPlayDelegate;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;
import com.zaltatro.ktv.statistics.EventTracker;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.functions.Action1;

/**
 * Subclass of MineTabBaseFragment that overrides its tab hooks (onTabRefresh, scrollToTop,
 * getScrollableView, getTabType) and fills the grid from three independent requests.
 */
@FragmentId(id = 538378596)
public class MineKtvOpusListTabFragment extends MineTabBaseFragment {

    /**
     * Passed as fromType when a favorite is opened in the player; INTEREST_PLAY_SOURCE_ID is
     * passed for a recommended work instead.
     */
    private static final int PLAY_SOURCE_ID = 21;
    private static final int INTEREST_PLAY_SOURCE_ID = 22;
    /**
     * Values carried by IntHolder events: deleteOpus posts MY_OPUS_REFRESH and cancelBookmark
     * posts FAV_OPUS_REFRESH, and this fragment's own IntHolder handler reloads the matching
     * section from page 1.
     */
    private static final int MY_OPUS_REFRESH = 0;
    private static final int FAV_OPUS_REFRESH = 1;
    /**
     * Page size for the works request; the favorites request passes its own literal 10.
     */
    private static final int MY_OPUS_PAGE_SIZE = 10;
    /**
     * fromType used when one of the user's own works is opened.
     */
    private static final int PLAY_MY_OPUS_FROM_TYPE = 20;

    private RecyclerView recyclerView;
    private KtvSkinableCornerButton loginButton;
    /**
     * Holds every section; it is created in initViews, so code that runs before onActivityCreated
     * sees it as null, which is why several methods check it.
     */
    private KtvMineListAdapter adapter;
    private KtvEmptyView emptyView;

    //我的作品
    private int myOpusPage = 1;
    /**
     * Set while a works request is in flight so that loadMyOpus drops further calls; both
     * callbacks clear it.
     */
    private boolean myOpusLoading = false;
    /**
     * Turns false on an empty page, or once the adapter holds at least myOpusCount works.
     */
    private boolean myOpusHasMore = true;
    /**
     * Total number of works reported by the server; onMyOpusLoaded compares it with the adapter's
     * item count to decide whether to keep paging.
     */
    private int myOpusCount;
    private int favOpusCount;
    /**
     * Holds the login button; it is shown only by showLoggedOutState for a guest, and every other
     * state hides it.
     */
    private View containerView;

    //收藏
    private int favPage = 1;
    /**
     * Favorites counterpart of myOpusLoading, cleared in both callbacks of loadFavorites.
     */
    private boolean favLoading = false;
    private boolean favHasMore = true;
    /**
     * Set asynchronously once the module observable emits; it stays null until then, and
     * deleteOpus checks for that.
     */
    private GlobalPlayDelegate playDelegate;

    /**
     * playOpus hands works to this helper, onAutoLoginChanged passes it the result Intent, and
     * onDestroyView releases it.
     */
    private OpusDownloadHelper downloadHelper;
    /**
     * Copy of the valid user id, taken in onViewCreated and read again on logout and tab refresh.
     * The guest checks in onActivityCreated, showLoggedOutState and the retry click read this
     * copy, while the loaders read UserPrefs directly.
     */
    private long userId;
    /**
     * Null until the module observable emits; shareOpus refuses to share while it is null, through
     * checkModuleReady.
     */
    private KtvDialogFactory dialogFactory;

    /**
     * Failure flags pooled by checkLoadError: recLoadFailed is set by the own-works request,
     * favLoadFailed by favorites and interestLoadFailed by recommendations, and each is cleared
     * when its own section succeeds.
     */
    private boolean recLoadFailed;
    private boolean favLoadFailed;
    private boolean interestLoadFailed;
    /**
     * Collects the works and favorites as they load so that shareOpus can ask whether a song is
     * blocked; it is cleared on reloadAll and on onDestroyView.
     */
    private SongHelper songHelper;
    /**
     * Items after the first three of page 1, waiting for the first view-more tap. They are subList
     * views of the response list, not copies.
     */
    private List<ZoneHomeOpusInfo> pendingMyOpus = new ArrayList<>();
    private List<LBSOpus> pendingFavOpus = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bpj, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads the user id and creates both helpers here, because onActivityCreated runs afterwards
     * and depends on all three.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userId = UserPrefs.getValidUserId();
        // The module arrives through an observable, so dialogFactory and playDelegate are filled
        // later. If the observable reports an error to EmptyCallback, both stay null.
        KtvModuleManager.observeModule("DynamicOpusUserActionUnit#init").subscribe(new Action1() {
            @Override
            public void call(Object module) {
                dialogFactory = (KtvDialogFactory) module;
                playDelegate = dialogFactory.getGlobalPlayDelegate(getActivity());
            }
        }, new EmptyCallback());
        downloadHelper = new OpusDownloadHelper(this);
        songHelper = new SongHelper(getContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // From here on, the onEventMainThread handlers can run at any time until onDestroyView
        // unregisters.
        EventBus.getDefault().register(this);
        initViews();
        // With network ready and a signed-in user, all three sections load. A guest still gets the
        // recommendations unless they were closed today. Without network, the logged-out or error
        // state is shown instead.
        if (DisplayUtil.isNetworkAvailable(getActivity()) && UserPrefs.isNetworkReady()) {
            if (userId > 0) {
                reloadAll();
            } else {
                // Guest path: only recommendations are requested, since loadMyOpus and
                // loadFavorites return early for a user id that isn't positive.
                adapter.setLoading(true);
                showContent();
                if (!isRecClosedToday()) {
                    loadRecOpus(1);
                }
            }
        } else {
            showLoggedOutState();
        }
    }

    @Override
    protected void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onAutoLoginChanged(boolean isLogin, Intent data) {
        super.onAutoLoginChanged(isLogin, data);
        // On logout, every section is emptied and reloaded with the new id. If that id is not
        // positive, the works and favorites loaders return at once and only the recommendations
        // are fetched again.
        if (!isLogin && isAlive()) {
            if (adapter != null) {
                adapter.clearList();
                adapter.clearItems();
                adapter.setLoading(false);
            }
            userId = UserPrefs.getValidUserId();
            reloadAll();
        }
        // The result Intent reaches the download helper whether or not the login state changed.
        if (downloadHelper != null) {
            downloadHelper.dismissDialogOnResult(data);
        }
    }


    @Override
    public void onTabRefresh() {
        super.onTabRefresh();
        if (!isAlive()) {
            return;
        }
        // userId is read again here. My works and favorites restart from page 1 along with the
        // recommendation list.
        userId = UserPrefs.getValidUserId();
        myOpusPage = 1;
        favPage = 1;
        myOpusHasMore = true;
        favHasMore = true;
        // The adapter is emptied and shown with its loading flag before any request starts, so
        // page 1 of each section replaces the old rows.
        if (adapter != null) {
            adapter.clearList();
            adapter.clearItems();
            adapter.setLoading(true);
            showContent();
        }
        // Without network nothing is requested, and the cleared list stays on screen with its
        // loading flag.
        if (DisplayUtil.isNetworkAvailable(getActivity())) {
            loadMyOpus();
            loadFavorites();
        }
        if (!isRecClosedToday() && DisplayUtil.isNetworkAvailable(getActivity())) {
            loadRecOpus(1);
        }
    }

    /**
     * Handles the refresh requests posted after a delete or a cancelled bookmark; any other value
     * is ignored. Resetting the page and has-more flags lets the loader pass its guards, but a
     * request that is already in flight still makes it return early.
     */
    public void onEventMainThread(IntHolder intHolder) {
        if (intHolder == null || !isAlive()) {
            return;
        }
        if (intHolder.value == MY_OPUS_REFRESH) {
            myOpusPage = 1;
            myOpusHasMore = true;
            loadMyOpus();
        } else if (intHolder.value == FAV_OPUS_REFRESH) {
            favPage = 1;
            favHasMore = true;
            loadFavorites();
        }
    }

    /**
     * Sets the visibility of the interest section from the event's enabled flag and fetches
     * recommendations again unless they were closed today. Events that arrive before initViews has
     * created the adapter are ignored.
     */
    public void onEventMainThread(KtvEvent event) {
        if (event != null && adapter != null) {
            adapter.setInterestWorksVisible(event.isEnabled());
            if (!isRecClosedToday()) {
                loadRecOpus(1);
            }
        }
    }

    /**
     * A positive id opens the dialog that offers to drop a favorite whose work was deleted; zero
     * or a negative id is ignored.
     */
    public void onEventMainThread(LongValue value) {
        if (value != null && value.value > 0) {
            showDeletedOpusDialog(value.value);
        }
    }

    /**
     * Resets the paging state of both sections, shows the loading view, clears the song helper and
     * starts the requests. The recommendation request is skipped when the recommendations were
     * closed today.
     */
    private void reloadAll() {
        myOpusPage = 1;
        favPage = 1;
        myOpusHasMore = true;
        favHasMore = true;

        EmptyView_showLoadingHolder();
        KtvSongHelperHolder();

        loadMyOpus();
        loadFavorites();
        if (!isRecClosedToday()) {
            loadRecOpus(1);
        }
    }

    private void EmptyView_showLoadingHolder() {
        if (emptyView != null){
            emptyView.showLoading();
        }
    }

    private void KtvSongHelperHolder() {
        if (songHelper != null){
            songHelper.clear();
        }
    }

    /**
     * Builds the three-column grid and, when the parent is a NavigationFragment, links it to the
     * parent's scroll layout. It also wires the adapter and the click listener, and leaves both
     * the list and the login container hidden.
     */
    private void initViews() {

        final ScrollableGridLayoutManager layoutManager = new ScrollableGridLayoutManager(getContext(), 3);
        if (getParentFragment() instanceof NavigationFragment){
            MineTabScrollHelper scrollHelper = ((NavigationFragment) getParentFragment()).getMineTabDelegate();
            layoutManager.setKtvScrollableLayout(scrollHelper.getScrollLayout());
            scrollHelper.getScrollLayout().scrollBy(0, 0);
        }

        emptyView = (KtvEmptyView) findViewById(R.id.f2y);
        recyclerView = (RecyclerView) findViewById(R.id.kc4);
        containerView = findViewById(R.id.kc5);
        loginButton = (KtvSkinableCornerButton) containerView.findViewById(R.id.kg8);
        adapter = new KtvMineListAdapter(getContext());

        emptyView.setCustomTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // items of view type 7 share a row, all others span the full width
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With a span count of 3, six type-7 items in a row fill two grid rows of three
                // each, while every other item takes a row of its own.
                return adapter.getItemViewType(position) != 7 ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);
        // Both stay hidden until showContent, checkLoadError or showLoggedOutState chooses what to
        // show.
        recyclerView.setVisibility(View.INVISIBLE);
        containerView.setVisibility(View.GONE);

        setListeners();
    }

    private void setListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Click tracking is wrapped so that any Throwable it throws cannot stop the login
                // from starting.
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                LoginGuard.startLogin(getContext());
            }
        });

        emptyView.setErrorViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                // A retry tap does nothing for a guest. For a signed-in user it reloads everything
                // once the network checks pass.
                if (userId <= 0) {
                    return;
                }
                if (checkNetworkAndLogin()) {
                    reloadAll();
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Exposure is reported only when scrolling settles with getCurrentScrollY at or
                // past getMaxScrollY.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (getMaxScrollY() <= getCurrentScrollY()) {
                        reportExpose();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        adapter.setOpusMenuListener(new KtvMineListAdapter.OpusMenuListener() {
            @Override
            public void onMenuItemClick(MenuItem item, View anchorView, OpusBaseInfo opusInfo) {
                // A menu action needs a non-null work and passing network checks. The item id then
                // picks delete, play, share or cancel favorite, and any other id does nothing.
                if (opusInfo == null) {
                    return;
                }
                if (!checkNetworkAndLogin()) {
                    return;
                }
                switch (item.getItemId()) {
                    case R.id.cz3:
                        showDeleteOpusDialog(opusInfo);
                        break;
                    case R.id.cz4:
                        playOpus(opusInfo);
                        break;
                    case R.id.czr:
                        shareOpus(opusInfo);
                        break;
                    case R.id.czz:
                        showCancelFavDialog(opusInfo.getOpusId());
                        break;
                }
            }
        });
    }

    /**
     * Checks two network conditions and no login state. When the network is unavailable it shows a
     * toast, when the network is not ready it shows the network error, and in either case it
     * returns false.
     */
    private boolean checkNetworkAndLogin() {
        if (!DisplayUtil.isNetworkAvailable(getContext())) {
            ToastUtils.showToast(getContext(), getResources().getString(R.string.c2a));
            return false;
        }
        if (!UserPrefs.isNetworkReady()) {
            DisplayUtils.showNetworkError(getContext());
            return false;
        }
        return true;
    }

    /**
     * Playing only hands the work to the download helper; nothing in this method opens a player.
     */
    public void playOpus(OpusBaseInfo opusInfo) {
        if (downloadHelper != null) {
            downloadHelper.setOpusInfo(opusInfo);
        }
    }

    /**
     * Used for a favorite whose work is gone. Confirming runs the network checks first and then
     * removes the bookmark.
     */
    private void showDeletedOpusDialog(final long opusId) {
        CommonDialogs.showConfirmDialog(getActivity(), "该作品已被作者删除，是否将该作品从收藏列表中删除？",
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!checkNetworkAndLogin()) {
                    return;
                }
                cancelBookmark(opusId);
            }
        });
    }

    /**
     * Confirming cancels the bookmark straight away, with no network check of its own. Its only
     * caller, the menu listener, has already run that check.
     */
    private void showCancelFavDialog(final long opusId) {
        CommonDialogs.showDialog(getActivity(), "确定取消收藏这首作品？",
                "确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelBookmark(opusId);
                        dialog.dismiss();
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    private void cancelBookmark(long opusId) {
        // Uses the current id from UserPrefs. Result 1 shows success and posts FAV_OPUS_REFRESH,
        // so favorites reload from page 1 through this fragment's IntHolder handler. Result 0 asks
        // the user to retry, result 2 reports too many attempts, and any other result shows
        // nothing.
        new AddOrDelBookmarkProtocol(getActivity()).request(UserPrefs.getValidUserId(), opusId, new AddOrDelBookmarkProtocol.AddOrDelBookmarkCallback() {
            @Override
            public void onSuccess(AddOrDelBookmarkResult o) {
                if (o == null || !isAlive()) {
                    return;
                }
                int result = o.getResult();
                if (result == 1) {
                    ToastUtils.showShortToast(getActivity(), "取消收藏成功");
                    EventBus.getDefault().post(new IntHolder(FAV_OPUS_REFRESH));
                } else if (result == 0) {
                    ToastUtils.showShortToast(getActivity(), "取消收藏失败，请重试。");
                } else if (result == 2) {
                    ToastUtils.showShortToast(getActivity(), "操作太频繁了哦");
                }
            }

            @Override
            public void onFail(int resultCode, String allDesc, ProtocolError error) {
                if (!isAlive()) {
                    return;
                }
                ToastUtils.showShortToast(getActivity(), "取消收藏失败，请重试。");
            }
        });
    }

    /**
     * Needs both the work and its player, because the player id is part of the start call;
     * otherwise the tap is dropped.
     */
    private void startOpusDetail(OpusBaseInfo opusInfo, int fromType) {
        if (opusInfo == null || opusInfo.getPlayer() == null) {
            return;
        }
        FragmentStartHelper.startPlayOpusWithFromType(opusInfo.getOpusId(), opusInfo.getOpusName(), opusInfo.getPlayer().getPlayerId(), opusInfo.getOpusHash(), fromType);
    }

    /**
     * Dispatches by entity type. Type 8 is a view-more row whose textType selects own works (1),
     * favorites (2) or a jump to the discover page (3). Types 2, 3 and 7 open a work from own
     * works, favorites or recommendations.
     */
    private BaseRecyclerAdapter.OnItemClickListener itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
            if (!checkNetworkAndLogin()) {
                return;
            }
            // Positions outside 0 to getItemCount() - 1 are dropped before getItemAt is called.
            if (position < 0 || position >= adapter.getItemCount()) {
                return;
            }
            KtvMineListEntity mineListEntity = adapter.getItemAt(position);
            if (mineListEntity == null || mineListEntity.entityObj == null) {
                return;
            }
            if (mineListEntity.type == 8) {
                KtvMineListTextEntity textEntity = (KtvMineListTextEntity) mineListEntity.entityObj;
                if (textEntity.textType == 1) {
                    EventTracker.onEvent(getActivity(), "ktv_kugoux_myworks_viewmore_click");
                    StatisticsHelper.reportEvent("K歌", "我的K歌作品查看更多");
                    if (adapter != null) {
                        // The row switches to its loading text before any fetch. If a later page
                        // fails, onMyOpusLoadFailed puts back the view-more text.
                        textEntity.content = "加载中...";
                        textEntity.isLoading = true;
                        adapter.updateMoreView(mineListEntity);
                    }
                    // With nothing pending, the next server page is fetched. Otherwise the
                    // held-back items are appended, but only while myOpusPage is 2, which means
                    // only page 1 has loaded so far.
                    if (CollectionUtils.isEmpty(pendingMyOpus)) {
                        loadMyOpus();
                    } else {
                        // the rest of the first page was held back when it arrived
                        if (myOpusPage == 2 && adapter != null) {
                            adapter.appendMyOpus(pendingMyOpus);
                            pendingMyOpus.clear();
                        }
                    }
                } else if (textEntity.textType == 2) {
                    EventTracker.onEvent(getActivity(), "ktv_kugoux_mycollections_viewmore_click");
                    StatisticsHelper.reportEvent("K歌", "我收藏作品查看更多");
                    if (adapter != null) {
                        textEntity.content = "加载中...";
                        textEntity.isLoading = true;
                        adapter.updateMoreView(mineListEntity);
                    }
                    // Same logic as the works row above: fetch the next page when nothing is
                    // pending, or else append the held-back favorites while favPage is 2.
                    if (CollectionUtils.isEmpty(pendingFavOpus)) {
                        loadFavorites();
                    } else {
                        if (favPage == 2 && adapter != null) {
                            adapter.appendFavOpus(pendingFavOpus);
                            pendingFavOpus.clear();
                        }
                    }
                } else if (textEntity.textType == 3) {
                    EventTracker.onEvent(getActivity(), "ktv_kugoux_interestworks_viewmore_click");
                    StatisticsHelper.reportEvent("K歌", "感兴趣的作品查看更多");
                    Bundle bundle = new Bundle();
                    // Opens the discover fragment with TAB_INDEX set to 1 in its bundle.
                    bundle.putInt("TAB_INDEX",1);
                    FragmentStartHelper.startFragment3("KtvDiscoverFragment", bundle);
                }
            } else if (mineListEntity.type == 2) {
                EventTracker.onEvent(getActivity(), "ktv_kugoux_myworks_item_click");
                StatisticsHelper.reportEvent("K歌", "我的K歌作品点击");
                ZoneHomeOpusInfo zoneHomeOpusInfo = (ZoneHomeOpusInfo) mineListEntity.entityObj;
                startOpusDetail(zoneHomeOpusInfo.getBaseInfo(), PLAY_MY_OPUS_FROM_TYPE);
            } else if (mineListEntity.type == 3) {
                EventTracker.onEvent(getActivity(), "ktv_kugoux_mycollections_item_click");
                StatisticsHelper.reportEvent("K歌", "我收藏作品点击");
                LBSOpus opus = (LBSOpus) mineListEntity.entityObj;
                if (opus.getPlayerBase() == null) {
                    return;
                }
                // A favorite with a delete status of 1 offers removal instead of playback.
                if (opus.getOpusDelStatus() == 1) {
                    showDeletedOpusDialog(opus.getOpusId());
                } else {
                    FragmentStartHelper.startPlayOpusWithFromType(opus.getOpusId(), opus.getOpusName(), opus.getPlayerBase().getPlayerId(), opus.getOpusHash(), PLAY_SOURCE_ID);
                }
            } else if (mineListEntity.type == 7) {
                EventTracker.onEvent(getActivity(), "ktv_kugoux_interestworks_item_click");
                StatisticsHelper.reportEvent("K歌", "感兴趣的作品点击");
                PBOpusInfo pb = (PBOpusInfo) mineListEntity.entityObj;
                startOpusDetail(pb.getBaseInfo(), INTEREST_PLAY_SOURCE_ID);
            }
        }

        @Override
        public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
            return false;
        }
    };

    /**
     * Compares the stored close time with the current time by calendar day, so closing the
     * recommendations hides them only until the date changes.
     */
    public boolean isRecClosedToday() {
        long closeTime = getRecCloseTime();
        long curTime = System.currentTimeMillis();
        if (DateUtils2.isSameDay(closeTime, curTime)) {
            return true;
        } else {
            return false;
        }
    }

    public long getRecCloseTime() {
        // The key includes the user id, so each account keeps its own close time; a missing key
        // reads as 0.
        return PreferenceUtil.getLong("key_mine_ktv_rec_opuslist_close_time" + UserPrefs.getValidUserId(), 0L);
    }


    public void loadMyOpus() {
        // Requests page myOpusPage with 10 items, but only for a signed-in user with no works
        // request in flight and more works to load; calls in any other state are dropped silently.
        if (UserPrefs.getValidUserId() > 0 && !myOpusLoading && myOpusHasMore) {
            myOpusLoading = true;
            new GetOpusListProtocol(getActivity()).request(UserPrefs.getValidUserId(),
                    myOpusPage, MY_OPUS_PAGE_SIZE, new GetOpusListProtocol.GetOpusListCallback() {
                        @Override
                        public void onSuccess(SGetOpusList_V2 data) {
                            if (isAlive()) {
                                onMyOpusLoaded(data);
                            }
                            // The loading flag is cleared even when the fragment is no longer
                            // alive, so a later reload is not blocked. A success also clears
                            // recLoadFailed, the flag that checkLoadError pools for this section.
                            myOpusLoading = false;
                            recLoadFailed = false;
                        }

                        @Override
                        public void onFail(int resultCode, String allDesc, ProtocolError error) {
                            if (isAlive()) {
                                onMyOpusLoadFailed(allDesc);
                            }
                            myOpusLoading = false;
                        }
                    });
        }
    }

    /**
     * Marks this section as failed for checkLoadError. Beyond page 1, it also shows the server
     * message and puts the view-more row back to its idle text, so the user can tap it again.
     */
    private void onMyOpusLoadFailed(String errMsg) {
        recLoadFailed = true;
        checkLoadError();
        if (myOpusPage > 1) {
            ToastUtils.showToast(getActivity(), errMsg);
            if (adapter != null) {
                KtvMineListEntity moreEntity = adapter.getMyMoreEntity();
                if (moreEntity != null) {
                    KtvMineListTextEntity textEntity = (KtvMineListTextEntity) moreEntity.entityObj;
                    textEntity.content = "查看更多";
                    textEntity.isLoading = false;
                    adapter.updateMoreView(moreEntity);
                }
            }
        }
    }

    private void onMyOpusLoaded(SGetOpusList_V2 data) {
        // Without an adapter, the response is treated as a failure.
        if (adapter == null) {
            recLoadFailed = true;
            checkLoadError();
            return;
        }
        showContent();

        // A missing or empty list ends paging; on page 1 it also shows the empty-works state.
        if (data == null || CollectionUtils.isEmpty(data.getOpusInfo())) {
            myOpusHasMore = false;
            if (myOpusPage == 1) {
                adapter.setMyOpusEmpty();
            }
            return;
        }
        // Example: a count of 25 with a first page of 10 shows 3 works, holds 7, and moves to page
        // 2. If the adapter then holds those 3 items, 3 < 25 keeps paging on.
        myOpusCount = data.getCount();
        List<ZoneHomeOpusInfo> opusInfos = data.getOpusInfo();
        if (songHelper != null){
            songHelper.addOpusList(opusInfos);
        }
        if (myOpusPage == 1) {
            EventTracker.onEvent(getActivity(), "ktv_kugoux_myworks_item_view");
            // only the first three are shown, the rest waits for "view more"
            if (opusInfos.size() > 3){
                pendingMyOpus = opusInfos.subList(3, opusInfos.size());
                opusInfos = opusInfos.subList(0, 3);
            }
            adapter.updateMyOpus(opusInfos, myOpusCount);
        } else {
            adapter.appendMyOpus(opusInfos);
        }
        myOpusPage++;
        // Paging stops when the adapter's item count reaches the server total, not when a page
        // comes back short.
        myOpusHasMore = adapter.getMyOpusItems().size() < myOpusCount;
    }

    private void loadFavorites() {
        // Same guards as loadMyOpus, with a literal page size of 10. On failure the favorites
        // section counts as failed, and beyond page 1 the view-more row is reset.
        if (UserPrefs.getValidUserId() > 0 && !favLoading && favHasMore) {
            favLoading = true;
            new OpusFavoriteListProtocol(getActivity()).loadFavoriteList(UserPrefs.getValidUserId(), 10,
                    favPage, new OpusFavoriteListProtocol.OpusFavoriteListCallback() {
                        @Override
                        public void onSuccess(OpusFavoriteList data) {
                            onFavoritesLoaded(data);
                            favLoading = false;
                        }


                        @Override
                        public void onFail(int resultCode, String allDesc, ProtocolError error) {
                            favLoading = false;
                            favLoadFailed = true;
                            checkLoadError();
                            if (favPage > 1) {
                                ToastUtils.showToast(getActivity(), allDesc);
                                if (adapter != null) {
                                    KtvMineListEntity moreEntity = adapter.getFavMoreEntity();
                                    if (moreEntity != null) {
                                        KtvMineListTextEntity textEntity = (KtvMineListTextEntity) moreEntity.entityObj;
                                        textEntity.content = "查看更多";
                                        textEntity.isLoading = false;
                                        adapter.updateMoreView(moreEntity);
                                    }
                                }
                            }

                        }

                    });
        }
    }

    private void onFavoritesLoaded(OpusFavoriteList obj) {
        // A null response or a missing adapter counts as a failure only on page 1; on later pages
        // the method simply returns.
        if (obj == null || adapter == null) {
            if (favPage == 1) {
                favLoadFailed = true;
                checkLoadError();
            }
            return;
        }
        List<LBSOpus> opusList = obj.getOpusFavList();
        // Example: a total of 12 with a first page of 10 shows 3 favorites, holds 7, and keeps
        // paging while the adapter holds fewer than 12.
        favOpusCount = obj.getFavOpusNum();
        if (CollectionUtils.isNotEmpty(opusList)) {
            if (songHelper != null){
                songHelper.addOpusList(opusList);
            }
            if (favPage == 1) {
                EventTracker.onEvent(getActivity(), "ktv_kugoux_mycollections_item_view");
                // only the first three are shown, the rest waits for "view more"
                if (opusList.size() > 3){
                    pendingFavOpus = opusList.subList(3, opusList.size());
                    opusList = opusList.subList(0, 3);
                }
                adapter.updateFavOpus(opusList, favOpusCount);
            } else {
                adapter.appendFavOpus(opusList);
            }
            favHasMore = adapter.getFavOpusItems().size() < favOpusCount;
            favPage++;
        } else {
            if (favPage == 1) {
                adapter.setFavEmpty();
            }
            favHasMore = false;
        }
        // The list is shown and the failure flag cleared in both the filled case and the empty
        // case.
        showContent();
        favLoadFailed = false;
    }

    private void loadRecOpus(int page) {
        // Fetches 6 recommended works for the given page, and every caller here passes page 1. An
        // empty result counts as a failure, just like a request error.
        new GetRecOpusProtocol(getActivity()).request(6, page, new GetRecOpusProtocol.GetRecOpusCallback() {
            @Override
            public void onSuccess(RecOpusList data) {
                if (data != null && CollectionUtils.isNotEmpty(data.getOpusList())) {
                    EventTracker.onEvent(getActivity(), "ktv_kugoux_interestworks_item_view");
                    // The response list is shuffled in place before the adapter receives it, so
                    // the order changes on each load.
                    Collections.shuffle(data.getOpusList());
                    adapter.updateRecOpus(data.getOpusList());
                    showContent();
                    interestLoadFailed = false;
                } else {
                    interestLoadFailed = true;
                    checkLoadError();
                }
            }

            @Override
            public void onFail(int resultCode, String allDesc, ProtocolError error) {
                interestLoadFailed = true;
                checkLoadError();
            }
        });
    }

    // the error page is shown only once all three sections have failed
    private void checkLoadError() {
        if (recLoadFailed && favLoadFailed && interestLoadFailed) {
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setErrorMessage("加载失败，轻触屏幕重试");
            emptyView.showError();
            // The flags reset right after the error is shown, so the error page appears once for
            // each round in which all three sections fail.
            recLoadFailed = false;
            favLoadFailed = false;
            interestLoadFailed = false;
        }
    }

    /**
     * Shows the list and hides both the empty view and the login container. Each loader calls it
     * on success, and so do the guest path and the refresh path.
     */
    private void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.hideAllView();
        containerView.setVisibility(View.GONE);
    }

    /**
     * Used when the network is not usable at start. A guest sees the login container, while a
     * signed-in user sees the load error without its error button.
     */
    private void showLoggedOutState() {
        recyclerView.setVisibility(View.INVISIBLE);
        if (userId <= 0) {
            emptyView.hideAllView();
            containerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.getErrorButton().setVisibility(View.GONE);
            emptyView.setErrorMessage("加载失败，轻触屏幕重试");
            emptyView.showError();
            containerView.setVisibility(View.GONE);
        }
    }

    /**
     * Confirming deletes the work with no network check of its own; the menu listener has already
     * run that check.
     */
    private void showDeleteOpusDialog(final OpusBaseInfo opusInfo) {
        CommonDialogs.showDialog(getActivity(), "确定删除这首作品？",
                "删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteOpus(opusInfo);
                        dialog.dismiss();
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    private void deleteOpus(final OpusBaseInfo opusInfo) {
        // On a true result, shows success and posts a ZoneOpusDeleteEvent. Its second argument is
        // 0 when there is an inviter player with a positive id, 1 for opus type 3, and 2
        // otherwise. It then posts MY_OPUS_REFRESH and tells the play delegate.
        final long opusId = opusInfo.getOpusId();
        new MyOpusNumProtocol(getActivity()).loadMyOpusNum(opusId,
                new MyOpusNumProtocol.MyOpusNumCallback() {
                    @Override
                    public void onSuccess(Boolean data) {
                        if (data) {
                            ToastUtils.showShortToast(getContext(),
                                    getContext().getResources().getString(com.zaltatro.common.R.string.ktv_zone_delete_opus_success));
                            if (opusInfo.getInviterPlayer() != null && opusInfo.getInviterPlayer().getPlayerId() > 0) {
                                EventBus.getDefault().post(new ZoneOpusDeleteEvent(opusId, 0));
                            } else if (opusInfo.getOpusType() == 3) {
                                EventBus.getDefault().post(new ZoneOpusDeleteEvent(opusId, 1));
                            } else {
                                EventBus.getDefault().post(new ZoneOpusDeleteEvent(opusId, 2));
                            }
                            EventBus.getDefault().post(new IntHolder(MY_OPUS_REFRESH));

                            if (playDelegate != null) {
                                playDelegate.deleteOpus(opusId);
                            }
                        } else {
                            ToastUtils.showShortToast(getActivity(), getActivity().getResources()
                                    .getString(com.zaltatro.common.R.string.ktv_zone_delete_opus_fail));
                        }
                    }

                    @Override
                    public void onFail(int result, String errorMessage, ProtocolError error) {
                        // An empty server message falls back to the generic failure text.
                        if (TextUtils.isEmpty(errorMessage)) {
                            ToastUtils.showShortToast(getActivity(), getActivity().getResources()
                                    .getString(com.zaltatro.common.R.string.ktv_zone_delete_opus_fail));
                            return;
                        }
                        ToastUtils.showShortToast(getActivity(), errorMessage);
                    }
                });
    }

    private void shareOpus(OpusBaseInfo opusInfo) {
        // checkModuleReady returns true while dialogFactory is still null, which shows a toast and
        // stops the share. A song that songHelper reports as blocked is not shared either;
        // otherwise the module's target shares the work with an Initiator built from the page key.
        if (checkModuleReady(true)) return;
        if (songHelper != null && songHelper.isSongBlocked(opusInfo.getSongId())){
            return;
        }
        Initiator initiator = Initiator.from(getPageKey());
        dialogFactory.getKtvTarget().shareOpus(getActivity(), initiator, 0, opusInfo);
    }

    /**
     * Returns true while dialogFactory is null, which tells callers to stop; showToast decides
     * whether the user is told.
     */
    private boolean checkModuleReady(boolean showToast) {
        if (dialogFactory == null) {
            if (showToast) {
                ToastUtils.showShortToast(getActivity(), getActivity().getString(R.string.bl8));
            }
            return true;
        }
        return false;
    }

    /**
     * Gives the grid to the base class as the scroll target.
     */
    @Override
    public View getScrollableView() {
        return recyclerView;
    }


    /**
     * Releases the download helper, clears the song helper and unregisters from EventBus, matching
     * the setup done in onViewCreated and onActivityCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (downloadHelper != null) {
            downloadHelper.release();
        }
        if (songHelper != null){
            songHelper.clear();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * A skin change only asks the adapter to redraw its items; nothing is reloaded.
     */
    @Override
    public void onSkinChanged() {
        if (adapter != null) {
            adapter.notifyDataChanged();
        }
    }

    /**
     * Rebinds every item after a configuration change, without a new request.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reports tab type 1 to MineTabBaseFragment.
     */
    @Override
    protected int getTabType() {
        return 1;
    }

}
