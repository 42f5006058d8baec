/*
 * Binds the media strip of a feed item (a song, an album or a playlist) into a DynamicViewHolder,
 * and turns taps on it into playback, navigation and a click trace. bindItem picks a path from the
 * entity's module code, or from its data type for the "circledycmt" code. It then passes the
 * holder's views to bindSongInfo and bindActionButton for songs, or to bindSourceLabel for the
 * other two kinds. Taps on the strip or the cover reach traceClick, which makes the same choice
 * again to pick handleSong, handleAlbum or handleSpecial and then sends a trace event. The chained
 * setters fill binder-wide fields that feed the favourite listener and the trace. The host
 * fragment must carry arguments, since tab and title values are read from them on both paths. Song
 * names are split and favourite state is looked up off the main thread, and the results are
 * applied only while the target views still carry the same entity as their tag.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.player.comment.CommentMusicPlayer;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.musiccircle.FavoriteClickListener;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.fragment.DynamicDetailFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.share.countersign.CountersignManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.service.ipc.core.util.SongNameParser;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * 动态列表项中媒体区域(歌曲/专辑/歌单)的绑定与点击处理
 */
public class DynamicItemBinder {

    /**
     * One favourite listener, built on the first bind that shows the side box and then reused for
     * every later item. bindActionButton rewrites its page, source and tab values on each such
     * bind, so it holds the values of the item bound last.
     */
    private FavoriteClickListener clickTracker;

    /**
     * Lets the host take over a song tap first: handleSong passes it the tapped DynamicEntity and
     * view, and skips its own playback only when this returns true.
     */
    public interface CommentActionListener {
        boolean onSongAction(CommentEntity dynamicEntity, View clickView);
    }

    /**
     * Optional; when it is null, handleSong always plays the song itself.
     */
    private CommentActionListener clickListener;
    private DelegateFragment fragment;

    private boolean fromComment = false;

    /**
     * When true, bindActionButton shows the favourite side box for any song entity that carries a
     * music object, not only the song loaded in the player.
     */
    private boolean playable = false;

    private boolean showDivider = false;

    /**
     * Page and source values copied into the favourite listener and the click trace. The trace's
     * ft field is sourceName joined to a fixed media suffix, so a null name appears there as the
     * text "null".
     */
    private String fromPage = null;
    private String sourceName = null;
    private String sourceId = null;

    public DynamicItemBinder(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Set by bindSourceLabel to 1 for an album label and 2 for a playlist label; other paths leave
     * it as it was.
     */
    private int bannerType=0;

    public DynamicItemBinder setFromComment(boolean fromComment) {
        this.fromComment = fromComment;
        return this;
    }

    public DynamicItemBinder setFromPage(String fromPage) {
        this.fromPage = fromPage;
        return this;
    }

    public DynamicItemBinder setSourceName(String sourceName) {
        this.sourceName = sourceName;
        return this;
    }

    /**
     * Unlike the other setters this returns nothing, so it can't be chained; the value becomes the
     * favourite listener's fallback circle id.
     */
    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public DynamicItemBinder setPlayable(boolean playable) {
        this.playable = playable;
        return this;
    }

    public DynamicItemBinder setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
        return this;
    }

    /**
     * 给Item里面的东西绑定数据
     */
    public void bindItem(DynamicViewHolder holder, final DynamicEntity entity) {
        // Null input leaves the holder's views exactly as a previous bind left them.
        if (entity == null || holder == null) {
            return;
        }
        // An entity with no module code hides the header and media box, so a reused holder shows
        // nothing from its last item.
        if (TextUtils.isEmpty(entity.moduleCode)) {
            holder.headerLayout.setVisibility(View.GONE);
            holder.mediaBox.setVisibility(View.GONE);
            return;
        }

        holder.animatedImage.setInterval(100L);
        holder.animatedImage.setClickableInterval(100L);

        // Both tags point at the entity so async callbacks can check that the views still belong
        // to it; bindSongInfo compares nameText's tag before writing the split name parts.
        holder.mediaBox.setTag(entity);
        holder.nameText.setTag(entity);

        // Taps on the media box run traceClick with isAlbumCover false. For songs this may open
        // the player; for albums and playlists it opens their detail screen.
        holder.mediaBox.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                traceClick(entity, v,false);
            }

