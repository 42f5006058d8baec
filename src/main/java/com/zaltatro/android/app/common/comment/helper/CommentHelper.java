package com.zaltatro.android.app.common.comment.helper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.app.player.comment.request.CommentCountFetcher;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import android.support.v7.widget.RecyclerView;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.framework.common.utils.DataCallback2;
import com.zaltatro.framework.share.entity.ExtendTrace;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Opens a song's comment page, and shows a song's comment count on its more-menu (the
 * "key_comment_number" extra that ListMoreDialog draws beside the comment item). The song lists
 * call the same jobs under several names; each name hands on to one of them.
 */
public class CommentHelper {

    /** The module code of song comments, as CommentsListFragment routes it. */
    static final String SONG_CMT_CODE = "fc4be23b4e972707f36b8a828a93ba8a";

    /** The menu lookup still running; a newer one for another song cancels it. */
    private Subscription pendingMenuCount = null;

    // ---- opening the comment page ----

    public static void openComment(AbsFrameworkFragment fragment, String hash, String name, int fromType,
                                   String cover, String entryName, Parcelable song) {
        openComment(fragment, hash, name, fromType, cover, entryName, song, null);
    }

    /** The trace travels to the page as "extend_trace", where the comment pages read it. */
    public static void openComment(AbsFrameworkFragment fragment, String hash, String name, int fromType,
                                   String cover, String entryName, Parcelable song, ExtendTrace trace) {
        if (fragment == null) {
            return;
        }
        Bundle args = null;
        if (trace != null) {
            args = new Bundle();
            args.putParcelable("extend_trace", trace);
        }
        CommentsListFragment.startSongCommentList(fragment, hash, name, fromType, cover, entryName, song, args);
    }

    public static void a(AbsFrameworkFragment fragment, String hash, String name, int fromType,
                         String cover, String entryName, Parcelable song) {
        openComment(fragment, hash, name, fromType, cover, entryName, song, null);
    }

    public static void openComments(AbsFrameworkFragment fragment, String hash, String name, int fromType,
                                    String cover, String entryName, Parcelable song) {
        openComment(fragment, hash, name, fromType, cover, entryName, song, null);
    }

    /** Opens the page of a song known by its album audio id (passed on as "key_album_audio_id"). */
    public static void openComments(AbsFrameworkFragment fragment, String hash, String name, int fromType,
                                    long albumAudioId, String entryName, Parcelable song, ExtendTrace trace) {
        if (fragment == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putLong("key_album_audio_id", albumAudioId);
        if (trace != null) {
            args.putParcelable("extend_trace", trace);
        }
        CommentsListFragment.startSongCommentList(fragment, hash, name, fromType, null, entryName, song, args);
    }

    public static void startCommentPage(AbsFrameworkFragment fragment, String hash, String name, int fromType,
                                        String cover, String entryName, Parcelable song) {
        openComment(fragment, hash, name, fromType, cover, entryName, song, null);
    }

    public static void startCommentPage(AbsFrameworkFragment fragment, String hash, String name, int fromType,
                                        String cover, String entryName, Parcelable song, ExtendTrace trace) {
        openComment(fragment, hash, name, fromType, cover, entryName, song, trace);
    }

    public static void showComments(AbsFrameworkFragment fragment, String hash, String name, int fromType,
                                    String cover, String entryName, Parcelable song) {
        openComment(fragment, hash, name, fromType, cover, entryName, song, null);
    }

    public static void showTracedComments(AbsFrameworkFragment fragment, String hash, String name, int fromType,
                                          String cover, String entryName, Parcelable song, ExtendTrace trace) {
        openComment(fragment, hash, name, fromType, cover, entryName, song, trace);
    }

    public static void openCommentWithMusic(AbsFrameworkFragment fragment, String hash, String name, int fromType,
                                            String cover, String entryName, Parcelable song) {
        openComment(fragment, hash, name, fromType, cover, entryName, song, null);
    }

    public static void openCommentPage(AbsFrameworkFragment fragment, String hash, String name, int fromType,
                                       String cover, String entryName, Parcelable song) {
        openComment(fragment, hash, name, fromType, cover, entryName, song, null);
    }

    /** For a song known by hash and album audio id only: the id becomes the comment's children id. */
    public static void showComment(AbsFrameworkFragment fragment, String hash, long albumAudioId, int fromType,
                                   String cover, String entryName, Parcelable song) {
        if (fragment == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putLong("key_album_audio_id", albumAudioId);
        CommentsListFragment.startCommentList(SONG_CMT_CODE, fragment, hash, String.valueOf(albumAudioId), "",
                fromType, cover, entryName, song, args);
    }

    // ---- the comment count on a song's more-menu ----

    /**
     * Shows the song's comment count on the menu's comment item: looked up off the main thread,
     * written on it. Nothing happens when the menu of the same song stays open (keep), or when
     * there is no dialog, menu, comment item or hash.
     */
    public void updateMenu(boolean keep, RecyclerView.Adapter dialog, Menu menu, final String hash) {
        if (keep || dialog == null || menu == null || TextUtils.isEmpty(hash)) {
            return;
        }
        if (menu.findItem(com.zaltatro.android.remix.R.id.pop_rightmenu_comment) == null) {
            return;
        }
        if (pendingMenuCount != null && !pendingMenuCount.isUnsubscribed()) {
            pendingMenuCount.unsubscribe();
        }
        // The dialog may close before the answer; weak references let it go.
        final WeakReference<RecyclerView.Adapter> dialogRef = new WeakReference<>(dialog);
        final WeakReference<Menu> menuRef = new WeakReference<>(menu);
        pendingMenuCount = Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() {
                return b(hash);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer count) {
                showMenuCount(dialogRef.get(), menuRef.get(), count);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
            }
        });
    }

