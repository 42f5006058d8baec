/*
 * Plays local audio previews for the select-audio screen and tells that screen when playback
 * starts or stops. playPath either switches tracks or toggles the current one, and it runs player
 * calls on the io scheduler through subscriptions that the base presenter tracks. Player callbacks
 * then flip the playing flag, and each flip posts refreshList to the main thread. onActivityCreate
 * must run before playPath or stopPlayback, because both use the player it creates; release ends
 * both the subscriptions and the player.
 */
package com.zaltatro.android.app.flexowebview.uploadaudio;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.aiRead.make.AiTryPlayManager;
import com.zaltatro.android.aiRead.playmgr.PlayerCallback;
import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.framework.service.util.PlaybackInfo;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class AudioListenDelegate extends BasePresenter implements PlayerCallback {

    private AiTryPlayManager playManager;

    private Subscription playSubscription;
    private final String TAG = "AudioListenDelegate";
    /**
     * True between a start callback (onInit, onPlay) and a stop callback. playPath never sets it,
     * so it lags behind a request until the player reports back.
     */
    private boolean playing = false;
    private WebViewSelectAudioActivity activity;
    /**
     * Path last requested. Completion and error clear it, so tapping that path again starts it
     * fresh instead of toggling it.
     */
    private String currentPath = null;

    public AudioListenDelegate(WebViewSelectAudioActivity webViewSelectAudioActivity) {
        this.activity = webViewSelectAudioActivity;
    }

    public void onActivityCreate(Bundle bundle) {
        this.playManager = new AiTryPlayManager(this);
    }

    /**
     * Returns "" rather than null when nothing plays, so callers can compare paths without a null
     * check.
     */
    public String getPlayingPath() {
        if (this.playing) {
            return this.currentPath;
        }
        return "";
    }

    public void playPath(final String path) {
        // Starts playback when the path differs or the player is not playing. Only a repeat tap on
        // the path already playing falls through to the pause or stop branches. Example: tap A
        // starts A, tap A again pauses it, then tap B cancels any pending start of A and plays B.
        if (!TextUtils.equals(path, this.currentPath) || !this.playManager.isPlaying()) {
            this.currentPath = path;
            // Drops a still-pending start request, so two quick taps cannot start two tracks.
            SubscriptionUtils.unsubscribeAll(this.playSubscription);
            this.playSubscription = Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    AudioListenDelegate.this.playManager.playSound(path);
                }
            }).subscribeOn(Schedulers.io()).subscribe();
            // Registered with the presenter so that release cancels it.
            addSubscription(this.playSubscription);
        } else if (this.playing) {
            stopPlayback();
        } else {
            this.playManager.stop();
        }
    }

    public void stopPlayback() {
        addSubscription(Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                // Checked again on the io thread because the player state may have changed since
                // the tap.
                if (AudioListenDelegate.this.playManager.isPlayingNow()) {
                    AudioListenDelegate.this.playManager.pause();
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe());
    }

    public void release() {
        // Subscriptions are cancelled first so no queued play or pause runs against a released
        // player. The null check covers a release before onActivityCreate.
        super.unsubscribe();
        AiTryPlayManager aiTryPlayManager = this.playManager;
        if (aiTryPlayManager != null) {
            aiTryPlayManager.release();
        }
    }

    @Override
    public void onInit(PlaybackInfo player) {
        onPlaybackStarted();
        if (DebugLog.enabled) {
            DebugLog.logDebug("AudioListenDelegate", "onInit:");
        }
    }

    @Override
    public void onCompletion(PlaybackInfo player) {
        this.currentPath = null;
        onPlaybackStopped();
        if (DebugLog.enabled) {
            DebugLog.logDebug("AudioListenDelegate", "onCompletion:");
        }
    }

    @Override
    public void onError(PlaybackInfo player, int what, int extra) {
        this.currentPath = null;
        onPlaybackStopped();
        if (DebugLog.enabled) {
            DebugLog.logDebug("AudioListenDelegate", "onError:");
        }
    }

    @Override
    public void onPlay(PlaybackInfo player) {
        onPlaybackStarted();
        if (DebugLog.enabled) {
            DebugLog.logDebug("AudioListenDelegate", "onPlay:");
        }
    }

    @Override
    public void onPause(PlaybackInfo player) {
        // Unlike completion and error, a pause keeps currentPath, so the same row still counts as
        // the current one.
        onPlaybackStopped();
        if (DebugLog.enabled) {
            DebugLog.logDebug("AudioListenDelegate", "onPause:");
        }
    }

    @Override
    public void onSeekComplete(PlaybackInfo player) {
    }

    @Override
    public void onDataSourceChange(PlaybackInfo player, int what, int extra) {
        onPlaybackStopped();
        if (DebugLog.enabled) {
            DebugLog.logDebug("AudioListenDelegate", "onDataSourceChange:");
        }
    }

    @Override
    public void onInfo(PlaybackInfo player, int what, int extra) {
    }

    private void onPlaybackStopped() {
        // Acts only on a real change, so repeated start or stop callbacks refresh the list once.
        if (this.playing) {
            this.playing = false;
            notifyActivity();
        }
    }

    private void onPlaybackStarted() {
        if (!this.playing) {
            this.playing = true;
            notifyActivity();
        }
    }

    private void notifyActivity() {
        // Posted to the main thread because refreshList changes the list adapter, which has to
        // happen there.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (AudioListenDelegate.this.activity != null) {
                    AudioListenDelegate.this.activity.refreshList();
                }
            }
        });
    }
}