            @Override
            public void onClick(View v) {
                // Data collection runs first and any Throwable from it is swallowed, so the tap is
                // still handled if collection fails.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // 数据采集异常不影响点击处理
                }
                handleClick(v);
            }
        });

        // Taps on the cover pass isAlbumCover true, which plays an album or playlist at once
        // instead of opening it.
        holder.albumCover.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                traceClick(entity, v,true);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // 数据采集异常不影响点击处理
                }
                handleClick(v);
            }
        });

        // These are reset before the switch because holders are reused: the side box starts hidden
        // and only bindActionButton shows it again.
        holder.headerLayout.setVisibility(View.VISIBLE);
        holder.mediaBox.setVisibility(View.VISIBLE);
        holder.sideMediaBox.setVisibility(View.GONE);


        // The first code takes the song path, and the next two go to bindSourceLabel, which maps
        // them to the album and playlist labels. "circledycmt" defers to the data type, and any
        // other code hides the strip.
        switch (entity.moduleCode) {
            case "fc4be23b4e972707f36b8a828a93ba8a":
                // bindSongInfo must run first, because its result (whether this song is the one
                // loaded in the player) decides whether bindActionButton shows the favourite box.
                bindActionButton(holder, entity, bindSongInfo(entity, holder.bottomDivider, holder.closeIcon, holder.playButton, holder.nameText, holder.timeText, holder.titleText));
                break;
            case "94f1792ced1df89aa68a7939eaf2efca":
            case "ca53b96fe5a1d9c22d71c8f522ef7c4f":
                bindSourceLabel(entity, holder.bottomDivider, holder.closeIcon, holder.playButton, holder.nameText, holder.timeText, holder.titleText, entity.moduleCode);
                break;
            case "circledycmt":
                bindByDataType(holder, entity);
                break;
            default:
                holder.headerLayout.setVisibility(View.GONE);
                holder.mediaBox.setVisibility(View.GONE);
                break;
        }

        // The cover is bound even when the switch hid the strip. A cover template holding "{size}"
        // is requested with 150 in its place; an empty cover gets the placeholder directly.
        if (!TextUtils.isEmpty(entity.cover)) {
            String coverUrl = entity.cover.replace("{size}", "150");
            com.bumptech.glide.Glide.with(fragment).load(coverUrl)
                    .placeholder(com.zaltatro.android.remix.R.drawable.f3c).into(holder.albumCover);
        } else {
            holder.albumCover.setImageResource(com.zaltatro.android.remix.R.drawable.f3c);
        }
    }

    /**
     * 按数据类型(dt)绑定
     */
    private void bindByDataType(DynamicViewHolder holder, DynamicEntity data) {
        if (data == null || holder == null) {
            return;
        }

        // A "circledycmt" entity with no data type hides the strip, as an unknown module code
        // does.
        if (TextUtils.isEmpty(data.dt)) {
            holder.headerLayout.setVisibility(View.GONE);
            holder.mediaBox.setVisibility(View.GONE);
            return;
        }
        // dt "1" goes down the song path, while "2" and "4" go to bindSourceLabel. That method
        // reads the "circledycmt" module code together with dt and chooses playlist for "2" and
        // album for "4".
        switch (data.dt) {
            case "1":
                bindActionButton(holder, data, bindSongInfo(data, holder.bottomDivider, holder.closeIcon, holder.playButton, holder.nameText, holder.timeText, holder.titleText));
                break;
            case "2":
            case "4":
                bindSourceLabel(data, holder.bottomDivider, holder.closeIcon, holder.playButton, holder.nameText, holder.timeText, holder.titleText, data.moduleCode);
                break;
            default:
                holder.headerLayout.setVisibility(View.GONE);
                holder.mediaBox.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Returns true only when PlaybackServiceUtil reports that the player's current song matches a
     * KGMusic built from this entity's name, mix id and hash. The play icon uses drawable e0e only
     * when that song is also playing, and e0f otherwise.
     */
    private boolean bindSongInfo(final DynamicEntity song, View bottomDivider, ImageView closeIcon, ImageView playButton, TextView nameText, TextView timeText, TextView titleText) {
        boolean canSongBePlayed;
        int playIcon;
        final KGMusic kgmusic = new KGMusic();
        kgmusic.setDisplayName(song.special_child_name);
        kgmusic.setMixId(NumberParser2.parseLong(song.mixid));
        kgmusic.setHash(song.hash);

        // Weak references keep the pending name split from holding the views alive once the list
        // is gone.
        final WeakReference<TextView> timeTextReference = new WeakReference<TextView>(timeText);
        final WeakReference<TextView> titleTextReference = new WeakReference<TextView>(titleText);
        final WeakReference<TextView> nameTextReference = new WeakReference<TextView>(nameText);
        if (PlaybackServiceUtil.comparePlaySongAndInputSong(kgmusic)) {
            canSongBePlayed = true;
            if (PlaybackServiceUtil.isPlaying()) {
                playIcon = com.zaltatro.android.remix.R.drawable.e0e;
            } else {
                playIcon = com.zaltatro.android.remix.R.drawable.e0f;
            }
        } else {
            canSongBePlayed = false;
            playIcon = com.zaltatro.android.remix.R.drawable.e0f;
        }

        // With no name, the song is shown as removed in the title line and the two-part layout is
        // hidden.
        if (TextUtils.isEmpty(song.special_child_name)) {
            timeText.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(KGApplication.getContext().getString(com.zaltatro.common.R.string.comment_list_banner_song_removed));
        } else {
            final String songName = song.special_child_name;
            // The split runs on an IO thread and the result is applied on the main thread; until
            // then the views keep whatever text they had.
            Observable.just(song.special_child_name)
                    .observeOn(Schedulers.io())
                    .map(new Func1<String, List<String>>() {
                        @Override
                        public List<String> call(String s) {
                            String[] nameParts = SongNameParser.parse(s);
                            // Names the parser can't split into at least two parts yield null, so
                            // the views keep their current state.
                            if (nameParts == null || nameParts.length < 2) {
                                return null;
                            }
                            // The result is the first two parts followed by the original name:
                            // parts P and Q give [P, Q, name], and any parts after the second are
                            // dropped.
                            List<String> result = new ArrayList<String>();
                            for (int i = 0; i < 2; i++) {
                                result.add(nameParts[i]);
                            }
                            result.add(s);
                            return result;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<String>>() {
                        @Override
                        public void call(List<String> strings) {
                            if (strings == null || strings.size() < 3) {
                                return;
                            }
                            // The original name travels with the parts so the callback can match
                            // it against the name captured at bind time.
                            if (!TextUtils.equals(songName, strings.get(2))) {
                                return;
                            }
                            TextView timeText = timeTextReference.get();
                            if (timeText == null) {
                                return;
                            }
                            TextView nameText = nameTextReference.get();
                            // The tag check drops the result when the holder was rebound to
                            // another entity while the split ran, so a reused row never gets
                            // another song's parts.
                            if (nameText == null || nameText.getTag() != song) {
                                return;
                            }
                            TextView titleText = titleTextReference.get();
                            if (titleText == null) {
                                return;
                            }

                            // Part 0 goes to timeText and part 1 to nameText, and together they
                            // replace the single title line.
                            timeText.setText(strings.get(0));
                            nameText.setText(strings.get(1));
                            titleText.setVisibility(View.GONE);
                            timeText.setVisibility(View.VISIBLE);
                            nameText.setVisibility(View.VISIBLE);
                            nameText.setSingleLine();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            DebugLog.e(throwable);
                        }
                    });
        }

        // These run at once, before the async name split returns.
        playButton.setImageResource(playIcon);
        playButton.setVisibility(View.VISIBLE);
        closeIcon.setVisibility(View.GONE);
        bottomDivider.setVisibility(View.VISIBLE);
        return canSongBePlayed;
    }

    /**
     * The favourite side box needs a music object, and appears when playable is set, or when this
     * song is loaded in the player and has a name. Without the box, the media box gets 6 dp right
     * corners; with it, those corners are square so the box joins the side box.
     */
    private void bindActionButton(DynamicViewHolder holder, final DynamicEntity data, boolean canSongBePlayed){
        if (data.music == null || (!playable && !(canSongBePlayed && (data.music != null) && !TextUtils.isEmpty(data.special_child_name)))) {
            holder.sideMediaBox.setVisibility(View.GONE);
            holder.mediaBox.setRadiusTopRight(DisplayUtils.dpToPx(6.0F));
            holder.mediaBox.setRadiusBottomRight(DisplayUtils.dpToPx(6.0F));
        } else {
            holder.mediaBox.setRadiusTopRight(0.0F);
            holder.mediaBox.setRadiusBottomRight(0.0F);
            // The music's source is a fixed page label joined with the fragment's tab_name
            // argument, so getArguments() must not be null here.
            data.music.setSource("我的动态-"+fragment.getArguments().getString("tab_name"));

            final WeakReference<ScaleAnimatorImageView> animatedImageRef = new WeakReference<>(holder.animatedImage);

            // The playlist lookup runs on an IO thread. Its result is posted to the main thread
            // after this bind returns, by which time the image's tag has been set below.
            Observable.just(data)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<DynamicEntity, boolean[]>() {
                        @Override
                        public boolean[] call(DynamicEntity data) {
                            return DynamicActionUtils
                                    .checkInPlaylist(data.music.getHash(), NumberParser2.parseLong(data.mixid));
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<boolean[]>() {
                        @Override
                        public void call(boolean[] result) {
                            ScaleAnimatorImageView img = animatedImageRef.get();
                            // Only the second flag of the lookup result is used, as the favourite
                            // state, and only while the image still carries this entity as its
                            // tag.
                            if (img != null && img.getTag() == data) {
                                img.setHasFav(result[1]);
                                img.invalidate();
                            }
                        }
                    });

            holder.sideMediaBox.setVisibility(View.VISIBLE);
            holder.animatedImage.setTag(data);

            // Built once with the fragment's context and this class's simple name, then
            // reconfigured on every bind that shows the box.
            if (clickTracker == null) {
                clickTracker = new FavoriteClickListener(fragment.getContext(), getClass().getSimpleName());
            }
            clickTracker.setPageTag(sourceName);
            clickTracker.setFoName(fromPage);
            clickTracker.setFallbackCircleId(sourceId);
            // ivar3 gets one of two fixed page labels, chosen by whether MusicCircleHelper reports
            // a page other than the user centre.
            clickTracker.setIvar3Value(MusicCircleHelper.isNotUserCenterPage(fragment)?"我的动态":"个人中心");
            clickTracker.setSvar3Text(fragment.getArguments().getString("tab_name"));
            holder.animatedImage.setClickListener(clickTracker);
        }
        holder.mediaBox.invalidate();
    }

    /**
     * Chooses album or playlist wording from the module code, or for "circledycmt" from dt ("4"
     * album, "2" playlist, both compared ignoring case), then fills the name line. Any other
     * combination gets empty labels and leaves the close icon as it was.
     */
    private void bindSourceLabel(DynamicEntity data, View bottomDivider, ImageView closeIcon, ImageView playButton, TextView nameText, TextView timeText, TextView titleText, String temporaryModuleCode) {
        String sourceName;
        String sourceType;
        if ("94f1792ced1df89aa68a7939eaf2efca".equals(temporaryModuleCode)||("circledycmt".equalsIgnoreCase(temporaryModuleCode)&&"4".equalsIgnoreCase(data.dt))) {
            sourceType = "专辑: ";
            sourceName = KGApplication.getContext().getString(com.zaltatro.common.R.string.comment_list_banner_album_removed);
            // The close icon is shown for album labels and hidden for playlists.
            closeIcon.setVisibility(View.VISIBLE);
            bannerType=1;
        } else if ("ca53b96fe5a1d9c22d71c8f522ef7c4f".equals(temporaryModuleCode)||("circledycmt".equalsIgnoreCase(temporaryModuleCode)&&"2".equalsIgnoreCase(data.dt))) {
            sourceType = "歌单: ";
            sourceName = KGApplication.getContext().getString(com.zaltatro.common.R.string.comment_list_banner_special_removed);
            closeIcon.setVisibility(View.GONE);
            bannerType=2;
        } else {
            sourceName = "";
            sourceType = "";
        }
        // With no name, the removed-item string for the chosen kind takes the title line; a
        // playlist entity with an empty name, for example, shows the playlist-removed text.
        if (TextUtils.isEmpty(data.special_child_name)) {
            nameText.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(sourceName);
            timeText.setVisibility(View.GONE);
        } else {
            nameText.setText(sourceType + data.special_child_name);
            nameText.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            if (!TextUtils.isEmpty("")) {
                nameText.setSingleLine();
                timeText.setText("");
                timeText.setVisibility(View.VISIBLE);
            } else {
                // The name may wrap to two lines with a 1.4 line-spacing multiplier, and the time
                // line is hidden.
                nameText.setSingleLine(false);
                nameText.setMaxLines(2);
                nameText.setLineSpacing(1f, 1.4f);
                timeText.setVisibility(View.GONE);
            }
        }

        // The play button always shows drawable e0f here, since albums and playlists are not
        // checked against the player.
        playButton.setVisibility(View.VISIBLE);
        playButton.setImageResource(com.zaltatro.android.remix.R.drawable.e0f);
        bottomDivider.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when MusicStoreUtils rejects the context, and sends no trace when the module
     * code is null or the entity has no name. Otherwise the module code, or for "circledycmt" the
     * dt, selects a handler, and the label that handler returns becomes the trace's sty.
     */
    public void traceClick(DynamicEntity dynamicEntity, View v, boolean isAlbumCover) {
        if (!MusicStoreUtils.checkAvailable(fragment.getContext())) {
            return;
        }

        String sty = "";
        if (dynamicEntity.moduleCode != null&&!TextUtils.isEmpty(dynamicEntity.special_child_name)) {

            int type;

            // Maps the module code to the same choices bindItem makes: 0 song, 1 album, 2
            // playlist, and 3 defers to dt.
            switch (dynamicEntity.moduleCode) {
                case "fc4be23b4e972707f36b8a828a93ba8a":
                    type = 0;
                    break;
                case "94f1792ced1df89aa68a7939eaf2efca":
                    type = 1;
                    break;
                case "circledycmt":
                    type = 3;
                    break;
                case "ca53b96fe5a1d9c22d71c8f522ef7c4f":
                    type = 2;
                    break;
                default:
                    type = -1;
                    break;
            }
            switch (type) {
                case 0:
                    sty = handleSong(dynamicEntity, v,isAlbumCover);
                    break;
                case 1:
                    sty =  handleAlbum(dynamicEntity,isAlbumCover);
                    break;
                case 2:
                    sty =  handleSpecial(dynamicEntity,isAlbumCover);
                    break;
                case 3:
                    int songType;
                    // For example, "circledycmt" with dt "2" maps to songType 1 and handleSpecial,
                    // so sty becomes the playlist label. An unknown dt leaves sty empty, but the
                    // trace is still sent.
                    switch (dynamicEntity.dt) {
                        case "4":
                            songType=2;
                            break;
                        case "2":
                            songType=1;
                            break;
                        case "1":
                            songType=0;
                            break;
                        default:songType=-1;
                        break;
                    }
                    switch (songType) {
                        case 0:
                            sty =handleSong(dynamicEntity, v,isAlbumCover);
                            break;
                        case 1:
                            sty =handleSpecial(dynamicEntity,isAlbumCover);
                            break;
                        case 2:
                            sty = handleAlbum(dynamicEntity,isAlbumCover);
                            break;

                    }
                    break;
            }

            // The trace reads the api_title and tab_name fragment arguments; svar5 carries the
            // circle id only when the entity has a circle.
            EasyTraceTask trace = new EasyTraceTask(EasyTraceEvent.DYNAMIC_MEDIA_CLICK);
            trace.setSty(sty);
            trace.setFt(sourceName + "-" + "媒体");
            trace.setSvar1(fragment.getArguments().getString("api_title"));
            trace.setSvar2(dynamicEntity.buildFormatedBIData());
            trace.setAbsSvar3(fragment.getArguments().getString("tab_name"));
            trace.setFo(fromPage);
            if (dynamicEntity.circle != null) {
                trace.setAbsSvar5("" + dynamicEntity.circle.getId());
            }
            trace.setIvar3(MusicCircleHelper.isNotUserCenterPage(fragment)?"我的动态":"个人中心");
            BackgroundServiceUtil.trace(trace);
        }
    }

    public void setClickListener(CommentActionListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Cover taps load the playlist's songs and play them from the first; other taps open
     * SpecialDetailFragment. The playlist label is returned for the trace either way.
     */
    private String handleSpecial(DynamicEntity data,boolean isAlbumCover) {
        String title = "歌单";
        if (isAlbumCover) {
            long localSpecialId = 0;
            String specialChildId = data.getSpecialChildId();
            String playlistParam;
            // A numeric id is passed as a long with a null string id; any other id is passed as
            // the string with numeric id 0. "12345" gives 12345 and null, while a non-numeric id
            // gives 0 and that id.
            if (StringUtils.isNumeric(specialChildId)) {
                localSpecialId = NumberParser2.parseLong(specialChildId);
                playlistParam = null;
            } else {
                playlistParam = specialChildId;
            }

            final WeakReference<DelegateFragment> reference = new WeakReference<>(fragment);
            // An empty owner id is passed as 0; a non-empty one must parse as a long.
            CountersignManager.getInstance()
                    .loadSongs(fragment.getContext(), localSpecialId, playlistParam, System.currentTimeMillis() + "", 0, "/我的动态/歌单", TextUtils.isEmpty(data.ownerUserId) ? 0 : Long.parseLong(data.ownerUserId), new CountersignManager.SongListCallback() {
                        @Override
                        public void onSongsLoaded(String bill_hash, ArrayList<KGMusic> songList) {
                            // Loading finishes later, so the callback holds the fragment weakly
                            // and gives up when the fragment is gone or not alive, or when the
                            // list is null.
                            DelegateFragment fragment = reference.get();
                            if (fragment == null || !fragment.isAlive()||songList==null) {
                                return;
                            }

                            int size = songList.size();
                            if (size > 0) {
                                KGMusic[] musics = new KGMusic[size];
                                // Null entries stay in the array as nulls; each non-null one gets
                                // the playlist source label before playback starts at index 0.
                                for (int i = 0; i < size; i++) {
                                    musics[i] = songList.get(i);
                                    if (musics[i] != null) {
                                        musics[i].setSource("/我的动态/歌单");
                                    }
                                }

                                Initiator initiator = Initiator.create(fragment.getContext().getFaceKey());
                                PlaybackServiceUtil.playAll(KGApplication.getContext(), musics, 0, 0L, initiator, fragment.getContext().getMusicFeesDelegate());
                            }
                        }
                    });
        } else {
            Bundle bundle = new Bundle();
            // The same id rule applies here: numeric ids go under specialid as an int, and others
            // go under global_collection_id.
            if (StringUtils.isNumeric(data.getSpecialChildId())) {
                bundle.putInt("specialid", NumberParser2.parseInt(data.getSpecialChildId()));
            } else {
                bundle.putString("global_collection_id", data.getSpecialChildId());
            }
            bundle.putInt("source_type", 3);
            bundle.putInt("list_type", 2);
            fragment.startFragment(SpecialDetailFragment.class, bundle);
        }
        return title;
    }

    /**
     * Both branches need a positive album id, and otherwise do nothing; the album label is still
     * returned for the trace.
     */
    private String handleAlbum(DynamicEntity data,boolean isAlbumCover) {
        String sty = "专辑";
        long albumId = data.getAlbumId();
        if (isAlbumCover) {
            if (albumId > 0) {
                final WeakReference<DelegateFragment> fragmentWeakReference = new WeakReference<>(fragment);
                // Same load-and-play flow as handleSpecial, but with the album id, no string id,
                // and 1 where playlists pass 0.
                CountersignManager.getInstance().loadSongs(fragment.getContext(), albumId, null, "" + System.currentTimeMillis(), 1, "/我的动态/专辑", TextUtils.isEmpty(data.ownerUserId) ? 0 : Long.parseLong(data.ownerUserId), new CountersignManager.SongListCallback() {
                    @Override
                    public void onSongsLoaded(String bill_hash, ArrayList<KGMusic> songList) {
                        DelegateFragment fragment = fragmentWeakReference.get();
                        if (fragment == null || !fragment.isAlive()) {
                            return;
                        }

                        if (songList == null) {
                            return;
                        }

                        int size = songList.size();
                        if (size > 0) {
                            KGMusic[] musics = new KGMusic[size];
                            for (int i = 0; i < size; i++) {
                                musics[i] = songList.get(i);
                                if (musics[i] != null) {
                                    musics[i].setSource("/我的动态/专辑");
                                }
                            }

                            Initiator initiator = Initiator.create(fragment.getContext().getFaceKey());
                            PlaybackServiceUtil.playAll(KGApplication.getContext(), musics, 0, 0L, initiator, fragment.getContext().getMusicFeesDelegate());
                        }
                    }
                });
            }
        } else {
            if (albumId > 0) {
                Bundle bundle = new Bundle();
                // The id is narrowed to int for the bundle.
                bundle.putInt("albumid", (int) albumId);
                bundle.putString("imageurl", data.cover);
                fragment.startFragment(AlbumDetailFragment.class, bundle);
            }
        }
        return sty;
    }

    /**
     * Builds a KGMusic from the entity to compare with the player, then tries three ways to handle
     * the tap in order; every path returns the audio label.
     */
    private String handleSong(DynamicEntity data, View v, boolean isAlbumCover) {

        String sty ="";
        KGMusic music = new KGMusic();
        music.setDisplayName(data.special_child_name);
        music.setMixId(NumberParser2.parseLong(data.mixid));
        music.setHash(data.hash);
        music.setSource("/我的动态");

        // On DynamicDetailFragment, a media-box tap opens the player. If this song is already
        // loaded and playing it stops there, so playback is not restarted.
        if (!isAlbumCover && fragment instanceof DynamicDetailFragment) {
            fragment.showPlayerFragment(true);
            if (PlaybackServiceUtil.comparePlaySongAndInputSong(music)){
                if(PlaybackServiceUtil.isPlaying()){
                    sty ="音频";
                    return sty;
                }
            }

        }

        // The host listener comes next; when it returns true it has handled the tap and the
        // default playback is skipped.
        if (clickListener != null && v != null && clickListener.onSongAction(data, v)) {
            sty ="音频";
            return sty;
        }

        CommentMusicPlayer.playCommentMusic(fragment, data, false, true);
        sty ="音频";
        return sty;
    }
}