    private static void showMenuCount(RecyclerView.Adapter dialog, Menu menu, int count) {
        if (dialog == null || menu == null || count <= 0) {
            return;
        }
        MenuItem item = menu.findItem(com.zaltatro.android.remix.R.id.pop_rightmenu_comment);
        if (item == null) {
            return;
        }
        Intent intent = item.getIntent() != null ? item.getIntent() : new Intent();
        intent.putExtra("key_comment_number", count);
        item.setIntent(intent);
        dialog.notifyDataSetChanged();
    }

    public void updateCommentMenu(boolean keep, RecyclerView.Adapter dialog, Menu menu, String hash) {
        updateMenu(keep, dialog, menu, hash);
    }

    public void update(boolean keep, RecyclerView.Adapter dialog, Menu menu, String hash) {
        updateMenu(keep, dialog, menu, hash);
    }

    public void prepareMenu(boolean keep, RecyclerView.Adapter dialog, Menu menu, String hash) {
        updateMenu(keep, dialog, menu, hash);
    }

    public void a(boolean keep, RecyclerView.Adapter dialog, Menu menu, String hash) {
        updateMenu(keep, dialog, menu, hash);
    }

    public void setupCommentMenu(boolean keep, RecyclerView.Adapter dialog, Menu menu, String hash) {
        updateMenu(keep, dialog, menu, hash);
    }

    public void updateMenuState(boolean keep, RecyclerView.Adapter dialog, Menu menu, String hash) {
        updateMenu(keep, dialog, menu, hash);
    }

    public void applyMenu(boolean keep, RecyclerView.Adapter dialog, Menu menu, String hash) {
        updateMenu(keep, dialog, menu, hash);
    }

    public void syncCommentCount(boolean keep, RecyclerView.Adapter dialog, Menu menu, String hash) {
        updateMenu(keep, dialog, menu, hash);
    }

    public void updateCommentItem(boolean keep, RecyclerView.Adapter dialog, Menu menu, String hash) {
        updateMenu(keep, dialog, menu, hash);
    }

    /**
     * The comment count of one song, asked of the comment server; 0 when there is none or the
     * request fails. Blocks: call it off the main thread.
     */
    public int b(String hash) {
        if (TextUtils.isEmpty(hash)) {
            return 0;
        }
        SongCountParser parser = new SongCountParser();
        try {
            NetworkManager.getInstance().request(new SongCountRequest(hash), parser);
        } catch (Exception e) {
            return 0;
        }
        return parser.count(hash);
    }

    // ---- a user's comment count ----

    /** Hands the user's comment count (null when unknown) to the callback on the main thread. */
    public void loadCommentCount(final long userId, final DataCallback2 callback) {
        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return new CommentCountFetcher().fetchUserCommentCount(null, userId);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer count) {
                if (callback != null) {
                    callback.onResult(count);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        });
    }

    public void queryCommentCount(long userId, DataCallback2 callback) {
        loadCommentCount(userId, callback);
    }

    /** GET r=comments/getcommentsnum for one song; the answer maps each children id to its count. */
    private static class SongCountRequest extends AbstractNetRequest {
        private final String hash;

        SongCountRequest(String hash) {
            this.hash = hash;
        }

        @Override
        public ConfigKey getUrlConfigKey() {
            return AppConstants.COMMENT_NUM_URL;
        }

        @Override
        public String getRequestModuleName() {
            return "SongCommentCount";
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getGetRequestParams() {
            StringBuilder sb = new StringBuilder("r=comments/getcommentsnum");
            sb.append("&code=").append(SONG_CMT_CODE);
            try {
                sb.append("&childrenid=").append(URLEncoder.encode(hash, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sb.append("&childrenid=").append(hash);
            }
            sb.append("&kugouid=").append(UserPrefs.getValidUserId());
            sb.append("&appid=").append(ConfigManager.getInstance().getConfigName(ConfigKeys.APP_ID));
            return sb.toString();
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }
    }

    private static class SongCountParser implements ResponseHandler {
        private String text = null;

        int count(String hash) {
            if (TextUtils.isEmpty(text)) {
                return 0;
            }
            try {
                return new JSONObject(text).optInt(hash, 0);
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public void onHeaderException(int a, String b, int c, Header[] d) {
        }

        @Override
        public void onContentException(int a, String b, int c, byte[] d) {
        }

        @Override
        public void setContext(byte[] body) {
            if (body == null) return;
            try {
                text = new String(body, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.TEXT;
        }

        @Override
        public void getResponseData(Object o) {
        }
    }
}
