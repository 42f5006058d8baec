/*
 * Shows the game's voice-chat controls and two mic-state icons over the players' avatars, and
 * turns clicks into GameMicManager calls or an EventBus post. The constructor inflates the layout,
 * wires the clicks and starts both mic and sound as off. Outside code then calls the setters to
 * update the toggle images and icons. refreshMicIcon reads the shared micOpen and otherMicOpen
 * flags, so each setter stores its flag before calling it. The position setters place the icons,
 * and setOtherMicPosition takes its height from mineMicPosition, so the mine position has to be
 * set first.
 */
package com.zaltatro.android.app.miniapp.widget.game;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.main.page.game.event.MicStateEvent;
import com.zaltatro.android.app.miniapp.main.page.game.control.GameMicManager;
import com.zaltatro.android.app.miniapp.main.page.game.control.HeadPosEntity;
import com.zaltatro.android.app.miniapp.main.page.game.control.MicPermissionHelper;
import com.zaltatro.android.app.miniapp.main.process.KmaMessenger;
import com.zaltatro.android.app.miniapp.utils.MiniAppConfig;
import com.zaltatro.android.app.miniapp.utils.MiniAppErrorCodes;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.ToastUtils;

import de.greenrobot.event.EventBus;

/**
 * 游戏连麦状态布局
 */
