/*
 * Presenter behind the audiobook batch-purchase screen: each request runs an API or helper call on
 * the io scheduler, delivers the result to the PayCallback view on the Android main thread, and
 * hands the subscription to addSubscription. Loading pay info shows a loading state first and
 * starts a local save of the fetched list before the view sees it. Auto-pay status failures are
 * only logged, while setting auto pay treats anything but a non-null status-1 response as a
 * network error.
 */
package com.zaltatro.android.audiobook;

import android.content.Context;

import com.zaltatro.android.audiobook.api.AudioBookApi;
import com.zaltatro.android.audiobook.detail.pay.AudioBookPayApi;
import com.zaltatro.android.audiobook.helper.AudioBookLocalFeeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.audiobook.AudioBookIsKubiAutoPayEntity;
import com.zaltatro.framework.musicfees.audiobook.AudioBookSelectListPayInfoEntity;
import com.zaltatro.framework.musicfees.audiobook.AudioBookSelectPayListChannelEntity;
import com.zaltatro.framework.musicfees.audiobook.AudioBookSetAutoPayEntity;
import com.zaltatro.framework.musicfees.task.ListPayContract;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class AudioBookPayPresenter extends BasePresenter implements ListPayContract.Presenter {

    /**
     * Receives every result, always on the main thread.
     */
    private ListPayContract.PayCallback view;

    public AudioBookPayPresenter(ListPayContract.PayCallback view) {
        this.view = view;
    }

    /**
     * 请求计费信息
     */
    @Override
    public void requestPayInfo(int albumId, int startId, int endId, int startNo) {
        // Called on the caller's thread before subscribing; the request then ends in
        // onPayInfoLoaded on success or onPayInfoFailed on any error.
        view.showLoading();
        addSubscription(AudioBookApi.getSelectListPayInfo(startId, albumId, endId, startNo)
                .map(new Func1<AudioBookSelectListPayInfoEntity, AudioBookSelectListPayInfoEntity>() {
                    @Override
                    public AudioBookSelectListPayInfoEntity call(AudioBookSelectListPayInfoEntity audioBookSelectListPayInfoEntity) {
                        // Started on the io thread inside map, before the result reaches the view;
                        // the entity is passed through unchanged.
                        AudioBookLocalFeeUtils.insertSelectListAsync(audioBookSelectListPayInfoEntity);
                        return audioBookSelectListPayInfoEntity;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AudioBookSelectListPayInfoEntity>() {
                    @Override
                    public void call(AudioBookSelectListPayInfoEntity audioBookSelectListPayInfoEntity) {
                        view.onPayInfoLoaded(audioBookSelectListPayInfoEntity);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The error is logged only when debug logging is on; the view is told in
                        // every case.
                        if (DebugLog.isDebug) {
                            DebugLog.log("paylog", "call: " + throwable.toString());
                        }
                        view.onPayInfoFailed();
                    }
                }));
    }

    /**
     * The mid is resolved with the context before the query. Only onNext reaches the view; errors
     * are logged when debugging and completion does nothing, so a failed query leaves the view
     * unchanged.
     */
    @Override
    public void requestAutoPayStatus(String mid, Context context, String albumHash, int albumID) {
        addSubscription(AudioBookApi.queryKubiAutoPay(AudioBookPayApi.resolveMid(mid, context), albumHash, albumID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AudioBookIsKubiAutoPayEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (DebugLog.isDebug) {
                            DebugLog.log("paylog", "call: " + e.toString());
                        }
                    }

                    @Override
                    public void onNext(AudioBookIsKubiAutoPayEntity audioBookIsKubiAutoPayEntity) {
                        view.onAutoPayStatusLoaded(audioBookIsKubiAutoPayEntity);
                    }
                }));
    }

    /**
     * 请求计费列表
     */
    @Override
    public void requestPayChannels(final AudioBookSelectListPayInfoEntity.DataBean dataBean) {
        // Wraps the given pay info in Observable.just so buildPayChannels runs on the io
        // scheduler; the resulting list goes to onPayChannelsLoaded on the main thread.
        addSubscription(Observable.just(dataBean).map(new Func1<AudioBookSelectListPayInfoEntity.DataBean, List<AudioBookSelectPayListChannelEntity>>() {
            @Override
            public List<AudioBookSelectPayListChannelEntity> call(AudioBookSelectListPayInfoEntity.DataBean dataBean) {
                return AudioBookPayApi.buildPayChannels(dataBean);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<AudioBookSelectPayListChannelEntity>>() {
            @Override
            public void call(List<AudioBookSelectPayListChannelEntity> audioBookSelectPayListChannelEntities) {
                view.onPayChannelsLoaded(audioBookSelectPayListChannelEntities);
            }
        }));
    }

    @Override
    public void setAutoPay(int autoPay, String mid, Context context, String albumHash, int albumId) {
        addSubscription(AudioBookApi.setAutoPay(AudioBookPayApi.resolveMid(mid, context),
                albumHash, albumId, autoPay)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AudioBookSetAutoPayEntity>() {
                    @Override
                    public void call(AudioBookSetAutoPayEntity autoPayEntity) {
                        // Only a non-null entity with status 1 counts as success; a null entity or
                        // any other status is reported the same way as a thrown error, through
                        // onNetworkError.
                        if (autoPayEntity != null && autoPayEntity.getStatus() == 1) {
                            view.onAutoPaySetResult(autoPayEntity);
                        } else {
                            view.onNetworkError();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.isDebug) {
                            DebugLog.log("paylog", "call: " + throwable.toString());
                        }
                        view.onNetworkError();
                    }
                }));
    }
}
