/*
 * Shows a bottom title bar inflated from R.layout.c80 into this vertical layout, holding the
 * song-and-tag title, a singer view and three icons. Its nested presenter reacts to player events.
 * A PlayerActionEvent of type 51 recolours the singer text, and PlayerEvent codes 1, 2, 3, 11 and
 * 20 make the view recheck its visibility. Visibility depends on shared static state:
 * PlayerSettings.blurLevel, the playback queue size, and the title-hidden and bottom-title flags.
 * Callers fade the three icons together through setTopAlpah.
 */
package com.zaltatro.android.app.player.domain.func.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.android.app.player.PlayerPresenter;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.event.PlayerActionEvent;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.view.PlayerSingerView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.mvp.BaseMvpLinearLayout;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class PlayerBottomTitleView extends BaseMvpLinearLayout implements View.OnClickListener, MvpView {
    private PlayerSongAndTagView songAndTagView;
    private View leftIcon;
    private View rightIcon;
    private View extraIcon;
    private PlayerSingerView singerView;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    public PlayerBottomTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerBottomTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.c80, this);
    }

    @Override
    protected void initView(View rootView) {
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(VERTICAL);
        songAndTagView = rootView.findViewById(R.id.lk6);
        // Left alignment here replaces the CENTER gravity that PlayerSongAndTagView.initView gives
        // its title container.
        songAndTagView.setLayoutGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        singerView = rootView.findViewById(R.id.lk7);
        leftIcon = rootView.findViewById(R.id.lk8);
        rightIcon = rootView.findViewById(R.id.lk9);
        extraIcon = rootView.findViewById(R.id.lk_);
    }

    @Override
    protected void onViewReady() {

    }

    @Override
    protected void onContentChanged() {
        super.onContentChanged();
        // Visibility is rechecked whenever content changes, so the bar matches current state even
        // before any player event arrives.
        updateVisibility();
    }

    public void setTopAlpah(float alpha) {
        leftIcon.setAlpha(alpha);
        rightIcon.setAlpha(alpha);
        extraIcon.setAlpha(alpha);
        // An alpha of 0, or anything up to 0.0001, counts as hidden and disables the icons. For
        // example, 0.5 keeps them enabled at half opacity.
        if (alpha > 0.0001f) {
            PlayerUtils.enableViews(leftIcon, rightIcon, extraIcon);
        } else {
            PlayerUtils.disableViews(leftIcon, rightIcon, extraIcon);
        }
    }

    @Override
    public void onClick(View v) {
    }

    protected BottomTitlePresenter newPresenter() {
        return new BottomTitlePresenter(this);
    }

    public void updateSingerColor() {
        // PlayerSettings.refreshStyle() picks the text colour: the R.color.a6k resource when true,
        // and opaque white otherwise.
        if (PlayerSettings.refreshStyle()) {
            singerView.setTextColor(getResources().getColor(R.color.a6k));
        } else {
            singerView.setTextColor(0xffffffff);
        }
    }

    public static class BottomTitlePresenter extends BasePresenter<PlayerBottomTitleView> {

        public BottomTitlePresenter(PlayerBottomTitleView view) {
            super(view);
        }

        public void onEventMainThread(PlayerActionEvent event) {
            // The view may be gone when an event arrives, so each handler returns early instead of
            // touching it.
            if (getView() == null)
                return;
            if (event.type == 51) {
                getView().updateSingerColor();
            }
        }

        public void onEventMainThread(PlayerPresenter.PlayerEvent event) {
            if (getView() == null)
                return;

            switch (event.getWhat()) {
                case 1:
                case 2:
                case 3:
                case 11:
                case 20:
                    getView().updateVisibility();
                    break;
            }
        }
    }


    public void updateVisibility() {
        // All three conditions must hold: blurLevel is exactly 2, the queue is non-empty, and
        // either the title is hidden or a bottom title is present. For example, blurLevel 1 keeps
        // this bar GONE whatever the queue holds.
        if (PlayerSettings.blurLevel == 2 && PlaybackServiceUtil.getQueueSize() != 0 && (TitleStateUtil.isTitleHidden() || PlaybackServiceUtil.hasBottomTitle())) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }
}
