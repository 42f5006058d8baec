/*
 * Builds the singer detail home tab as one list fed by many module presenters. onViewCreated sets
 * up the list adapter, creates the modules, raises dataLoaded, loads data and registers the
 * broadcast receiver and EventBus subscriber, in that order. Each module in subModules gets this
 * fragment as its listener. Its callbacks land in onChanged, which sorts displayModules and
 * refills the adapter with the visible modules' items, or in onDataLoaded and onFirstLoad, which
 * rerun the login refresh. User-dependent loads run only once singerFragment reports user mode,
 * and EventBus events patch the held guest info and rebind the intro module.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.netmusic.bills.singer.detail.adapter2.SingerDetailAdapter;
import com.zaltatro.android.netmusic.bills.singer.detail.presenter.AchievementItem;
import com.zaltatro.android.netmusic.bills.singer.detail.loader.presenter.BadgePresenter;
import com.zaltatro.android.netmusic.bills.singer.detail.loader.presenter.EqPresenter;
import com.zaltatro.android.netmusic.bills.singer.detail.presenter.KuqunItem;
import com.zaltatro.android.netmusic.bills.singer.detail.presenter.LiveItem;
import com.zaltatro.android.netmusic.bills.singer.detail.presenter.ListenRankPresenter;
import com.zaltatro.android.netmusic.bills.singer.detail.presenter.PhotoPresenter;
import com.zaltatro.android.netmusic.bills.singer.detail.presenter.ProgramPresenter;
import com.zaltatro.android.netmusic.bills.singer.detail.presenter.PurchasedMusicItem;
import com.zaltatro.android.netmusic.bills.singer.detail.presenter.SingerAbilityDelegate;
import com.zaltatro.android.netmusic.bills.singer.detail.loader.presenter.SingerAwardPresenter;
import com.zaltatro.android.netmusic.bills.singer.detail.presenter.SingerBasePresenter;
import com.zaltatro.android.netmusic.bills.singer.detail.presenter.SingerBasePresenter2;
import com.zaltatro.android.netmusic.bills.singer.detail.presenter.SingerCommentPresenter;
import com.zaltatro.android.netmusic.bills.singer.detail.presenter.SingerConcertPresenter;
import com.zaltatro.android.netmusic.bills.singer.detail.loader.presenter.SingerHeaderPresenter;
import com.zaltatro.android.netmusic.bills.singer.detail.presenter.SingerInfoPresenter;
import com.zaltatro.android.netmusic.bills.singer.detail.presenter.SingerMedalDelegate;
import com.zaltatro.android.netmusic.bills.singer.detail.loader.presenter.SingerRankingPresenter;
import com.zaltatro.android.netmusic.bills.singer.detail.presenter.SingerVideoDelegate;
import com.zaltatro.android.netmusic.bills.singer.detail.presenter.SingerVideoPresenter;
import com.zaltatro.android.netmusic.bills.singer.detail.presenter.SingerWorksPresenter;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.useraccount.model.FaceAuthStatusEvent;
import com.zaltatro.android.useraccount.model.UserInfoChangeEvent;
import com.zaltatro.android.userCenter.guesthead.GuestHeadView;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.AbstractKGAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.functions.Action1;

/**
 * 歌手详情 主页
 */
