/*
 * Shows a title item and a works item for the viewed user's karaoke works, filled from player
 * info. On the logged-in user's own page, refreshUserInfo first shows a cached copy through
 * loadUserInfo, then fetches fresh info, shows it, and caches it when the total is 1. showUserInfo
 * adds both items when there are works, removes them otherwise, and then notifies the listener.
 * The presenter registers on the default EventBus in the constructor and unregisters only in
 * unsubscribeAll, so unsubscribeAll must run at teardown.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.presenter;

import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.EqTitleItem;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.WorksItem;
import com.zaltatro.android.netmusic.bills.singer.detail.guestinfo.HonorListAdapter;
import com.zaltatro.android.userCenter.event.UserCenterRefreshEvent;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userCenter.HonorItem;
import com.zaltatro.common.userCenter.ShareInfo;
import com.zaltatro.common.userCenter.request.PlayerInfoApi;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SingerWorksPresenter extends SingerBasePresenter
        implements HonorListAdapter.HonorListener
{

    private WorksItem worksItem;
    private EqTitleItem titleItem;

    public SingerWorksPresenter(DelegateFragment fragment)
    {
        super(fragment);

        setPageType(31);

        this.worksItem = new WorksItem();
        this.worksItem.setListener(this);

        this.titleItem = new EqTitleItem();
        this.titleItem.setTitle("K歌作品");

        EventBus.getDefault().register(this);
    }

    @Override
    public void unsubscribeAll() {
        super.unsubscribeAll();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread. Any refresh event just
     * re-notifies the listener without reloading data.
     */
    public void onEventMainThread(UserCenterRefreshEvent event) {
        notifyListener();
    }

    public void loadUserInfo() {
        // observeOn moves the map step onto the IO scheduler, so the cache read and parsing leave
        // the calling thread, and the result comes back on the main thread.
        rx.Subscription subscription = rx.Observable.just(getUserId())
                .observeOn(Schedulers.io())
                .map(new Func1<Long, ShareInfo>() {
                    @Override
                    public ShareInfo call(Long userId) {
                        ShareInfo shareInfo = new ShareInfo();

                        // 从本地数据缓存取
                        if (UserPrefs.getValidUserId() == userId) {
                            String user = getKeyValue("UserCenterKTVProduction", "" + userId);
                            if (TextUtils.isEmpty(user))
                                return null;

                            PlayerInfoApi.parsePlayerInfo(shareInfo, user);
                        }

                        return shareInfo;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ShareInfo>() {
                    @Override
                    public void call(ShareInfo shareInfo) {
                        if (shareInfo == null)
                            return;

                        showUserInfo(shareInfo);
                    }
                });
        subscriptions.add(subscription);
    }

    public void refreshUserInfo() {
        // On the own page the cached copy is shown first and then replaced by the fetched one.
        // Both subscriptions are tracked for unsubscribeAll.
        if (getUserId() == UserPrefs.getValidUserId())
            loadUserInfo();

        rx.Subscription subscription = rx.Observable.just(getUserId())
                .observeOn(Schedulers.io())
                .map(new Func1<Long, ShareInfo>() {
                    @Override
                    public ShareInfo call(Long userId) {
                        return PlayerInfoApi.fetchPlayerInfo(userId);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ShareInfo>() {
                    @Override
                    public void call(ShareInfo shareInfo) {
                        showUserInfo(shareInfo);

                        // The url field is stored under the user id in group
                        // UserCenterKTVProduction, and loadUserInfo later parses it back with
                        // parsePlayerInfo.
                        if (shareInfo != null && shareInfo.getTotal() == 1) {
                            if (UserPrefs.getValidUserId() == getUserId())
                                saveKeyValue("UserCenterKTVProduction",
                                        "" + UserPrefs.getValidUserId(),
                                        shareInfo.url);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    public void showUserInfo(ShareInfo shareInfo) {
        // A null result or an empty item list removes both items, so the section disappears.
        if (shareInfo == null || CollectionUtils.isEmpty(shareInfo.getItems())) {
            removeItem(titleItem);
            removeItem(worksItem);
            notifyListener();
            return;
        }

        worksItem.setData(shareInfo);

        // The title count is the page value, and the more link is attached only when that value is
        // above 3. A value of 4 attaches it, and 3 does not.
        titleItem.setCount(shareInfo.getPage());
        if (shareInfo.getPage() > 3) {
            titleItem.setMoreClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable throwable) {
                    }
                    showMoreWorks();
                }
            });
        }

        // Both items are removed first and then added back, title first and works second.
        removeItem(titleItem);
        removeItem(worksItem);
        addItem(titleItem);
        addItem(worksItem);
        notifyListener();
    }

    private void showMoreWorks() {
        // Nothing opens and nothing is reported when there is no guest head.
        if (getGuestHead() == null)
            return;

        getGuestHead()
                .openWorksList(getUserId());
        reportItemClick(titleItem, true);
    }

    @Override
    public void onHonorSelected(HonorItem honor) {
        if (getGuestHead() == null)
            return;

        getGuestHead().openHonor(honor.getOpusId(), getUserId(),
                honor.getType(), honor.getName());
        // The click is reported under the works title with the honor's opus id.
        reportItemClick(titleItem, honor.getOpusId());
    }

    /**
     * Guards onKtvMissing so that onWorksShown is requested at most once per presenter.
     */
    private boolean loaded = false;

    @Override
    public void onKtvMissing() {
        if (loaded)
            return;
        // The flag is set before the null check, so the first call uses it up even when no guest
        // head exists yet.
        loaded = true;

        if (getGuestHead() == null)
            return;

        getGuestHead().onWorksShown();
    }

}
