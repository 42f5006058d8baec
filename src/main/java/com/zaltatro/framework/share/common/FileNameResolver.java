package com.zaltatro.framework.share.common;

import android.text.TextUtils;

import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.Md5Utils;

import java.io.File;

/**
 * Where the covers that share pictures are made from are kept on the device: a song's cover under
 * its album id (or, without one, its file name), and a picture fetched from the web where the
 * image cache put it. Each answer is the path of an existing file, or null.
 */
public final class FileNameResolver {
    private FileNameResolver() {
    }

    /** The file a song's cover is kept in, whether or not it is there yet. */
    public static String getCoverFile(String fileName, int albumId) {
        String key = albumId > 0 ? "album_" + albumId : Md5Utils.getMd5(fileName == null ? "" : fileName);
        return StoragePaths.singerAlbumDir + key + ".jpg";
    }

    /** The kept cover of the song (by file name and album id) of the user, or null. */
    public static String resolveFileName(String fileName, int albumId, long userId) {
        return existing(getCoverFile(fileName, albumId));
    }

    public static String resolveCover(String fileName, int albumId, long userId) {
        return resolveFileName(fileName, albumId, userId);
    }

    public static String resolveSongCover(String fileName, int albumId, long userId) {
        return resolveFileName(fileName, albumId, userId);
    }

    /** The cached copy of the picture at url, or null. */
    public static String resolveCoverPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return existing(PreferenceManager2.getInstance().getImageCachePath(url));
    }

    private static String existing(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile() ? path : null;
    }
}