@FragmentId(value = 933619779)
public class SingerDetailIndexFragment extends SingerDetailSubFragment
        implements SingerBasePresenter.Callback {
    /**
     * Adapter for the module list. onChanged clears and refills it on every rebuild.
     */
    private SingerDetailAdapter adapter;

    /**
     * Modules that receive the singer source, the user, this listener and unsubscribeAll;
     * initModules also copies each of them into displayModules.
     */
    private List<SingerBasePresenter> subModules = new ArrayList<>();
    /**
     * Everything onChanged may show: all of subModules plus moduleEmpty, which onChanged keeps
     * only while at least one of four particular modules is visible.
     */
    private List<SingerBasePresenter2> displayModules = new ArrayList<>();

    private SingerConcertPresenter moduleNewSongs;
    private SingerInfoPresenter moduleIntro;
    private SingerMedalDelegate moduleFollow;
    private SingerHeaderPresenter moduleEmpty;
    private ListenRankPresenter moduleHotSongs;
    private SingerRankingPresenter moduleRanking;
    private SingerCommentPresenter moduleSingles;
    private PurchasedMusicItem moduleCollect;
    private SingerAbilityDelegate moduleSongs;
    private ProgramPresenter moduleProfile;
    private EqPresenter moduleTags;
    private PhotoPresenter moduleComments;
    private KuqunItem moduleAlbums;
    private LiveItem moduleHeader;
    private BadgePresenter moduleRecommend;
    private AchievementItem moduleFans;
    private SingerVideoDelegate moduleLoader;
    private SingerWorksPresenter moduleVideos;
    private SingerVideoPresenter moduleGroups;
    private SingerAwardPresenter moduleAwards;

    /**
     * Gates refreshUserData, onChanged and refreshAfterLogin. Callbacks that arrive before
     * onViewCreated has built the modules return early instead of touching null fields.
     */
    private boolean dataLoaded = false;

    /**
     * Returns adapter, which stays null until initListView runs in onViewCreated.
     */
    @Override
    public AbstractKGAdapter getDataAdapter() {
        return getAdapter2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cey, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list and adapter exist before initModules and loadData, since onChanged writes into
        // adapter. dataLoaded is raised before loadData, otherwise the refreshUserData call
        // reached from loadData would return at its first check.
        initListView();
        initModules();
        dataLoaded = true;
        loadData();
        registerReceivers();
    }

    /**
     * Whether this fragment is registered with EventBus serves as the flag for both registrations,
     * so a repeated call registers neither the receiver nor the subscriber a second time.
     */
    private void registerReceivers() {
        if (EventBus.getDefault().isRegistered(this)) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.listchanged");
        BroadcastHelper.registerReceiver(listChangedReceiver, filter);
        EventBus.getDefault().register(this);
    }

    /**
     * Creation order is only the starting order of displayModules. onChanged sorts before
     * every rebuild, so display order follows the modules' natural ordering, with ties keeping
     * this order.
     */
    private void initModules() {
        // Presenters from an earlier run are unsubscribed before the lists are cleared, so their
        // pending work does not call back into lists that no longer hold them.
        for (SingerBasePresenter m : subModules) {
            m.unsubscribeAll();
        }
        subModules.clear();
        displayModules.clear();
        initShareHelper();
        moduleNewSongs = new SingerConcertPresenter(this);
        subModules.add(moduleNewSongs);

        moduleIntro = new SingerInfoPresenter(this);
        subModules.add(moduleIntro);

        moduleFollow = new SingerMedalDelegate(this);
        subModules.add(moduleFollow);

        // Only in displayModules: it gets no source, user or listener, and onDestroy does not
        // unsubscribe it.
        moduleEmpty = new SingerHeaderPresenter();
        displayModules.add(moduleEmpty);

        moduleHotSongs = new ListenRankPresenter(this);
        subModules.add(moduleHotSongs);

        moduleRanking = new SingerRankingPresenter(this);
        subModules.add(moduleRanking);

        moduleSingles = new SingerCommentPresenter(this);
        subModules.add(moduleSingles);

        moduleCollect = new PurchasedMusicItem(this);
        subModules.add(moduleCollect);

        moduleComments = new PhotoPresenter(this);
        subModules.add(moduleComments);

        moduleRecommend = new BadgePresenter(this);
        subModules.add(moduleRecommend);

        moduleFans = new AchievementItem(this);
        subModules.add(moduleFans);

        moduleVideos = new SingerWorksPresenter(this);
        subModules.add(moduleVideos);

        moduleGroups = new SingerVideoPresenter(this);
        subModules.add(moduleGroups);

        moduleAwards = new SingerAwardPresenter(this);
        subModules.add(moduleAwards);

        moduleHeader = new LiveItem(this);
        subModules.add(moduleHeader);

        moduleProfile = new ProgramPresenter(this);
        subModules.add(moduleProfile);

        moduleTags = new EqPresenter(this);
        subModules.add(moduleTags);

        moduleAlbums = new KuqunItem(this);
        subModules.add(moduleAlbums);

        moduleSongs = new SingerAbilityDelegate(this);
        subModules.add(moduleSongs);

        moduleLoader = new SingerVideoDelegate(this);
        subModules.add(moduleLoader);

        // Appends every subModule after moduleEmpty, so before the first sort moduleEmpty sits at
        // index 0.
        for (SingerBasePresenter m : subModules) {
            m.setListener(this);
            displayModules.add(m);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only moduleComments receives activity results; the null check covers results that arrive
        // before initModules has run.
        if (moduleComments != null) {
            moduleComments.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops every presenter's subscriptions, then drops the broadcast receiver and the
        // EventBus subscription added in registerReceivers.
        for (SingerBasePresenter m : subModules) {
            m.unsubscribeAll();
        }
        if (listChangedReceiver != null) {
            BroadcastHelper.unregisterReceiver(listChangedReceiver);
        }
        EventBus.getDefault().unregister(this);
    }

    public SingerDetailAdapter getAdapter2() {
        return adapter;
    }

    private void initListView() {
        adapter = new SingerDetailAdapter(this);
        getListView().setAdapter(adapter);

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reports this tab's first visible row to singerFragment on every scroll callback.
                singerFragment.onTabListScroll(getTabIndex(), firstVisibleItem);

            }
        });
    }

    /**
     * Sets every module's source before any load is issued, then shows cached data and starts the
     * singer-only loads. User data follows only for a positive user id: with guest info already
     * held, refreshUserData runs now; without it, singerFragment is asked to load it instead.
     * Example: an id of 0 skips both branches.
     */
    @Override
    protected void loadData() {
        // 设置数据源
        for (SingerBasePresenter m : subModules) {
            m.setSource2(singerFragment.getSingerId(), singerFragment.getSingerName(), singerFragment.getSingerExtra());
        }
        loadCachedData();
        updateHeader();
        refreshConcerts();
        moduleFollow.loadMedals();
        if (getUserId() > 0) {
            if (singerFragment.getGuestUserInfo() != null) {
                refreshUserData();
            } else {
                singerFragment.loadGuestInfo();
            }
        }
    }

    /**
     * Does nothing while guest info is null; otherwise hands the same object back through
     * updateGuestUserInfo and reruns the user refresh.
     */
    public void onUserInfoChanged() {
        if (singerFragment.getGuestUserInfo() != null) {
            singerFragment.updateGuestUserInfo(singerFragment.getGuestUserInfo());
            refreshUserData();
        }
    }

    /**
     * 刷新用户相关数据
     */
    private void refreshUserData() {
        if (!dataLoaded)
            return;

        // Captured once, so the asynchronous abilities callback at the end binds this same object
        // even if singerFragment later holds another.
        final GuestUserInfoEntity userInfo = singerFragment.getGuestUserInfo();

        if (!isDataReady()) {
            return;
        }

        // Every module learns the user id and name before the loads below are issued.
        for (SingerBasePresenter m : subModules) {
            m.setUser(getUserId(), getUserName());
        }

        updateHeader();
        refreshCounters();
        refreshSubModules();

        showContent();

        moduleSingles.loadCommentCount();
        moduleSingles.refreshCommentCount();

        // The cached summary and user info load only on the logged-in user's own page, where
        // isUserChanged is false.
        if (!isUserChanged()) {
            moduleCollect.loadCachedSummary();
            moduleCollect.loadUserInfo();
        }

        // Online, photos refresh from the network on any page; offline, cached photos load only on
        // the own page, and other pages load no photos here.
        if (checkNetwork(false)) {
            moduleComments.refreshPhotos();
        } else if (!isUserChanged()) {
            moduleComments.loadCachedPhotos();
        }

        moduleRecommend.loadBadges();
        moduleFans.refresh();
        moduleVideos.refreshUserInfo();
        moduleGroups.refreshUserVideos();
        moduleAwards.loadAwards();
        moduleHeader.bindGuestInfo(userInfo);
        moduleTags.loadEq();
        moduleAlbums.refresh();
        moduleLoader.loadVideos();
        // The profile module is bound only after the abilities load calls back, and with the
        // userInfo captured above; the callback ignores its argument.
        moduleSongs.loadAbilities(new Action1() {
            @Override
            public void call(Object o) {
                moduleProfile.onUserInfoLoaded(userInfo);
            }
        });
    }

    /**
     * The cached summary and photos show first, as the user data refresh reads them: only on the
     * logged-in user's own page.
     */
    private void loadCachedData() {
        if (!isUserChanged()) {
            moduleCollect.loadCachedSummary();
            moduleComments.loadCachedPhotos();
        }
    }

    /**
     * True when no valid user is logged in or when the logged-in id differs from this page's id.
     * Example: logged in as 100, page 100 gives false, page 200 gives true, and being logged out
     * gives true.
     */
    protected boolean isUserChanged() {
        if (!UserPrefs.hasValidUser())
            return true;
        return UserPrefs.getValidUserId() != getUserId();
    }

    private void updateHeader() {
        moduleIntro.bindInfo(singerFragment.getSingerInfo(), singerFragment.getGuestUserInfo());
    }

    public void refreshCounters() {
        moduleHotSongs.loadCachedRank();
        moduleHotSongs.loadRank();
    }

    /**
     * The page's user id comes from singerFragment.getKugouId; loadData treats zero or below as no
     * user.
     */
    public long getUserId() {
        return singerFragment.getKugouId();
    }

    /**
     * Returns the guest info's getUserId value as the name, or an empty string while guest info is
     * null.
     */
    public String getUserName() {
        return singerFragment.getGuestUserInfo() != null
                ? singerFragment.getGuestUserInfo().getUserId() : "";
    }

    /**
     * 按模块排序重建列表数据
     */
    @Override
    public void onChanged() {
        if (!dataLoaded)
            return;

        // moduleEmpty is always removed first so it is never in the list twice, then re-added at
        // the end only when at least one of moduleHotSongs, moduleRanking, moduleSingles and
        // moduleCollect is visible. Example: all four hidden leaves it out.
        if (moduleHotSongs.isHidden() && moduleRanking.isHidden()
                && moduleSingles.isHidden() && moduleCollect.isHidden()) {
            displayModules.remove(moduleEmpty);
        } else {
            displayModules.remove(moduleEmpty);
            displayModules.add(moduleEmpty);
        }

        // Collections.sort uses the modules' natural ordering and is stable, so modules that
        // compare equal keep their list order, with the re-added moduleEmpty last among its ties.
        Collections.sort(displayModules);

        // The adapter is rebuilt from scratch and hidden modules add no item, so a module that
        // becomes visible later appears at its sorted slot on the next onChanged.
        adapter.clearData();
        for (SingerBasePresenter2 m : displayModules) {
            if (!m.isHidden()) {
                adapter.addData(m.getItem());
            }
        }
        adapter.notifyDataSetChanged();
        showContent();
    }

    public void refreshSubModules() {
        moduleRanking.refresh();
    }

    /**
     * 演出
     */
    private void refreshConcerts() {
        moduleNewSongs.loadConcerts();
    }


    private GuestHeadView shareHelper;

    /**
     * 初始化分享
     */
    private void initShareHelper() {
        // getView() is read here and initModules calls this method, so initModules has to run
        // after the view exists, as it does from onViewCreated.
        shareHelper = new GuestHeadView(getContext(), getView(), new GuestHeadView.GuestHeadCallback() {
            @Override
            public boolean isProgressShowing() {
                return isProgressDialogShowing();
            }

            @Override
            public void showMessage(String msg) {
                showToast(msg);
            }

            @Override
            public void dismissProgress() {
                dismissProgressDialog();
            }

            @Override
            public void onNeedLogin() {
                onLoginRequired();
            }

            @Override
            public void openFragment(Class fragment, Bundle args) {
                DebugLog.debug("devlog", "fragment = " + fragment.getName() + " userId = " + getUserId());
                startFragment(fragment, args);
            }
        });
    }

    /** The share panel needs a logged-in user: the login page opens. */
    private void onLoginRequired() {
        KGSystemUtil.startLoginFragment(getContext(), false, "其他");
    }

    public GuestHeadView getShareHelper() {
        return shareHelper;
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Redraws rows after a skin change; adapter is null before initListView.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Only the own page with guest info reacts. Types 0, 1 and 2 set the user id, device id and
     * register source from the event value; any other type changes nothing but still rebinds the
     * intro module.
     */
    public void onEventMainThread(UserInfoChangeEvent userInfoChangeEvent) {
        if (!singerFragment.isSelfPage() || singerFragment.getGuestUserInfo() == null) {
            return;
        }
        if (userInfoChangeEvent != null) {
            if (userInfoChangeEvent.getType() == 0) {
                singerFragment.getGuestUserInfo().setUserId(userInfoChangeEvent.getValue());
            } else if (userInfoChangeEvent.getType() == 1) {
                singerFragment.getGuestUserInfo().setDeviceId(userInfoChangeEvent.getValue());
            } else if (userInfoChangeEvent.getType() == 2) {
                singerFragment.getGuestUserInfo().setRegisterSource(userInfoChangeEvent.getValue());
            }
            moduleIntro.bindInfo(singerFragment.getSingerInfo(), singerFragment.getGuestUserInfo());
        }
    }

    /**
     * Status 0 takes the event's background image and status 1 its homepage, each followed by an
     * intro rebind; other statuses, a null event or missing guest info change nothing.
     */
    public void onEventMainThread(FaceAuthStatusEvent event) {
        if (event == null) {
            return;
        }
        if (singerFragment.getGuestUserInfo() == null) {
            return;
        }

        switch (event.getStatus()) {
            case 0:
                singerFragment.getGuestUserInfo().setBgImage(event.bgImage);
                moduleIntro.bindInfo(singerFragment.getSingerInfo(), singerFragment.getGuestUserInfo());
                break;
            case 1:
                singerFragment.getGuestUserInfo().setHomepage(event.homepage);
                moduleIntro.bindInfo(singerFragment.getSingerInfo(), singerFragment.getGuestUserInfo());
                break;

        }
    }

    private BroadcastReceiver listChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.zaltatro.android.music.listchanged".equals(action)) {
                // On a list-changed broadcast the rows are redrawn only while the adapter and
                // moduleFollow both exist and moduleFollow is visible.
                if (adapter != null && moduleFollow != null && !moduleFollow.isHidden()) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Both load callbacks run the same login refresh.
     */
    @Override
    public void onDataLoaded() {
        refreshAfterLogin();
    }

    @Override
    public void onFirstLoad() {
        refreshAfterLogin();
    }


    private void refreshAfterLogin() {
        // Same early exits as refreshUserData. onChanged runs last so the rebuild follows
        // the refresh calls issued above.
        if (!dataLoaded) return;

        if (!isDataReady()) {
            return;
        }

        // Unlike refreshUserData, photos refresh here with no network check, and setUser is not
        // called again.
        moduleComments.refreshPhotos();
        moduleRecommend.loadBadges();
        moduleFans.refresh();
        moduleSingles.refreshTitle();
        moduleHotSongs.refreshRankTitle();
        moduleCollect.refresh();
        moduleRanking.refresh();
        onChanged();
    }

    /**
     * Both refresh paths need singerFragment present and in user mode; otherwise they return
     * without touching any module.
     */
    private boolean isDataReady() {
        return singerFragment != null && singerFragment.isUserMode();
    }


    @Override
    public String getSourcePath() {
        // Falls back to a fixed path when singerFragment is not set.
        return singerFragment != null ? (singerFragment.getSourcePath() + "/主页") : ("歌手页/主页");
    }

    /**
     * No header view is added for this tab.
     */
    @Override
    protected void initHeaderView() {
    }
}
