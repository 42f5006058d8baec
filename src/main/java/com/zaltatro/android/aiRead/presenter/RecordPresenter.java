/*
 * Loads and deletes locally stored reading records through AIReadRecordDao on an IO thread and
 * shows the outcome on RecordView on the main thread. loadRecords shows a loading state first. It
 * then shows one of three things: the records with the content state, a fixed hint when the list
 * is empty, or the failure state when the query returns null. deleteRecord reports true only when
 * the DAO removes at least one row. Zero rows and a thrown error both reach the view as false,
 * with the same record.
 */
package com.zaltatro.android.aiRead.presenter;

import com.zaltatro.android.aiRead.mvp.RecordContract;
import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.database.audiobook.AIReadRecordBean;
import com.zaltatro.framework.database.program.AIReadRecordDao;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RecordPresenter extends BasePresenter implements RecordContract.Presenter {
    private RecordContract.RecordView view;

    public RecordPresenter(RecordContract.RecordView view) {
        this.view = view;
    }

    @Override
    public void loadRecords() {
        // Called on the calling thread before the query is scheduled, so the loading state shows
        // while the IO thread works.
        this.view.showLoading();
        addSubscription(Observable.create(new Observable.OnSubscribe<List<AIReadRecordBean>>() {
            @Override
            public void call(Subscriber<? super List<AIReadRecordBean>> subscriber) {
                ArrayList<AIReadRecordBean> list = AIReadRecordDao.queryAllRecords();
                // A null from the DAO is turned into an error, and the failure handler below deals
                // with it. An empty list is instead a normal result.
                if (list != null) {
                    subscriber.onNext(list);
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new Throwable());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<AIReadRecordBean>>() {
            @Override
            public void call(List<AIReadRecordBean> list) {
                // An empty list goes to showHints, and showContent is not called for it. A list
                // with one or more records is shown and switched to content.
                if (CollectionUtils.isNotEmpty(list)) {
                    RecordPresenter.this.view.showRecords(list);
                    RecordPresenter.this.view.showContent();
                } else {
                    RecordPresenter.this.view.showHints("\u6682\u65e0\u6700\u8fd1\u6717\u8bfb\u8bb0\u5f55");
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // The view is handed a null list before it shows the failure state.
                RecordPresenter.this.view.showRecords(null);
                RecordPresenter.this.view.showFailure();
            }
        }));
    }

    @Override
    public void deleteRecord(final AIReadRecordBean record) {
        addSubscription(Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // The DAO's returned count is compared with 0. For example, 1 emits true, and 0
                // raises an error that the view receives as false.
                if (AIReadRecordDao.deleteRecordById(record.getRecordId()) > 0) {
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new Throwable());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean deleted) {
                // Only true is ever emitted above, so this path always reports a successful
                // delete.
                RecordPresenter.this.view.onDeleteResult(deleted, record);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                RecordPresenter.this.view.onDeleteResult(false, record);
            }
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
