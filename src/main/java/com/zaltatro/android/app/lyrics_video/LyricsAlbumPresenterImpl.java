/*
 * Presents the lyrics-album screen. Filter, effect and gif-effect lists are shown from static
 * caches when those hold a valid result; otherwise they are requested on the io scheduler and
 * delivered on the main thread. Selecting a song starts a SongElementLoader, whose results are
 * shown only if that song is still the one requested. startUploadAndPublish queues a request on an
 * UploadPublishHandler and registers this class as its listener. Each callback posts to the main
 * thread, and a successful publish sets uploadFinished, uploadedUrl and publishId. While
 * uploadFinished is set, later calls sync and share instead of uploading, until resetUpload clears
 * that state.
 */
package com.zaltatro.android.app.lyrics_video;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.rx.RequestSubscriber;
import com.zaltatro.android.app.lyrics_video.util.ContentUriResolver;
import com.zaltatro.android.app.lyrics_video.upload.PartialFileEntity;
import com.zaltatro.android.app.lyrics_video.upload.UploadPublishHandler;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.share.ShareVipTextBuilder;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.protocol.LyricsVideoProtocol;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.delegate.EmptySubscriber;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.qq.ImageShareHelper;
import com.zaltatro.framework.share.qq.QQShareSender;
import com.zaltatro.framework.share.qq.ShareToQQ;
import com.zaltatro.common.share.model.DouyinShareHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.android.wxapi.WeiXinShareHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LyricsAlbumPresenterImpl implements LyricsAlbumPresenter, UploadPublishHandler.UploadStateListener {

    /**
     * Static, so the value is shared by every presenter. It is copied into each PublishRequest
     * when an upload starts.
     */
    public static boolean keepAudio;

    private LyricsAlbumActivity activity;
    private LyricsAlbumView view;

    /**
     * Set when a requested song's config arrives, or restored from the bundle or intent. This is
     * the song sent with an upload.
     */
    private ShareSong shareSong;
    /**
     * The latest song asked for. It is compared by identity to ignore repeat selections and to
     * drop loader results for songs no longer wanted.
     */
    private ShareSong requestedSong;

    /**
     * Holds the current SongElementLoader. It is cancelled when another song is prepared and on
     * release.
     */
    private SongElementLoader uploadTask;
    /**
     * Maps each song to the config name from its last load; the name is handed back to the next
     * loader for that song.
     */
    private HashMap<ShareSong, String> configCache = new HashMap<>();
    /**
     * Created anew for each upload in startUploadAndPublish.
     */
    private UploadPublishHandler lyricsVideoMaker;
    /**
     * Static caches shared across screens. Each is reused only when status is 1 and data is
     * non-empty; otherwise the list is requested again.
     */
    public static LyricsVideoProtocol.FilterResult cachedFilterResult;
    public static LyricsVideoProtocol.SpecialEffectResult cachedEffectResult;
    public static LyricsVideoProtocol.SpecialEffectResult cachedGifEffectResult;
    private List<ShareSong> songList = new ArrayList<>();
    /**
     * Written by restoreState and read by saveState under the bundle keys shown there.
     */
    private int filterIndex;
    private int effectIndex;
    /**
     * Set in onPublishSuccess2. Once uploadFinished is true, startUploadAndPublish shares
     * uploadedUrl instead of uploading.
     */
    private String uploadedUrl;
    private boolean uploadFinished;

    /**
     * If a publish succeeds while this is true, onPublishSuccess2 starts sharing immediately.
     */
    private boolean paused;
    private String publishId;
    /**
     * Keeps startUploadAndPublish from syncing the same publish to the music zone a second time.
     */
    private boolean publishSynced;
    /**
     * Channel key from setChannel. It picks the share target and tags the upload-complete
     * statistic.
     */
    private String shareChannel;
    /**
     * Thumbnail URL from onThumbUploaded, used as the share image.
     */
    private volatile String shareUrl;
    private String albumId;
    private boolean fromShareList;

    public LyricsAlbumPresenterImpl(LyricsAlbumActivity activity, boolean fromShareList) {
        this.activity = activity;
        // The activity serves as both host and view, so it must implement LyricsAlbumView.
        this.view = activity;
        this.fromShareList = fromShareList;
    }

    @Override
    public void restoreShareSong(Bundle savedInstanceState) {
        // The saved bundle wins, so a recreated activity keeps its song. A bundle without the key
        // falls back to the intent extra.
        if (savedInstanceState != null && savedInstanceState.getParcelable("share_song") != null) {
            shareSong = savedInstanceState.getParcelable("share_song");
        } else if (activity.getIntent() != null) {
            shareSong = activity.getIntent().getParcelableExtra("share_song");
        }
    }

    @Override
    public KGMusicWrapper getMusicWrapper() {
        // Always null here; callers get no wrapper from this presenter.
        return null;
    }

    @Override
    public void init() {
        // Each loader either shows its cached list at once or requests it asynchronously; the
        // three do not depend on one another.
        loadFilters();
        loadEffectList();
        loadGifEffects();
        if (fromShareList) {
            if (activity.getIntent() != null) {
                // Replaces the list with the intent's list, which may be null. The following guard
                // then skips showing and selecting.
                songList = activity.getIntent().getParcelableArrayListExtra("share_songs");
                if (view != null && null != songList && !songList.isEmpty()) {
                    view.showSongs(songList);
                    selectSong(songList.get(0));
                }
            }
        }
    }

    private void selectSong(ShareSong shareSong) {
        // Wraps the song in a new KGMusicWrapper built with an empty string and selects it as
        // position 0.
        onSongSelected(0, shareSong, new KGMusicWrapper(KGMusic.fromShareSong(shareSong), ""));
    }

    private void loadGifEffects() {
        if (cachedGifEffectResult != null && cachedGifEffectResult.status == 1 && !cachedGifEffectResult.data.isEmpty()) {
            if (view != null) {
                view.showGifEffects(cachedGifEffectResult);
            }
        } else {
            LyricsVideoProtocol.requestGifEffects()
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RequestSubscriber() {
                        @Override
                        public void onNext(Object o) {
                            applyGifEffects((LyricsVideoProtocol.SpecialEffectResult) o);
                        }

                        public void applyGifEffects(LyricsVideoProtocol.SpecialEffectResult effectResult) {
                            // The list is trimmed before caching, so the cache already holds the
                            // five-entry list and later screens show it without trimming again.
                            buildGifList(effectResult);
                            cachedGifEffectResult = effectResult;
                            if (view != null) {
                                view.showGifEffects(effectResult);
                            }
                        }

                    });
        }
    }


    private void loadEffectList() {
        if (cachedEffectResult != null && cachedEffectResult.status == 1 && !cachedEffectResult.data.isEmpty()) {
            if (view != null) {
                view.showEffects(cachedEffectResult);
            }
        } else {
            LyricsVideoProtocol.requestEffects()
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RequestSubscriber() {
                        @Override
                        public void onNext(Object o) {
                            applyEffects((LyricsVideoProtocol.SpecialEffectResult) o);
                        }

                        public void applyEffects(LyricsVideoProtocol.SpecialEffectResult effectResult) {
                            // Only lists with more than five entries are reordered. For example,
                            // seven effects with ids 1 to 7 become 7, 2, 5, 6, 1, 3, 4, while five
                            // or fewer stay as returned.
                            if (effectResult.data.size() > 5) {
                                buildGifListAlt(effectResult);
                            }
                            cachedEffectResult = effectResult;
                            if (view != null) {
                                view.showEffects(effectResult);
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
            LyricsVideoProtocol.requestFilters()
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RequestSubscriber() {
                        @Override
                        public void onNext(Object o) {
                            applyFilters((LyricsVideoProtocol.FilterResult) o);
                        }

                        public void applyFilters(LyricsVideoProtocol.FilterResult filterResult) {
                            // Filters are cached exactly as returned, with no reordering.
                            cachedFilterResult = filterResult;
                            if (view != null) {
                                view.showFilters(filterResult);
                            }
                        }

                    });
        }
    }

    // Keeps only the effects with pic ids 1 to 5, in that order.
    private void buildGifList(LyricsVideoProtocol.SpecialEffectResult data) {
        // Each id with no match adds a null, so the result always has five entries. Effects with
        // other ids are dropped.
        List<LyricsVideoProtocol.SpecialEffectGifInfo> list = new ArrayList<>(6);
        list.add(findGifInfo(data.data, 1));
        list.add(findGifInfo(data.data, 2));
        list.add(findGifInfo(data.data, 3));
        list.add(findGifInfo(data.data, 4));
        list.add(findGifInfo(data.data, 5));
        // Overwrites the data on the result object passed in, which the caller then caches.
        data.data = list;
    }

    // Reorders the effects by a fixed sequence of pic ids.
    private void buildGifListAlt(LyricsVideoProtocol.SpecialEffectResult data) {
        // The result always has seven entries, null where an id is absent. Ids outside 1 to 7 are
        // dropped.
        List<LyricsVideoProtocol.SpecialEffectGifInfo> list = new ArrayList<>(6);
        list.add(findGifInfo(data.data, 7));
        list.add(findGifInfo(data.data, 2));
        list.add(findGifInfo(data.data, 5));
        list.add(findGifInfo(data.data, 6));
        list.add(findGifInfo(data.data, 1));
        list.add(findGifInfo(data.data, 3));
        list.add(findGifInfo(data.data, 4));
        data.data = list;
    }

    private LyricsVideoProtocol.SpecialEffectGifInfo findGifInfo(List<LyricsVideoProtocol.SpecialEffectGifInfo> list, int picId) {
        // Linear scan in which the first effect with the id wins; null is returned when none
        // matches.
        for (LyricsVideoProtocol.SpecialEffectGifInfo effectGifInfo : list) {
            if (effectGifInfo.pic_id == picId) {
                return effectGifInfo;
            }
        }
        return null;
    }



    @Override
    public void pause() {
        // Only onPublishSuccess2 reads this flag.
        paused = true;
    }

    @Override
    public void resume() {
        paused = false;
    }

    @Override
    public void saveState(Bundle outState) {
        // These keys must match the ones read in restoreState.
        outState.putInt("key_bundle_effect", effectIndex);
        outState.putInt("key_bundle_filter", filterIndex);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // Bundle.getInt returns 0 for a missing key, so an absent index becomes 0.
        effectIndex = savedInstanceState.getInt("key_bundle_effect");
        filterIndex = savedInstanceState.getInt("key_bundle_filter");
    }

    @Override
    public boolean startUploadAndPublish(String lyricsVideoPath, List<Uri> pids,
                                         boolean hasMusic) {
        // After a publish, no second upload happens. If the view is active and not yet synced, the
        // publish is synced, then the stored URL is shared, and false reports that no upload
        // started.
        if (uploadFinished) {
            if (view.isActive()) {
                if (!publishSynced) {
                    Log.d("dev", "startUploadAndPublish: sync to music zone :" + publishId);
                    // Syncs the stored publishId. On success the flag is set so later calls skip
                    // this step.
                    LyricsVideoProtocol.syncToMusicZone(publishId, "sharevideo", "10", "publish")
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new EmptySubscriber() {
                                @Override
                                public void onNext(Object o) {
                                    onPublishResult((LyricsVideoProtocol.CommonResult) o);
                                }

                                public void onPublishResult(LyricsVideoProtocol.CommonResult result) {
                                    super.onNext(result);
                                    publishSynced = true;
                                    view.setPublished(true);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                }

                            });
                }
            }
            // Sharing starts at once and does not wait for the sync to finish.
            shareVideo(uploadedUrl);
            return false;
        }
        lyricsVideoMaker = new UploadPublishHandler();
        lyricsVideoMaker.setStateListener(this);
        // Each content Uri is resolved to a file path. When resolution gives an empty result, the
        // Uri's own path is used instead.
        List<String> refs = new ArrayList<>(pids.size());
        for (Uri id : pids) {
            String realPath = ContentUriResolver.getRealPath(KGCommonApplication.getContext().getContentResolver(), id);
            if (TextUtils.isEmpty(realPath)) {
                realPath = id.getPath();
            }
            refs.add(realPath);
        }
        // The source value is 3 when the screen was opened from a share list and 1 otherwise; the
        // static keepAudio is passed along.
        UploadPublishHandler.PublishRequest request = new UploadPublishHandler.PublishRequest(lyricsVideoPath, shareSong, refs, "sharevideo",
                "coolimg", "sharevideoimg", "", "", fromShareList?3:1, -1, hasMusic, keepAudio, null, null);
        // Queues the request as message 0, then sends empty message 1; true tells the caller that
        // an upload began.
        lyricsVideoMaker.sendMessage(0, request);
        lyricsVideoMaker.sendEmptyMessage(1);
        return true;
    }

    @Override
    public ShareSong getShareSong() {
        return shareSong;
    }

    @Override
    public void clearShareSong() {
        // Until another config loads, the next PublishRequest gets a null song.
        shareSong = null;
    }

    @Override
    public void setChannel(String channel) {
        shareChannel = channel;
    }

    @Override
    public void onUploadProgress(final int progress) {
        // Listener calls may come from another thread, so each one posts its work to the main
        // thread before touching the view or fields.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Maps upload progress into a stage value. For example, 0 gives 5, 50 gives 5 + 45
                // = 50, and 100 gives 95, which matches the value set on upload completion.
                view.setStageProgress((int) (5 + progress * 0.9f));
            }
        });
    }

    @Override
    public void onThumbUploaded(final String thumbUrl, String thumbPath) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                shareUrl = thumbUrl;
            }
        });
    }

    @Override
    public void onUploadComplete(PartialFileEntity resultData) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                view.setStageProgress(95);
                // The statistic is reported only when a share channel has been set.
                if (!TextUtils.isEmpty(shareChannel)) {
                    EasyTraceTask task = new EasyTraceTask(EasyTraceEvent.LYRICS_VIDEO_UPLOAD_COMPLETE);
                    task.setSvar1(shareChannel);
                    StatisticsReporter.report(task);
                }
            }
        });
    }

    @Override
    public void onPublishSuccess2(final String id, final String resultUrl) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // An inactive view is not marked published, so publishSynced stays false and
                // startUploadAndPublish will sync later.
                if (view.isActive()) {
                    publishSynced = true;
                    view.setPublished(true);
                }
                publishId = id;
                uploadedUrl = resultUrl;
                // From here on, startUploadAndPublish takes the share path.
                uploadFinished = true;
                view.hideLoading();
                // If the screen was paused before the publish finished, sharing starts right away
                // and loading is shown again.
                if (paused) {
                    shareVideo(resultUrl);
                    view.showLoading();
                }
            }
        });
    }

    @Override
    public void onPublishFailed(int errorCode) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // uploadFinished stays false, so the next startUploadAndPublish uploads from
                // scratch.
                view.setUploadProgress(2);
                view.hideUploadDialog();
                view.hideLoading();
                ToastUtils.showToast(activity, "视频上传失败，请重试");
            }
        });
    }

    private void shareVideo(String resultUrl) {
        Log.i("share url", "shareImpl() called with: shareUrl = [" + resultUrl + "]");
        // Without network, a toast is shown and nothing is shared.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showToast(activity, R.string.no_network);
            return;
        }
        // This content object is used only by targets 2 and 3; the other targets get their values
        // passed directly.
        final ShareCustomContent content = new ShareCustomContent();
        content.setVideo(true);
        content.setImageUrl(shareUrl);
        content.setTitle("快来看看我制作的音乐影集吧~");
        content.setContent("最动听的声音陪伴最美好的时刻");
        content.setUrl(resultUrl);
        // Map the share channel to a share target.
        int target = -1;
        // A channel key not listed leaves target at -1, and the second switch then shares nothing.
        switch (shareChannel) {
            case "wechat":
                target = 0;
                break;
            case "moments":
                target = 1;
                break;
            case "qq":
                target = 2;
                break;
            case "qzone":
                target = 3;
                break;
            case "weibo":
                target = 4;
                break;
            case "tiktok":
                target = 5;
                break;
        }
        switch (target) {
            case 0:
            case 1:
                String textVip = "最动听的声音陪伴最美好的时刻";
                // Of the two channels mapped to targets 0 and 1, only the first gets the built VIP
                // text.
                if ("wechat".equals(shareChannel)) {
                    textVip = ShareVipTextBuilder.buildVipCommonText(textVip);
                }
                WeiXinShareHelper wexinHelper = new WeiXinShareHelper(activity);
                // The flag is true only for the second of those two channels.
                wexinHelper.shareToChannelWithFlag(activity, "lyrics_video", shareChannel.equals("moments"),
                        "快来看看我制作的音乐影集吧~", textVip, shareUrl, resultUrl, true);
                break;
            case 2:
                ShareToQQ sqq = new ShareToQQ(activity);
                sqq.shareCustomContent(content);
                break;
            case 3:
                QQShareSender sender2 = new QQShareSender(activity);
                sender2.send(content);
                break;
            case 4:
                ImageShareHelper wei = new ImageShareHelper(activity);
                wei.share("最动听的声音陪伴最美好的时刻", shareUrl, resultUrl, true);
                break;
            case 5:
                DouyinShareHelper tikTokShareHelper = new DouyinShareHelper(activity);
                tikTokShareHelper.setShareState("LyricAlbum");
                ArrayList<String> tiktokTags = new ArrayList<>();
                // Tags are read from a comma-separated config value; for example "a,b" gives the
                // tags a and b. An empty value gives the single default tag.
                String tagFromConfig = ConfigManager.getInstance().getConfigValue(ConfigKeys.LYRICS_VIDEO_TIKTOK_TAGS);
                if (!TextUtils.isEmpty(tagFromConfig)) {
                    Collections.addAll(tiktokTags, tagFromConfig.split(","));
                } else {
                    tiktokTags.add("悦听音乐歌词视频");
                }
                tikTokShareHelper.setHashTags(tiktokTags);
                // Passes the albumId stored by setAlbumId.
                tikTokShareHelper.shareVideo(albumId);
                break;
        }

    }

    @Override
    public void resetUpload() {
        // uploadedUrl and shareUrl are kept, but clearing uploadFinished makes the next
        // startUploadAndPublish upload again.
        uploadFinished = false;
        publishId = null;
        publishSynced = false;
    }

    @Override
    public void release() {
        // Cancels the song loader first, then the upload handler, and drops both references.
        if (uploadTask != null) {
            uploadTask.cancel();
            uploadTask = null;
        }
        lyricsVideoMaker.cancel();
        lyricsVideoMaker = null;
    }

    @Override
    public void onSongSelected(int position, ShareSong s, KGMusicWrapper musicWrapper) {
        // The check is by identity: reselecting the same object does nothing, while a different
        // but equal song object loads again.
        if (requestedSong == s) {
            return;
        }
        requestedSong = s;
        prepareVideo(s, musicWrapper);
    }

    public void prepareVideo(final ShareSong target, KGMusicWrapper musicWrapper) {
        // Cancelling the previous loader leaves only the newest song loading.
        if (uploadTask != null) {
            uploadTask.cancel();
        }
        // Passes the cached config name for this song, or null if the song has none yet.
        uploadTask = new SongElementLoader(target, configCache.get(target), new SongElementLoader.LoaderCallback() {
            @Override
            public void onLyricsReady(final LyricsVideoConfig config) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Caching happens before the staleness check, so even a result for a song
                        // no longer wanted is kept for reuse.
                        configCache.put(target, config.getName());
                        // Drops the result if another song has been requested since this load
                        // began.
                        if (requestedSong != target) {
                            return;
                        }
                        shareSong = target;
                        // Highlights the song's row by identity within songList.
                        for (int i = 0; i < songList.size(); i++) {
                            ShareSong s = songList.get(i);
                            if (s == shareSong) {
                                view.selectSongItem(i);
                                break;
                            }
                        }
                        view.showConfig(config);
                    }
                });
            }

            @Override
            public void onProgress(final ShareSong s, final float progress) {
                Log.d("LyricsAlbumPresenter", "onProgress() called with: progress = [" + progress + "]" + " track:" + target.trackName);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.updateSongProgress(s, progress);
                        }
                    }
                });
            }
        });
        // Starts the load; results arrive through the callbacks above.
        uploadTask.loadLyrics(false, null);
    }

    @Override
    public void onSongChanged(ShareSong item, KGMusicWrapper musicWrapper) {
    }

    @Override
    public void onStop() {

    }

    @Override
    public void moveToFront(ShareSong newSong) {
        // Songs are matched by their hash, mix, audio and remix ids rather than by identity.
        int index = indexOfSong(newSong);
        if (index == -1) {
            // An unknown song is inserted at the front. A known one is moved there, so no
            // duplicates are created. For example, [A, B, C] with a song matching C becomes [C, A,
            // B].
            songList.add(0, newSong);
        } else {
            ShareSong remove = songList.remove(index);
            songList.add(0, remove);
        }
        // The view is refreshed only when the list holds more than one song; a single-song list
        // changes without being shown.
        if (null != view && null != songList && songList.size() > 1) {
            view.showSongs(songList);
            for (int i = 0; i < songList.size(); i++) {
                ShareSong ss = songList.get(i);
                // The current shareSong is highlighted at its new index first; then the front song
                // is selected, which does nothing if it is already the requested object.
                if (ss == shareSong) {
                    view.selectSongItem(i);
                    break;
                }
            }
            selectSong(songList.get(0));
        }
    }

    /** The made video's local file (the activity sets it before sharing); the TikTok share hands it on. */
    @Override
    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    private int indexOfSong(ShareSong newSong) {
        for (int i = 0; i < songList.size(); i++) {
            ShareSong candidate = songList.get(i);
            // TextUtils.equals treats two null strings as equal.
            if (TextUtils.equals(candidate.hashValue, newSong.hashValue) &&
                    candidate.mixId == newSong.mixId &&
                    candidate.audioId == newSong.audioId &&
                    TextUtils.equals(newSong.remixId, candidate.remixId)) {
                return i;
            }
        }
        // Returns -1 when no song has all four ids equal.
        return -1;
    }
}
