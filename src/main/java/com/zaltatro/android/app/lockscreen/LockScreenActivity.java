package com.zaltatro.android.app.lockscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.toppop.BubbleLayout;
import com.zaltatro.android.app.player.toppop.FanxingQueryV3Result;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * The lock-screen player: shown over the key guard (through the "lockscreen" full-screen
 * notification that the main screen posts), it shows the time and the playing song with previous,
 * play/pause and next, and the live-room bubble that its presenter loads for the song.
 */
public class LockScreenActivity extends Activity implements LockScreenContract.View2 {

    /** Source code of the lock screen's play controls. */
    private static final int SOURCE_LOCK_SCREEN = 21;

    /** True between onStart and onStop: the player page skips its full-screen avatar report. */
    public static boolean isShowing;

    private final LockScreenContract.Presenter presenter = new LockScreenPresenter();
    private TextView timeView;
    private TextView songView;
    private Button playButton;
    private FrameLayout popContainer;
    private BubbleLayout popLayout;
    private boolean popEnabled = true;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        setContentView(R.layout.lock_screen_activity);
        timeView = (TextView) findViewById(R.id.lock_screen_time);
        songView = (TextView) findViewById(R.id.lock_screen_song);
        playButton = (Button) findViewById(R.id.lock_screen_play);
        popContainer = (FrameLayout) findViewById(R.id.lock_screen_pop_container);
        findViewById(R.id.lock_screen_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackServiceUtil.playPrevious(SOURCE_LOCK_SCREEN);
            }
        });
        findViewById(R.id.lock_screen_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackServiceUtil.next(SOURCE_LOCK_SCREEN);
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.pause();
                } else {
                    PlaybackServiceUtil.play();
                }
                refresh();
            }
        });
        presenter.attachView(this);
        presenter.init(this);
        // the service's play-state and song changes are the app's own broadcasts, the clock's
        // minute is the system's
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.playstatechanged");
        filter.addAction("com.zaltatro.android.music.metachanged");
        BroadcastHelper.registerReceiver(stateReceiver, filter);
        registerReceiver(stateReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        refresh();
    }

    private void refresh() {
        timeView.setText(DateFormat.getTimeFormat(this).format(new java.util.Date()));
        String name = PlaybackServiceUtil.getDisplayName();
        songView.setText(name != null ? name : "");
        playButton.setText(PlaybackServiceUtil.isPlaying() ? R.string.lock_screen_pause : R.string.lock_screen_play);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isShowing = true;
        LockScreenHelper.setShowing(true);
        presenter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
        presenter.onResume();
        presenter.refresh();
    }

    @Override
    protected void onPause() {
        presenter.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        isShowing = false;
        LockScreenHelper.setShowing(false);
        presenter.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(stateReceiver);
        BroadcastHelper.unregisterReceiver(stateReceiver);
        presenter.onDestroy();
        super.onDestroy();
    }

    // ---- LockScreenContract.View2 ----

    @Override
    public void setPopEnabled(Boolean popEnabled) {
        this.popEnabled = popEnabled != null && popEnabled;
        if (!this.popEnabled) {
            hidePopLayout();
        }
    }

    @Override
    public void showPopLayout() {
        if (popEnabled) {
            getPopLayout().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hidePopLayout() {
        if (popLayout != null) {
            popLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public BubbleLayout getPopLayout() {
        if (popLayout == null) {
            popLayout = new BubbleLayout(this);
            popLayout.setVisibility(View.GONE);
            popContainer.addView(popLayout, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return popLayout;
    }

    @Override
    public void showAnchorBubble(FanxingQueryV3Result result) {
        updatePopLayoutContent(result);
        showPopLayout();
    }

    @Override
    public void updatePopLayoutContent(FanxingQueryV3Result result) {
        if (result != null) {
            getPopLayout().updateRoomResults(result, result.getList(), false);
        }
    }
}
