/*
 * Carries out voice-assistant commands against the player and the user's favourites playlist,
 * holding the activity only weakly so a pending command does not keep it alive. Commands that
 * touch favourites go through runAfterLogin, which runs the work at once for a logged-in user and
 * otherwise only after the login gate passes. addCurrentToFavorites toggles the playing song in
 * the favourites list; playRandomFavorite plays that list from a random position on a background
 * thread. playFavoriteOrResume loads local songs on a background thread and falls back to resuming
 * playback, and startSongIdentify opens audio identification from the current fragment.
 */
package com.zaltatro.android.app.voicehelper;

import android.os.Bundle;

import com.zaltatro.android.app.NavigationMoreUtils;
import com.zaltatro.android.app.flexowebview.LoginGate;
import com.zaltatro.android.app.personalfm.UploadDataPresenterProxy;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.kuqun.KuqunManager;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.ugc.history.UgcHistoryHelper;
import com.zaltatro.android.voicehelper.VoiceAction;
import com.zaltatro.android.voicehelper.command.PlaybackHelper;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.android.mymusic.MyMusicLoader;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.report.MusicReporter;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.source.SourcePathTracer;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;

public class VoiceHelperController implements VoiceAction {

    /**
     * Read afresh before use; commands that need the activity return quietly when it has been
     * collected.
     */
    private WeakReference<AbsBaseActivity> activityRef;

