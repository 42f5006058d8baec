/*
 * Starts a one-shot fetch of the gift resource list and passes the reply to GiftResourceManager.
 * refresh moves the work onto an io thread, which first restores the manager's saved manifest,
 * then on Wi-Fi turns auto-download on and requests type 1 through GiftApi; off Wi-Fi it clears
 * both request flags and turns auto-download off. A non-empty reply with errcode 0 goes to
 * onBeanLoaded, while an error, a non-zero errcode or an empty list clears that type's flag so a
 * later refresh can retry.
 */
package com.zaltatro.android.app.minigame.gift.download;

import com.zaltatro.android.app.minigame.gift.data.GiftDownListEntity;
import com.zaltatro.android.app.minigame.gift.api.GiftApi;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.CollectionUtils;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class GiftListLoader {

    /**
     * 每种类型的任务是否已发送
     */
    private boolean[] requested = {false, false};

    /**
     * 是否正在加载，防止重复加载资源
     */
    private volatile boolean loading = false;

    private volatile static GiftListLoader instance;

    /**
     * Double-checked locking on the volatile field creates only one loader, so the flags below are
     * shared by every caller.
     */
    public static GiftListLoader getInstance() {
        if (instance == null) {
            synchronized (GiftListLoader.class) {
                if (instance == null) {
                    instance = new GiftListLoader();
                }
            }
        }
        return instance;
    }

    public void refresh() {
        if (loading) { // 正在加载
            return;
        }
        // Indexed by resource type; refresh stops once both type 0 and type 1 are marked
        // requested.
        if (requested[0] && requested[1]) {
            return;
        }
        // Set before the async chain and cleared inside map on the io thread, so a refresh
        // arriving in between returns at the first check.
        loading = true;
        rx.Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                // Fills the manager's in-memory groups from the saved type 1 manifest, unless they
                // are already filled.
                GiftResourceManager.getInstance().initGroups();
                if (DisplayUtils.isWifi(KGCommonApplication.getContext())) {// 是wifi环境
                    GiftResourceManager.getInstance().setAutoLoad(true);
                    loadType(1);
                } else {
                    requested[0] = false;
                    requested[1] = false;
                    // 不是wifi
                    GiftResourceManager.getInstance().setAutoLoad(false);
                }
                loading = false;
                return null;
            }
        }).subscribe();
    }

    private void loadType(final int type) {
        if (requested[type]) {
            return;
        }
        // Marked before the call, so repeated loadType calls for this type are ignored until a
        // failure clears the flag.
        requested[type] = true;
        GiftApi.getGiftResources(type).subscribe(new Subscriber() {
            @Override
            public void onNext(Object result) {
                handleResult((GiftDownListEntity) result);
            }

            @Override
            public void onError(Throwable e) {
                requested[type] = false;
            }

            @Override
            public void onCompleted() {

            }

            public void handleResult(GiftDownListEntity rs) {
                if (rs == null || rs.getErrcode() != 0) {
                    requested[type] = false;
                    return;
                }
                GiftDownListEntity.DataBean dataBean = rs.getData();
                // The negated isNotEmpty makes an empty list count as a failure and reopens the
                // type for retry.
                if (!CollectionUtils.isNotEmpty(dataBean.getList())) {
                    requested[type] = false;
                    return;
                }
                GiftResourceManager.getInstance().onBeanLoaded(dataBean, type);
            }
        });

    }

}
