/*
 * Pages through the album list for a selected tag, asking for 20 items per call and pushing
 * results to a CategoryView on the main thread. pageNum, isEnd and isRefresh are shared across
 * requests. onTagToggled resets them to start again at page 1, while onTagSelected requests
 * whatever page pageNum points to. Only a valid response advances pageNum, so after an empty or
 * failed response the next call asks for the same page again. isFirstPage decides when loading,
 * empty and error states take over the whole view instead of the footer.
 */
package com.zaltatro.android.audiobook.category;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.contract.CategoryContract;
import com.zaltatro.android.audiobook.api.AudioBookApi;
import com.zaltatro.android.audiobook.category.filter.attrsFilter.item.FilterSelection;
import com.zaltatro.android.audiobook.entity.AudiobookCategoryModel;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean.ProgramTagsBean;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CategoryListPresenter extends BasePresenter implements CategoryContract.TagFilterCallback{
    
	private CategoryContract.CategoryView view;
    
    /**
     * This is 1-based and grows by one only after a valid page arrives.
     */
    private int pageNum = 1;
    private int pageSize = 20;
    /**
     * Holds the last is_end from the server. 0 means more pages follow, which is what hasSelection
     * reports.
     */
    private int isEnd = 0;
    private boolean isRefresh = false;

    public CategoryListPresenter(CategoryContract.CategoryView view) {
        this.view = view;
    }

    @Override
    public void onTagToggled(ProgramTagsBean tag, FilterSelection selection, boolean isRefreshSelection) {
        pageNum = 1;
        isEnd = 0;
        isRefresh = isRefreshSelection;
        requestPage(tag, selection);
    }
    
    @Override
    public void onTagSelected(ProgramTagsBean tag, FilterSelection selection) {
        requestPage(tag, selection);
    }

    @Override
    public void onConfirm() {
        detach();
    }

    private void requestPage(ProgramTagsBean tag, FilterSelection selection) {
        if (isFirstPage()) {
            if(isRefresh){
                view.showLoading();
            }else{
                view.showLoading();
            }
        }
        // pageNum is read when the call is made. A second call before the first response comes
        // back asks for the same page number.
        addSubscription(AudioBookApi.getAlbumList(tag.getTag_id(), pageNum, pageSize, selection)
            .map(new rx.functions.Func1() {
            	@Override
            	public Object call(Object t) {
            		// onRetry runs in map before the switch to the main thread, once per response.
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
                	// The full-page error state appears only while nothing has loaded. On later
                	// pages the list stays and only the footer message below is shown.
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
                		// isEnd is stored before setLoadingState, so hasSelection already reflects
                		// this page: is_end 0 means more pages, any other value means the end.
                		isEnd = model.getData().getIs_end();
            			view.showContent();
            			view.showCategories(model);
                		view.setLoadingState(false, hasSelection());
                		// The increment comes after the view calls. For example, page 1 loads,
                		// pageNum becomes 2, and the next onTagSelected asks for page 2.
                		pageNum++;
                	}else if(model != null && model.isSuccess()){
                		// A successful response without valid data is treated as finished
                		// (setLoadingState(true, false)). pageNum does not move, so on page 1 the
                		// empty tips appear.
                		isEnd = model.getData().getIs_end();
                		view.showCategories(model);
                		view.setLoadingState(true, false);
                		if (isFirstPage()) {
                			view.showTips("empty");
                			view.refreshView();
            			}
                	}else{
                	    // Any other response, including null, goes to showCategoryDetail as it is,
                	    // together with the footer error message.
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
		// Returns true before any response, because isEnd starts at 0, and also while the server
		// reports more pages.
		return isEnd == 0;
	}

	@Override
	public void clearSelection() {
		// Like onConfirm, this only calls detach on the base presenter.
		super.detach();
	}
    
}
