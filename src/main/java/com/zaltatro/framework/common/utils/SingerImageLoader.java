package com.zaltatro.framework.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.netmusic.bills.special.superior.loader.SongAvatarLoader;
import com.zaltatro.framework.avatar.helper.AvatarDirHelper;
import com.zaltatro.framework.avatar.protocol.search.entity.AvatarResult;
import com.zaltatro.framework.avatar.resolver.AvatarIdResolver;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The singer picture of a song for the player's menus: the one kept on the device when there is
 * one, else fetched from the singer picture service and loaded in the background.
 */
public class SingerImageLoader {
    private final AsyncImageLoader imageLoader;
    /** The service is asked off the main thread, one song at a time. */
    private final ExecutorService lookups = Executors.newSingleThreadExecutor();

    public SingerImageLoader(Context context) {
        imageLoader = new AsyncImageLoader(context);
    }

    /**
     * The singer picture kept on the device for the song, or "" when there is none. {@code local}
     * true looks only at the singer's own picture file.
     */
    public String getImagePath(boolean local, String singerName, String displayName, String hash) {
        int singerId = AvatarIdResolver.resolveSingerId(hash, 0L, displayName);
        if (singerId <= 0) {
            return "";
        }
        File file = new File(AvatarDirHelper.getAvatarPath(singerId));
        return file.isFile() && file.length() > 0 ? file.getAbsolutePath() : "";
    }

    /**
     * Loads the song's singer picture: from the device when it is there (returned at once), else,
     * when {@code allowNetwork}, the avatar service's picture of the song's first singer, looked up and loaded in
     * the background and handed to the callback (null is returned then); an answer that takes longer
     * than {@code timeoutMillis} is dropped.
     */
    public Bitmap loadImage(boolean local, boolean allowNetwork, String singerName, String displayName, String hash,
                            AsyncImageLoader.ImageLoadCallback callback, final int timeoutMillis) {
        String path = getImagePath(local, singerName, displayName, hash);
        if (!TextUtils.isEmpty(path)) {
            return imageLoader.loadImage(path, path, callback);
        }
        if (!allowNetwork || lookups.isShutdown()) {
            return null;
        }
        final String songHash = hash;
        final String fileName = displayName;
        final AsyncImageLoader.ImageLoadCallback done = callback;
        final long askedAt = System.currentTimeMillis();
        lookups.execute(new Runnable() {
            @Override
            public void run() {
                AvatarResult result;
                try {
                    result = new SongAvatarLoader().requestAvatar(songHash, fileName);
                } catch (Exception e) {
                    return;
                }
                if (System.currentTimeMillis() - askedAt > timeoutMillis || result == null
                        || result.authorAvatars.isEmpty()) {
                    return;
                }
                String url = result.authorAvatars.get(0).getAvatarUrl();
                if (!TextUtils.isEmpty(url)) {
                    imageLoader.loadImage(url, null, done);
                }
            }
        });
        return null;
    }

    /** Stops the loads under way; the callbacks of those are not called. */
    public void release() {
        lookups.shutdownNow();
        imageLoader.release();
    }
}
