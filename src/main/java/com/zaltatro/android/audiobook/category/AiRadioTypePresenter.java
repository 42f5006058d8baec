/*
 * Loads the AI radio category list and reports it to an AiRadioTypePage view. loadTypes shows
 * loading, requests the categories through AiReadApi on an io thread, and hands the entity to the
 * view on the Android main thread. The view, set once in the constructor, is the only state. The
 * request is registered through addSubscription.
 */
package com.zaltatro.android.audiobook.category;

import com.zaltatro.android.aiRead.api.AiReadApi;
import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.contract.AIRadioContract;
import com.zaltatro.android.audiobook.entity.AIRadioTypeEntity;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AiRadioTypePresenter extends BasePresenter implements AIRadioContract.AiRadioTypeView{

	private AIRadioContract.AiRadioTypePage view;
	
	public AiRadioTypePresenter(AIRadioContract.AiRadioTypePage view) {
		this.view = view;
	}

	@Override
	public void loadTypes() {
		// showLoading comes before the request. Each outcome then ends with showContent on success
		// or onResume2 on failure.
		view.showLoading();
        addSubscription(AiReadApi.getRadioCategories()
            .map(new rx.functions.Func1() {
            	@Override
            	public Object call(Object t) {
            		// onRetry is called inside map, before observeOn switches threads, so it runs
            		// off the main thread once per response and before handleResult.
            		view.onRetry();
            		// A response of another type makes this cast throw, and that error reaches the
            		// second action below.
            		return (AIRadioTypeEntity) t;
            	}
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new rx.functions.Action1() {
            	@Override
            	public void call(Object result) {
            		handleResult((AIRadioTypeEntity) result);
            	}
            	
            	private void handleResult(AIRadioTypeEntity result) {
            		// A null entity is treated like one whose isSucceed() returns false.
            		if (result != null && result.isSucceed()) {
            			view.showTypes(result);
            			view.showContent();
            		}
            		else {
            			// A failed entity and a thrown error are handled the same way:
            			// hideTypes gets null, not the result.
            			view.hideTypes(null);
						view.onResume2();
            		}
            	}
            },
            new rx.functions.Action1() {
            	@Override
            	public void call(Object t) {
            		// Errors from the request, from the cast in map, or from onRetry all end up
            		// here.
            		handleError((Throwable) t);
            	}
            	private void handleError(Throwable e) {
            		view.hideTypes(null);
					view.onResume2();
            	}
            }));
	}

}
