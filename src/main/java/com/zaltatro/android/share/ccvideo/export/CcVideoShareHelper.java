/*
 * Works out what a short-video share of the current song needs: the video segment to start from
 * and a local copy of the song's audio file. getSegmentInfo takes the segments of a passed video,
 * or fetches a video from the server, then asks fileRequester for a position for the song hash.
 * From that position and the play offset it sets targetIndex and currentIndex, and it keeps the
 * list in segmentInfos for the getters. prepareShare runs a fee check, asks for storage permission
 * on the main thread, downloads the song when it can and emits a file path that exists, or an
 * empty string. The loading, preparing and songDownloaded flags change as soon as a method is
 * called, but the remaining work runs only once the returned Observable is subscribed.
 */
package com.zaltatro.android.share.ccvideo.export;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.android.app.player.climax.state.LyricHighlightState;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCSegmentVideoInfo;
import com.zaltatro.android.app.player.shortvideo.ccvideo.playrecord.SvCCVideoPresenter;
import com.zaltatro.android.app.player.shortvideo.entity.AdRequest;
import com.zaltatro.android.app.player.shortvideo.entity.SvCCVideo;
import com.zaltatro.android.app.player.shortvideo.report.ContributeBtnManager;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.filemanager.DownloadEngine;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.DownloadListenerHolder.DownloadListener2;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.utils.CurrentUserIdProvider;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.fanxing.core.util.ToastUtils;
import com.zaltatro.framework.musicfees.FeeListUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackConstants;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Holds the result of the last segment lookup and share preparation, so one instance keeps state
 * across calls.
 */
public class CcVideoShareHelper {
    /**
     * Its fetchPositions result, indexed by the song hash, gives the millisecond value that
     * findSegmentIndex maps to a segment.
     */
    private LyricHighlightState fileRequester = new LyricHighlightState();
    /**
     * Shared singleton presenter used here to fill in segment details and to fetch the video list
     * from the server.
     */
    private SvCCVideoPresenter videoCache = SvCCVideoPresenter.getInstance();

    /**
     * Both indexes stay -1 until a lookup finds a non-empty segment list, and afterwards always
     * point inside segmentInfos.
     */
    private int currentIndex = -1;
    private int targetIndex = -1;
    /**
     * Set to true on the caller's thread by getSegmentInfo and cleared at the end of its chain or
     * on error.
     */
    private boolean loading = false;
    private boolean preparing = false;
    /**
     * Holds the fee-check result from the latest prepareShare and is reset to false each time it
     * starts.
     */
    private boolean songDownloaded;
    /**
     * Replaced, never cleared in place, by each getSegmentInfo run; it ends up empty when no valid
     * segments were found.
     */
    private ArrayList<SvCCSegmentVideoInfo> segmentInfos = new ArrayList<>();

