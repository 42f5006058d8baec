package com.zaltatro.android.common.delegate;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.player.base.PlayMode;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * The play-mode button of a song list page: it shows the player's play mode (repeat all, repeat
 * one, random) and steps to the next one on a click. The page switches it on with
 * {@link DelegateFragment#enablePlayModeDelegate()} and binds its button with
 * {@link #bindPlayModeView(View, String)}.
 */
public class PlayModeDelegate {

    public interface OnPlayModeClickListener {
        void onPlayModeClick();
    }

    private View playModeView;
    private OnPlayModeClickListener onPlayModeClickListener;

    private int sortMode;

    /** The sort mode of the list that the bar plays (its sort type, as KGPlayListDao keeps it). */
    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    public int getSortMode() {
        return sortMode;
    }

    /** Shows the sort mode on the bound bar: the bar is activated while the list is in its own (manual) order, 3. */
    public void updateSortModeView(int sortMode) {
        this.sortMode = sortMode;
        if (playModeView != null) {
            playModeView.setActivated(sortMode == 3);
        }
    }

    /** Shows the player's current mode on the bound button. */
    public void init() {
        PlayMode mode = PlaybackServiceUtil.getPlayMode();
        updatePlayMode(mode != null ? mode.getValue() : PlayMode.REPEAT_ALL.getValue());
    }

    /**
     * Binds the button: a click moves the player on to the next mode (repeat all, repeat one,
     * random, and round again) and tells the click listener. sourcePath names the page (for its
     * statistics) and doesn't change what the button does.
     */
    public void bindPlayModeView(View view, String sourcePath) {
        this.playModeView = view;
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayMode current = PlaybackServiceUtil.getPlayMode();
                int next = nextMode(current != null ? current.getValue() : PlayMode.REPEAT_ALL.getValue());
                PlaybackServiceUtil.setPlayMode(next);
                updatePlayMode(next);
                if (onPlayModeClickListener != null) {
                    onPlayModeClickListener.onPlayModeClick();
                }
            }
        });
        init();
    }

    /** The mode after the given one: 1 gives 2, 2 gives 3, 3 (and FM) give 1. */
    static int nextMode(int playMode) {
        switch (PlayMode.valueOf(playMode)) {
            case REPEAT_ALL:
                return PlayMode.REPEAT_SINGLE.getValue();
            case REPEAT_SINGLE:
                return PlayMode.RANDOM.getValue();
            default:
                return PlayMode.REPEAT_ALL.getValue();
        }
    }

    /** Shows the given mode on the button: its name as text (or description) and as image level. */
    public void updatePlayMode(int playMode) {
        View view = playModeView;
        if (view == null) {
            return;
        }
        String name = modeName(PlayMode.valueOf(playMode));
        if (view instanceof TextView) {
            ((TextView) view).setText(name);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setImageLevel(PlayMode.valueOf(playMode).getValue());
        }
        view.setContentDescription(name);
    }

    private static String modeName(PlayMode mode) {
        switch (mode) {
            case REPEAT_SINGLE:
                return "单曲循环";
            case RANDOM:
                return "随机播放";
            default:
                return "列表循环";
        }
    }

    public void setOnPlayModeClickListener(OnPlayModeClickListener listener) {
        this.onPlayModeClickListener = listener;
    }
}
