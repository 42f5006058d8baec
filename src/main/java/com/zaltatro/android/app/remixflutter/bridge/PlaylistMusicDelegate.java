/*
 * Adds songs to a cloud playlist for Flutter and reports a collect-success stat when a matching
 * cloud-music broadcast arrives. The constructor registers a receiver that release() removes. Both
 * add methods clear the target's cover, remember it in playlist, and either upload right away for
 * a signed-in user or open login. The login path posts a LoginCompleteEvent whose runnable retries
 * the upload. Only addMusicsWithResult answers the MethodChannel result, and only on the signed-in
 * path.
 */
package com.zaltatro.android.app.remixflutter.bridge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.minigame.home.LoginCompleteEvent;
import com.zaltatro.android.app.remixflutter.RemixStatEvent;
import com.zaltatro.android.app.remixflutter.bridge2.PlaylistHelper;
import com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter;
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.musicfees.ui.MusicFeesDelegate;

import de.greenrobot.event.EventBus;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 添加到歌单
 */
public class PlaylistMusicDelegate extends FlutterPageBase {

    /**
     * Answered only by addMusicsWithResult when a user is already signed in.
     */
    MethodChannel.Result result;
    MethodCall call;
    /**
     * Last target playlist; the receiver reads its global id for the stat report.
     */
    Playlist playlist;
    /**
     * Null while unregistered; registerReceiver uses that to avoid registering twice.
     */
    private CloudSuccessReceiver receiver;

    public PlaylistMusicDelegate(FlutterContainerFragment fragment, MethodCall call,
                                 MethodChannel.Result result) {
        super(fragment);
        this.call = call;
        this.result = result;
        registerReceiver();
    }

    void registerReceiver() {
        if (receiver == null) {
            receiver = new CloudSuccessReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.cloudmusic.success");
            filter.addAction("com.zaltatro.android.add_net_fav_success");
            filter.addAction("com.zaltatro.android.cloud_music_delete_success");
            filter.addAction("com.zaltatro.android.user_logout");
            filter.addAction("com.zaltatro.android.user_login_success");

            // Registered in-process, like its unregister. Only the cloud-music success action is acted on; the other four
            // actions fall through the receiver's switch.
            BroadcastHelper.registerReceiver(receiver, filter);
        }
    }

    void unregisterReceiver() {
        BroadcastHelper.unregisterReceiver(receiver);
        // Clearing the field lets a later registerReceiver call register again.
        receiver = null;
    }

    public void addMusicsToPlaylist(Playlist targetPlaylist, List<KGMusic> musics) {
        // Created before the try so the login runnable can capture it.
        final Initiator initiator = Initiator.create(0x800000);
        targetPlaylist.setCover("");

        this.playlist = targetPlaylist;
        // This cast is outside the try, so an activity that is not an AbsBaseActivity throws to
        // the caller.
        final MusicFeesDelegate musicFeesDelegate = ((AbsBaseActivity) getActivity()).getMusicFeesDelegate();
        try {
            targetPlaylist.setCover("");
            if (!UserPrefs.hasValidUser()) {
                NavigationUtils.startLoginFragment(getContext(), "其他");
                // The runnable re-checks login and skips a playlist whose objectId equals the user
                // id. It uploads only when savePlaylist returns false and the fragment still
                // exists.
                EventBus.getDefault().post(new LoginCompleteEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (UserPrefs.hasValidUser()) {
                            if (UserPrefs.getValidUserId() == targetPlaylist.getObjectId())
                                return;
                            if (!PlaylistHelper.savePlaylist(targetPlaylist)) {
                                if (getFragment() != null)
                                    CloudPlaylistManager.getInstance().uploadPlaylistSongs(initiator, targetPlaylist, getActivity(),
                                            musics, musicFeesDelegate, "其他");
                            }
                        }
                    }
                }));
            } else {
                CloudPlaylistManager.getInstance().uploadPlaylistSongs(initiator, targetPlaylist, getActivity(),
                        musics, musicFeesDelegate, "其他");
            }
        } catch (Exception e) {
            // Failures are only logged; the caller gets no error.
            DebugLog.debug("MusicListDelegate", e.getLocalizedMessage());
        }
    }

    /**
     * Same flow as addMusicsToPlaylist, plus a true reply sent right after the upload call on the
     * signed-in path; the login path and the catch leave result unanswered.
     */
    public void addMusicsWithResult(Playlist targetPlaylist, List<KGMusic> musics) {
        final Initiator initiator = Initiator.create(0x800000);
        this.playlist = targetPlaylist;
        final MusicFeesDelegate musicFeesDelegate = ((AbsBaseActivity) getActivity()).getMusicFeesDelegate();
        try {
            targetPlaylist.setCover("");
            if (!UserPrefs.hasValidUser()) {
                NavigationUtils.startLoginFragment(getContext(), "其他");
                EventBus.getDefault().post(new LoginCompleteEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (UserPrefs.hasValidUser()) {
                            if (UserPrefs.getValidUserId() == targetPlaylist.getObjectId())
                                return;
                            if (!PlaylistHelper.savePlaylist(targetPlaylist)) {
                                if (getFragment() != null)
                                    CloudPlaylistManager.getInstance().uploadPlaylistSongs(initiator, targetPlaylist, getActivity(),
                                            musics, musicFeesDelegate, "其他");
                            }
                        }
                    }
                }));
            } else {
                CloudPlaylistManager.getInstance().uploadPlaylistSongs(initiator, targetPlaylist, getActivity(),
                        musics, musicFeesDelegate, "其他");
                // Sent once the upload call returns normally.
                result.success(true);
            }
        } catch (Exception e) {
            DebugLog.debug("MusicListDelegate", e.getLocalizedMessage());
        }
    }

    @Override
    public void release() {
        // Base release runs first, then the receiver is removed and cleared.
        super.release();
        unregisterReceiver();
    }

    /**
     * This hook and the lifecycle hooks below are empty.
     */
    @Override
    public void onAttach(Activity activity) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    public void showProgress() {

    }

    private static class CloudSuccessReceiver extends BroadcastReceiver {

        WeakReference<PlaylistMusicDelegate> ref;

        public CloudSuccessReceiver(PlaylistMusicDelegate delegate) {
            ref = new WeakReference<>(delegate);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A collected delegate makes the broadcast a no-op.
            if (ref.get() == null) return;
            PlaylistMusicDelegate delegate = ref.get();

            String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case "android.intent.action.cloudmusic.success":
                    // Reports only when the flag extra is present (its value is not read), the
                    // favorites extra is false or absent, and a target playlist has been set.
                    if ("android.intent.action.cloudmusic.success".equals(action)
                            && intent.hasExtra("android.intent.action.cloudmusic.success.flag")
                            && !intent.getBooleanExtra("android.intent.action.is.my.fav.cloud.music.success", false)
                            && delegate.playlist != null) {
                        TraceReporter.reportSourceSpecial(RemixStatEvent.SONG_LIST_COLLECT_SUCCESS, "1", delegate.playlist.getGlobalId());
                    }
                    break;

            }
        }
    }

}
