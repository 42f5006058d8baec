package com.zaltatro.framework.player;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.service.IPlaybackService;
import com.zaltatro.framework.service.ipc.modules.session.core.SessionManager;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * The playback service's media session as the system sees it: the playback notification shows
 * its token, the session tells the song and the play state, and the media and headset keys that
 * reach it (through the session, or as the media-button intent the manifest's receiver hands to
 * the command service) become the service's commands: play, pause, togglepause, next, previous,
 * stop.
 */
public class MediaSessionHelper {

    private static final MediaSessionHelper instance = new MediaSessionHelper();

    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_STOP;

    private MediaSessionCompat session;

    public static MediaSessionHelper getInstance() {
        return instance;
    }

    private synchronized MediaSessionCompat session() {
        Context context = KGCommonApplication.getContext();
        MediaSessionCompat current = SessionManager.getInstance().getSession(context);
        if (current != session) {
            session = current;
            session.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public void onPlay() {
                    dispatch("play");
                }

                @Override
                public void onPause() {
                    dispatch("pause");
                }

                @Override
                public void onSkipToNext() {
                    dispatch("next");
                }

                @Override
                public void onSkipToPrevious() {
                    dispatch("previous");
                }

                @Override
                public void onStop() {
                    dispatch("stop");
                }
            });
        }
        return session;
    }

    public MediaSessionCompat.Token getSessionToken() {
        return session().getSessionToken();
    }

    /** Tells the system the playing song and whether it plays (1 playing, 0 paused, -1 stopped). */
    public void update(String title, String artist, int state) {
        MediaSessionCompat s = session();
        s.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, PlaybackServiceUtil.getDuration())
                .build());
        int playbackState = state == 1 ? PlaybackStateCompat.STATE_PLAYING
                : state == 0 ? PlaybackStateCompat.STATE_PAUSED : PlaybackStateCompat.STATE_STOPPED;
        s.setPlaybackState(new PlaybackStateCompat.Builder().setActions(ACTIONS)
                .setState(playbackState, PlaybackServiceUtil.getCurrentPosition(), 1f).build());
    }

    /**
     * The command that a media-button intent's key stands for, as a command intent, or null for
     * a key release, a repeat or a key the player has no command for.
     */
    public Intent toCommand(Intent mediaButton) {
        KeyEvent event = mediaButton.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
            return null;
        }
        String command;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                command = "togglepause";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                command = "play";
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                command = "pause";
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                command = "next";
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                command = "previous";
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                command = "stop";
                break;
            default:
                return null;
        }
        return new Intent("com.zaltatro.android.music.musicservicecommand").putExtra("command", command);
    }

    private static void dispatch(String command) {
        IPlaybackService service = PlaybackServiceUtil.getService();
        if (service != null) {
            try {
                service.dispatchCommand(new Intent("com.zaltatro.android.music.musicservicecommand")
                        .putExtra("command", command));
            } catch (RemoteException e) {
                // the service is gone
            }
        }
    }
}
