/*
 * Binds each song row's cover image and title/artist text and decides where taps on them lead.
 * bindViews loads the cover through one shared PlayingCoverLoader and records for each song
 * whether the cover arrived as a bitmap. It then fills the title layout and its click listeners.
 * updateViews recolors, dims and rewrites the title pair from playback, fee, cache and network
 * state. Tapping the cover or the title runs onSongNameClick, which uses the recorded cover state
 * and the artist string to open a singer page, a multi-singer dialog or a search. The singer-page
 * path may first resolve an id on an io thread.
 */
package com.zaltatro.android.common.uikit.songlist.action;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.MvUserEntity;
import com.zaltatro.android.common.uikit.PlayingText.PlayingTextCallback;
import com.zaltatro.android.common.uikit.songlist.UIKitPlayingViewTextView;
import com.zaltatro.android.common.uikit.songlist.editmode.SongListDelegate;
import com.zaltatro.android.mymusic.playing.PlayingCoverLoader;
import com.zaltatro.android.mymusic.playing.PlayingItemView;
import com.zaltatro.android.mymusic.widget.SingerListDialog;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.framework.avatar.resolver.AvatarIdResolver;
import com.zaltatro.framework.database.entity.FileFavKey;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 歌名&歌手
 */
public class SingerNamePart extends SongItemAction {

    /**
     * One loader serves every row this part binds; cover states are kept per song.
     */
    private PlayingCoverLoader coverHelper;
    /**
     * Holds the result of the most recent loadCover callback for any row, not a per-row value.
     */
    private boolean coverIsBitmap;// 封面是否为位图
    // Per-song cover state; onSongNameClick reads it.
    private final WeakHashMap<KGMusic, Boolean> coverBitmapStates = new WeakHashMap<>();

    /**
     * updateViews appends the album only when showDhFav is exactly 1. The cover loader is built
     * once here from the host fragment's context and reused for every row.
     */
    SingerNamePart(SongListDelegate host, HashMap<String, Integer> uiKitParams) {
        super(host);

        Integer showDh = uiKitParams.get("uikit_attribute_showsingeralbumname");
        showDhFav = showDh != null ? showDh : 0;

        coverHelper = new PlayingCoverLoader(host.getFragment().getContext());
    }

    @Override
    public void collectViews(View itemView, HashMap<Class, List<View>> uiKitViews) {
        // The cover goes at index 0 and the title layout at index 1, the order bindViews casts
        // them in; swapping them breaks those casts.
        final UIKitPlayingViewTextView title_num_layout = itemView.findViewById(R.id.dn3);
        final KGCornerImageView cover = itemView.findViewById(com.zaltatro.common.R.id.item_image);
        uiKitViews.put(getClass(), new ArrayList<View>() {{
            add(cover);
            add(title_num_layout);
        }});
    }

    @Override
    public void collectLazyViews(View itemView, HashMap<Class, List<View>> uiKitViews) {
        // dn3 is registered again here, this time as a plain TextView at index 0 with djh at index
        // 1, which matches updateViews. If both collect methods write to the same map, the later
        // put replaces the earlier list under this class key.
        final TextView song_title = itemView.findViewById(R.id.dn3);
        final TextView song_title_y = itemView.findViewById(R.id.djh);
        uiKitViews.put(getClass(), new ArrayList<View>() {{
            add(song_title);
            add(song_title_y);
        }});
    }

    @Override
    public void bindViews(List<View> viewsGroup, final KGMusic music, final int position) {

        KGCornerImageView cover = (KGCornerImageView) viewsGroup.get(0);
        UIKitPlayingViewTextView title_num_layout = (UIKitPlayingViewTextView) viewsGroup.get(1);

        // 封面
        bindCover(cover, music, position);

        // 歌名
        bindTitleAndClick(title_num_layout, music, position);
    }

