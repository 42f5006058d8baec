package com.zaltatro.android.app.additionalui.playingbar2;

import android.widget.SeekBar;

import com.zaltatro.android.app.player.climax.state.ClimaxPointHolder;
import com.zaltatro.android.app.player.musicpkg.MusicFeesEvent;
import com.zaltatro.common.musicfees2.MusicFeesLauncher;
import com.zaltatro.common.widget.KGSeekBar;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * What the playing bar's seek bar and fee events do. The bar's seek bar shows the position in
 * thousandths of the song; the handler keeps the position it last showed, which the bar reads to
 * move the lyric, and a tap on the climax mark plays from the climax.
 */
public class PlayingBarEventHandler {
    private static final int SCALE = 1000;

    private final PlayingBarPresenter bar;
    private volatile long progress = -1;
    private boolean released;

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
            long duration = PlaybackServiceUtil.getDuration();
            if (duration > 0) {
                progress = duration * value / SCALE;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private final KGSeekBar.onAudioClimaxPointClickListener climaxListener = new KGSeekBar.onAudioClimaxPointClickListener() {
        @Override
        public void onPointClick(boolean hasClimaxSection) {
            long duration = PlaybackServiceUtil.getDuration();
            if (!hasClimaxSection || released || duration <= 0 || ClimaxPointHolder.climaxPoint <= 0f) {
                return;
            }
            long position = (long) (duration * ClimaxPointHolder.climaxPoint);
            PlaybackServiceUtil.seekTo((int) position);
            progress = position;
        }
    };

    public PlayingBarEventHandler(PlayingBarPresenter bar) {
        this.bar = bar;
    }

    public SeekBar.OnSeekBarChangeListener getSeekListener() {
        return seekListener;
    }

    public KGSeekBar.onAudioClimaxPointClickListener getClimaxListener() {
        return climaxListener;
    }

    /** The position that the bar last showed, else the player's own position. */
    public long getProgress() {
        long shown = progress;
        return shown >= 0 ? shown : PlaybackServiceUtil.getCurrentPosition();
    }

    public void resetProgress() {
        progress = -1;
    }

    /** A song of the music package needs its fee flow: it starts over the main screen. */
    public void onEventMainThread(MusicFeesEvent event) {
        if (released || event == null || event.getData() == null || bar.activity == null) {
            return;
        }
        MusicFeesLauncher.startSingleFees(event.getData(), bar.activity.getMusicFeesDelegate());
    }

    /** The seek bar's colours follow the skin: it is drawn anew. */
    public void refreshSkin() {
        if (bar.view != null && bar.view.getSeekBar() != null) {
            bar.view.getSeekBar().invalidate();
        }
    }

    public void release() {
        released = true;
        progress = -1;
    }
}
