/*
 * Builds the live achievements section of a user page as two list rows, a title row with a count
 * and the achievement row, and opens a web page listing achievements when either row is tapped.
 * refresh either rebinds the last result kept in cachedAchievement or starts two background loads.
 * One load reads the local key-value cache, and only when the page shows the signed-in user; the
 * other fetches from the network. Both results go through bindAchievement on the main thread,
 * which stores what it gets in cachedAchievement and decides whether the rows are shown.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.KGFlexoWebActivity;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.AchievementInfo;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.EqTitleItem;
import com.zaltatro.android.netmusic.bills.singer.detail.view.holder.AchievementHolder;
import com.zaltatro.android.userCenter.newest.entity.AchievementList;
import com.zaltatro.android.userCenter.newest.request.AchievementListRequest;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import org.json.JSONException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 个人中心 - 成就Item
 */
public class AchievementItem extends SingerBasePresenter {

    /**
     * Title row; its count and its "more" handler are set in bindAchievement.
     */
    private EqTitleItem moreItem;
    private AchievementInfo achievementItem;

    /**
     * Last list passed to bindAchievement, from either the cache or the network; refresh reuses it
     * without loading when its status is 1.
     */
    private AchievementList cachedAchievement;

    public AchievementItem(DelegateFragment delegateFragment) {
        super(delegateFragment);
        setPageType(34);
        achievementItem = new AchievementInfo();
        // Taps inside the achievement row come back here: the "more" link opens the list page and
        // reports a trace event, while an item tap opens the page and reports the item's title
        // against the title row.
        achievementItem.setListener(new AchievementHolder.Listener() {
            @Override
            public void onMoreClick() {
                openAchievementPage(null);
                reportEvent(EasyTraceKeys.mv);
            }
            @Override
            public void onItemClick(int position, AchievementList.AchievementItem item) {
                openAchievementPage(item.title);
                reportItemClick(moreItem, item.title);
            }
        });
        moreItem = new EqTitleItem();
        moreItem.setTitle("现场成就");
    }

    @Override
    public void setUser(long userId, String userName) {
        super.setUser(userId, userName);
        // Hands the user id to the achievement row too, so the row and the presenter refer to the
        // same user.
        achievementItem.setUserId(userId);
    }

