package com.zaltatro.android.userCenter;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.minigame.home.MgrFragment;
import com.zaltatro.android.app.minigame.utils.MiniGameUtils;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.friend.FriendActionState;
import com.zaltatro.android.friend.FriendPageRange;
import com.zaltatro.android.friend.InstructionData;
import com.zaltatro.android.friend.remark.RemarkItem;
import com.zaltatro.android.mymusic.widget.SkinSearchLayout;
import com.zaltatro.android.mymusic.widget.SkinSearchTextView;
import com.zaltatro.android.userCenter.event.RelationEvent;
import com.zaltatro.android.userCenter.collect.RecExpertProtocol;
import com.zaltatro.android.userCenter.util.SpecialDetailOpener;
import com.zaltatro.android.userCenter.util.StatisticsReporter;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.FriendFansEntity;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.userCenter.ActionRecord;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.LevelUpdateStatus;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.SyncVersionResult;
import com.zaltatro.common.userCenter.UserIdName;
import com.zaltatro.common.userCenter.UserInfo2;
import com.zaltatro.common.userCenter.UserInfoRelationDao;
import com.zaltatro.common.userCenter.UserListResult;
import com.zaltatro.common.userCenter.request.StarVipApi;
import com.zaltatro.common.userCenter.request.SyncVersionProtocol;
import com.zaltatro.common.useraccount.entity.LoginPageEvent;
import com.zaltatro.common.useraccount.utils.UserAccountCleaner;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.LetterListView;
import com.zaltatro.framework.common.utils.DataCallback2;
import com.zaltatro.framework.database.contact.LocalContactEntity;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@com.zaltatro.common.base.FragmentId(pageId = 271184518)
public class FriendListFragment extends BaseFriendListFragment implements com.zaltatro.android.common.delegate.TitleDelegate.ListDelegate, LetterListView.OnLetterChangeListener {
    /**
     * Created in onActivityCreated and given instruction 9 with a FriendListResult by onPageLoaded
     * and onFriendsUpdated; onDestroy drops whatever it still has queued.
     */
    private FriendListFragment.FragmentHandler instructionHandler3;
    /**
     * Created in initFooter and bound to the search layout inside headerView4, so it is null until
     * initFooter has run; onPageShow checks it for null for that reason.
     */
    private SearchBarController searchHelper;
    /**
     * Header row inflated in initExtraViews; it holds the search layout and the friend tip views,
     * is hidden while requestPage loads, and is shown again by each show method.
     */
    private View headerView4;
    /**
     * Starts true and drives isMyFriendMode, whether loadData may start a load, whether loaded is
     * set after onPageLoaded, and whether the empty and error paths call clearList first.
     */
    private boolean autoLoad = true;
    /**
     * Set by loadData when it is called; onActivityCreated then loads if this is true and loaded
     * is still false, so a request made before the handlers existed is not lost.
     */
    private boolean pendingLoad = false;
    /**
     * Set at the end of onPageLoaded when autoLoad is true and cleared by onResumeRefresh; while
     * true, neither loadData nor onActivityCreated starts another load.
     */
    private boolean loaded = false;
    /**
     * requestPage is a no-op until this is true, because the handlers it relies on are only built
     * in onActivityCreated.
     */
    private boolean activityCreated = false;
    /**
     * Row click handler given to the adapter in initData; each row view carries its RoomUser as
     * its tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        // In mini-game mode (skinEnabled) opens the game page for the tapped user. Otherwise a
        // user with VIP privilege goes to the user center with an expert bundle and has the
        // privilege flag cleared, and any other user opens the full profile. Rows without a tag
        // are ignored.
        public void handleItemClick(View v) {
            if (v.getTag() == null)
                return;
            if (DebugLog.isDebug())
                DebugLog.logDebug("alice", "click someone");
            final RoomUser tagData = (RoomUser) v.getTag();
            if (skinEnabled) {
                MgrFragment.openGameLife(getContext(), String.valueOf(tagData.getUserIdNum()), tagData.getNickName(), tagData.getUserAvatar());
            } else if (tagData != null) {
                if (tagData.hasVipPrivilege()) {
                    final Bundle bundle = new Bundle();
                    bundle.putInt("source", tagData.getLevel());
                    bundle.putString("user_info_source_page", "好友列表/添加好友-推荐达人");
                    bundle.putLong("guest_user_id", tagData.getUserId());
                    // The relation is stamped with the user id before it is serialized into the
                    // bundle, matching how onDataReset stamps both relations before comparing
                    // them.
                    tagData.getVip().setTimestamp(tagData.getUserId());
                    bundle.putSerializable("expert_recent_publish_info", tagData.getVip());
                    bundle.putInt("extra_ucenter_jump_pos", 3);
                    bundle.putBoolean("is_special_talent", tagData.isInvitable());
                    NavigationUtils.openUserCenter((AbsFrameworkFragment) FriendListFragment.this, bundle);
                    // The event label depends on whether getListenCount() is above zero; the VIP
                    // nick name is passed only on this path, and null is passed for ordinary users
                    // below.
                    StatisticsReporter.reportSecondary(tagData.getUserIdNum(), tagData.hasFlagOne(), tagData.getVip().getNickName(), (tagData.getListenCount() > 0) ? "访问歌手页" : "访问用户个人空间", tagData.getScore(), tagData.getNickName(), String.valueOf(tagData.getListenCount()));
                    // The flag is cleared on the row item and, through updateExpertRecord, on the
                    // cached copy in mLoadedExpertRecMap; message 18 with arg1 1 then goes to the
                    // work handler with the user id.
                    tagData.setVipFlag(false);
                    FriendListFragment.this.updateExpertRecord(tagData.getUserId(), false);
                    FriendListFragment.this.listHandler.obtainMessage(18, 1, 0, (Object) tagData.getUserIdNum()).sendToTarget();
                } else {
                    NavigationUtils.openUserProfileFull(FriendListFragment.this, tagData.getUserIdNum(), tagData.getLevel(), tagData.getLevel(), "好友列表", -1, tagData.isInvitable());
                    StatisticsReporter.reportSecondary(tagData.getUserIdNum(), tagData.hasFlagOne(), null, (tagData.getListenCount() > 0) ? "访问歌手页" : "访问用户个人空间", tagData.getScore(), tagData.getNickName(), String.valueOf(tagData.getListenCount()));
                }
            }
        }

        @Override
        public void onClick(View view) {
            // Analytics failures are swallowed so they cannot stop the click from being handled.
            try {
                DataCollector.getInstance().onViewClick(view);
            } catch (Throwable th) {
            }
            handleItemClick(view);
        }
    };
    /**
     * Supplies both the friend-request lookup and the contact fallback used by updateFriendTip.
     */
    private UserCenterLoader friendFansLoader = new UserCenterLoader();
    /**
     * Bound by setupEmptyView from headerView4; while either view is still null, updateFriendTip
     * returns without loading anything.
     */
    private TextView friendTipView = null;
    private View friendTipContainer = null;
    /**
     * Set at the end of onResume; onFragmentResume rebinds the tip views only after the first
     * onResume has run.
     */
    private boolean resumed = false;
    /**
     * Connects searchHelper to the adapter and the letter index; the filtering itself runs through
     * the instruction queue rather than in this callback.
     */
    private SearchBarController.SearchListener searchListener = new SearchBarController.SearchListener() {
        @Override
        public void onKeywordChanged(CharSequence keyword) {
            // The keyword is set on the adapter first, and the items from getItemsCopy() are then
            // queued as an InstructionData for onInstruction to filter.
            adapter.setKeyword(keyword.toString());
            final InstructionData query = new InstructionData();
            query.keyword = keyword;
            query.items = adapter.getItemsCopy();
            postInstruction(query);
        }

        @Override
        public void onSearchHidden() {
            // Drops the filtered list so the adapter goes back to its full data once search is
            // closed.
            adapter.resetFilteredItems();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onSearchVisibilityChanged(boolean visible) {
            // The side letter index hides while searching, since its positions refer to the
            // unfiltered list.
            letterListView.setVisibility(visible ? View.GONE : View.VISIBLE);
            adapter.setSearching(visible);
        }

        @Override
        public void onSearchShown() {
        }
    };
    /**
     * Handler for the per-row action button; it forwards to onMoreMenuShown, which chooses follow
     * or unfollow from the row's follow status.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {

        public void handleActionClick(View v) {
            FriendListFragment.this.onMoreMenuShown(v);
        }

        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().onViewClick(view);
            } catch (Throwable th) {
            }
            handleActionClick(view);
        }
    };
    /**
     * Handler for the special-talent button; it acts only when the view's tag is a RoomUser, so
     * null and foreign tags are ignored.
     */
    private View.OnClickListener followClickListener = new View.OnClickListener() {

        public void handleFollowClick(View v) {
            if (v.getTag() != null && v.getTag() instanceof RoomUser) {
                FriendListFragment.this.onSpecialTalentClick((RoomUser) v.getTag());
            }
        }

        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().onViewClick(view);
            } catch (Throwable th) {
            }
            handleFollowClick(view);
        }
    };

    /**
     * Mini-game mode is read from the fragment arguments here, before any other view setup, and
     * every later skinEnabled check depends on it; in that mode the layout is inflated with the
     * skin inflater.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        skinEnabled = MiniGameUtils.isMiniGame(getArguments());
        if (skinEnabled) {
            inflater = SkinManager.getSkinInflater(container.getContext());
        }
        return inflater.inflate(com.zaltatro.android.remix.R.layout.bgd, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Holds the fragment only weakly, so queued instructions do not keep a destroyed fragment
     * alive; only instruction type 9 is handled, and every other type is ignored.
     */
    private static class FragmentHandler extends com.zaltatro.common.instruction.InstructionHandler {
        private WeakReference<FriendListFragment> ref;

        public FragmentHandler(String tag, FriendListFragment fragment) {
            super(tag);
            this.ref = new WeakReference<>(fragment);
        }

        @Override
        public void handleInstruction(com.zaltatro.common.instruction.Instruction instruction) {
            switch (instruction.type) {
                case 9:
                    // If the fragment has already been collected, the instruction is dropped
                    // without any work.
                    if (ref != null && ref.get() != null) {
                        ref.get().handleNetworkResult((FriendListResult) instruction.data);
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Updates only the cached copy in mLoadedExpertRecMap; for an id that was never loaded into
     * that map it does nothing.
     */
    private void updateExpertRecord(long userId, boolean isChanged) {
        RoomUser user = this.mLoadedExpertRecMap.get(userId);
        if (user != null) {
            user.setVipFlag(isChanged);
        }
    }

    /**
     * The header is added as a non-selectable list header and stays hidden until showFriendList,
     * showResult's callers or an empty or error view makes it visible. initFooter reads it, so
     * this must run first.
     */
    @Override
    protected void initExtraViews() {
        this.headerView4 = MiniGameUtils.getLayoutInflater(this.getContext(), this.skinEnabled).inflate(com.zaltatro.android.remix.R.layout.t5, (ViewGroup) null);
        this.listView.addHeaderView(this.headerView4, (Object) null, false);
        this.headerView4.setVisibility(View.GONE);
    }

    /**
     * Called from onResume, and from onFragmentResume after the first resume, so the tip is
     * refreshed whenever the page comes back; a null view leaves the tip views unbound.
     */
    private void setupEmptyView(final View view) {
        if (view == null)
            return;
        this.friendTipView = (TextView) view.findViewById(com.zaltatro.android.remix.R.id.e14);
        this.friendTipContainer = view.findViewById(com.zaltatro.android.remix.R.id.azj);
        this.updateFriendTip();
    }

    /**
     * Fills the header tip in two steps. A friend-request entity with a non-empty nickname wins;
     * otherwise loadInvite is asked for a contact, and when that also yields null both tip views
     * are hidden.
     */
    private void updateFriendTip() {
        if (this.friendTipView == null || this.friendTipContainer == null) {
            return;
        }
        this.friendFansLoader.loadFriendFans(new DataCallback2() {
            @Override
            public void onResult(Object entity) {
                showFansTip((FriendFansEntity) entity);
            }

            public void showFansTip(final FriendFansEntity entity) {
                // A null entity or an empty nickname counts as no request and falls through to the
                // contact lookup; when shown, the nickname gets a trailing space before
                // formatting.
                if (entity != null && !TextUtils.isEmpty((CharSequence) entity.nickname)) {
                    FriendListFragment.this.friendTipView.setVisibility(View.VISIBLE);
                    FriendListFragment.this.friendTipContainer.setVisibility(View.VISIBLE);
                    FriendListFragment.this.friendTipView.setText((CharSequence) FriendListFragment.this.getString(com.zaltatro.common.R.string.friend_list_sb_wanna_add_you_as_a_friend, entity.nickname + " "));
                } else {
                    // no pending friend request: fall back to a contact who uses the app
                    FriendListFragment.this.friendFansLoader.loadInvite(new DataCallback2() {
                        @Override
                        public void onResult(Object entity) {
                            final LocalContactEntity contact = (LocalContactEntity) entity;
                            if (contact != null) {
                                FriendListFragment.this.friendTipContainer.setVisibility(View.VISIBLE);
                                FriendListFragment.this.friendTipView.setVisibility(View.VISIBLE);
                                FriendListFragment.this.friendTipView.setText((CharSequence) FriendListFragment.this.getString(com.zaltatro.common.R.string.friend_list_friend_from_your_contacts, contact.getContactName()));
                            } else {
                                FriendListFragment.this.friendTipView.setVisibility(View.GONE);
                                FriendListFragment.this.friendTipContainer.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the list footer, not the adapter (initData creates the adapter). The footer's loading
     * bar stays hidden, and countText starts hidden until showFriendList or onRefreshDone fills
     * and shows it.
     */
    @Override
    protected void createAdapter() {
        final View footer = this.getContext().getLayoutInflater().inflate(com.zaltatro.common.R.layout.common_loading_layout2, (ViewGroup) null);
        final View loadingBar = footer.findViewById(com.zaltatro.android.remix.R.id.dcl);
        this.countText = (TextView) footer.findViewById(com.zaltatro.android.remix.R.id.d13);
        loadingBar.setVisibility(View.GONE);
        this.countText.setVisibility(View.GONE);
        this.listView.addFooterView(footer, (Object) null, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ApmReporter2.getInstance().recordWithUser(ApmDataEnum.APM_ENTER_MYFRIEND, -2L);
        this.showLetterIndex = true;
        setupEmptyView(headerView4);
        resumed = true;
    }

    /**
     * A touch scroll (state 1) while searching hides the keyboard. On idle (state 0) the visible
     * range is turned into data positions by subtracting the header count, then sent as message
     * 19. For example, with 1 header and visible positions 0 to 8, it sends first 0 (clamped from
     * -1) and last 7.
     */
    @Override
    protected void handleScrollState(AbsListView view, int scrollState) {
        if (scrollState == 1 && this.adapter.isSearching()) {
            this.hideSoftInput();
        } else if (scrollState == 0) {
            final int headerViewsCount = this.listView.getHeaderViewsCount();
            final int first = Math.max(0, this.listView.getFirstVisiblePosition() - headerViewsCount);
            final int last = Math.max(0, this.listView.getLastVisiblePosition() - headerViewsCount);
            if (this.listHandler != null && first >= 0 && last >= 0 && first <= last) {
                this.listHandler.obtainMessage(19, first, last).sendToTarget();
            }
        }
    }

    /**
     * Reports autoLoad, which starts true in this class.
     */
    @Override
    public boolean isMyFriendMode() {
        return autoLoad;
    }

    /**
     * The adapter gets the row, action and follow handlers, guest mode follows mini-game mode, and
     * the first data comes from the local store through getListData, so something shows before any
     * network load.
     */
    @Override
    protected void initData() {
        this.adapter = new UserListAdapter(this, this.itemClickListener, this.actionClickListener, this.followClickListener);
        this.adapter.setGuestMode(this.skinEnabled);
        this.adapter.setData(this.getListData());
        this.adapter.setMoreClickListener(this.menuClickListener);
    }

    /**
     * Reads headerView4, so initExtraViews must already have run. In mini-game mode the search box
     * background and text filter are recoloured from skin colours before the controller is bound.
     */
    @Override
    protected void initFooter() {
        this.searchHelper = new SearchBarController(this);
        SkinSearchLayout layout = (SkinSearchLayout) headerView4.findViewById(com.zaltatro.common.R.id.btn_search_singer);
        if (skinEnabled) {
            layout.setBgDrawable(this.getResources().getColor(com.zaltatro.android.remix.R.color.skin_bold_line));
            ((SkinSearchTextView) layout.findViewById(com.zaltatro.common.R.id.search_text)).setNormalColorFilter(SkinManager2.getColorFilter(this.getResources().getColor(com.zaltatro.android.remix.R.color.skin_secondary_text)));
        }
        this.searchHelper.bind(this.findViewById(com.zaltatro.android.remix.R.id.yq), layout);
        this.searchHelper.setHint("搜索好友");
        this.searchHelper.setListener(this.searchListener);
    }

    /**
     * Rebuilds the adapter data from the local store only; nothing is requested from the network
     * here.
     */
    @Override
    public void onParentRefresh() {
        if (this.adapter != null) {
            this.adapter.setData(this.getListData());
            this.adapter.notifyDataSetChanged();
        }
    }

    /** The friends of this page's load type as the local store holds them, with their letter index. */
    private LetterIndex getListData() {
        ArrayList<RoomUser> friends = loadCachedFriends(this.loadType).getFriends();
        return buildLetterIndex(friends != null ? friends : new ArrayList<RoomUser>());
    }

    /**
     * Coming back to the page closes a search left open, as long as searchHelper has been created.
     */
    @Override
    protected void onPageShow() {
        super.onPageShow();
        if (this.searchHelper != null && this.adapter.isSearching()) {
            this.searchHelper.hide();
        }
    }

    /**
     * After new list data is set, an active search asks searchHelper to re-notify its keyword;
     * when not searching nothing happens.
     */
    private void exitSearchIfActive() {
        if (this.adapter.isSearching()) {
            this.searchHelper.notifyKeywordChanged();
        }
    }

    /**
     * count -1 shows the adapter's total, 0 shows the no-result text and any other value is the
     * number of matches. For example, 3 matches give "共搜索到3个结果", and -1 with 25 rows gives "共25位".
     */
    private void showSearchResultCount(int count) {
        if (count == -1) {
            this.countText.setText((CharSequence) String.format("共%d位", this.adapter.getCount()));
        } else if (count == 0) {
            this.countText.setText((CharSequence) "没有搜索到对应结果");
        } else {
            this.countText.setText((CharSequence) String.format("共搜索到%d个结果", count));
        }
    }

    /**
     * Calls before onActivityCreated are ignored, since the handlers do not exist yet. Once a load
     * starts, the header hides until a show method reveals it again.
     */
    @Override
    protected void requestPage(int loadType, boolean isNetwork) {
        if (this.activityCreated) {
            super.requestPage(loadType, isNetwork);
            this.headerView4.setVisibility(View.GONE);
        }
    }

    /**
     * The order matters here. The handlers are built and activityCreated is set before requestPage
     * is called, because requestPage refuses to run otherwise. pageIndex comes from the
     * "new_friend" argument (0 when absent), and a value of 1 forces a network refresh in
     * onPageLoaded.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.pageIndex = getArguments().getInt("new_friend", 0);
        this.listHandler = new BaseFriendListFragment.ListLoadHandler(getWorkLooper(), this);
        this.uiHandler = new BaseFriendListFragment.ListEventHandler(Looper.getMainLooper(), this);
        this.instructionHandler3 = new FragmentHandler("FriendListFragment", this);
        this.loadingView.setVisibility(View.VISIBLE);
        this.contentView.setVisibility(View.VISIBLE);
        this.letterListView.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.GONE);
        this.errorView.setVisibility(View.GONE);
        this.activityCreated = true;
        // refreshing must be true for loadData to do anything. initialLoaded starts true so a
        // later loadData may load, unless this method starts the load itself.
        this.refreshing = true;
        this.initialLoaded = true;
        // Loads now if autoLoad is off, if loadData asked earlier and nothing has loaded yet, or
        // if nothing has loaded and the page is visible. Clearing initialLoaded keeps a following
        // loadData from starting a second load.
        if (!this.autoLoad || this.pendingLoad && !this.loaded || !this.loaded && this.getUserVisibleHint()) {
            this.initialLoaded = false;
            this.requestPage(this.loadType, true);
            if (!UserPrefs.isNetworkReady()) {
                DisplayUtils.showNoNetworkTip(this.getActivity());
            }
        }
    }

    /**
     * Removes every queued instruction, so no instruction 9 reaches handleNetworkResult after
     * destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.instructionHandler3 != null) {
            this.instructionHandler3.removeCallbacksAndInstructions(null);
        }
    }

    /**
     * Names are split into parts before the base class builds the letter index, so every index
     * built here sees the split names.
     */
    @Override
    protected LetterIndex buildLetterIndex(ArrayList<RoomUser> list) {
        this.splitNameParts(list, true);
        return super.buildLetterIndex(list);
    }

    /**
     * Treats a stored time of 0 as a new day. Otherwise it compares year, month and day of month
     * of the stored time and the current time in local time, ignoring hours. For example, 23:50
     * stored and 00:10 the next day gives true, although only 20 minutes passed.
     */
    private boolean isNewDay() {
        final long savedTime = PreferenceManager2.getInstance().getVipCardExpire();
        if (savedTime == 0L) {
            return true;
        }
        final Time time = new Time();
        time.set(savedTime);
        final int year = time.year;
        final int month = time.month;
        final int monthDay = time.monthDay;
        time.set(System.currentTimeMillis());
        return year != time.year || month != time.month || monthDay != time.monthDay;
    }

    /**
     * Runs from instruction 9. It waits for a pending database insert registered under the
     * result's hashCode, then looks up star VIP status for the friends' ids batch by batch and
     * finally removes that latch entry.
     */
    private void handleNetworkResult(FriendListResult result) {
        List<RoomUser> friends = result.getFriends();
        if (friends != null && !friends.isEmpty() && this.pendingLatches.containsKey(result.hashCode())) {
            awaitDbInsert(this.pendingLatches, result.hashCode());
        }
        final List<String> list = new ArrayList<String>();
        // Builds comma-separated id strings of at most 50 ids. With 120 friends, a batch is closed
        // when next reaches 50 and 100, and the last 20 ids are closed at the final index. The
        // comma is skipped at each batch end and after the last id, so no string ends with a
        // comma.
        if (friends != null && !friends.isEmpty()) {
            // query star VIP status for comma-separated batches of 50 user ids
            final StringBuilder sb = new StringBuilder();
            int next;
            for (int j = 0; j < friends.size(); j = next) {
                sb.append(friends.get(j).getUserIdNum());
                next = j + 1;
                int mod = next % 50;
                if (mod != 0 && j != friends.size() - 1) {
                    sb.append(",");
                }
                if (mod == 0) {
                    list.add(sb.toString());
                    sb.setLength(0);
                } else if (j == friends.size() - 1) {
                    list.add(sb.toString());
                    sb.setLength(0);
                }
            }
            for (String s : list) {
                // Each batch is a separate blocking request. Its result goes to uiHandler as
                // message 8 for onRequestResult and is also written through UserInfoRelationDao,
                // in that order.
                final StarVipApi.StarVipResult starVipStatus = new StarVipApi().fetchStarVipStatus(s);
                final Message obtain = Message.obtain();
                obtain.what = 8;
                obtain.obj = starVipStatus;
                this.uiHandler.sendMessage(obtain);
                UserInfoRelationDao.applyUserInfoUpdates(starVipStatus);
            }
        }
        // The latch entry is removed even when the result had no friends, so a later result with
        // the same hashCode starts clean.
        this.pendingLatches.remove(Integer.valueOf(result.hashCode()));
        // Only load type 3 gets message 15 after the star VIP work.
        if (this.loadType == 3) {
            uiHandler.obtainMessage(15, 0, 0).sendToTarget();
        }
    }

    /**
     * A positive getMusicVipType() selects the cached friends (and caches their marks); otherwise
     * friends come from loadNetworkFriends. vipNotInited only records that the cached path was
     * taken. The first result is posted to uiHandler, after which a network refresh may follow and
     * instruction 9 may be sent.
     */
    @Override
    public void onPageLoaded(int loadType, boolean fetchNetwork, boolean skipNetRefresh) {
        ApmReporter2.getInstance().recordCount(ApmDataEnum.APM_ENTER_MYFRIEND, -2L);
        long time = System.currentTimeMillis();
        boolean vipNotInited = false;
        long userVipState = PreferenceManager2.getInstance().getMusicVipType();
        FriendListResult localResult = null;
        if (userVipState > 0L) {
            localResult = loadCachedFriends(loadType);
            cacheUserMarks(localResult);
            vipNotInited = true;
        } else {
            localResult = loadNetworkFriends(loadType);
        }
        if (DebugLog.enabled) {
            DebugLog.logInfo("FriendListFragment", "get local data time=" + (System.currentTimeMillis() - time));
        }
        // Every uiHandler message below is posted after this call returns.
        waitForFragmentFirstStart();
        String state1 = "3";
        int resultState;
        boolean localSucc;
        // A null result or a result code other than 1 is a failure. Message 3 carries the fail
        // state, or 2 when there is no result, and onMessage turns it into the error or
        // empty-state view.
        if (localResult == null || localResult.getResultCode() != 1) {
            // arg1 carries loadType so onMessage can drop results meant for a tab that is no
            // longer selected.
            this.uiHandler.obtainMessage(3, loadType, localResult != null ? localResult.getFailState() : 2).sendToTarget();
            ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_ENTER_MYFRIEND, false);
            ApmReporter2.getInstance().putString(ApmDataEnum.APM_ENTER_MYFRIEND, "state_2", (vipNotInited ? "1" : "3"));
            if (!vipNotInited) {
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_ENTER_MYFRIEND, "fs", String.valueOf(localResult != null ? localResult.getFailState() : 2));
            }
            ApmReporter2.getInstance().recordValue(ApmDataEnum.APM_ENTER_MYFRIEND, -2L);
            ApmReporter2.getInstance().recordDuration(ApmDataEnum.APM_ENTER_MYFRIEND, -2L);
            localSucc = false;
            resultState = 0;
        } else {
            // sourceFlag 0 is posted as message 2 (the empty view); any other flag posts message 1
            // with a freshly built letter index.
            if (localResult.getSourceFlag() == 0) {
                this.uiHandler.obtainMessage(2, loadType, 0).sendToTarget();
            } else {
                this.uiHandler.obtainMessage(1, loadType, 0, this.buildLetterIndex(localResult.getFriends())).sendToTarget();
            }
            // When the cached path will be followed by a refresh check, this success record is
            // skipped and the refresh block below records instead.
            if (!vipNotInited || !fetchNetwork) {
                ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_ENTER_MYFRIEND, true);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_ENTER_MYFRIEND, "state_2", (vipNotInited ? "1" : "3"));
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_ENTER_MYFRIEND, "sf", String.valueOf(localResult.getSourceFlag()));
                ApmReporter2.getInstance().recordValue(ApmDataEnum.APM_ENTER_MYFRIEND, -2L);
                ApmReporter2.getInstance().recordDuration(ApmDataEnum.APM_ENTER_MYFRIEND, -2L);
            }
            resultState = localResult.getSourceFlag();
            localSucc = true;
        }
        FriendListResult finalResult;
        boolean mcheckSucc;
        int finalSourceFlag;
        // Only the cached path with fetchNetwork set reaches here; every other case keeps the
        // first result as final and marks no refresh success.
        if (vipNotInited && fetchNetwork) {
            // cached data was shown; decide whether it has to be refreshed from the network
            boolean vipNotInited2 = UserInfoRelationDao.hasFriend(UserPrefs.getValidUserId());
            boolean vipLevelNotInited;
            // The level case needs all three checks. It then marks the friend level as updated, so
            // the forced refresh happens only while that mark is unset.
            if (UserAccountCleaner.isNeedRefresh() && !LevelUpdateStatus.isFriendLevelUpdated()
                    && UserInfoRelationDao.hasFriendWithoutLevel(UserPrefs.getValidUserId())) {
                vipLevelNotInited = true;
            } else {
                vipLevelNotInited = false;
            }
            if (DebugLog.enabled) {
                DebugLog.logInfo("bob-log", " friend vipNotInited:" + vipNotInited2 + " vipLevelNotInited:" + vipLevelNotInited);
            }
            if (vipLevelNotInited) {
                LevelUpdateStatus.markFriendLevelUpdated();
            }
            boolean update;
            // A new day, pageIndex 1, hasFriend being true for the current user or the level case
            // forces a network load. Otherwise SyncVersionProtocol decides, and the cached result
            // is kept when the sync call fails or its friends version equals userVipState.
            if (!(isNewDay() || pageIndex == 1 || vipNotInited2 || vipLevelNotInited)) {
                SyncVersionResult syncVersion = new SyncVersionProtocol().getSyncVersions();
                if (syncVersion.getStatus() != 1 || syncVersion.getFriendsVersion() == userVipState) {
                    finalResult = localResult;
                    update = false;
                } else {
                    finalResult = loadNetworkFriends(loadType);
                    update = true;
                }
            } else {
                finalResult = loadNetworkFriends(loadType);
                update = true;
            }
            // Only a successful refreshed result replaces what is shown. A failed refresh leaves
            // the cached list on screen and clears mcheckSucc, so the page range event falls back
            // to the local result.
            if (update && finalResult != null && finalResult.getResultCode() == 1) {
                if (finalResult.getSourceFlag() == 0) {
                    this.uiHandler.obtainMessage(2, loadType, 0).sendToTarget();
                } else {
                    this.uiHandler.obtainMessage(1, loadType, 0, this.buildLetterIndex(finalResult.getFriends())).sendToTarget();
                }
                finalSourceFlag = finalResult.getSourceFlag();
                mcheckSucc = true;
            } else {
                finalSourceFlag = 0;
                mcheckSucc = false;
            }
            if (update) {
                if ((finalResult != null) && (finalResult.getResultCode() == 1)) {
                    ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_ENTER_MYFRIEND, true);
                    ApmReporter2.getInstance().putString(ApmDataEnum.APM_ENTER_MYFRIEND, "state_2", "3");
                    ApmReporter2.getInstance().putString(ApmDataEnum.APM_ENTER_MYFRIEND, "sf", String.valueOf(finalResult.getSourceFlag()));
                    ApmReporter2.getInstance().recordValue(ApmDataEnum.APM_ENTER_MYFRIEND, -2L);
                    ApmReporter2.getInstance().recordDuration(ApmDataEnum.APM_ENTER_MYFRIEND, -2L);
                } else {
                    ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_ENTER_MYFRIEND, false);
                    ApmReporter2.getInstance().putString(ApmDataEnum.APM_ENTER_MYFRIEND, "state_2", "3");
                    ApmReporter2.getInstance().putString(ApmDataEnum.APM_ENTER_MYFRIEND, "fs", String.valueOf(finalResult != null ? finalResult.getFailState() : 2));
                    ApmReporter2.getInstance().recordValue(ApmDataEnum.APM_ENTER_MYFRIEND, -2L);
                    ApmReporter2.getInstance().recordDuration(ApmDataEnum.APM_ENTER_MYFRIEND, -2L);
                }
            } else {
                ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_ENTER_MYFRIEND, true);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_ENTER_MYFRIEND, "state_2", (vipNotInited ? "1" : state1));
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_ENTER_MYFRIEND, "sf", String.valueOf(finalResult.getSourceFlag()));
                ApmReporter2.getInstance().recordValue(ApmDataEnum.APM_ENTER_MYFRIEND, -2L);
                ApmReporter2.getInstance().recordDuration(ApmDataEnum.APM_ENTER_MYFRIEND, -2L);
            }
        } else {
            finalResult = localResult;
            finalSourceFlag = 0;
            mcheckSucc = false;
        }
        // At most one instruction 9 is sent: for the final result when it succeeded with a
        // non-zero source flag, else for the local result under the same test, and never when
        // skipNetRefresh is set.
        if (finalResult != null && finalResult.getResultCode() == 1) {
            if (finalResult.getSourceFlag() != 0 && !skipNetRefresh) {
                instructionHandler3.obtainInstruction(9, finalResult).send();
            }
        } else if ((localResult != null) && localResult.getResultCode() == 1 && localResult.getSourceFlag() != 0 && !skipNetRefresh) {
            instructionHandler3.obtainInstruction(9, localResult).send();
        }
        // Message 16 to the work handler is skipped in mini-game mode.
        if (!this.skinEnabled) {
            this.listHandler.obtainMessage(16).sendToTarget();
        }
        // loaded is set only with autoLoad. The range event prefers the refreshed source flag and
        // uses the local one only if the refresh did not succeed, and nothing is posted when both
        // failed.
        if (this.autoLoad) {
            this.loaded = true;
            if (mcheckSucc) {
                EventBus.getDefault().post(new FriendPageRange(finalSourceFlag, -1));
            } else if (localSucc) {
                EventBus.getDefault().post(new FriendPageRange(resultState, -1));
            }
        }
    }

    /**
     * The adapter's follow state always updates. With count 3, an invitable cached expert gets its
     * privilege flag set, and message 18 with arg1 0 is sent only when the flag changes from false
     * to true.
     */
    public void onEventMainThread(ActionRecord event) {
        if (event != null) {
            this.adapter.updateFollowState(event.getId(), event.getCount());
            if (event.getCount() == 3) {
                RoomUser item = this.mLoadedExpertRecMap.get(event.getId());
                if (item != null && item.isInvitable()) {
                    final boolean difFlag = !item.hasVipPrivilege();
                    item.setVipFlag(true);
                    if (this.listHandler != null && difFlag) {
                        this.listHandler.obtainMessage(18, 0, 0, (Object) event.getId()).sendToTarget();
                    }
                }
            }
        }
    }

    /**
     * Only events whose source is "friend_page" show the login dialog; events from other pages are
     * ignored.
     */
    public void onEventMainThread(LoginPageEvent loginPageEvent) {
        if (loginPageEvent != null && "friend_page".equals(loginPageEvent.getSource())) {
            KGSystemUtil.showLoginTipsDialog(this.getContext());
        }
    }

    /**
     * Acts only for a non-null item with VIP privilege. Opening the detail clears the flag on the
     * item and in mLoadedExpertRecMap and posts message 18 with arg1 1, the same steps as the row
     * click.
     */
    public void onSpecialTalentClick(final RoomUser item) {
        if (item == null)
            return;
        if (item.hasVipPrivilege()) {
            SpecialDetailOpener.openSpecialDetail(this, item);
            item.setVipFlag(false);
            this.updateExpertRecord(item.getUserId(), false);
            listHandler.obtainMessage(18, 1, 0, (Object) item.getUserIdNum()).sendToTarget();
            StatisticsReporter.reportSecondary(item.getUserIdNum(), true, item.getVip().getNickName(), "访问歌单详情页", item.getScore(), item.getNickName(), String.valueOf(item.getListenCount()));
        }
    }

    /**
     * Follow status -1 calls onFollowClick with result code 0. Status 0 calls onUnfollowClick with
     * retry count 3, and any other status calls it with retry count 1. Views without a RoomUser
     * tag are ignored.
     */
    @Override
    public void onMoreMenuShown(final View view) {
        if (view != null && view.getTag() != null && view.getTag() instanceof RoomUser) {
            final RoomUser item = (RoomUser) view.getTag();
            final FriendActionState friendActionState = new FriendActionState(item.getUserIdNum(), item.getListenCount());
            if (item.getFollowStatus() == -1) {
                friendActionState.setResultCode(0);
                onFollowClick(friendActionState);
            } else if (item.getFollowStatus() == 0) {
                friendActionState.setRetryCount(3);
                onUnfollowClick(friendActionState);
            } else {
                friendActionState.setRetryCount(1);
                onUnfollowClick(friendActionState);
            }
        }
    }

    /**
     * Merges mSpecialTalentMap into mLoadedExpertRecMap. Talents already cached (with a non-null
     * entry) take over the cached relation and flag, while the rest are fetched through
     * RecExpertProtocol. Message 17 is sent whenever the talent map is non-empty, even if nothing
     * was fetched.
     */
    @Override
    public void onDataReset() {
        final ArrayList<RoomUser> list = new ArrayList<RoomUser>();
        final HashMap<Long, RoomUser> hashMap = new HashMap<Long, RoomUser>();
        final ArrayList<RoomUser> list2 = new ArrayList<RoomUser>();
        if (!this.mSpecialTalentMap.isEmpty()) {
            for (final RoomUser user : this.mSpecialTalentMap.values()) {
                if (!this.mLoadedExpertRecMap.containsKey(user.getUserId())) {
                    list2.add(user);
                    list.add(user);
                    hashMap.put(user.getUserId(), user);
                } else {
                    final RoomUser item2 = this.mLoadedExpertRecMap.get(user.getUserId());
                    if (item2 != null) {
                        user.setVip(item2.getVip());
                        user.setVipFlag(item2.hasVipPrivilege());
                    } else {
                        list2.add(user);
                        list.add(user);
                        hashMap.put(user.getUserId(), user);
                    }
                }
            }
            if (!list.isEmpty()) {
                final UserListResult fetchExpertsInBatches = new RecExpertProtocol().fetchExpertsInBatches(list2);
                // New talents join mLoadedExpertRecMap only when the fetch returned a special-type
                // result. On any other result they stay out and will be fetched again on the next
                // reset.
                if (fetchExpertsInBatches != null && fetchExpertsInBatches.isSpecialType()) {
                    this.mLoadedExpertRecMap.putAll(hashMap);
                    final ArrayList<UserInfo2> users = fetchExpertsInBatches.getUsers();
                    // An empty or null user list clears stored publish info for all newly fetched
                    // talents.
                    if (users == null || users.isEmpty()) {
                        UserInfoRelationDao.clearPublishInfos(list);
                    } else {
                        final ArrayList<UserInfo2.Relation2> list3 = new ArrayList<UserInfo2.Relation2>();
                        for (final UserInfo2 userInfo2 : users) {
                            if (userInfo2 != null) {
                                final RoomUser user2 = this.mLoadedExpertRecMap.get(userInfo2.getUserId());
                                if (user2 != null) {
                                    // Missing relations are replaced with empty ones and both
                                    // sides are stamped with the user id before comparing. Only
                                    // changed relations set the privilege flag and are saved, but
                                    // every returned user gets the new relation.
                                    UserInfo2.Relation2 relation2 = userInfo2.getRelation();
                                    if (relation2 == null) {
                                        relation2 = new UserInfo2.Relation2();
                                    }
                                    relation2.setTimestamp(user2.getUserId());
                                    UserInfo2.Relation2 relation3 = user2.getVip();
                                    if (relation3 == null) {
                                        relation3 = new UserInfo2.Relation2();
                                    }
                                    relation3.setTimestamp(user2.getUserId());
                                    if (relation3.isChangedFrom(relation2)) {
                                        list3.add(relation2);
                                        user2.setVipFlag(true);
                                    }
                                    user2.setVip(relation2);
                                }
                            }
                        }
                        if (!list3.isEmpty()) {
                            UserInfoRelationDao.updatePublishInfos(list3);
                        }
                    }
                }
            }
            this.uiHandler.sendEmptyMessage(17);
        }
    }

    @Override
    public void onRefreshRequested() {
        super.onRefreshRequested();
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the content and binds the new index. The side letter index appears only when the
     * position map has more than one entry and no search is active, and compact padding follows
     * the same test. A null index hides the side index and leaves padding unchanged.
     */
    @Override
    public void showFriendList(final LetterIndex letterIndex) {
        this.loadingView.setVisibility(View.GONE);
        this.contentView.setVisibility(View.VISIBLE);
        this.emptyView.setVisibility(View.GONE);
        this.errorView.setVisibility(View.GONE);
        if (letterIndex != null) {
            final HashMap<String, Integer> indexMap = letterIndex.getPositionMap();
            if (indexMap != null && indexMap.size() > 1) {
                this.letterListView.setVisibility(this.adapter.isSearching() ? View.GONE : View.VISIBLE);
                this.adapter.setCompactPadding(true);
            } else {
                this.letterListView.setVisibility(View.GONE);
                this.adapter.setCompactPadding(false);
            }
        } else {
            this.letterListView.setVisibility(View.GONE);
        }
        this.adapter.setData(letterIndex);
        this.searchHelper.updateVisibility(this.adapter);
        this.adapter.notifyDataSetChanged();
        // Posting an idle scroll state after layout makes handleScrollState send message 19 for
        // the rows now visible.
        this.listView.post(new Runnable() {
            @Override
            public void run() {
                FriendListFragment.this.scrollListener.onScrollStateChanged(FriendListFragment.this.listView, 0);
            }
        });
        // Resets the footer to the total count and refreshes the header tip for the new list.
        showSearchResultCount(-1);
        this.countText.setVisibility(View.VISIBLE);
        this.headerView4.setVisibility(View.VISIBLE);
        this.updateFriendTip();
    }

    /**
     * Used for fail state 20018: neither the empty view nor the error view is shown, only the
     * header with its tip over a cleared list.
     */
    public void showEmptyState() {
        if (autoLoad) {
            clearList();
        }
        this.loadingView.setVisibility(View.GONE);
        this.contentView.setVisibility(View.VISIBLE);
        this.letterListView.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.GONE);
        this.errorView.setVisibility(View.GONE);
        this.headerView4.setVisibility(View.VISIBLE);
        this.updateFriendTip();
    }

    /**
     * Closes any open search and its footer first, then shows the error view under the visible
     * header.
     */
    @Override
    public void showErrorView() {
        if (autoLoad) {
            clearList();
        }
        this.refreshSearchLayout();
        this.loadingView.setVisibility(View.GONE);
        this.contentView.setVisibility(View.VISIBLE);
        this.letterListView.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.GONE);
        this.errorView.setVisibility(View.VISIBLE);
        this.headerView4.setVisibility(View.VISIBLE);
        this.updateFriendTip();
    }

    /**
     * Same sequence as showErrorView, but the empty view is shown instead of the error view.
     */
    @Override
    public void showEmptyView() {
        if (autoLoad) {
            clearList();
        }
        this.refreshSearchLayout();
        this.loadingView.setVisibility(View.GONE);
        this.contentView.setVisibility(View.VISIBLE);
        this.letterListView.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.VISIBLE);
        this.errorView.setVisibility(View.GONE);
        this.headerView4.setVisibility(View.VISIBLE);
        this.updateFriendTip();
    }

    /**
     * Closes an open search and hides the keyboard 100 ms later through uiHandler, which runs on
     * the main looper; the search footer is hidden either way.
     */
    private void refreshSearchLayout() {
        if (this.adapter.isSearching()) {
            this.searchHelper.hide();
            this.uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FriendListFragment.this.hideSoftInput();
                }
            }, 100L);
        }
        this.searchHelper.hideFooter();
    }

    /**
     * An empty keyword returns every item with count -1, so the footer shows the total. Otherwise
     * highlightKeyword returns null for non-matches; for example, 40 items with 3 matches gives a
     * list of 3 and count 3.
     */
    @Override
    protected void onInstruction(InstructionData query) {
        final CharSequence keyword = query.keyword;
        ArrayList<RoomUser> act = (ArrayList<RoomUser>) query.items;
        final ArrayList<RoomUser> list = new ArrayList<RoomUser>();
        int count;
        if (TextUtils.isEmpty(keyword)) {
            list.addAll(act);
            count = -1;
        } else {
            count = 0;
            for (final RoomUser next : act) {
                RoomUser matched = (RoomUser) this.highlightKeyword(next, keyword);
                if (matched != null) {
                    count++;
                    list.add(matched);
                }
            }
        }
        this.postSearchResult(list, count);
    }

    /**
     * Any earlier search result still queued is removed, so only the latest keyword's result
     * reaches onListLoaded; the total travels in both arg1 and arg2.
     */
    private void postSearchResult(ArrayList<RoomUser> result, int total) {
        this.uiHandler.removeMessages(7);
        this.uiHandler.obtainMessage(7, total, total, (Object) result).sendToTarget();
    }

    /**
     * For a search (total 0 or more) the footer shows the size of the filtered list; -1 shows the
     * total-count text.
     */
    @Override
    protected void onListLoaded(int total, ArrayList<RoomUser> items) {
        this.adapter.setFilteredItems(items);
        this.adapter.notifyDataSetChanged();
        this.showSearchResultCount((total >= 0 ? items.size() : total));
    }

    /**
     * Messages whose arg1 is not the current loadType are dropped, so results from an earlier tab
     * never replace the one now shown.
     */
    @Override
    protected void onMessage(Message message) {
        if (message.arg1 != this.loadType) {
            return;
        }
        switch (message.what) {
            default:
                break;
            case 1:
                this.showFriendList((LetterIndex) message.obj);
                this.exitSearchIfActive();
                break;
            case 2:
                this.showEmptyView();
                break;
            case 3:
                // Fail state 20018 shows the empty state; any other failure shows the error view.
                if (20018 == message.arg2) {
                    this.showEmptyState();
                    break;
                }
                this.showErrorView();
                break;
            case 14:
                // arg2 of 1 keeps the loading view up while the new index is bound; either way an
                // active search is refreshed afterwards.
                this.showResult((LetterIndex) message.obj, message.arg2 == 1);
                this.exitSearchIfActive();
                break;
        }
    }

    /**
     * The base dispatch runs first. Messages 7 and 8 are then delivered only while the fragment is
     * non-null and alive, so late search or star VIP results after destruction are dropped.
     */
    @Override
    protected void dispatchMessage(final Message message, final BaseFriendListFragment fragment) {
        super.dispatchMessage(message, fragment);
        switch (message.what) {
            default:
                break;
            case 7:
                if (fragment != null && fragment.isAlive()) {
                    fragment.onListLoaded(message.arg1, (ArrayList<RoomUser>) message.obj);
                    break;
                }
                break;
            case 8:
                if (fragment != null && fragment.isAlive()) {
                    fragment.onRequestResult((StarVipApi.StarVipResult) message.obj);
                    break;
                }
                break;
        }
    }

    /**
     * Hands each star VIP batch result from handleNetworkResult to the adapter's filter.
     */
    @Override
    protected void onRequestResult(final StarVipApi.StarVipResult starVipResult) {
        this.adapter.setFilter(starVipResult);
    }

    /**
     * Skips the first pass, which happens before onResume has set resumed.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (resumed) {
            setupEmptyView(headerView4);
        }
    }

    /**
     * Does nothing until refreshing is true (set in onActivityCreated). It records pendingLoad
     * and, if setup is done and nothing has loaded yet, loads right away and clears pendingLoad
     * again. pageIndex is re-read so a "new_friend" value of 1 still forces a refresh.
     */
    @Override
    public void loadData() {
        if (!refreshing) return;
        pendingLoad = true;
        if (initialLoaded && !loaded && autoLoad) {
            pendingLoad = false;
            this.pageIndex = getArguments().getInt("new_friend", 0);
            requestPage(loadType, true);
            if (!UserPrefs.isNetworkReady()) {
                DisplayUtils.showNoNetworkTip(getActivity());
            }
        }
    }

    /**
     * Switching loadType makes onMessage ignore results still arriving for the previous type.
     */
    @Override
    public void refreshTab(final int loadType, final int sourceType, final boolean refresh) {
        this.loadType = loadType;
        this.sourceType = sourceType;
        requestPage(loadType, refresh);
    }

    /**
     * Replaces any queued message 0 on the work handler with one that carries the current loadType
     * and a load_star_vip flag set to true, so repeated events collapse into one reload.
     */
    @Override
    public void onEvent(final DataHolder holder) {
        if (holder != null && holder.data != null) {
            if (DebugLog.enabled) {
                DebugLog.logVerbose("carollog FriendListFragment", "onEvent --- event.personalInfo:" + holder.data);
            }
            this.listHandler.removeMessages(0);
            final Message obtain = Message.obtain();
            obtain.what = 0;
            obtain.arg1 = this.loadType;
            obtain.arg2 = 0;
            final Bundle bundle = new Bundle();
            bundle.putBoolean("load_star_vip", true);
            obtain.setData(bundle);
            this.listHandler.sendMessage(obtain);
        }
    }

    /**
     * Stores the renamed user as the adapter's remark target and redraws the list.
     */
    public void onEventMainThread(UserIdName event) {
        if (event != null) {
            this.adapter.setRemarkTarget(new RemarkItem(event.userId, event.userName));
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only type 1 events act, and only on rows that already have VIP privilege; the flag then
     * follows isFocus().
     */
    public void onEventMainThread(RelationEvent event) {
        if (this.adapter == null || event.getType() != 1) return;
        RoomUser roomuser = this.adapter.findItemById(event.getUserId());
        if (roomuser != null && roomuser.hasVipPrivilege()) {
            roomuser.setVipFlag(event.isFocus());
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * next true keeps the loading view up and hides the content while the new index is bound. The
     * letter index rules match showFriendList, but the header and footer count are left unchanged.
     */
    public void showResult(final LetterIndex letterIndex, final boolean next) {
        this.loadingView.setVisibility(next ? View.VISIBLE : View.GONE);
        this.contentView.setVisibility(next ? View.GONE : View.VISIBLE);
        this.emptyView.setVisibility(View.GONE);
        this.errorView.setVisibility(View.GONE);
        if (letterIndex != null) {
            final HashMap<String, Integer> indexMap = letterIndex.getPositionMap();
            if (indexMap != null && indexMap.size() > 1) {
                this.letterListView.setVisibility(this.adapter.isSearching() ? View.GONE : View.VISIBLE);
                this.adapter.setCompactPadding(true);
            } else {
                this.letterListView.setVisibility(View.GONE);
                this.adapter.setCompactPadding(false);
            }
        } else {
            this.letterListView.setVisibility(View.GONE);
        }
        this.adapter.setData(letterIndex);
    }

    /**
     * A successful result with a non-zero source flag is queued as instruction 9 for
     * handleNetworkResult; any other result is ignored.
     */
    @Override
    public void onFriendsUpdated(FriendListResult networkResult) {
        if (networkResult != null && networkResult.getResultCode() == 1 && networkResult.getSourceFlag() != 0) {
            instructionHandler3.obtainInstruction(9, networkResult).send();
        }
    }

    /**
     * For load type 3, rows that are not muted are removed from the list returned by getItems().
     * If that list then is empty, the empty view replaces the content. The page range event
     * carries the adapter's count after filtering.
     */
    @Override
    public void onRefreshDone() {
        this.loadingView.setVisibility(View.GONE);
        this.contentView.setVisibility(View.VISIBLE);
        this.emptyView.setVisibility(View.GONE);
        this.errorView.setVisibility(View.GONE);
        if (this.adapter == null) {
            return;
        }
        ArrayList<RoomUser> items = this.adapter.getItems();
        if (items != null && this.loadType == 3) {
            Iterator<RoomUser> iterator = items.iterator();
            while (iterator.hasNext()) {
                final RoomUser next = iterator.next();
                if (next != null && !next.isMuted()) {
                    iterator.remove();
                }
            }
        }
        this.searchHelper.updateVisibility(this.adapter);
        this.adapter.notifyDataSetChanged();
        this.showSearchResultCount(-1);
        this.countText.setVisibility(View.VISIBLE);
        this.headerView4.setVisibility(View.VISIBLE);
        this.updateFriendTip();
        // A null item list keeps the content view shown; only an empty list switches to the empty
        // view.
        if (this.adapter.getItems() != null && this.adapter.getItems().size() == 0) {
            this.loadingView.setVisibility(View.GONE);
            this.contentView.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
            this.errorView.setVisibility(View.GONE);
        }
        EventBus.getDefault().post(new FriendPageRange(this.adapter.getCount(), -1));
    }

    /**
     * Lets the next loadData call start a fresh load.
     */
    @Override
    public void onResumeRefresh() {
        this.initialLoaded = true;
        this.loaded = false;
    }

    /**
     * Toggles the content's parent rather than the content itself; INVISIBLE keeps its layout
     * space while unselected.
     */
    @Override
    public void onSelectedChanged(boolean isVisible) {
        if (this.contentView != null && this.contentView.getParent() != null) {
            ((View) this.contentView.getParent()).setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Returning true asks the base class for the instruction queue that postInstruction and
     * onInstruction use for search.
     */
    @Override
    protected boolean needsInstructionQueue() {
        return true;
    }

    @Override
    public int getFragmentType() {
        return 0;
    }

    @Override
    public boolean hasFakeNavigationBar() {
        return false;
    }

    /**
     * Text shown by the empty view.
     */
    @Override
    protected String getEmptyText() {
        return "互相关注即可成为好友";
    }
}