    public VoiceHelperController(AbsBaseActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Runs callback.onReady synchronously for a valid user, or later from the gate's onPass; if
     * the activity is gone nothing runs, and if the gate never passes the callback is never
     * called.
     */
    private void runAfterLogin(final ActionCallback callback) {

        AbsBaseActivity activity = activityRef.get();
        if (activity == null) return;

        if (!UserPrefs.hasValidUser()) {
            new LoginGate()
                    .check(activity,
                            new LoginGate.LoginGateListener() {

                                @Override
                                public void onPass() {
                                    if (callback != null) {
                                        callback.onReady();
                                    }
                                }
                            });
        } else if (callback != null) {
            callback.onReady();
        }
    }

    @Override
    public void addCurrentToFavorites() {
        runAfterLogin(new ActionCallback() {

            @Override
            public void onReady() {
                final String hashvalue = PlaybackServiceUtil.getCurrentHashvalue();
                final long songId = PlaybackServiceUtil.getCurrentSongId();
                // Looks the song up by id and hash; a song missing from the local store ends the
                // command without any feedback.
                KGMusic song = KGMusicDao.getKGMusicByWhateverHash(songId, hashvalue);
                if (song == null) {
                    return;
                }

                final KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
                Initiator initiator = MusicReporter.initiatorOf(wrapper, "VoiceHelper");

                AbsBaseActivity activity = activityRef.get();
                if (activity == null) return;
                // Flag 8 marks a song added while kuqun is playing or active, flag 4 any other
                // add; a UGC song later overrides either with its quality.
                if (PlaybackServiceUtil.isKuqunPlaying() || KuqunManager.getInstance().isKuqunActive()) {
                    song.setFlag(8);
                } else {
                    song.setFlag(4);
                }
                Playlist hePlayList = KGPlayListDao.getPlaylistByName("我喜欢", 2);
                // A user id of 0 or a missing named playlist falls back to the playlist with id 1;
                // e.g. user 0 always gets list 1 even when the named list exists.
                final Playlist favPlayList = UserPrefs.getValidUserId() == 0 || hePlayList == null ? KGPlayListDao.getPlaylistById(1L) : hePlayList;
                // Membership is counted by list, id and hash; any match turns the command into a
                // removal, so repeating it toggles the song in and out.
                final boolean isAlreadyExist = PlaylistSongDao.countSong(favPlayList.getListId(), songId, hashvalue) > 0;
                if (!isAlreadyExist) {
                    // Without a wrapper the song keeps its stored source tag, owner and flag.
                    if(wrapper!=null){
                        song.setSourceTag(wrapper.getSourceTag());
                        if (wrapper.isOwnerKnown()) {
                            song.setOwnerId(wrapper.getMusic().getOwnerId());
                            song.setOwnerName(wrapper.getMusic().getOwnerName());
                        }
                        if (UgcHistoryHelper.isUgcMusic(wrapper.getMusic())) {
                            song.setFlag(wrapper.getMusic().getQuality());
                        }
                    }
                    // Only isKuqunPlaying picks the route here, unlike the flag above, so an
                    // active but not playing kuqun gets flag 8 yet goes through CloudMusicUtil.
                    if (PlaybackServiceUtil.isKuqunPlaying()) {
                        KuqunUtils.addToCloudPlaylistDefault(initiator, favPlayList, Collections.singletonList(song), "PlayerFragment", activity.getMusicFeesDelegate());
                    } else {
                        CloudMusicUtil.getInstance().favoriteMusics(initiator, true, Collections.singletonList(song), favPlayList, false, true, null, "PlayerFragment", false, activity.getMusicFeesDelegate());
                    }
                } else {
                    // Removal looks up the cloud entry by the hash, not by songId; the wrapper's
                    // source code, when there is a wrapper, marks the entry.
                    CloudMusicItem cloudSong = PlaylistSongDao.findCloudSong(favPlayList.getListId(), wrapper == null ? null : wrapper.getSourceCode(), hashvalue);
                    // If the lookup finds no cloud entry the command ends silently, even though
                    // the count above found a match.
                    if (cloudSong != null) {
                        CloudMusicUtil.getInstance().deleteMusicsBySongs(activityRef.get(),initiator, Collections.singletonList(cloudSong), favPlayList.getListId(), false);
                    }
                }
            }
        });


    }

    @Override
    public void playRandomFavorite() {
        runAfterLogin(new ActionCallback() {

            @Override
            public void onReady() {
                // The database reads and fee update run off the calling thread; the activity is
                // re-read there because it may have gone by then.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        AbsBaseActivity activity = activityRef.get();
                        if (activity == null) return;
                        // Only the named playlist is used here, without the id-1 fallback of
                        // addCurrentToFavorites, so a missing list means nothing plays.
                        Playlist favorite_songs = KGPlayListDao.getPlaylistByName("我喜欢", 2);
                        if (favorite_songs == null) {
                            return;
                        }
                        List<CloudMusicItem> songs = PlaylistSongDao.getPlaylistSongs(favorite_songs.getListId(), SourcePathTracer.currentPath);
                        // Fee data is updated for the loaded songs before they are converted and
                        // handed to the player.
                        FeesManager.FeeUpdate result = FeesManager.getInstance().updateFees(songs);
                        result.load(false);
                        if (songs != null && songs.size() > 0) {
                            KGMusic[] musisc = new KGMusic[songs.size()];
                            for (int i = 0; i < songs.size(); i++) {
                                musisc[i] = songs.get(i).toKGMusic();
                            }
                            // nextInt gives 0..n-1, so play_index is 1..n and n wraps to 0,
                            // reaching every position once; e.g. with 3 songs a draw of 2 gives 3,
                            // which becomes 0.
                            int play_index = new Random().nextInt(musisc.length) + 1;
                            PlaybackServiceUtil.playMusics(activity, musisc, (play_index < musisc.length) ? play_index : 0, favorite_songs.getListId(), Initiator.create(activity.getFaceKey()), activity.getMusicFeesDelegate(), true);
                        }

                    }
                });
            }
        });
    }

    @Override
    public void playFavoriteOrResume() {
        // Unlike the two commands above this needs no login; fetchLocalSongs loads synchronously,
        // so it runs on the background executor.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<KGSong> localSongs = fetchLocalSongs();
                if (localSongs != null && !localSongs.isEmpty()) {
                    if (activityRef.get() != null) {
                        PlaybackHelper.playSongs(activityRef.get(), localSongs);
                    }
                } else {
                    // With no local songs, or a failed load, playback simply resumes whatever the
                    // player holds.
                    PlaybackServiceUtil.play();
                }
            }
        });
    }

    @Override
    public void startSongIdentify() {
        // Without a current fragment there is nothing to launch from, so the command does nothing.
        if(FragmentLauncher.currentFragment() == null){
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_start_identify", true);
        bundle.putString("from_source", "语音点歌/听歌识曲");
        NavigationMoreUtils.startAudioIdentify(FragmentLauncher.currentFragment(), bundle);
    }


    /**
     * Work deferred by runAfterLogin until the user is known to be logged in.
     */
    private interface ActionCallback {
        void onReady();
    }

    /**
     * Loads the user's music synchronously and returns its songs only when the result status is 1
     * and data is present; any other result gives null, which playFavoriteOrResume treats like an
     * empty list.
     */
    private List<KGSong> fetchLocalSongs(){

        MyMusicHelper helper = MyMusicHelper.getInstance();
        helper.init(KGCommonApplication.getContext());
        MyMusicLoader.LoadListener listener = new MyMusicLoader.LoadListener();
        // The listener is registered under the helper's current key and then passed to load.
        helper.register(listener, helper.getCurrentKey());
        MyMusicLoader loader = new MyMusicLoader(KGCommonApplication.getContext(), "");
        UploadDataPresenterProxy uploadData = new UploadDataPresenterProxy();
        // 用户客户端歌单
        JSONArray clientPlayListJSONArray = uploadData.getClientPlayListJSONArray();
        // 推荐歌曲hash和其来源
        JSONArray recommendSourceJSONArray = uploadData.getRecommendSourceJSONArray();
        // 屏蔽的歌手id列表
        JSONArray blackSingerIdJSONArray = uploadData.getBlackSingerIdJSONArray();
        // 有客户端歌单时一并附带上述数据
        if (clientPlayListJSONArray != null && clientPlayListJSONArray.length() > 0) {
            // Auto-load and the extra arrays are set only when a client playlist exists; the
            // recommend and blocked-singer arrays are passed even if null.
            loader.setAutoLoad(true);
            loader.setClientPlaylists(clientPlayListJSONArray);
            loader.setRecommendSources(recommendSourceJSONArray);
            loader.setBlackSingers(blackSingerIdJSONArray);
        }
        MyMusicLoader.LoadResult result = loader.load(listener);
        if (result.status == 1 && result.data != null) {
            return result.data.getSongs();
        }
        return null;
    }
}
