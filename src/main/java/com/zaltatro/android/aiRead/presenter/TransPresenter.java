/*
 * Wraps voice conversion and preview playback. translate pauses the playback service, uploads the
 * parameters through OpusUploader and passes the resulting audio path to the view. makeAudio,
 * stopMake and stopPlayback run player calls on the IO scheduler and return no result. maker is an
 * AiTryPlayManager built around the caller's PlayerCallback, so its events go to that callback and
 * not through this presenter. onDestroy releases maker after the base cleanup.
 */
package com.zaltatro.android.aiRead.presenter;

import com.zaltatro.android.aiRead.entity.AITransParams;
import com.zaltatro.android.aiRead.make.AiTryPlayManager;
import com.zaltatro.android.aiRead.mvp.trans.VoiceLoadCallback;
import com.zaltatro.android.aiRead.playmgr.AIReadPlayerManager;
import com.zaltatro.android.aiRead.playmgr.PlayerCallback;
import com.zaltatro.android.aiRead.upload.OpusUploader;
import com.zaltatro.android.aiRead.upload.UploadCallback;
import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class TransPresenter extends BasePresenter {
    /**
     * Latest makeAudio subscription. It is cancelled before the next one starts.
     */
    private Subscription subscription;
    private AiTryPlayManager maker;
    VoiceLoadCallback view;
    private OpusUploader translator = new OpusUploader();

    public TransPresenter(VoiceLoadCallback view, PlayerCallback callback) {
        this.view = view;
        this.maker = new AiTryPlayManager(callback);
    }

    public void translate(AITransParams params) {
        // The playback service is paused on the calling thread before the upload begins.
        if (PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.pause();
        }
        // Only onSuccess is implemented here, so the view hears only of a successful upload and
        // its audio path.
        this.translator.upload(params, new UploadCallback() {
            @Override
            public void onSuccess(String audioPath) {
                TransPresenter.this.view.onVoiceLoaded(audioPath);
            }
        });
    }

    public void makeAudio(String src) {
        // Cancelling the previous run means only the most recent makeAudio call is still
        // subscribed.
        SubscriptionUtils.unsubscribeAll(this.subscription);
        this.subscription = Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                if (PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.pause();
                }
                // playSound runs on the IO thread. The Observable emits nothing and never
                // completes, and subscribe() has no handlers.
                TransPresenter.this.maker.playSound(src);
            }
        }).subscribeOn(Schedulers.io()).subscribe();
        addSubscription(this.subscription);
    }

    public void stopMake() {
        addSubscription(Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                // Checked and paused on the IO thread. If the preview is not playing, nothing
                // happens.
                if (TransPresenter.this.maker.isPlayingNow()) {
                    TransPresenter.this.maker.pause();
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe());
    }

    public void reset() {
        // Resetting only stops the preview. The stored subscription and any upload in progress are
        // left as they are.
        stopMake();
    }

    public void stopPlayback() {
        addSubscription(Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                // Works on the shared AIReadPlayerManager instance, which is separate from maker.
                if (AIReadPlayerManager.getInstance().isPlaying()) {
                    AIReadPlayerManager.getInstance().stop();
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // maker is released after the base presenter's cleanup has run.
        this.maker.release();
    }
}
