/*
 * Keeps the follow count, fans count and balance on the mine page in step with cached data,
 * background fetches and EventBus events. Construction binds the views, shows "-" placeholders,
 * then starts a cached count read and a cached balance read; loadFollowInfo and refreshBalance
 * fetch again later. Follow events adjust the in-memory userInfo, with followedIds and
 * unfollowedIds dropping repeated events per user. Every change goes through setUserInfo, which
 * saves the counts, redraws the text and posts a BadgeCount. Construction must be paired with
 * release, and reset clears the per-user state.
 */
package com.zaltatro.android.app.navigation;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationFragment;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.entity.IntHolder;
import com.zaltatro.android.app.navigation.badge.BadgeCount;
import com.zaltatro.android.app.navigation.mine.api.MyBalanceApi;
import com.zaltatro.android.app.navigation.mine.entity.MyBalanceResult;
import com.zaltatro.android.app.navigation.minetab.MineTabStatistics;
import com.zaltatro.android.app.pair.LoginInfoEvent;
import com.zaltatro.android.friend.FriendNavigator;
import com.zaltatro.android.mymusic.event.ExposureTracker;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.util.CountTextFormatter;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.userCenter.IdCountPair;
import com.zaltatro.common.userCenter.ProgressRecord;
import com.zaltatro.common.userCenter.UserRelationEvent;
import com.zaltatro.common.userinfo.cache.UserInfoHolder;
import com.zaltatro.common.userinfo.session.UserCountStore;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as the click listener for the follow, fans and balance views, and as an EventBus subscriber
 * through its onEventMainThread methods.
 */
public class MineFollowInfoManager implements View.OnClickListener {
    private NavigationFragment fragment;
    private View rootView;
    private View followEntry;
    private View fansEntry;
    private TextView followCountText;
    private TextView fansCountText;
    private TextView balanceText;
    private View balanceView;
    /**
     * Set once loadFollowInfo has applied a non-null result. While it is true, the cached read
     * started in loadUserInfo no longer replaces userInfo. Cleared by reset.
     */
    private boolean infoLoaded;
    /**
     * In-memory counts. They stay null until a load or login event supplies them, and most event
     * handlers do nothing while they are null.
     */
    private GuestUserInfoEntity userInfo = null;
    /**
     * User ids whose follow or unfollow has already been counted. updateFollowSet keeps the two
     * sets disjoint, so each user is counted once per direction until reset.
     */
    private Set<Long> followedIds = new HashSet<>();
    private Set<Long> unfollowedIds = new HashSet<>();

    public MineFollowInfoManager(NavigationFragment fragment, View rootView) {
        this.fragment = fragment;
        this.rootView = rootView;
        bindViews();
        // Registering lets the onEventMainThread handlers receive posts. EventBus keeps a
        // reference to this object until release unregisters it.
        EventBus.getDefault().register(this);
    }

    private void bindViews() {
        followEntry = rootView.findViewById(R.id.if0);
        fansEntry = rootView.findViewById(R.id.if2);

        followCountText = (TextView) rootView.findViewById(R.id.if1);
        fansCountText = (TextView) rootView.findViewById(R.id.if3);

        balanceView = rootView.findViewById(R.id.if4);
        balanceText = (TextView) rootView.findViewById(R.id.if5);


        followEntry.setOnClickListener(this);
        fansEntry.setOnClickListener(this);
        balanceView.setOnClickListener(this);
        // Placeholders go in first, so the cached counts and balance loaded just after can replace
        // them when they arrive.
        resetUserInfo();
        loadUserInfo();
        observeBalance();
    }

    /**
     * Balance is hidden on screens narrower than 360 dp whatever the remote switch says. For
     * example, a 320 dp wide screen returns false without reading the config.
     */
    private boolean shouldShowBalance() {
        int widthDp = DisplayUtil.getWidthDp(fragment.getContext());
        if (DebugLog.enabled){
            DebugLog.debug("kumi_tag","width dp "+widthDp);
        }
        if (widthDp < 360){
            return false;
        }
        return ConfigManager.getInstance().isEnabled(AppConstants.MINE_BALANCE_ENABLED);
    }

    /**
     * Network counterpart of observeBalance. It shows or hides the balance view and, for a valid
     * user, requests the server balance. Only a status of 1 with data is applied; any other result
     * keeps the current text.
     */
    private void loadBalance() {
        if (shouldShowBalance()) {
            balanceView.setVisibility(View.VISIBLE);
            if (UserPrefs.hasValidUser()) {
                MyBalanceApi.requestBalance(new Action1() {
                    @Override
                    public void call(Object o) {
                        onBalanceResult((MyBalanceResult) o);
                    }

                    public void onBalanceResult(MyBalanceResult result) {
                        if (result != null && result.getStatus() == 1 && result.getData() != null) {
                            // Negative balances are clamped, so -5 is shown and cached as 0. The
                            // accepted value is cached for the next observeBalance.
                            int balance = Math.max(0, result.getData().getBalance());
                            showBalance(balance);
                            MyBalanceApi.saveCachedBalanceAsync(balance);
                        }
                    }
                });
            }
        } else {
            balanceView.setVisibility(View.GONE);
        }
    }

