/*
 * Fetches a batch of local recommendations on an IO thread and delivers the outcome on the main
 * thread to the RecResultListener given at construction. A response with status 1 and non-empty
 * album data is sliced to the requested page by LocalBookRecHelper and passed to onRecPageLoaded.
 * After that, if the response was not itself from cache, it is saved to BookRecCache. Anything
 * else, including a null response or a thrown error, reaches onRecLoaded, and the subscription is
 * handed to the base presenter through addSubscription.
 */
package com.zaltatro.android.audiobook.recommend;

import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.api.BookRecCache;
import com.zaltatro.android.audiobook.entity.AudioBookAlbumBean;
import com.zaltatro.android.audiobook.entity.AudioBookTingTabRecEntitiy;
import com.zaltatro.android.audiobook.recommend2.RecCallbacks;
import com.zaltatro.android.audiobook.localrec.LocalBookRecHelper;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RecPresenter extends BasePresenter {

    private RecCallbacks.RecResultListener view;

    public RecPresenter(RecCallbacks.RecResultListener view) {
        this.view = view;
    }

    //加载更多
    public void loadRecPage(final int page) {
        // The batch size is always 30 whatever the page; page only chooses the slice afterwards in
        // getAlbumForPage.
        Observable<AudioBookTingTabRecEntitiy> ob = LocalBookRecHelper.loadRecPage(30);

        addSubscription(ob.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AudioBookTingTabRecEntitiy>() {
                    @Override
                    public void call(AudioBookTingTabRecEntitiy entitiy) {
                        handleRecResult(entitiy);
                    }

                    void handleRecResult(AudioBookTingTabRecEntitiy response) {
                        // Status 1 is the only accepted status; a null response, any other status
                        // or an empty album list goes to onRecLoaded unchanged.
                        if (response == null || response.getStatus() != 1
                                || !CollectionUtils.isNotEmpty(response.getAlbumDatas())) {
                            view.onRecLoaded(response);
                            return;
                        }
                        List<AudioBookAlbumBean> list = LocalBookRecHelper.getAlbumForPage(page, response);
                        view.onRecPageLoaded(response, list);
                        // Only responses that did not come from cache are written, so cached data
                        // is never saved back again.
                        if (!response.isCache()) {
                            new BookRecCache().saveTingTabRec(response);
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    void handleError(Throwable e) {
                        // Errors pass null, the same signal the listener gets for a missing
                        // response.
                        view.onRecLoaded(null);
                        e.printStackTrace();
                    }
                }));
    }


    @Override
    public void destroy() {
        super.destroy();
    }
}