    /**
     * Emits the segment to start from, or null when none is usable; the offset is a play position
     * passed to getIndexAndPos, and a non-null video skips the server request.
     */
    public Observable<SvCCSegmentVideoInfo> getSegmentInfo(final KGMusicWrapper wrapper, final long offset,
        final SvCCVideo video) {
        loading = true;

        return Observable.just("")
                .observeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<SvCCSegmentVideoInfo>>>() {
                    @Override
                    public Observable<List<SvCCSegmentVideoInfo>> call(String s) {
                        // A video whose mVideoInfos is null is treated like no video and falls
                        // through to the server request.
                        if (video != null && video.mVideoInfos != null) {
                            // Segment details are filled in before validation, because isValid is
                            // checked on the same objects right after.
                            videoCache.fetchVideoInfosInBatches(video);

                            // The list is used only if it is non-empty and every segment is valid;
                            // one invalid segment discards the whole list.
                            boolean isValidSegments = false;
                            if (video.mVideoInfos != null && !video.mVideoInfos.isEmpty()) {
                                isValidSegments = true;

                                for (int i = 0; i < video.mVideoInfos.size(); i++) {
                                    if (!video.mVideoInfos.get(i).isValid()) {
                                        isValidSegments = false;
                                        break;
                                    }
                                }
                            }

                            if (isValidSegments) {
                                return Observable.just(video.mVideoInfos);
                            } else {
                                return Observable.just(null);
                            }
                        } else {
                            // 没有传入视频列表时，从服务器拉取
                            return loadSegmentsFromServer(wrapper);
                        }
                    }
                })
                .flatMap(new Func1<List<SvCCSegmentVideoInfo>, Observable<long[]>>() {
                    @Override
                    public Observable<long[]> call(List<SvCCSegmentVideoInfo> list) {
                        // Stores the list before the position request, because the next step reads
                        // segmentInfos rather than its own argument.
                        if (list != null && !list.isEmpty()) {
                            segmentInfos = (ArrayList<SvCCSegmentVideoInfo>) list;
                            if (wrapper == null) {
                                // Without a wrapper there is no hash to ask about, so a null
                                // position leads the next step to fall back to the offset.
                                return Observable.just(null);
                            }
                            // The request passes the same hash twice, once alone and once as a
                            // one-item list.
                            ArrayList<String> hashes = new ArrayList<>(1);
                            hashes.add(wrapper.getHash());
                            return fileRequester.fetchPositions(wrapper.getHash(), hashes);
                        } else {
                            segmentInfos = new ArrayList<>();
                            return Observable.just(null);
                        }
                    }
                })
                .flatMap(new Func1<long[], Observable<SvCCSegmentVideoInfo>>() {
                    @Override
                    public Observable<SvCCSegmentVideoInfo> call(long[] durations) {
                        SvCCSegmentVideoInfo segmentInfo = null;
                        if (segmentInfos != null && !segmentInfos.isEmpty()) {
                            // findSegmentIndex never returns less than 0, so targetIndex is -1
                            // here only when no position was returned.
                            if (durations != null && durations.length > 0) {
                                targetIndex = findSegmentIndex(segmentInfos, durations[0]);
                            } else {
                                targetIndex = -1;
                            }

                            // For long audio or network music the play offset wins over the
                            // fetched position, while targetIndex keeps the value from the
                            // position.
                            if (PlayerSettings.isLongAudio() || (wrapper != null && wrapper.isNetworkMusic())) {
                                SvCCVideo tempVideo = new SvCCVideo();
                                tempVideo.mVideoInfos = segmentInfos;
                                currentIndex = tempVideo.getIndexAndPos(offset)[0];
                                // Clamps the offset-derived index, e.g. with 3 segments a result
                                // of 5 becomes 2 and a result of -1 becomes 0.
                                currentIndex = Math.max(0, Math.min(segmentInfos.size() - 1, currentIndex));
                            } else if (targetIndex > -1) {
                                currentIndex = targetIndex;
                            } else {
                                // Reached only when no position came back; the offset-derived
                                // index is then used for both targetIndex and currentIndex.
                                SvCCVideo tempVideo = new SvCCVideo();
                                tempVideo.mVideoInfos = segmentInfos;
                                int index = tempVideo.getIndexAndPos(offset)[0];
                                index = Math.max(0, Math.min(segmentInfos.size() - 1, index));
                                targetIndex = index;
                                currentIndex = index;
                            }

                            segmentInfo = segmentInfos.get(currentIndex);
                        }
                        // Cleared only on this path or in doOnError, so a subscriber that
                        // unsubscribes early leaves loading set to true.
                        loading = false;
                        return Observable.just(segmentInfo);
                    }
                }).doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        loading = false;
                    }
                });
    }

    public boolean isLoading() {
        return loading;
    }

    public ArrayList<SvCCSegmentVideoInfo> getSegmentInfos() {
        return segmentInfos;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getTargetIndex() {
        return targetIndex;
    }

    /**
     * Walks cumulative segment durations to find the segment holding durationMs and moves to the
     * next segment when the value lies past the middle. Example with durations 10000, 8000, 12000:
     * for 15000 the second segment ends at 18000 and its midpoint is 14000, so the result is 2;
     * for 13000 it is 1.
     */
    private int findSegmentIndex(List<SvCCSegmentVideoInfo> segmentInfos, long durationMs) {
        int index = 0;
        long preDuration = 0;
        for (int i = 0; i < segmentInfos.size(); i++) {
            long segmentDuration = segmentInfos.get(i).getSegmentDuration();
            if (preDuration + segmentDuration >= durationMs) {
                if (durationMs > preDuration + segmentDuration / 2) {
                    // On the last segment i + 1 is capped, so a value past its middle stays on the
                    // last index.
                    index = Math.min(segmentInfos.size() - 1, i + 1);
                } else {
                    index = i;
                }
                break;
            }
            preDuration += segmentDuration;
        }
        // A value beyond the total of all durations never meets the condition and returns 0, as
        // does an empty list.
        return index;
    }

    /**
     * Emits the segments of the first video in the server's list, or null when the feature is off,
     * the song has no id, the list is empty or any segment is invalid.
     */
    private Observable<List<SvCCSegmentVideoInfo>> loadSegmentsFromServer(final KGMusicWrapper wrapper) {
        return Observable.just("")
                .flatMap(new Func1<String, Observable<List<SvCCVideo>>>() {
                    @Override
                    public Observable<List<SvCCVideo>> call(String s) {
                        if (!ContributeBtnManager.isSupportSvMode()) {
                            return Observable.just(null);
                        }
                        if (wrapper == null || wrapper.getSongId() == 0) {
                            return Observable.just(null);
                        }

                        AdRequest adRequest = AdRequest.fromWrapper(wrapper);
                        // Sets the presenter's song id before the request, and the same singleton
                        // is used elsewhere by the shared video cache.
                        videoCache.setMixInfo(wrapper.getSongId(), 0);
                        return videoCache.fetchVideoList(true, adRequest);
                    }
                }).flatMap(new Func1<List<SvCCVideo>, Observable<List<SvCCSegmentVideoInfo>>>() {
                    @Override
                    public Observable<List<SvCCSegmentVideoInfo>> call(List<SvCCVideo> svList) {
                        if (svList != null && !svList.isEmpty()) {
                            SvCCVideo svInfo = svList.get(0);
                            videoCache.fetchVideoInfosInBatches(svInfo);

                            boolean isValidSegments = false;
                            if (svInfo.mVideoInfos != null && !svInfo.mVideoInfos.isEmpty()) {
                                isValidSegments = true;
                                for (int i = 0; i < svInfo.mVideoInfos.size(); i++) {
                                    if (!svInfo.mVideoInfos.get(i).isValid()) {
                                        isValidSegments = false;
                                    }
                                }
                            }

                            if (isValidSegments) {
                                return Observable.just(svInfo.mVideoInfos);
                            }
                        }

                        return Observable.just(null);
                    }
                });
    }

    /**
     * Performs no download; it sends a one-item fee query for the "download" action and returns
     * whether the first returned entry is allowed.
     */
    public boolean downloadSong(String hash, long mixId, String extraSource) {
        FeeResult fee = new FeeResult();
        fee.setHash(hash);
        // A mixId of zero or below is left unset on the request.
        if (mixId > 0) {
            fee.setMixId(mixId);
        }
        fee.setExtraSource(extraSource);
        fee.setFeeType(FeeListUtils.DEFAULT_TYPE);
        ArrayList<FeeResult> feeList = new ArrayList<>();
        feeList.add(fee);

        FeeListUtils feeListUtils = new FeeListUtils();
        FeeResponse response = feeListUtils.queryFees(feeList, "", "download", 0, CurrentUserIdProvider.getCurrentUserId());
        // A status other than 1, a null response or an empty data list all count as not allowed.
        if (response != null && response.getStatus() == 1 && response.getData() != null && response.getData().size() > 0) {
            return MusicFeeUtils.isAllowed(response.getData().get(0));
        }

        return false;
    }

    public boolean isSongDownloaded() {
        return songDownloaded;
    }

    public boolean isPreparing() {
        return preparing;
    }

    /**
     * Emits a path to an existing local audio file, or an empty string when permission is denied,
     * the song is network music, the download fails or no file is found.
     */
    public Observable<String> prepareShare(final Context context, final KGMusicWrapper wrapper,
        final ShareSong shareSong, final CcVideoPaths paths) {
        songDownloaded = false;
        preparing = true;

        return Observable.just(shareSong)
                .subscribeOn(Schedulers.io())
                .map(new Func1<ShareSong, ShareSong>() {
                    @Override
                    public ShareSong call(ShareSong shareSong) {
                        // The fee result is only stored for isSongDownloaded and does not change
                        // which path the chain later emits.
                        songDownloaded = downloadSong(shareSong.hashValue, shareSong.mixId, shareSong.extraSource);
                        return shareSong;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<ShareSong, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(ShareSong shareSong) {
                        // The permission request needs the main thread, hence the observeOn before
                        // this step; the stream waits until one of the two callbacks emits.
                        return Observable.create(new Observable.OnSubscribe<Boolean>() {
                            @Override
                            public void call(final Subscriber<? super Boolean> subscriber) {
                                requestPermission(subscriber);
                            }

                            private void requestPermission(final Subscriber<? super Boolean> subscriber) {
                                KGPermission.with(context).runtime()
                                        .permission("android.permission.WRITE_EXTERNAL_STORAGE",
                                            "android.permission.READ_EXTERNAL_STORAGE")
                                        .onDenied(new Action<List<String>>() {
                                            @Override
                                            public void onAction(List<String> data) {
                                                // The denied case still completes with false, so the
                                                // chain goes on and ends with an empty path.
                                                ToastUtils.showTextWithDuration(context, "没有存储权限", 0);
                                                subscriber.onNext(false);
                                                subscriber.onCompleted();
                                            }
                                        })
                                        .onGranted(new Action<List<String>>() {
                                            @Override
                                            public void onAction(List<String> data) {
                                                subscriber.onNext(true);
                                                subscriber.onCompleted();
                                            }
                                        }).start();
                            }
                        });
                    }
                }).observeOn(Schedulers.io())
                .flatMap(new Func1<Boolean, Observable<String>>() {
                    @Override
                    public Observable<String> call(Boolean permitted) {
                        // Network music is never downloaded here and always ends with an empty
                        // path.
                        if (permitted && !wrapper.isNetworkMusic()) {
                            return Observable.create(new Observable.OnSubscribe<String>() {
                                @Override
                                public void call(final Subscriber<? super String> subscriber) {
                                    // When the file is not downloadable the stored file path is
                                    // emitted as it is, and the last step checks whether it
                                    // exists.
                                    if (PlaybackServiceUtil.isDownloadable(wrapper)) {
                                        DownloadEngine.getInstance().download(wrapper.getKGFile(),
                                            PlaybackConstants.PLAYER_HOLDER, true);
                                        // The listener is registered under the holder's name, so
                                        // it can receive states for other downloads through that
                                        // holder too.
                                        DownloadEngine.getInstance().registerListener(PlaybackConstants.PLAYER_HOLDER.getName(),
                                            new DownloadListener2() {
                                                @Override
                                                public void onStateChanged(long id, KGDownloadingInfo downloadingInfo,
                                                    int code) throws RemoteException {
                                                    // Only a final state emits; every other state is
                                                    // ignored and the stream keeps waiting.
                                                    if (downloadingInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
                                                        DownloadEngine.getInstance().unregisterListener(
                                                            PlaybackConstants.PLAYER_HOLDER.getName(), this);
                                                        // A succeeded state with a non-zero code still
                                                        // counts as failure and emits an empty path.
                                                        if (code == 0) {
                                                            subscriber.onNext(wrapper.getFilePath());
                                                            subscriber.onCompleted();
                                                        } else {
                                                            subscriber.onNext("");
                                                            subscriber.onCompleted();
                                                        }
                                                    } else if (downloadingInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_FAILED) {
                                                        // Unregistering before emitting means a later state
                                                        // change cannot reach a subscriber that has already
                                                        // completed.
                                                        DownloadEngine.getInstance().unregisterListener(
                                                            PlaybackConstants.PLAYER_HOLDER.getName(), this);
                                                        subscriber.onNext("");
                                                        subscriber.onCompleted();
                                                    }
                                                }

                                                @Override
                                                public void onProgressChanged(long s, KGDownloadingInfo info)
                                                    throws RemoteException {
                                                }
                                            }, false);
                                    } else {
                                        subscriber.onNext(wrapper.getFilePath());
                                        subscriber.onCompleted();
                                    }
                                }
                            });
                        } else {
                            return Observable.just("");
                        }
                    }
                }).flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String result) {
                        // Every branch clears preparing before emitting, so isPreparing turns
                        // false once the chain finishes without error.
                        if (!TextUtils.isEmpty(result)) {
                            String filePath = "";
                            // The check is on the result, but the download reads
                            // wrapper.getFilePath() again, which holds the same value when the
                            // result came from it.
                            if (FileUtils2.isNetPath(result)) {
                                filePath = DownloadManager2.download(wrapper.getFilePath(), paths.musicDir,
                                    StoragePaths.tempFileSuffix);
                            } else {
                                filePath = wrapper.getFilePath();
                            }

                            // Only an existing file is passed on; an empty or missing path turns
                            // into an empty result.
                            if (!TextUtils.isEmpty(filePath) && FileUtils2.isFileExists(filePath)) {
                                preparing = false;
                                return Observable.just(filePath);
                            } else {
                                preparing = false;
                                return Observable.just("");
                            }
                        } else {
                            preparing = false;
                            return Observable.just("");
                        }
                    }
                });
    }
}
