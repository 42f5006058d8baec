/*
 * Turns song data attached to comments into playback. Entry points take a
 * CommentEntityWithMusicInfo or a CommentMediaJumpEntity and resolve it into a KGMusic, filling
 * blanks from the entity and, where asked, querying fee and privilege data synchronously on an IO
 * thread. They then compare it with the current song. Every play path converges on
 * playMusicInBackground, which resumes or pauses a song that is already loaded, or otherwise
 * starts it on the main thread via startMusicPlayback, and then runs FixMusicManager on IO. Bundle
 * helpers build and copy the "cmt_media_data" payload that carries a CommentMediaJumpEntity
 * between pages, and all play paths return silently when the network is unavailable.
 */
package com.zaltatro.android.app.player.comment;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.player.sv.PlayStateLocker;
import com.zaltatro.android.app.topic.entity.CommentEntityWithMusicInfo;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGFileForUI;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.common.R;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.exception.PlaybackException;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.musicfees.mediastore.entity.FeeQueryOptions;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.CurrentUserIdProvider;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.musicfees.MusicFeesRequester;
import com.zaltatro.framework.mymusic.cloudtool.FixMusicManager;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 歌词评论，听单评论跳转工具类
 */
public class CommentMusicPlayer {

    /**
     * Builds or reuses the music cached on info, using the fragment's source path for a new one;
     * startPlay is passed on as the checkPlayer flag of startMusicPlayback.
     */
    public static void playCommentMusic(final DelegateFragment fragment, final CommentEntityWithMusicInfo info,
                                        final boolean showPlayer,final boolean startPlay) {
        final KGMusic music = buildMusicFromInfo(info, fragment.getSourcePath());
        playMusicInBackground(fragment, music, showPlayer,startPlay);
    }

    /**
     * Same as playCommentMusic but with an explicit source path and with player-mode checks always
     * enabled.
     */
    public static void playCommentMusicAt(final DelegateFragment fragment,
                                          final CommentEntityWithMusicInfo info,
                                          final boolean showPlayer,
                                          final String sourcePath) {
        KGMusic music = buildMusicFromInfo(info, sourcePath);
        playMusicInBackground(fragment, music, showPlayer,true);
    }

    /**
     * Returns info.music when present, ignoring sourcePath; otherwise builds a KGMusic and stores
     * it back into info.music so later calls reuse the same instance.
     */
    private static KGMusic buildMusicFromInfo(CommentEntityWithMusicInfo info,
                                              String sourcePath) {
        String name = info.special_child_name;
        String author = "";
        // special_child_name 形如 "author - name" 时拆开
        if (!TextUtils.isEmpty(info.special_child_name)) {
            // Limit 2 splits on the first dash only: "Singer - Song" gives author "Singer" and
            // name "Song", and "A-B-C" gives "A" and "B-C"; with no dash the whole string stays
            // the name and author stays empty.
            String[] split = info.special_child_name.split("-", 2);
            if (split != null && split.length == 2) {
                author = split[0].trim();
                name = split[1].trim();
            }
        }
        KGMusic music = info.music;
        if (music == null) {
            // A null source path becomes an empty string.
            music = new KGMusic(sourcePath != null ? sourcePath : "");
            music.setHash(info.hash);
            // The display name keeps the unsplit text, while track and artist get the split parts.
            music.setDisplayName(info.special_child_name);
            music.setTrackName(name);
            music.setArtistName(author);
            //补充mixid
            music.setMixId(NumberParser2.parseLong(info.mixid));
            info.music = music;
        }
        return music;
    }

    /**
     * Builds a fresh KGMusic on each call and does not cache it on the entity; charge is copied
     * from songInfo.privilege only when songInfo is present, and is not set here otherwise.
     */
    public static KGMusic createMusicFromEntity(CommentEntity entity,String path) {
        KGMusic music = new KGMusic(path != null ? path : "");
        music.setHash(entity.hash);
        music.setDisplayName(entity.special_child_name);
        music.setArtistName(entity.special_author_name);
        //补充mixid
        music.setMixId(NumberParser2.parseLong(entity.mixid));
        if(entity.songInfo!=null){
            music.setCharge(entity.songInfo.privilege);
        }
        return music;
    }


