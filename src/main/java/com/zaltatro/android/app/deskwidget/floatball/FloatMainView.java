package com.zaltatro.android.app.deskwidget.floatball;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musichunter.fp2013.fingerprint.RecognizeResult;

import java.util.List;

/**
 * The floating window of the song-recognition ball: the guide, "no result" or the songs that a
 * recognition found, with a button that folds it back into the ball and one that closes the ball.
 * Like the ball it has a window of its own; pause takes it off the screen while the app is in
 * front, and resume puts it back.
 */
public class FloatMainView extends LinearLayout {
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private final TextView contentView;
    private FloatActionListener listener;
    private boolean showing;
    private boolean paused;
    /** The last state the presenter handed over: a recognition's progress or the chosen mode. */
    private int state;

    public FloatMainView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        params = FloatBallView.createOverlayParams(DisplayUtils.dip2px(280), ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        setOrientation(VERTICAL);
        int padding = DisplayUtils.dip2px(16);
        setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xF0FFFFFF);
        background.setCornerRadius(DisplayUtils.dip2px(12));
        setBackgroundDrawable(background);

        contentView = new TextView(context);
        contentView.setTextColor(0xFF222222);
        contentView.setTextSize(15);
        addView(contentView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        buttons.setGravity(Gravity.RIGHT);
        buttons.addView(createButton(context, "收起", new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if (listener != null) {
                    listener.onMainClose();
                    listener.showBallIfIdle();
                }
            }
        }));
        buttons.addView(createButton(context, "关闭听歌球", new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if (listener != null) {
                    listener.onCloseFloatBall();
                }
            }
        }));
        addView(buttons);
    }

    private static Button createButton(Context context, String text, OnClickListener onClick) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(0xFF2B8CEE);
        button.setOnClickListener(onClick);
        return button;
    }

    public void setIActionListener(FloatActionListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        paused = false;
        if (showing) {
            return;
        }
        try {
            windowManager.addView(this, params);
            showing = true;
        } catch (RuntimeException e) {
            // Without the permission to draw over other apps the window is refused.
            showing = false;
        }
    }

    public void hide() {
        if (!showing) {
            return;
        }
        showing = false;
        try {
            windowManager.removeView(this);
        } catch (RuntimeException ignored) {
        }
    }

    /** The ball was closed: the window goes and forgets what it showed. */
    public void remove() {
        hide();
        reset();
    }

    public void showGuide() {
        contentView.setText("请打开视频APP进行识曲，点击听歌球开始识别");
    }

    /** Shows the window with what it showed last: the last result, or the guide before any. */
    public void showResultPanel() {
        if (TextUtils.isEmpty(contentView.getText())) {
            showGuide();
        }
        show();
    }

    public void showNoResult(boolean show) {
        if (!show) {
            return;
        }
        contentView.setText("没有识别到歌曲");
        show();
    }

    public void showRecognizeResult(RecognizeResult result, long[] songIds, int noiseLevel, long startTime,
                                    double time, String pagePath, String filePath) {
        List<KGSong> songs = result == null || result.getSongsResult() == null ? null
                : result.getSongsResult().getSongs();
        if (songs == null || songs.isEmpty()) {
            showNoResult(true);
            return;
        }
        StringBuilder text = new StringBuilder("识别到的歌曲：");
        for (KGSong song : songs) {
            text.append('\n').append(nameOf(song));
        }
        contentView.setText(text);
        show();
    }

    public void showSongResult(KGSong song, long[] songIds, long time, double longitude, boolean sameSong,
                               boolean fromVoice, String filePath, String pagePath) {
        if (song == null) {
            showNoResult(true);
            return;
        }
        contentView.setText("识别到的歌曲：\n" + nameOf(song));
        show();
    }

    private static String nameOf(KGSong song) {
        if (!TextUtils.isEmpty(song.getDisplayName())) {
            return song.getDisplayName();
        }
        return TextUtils.isEmpty(song.getSingerName()) ? song.getSongName()
                : song.getSingerName() + " - " + song.getSongName();
    }

    public void applyState(int state) {
        this.state = state;
    }

    /** The app came to the front: the window leaves the screen until resume. */
    public void pause() {
        if (showing) {
            hide();
            paused = true;
        }
    }

    public void resume() {
        if (paused) {
            show();
        }
    }

    public void reset() {
        paused = false;
        state = 0;
        contentView.setText("");
    }
}
