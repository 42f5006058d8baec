/*
 * Turns the arguments handed to a short-video page into a playback action, then reports it through
 * a callback. handleIntent handles two cases: a show-video flag, or a vstr_id or H5-push flag
 * together with a song. Keys it consumes are reset in the Bundle, so delivering the same Bundle
 * again does nothing. A song that is already current is only resumed (action 2); any other song is
 * inserted or replaces the queue (action 1).
 */
package com.zaltatro.android.app.player.shortvideo.cache;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.lang.ref.WeakReference;

public class PlayIntentHandler {
    /**
     * Held weakly so the handler does not keep its listener alive; once the listener is collected,
     * notifyCallback drops events silently.
     */
    private WeakReference<Callback> callbackRef;

    public interface Callback {
        void onPlayRequested(String vstrId, boolean fromH5Push, int action);
    }

    public PlayIntentHandler(Callback callback) {
        this.callbackRef = new WeakReference<Callback>(callback);
    }

    private void notifyCallback(String vstrId, boolean fromH5Push, int action) {
        Callback cb = callbackRef.get();
        if (cb != null) {
            cb.onPlayRequested(vstrId, fromH5Push, action);
        }
    }

    /**
     * args must not be null. delegateFragment is used only on the branch that starts a new song.
     */
    public void handleIntent(Bundle args, DelegateFragment delegateFragment) {
        // On this path playback resumes if paused and all three keys are reset. Action 2 is
        // reported with a fixed id and fromH5Push true.
        if (args.containsKey("showPlayerFragmentVideo") && args.getBoolean("showPlayerFragmentVideo", false)) {
            if (!PlaybackServiceUtil.isPlaying()) {
                PlaybackServiceUtil.play();
            }
            args.putString("vstr_id", "");
            args.putBoolean("vstr_from_h5_push", false);
            args.putBoolean("showPlayerFragmentVideo", false);
            notifyCallback("task_sys_chuan_id", true, 2);
            return;
        }

        String vstrId = args.getString("vstr_id");
        boolean fromH5Push = args.getBoolean("vstr_from_h5_push");

        // With neither an id nor the push flag set there is nothing to do, and the keys stay
        // untouched.
        if (TextUtils.isEmpty(vstrId) && !fromH5Push) {
            return;
        }

        // Keys are reset before the song check, so a Bundle with an id but no song is consumed
        // without playing anything.
        args.putString("vstr_id", "");
        args.putBoolean("vstr_from_h5_push", false);

        KGSong playSong = args.getParcelable("song");
        if (playSong == null) {
            return;
        }

        // While radio plays, inserting a song is refused with a message, and no callback fires.
        if (PlaybackServiceUtil.isRadioPlaying()) {
            KGCommonApplication.showMsg("电台播放中，暂不支持插入歌曲");
            return;
        }

        // The requested song counts as current only if it matches the playing song and the FM
        // player is not in use; it is then just resumed.
        boolean isPlayCurrent = PlaybackServiceUtil.comparePlaySongAndInputSong(playSong) &&
                !KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer();

        if (isPlayCurrent) {
            if (!PlaybackServiceUtil.isPlaying()) {
                PlaybackServiceUtil.play();
            }
            notifyCallback(vstrId, fromH5Push, 2);
        } else {
            // Starts true; each of the four player modes below turns it off. For example, during
            // channel music it becomes false, so the song replaces the queue through playAll
            // instead of being inserted.
            boolean isPlayMultiPlay = true;
            if (KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer())
                isPlayMultiPlay = false;
            if (PlaybackServiceUtil.isPlayChannelMusic() || com.zaltatro.android.mymusic.MyMusicHelper.isMyMusicActive())
                isPlayMultiPlay = false;
            if (PlaybackServiceUtil.isRestrictedQueuePlaying())
                isPlayMultiPlay = false;
            if (PlaybackServiceUtil.isKuqunPlaying())
                isPlayMultiPlay = false;

            // The callback fires before the insert or playAll call is made.
            notifyCallback(vstrId, fromH5Push, 1);

            Initiator initiator = Initiator.fromPageKey(delegateFragment.getPageKey());
            if (isPlayMultiPlay) {
                PlaybackServiceUtil.insertPlay(delegateFragment.getContext(),
                        playSong, true, initiator,
                        delegateFragment.getContext().getMusicFeesDelegate());
            } else {
                // A one-element queue that starts at index 0.
                KGSong[] playSongs = new KGSong[]{playSong};
                PlaybackServiceUtil.playAll(delegateFragment.getContext(),
                        playSongs, 0, -1L, initiator,
                        delegateFragment.getContext().getMusicFeesDelegate());
            }
        }
    }
}
