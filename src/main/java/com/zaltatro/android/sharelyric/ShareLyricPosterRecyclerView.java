/*
 * A horizontal strip of poster choices for sharing lyrics: a default item, a letter item, an
 * optional custom picture, added singer pictures and VIP posters from a server. All of the list's
 * content lives in this view's fields, and buildItems turns those fields into a fresh item list
 * each time one of them changes. At construction the view shows cached posters first, on a worker
 * thread, and then asks the server with the saved fingerprint. It replaces the list, the stored
 * fingerprint and the cache file only when the returned fingerprint differs. The released flag
 * lets release stop a request even if it runs before the subscription is assigned.
 */
package com.zaltatro.android.sharelyric;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.sharelyric.LyricPosterAdapter.PosterItem;
import com.zaltatro.android.sharelyric.entity.VipLyricPosterResult;
import com.zaltatro.android.sharelyric.protocol.PosterFetcher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import de.greenrobot.event.BaseEventBusEvent;
import de.greenrobot.event.EventBus;

import rx.Subscription;
import rx.functions.Action1;

import java.io.File;
import java.util.ArrayList;

public class ShareLyricPosterRecyclerView extends KGRecyclerView {
    private LyricPosterAdapter posterAdapter;
    /**
     * Picture paths added through addLyricPics, kept in insertion order with no duplicates.
     */
    private ArrayList<String> lyricPicPaths = new ArrayList<>();
    /**
     * Server posters, null until setPosters runs; each call replaces the whole list.
     */
    private ArrayList<VipLyricPosterResult.DataBean.Poster> posters;
    private String singerName;
    /**
     * Volatile because the worker thread assigns it while release reads it on the caller's thread.
     */
    private volatile Subscription subscription;
    /**
     * Set by release and reset by getVipLyricPoster; the worker checks it after subscribing, so a
     * release that came too early still ends the request.
     */
    private volatile boolean released;
    private String customPicPath;

