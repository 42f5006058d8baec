/*
 * Shows the groups section of a user page: a title row with a "more" link and a row for the group
 * returned for the user, and plays that group's voice clip on request. refresh reads the signed-in
 * user's cached group data and fetches fresh data, both on IO threads. Both results reach
 * bindGroupInfo on the main thread, which shows or removes the two rows. A playback callback
 * registered at construction marks the group row selected while a clip plays; it is unregistered
 * when playback ends and in unsubscribeAll.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.presenter;

import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.kuqun.KuqunCommonNavUtil;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.kuqun.main.entity.ChildBean;
import com.zaltatro.android.kuqun.player.KuqunPlayerCallback;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.ChildSingerItem;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.EqTitleItem;
import com.zaltatro.android.netmusic.bills.singer.detail.guestinfo.SectionViewHolder;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.userCenter.UserCenterChildInfo;
import com.zaltatro.android.userCenter.collect.ChildInfoApi;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 个人中心 - 我所在的酷群Item
 */

public class KuqunItem extends SingerBasePresenter implements SectionViewHolder.ChildListener{

    private EqTitleItem locationItem;
    private ChildSingerItem groupItem;

    public KuqunItem(DelegateFragment delegateFragment) {
        super(delegateFragment);
        setPageType(32);
        groupItem = new ChildSingerItem();
        // Hands this presenter, a SectionViewHolder.ChildListener, to the group row.
        groupItem.setSinger(this);

        locationItem = new EqTitleItem();
        locationItem.setTitle(KuqunUtils.replaceKuqunName("所在酷群"));
        locationItem.setMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking failures are swallowed so the tap still opens the groups main page.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                KuqunCommonNavUtil.openMainPage("/个人中心");
                reportClick("酷群", true);
            }
        });
        // playbackCallback is already set here, because field initializers run before the
        // constructor body even though the field is declared below it.
        PlaybackServiceUtil.registVoicePlayCallback(playbackCallback);
    }

    /**
     * Events with an empty URL are ignored; the row updates are posted to the UI thread because
     * these methods may be called off it.
     */
    private KuqunPlayerCallback playbackCallback = new KuqunPlayerCallback(1) {
        @Override
        public void onVoicePlayStart(final String url, boolean playing) throws RemoteException {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            fragment.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    groupItem.setSelected(true);
                    refreshIfVisible();
                }
            });
        }
        @Override
        public void onVoicePlayEnd(final String url, final int type, final boolean playing, final int mid) throws RemoteException {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            fragment.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    groupItem.setSelected(false);
                    refreshIfVisible();

                    if (type == 4 && url.startsWith("http://")) {
                        MusicStoreUtils.onStreamPlayFailed(fragment.getContext());
                    }
                }
            });
            // Unregistering happens on the calling thread, so it can run before the posted row
            // update; after this the presenter gets no more playback events unless the callback is
            // registered again.
            PlaybackServiceUtil.unregistVoicePlayCallback(playbackCallback);
        }
    };

    /**
     * Reads the cache only for the signed-in user; anyone else, or an empty cache, yields an empty
     * UserCenterChildInfo, which bindGroupInfo treats as having no group unless its index is 1 and
     * it has a child.
     */
    public void loadGroupInfoCache(final long userId) {
        Subscription task =
                Observable.just(userId).observeOn(Schedulers.io()).map(new Func1<Long, UserCenterChildInfo>() {
                    @Override
                    public UserCenterChildInfo call(Long userId) {
                        UserCenterChildInfo cachedChildInfo = new UserCenterChildInfo();
                        if (UserPrefs.getValidUserId() == userId) {
                            String cache = getKeyValue("UserCenterKuqun", userId + "");
                            if (!TextUtils.isEmpty(cache)) {
                                ChildInfoApi.parseChildResponse(cachedChildInfo, cache);
                            }
                        }
                        return cachedChildInfo;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UserCenterChildInfo>() {
                    @Override
                    public void call(UserCenterChildInfo result) {
                        bindGroupInfo(result);
                    }
                });
        // Tracked in subscriptions so it can be cancelled with the presenter's other tasks.
        subscriptions.add(task);
    }

    public void refresh() {
        // The cache read and the fetch race, and the result bound last is what stays on screen.
        if (userId == UserPrefs.getValidUserId()) {
            loadGroupInfoCache(userId);
        }
        Subscription task =
                Observable.just(userId).observeOn(Schedulers.io()).map(new Func1<Long, UserCenterChildInfo>() {
                    @Override
                    public UserCenterChildInfo call(Long userId) {
                        return ChildInfoApi.fetchChildInfo(userId);
                    }

                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UserCenterChildInfo>() {
                    @Override
                    public void call(UserCenterChildInfo result) {
                        // The fetched result is bound first; it is cached only when
                        // shouldRefresh() is false, it has index 1 and a group, and the page shows
                        // the signed-in user, so a result without a group never replaces a stored
                        // one.
                        bindGroupInfo(result);
                        int index = result.getIndex();
                        if (!shouldRefresh() && index == 1 && result.getChildBean() != null
                                && userId == UserPrefs.getValidUserId()) {
                            // The stored string is result.title, keyed by the signed-in user's id
                            // under the key loadGroupInfoCache reads.
                            saveKeyValue("UserCenterKuqun", UserPrefs.getValidUserId() + "", result.title);
                        }
                    }
                });
        subscriptions.add(task);
    }

    private void bindGroupInfo(UserCenterChildInfo result) {
        // Both rows go away unless the result has index 1 and a group; otherwise they are removed
        // and re-added so each appears once, with the title row first.
        if (result == null || result.getIndex() != 1 || result.getChildBean() == null) {
            removeItem(locationItem);
            removeItem(groupItem);
            notifyListener();
        } else {
            groupItem.setChild(result.getChildBean());
            removeItem(locationItem);
            removeItem(groupItem);
            addItem(locationItem);
            addItem(groupItem);
            notifyListener();
        }
    }

    protected void refreshIfVisible() {
        // Skips the listener update while hidden; the row's selected flag is still kept for the
        // next update.
        if (!isHidden()) {
            notifyListener();
        }
    }

    @Override
    public void unsubscribeAll() {
        super.unsubscribeAll();
        // Besides cancelling the loads, this stops the second player and detaches the playback
        // callback, so it no longer changes this presenter's rows.
        KuqunUtils.stopSecondPlayer();
        PlaybackServiceUtil.unregistVoicePlayCallback(playbackCallback);
    }

    @Override
    public void onChildClick(ChildBean childBean) {
        // The signed-in user's own group opens in full view whatever its status; for other users
        // the status picks the action: 0 (deleted), 2 (frozen) and 3 (under rectification) show a
        // message, 1 opens the group, and any other value shows a generic error.
        if (UserPrefs.getValidUserId() == userId) {
            KuqunCommonNavUtil.openFragmentFull(fragment, childBean.groupId
                    , 0, childBean.groupType, childBean.getGroupName()
                    , "/歌手页", 0);
        } else {
            if (childBean.status == 0) {
                fragment.showToast("该群已被删除");
            } else if (childBean.status == 2) {
                fragment.showToast("该群已被冻结");
            } else if (childBean.status == 3) {
                fragment.showToast("该群已被整改");
            } else if (childBean.status == 1) {
                // The parent fragment must be an AbsFrameworkFragment, or the cast throws.
                KuqunCommonNavUtil.openFragment((AbsFrameworkFragment) fragment.getParentFragment(), childBean.groupId
                        , "个人中心");
            } else {
                fragment.showToast("该群出现异常");
            }
        }
        // The click is reported in every branch, including those that only show a message.
        reportClick("酷群", childBean.groupId);
    }

    @Override
    public void onVoiceClick(ChildBean childBean) {

        // A deleted group (status 0) shows a message and returns without reporting the click.
        if (childBean.status == 0) {
            ToastUtils.show(context, context.getString(com.zaltatro.common.R.string.coolgroup_childstatus_delete));
            return;
        }

        // Toggles on the service's global state: if any voice clip is playing, even another
        // group's, it is stopped; otherwise this group's clip starts with the presenter's
        // callback.
        if (PlaybackServiceUtil.isVoicePlaying()) {
            PlaybackServiceUtil.stopPlayVoice();
        } else {
            PlaybackServiceUtil.startPlayVoice(childBean.voiceUrl, playbackCallback);
        }
        reportClick("酷群", childBean.groupId);
    }

}