    @Override
    public void updateViews(List<View> viewIcons, final KGMusic music, int position) {

        TextView song_title = (TextView) viewIcons.get(0);
        TextView song_title_y = (TextView) viewIcons.get(1);

        // 控制文字的颜色和透明
        boolean song_selected = new FileFavKey(music.getMixId(), music.getHash())
                .equals(host.getPlaybackMonitor().getCurPlayingMusicInfo());
        // The playing color is used only while the current song plays and this row's mixId/hash
        // key equals the current playing key.
        if (host.getPlaybackMonitor().isCurIsPlaying() && (song_selected)) {
            song_title.setTextColor(host.getDataProvider().headlineColor);
            song_title_y.setTextColor(host.getDataProvider().headlineColor);
        } else {
            song_title.setTextColor(host.getDataProvider().primaryColor);
            song_title_y.setTextColor(host.getDataProvider().secondaryColor);
        }
        // Dimmed to 0.3 when a paid, expired song is in neither the cloud nor the local cache, or
        // when the network is off and the song is not local or cached.
        boolean isExpire = MusicFeeUtils.needsPay(music.getFeeType()) && MusicFeeUtils.isExpired(music.getFeeType()) && !MusicCloudManager.getInstance().isInCloud(music) && !ScanUtil.isMusicLocalOrCached(music);
        boolean isDisabled = (!host.getDataProvider().isNetworkAvailable && !ScanUtil.isMusicLocalOrCached(music));
        // For example, being offline with a song that is neither local nor cached gives 0.3, while
        // a song that needs no payment, viewed online, gives 1.0.
        float alpha = (isDisabled || isExpire) ? 0.3f : 1.0f;
        song_title.setAlpha(alpha);
        song_title_y.setAlpha(alpha);

        // Spans from the item helper, keyed by mixId, override the plain text: entry 0 for the
        // title and entry 1 for the subtitle. Each falls back to the song's fields when the list
        // or the entry is null. A non-null list needs at least two entries.
        final List list = host.getItemHelper().getSpans(music.getMixId());
        song_title.setText(list != null && list.get(0) != null ? (CharSequence) list.get(0) : music.getSongName());
        if (showDhFav == 1) {
            // With mode 1, artist A and album B give "A - B"; an empty album gives just "A".
            String str2 = TextUtils.isEmpty(music.getAlbumName()) ? "" : " - " + music.getAlbumName();
            song_title_y.setText(list != null && list.get(1) != null ? (CharSequence) list.get(1) : music.getArtistName() + str2);
        } else {
            song_title_y.setText(list != null && list.get(1) != null ? (CharSequence) list.get(1) : music.getArtistName());
        }
    }

    private void bindCover(final KGCornerImageView cover, final KGMusic music, int position) {

        // The loader answers with either a resource id or a bitmap, and each callback records
        // which kind this song got. onSongNameClick opens the singer page only for songs recorded
        // as true.
        coverHelper.loadCover(music, new PlayingItemView() {
            @Override
            public void setPlayingCover(int resId) {
                coverIsBitmap = false;
                coverBitmapStates.put(music, false);
                cover.setImageResource(resId);
            }

            @Override
            public void setPlayingCover(Bitmap bitmap) {
                coverIsBitmap = true;
                coverBitmapStates.put(music, true);
                cover.setImageBitmap(bitmap);
            }
        }, position);

        // 封面点击事件
        cover.setOnClickListener(new View.OnClickListener() {
            private void handleClick(View v) {
                onSongNameClick(music);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {}
                handleClick(v);
            }
        });
    }