    private void showBalance(int balance) {
        if (balanceText != null) {
            balanceText.setText(CountTextFormatter.formatCount(balance));
        }
    }

    /**
     * Cache counterpart of loadBalance, run once from bindViews so the last saved balance shows
     * before any network result.
     */
    private void observeBalance() {
        if (shouldShowBalance()) {
            balanceView.setVisibility(View.VISIBLE);
            if (UserPrefs.hasValidUser()) {
                MyBalanceApi.loadCachedBalance(new Action1() {
                    @Override
                    public void call(Object o) {
                        onCachedBalance((Integer) o);
                    }

                    public void onCachedBalance(Integer integer) {
                        showBalance(integer);
                    }
                });
            }
        } else {
            balanceView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the stored counts on the io scheduler and applies them on the main thread; the emitted
     * item only starts the chain. The result is dropped if infoLoaded is already set, so this
     * startup read never replaces what loadFollowInfo applied. A null read leaves the
     * placeholders.
     */
    private void loadUserInfo() {
        Observable.just("").subscribeOn(Schedulers.io()).map(new Func1() {
            @Override
            public Object call(Object o) {
                return loadCachedInfo((String) o);
            }

            public GuestUserInfoEntity loadCachedInfo(String str) {
                UserInfoHolder.CountInfo h1 = UserCountStore.getUserCount();
                return h1 != null ? MineFollowInfoManager.this.toGuestUserInfo(h1) : null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<GuestUserInfoEntity>() {
            @Override
            public void call(GuestUserInfoEntity entity) {
                onInfoLoaded(entity);
            }

            public void onInfoLoaded(GuestUserInfoEntity entity) {
                if (!infoLoaded && entity != null) {
                    userInfo = entity;
                    setUserInfo();
                }
            }
        });
    }

    /**
     * Copies the three counts into a new entity on the calling thread, so changes made to userInfo
     * after this call do not reach the background write.
     */
    private void saveUserInfo() {
        GuestUserInfoEntity entity = new GuestUserInfoEntity();
        entity.setFansCount(userInfo.getFansCount());
        entity.setUsed(userInfo.getUsed());
        entity.setFollowCount(userInfo.getFollowCount());

        Observable.just(entity).subscribeOn(Schedulers.io()).subscribe(new Action1<GuestUserInfoEntity>() {
            @Override
            public void call(GuestUserInfoEntity guestUserInfoEntity) {
                onUserInfoSaved(guestUserInfoEntity);
            }

            public void onUserInfoSaved(GuestUserInfoEntity guestUserInfoEntity) {
                // Stores fans as total and follows as remaining. toGuestUserInfo reads them back
                // with the same mapping, so a saved entity round-trips unchanged.
                UserInfoHolder.CountInfo h1 = new UserInfoHolder.CountInfo();
                h1.used = guestUserInfoEntity.getUsed();
                h1.total = guestUserInfoEntity.getFansCount();
                h1.remaining = guestUserInfoEntity.getFollowCount();
                UserCountStore.saveUserCount(h1);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Any failure in data collection is swallowed, so the click is still handled.
        try {
            DataCollector.getInstance().collect(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }

    /**
     * The follow and fans entries open friend tabs 1 and 2. The balance view opens a web page
     * whose address comes from config, falling back to the built-in one.
     */
    public void handleClick(View view) {
        final int id = view.getId();
        if (id == R.id.if0) {
            reportClick("");
            FriendNavigator.getInstance().openFriendTab(1);
        } else if (id == R.id.if2) {
            reportClick("");
            FriendNavigator.getInstance().openFriendTab(2);
        } else if (id == R.id.if4) {
            String defUrl = "https://activity.example/vo-activity/86333030-bc3d-11ea-bc08-0f185814c467/index.html";
            String url = NetworkUtils.getConfigOrDefault(AppConstants.MINE_BALANCE_URL, defUrl);
            NavigationUtils.startFelxoWebFragment(fragment, "", url);
            StatisticsReporter.report(EasyTraceKeys.CLICK_MINE_BALANCE, "");
        }
    }

    private void reportClick(String source) {
        MineTabStatistics.reportEvent(source);
    }

    public void refreshBalance() {
        loadBalance();
    }

    /**
     * Clears per-user state. With infoLoaded false a later cached read may apply again, and the
     * emptied id sets let the same users be counted anew.
     */
    public void reset() {
        infoLoaded = false;
        this.userInfo = null;
        this.followedIds.clear();
        this.unfollowedIds.clear();

        //重置item
        resetUserInfo();
    }

    /**
     * Needed when the owner goes away, because the constructor registered with EventBus.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Puts "-" in every count view, balance included, so no earlier number stays visible after
     * reset.
     */
    private void resetUserInfo() {
        if (DebugLog.enabled) {
            DebugLog.info("MineUserFollowInfoManager", "resetUserInfo");
        }
        if (followCountText != null) {
            followCountText.setText("-");
        }
        if (fansCountText != null) {
            fansCountText.setText("-");
        }
        if (balanceText != null) {
            balanceText.setText("-");
        }
    }

    /**
     * Fetches the counts for a valid user; with no valid user nothing changes. A null result still
     * replaces userInfo, so follow events are ignored until counts arrive. A non-null result sets
     * infoLoaded and is kept, but is drawn only if the fragment is still alive.
     */
    public void loadFollowInfo() {
        if (DebugLog.enabled) {
            DebugLog.info("MineUserFollowInfoManager", "getUserFollowInfo");
        }
        if (!UserPrefs.hasValidUser()) {
            if (DebugLog.enabled) {
                DebugLog.info("MineUserFollowInfoManager", "getUserFollowInfo !CommonEnvManager.isLogin()");
            }
            return;
        }
        Observable.just("").subscribeOn(Schedulers.io()).map(new Func1() {
            @Override
            public Object call(Object o) {
                return fetchUserInfo((String) o);
            }

            public GuestUserInfoEntity fetchUserInfo(String str) {
                return MineFollowInfoManager.this.getUserInfo();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<GuestUserInfoEntity>() {
            @Override
            public void call(GuestUserInfoEntity entity) {
                onUserInfoFetched(entity);
            }

            public void onUserInfoFetched(GuestUserInfoEntity entity) {
                userInfo = entity;
                if (entity != null) {
                    infoLoaded = true;
                    if (fragment.isAlive()) {
                        setUserInfo();
                    }
                }
            }
        });
    }

    /**
     * Single path for every count change: it saves the counts, redraws both texts and posts the
     * fans count as a BadgeCount.
     */
    private void setUserInfo() {
        if (userInfo == null) {
            if (DebugLog.enabled) {
                DebugLog.info("MineUserFollowInfoManager", "setUserInfo mPersonalInfo==null");
            }
            return;
        }
        if (DebugLog.enabled) {
            DebugLog.info("MineUserFollowInfoManager", "setUserInfo fansNum: " + userInfo.getFansCount() + " followNum: " + userInfo.getFollowCount());
        }
        saveUserInfo(); //保存关注数
        if (followCountText != null) {
            followCountText.setText(CountTextFormatter.formatCount(userInfo.getFollowCount()));
        }
        if (fansCountText != null) {
            fansCountText.setText(CountTextFormatter.formatCount(userInfo.getFansCount()));
        }
        if (userInfo != null) {
            EventBus.getDefault().post(new BadgeCount(userInfo.getFansCount()));
        }
    }

    /**
     * Returns whether this event changes the user's recorded state. Example: following user 42
     * twice returns true then false, so the count rises once. A later unfollow of 42 returns true
     * and moves 42 into unfollowedIds.
     */
    private boolean updateFollowSet(long userId, boolean followed) {
        boolean changed = true;
        if (followed) {
            if (!followedIds.contains(userId)) {
                followedIds.add(userId);
            } else {
                changed = false;
            }
            unfollowedIds.remove(userId);
        } else {
            if (!unfollowedIds.contains(userId)) {
                unfollowedIds.add(userId);
            } else {
                changed = false;
            }
            followedIds.remove(userId);
        }
        return changed;
    }

    /**
     * Removes in place the ids already recorded as followed, so the caller adds only new follows
     * to the count. Example: with 5 already followed, [5, 7] becomes [7] and the count rises by 1.
     */
    private boolean dedupeFollowIds(ArrayList<Long> ids) {
        if (ids != null) {
            for (int i = 0; i < ids.size(); i++) {
                boolean valid = updateFollowSet(ids.get(i), true);
                if (!valid) {
                    // Stepping i back rechecks the element that shifted into this slot after the
                    // removal.
                    ids.remove(i);
                    i--;
                }
            }
        }
        return true;
    }

    /**
     * Inverse of the mapping in saveUserInfo: total becomes fans and remaining becomes follows.
     */
    private GuestUserInfoEntity toGuestUserInfo(UserInfoHolder.CountInfo count) {
        if (count == null) {
            return null;
        }
        GuestUserInfoEntity entity = new GuestUserInfoEntity();
        entity.setFansCount(count.total); // fans num
        entity.setFollowCount(count.remaining); // follow num
        entity.setUsed(count.used);
        return entity;
    }

    private GuestUserInfoEntity getUserInfo() {
        UserInfoHolder.CountInfo count = UserCountStore.getUserCount();
        if (count != null) {
            if (DebugLog.enabled) {
                DebugLog.info("MineUserFollowInfoManager", "getUserInfo fansNum: " + count.total + " followNum: " + count.remaining);
            }
            return toGuestUserInfo(count);
        }
        return null;
    }

    /**
     * Count 1 is a follow and 2 an unfollow; any other value changes nothing but still redraws. It
     * applies only when userInfo has status 1 and a non-negative follow count.
     */
    public void onEventMainThread(IdCountPair event) {
        if (event != null && userInfo != null && userInfo.getStatus() == 1 && userInfo.getFollowCount() >= 0) {
            long userId = event.getUserId();
            int count = event.getCount();
            if (count == 1) {
                if (updateFollowSet(userId, true)) {
                    userInfo.setFollowCount(userInfo.getFollowCount() + 1);
                }
            } else if (count == 2) {
                if (updateFollowSet(userId, false)) {
                    userInfo.setFollowCount(userInfo.getFollowCount() - 1);
                }
            }
            setUserInfo();
        }
    }

    /**
     * A balance pushed by another component is shown and cached as is, without the clamp used in
     * loadBalance.
     */
    public void onEventMainThread(IntHolder value) {
        if (value != null) {
            showBalance(value.value);
            MyBalanceApi.saveCachedBalanceAsync(value.value);
        }
    }

    /**
     * Same rules as the IdCountPair handler, with progress giving the direction and the timestamp
     * used as the user id.
     */
    public void onEventMainThread(ProgressRecord event) {
        if (event != null && userInfo != null && userInfo.getStatus() == 1 && userInfo.getFollowCount() >= 0) {
            int progress = event.getProgress();
            long userId = event.getTimestamp();
            if (progress == 1) {
                if (updateFollowSet(userId, true)) {
                    userInfo.setFollowCount(userInfo.getFollowCount() + 1);
                }
            } else if (progress == 2) {
                if (updateFollowSet(userId, false)) {
                    userInfo.setFollowCount(userInfo.getFollowCount() - 1);
                }
            }
            setUserInfo();
        }
    }

    /**
     * A user list adds every id not yet followed and needs no valid-user check. Otherwise, a
     * positive relatedId for a valid user counts as a follow when success is true and an unfollow
     * when false.
     */
    public void onEventMainThread(UserRelationEvent event) {
        if (event != null && event.userList != null && userInfo != null) {
            dedupeFollowIds(event.userList);
            userInfo.setFollowCount(userInfo.getFollowCount() + event.userList.size());
            setUserInfo();
        } else if (event != null && event.relatedId > 0 && UserPrefs.hasValidUser() && userInfo != null) {
            long userId = event.relatedId;
            if (event.success) {
                if (updateFollowSet(userId, true)) {
                    userInfo.setFollowCount(userInfo.getFollowCount() + 1);
                }
            } else {
                if (updateFollowSet(userId, false)) {
                    userInfo.setFollowCount(userInfo.getFollowCount() - 1);
                }
            }
            setUserInfo();
        }
    }

    /**
     * Only for events about the logged-in user. giftCount replaces the follow count and bgImage
     * the fans count outright, bypassing the id sets.
     */
    public void onEventMainThread(ExposureTracker event) {
        if (event == null) {
            return;
        }
        if (UserPrefs.hasValidUser() && userInfo != null && UserPrefs.getValidUserId() == event.userId) {
            userInfo.setFollowCount(event.giftCount);
            userInfo.setFansCount(event.bgImage);
            setUserInfo();
        }
    }

    /**
     * Replaces userInfo with the login counts without touching infoLoaded or the id sets.
     */
    public void onEventMainThread(LoginInfoEvent loginInfoEvent) {
        if (DebugLog.enabled) {
            DebugLog.info("MineUserFollowInfoManager", "onEventMainThread loginExtendInfo:");
        }
        if (loginInfoEvent != null && loginInfoEvent.getUserInfo() != null) {
            UserInfoHolder loginExtendInfo = loginInfoEvent.getUserInfo();
            if (loginExtendInfo.getCountInfo() != null) {
                if (DebugLog.enabled) {
                    DebugLog.info("MineUserFollowInfoManager", "onEventMainThread loginExtendInfo: fans: " + loginExtendInfo.getCountInfo().total + " followNum: " + loginExtendInfo.getCountInfo().remaining);
                }
                userInfo = toGuestUserInfo(loginExtendInfo.getCountInfo());
                setUserInfo();
            }
        }
    }
}
