/*
 * Fetches the VIP tag list from AudioBookApi for a VipTagsView, showing loading first and
 * reporting on the main thread. A response with status 1 is passed to
 * TagFilterHelper.saveVipTagsData even when it holds nothing valid to show. isValid then chooses
 * between the tag list and the empty view. A different status, a null entity or an error gives the
 * entity, or null, to showVipTags and then calls onResume2.
 */
package com.zaltatro.android.audiobook.category;

import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.contract.VipTagsContract;
import com.zaltatro.android.audiobook.api.AudioBookApi;
import com.zaltatro.android.audiobook.category.filter.panel.TagFilterHelper;
import com.zaltatro.android.audiobook.entity.AudioVipTagsEntity;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VipTagsPresenter extends BasePresenter{
    
    VipTagsContract.VipTagsView view;
    
    
    public VipTagsPresenter(VipTagsContract.VipTagsView view) {
        this.view = view;
    }
    
    public void loadVipTags() {
        view.showLoading();
        addSubscription(AudioBookApi.getVipTags()
            .subscribeOn(Schedulers.io())
            .map(new rx.functions.Func1() {
                @Override
                public Object call(Object t) {
                    // map sits before observeOn, so onRetry runs before the switch to the main
                    // thread, once per response.
                    view.onRetry();
                    return (AudioVipTagsEntity) t;
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new rx.Subscriber() {
                
                @Override
                public void onCompleted() {
                }
                
                @Override
                public void onError(Throwable e) {
                    view.showVipTags(null);
                    view.onResume2();
                }
                
                @Override
                public void onNext(Object t) {
                    handleEntity((AudioVipTagsEntity) t);
                }
                
                private void handleEntity(AudioVipTagsEntity entity) {
                    // Only status 1 counts here. A null entity or any other status falls to the
                    // else branch.
                    if (entity != null && entity.getStatus() == 1) {
                        // Saving happens before the isValid check, so a status-1 response that
                        // ends in the empty view still reaches saveVipTagsData.
                        TagFilterHelper.saveVipTagsData(entity.getData());
                        if (entity.isValid()) {
                            view.showVipTags(entity);
                            view.showContent();
                        } else {
                            view.showEmptyView();
                        }
                    } else {
                        // The entity is passed as is, so showVipTags must cope with both null and
                        // failed entities, as in onError.
                        view.showVipTags(entity);
                        view.onResume2();
                    }
                }
            }));
    }
    
}
