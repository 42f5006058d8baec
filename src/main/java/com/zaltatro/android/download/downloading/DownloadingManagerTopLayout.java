/*
 * A FrameLayout header for a download list that inflates its own layout and shows the task count,
 * a start-all or pause-all toggle with its icon, an optional VIP entry and a speed-up label. The
 * owner pushes state in through setTaskState and setLayoutType, and each push refreshes the views
 * and can call back into the StatusListener. Clicks are logged to DataCollector and then passed to
 * StatusListener or VipListener. Skin changes retint only the toggle icon.
 */
package com.zaltatro.android.download.downloading;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.business.unicom.UnicomFlowHelper;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.ViewClickUtils;

public class DownloadingManagerTopLayout extends FrameLayout implements View.OnClickListener, SkinAware {
    private View toggleButton;
    private ImageView toggleIcon;
    private TextView toggleText;
    private TextView countText;
    private View secondaryActionView;
    private View optionView;
    private View vipEntryView;
    private TextView speedUpText;
    private ImageView speedUpIcon;

    private VipListener vipListener;
    private StatusListener statusListener;

    /**
     * Picks the toggle label and icon; a click on the toggle requests the opposite value.
     */
    private boolean isAllRunning;
    private int taskCount;
    /**
     * Type 1 shows the VIP entry; any other value hides it, and the type also narrows which states
     * matchesState accepts.
     */
    private int layoutType;
    private int speedTextColor;

    public DownloadingManagerTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Views are bound in the constructor, so the setters work right after inflation; only the
        // XML constructor exists.
        initViews();
    }

    public void setSpeedTxtColor(int color) {
        speedTextColor = color;
        applySpeedTextColor();
    }

    public void updateSpeedUp() {
        // A config value of 0 turns the feature off and hides both the label and the icon.
        boolean isQuickDownload = ConfigManager.getInstance().getInt(ConfigKeys.DOWNLOAD_SPEED_UP_SWITCH) != 0;

        if (isQuickDownload) {
            // For a super VIP or an active Unicom speed-up, the label shows the accelerating text
            // and the icon is hidden; otherwise the prompt text and the icon both show.
            boolean isSpeedUp = UserPrefs.isSuperVip() || UnicomFlowHelper.isSpeedUpEnabled();

            if (!isSpeedUp) {
                speedUpText.setVisibility(VISIBLE);
                speedUpText.setText("一键加速");
                speedUpIcon.setVisibility(VISIBLE);
            } else {
                speedUpText.setVisibility(VISIBLE);
                speedUpText.setText("SVIP加速中");
                speedUpIcon.setVisibility(GONE);
            }
        } else {
            speedUpText.setVisibility(GONE);
            speedUpIcon.setVisibility(GONE);
        }
    }

    private void applySpeedTextColor() {
        speedUpText.setTextColor(speedTextColor);
        // SRC_IN keeps the icon's shape but paints its pixels in the given color.
        speedUpIcon.setColorFilter(speedTextColor, PorterDuff.Mode.SRC_IN);
    }

    public void setStatusClickListener(StatusListener listener) {
        statusListener = listener;
    }

    public void setVipClickListener(VipListener listener) {
        vipListener = listener;
    }

    public void setLayoutType(int type) {
        layoutType = type;
        updateLayoutVisibility();
    }

    public void setTaskState(int total, boolean allRunning) {
        // Each call refreshes the views and may fire the listener callbacks described in
        // refreshViews.
        taskCount = total;
        isAllRunning = allRunning;
        refreshViews();
    }

    private void updateLayoutVisibility() {
        if (layoutType == 1) {
            vipEntryView.setVisibility(VISIBLE);
            // INVISIBLE keeps this view's space in type 1, while GONE in other types collapses it.
            secondaryActionView.setVisibility(INVISIBLE);
        } else {
            vipEntryView.setVisibility(GONE);
            secondaryActionView.setVisibility(GONE);
        }
    }

    private void refreshViews() {
        if (countText != null) {
            countText.setText(String.valueOf(taskCount));
        }

        if (toggleText != null) {
            toggleText.setText(isAllRunning ? "全部暂停" : "全部开始");
        }

        if (toggleIcon != null) {
            toggleIcon.setImageResource(isAllRunning ? R.drawable.dq4 : R.drawable.dq5);
            // The tint is applied again after the drawable is swapped.
            applyIconTint();
        }

        // When the listener's state matches the current running flag, it is asked to switch to the
        // opposite; onSelectionChanged(-1) follows on every refresh that has a listener.
        if (statusListener != null) {
            int state = statusListener.getState();
            if (matchesState(state)) {
                statusListener.onToggleRequested(!isAllRunning);
            }
            statusListener.onSelectionChanged(-1);
        }
    }

    /**
     * With isAllRunning true, state 3 always matches, 4 only for type 1 and 5 only for type 2;
     * with it false, state 0 always matches, 1 only for type 1 and 2 only for type 2.
     */
    private boolean matchesState(int state) {
        if (isAllRunning && state == 3) {
            return true;
        }
        if (isAllRunning && layoutType == 1 && state == 4) {
            return true;
        }
        if (isAllRunning && layoutType == 2 && state == 5) {
            return true;
        }
        if (!isAllRunning && state == 0) {
            return true;
        }
        if (!isAllRunning && layoutType == 1 && state == 1) {
            return true;
        }
        return !isAllRunning && layoutType == 2 && state == 2;
    }

    private void applyIconTint() {
        if (toggleIcon != null) {
            // The skin color is read on each call, so updateSkin picks up the current skin.
            ColorFilter icoFilter = SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
            toggleIcon.setColorFilter(icoFilter);
        }
    }

    @Override
    public void updateSkin() {
        applyIconTint();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.afn, this, true);

        toggleButton = findViewById(R.id.h8w);
        toggleIcon = findViewById(R.id.h8x);
        toggleText = findViewById(R.id.h8y);
        countText = findViewById(R.id.h8z);
        secondaryActionView = findViewById(R.id.h90);
        optionView = findViewById(R.id.h91);
        speedUpIcon = findViewById(com.zaltatro.common.R.id.download_speeding_up_icon);
        speedUpText = findViewById(R.id.a7a);
        vipEntryView = findViewById(R.id.a7_);

        // Only the toggle, VIP entry and option view get click handling.
        toggleButton.setOnClickListener(this);
        vipEntryView.setOnClickListener(this);
        optionView.setOnClickListener(this);
    }

    public void animateToggleButton() {
        if (toggleButton != null) {
            ViewClickUtils.animate(toggleButton, 400);
        }
    }

    public void handleClick(View view) {
        // A null listener makes any of these clicks do nothing; unknown ids are ignored.
        switch (view.getId()) {
            case R.id.h8w:
                if (statusListener != null) {
                    statusListener.onToggleRequested(!isAllRunning);
                }
                break;
            case R.id.a7_:
                if (vipListener != null) {
                    vipListener.onVipClick();
                }
                break;
            case R.id.h91:
                if (statusListener != null) {
                    statusListener.onOptionClick();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Logging failures are swallowed so the click is still handled.
            DataCollector.getInstance().collectClick(view);
        } catch (Throwable ignored) {
        }

        handleClick(view);
    }

    public interface VipListener {
        void onVipClick();
    }

    public interface StatusListener {
        /**
         * Read in refreshViews and checked by matchesState against the running flag and layout
         * type.
         */
        int getState();

        void onToggleRequested(boolean allRunning);

        void onSelectionChanged(int count);

        void onOptionClick();
    }
}
