package com.zaltatro.framework.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.mymusic.localmusic.cover.AlbumCoverLoader;
import com.zaltatro.android.mymusic.model.ItemInfo;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.share.common.FileNameResolver;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Finds the album cover of a song given by its hash and file name: the song table gives its album
 * audio id, the cover service the cover's address. Blocks: call it off the main thread.
 */
public class AlbumImageLoader {
    /** The size, in pixels, a cover address's "{size}" stands for when its picture is fetched. */
    private static final String COVER_SIZE = "400";

    /** The cover found for a song: its address (with a "{size}" to fill in), or null. */
    public static class Result {
        private final String url;

        Result(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final Context context;

    public AlbumImageLoader(Context context) {
        this.context = context;
    }

    public Result load(String hash, String fileName, long duration, long userId) {
        KGMusic music = KGMusicDao.getKGMusicByMusicHash(hash);
        if (music == null || music.getAlbumAudioId() <= 0) {
            return new Result(null);
        }
        List<ItemInfo> covers = new AlbumCoverLoader().fetchCovers(Collections.singletonList(music));
        String cover = covers == null || covers.isEmpty() ? null : covers.get(0).getImageUrl();
        return new Result(TextUtils.isEmpty(cover) ? null : cover);
    }

    /**
     * The cover picture of the song, or null. With useKept the cover kept on the device from an
     * earlier fetch is taken when there is one; with keep a fetched cover is kept there. callback,
     * when given, hears the picture and the file it is kept in.
     */
    public Bitmap loadImage(long duration, boolean useKept, boolean keep, String hash, String fileName,
                            AsyncImageLoader.ImageLoadCallback callback, long userId) {
        KGMusic music = KGMusicDao.getKGMusicByMusicHash(hash);
        int albumId = music == null ? 0 : (int) music.getAlbumId();
        String keptFile = FileNameResolver.getCoverFile(fileName, albumId);
        Bitmap bitmap = null;
        String writtenFile = null;
        if (useKept && new File(keptFile).isFile()) {
            bitmap = BitmapUtil.decodeFile(keptFile);
            if (bitmap != null) {
                writtenFile = keptFile;
            }
        }
        if (bitmap == null) {
            String url = load(hash, fileName, duration, userId).getUrl();
            if (url != null) {
                bitmap = BitmapUtil.loadBitmap(url.replace("{size}", COVER_SIZE), userId);
            }
            if (bitmap != null && keep) {
                File parent = new File(keptFile).getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                new File(keptFile).delete();
                BitmapUtil.saveBitmap(bitmap, keptFile, Bitmap.CompressFormat.JPEG);
                writtenFile = new File(keptFile).isFile() ? keptFile : null;
            }
        }
        if (callback != null) {
            callback.imageLoaded(bitmap, BitmapUtils.isAvailable(bitmap) ? writtenFile : null);
        }
        return bitmap;
    }
}
