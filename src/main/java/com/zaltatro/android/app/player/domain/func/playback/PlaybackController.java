/*
 * Sends previous, next and play/pause commands to the playback service. Each call wraps its work
 * in a fresh Observable that runs on an IO thread when subscribed. That Observable emits no items
 * and only completes, so the work happens as a side effect of subscribing. Next and previous bump
 * a counter and call playNext or playPrevious only when the service is initialized. The toggle
 * walks a decision tree over the service state, with a separate branch for kuqun playback.
 */
package com.zaltatro.android.app.player.domain.func.playback;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.sv.PlayStateLocker;
import com.zaltatro.android.app.player.toppop.state.PlaceholderState;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.kuqun.KuqunManager;
import com.zaltatro.android.kuqun.kuqunMembers.helper.KuqunMemberHelper;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.common.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.ipc.core.player.PlayerIpcState;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 播放控制:上一首、播放、下一首
 *
 * 此类对外暴露的只是3个方法：togglePlayPause、playNext、playLast，具体的实现代码放在内部类中
 *
 */
public class PlaybackController implements PlaybackControl {
	/**
	 * Empty arrays used only as monitors for the counter updates.
	 */
	private final byte[] playNextLock = new byte[0];
	private final byte[] playLastLock = new byte[0];
	private int lastCount = 0;
	/**
	 * Both counters start at 0 and only increase, so they can turn negative only after int
	 * overflow past Integer.MAX_VALUE.
	 */
	private int nextCount = 0;
	/**
	 * Supplies the music fees delegate that the toggle passes to playAll.
	 */
	private AbsBaseActivity activity;

	public PlaybackController(AbsBaseActivity activity) {
		this.activity = activity;
	}


	/**
	 * 播放下一首
	 */
	@Override
	public void playNext() {
		Observable.create(new Observable.OnSubscribe() {
			@Override
			public void call(Object o) {

				if (DebugLog.isDebug) {
					DebugLog.debug("dev_ctrl", "playNext");
				}
				synchronized (playLastLock) {
					nextCount++;
				}
				// On a DLNA player a toast is shown before the command is sent.
				if (PlaybackServiceUtil.isUsingDLNAPlayer()) {
					ToastUtils.showToast(KGApplication.getContext(), R.string.info_play_dlan_next);
				}
				// count is read after the increment, and if it has wrapped negative, nextCount
				// restarts at 0.
				final int count = nextCount;
				reportNextCount();
				if (count < 0) {
					nextCount = 0;
				}
				((Subscriber) o).onCompleted();

			}
		}).throttleFirst(1L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).subscribe(new Action1() {
			// Nothing is emitted, so this onNext never runs; errors are only printed.
			@Override
			public void call(Object o) {

			}
		}, new Action1() {
			@Override
			public void call(Object o) {
				Throwable throwable = (Throwable) o;
				throwable.printStackTrace();
			}
		});

	}

	/**
	 * 播放上一首
	 */
	@Override
	public void playLast() {
		Observable.create(new Observable.OnSubscribe() {
			@Override
			public void call(Object o) {
				synchronized (playNextLock) {
					lastCount++;
				}
				if (PlaybackServiceUtil.isUsingDLNAPlayer()) {
					ToastUtils.showToast(KGApplication.getContext(), R.string.info_play_dlan_last);
				}
				final int count = lastCount;
				reportLastCount();
				if (count < 0) {
					nextCount = 0;
				}
				((Subscriber) o).onCompleted();

			}
		}).throttleFirst(1L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).subscribe(new Subscriber() {
			// After completion, if PlayerIpcState is tracking, the quick flag is set when less
			// than 1000 ms have elapsed: 400 ms gives true and 1500 ms gives false. This runs on
			// the IO thread, since there is no observeOn.
			@Override
			public void onCompleted() {
				if (PlayerIpcState.isTracking()) {
					if (PlayerIpcState.getElapsedTime() >= 1000L) {
						PlayerIpcState.setQuick(false);
					} else {
						PlayerIpcState.setQuick(true);
					}
				}
			}

			@Override
			public void onError(Throwable throwable) {
				throwable.printStackTrace();
			}

			@Override
			public void onNext(Object o) {

			}
		});


	}

