package com.zaltatro.android.app.player.comment.data;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.zaltatro.android.app.player.comment.CommentMediaJumpEntity;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.framework.common.utils.AlbumImageLoader;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/** Helpers of the comment pages. */
public class CommentNavigator {

    /** Asked first when back is pressed on a comment page's entrance; true when it took the key. */
    public interface BackPressListener {
        boolean onBackPressed();
    }

    /**
     * The name of a resource (e.g. "skin_comment_name" for R.color.skin_comment_name), which the
     * skin looks colours up by; null for an id the app doesn't have.
     */
    public static String getResourceKey(Context context, int resId) {
        try {
            return context.getResources().getResourceEntryName(resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * The cover address of the song a comment page is about, looked up from its hash when the page
     * was opened without one (empty when none is found). With onIo the lookup runs on the io threads.
     */
    public static Observable<String> loadCoverUrl(final CommentMediaJumpEntity entity, boolean onIo) {
        Observable<String> cover = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String hash = entity.getCommonHash();
                String name = entity.getDisplayName();
                long duration = 0;
                if (entity.getMusic() instanceof KGMusic) {
                    KGMusic music = (KGMusic) entity.getMusic();
                    if (TextUtils.isEmpty(hash)) {
                        hash = music.getHashValue();
                    }
                    duration = music.getDuration();
                }
                String url = null;
                if (!TextUtils.isEmpty(hash)) {
                    url = new AlbumImageLoader(KGApplication.getContext()).load(hash, name, duration, 0).getUrl();
                }
                subscriber.onNext(url == null ? "" : url);
                subscriber.onCompleted();
            }
        });
        return onIo ? cover.subscribeOn(Schedulers.io()) : cover;
    }

    /** The config key of the address of the web page where the user tags a song. */
    private static final com.zaltatro.common.config.ConfigKey SONG_TAG_ENTRY_URL =
            new com.zaltatro.common.config.ConfigKey("listen.comment.song_tag_entry_url");

    /** The address of the song tag editor's web page; empty when the config gives none. */
    public static String getTagEntry() {
        return com.zaltatro.common.config.ConfigManager.getInstance().getString(SONG_TAG_ENTRY_URL);
    }

    /** Opens the song tag editor (the web page at nav) for the song of the hash and mix id. */
    public static void openTagEditor(com.zaltatro.android.common.delegate.DelegateFragment fragment, String nav,
            String hash, long mixId) {
        if (fragment == null || android.text.TextUtils.isEmpty(nav)) {
            return;
        }
        android.os.Bundle params = new android.os.Bundle();
        params.putString("hash", hash == null ? "" : hash);
        params.putString("mixsongid", String.valueOf(mixId));
        com.zaltatro.android.app.common.comment.helper.CommentUtils.openWebPage(fragment,
                com.zaltatro.android.share.countersign.utils.QueryStringBuilder.appendParams(nav, params));
    }

    /** The page of one song tag (the songs carrying it), which this version doesn't hold: opens nothing. */
    public static void openTagPage(com.zaltatro.android.common.delegate.DelegateFragment fragment,
            com.zaltatro.android.app.player.comment.diversion.SongTag tag) {
    }

    /**
     * The entrance bar above a song's comments (container), named for the song (request_children_name
     * of args); the page shows it once comments exist. A tap goes back to the song's page that opened the comments, unless listener takes
     * the key first (the input panel closes instead).
     */
    public static void setupSongEntrance(com.zaltatro.android.common.delegate.DelegateFragment fragment,
            android.view.ViewGroup container, android.os.Bundle args, BackPressListener listener) {
        setupEntrance(fragment, container, args, listener);
    }

    /** The entrance bar above a playlist's (or an audio radio's) comments: as setupSongEntrance, back to the playlist. */
    public static void setupCollectionEntrance(com.zaltatro.android.common.delegate.DelegateFragment fragment,
            android.view.ViewGroup container, android.os.Bundle args, BackPressListener listener) {
        setupEntrance(fragment, container, args, listener);
    }

    private static void setupEntrance(final com.zaltatro.android.common.delegate.DelegateFragment fragment,
            android.view.ViewGroup container, android.os.Bundle args, final BackPressListener listener) {
        String name = args == null ? null : args.getString("request_children_name");
        if (fragment == null || container == null || TextUtils.isEmpty(name)) {
            return;
        }
        container.setContentDescription(name);
        container.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (listener != null && listener.onBackPressed()) {
                    return;
                }
                if (fragment.isAlive()) {
                    fragment.finish();
                }
            }
        });
    }

    /**
     * The placeholder under a comment that has no sung work (opusView): shown, and its first showing
     * on the page (first) is traced with the comment's text.
     */
    public static void reportExposure(com.zaltatro.android.common.delegate.DelegateFragment fragment,
            android.view.View opusView, boolean first, String content) {
        if (opusView == null) {
            return;
        }
        opusView.setVisibility(android.view.View.VISIBLE);
        if (first) {
            com.zaltatro.framework.service.util.BackgroundServiceUtil.trace(
                    new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(
                            com.zaltatro.framework.statistics.easytrace.EasyTraceEvent.KTV_EXPOSE).setSvar1(content));
        }
    }

    /** The title a comment detail page shows: the name of what is commented on, from the page's arguments; null for none. */
    public static String getTitle(android.os.Bundle arguments) {
        return arguments == null ? null : arguments.getString("request_children_name");
    }

    /** A comment detail page closed: nothing of it is kept between pages, so nothing is left to drop. */
    public static void clear() {
    }
}
