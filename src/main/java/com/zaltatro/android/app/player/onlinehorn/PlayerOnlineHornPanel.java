/*
 * A layout that hosts the online horn prompt and controls when it is visible. It inflates the
 * prompt layout into itself, binds a PlayerOnlineHornHelper built without a stub, and forwards
 * prompts to it. setPanelVisible fades and slides the panel in from below, or hides it at once,
 * and each new show reports a statistic, a live event and a resource exposure. A tap anywhere on
 * the panel runs the helper's click handling plus a click event and an exposure click; the helper
 * in turn calls setPanelVisible to hide. The exposure entity created on show is kept for later
 * click and close reports.
 */
package com.zaltatro.android.app.player.onlinehorn;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.player.domain.func.data.PlayerStopEvent;
import com.zaltatro.android.app.player.domain.radio.event.PanelOffsetEvent;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.toppop.ShortVideoGuideForAnchorLayout;
import com.zaltatro.android.ksplugin.horn.OnlineHornBean;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.netmusic.discovery.helper.DiscoveryHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import android.support.percent.PercentRelativeLayout;
import com.zaltatro.fanxing.stat.ResourceEntryReporter;
import com.zaltatro.fanxing.statistic.FxResourceBiEntity;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class PlayerOnlineHornPanel extends PercentRelativeLayout {
    private PlayerOnlineHornHelper controller;
    /**
     * True while the fade-in runs; show requests during it are ignored, and it is cleared on end,
     * cancel or hide.
     */
    private boolean animating;
    /**
     * The running fade, kept so that hiding can cancel it.
     */
    private ObjectAnimator showAnimator;
    private String resourcePage;
    /**
     * Returned by the exposure report on show and reused for click and close reports until a later
     * show replaces it.
     */
    private FxResourceBiEntity resourceBiEntity;

    public PlayerOnlineHornPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerOnlineHornPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    private void initView() {
        // A null stub makes the helper hide through this panel's setPanelVisible instead of
        // through a stub view.
        controller = new PlayerOnlineHornHelper(null);
        controller.setPanel(this);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.azo, this, true);
        controller.bindView(root);
        // The helper handles the click first, including hiding. The live click and exposure click
        // still see the prompt afterwards because the helper keeps it.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                controller.onPromptClick();
                sendUmsEvent("fx_livenotice_live_black_box_click");
                onBiEntityClick();
            }
        });
    }

    public void setActivity(AbsBaseActivity context) {
        controller.setActivity(context);
    }

    public void setPromptText(OnlineHornBean prompt) {
        controller.setPrompt(prompt);
    }

    /**
     * 设置可见状态
     */
    public void setPanelVisible(boolean isVisible, final boolean canTrackViewPager) {
        if (DebugLog.isDebug) {
            DebugLog.debug("lzq-log", "isVisible:" + isVisible + "--:" + PlayerUtils.isViewVisible(this));
        }

        // While the guide layout is showing, nothing changes, not even the horn visibility flag.
        if (ShortVideoGuideForAnchorLayout.isShowing()) {
            return;
        }

        // The flag and the stop event are applied before the unchanged-state check, so a show
        // request posts PlayerStopEvent even when the panel is already visible.
        DiscoveryHelper.setHornVisible(isVisible);

        if (isVisible) {
            EventBus.getDefault().post(new PlayerStopEvent());
        }

        // 显示状态相同时，不进行处理
        if (isVisible == PlayerUtils.isViewVisible(this)) {
            return;
        }

        if (!isVisible) {
            // Cancelling a running fade and clearing the flag lets the next show start a new fade.
            if (showAnimator != null) {
                showAnimator.cancel();
                showAnimator = null;
            }
            PlayerUtils.hideViews(this);
            animating = false;

            DiscoveryHelper.getInstance().onHornHidden();
        } else if (!animating) {
            // 上报统计
            OnlineHornBean promptBean = controller.getPrompt();
            if (promptBean != null) {
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.ONLINE_HORN_SHOW).setSvar1(String.valueOf(promptBean.getId())));
            }

            if (isVisible) {
                sendUmsEvent("fx_livenotice_live_black_box_show");
                createBiEntity();
            }

            // miniHeight is the slide distance, screen height times a resource fraction; for
            // example 2000 px times 0.1 gives 200 px.
            final float screenHeight = DisplayUtils.getScreenSize(getContext())[1];
            final float miniHeight = screenHeight * PlayerUtils.getFractionValue(getResources(), R.fraction.a1);
            if (DebugLog.isDebug) {
                DebugLog.debug("lzq-log", "miniHeight:" + miniHeight);
            }
            // Alpha goes from 0 to 1 over 1000 ms, and the views are made visible before the start
            // so the fade can be seen.
            ObjectAnimator showAni = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
            PlayerUtils.showViews(this);
            showAni.setDuration(1000);
            showAni.start();
            showAnimator = showAni;

            animating = true;
            // Each frame moves the panel up as alpha rises: with miniHeight 200 and progress 0.25,
            // ypos is 50 and translationY is 150, reaching 0 at the end. With canTrackViewPager,
            // the progress and offsets are posted as a sticky event, so a subscriber that
            // registers later still gets the latest one.
            showAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (Float) animation.getAnimatedValue();
                    float ypos = miniHeight * progress;
                    setTranslationY(miniHeight - ypos);
                    if (canTrackViewPager) {
                        EventBus.getDefault().postSticky(
                                new PanelOffsetEvent((short) 48, progress, ypos, miniHeight));
                    }
                }
            });
            showAni.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

    public void setResourcePage(String page) {
        this.resourcePage = page;
    }

    /**
     * Sends the named event only for type-20 jumps, with aid and rid from the jump params; other
     * jumps send nothing, and exceptions are swallowed.
     */
    private void sendUmsEvent(String eventMeId) {
        try {
            if (controller != null && controller.getPrompt() != null) {
                OnlineHornBean.JumpBean jump = controller.getPrompt().getJumpBean();
                if (jump != null) {
                    if (jump.getType() == 20) {
                        Map<String, String> realData = new HashMap<>();
                        realData.put("aid", String.valueOf(jump.getParams().get("kugouId")));
                        realData.put("rid", String.valueOf(jump.getParams().get("roomid")));
                        UmsAgent.onEventWithMapParams(getContext().getApplicationContext(), eventMeId, "", realData);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    public FxResourceBiEntity getFxResourceBiEntity() {
        return resourceBiEntity;
    }

    /**
     * Builds an exposure entity for type-20 jumps. The push source id is set only when positive,
     * the page only when setResourcePage gave a non-empty value, and the tab only inside a
     * MediaActivity that has a main container.
     */
    private void createBiEntity() {
        try {
            if (controller != null && controller.getPrompt() != null) {
                OnlineHornBean hornBean = controller.getPrompt();
                OnlineHornBean.JumpBean jump = hornBean.getJumpBean();
                if (jump != null) {
                    if (jump.getType() == 20) {
                        FxResourceBiEntity bi = new FxResourceBiEntity("xht");
                        OnlineHornBean.PushSource pushSource = hornBean.getPushSource();
                        if (pushSource != null && pushSource.getMsgPushFrom() > 0) {
                            bi.setSendGroupId(String.valueOf(pushSource.getMsgPushFrom()));
                        }

                        if (!TextUtils.isEmpty(resourcePage)) {
                            bi.setPage(resourcePage);
                        }
                        if (getContext() instanceof MediaActivity) {
                            MainFragmentContainer container = ((MediaActivity) getContext()).getDelegate().getMainContainer();
                            if (container != null) {
                                bi.setTab(container.getCurrentTabName());
                            }
                        }
                        bi.setAid(String.valueOf(jump.getParams().get("kugouId")));
                        bi.setRid(String.valueOf(jump.getParams().get("roomid")));

                        // The entity returned by the reporter, not the local one, is stored for
                        // click and close reports; outside an Activity nothing is stored and the
                        // previous value stays.
                        if (getContext() instanceof Activity) {
                            this.resourceBiEntity = ResourceEntryReporter.getInstance().reportExposure((Activity) getContext(), bi);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reports a click on the stored exposure entity; if no exposure has been stored, nothing is
     * sent.
     */
    private void onBiEntityClick() {
        try {
            if (controller != null && controller.getPrompt() != null) {
                OnlineHornBean.JumpBean jump = controller.getPrompt().getJumpBean();
                if (jump != null && jump.getType() == 20
                        && resourceBiEntity != null
                        && getContext() instanceof Activity) {
                    ResourceEntryReporter.getInstance().reportClick((Activity) getContext(), resourceBiEntity);
                }
            }
        } catch (Exception e) {

        }
    }
}