    /**
     * Shared end point of every play path. Step one runs on an IO thread: it fills fee data, falls
     * back to the fragment's source path, then decides. A song not matching the current one, or
     * any song while the FM player is active, is passed on for playback. A matching song is
     * resumed if stopped, or paused when playing and showPlayer is false, and null is passed on so
     * nothing new is started. Step two runs on the main thread; step three runs FixMusicManager on
     * IO for the passed-on music.
     */
    public static void playMusicInBackground(final DelegateFragment fragment,
                                             final KGMusic music,
                                             final boolean showPlayer, final boolean startPlay) {
        if (!MusicStoreUtils.isNetworkAvailable(KGApplication.getContext())) {
            return;
        }
        // RxJava 1 lets null flow through map here; null marks a song that was already handled, so
        // nothing new is started.
        Observable.just(music).subscribeOn(Schedulers.io())
                .map(new Func1<KGMusic, KGMusic>() {
                    @Override
                    public KGMusic call(KGMusic kgMusic) {
                        final KGMusic music = kgMusic;
                        if (music != null) {
                            // async=false makes the fee query run on this IO thread, so charge,
                            // quality and pay fields are set before the comparison below.
                            Observable<KGMusic> res = fetchMusicPrivilege(null, fragment, music, false);
                            //同步拉取品质信息
                            if (res != null) {
                                // The returned observable is cold; the query only happens because
                                // of this subscribe.
                                res.subscribe();
                            }
                            // An empty source path or the literal value "未知来源" is replaced by the
                            // fragment's own path.
                            if (TextUtils.isEmpty(music.getSourcePath()) || "未知来源".equals(music.getSourcePath())) {
                                music.setSourcePath(fragment.getSourcePath());
                            }
                            if (!PlaybackServiceUtil.comparePlaySongAndInputSong(music)) {
                                return music;
                            }
                            if (KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) {
                                //电台页
                                return music;
                            }
                            if (!PlaybackServiceUtil.isPlaying()) {
                                PlaybackServiceUtil.play();
                                return null;
                            } else {
                                // Pausing only happens when the player page will not be shown;
                                // with showPlayer true a playing song keeps running and only the
                                // page opens.
                                if (!showPlayer) {
                                    PlayStateLocker.getInstance().acquireLock();
                                    PlaybackServiceUtil.pause(7);
                                }
                                return null;
                            }
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<KGMusic, KGMusic>() {
                    @Override
                    public KGMusic call(KGMusic kgMusic) {
                        final KGMusic music = kgMusic;
                        if (music != null) {
                            // startPlay controls whether startMusicPlayback checks the current
                            // player mode; it does not decide whether playback starts.
                            startMusicPlayback(music, fragment, startPlay);
                        }
                        // The player page is shown even when step one returned null, for example
                        // when the same song was just resumed.
                        if (showPlayer) {
                            fragment.showPlayerFragment(true, false);
                        }
                        return music;
                    }
                }).observeOn(Schedulers.io())
                .subscribe(new Action1<KGMusic>() {
                    @Override
                    public void call(KGMusic kgMusic) {
                        final KGMusic music = kgMusic;
                        if (music != null) {
                            FixMusicManager.fixSingleMusic(music);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }


    /**
     * 创建 跳转歌单 专辑到播放的数据
     */
    public static Bundle createSpecialBundle(String cover, String requestChildren, String requestChildrenId) {
        Bundle bundle = new Bundle();
        bundle.putString("special_cover", cover);
        bundle.putString("request_children_name", requestChildren);
        bundle.putString("request_children_id", requestChildrenId);
        return bundle;
    }

    /**
     * 创建没有音乐信息的媒体跳转数据bundle
     *
     * @param cover         专辑cover
     * @param musicName     歌名
     * @param musicCommonid 唯一hash
     */
    public static Bundle createMediaBundle(String cover, String musicName, String musicCommonid) {
        // Delegates with no music and charge 0, so the entity's mixId stays 0 and no
        // "key_album_audio_id" entry is written.
        return createMediaBundleWithMusic(cover, musicName, musicCommonid, null, 0);
    }

    /**
     * 创建含有音乐信息的媒体跳转bunle
     */
    public static Bundle createMediaBundleWithMusic(String cover, String musicName, String musicCommonid, Parcelable music,int charge) {
        // Only KGMusic and KGSong are recognised; any other Parcelable is ignored and contributes
        // nothing.
        KGMusic kgMusic = null;
        if (music != null) {
            if (music instanceof KGMusic) {
                kgMusic = (KGMusic) music;
            } else if (music instanceof KGSong) {
                kgMusic = ((KGSong) music).toKGMusic();
            }
        }
        Bundle bundle = new Bundle();
        CommentMediaJumpEntity entity = new CommentMediaJumpEntity();
        entity.setCover(cover);
        entity.setDisplayName(musicName);
        entity.setCommonHash(musicCommonid);
        entity.setCharge(charge);
        // The converted music only supplies the mix id; it is not stored in the entity, whose
        // music field stays null.
        if (kgMusic != null) {
            entity.setMixId(kgMusic.getMixId());
            // For a mix id of 0 or below, the extra key is left out entirely rather than written
            // as 0.
            if (kgMusic.getMixId() > 0) {
                bundle.putLong("key_album_audio_id", kgMusic.getMixId());
            }

        }
        // The entity is stored as a Serializable; copyMediaBundle reads it back with
        // getSerializable.
        bundle.putSerializable("cmt_media_data", entity);
        bundle.putString("special_cover", cover);
        return bundle;
    }

    /**
     * Returns a new bundle holding the origin's entries; a null origin yields an empty bundle.
     */
    public static Bundle copyMediaBundle(Bundle originBundle) {
        Bundle newBundle = new Bundle();
        if (originBundle != null) {
            Serializable data = originBundle.getSerializable("cmt_media_data");
            if (data != null && data instanceof CommentMediaJumpEntity) {
                newBundle.putSerializable("cmt_media_data", (CommentMediaJumpEntity) data);
            }
            // The origin bundle is modified: its "cmt_media_data" entry is removed, so afterwards
            // only the new bundle has it. A value under that key that is not a
            // CommentMediaJumpEntity ends up in neither bundle.
            if (originBundle.containsKey("cmt_media_data")) originBundle.remove("cmt_media_data");
            newBundle.putAll(originBundle);
        }
        return newBundle;
    }

    /**
     * Runs on the caller's thread and makes no fee query because needPrivilege is false, but
     * resolveMusicFromEntity still fills blank fields on the entity's own KGMusic if it holds one.
     */
    public static boolean isEntityPlaying(final DelegateFragment fragment,
                                          final CommentMediaJumpEntity entity) {
        if (entity == null) {
            return false;
        }
        KGMusic music = resolveMusicFromEntity(entity, fragment, false, fragment.getSourcePath());
        return PlaybackServiceUtil.comparePlaySongAndInputSong(music);
    }

    /**
     * 评论视奏 媒体跳转播放
     */
    public static void playMediaEntity(final DelegateFragment fragment, final CommentMediaJumpEntity entity) {
        // A null fragment or entity, an empty common hash, or no network all end the call with no
        // feedback.
        if (fragment == null || entity == null) return;
        if (TextUtils.isEmpty(entity.getCommonHash())) {
            return;
        }
        if (!MusicStoreUtils.isNetworkAvailable(fragment.getContext())) {
            return;
        }
        // observeOn after just() moves the map onto an IO thread, keeping the blocking fee request
        // made by resolveMusicFromEntity (needPrivilege=true) off the main thread.
        Observable.just(entity).observeOn(Schedulers.io())
                .map(new Func1<CommentMediaJumpEntity, JumpResult>() {
                    @Override
                    public JumpResult call(CommentMediaJumpEntity jumpEntity) {
                        JumpResult result = new JumpResult();
                        KGMusic music = resolveMusicFromEntity(entity, fragment, true, fragment.getSourcePath());
                        if (!PlaybackServiceUtil.comparePlaySongAndInputSong(music)) {
                            result.playable = false;
                            result.music = music;
                        } else {
                            result.playable = true;
                            result.music = music;
                        }
                        // Even a matching song counts as not playable while the FM player is
                        // active, so it is replayed through playMusicInBackground instead of
                        // resumed.
                        if (result.playable && KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) {
                            result.playable = false;//与当前歌曲相同，但当前在FM播放
                        }
                        result.entity = jumpEntity;
                        return result;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<JumpResult>() {
                    @Override
                    public void call(JumpResult jumpResult) {
                        final JumpResult result = jumpResult;
                        // A matching song is only resumed when stopped; if it is already playing,
                        // nothing happens.
                        if (result.playable) {
                            if (!PlaybackServiceUtil.isPlaying()) {
                                PlaybackServiceUtil.play();
                            }
                        } else {
                            // With showPlayer false and startPlay true, the song is started
                            // without opening the player page.
                            CommentMusicPlayer.playMusicInBackground(fragment, result.music, false,true);
                        }
                    }
                });
    }


    private static class JumpResult {
        KGMusic music;//转化后的music实体，包含自定义来源
        boolean playable;//与当前播放歌曲相同
        CommentMediaJumpEntity entity;//数据来源
    }

    /**
     * 带播放标记的跳转
     */
    public static void playMediaEntityWithFlag(final DelegateFragment fragment,
                                               final CommentMediaJumpEntity entity,
                                               final boolean showPlayer) {
        // Reads fragment.getSourcePath() before delegating, so fragment must not be null here.
        playMediaEntityAt(fragment, entity, showPlayer, fragment.getSourcePath());
    }

    /**
     * 带来源信息的跳转
     */
    public static void playMediaEntityAt(final DelegateFragment fragment,
                                         final CommentMediaJumpEntity entity,
                                         final boolean showPlayer,
                                         final String sourcePath) {
        if (fragment == null || entity == null) return;
        if (TextUtils.isEmpty(entity.getCommonHash())) {
            return;
        }
        if (!MusicStoreUtils.isNetworkAvailable(fragment.getContext())) {
            return;
        }
        Observable.just(entity).observeOn(Schedulers.io())
                .map(new Func1<CommentMediaJumpEntity, JumpResult>() {
                    @Override
                    public JumpResult call(CommentMediaJumpEntity jumpEntity) {
                        JumpResult result = new JumpResult();
                        // Same resolve step as playMediaEntity, but with the given source path.
                        KGMusic music = resolveMusicFromEntity(entity, fragment, true, sourcePath);
                        if (!PlaybackServiceUtil.comparePlaySongAndInputSong(music)) {
                            result.playable = false;
                            result.music = music;
                        } else {
                            result.playable = true;
                            result.music = music;
                        }
                        if (result.playable && KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) {
                            result.playable = false;//与当前歌曲相同，但当前在FM播放
                        }
                        result.entity = jumpEntity;
                        return result;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<JumpResult>() {
                    @Override
                    public void call(JumpResult jumpResult) {
                        final JumpResult result = jumpResult;
                        // A song that differs from the current one, or any song in FM mode, asks
                        // for confirmation first. A matching song goes straight to
                        // playMusicInBackground, which resumes it, or pauses it when it is playing
                        // and showPlayer is false.
                        if (!result.playable) {
                            showJumpConfirmDialog(fragment, result, showPlayer);
                        } else {
                            CommentMusicPlayer.playMusicInBackground(fragment, result.music, showPlayer,true);
                        }
                    }
                });
    }

    /**
     * 无二次弹窗的跳转（直接跳转）
     */
    public static void playMediaEntityDirect(final DelegateFragment fragment,
                                         final CommentMediaJumpEntity entity,
                                         final boolean showPlayer,
                                         final String sourcePath) {
        if (fragment == null || entity == null) return;
        if (TextUtils.isEmpty(entity.getCommonHash())) {
            return;
        }
        if (!MusicStoreUtils.isNetworkAvailable(fragment.getContext())) {
            return;
        }
        Observable.just(entity).observeOn(Schedulers.io())
                .map(new Func1<CommentMediaJumpEntity, JumpResult>() {
                    @Override
                    public JumpResult call(CommentMediaJumpEntity jumpEntity) {
                        JumpResult result = new JumpResult();
                        KGMusic music = resolveMusicFromEntity(entity, fragment, true, sourcePath);
                        if (!PlaybackServiceUtil.comparePlaySongAndInputSong(music)) {
                            result.playable = false;
                            result.music = music;
                        } else {
                            result.playable = true;
                            result.music = music;
                        }
                        if (result.playable && KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) {
                            result.playable = false;//与当前歌曲相同，但当前在FM播放
                        }
                        result.entity = jumpEntity;
                        return result;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<JumpResult>() {
                    @Override
                    public void call(JumpResult jumpResult) {
                        final JumpResult result = jumpResult;
                        // Every result goes to playMusicInBackground without a dialog; that method
                        // makes its own check of whether the song matches the current one.
                        CommentMusicPlayer.playMusicInBackground(fragment, result.music, showPlayer,true);
                    }
                });
    }

    /**
     * Produces a KGMusic for the entity in this order: convert the stored music, rebuild local
     * music that lacks a KGFile, fall back to a new KGMusic with sourcePath, then fill a blank
     * display name or hash, a mix id of 0 or below, or a charge of 0 from the entity. When the
     * stored music is already a KGMusic, that same instance is modified and returned, not a copy.
     */
    public static KGMusic resolveMusicFromEntity(CommentMediaJumpEntity entity, DelegateFragment fragment, boolean needPrivilege, String sourcePath) {
        Parcelable oMusic = entity.getMusic();
        KGMusic kgMusic = null;
        if (oMusic != null) {
            if (oMusic instanceof KGMusic) {
                kgMusic = (KGMusic) oMusic;
            } else if (oMusic instanceof KGSong) {
                kgMusic = ((KGSong) oMusic).toKGMusic();
            } else if (oMusic instanceof KGFileForUI) {
                kgMusic = ((KGFileForUI) oMusic).getKGMusic();
            } else {
                // Unknown types are reported with the current page's class name (empty when there
                // is no current fragment) and then handled as if no music were stored.
                String pageName = "";
                if (fragment.getDelegate() != null && fragment.getDelegate().getCurrentFragment() != null) {
                    pageName = fragment.getDelegate().getCurrentFragment().getClass().getSimpleName();
                }
                ExceptionReporter.getInstance().report(11781455, pageName);
            }
        }
        if (kgMusic != null && kgMusic instanceof LocalMusic) {
            //本地歌曲没有kgfile信息时 重新转换
            LocalMusic oldMusic = (LocalMusic) kgMusic;
            if (oldMusic.getKGFile() == null) {
                // KGMusic.fromMusic returns a new object; the fields filled from the entity below
                // go onto it.
                kgMusic = KGMusic.fromMusic(kgMusic);
            }
        }
        if (kgMusic == null) {
            kgMusic = new KGMusic(sourcePath);
        }
        if (TextUtils.isEmpty(kgMusic.getDisplayName())) {
            //补充displayName
            kgMusic.setDisplayName(entity.getDisplayName());
        }
        if (TextUtils.isEmpty(kgMusic.getHash())) {
            //补充hash
            kgMusic.setHash(entity.getCommonHash());
        }
        // Example: a stored mix id of 0 is replaced by the entity's mix id, while a positive one
        // is kept.
        if (kgMusic.getMixId() <= 0) {
            //补充mixid
            kgMusic.setMixId(entity.getMixId());
        }
        // A charge of 0 is taken as unset, so a real charge of 0 on the music is overwritten by
        // the entity's value.
        if (kgMusic.getCharge() == 0) {
            //补充charge
            kgMusic.setCharge(entity.getCharge());
        }
        // With needPrivilege true this blocks on a network fee request and on FixMusicManager; in
        // this class only the IO-thread maps pass true.
        if (needPrivilege) {
            //补充privilege
            Observable<KGMusic> observable2 = fetchMusicPrivilege(entity, fragment, kgMusic, false);
            if (observable2!=null) {
                observable2.subscribe();
            }
            FixMusicManager.fixSingleMusic(kgMusic);
        }
        return kgMusic;
    }

    /**
     * Returns a cold Observable that, once subscribed, queries fee info for one song and copies
     * the first result onto kgMusic. async picks the IO scheduler; otherwise the query runs on the
     * subscribing thread. When kgMusic is null or already has fee info, it returns an observable
     * of null that changes nothing.
     */
    public static Observable<KGMusic> fetchMusicPrivilege(final CommentMediaJumpEntity entity,
                                                           final DelegateFragment fragment,
                                                           final KGMusic kgMusic,
                                                           boolean async) {
        if (kgMusic != null && kgMusic.getFeeInfo() == null) {
            if (DebugLog.isDebug) {
                DebugLog.log("fixKGMusicsPrivilege", "fixKGMusicsPrivilege mixID =  " + kgMusic.getMixId() + ",displayName = " + kgMusic.getDisplayName() + ",hash = " + kgMusic.getHash());
            }
            // The weak reference lets the fragment be collected before an async query finishes;
            // the write to its arguments is then skipped.
            final WeakReference<DelegateFragment> ref = new WeakReference(fragment);
            return Observable.just(kgMusic).subscribeOn(async ? Schedulers.io() : Schedulers.immediate())
                    .map(new Func1<KGMusic, KGMusic>() {
                        @Override
                        public KGMusic call(KGMusic kgMusic) {
                            // The query is keyed by this one song's mix id, hash and fee key.
                            FeeResult fr = new FeeResult();
                            fr.setMixId(kgMusic.getMixId());
                            fr.setHash(kgMusic.getHash());
                            fr.setFeeKey(kgMusic.getFeeKey());
                            fr.setType(MusicFeesRequester.TYPE_DEFAULT);

                            ArrayList<FeeResult> _frList = new ArrayList<FeeResult>();
                            _frList.add(fr);

                            FeeResponse rb = new MusicFeesRequester().request(_frList,
                                    "no_location_special_local_query",
                                    "download", 0, CurrentUserIdProvider.getUserId(), FeeQueryOptions.create().setUseCache(false).setForceUpdate(false));

                            // Only the first entry is used; a null or empty response leaves
                            // kgMusic untouched, and kgMusic is still emitted.
                            if (rb != null && CollectionUtils.isNotEmpty(rb.getData())) {
                                List<SongInfo2> _data = rb.getData();
                                SongInfo2 _song = _data.get(0);
                                // Duration comes from the response only when the music has none (0
                                // or below) and the response value is positive, so an existing
                                // duration is never overwritten.
                                if (kgMusic.getDuration() <= 0 && _song.getAudioInfo() != null && _song.getAudioInfo().getDuration() > 0)
                                    kgMusic.setDuration(_song.getAudioInfo().getDuration());

                                kgMusic.setCharge(_song.getPrivilege());
                                kgMusic.setPayType(_song.getPayType());
                                kgMusic.setChargeStatus(_song.getStatus());
                                kgMusic.setPurchaseFlag(_song.getBuyType());
                                kgMusic.setQuality(_song.getQuality());
                                kgMusic.setTransParam(_song.getTransParam());
                                // Stored back so later resolves of the same entity start from this
                                // updated music.
                                if (entity != null) entity.setMusic(kgMusic);
                                if (ref.get() != null && ref.get().getArguments() != null) {
                                    // The updated music is also stored in the fragment's arguments
                                    // under "kg_music".
                                    ref.get().getArguments().putParcelable("kg_music", kgMusic);
                                }
                            }
                            return kgMusic;
                        }
                    });
        }
        return Observable.just(null);
    }

    /**
     * The confirm dialog names the entity's display name; only the positive button plays, with
     * startPlay true and the caller's showPlayer.
     */
    private static void showJumpConfirmDialog(final DelegateFragment fragment,
                                              final JumpResult result,
                                              final boolean showPlayer) {
        MessageDialog dialog = new MessageDialog(fragment.getActivity());
        dialog.setMessage(fragment.getString(R.string.comment_jump_media_start_playing, result.entity.getDisplayName()));
        dialog.setTitleVisible(false);
        dialog.setButtonMode(2);
        dialog.setNegativeHint(R.string.comment_jump_media_cancel);
        dialog.setPositiveHint(R.string.comment_jump_media_confirm);
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                CommentMusicPlayer.playMusicInBackground(fragment, result.music, showPlayer,true);
            }

            @Override
            public void onNegativeClick() {
                //取消
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
        dialog.show();
    }

    /**
     * With checkPlayer false, the song always takes the insert path (playInsertFile or
     * playInsertMusic). With checkPlayer true, an active FM player, channel music, personal FM
     * mode, an exclusive queue or isKuqunPlaying switches to the list path (playFileList or
     * playAll), using a one-element array starting at index 0.
     */
    private static void startMusicPlayback(KGMusic music, DelegateFragment fragment, boolean checkPlayer) {
        boolean playSingle = true;
        if (checkPlayer) {
            playSingle = !KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer();
            if (PlaybackServiceUtil.isPlayChannelMusic() || MyMusicHelper.isPersonalFmMode()) {
                playSingle = false;
            }
            if (PlaybackServiceUtil.isPlayingExclusiveQueue()) {
                playSingle = false;
            }
            if (PlaybackServiceUtil.isKuqunPlaying()) {
                playSingle = false;
            }
        }
        Initiator initiator = Initiator.create(fragment.getPageKey());

        if (playSingle) {
            // Local music is played through its KGFile rather than as a KGMusic.
            if (music instanceof LocalMusic) {
                PlaybackServiceUtil.playInsertFile(KGApplication.getContext(),
                        ((LocalMusic) music).getKGFile(),
                        true,
                        initiator, fragment.getContext().getMusicFeesDelegate());
            } else {
                try {
                    PlaybackServiceUtil.playInsertMusic(KGApplication.getContext(), music, true, initiator,
                            fragment.getContext().getMusicFeesDelegate());
                } catch (PlaybackException e) {
                    DebugLog.printException(e);
                }
            }
        } else {
            if (music instanceof LocalMusic) {
                PlaybackServiceUtil.playFileList(KGApplication.getContext(),
                        new KGFile[]{((LocalMusic) music).getKGFile()},
                        0,
                        -1L,
                        initiator, fragment.getContext().getMusicFeesDelegate(), true);
            } else {
                PlaybackServiceUtil.playAll(KGApplication.getContext(),
                        new KGMusic[]{music},
                        0,
                        -3L,
                        initiator, fragment.getContext().getMusicFeesDelegate(), true);
            }
        }


    }

}