    private void bindTitleAndClick(UIKitPlayingViewTextView titleNumLayout, final KGMusic music, final int position) {

        titleNumLayout.setSongText(music.getSongName(), music.getArtistName());
        titleNumLayout.setTag(music);

        // 歌名 + 专辑歌手
        titleNumLayout.setOnNameClickListener(new PlayingTextCallback.NameClickListener() {
            @Override
            public void onTitleClick(View v) {
                SingerNamePart.this.onSongNameClick(music);
            }

            @Override
            public void onSubtitleClick(View v) {
                // A subtitle tap searches by song name with source 5, but only when there is a
                // network and EnvManager is online.
                if(!DisplayUtils.isNetworkConnected()){
                    host.getFragment().showToast(R.string.c2a);
                    return;
                }
                if (EnvManager.isOnline()) {
                    BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.SONG_LIST_SEARCH_CLICK)
                            .setSource(music.getExtra().getSourcePath() + "/展开歌曲"));
                    Bundle bundle = new Bundle();
                    bundle.putString("search_key", music.getSongName());
                    bundle.putInt("search_key_source", 5);
                    bundle.putBoolean("from_local_open_song_item", true);
                    host.getFragment().startFragment(SearchMainFragment.class, bundle);
                } else {
                    DisplayUtils.showOfflineDialog(KGCommonApplication.getContext());
                }
            }
        });

        // A tap on the rest of the text area toggles playback through the data provider instead of
        // navigating anywhere.
        titleNumLayout.setContentClickListener(new PlayingTextCallback.ContentClickListener() {
            @Override
            public void onContentClick(View v) {
                host.getDataProvider().togglePlayback();
            }
        });
    }

    private void onSongNameClick(KGMusic music) {
        final DelegateFragment fragment = host.getFragment();
        if (!DisplayUtils.isNetworkConnected()) {
            fragment.showToast(R.string.c2a);
            return;
        }

        if (EnvManager.isOnline()) {
            // A single artist whose cover loaded as a bitmap opens the singer page. An artist
            // string containing "、" opens a dialog. Everything else searches by artist name with
            // source 6, including a resource cover or no recorded state, since a missing map entry
            // fails Boolean.TRUE.equals.
            if (!music.getArtistName().contains("、") && Boolean.TRUE.equals(coverBitmapStates.get(music))) {
                BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.SONG_LIST_SINGER_CLICK)
                        .setSource(music.getExtra().getSourcePath() + "/展开歌曲")
                        .setSvar1("歌手页"));
                searchSingerAvatar(music);
            } else if (music.getArtistName().contains("、")) {
                BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.SONG_LIST_SINGER_CLICK)
                        .setSource(music.getExtra().getSourcePath() + "/展开歌曲")
                        .setSvar1("多歌手弹窗"));
                //多歌手
                ArrayList<MvUserEntity> mvUserEntities = new ArrayList<>();
                // For example, "A、B" becomes two selected entries named A and B. split keeps
                // leading empty segments and drops trailing ones.
                for (String str : music.getArtistName().split("、")) {
                    MvUserEntity mvUserEntity = new MvUserEntity();
                    mvUserEntity.setSelected(true);
                    mvUserEntity.setName(str);
                    mvUserEntities.add(mvUserEntity);
                }
                new SingerListDialog(fragment, mvUserEntities).show();
            } else {
                BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.SONG_LIST_SINGER_CLICK)
                        .setSource(music.getExtra().getSourcePath() + "/展开歌曲")
                        .setSvar1("搜索页"));
                //搜索
                Bundle bundle = new Bundle();
                bundle.putBoolean("from_local_open_song_item", true);
                bundle.putString("search_key", music.getArtistName());
                bundle.putInt("search_key_source", 6);
                fragment.startFragment(SearchMainFragment.class, bundle);
            }
        } else {
            DisplayUtils.showOfflineDialog(KGCommonApplication.getContext());
        }
    }

    private void searchSingerAvatar(final KGMusic music) {

        String artistName = music.getArtistName();
        final String hash = music.getHash();
        final long authorId = music.getAuthorId();
        final String displayName = music.getDisplayName();

        if (DebugLog.isDebug) {
            DebugLog.log("dev local hash:" + hash + "|artistName:" + artistName + "|displayName:" + displayName + "|authorId:" + authorId);
        }

        // Offline mode with a live network shows the offline dialog, and no network shows a
        // message; both return before any navigation.
        if (DisplayUtils.isOfflineMode(KGCommonApplication.getContext()) && DisplayUtils.isNetworkConnected()) {
            DisplayUtils.showOfflineDialog(KGCommonApplication.getContext());
            return;
        }
        if(!DisplayUtils.isNetworkConnected()){
            KGCommonApplication.showMsg(KGCommonApplication.getContext().getString(R.string.c2a));
            return;
        }

        final DelegateFragment currentFragment = host.getFragment();
        // 1.如果已经在歌手界面了，不应该出现覆盖界面
        if (currentFragment != null && currentFragment.getIdentifier() != null && artistName != null
                && currentFragment.getIdentifier().equals(artistName)
                && currentFragment instanceof SingerDetailFragment) {
            return;
        }

        if (currentFragment != null) {
            // A positive authorId on the song opens the page right away. Otherwise the id is
            // resolved from hash and display name on an io thread, and the result is cast to
            // Integer on the main thread before opening.
            if (authorId > 0) {
                openSingerDetail(artistName, authorId);
                return;
            }
            rx.Observable.just("").subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
                @Override
                public Object call(Object s) {
                    return AvatarIdResolver.resolveSingerId(hash, 0L, displayName);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
                @Override
                public void call(Object singerId) {
                    openSingerDetail(artistName, ((Integer) singerId).intValue());
                }
            });
        }
    }

    private void openSingerDetail(String artistName, long singerId) {
        final Bundle bundle = new Bundle();
        bundle.putString("singer_search", artistName);
        bundle.putParcelable("singer_info", null);
        // singer_id_search is set only for a positive id, so a resolved 0 opens the page by artist
        // name alone.
        if (singerId > 0) {
            bundle.putLong("singer_id_search", singerId);
        }
        // The identifier is written into the host fragment's own arguments, not the new bundle, so
        // those arguments must exist.
        host.getFragment().getArguments().putString("key_custom_identifier", "歌曲列表/歌曲信息/歌手");
        host.getFragment().startFragment(SingerDetailFragment.class, bundle);
    }
}
