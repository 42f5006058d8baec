/*
 * Holds and drives the views of a playlist detail header row. The constructor looks up every child
 * once, gives several of them one shared click listener, and builds the play button's two rounded
 * backgrounds. Two modes swap the normal panel for an edit panel, and flags stored earlier (new
 * tag, delete, edit hint) decide what each mode shows. The play button shows playing or idle skin
 * colours plus an optional count split across two text views. updateState is the one place that
 * draws it, and setPlaying, setDuration, refreshState and onSkinChanged all go through it.
 */
package com.zaltatro.android.netmusic.bills.special.superior.ui.header;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.common.widget.MineTabGuideArrow;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;

public class SpecialItemViewHolder {
    public View root;
    public View playIcon;
    public View backView;
    public View editPanel;
    public View defaultPanel;
    public View infoView;
    public View hintView;
    private View newTag;
    public View moreView;
    public TextView titleText;
    public CheckBox selectAll;
    public TextView countText;
    public View deleteView;
    public View.OnClickListener clickListener;
    /**
     * Remembered so that showNormalMode can restore the delete view after select mode.
     */
    private boolean deleteVisible;
    private TextView contentText;
    private View contentView;
    private boolean showNewTag;
    private boolean showEditHint;
    int layoutId = R.layout.bci;
    public View durationContainer;
    public TextView durationText;
    public LinearLayout playButtonContainer;
    private ImageView iconView;
    private TextView timeMinutes;
    private TextView statusText;
    private TextView timeSeconds;
    /**
     * Last values drawn by updateState. A call that passes -1 leaves duration unchanged.
     */
    private boolean isPlaying;
    private long duration;
    /**
     * Gradient background for the idle state; inactiveBackground is the outlined one for the
     * playing state.
     */
    private GradientDrawable activeBackground;
    private GradientDrawable inactiveBackground;

    public SpecialItemViewHolder(View root, View.OnClickListener listener) {
        this.root = root;
        this.clickListener = listener;
        playIcon = root.findViewById(R.id.jc9);
        backView = root.findViewById(R.id.y_);
        editPanel = root.findViewById(R.id.y6);
        // An empty listener makes these views clickable, so taps on them are consumed instead of
        // passing to the views behind them.
        View.OnClickListener noOpListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
        defaultPanel = root.findViewById(R.id.fbb);
        moreView = root.findViewById(R.id.fbc);
        titleText = (TextView) root.findViewById(R.id.fbe);
        newTag = root.findViewById(R.id.c3g);
        this.root.setOnClickListener(noOpListener);
        playIcon.setOnClickListener(noOpListener);
        editPanel.setOnClickListener(noOpListener);
        selectAll = (CheckBox) root.findViewById(R.id.gn);
        countText = (TextView) root.findViewById(R.id.zu);
        hintView = root.findViewById(R.id.c3d);
        infoView = root.findViewById(R.id.xn);
        deleteView = root.findViewById(R.id.jc_);
        contentText = (TextView) root.findViewById(R.id.jca);
        contentView = root.findViewById(R.id.jcb);
        playButtonContainer = (LinearLayout) root.findViewById(R.id.it5);
        iconView = (ImageView) root.findViewById(R.id.it6);
        timeMinutes = (TextView) root.findViewById(R.id.it8);
        statusText = (TextView) root.findViewById(R.id.it7);
        timeSeconds = (TextView) root.findViewById(R.id.it9);

        // These views may be missing from the inflated layout, so they are null-checked; the title
        // is not.
        if (timeMinutes != null) {
            timeMinutes.getPaint().setFakeBoldText(true);
        }
        if (timeSeconds != null) {
            timeSeconds.getPaint().setFakeBoldText(true);
        }
        this.titleText.getPaint().setFakeBoldText(true);
        // The backgrounds exist only when the play button does, and updateState returns early
        // without it. The first draw is idle with no time shown.
        if (playButtonContainer != null) {
            activeBackground = new GradientDrawable();
            activeBackground.setCornerRadius(DisplayUtils.dp2px(16.5F));
            activeBackground.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            inactiveBackground = new GradientDrawable();
            inactiveBackground.setCornerRadius(DisplayUtils.dp2px(16.5F));
            updateState(false, 0);
            playButtonContainer.setOnClickListener(listener);
        }
        if (deleteView != null) {
            deleteView.setOnClickListener(listener);
        }
        hintView.setOnClickListener(listener);
        infoView.setOnClickListener(listener);
        defaultPanel.setOnClickListener(listener);
        newTag.setOnClickListener(listener);
        // The panel carries the more view under a tag keyed by the more view's id, so the shared
        // listener can reach it from the clicked panel.
        defaultPanel.setTag(R.id.fbc, moreView);
        showNormalMode();

    }

