/*
 * Shows the signed-in user's follow list (users, singers, rooms) filtered by a load type, filled
 * from a local relation cache or from the server. requestData posts message 0 to a work-thread
 * handler; loadData chooses local or network data, then posts message 16 so mergeData can add
 * followed singers, and mergeData posts message 1 or 2 so the main handler shows the list or the
 * empty view. Beside that path, instruction 13 reaches onDataLoaded, which waits on a per-result
 * CountDownLatch until cacheNetworkData has saved the relations, then asks for star-VIP state in
 * batches and posts it back to the main thread. isRequesting and mIsLoadingData stop loads from
 * overlapping; the main-thread display methods clear them.
 */
package com.zaltatro.android.userCenter;

import android.animation.Animator;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.minigame.home.MgrFragment;
import com.zaltatro.android.userCenter.event.SingerFollowEvent;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFactory;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.friend.FollowDataPrepareEvent;
import com.zaltatro.android.friend.FriendActionState;
import com.zaltatro.android.friend.MyFriendSubFragmentBase;
import com.zaltatro.android.friend.InstructionData;
import com.zaltatro.android.friend.remark.RemarkItem;
import com.zaltatro.android.mymusic.MyMusicSyncHelper;
import com.zaltatro.android.mymusic.playlist.PlaylistStatHelper;
import com.zaltatro.android.mymusic.widget.SkinSearchLayout;
import com.zaltatro.android.mymusic.widget.SkinSearchTextView;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.singer.event.SingerBillsRequest;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.event.MatchContactResultEvent;
import com.zaltatro.android.userCenter.event.PageIndexEvent;
import com.zaltatro.android.userCenter.event.RelationEvent;
import com.zaltatro.android.userCenter.invite.ContactRefreshEvent;
import com.zaltatro.android.userCenter.invite.InviteContract;
import com.zaltatro.android.userCenter.invite.UserHomeNavigator;
import com.zaltatro.android.userCenter.invite.contact.ContactInvitePresenter;
import com.zaltatro.android.userCenter.invite.contact.FriendExposeTracker;
import com.zaltatro.android.userCenter.collect.RecExpertProtocol;
import com.zaltatro.android.userCenter.util.FollowClickTracer;
import com.zaltatro.android.userCenter.util.SpecialDetailOpener;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.msgcenter.commonui.MsgChatDependInfo;
import com.zaltatro.common.msgcenter.entity.KtvOpusMessage;
import com.zaltatro.common.msgcenter.entity.RecommendFriendInfo;
import com.zaltatro.common.msgcenter.entity.MsgFilterConfig;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.userCenter.ActionRecord;
import com.zaltatro.common.userCenter.DynamicItem;
import com.zaltatro.common.userCenter.FollowCountChangeEvent;
import com.zaltatro.common.userCenter.FollowedSingerDb;
import com.zaltatro.common.userCenter.FollowedSingerInfo;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.LevelUpdateStatus;
import com.zaltatro.common.userCenter.RankingList;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.SyncVersionResult;
import com.zaltatro.common.userCenter.UserIdName;
import com.zaltatro.common.userCenter.UserInfo2;
import com.zaltatro.common.userCenter.UserInfoRelationDao;
import com.zaltatro.common.userCenter.UserListResult;
import com.zaltatro.common.userCenter.UserRelationEvent;
import com.zaltatro.common.userCenter.request.FriendListProtocol;
import com.zaltatro.common.userCenter.request.StarInfoProtocol;
import com.zaltatro.common.userCenter.request.StarVipApi;
import com.zaltatro.common.userCenter.request.SyncVersionProtocol;
import com.zaltatro.common.useraccount.utils.UserAccountCleaner;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.contact.ContactRegisterUserEntity;
import com.zaltatro.framework.database.contact.LocalContactEntity;
import com.zaltatro.framework.netmusic.bills.singerfollow.FollowSinger;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.framework.netmusic.bills.singerfollow.UnfollowSinger;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.account.GlobalUser2;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;

/**
 * A follow-list page that also serves as the adapter's action listener and as the invite
 * contract's friend view. Many of the contract's callbacks are empty here, and the work runs on
 * two handlers and one instruction handler that this class creates in onActivityCreated.
 */
@com.zaltatro.common.base.FragmentId(id = 435171313)
public class FollowListDetailsFragment extends MyFriendSubFragmentBase implements FriendListAdapter.OnFriendActionListener, InviteContract.FriendView {
    private static final String TAG = "FollowListDetailsFragment";
    /**
     * What codes for the work and main handlers. The senders and the switch statements use the
     * matching literal numbers rather than these names, so a value here must stay equal to the
     * literal used there.
     */
    private static final int UPDATE_DATA = 10;
    public static final String LOAD_TYPE = "load_type";
    private static final int GET_DATA = 0;
    private static final int REFRESH_DATA = 1;
    private static final int DATA_GET_EMPTY = 2;
    private static final int DATA_GET_FAIL = 3;
    private static final int UPDATE_FOCUS_SINGER = 4;
    private static final int FOCUS_SINGER_SUCCESS = 5;
    private static final int FOCUS_SINGER_FAIL = 6;
    private static final int REFRESH_LIVE = 8;
    private static final int SEARCH_DONE = 11;
    private static final int DATA_SAVE = 9;
    /**
     * Matches the literal 50 that requestUserStarVipStatus uses as the number of list positions
     * per star-VIP request.
     */
    private final int GET_STATUS_PAGE_SIZE = 50;
    private static final int MSG_UPDATE_USER_STAR_VIP_STATUS = 12;
    private static final int MSG_GET_STAR_VIP_STATUS = 13;
    private static final int SET_DATA_ONLY = 14;
    private static final int FILTER_USER = 15;
    private static final int MERGE_DATA = 16;
    private static final int MSG_GET_EXPERT_PUBLISH_INFO = 17;
    private static final int MSG_REFRESH_UI = 18;
    private static final int MSG_SET_REC_PUBLISH_INFO_SHOWED = 19;
    private static final int MSG_EXPOSE_USER_TRACE = 20;
    private static final int MSG_FORCE_TRACE = 21;
    /**
     * Runs on the base class's work looper, and all database and network calls go through it.
     * updateData may create it before onActivityCreated does.
     */
    private WorkHandler workHandler;
    /**
     * Bound to the main looper in onActivityCreated, and every view change that work-thread code
     * asks for arrives through it.
     */
    private MainHandler mainHandler;
    private InstructionHandler instructionHandler2;
    /**
     * requestData sets this flag, and showDataList, updateListWithData, showErrorView and
     * showEmptyView2 clear it. While it is true, requestData does nothing, so a second tap or
     * event cannot queue a second load.
     */
    private boolean isRequesting = false;
    private boolean isFromMyFriend = false;
    /**
     * onActivityCreated sets this flag and clears it again when it loads at once, and
     * onResumeRefresh sets it. When it is set, loadData() still owes this page its first load.
     */
    private boolean needsInitialLoad = false;
    /**
     * loadData() sets this while refreshing and clears it when it starts the load itself.
     * onActivityCreated reads it to load at once for a tab that was already shown.
     */
    private boolean isResumed = false;
    /**
     * loadData sets this on the my-friend tab, and so does onRefreshRequest; onResumeRefresh
     * resets it. While it is false, loadData() and onActivityCreated may start the deferred first
     * load.
     */
    private boolean hasNetworkLoaded = false;
    private boolean isFromDiscoveryFocus = false;
    private View loadingView;
    private View contentView;
    private View errorView;
    private SearchBarController searchHeader;
    private ListView listView;
    protected FriendListAdapter adapter;
    /** The page's arguments (its load type and where it was opened from), handed on to the adapter. */
    protected Bundle pageConfig;
    /**
     * Chooses which followed users loadNetworkData keeps: 0 keeps all, 1 keeps users whose type is
     * not 1, 2 keeps type-1 users, 3 keeps room role 1, and 4 keeps users with a live or ktv room
     * id above zero. refreshTab can change it.
     */
    private int loadType;
    private HandlerThread handlerThread;
    /**
     * Set from outside. When the page was opened from discovery focus, singer pages start through
     * this fragment instead of this one.
     */
    private DelegateFragment parentFragment;
    protected TextView countText;
    private boolean isViewReady = false;
    private boolean isFromMiniGame = false;
    /**
     * Keyed by the hashCode of a network FriendListResult. loadNetworkData registers a latch,
     * cacheNetworkData counts it down once the relations are saved (or loadNetworkData does on
     * failure), onDataLoaded waits on it, and onDestroyView releases them all. Every access locks
     * the map itself.
     */
    private HashMap<Integer, CountDownLatch> countDownLatches = new HashMap<>();
    /**
     * Maps loadType 0..4 to the index sent in FollowDataPrepareEvent, for example loadType 2 gives
     * 3 and loadType 3 gives 4.
     */
    private int[] menuPositionMaping = {0, 1, 3, 4, 2};
    /**
     * Loaded at most once while it stays non-null. The contact events reset it to null so the next
     * getRecommendFriend loads it again.
     */
    private MsgFilterConfig mRecFriendList;
    private ContactInvitePresenter mRecFriendUtils;
    private FriendExposeTracker relationFriendExpose;
    /**
     * Guards loadData against re-entry on the work thread. It is cleared by the main-thread
     * display methods, and by loadData itself when the load fails.
     */
    private boolean mIsLoadingData = false;

    @Override
    public void bindPresenter(Object obj) {
        setPresenter((InviteContract.InviteItem) obj);
    }

    /**
     * Handles only instruction 13, passing the FriendListResult to onDataLoaded on this handler's
     * own thread. The weak reference means a queued instruction does not keep a discarded fragment
     * alive, and it is dropped once the fragment is gone.
     */
    private static class InstructionHandler extends com.zaltatro.common.instruction.InstructionHandler {
        private WeakReference<FollowListDetailsFragment> fragmentRef;

        public InstructionHandler(String str, FollowListDetailsFragment followListDetailsFragment) {
            super(str);
            this.fragmentRef = new WeakReference<>(followListDetailsFragment);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            if (instruction.what == 13 && this.fragmentRef != null && this.fragmentRef.get() != null) {
                this.fragmentRef.get().onDataLoaded((FriendListResult) instruction.obj);
            }
        }
    }

    /**
     * Subclasses can return false so that initViews does not add the search bar as a list header.
     */
    protected boolean needSearchHeadView() {
        return true;
    }

    /**
     * Runs on the main thread through message 12, with one star-VIP batch result at a time.
     */
    private void updateStarVipStatus(StarVipApi.StarVipResult starVipResult) {
        this.adapter.setFilterConfig(starVipResult);
    }

    /**
     * Hides the search bar only while a search is active, so an error or empty state does not
     * leave a search bar over nothing.
     */
    private void pauseSearchIfNeeded() {
        if (this.adapter.isSearching()) {
            this.searchHeader.hide();
        }
    }

    private void hideSearch() {
        if (this.searchHeader != null) {
            this.searchHeader.hide();
        }
    }

    private void showSearchIfNeeded() {
        if (this.adapter.isSearching()) {
            this.searchHeader.show();
        }
    }

    /**
     * A pending search result is dropped first, so a fast typist only sees the latest filter. arg1
     * and arg2 both carry the match count, or -1 for an empty keyword.
     */
    private void postSearchResult(ArrayList<DynamicItem> arrayList, int i) {
        this.mainHandler.removeMessages(11);
        this.mainHandler.obtainMessage(11, i, i, arrayList).sendToTarget();
    }

    /**
     * A count of -1 is passed through so the footer count is hidden; otherwise the shown list's
     * size is used. For example, 3 matches show the found-count text and 0 matches show the
     * no-result text.
     */
    private void showSearchResult(int i, ArrayList<DynamicItem> arrayList) {
        this.adapter.setVisibleItems(arrayList);
        notifyDataSetChanged();
        updateResultCount(i >= 0 ? arrayList.size() : i);
    }

    /**
     * Each case checks the weak reference first, so messages left after the fragment is collected
     * do nothing. 1 shows the list, 2 the empty view, 3 the error view, 5 and 6 report follow
     * results, 11 shows search results, 12 applies star-VIP state, 14 sets data only, 15
     * refilters, 18 redraws and 21 runs an exposure pass.
     */
    private static class MainHandler extends SafeHandler {
        private WeakReference<FollowListDetailsFragment> fragmentRef;

