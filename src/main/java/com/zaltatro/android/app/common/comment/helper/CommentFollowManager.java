/*
 * Tracks whom the signed-in user follows in a static map that all instances share, and sends
 * follow and unfollow requests. refreshFollowList first loads the map from the local relation
 * database on the caller's thread. Then, until the static isDataLoaded flag is set, it runs a
 * background load that checks the stored list version against the server's sync version and the
 * calendar day, saves any fetched list, and posts FollowListLoadedEvent. ActionRecord events
 * arrive after register() and update single entries, and the instance's own listener is told on
 * the main thread. Each unregister() removes its listener and clears the map once no listeners
 * remain.
 */
package com.zaltatro.android.app.common.comment.helper;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;

import com.zaltatro.android.app.common.comment.event.FollowListLoadedEvent;
import com.zaltatro.android.musiccircle.Utils.DynamicActionUtils;
import com.zaltatro.android.musiccircle.bean.FollowResult;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.userCenter.ActionRecord;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.SyncVersionResult;
import com.zaltatro.common.userCenter.UserInfoRelationDao;
import com.zaltatro.common.userCenter.request.FollowListProtocol;
import com.zaltatro.common.userCenter.request.SyncVersionProtocol;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CommentFollowManager implements CommentUtils.FollowStateSource {

    /**
     * Keyed by user id as a string. saveFollowList stores 3 for users whose followStatus is 1 and
     * 1 for all others. ActionRecord counts are stored as they come.
     */
    private static Map<String, Integer> followCounts = new ConcurrentHashMap<String, Integer>();

    /**
     * Listeners from every instance, used only to decide when unregister clears the map.
     * storeFollowCount notifies just the instance's own listener.
     */
    private static ArrayList<FollowCountListener> followListeners = new ArrayList<FollowCountListener>();

    private FollowCountListener listener = null;

    /**
     * Per-instance lock around the background load in refreshFollowList.
     */
    private final byte[] syncLock = new byte[0];

    /**
     * A non-null listener replaces this instance's previous one in the shared list without adding
     * a duplicate. A null listener removes the previous one. Returns this so calls can be chained.
     */
    public CommentFollowManager setListener(FollowCountListener listener) {
        if (listener == null) {
            if (this.listener != null) {
                if (followListeners.contains(this.listener)) {
                    followListeners.remove(this.listener);
                }
            }
        } else {
            if (this.listener != null && this.listener != listener) {
                followListeners.remove(this.listener);
            }
            if (!followListeners.contains(listener)) {
                followListeners.add(listener);
            }
        }

        this.listener = listener;
        return this;
    }


    /**
     * Must be called before ActionRecord events reach onEvent. Repeated calls register only once.
     */
    public void register() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (this.listener != null) {
            if (followListeners.contains(this.listener)) {
                followListeners.remove(this.listener);
                // The field is cleared only when the listener was still in the shared list.
                this.listener = null;
            }
        }

        // The cache is cleared only when the shared list is empty once this instance's own
        // listener has been removed.
        if (followListeners.size() < 1) {
            followCounts.clear();
        }
    }

    /**
     * 关注状态变化事件
     */
    public void onEvent(ActionRecord event) {
        // The numeric event id becomes the string key, so id 42 updates the entry "42".
        updateFollowCount(event.getId(), event.getCount());
    }

    /**
     * Returns 0 for unknown users, and isFollowStatus treats 0 as not followed.
     */
    public int getFollowCount(String userId) {

        if (!followCounts.containsKey(userId)) {
            return 0;
        }

        Integer count = followCounts.get(userId);
        if (count == null) {
            return 0;
        }

        return count;
    }

    private void updateFollowCount(long userId, int followcnt) {
        String key = String.valueOf(userId);
        storeFollowCount(key, followcnt);
    }

    /**
     * Stores the count whether or not it changed. When a listener is set, it is always told, even
     * if the value stayed the same.
     */
    private void storeFollowCount(final String key, final int count) {

        if (followCounts.containsKey(key)) {
            Integer c = followCounts.get(key);
            if (c == null || c != count) {
                followCounts.put(key, count);
            }
        } else {
            followCounts.put(key, count);
        }

        if (listener != null) {

            // Delivery moves to the main thread. The listener field is read again at delivery
            // time, so a listener cleared in between gets nothing.
            rx.Observable.just((Object) null).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Object>() {

                @Override
                public void call(Object object) {

                    FollowCountListener l = listener;
                    if (l == null) {
                        return;
                    }

                    l.onFollowCountChanged(key, count);
                }
            });
        }
    }

    public interface FollowCountListener {
        public void onFollowCountChanged(String key, int count);
    }

    /**
     * Compares the string form of the signed-in user's id with userId. Returns false when there is
     * no valid user.
     */
    public static boolean isSelf(String userId) {
        if (!UserPrefs.hasValidUser()) {
            return false;
        }

        if (TextUtils.equals(String.valueOf(UserPrefs.getValidUserId()), userId)) {
            return true;
        }

        return false;
    }

    public boolean isFollowed(String userId) {

        if (TextUtils.isEmpty(userId)) {
            return false;
        }

        if (!followCounts.containsKey(userId)) {
            return false;
        }

        Integer status = followCounts.get(userId);
        if (status == null) {
            return false;
        }

        return isFollowStatus(status);
    }

    /**
     * Static, so once set, refreshFollowList stops going to the network for the rest of the
     * process, whichever instance set it.
     */
    public static boolean isDataLoaded = false;

    /**
     * Ignores a null result, a status other than 1, or a null list, and leaves the map as it was.
     * Otherwise it replaces the whole map, so user 42 with followStatus 1 becomes "42" mapped to
     * 3.
     */
    private synchronized void saveFollowList(FriendListResult result) {

        if (result == null) {
            return;
        }

        if (result.getStatus() != 1) {
            return;
        }

        if (result.getFollowList() == null) {
            return;
        }

        // Clearing first drops users who are no longer in the new list.
        followCounts.clear();

        for (RoomUser user : result.getFollowList()) {

            if (user.getFollowStatus() == 1) {
                followCounts.put(String.valueOf(user.getUserIdNum()), 3);
                continue;
            }

            followCounts.put(String.valueOf(user.getUserIdNum()), 1);
        }
    }

    /**
     * With no stored version (0 or less), fetches from the server directly. Otherwise it fetches
     * when the sync call succeeds with a different follow version, or when the calendar day has
     * changed since the last load.
     */
    private FriendListResult loadFollowList() {
        FriendListResult result = null;
        long newtime = PreferenceManager2.getInstance().getFollowListVersion();
        if (newtime > 0) {
            SyncVersionProtocol syncVersionProtocol = new SyncVersionProtocol();
            SyncVersionResult svr = syncVersionProtocol.getSyncVersions();

            if (svr.getStatus() == 1 && svr.getFollowVersion() != newtime) {
                result = fetchFollowListFromServer();
            }

            if (result == null && isDateChanged()) {
                result = fetchFollowListFromServer();
            }

            // When nothing was fetched and the day has not changed, the data counts as loaded.
            // Later refreshes then use only the local database.
            if (result == null && !isDateChanged()) {
                isDataLoaded = true;
            }
        } else {
            result = fetchFollowListFromServer();
        }

        if (result != null) {
            isDataLoaded = true;
        }
        return result;
    }

    public void refresh() {
        refreshFollowList(true);
    }

    /**
     * The local database read runs on the caller's thread. Passing false, or having isDataLoaded
     * already set, stops the method there without a network load.
     */
    public void refreshFollowList(boolean isLoad) {
        FriendListResult localres = buildLocalFollowList();
        saveFollowList(localres);

        if (isDataLoaded || !isLoad) {
            return;
        }

        LocalMusicManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                FriendListResult result = null;
                // Checked again under the lock, because another run may have finished loading
                // while this task was waiting.
                synchronized (syncLock) {

                    if (isDataLoaded) {
                        return;
                    }

                    result = loadFollowList();
                    if (result == null) {
                        return;
                    }

                    if (result.getStatus() != 1) {
                        return;
                    }

                    if (result.getFollowList() == null) {
                        return;
                    }

                    // 保存到内存中
                    saveFollowList(result);

                    // Posted after the map is filled, so subscribers that query isFollowed see the
                    // new list.
                    EventBus.getDefault().post(new FollowListLoadedEvent());

                }
            }
        });
    }

    /**
     * Returns true when no load time is stored (0). Otherwise it compares year, month and day in
     * local time, so a load at 23:50 followed by a check at 00:10 the next day gives true.
     */
    public static boolean isDateChanged() {
        long lastLoadTime = PreferenceManager2.getInstance().getFollowListLoadTime();
        if (lastLoadTime == 0) {
            return true;
        }

        Time t0 = new Time();
        t0.set(lastLoadTime);
        int t0_year = t0.year;
        int t0_month = t0.month;
        int t0_day = t0.monthDay;

        boolean isDateChage = true;

        Time now = new Time();
        now.set(System.currentTimeMillis());

        if (t0_year == now.year && t0_month == now.month && t0_day == now.monthDay) {
            isDateChage = false;
        }

        return isDateChage;
    }

    /**
     * Status is set to 1 so that saveFollowList accepts this local result.
     */
    public static FriendListResult buildLocalFollowList() {

        ArrayList<RoomUser> relations = UserInfoRelationDao.getAttentions(UserPrefs.getValidUserId(), 0);

        FriendListResult result = new FriendListResult();
        result.setFollowList(relations);
        result.setTotal(relations.size());
        result.setStatus(1);
        return result;
    }

    /**
     * On a status of 1, the fetched follow list is copied into usersToSave and written to the
     * database before the result is returned.
     */
    public static FriendListResult fetchFollowListFromServer() {
        FollowListProtocol proto = new FollowListProtocol();
        FriendListResult result = proto.getFollowList(0);
        if (result != null && result.getStatus() == 1) {
            result.setUsersToSave(result.getFollowList());
            persistFollowList(result);
        }
        return result;
    }

    /**
     * Load time and list version are updated only when the list is empty or the database save
     * returns a positive value. A failed save keeps the old version, so a later load fetches the
     * list again.
     */
    public static void persistFollowList(FriendListResult result) {

        if (result == null || result.getUsersToSave() == null) {
            return;
        }

        long save_result = UserInfoRelationDao.saveRelations(result.getUsersToSave(), UserPrefs.getValidUserId(), 1);
        if (result.getUsersToSave().size() == 0 || save_result > 0L) {
            PreferenceManager2.getInstance().setFollowListLoadTime(System.currentTimeMillis());
            PreferenceManager2.getInstance().setFollowListVersion(result.getListVersion());
        }
    }

    /**
     * Convenience overloads with no statistics event and no callback.
     */
    public static void follow(final String userId, final CommentFollowManager followmgr, final Context context,
                              final int type) {
        follow(userId, followmgr, context, null, type);
    }

    public static void follow(final String userId, final CommentFollowManager followmgr, final Context context,
                              final StatisticsEvent statEvent,
                              final int type) {
        doFollow(userId, followmgr, context, statEvent, type, null);
    }

    /**
     * Returns silently, without calling the callback, when the manager or context is null or there
     * is no network. The current status is read on the caller's thread and passed to toggleFollow.
     * The manager and context are held weakly while the request runs on the io scheduler.
     */
    public static void doFollow(final String userId, final CommentFollowManager followmgr, final Context context,
                                final StatisticsEvent statEvent, final int type, final FollowResultCallback callback) {

        if (followmgr == null) {
            return;
        }

        if (context == null) {
            return;
        }

        if (!MusicStoreUtils.checkNetwork(context)) {
            return;
        }

        final int currentStatus = followmgr.getFollowCount(userId);// 获取到用户关注状态
        final WeakReference<CommentFollowManager> managerWeakRef = new WeakReference<CommentFollowManager>(followmgr);
        final WeakReference<Context> contextWeakRef = new WeakReference<Context>(context);

        rx.Observable.just(statEvent).observeOn(Schedulers.io()).subscribe(new rx.functions.Action1<StatisticsEvent>() {

            @Override
            public void call(StatisticsEvent statEvent) {
                long id = 0;
                try {
                    // A non-numeric userId ends the task without a toast or a callback.
                    id = Long.parseLong(userId);
                } catch (NumberFormatException e) {
                    return;
                }

                CommentFollowManager mgr = managerWeakRef.get();
                if (mgr == null) {
                    return;
                }
                final FollowResult result = DynamicActionUtils
                        .toggleFollow(id, currentStatus, type);
                // Error 31702 triggers refresh, which reloads the map from the local database. It
                // goes to the server only if isDataLoaded is still false.
                if (result.fResult != null && result.fResult.getErrorCode() == 31702) {
                    mgr.refresh();// 已经关注过

                }

                if (result.fResult != null && !result.fResult.isSuccess()) {

                    Context cont = contextWeakRef.get();
                    if (cont != null) {
                        int errorCode = result.fResult.getErrorCode();
                        // Each known error code maps to its own toast message, and any other code
                        // falls back to "关注失败".
                        if (errorCode == 31701) {
                            // 由于对方设置，你无法对ta进行关注
                            showToast(cont, "由于对方设置，你无法对ta进行关注", R.drawable.doy);
                        } else if (errorCode == 31704) {
                            // 你已经拉黑ta了，无法再关注
                            showToast(cont, "你已经拉黑ta了，无法再关注", R.drawable.doy);
                        } else if (errorCode == 31703) {
                            // 你关注的用户数已超过上限
                            showToast(cont, "你关注的用户数已超过上限", R.drawable.doy);
                        } else if (errorCode == 31712) {
                            // 对方的粉丝数已超过上限
                            showToast(cont, "对方的粉丝数已超过上限", R.drawable.doy);
                        } else if (errorCode == 20001) {
                            // 网络繁忙, 请重试
                            showToast(cont, "网络繁忙, 请重试", R.drawable.doy);
                        } else if (errorCode == 31702) {
                            // 你已经关注ta了
                            showToast(cont, "你已经关注ta了", R.drawable.doy);
                        } else {
                            // 关注失败
                            showToast(cont, "关注失败", R.drawable.doy);
                        }
                    }

                    // The callback gets the error code as a string and an empty message, and runs
                    // on the io thread.
                    if (callback != null) {
                        callback.onFollowFailed(result.fResult.getErrorCode() + "", "");
                    }
                }

                if (result.fResult != null && result.fResult.isSuccess()) {
                    if (callback != null) {
                        callback.onFollowSuccess();
                    }
                }

                // Statistics are reported only for a successful request.
                if (statEvent != null && result.fResult != null && result.fResult.isSuccess()) {
                    StatisticsReporter.report(statEvent);
                }
            }
        });
    }

    private static void showToast(Context cont, String msg, int iconId) {
        CustomToast.showIconToastSafely(cont, iconId, msg, 1);
    }

    /**
     * Same preconditions and threading as doFollow. It also calls toggleFollow with the status
     * read here, but has no callback.
     */
    public static void doUnfollow(final String userId, final CommentFollowManager followmgr, final Context context,
                                  final StatisticsEvent statEvent, final int type) {

        if (followmgr == null) {
            return;
        }

        if (context == null) {
            return;
        }

        if (!MusicStoreUtils.checkNetwork(context)) {
            return;
        }

        final int currentStatus = followmgr.getFollowCount(userId);// 获取到用户关注状态
        final WeakReference<CommentFollowManager> managerWeakRef = new WeakReference<CommentFollowManager>(followmgr);
        final WeakReference<Context> contextWeakRef = new WeakReference<Context>(context);

        rx.Observable.just(statEvent).observeOn(Schedulers.io()).subscribe(new rx.functions.Action1<StatisticsEvent>() {

            @Override
            public void call(StatisticsEvent statEvent) {
                long id = 0;
                try {
                    id = Long.parseLong(userId);
                } catch (NumberFormatException e) {
                    return;
                }

                CommentFollowManager mgr = managerWeakRef.get();
                if (mgr == null) {
                    return;
                }
                final FollowResult result = DynamicActionUtils
                        .toggleFollow(id, currentStatus, type);
                if (result.fResult != null && result.fResult.getErrorCode() == 31702) {
                    mgr.refresh();// 已经关注过

                }

                if (result.fResult != null && !result.fResult.isSuccess()) {

                    Context cont = contextWeakRef.get();
                    if (cont != null) {
                        int toastRes = R.drawable.doy;
                        String errorMsg;
                        // When the final status still counts as followed, a fixed "取消关注失败" message
                        // is shown. Otherwise the message is built from the request result.
                        if (isFollowStatus(result.finalStatus)) {
                            errorMsg = "取消关注失败";
                        } else {
                            errorMsg = FollowResult2.buildMessage(result.fResult, true);
                        }
                        CustomToast.showIconToastSafely(cont, toastRes, errorMsg, 1);
                    }
                }

                if (statEvent != null && result.fResult != null && result.fResult.isSuccess()) {
                    StatisticsReporter.report(statEvent);
                }
            }
        });
    }


    /**
     * Statuses 1 and 3 count as followed, and 0, which is returned for unknown users, does not.
     */
    public static boolean isFollowStatus(int status) {
        return 3 == status || 1 == status;
    }

    public interface FollowResultCallback {
        void onFollowSuccess();

        void onFollowFailed(String code, String msg);
    }
}
