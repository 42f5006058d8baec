package com.zaltatro.android.netmusic.discovery.flow.banner;

import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.app.remixflutter.follow.FollowRelationManager;
import com.zaltatro.android.app.remixflutter.follow.data.UserInfo;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The users that the signed-in user follows, as the feed marks them: read from the local follow
 * table (loadFollows) and kept up as the user follows more (onUserFollowed); each change reaches
 * the Callback.
 */
public class FollowPresenter implements BannerContract.Loader {

    /** Told the followed users' ids whenever they change. */
    public interface Callback {
        void onFollowIdsChanged(ArrayList<Long> userIds);
    }

    private final BannerContract.ContentPresenter contentPresenter;
    private final ArrayList<Long> followIds = new ArrayList<>();
    private Callback callback;
    private Subscription loadSubscription;

    public FollowPresenter(BannerContract.ContentPresenter contentPresenter) {
        this.contentPresenter = contentPresenter;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void loadFollows() {
        RxUtils.unsubscribe(loadSubscription);
        loadSubscription = Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<String, ArrayList<Long>>() {
            @Override
            public ArrayList<Long> call(String s) {
                ArrayList<Long> ids = new ArrayList<>();
                for (UserInfo user : FollowRelationManager.loadLocalFollowList().getUserSaveInfos()) {
                    ids.add(user.getUserid());
                }
                return ids;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ArrayList<Long>>() {
            @Override
            public void call(ArrayList<Long> ids) {
                followIds.clear();
                followIds.addAll(ids);
                notifyChanged();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    @Override
    public void onUserFollowed(long userId) {
        if (!followIds.contains(userId)) {
            followIds.add(userId);
            notifyChanged();
        }
    }

    private void notifyChanged() {
        if (callback != null) {
            callback.onFollowIdsChanged(new ArrayList<>(followIds));
        }
    }

    @Override
    public void release() {
        RxUtils.unsubscribe(loadSubscription);
        callback = null;
    }
}