        public MainHandler(Looper looper, FollowListDetailsFragment followListDetailsFragment) {
            super(looper);
            this.fragmentRef = new WeakReference<>(followListDetailsFragment);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    if (this.fragmentRef != null && this.fragmentRef.get() != null) {
                        this.fragmentRef.get().showDataList((FriendListResult) message.obj);
                        this.fragmentRef.get().showSearchIfNeeded();
                        return;
                    }
                    return;
                case 2:
                    if (this.fragmentRef != null && this.fragmentRef.get() != null) {
                        // The empty view hides the search bar whether or not a search was active;
                        // the error view only pauses an active one.
                        this.fragmentRef.get().pauseSearchIfNeeded();
                        this.fragmentRef.get().hideSearch();
                        this.fragmentRef.get().showEmptyView2();
                        return;
                    }
                    return;
                case 3:
                    if (this.fragmentRef != null && this.fragmentRef.get() != null) {
                        this.fragmentRef.get().pauseSearchIfNeeded();
                        this.fragmentRef.get().showErrorView();
                        return;
                    }
                    return;
                case 5:
                    if (this.fragmentRef != null && this.fragmentRef.get() != null) {
                        this.fragmentRef.get().applyFocusChange(message.arg1, ((Long) message.obj).longValue());
                        return;
                    }
                    return;
                case 6:
                    if (this.fragmentRef != null && this.fragmentRef.get() != null) {
                        this.fragmentRef.get().showFocusFailure(message.arg1);
                        return;
                    }
                    return;
                case 11:
                    if (this.fragmentRef != null && this.fragmentRef.get() != null) {
                        this.fragmentRef.get().showSearchResult(message.arg1, (ArrayList) message.obj);
                        return;
                    }
                    return;
                case 12:
                    if (this.fragmentRef != null && this.fragmentRef.get() != null) {
                        this.fragmentRef.get().updateStarVipStatus((StarVipApi.StarVipResult) message.obj);
                        return;
                    }
                    return;
                case 14:
                    if (this.fragmentRef != null && this.fragmentRef.get() != null) {
                        FollowListDetailsFragment followListDetailsFragment = this.fragmentRef.get();
                        FriendListResult friendListResult = (FriendListResult) message.obj;
                        boolean z = true;
                        // arg1 of 1 keeps the loading view up, which onRefreshRequest uses for
                        // loadType 3 until message 15 refilters the list.
                        if (message.arg1 != 1) {
                            z = false;
                        }
                        followListDetailsFragment.updateListWithData(friendListResult, z);
                        this.fragmentRef.get().showSearchIfNeeded();
                        return;
                    }
                    return;
                case 15:
                    if (this.fragmentRef != null && this.fragmentRef.get() != null) {
                        this.fragmentRef.get().refreshFilteredList();
                        return;
                    }
                    return;
                case 18:
                    if (this.fragmentRef != null && this.fragmentRef.get() != null) {
                        this.fragmentRef.get().refreshUI();
                        return;
                    }
                    return;
                case 21:
                    if (this.fragmentRef != null && this.fragmentRef.get() != null) {
                        this.fragmentRef.get().forceScroll();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Runs on the work looper: 0 loads, 4 follows or unfollows a singer, 8 refreshes star info, 9
     * caches network data, 10 refreshes from the network, 16 merges singers, 17 loads expert
     * publish info, 19 stores the publish-shown flag and 20 traces exposure.
     */
    private static class WorkHandler extends SafeHandler {
        private WeakReference<FollowListDetailsFragment> fragmentRef;

        public WorkHandler(Looper looper, FollowListDetailsFragment followListDetailsFragment) {
            super(looper);
            this.fragmentRef = new WeakReference<>(followListDetailsFragment);
        }

        @Override
        public void handleMessage(Message message) {
            boolean z = false;
            switch (message.what) {
                case 0:
                    if (this.fragmentRef != null && this.fragmentRef.get() != null) {
                        Bundle data = message.getData();
                        // Without the load_star_vip extra, the third loadData argument is false.
                        // arg1 of 1 and arg2 of 1 become loadData's first two flags, and arg2 of 1
                        // skips the cache.
                        if (data == null || !data.getBoolean("load_star_vip", false)) {
                            boolean z2 = true;
                            if (message.arg1 != 1) {
                                z2 = false;
                            }
                            if (message.arg2 == 1) {
                                z = true;
                            }
                            this.fragmentRef.get().loadData(z2, z, false);
                            return;
                        }
                        // The onEvent(DataHolder) path: the same flags, plus true, so that
                        // loadData does not post instruction 13 again.
                        FollowListDetailsFragment followListDetailsFragment = this.fragmentRef.get();
                        boolean z3 = message.arg1 == 1;
                        if (message.arg2 == 1) {
                            z = true;
                        }
                        followListDetailsFragment.loadData(z3, z, true);
                        return;
                    }
                    return;
                case 4:
                    if (this.fragmentRef != null && this.fragmentRef.get() != null) {
                        this.fragmentRef.get().updateSingerFocus(message.arg1, ((Long) message.obj).longValue());
                        return;
                    }
                    return;
                case 8:
                    if (this.fragmentRef != null && this.fragmentRef.get() != null) {
                        this.fragmentRef.get().loadUserCenterInfo((ArrayList) message.obj);
                        return;
                    }
                    return;
                case 9:
                    if (this.fragmentRef != null && this.fragmentRef.get() != null) {
                        this.fragmentRef.get().cacheNetworkData((FriendListResult) message.obj);
                        return;
                    }
                    return;
                case 10:
                    if (this.fragmentRef != null && this.fragmentRef.get() != null) {
                        this.fragmentRef.get().onRefreshRequest();
                        return;
                    }
                    return;
                case 16:
                    if (this.fragmentRef != null && this.fragmentRef.get() != null) {
                        FollowListDetailsFragment followListDetailsFragment2 = this.fragmentRef.get();
                        FriendListResult friendListResult = (FriendListResult) message.obj;
                        boolean z3 = message.arg1 == 1;
                        if (message.arg2 == 1) {
                            z = true;
                        }
                        followListDetailsFragment2.mergeData(friendListResult, z3, z);
                        return;
                    }
                    return;
                case 17:
                    if (this.fragmentRef != null && this.fragmentRef.get() != null) {
                        this.fragmentRef.get().getSpecialExpertPublishInfo();
                        return;
                    }
                    return;
                case 19:
                    if (this.fragmentRef != null && this.fragmentRef.get() != null) {
                        this.fragmentRef.get().setRecPublishInfoShowed(((Long) message.obj).longValue(), message.arg1 == 1);
                        return;
                    }
                    return;
                case 20:
                    if (this.fragmentRef != null && this.fragmentRef.get() != null) {
                        this.fragmentRef.get().exposeUserInWorkThread(message.arg1, message.arg2);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Mini-game pages inflate through a skinned inflater built from the container's context
        // rather than the one passed in.
        this.isFromMiniGame = getArguments().getBoolean("minigame", false);
        if (this.isFromMiniGame) {
            layoutInflater = SkinManager.createLayoutInflater(viewGroup.getContext());
        }
        // The presenter is created before the layout and applied to this view. onDestroyView
        // releases it.
        this.mRecFriendUtils = new ContactInvitePresenter(this, "我的好友-关注tab");
        this.mRecFriendUtils.applyFilter(this);
        return layoutInflater.inflate(R.layout.bil, viewGroup, false);
    }

    // Fragment.getLayoutInflater() is final: the skinned inflater goes under its own name
    public LayoutInflater getSkinLayoutInflater() {
        if (this.isFromMiniGame) {
            return SkinManager.createLayoutInflater(getContext());
        }
        return super.getLayoutInflater();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The arguments are read before initViews because the adapter set-up there uses loadType
        // and pageConfig.
        this.loadType = getArguments().getInt("load_type");
        this.isFromMyFriend = getArguments().getBoolean("is_from_my_friend");
        this.isFromDiscoveryFocus = getArguments().getBoolean("is_from_discovery_my_focus", false);
        this.pageConfig = getArguments();
        initListDelegate();
        initViews(getView());
    }

    /**
     * Only plain list-item clicks are acted on; the menu and long-click callbacks do nothing.
     */
    private void initListDelegate() {
        enableListDelegate(new DelegateFactory.DelegateMenuListener() {
            @Override
            public void onPrepareMenu(int i) {
            }

            @Override
            public boolean onItemLongClick(int i) {
                return false;
            }

            @Override
            public void onMenuItemClick(MenuItem menuItem, int i, View view) {
            }

            @Override
            public void onListItemClick(ListView listView, View view, int i, long j) {
                FollowListDetailsFragment.this.onListViewItemClick(i);
            }
        });
        initDelegates();
    }

    /**
     * The delegate's position counts the search header, hence i - 1. Items carrying an extra
     * (recommendation rows) are ignored. An item with favorite count 1 and room type 1 enters its
     * room. A singer opens the singer page. Anyone else opens the user profile, or the user center
     * at a fixed tab when that user has a new publish.
     */
    protected void onListViewItemClick(int i) {
        DynamicItem dynamicItem = (DynamicItem) this.adapter.getItem(i - 1);
        if (dynamicItem != null && dynamicItem.getExtra() == null) {
            boolean z = false;
            RoomUser userInfo = this.adapter.findFriendById(dynamicItem.getOwnerId());
            int liveStatus = dynamicItem.getFavoriteCount();
            boolean z2 = true;
            if (liveStatus != 1 || dynamicItem.getRoomType() != 1) {
                if (adapter.isSinger(dynamicItem)) {
                    if (this.isFromMiniGame) {
                        MgrFragment.openGameLife(getContext(), String.valueOf(dynamicItem.getOwnerId()), dynamicItem.getDefaultTitle(), dynamicItem.getTitle());
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("singer_search", dynamicItem.getDefaultTitle());
                    bundle.putInt("singer_id_search", dynamicItem.getSingerSearchId());
                    // A discovery-focus page with a parent starts the singer page through that
                    // parent; otherwise this fragment starts it.
                    if (!this.isFromDiscoveryFocus || this.parentFragment == null) {
                        startFragment(SingerDetailFragment.class, bundle);
                    } else {
                        this.parentFragment.startFragment(SingerDetailFragment.class, bundle);
                    }
                    // Message 19 with arg1 1 stores on the work thread that this user's publish
                    // info has been seen.
                    this.workHandler.obtainMessage(19, 1, 0, Long.valueOf(dynamicItem.getOwnerId())).sendToTarget();
                    BackgroundServiceUtil.trace(new EasyTraceTask(getApplicationContext(), EasyTraceEvent.CLICK_SINGER_IN_FOLLOW_LIST).setSource(getSourcePath()));
                    long userId = dynamicItem.getOwnerId();
                    if (userInfo == null || !userInfo.isRecommended()) {
                        z2 = false;
                    }
                    FollowClickTracer.traceClick(userId, z2, (String) null, "访问歌手页", i, dynamicItem.getDefaultTitle(), String.valueOf(dynamicItem.getSingerId()));
                    return;
                }
                // A source type of 0 becomes 18 only for the first source argument; the raw value
                // is still passed as the second.
                int g = dynamicItem.getSourceType();
                if (g == 0) {
                    g = 18;
                }
                if (this.isFromMiniGame) {
                    MgrFragment.openGameLife(getContext(), String.valueOf(dynamicItem.getOwnerId()), dynamicItem.getDefaultTitle(), dynamicItem.getTitle());
                } else if (userInfo == null || !userInfo.hasNewPublish()) {
                    NavigationUtils.openUserProfileFull(this, dynamicItem.getOwnerId(), g, dynamicItem.getSourceType(), "关注列表", -1, userInfo != null && userInfo.isSpecialTalent());
                    long userId2 = dynamicItem.getOwnerId();
                    if (userInfo != null && userInfo.isRecommended()) {
                        z = true;
                    }
                    FollowClickTracer.traceClick(userId2, z, (String) null, "访问用户个人空间", dynamicItem.getPosition(), dynamicItem.getDefaultTitle(), String.valueOf(dynamicItem.getSingerId()));
                } else {
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("source", dynamicItem.getSourceType());
                    bundle2.putString("user_info_source_page", "关注列表/添加好友-推荐达人");
                    bundle2.putLong("guest_user_id", userInfo.getUserId());
                    // The owner id is written into the relation before it is serialized, so the
                    // user center receives it with the publish info.
                    userInfo.getVip().setUserId(dynamicItem.getOwnerId());
                    bundle2.putSerializable("expert_recent_publish_info", userInfo.getVip());
                    bundle2.putInt("extra_ucenter_jump_tab", 1);
                    bundle2.putInt("extra_ucenter_jump_pos", 3);
                    bundle2.putBoolean("is_special_talent", userInfo.isSpecialTalent());
                    NavigationUtils.openUserCenter((AbsFrameworkFragment) this, bundle2);
                    long userId3 = dynamicItem.getOwnerId();
                    boolean recommended = userInfo.isRecommended();
                    String globalCollectionId = userInfo.getVip().getCollectionId();
                    // z2 is reused here: it is true only for a positive singer id, and that picks
                    // the singer-page label for the trace.
                    if (dynamicItem.getSingerId() <= 0) {
                        z2 = false;
                    }
                    FollowClickTracer.traceClick(userId3, recommended, globalCollectionId, z2 ? "访问歌手页" : "访问用户个人空间", dynamicItem.getPosition(), dynamicItem.getDefaultTitle(), String.valueOf(dynamicItem.getSingerId()));
                    // The flag is cleared in the adapter's user and in the loaded-expert map, and
                    // then stored through message 19, so the new-publish badge stays off after
                    // returning.
                    userInfo.setHasNewPublish(false);
                    setLocalRecPublishState(userInfo.getUserIdNum(), false);
                    this.workHandler.obtainMessage(19, 1, 0, Long.valueOf(dynamicItem.getOwnerId())).sendToTarget();
                }
            } else if (!this.isFromMiniGame) {
                this.workHandler.obtainMessage(19, 1, 0, Long.valueOf(dynamicItem.getOwnerId())).sendToTarget();
                long userId4 = dynamicItem.getOwnerId();
                if (userInfo == null || !userInfo.isRecommended()) {
                    z2 = false;
                }
                FollowClickTracer.traceClick(userId4, z2, (String) null, "访问直播间", i, dynamicItem.getDefaultTitle(), String.valueOf(dynamicItem.getSingerId()));
                enterRoom(dynamicItem);
            } else {
                enterRoom(dynamicItem);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The base class's refreshing flag lets loadData() act from now on. The work handler may
        // already exist because updateData creates it lazily.
        this.refreshing = true;
        if (this.workHandler == null) {
            this.workHandler = new WorkHandler(getWorkLooper(), this);
        }
        this.mainHandler = new MainHandler(Looper.getMainLooper(), this);
        this.instructionHandler2 = new InstructionHandler(TAG, this);
        this.needsInitialLoad = true;
        // Loads at once unless this is a my-friend tab that has not been shown and has not loaded.
        // In that case the load waits for loadData() when the tab comes up.
        if (!this.isFromMyFriend || ((this.isResumed && !this.hasNetworkLoaded) || this.isFromDiscoveryFocus || this.isFromMiniGame || (!this.hasNetworkLoaded && getUserVisibleHint()))) {
            this.needsInitialLoad = false;
            requestData(true);
            if (!UserPrefs.isNetworkReady()) {
                DisplayUtils.showNetworkDialog(getActivity());
            }
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (getListDelegate() != null && getListDelegate().getListView() != null) {
            invalidateListViews(getListDelegate().getListView());
        }
    }

    /**
     * Only on SDK levels 15 and 19 are the list rows redrawn on resume.
     */
    public void invalidateListViews(AbsListView absListView) {
        int j = DisplayUtils.getSdkVersion();
        if (absListView != null && (j == 15 || j == 19)) {
            absListView.invalidateViews();
        }
    }

    /**
     * After the follow state is updated, a type-3 record for a loaded special talent sets the
     * new-publish flag. When the flag was not already set, message 19 with arg1 0 stores that its
     * publish info is unseen.
     */
    public void onEventMainThread(ActionRecord actionRecord) {
        if (actionRecord != null) {
            this.adapter.updateFollowState(actionRecord.getId(), actionRecord.getType());
            if (actionRecord.getType() == 3) {
                RoomUser roomUser = this.mLoadedExpertRecMap.get(actionRecord.getId());
                if (roomUser != null && roomUser.isSpecialTalent()) {
                    boolean z = !roomUser.hasNewPublish();
                    roomUser.setHasNewPublish(true);
                    if (this.workHandler != null && z) {
                        this.workHandler.obtainMessage(19, 0, 0, Long.valueOf(actionRecord.getId())).sendToTarget();
                    }
                }
            }
        }
    }

    /**
     * Message 21 replays an idle scroll state so the rows now visible get traced.
     */
    public void onEventMainThread(PageIndexEvent pageIndexEvent) {
        if (this.mainHandler != null) {
            this.mainHandler.sendEmptyMessage(21);
        }
    }

    /**
     * Protected so that subclasses can build their own adapter. Contacts are enabled only on
     * mini-game pages.
     */
    protected void initListAdapter() {
        this.adapter = new FriendListAdapter(this, this.itemClickListener);
        this.adapter.setContactsEnabled(this.isFromMiniGame);
        this.adapter.setActionListener(this);
    }

    /**
     * The header is added, and the footer comes from initExtraViews, before setAdapter, which
     * older ListView versions require. Until follow data arrives, the adapter starts with the base
     * class's registered-contact list.
     */
    private void initViews(View view) {
        this.loadingView = view.findViewById(R.id.c6p);
        this.contentView = view.findViewById(com.tencent.talvarix.R.id.content);
        this.errorView = view.findViewById(R.id.d5n);
        View inflate = getSkinLayoutInflater().inflate(com.zaltatro.common.R.layout.kg_local_list_header_search, null);
        this.searchHeader = new SearchBarController(this);
        SkinSearchLayout skinSearchLayout = (SkinSearchLayout) inflate.findViewById(com.zaltatro.common.R.id.btn_search_singer);
        if (this.isFromMiniGame) {
            skinSearchLayout.setBgDrawable(getResources().getColor(R.color.skin_bold_line));
            ((SkinSearchTextView) skinSearchLayout.findViewById(com.zaltatro.common.R.id.search_text)).setNormalColorFilter(SkinManager2.createColorFilter(getResources().getColor(R.color.skin_secondary_text)));
        }
        this.searchHeader.bind(view.findViewById(R.id.yq), skinSearchLayout);
        this.searchHeader.setHint("搜索关注的人");
        this.searchHeader.setListener(this.searchListener);
        this.listView = (ListView) view.findViewById(android.R.id.list);
        if (needSearchHeadView()) {
            this.listView.addHeaderView(inflate);
        }
        initListAdapter();
        this.adapter.setListMode(this.loadType);
        this.adapter.setPageConfig(this.pageConfig);
        initExtraViews();
        this.listView.setAdapter(this.adapter);
        setAdapterData(getRegisteredContactList());
        // The retry button reports no connection with a toast and shows the network dialog when
        // the network is not ready. Otherwise it starts a new load.
        view.findViewById(R.id.ml).setOnClickListener(new View.OnClickListener() {
            public void handleClick(View view) {
                if (!DisplayUtils.isNetworkConnected(FollowListDetailsFragment.this.getApplicationContext())) {
                    FollowListDetailsFragment.this.showToast(R.string.c2a);
                } else if (!UserPrefs.isNetworkReady()) {
                    DisplayUtils.showNetworkDialog(FollowListDetailsFragment.this.getActivity());
                } else {
                    FollowListDetailsFragment.this.requestData(true);
                }
            }

            @Override
            public void onClick(View view) {
                // A failure in click tracking is swallowed so that the click itself still runs.
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable th) {
                }
                handleClick(view);
            }
        });
        setupHeader(view);
        if (this.isFromDiscoveryFocus) {
            // Discovery pages leave room for the navigation bar at the bottom.
            view.setPadding(0, 0, 0, DeviceUtil.getNavigationBarHeight());
        }
        // The page starts in the loading state. isViewReady lets requestData switch these three
        // views from now on.
        this.loadingView.setVisibility(View.VISIBLE);
        this.contentView.setVisibility(View.GONE);
        this.errorView.setVisibility(View.GONE);
        this.isViewReady = true;
    }

    /**
     * Built on first use by the scroll listener.
     */
    private FriendExposeTracker getRelationFriendExpose() {
        if (this.relationFriendExpose == null) {
            this.relationFriendExpose = new FriendExposeTracker("我的好友-关注tab", this);
        }
        return this.relationFriendExpose;
    }

    @Override
    public void onParentRefresh() {
        setAdapterData(getRegisteredContactList());
    }

    /**
     * Does nothing before initListAdapter has created the adapter.
     */
    private void setAdapterData(List<ContactRegisterUserEntity> list) {
        FriendListAdapter friendListAdapter = this.adapter;
        if (friendListAdapter != null) {
            friendListAdapter.setItems(list);
            notifyDataSetChanged();
        }
    }

    @Override
    protected RoomUser getUserInfoByUserId(long j) {
        return this.adapter.findFriendById(j);
    }

    /**
     * Also sets the scroll listener again each time. It expects initViews to have set listView
     * already.
     */
    private void notifyDataSetChanged() {
        FriendListAdapter friendListAdapter = this.adapter;
        if (friendListAdapter != null) {
            friendListAdapter.notifyDataSetChanged();
        }
        this.listView.setOnScrollListener(this.scrollListener);
    }

    /**
     * A non-selectable footer whose count text stays hidden until updateResultCount shows it.
     */
    private void initExtraViews() {
        View inflate = getContext().getLayoutInflater().inflate(com.zaltatro.common.R.layout.common_loading_layout2, null);
        View findViewById = inflate.findViewById(R.id.dcl);
        this.countText = (TextView) inflate.findViewById(R.id.d13);
        this.countText.setVisibility(View.GONE);
        findViewById.setVisibility(View.GONE);
        getListDelegate().addFooterView(inflate, null, false);
    }

    /**
     * An active search bar is hidden whenever the page is shown again.
     */
    @Override
    protected void onPageShow() {
        super.onPageShow();
        if (this.searchHeader != null && this.adapter.isSearching()) {
            this.searchHeader.hide();
        }
    }

    /**
     * A changed keyword sets the adapter's keyword and snapshots the expanded items with it. The
     * snapshot goes through the base class's instruction queue, enabled by needsInstructionQueue,
     * and onInstruction filters it there.
     */
    private SearchBarController.SearchListener searchListener = new SearchBarController.SearchListener() {
        @Override
        public void onSearchVisibilityChanged(boolean z) {
            FollowListDetailsFragment.this.adapter.setSearching(z);
        }

        @Override
        public void onSearchHidden() {
            FollowListDetailsFragment.this.adapter.resetSearch();
            FollowListDetailsFragment.this.notifyDataSetChanged();
        }

        @Override
        public void onKeywordChanged(CharSequence charSequence) {
            FollowListDetailsFragment.this.adapter.setKeyword(charSequence.toString());
            InstructionData searchFilterParam = new InstructionData();
            searchFilterParam.keyword = charSequence;
            searchFilterParam.items = FollowListDetailsFragment.this.adapter.getExpandedItems();
            FollowListDetailsFragment.this.postInstruction(searchFilterParam);
        }

        @Override
        public void onSearchShown() {
        }
    };
    /**
     * The click listener for each row's action button. onMoreMenuShown reads the row's DynamicItem
     * from the view's tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        public void handleClick(View view) {
            FollowListDetailsFragment.this.onMoreMenuShown(view);
        }

        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().trackClick(view);
            } catch (Throwable th) {
            }
            handleClick(view);
        }
    };

    /**
     * -1 hides the footer, though it still sets the text from the adapter's count. 0 shows the
     * no-result text, and any other count is shown through the found-count format. For example, 7
     * matches show a text built from 7.
     */
    protected void updateResultCount(int i) {
        if (i == -1) {
            this.countText.setVisibility(View.GONE);
            this.countText.setText(String.format("共%d位", new Object[]{Integer.valueOf(this.adapter.getCount())}));
        } else if (i == 0) {
            this.countText.setVisibility(View.VISIBLE);
            this.countText.setText("没有搜索到对应结果");
        } else {
            this.countText.setVisibility(View.VISIBLE);
            this.countText.setText(String.format("共搜索到%d个结果", new Object[]{Integer.valueOf(i)}));
        }
    }

    private void enterRoom(DynamicItem dynamicItem) {
        RoomEnterUtil.enterRoom(getActivity(), dynamicItem.getRoomId(), Source.TING_USER_INFO_FOLLOW);
    }

    /**
     * A view count of -1 means not yet followed. Singers go to the work thread as message 4, with
     * arg1 0 to follow or 1 to unfollow. When the network is unavailable nothing happens and no
     * message is shown. Other users go to the base class's follow or unfollow handlers.
     */
    @Override
    public void onMoreMenuShown(View view) {
        if (view != null && view.getTag() != null && (view.getTag() instanceof DynamicItem)) {
            DynamicItem dynamicItem = (DynamicItem) view.getTag();
            if (adapter.isSinger(dynamicItem)) {
                if (dynamicItem.getViewCount() == -1) {
                    StatisticsEvent statisticsEvent = new StatisticsEvent(getContext(), EasyTraceEvent.CLICK_FOLLOW_SINGER);
                    statisticsEvent.setSvar1("全网");
                    StatisticsReporter.sendNow(statisticsEvent);
                    if (MusicStoreUtils.isNetworkAvailable(getContext())) {
                        showProgressDialog();
                        this.workHandler.obtainMessage(4, 0, 0, Long.valueOf(dynamicItem.getSingerId())).sendToTarget();
                        return;
                    }
                    return;
                } else if (MusicStoreUtils.isNetworkAvailable(getContext())) {
                    showProgressDialog();
                    this.workHandler.obtainMessage(4, 1, 0, Long.valueOf(dynamicItem.getSingerId())).sendToTarget();
                    return;
                } else {
                    return;
                }
            }
            FriendActionState followRequest = new FriendActionState(dynamicItem.getOwnerId(), dynamicItem.getSingerSearchId());
            if (dynamicItem.getViewCount() == -1) {
                followRequest.setResultCode(18);
                onFollowClick(followRequest);
            } else if (dynamicItem.getViewCount() == 1) {
                // A view count of 1 gives a retry count of 3; any other followed state gives 1.
                followRequest.setRetryCount(3);
                onUnfollowClick(followRequest);
            } else {
                followRequest.setRetryCount(1);
                onUnfollowClick(followRequest);
            }
        }
    }

    /**
     * Confirming the dialog sends an unfollow (arg1 1) for singer id j, unless the network is
     * unavailable.
     */
    private void showUnfollowDialog(final long j) {
        MessageDialog messageDialog = new MessageDialog(getContext());
        messageDialog.setTitleVisible(false);
        messageDialog.setMessage("确定对ta取消关注？");
        messageDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onPositiveClick() {
                if (MusicStoreUtils.isNetworkAvailable(FollowListDetailsFragment.this.getContext())) {
                    FollowListDetailsFragment.this.showProgressDialog();
                    FollowListDetailsFragment.this.workHandler.obtainMessage(4, 1, 0, Long.valueOf(j)).sendToTarget();
                }
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {
            }
        });
        messageDialog.show();
    }

    /**
     * Runs on the work thread; i is 0 to follow and anything else to unfollow. A singer id of 0 or
     * less sends nothing at all. The result reaches the main thread as message 5 on status 1, or
     * as message 6 otherwise.
     */
    private void updateSingerFocus(int i, long j) {
        FollowResult2 followUserResultInfo;
        if (j > 0) {
            SingerBillsRequest singerBillsRequest = new SingerBillsRequest(true);
            singerBillsRequest.setFollow(i == 0);
            singerBillsRequest.setSingerId(j);
            boolean z = false;
            if (i == 0) {
                followUserResultInfo = new FollowSinger(getContext()).followSinger(j);
                if (followUserResultInfo != null && followUserResultInfo.getStatus() == 1) {
                    z = true;
                }
                if (z) {
                    // A follow that succeeds raises the follow count and posts the singer request.
                    // An unfollow that succeeds also posts an ActionRecord, so the open lists
                    // update their rows.
                    EventBus.getDefault().post(new FollowCountChangeEvent(-1L, 1, 0));
                    EventBus.getDefault().post(singerBillsRequest);
                }
            } else {
                followUserResultInfo = new UnfollowSinger(getContext()).unfollowSinger(j);
                if (followUserResultInfo != null && followUserResultInfo.getStatus() == 1) {
                    z = true;
                }
                if (z) {
                    EventBus.getDefault().post(new FollowCountChangeEvent(-1L, 2, 1));
                    EventBus.getDefault().post(singerBillsRequest);
                    EventBus.getDefault().post(new ActionRecord(0, (int) j, i));
                }
            }
            if (this.mainHandler != null) {
                if (followUserResultInfo != null && followUserResultInfo.getStatus() == 1) {
                    this.mainHandler.obtainMessage(5, i, 0, Long.valueOf(j)).sendToTarget();
                } else {
                    this.mainHandler.obtainMessage(6, i, 0, Long.valueOf(j)).sendToTarget();
                }
            }
        }
    }

    /**
     * The toast names a failed follow when i is 0 and a failed unfollow otherwise.
     */
    private void showFocusFailure(int i) {
        dismissProgressDialog();
        if (i == 0) {
            showToast("关注失败", R.drawable.doy);
        } else {
            showToast("取消关注失败", R.drawable.doy);
        }
    }

    /**
     * After the adapter shows the new state, updateData queues message 10, which reloads the whole
     * list from the network.
     */
    private void applyFocusChange(int i, long j) {
        dismissProgressDialog();
        EventBus.getDefault().post(new SingerFollowEvent(j, i == 0));
        this.adapter.updateFollowState(j, i);
        updateData(true, 0L);
    }

    /**
     * Ignored while a load is in flight. Before onActivityCreated there is no work handler, so
     * nothing is sent and isRequesting stays false. A pending message 0 is removed so that only
     * one load waits, with arg2 0 so the cache may be used.
     */
    private void requestData(boolean z) {
        if (!this.isRequesting) {
            if (this.isViewReady) {
                this.loadingView.setVisibility(View.VISIBLE);
                this.contentView.setVisibility(View.GONE);
                this.errorView.setVisibility(View.GONE);
            }
            if (this.workHandler != null) {
                this.isRequesting = true;
                this.workHandler.removeMessages(0);
                this.workHandler.obtainMessage(0, z ? 1 : 0, 0).sendToTarget();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending messages are dropped, so nothing queued touches the destroyed views. The work
        // looper stays for a recreated view; the base fragment quits it in onDestroy.
        if (this.mainHandler != null) {
            this.mainHandler.removeCallbacksAndMessages(null);
        }
        if (this.workHandler != null) {
            this.workHandler.removeCallbacksAndMessages(null);
        }
        if (this.instructionHandler2 != null) {
            this.instructionHandler2.removeCallbacksAndInstructions(null);
        }
        // Counting down every latch frees a work thread blocked in awaitLatch. Without that, it
        // would wait for a save that will never come.
        HashMap<Integer, CountDownLatch> hashMap = this.countDownLatches;
        if (hashMap != null) {
            synchronized (hashMap) {
                for (CountDownLatch latch : hashMap.values()) {
                    latch.countDown();
                }
                hashMap.clear();
            }
        }
        ContactInvitePresenter contactInvitePresenter = this.mRecFriendUtils;
        if (contactInvitePresenter != null) {
            contactInvitePresenter.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * With no stored time it is always a new day. Otherwise the stored time's year, month and day
     * are compared with now in the device's time zone; for example, a refresh at 23:50 yesterday
     * and a check at 00:10 today counts as new.
     */
    private boolean isNewDay() {
        long l = PreferenceManager2.getInstance().getFollowUpdateTime();
        boolean z = true;
        if (l == 0) {
            return true;
        }
        Time time = new Time();
        time.set(l);
        int i = time.year;
        int i2 = time.month;
        int i3 = time.monthDay;
        time.set(System.currentTimeMillis());
        if (i == time.year && i2 == time.month && i3 == time.monthDay) {
            z = false;
        }
        return z;
    }

    /**
     * Reads the cached follows of the current user for this loadType and reapplies stored singer
     * sources. The result is marked filtered, so mergeData counts the singers it adds. The
     * special-talent map is rebuilt only when the cache returns users.
     */
    private FriendListResult loadLocalData(boolean z) {
        ArrayList<RoomUser> queryAttentions = UserInfoRelationDao.queryAttentions(UserPrefs.getValidUserId(), this.loadType, true);
        getSingerSource(queryAttentions);
        FriendListResult friendListResult = new FriendListResult();
        friendListResult.setList(queryAttentions);
        friendListResult.setCount(queryAttentions.size());
        friendListResult.setStatus(1);
        friendListResult.setAllList(queryAttentions);
        friendListResult.setFiltered(true);
        if (!queryAttentions.isEmpty()) {
            this.mSpecialTalentMap.clear();
            Iterator<RoomUser> it = queryAttentions.iterator();
            while (it.hasNext()) {
                RoomUser roomUser = it.next();
                if (roomUser.isSpecialTalent()) {
                    this.mSpecialTalentMap.put(roomUser.getUserId(), roomUser);
                }
            }
        }
        // Only the first load of the all-follows tab asks for fresh star info through message 8.
        // loadUserCenterInfo then calls this again with false, so it does not loop.
        if (z && this.loadType == 0 && queryAttentions.size() > 0) {
            this.workHandler.obtainMessage(8, queryAttentions).sendToTarget();
        }
        getRecommendFriend();
        return friendListResult;
    }

    /**
     * Star info is fetched for every listed user id. A result whose total is exactly 1 is written
     * to the database, and the local list is reloaded and sent to mergeData (message 16) with both
     * flags off.
     */
    private void loadUserCenterInfo(ArrayList<RoomUser> arrayList) {
        if (arrayList != null && arrayList.size() > 0) {
            ArrayList<Long> arrayList2 = new ArrayList<>();
            Iterator<RoomUser> it = arrayList.iterator();
            while (it.hasNext()) {
                arrayList2.add(Long.valueOf(it.next().getUserIdNum()));
            }
            RankingList rankingList = new StarInfoProtocol().getStarInfo(arrayList2);
            if (rankingList != null && rankingList.getTotal() == 1) {
                UserInfoRelationDao.applyRelationUpdates(rankingList.getEntries());
                FriendListResult loadLocalData = loadLocalData(false);
                if (loadLocalData != null && loadLocalData.getStatus() == 1 && loadLocalData.getTotalCount() > 0) {
                    this.workHandler.obtainMessage(16, 0, 0, loadLocalData).sendToTarget();
                }
            }
        }
    }

    /**
     * The latch is registered under the result's hash before onNetworkDataLoaded posts instruction
     * 13, so onDataLoaded always finds it. On success, message 9 saves the relations and counts
     * the latch down; on failure it is counted down here, and no waiter blocks.
     */
    private FriendListResult loadNetworkData() {
        FriendListProtocol friendListProtocol = new FriendListProtocol();
        CountDownLatch countDownLatch = new CountDownLatch(1);
        FriendListResult result = friendListProtocol.getFriendList(0, 0);
        synchronized (this.countDownLatches) {
            this.countDownLatches.put(Integer.valueOf(result.hashCode()), countDownLatch);
        }
        // Cleared before the status check, so a failed load leaves no special talents for message
        // 17 to process.
        this.mSpecialTalentMap.clear();
        if (result.getStatus() == 1) {
            onNetworkDataLoaded(result);
            ArrayList<RoomUser> arrayList = new ArrayList<>();
            // Stored publish infos are copied onto special talents, so their new-publish badges
            // and relation data survive a network reload.
            HashMap<Long, UserInfo2.Relation2> publishInfos = UserInfoRelationDao.getPublishInfos(UserPrefs.getValidUserId(), 1);
            Iterator<RoomUser> it = result.getList().iterator();
            while (it.hasNext()) {
                RoomUser next = it.next();
                if (this.loadType == 1 && next.getUserType() != 1) {
                    arrayList.add(next);
                } else if (this.loadType != 2 || next.getUserType() != 1) {
                    if (this.loadType != 4 || (next.getLiveRoomId() <= 0 && next.getKtvRoomId() <= 0)) {
                        int i = this.loadType;
                        if (i == 0) {
                            arrayList.add(next);
                        } else if (i == 3 && next.getRoomRole() == 1) {
                            arrayList.add(next);
                        }
                    } else {
                        arrayList.add(next);
                    }
                } else {
                    arrayList.add(next);
                }
                if (next.isSpecialTalent()) {
                    if (!(publishInfos == null || publishInfos.isEmpty() || !publishInfos.containsKey(Long.valueOf(next.getUserId())))) {
                        UserInfo2.Relation2 relation2 = publishInfos.get(Long.valueOf(next.getUserId()));
                        if (relation2 != null) {
                            next.setHasNewPublish(relation2.hasNewPublish());
                            next.setVip(relation2);
                        }
                    }
                    this.mSpecialTalentMap.put(next.getUserId(), next);
                }
            }
            // allList keeps every followed user for saving and for the star-VIP lookup, while list
            // keeps only the users for this loadType. The count changes only when a filter applied
            // (loadType other than 0).
            result.setAllList(result.getList());
            result.setList(arrayList);
            if (this.loadType != 0) {
                result.setCount(arrayList.size());
                result.setFiltered(true);
            }
            this.workHandler.obtainMessage(9, result).sendToTarget();
        } else {
            countDownLatch.countDown();
        }
        getRecommendFriend();
        return result;
    }

    /**
     * Loads the recommendations on a background executor only while none are held. The adapter is
     * then updated on the main thread, because a just() subscribed on the main scheduler emits
     * there. Both loaders call this, so recommendations appear after either kind of load.
     */
    private void getRecommendFriend() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (DebugLog.isDebug) {
                    DebugLog.debug(TAG, "getRecommendFriend() in thread");
                }
                if (FollowListDetailsFragment.this.mRecFriendUtils != null && FollowListDetailsFragment.this.mRecFriendList == null) {
                    FollowListDetailsFragment followListDetailsFragment = FollowListDetailsFragment.this;
                    followListDetailsFragment.mRecFriendList = followListDetailsFragment.mRecFriendUtils.loadRecommendFriends(1, 3);
                }
                rx.Observable.just((Object) null).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Object>() {
                    @Override
                    public void call(Object obj) {
                        if (FollowListDetailsFragment.this.adapter != null && FollowListDetailsFragment.this.mRecFriendList != null) {
                            if (DebugLog.isDebug) {
                                DebugLog.debug(TAG, "getRecommendFriend() setDataAndNotify()");
                            }
                            FollowListDetailsFragment.this.adapter.setRecommendInfo(FollowListDetailsFragment.this.mRecFriendList);
                            FollowListDetailsFragment.this.adapter.refresh();
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts the list count together with the tab index from getSelectedCount.
     */
    private void postFollowDataPrepareEvent(int i, int i2) {
        FollowDataPrepareEvent event = new FollowDataPrepareEvent(i, i2);
        EventBus.getDefault().post(event);
    }

    /**
     * Cached singers are read only when a stored version is above zero. Any entry with update time
     * 0 marks the cache incomplete. A complete, non-empty cache is used unless z forces an update.
     * An incomplete cache resets the version to 0, so the server sends the full list. Offline, the
     * cached list is returned.
     */
    private ArrayList<FollowedSingerInfo> fetchFocusSingerList(boolean z, boolean z2) {
        if (DebugLog.isDebug) {
            DebugLog.info(TAG, "-----start fetch focus singer detail----- isNeedUpdate:" + z + " ----- isGetNetDataDirectly:" + z2 + " -----");
        }
        int singerVersion = PreferenceManager2.getInstance().getFollowedSingerVersion();
        ArrayList<FollowedSingerInfo> loadFollowedSingers = singerVersion > 0 ? FollowedSingerDb.loadFollowedSingers(UserPrefs.getValidUserId()) : new ArrayList<FollowedSingerInfo>();
        boolean hasIncompleteInfo = false;
        Iterator<FollowedSingerInfo> it = loadFollowedSingers.iterator();
        while (it.hasNext()) {
            FollowedSingerInfo followedSingerInfo = it.next();
            if (followedSingerInfo != null && followedSingerInfo.getUpdateTime() == 0) {
                hasIncompleteInfo = true;
                break;
            }
        }
        boolean useCache;
        // For example, version 5 with 10 complete singers and z false returns those 10 without a
        // request. Synced with no singers keeps the version; any other case asks for everything.
        if (loadFollowedSingers.size() > 0 && !hasIncompleteInfo) {
            waitForFragmentFirstStart();
            useCache = true;
        } else if (PreferenceManager2.getInstance().isFollowedSingerSynced() && loadFollowedSingers.size() == 0) {
            useCache = false;
        } else {
            useCache = false;
            singerVersion = 0;
        }
        if (!DisplayUtils.isNetworkConnected(getContext())) {
            return loadFollowedSingers;
        }
        if (!EnvManager.isOnline()) {
            return loadFollowedSingers;
        }
        if (useCache && !z) {
            return loadFollowedSingers;
        }
        FollowedSingerResult followSingerResult = new MyMusicSyncHelper().fetchFollowedSingers(singerVersion);
        // An update flag of 1 replaces the list with the server's, or empties it. A flag of 0
        // keeps the cache as it is. Any other reply marks the singers unsynced, so the next call
        // resets the version to 0.
        if (followSingerResult != null && followSingerResult.getStatus() == 1 && followSingerResult.getUpdateFlag() == 1) {
            PreferenceManager2.getInstance().setFollowedSingerSynced(true);
            ArrayList<FollowedSingerInfo> singerList = followSingerResult.getSingers();
            if (singerList != null && singerList.size() > 0) {
                loadFollowedSingers.clear();
                loadFollowedSingers.addAll(singerList);
            } else {
                loadFollowedSingers.clear();
            }
        } else if (followSingerResult != null && followSingerResult.getStatus() == 1 && followSingerResult.getUpdateFlag() == 0) {
            PreferenceManager2.getInstance().setFollowedSingerSynced(true);
        } else {
            PreferenceManager2.getInstance().setFollowedSingerSynced(false);
        }
        return loadFollowedSingers;
    }

    /**
     * Hands a result fetched from the server to the instruction handler (instruction 13), whose
     * onDataLoaded looks up the users' star-VIP state once the result's relations are saved.
     */
    private void onNetworkDataLoaded(FriendListResult friendListResult) {
        if (instructionHandler2 != null) {
            instructionHandler2.sendInstruction(instructionHandler2.obtainInstruction(13, friendListResult));
        }
    }

    /** The same for a result read from the local relations. */
    private void onLocalDataLoaded(FriendListResult friendListResult) {
        if (instructionHandler2 != null) {
            instructionHandler2.sendInstruction(instructionHandler2.obtainInstruction(13, friendListResult));
        }
    }

    /** Waits, on the work thread, until the relations of the result under key have been saved. */
    private void awaitLatch(HashMap<Integer, CountDownLatch> latches, int key) {
        CountDownLatch latch;
        synchronized (latches) {
            latch = latches.get(Integer.valueOf(key));
        }
        // Local results and results already removed have no latch, and they return at once.
        if (latch == null) {
            return;
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the work thread can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Waits only when the result has users and a registered latch, that is, a network result whose
     * relations are still being saved. The latch is removed only after the star-VIP requests
     * actually ran. When offline, it stays registered, but since it was already released, a later
     * wait returns at once.
     */
    public void onDataLoaded(FriendListResult friendListResult) {
        List<RoomUser> allList = friendListResult.getAllList();
        boolean hasLatch;
        synchronized (this.countDownLatches) {
            hasLatch = this.countDownLatches.containsKey(Integer.valueOf(friendListResult.hashCode()));
        }
        if (!(allList == null || allList.isEmpty() || !hasLatch)) {
            awaitLatch(this.countDownLatches, friendListResult.hashCode());
        }
        if (requestUserStarVipStatus(allList)) {
            synchronized (this.countDownLatches) {
                this.countDownLatches.remove(Integer.valueOf(friendListResult.hashCode()));
            }
        }
    }

    /**
     * Returns false when offline or when the list is empty. Ids are joined with commas and flushed
     * every 50 list positions and at the last position. For example, 120 users with positive ids
     * give requests of 50, 50 and 20 ids. Users without a positive id are skipped but still use a
     * position, so a batch can hold fewer than 50 ids.
     */
    private boolean requestUserStarVipStatus(List<RoomUser> list) {
        if (!checkNetwork()) {
            return false;
        }
        ArrayList<String> arrayList = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUserIdNum() > 0) {
                sb.append(list.get(i).getUserIdNum());
                int i2 = (i + 1) % 50;
                if (!(i2 == 0 || i == list.size() - 1)) {
                    sb.append(",");
                }
                if (i2 == 0) {
                    arrayList.add(sb.toString());
                    sb.setLength(0);
                } else if (i == list.size() - 1) {
                    arrayList.add(sb.toString());
                    sb.setLength(0);
                }
            }
        }
        // Sends whatever is left unflushed, which happens when the list ends with users lacking a
        // positive id.
        if (sb.length() > 0) {
            arrayList.add(sb.toString());
        }
        // Only batches that return records are posted to the main thread as message 12, but every
        // batch is written to the database.
        for (String ids : arrayList) {
            StarVipApi.StarVipResult result = new StarVipApi().getStarVipStatus(ids);
            if (result.records != null && !result.records.isEmpty()) {
                Message obtain = Message.obtain();
                obtain.what = 12;
                obtain.obj = result;
                this.mainHandler.sendMessage(obtain);
            }
            UserInfoRelationDao.applyUserInfoUpdates(result);
        }
        // The all-rooms tab (loadType 3) filters by star-VIP state, so the list is filtered again
        // once through message 15, with any pending one dropped first.
        if (this.loadType == 3) {
            this.mainHandler.removeMessages(15);
            Message obtain2 = Message.obtain();
            obtain2.what = 15;
            this.mainHandler.sendMessage(obtain2);
        }
        return true;
    }

    public boolean checkNetwork() {
        if (!DisplayUtils.isNetworkConnected(getContext())) {
            return false;
        }
        if (!EnvManager.isOnline()) {
            return false;
        }
        return true;
    }

    /**
     * Reads a JSON object, stored under the DAO's key, that maps user id to singer source, and
     * sets that source on each matching user. An empty key does nothing, and a parse error leaves
     * the remaining users unchanged.
     */
    private void getSingerSource(ArrayList<RoomUser> arrayList) {
        String singerSourceKey = UserInfoRelationDao.getSingerSourceKey();
        if (!TextUtils.isEmpty(singerSourceKey)) {
            KeyValueStore store = KeyValueStore.get(KGCommonApplication.getContext(), singerSourceKey);
            if (store != null && arrayList != null) {
                JSONObject jSONObject = store.getJSONObject(singerSourceKey);
                if (jSONObject != null) {
                    try {
                        for (RoomUser next : arrayList) {
                            Long valueOf = Long.valueOf(next.getUserId());
                            if (valueOf.longValue() != 0 && jSONObject.has(valueOf.toString())) {
                                next.setSingerSource(jSONObject.getInt(valueOf.toString()));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the whole stored map from type-1 users, keeping the first value when an id appears
     * twice, and replaces the stored object.
     */
    private void saveSingerSource(ArrayList<RoomUser> arrayList) {
        String singerSourceKey = UserInfoRelationDao.getSingerSourceKey();
        if (!TextUtils.isEmpty(singerSourceKey)) {
            KeyValueStore store = KeyValueStore.get(KGCommonApplication.getContext(), singerSourceKey);
            if (store != null && arrayList != null) {
                JSONObject jSONObject = new JSONObject();
                try {
                    for (RoomUser next : arrayList) {
                        Long valueOf = Long.valueOf(next.getUserId());
                        if (valueOf.longValue() != 0 && next.getUserType() == 1 && !jSONObject.has(valueOf.toString())) {
                            jSONObject.put(valueOf.toString(), next.getSingerSource());
                        }
                    }
                    store.put(singerSourceKey, jSONObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Saves every followed user, not only the filtered ones. The update time, version and cache
     * flag advance only when the list was empty or at least one row was saved, so a failed save
     * leaves them as they were. The latch is counted down last, after the saved state is in place.
     */
    private void cacheNetworkData(FriendListResult friendListResult) {
        CountDownLatch countDownLatch;
        if (friendListResult != null && friendListResult.getAllList() != null) {
            long savedCount = UserInfoRelationDao.saveRelations(friendListResult.getAllList(), UserPrefs.getValidUserId(), 1);
            saveSingerSource(friendListResult.getAllList());
            if (friendListResult.getAllList().size() == 0 || savedCount > 0) {
                PreferenceManager2.getInstance().setFollowUpdateTime(System.currentTimeMillis());
                PreferenceManager2.getInstance().setFollowVersion((long) friendListResult.getVersion());
                PreferenceManager2.getInstance().setFollowCacheFlag(1L);
            }
            synchronized (this.countDownLatches) {
                if (this.countDownLatches.containsKey(Integer.valueOf(friendListResult.hashCode())) && (countDownLatch = this.countDownLatches.get(Integer.valueOf(friendListResult.hashCode()))) != null) {
                    countDownLatch.countDown();
                }
            }
        }
    }

    /**
     * Runs on the work thread. z2 skips the cache, z3 suppresses the closing instruction 13, and z
     * together with a local result leaves the performance report open and hides a failure.
     */
    public void loadData(boolean z, boolean z2, boolean z3) {
        if (this.mIsLoadingData) {
            return;
        }
        this.mIsLoadingData = true;
        ApmReporter2.getInstance().markStart(ApmDataEnum.APM_ENTER_MYFRIEND_CONCERN, -2L);
        ApmReporter2.getInstance().markRequestStart(ApmDataEnum.APM_ENTER_MYFRIEND_CONCERN, -2L);
        long currentTimeMillis = System.currentTimeMillis();
        long followVersion = PreferenceManager2.getInstance().getFollowVersion();
        FriendListResult friendListResult;
        boolean fromLocal;
        boolean reloadedFromNetwork;
        // The cache is considered only after a full network load has stored both a cache flag and
        // a version, and only when the caller did not force the network.
        if (PreferenceManager2.getInstance().getFollowCacheFlag() > 0 && followVersion > 0 && !z2) {
            boolean hasAttention = UserInfoRelationDao.hasAttention(UserPrefs.getValidUserId());
            // The level update is marked done as soon as it is needed, so only this one load is
            // sent to the network for it.
            boolean needLevelUpdate = UserAccountCleaner.isLevelEnabled() && !LevelUpdateStatus.isFollowLevelUpdated() && UserInfoRelationDao.hasAttentionWithoutLevel(UserPrefs.getValidUserId());
            if (needLevelUpdate) {
                LevelUpdateStatus.markFollowLevelUpdated();
            }
            // Local data is used only on the same day, when hasAttention is false, no level update
            // is needed, and the server's sync version equals the stored one or cannot be read.
            // For example, stored 7 and server 7 loads locally, while server 8 reloads from the
            // network.
            if (!isNewDay() && !hasAttention && !needLevelUpdate) {
                SyncVersionResult versionResult = new SyncVersionProtocol().getSyncVersions();
                if (versionResult.getStatus() != 1 || versionResult.getVersion() == followVersion) {
                    friendListResult = loadLocalData(true);
                    onLocalDataLoaded(friendListResult);
                    fromLocal = true;
                    reloadedFromNetwork = false;
                } else {
                    friendListResult = loadNetworkData();
                    fromLocal = false;
                    reloadedFromNetwork = true;
                }
            } else {
                friendListResult = loadNetworkData();
                fromLocal = false;
                reloadedFromNetwork = true;
            }
        } else {
            friendListResult = loadNetworkData();
            fromLocal = false;
            // The first full load is not counted as a reload, so the later branch reports it with
            // its own state.
            reloadedFromNetwork = false;
        }
        if (DebugLog.isDebug) {
            DebugLog.info(TAG, "get local data time=" + (System.currentTimeMillis() - currentTimeMillis));
        }
        // For loadType 3, a local load posts its count here before the star-VIP refilter changes
        // it.
        if (this.loadType == 3 && fromLocal && friendListResult != null && friendListResult.getList() != null) {
            postFollowDataPrepareEvent(friendListResult.getList().size(), getSelectedCount());
        }
        waitForFragmentFirstStart();
        // Set when mergeData will post the prepare event itself
        boolean mergePosted;
        if (friendListResult != null && friendListResult.getStatus() == 1) {
            // Empty or not, a successful result goes to mergeData through message 16. mergeData
            // can still add followed singers and then chooses the list view or the empty view.
            if (isEmptyData(friendListResult)) {
                if (fromLocal && z) {
                    this.workHandler.obtainMessage(16, z ? 1 : 0, z2 ? 1 : 0, friendListResult).sendToTarget();
                    mergePosted = true;
                } else {
                    this.workHandler.obtainMessage(16, z ? 1 : 0, z2 ? 1 : 0, friendListResult).sendToTarget();
                    mergePosted = true;
                }
            } else {
                // Remove duplicate users
                ArrayList<RoomUser> list = friendListResult.getList();
                HashSet<RoomUser> hashSet = new HashSet<>();
                for (int i = 0; i < list.size(); i++) {
                    RoomUser roomUser = list.get(i);
                    // Duplicates are found through RoomUser's equals and hashCode, and the first
                    // is kept. Stepping i back re-checks the element that moved into the gap; for
                    // example, [a, b, a, c] drops the second a and then checks c.
                    if (hashSet.contains(roomUser)) {
                        list.remove(i);
                        i--;
                    } else {
                        hashSet.add(roomUser);
                    }
                }
                this.workHandler.obtainMessage(16, z ? 1 : 0, z2 ? 1 : 0, friendListResult).sendToTarget();
                mergePosted = true;
            }
            // The performance report is closed here unless this was a local load with z set.
            if (!fromLocal || !z) {
                if (DebugLog.isDebug) {
                    DebugLog.debug(TAG, "successed ApmDataEnum.APM_ENTER_MYFRIEND_CONCERN 04");
                }
                ApmReporter2.getInstance().setSuccess(ApmDataEnum.APM_ENTER_MYFRIEND_CONCERN, true);
                ApmReporter2.getInstance().addParam(ApmDataEnum.APM_ENTER_MYFRIEND_CONCERN, "state_2", fromLocal ? "1" : "3");
                ApmReporter2.getInstance().addParam(ApmDataEnum.APM_ENTER_MYFRIEND_CONCERN, "sf", String.valueOf(friendListResult.getTotalCount()));
                ApmReporter2.getInstance().markEnd(ApmDataEnum.APM_ENTER_MYFRIEND_CONCERN, -2L);
            }
        } else {
            if (DebugLog.isDebug) {
                DebugLog.debug(TAG, "successed ApmDataEnum.APM_ENTER_MYFRIEND_CONCERN 05");
            }
            ApmReporter2.getInstance().setSuccess(ApmDataEnum.APM_ENTER_MYFRIEND_CONCERN, false);
            ApmReporter2.getInstance().addParam(ApmDataEnum.APM_ENTER_MYFRIEND_CONCERN, "state_2", fromLocal ? "1" : "3");
            if (!fromLocal) {
                ApmReporter2.getInstance().addParam(ApmDataEnum.APM_ENTER_MYFRIEND, "fs", String.valueOf(friendListResult != null ? friendListResult.getErrorCode() : 0));
            }
            ApmReporter2.getInstance().markEnd(ApmDataEnum.APM_ENTER_MYFRIEND_CONCERN, -2L);
            // The error view is skipped for a local load with z set.
            if (!fromLocal || !z) {
                this.mainHandler.sendEmptyMessage(3);
            }
            // Cleared here as well, because when the error view is skipped, no main-thread method
            // clears it.
            this.mIsLoadingData = false;
            mergePosted = false;
        }
        // Reloads sent to the network by a version or day check report state 3. A success counts
        // both the extra list and the kept list.
        if (reloadedFromNetwork) {
            if (friendListResult != null && friendListResult.getStatus() == 1) {
                if (DebugLog.isDebug) {
                    DebugLog.debug(TAG, "successed ApmDataEnum.APM_ENTER_MYFRIEND_CONCERN 01");
                }
                ApmReporter2.getInstance().setSuccess(ApmDataEnum.APM_ENTER_MYFRIEND_CONCERN, true);
                ApmReporter2.getInstance().addParam(ApmDataEnum.APM_ENTER_MYFRIEND_CONCERN, "state_2", "3");
                ApmReporter2.getInstance().addParam(ApmDataEnum.APM_ENTER_MYFRIEND_CONCERN, "sf", String.valueOf(friendListResult.getExtraList().size() + friendListResult.getList().size()));
                ApmReporter2.getInstance().markEnd(ApmDataEnum.APM_ENTER_MYFRIEND_CONCERN, -2L);
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.debug(TAG, "successed ApmDataEnum.APM_ENTER_MYFRIEND_CONCERN 02");
                }
                ApmReporter2.getInstance().setSuccess(ApmDataEnum.APM_ENTER_MYFRIEND_CONCERN, false);
                ApmReporter2.getInstance().addParam(ApmDataEnum.APM_ENTER_MYFRIEND_CONCERN, "state_2", "3");
                ApmReporter2.getInstance().addParam(ApmDataEnum.APM_ENTER_MYFRIEND_CONCERN, "fs", String.valueOf(friendListResult != null ? friendListResult.getErrorCode() : 2));
                ApmReporter2.getInstance().markEnd(ApmDataEnum.APM_ENTER_MYFRIEND_CONCERN, -2L);
            }
        } else if (friendListResult != null && friendListResult.getStatus() == 1) {
            if (DebugLog.isDebug) {
                DebugLog.debug(TAG, "successed ApmDataEnum.APM_ENTER_MYFRIEND_CONCERN 03");
            }
            ApmReporter2.getInstance().setSuccess(ApmDataEnum.APM_ENTER_MYFRIEND_CONCERN, true);
            ApmReporter2.getInstance().addParam(ApmDataEnum.APM_ENTER_MYFRIEND_CONCERN, "state_2", !fromLocal ? "3" : "1");
            ApmReporter2.getInstance().addParam(ApmDataEnum.APM_ENTER_MYFRIEND_CONCERN, "sf", String.valueOf(friendListResult.getTotalCount()));
            ApmReporter2.getInstance().markEnd(ApmDataEnum.APM_ENTER_MYFRIEND_CONCERN, -2L);
        }
        // onDataLoaded waits only while the result's latch is registered. A repeat post for a
        // result it has already handled goes straight to the star-VIP request.
        if (friendListResult != null && friendListResult.getStatus() == 1 && !isEmptyData(friendListResult) && !z3) {
            this.instructionHandler2.obtainInstruction(13, friendListResult).sendToTarget();
        }
        if (!this.isFromMiniGame) {
            // Message 17 refreshes the special experts' publish info, except on mini-game pages.
            this.workHandler.obtainMessage(17).sendToTarget();
        }
        if (this.isFromMyFriend) {
            // Set even for local results, so the deferred first load in loadData() does not run
            // again for this tab.
            this.hasNetworkLoaded = true;
            if (friendListResult != null && friendListResult.getStatus() == 1) {
                int count = this.loadType == 0 ? friendListResult.getCount() : 0;
                if (this.loadType == 3) {
                    int totalCount = friendListResult.getTotalCount();
                    if (totalCount > 0) {
                        count = totalCount < friendListResult.getTotalCount() ? totalCount : friendListResult.getTotalCount();
                    }
                } else {
                    count = friendListResult.getTotalCount();
                }
                if (!mergePosted) {
                    postFollowDataPrepareEvent(count, getSelectedCount());
                }
            }
        }
    }

    /**
     * Checks the filtered list, not allList. For example, loadType 4 with no user in a room counts
     * as empty and shows the empty view.
     */
    private boolean isEmptyData(FriendListResult friendListResult) {
        return friendListResult.getList().size() == 0;
    }

    /**
     * Runs on the work thread through message 10 and always reads from the network. An empty
     * result shows the empty view. loadType 3 sets the data but keeps the loading view, because
     * the star-VIP pass sends message 15 to filter and show it. Other types merge with a forced
     * singer update (arg1 1, arg2 1).
     */
    public void onRefreshRequest() {
        long currentTimeMillis = System.currentTimeMillis();
        FriendListResult loadNetworkData = loadNetworkData();
        if (DebugLog.isDebug) {
            DebugLog.debug("xinshenfriend", "follow network update data time=" + (System.currentTimeMillis() - currentTimeMillis));
        }
        this.hasNetworkLoaded = true;
        if (loadNetworkData != null && loadNetworkData.getStatus() == 1) {
            FriendListResult friendListResult = loadNetworkData;
            boolean z = false;
            if (isEmptyData(friendListResult)) {
                this.mainHandler.sendEmptyMessage(2);
            } else if (this.loadType != 3) {
                this.workHandler.obtainMessage(16, 1, 1, friendListResult).sendToTarget();
                z = true;
            } else {
                this.mainHandler.obtainMessage(14, 1, 0, friendListResult).sendToTarget();
            }
            // The count is the filtered one. It is posted here only when no merge was queued,
            // because mergeData posts its own count.
            int count = friendListResult.getCount();
            if (loadNetworkData.getStatus() == 1 && !isEmptyData(loadNetworkData)) {
                this.instructionHandler2.obtainInstruction(13, loadNetworkData).sendToTarget();
            }
            if (!z) {
                postFollowDataPrepareEvent(count, getSelectedCount());
            }
            if (!this.isFromMiniGame) {
                this.workHandler.obtainMessage(17).sendToTarget();
            }
        }
    }

    /**
     * Only tab types 0 and 4 add followed singers. A singer whose user id is already in the list
     * only sets that user's singer id; any other becomes a new user with relation 2 and singer
     * source 1. For example, 2 users and 3 singers with one match give a list of 4, and star-VIP
     * state is then requested for the 2 new entries only.
     */
    public void mergeData(FriendListResult friendListResult, boolean z, boolean z2) {
        List<RoomUser> arrayList = new ArrayList<>();
        if (this.loadType == 0 || this.loadType == 4) {
            ArrayList<FollowedSingerInfo> fetchFocusSingerList = fetchFocusSingerList(z, z2);
            HashMap<Long, RoomUser> hashMap = new HashMap<>();
            for (RoomUser next : friendListResult.getList()) {
                hashMap.put(Long.valueOf(next.getUserId()), next);
            }
            for (FollowedSingerInfo next2 : fetchFocusSingerList) {
                boolean z3 = false;
                if (next2.getUserId() != 0 && hashMap.containsKey(Long.valueOf(next2.getUserId()))) {
                    hashMap.get(Long.valueOf(next2.getUserId())).setSingerId((int) next2.getSingerId());
                    z3 = true;
                }
                if (!z3) {
                    RoomUser roomUser = new RoomUser();
                    roomUser.setNickName(next2.getSingerName());
                    roomUser.setRelation(2);
                    roomUser.setUserIdNum(next2.getUserId());
                    roomUser.setSingerId((int) next2.getSingerId());
                    roomUser.setAvatarUrl(next2.getAvatar());
                    roomUser.setLastActiveTime(next2.getFollowTime());
                    roomUser.setSingerSource(1);
                    arrayList.add(roomUser);
                }
            }
            friendListResult.getList().addAll(arrayList);
            DebugLog.info(TAG, "request merge data star status");
            requestUserStarVipStatus(arrayList);
        }
        // A filtered result's count leaves out the added singers, so they are added to it; an
        // unfiltered count is posted as it is.
        postFollowDataPrepareEvent(friendListResult.isFiltered() ? friendListResult.getCount() + arrayList.size() : friendListResult.getCount(), getSelectedCount());
        if (isEmptyData(friendListResult)) {
            this.mainHandler.sendEmptyMessage(2);
        } else {
            this.mainHandler.obtainMessage(1, friendListResult).sendToTarget();
        }
    }

    /**
     * Runs on the main thread through message 1. The base class's splitNameParts runs first, and
     * both load flags are cleared. Message 21 then runs an exposure pass over the rows now shown,
     * and the footer gets the total.
     */
    public void showDataList(FriendListResult friendListResult) {
        this.mIsLoadingData = false;
        splitNameParts(friendListResult.getList(), false);
        this.isRequesting = false;
        this.loadingView.setVisibility(View.GONE);
        this.contentView.setVisibility(View.VISIBLE);
        this.errorView.setVisibility(View.GONE);
        this.adapter.setListMode(this.loadType);
        this.adapter.setUserCenterData(friendListResult);
        this.adapter.setRemoteFriends(friendListResult);
        this.searchHeader.updateVisibility(this.adapter);
        notifyDataSetChanged();
        this.mainHandler.sendEmptyMessage(21);
        updateResultCount(-1);
    }

    /**
     * z of true keeps the loading view and hides the content. The error view is left alone, and
     * the count appears only when the list is shown.
     */
    public void updateListWithData(FriendListResult friendListResult, boolean z) {
        splitNameParts(friendListResult.getList(), false);
        this.isRequesting = false;
        this.mIsLoadingData = false;
        this.loadingView.setVisibility(z ? 0 : 8);
        this.contentView.setVisibility(z ? 8 : 0);
        this.adapter.setListMode(this.loadType);
        this.adapter.setRemoteFriends(friendListResult);
        this.searchHeader.updateVisibility(this.adapter);
        if (!z) {
            updateResultCount(-1);
        }
    }

    /**
     * For loadType 3, items whose like count is not 1 are removed from the adapter's original
     * list. isEmpty is taken before that removal, so a list filtered down to nothing is still set
     * as the display list. A count of zero afterwards shows the empty view.
     */
    public void refreshFilteredList() {
        FriendListAdapter friendListAdapter = this.adapter;
        if (friendListAdapter != null) {
            List<DynamicItem> items = friendListAdapter.getOriginalList();
            boolean isEmpty = items.isEmpty();
            if (this.loadType == 3 && items.size() > 0) {
                Iterator<DynamicItem> it = items.iterator();
                while (it.hasNext()) {
                    if (it.next().getLikeCount() != 1) {
                        it.remove();
                    }
                }
            }
            if (!isEmpty) {
                this.adapter.setDisplayItems(items);
            }
            notifyDataSetChanged();
            updateResultCount(-1);
            postFollowDataPrepareEvent(this.adapter.getCount(), getSelectedCount());
            if (this.adapter.getCount() == 0) {
                this.mainHandler.sendEmptyMessage(2);
            } else {
                this.loadingView.setVisibility(View.GONE);
                this.contentView.setVisibility(View.VISIBLE);
                this.errorView.setVisibility(View.GONE);
            }
        }
    }

    public void showErrorView() {
        this.isRequesting = false;
        this.mIsLoadingData = false;
        this.loadingView.setVisibility(View.GONE);
        this.contentView.setVisibility(View.GONE);
        this.errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the display items and the user-center data, then lets the adapter choose its empty
     * state from where the page was opened.
     */
    public void showEmptyView2() {
        this.mIsLoadingData = false;
        this.isRequesting = false;
        this.loadingView.setVisibility(View.GONE);
        this.contentView.setVisibility(View.VISIBLE);
        this.errorView.setVisibility(View.GONE);
        if (this.adapter != null) {
            this.adapter.getDisplayItems().clear();
            this.adapter.setListMode(this.loadType);
            this.adapter.setUserCenterData((FriendListResult) null);
            this.adapter.showEmptyState(this.isFromMyFriend, this.isFromDiscoveryFocus);
            notifyDataSetChanged();
        }
    }

    /**
     * Switches the tab type and reloads. The list is filtered again only by the new load.
     */
    @Override
    public void refreshTab(int i, int i2, boolean z) {
        this.loadType = i;
        setupHeader(getView());
        requestData(z);
    }

    @Override
    public ListView getListView() {
        return this.listView;
    }

    /**
     * Requests a reload with load_star_vip set, which removes any pending load first. arg1 carries
     * loadType, so loadData's first flag is true only when loadType is 1.
     */
    public void onEvent(DataHolder dataHolder) {
        if (dataHolder != null && dataHolder.data != null && isAlive()) {
            if (DebugLog.isDebug) {
                DebugLog.debug("torahlog FriendListFragment", "onEvent --- event.personalInfo:" + dataHolder.data);
            }
            this.workHandler.removeMessages(0);
            Message obtain = Message.obtain();
            obtain.what = 0;
            obtain.arg1 = this.loadType;
            obtain.arg2 = 0;
            Bundle bundle = new Bundle();
            bundle.putBoolean("load_star_vip", true);
            obtain.setData(bundle);
            this.workHandler.sendMessage(obtain);
        }
    }

    /**
     * Both parameters are ignored. The handler is created here when the call comes before
     * onActivityCreated, and pending refreshes are merged into one.
     */
    @Override
    public void updateData(boolean z, long j) {
        if (DebugLog.isDebug) {
            DebugLog.verbose("xinshenfriend", "更新关注列表");
        }
        if (this.workHandler == null) {
            this.workHandler = new WorkHandler(getWorkLooper(), this);
        }
        this.workHandler.removeMessages(10);
        this.workHandler.sendEmptyMessage(10);
    }

    public void onEventMainThread(UserIdName userIdName) {
        if (userIdName != null) {
            this.adapter.setRemarkTarget(new RemarkItem(userIdName.userId, userIdName.userName));
            notifyDataSetChanged();
        }
    }

    /**
     * Type 2 clears the user's new-publish badge. setRecPublishInfoShowed posts type 1, so it does
     * not trigger this again.
     */
    public void onEventMainThread(RelationEvent relationEvent) {
        if (this.adapter != null && relationEvent.getType() == 2) {
            RoomUser userInfo = this.adapter.findFriendById(relationEvent.getUserId());
            if (userInfo != null && userInfo.hasNewPublish()) {
                userInfo.setHasNewPublish(false);
                setLocalRecPublishState(userInfo.getUserIdNum(), false);
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    private void setLocalRecPublishState(long j, boolean z) {
        RoomUser roomUser = this.mLoadedExpertRecMap.get(j);
        if (roomUser != null) {
            roomUser.setHasNewPublish(z);
        }
    }

    /**
     * A needed refresh reloads with arg2 1, so the cache is skipped.
     */
    public void onEvent(UserCenterUpdateEvent userCenterUpdateEvent) {
        if (DebugLog.isDebug) {
            DebugLog.debug("wuEvent", "onEvent --- event:" + userCenterUpdateEvent.needRefresh);
        }
        if (userCenterUpdateEvent.needRefresh) {
            this.workHandler.removeMessages(0);
            this.workHandler.obtainMessage(0, 1, 1).sendToTarget();
        }
    }

    /**
     * The list reloads from the network when the user is logged in or the event's user is in the
     * list. A type-2 event removes that user's row first.
     */
    public void onEventMainThread(UserRelationEvent userRelationEvent) {
        if (userRelationEvent != null && userRelationEvent.userId > 0) {
            boolean z = false;
            if (UserPrefs.isLogin() || this.adapter.findFriendById(userRelationEvent.userId) != null) {
                z = true;
            }
            if (this.adapter != null && userRelationEvent.eventType == 2) {
                this.adapter.removeMessageById(userRelationEvent.userId);
            }
            if (z) {
                this.workHandler.removeMessages(0);
                this.workHandler.obtainMessage(0, 1, 1).sendToTarget();
            }
        }
    }

    /**
     * When key_identifier is present, it becomes the prefix of the source path.
     */
    @Override
    public String getSourcePath() {
        String string = getArguments().getString("key_identifier");
        if (TextUtils.isEmpty(string)) {
            return "好友关注列表";
        }
        return string + "/好友关注列表";
    }

    public void setParentFragment(DelegateFragment delegateFragment) {
        this.parentFragment = delegateFragment;
    }

    /**
     * Arms the deferred load, so the next loadData() fetches the list again.
     */
    @Override
    public void onResumeRefresh() {
        this.needsInitialLoad = true;
        this.hasNetworkLoaded = false;
    }

    @Override
    public DelegateFragment getDelegateFragment() {
        return this;
    }

    @Override
    public int getFragmentType() {
        return 1;
    }

    @Override
    protected boolean needsInstructionQueue() {
        return true;
    }

    /**
     * The content's parent is made invisible rather than gone, so it keeps its layout space.
     */
    @Override
    public void onSelectedChanged(boolean z) {
        View view = this.contentView;
        if (view != null && view.getParent() != null) {
            ((View) this.contentView.getParent()).setVisibility(z ? 0 : 4);
        }
    }

    /**
     * The chat page is opened by class name. When that class cannot be found, the error is logged
     * and nothing opens.
     */
    @Override
    public void startChatFragment(long j, int i, String str, String str2) {
        Bundle bundle = new Bundle();
        MsgChatDependInfo msgChatDependInfo = new MsgChatDependInfo(PreferenceManager2.getInstance().getAvatarPath(), j, i);
        msgChatDependInfo.targetAvatarUrl = str;
        msgChatDependInfo.targetNickName = str2;
        bundle.putSerializable("chat_depend_info", msgChatDependInfo);
        bundle.putString("source_page", "个人空间/关注列表/私聊");
        try {
            FragmentLauncher.startFragment((Class) Class.forName("com.zaltatro.android.app.msgchat.ChatFragment"), bundle);
        } catch (ClassNotFoundException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * An empty keyword keeps every item with count -1, which hides the count. Otherwise
     * highlightKeyword returns the matching items (null for a miss), and they are counted. The
     * result reaches the main thread through postSearchResult.
     */
    @Override
    protected void onInstruction(InstructionData searchFilterParam) {
        ArrayList arrayList = (ArrayList) searchFilterParam.items;
        ArrayList<DynamicItem> arrayList2 = new ArrayList<>();
        CharSequence charSequence = searchFilterParam.keyword;
        int i;
        if (TextUtils.isEmpty(charSequence)) {
            arrayList2.addAll(arrayList);
            i = -1;
        } else {
            i = 0;
            for (DynamicItem next : (ArrayList<DynamicItem>) arrayList) {
                DynamicItem matched = (DynamicItem) highlightKeyword(next, charSequence);
                if (matched != null) {
                    i++;
                    arrayList2.add(matched);
                }
            }
        }
        postSearchResult(arrayList2, i);
    }

    private void setupHeader(View view) {
    }

    @Override
    public void refreshOnLogin() {
    }

    /**
     * Acts only after onActivityCreated has set refreshing. A my-friend tab that still owes its
     * first load starts it here, once.
     */
    @Override
    public void loadData() {
        if (this.refreshing) {
            this.isResumed = true;
            if (this.needsInitialLoad && !this.hasNetworkLoaded && this.isFromMyFriend) {
                this.isResumed = false;
                requestData(true);
                if (!UserPrefs.isNetworkReady()) {
                    DisplayUtils.showNetworkDialog(getActivity());
                }
            }
        }
    }

    /**
     * loadType is capped at 4; for example, loadType 3 gives 4 and loadType 9 gives the entry for
     * 4, which is 2.
     */
    @Override
    public int getSelectedCount() {
        return this.menuPositionMaping[Math.min(this.loadType, 4)];
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void onEnableMatchContact(int i) {
        this.mRecFriendUtils.reportInviteClick(i);
    }

    @Override
    public void onFollowAllSuccess(int i) {
    }

    @Override
    public void onChat(RecommendFriendInfo recFriendEntity) {
        this.mRecFriendUtils.openChat(recFriendEntity);
    }

    @Override
    public void onFollow(RecommendFriendInfo recFriendEntity) {
        this.mRecFriendUtils.saveRecommendFriend(recFriendEntity.getUid(), recFriendEntity.getContent(), 47, recFriendEntity.getType());
    }

    @Override
    public void onItemClick(RecommendFriendInfo recFriendEntity) {
        UserHomeNavigator.openUserHome(this, recFriendEntity.getUid(), 47, "我的好友-关注");
    }

    @Override
    public void deleteItemById(long j) {
        FriendListAdapter friendListAdapter = this.adapter;
        if (friendListAdapter != null) {
            friendListAdapter.removeMessageById(j);
        }
    }

    /**
     * Works on a copy of the display items. Only rows whose filter item has a next entry are
     * removed. The row slides left by the list's width over 300 ms, then removeData drops it. A
     * row that is not on screen is neither animated nor removed.
     */
    @Override
    public void onDeleteItem(final int i) {
        MsgFilterConfig.MsgFilterItem msgFilterItem;
        FriendListAdapter friendListAdapter = this.adapter;
        ArrayList<DynamicItem> arrayList2 = (friendListAdapter == null || friendListAdapter.getDisplayItems() == null) ? null : new ArrayList<>(this.adapter.getDisplayItems());
        if (arrayList2 != null && arrayList2.size() > 0 && i >= 0 && i < arrayList2.size()) {
            DynamicItem dynamicItem = arrayList2.get(i);
            if (dynamicItem == null || !(dynamicItem.getExtra() instanceof MsgFilterConfig.MsgFilterItem)) {
                msgFilterItem = null;
            } else {
                msgFilterItem = (MsgFilterConfig.MsgFilterItem) dynamicItem.getExtra();
            }
            if (msgFilterItem != null && msgFilterItem.getNext() != null) {
                // Display index to child index: add the header count, then subtract the first
                // visible position.
                final View childAt = this.listView.getChildAt((i - this.listView.getFirstVisiblePosition()) + this.listView.getHeaderViewsCount());
                if (childAt != null) {
                    childAt.animate().translationX(-this.listView.getWidth()).setDuration(300L).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }

                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            FollowListDetailsFragment.this.removeData(i);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }
                    }).start();
                }
            }
        }
    }

    @Override
    public void onOpenContactPermission() {
        this.mRecFriendUtils.showContactPermissionRationale();
    }

    @Override
    public void onOpenSearchFriendFragment() {
        this.mRecFriendUtils.openSearchFriend();
    }

    public void onPublishSpecialClick(DynamicItem dynamicItem) {
        RoomUser userInfo = this.adapter.findFriendById(dynamicItem.getOwnerId());
        if (userInfo != null && userInfo.hasNewPublish()) {
            SpecialDetailOpener.openSpecialDetail(this, userInfo);
            userInfo.setHasNewPublish(false);
            setLocalRecPublishState(userInfo.getUserIdNum(), false);
            this.workHandler.obtainMessage(19, 1, 0, Long.valueOf(dynamicItem.getOwnerId())).sendToTarget();
            FollowClickTracer.traceClick(dynamicItem.getOwnerId(), userInfo.isRecommended(), userInfo.getVip().getCollectionId(), "访问歌单详情页", dynamicItem.getPosition(), dynamicItem.getDefaultTitle(), String.valueOf(dynamicItem.getSingerId()));
        }
    }

    /**
     * On success from source 0, isMatchFriend 0 is stored in the user's key-value store. Any
     * success then clears the recommendations and reloads. A failure only shows a message for
     * source 0.
     */
    public void onEventMainThread(MatchContactResultEvent matchContactResultEvent) {
        if (matchContactResultEvent.getResult() == 0) {
            if (matchContactResultEvent.getSource() == 0) {
                ToastUtils.show(getContext(), "开启成功");
                String key = GlobalUser2.getKugouUserId() + "_CannotBeAccessedUsers";
                KeyValueStore store = KeyValueStore.get(KGCommonApplication.getContext(), key);
                if (store != null) {
                    JSONObject jSONObject = store.getJSONObject(key);
                    if (jSONObject == null) {
                        jSONObject = new JSONObject();
                    }
                    try {
                        jSONObject.put("isMatchFriend", 0);
                        store.put(key, jSONObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            this.mRecFriendList = null;
            requestData(true);
        } else if (matchContactResultEvent.getSource() == 0) {
            ToastUtils.show(getContext(), "开启失败");
        }
    }

    public void onEventMainThread(ContactRefreshEvent contactRefreshEvent) {
        this.mRecFriendList = null;
        requestData(true);
    }

    @Override
    public void showEmptyState() {
    }

    @Override
    public void showEmptyView() {
    }

    @Override
    public void showNetworkError() {
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void contactsHasNoPeople() {
    }

    @Override
    public void deleteItem(int i) {
    }

    @Override
    public void showInitLoading() {
        waitForFragmentFirstStart();
    }

    @Override
    public void updateRecFriendInfo(MsgFilterConfig recFriendList) {
    }

    @Override
    public void showContacts(List<LocalContactEntity> list) {
        requestData(true);
    }

    @Override
    public void updateContact(LocalContactEntity localContactEntity) {
    }

    @Override
    public void showToast(String str) {
        ToastUtils.show(getContext(), str);
    }

    @Override
    public void showNoNetwork() {
        DisplayUtils.showNetworkDialog(getContext());
    }

    @Override
    public void showRefreshView() {
        this.mRecFriendUtils.openFriendSearchPage(this, "我的好友-关注tab");
    }

    @Override
    public void updateFollowStatus(HashMap<Long, KtvOpusMessage> hashMap) {
    }

    @Override
    public void showBottomView() {
    }

    @Override
    public void refreshList() {
        this.mRecFriendUtils.onPermissionDenied();
    }

    @Override
    public void hideEmptyView() {
        this.mRecFriendUtils.onPermissionDenied();
    }

    public void setPresenter(InviteContract.InviteItem inviteItem) {
    }

    @Override
    public ArrayList<Integer> getAllSource() {
        return null;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public String getIdentifier() {
        return "好友关注列表";
    }

    @Override
    public boolean hasFakeNavigationBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    /**
     * The adapter returns the removed item's id. A non-zero id also closes that recommendation
     * through the presenter.
     */
    private void removeData(int i) {
        long removeItemAt = this.adapter.removeItemAt(i);
        if (removeItemAt != 0 && this.mRecFriendUtils != null) {
            this.mRecFriendUtils.closeRecommendFriend((int) removeItemAt);
        }
    }

    /**
     * Runs on the work thread through message 20. The scroll positions passed in are ignored; the
     * visible range is read again, with its end treated as exclusive and clamped to the list. Each
     * singer id and owner id pair is traced once for the life of mExposedSet, labelled as singer,
     * anchor or user with that group's count. An exception stops the whole pass.
     */
    private void exposeUserInWorkThread(int i, int i2) {
        String str;
        int[] visibleRange = PlaylistStatHelper.getVisibleRange(this.listView, hasPlayingBar());
        if (visibleRange != null) {
            int i3 = visibleRange[0];
            int i4 = visibleRange[1] - 1;
            ArrayList<DynamicItem> arrayList = new ArrayList<>(this.adapter.getDisplayItems());
            if (!arrayList.isEmpty()) {
                int singerCount = this.adapter.getSingerCount();
                int anchorCount = this.adapter.getAnchorCount();
                int userCount = this.adapter.getUserCount();
                int min = Math.min(i4, arrayList.size() - 1);
                for (int max = Math.max(0, i3); max <= min; max++) {
                    try {
                        DynamicItem dynamicItem = arrayList.get(max);
                        if (dynamicItem != null) {
                            if (dynamicItem.getOwnerId() > 0 || adapter.isAnchor(dynamicItem) || dynamicItem.isRecommend()) {
                                if (this.adapter.isSinger(dynamicItem)) {
                                    str = "歌手(" + singerCount + ")";
                                } else if (this.adapter.isAnchor(dynamicItem)) {
                                    str = "主播(" + anchorCount + ")";
                                } else {
                                    str = "用户(" + userCount + ")";
                                }
                                if (!this.mExposedSet.contains(dynamicItem.getSingerId() + "," + dynamicItem.getOwnerId())) {
                                    this.mExposedSet.add(dynamicItem.getSingerId() + "," + dynamicItem.getOwnerId());
                                    EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.FOLLOW_LIST_EXPOSE);
                                    easyTraceTask.setSvar1(String.valueOf(dynamicItem.getOwnerId()));
                                    easyTraceTask.setAbsSvar3(dynamicItem.getDefaultTitle());
                                    RoomUser userInfo = this.adapter.findFriendById(dynamicItem.getOwnerId());
                                    if (userInfo != null) {
                                        easyTraceTask.setIvar1(userInfo.isSpecialTalent() ? "1" : "0");
                                        if (userInfo.hasNewPublish()) {
                                            easyTraceTask.setGlobalCollectionId(userInfo.getVip().getCollectionId());
                                        }
                                    }
                                    easyTraceTask.setIvarr2(String.valueOf(dynamicItem.getPosition()));
                                    easyTraceTask.setIvar3(str);
                                    easyTraceTask.setIvar4(String.valueOf(dynamicItem.getSingerSearchId()));
                                    StatisticsReporter.send(easyTraceTask);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Stores the flag, posts a type-1 RelationEvent carrying the opposite value, and redraws the
     * list on the main thread.
     */
    private void setRecPublishInfoShowed(long j, boolean z) {
        UserInfoRelationDao.setShowPublishInfo(j, z);
        EventBus.getDefault().post(new RelationEvent(j, 1, !z));
        this.mainHandler.sendEmptyMessage(18);
    }

    /**
     * Runs on the work thread through message 17. Special talents not yet loaded, or mapped to
     * null, are fetched; loaded ones get their stored relation and badge back. After a successful
     * fetch, an empty reply clears their stored publish info. Otherwise any changed relation sets
     * the new-publish badge and is saved. The list redraws whenever talents exist.
     */
    private void getSpecialExpertPublishInfo() {
        ArrayList<RoomUser> arrayList = new ArrayList<>();
        HashMap<Long, RoomUser> hashMap = new HashMap<>();
        ArrayList<RoomUser> arrayList2 = new ArrayList<>();
        if (!this.mSpecialTalentMap.isEmpty()) {
            for (RoomUser roomUser : this.mSpecialTalentMap.values()) {
                if (!this.mLoadedExpertRecMap.containsKey(roomUser.getUserId())) {
                    arrayList2.add(roomUser);
                    arrayList.add(roomUser);
                    hashMap.put(roomUser.getUserId(), roomUser);
                } else {
                    RoomUser roomUser2 = this.mLoadedExpertRecMap.get(roomUser.getUserId());
                    if (roomUser2 != null) {
                        roomUser.setVip(roomUser2.getVip());
                        roomUser.setHasNewPublish(roomUser2.hasNewPublish());
                    } else {
                        arrayList2.add(roomUser);
                        arrayList.add(roomUser);
                        hashMap.put(roomUser.getUserId(), roomUser);
                    }
                }
            }
            if (!arrayList.isEmpty()) {
                UserListResult fetchExpertsInBatches = new RecExpertProtocol().fetchExpertsInBatches(arrayList2);
                if (fetchExpertsInBatches != null && fetchExpertsInBatches.getStatus() == 1) {
                    this.mLoadedExpertRecMap.putAll(hashMap);
                    ArrayList<UserInfo2> expertList = fetchExpertsInBatches.getUsers();
                    if (expertList == null || expertList.isEmpty()) {
                        UserInfoRelationDao.clearPublishInfos(arrayList);
                    } else {
                        ArrayList<UserInfo2.Relation2> arrayList3 = new ArrayList<>();
                        for (UserInfo2 next : expertList) {
                            if (next != null) {
                                RoomUser roomUser3 = this.mLoadedExpertRecMap.get(next.getUserId());
                                if (roomUser3 != null) {
                                    UserInfo2.Relation2 newInfo = next.getRelation();
                                    if (newInfo == null) {
                                        newInfo = new UserInfo2.Relation2();
                                    }
                                    newInfo.setUserId(roomUser3.getUserId());
                                    UserInfo2.Relation2 oldInfo = roomUser3.getVip();
                                    if (oldInfo == null) {
                                        oldInfo = new UserInfo2.Relation2();
                                    }
                                    oldInfo.setUserId(roomUser3.getUserId());
                                    // Only a relation that differs from the held one sets the
                                    // badge and is saved; the held relation is replaced either
                                    // way.
                                    if (oldInfo.isDifferent(newInfo)) {
                                        arrayList3.add(newInfo);
                                        roomUser3.setHasNewPublish(true);
                                    }
                                    roomUser3.setVip(newInfo);
                                }
                            }
                        }
                        if (!arrayList3.isEmpty()) {
                            UserInfoRelationDao.updatePublishInfos(arrayList3);
                        }
                    }
                }
            }
            this.mainHandler.sendEmptyMessage(18);
        }
    }

    /**
     * Replays an idle scroll state, which sends message 20 for the rows now visible.
     */
    private void forceScroll() {
        this.scrollListener.onScrollStateChanged(this.listView, 0);
    }

    private void refreshUI() {
        FriendListAdapter friendListAdapter = this.adapter;
        if (friendListAdapter != null) {
            friendListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Every scroll reports the visible range to the friend-exposure tracker. A touch scroll during
     * search hides the keyboard. When scrolling stops, the visible range minus the header count is
     * sent as message 20; for example, with one header and first position 0, the start is clamped
     * to 0.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView absListView, int i, int i2, int i3) {
            if (FollowListDetailsFragment.this.adapter != null && CollectionUtils.isNotEmpty(FollowListDetailsFragment.this.adapter.getDisplayItems())) {
                FollowListDetailsFragment.this.getRelationFriendExpose().expose(new int[]{i, i + i2}, FollowListDetailsFragment.this.adapter.getDisplayItems());
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
            if (i == 1 && FollowListDetailsFragment.this.adapter.isSearching()) {
                FollowListDetailsFragment.this.hideSoftInput();
            } else if (i == 0) {
                int headerViewsCount = FollowListDetailsFragment.this.listView.getHeaderViewsCount();
                int max = Math.max(0, FollowListDetailsFragment.this.listView.getFirstVisiblePosition() - headerViewsCount);
                int max2 = Math.max(0, FollowListDetailsFragment.this.listView.getLastVisiblePosition() - headerViewsCount);
                if (FollowListDetailsFragment.this.workHandler != null && max >= 0 && max2 >= 0 && max <= max2) {
                    FollowListDetailsFragment.this.workHandler.obtainMessage(20, max, max2).sendToTarget();
                }
            }
        }
    };
}
