/*
 * Decides whether a shared song may be played and hands back a ready player wrapper. play() moves
 * the work to a background executor, where doPlay builds the wrapper from the song's fields and
 * makes a blocking fee request for it. From the first returned song info it chooses between
 * success, possibly in trial mode, and an error message. Every outcome is posted to the main
 * thread, and a null callback simply receives nothing.
 */
package com.zaltatro.android.splash.commission.share;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.musicfees2.fee.entity.MixRequest;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.common.musicfees2.fee.protocol.MvFeeRequester;
import com.zaltatro.common.musicfees.mediastore.entity.MediaOptions;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.CurrentUserIdProvider;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.framework.musicfees.FeeListUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.service.WrapperSlot;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.share.entity.ShareSong;

import java.util.ArrayList;

public class SharePlayer {
    public interface PlayCallback {
        void onSuccess(KGMusicWrapper wrapper);

        void onError(String msg);
    }

    /**
     * Returns at once; the result arrives later through the callback on the main thread.
     */
    public void play(final ShareSong song, final String url, final PlayCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                doPlay(song, url, callback);
            }
        });
    }

    /**
     * Copies identity fields into a new KGMusic and builds the display name as artist, " - ", then
     * track, e.g. "A - B".
     */
    private KGMusicWrapper buildWrapper(ShareSong song) {
        KGMusic kgMusic = new KGMusic();
        kgMusic.setHashValue(song.hashValue);
        kgMusic.setAlbumId(song.albumId);
        kgMusic.setMixId(song.mixId);
        kgMusic.setDuration(song.duration);
        kgMusic.setDisplayName(song.artistName + " - " + song.trackName);
        kgMusic.setSourceFlag(song.sourceFlag);
        KGMusicWrapper wrapper = WrapperSlot.createWrapper(kgMusic, Initiator.create(1024L).setSource("DynamicSharePlayerManager"));
        // Only a positive timestamp is copied, and it is narrowed to int.
        if (song.lastModified > 0) {
            wrapper.setLastModified((int) song.lastModified);
        }
        return wrapper;
    }

    private void doPlay(final ShareSong song, String url, final PlayCallback callback) {
        final KGMusicWrapper wrapper = buildWrapper(song);
        long wrapperTimeLength = song.duration;
        // The fee request is a blocking call, which is why doPlay runs on the background executor.
        FeeResponse result = requestSongInfo(song, url);
        // Only a response with status 1 and at least one song info is evaluated. Any other result
        // falls through to the network check below.
        if (result != null && result.getStatus() == 1 && result.getSongInfos() != null && result.getSongInfos().size() > 0) {
            final SongInfo2 songInfo = result.getSongInfos().get(0);
            if (songInfo.getTrackInfo() != null && wrapperTimeLength != songInfo.getTrackInfo().getTimeLength()) {
                wrapperTimeLength = songInfo.getTrackInfo().getTimeLength();
            }
            // The song is playable when it is free, allows a trial, or passes the blocked check on
            // the wrapper; trial settings are applied before success is reported.
            if (MusicFeeUtils.isFree(songInfo) || songInfo.isTrialAllowed() || isBlocked(wrapper, songInfo)) {
                applyPlayPermission(wrapper, songInfo);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(wrapper);
                        }
                    }
                });
                return;
            } else {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The message depends on whether the privilege marks the song as blocked
                        // or only as purchasable.
                        String errorMsg = com.zaltatro.framework.musicfees.MusicFeeUtils.isBlocked(songInfo.getPrivilege()) ? "该歌曲不支持使用哦" : "该歌曲需单独购买后才能使用哦。";
                        if (callback != null) {
                            callback.onError(errorMsg);
                        }
                    }
                });
                return;
            }
        }
        // With no usable response, the error text separates an unavailable network from any other
        // failure, each taken from a string resource.
        if (!DisplayUtils.isNetworkAvailable()) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        String errMsg = KGCommonApplication.getContext().getString(R.string.ab5);
                        callback.onError(errMsg);
                    }
                }
            });
        } else {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        String errMsg = KGCommonApplication.getContext().getString(R.string.n1);
                        callback.onError(errMsg);
                    }
                }
            });
        }
    }

    /**
     * Example: a VIP user on a limited track skips trial setup. In every other case a
     * trial-allowed song gets trial mode and its trial info, unless the wrapper is already in
     * trial mode or blocked.
     */
    private void applyPlayPermission(KGMusicWrapper wrapper, SongInfo2 songInfo) {
        if (!UserPrefs.isMusicVipActive() || !isLimitedTrack(songInfo)) {
            if (songInfo != null && songInfo.isTrialAllowed()) {
                if (!wrapper.isTrialMode() && !isBlocked(wrapper, songInfo)) {
                    wrapper.setTrialMode(true);
                    wrapper.setTrialInfo(songInfo.getTrialInfo());
                }
            }
        }
    }

    /**
     * False for a null song info; otherwise asks whether its transfer parameter marks an advance
     * music pack.
     */
    private boolean isLimitedTrack(SongInfo2 songInfo) {
        return songInfo != null && com.zaltatro.framework.musicfees.check.MusicFeeUtils.isAdvanceMusicPack(songInfo.getTransParam());
    }

    /**
     * 请求歌曲信息
     */
    private FeeResponse requestSongInfo(final ShareSong song, String mimetype) {
        // The user id is narrowed from long to int for the request.
        int userId = (int) CurrentUserIdProvider.getUserId();
        // The request is made as non-VIP and online, with the lossless and cached options enabled.
        MediaOptions options = MediaOptions.create().setVip(false).setOffline(false).
                setLossless(true).setCached(true);
        // The list holds exactly one fee entry built from the shared song.
        ArrayList<FeeResult> results = new ArrayList<FeeResult>() {
            {
                add(com.zaltatro.framework.musicfees.MusicFeeUtils.toFeeResult(song));
            }
        };

        MvFeeRequester requester = new MvFeeRequester();
        // The url given to play() is passed through as the second request argument, with 0 as the
        // third.
        return requester.request(createRequestHeader(), mimetype, 0, results, userId, options);
    }

    private MixRequest createRequestHeader() {
        MixRequest header = new MixRequest();
        // The header carries the splash source and a fixed title for this request.
        header.type = 0;
        header.source = FeeListUtils.splashSource;
        header.title = "闪屏定制";
        return header;
    }

    /**
     * Returns false for a null song info. Otherwise isPaidTrack's purchase-free check of the
     * transfer parameter feeds the blocked check on the wrapper.
     */
    private boolean isBlocked(KGMusicWrapper wrapper, SongInfo2 songInfo) {
        return songInfo != null && com.zaltatro.framework.musicfees.check.MusicFeeUtils.checkBlocked(wrapper, isPaidTrack(songInfo));
    }

    /**
     * Returns false for a null song info; otherwise asks whether the transfer parameter allows
     * play without buying.
     */
    private boolean isPaidTrack(SongInfo2 songInfo) {
        return songInfo != null && com.zaltatro.framework.musicfees.check.MusicFeeUtils.isPlayableWithoutBuy(songInfo.getTransParam());
    }
}