public class MicStateLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Game id for which the both-mics-open statistic was last sent; it starts at 0, so a game id
     * of 0 never triggers the statistic.
     */
    private int lastGameState = 0;//记录用户的游戏状态

    private ImageView micImage;
    private ImageView soundImage;
    private ImageView mineMicIcon;
    private ImageView otherMicIcon;
    private View extraButton;
    private View stopButton;
    private View micTipView;

    private boolean soundOpen;
    private boolean micOpen;
    /**
     * Set only through setOtherMicState and read together with micOpen in refreshMicIcon.
     */
    private boolean otherMicOpen;
    /**
     * Read once in the constructor; dismissMicTip does not clear it, so every later mic click
     * writes the config value again.
     */
    private boolean micTipShown;
    /**
     * Null until first set; once it is set, later calls with index 0 are ignored.
     */
    private HeadPosEntity mineMicPosition;
    private HeadPosEntity otherMicPosition;

    public MicStateLayout(Context context) {
        this(context, null);
    }

    public MicStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The icons' params are later cast to ConstraintLayout.LayoutParams, so their parent
        // inside R.layout.bxv must be a ConstraintLayout.
        LayoutInflater.from(context).inflate(R.layout.bxv, this, true);
        micImage = (ImageView) findViewById(R.id.kwk);
        soundImage = (ImageView) findViewById(R.id.kwj);
        stopButton = findViewById(R.id.kwi);
        micTipView = findViewById(R.id.kwm);
        extraButton = findViewById(R.id.kwl);
        mineMicIcon = (ImageView) findViewById(R.id.kwn);
        otherMicIcon = (ImageView) findViewById(R.id.kwo);

        micImage.setOnClickListener(this);
        soundImage.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        extraButton.setOnClickListener(this);

        // The default true shows the tip on first use; the first mic click stores false under the
        // same key.
        micTipShown = MiniAppConfig.getInstance().getBoolean("miniapp_mic_tip", true);
        if (micTipShown) {
            micTipView.setVisibility(VISIBLE);
        } else {
            micTipView.setVisibility(GONE);
        }

        // setMicOpen also runs refreshMicIcon, which cannot send the statistic here because
        // otherMicOpen is still false.
        setSoundOpen(false);
        setMicOpen(false);
    }

    public void setSoundOpen(boolean soundOpen) {
        this.soundOpen = soundOpen;
        soundImage.setImageResource(this.soundOpen ? R.drawable.d5p : R.drawable.d5o);
    }

    /**
     * micOpen must be assigned before refreshMicIcon, because that method reads the field rather
     * than the argument.
     */
    public void setMicOpen(boolean open) {
        micImage.setImageResource(open ? R.drawable.d5j : R.drawable.d5i);
        micOpen = open;
        refreshMicIcon(micOpen, mineMicIcon);
    }

    public void setOtherMicState(boolean open) {
        otherMicOpen = open;
        refreshMicIcon(open, otherMicIcon);
    }

    /**
     * Sends statistic 21 through KmaMessenger with code 40 at most once per game id while both
     * flags are true. For example, both mics open in game 7 sends once, further toggles in game 7
     * send nothing, and switching to game 8 sends again. The icon image follows only the open
     * argument.
     */
    private void refreshMicIcon(boolean open, ImageView imageView) {
        boolean showEvent = micOpen && otherMicOpen;
        if (showEvent) {
            if (lastGameState != MiniAppManager.getInstance().getAppSession().getState().getGameId()) {
                lastGameState = MiniAppManager.getInstance().getAppSession().getState().getGameId();
                Bundle bundle = new Bundle();
                bundle.putInt("statistics", 21);
                KmaMessenger.getInstance().sendMessage(40, bundle, null);
            }
        }

        imageView.setImageResource(open ? R.drawable.d5l : R.drawable.d5m);
    }

    /**
     * Puts mineMicIcon at the bottom-left of the avatar rectangle and makes both icons visible.
     */
    public void setMineMicPosition(int index, HeadPosEntity position) {
        if (mineMicPosition != null && index == 0) {
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("kg_miniapp", "gamemic setMineMicStatePos: " + position);
        }

        mineMicIcon.setVisibility(VISIBLE);
        otherMicIcon.setVisibility(VISIBLE);

        mineMicPosition = position;
        int micIconSize = getResources().getDimensionPixelSize(R.dimen.al5);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mineMicIcon.getLayoutParams();
        layoutParams.leftMargin = position.x;
        // When isNotModified holds for the game id, the status bar height is also subtracted. With
        // y 300, height 100, icon 40, top padding 20 and status bar 60, the top margin is 280; in
        // the other case it is 340.
        if (MiniAppErrorCodes.isNotModified(MiniAppManager.getInstance().getAppSession().getState().getGameId())) {
            layoutParams.topMargin = position.y + position.height - micIconSize - getTopPadding() - DisplayUtil.getStatusBarHeight(mineMicIcon.getContext());
        } else {
            layoutParams.topMargin = position.y + position.height - micIconSize - getTopPadding();
        }
        mineMicIcon.setLayoutParams(layoutParams);
    }

    public void setOtherMicPosition(int index, HeadPosEntity position) {
        if (otherMicPosition != null && index == 0) {
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("kg_miniapp", "gamemic other: " + position);
        }

        otherMicIcon.setVisibility(VISIBLE);
        mineMicIcon.setVisibility(VISIBLE);

        otherMicPosition = position;
        int micIconSize = getResources().getDimensionPixelSize(R.dimen.al5);
        int margin = getResources().getDimensionPixelSize(R.dimen.al4);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) otherMicIcon.getLayoutParams();
        // The left edge sits margin pixels left of the avatar's right edge; x 500, width 100 and
        // margin 30 give 570.
        layoutParams.leftMargin = position.x + position.width - margin;
        if (MiniAppErrorCodes.isNotModified(MiniAppManager.getInstance().getAppSession().getState().getGameId())) {
            // Uses mineMicPosition's y and height so both icons share one baseline, which requires
            // mineMicPosition to be non-null.
            layoutParams.topMargin = mineMicPosition.y + mineMicPosition.height - micIconSize - getTopPadding() - DisplayUtil.getStatusBarHeight(otherMicIcon.getContext());
        } else {
            layoutParams.topMargin = mineMicPosition.y + mineMicPosition.height - micIconSize - getTopPadding();
        }
        otherMicIcon.setLayoutParams(layoutParams);
    }

    /**
     * Returns 0 when a valid session exists and the fixed string contains the current route's
     * company; otherwise it returns the al3 dimension.
     */
    private int getTopPadding() {
        if (MiniAppManager.getInstance().hasValidSession() && "示例科技".contains(MiniAppManager.getInstance().getAppSession().getState().getCurrentRoute().getCompany())) {
            return 0;
        }
        return getResources().getDimensionPixelSize(R.dimen.al3);
    }

    /**
     * Mic and sound clicks both pass through checkConnectAvailable. The mic click dismisses the
     * tip before that check, so the tip disappears even when the plugin is unavailable. Mic
     * toggling runs only inside the permission callback.
     */
    public void handleClick(View view) {
        int id = view.getId();
        if (id == R.id.kwk) {
//          连麦
            dismissMicTip();
            if (!checkConnectAvailable()) return;
            MicPermissionHelper.requestRecordPermission(getContext(), new Runnable() {
                @Override
                public void run() {
                    GameMicManager.getInstance().toggleMicAutoConnect();
                }
            });

        } else if (id == R.id.kwj) {
//            声音开关
            if (!checkConnectAvailable()) return;

            GameMicManager.getInstance().toggleSound();

        } else if (id == R.id.kwl) {
//            不做处理

        } else if (id == R.id.kwi) {
//            发送连麦事件
            postMicEvent();

        }
    }


    /**
     * Persists false so that layouts built later start with the tip hidden.
     */
    private void dismissMicTip() {
        if (micTipShown) {
            MiniAppConfig.getInstance().putBoolean("miniapp_mic_tip", false);
            micTipView.setVisibility(GONE);
        }
    }

    private void postMicEvent() {
        EventBus.getDefault().post(new MicStateEvent());
    }

    /**
     * The checks run in order: a plugin not yet checked shows the unavailable toast, and one
     * checked but not ready shows the downloading toast.
     */
    private boolean checkConnectAvailable() {
        if (!GameMicManager.getInstance().isPluginChecked()) {
            ToastUtils.show(getContext(), "连麦功能暂不可用");
            return false;
        }
        if (!GameMicManager.getInstance().isPluginReady()) {
            ToastUtils.show(getContext(), "正在下载连麦插件");
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        // Any failure in click collection is swallowed so that handleClick always runs.
        try {
            DataCollector.getInstance().collectClick(view);
        } catch (Throwable e) {

        }
        handleClick(view);
    }
}
