package com.zaltatro.android.musiccloud.collection;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.database.musiccloud.MusicCloudDao;

/**
 * Finds whether the signed-in user has songs in the music cloud, from the cloud rows stored for
 * the user (MusicCloudManager.updateMusicCloudState asks when its loaded list is empty).
 */
public class CloudStateCollector {

    /** state 1: the count was taken (0 when nobody is signed in); count: the user's cloud songs. */
    public static class Result {
        public int state;
        public int count;
    }

    public Result collect() {
        Result result = new Result();
        if (!UserPrefs.hasValidUser()) {
            return result;
        }
        result.count = MusicCloudDao.getFileCount();
        result.state = 1;
        return result;
    }
}
