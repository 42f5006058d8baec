/*
 * Pauses playback when audio focus is lost, a call rings or goes off-hook, or audio becomes noisy,
 * and resumes it after the interruption. The focus listener, phone-state listener and broadcast
 * receiver all feed shared flags. pausePlaybackForCall records whether to resume and whether a
 * wired headset was in. onPhoneOff reads and clears those flags. isPhoning is guarded by
 * phoneStateLock, and resumption is triggered only by an AUDIOFOCUS_GAIN callback, so
 * requestAudioFocus must run before any of it takes effect; the register and unregister methods
 * are meant to be called in pairs.
 */
package com.zaltatro.framework.player;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.business.state.BusinessState;
import com.zaltatro.common.headset.MediaButtonTracker;
import com.zaltatro.common.notify.NotificationHelper;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.IntentExtras;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.ipc.core.playback.control.PlayStateHelper;
import com.zaltatro.framework.service.ringtone.KGRingtonePlaybackServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.ServiceLog;

/*
 * 
 * 此类主要用来监听耳机和电话的拔出和拨入，以便于对播放器进行相应的操作
 * 当打电话时暂停播放
 * 当拔出耳机时暂停播放
 * 
 * 
 */

public class PhoneAndHeadsetListener {

	private final String tag = "PhoneAndHeadsetListener";
	private AudioManager audioManager = null;
	/**
	 * Decides whether playback restarts when focus returns; computed in pausePlaybackForCall,
	 * consumed and cleared in onPhoneOff, and reset by requestAudioFocus and
	 * clearResumeAfterFocus.
	 */
	private boolean resumeAfterFocusGain = false;
	/**
	 * When true and resumeAfterFocusGain is false, onPhoneOff sends the MV resume broadcast
	 * instead of resuming the player; it is cleared there either way.
	 */
	private boolean resumeMvAfterPhoneCall = false;
	private Context context = null;
	/**
	 * If set when a wired headset is plugged in with no call active, playback resumes; during a
	 * call it is merged into resumeAfterFocusGain instead. onHeadsetOn always clears it.
	 */
	private boolean resumeOnHeadsetOn = false;
	private boolean pendingHeadsetResume = false;
	/**
	 * Routes each focus change to one handler: gain may resume and restore volume, loss and
	 * transient loss pause, duck lowers volume.
	 */
	private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {
			if (DebugLog.enabled)
				DebugLog.debug(tag, "onAudioFocusChange:" + focusChange);
			ServiceLog.write("PhoneAndHeadsetListener", "onAudioFocusChange: " +focusChange + ", switch: "+(AudioEffectPreferences.getInstance().isFeatureDisabled() ? 1 : 0));

			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:// 获得AudioFocus
				if (DebugLog.enabled)
					DebugLog.debug(tag, "AUDIOFOCUS_GAIN");
				onAudioFocusGained();
				// Volume lowered by ducking is restored 700 ms after focus returns; removing
				// pending message 0 first means repeated gains schedule only one restore.
				if (volumeReduced) {
					handler.removeMessages(0);
					handler.sendEmptyMessageDelayed(0, 700);
				}
				break;

			case AudioManager.AUDIOFOCUS_LOSS:// 失去audio focus，尝试暂停播放音频
				if (DebugLog.enabled)
					DebugLog.debug(tag, "AUDIOFOCUS_LOSS");
				onAudioFocusLost();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: // 临时失去audioFocus
				if (DebugLog.enabled)
					DebugLog.debug(tag, "AUDIOFOCUS_LOSS_TRANSIENT");
				onTransientFocusLoss();
				break;

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				// 临时降低音量
				if (DebugLog.enabled)
					DebugLog.debug(tag, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
				onTransientDuckLoss();
				break;

			// Transient gain is only logged.
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
				if (DebugLog.enabled) {
					DebugLog.debug(tag, "AUDIOFOCUS_GAIN_TRANSIENT");
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Wired headset state captured at pause time; onPhoneOff will not resume if a headset that was
	 * in during the call has since been pulled out.
	 */
	private boolean headsetInsertedWhenPhoning = false;
	/**
	 * Set by transient loss and ducking so a later focus gain runs the resume path even when no
	 * call was recorded.
	 */
	private boolean audioFocusLost = false;
	/**
	 * Lets abandonAudioFocus skip the system call unless focus was requested first.
	 */
	private boolean audioFocusHeld = false;

	public PhoneAndHeadsetListener(Context context) {
		this.context = context;
		audioManager = (AudioManager) this.context
				.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Focus regain and hang-up share one resume path.
	 */
	public void onAudioFocusGained() {
		onPhoneCallEnded();
	}

	/**
	 * On permanent loss, a ringing or off-hook call is treated as phoning and anything else as
	 * idle. Without a TelephonyManager it falls back to idle handling and skips the live pause,
	 * but the focus broadcast is sent in both cases.
	 */
	public void onAudioFocusLost() {
		TelephonyManager phone = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (null != phone) {
			switch (phone.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
			case TelephonyManager.CALL_STATE_OFFHOOK:
				onPhoning();
				break;
			default:
				onCallStateIdle();
			}
			 pauseKuqunLive();
			if (DebugLog.enabled)
				DebugLog.info(tag, "Callstate : " + phone.getCallState());
		} else {
			onCallStateIdle();
		}
		sendAudioFocusBroadcast();
	}

	/**
	 * keyAudioFocusState 0 announces a focus loss; both permanent and transient loss send it.
	 */
	private void sendAudioFocusBroadcast() {
		Intent intent = new Intent("action_audio_focus_change");
		intent.putExtra("keyAudioFocusState", 0);
		BroadcastHelper.sendBroadcast(intent);
	}

	/**
	 * Acts only while a live session is on: a DJ's recording is stopped and its notification
	 * cancelled, while a member's live play is only paused.
	 */
	private void pauseKuqunLive() {
		if (PlaybackServiceUtil.getKuqunLiveStatus()) {
			if (PlaybackServiceUtil.getKuqunDjLiveStatus()) {
				PlaybackServiceUtil.stopLiveRecordForKuqun(false, 4);
				NotificationHelper.getInstance().cancel(1002);
			} else if (PlaybackServiceUtil.getKuqunMemberLiveStatus()) {
				PlaybackServiceUtil.pauseLivePlayForKuqun();
			}
		}
	}

	/**
	 * The loss time is always stored; playback is paused only if BusinessState is active or the
	 * feature is not disabled.
	 */
	private void onCallStateIdle() {
		// 记录不在通话时失去焦点的时间
		AudioEffectPreferences.getInstance().setLastFocusLossTime(System.currentTimeMillis());
		if (BusinessState.isActive() || !AudioEffectPreferences.getInstance().isFeatureDisabled()) {
            UserPrefs.setKey188Enabled(true);
            pausePlaybackForCall();
        }
    }

	private void onTransientFocusLoss() {
		audioFocusLost = true;
		UserPrefs.setKey188Enabled(true);
		// Playing state is read before pausing because the pause changes it; the
		// pause-due-to-focus flag is set only if something was actually playing.
		boolean wasPlaying = PlaybackServiceUtil.isPlaying();
		pausePlaybackForCall();
		sendAudioFocusBroadcast();
        if (wasPlaying) {
            UserPrefs.setPauseDueToAudioFocusLoss(true);
        }
    }

	/**
	 * Ducking lowers volume only when isKGRecordCompletion is true; otherwise the loss is ignored.
	 */
	private void onTransientDuckLoss() {
		if (PlaybackServiceUtil.isKGRecordCompletion()) {
			audioFocusLost = true;
			reduceVolumeForFocusLoss();
		}
	}

	/**
	 * 申请系统对音频的管理权
	 */
	public void requestAudioFocus() {
		if (audioManager == null)
			audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager == null) {
			return;
		}
		audioManager.requestAudioFocus(audioFocusListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		// Clearing the flag here stops a stale resume decision from an earlier interruption from
		// restarting playback on the next gain.
		resumeAfterFocusGain = false;
		audioFocusHeld = true;
	}

	/**
	 * 释放系统对音频的管理权
	 */
	public void abandonAudioFocus() {
		if (audioManager == null)
			audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager == null) {
			return;
		}
		if (audioFocusHeld) {
			audioManager.abandonAudioFocus(audioFocusListener);
			audioFocusHeld = false;
		}
	}

	/*
	 * 注册系统电话的监听器,以便实施对来电和挂电话的响应
	 */
	private boolean phoneListenerRegistered = false;

	/**
	 * If listen throws for any reason, the flag stays false, so unregisterPhoneListener will not
	 * try to remove the listener.
	 */
	public void registerPhoneListener() {
		TelephonyManager phone = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (null != phone) {
			try {
				phone.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
				phoneListenerRegistered = true;
			} catch (Exception e) {
				phoneListenerRegistered = false;
			}
		}
	}

	public void unregisterPhoneListener() {
		TelephonyManager phone = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (null != phone && phoneListenerRegistered) {
			phone.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			phoneListenerRegistered = false;
		}
	}
	
	public void clearResumeAfterFocus(){
	    resumeAfterFocusGain = false;
	}

	// 电话监听器，用以暂停播放器
	private PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (DebugLog.enabled)
				DebugLog.debug(
						tag,
						"PhoneStateListener: onCallStateChanged: state = "
								+ state + ", incomingNumber = "
								+ incomingNumber);
			ServiceLog.write("PhoneAndHeadsetListener", "phone state: "+state);
			// Ringing and off-hook pause playback; idle only clears isPhoning and does not resume,
			// since resuming waits for the audio focus gain.
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:// 电话响铃时
			case TelephonyManager.CALL_STATE_OFFHOOK:// 电话接听时
				onPhoning();
				break;
			case TelephonyManager.CALL_STATE_IDLE:// 电话挂断等
				synchronized (phoneStateLock) {
					if (isPhoning) {
						isPhoning = false;
					}
				}
				break;
			}
		}
	};


