/*
 * Loads the counts for the program asset screen and pushes them into the progress view. Each of
 * the three database queries runs on the io scheduler and calls view.onRetry there, then delivers
 * its result on the main thread. An error in any of the four requests reports 0 instead. Every
 * subscription goes through addSubscription, and resetProgress delegates to the base release.
 * onSeekStart, setSeeking, onTick and onSeekEnd do not depend on each other's results.
 */
package com.zaltatro.android.audiobook.asset.main;

import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.api.AudioBookApi;
import com.zaltatro.android.audiobook.contract.ProgressContract;
import com.zaltatro.android.audiobook.entity.AudioListenUpdateEntity;
import com.zaltatro.android.mymusic.program.ProgramFollowDb;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.ChannelDao;
import com.zaltatro.framework.database.dao.LocalAudioDao;
import com.zaltatro.framework.database.program2.PlaylistDao;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ProgramCountPresenter extends BasePresenter implements ProgressContract.ProgressPresenter {

    private ProgressContract.ProgressView view;
    /**
     * These fields are written on the io thread inside setSeeking and read by its main-thread
     * subscriber after emission. They carry the results because the mapped value is always 0.
     */
    int totalCount = 0;
    int programCount = 0;

    public ProgramCountPresenter(ProgressContract.ProgressView view) {
        this.view = view;
    }

    @Override
    public void onSeekStart() {
        // onQueryFinished is called on the io thread, before the count is emitted. A failing
        // query sets the position to 0.
        this.addSubscription(Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> kSubscriber) {
                int count = LocalAudioDao.getCount();
                view.onRetry();
                kSubscriber.onNext(count);
                kSubscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                view.setPosition(integer);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                view.setPosition(0);
            }
        }));

    }

    @Override
    public void setSeeking(final boolean seeking) {
        // The just(null) source only triggers the map step, which does the counting.
        this.addSubscription(Observable.just((Object)null).subscribeOn(Schedulers.io()).map(new Func1<Object, Integer>() {
            @Override
            public Integer call(Object o) {
                // The total is the playlist count plus the channel count, so 7 and 3 give 10; the
                // followed count uses the current valid user id.
                totalCount = PlaylistDao.getCount() + ChannelDao.getInstance().getCount();
                programCount = ProgramFollowDb.countFollowed(UserPrefs.getValidUserId());
                view.onRetry();
                return 0;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // seeking picks the target: true sends only the total to setMax, and false sends
                // the total and followed count to setRange. On error the same target gets zeros.
                if(seeking){
                    view.setMax(totalCount);
                }else{
                    view.setRange(totalCount, programCount);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if(seeking){
                    view.setMax(0);
                }else{
                    view.setRange(0, 0);
                }
            }
        }));
    }

    @Override
    public void onTick() {
        this.addSubscription(Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> kSubscriber) {
                // The same followed count as in setSeeking, sent alone to setSecondary.
                int count = ProgramFollowDb.countFollowed(UserPrefs.getValidUserId());
                view.onRetry();
                kSubscriber.onNext(count);
                kSubscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                view.setSecondary(integer);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                view.setSecondary(0);
            }
        }));

    }



    @Override
    public void onSeekEnd() {
        // A network request rather than a database query, so onRetry is not called.
        this.addSubscription(AudioBookApi.getListenUpdate().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AudioListenUpdateEntity>() {
                    @Override
                    public void call(AudioListenUpdateEntity audioListenUpdateEntity) {
                        // The marker is set only for a non-null response with status 1 and data
                        // present, parsing total with 0 as fallback: "12" sets 12, and anything
                        // else sets 0.
                        if(audioListenUpdateEntity != null && audioListenUpdateEntity.getStatus()==1
                                && audioListenUpdateEntity.getData()!=null) {
                            view.setMarker(StringUtils.parseInt(audioListenUpdateEntity.getData().getTotal(), 0));
                        }else{
                            view.setMarker(0);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.setMarker(0);
                    }
                }));
    }

    @Override
    public void resetProgress() {
        // Delegates to the base presenter's release.
        super.release();
    }

}
