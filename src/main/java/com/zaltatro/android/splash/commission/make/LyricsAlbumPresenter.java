/*
 * Presenter for a screen that builds a lyrics video from one or more songs, then uploads,
 * publishes and shares it. init loads filters, effects and hot effects, reusing static caches
 * filled by earlier instances, and in multi-select mode starts loading the first song from the
 * intent. generateVideo runs a SongElementLoader whose callbacks post to the main thread to record
 * the chosen song and show its config. startUploadAndPublish starts an UploadPublishHandler on
 * first use; once onPublishSuccess2 sets uploadReady, later calls only sync and share, until
 * resetUpload clears that state. Upload callbacks re-post through ThreadUtils.runOnMainThread
 * before touching the view or the upload fields.
 */
package com.zaltatro.android.splash.commission.make;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.app.lyrics_video.LyricsAlbumView;
import com.zaltatro.android.app.lyrics_video.LyricsVideoConfig;
import com.zaltatro.android.app.lyrics_video.upload.PartialFileEntity;
import com.zaltatro.android.app.lyrics_video.upload.UploadPublishHandler;
import com.zaltatro.android.app.lyrics_video.util.ContentUriResolver;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.rx.RequestSubscriber;
import com.zaltatro.android.splash.commission.encode.SongElementLoader;
import com.zaltatro.android.wxapi.WeiXinShareHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.protocol.LyricsVideoProtocol;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.delegate.EmptySubscriber;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.qq.ImageShareHelper;
import com.zaltatro.framework.share.qq.QQShareSender;
import com.zaltatro.framework.share.qq.ShareToQQ;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts both as the screen's presenter and as the upload state listener, so it registers itself on
 * each UploadPublishHandler it creates.
 */