    public void setNew(boolean show) {
        showNewTag = show;
        // Takes effect at once, and the stored flag lets showNormalMode restore the tag later.
        setNewTagVisible(showNewTag);
    }

    public void setDeleteVisible(boolean visible) {
        deleteVisible = visible;
        if (deleteView != null) {
            deleteView.setVisibility(deleteVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setDeleteEnabled(boolean enable) {
        if (deleteView != null) {
            deleteView.setEnabled(enable);
        }
    }

    public void setContentText(String content) {
        if (contentText != null) {
            contentText.setText(content);
        }
    }

    public void setShowEditHint(boolean visible) {
        // Only stored here; the hint appears at the next showSelectMode.
        this.showEditHint = visible;
    }

    public void setNewTagVisible(boolean visible) {
        if (newTag != null) {
            newTag.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setPlayVisible(boolean visible) {
        if (playButtonContainer != null) {
            playButtonContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void bindDuration(Context context, int time) {
        // Views are looked up on every call. The container shows the time with a hint arrow and
        // hides itself when tapped.
        durationContainer = root.findViewById(R.id.jcc);
        durationText = (TextView) root.findViewById(R.id.jcd);
        MineTabGuideArrow arrowView = (MineTabGuideArrow) root.findViewById(R.id.jce);
        arrowView.setArrowMode(MineTabGuideArrow.ARROW_MODE_HINT);
        arrowView.setColor(Color.parseColor(""));
        durationContainer.setVisibility(View.VISIBLE);
        durationText.setText("" + time + "");
        durationContainer.setOnClickListener(new View.OnClickListener() {
            public void onDurationClick(View v) {
                hideDuration();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {}
                onDurationClick(v);
            }
        });
    }

    public void hideDuration() {
        if (durationContainer != null) {
            durationContainer.setVisibility(View.GONE);
        }
    }


    public void setPlaying(boolean isPlaying) {
        // -1 keeps the stored duration.
        updateState(isPlaying, -1);
    }


    public void setDuration(long duration) {
        // Keeps the current playing state and stores the new duration.
        updateState(isPlaying, duration);
    }

    @SuppressLint("")
    public void updateState(boolean playing, long duration) {
        // Without a play button nothing is stored either, so isPlaying and duration keep their old
        // values.
        if (playButtonContainer == null) {
            return;
        }
        isPlaying = playing;
        // Any value from 0 up replaces the stored duration, and 0 hides the time. For example, the
        // constructor's updateState(false, 0) shows the idle button with no time.
        if (duration > -1) {
            this.duration = duration;
        }
        if (playing) {
            // Playing: an outlined background with a 0.5 dp stroke in the skin's line colour, and
            // the secondary-text colour for all text.
            inactiveBackground.setStroke(DisplayUtils.dp2px(0.5f), SkinManager2.getInstance().getColor(SkinColorType.LINE));
            playButtonContainer.setBackground(inactiveBackground);
            iconView.setImageResource(R.drawable.fio);
            statusText.setText("");
            int color = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
            statusText.setTextColor(color);
            timeMinutes.setTextColor(color);
            timeSeconds.setTextColor(color);

            if (this.duration > 0) {
                // formatCountParts splits the duration into two parts, shown in the minutes and
                // seconds views respectively.
                String[] time = PlaylistActions.formatCountParts(this.duration);
                timeMinutes.setText(time[0]);
                timeSeconds.setText(time[1]);
                timeMinutes.setVisibility(View.VISIBLE);
                timeSeconds.setVisibility(View.VISIBLE);
            } else {
                timeMinutes.setVisibility(View.GONE);
                timeSeconds.setVisibility(View.GONE);
            }
        } else {
            // Idle: a left-to-right gradient from the skin's gradient colour to its widget colour,
            // white text, and the icon forced visible.
            int color1 = SkinManager2.getInstance().getColor(SkinColorType.GRADIENT_COLOR);
            int color2 = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
            activeBackground.setColors(new int[]{color1, color2});
            playButtonContainer.setBackground(activeBackground);
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.fje);
            statusText.setText("");
            statusText.setTextColor(Color.WHITE);
            timeMinutes.setTextColor(Color.WHITE);
            timeSeconds.setTextColor(Color.WHITE);
            if (this.duration > 0) {
                String[] time = PlaylistActions.formatCountParts(this.duration);
                timeMinutes.setText(time[0]);
                timeSeconds.setText(time[1]);
                timeMinutes.setVisibility(View.VISIBLE);
                timeSeconds.setVisibility(View.VISIBLE);
            } else {
                timeMinutes.setVisibility(View.GONE);
                timeSeconds.setVisibility(View.GONE);
            }
        }
    }

    public void setPlayButtonEnabled(boolean enable) {
        playButtonContainer.setEnabled(enable);
        // When disabled, the button is drawn at 30% opacity and also stops taking clicks.
        playButtonContainer.setAlpha(enable ? 1.f : 0.3f);
        playButtonContainer.setClickable(enable);
    }

    public void refreshState() {
        // Redraws from the stored state, which picks up the current skin colours.
        updateState(isPlaying, duration);
    }

    public void setPlayIconVisible(boolean playIcon2) {
        if (playIcon2) {
            playIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space in the layout, so the row does not shift.
            playIcon.setVisibility(View.INVISIBLE);
        }
    }


    /** The list is collected by the user, or not: the header's panel shows it. */
    public void setFavorited(boolean favorited) {
        setCollectState(favorited, -1L);
    }

    /** As setFavorited; count, when not -1, is how many have collected it. */
    public void setCollectState(boolean collected, long count) {
        // Activated state drives the panel's look. For example, (true, 12) activates the panel and
        // shows 12, while -1 leaves the content text as it was.
        defaultPanel.setActivated(collected);
        if (count >= 0) {
            setContentText(String.valueOf(count));
        }
    }

    /** Shows or hides the header's content (until the list's songs are there). */
    public void setContentVisible(boolean visible) {
        if (contentView != null) {
            contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** The skin changed: the play button takes its colours again. */
    public void onSkinChanged() {
        refreshState();
    }

    public void showNormalMode() {
        this.defaultPanel.setVisibility(View.VISIBLE);
        this.editPanel.setVisibility(View.GONE);
        // Leaving edit mode always clears select-all. The new tag and delete view return according
        // to their stored flags, and the hint is hidden.
        selectAll.setChecked(false);
        if (newTag != null) {
            newTag.setVisibility(showNewTag ? View.VISIBLE : View.GONE);
        }
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
        if (deleteView != null) {
            deleteView.setVisibility(deleteVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void showSelectMode() {
        // Select mode hides the new tag and the delete view but keeps their flags, so
        // showNormalMode can restore them.
        this.defaultPanel.setVisibility(View.GONE);
        this.editPanel.setVisibility(View.VISIBLE);
        if (newTag != null) {
            newTag.setVisibility(View.GONE);
        }
        if (hintView != null) {
            hintView.setVisibility(showEditHint ? View.VISIBLE : View.GONE);
        }
        if (deleteView != null) {
            deleteView.setVisibility(View.GONE);
        }
    }
}
