/*
 * Plays a guide video from a fixed remote address on a SurfaceView through a MediaPlayer, and
 * reports enter and completion events tagged with the caller's origin argument. onActivityCreated
 * registers the surface callback and starts async preparation; onPrepared hides the loading view
 * and starts playback. playState follows the player so that onPause can pause at the current
 * position and onResume can continue there, and the replay button restarts playback after
 * completion. onDestroy unregisters the surface callback and releases the player.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.eq.EqTraceEvents;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.LoadingImageView;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.io.IOException;

/**
 * 多房间引导视频播放页
 */
@FragmentId(value = 344279763)
public class MultiRoomVideoFragment extends DelegateFragment {
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private LoadingImageView loadingView;
    private TextView replayButton;
    private SurfaceView surfaceView;
    private String videoFrom;
    /**
     * Position in milliseconds saved by onPause and sought to by onResume.
     */
    private int savedPosition;
    /**
     * Length of the video in milliseconds, read once the player is prepared.
     */
    private int duration;
    // 0 idle, 1 initialized, 2 preparing, 3 prepared, 4 playing, 5 paused, 7 completed, 8 released
    private int playState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Origin passed by the opener, attached to each trace event as svar1.
        videoFrom = arguments.getString("arg_multiroom_video_from");
        StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.MULTI_ROOM_VIDEO_ENTER).setSvar1(videoFrom));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.ctl, container, false);
        loadingView = (LoadingImageView) content.findViewById(com.zaltatro.common.R.id.loading_progress);
        replayButton = (TextView) content.findViewById(R.id.mvc);
        surfaceView = (SurfaceView) content.findViewById(R.id.mvb);
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Click tracking is wrapped so that a failure in it cannot stop the replay.
                try {
                    DataCollector.getInstance().onViewClick(view);
                } catch (Throwable ex) {
                }
                playFromStart(view);
            }

            private void playFromStart(View view) {
                replayButton.setVisibility(View.GONE);
                if (mediaPlayer != null) {
                    savedPosition = 0;
                    // Calling start on a completed MediaPlayer plays from the beginning, so no
                    // seek is needed here.
                    mediaPlayer.start();
                }
            }
        });
        return content;
    }

    @Override
    public boolean canSlide() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitleVisible(false);
        getTitleDelegate().enableImmersive();
        getTitleDelegate().setBackgroundColor(-1);
        surfaceHolder = surfaceView.getHolder();
        // surfaceCreated uses mediaPlayer, which preparePlayer creates within this same call.
        surfaceHolder.addCallback(surfaceCallback);
        preparePlayer(surfaceHolder);
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (DebugLog.isDebug) {
                DebugLog.log("jdoe", "surfaceCreated: ");
            }
            // Routes video output to the surface once it exists.
            mediaPlayer.setDisplay(surfaceHolder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int i, int i1, int i2) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (DebugLog.isDebug) {
                DebugLog.log("jdoe", "surfaceDestroyed: ");
            }
            // Detaches the player from the surface that is going away.
            mediaPlayer.setDisplay(null);
        }
    };

    /**
     * Builds a new player and registers every listener before setting the source and preparing
     * asynchronously, so onPrepared cannot be missed; playState moves 0, 1, 2 here. An IOException
     * from setDataSource is only printed, which leaves playState at 0 and no preparation started.
     */
    private void preparePlayer(final SurfaceHolder surfaceHolder) {
        try {
            playState = 0;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // Marks 3, then 4 once started, and keeps the screen on while the video plays.
                    playState = 3;
                    loadingView.setVisibility(View.GONE);
                    duration = mediaPlayer.getDuration();
                    mediaPlayer.start();
                    mediaPlayer.setScreenOnWhilePlaying(true);
                    surfaceHolder.setKeepScreenOn(true);
                    playState = 4;
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.MULTI_ROOM_VIDEO_COMPLETE).setSvar1(videoFrom));
                    replayButton.setVisibility(View.VISIBLE);
                    playState = 7;
                }
            });
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer player, int i, int i1) {
                    // Shows the loading view while buffering and hides it afterwards; other info
                    // codes return false as unhandled.
                    if (i == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        loadingView.setVisibility(View.VISIBLE);
                        return true;
                    } else if (i == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        loadingView.setVisibility(View.GONE);
                        return true;
                    }
                    return false;
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    loadingView.setVisibility(View.GONE);
                    showToast("播放失败");
                    if (DebugLog.isDebug) {
                        DebugLog.log("jdoe", "onError: what=" + what + ", extra=" + extra);
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener.
                    return true;
                }
            });
            mediaPlayer.setDataSource(getContext(), Uri.parse("https://media.example/onekeyparty_guide_video.mp4"));
            playState = 1;
            mediaPlayer.prepareAsync();
            playState = 2;
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void releasePlayer() {
        try {
            // stop throws IllegalStateException in states where stopping is invalid; catching it
            // lets release still run, and nulling the field makes the null checks in onPause and
            // onResume skip the player.
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        mediaPlayer.release();
        mediaPlayer = null;
        playState = 8;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mediaPlayer != null) {
            // Resumes only a video that onPause paused, seeking to the saved position first.
            if (playState == 5) {
                mediaPlayer.seekTo(savedPosition);
                mediaPlayer.start();
                playState = 4;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            // Only a playing video is paused and has its position saved; a preparing or completed
            // one is left as is.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playState = 5;
                savedPosition = mediaPlayer.getCurrentPosition();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callback is removed before the release so that no later surface event reaches the
        // nulled player.
        surfaceHolder.removeCallback(surfaceCallback);
        surfaceHolder = null;
        releasePlayer();
    }
}