    public ShareLyricPosterRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initLayout runs before the fetch starts, so posterAdapter exists before any posters
        // reach refreshItems.
        init();
    }

    private void init() {
        initLayout();
        getVipLyricPoster();
    }

    /**
     * Example: the cache and the preference both hold "a", so "a" is sent. If the server answers
     * "a", nothing changes; if it answers "b", the list is replaced, "b" is saved and the cache
     * file is rewritten.
     */
    public void getVipLyricPoster() {
        released = false;
        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                String fingerPrint = "";
                String savedFingerprint = SettingPreferences.getInstance().readString("vipLyricPosterFingerprint", "");
                String cachePath = getContext().getCacheDir() + File.separator + ".poster" + File.separator + "postercache";

                String jsonString = FileUtils2.readFileToString(cachePath);
                // A missing or empty cache file leaves fingerPrint as "", so the request goes out
                // with an empty fingerprint and no cached posters are shown.
                if (!TextUtils.isEmpty(jsonString)) {
                    try {
                        VipLyricPosterResult vipLyricPosterResult = new Gson().fromJson(jsonString, VipLyricPosterResult.class);
                        // A null data object throws here and ends up in the catch below, which
                        // clears the fingerprint as well.
                        if (vipLyricPosterResult.getData().getPosters() != null && vipLyricPosterResult.getData().getPosters().size() > 0) {
                            // A cache that does not match the saved fingerprint makes the server send everything again
                            if (!TextUtils.equals(savedFingerprint, vipLyricPosterResult.getData().getFingerprint())) {
                                savedFingerprint = "";
                            }
                            // setPosters changes the adapter, so it is posted to the main thread.
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    setPosters(vipLyricPosterResult.getData().getPosters());
                                }
                            });
                        }
                    } catch (Exception e) {
                        savedFingerprint = "";
                        if (DebugLog.DEBUG) {
                            DebugLog.i("ShareLyricPosterRecyclerView", "Exception: " + e.getMessage());
                        }
                    }
                    fingerPrint = savedFingerprint;
                }

                if (DebugLog.DEBUG) {
                    DebugLog.i("ShareLyricPosterRecyclerView", "fingerPrint: " + fingerPrint);
                }

                final String lastFingerprint = fingerPrint;
                // The thread this callback runs on is set by PosterFetcher, so the UI update below
                // is posted to the main thread again.
                subscription = new PosterFetcher(fingerPrint).fetch()
                        .subscribe((Action1<VipLyricPosterResult>) vipLyricPosterResult -> {
                            if (DebugLog.DEBUG) {
                                DebugLog.i("ShareLyricPosterRecyclerView", "vipLyricPosterResult: " + vipLyricPosterResult);
                            }
                            if (vipLyricPosterResult == null || vipLyricPosterResult.getData() == null) {
                                return;
                            }
                            String fingerprint = vipLyricPosterResult.getData().getFingerprint();
                            // The reply is compared with the fingerprint that was sent, not with
                            // the saved one. After a cleared fingerprint, "" was sent, so any
                            // non-empty reply counts as new and rebuilds the list.
                            if (!TextUtils.equals(lastFingerprint, fingerprint)) {
                                ThreadUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setPosters(vipLyricPosterResult.getData().getPosters());
                                    }
                                });
                                // The preference is written before the cache file. If the file
                                // write fails, the two no longer match, and the check against the
                                // cache on the next fetch sends "" instead.
                                SettingPreferences.getInstance().writeString("vipLyricPosterFingerprint", fingerprint);
                                try {
                                    String json = new Gson().toJson(vipLyricPosterResult);
                                    FileUtils2.writeStringToFile(cachePath, json);
                                } catch (Exception e) {
                                    if (DebugLog.DEBUG) {
                                        DebugLog.i("ShareLyricPosterRecyclerView", "gson eception : " + e.getMessage());
                                    }
                                }
                            }

                        }, throwable -> {
                            // Errors are only logged, so the strip keeps whatever cached posters
                            // it already shows.
                            throwable.printStackTrace();
                            if (DebugLog.DEBUG) {
                                DebugLog.i("ShareLyricPosterRecyclerView", "throwable: " + throwable.getMessage());
                            }
                        });
                if (released) {
                    subscription.unsubscribe();
                }
            }
        });
    }

    public void setSingerData(String title) {
        singerName = title;
    }

    /**
     * Rebuilding puts the custom item at index 2, and it is selected only after the data change is
     * announced. This needs initLayout to have created the adapter.
     */
    public void setCustomPicPath(String customPicPath) {
        this.customPicPath = customPicPath;
        posterAdapter.setData(buildItems());
        posterAdapter.notifyDataSetChanged();
        posterAdapter.setSelectedPosition(2);
    }

    public void setAdapterMode() {
        // buildItems always puts the TYPE_CREDIT item at adapter position 1.
        posterAdapter.setSelectedPosition(1);
    }

    public void addLyricPics(ArrayList<String> lyricPics) {
        // A null list is ignored. A rebuild happens only when at least one path was not already
        // present.
        boolean needRefresh = false;
        if (lyricPics != null) {
            for (String path : lyricPics) {
                if (!lyricPicPaths.contains(path)) {
                    needRefresh = true;
                    lyricPicPaths.add(path);
                }
            }
        }

        if (needRefresh) {
            posterAdapter.setData(buildItems());
            posterAdapter.notifyDataSetChanged();
        }
    }

    private void initLayout() {
        ArrayList<PosterItem> items = buildItems();
        posterAdapter = new LyricPosterAdapter(getContext(), items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // 0 is LinearLayoutManager's horizontal orientation.
        layoutManager.setOrientation(0);
        setLayoutManager(layoutManager);
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.ce6, null);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tracking failures are swallowed so that they can never stop the share event.
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {

                }
                postShareEvent(v);
            }

            private void postShareEvent(View v) {
                EventBus.getDefault().post(new ShareLyricPosterRecyclerView.PosterEvent(PosterEvent.WHAT_SHARE));
            }
        });
        addHeaderView(headerView);
        setAdapter(posterAdapter);
    }

    /**
     * Example: no custom path, pictures p1 and p2, and posters A("0"), B("1"), C("1"). After the
     * pictures the list is [default, letter, p1, p2]. A is appended, B is the first "1" poster and
     * the size is 5, so B goes to index 3. C is appended, giving [default, letter, p1, B, p2, A,
     * C].
     */
    private ArrayList<PosterItem> buildItems() {
        ArrayList<PosterItem> items = new ArrayList<>();
        // singerName is read only here; setSingerData does not rebuild the list, so a new name
        // appears on the next rebuild.
        PosterItem header = new PosterItem(PosterItem.TYPE_DEFAULT, singerName, "默认写真");
        items.add(0, header);
        items.add(1, new PosterItem(PosterItem.TYPE_CREDIT, "", "信笺"));
        //如果自定义背景不为空时插入索引值为2的位置
        if (!TextUtils.isEmpty(customPicPath)) {
            PosterItem customItem = new PosterItem(PosterItem.TYPE_EMPTY, customPicPath, "自定义");
            items.add(2, customItem);
        }
        for (int i = 0; i < lyricPicPaths.size(); i++) {
            String imgPath = lyricPicPaths.get(i);
            PosterItem imageItem = new PosterItem(PosterItem.TYPE_CUSTOM, imgPath, "歌手写真");
            items.add(imageItem);
        }
        if (posters != null) {
            boolean hasInsertPermission = false;
            for (VipLyricPosterResult.DataBean.Poster poster : posters) {
                PosterItem vipPoster = new PosterItem(PosterItem.TYPE_POSTER, poster.getThumbnail(), poster.getTitle());
                vipPoster.poster = poster;
                // Only the first poster with permission "1" is moved forward, and only when the
                // list already holds more than three items; any later ones are appended.
                if (("1".equals(poster.getPermission()) && !hasInsertPermission) && items.size() > 3) {
                    items.add(3, vipPoster);
                    hasInsertPermission = true;
                } else {
                    items.add(vipPoster);
                }
            }
        }
        return items;
    }

    /**
     * posters and customPicPath are kept. released is set before unsubscribing so that a fetch
     * still being set up on the worker also stops.
     */
    public void release() {
        if (posterAdapter != null) {
            posterAdapter.onRelease();
        }
        if (lyricPicPaths != null) {
            lyricPicPaths.clear();
        }
        released = true;
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    public void refreshItems() {
        // Does nothing until initLayout has created the adapter.
        if (posterAdapter != null) {
            posterAdapter.setData(buildItems());
            posterAdapter.notifyDataSetChanged();
        }
    }

    public void setPosters(ArrayList<VipLyricPosterResult.DataBean.Poster> posters) {
        this.posters = posters;
        refreshItems();
    }

    /**
     * The header click posts this event with WHAT_SHARE and no arguments; what and args are
     * inherited from BaseEventBusEvent.
     */
    public static class PosterEvent extends BaseEventBusEvent{
        public static short WHAT_OPEN = 1;
        public static short WHAT_SHARE = 2;

        public PosterEvent(short what, Object... args) {
            this.what = what;
            this.args = args;
        }
    }
}
