package com.zaltatro.ktv.framework.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * Told by the KTV recorder when recording has started.
 */
public interface KtvErrorListener extends IInterface {
    void onStartRecord() throws RemoteException;

    /** The song that the playback service plays now, or null. */
    static Object getCurrentMusic() {
        return PlaybackServiceUtil.getCurKGMusicWrapper();
    }
}
