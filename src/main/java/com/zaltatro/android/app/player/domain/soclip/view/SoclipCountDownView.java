/*
 * Countdown badge for the soclip background style. Clicks are limited to one per two seconds: they
 * send a user who is not logged in to the login screen, and anyone else to the VIP page. Its
 * visibility is gated by the portrait manager's ticking state, the current player style and ad
 * playback. It posts its height, plus a 10dp margin, as a CountDownEvent, and posts 0 when it is
 * removed. Its presenter takes text updates and show or hide requests from event-bus events.
 */
package com.zaltatro.android.app.player.domain.soclip.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.player.PlayerPresenter;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.domain.soclip.SoclipEvent;
import com.zaltatro.android.app.player.domain.soclip.SoclipPortraitManager;
import com.zaltatro.android.app.player.event.PlayerUiEvent;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.useraccount.VIPInfoFragment;
import com.zaltatro.common.base.mvp.BaseMvpFrameLayout;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.VipJumpUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.BaseEventBusEvent;
import de.greenrobot.event.EventBus;

public class SoclipCountDownView extends BaseMvpFrameLayout implements MvpView {

    private TextView countDownTextView;
    private long lastClickTime;

    /**
     * Unlike the two attribute-set constructors, this one also calls initParams.
     */
    public SoclipCountDownView(Context context) {
        super(context);
        initParams();
    }

    public SoclipCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoclipCountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.chw, this);
    }

    @Override
    protected void initViews(View view) {
        countDownTextView = view.findViewById(R.id.m60);
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                // Debounces clicks: a click counts only if more than 2000 ms have passed since the
                // last accepted click. For example, clicks at 10000 and 11500 ms give one action,
                // and one at 12100 ms gives another. lastClickTime starts at 0, so the first click
                // always passes.
                if (System.currentTimeMillis() - lastClickTime > 2000) {
                    lastClickTime = System.currentTimeMillis();

                    // A user with no valid account gets the login screen and never reaches the VIP
                    // jump, though the debounce time is already updated.
                    if (!UserPrefs.hasValidUser()) {
                        //显示登录的Fragment
                        KGSystemUtil.startLoginFragment(getContext(),
                                false, "付费");
                        return;
                    }

                    // Opens the VIP info page through VipJumpUtils with from-type 0 and funnel
                    // source 2115.
                    Intent vipIntent = new Intent(getContext(), VIPInfoFragment.class);
                    VipJumpUtils.create().setIntent(vipIntent)
                            .setFromType(0)
                            .setFunnelSourceId(2115)
                            .jump(getContext());
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void setVisibility(int visibility) {
        // The requested visibility is applied only while the portrait manager is ticking, the
        // current style is SoClip and no ad is playing. Otherwise the view is forced to GONE, so
        // even a VISIBLE request from the presenter may hide it.
        if (SoclipPortraitManager.getInstance().isTicking() && PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.SoClip && !PlaybackServiceUtil.isPlayingAd()) {
            super.setVisibility(visibility);
        } else {
            super.setVisibility(GONE);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a positive height is reported. The event carries the height plus 10dp converted to
        // pixels, so for example a 60 px badge at density 3 posts 90.
        if (h > 0) {
            EventBus.getDefault().post(new CountDownEvent((short) 0, h + DisplayUtils.dipToPx(10.0F)));
        }
    }

    public void removeSelf() {
        if (getParent() instanceof ViewGroup) {
            // Posts a height of 0 before detaching, so listeners of CountDownEvent drop the space
            // they reserved. Nothing happens if the parent is not a ViewGroup.
            EventBus.getDefault().post(new CountDownEvent((short) 0, 0));
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void setCountDownText(String text) {
        countDownTextView.setText(text);
    }

    /**
     * Event whose first argument is the pixel height reported by this view, or 0 on removal.
     */
    public static class CountDownEvent extends BaseEventBusEvent {

        public CountDownEvent(short what, Object... args) {
            super(what, args);
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        // Handlers are found by EventBus's onEventMainThread naming convention and run on the main
        // thread. Each one returns early once the view is gone.
        return new BasePresenter<SoclipCountDownView>(this) {

            public void onEventMainThread(PlayerUiEvent event) {
                if (getView() == null) {
                    return;
                }

                // UI event 51 hides the badge when the player style is no longer SoClip.
                if(event.code == 51){
                    if (PlayerSettings.getCurrentStyle() != PlayStateHolder.BackgroundStyle.SoClip) {
                        getView().setVisibility(GONE);
                    }
                }
            }

            public void onEventMainThread(SoclipEvent event) {
                // Soclip event 5 carries the countdown text as its first argument; any other
                // argument type is ignored.
                if (event.getWhat() == 5) {
                    if (getView() == null) {
                        return;
                    }
                    if (event.getArgument(0) instanceof String) {
                        getView().setCountDownText((String) event.getArgument(0));
                    }
                }
            }

            public void onEventMainThread(PlayerPresenter.PlayerEvent event) {
                if (getView() == null) {
                    return;
                }
                short w = event.getWhat();
                // Player events 1 and 2 ask for VISIBLE, which the setVisibility override may
                // still turn into GONE; event 3 hides the badge.
                if (w == 1 || w == 2) {
                    getView().setVisibility(VISIBLE);
                } else if (w == 3) {
                    getView().setVisibility(GONE);
                }
            }
        };
    }
}
