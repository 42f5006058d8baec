/*
 * Routes audio-effect requests (remixer, surround, flash light) to the PlayerManager singleton,
 * with one instance flag gating every call. setEffect and isEffectEnabled map a type code to
 * private per-effect helpers, and each helper checks the flag before it reaches PlayerManager.
 * configureSurround writes fixed global surround parameters, optionally silences all six channels,
 * raises the gain on the channels picked by a program id, and then restarts surround so the values
 * apply.
 */
package com.zaltatro.common.player.syncplayer;

import android.util.Log;
import com.zaltatro.framework.service.PlayerManager;

/**
 * Every operation checks `enabled`, which starts false. While it is false, setters do nothing, the
 * effect queries return false and getMode returns 0.
 */
public class EffectController {
	public static final String TAG = EffectController.class.getName();
	private boolean enabled = false;
	public EffectController() {
	}

	/**
	 * Type 1 is the remixer, 2 is surround and 3 is the flash light. Any other value is logged and
	 * ignored.
	 */
	public void setEffect(int type, boolean enabled) {
		switch (type) {
			case 1:
				setRtReMixerEnabled(enabled);
				break;
			case 2:
				setSurroundEnabled(enabled);
				break;
			case 3:
				applyFlashLightEffect(enabled);
				break;
			default:
				Log.e(TAG, "invalid type:" + type);
				break;
		}
	}

	/**
	 * Unknown types are logged and reported as disabled.
	 */
	public boolean isEffectEnabled(int type) {
		// This local shadows the field of the same name, so the flag check happens inside each
		// helper rather than here.
		boolean enabled = false;
		switch (type) {
			case 1:
				enabled = isRtReMixerEnabled();
				break;
			case 2:
				enabled = isSurroundEnabled();
				break;
			case 3:
				enabled = isFlashLightEnabled();
				break;
			default:
				Log.e(TAG,"invalid type:" + type);
				break;
		}
		return enabled;
	}

	public void setMode(int mode) {
		if(!enabled) {
			return;
		}
		// The mode is passed through without any range check, so PlayerManager alone decides which
		// values are valid.
		PlayerManager.getInstance().setAudioEffectMode(mode);
	}

	public int getMode() {
		if(!enabled) {
			return 0;
		}
		return PlayerManager.getInstance().getAudioEffectMode();
	}

	public void setFlashLightEnabled(boolean enabled) {
		if(!this.enabled) {
			return;
		}
		PlayerManager.getInstance().setFlashLightEnabled(enabled);
	}
	// RtReMixer
	private void setRtReMixerEnabled(boolean enabled) {
		if(!this.enabled) {
			return;
		}
		PlayerManager.getInstance().setRtReMixerEnabled(enabled);
		Log.i(TAG," mRtReMixerEffect setEnabled:" + enabled);
	}
	// Surround
	private void setSurroundEnabled(boolean enabled) {
		if(!this.enabled) {
			return;
		}
		PlayerManager.getInstance().setSurround2(enabled);
		Log.i(TAG," mViPERAtomsSurround setEnabled:" + enabled);
	}
	// FlashLight
	private void applyFlashLightEffect(boolean set){
		if(!this.enabled) {
			return;
		}
		// This goes through the public setter, which checks the flag again before calling
		// PlayerManager.
		setFlashLightEnabled(set);
		Log.i(TAG," mFlashLigthEffect setEnabled:" + set);
	}
	// RtReMixer
	private boolean isRtReMixerEnabled() {
		if(!this.enabled) {
			return false;
		}
		return PlayerManager.getInstance().isRtReMixerEnabled();
	}
	// Surround
	private boolean isSurroundEnabled() {
		if(!this.enabled) {
			return false;
		}
		return PlayerManager.getInstance().isSurroundEnabled();
	}
	// FlashLight
	private boolean isFlashLightEnabled() {
		if(!this.enabled) {
			return false;
		}
		return PlayerManager.getInstance().isFlashLightEnabled();
	}
	// surround
	public void configureSurround(int mProgramID, boolean mSpeaker){
		if(!this.enabled) {
			return;
		}
		PlayerManager playerManager = PlayerManager.getInstance();
		// If getInstance returns null, nothing is configured and surround is not restarted.
		if (playerManager != null) {
			playerManager.setSurroundLevel(6.0f);
			playerManager.setSurroundScale(1.2f);
			playerManager.setSurroundGain(2.0f);
			playerManager.setSurroundDistance(160.0f);
			// On speaker output, all six channels first get gain 0, so the switch below leaves
			// only the selected channels audible. Without the speaker flag, channels outside the
			// switch keep whatever values they had before.
			if (mSpeaker){
				playerManager.setSurroundChannel(0, -20, 45, scaleGain(50, false));
				playerManager.setSurroundChannel(1, -20, -45, scaleGain(50, false));
				playerManager.setSurroundChannel(2, -20, 0, scaleGain(50, false));
				playerManager.setSurroundChannel(3, -20, 0, scaleGain(50, false));
				playerManager.setSurroundChannel(4, -20, 140, scaleGain(50, false));
				playerManager.setSurroundChannel(5, -20, -140, scaleGain(50, false));
			}
			// Program 0 or 1 sets channels 0 and 1 at angles 45 and -45 with gain 1.0, and 4 or 5
			// does the same for 140 and -140. Ids outside 0 to 5 change no channel.
			switch (mProgramID) {
				case 0:
				case 1:
					playerManager.setSurroundChannel(0, -20, 45, scaleGain(50, true));
					playerManager.setSurroundChannel(1, -20, -45, scaleGain(50, true));
					break;
				case 2:
					playerManager.setSurroundChannel(2, -20, 0, scaleGain(50, true));
					break;
				case 3:
					playerManager.setSurroundChannel(3, -20, 0, scaleGain(50, true));
					break;
				case 4:
				case 5:
					playerManager.setSurroundChannel(4, -20, 140, scaleGain(50, true));
					playerManager.setSurroundChannel(5, -20, -140, scaleGain(50, true));
					break;
				default:
					break;
			}
			// toggle surround off and on so the new settings take effect
			if ( playerManager.isSurroundEnabled()) {
				// The restart runs only when surround is already on, so a disabled surround stays
				// off.
				playerManager.setSurround2(false);
				playerManager.setSurround2(true);
			}

		}
	}
	/**
	 * With bl true the result is paramInt / 100 * 2, so 50 gives 1.0. With bl false it is always
	 * 0.
	 */
	private static float scaleGain(int paramInt, boolean bl){
		// The division is done in float, so 25 gives 0.5 instead of the 0 that integer division
		// would give.
		if (bl)
			return paramInt / 100.0F * 2.0F;
		return 0;
	}
}
