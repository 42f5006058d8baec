package com.zaltatro.android.audioidentify.history;

import com.zaltatro.android.common.entity.MusicWrapper;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.framework.database.GoHotConfig;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The presenter of the recordings page: the stored records that are recordings (every result type
 * but 3, a recognised song), newest first. A deletion drops the stored row and the recording's
 * file on the io scheduler, then tells the page on the main thread.
 */
public class PlayerStateCallback implements PopupMenuFactory {

    private MvPageLoader view;
    private final SubscriptionManager2 subscriptions = SubscriptionManager2.create();
    private final ArrayList<MusicWrapper> records = new ArrayList<>();

    public PlayerStateCallback(MvPageLoader view) {
        this.view = view;
    }

    @Override
    public void load() {
        Subscription subscription = Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, ArrayList<MusicWrapper>>() {
                    @Override
                    public ArrayList<MusicWrapper> call(Object o) {
                        ArrayList<MusicWrapper> recordings = new ArrayList<>();
                        for (MusicWrapper record : GoHotConfig.getAllRecords()) {
                            if (record.getResultType() != 3) {
                                recordings.add(record);
                            }
                        }
                        return recordings;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<MusicWrapper>>() {
                    @Override
                    public void call(ArrayList<MusicWrapper> recordings) {
                        records.clear();
                        records.addAll(recordings);
                        if (view != null) view.showRecords(recordings);
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void delete(final long recordId, final int position, final MusicWrapper record) {
        Subscription subscription = Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, Object>() {
                    @Override
                    public Object call(Object o) {
                        GoHotConfig.delete(recordId);
                        deleteFile(record);
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        records.remove(record);
                        if (view != null) view.removeItem(position);
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void deleteAll() {
        final ArrayList<MusicWrapper> all = new ArrayList<>(records);
        Subscription subscription = Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, Object>() {
                    @Override
                    public Object call(Object o) {
                        for (MusicWrapper record : all) {
                            GoHotConfig.delete(record.getRecordId());
                            deleteFile(record);
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        records.clear();
                        if (view != null) view.clearRecords();
                    }
                });
        subscriptions.add(subscription);
    }

    private static void deleteFile(MusicWrapper record) {
        if (record != null && record.getKeyword() != null) {
            new LocalFile(record.getKeyword()).delete();
        }
    }

    @Override
    public void destroy() {
        view = null;
        subscriptions.clear();
    }
}