	/**
	 * 切换“播放、暂停”
	 */
	@Override
	public void togglePlayPause() {
		Observable.create(new Observable.OnSubscribe() {
			@Override
			public void call(Object o) {
				runTogglePlayPause((Subscriber<? super Object>) o);
			}


			public void runTogglePlayPause(Subscriber<? super Object> subscriber) {
				// If the service is not initialized, the toggle does nothing.
				if (!PlaybackServiceUtil.isInitialized()) {
					subscriber.onCompleted();
					return;
				}
				// While loading, only a toast is shown.
				if (PlaybackServiceUtil.isInLoadingMode()) {
					ToastUtils.showToast(KGApplication.getContext(), com.zaltatro.android.remix.R.string.chw);
				} else if (!PlaybackServiceUtil.isKuqunPlaying() && !KuqunMemberHelper.isKuqunMode()) {
					// A pending restore is paused or resumed directly, depending on whether it is
					// playing.
					if (PlaybackServiceUtil.isRestorePending()) {
						if (PlaybackServiceUtil.isPlaying()) {
							PlaybackServiceUtil.pauseRestored(2);
						} else {
							PlaybackServiceUtil.resumeRestored(2);
						}
					} else if (PlaybackServiceUtil.isQueueEmpty()) {
						// An empty queue sets music type 0 before asking the service to start
						// playing on it.
						PlaybackServiceUtil.setMusicType(0);
						PlaybackServiceUtil.playOnEmptyQueue(2);
					} else if (PlaybackServiceUtil.isPlaying()) {
						if (PlaybackServiceUtil.isUsingDLNAPlayer()) {
							ToastUtils.showToast(KGApplication.getContext(), R.string.info_play_dlan_pause);
						}
						// A PlaceholderState is posted on the EventBus and the PlayStateLocker
						// lock is taken before the pause command is issued.
						EventBus.getDefault().post(new PlaceholderState());
						PlayStateLocker.getInstance().acquireLock();
						PlaybackServiceUtil.pause(2);
					} else if (PlaybackServiceUtil.isDataSourcePrepared()) {
						if (PlaybackServiceUtil.isUsingDLNAPlayer()) {
							ToastUtils.showToast(KGApplication.getContext(), R.string.info_play_dlan_play);
						}
						PlaybackServiceUtil.play(2);
					} else {
						// During the first buffering of network playback the tap is ignored.
						if (PlaybackServiceUtil.isNetPlay() && PlaybackServiceUtil.isOnFirstBuffering()) {
							subscriber.onCompleted();
							return;
						}
						if (!PlaybackServiceUtil.isPlayChannelMusic() && !PlaybackServiceUtil.isRadioMode()) {
							// With no current song, playAll starts the queue at index 0; otherwise
							// it starts at the current play position. Channel music and radio mode
							// use a plain play instead.
							if (PlaybackServiceUtil.getCurKGSong() == null) {
								PlaybackServiceUtil.playAll(KGApplication.getContext(), PlaybackServiceUtil.getQueueWrapper(), 0, 0L, false, activity.getMusicFeesDelegate());
							} else {
								PlaybackServiceUtil.playAll(KGApplication.getContext(), PlaybackServiceUtil.getQueueWrapper(), PlaybackServiceUtil.getPlayPos(), 0L, false, activity.getMusicFeesDelegate());
							}
						} else {
							PlaybackServiceUtil.play(2);
						}
					}
				} else {
					if (PlaybackServiceUtil.isPlaying()) {
						PlaybackServiceUtil.pauseKuqun();
					} else {
						// If checkPlayable fails, nothing is started.
						if (!MusicStoreUtils.checkPlayable(KGApplication.getContext())) {
							subscriber.onCompleted();
							return;
						}
						// In kuqun mode the status is set to 1 and the id comes from KuqunManager.
						// Otherwise the service's current kuqun id is used.
						if (KuqunMemberHelper.isKuqunMode()) {
							PlaybackServiceUtil.setKuqunStatus(1);
							PlaybackServiceUtil.playKuqun(KuqunManager.getInstance().getKuqunId(), null, "");
						} else {
							PlaybackServiceUtil.playKuqun(PlaybackServiceUtil.getCurrentKuqunId(), null, "");
						}
					}
				}
				// Every path ends in onCompleted, either here or at an early return.
				subscriber.onCompleted();

			}
		}).throttleFirst(1L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).subscribe();
	}

	/**
	 * Issues playPrevious with code 120, only when the service is initialized.
	 */
	private void reportLastCount() {
		if (PlaybackServiceUtil.isInitialized()) {
			PlaybackServiceUtil.playPrevious(120);
		}
	}

	/**
	 * Issues playNext with code 121, only when the service is initialized.
	 */
	private void reportNextCount() {
		if (PlaybackServiceUtil.isInitialized()) {
			PlaybackServiceUtil.playNext(121);
		}
	}

}
