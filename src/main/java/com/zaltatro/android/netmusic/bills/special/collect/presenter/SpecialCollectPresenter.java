/*
 * Drives the list of users who collected a playlist, and the taps on them. loadCollectUsers checks
 * the playlist and network, then on an io thread builds the ids and calls
 * SpecialCollectUserProtocol.requestUserList. It sorts and de-duplicates the users and hands the
 * result, or null, to the view on the main thread. onUserClicked opens either the logged-in user's
 * own center through openUserCenter or another user's center, and reports the first tap on each
 * model. The click report reads its special_id from the playlist stored by the last accepted load.
 */
package com.zaltatro.android.netmusic.bills.special.collect.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.entity.GlobalIdUtils;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.netmusic.bills.special.collect.protocol.SpecialCollectUserProtocol;
import com.zaltatro.android.netmusic.bills.special.collect.model.SpecialCollectUserModel;
import com.zaltatro.android.netmusic.bills.special.collect.view.SpecialCollectUserView;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.UserCenterProfile;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SpecialCollectPresenter {

    private SpecialCollectUserView view;
    /**
     * Set only when loadCollectUsers passes its id check; onUserClicked reads it for the click
     * report.
     */
    private Playlist playlist;
    /**
     * The in-flight load; each new load passes the old one to RxUtils.unsubscribe before replacing
     * it.
     */
    private Subscription subscription;
    private ArrayList<SpecialCollectUserModel> users;
    /**
     * Sent as get_user_collect_info, so it has to be set before loadCollectUsers to affect a
     * request.
     */
    private boolean showCollectInfo;

    public SpecialCollectPresenter(SpecialCollectUserView view) {
        this.view = view;
        users = new ArrayList<>();
    }

    public void setShowCollectInfo(boolean showCollectInfo) {
        this.showCollectInfo = showCollectInfo;
    }

    public void loadCollectUsers(Playlist playlist, int page, int pagesize, boolean isWifi) {
        // A playlist needs a positive specialId or a non-empty globalId; without either, the view
        // is told at once with a null result for this page.
        if (playlist == null || (playlist.getSpecialId() <= 0 && TextUtils.isEmpty(playlist.getGlobalId()))) {
            view.onDataLoaded(null, page);
            return;
        }

        this.playlist = playlist;

        // With isWifi a Wi-Fi connection is required, otherwise any network will do; either
        // failure goes to onLoadMoreFailed, not onDataLoaded.
        if (isWifi) {
            if (!DisplayUtils.isWifiConnected(view.getContext())) {
                view.onLoadMoreFailed();
                return;
            }
        } else {
            if (!DisplayUtils.isNetworkAvailable(view.getContext())) {
                view.onLoadMoreFailed();
                return;
            }
        }

        RxUtils.unsubscribe(subscription);

        // The map step runs on an io thread because requestUserList waits on the network; the view
        // callbacks run on the main thread.
        subscription = Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, SpecialCollectUserProtocol.UserListResult>() {
                    @Override
                    public SpecialCollectUserProtocol.UserListResult call(Object o) {
                        if (playlist == null) {
                            return null;
                        }

                        String listCreateListId;
                        int listCreateSource = playlist.getSource();

                        // Parsed as source == 3 || (globalId non-empty && second part == 1); in
                        // either case the list id comes from the globalId's fourth part and source
                        // is forced to 3, otherwise originId is used as is.
                        if (playlist.getSource() == 3 || !TextUtils.isEmpty(playlist.getGlobalId()) && GlobalIdUtils.parseSecondPart(playlist.getGlobalId()) == 1) {
                            listCreateListId = String.valueOf(GlobalIdUtils.parseFourthInt(playlist.getGlobalId()));
                            listCreateSource = 3;
                        } else {
                            listCreateListId = String.valueOf(playlist.getOriginId());
                        }

                        SpecialCollectUserProtocol.UserListResult result = new SpecialCollectUserProtocol()
                                .requestUserList(playlist.getGlobalId(), String.valueOf(listCreateSource), String.valueOf(playlist.getObjectId()), listCreateListId, page, pagesize, showCollectInfo);

                        // If requestUserList returns null, reading result.status throws and the
                        // error action below reports null to the view.
                        if (result.status == 1 && result.users.size() > 0) {
                            // Descending by getUserId, which holds the server's collecttime as the
                            // protocol fills it: ids 5, 9, 3 come out 9, 5, 3.
                            Collections.sort(result.users, new Comparator<SpecialCollectUserModel>() {
                                @Override
                                public int compare(SpecialCollectUserModel lhs, SpecialCollectUserModel rhs) {
                                    return lhs.getUserId() < rhs.getUserId() ? 1 : (lhs.getUserId() > rhs.getUserId() ? -1 : 0);
                                }
                            });

                            // 加载后续页时删除已显示过的重复用户
                            if (page != 1 && CollectionUtils.isNotEmpty(view.getDataList())) {
                                for (Iterator<SpecialCollectUserModel> it = result.users.iterator(); it.hasNext(); ) {
                                    SpecialCollectUserModel src = it.next();
                                    for(SpecialCollectUserModel user: view.getDataList()) {
                                        // getCollectTime holds the server's userid, so a fetched
                                        // user already shown on an earlier page is dropped; the
                                        // first match ends the inner scan.
                                        if (user.getCollectTime() != src.getCollectTime()) continue;

                                        it.remove();
                                        break;
                                    }
                                }
                            }
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SpecialCollectUserProtocol.UserListResult>() {
                    @Override
                    public void call(SpecialCollectUserProtocol.UserListResult result) {
                        view.onDataLoaded(result, page);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any failure in the chain ends as a null result for this page.
                        if (DebugLog.debugEnabled) {
                            throwable.printStackTrace();
                        }
                        view.onDataLoaded(null, page);
                    }
                });
    }

    public void onUserClicked(View v, SpecialCollectUserModel user) {
        if (user == null) {
            return;
        }

        // Compares the tapped user's getCollectTime with the logged-in user id. A match opens the
        // user's own center; otherwise the other user's center opens with a UserCenterProfile built
        // from the model.
        if (UserPrefs.hasValidUser() && UserPrefs.getValidUserId() == user.getCollectTime()) {
            openUserCenter();
        } else {
            Bundle bundle = new Bundle();
            UserCenterProfile personalInfo = new UserCenterProfile();
            personalInfo.setUserId(user.getCollectTime());
            personalInfo.setTargetNickName(user.getNickname());
            personalInfo.setTargetPic(user.getAvatarUrl());
            bundle.putSerializable("personal_info", personalInfo);
            bundle.putInt("source", 41);
            bundle.putString("user_info_source_page", view.getHostFragment().getSourcePath());
            bundle.putInt("extra_ucenter_jump_tab", 1);
            bundle.putInt("extra_jump_from", 1);
            NavigationUtils.openUserCenter((AbsFrameworkFragment) view.getHostFragment(), bundle);
        }

        // isChecked marks a model already reported, so repeated taps open the center each time but
        // send one report.
        if (!user.isChecked()) {
            user.setChecked(true);

            EasyTraceTask easyTraceTask = new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.CLICK_SPECIAL_COLLECT_USER);
            easyTraceTask.setIvar1(String.valueOf(user.getCollectTime()));
            if (playlist != null) {
                String listCreateSpecialId = playlist.getGlobalId();
                // globalId is preferred; String.valueOf never yields an empty string, so
                // special_id is always set when a playlist is known.
                if (TextUtils.isEmpty(listCreateSpecialId)) {
                    listCreateSpecialId = String.valueOf(playlist.getSpecialId());
                }
                if (!TextUtils.isEmpty(listCreateSpecialId)) {
                    easyTraceTask.setCustom("special_id", listCreateSpecialId);
                }
            }

            StatisticsReporter.report(easyTraceTask);
        }
    }

    /**
     * Also the branch onUserClicked takes when the tapped user is the logged-in one; it sends
     * guest_user_id instead of a profile.
     */
    public void openUserCenter() {
        // The logged-in user's own center on its first tab, opened as the other users' centers are.
        Bundle bundle = new Bundle();
        bundle.putLong("guest_user_id", UserPrefs.getValidUserId());
        bundle.putString("user_info_source_page", view.getHostFragment().getSourcePath());
        bundle.putInt("extra_ucenter_jump_tab", 1);
        bundle.putInt("extra_jump_from", 1);
        NavigationUtils.openUserCenter((AbsFrameworkFragment) view.getHostFragment(), bundle);
    }
}
