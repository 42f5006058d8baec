package com.zaltatro.android.audiobook.category;

import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.contract.TagsContract;
import com.zaltatro.android.audiobook.category.filter.panel.TagFilterHelper;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean.ProgramTagsBean;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsResult;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Turns a tag selection into a partitions result built from local tag data. No request is made.
 */
public class TagFilterPresenter extends BasePresenter implements TagsContract.TagsCallback{
	
	TagsContract.TagsView view;
	
	public TagFilterPresenter(TagsContract.TagsView view) {
		this.view = view;
	}
	
	@Override
	public void onTagsChanged(final ProgramTagsBean showBean, final List<ProgramTagsBean> tags) {
	    // The result is built inside the chain. If prependTag throws, onError runs and the
	    // view falls back to hideItems(null) and onResume2.
	    rx.Observable.just("").map(new rx.functions.Func1() {
    		@Override
    		public Object call(Object t) {
    			ProgramPartitionsResult result = new ProgramPartitionsResult();
    			// Status 1 is set before the data is attached.
    			result.setStatus(1);
    			result.setData(TagFilterHelper.prependTag(tags, showBean));
    			view.onRetry();
    			return result;
    		}
    	}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber() {
            @Override
            public void onCompleted() {
            }
            
            @Override
            public void onError(Throwable e) {
            	view.hideItems(null);
				view.onResume2();
            }
            
            @Override
            public void onNext(Object t) {
            	handleResult((ProgramPartitionsResult)t);
            }
            
            private void handleResult(ProgramPartitionsResult result) {
            	// On success the items are shown and showContent follows. A null or failed result goes
            	// to hideItems as it is, then onResume2.
            	if (result != null && result.isSuccess()) {
            		view.showItems(result);
            		view.showContent();
            	} else {
            		view.hideItems(result);
            		view.onResume2();
            	}
            }
        });
		
	}

	@Override
	public void detach() {
		super.detach();
	}
	
}
