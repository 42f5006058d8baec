/*
 * Checks whether a local song may be made into a lyric video and, if so, gathers what a
 * LyricsVideoConfig needs and opens the maker page. startJump looks the song up by its id on an IO
 * thread, stores it in music and shareSong, and checks its play privilege. Only a true result
 * leads to prepareLyricsVideo, whose later stages read those two fields. If the song is the one
 * now playing and has not been downloaded here, prepareLyricsVideo downloads it, asks for storage
 * permission and reruns startJump with currentSongDownloaded set. Otherwise an Rx chain collects
 * the lyric title, duration, music file, pictures and beats file, then starts the album or
 * effect-video page according to jumpType.
 */
package com.zaltatro.android.app.lyrics_video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.app.lyrics_video.effectvideo.LyricEffectVideoActivity;
import com.zaltatro.android.app.lyrics_video.effectvideo.LyricMaterialHelper;
import com.zaltatro.fanxing.allinone.base.common.utils.AppContext;
import com.zaltatro.android.app.player.climax.state.LyricHighlightState;
import com.zaltatro.android.app.player.sv.LyricAvailabilityChecker;
import com.zaltatro.android.rx.RequestSubscriber;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.lyric.control.LyricLoader;
import com.zaltatro.android.mymusic.LocalSongSaver;
import com.zaltatro.android.mymusic.entity.LocalMusicEntry;
import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.framework.lyric.parser.LyricParser;
import com.zaltatro.android.sharelyric.MvPageLoader;
import com.zaltatro.android.sharelyric.config.ShareLyricPaths;
import com.zaltatro.android.shortvideo.SvPluginUtil;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.filemanager.DownloadEngine;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.listener.DownloadStateListener;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.useraccount.protocol.LyricsVideoProtocol;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.CurrentUserIdProvider;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.avatar.entity.AuthorBaseInfo;
import com.zaltatro.framework.avatar.resolver.AvatarIdResolver;
import com.zaltatro.framework.database.LyricRecordStore;
import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.LyricPrivilegeChecker;
import com.zaltatro.framework.lyric.record.LyricRecord;
import com.zaltatro.framework.lyric.record.LyricFailureInfo;
import com.zaltatro.framework.lyric.search.LyricCandidate;
import com.zaltatro.framework.lyric.search.LyricSearcher;
import com.zaltatro.framework.musicfees.FeeListUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackConstants;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.common.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LyricsVideoJumper {

    /**
     * Supplies the song durations through fetchDurations in prepareLyricsVideo.
     */
    private LyricHighlightState urlProvider = new LyricHighlightState();
    private Activity activity;
    private KGMusic music;
    private int sourceId;
    /**
     * 0 opens LyricsAlbumActivity and 1 opens LyricEffectVideoActivity. Any other value opens
     * nothing and shows no toast when the fee check fails.
     */
    private int jumpType = 0;
    /**
     * Written on the IO thread inside startJump's chain and read by later stages on other threads;
     * volatile makes the write visible to them. It is null when the song lookup found nothing.
     */
    private volatile ShareSong shareSong;
    private LyricMaterialHelper effectVideoHelper;
    /**
     * Set only after the current song's download succeeded and storage permission was granted.
     * This keeps prepareLyricsVideo from starting the download again when startJump reruns.
     */
    private boolean currentSongDownloaded;

    public LyricsVideoJumper(int sourceId, Activity activity, int mode) {
        this.sourceId = sourceId;
        this.activity = activity;
        jumpType = mode;
    }

    public void startJump() {
        //检查网络
        if (!checkJumpPrerequisites(activity)) {
            // checkJumpPrerequisites has already shown its own toast, so nothing more is shown
            // here.
            return;
        }

        LocalSongSaver.SongQuery sourceItem = new LocalSongSaver.SongQuery();
        sourceItem.id = sourceId;
        List<LocalSongSaver.SongQuery> in = new ArrayList<>();
        in.add(sourceItem);

        // The lookup and the fee check both run on an IO thread, and the result arrives on the
        // main thread, where the toasts and prepareLyricsVideo run.
        Observable.just(in).map(new Func1<List<LocalSongSaver.SongQuery>, ShareSong>() {
            @Override
            public ShareSong call(List<LocalSongSaver.SongQuery> bs) {
                // Only the first matching entry is used. With no match the chain carries null and
                // ends in the refusal toast.
                List<LocalMusicEntry> songs =   new LocalSongSaver().querySongs(bs, true);
                if (songs == null || songs.isEmpty()) {
                    return null;
                }

                // As a side effect, music is set here and read later by prepareLyricsVideo.
                music = LocalMusicHelper.toKGMusic(songs.get(0));
                return ShareSong.fromKGMusic(music);
            }
        }).map(new Func1<ShareSong, Boolean>() {
            @Override
            public Boolean call(ShareSong songInfo) {
                // Stored even when null, so a failed lookup clears any earlier song.
                shareSong = songInfo;
                if (songInfo == null) {
                    return false;
                }

                //检查音乐权限 付费
                return checkMusicFees(songInfo.hashValue, songInfo.getPreferredId());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RequestSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean pair) {
                if (pair) {
                    prepareLyricsVideo();
                } else {
                    if (jumpType == 1) {
                        ToastUtils.show(activity, "该歌曲暂不支持制作歌词视频");
                    } else if (jumpType == 0) {
                        ToastUtils.show(activity, "该歌曲暂不支持制作音乐影集");
                    }

                }
            }
        });

    }


    /**
     * 检查网络和存储空间，
     * @param activity
     * @return ture 允许继续下一个操作，false 不允许，如果返回false，函数会自动弹出提示
     */
    public static boolean checkJumpPrerequisites(Activity activity) {

            // Network is checked before storage, so at most one toast appears.
            if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
                ToastUtils.show(activity, "请检查网络连接");
                return false;
            }

        // Fails when getAvailableStorageMb reports less than 20.
        if (DisplayUtils.getAvailableStorageMb() < 20) {
            ToastUtils.show(activity, "空间不足，请清理手机空间");
            return false;
        }

        return true;
    }

    /**
        * 验证音乐权限
        *
        * @param hash         音乐hash
        * @param preferredId  收费音乐ID
        * @return 返回布尔值是否有权限
        */
    public static boolean checkMusicFees(String hash, long preferredId) {
        //音乐付费
        FeeResult result = new FeeResult();
        result.setHash(hash);
        // A non-positive id is left unset, so only the hash is set on the request.
        if (preferredId > 0) {
            result.setPreferredId(preferredId);
        }
        result.setBehavior(FeeListUtils.DEFAULT_BEHAVIOR);
        ArrayList<FeeResult> info = new ArrayList<FeeResult>();
        info.add(result);
        FeeListUtils f = new FeeListUtils();
        // Queries a single item with the "play" behavior for the current user, and the response is
        // used right away in the same thread.
        FeeResponse response = f.queryFees(info, "", "play", 0, CurrentUserIdProvider.getUserId());
        SongInfo2 song = null;
        if (response != null) {
            if (response.getStatus() == 1 && response.getData() != null && response.getData().size() > 0) {
                song = response.getData().get(0);
                // Returns true only for status 1 and a non-empty data list whose first song has
                // play privilege and a pay type other than 5. A null response, any other status or
                // empty data gives false.
                Boolean b = MusicFeeUtils.hasPlayPrivilege(song) && song.getPayType() != 5;
                return b;
            }
        }
        return  false;
    }

    private void prepareLyricsVideo() {
        //判断是否正在使用播放歌曲
        KGMusicWrapper kgMusicWrapper = new KGMusicWrapper(music, "");
        // Only the song now in the playback service takes the download path; any other song goes
        // straight to the lyric chain.
        boolean isSameSong = PlaybackServiceUtil.isCurrentSong(kgMusicWrapper);
        if (isSameSong && !currentSongDownloaded) {
            // The song is downloaded with the playback download option, and the listener is
            // registered under that option's key.
            DownloadEngine.getInstance().download(kgMusicWrapper.getKGFile(), PlaybackConstants.DOWNLOAD_OPTION, true);
            DownloadEngine.getInstance().addListener(PlaybackConstants.DOWNLOAD_OPTION.getKey(), new DownloadStateListener() {
                @Override
                public void onStateChanged(long userData, KGDownloadingInfo downloadInfo, int flag) throws RemoteException {
                    // The only case that continues is flag 0 with a succeeded state. The
                    // permission request is then posted to the main thread.
                    if (flag == 0 && downloadInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Action showDenyTip = new Action() {

                                    @Override
                                    public void onAction(Object data) {
                                        ToastUtils.show(activity, "没有存储权限", 0);
                                    }
                                };
                                Action startLoadingFragment = new Action() {
                                    @Override
                                    public void onAction(Object data) {
                                        // Setting the flag before rerunning startJump sends the
                                        // second pass past this download branch and on to the
                                        // lyric chain.
                                        currentSongDownloaded = true;
                                        startJump();
                                    }
                                };
                                KGPermission
                                        .with(activity)
                                        .runtime()
                                        .permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                                        .onDenied(showDenyTip)
                                        .onGranted(startLoadingFragment)
                                        .start();


                            }
                        });
                    }
                    // The listener removes itself on any succeeded state, whatever the flag, so
                    // later events for this key no longer reach it.
                    if (downloadInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
                        DownloadEngine.getInstance().removeListener(PlaybackConstants.DOWNLOAD_OPTION.getKey(), this);
                    }
                }

                @Override
                public void onProgressChanged(long l, KGDownloadingInfo kgDownloadingInfo) throws RemoteException {

                }
            },false);

            // Nothing else happens on this pass; the whole flow starts again from startJump once
            // permission is granted.
            return;
        }


        // This one builder is shared and filled in by each later stage of the chain.
        final LyricsVideoConfig.Builder builder = LyricsVideoConfig.Builder.newBuilder().setSong(shareSong);

        //获取歌词
        Observable.create(new Observable.OnSubscribe<LyricInfo>() {
            @Override
            public void call(final Subscriber<? super LyricInfo> subscriber) {
                //歌词搜索
                LyricRecord hasLyric =  LyricRecordStore.queryByHash(shareSong.hashValue);
                // A stored record whose file exists skips the online search. If needsLyricDownload
                // reports false for that file, null is emitted; otherwise the file is parsed.
                if (hasLyric != null && FileUtils2.isFileExist(hasLyric.getPath())) {
                    if (!LyricAvailabilityChecker.needsLyricDownload(hasLyric.getPath())) {
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                        return;
                    }
                    subscriber.onNext(new LyricParser().parse(hasLyric.getPath()));
                    subscriber.onCompleted();
                } else {
                    // The search uses "artist - track" together with the song's duration and hash.
                    LyricSearcher searcher = new LyricSearcher(shareSong.artistName + " - " + shareSong.trackName, shareSong.duration, shareSong.hashValue, 0L);

                    //同步搜索
                    ArrayList<LyricCandidate> list = searcher.search(false);
                    // Each failure below emits null and completes, so the chain goes on with an
                    // empty name instead of erroring. This covers a failed search, an empty list,
                    // a null first candidate, and a lyric that needs a VIP the user lacks.
                    if (searcher.isFailed()) {
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                        return;
                    }

                    if (list.size() == 0) {
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                        return;
                    }
                    final LyricCandidate one = list.get(0);
                    if (one == null) {
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                        return;
                    }


                    LyricPrivilegeChecker lyricSwitch = new LyricPrivilegeChecker();
                    final LyricPrivilegeChecker.Status status = lyricSwitch.check((int) one.getId());
                    // The lyric is blocked only when a status exists, it requires VIP, and the
                    // user is not VIP.
                    boolean isVip = status != null && status.requiresVip() && !status.isUserVip();
                    if (isVip) {
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                        return;
                    }

                    KGSong song = new KGSong("");
                    song.setAudioId((int) shareSong.audioId);
                    song.setFileName(shareSong.fileName);
                    song.setHashValue(shareSong.hashValue);
                    song.setDuration(shareSong.duration);
                    LyricLoader controler = new LyricLoader();

                    if (DebugLog.isDebug) DebugLog.debug("LyricsVideoJumper", "run: loadLyric");
                    // The source completes only from these callbacks. onUpdate emits nothing, so
                    // only onSuccess, onFail and onError finish it.
                    controler.loadLyric(one.getSinger(), one.getSong(), one.getId() + "", one.getAccessKey(), one.getFormat(), one.getDuration(), new KGMusicWrapper(music, ""), false, new LyricLoader.Callback() {
                        @Override
                        public void onUpdate(LyricInfo lyricEntity, LyricCandidate one) {

                        }

                        @Override
                        public void onSuccess(LyricInfo lyricEntity, LyricCandidate one) {

                            // A lyric with hasError counts as no lyric.
                            if (lyricEntity != null && !lyricEntity.hasError) {
                                subscriber.onNext(lyricEntity);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onNext(null);
                                subscriber.onCompleted();
                            }
                        }

                        @Override
                        public void onFail(LyricFailureInfo errStatus) {
                            subscriber.onNext(null);
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onError(Exception e, LyricFailureInfo errStatus) {
                            subscriber.onNext(null);
                            subscriber.onCompleted();
                        }
                    });
                }
            }
        }).map(new Func1<LyricInfo, LyricsVideoConfig.Builder>() {
            @Override
            public LyricsVideoConfig.Builder call(LyricInfo lyricEntity) {
                // The lyric title becomes the name, and no lyric gives an empty name.
                return builder.setName(lyricEntity == null ? "" : lyricEntity.title);
            }
        }).flatMap(new Func1<LyricsVideoConfig.Builder, Observable<long[]>>() {
            @Override
            public Observable<long[]> call(LyricsVideoConfig.Builder builder) {
                ArrayList<String> hashs = new ArrayList<>(1);
                hashs.add(music.getHash());
                // Asks for the durations of the one hash. The next stage takes the first entry, or
                // 0 when the array is null or empty.
                return urlProvider.fetchDurations(music.getHash(), hashs);
            }
        }).map(new Func1<long[], LyricsVideoConfig.Builder>() {
            @Override
            public LyricsVideoConfig.Builder call(long[] durations) {
                builder.setDuration(durations == null || durations.length == 0 ? 0l : durations[0]);
                return builder;
            }
        }).map(new Func1<LyricsVideoConfig.Builder, LyricsVideoConfig.Builder>() {
            @Override
            public LyricsVideoConfig.Builder call(LyricsVideoConfig.Builder builder) {

                //返回下载的路径
                String musicPath = null;
                KGMusicWrapper kgMusicWrapper = new KGMusicWrapper(music, "");
                // An encrypted file is exported, with the temp suffix, into the share temp
                // directory, which is created first. A plain file is used where it is.
                if (FileUtils2.isEncryptedFile(kgMusicWrapper.getFilePath())) {
                    File dir = new File(ShareLyricPaths.tempDir);
                    dir.mkdirs();
                    musicPath = DownloadManager2.exportFile(kgMusicWrapper.getFilePath(), dir.getPath(), StoragePaths.tempFileSuffix);
                } else {
                    musicPath = kgMusicWrapper.getFilePath();
                }

                if (TextUtils.isEmpty(musicPath) || !new File(musicPath).exists()) {
                    // Throwing here ends the chain in the error action, which shows this message
                    // as a toast.
                    throw new IllegalArgumentException("音乐文件准备失败");
                }
                builder.setCoverUrl(musicPath);

                final ArrayList<AuthorBaseInfo> authors = new ArrayList();
                // Each author id resolved from the hash, file name and mixId becomes an
                // AuthorBaseInfo with only its id set. A null result leaves the list empty.
                List<Integer> authorsIds = AvatarIdResolver.resolveIds(shareSong.hashValue, 0l, shareSong.fileName, shareSong.mixId);

                if (authorsIds != null) {
                    for (int i = 0; i < authorsIds.size(); i++) {
                        AuthorBaseInfo info = new AuthorBaseInfo();
                        info.authorId = authorsIds.get(i);
                        authors.add(info);
                    }
                }

                ArrayList<String> urls = MvPageLoader.getInstance().loadPosterList(shareSong.artistName, authors, false);
                // Keeps the first 10 posters by removing from the end: with 13 urls, indexes 12,
                // 11 and 10 are removed.
                if (urls != null && urls.size() > 10) {
                    for (int i = urls.size() - 1; i >= 10; i--) {
                        urls.remove(i);
                    }
                }
                ArrayList<String> picUris = null;
                // With no posters, every file in the default image directory is used. If that
                // directory is missing, the bundled player background is saved as a JPEG at
                // blueWhalePath and used as the single picture.
                if (urls == null || urls.isEmpty()) {
                    picUris = new ArrayList<>();
                    File imagesDir = new File(LyricsVideoPaths.defaultImageDir);
                    if (imagesDir.exists() && imagesDir.isDirectory()) {
                        String[] fileNames = imagesDir.list();
                        for (String filename : fileNames) {
                            picUris.add(LyricsVideoPaths.defaultImageDir + File.separator + filename);
                        }
                    } else {
                        //生成默认背景图片
                        File bluePath = new File(LyricsVideoPaths.blueWhalePath);

                        // The file is written only when missing, so later runs reuse the saved
                        // copy.
                        if (!bluePath.exists()) {
                            BitmapUtil.saveBitmap(BitmapFactory.decodeResource(AppContext.getResources(),
                                    R.drawable.skin_player_bg), LyricsVideoPaths.blueWhalePath, Bitmap.CompressFormat.JPEG);

                        }

                        picUris.add(LyricsVideoPaths.blueWhalePath);
                    }
                }


                // picUris is non-null only when the fallback ran, so the posters are used whenever
                // any were found.
                builder.setLines(picUris == null ? urls : picUris);
                // The beats file is looked up by the song's hash.
                builder.setVideoPath(SongElementLoader.resolveBeatsFile(shareSong.hashValue));
                return builder;
            }
        })

                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LyricsVideoConfig.Builder>() {
                    @Override
                    public void call(LyricsVideoConfig.Builder builder) {


                        final LyricsVideoConfig config = builder.build();
                        // Type 0 opens the album page right away, while type 1 first needs the
                        // plugin and the materials.
                        if (jumpType == 0) {
                            LyricsAlbumActivity.start(activity, config);
                        } else if (jumpType == 1) {

                            // The effect page opens only from onSuccess, with the materials
                            // serialized to JSON. onError does nothing, so a failed fetch opens no
                            // page.
                            effectVideoHelper = new LyricMaterialHelper(new LyricMaterialHelper.LoadCallback() {
                                @Override
                                public void onSuccess(List<LyricsVideoProtocol.MaterialInfo> materialInfos) {
                                    Gson gson = new Gson();
                                    final String jsonMaterials = gson.toJson(materialInfos);
                                    LyricEffectVideoActivity.start(activity,
                                            config,jsonMaterials);
                                }

                                @Override
                                public void onError(String msg) {

                                }
                            });


                            // Below SDK 21 neither the plugin nor the materials load, so the
                            // effect page does not open.
                            if (Build.VERSION.SDK_INT >= 21) {
                                //android 5 以上才支持
                                SvPluginUtil.getInstance().loadPlugin(new SvPluginUtil.PluginLoadCallback() {
                                    @Override
                                    public void onPrepared() {
                                        if (DebugLog.isDebug) DebugLog.debug("LyricsVideoJumper", "SVPluginUtil-->onPluginComplete: ");
                                    }

                                    @Override
                                    public void onReady() {
                                        if (DebugLog.isDebug) DebugLog.debug("LyricsVideoJumper", "SVPluginUtil-->onSoLoadComplete: ");
                                        // Materials are fetched only after onReady; onPrepared and
                                        // onError only log.
                                        effectVideoHelper.fetchMaterials();
                                    }

                                    @Override
                                    public void onError(String msg) {
                                        if (DebugLog.isDebug) DebugLog.error("LyricsVideoJumper", "SVPluginUtil-->onFailed: msg=" + msg);
                                    }
                                });
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any error from the chain, including the failed music file, is shown as a
                        // toast with its message.
                        ToastUtils.show(KGCommonApplication.getContext(), throwable.getMessage());
                    }
                });
    }
}
