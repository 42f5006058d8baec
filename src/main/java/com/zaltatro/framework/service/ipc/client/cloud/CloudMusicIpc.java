package com.zaltatro.framework.service.ipc.client.cloud;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.MusicCloudInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.framework.service.ipc.core.IMusicCloudService;

/**
 * The player's questions to the music cloud (the user's uploaded songs): they go to the
 * IMusicCloudService that the cloud's manager registers with {@link #setService}; until one is
 * registered nothing counts as being in the cloud.
 */
public class CloudMusicIpc {
    private static volatile IMusicCloudService service;

    public static void setService(IMusicCloudService cloudService) {
        service = cloudService;
    }

    /** The cloud holds the file (by its mix id, else its hash). */
    public static boolean isCloudFile(KGFile file) {
        IMusicCloudService s = service;
        return s != null && file != null && s.containsCloudFileByKey(file.getMixId(), file.getHash());
    }

    /** The song is in the cloud; check also binds the cloud's info to a song that has none. */
    public static boolean isCloudSong(KGMusic music, boolean check) {
        IMusicCloudService s = service;
        return s != null && music != null && s.isInCloudWithCheck(music, check);
    }

    /** The cloud's info of the file with that hash, or null. */
    public static MusicCloudInfo getCloudInfo(String hash) {
        IMusicCloudService s = service;
        return s == null ? null : s.getCloudInfoByKey(hash);
    }
}
