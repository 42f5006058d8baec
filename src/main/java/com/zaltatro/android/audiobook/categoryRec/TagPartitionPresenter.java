/*
 * Supplies a tag list from one of two sources: the parent tag's own children when it has some, or
 * the son list of the matching top-level tag in the full tree from AudioBookApi.getProgramTags.
 * Both paths set loadState to 1 on start, and on success to 3 with refreshPending set. On failure
 * they set it to 2. Results reach the view on the main thread as showTags then showContent, or as
 * showTags(null) then onResume2. getLoadState exposes loadState.
 */
package com.zaltatro.android.audiobook.categoryRec;

import android.text.TextUtils;

import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.api.AudioBookApi;
import com.zaltatro.android.audiobook.category.filter.panel.TagFilterHelper;
import com.zaltatro.android.audiobook.categoryRec.contract.CategoryRecContract;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.audiobook.helper.AudiobookListBuilder;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TagPartitionPresenter extends BasePresenter {
    private CategoryRecContract.TagsView view;
    /**
     * A single state shared by both load paths; a new loadTags call overwrites it whichever path
     * ran before.
     */
    private ProgramLoadState loadState = new ProgramLoadState();

    public TagPartitionPresenter(CategoryRecContract.TagsView view) {
        this.view = view;
    }

    // Shows the given tag's own children when it has any, otherwise fetches the tag list.
    public void loadTags(final String tagId, final ProgramTagsModel.TagsBean parent) {
        // view.showLoading() runs on both paths, including when the children are shown from memory
        // without a request.
        view.showLoading();
        if (parent != null && CollectionUtils.isNotEmpty(parent.getSon())) {
            loadSubTags(parent);
            return;
        }
        loadTagsByTagId(tagId);
    }

    private void loadSubTags(final ProgramTagsModel.TagsBean parent) {
        loadState.setState(1);
        // Observable.just wraps children that are already in memory, so they reach the view
        // through the same scheduler hops and state updates as a fetched list without any request.
        addSubscription(Observable.just(parent).map(new Func1<ProgramTagsModel.TagsBean, ProgramTagsModel.TagsBean>() {
            @Override
            public ProgramTagsModel.TagsBean call(ProgramTagsModel.TagsBean tagsBean) {
                view.onRetry();
                return tagsBean;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ProgramTagsModel.TagsBean>() {
            @Override
            public void call(ProgramTagsModel.TagsBean tagsBean) {
                // refreshPending is set before the state becomes 3, matching the order used after
                // a fetch.
                loadState.setRefreshPending(true);
                loadState.setState(3);
                view.showTags(parent.getSon());
                view.showContent();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                loadState.setState(2);
                view.showTags(null);
                view.onResume2();
            }
        }));
    }

    private void loadTagsByTagId(final String tagId) {
        loadState.setState(1);
        addSubscription(AudioBookApi.getProgramTags().map(new Func1<ProgramTagsModel, ProgramTagsModel>() {
            @Override
            public ProgramTagsModel call(ProgramTagsModel programTagsModel) {
                // pruneTags and the sort run before the isSuccess check below, so they also see
                // responses that are later treated as failures.
                TagFilterHelper.pruneTags(programTagsModel);
                AudiobookListBuilder.sortTagsAndSons(programTagsModel);
                view.onRetry();
                return programTagsModel;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ProgramTagsModel>() {
            @Override
            public void call(ProgramTagsModel programTagsModel) {
                // A null model or one whose isSuccess() is false sets state 2; by now pruneTags
                // and the sort have already run on it.
                if (programTagsModel != null && programTagsModel.isSuccess()) {
                    List<ProgramPartitionsContentBean.ProgramTagsBean> results = null;
                    List<ProgramTagsModel.TagsBean> tags = programTagsModel.getTags();
                    if (CollectionUtils.isNotEmpty(tags)) {
                        // Only top-level tags are searched, comparing tag_id to tagId exactly;
                        // tags with an empty id are skipped, and the first match's son list is
                        // used.
                        for (ProgramTagsModel.TagsBean tag : tags) {
                            if (!TextUtils.isEmpty(tag.getTag_id())) {
                                if (tag.getTag_id().equals(tagId)) {
                                    results = tag.getSon();
                                    break;
                                }
                            }
                        }
                    }

                    // This also runs when no top-level tag matches. In that case results stays
                    // null, yet the state becomes 3, and showTags(null) and showContent still run.
                    loadState.setRefreshPending(true);
                    loadState.setState(3);
                    view.showTags(results);
                    view.showContent();
                } else {
                    loadState.setState(2);
                    view.showTags(null);
                    view.onResume2();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                loadState.setState(2);
                view.showTags(null);
                view.onResume2();
                throwable.printStackTrace();
            }
        }));
    }

    /**
     * Returns the live field rather than a copy, so callers see later state changes.
     */
    public ProgramLoadState getLoadState() {
        return loadState;
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
