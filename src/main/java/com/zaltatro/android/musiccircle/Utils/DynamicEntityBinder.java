/*
 * Fills recycled CircleDynamicViewHolder rows from DynamicEntity items and handles taps on them.
 * bindItem routes each item by moduleCode, and for "circledycmt" by dt, to a song layout or an
 * album/playlist layout; unrecognised items hide the row. Taps go through traceClick, which uses
 * the same routing to play the song, open a detail page or load and play a whole list, then sends
 * a DYNAMIC_MEDIA_CARD_CLICK trace. Binding and tracing read "tab_name" and "api_title" from the
 * fragment's arguments, so the fragment must carry them.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.comment.CommentMusicPlayer;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.musiccircle.FavoriteClickListener;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.fragment.DynamicDetailFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.CountersignManager;
import com.zaltatro.android.userCenter.newest.utils.UserCenterImageUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DynamicEntityBinder {
    /**
     * Used for the album and playlist covers; the song path loads its cover through
     * Glide.with(fragment) instead.
     */
    private com.bumptech.glide.RequestManager glideManager;
    private DelegateFragment fragment;

    /**
     * These values are copied into FavoriteClickListener on each song bind and into every click
     * trace.
     */
    private String foSource = null;
    private String fromPage = null;
    private String shareSource = null;
    /**
     * Called only from a song row's moreView, before traceClick. Album and playlist rows never
     * call it.
     */
    private View.OnClickListener externalClickListener = null;
    /**
     * Created on the first song bind and shared by all song rows. Its page, source and tab fields
     * are rewritten on every bind from this binder's fields.
     */
    private FavoriteClickListener favoriteListener;

    public DynamicEntityBinder(DelegateFragment f, com.bumptech.glide.RequestManager glideRequestManager) {
        this.fragment   = f;
        this.glideManager= glideRequestManager;
    }

    /**
     * The entry point for each row. An item with no moduleCode or an unknown one hides the whole
     * row, so a recycled holder does not keep stale content. "circledycmt" items are passed on to
     * bindByDt.
     */
    public void bindItem( CircleDynamicViewHolder holder, DynamicEntity dynamic) {
        if (dynamic == null || holder == null)
            return;

        if (TextUtils.isEmpty(dynamic.moduleCode)) {
            holder.rootView.setVisibility(View.GONE);
            return;
        }
        switch (dynamic.moduleCode) {
            case "94f1792ced1df89aa68a7939eaf2efca":
            case "ca53b96fe5a1d9c22d71c8f522ef7c4f": {
                bindSpecialItem(dynamic, holder, dynamic.moduleCode);
            }
            break;
            case "fc4be23b4e972707f36b8a828a93ba8a": {
                bindSongItem(dynamic, holder);
            }
            break;

            // 有dt字段 按dt区分item
            case "circledycmt":{
                bindByDt(holder, dynamic);
            }
            break;
            default: {
                holder.rootView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An empty or unknown dt hides the row. "2" and "4" both go to bindSpecialItem, which tells
     * them apart again by checking moduleCode together with dt.
     */
    private void bindByDt(CircleDynamicViewHolder holder, DynamicEntity item){
        if (item == null || holder == null) return;
        if (TextUtils.isEmpty(item.dt)){
            PlayerUtils.hideViews(new View[]{holder.rootView});
            return;
        }

        switch (item.dt){
            case "1": {// 歌曲item
                bindSongItem(item, holder);
            }
            break;
            case "2": // 歌单 dt=2
            case "4":{// 专辑 dt=4
                bindSpecialItem(item, holder, item.moduleCode);
            }
            break;
            default:{
                PlayerUtils.hideViews(new View[]{holder.rootView});
            }
        }
    }

    /**
     * The listener is read when the tap happens, not at bind time, so setting it after rows are
     * bound still takes effect.
     */
    public void setItemClickListener(View.OnClickListener listener) {
        this.externalClickListener = listener;
    }

    // 歌曲item
    private void  bindSongItem( final DynamicEntity dynamic, CircleDynamicViewHolder holder) {

        // Holders are reused across layouts, so the song path shows only the views it needs and
        // hides nameView. It also clears any root click handler left by an earlier album/playlist
        // bind.
        PlayerUtils.showViews(new View[]{holder.rootView, holder.moreView});
        PlayerUtils.hideViews(new View[]{holder.nameView});
        holder.rootView.setOnClickListener(null);

        holder.moreView.setTag(dynamic);
        // A tap here logs the click, calls the external listener, then calls traceClick with
        // noCheck false, which plays the song.
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Catching Throwable means an analytics failure cannot stop the tap from
                    // reaching the listener and traceClick.
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {}
                if (externalClickListener != null) externalClickListener.onClick(v);
                traceClick(dynamic, v, false);
            }
        });
        // A minimal KGMusic with name, mix id and hash, just enough for
        // comparePlaySongAndInputSong to tell whether this item is the current track. The first
        // drawable is used only when it is current and playback is running.
        KGMusic song = new KGMusic();
        song.setDisplayName(dynamic.special_child_name);
        song.setMixId(com.zaltatro.common.utils.NumberParser2.parseLong(dynamic.mixid));
        song.setHashValue(dynamic.hash);
        boolean isPlayedSong = PlaybackServiceUtil.comparePlaySongAndInputSong(song);
        int playDrawableId;
        if (isPlayedSong && PlaybackServiceUtil.isPlaying()) {
            playDrawableId = R.drawable.e0e;
        } else {
            playDrawableId = R.drawable.e0f;
        }

        if (TextUtils.isEmpty(dynamic.special_child_name)) {
            holder.moreText.setText(KGApplication.getContext().getString(com.zaltatro.common.R.string.comment_list_banner_song_removed));
        } else {
            holder.moreText.setText(dynamic.special_child_name);
        }

        // moreText carries the song name while titleText is hidden; an empty name shows the
        // removed-song string.
        PlayerUtils.showViews(new View[]{holder.moreText});
        PlayerUtils.hideViews(new View[]{holder.titleText});

        if (TextUtils.isEmpty(dynamic.special_child_name)) {
            holder.moreText.setText(KGApplication.getContext().getString(com.zaltatro.common.R.string.comment_list_banner_song_removed));
        } else {
            holder.moreText.setText(dynamic.special_child_name);
        }

        // The {size} token in the cover URL is replaced with 150, e.g. ".../{size}/a.jpg" becomes
        // ".../150/a.jpg". Without a cover the placeholder is set directly, so a recycled image is
        // not left behind.
        if (!TextUtils.isEmpty(dynamic.cover)) {
            String coverUrl = dynamic.cover.replace("{size}", "150");
            com.bumptech.glide.Glide.with(fragment).load(coverUrl).placeholder(R.drawable.f3c)
                    .into(holder.iconImage);
        } else {
            holder.iconImage.setImageResource(R.drawable.f3c);
        }

        holder.coverImage.setImageResource(playDrawableId);
        // Writes a source of the form 我的动态-<tab_name> onto the entity's music object.
        // dynamic.music must be non-null here, and the favourite lookup below reads its hash as
        // well.
        dynamic.music.setSource("我的动态" + "-" + fragment.getArguments().getString("tab_name"));
        // The favourite button is shown only on the row of the currently loaded track.
        if (isPlayedSong) {
            holder.playImage.setVisibility(View.VISIBLE);
        } else {
            holder.playImage.setVisibility(View.GONE);
        }
        
        // Holding the view weakly means a pending lookup does not keep it alive. The subscriber
        // compares the view's tag by identity with this entity, so a result is dropped if the
        // holder has been rebound to another item.
        final WeakReference<ScaleAnimatorImageView> reference = new WeakReference<ScaleAnimatorImageView>(holder.playImage);
        // 后台查询收藏状态，主线程刷新收藏按钮
        rx.Observable.just(dynamic).subscribeOn(Schedulers.io()).map(new rx.functions.Func1<DynamicEntity, boolean[]>() {
            @Override
            public boolean[] call(DynamicEntity item) {
                // checkInPlaylist runs on an io thread; only index 1 of its result sets the
                // favourite state, on the main thread.
                return DynamicActionUtils.checkInPlaylist(item.music.getHashValue(), NumberParser2.parseLong(item.mixid));
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<boolean[]>() {
            @Override
            public void call(boolean[] favState) {
                ScaleAnimatorImageView view = reference.get();
                if (view != null && view.getTag() == dynamic) {
                    view.setHasFav(favState[1]);
                    view.invalidate();
                }

            }
        });
        holder.playImage.setTag(dynamic);

        if (favoriteListener == null) {
            favoriteListener = new FavoriteClickListener(fragment.getContext(), getClass().getSimpleName());
        }
        // These fields are reapplied on every bind because one listener serves all rows; ivar3 is
        // fixed to 个人中心 and svar3 is the tab name.
        favoriteListener.setPageTag(fromPage);
        favoriteListener.setFoName(foSource);
        favoriteListener.setFallbackCircleId(shareSource);
        favoriteListener.setIvar3Value("个人中心");
        favoriteListener.setSvar3Text(fragment.getArguments().getString("tab_name"));
        holder.playImage.setClickListener(favoriteListener);

    }

    // 专辑/歌单item
    private void bindSpecialItem(final DynamicEntity dynamic,
                                 final CircleDynamicViewHolder holder,
                                 String moduleCode) {
        // Shows the name area and hides contentView and moreView. moreView's handler is dropped so
        // a former song row does not keep its tap action. The whole row becomes the tap target and
        // calls traceClick with noCheck false, which opens the detail page.
        PlayerUtils.showViews(new View[]{holder.rootView, holder.nameView});
        PlayerUtils.hideViews(holder.contentView, holder.moreView);

        holder.moreView.setOnClickListener(null);
        holder.rootView.setTag(dynamic);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {}

                traceClick(dynamic, v, false);
            }
        });
        String typeName = "";
        String typeResource = "";
        // This branch takes the code traceClick treats as an album, or circledycmt with dt "4". It
        // anchors actionView right of one view, shows followView and hides the follow text, time
        // and badge. The playlist branch anchors to a different view and shows the badge only when
        // isPayBlockTplEnabled accepts the special tag. Any other code leaves typeName and
        // typeResource empty and the layout unchanged.
        if ("94f1792ced1df89aa68a7939eaf2efca".equals(moduleCode) || ("circledycmt".equalsIgnoreCase(moduleCode) && "4".equalsIgnoreCase(dynamic.dt))) {
            typeResource = KGApplication.getContext().getString(com.zaltatro.common.R.string.comment_list_banner_album_removed);
            RelativeLayout.LayoutParams childBlockLayoutParams = (RelativeLayout.LayoutParams) holder.actionView.getLayoutParams();
            childBlockLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.ikr);
            holder.actionView.setLayoutParams(childBlockLayoutParams);
            PlayerUtils.hideViews(new View[]{holder.followText, holder.timeView, holder.badgeImage});
            PlayerUtils.showViews(new View[]{holder.followView});
            typeName = "专辑";
        } else if ("ca53b96fe5a1d9c22d71c8f522ef7c4f".equals(moduleCode) || ("circledycmt".equalsIgnoreCase(moduleCode) && "2".equalsIgnoreCase(dynamic.dt))) {
            typeResource = KGApplication.getContext().getString(com.zaltatro.common.R.string.comment_list_banner_special_removed);
            RelativeLayout.LayoutParams childBlockLayoutParams = (RelativeLayout.LayoutParams) holder.actionView.getLayoutParams();
            childBlockLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.ikq);
            holder.actionView.setLayoutParams(childBlockLayoutParams);
            if (MusicFeeUtils.isPayBlockTplEnabled(dynamic.getSpecial_tag())) {
                PlayerUtils.showViews(new View[]{holder.badgeImage});
            } else {
                PlayerUtils.hideViews(new View[]{holder.badgeImage});
            }
            PlayerUtils.hideViews(new View[]{holder.followText, holder.followView, holder.timeView});
            if (MusicFeeUtils.isPayBlockTplEnabled(dynamic.getSpecial_tag())) {
                PlayerUtils.showViews(new View[]{holder.badgeImage});
            } else {
                PlayerUtils.hideViews(new View[]{holder.badgeImage});
            }
            typeName = "歌单";
        }

        // With a name, the helper, if present, builds text from the name, typeName and the
        // "album_tag" key. Without a name the type's removed-item string is shown, which is empty
        // for an unmatched code.
        if (!TextUtils.isEmpty(dynamic.special_child_name)) {
            if (holder.userCenterHelper != null) {
                holder.levelText.setText(holder.userCenterHelper.buildTagText(dynamic.special_child_name, typeName, "album_tag"));
            } else {
                holder.levelText.setText(dynamic.special_child_name);
            }
        } else {
            holder.levelText.setText(typeResource);
        }

        // imgUrl stays empty without a cover, and that empty string is still passed to the Glide
        // load and to loadBlurredCover, which fills genderImage.
        String imgUrl = "";
        if (!TextUtils.isEmpty(dynamic.cover)) {
            imgUrl = dynamic.cover.replace("{size}", "150");
        }

        glideManager.load(imgUrl).placeholder(R.drawable.chp)
                .into(holder.vipImage);
        UserCenterImageUtils.loadBlurredCover(glideManager, imgUrl, R.drawable.abc, holder.genderImage);
    }


    // 点击后打开对应内容或播放，并上报统计
    public void traceClick(DynamicEntity mSong, View v, boolean noCheck) {
        // Nothing happens when checkAvailable rejects the context, and there is neither an action
        // nor a trace when special_child_name is empty. noCheck true loads and plays tracks
        // instead of opening pages. The string returned by the chosen action becomes the trace's
        // sty; an unmatched code leaves sty empty but still sends the trace.
        if (!MusicStoreUtils.checkAvailable(fragment.getContext())) return;

        if (mSong.moduleCode != null && !TextUtils.isEmpty(mSong.special_child_name)) {
            String sty = "";
            switch (mSong.moduleCode) {
                //歌单类型
                case "ca53b96fe5a1d9c22d71c8f522ef7c4f": {
                    sty = openSpecialList(mSong, noCheck);
                }
                break;
                //专辑类型
                case "94f1792ced1df89aa68a7939eaf2efca": {
                    sty = openAlbum(mSong, noCheck);
                }
                break;
                // 歌曲
                case "fc4be23b4e972707f36b8a828a93ba8a": {
                    sty = playSong(mSong, v, noCheck);
                }
                break;
                case "circledycmt": {
                    switch (mSong.dt){
                        case "1": {
                            sty = playSong(mSong, v, noCheck);
                        }
                        break;
                        case "2": {  // 歌单
                            sty = openSpecialList(mSong, noCheck);
                        }
                        break;
                        case "4":  {  // 专辑
                            sty = openAlbum(mSong, noCheck);
                        }
                        break;
                        default:
                            break;
                    }
                }
                    break;
            }
            // The trace mixes fragment arguments, the entity's BI data and this binder's fields.
            // absSvar5 carries the circle id only when the entity has a circle.
            EasyTraceTask traceTask = new EasyTraceTask(EasyTraceEvent.DYNAMIC_MEDIA_CARD_CLICK);
            traceTask.setSty(sty);
            traceTask.setFt(fromPage + "-媒体");
            traceTask.setSvar1(fragment.getArguments().getString("api_title"));
            traceTask.setSvar2(mSong.buildFormatedBIData());
            traceTask.setAbsSvar3(fragment.getArguments().getString("tab_name"));
            traceTask.setFo(foSource);
            if(mSong.circle != null) {
                traceTask.setAbsSvar5(mSong.circle.getId() + "");            // 圈子id
            }
            traceTask.setIvar3("个人中心");

            BackgroundServiceUtil.trace(traceTask);

        }
    }

    // 打开歌单，或直接播放歌单内歌曲
    private String openSpecialList(DynamicEntity mSong, boolean noCheck) {

        // When StringUtils.isNumeric accepts the child id it becomes global_songlist_id: "12345"
        // gives id 12345 with gid null. Otherwise it becomes gid and the id stays 0.
        // songItemContent, when non-empty, is parsed into list_user_id.
        if (noCheck) {
            long global_songlist_id = 0;
            String gid = null;
            long list_user_id = 0;

            //做向下兼容处理 specialid 为int 而getSpecialChildId为str，兼容后都是string代下去
            if (StringUtils.isNumeric(mSong.getSpecialChildId())) {
                global_songlist_id = NumberParser2.parseLong(mSong.getSpecialChildId());
            } else {
                gid = mSong.getSpecialChildId();
            }
            list_user_id = TextUtils.isEmpty(mSong.songItemContent) ? 0L : Long.parseLong(mSong.songItemContent);

            // The fragment is held weakly, and the callback checks that it is still alive before
            // playing. Tracks are copied into an array, each non-null one is tagged /我的动态/歌单, and
            // playback starts at index 0. A null or empty list plays nothing.
            WeakReference<DelegateFragment> fragReference = new WeakReference<>(fragment);
            CountersignManager.getInstance().loadSongs(fragment.getContext(), global_songlist_id, gid, System.currentTimeMillis() + "", 0,
                    "/我的动态/歌单", list_user_id, new CountersignManager.SongListCallback() {
                        @Override
                        public void onSongsLoaded(String channelId, ArrayList<KGMusic> playlist) {
                            DelegateFragment frag = fragReference.get();
                            if (frag == null || !frag.isAlive()) return;

                            if (playlist != null) {
                                int size = playlist.size();
                                if (size > 0) {
                                    KGMusic[] lists = new KGMusic[size];

                                    for (int i = 0; i < size; i++) {
                                        lists[i] = playlist.get(i);
                                        if (lists[i] != null) {
                                            lists[i].setSource("/我的动态/歌单");
                                        }
                                    }
                                    Initiator mInitiator = Initiator.create(frag.getContext().getFaceKey());
                                    PlaybackServiceUtil.playAll(
                                    KGApplication.getContext(), lists, 0, 0L, mInitiator, frag.getContext().getMusicFeesDelegate());
                                }
                            }

                        }
                    });

        } else {
            // A numeric id goes into the bundle as the int specialid, otherwise as
            // global_collection_id. If parsing list_user_id throws, the page still opens without
            // that key.
            Bundle bundle = new Bundle();
            //做向下兼容处理 specialid 为int 而getSpecialChildId为str，兼容后都是string代下去
            if (StringUtils.isNumeric(mSong.getSpecialChildId())) {
                int specialid = NumberParser2.parseInt(mSong.getSpecialChildId());
                bundle.putInt("specialid", specialid);
            } else {
                bundle.putString("global_collection_id", mSong.getSpecialChildId());
            }
            bundle.putInt("source_type", 3);
            bundle.putInt("list_type", 2);
            try {
                long list_user_id = NumberParser2.parseLong(mSong.songItemContent);
                bundle.putLong("list_user_id", list_user_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            fragment.startFragment(SpecialDetailFragment.class, bundle);
        }
        // The same label is returned on both paths, so the trace type does not depend on noCheck.
        return "歌单";
    }

    private String openAlbum(DynamicEntity mSong, boolean noCheck) {

        // Both paths do nothing when albumId is 0 or less, but still return 专辑, so the click is
        // still traced.
        long albumId = mSong.getAlbumId();
        if (noCheck) {
            // 通过口令来查询专辑
            final WeakReference<DelegateFragment> fragReference = new WeakReference<>(fragment);
            if (albumId > 0) {
                CountersignManager.getInstance().loadSongs(fragment.getContext(), albumId, null, System.currentTimeMillis() + "", 1,
                        "/我的动态/专辑",
                        TextUtils.isEmpty(mSong.songItemContent) ? 0 : Long.parseLong(mSong.songItemContent), new CountersignManager.SongListCallback() {
                            @Override
                            public void onSongsLoaded(String channelId, ArrayList<KGMusic> playlist) {
                                DelegateFragment frag = fragReference.get();
                                if (frag == null || !frag.isAlive()) return;
                                if (playlist != null) {
                                    int size = playlist.size();
                                    if (size > 0) {
                                        KGMusic[] lists = new KGMusic[size];
                                        for (int i = 0; i < size; i++) {
                                            lists[i] = playlist.get(i);
                                            if (lists[i] != null) {
                                                lists[i].setSource("/我的动态/专辑");
                                            }
                                        }
                                        Initiator mInitiator = Initiator.create(frag.getContext().getFaceKey());
                                        PlaybackServiceUtil.playAll(
                                        KGApplication.getContext(), lists, 0, 0L, mInitiator, frag.getContext().getMusicFeesDelegate());
                                    }
                                }
                            }
                        });
            }
        } else {
            if (albumId > 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("albumid", (int) albumId);
                bundle.putString("imageurl", mSong.cover);
                fragment.startFragment(AlbumDetailFragment.class, bundle);
            }
        }
        return "专辑";
    }

    /**
     * forShare is traceClick's noCheck. On a normal tap inside DynamicDetailFragment the player
     * screen is shown first, and if this song is already current and playing nothing else happens.
     * Every other case starts it through playCommentMusic. The local KGMusic is used only for that
     * comparison.
     */
    private String playSong(DynamicEntity dynamic, View v, boolean forShare) {
        KGMusic song = new KGMusic();
        song.setDisplayName(dynamic.special_child_name);
        song.setMixId(com.zaltatro.common.utils.NumberParser2.parseLong(dynamic.mixid));
        song.setHashValue(dynamic.hash);
        song.setSource("/我的动态");
        if (!forShare && fragment instanceof DynamicDetailFragment) {
            fragment.showPlayerFragment(true);
            if (PlaybackServiceUtil.comparePlaySongAndInputSong(song) && PlaybackServiceUtil.isPlaying()) {
                return "音频";
            }
        }
        CommentMusicPlayer.playCommentMusic(fragment, dynamic, false, true);
        return  "音频";
    }
}
