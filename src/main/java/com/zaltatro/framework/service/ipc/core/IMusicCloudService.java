package com.zaltatro.framework.service.ipc.core;

import android.os.Binder;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.MusicCloudInfo;

/**
 * What the music cloud answers about the user's cloud files: MusicCloudManager serves it, and
 * Stub.BaseBinder is the binder it is made from.
 */
public interface IMusicCloudService {

    /** Whether the cloud holds the file of that id, or of that key when the id is not known. */
    boolean containsCloudFileByKey(long id, String key);

    MusicCloudInfo getCloudInfoByKey(String songHash);

    MusicCloudInfo getCloudInfoById(long songId);

    /** Whether the song is in the cloud; check also binds the cloud's info to a song that has none. */
    boolean isInCloudWithCheck(KGMusic music, boolean check);

    final class Stub {
        private Stub() {
        }

        public abstract static class BaseBinder extends Binder implements IMusicCloudService {
        }
    }
}