	/**
	 * Guards isPhoning, which both telephony callbacks and focus callbacks read and write.
	 */
	private final byte[] phoneStateLock = new byte[0];
	private boolean isPhoning = false;

	/**
	 * Idempotent per call: ringing followed by off-hook pauses only once, so the headset state
	 * captured at the first pause is not overwritten.
	 */
	private void onPhoning() {
		synchronized (phoneStateLock) {
			if (isPhoning) {
				return;
			}
			isPhoning = true;
		}
		ServiceLog.write("PhoneAndHeadsetListener", "onPhoning");
		UserPrefs.setKey188Enabled(true);
		pausePlaybackForCall();

	}

	// 通话结束回调
	private void onPhoneCallEnded() {
		// Continues only if a call was flagged or focus had been lost; otherwise a plain focus
		// gain does not resume anything.
		synchronized (phoneStateLock) {
			if (isPhoning || audioFocusLost) {
				isPhoning = false;
			} else {
				return;
			}
		}
		onPhoneOff();
	}

	public boolean isPhoningState() {
		synchronized (phoneStateLock) {
			return isPhoning;
		}
	}

	/**
	 * 记录暂停前的播放状态和耳机状态，然后暂停播放
	 */
	private void pausePlaybackForCall() {
		// 0: 普通播放, 1: FM
		if (PlayStateHelper.getPlayType() == 0) {
			// For play type 0, the previous value is ORed in so a second pause keeps the decision.
			// For example, a first pause while playing sets true; a second pause sees isPlaying
			// false but stays true. The audio id must be non-negative and DLNA must not be in use.
			// Other play types leave the flag unchanged.
			resumeAfterFocusGain = (PlaybackServiceUtil.isPlaying()
					|| resumeAfterFocusGain || isMemberLivePlaying())
					&& PlaybackServiceUtil.getAudioId() >= 0
					&& !PlaybackServiceUtil.isUsingDLNAPlayer();
		} else if(PlayStateHelper.getPlayType() == 1){
		    resumeAfterFocusGain = KGFmPlaybackServiceUtil.isKGFmPlaying() || resumeAfterFocusGain;
		}

		// Stored so onPhoneOff can tell whether the headset was removed during the interruption.
		headsetInsertedWhenPhoning = isHeadsetPlugged();
		if (DebugLog.enabled)
			DebugLog.info(tag, "isHeadsetInsertedWhenPhoning : " + headsetInsertedWhenPhoning);
		// A DLNA player is not paused here, but any live session is still paused below.
		if (!PlaybackServiceUtil.isUsingDLNAPlayer()) {
			pausePlayback();
		}

		pauseKuqunLive();
	}