public class LyricsAlbumPresenter implements com.zaltatro.android.app.lyrics_video.LyricsAlbumPresenter,
        UploadPublishHandler.UploadStateListener {

    /**
     * Static switch forwarded unchanged into every PublishRequest, shared by all instances.
     */
    public static boolean useNewUploader;
    /**
     * These static caches outlive the presenter; a cached result is reused only when its status is
     * 1 and its data list is non-empty, otherwise the list is fetched again.
     */
    public static LyricsVideoProtocol.SpecialEffectResult cachedHotEffects;
    public static LyricsVideoProtocol.SpecialEffectResult cachedEffects;
    public static LyricsVideoProtocol.FilterResult cachedFilterResult;

    /**
     * Only written to and read from the Bundle in saveState and restoreState; nothing else in this
     * class reads or changes them.
     */
    private int effectIndex;
    private int filterIndex;

    private LyricsAlbumView view;
    private ShareSong selectedSong;
    private boolean isMultiSelect;
    /**
     * Maps each song to the config name from its last load; that name is handed back to
     * SongElementLoader when the same song loads again, and lookups rely on ShareSong's equals and
     * hashCode.
     */
    private HashMap<ShareSong, String> songVideoPaths  =new HashMap<>();
    private SongElementLoader currentGenerateTask;
    private UploadPublishHandler videoGenerator;
    private CommissionMakeActivity activity;
    private KGMusicWrapper currentWrapper;
    /**
     * Set by onPublishSuccess2 and cleared by resetUpload; uploadReady decides which branch
     * startUploadAndPublish takes.
     */
    private String uploadedKey;
    /**
     * Limits the music-zone sync to once per upload; set by onPublishSuccess2 while the view is
     * active, or by a successful sync call.
     */
    private boolean publishedToMusicZone;
    private String shareUrl;
    /**
     * Channel key from setChannel; it picks the share target in shareVideo and tags the upload
     * statistic.
     */
    private String shareChannel;
    private boolean uploadReady;
    /**
     * pause sets this to true and resume sets it to false; onPublishSuccess2 shares straight away
     * only while it is true.
     */
    private boolean isResumed;
    /**
     * Only onThumbUploaded assigns it, so it stays null until a thumbnail is reported; shareVideo
     * uses it as the share image.
     */
    private volatile String shareImageUrl;

    /**
     * The activity doubles as the view, so view is non-null from construction on.
     */
    public LyricsAlbumPresenter(CommissionMakeActivity activity, boolean isMulitSelect) {
        this.activity = activity;
        this.view = activity;
        this.isMultiSelect = isMulitSelect;
    }

    @Override
    public void restoreShareSong(Bundle savedInstanceState) {
        // A song saved in the Bundle wins; otherwise the intent extra is used, which sets
        // selectedSong to null when the extra is absent, and with no intent the field is left as
        // it was.
        if (savedInstanceState != null && savedInstanceState.getParcelable("share_song") != null) {
            selectedSong = savedInstanceState.getParcelable("share_song");
        } else if (activity.getIntent() != null) {
            selectedSong = activity.getIntent().getParcelableExtra("share_song");
        }

    }

    @Override
    public void init() {
        // The three lists load independently, each from cache at once or asynchronously, so they
        // can reach the view in any order.
        loadFilters();
        loadEffects();
        loadHotEffects();

        // In multi-select mode the intent's list replaces songList and the first song starts
        // loading; a missing or empty list shows nothing and loads nothing.
        if (isMultiSelect && activity.getIntent() != null) {
            songList = activity.getIntent().getParcelableArrayListExtra("share_songs");
            if (view != null && songList != null && !songList.isEmpty()) {
                view.showSongs(songList);
                ShareSong shareSong = songList.get(0);
                generateFromSong(shareSong);
            }
        }


    }

    private void generateFromSong(ShareSong shareSong) {
        // Builds a wrapper from the song alone with an empty second argument; the position passed
        // is not used by onSongSelected.
        KGMusicWrapper kgMusicWrapper = new KGMusicWrapper(KGMusic.fromShareSong(shareSong), "");
        this.onSongSelected(0, shareSong, kgMusicWrapper);
    }

    /**
     * Same route as generateFromSong but keeps the caller's wrapper, as onSongChanged supplies
     * one.
     */
    private void generateWithWrapper(ShareSong shareSong, KGMusicWrapper wrapper) {
        this.onSongSelected(0, shareSong, wrapper);
    }

    private void loadHotEffects() {
        // On a cache miss the request runs on an IO thread and its result is delivered on the main
        // thread.
        if (cachedHotEffects != null && cachedHotEffects.status ==1 &&! cachedHotEffects.data.isEmpty()) {
            if (view != null) {
                view.showGifEffects(cachedHotEffects);
            }
        } else {
            LyricsVideoProtocol.getHotEffects()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RequestSubscriber() {
                        @Override
                        public void onNext(Object o) {
                            handleResult((LyricsVideoProtocol.SpecialEffectResult) o);
                        }

                        public void handleResult(final LyricsVideoProtocol.SpecialEffectResult result) {
                            // The list is reordered before caching, so later cache hits get the
                            // reordered list.
                            reorderEffectsDefault(result);
                            cachedHotEffects = result;
                            if (view != null) {
                                view.showGifEffects(result);
                            }
                        }
                    });
        }
    }

    private void loadEffects() {
        if (cachedEffects != null && cachedEffects.status ==1 && !cachedEffects.data.isEmpty()) {
            if (view != null) {
                view.showEffects(cachedEffects);
            }
        } else {
            LyricsVideoProtocol.getEffects()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RequestSubscriber() {
                        @Override
                        public void onNext(Object o) {
                            handleResult((LyricsVideoProtocol.SpecialEffectResult) o);
                        }

                        public void handleResult(final LyricsVideoProtocol.SpecialEffectResult result) {
                            // Only responses with more than five entries are reordered; shorter
                            // ones are cached as received.
                            if (result.data.size() > 5) {
                                reorderEffectsAlt(result);
                            }
                            cachedEffects = result;
                            if (view != null) {
                                view.showEffects(result);
                            }
                        }
                    });

        }
    }


    private void loadFilters() {
        if (cachedFilterResult != null && cachedFilterResult.status == 1 && !cachedFilterResult.data.isEmpty()) {
            if (view != null) {
                view.showFilters(cachedFilterResult);
            }
        } else {
            LyricsVideoProtocol.getFilters()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RequestSubscriber() {
                        @Override
                        public void onNext(Object o) {
                            handleResult((LyricsVideoProtocol.FilterResult) o);
                        }

                        public void handleResult(final LyricsVideoProtocol.FilterResult result) {
                            // Filters are cached exactly as received, with no reordering.
                            cachedFilterResult = result;
                            if (view != null) {
                                view.showFilters(result);
                            }
                        }


                    });
        }
    }


    /**
     * Keeps only pic_id 1 to 5 in ascending order and drops all other ids; the new list always has
     * five slots, and an id absent from the response leaves null in its slot.
     */
    private void reorderEffectsDefault(LyricsVideoProtocol.SpecialEffectResult result) {
        List<LyricsVideoProtocol.SpecialEffectGifInfo> data = new ArrayList<>(6);
        data.add(findGifByPicId(result.data, 1));
        data.add(findGifByPicId(result.data, 2));
        data.add(findGifByPicId(result.data, 3));
        data.add(findGifByPicId(result.data, 4));
        data.add(findGifByPicId(result.data, 5));
        result.data = data;

    }


    /**
     * 根据 pic_id 过滤排序
     */
    private void reorderEffectsAlt(LyricsVideoProtocol.SpecialEffectResult result) {
        // Rebuilds the list as pic_id 7, 2, 5, 6, 1, 3, 4, always seven slots, so a six-item
        // response yields at least one null slot.
        List<LyricsVideoProtocol.SpecialEffectGifInfo> data = new ArrayList<>(6);
        data.add(findGifByPicId(result.data, 7));
        data.add(findGifByPicId(result.data, 2));
        data.add(findGifByPicId(result.data, 5));
        data.add(findGifByPicId(result.data, 6));
        data.add(findGifByPicId(result.data, 1));
        data.add(findGifByPicId(result.data, 3));
        data.add(findGifByPicId(result.data, 4));
        result.data = data;
    }

    /**
     * Linear scan returning the first entry whose pic_id matches, or null when none does; with
     * duplicate ids only the first is ever picked.
     */
    private LyricsVideoProtocol.SpecialEffectGifInfo findGifByPicId(List<LyricsVideoProtocol.SpecialEffectGifInfo> data,
                                                                    int picId) {
        LyricsVideoProtocol.SpecialEffectGifInfo result = null;
        for (LyricsVideoProtocol.SpecialEffectGifInfo info : data) {
            if (info.pic_id == picId) {
                result = info;
                break;
            }
        }
        return result;
    }

    @Override
    public void pause() {
        isResumed = true;

    }

    @Override
    public void resume() {
        isResumed = false;
    }

    @Override
    public void saveState(Bundle outState) {

        // These keys must match the ones read in restoreState.
        outState.putInt("key_bundle_effect", effectIndex);
        outState.putInt("key_bundle_filter", filterIndex);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // getInt returns 0 for a missing key, so an absent entry sets the index to 0.
        effectIndex = savedInstanceState.getInt("key_bundle_effect");
        filterIndex = savedInstanceState.getInt("key_bundle_filter");
    }

    @Override
    public boolean startUploadAndPublish(String audioPath, List<Uri> coversUri, boolean readyShareAfterSave) {
        // Returns false when a finished upload is reused for sharing and true when a new upload
        // has been started.
        if (uploadReady) {
            // The sync runs only while the view is active and not yet published; the share below
            // does not wait for it.
            if (view.isActive() && !publishedToMusicZone) {
                //仅首次发布会会有同步到乐库操作
                Log.d("chh", "startUploadAndPublish: sync to music zone :" + uploadedKey);
                LyricsVideoProtocol.syncPublish(uploadedKey, "sharevideo", "10", "publish")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new EmptySubscriber() {
                            @Override
                            public void onNext(Object o) {
                                handleResult((LyricsVideoProtocol.CommonResult) o);
                            }

                            public void handleResult(LyricsVideoProtocol.CommonResult result) {
                                super.onNext(result);
                                // The flag is set only on success; after an error it stays false,
                                // so the next call tries the sync again.
                                publishedToMusicZone = true;
                                view.setPublished(true);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);

                            }
                        });
            }

            // Shares with the URL stored by onPublishSuccess2.
            shareVideo(shareUrl);
            return false;
        } else {
            // Every call on this branch creates a fresh handler with this presenter as its
            // listener.
            videoGenerator = new UploadPublishHandler();
            videoGenerator.setStateListener(this);

            List<String> songCoverFiles =
                    new ArrayList<>(coversUri.size());
            for (Uri uri : coversUri) {
                // Each cover Uri is resolved to a file path through the content resolver, falling
                // back to the Uri's own path when that gives null or an empty string; the list
                // keeps the order of coversUri.
                String path = ContentUriResolver.resolvePath(KGCommonApplication.getContext().getContentResolver(), uri);
                if (TextUtils.isEmpty(path)) {
                    path = uri.getPath();
                }
                songCoverFiles.add(path);
            }



            UploadPublishHandler.PublishRequest request;
            // Multi-select passes 3 and single-song passes 1 in this slot; readyShareAfterSave and
            // the static useNewUploader are forwarded unchanged.
            request = new UploadPublishHandler.PublishRequest(audioPath,
                    selectedSong,
                    songCoverFiles,
                    "sharevideo", "coolimg", "sharevideoimg", "",  "", isMultiSelect ? 3 : 1, -1, readyShareAfterSave, useNewUploader,
                    null, null);
            // The request message 0 is sent before the empty message 1.
            videoGenerator.sendMessage(0, request);
            videoGenerator.sendEmptyMessage(1);

            return true;
        }


    }

    @Override
    public ShareSong getShareSong() {
        return selectedSong;
    }

    @Override
    public void clearShareSong() {
        selectedSong = null;
        currentWrapper = null;
    }

    @Override
    public void moveToFront(ShareSong song) {


    }

    /**
     * Compares a track-artist key, e.g. track "Rain" by "Band" gives "Rain-Band"; a null on either
     * side gives false, even when both are null.
     */
    public static boolean isSameSong(ShareSong song1, ShareSong song2) {
        if (song1 == null || song2 == null) {
            return false;
        } else {
            String key1 = song1.trackName + "-" + song1.artistName;
            String key2 = song2.trackName + "-" + song2.artistName;
            return key1.equals(key2);
        }
    }

    @Override
    public KGMusicWrapper getMusicWrapper() {
        return currentWrapper;
    }

    @Override
    public void setChannel(String channel) {
        shareChannel = channel;

    }

    @Override
    public void onUploadProgress(final int progress) {

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Maps upload progress from 0 to 100 into the range 5 to 95, e.g. 50 gives 50 *
                // 0.9 + 5 = 50 and 100 gives 95; the cast drops any fraction.
                view.setStageProgress((int) (progress * 0.9f + 5));
            }
        });

    }

    @Override
    public void onThumbUploaded(final String shareImageUrl, String localShareImageUrl) {

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Only the remote URL is kept; localShareImageUrl is ignored.
                LyricsAlbumPresenter.this.shareImageUrl = shareImageUrl;
            }
        });
    }

    @Override
    public void onUploadComplete(final PartialFileEntity partialFileEntity) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Sets the stage to 95, the top of the range used by onUploadProgress.
                view.setStageProgress(95);

                // The upload statistic is reported only when a channel has been chosen, tagged
                // with that channel.
                if (!TextUtils.isEmpty(shareChannel)) {
                    EasyTraceTask start = new EasyTraceTask(EasyTraceEvent.LYRICS_ALBUM_UPLOADED);
                    start.setSvar1(shareChannel);
                    StatisticsReporter.report(start);
                }
            }
        });

    }

    @Override
    public void onPublishSuccess2(final String serviceKey, final String shareUrl) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // When the view is not active publishedToMusicZone stays false, so the next
                // startUploadAndPublish makes the sync call itself.
                if (view.isActive()) {
                    publishedToMusicZone = true;
                    view.setPublished(true);
                }
                LyricsAlbumPresenter.this.uploadedKey = serviceKey;
                LyricsAlbumPresenter.this.shareUrl = shareUrl;

                // From here on startUploadAndPublish takes the share-only branch until resetUpload
                // runs.
                uploadReady = true;

                view.hideLoading();

                // When isResumed is true the share starts at once, and the loading indicator
                // hidden above is shown again.
                if (isResumed) {
                    shareVideo(shareUrl);
                    {
                        view.showLoading();
                    }
                }
            }
        });
    }


    @Override
    public void onPublishFailed(int errCode) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                // No upload field is changed here, so a retry through startUploadAndPublish takes
                // the same branch as before the failure.
                view.setUploadProgress(2);
                view.hideUploadDialog();
                view.hideLoading();
                ToastUtils.show(activity, "视频上传失败，请重试");
            }
        });
    }


    private void shareVideo(String shareUrl) {
        Log.i("share url", "shareImpl() called with: shareUrl = [" + shareUrl + "]");


        // shareCustomContent is used only by the "qq" and "qzone" branches; the other branches
        // take title, description, image and URL as separate arguments.
        ShareCustomContent shareCustomContent = new ShareCustomContent();
        shareCustomContent.setVideo(true);
        shareCustomContent.setImageUrl(shareImageUrl);
        shareCustomContent.setTitle("快来看看我制作的音乐影集吧~");
        shareCustomContent.setDescription("最动听的声音陪伴最美好的时刻");
        shareCustomContent.setShareUrl(shareUrl);


        // A channel key matching no case shares nothing.
        switch (shareChannel) {
            case "wechat":
            case "moments":
                // "wechat" and "moments" use the same helper, with the boolean set only for
                // "moments".
                new WeiXinShareHelper(activity).shareToChannelWithFlag(activity,
                        "lyrics_video",
                        shareChannel.equals("moments"),
                        "快来看看我制作的音乐影集吧~",
                        "最动听的声音陪伴最美好的时刻",
                        shareImageUrl,
                        shareUrl,
                        true);
                break;
            case "weibo":

                ImageShareHelper shareHelper = new ImageShareHelper(activity);

                shareHelper.share("最动听的声音陪伴最美好的时刻", shareImageUrl, shareUrl, true);
                break;

            case "qq":

                new ShareToQQ(activity).shareCustomContent(shareCustomContent);

                break;

            case "qzone":

                new QQShareSender(activity).share(shareCustomContent);
                break;
        }

    }

    @Override
    public void resetUpload() {

        // shareUrl and shareImageUrl are kept; the next upload's callbacks replace them.
        uploadReady = false;
        uploadedKey=null;
        publishedToMusicZone = false;

    }

    @Override
    public void onStop() {


    }

    @Override
    public void release() {
        // Stops any running song load before cancelling the upload handler.
        if (currentGenerateTask != null) {
            currentGenerateTask.stop();
            currentGenerateTask = null;
        }
        videoGenerator.cancel();
        videoGenerator = null;
    }

    @Override
    public void setAlbumId(String id) {

    }

    public void generateVideo(final ShareSong song, final KGMusicWrapper wrapper) {

        // A running load is stopped before a new one is created, so at most one loader is held at
        // a time.
        if (currentGenerateTask != null) {
            currentGenerateTask.stop();
        }

        // The song's stored config name, or null on its first load, is handed to the loader.
        currentGenerateTask = new SongElementLoader(song, wrapper, songVideoPaths.get(song), new SongElementLoader.SongLoadCallback() {
            @Override
            public void onLyricsLoaded(final LyricsVideoConfig config) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Selection changes only when lyrics arrive, not when generateVideo is
                        // called; the row is found by reference, so a song that is not the same
                        // object in songList highlights no row.
                        songVideoPaths.put(song, config.getName());
                        selectedSong = song;
                        currentWrapper = wrapper;

                        for (int i = 0; i < songList.size(); i++) {
                            if (songList.get(i) == selectedSong) {
                                view.selectSongItem(i);
                                break;
                            }
                        }


                        view.showConfig(config);
                    }
                });

            }

            @Override
            public void onProgress(final ShareSong ss, final float progress) {
                Log.d("LyricsAlbumPresenter", "onProgress() called with: progress = [" + progress + "] track:" + song.trackName);


                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.updateSongProgress(ss, progress);
                        }
                    }
                });

            }


        });

        currentGenerateTask.load(false, null);

    }

    /**
     * Ordered list shown in the view; init replaces it from the intent in multi-select mode and
     * onSongChanged moves the given song to the front.
     */
    private List<ShareSong> songList=new ArrayList<>();
    @Override
    public void onSongChanged(ShareSong song, KGMusicWrapper musicWrapper) {
        // A new song goes in at index 0 and a known one is moved there, e.g. [A, B, C] with B
        // gives [B, A, C], so findSongIndex's match rule never adds a duplicate.
        currentWrapper = musicWrapper;
        int index = findSongIndex(song);
        if (index == -1) {
            songList.add(0, song);
        } else {
            ShareSong remove = songList.remove(index);
            songList.add(0, remove);
        }

        if (view != null && songList != null && songList.size() > 0) {
            view.showSongs(songList);
            // This highlights the previously selected song; the new front song is highlighted once
            // its lyrics load in generateVideo.
            for (int i = 0; i < songList.size(); i++) {
                if (songList.get(i) == selectedSong) {
                    view.selectSongItem(i);
                    break;
                }
            }

            // Loads the front song with the caller's wrapper.
            generateWithWrapper(songList.get(0), musicWrapper);
        }


    }

    /**
     * Matches on hashValue, mixId, audioId and remixId together, unlike isSameSong's track-artist
     * key; returns -1 when no entry matches.
     */
    private int findSongIndex(ShareSong song) {
        for (int i = 0; i < songList.size(); i++) {
            ShareSong songItem = songList.get(i);
            if (TextUtils.equals(songItem.hashValue, song.hashValue) && songItem.mixId == song.mixId && songItem.audioId == song.audioId && TextUtils.equals(song.remixId, songItem.remixId)) {
                return i;
            }

        }
        return -1;

    }

    /**
     * position is not used; the song and wrapper go straight to generateVideo.
     */
    @Override
    public void onSongSelected(int position, ShareSong song, KGMusicWrapper musicWrapper) {
        generateVideo(song, musicWrapper);
    }



}
