/*
 * Shows how many people have recommended a song in a "go hot" menu entry, either in a more-actions
 * dialog menu or on the player page. Both entry points first show the count cached for the song's
 * mix id, then fetch the current count on the io scheduler and apply it on the main thread.
 * recCountCache is the state both paths share. The singleton's single pendingSubscription means
 * that starting either path cancels a fetch still pending from the other. The count is stored as
 * text under the "key_gohot_number" intent extra, and styleGoHotView later reads it back into a
 * TextView.
 */
package com.zaltatro.android.netmusic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import retrofit2.http.QueryMap;
import c.s;
import c.t;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.domain.menu.MenuItem2;
import com.zaltatro.android.common.utils.MenuTitleHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.BackgroundDrawableBuilder;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GoHotCountManager {

    /**
     * Holds the one in-flight fetch. It is read and replaced only after the main-thread checks,
     * and a new request unsubscribes it so that a late reply for an earlier song cannot overwrite
     * the current one.
     */
    private Subscription pendingSubscription = null;
    /**
     * Maps mix id to the last positive count. It is written from the io thread in getNetRecCount
     * and read on the main thread, so it needs a concurrent map.
     */
    private ConcurrentHashMap<Long, Integer> recCountCache = new ConcurrentHashMap<>();

    /**
     * Class initialisation of this holder creates the instance once, on the first getInstance
     * call.
     */
    private static class SingletonHolder {
        private static GoHotCountManager instance = new GoHotCountManager();
    }

    public static GoHotCountManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Turns a count into display text. The page form caps the count at "999+", so 1234 gives
     * "999+人推荐". The menu form caps it at "10万+", so 150000 gives "(已有10万+人推荐)". A count of 0 or
     * less keeps the help string: as is for the page form, wrapped in parentheses for the menu
     * form.
     */
    private String buildRecCountText(int count, boolean isPage) {
        Context context = KGCommonApplication.getContext();
        String text = context.getString(com.zaltatro.common.R.string.pop_rightmenu_gohot_help);
        if (isPage) {
            if (count > 0) {
                String str = String.valueOf(count);
                text = (count > 999 ? "999+" : str) + "人推荐";
            }
        } else {
            if (count > 0) {
                String str = String.valueOf(count);
                text = "(已有" + (count >= 100000 ? "10万+" : str) + "人推荐)";
            } else {
                text = "(" + text + ")";
            }
        }
        return text;
    }

    /**
     * Gson target for the response's data object. Only recommendNum is read outside toString.
     */
    private class SongPushInfo {
        @SerializedName("scid")
        private String scid;//歌曲id
        @SerializedName("song_name")
        private String songName;//歌曲名称
        @SerializedName("singer_name")
        private String singerName;//歌曲歌手
        @SerializedName("album_cover")
        private String albumCover;
        @SerializedName("pushRemarkByBi")
        private String pushRemarkByBi;
        @SerializedName("canPushByBi")
        private boolean canPushByBi;
        @SerializedName("has_history")
        private int hasHistory;
        @SerializedName("recommend_num")
        public int recommendNum;//推荐人数

        @Override
        public String toString() {
            return "MusicPushSongInfo{" +
                    "scid='" + scid + '\'' +
                    ", song_name='" + songName + '\'' +
                    ", singer_name='" + singerName + '\'' +
                    ", album_cover='" + albumCover + '\'' +
                    ", pushRemarkByBi='" + pushRemarkByBi + '\'' +
                    ", canPushByBi=" + canPushByBi +
                    ", has_history=" + hasHistory +
                    ", recommend_num=" + recommendNum +
                    '}';
        }
    }

    private class PushResponse {
        @SerializedName("status")
        public int status;
        @SerializedName("errcode")
        public int errcode;
        @SerializedName("error")
        public String error;//错误信息
        @SerializedName("data")
        public SongPushInfo data;
    }

    /**
     * Fetches the recommend count for one mix id. It returns 0 when there is no body or no data.
     * Any exception is swallowed and yields -1, so callers can tell a failure from a zero
     * count.
     */
    private int requestRecCount(long mixId) {
        // 0 stays the result when the body or data is missing.
        int result = 0;
        try {
            // A new client is built for each request. Its base URL comes from the key-value
            // config, with a built-in default when the config has none.
            t retrofit = new t.a_2().b("GoHotSongInfo").
                    a(retrofit2.converter.gson.GsonConverterFactory.create())
                    .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.GO_HOT_SONG_INFO_URL, "http://musicpush.music.example/v1/plan/songinfo")).a().b();
            // With no valid user, userid and token are sent as empty strings. mixsongid carries
            // the song's mix id.
            Map<String, String> params = ApiParams.create().putParamObject("userid", UserPrefs.hasValidUser() ? UserPrefs.getValidUserId() : "")
                    .putParam("token", UserPrefs.hasValidUser() ? UserPrefs.getLoginAccountName() : "")
                    .putParamObject("mixsongid", mixId)
                    .putToken(null)
                    .getParams();

            GoHotApi api = retrofit.a(GoHotApi.class);
            // The response is obtained directly on the calling thread, which is the io scheduler
            // when reached through getNetRecCount.
            s<PushResponse> response = api.getSongInfo(params).a();
            PushResponse body;
            if (response != null && response.d() != null) {
                body = response.d();
                if (DebugLog.isDebug) {
                    DebugLog.log("GoHotSongInfo", "getSongRecPersons() response: " + body.status + ", " + body.errcode + ", " + body.error + ", " + body.data);
                }

                // status and errcode are only logged, so the count is taken whenever data is
                // present, regardless of those fields.
                if (body.data != null) {
                    result = body.data.recommendNum;
                }
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.log("GoHotSongInfo", "getSongRecPersons() response: " + response + ", response.body(): " + response.d());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
            if (DebugLog.isDebug) {
                DebugLog.log("GoHotSongInfo", "getSongRecPersons() Exception: " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * The GET carries no path, so requests go to the client's base URL with params as the query
     * string.
     */
    private interface GoHotApi {
        @retrofit2.http.GET
        c.b_2<PushResponse> getSongInfo(@QueryMap Map<String, String> params);
    }

    /**
     * Weak references let a slow request finish without keeping a closed dialog or its menu alive.
     * If either is collected, updateMenuRecCount receives null and does nothing.
     */
    private class MenuRefHolder {
        WeakReference<ListMoreDialog.MenuDataSource> dialogRef = null;
        WeakReference<Menu> menuRef = null;

        public MenuRefHolder(ListMoreDialog.MenuDataSource dialog, Menu menu) {
            dialogRef = new WeakReference<>(dialog);
            menuRef = new WeakReference<>(menu);
        }
    }

    // 仅 ListMoreAdapter 类型的菜单显示推荐人数
    public static void showGoHotMenu(boolean disabled, ListMoreDialog.MenuDataSource dialog, Menu menu, long mixId) {
        // Any other MenuDataSource gets no count.
        boolean showMenuGoHot = dialog instanceof ListMoreDialog.ListMoreAdapter;
        if (DebugLog.isDebug) {
            DebugLog.log("GoHotSongInfo", "getSongRecPersons() showMenuGoHot: " + showMenuGoHot);
        }
        if (showMenuGoHot) {
            GoHotCountManager.getInstance().showGoHotCountInMenu(disabled, dialog, menu, mixId);
        }
    }

    private void showGoHotCountInMenu(boolean disabled, ListMoreDialog.MenuDataSource dialog, Menu menu, long mixId) {
        if (DebugLog.isDebug) {
            DebugLog.log("GoHotSongInfo", "getSongRecPersons() showGoHotCount: " + disabled + ", " + dialog + ", " + menu + ", " + mixId);
        }
        // A disabled entry, missing dialog or menu, or non-positive mix id shows nothing and
        // starts no request.
        if (disabled || dialog == null || menu == null || mixId <= 0) {
            return;
        }

        MenuItem menuItem = menu.findItem(com.zaltatro.android.remix.R.id.pop_rightmenu_gohot);
        if (menuItem == null) {
            return;
        }

        // Checked before touching pendingSubscription, because that field is not synchronised.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Please call this method in main thread");
        }
        if (pendingSubscription != null && !pendingSubscription.isUnsubscribed()) {
            pendingSubscription.unsubscribe();
            pendingSubscription = null;
        }

        // 先推荐数量临时（缓存或占位文本）
        int temporaryRecCount = getCachedRecCount(mixId);
        // With no cached value this passes 0, which shows the parenthesised help text.
        updateMenuRecCount(dialog, menu, temporaryRecCount);

        // 然后查询推荐数量真实值
        if (!DisplayUtils.isNetworkUsable() || ! UserPrefs.isOnlineMode()) {
            return;
        }

        // The callback below reaches the dialog and menu only through these weak references.
        final MenuRefHolder menuHolder = new MenuRefHolder(dialog, menu);
        pendingSubscription = rx.Observable.just((Object) null).map(new rx.functions.Func1<Object, Integer>() {
            @Override
            public Integer call(Object o) {
                return getNetRecCount(mixId);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Integer>() {
            @Override
            public void call(Integer count) {
                updateMenuRecCount(menuHolder.dialogRef.get(), menuHolder.menuRef.get(), count);
            }
        });
    }

    /**
     * Writes into the item's existing intent when there is one, so extras already on it are kept.
     * notifyDataSetChanged then makes the dialog redraw with the new text.
     */
    private void updateMenuRecCount(ListMoreDialog.MenuDataSource dialog, Menu menu, int count) {
        if (dialog == null || menu == null) {
            return;
        }

        MenuItem menuItem = menu.findItem(com.zaltatro.android.remix.R.id.pop_rightmenu_gohot);
        if (menuItem == null) {
            if (DebugLog.isDebug) {
                DebugLog.log("GoHotSongInfo", "updateRecCount() return: ");
            }
            return;

        }
        Intent intent;
        if (menuItem.getIntent() == null) {
            intent = new Intent();
        } else {
            intent = menuItem.getIntent();
        }
        intent.putExtra("key_gohot_number", buildRecCountText(count, false));
        menuItem.setIntent(intent);

        dialog.notifyDataSetChanged();
    }

    public void showGoHotCountPlayerPage2(final RecyclerView.Adapter adapter, final MenuItem2 menuItem) {
        KGMusicWrapper curKGMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        // The mix id comes from the currently playing song, or 0 when nothing is playing.
        long mixid = curKGMusicWrapper != null ? curKGMusicWrapper.getMixId() : 0;
        if (DebugLog.isDebug) {
            DebugLog.log("GoHotSongInfo", "showGoHotCountPlayerPage() mixid: " + mixid);
        }

        if (adapter == null) {
            return;
        }

        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Please call this method in main thread");
        }
        if (pendingSubscription != null && !pendingSubscription.isUnsubscribed()) {
            pendingSubscription.unsubscribe();
            pendingSubscription = null;
        }

        // 先推荐数量临时（缓存或占位文本）
        int temporaryRecCount = getCachedRecCount(mixid);
        // Passing false writes the placeholder text without refreshing the adapter. Only the
        // network callback passes true and triggers notifyDataSetChanged.
        updatePlayerPageRecCount(adapter, menuItem, temporaryRecCount, false);
        // The placeholder is written even for mix id 0, but no request is made for it.
        if (mixid <= 0) {
            return;
        }

        if (!DisplayUtils.isNetworkUsable() || ! UserPrefs.isOnlineMode()) {
            return;
        }

        final long finalMixId = mixid;
        pendingSubscription = rx.Observable.just((Object) null).map(new rx.functions.Func1<Object, Integer>() {
            @Override
            public Integer call(Object o) {
                return getNetRecCount(finalMixId);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Integer>() {
            @Override
            public void call(Integer count) {
                updatePlayerPageRecCount(adapter, menuItem, count, true);
            }
        });
    }

    /**
     * The last flag decides only whether the adapter is refreshed. The extra is always written
     * into menuItem's intent.
     */
    private void updatePlayerPageRecCount(RecyclerView.Adapter adapter, MenuItem2 menuItem, int count, boolean disabled) {
        if (adapter == null) {
            return;
        }

        if (menuItem == null) {
            if (DebugLog.isDebug) {
                DebugLog.log("GoHotSongInfo", "updateRecCountPlayerPage() return: ");
            }
            return;
        }
        menuItem.getIntent()
                .putExtra("key_gohot_number", buildRecCountText(count, true));
        if (disabled) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only an item whose title equals the hot-menu text is styled. A missing or empty count extra
     * shows an empty label on a half-transparent black, rounded background.
     */
    public void styleGoHotView(TextView view, MenuItem2 item) {
        if (item.getTitle() != null && item.getTitle().equals(MenuTitleHelper.getInstance().getHotText())) {
            if (view != null) {
                String text = item.getIntent().getStringExtra("key_gohot_number");
                view.setText(TextUtils.isEmpty(text) ? "" : text);
                BackgroundDrawableBuilder.create()
                        .setSolidColor(Color.parseColor("#7F000000"))
                        .setCornerRadii(20f, 20f, 0, 20f)
                        .applyTo(view);
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns 0 when the mix id has never been cached.
     */
    private int getCachedRecCount(long mixId) {
        int result = 0;
        Integer cache = recCountCache.get(mixId);
        result = cache != null ? cache : result;
        return result;
    }

    /**
     * Runs on the io thread. Only a positive count that differs from the cached one is stored. A
     * zero result is still returned and shown, but it leaves the cached value in place. A failed
     * request returns the cached value, or 0 when nothing is cached.
     */
    private int getNetRecCount(long mixId) {
        int newRecCount = requestRecCount(mixId);

        Integer cache = recCountCache.get(mixId);

        if (DebugLog.isDebug) {
            DebugLog.log("GoHotSongInfo", "getNetRecCount() newCount: " + newRecCount + ", oldCount: " + cache);
        }
        // For example, with 42 cached a failed request returns 42. With nothing cached it returns
        // 0.
        if (newRecCount < 0) {
            return cache != null ? cache : 0;
        }
        // A reply of 0 is returned and shown as help text, but a cached 42 stays for the next
        // placeholder.
        if (newRecCount > 0 && (cache == null || newRecCount != cache)) {
            recCountCache.put(mixId, newRecCount);
        }
        return newRecCount;
    }
}
