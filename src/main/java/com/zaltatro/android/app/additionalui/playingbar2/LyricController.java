package com.zaltatro.android.app.additionalui.playingbar2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.playbar.PlayBarEvent2;
import com.zaltatro.common.utils.FlagStore;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric4.FixLineLyricView;

import de.greenrobot.event.EventBus;

/**
 * The playing bar's lyric line and picture: keeps the lyric in step (a sync every refresh delay
 * once started), moves it on a seek, loads the picture of the song or stream, and splits a display
 * name into artist and title.
 */
public class LyricController {
    private final PlayingBarPresenter bar;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long refreshDelay;
    private boolean released;

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (released) {
                return;
            }
            bar.requestLyricSync();
            if (refreshDelay > 0) {
                handler.postDelayed(this, refreshDelay);
            }
        }
    };

    public LyricController(PlayingBarPresenter bar, Context context) {
        this.bar = bar;
        this.context = context;
    }

    /** The time between two lyric syncs once refreshing has started. */
    public void setRefreshDelay(long delayMs) {
        refreshDelay = delayMs;
    }

    /** Starts the lyric syncs after the delay (any pending start is replaced). */
    public void postRefresh(long delayMs) {
        if (released) {
            return;
        }
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, delayMs);
    }

    public void cancelRefresh() {
        handler.removeCallbacks(refreshTask);
    }

    public void release() {
        released = true;
        handler.removeCallbacks(refreshTask);
    }

    /** Remembers a state of the bar's lyric (such as that it was shown) for the app. */
    public void putFlag(String key, boolean value) {
        FlagStore.put(key, value);
    }

    /** The lyric that the bar's lyric view shows, or null without a view. */
    public LyricData getLyricData(FixLineLyricView view) {
        return view == null ? null : LyricManager.getInstance().getLyricData();
    }

    /** The lyric follows the player to the position (ms). */
    public void seekTo(long position) {
        com.zaltatro.android.lyric.control.LyricController.seekTo(position);
    }

    /** A stream (kuqun or radio) plays from this address: the bar's live state takes it. */
    public void setData(String url, boolean disableCache) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        PlayingBarPresenter.LiveController live = bar.getLiveController();
        if (disableCache || !url.equals(live.getUrl())) {
            live.setUrl(url);
            live.setStopped(false);
        }
    }

    /**
     * Shows the picture at the address on both of the bar's picture views; force skips the memory
     * cache, notify tells the player pages that the bar's picture changed.
     */
    public void loadAlbumImage(String url, boolean force, final boolean notify) {
        if (TextUtils.isEmpty(url) || released) {
            return;
        }
        Glide.with(context).load(url).asBitmap()
                .skipMemoryCache(force)
                .diskCacheStrategy(force ? DiskCacheStrategy.NONE : DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        if (released || bar.view == null) {
                            return;
                        }
                        bar.view.getAvatarView().setImage(bitmap, true);
                        bar.view.getSecondAvatarView().setImage(bitmap, false);
                        if (notify) {
                            EventBus.getDefault().post(new PlayBarEvent2(308, null));
                        }
                    }
                });
    }

    /**
     * Splits "artist - title" into {artist, title}; a name without the separator is all title,
     * with an empty artist.
     */
    public String[] splitName(String name) {
        if (name == null) {
            return new String[]{"", ""};
        }
        int at = name.indexOf(" - ");
        if (at < 0) {
            return new String[]{"", name.trim()};
        }
        return new String[]{name.substring(0, at).trim(), name.substring(at + 3).trim()};
    }
}