    private void loadAchievementCache() {
        Subscription task =
                Observable.just(userId).observeOn(Schedulers.io()).map(new Func1<Long, AchievementList>() {
                    @Override
                    public AchievementList call(Long userId) {
                        AchievementList cachedAchievement = new AchievementList();
                        // The cache only holds the signed-in user's data, so for anyone else, for
                        // an empty cache or when parsing throws, an empty AchievementList reaches
                        // the main thread instead.
                        if (UserPrefs.getValidUserId() == userId) {
                            String cache = getKeyValue("UserCenterLiveAchievement", userId + "");
                            if(!TextUtils.isEmpty(cache)){
                                try {
                                    AchievementListRequest.parseAchievementList(cachedAchievement, cache);
                                } catch (JSONException e) {

                                }
                            }
                        }
                        return cachedAchievement;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AchievementList>() {
                    @Override
                    public void call(AchievementList result) {
                        applyCachedAchievement(result);
                    }

                    private void applyCachedAchievement(AchievementList achievement) {
                        bindAchievement(achievement);
                    }
                });
        // Kept in the shared subscriptions so it can be cancelled together with the presenter's
        // other tasks.
        subscriptions.add(task);
    }

    public void refresh() {
        // A list with status 1 from an earlier bind is rebound as is; anything else, including
        // null before the first load, triggers a reload.
        if (cachedAchievement == null || cachedAchievement.status != 1) {
            if (userId == UserPrefs.getValidUserId()) {
                // The cache read and the network fetch run side by side; each bind replaces
                // cachedAchievement, so whichever finishes last decides what is shown.
                loadAchievementCache();
            }
            Subscription task =
                    Observable.just(userId).observeOn(Schedulers.io()).map(new Func1<Long, AchievementList>() {
                        @Override
                        public AchievementList call(Long userId) {
                            AchievementList remoteAchievement = new AchievementListRequest().fetchAchievementList(userId).getValue();
                            return remoteAchievement;
                        }

                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AchievementList>() {
                        @Override
                        public void call(AchievementList result) {
                            applyAchievement(result);
                        }

                        private void applyAchievement(AchievementList achievement) {
                            // A null result leaves the current rows untouched, so a failed fetch
                            // does not undo rows already bound from the cache.
                            if(achievement != null){
                                bindAchievement(achievement);
                                // Only the signed-in user's own raw JSON is written back, keyed by
                                // that user's id under the same key loadAchievementCache reads.
                                if(UserPrefs.getValidUserId() == userId){
                                    saveKeyValue("UserCenterLiveAchievement", UserPrefs.getValidUserId() + "" , achievement.rawJson);
                                }
                            }
                        }
                    });
            subscriptions.add(task);
        } else {
            bindAchievement(cachedAchievement);
        }
    }

    public void bindAchievement(AchievementList achievement) {
        cachedAchievement = achievement;
        // Rows are removed when there is no list, when its status is not 1, or when
        // shouldRefresh() is true and it has no entries; e.g. status 1 with total 0 keeps the rows
        // while shouldRefresh() is false.
        if (achievement == null
                || achievement.status != 1
                || (shouldRefresh() && achievement.total <= 0)) {
            removeItem(moreItem);
            removeItem(achievementItem);
            notifyListener();
        } else {
            // The title row's "more" link gets a handler only when the list has items and more
            // than three in total; with a total of 3, no handler is set here.
            if (achievement.items != null && achievement.total > 3) {
                moreItem.setMoreClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tracking failures are swallowed so the tap still opens the page.
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {
                        }
                        openAchievementPage(null);
                        reportItemClick(moreItem, true);
                    }
                });
            }
            achievementItem.setAchievement(achievement);
            moreItem.setCount(achievement.total);
            // Removing before adding keeps each row in the list once and puts the title row
            // directly above the achievement row.
            removeItem(moreItem);
            removeItem(achievementItem);
            addItem(moreItem);
            addItem(achievementItem);
            notifyListener();
        }
    }

    private void openAchievementPage(String currentAchievement) {

        // Checks run in order: device connectivity, then the app's online mode, then sign-in; each
        // failure shows its own prompt and stops.
        if (!DisplayUtils.isNetworkConnected(getContext())) {
            ToastUtils.showLong(getContext(), getContext().getString(com.zaltatro.android.remix.R.string.c2a));
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showNetworkUnavailable(getContext());
            return;
        }
        if (!UserPrefs.hasValidUser()) {
            // Without a signed-in user the login page opens instead, with "其他" as its source.
            NavigationUtils.startLoginFragment(getContext(), "其他");
            return;
        }

        Intent intent = new Intent(getContext(), KGFlexoWebActivity.class);
        Bundle bundle = new Bundle();

        String url = "http://h5.musicapp.example/apps/user_asset/user_achievement/list.html";

        // A non-empty configured address replaces the built-in default.
        String achievementPage = ConfigManager.getInstance().getConfigValue(AppConstants.KEY_ACHIEVEMENT_URL);

        if(!TextUtils.isEmpty(achievementPage)){
            url = achievementPage;
        }

        // The title is a fixed string on the signed-in user's own page, and the user's name
        // followed by "的成就" for anyone else.
        bundle.putString("web_title", getUserId() == UserPrefs.getValidUserId()
                ? fragment.getString(com.zaltatro.android.remix.R.string.bzk) : getUserName() + "的成就");
        // The query carries the shown user's id, the current time in milliseconds and the tab
        // name; e.g. for user 42 at time 1000 the address ends with
        // "=42&t=1000&tabName=achievement".
        bundle.putString("web_url", url + "?kugouid=".concat(String.valueOf(getUserId())).concat("&t=")
                .concat(String.valueOf(System.currentTimeMillis())).concat("&tabName=achievement"));

        bundle.putBoolean("felxo_fragment_has_menu", false);// 不显示顶部menu
        bundle.putBoolean("felxo_fragment_has_title_menu", false); // 不显示title右侧menu
        bundle.putBoolean("felxo_fragment_has_playing_bar", false); // 不显示底部的播放条
        intent.putExtras(bundle);
        fragment.startActivity(intent);
    }
}
