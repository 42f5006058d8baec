package com.zaltatro.framework.service.headset;

import android.content.Context;
import android.media.AudioManager;
import android.os.RemoteException;

import com.zaltatro.common.headset.HeadsetManager;
import com.zaltatro.framework.service.IPlaybackService;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * Keeps the player's "earphone exists" state in step with the headsets: it holds while a wired
 * or a Bluetooth headset is connected, so pulling one of two leaves it set.
 */
public class HeadsetStateListener implements HeadsetManager.HeadsetListener {

    private final AudioManager audioManager;

    public HeadsetStateListener(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onHeadsetStateChanged(int type, boolean connected) {
        boolean exists = connected;
        if (!exists && audioManager != null) {
            exists = type == HeadsetManager.TYPE_WIRED ? audioManager.isBluetoothA2dpOn()
                    : audioManager.isWiredHeadsetOn();
        }
        IPlaybackService service = PlaybackServiceUtil.getService();
        if (service != null) {
            try {
                service.setEarphoneExist(exists);
            } catch (RemoteException e) {
                // the service is gone: nothing to keep in step
            }
        }
    }
}
