/*
 * Builds a tag list for a VipTagsListView locally rather than from a request. loadFilterTags puts
 * TagFilterHelper.prependTag of the given genre tag and list into an AudioVipTagsEntity with
 * status 1. That work runs in map on an io thread, and the view is updated on the main thread. No
 * loading state is shown beforehand.
 */
package com.zaltatro.android.audiobook.category;

import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.contract.VipTagsListContract;
import com.zaltatro.android.audiobook.category.filter.panel.TagFilterHelper;
import com.zaltatro.android.audiobook.entity.AudioVipTagsEntity;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean.ProgramTagsBean;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FilterTagsPresenter extends BasePresenter{
    
    VipTagsListContract.VipTagsListView view;
    
    
    public FilterTagsPresenter(VipTagsListContract.VipTagsListView view) {
        this.view = view;
    }
    
    /**
     * Both arguments are final because the anonymous Func1 reads them later on the io thread.
     */
    public void loadFilterTags(final ProgramTagsBean genreTag, final List<ProgramTagsBean> genreTags) {
        // Building happens inside the chain. If prependTag fails, onError runs and the view
        // gets a null entity.
        rx.Observable.just("").map(new rx.functions.Func1() {
            @Override
            public Object call(Object t) {
                AudioVipTagsEntity entity = new AudioVipTagsEntity();
                entity.setStatus(1);
                entity.setData(TagFilterHelper.prependTag(genreTags, genreTag));
                // onRetry is called on the io thread after the entity is built and before it is
                // returned.
                view.onRetry();
                return entity;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // On this path onVipTagsUpdated receives null, whereas the else branch of
                // handleEntity passes the entity itself.
                view.onVipTagsUpdated(null);
                view.onResume2();
            }

            @Override
            public void onNext(Object t) {
                handleEntity((AudioVipTagsEntity) t);
            }

            private void handleEntity(AudioVipTagsEntity entity) {
                // On success onVipTagsLoaded and showContent are called. Otherwise onVipTagsUpdated
                // gets the entity as it is, then onResume2.
                if (entity != null && entity.isSuccess()) {
                    view.onVipTagsLoaded(entity);
                    view.showContent();
                } else {
                    view.onVipTagsUpdated(entity);
                    view.onResume2();
                }
            }
        });
    }
}