	/**
	 * Reports only a wired headset; returns false when no AudioManager can be obtained.
	 */
	private boolean isHeadsetPlugged(){
		if (audioManager == null)
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager == null) {
			return false;
		}
		return audioManager.isWiredHeadsetOn();
	}

	private void onPhoneOff() {
		if (DebugLog.isEnabled()) {
			DebugLog.info(tag, "onPhoneOff isInsertedHeadset : "
					+ isHeadsetPlugged());
			if (DebugLog.enabled)
				DebugLog.info(tag,
						"onPhoneOff isHeadsetInsertedWhenPhoning : "
								+ headsetInsertedWhenPhoning);
			if (DebugLog.enabled)
				DebugLog.info(tag, "mResumeAfterFocusGain : " + resumeAfterFocusGain);
			if (DebugLog.enabled)
				DebugLog.info(tag, "mResumeMVAfterPhoneCall : " + resumeMvAfterPhoneCall);
		}
		// Resumes if a headset is in now or none was in during the call; it stays paused only when
		// a headset was in and has since been removed. All three flags are cleared afterward
		// regardless.
		if (isHeadsetPlugged() || !headsetInsertedWhenPhoning) {
			if (resumeAfterFocusGain) {
				resumePlayback();
			}else if (resumeMvAfterPhoneCall) {
				BroadcastHelper.sendBroadcast(new Intent(
						"mv_phone_resum_mvplay"));
			}
		}
		resumeAfterFocusGain = false;
		resumeMvAfterPhoneCall = false;
		headsetInsertedWhenPhoning = false;
	}
	/*
	 * 监听插拔耳机的事件
	 */
	public void registerHeadsetReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.android.alarmclock.ALARM_ALERT");
		filter.addAction("android.intent.action.HEADSET_PLUG");
		filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
		filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		BroadcastHelper.registerReceiver(headsetReceiver, filter);
	}

	/**
	 * Any exception from unregistering is swallowed.
	 */
	public void unregisterHeadsetReceiver() {
		try {
			BroadcastHelper.unregisterReceiver(headsetReceiver);
		} catch (Exception e) {

		}
	}

	/**
	 * All broadcasts are ignored until the player is initialized.
	 */
	private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// No need handle when player not initialized.
			if (!PlaybackServiceUtil.isInitialized()) {
				return;
			}

			if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
				// Listen the HeadSet plug out and in.
				final int state = intent.getIntExtra("state", 0);
				ServiceLog.write("PhoneAndHeadsetListener", "HEADSET_PLUG: "+state);
				if (DebugLog.enabled)
					DebugLog.debug(tag,
							"Intent.ACTION_HEADSET_PLUG: state = " + state);
				// Only plug-in (nonzero state) is handled here; removal reaches onBecomingNoisy
				// through ACTION_AUDIO_BECOMING_NOISY.
				if (state != 0) {
					onHeadsetOn(context);
					MediaButtonTracker.getInstance().onPrimaryAction();
				}
			} else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
				ServiceLog.write("PhoneAndHeadsetListener",
						"BECOMING_NOISY");
				if (DebugLog.enabled)
					DebugLog.debug(tag,
							"AudioManager.ACTION_AUDIO_BECOMING_NOISY: isBecomingNoisy = "
									+ true);
				onBecomingNoisy();
			} else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED
					.equals(action)) {
				// Listen the bluetooth phone connection state changed event.
				int newState = IntentExtras.getIntExtra(intent,
						BluetoothProfile.EXTRA_STATE, -1);
				BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if(newState == BluetoothProfile.STATE_CONNECTED){
					MediaButtonTracker.getInstance().onDeviceAction(device);
				}
				ServiceLog.write("PhoneAndHeadsetListener",
						(null != device ? "Bluetooth "+device.getAddress()+"#"+device.getName() : "Bluetooth ")+": "+newState);
			}
		}
	};

	private void onBecomingNoisy() {
		pausePlayback();
	}

	private void onHeadsetOn(Context context) {// 当耳机插入时
		ServiceLog.write("PhoneAndHeadsetListener",
				"onHeadsetOn");
		//没在通话
		if (!isPhoning) {
			if (resumeOnHeadsetOn) {

				resumePlayback();
			} else if (pendingHeadsetResume) {
			}
			if (PlaybackServiceUtil.getKuqunDjLiveStatus()) {
				PlaybackServiceUtil.setVolume(1);
			}
		} else {
			// During a call, the plug-in does not resume playback directly; its resume request is
			// carried over to the end of the call.
			resumeAfterFocusGain = resumeAfterFocusGain || resumeOnHeadsetOn;
		}
		resumeOnHeadsetOn = false;
		pendingHeadsetResume = false;
	}

	private void pausePlayback() {
		// MV pause broadcasts go out on a background thread; the main player, FM and ringtone are
		// all paused or stopped whatever is currently active.
		BackgroundExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				BroadcastHelper.sendBroadcast(new Intent(
						"mv_headsetoff_pause_mvplay"));
				BroadcastHelper.sendBroadcast(new Intent(
						"kma_mv_headsetoff_pause_mvplay"), true);
			}
		});
		PlaybackServiceUtil.pause(17);
		KGFmPlaybackServiceUtil.pauseKGFm();
		KGRingtonePlaybackServiceUtil.stopRingtoneWithCallback();
	}

	private void resumePlayback() {
		// Play type 0 fades the main player in and resumes live play, type 1 restarts FM, and any
		// other type does nothing.
		if (PlayStateHelper.getPlayType() == 0) {
			PlaybackServiceUtil.startAndFadeIn();
			PlaybackServiceUtil.resumeLivePlayForKuqun();
		} else if(PlayStateHelper.getPlayType() == 1){
		    KGFmPlaybackServiceUtil.playKGFm();
		}
	}

	/**
	 * True while a source runs at the ducked volume of 0.2; checked on focus gain to schedule a
	 * restore.
	 */
	private boolean volumeReduced = false;

	/**
	 * Message 0 restores volume; it is posted with a delay from the focus listener.
	 */
	private Handler handler = new SafeHandler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				restoreVolumeForFocusGain();
				break;
			default:
				break;
			}

		}
	};

	private void reduceVolumeForFocusLoss() {
		if (DebugLog.enabled)
			DebugLog.debug(tag, "reduceVolumeForLossAudioFocus");
		volumeReduced = true;
		// Only the first active source is lowered, in this order: main player (or the second
		// player when kuqun is playing and its status is 5), then FM, then ringtone.
		if (PlaybackServiceUtil.isPlaying()) {
			if(PlaybackServiceUtil.isKuqunPlaying() && PlaybackServiceUtil.getKGSecondPlayerPlayStatus() == 5){
				PlaybackServiceUtil.setKGSecondPlayerVolume(0.2f);
			}else{
				PlaybackServiceUtil.setVolume(0.2f);
			}
		} else if(KGFmPlaybackServiceUtil.isKGFmPlaying()){
		    KGFmPlaybackServiceUtil.setKGFmVolume(0.2f);
		} else if(KGRingtonePlaybackServiceUtil.isPlayingRingtone()){
		    KGRingtonePlaybackServiceUtil.setRingtoneVolume(0.2f);
		}
	}

	private void restoreVolumeForFocusGain() {
		if (DebugLog.enabled)
			DebugLog.debug(tag, "resumeVolumeForGetAudioFocus");
		// volumeReduced is cleared only when some source is active; if nothing is playing, it
		// stays true and the next gain schedules another restore.
		if (PlaybackServiceUtil.isPlaying()) {
			if(PlaybackServiceUtil.isKuqunPlaying() && PlaybackServiceUtil.getKGSecondPlayerPlayStatus() == 5){
				PlaybackServiceUtil.setKGSecondPlayerVolume(1f);
				volumeReduced = false;
			}else{
				PlaybackServiceUtil.setVolume(1f);
				volumeReduced = false;
			}
		} else if(KGFmPlaybackServiceUtil.isKGFmPlaying()){ 
            KGFmPlaybackServiceUtil.setKGFmVolume(1f);
            volumeReduced = false;
		} else if(KGRingtonePlaybackServiceUtil.isPlayingRingtone()){
		    KGRingtonePlaybackServiceUtil.setRingtoneVolume(1.0f);
            volumeReduced = false;
		}
	}

	private boolean isMemberLivePlaying() {
		return PlaybackServiceUtil.isKuqunPlaying() && PlaybackServiceUtil.getKuqunMemberLiveStatus();
	}
}
