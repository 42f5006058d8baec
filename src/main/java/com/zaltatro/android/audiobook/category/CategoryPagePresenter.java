/*
 * Pages through the tagged albums of one category tab, choosing the free or the VIP album endpoint
 * from the view's category id on every request. onTagToggled resets pageNum to 1 and isEnd to 0
 * and records whether the load is a refresh. onTagSelected asks for the page pageNum currently
 * points to. Only a valid response advances pageNum. Results, empty states and errors go to the
 * CategoryDelegate on the main thread, and full-page states are used only while still on the first
 * page.
 */
package com.zaltatro.android.audiobook.category;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.contract.TagFilterContracts;
import com.zaltatro.android.audiobook.api.AudioBookApi;
import com.zaltatro.android.audiobook.category.filter.attrsFilter.item.FilterSelection;
import com.zaltatro.android.audiobook.entity.AudiobookCategoryModel;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean.ProgramTagsBean;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CategoryPagePresenter extends BasePresenter implements TagFilterContracts.TagFilterDelegate{
    
	private TagFilterContracts.CategoryDelegate view;
    
    private int pageNum = 1;
    private int pageSize = 20;
    /**
     * Java initialises this to 0, so hasSelection returns true before the first response arrives.
     */
    private int isEnd;
    private boolean isRefresh = false;
    
    public CategoryPagePresenter(TagFilterContracts.CategoryDelegate view) {
        this.view = view;
    }
    
    
    @Override
    public void onConfirm() {
        detach();
    }

    @Override
	public void onTagSelected(ProgramTagsBean tag, FilterSelection selection) {
	    // The category id is read on each call, so the endpoint follows the view's current id. 2
	    // selects the free list and any other id selects the VIP list.
	    requestPage(tag, selection, CategoryTypeUtil.isFreeType(view.getCategoryId()));
	}

	@Override
    public void onTagToggled(ProgramTagsBean tag, FilterSelection selection, boolean isRefreshSelection) {
        pageNum = 1;
        isEnd = 0;
        isRefresh = isRefreshSelection;
        requestPage(tag, selection, CategoryTypeUtil.isFreeType(view.getCategoryId()));
    }
    
    /**
     * Being public, this can be called with any isFreeType, but it still uses and advances the
     * shared pageNum and isEnd.
     */
    public void requestPage(ProgramTagsBean genreTag, FilterSelection selection, boolean isFreeType) {
        if (isFirstPage()) {
            if(isRefresh){
                view.showLoading();
            }else{
                view.showLoading();
            }
        }
        // The tag id, page number, page size and selection are passed the same way to both
        // endpoints. Only the list queried differs.
        rx.Observable observable = isFreeType ? AudioBookApi.getFreeTagAlbums(genreTag.getTag_id(), pageNum, pageSize, selection) 
                : AudioBookApi.getVipTagAlbums(genreTag.getTag_id(), pageNum, pageSize, selection);
        addSubscription(observable
            .map(new rx.functions.Func1() {
                @Override
                public Object call(Object t) {
                    // onRetry runs in map before observeOn, so it is called off the main thread
                    // once per response.
                    view.onRetry();
                    return (AudiobookCategoryModel) t;
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new rx.Subscriber() {
                @Override
                public void onCompleted() {
                }
                @Override
                public void onError(Throwable e) {
                	// The error takes over the whole page only when nothing has loaded yet. Later
                	// pages keep their rows and just get the footer message.
                	if (isFirstPage()) {
        				view.onResume2();
        			}
                    view.showCategoryDetail(null);
                    view.showMessage(0, KGApplication.getContext().getResources().getString(com.zaltatro.common.R.string.kg_audiobook_item_footer_err_tips));
                }
                @Override
                public void onNext(Object t) {
                    handleModel((AudiobookCategoryModel)t);
                }
                private void handleModel(AudiobookCategoryModel model){
                	if (model != null && model.isValid()) {
                		// isEnd is stored before setLoadingState reads it through hasSelection.
                		// is_end 0 keeps loading enabled.
                		isEnd = model.getData().getIs_end();
            			view.showContent();
            			view.showCategories(model);
                		view.setLoadingState(false, hasSelection());
                		// pageNum advances after the view calls. A valid page 3 moves the cursor
                		// to 4 for the next onTagSelected.
                		pageNum++;
                	}else if(model != null && model.isSuccess()){
                		isEnd = model.getData().getIs_end();
                		view.showCategories(model);
                		view.setLoadingState(true, false);
                		if (isFirstPage()) {
                			view.showTips("empty");
                			view.refreshView();
            			}
                	}else{
                	    // A null or failed model goes to showCategoryDetail unchanged, followed by
                	    // the footer error. The whole page switches over only on page 1.
                	    view.showCategoryDetail(model);
                        view.showMessage(0, KGApplication.getContext().getResources().getString(com.zaltatro.common.R.string.kg_audiobook_item_footer_err_tips));
                        if (isFirstPage()) {
                            view.onResume2();
                        }
                    }
                }
        	}));
    }
    
	private boolean isFirstPage() {
	    return pageNum == 1;
	}
    
	
	@Override
	public boolean hasSelection() {
		// Returns true while isEnd is 0, which covers the state before any response and any page
		// where the server reports more to come.
		return isEnd == 0;
	}

	@Override
	public void clearSelection() {
		super.detach();
	}
    
}
