package com.zaltatro.framework.service.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.lyric.LyricRefreshHandle;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * The service's side of the desk (mini) lyric: it keeps whether the lyric is shown, whether the
 * user lets it be visible and whether it is hidden for the moment (screen off), and keeps the
 * lyric moving (LyricRefreshHandle) only while it shows and the song plays. Its listener (the
 * home-screen widgets' controller) hears the song and play-state changes, the widgets' own update
 * requests ("appwidgetupdate1", 2 and 4, as a broadcast or as the command of a service command)
 * and the desk lyric's switch.
 */
public class MiniLyricReceiver extends BroadcastReceiver {

    /** What shows the desk lyric and the widgets' lyric. */
    public interface MiniLyricListener {
        void setLyricVisible(boolean show);
        void hideFloatBall();
        void startIdentify();
        void stopIdentify();
        void updateIdentifyTime(int timeline);
        void showIdentifyResult(KGSong bestResult, long[] timeLine, long localTimeline, boolean autoCorrectError,
                double similarity, String title, String url);
        void hideFloatMainView();
        void updateLyricSize();
        void updateProgress();
        void updateLyricText();
        void updateTitle();
        void updateArtist();
        void updateAlbum();
        void showLyricLoadFail();
        void showLockedLyric();
        void updateTimeline();
        void hideMiniLyric2();
        void onPlaybackEnded();
        void toggleMiniLyric();
        void resetPosition(int offset);
        void showAppWidget();
        void setStartupState(boolean open);
        void postStateChanged(boolean state);
        void toggleLyricButton();
        void resetMetaData();
        void onLyricLoadFailed();
        void onLockFromNotification();
        void onPlayStateChanged();
    }

    private final Context context;
    private final MiniLyricListener listener;
    private boolean registered;
    private boolean shown;
    private boolean visible = true;
    private boolean hidden;

    public MiniLyricReceiver(Context context) {
        this(context, null);
    }

    public MiniLyricReceiver(Context context, MiniLyricListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public synchronized void register() {
        if (!registered) {
            IntentFilter filter = new IntentFilter("com.zaltatro.android.music.playstatechanged");
            filter.addAction("com.zaltatro.android.music.metachanged");
            if (listener != null) {
                filter.addAction("appwidgetupdate1");
                filter.addAction("appwidgetupdate2");
                filter.addAction("appwidgetupdate4");
                filter.addAction("com.zaltatro.android.music.musicservicecommand");
                filter.addAction("com.zaltatro.android.music.toggle_minilyric");
            }
            BroadcastHelper.registerLocalReceiver(this, filter);
            registered = true;
        }
    }

    public synchronized void unregister() {
        if (registered) {
            BroadcastHelper.unregisterLocalReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.zaltatro.android.music.musicservicecommand".equals(action)) {
            action = intent.getStringExtra("command");
        }
        if (listener != null && action != null) {
            switch (action) {
                case "com.zaltatro.android.music.playstatechanged":
                    listener.postStateChanged(PlaybackServiceUtil.isPlaying());
                    listener.onPlayStateChanged();
                    // fall through: the widgets show the new state
                case "com.zaltatro.android.music.metachanged":
                    listener.updateLyricSize();
                    listener.updateProgress();
                    listener.updateLyricText();
                    break;
                case "appwidgetupdate1":
                    listener.updateLyricText();
                    break;
                case "appwidgetupdate2":
                    listener.updateProgress();
                    break;
                case "appwidgetupdate4":
                    listener.updateLyricSize();
                    break;
                case "com.zaltatro.android.music.toggle_minilyric":
                    listener.toggleMiniLyric();
                    break;
                default:
                    break;
            }
        }
        refresh();
    }

    public synchronized void show() {
        shown = true;
        refresh();
    }

    public synchronized void hide() {
        shown = false;
        refresh();
    }

    public synchronized void setVisible(boolean visible) {
        this.visible = visible;
        refresh();
    }

    /** Hidden for the moment (the screen went off); show() after clearing it brings it back. */
    public synchronized void setHiddenFlag(boolean hidden) {
        this.hidden = hidden;
        refresh();
    }

    public synchronized boolean isShowing() {
        return shown && visible && !hidden;
    }

    public synchronized void destroy() {
        unregister();
        shown = false;
        if (listener != null) {
            // the widgets go back to their idle look
            listener.showAppWidget();
        }
        LyricRefreshHandle.getInstance().stopRefresh();
    }

    private synchronized void refresh() {
        if (isShowing() && PlaybackServiceUtil.isPlaying()) {
            LyricRefreshHandle.getInstance().startRefresh();
        } else {
            LyricRefreshHandle.getInstance().pauseRefresh();
        }
    }
}
