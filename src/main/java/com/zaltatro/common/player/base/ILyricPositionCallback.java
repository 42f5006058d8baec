package com.zaltatro.common.player.base;

import android.os.RemoteException;

import com.zaltatro.common.player.manager.KGLyricPositionEntity;

/** Told by the playback service when the lyric position of the playing song changes. */
public interface ILyricPositionCallback {
    void onLyricPositionChanged(KGLyricPositionEntity entity) throws RemoteException;
}
