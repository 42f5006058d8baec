package com.zaltatro.common.player.queuehistory;

import com.zaltatro.common.player.queue.QueueCacheManager;
import com.zaltatro.common.player.queue2.QueueState;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/** Reads the queues played before the current one (latest first) for the queue panel's history pages. */
public class QueueHistoryManager {

    public interface Callback {
        void onHistoryLoaded(HistoryResult result);
    }

    public static class HistoryResult {
        public List<QueueState> queues;
    }

    private static final QueueHistoryManager instance = new QueueHistoryManager();

    public static QueueHistoryManager getInstance() {
        return instance;
    }

    /** Reads the stored queues off the main thread and hands them to the callback on it. */
    public void requestHistory(final Callback callback) {
        Observable.just(callback).observeOn(Schedulers.io()).map(new Func1<Callback, HistoryResult>() {
            @Override
            public HistoryResult call(Callback ignored) {
                HistoryResult result = new HistoryResult();
                result.queues = QueueCacheManager.getInstance().loadQueues();
                return result;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<HistoryResult>() {
            @Override
            public void call(HistoryResult result) {
                callback.onHistoryLoaded(result);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                callback.onHistoryLoaded(null);
            }
        });
    }
}
