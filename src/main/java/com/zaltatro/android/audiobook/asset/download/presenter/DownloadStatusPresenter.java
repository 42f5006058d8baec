/*
 * Works out download state off the main thread and hands the result to a contract view. attachView
 * must run first: it stores the view and, when that view is also a DownloadListView, keeps it as
 * the source of the task list for loadDownloadStatus. Each request builds an Observable that does
 * its work on the io scheduler and delivers on the main thread. Each one is registered through
 * addSubscription. Every success path and every error path calls hideLoading before showing
 * anything.
 */
package com.zaltatro.android.audiobook.asset.download.presenter;

import com.zaltatro.android.audiobook.asset.download.helper.DownloadStatusInfo;
import com.zaltatro.android.audiobook.asset.download.helper.DownloadStatusUtils;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.download.state.DownloadListView;
import com.zaltatro.android.download.state.DownloadState;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DownloadStatusPresenter extends com.zaltatro.android.audiobook.BasePresenter implements
        DownloadStatusContract.Presenter {
    private DownloadStatusContract.View view;
    private DownloadListView downloadManager;

    @Override
    public void attachView(DownloadStatusContract.View view) {
        this.view = view;
        // downloadManager is set only when the view also implements DownloadListView; otherwise it
        // stays null and loadDownloadStatus fails inside the worker.
        if (view instanceof DownloadListView) {
            downloadManager = (DownloadListView) view;
        }
        // The view gets this presenter back, so the two hold references to each other.
        view.setPresenter(this);
    }

    /**
     * 加载指定的下载任务
     */
    @Override
    public void loadDownloadStatus() {
        addSubscription(rx.Observable.create(new rx.Observable.OnSubscribe<DownloadStatusInfo>() {
            @Override
            public void call(Subscriber<? super DownloadStatusInfo> subscriber) {
                List<DownloadTask> downloadTasks =
                        downloadManager.getDownloadTasks();

                // The file map is built only from the tasks that pass filterByStatus for the
                // current statusType, while the info still receives the full task list.
                Map<Long, KGFile> fileMap = DownloadManager2.getFileMap(
                        DownloadStatusUtils.filterByStatus(downloadTasks, DownloadStatusUtils.statusType));
                DownloadStatusInfo downloadStatusInfo = new DownloadStatusInfo(downloadTasks,
                        DownloadStatusUtils.statusType, fileMap);
                subscriber.onNext(downloadStatusInfo);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DownloadStatusInfo>() {
                    @Override
                    public void call(DownloadStatusInfo info) {
                        // hideLoading is called on the main thread, before the info is shown.
                        view.hideLoading();
                        view.showDownloadStatus(info);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On any failure, including a missing task source, the view receives a
                        // null info and must handle it.
                        view.hideLoading();
                        view.showDownloadStatus(null);
                    }
                }));

    }

    /**
     * Reports whether any task is still downloading; the check waits 500 ms unless first is set.
     */
    @Override
    public void checkDownloading(boolean first, final DownloadListView downloadView, final DownloadState downloadInfo) {
        // If first is true there is no delay; any later check waits 500 ms before its result is
        // emitted.
        long delay = first ? 0 : 500;
        addSubscription(rx.Observable.create(new rx.Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                List<DownloadTask> tasks = new ArrayList<>();
                boolean flag = false;
                try {
                    // Choosing the task source: if pendingTasks is null the list stays empty and
                    // the result is false. If doneCount is 1 or pendingTasks is empty, the view's
                    // full task list is used; otherwise only the pending tasks are checked.
                    if (null != downloadInfo.pendingTasks) {
                        if (downloadInfo.doneCount == 1 || downloadInfo.pendingTasks.isEmpty()) {
                            tasks.addAll(downloadView.getDownloadTasks());
                        } else {
                            tasks.addAll(downloadInfo.pendingTasks);
                        }
                    }
                } catch (Exception e) {
                    // A failure while collecting tasks is only logged, and the scan goes on with
                    // whatever tasks were added, possibly none.
                    e.printStackTrace();
                    DebugLog.e(e);
                }

                for (DownloadTask item : tasks) {
                    // A task counts as downloading when it is non-null, its end offset is not -1
                    // and its state is neither 2 nor 6. For example, for states 2, 6 and 3 where
                    // the last task's end offset is 1000, the third task sets the flag.
                    if (null != item && item.getEndOffset() != -1 && item.getState() != 2 && item.getState() != 6) {
                        flag = true;
                        break;
                    }
                }
                subscriber.onNext(flag);
                subscriber.onCompleted();
            }
        }).delay(delay, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean flag) {
                        view.hideLoading();
                        view.showDownloading(flag);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error showDownloading is never called; the view only has its loading
                        // indicator hidden.
                        throwable.printStackTrace();
                        view.hideLoading();
                    }
                }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
