/*
 * Drives the fee top bar: it listens to fee change events, dialog refreshes, song changes and play
 * results, decides whether the bar may appear, slides it in from above, and slides it out after a
 * delay or when the user opens the VIP song list. The bar's text and song list come from the
 * FeeSongTopBarEntity passed to setFeeData. Construction registers the presenter with EventBus,
 * DialogShowManager, FeeTopBarListenerRegistry and FeeEventCenter, so release must be called to
 * unregister it and stop pending animations. The bar becomes visible only through showTopBar; the
 * other update paths only refresh text or hide it.
 */
package com.zaltatro.framework.musicfees.feestengtopbar;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.bills.classfication.VIPFeeSongFragment;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.manager.DialogActionListener;
import com.zaltatro.common.dialog8.manager.DialogShowManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.musicfees.entity.FeePlayResult;
import com.zaltatro.framework.musicfees.feestengtopbar.listener.FeeTopBarListener;
import com.zaltatro.framework.musicfees.feestengtopbar.listener.FeeTopBarListenerRegistry;
import com.zaltatro.framework.musicfees.feestrengthen.FeeSongTopBarEntity;
import com.zaltatro.framework.musicfees.limitedfree.FeeChangeEvent;
import com.zaltatro.framework.musicfees.listener.FeeEventCenter;
import com.zaltatro.framework.musicfees.listener.FeeSongListener;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.statistics.kpi.KpiEntityTask;
import com.zaltatro.framework.statistics.kpi.KpiReporter;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FeeTopBarPresenter implements DialogActionListener, FeeSongListener, FeeTopBarListener {
    private Activity activity;
    /**
     * Set by release; after that updateTopBar and hideTopBar do nothing.
     */
    private boolean destroyed;
    private String extContent;
    private FeeSongTopBarEntity feeData;
    private Handler handler;
    /**
     * Selects the refreshTopBar branch in onRefresh; every onRefresh and onCancel resets it to
     * false.
     */
    private boolean needsRefresh = false;
    /**
     * Built on the first report and reused for every later one.
     */
    private KpiEvent statEntity = null;
    /**
     * Stays 0 below API 19, matching how FeeSongTopBarView sizes itself, so the slide distance
     * equals the bar's height.
     */
    private int statusBarHeight = 0;
    private ObjectAnimator slideAnimator;
    private FeeSongTopBarView topBarView;

    public FeeTopBarPresenter(View view, Activity activity) {
        // A null view, or one that is not a FeeSongTopBarView, leaves the presenter with no view
        // and no registrations.
        if (view == null) {
            return;
        }
        if (view instanceof FeeSongTopBarView) {
            this.topBarView = (FeeSongTopBarView) view;
            this.activity = activity;
            // Starts hidden; only showTopBar makes it visible.
            this.topBarView.setVisibility(View.GONE);
            EventBus.getDefault().register(this);
            DialogShowManager.getInstance().addListener(this);
            FeeTopBarListenerRegistry.getInstance().register(this);
            FeeEventCenter.getInstance().register(this);
            // A tap on the whole bar and a tap on its button both lead to showVipSongs.
            this.topBarView.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View view2) {
                    FeeTopBarPresenter.this.showVipSongs();
                }

                @Override
                public void onClick(View view2) {
                    try {
                        DataCollector.getInstance().trackClick(view2);
                    } catch (Throwable unused) {
                    }
                    handleClick(view2);
                }
            });
            this.topBarView.setListener(new FeeSongTopBarView.TopBarListener() {
                @Override
                public void onTopBarClick() {
                    FeeTopBarPresenter.this.showVipSongs();
                }
            });
            if (DisplayUtils.getSdkInt() >= 19) {
                this.statusBarHeight = DisplayUtil.getStatusBarHeight(this.activity);
            }
        }
    }

    /**
     * Opens VIPFeeSongFragment with the UI song list and extContent, reports a click, then slides
     * the bar out; nothing happens when the list is null or empty. It reads feeData directly, so
     * setFeeData must have been called first.
     */
    private void showVipSongs() {
        ArrayList<KGSong> realPkgSongsForUi = this.feeData.getRealPkgSongsForUi();
        if (realPkgSongsForUi != null && !realPkgSongsForUi.isEmpty()) {
            System.currentTimeMillis();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("list", realPkgSongsForUi);
            bundle.putString("extContent", this.extContent);
            FragmentLauncher.startFragment(VIPFeeSongFragment.class, bundle);
            reportStatistics(false);
            slideIn();
        }
    }

    /**
     * Called by EventBus on the main thread for each FeeChangeEvent. When filterSongs() returns
     * true the text is refreshed only if the bar is already visible; when it returns false the bar
     * is hidden.
     */
    public void onEventMainThread(FeeChangeEvent feeChangeEvent) {
        if (this.feeData == null) {
            return;
        }
        if (this.feeData.filterSongs()) {
            if (!isViewVisible()) {
                return;
            }
            this.topBarView.setupView(this.feeData);
            return;
        }
        hideTopBar();
    }

    public boolean isViewVisible() {
        return PlayerUtils.isVisible(this.topBarView);
    }

    public void setExtContent(String str) {
        this.extContent = str;
    }

    /**
     * destroyed is set first, so a slide-out cancelled here cannot hide the bar through
     * hideTopBar; only its translation is reset.
     */
    public void release() {
        this.destroyed = true;
        cancelAnimations();
        EventBus.getDefault().unregister(this);
        DialogShowManager.getInstance().removeListener(this);
        FeeTopBarListenerRegistry.getInstance().unregister(this);
        FeeEventCenter.getInstance().unregister(this);
    }

    /**
     * A null entity is ignored and the previous data kept. This path only updates text or hides
     * the bar and never shows it.
     */
    public void setFeeData(FeeSongTopBarEntity feeSongTopBarEntity) {
        if (feeSongTopBarEntity == null) {
            return;
        }
        this.feeData = feeSongTopBarEntity;
        updateTopBar(feeSongTopBarEntity);
    }

    private void refreshTopBar() {
        FeeSongTopBarEntity feeSongTopBarEntity = this.feeData;
        if (feeSongTopBarEntity == null || !isViewVisible()) {
            return;
        }
        this.topBarView.setupView(feeSongTopBarEntity);
    }

    private void updateTopBar(FeeSongTopBarEntity feeSongTopBarEntity) {
        if (this.destroyed) {
            return;
        }
        // When FeeSongTopBarUtils does not allow the bar, it is hidden even if it is visible now.
        if (!FeeSongTopBarUtils.canShowTopBar()) {
            hideTopBar();
            return;
        }
        FeeSongTopBarEntity feeSongTopBarEntity2 = this.feeData;
        if (feeSongTopBarEntity2 == null) {
            return;
        }
        if (feeSongTopBarEntity2.filterSongs()) {
            // The text is set even while the bar is hidden, so it is ready when showTopBar runs.
            this.topBarView.setupView(feeSongTopBarEntity);
        } else {
            hideTopBar();
        }
    }

    /**
     * true reports a display and false a click with click type 4022. Type, event id, song info and
     * extContent are fixed when the entity is first made, so later setFeeData or setExtContent
     * calls do not reach these reports.
     */
    public void reportStatistics(boolean z) {
        if (this.feeData == null) {
            return;
        }
        if (this.statEntity == null) {
            this.statEntity = new KpiEvent();
            this.statEntity.setType(3080);
            this.statEntity.setEventId(206503);
            this.statEntity.setSongInfo(this.feeData.getHashValueMixId());
            this.statEntity.setExtContent(this.extContent);
        }
        if (z) {
            this.statEntity.setShow(true);
        } else {
            this.statEntity.setShow(false);
            this.statEntity.setClickType(4022);
        }
        KpiReporter.report(new KpiEntityTask(this.statEntity));
    }

    private void hideTopBar() {
        // Does nothing after release or when the bar is not visible.
        if (this.destroyed) {
            return;
        }
        if (!PlayerUtils.isVisible(this.topBarView)) {
            return;
        }
        PlayerUtils.hideViews(new View[]{this.topBarView});
    }

    @Override
    public void onCancel() {
        this.needsRefresh = false;
    }

    /**
     * With an active music VIP the bar is hidden; otherwise needsRefresh selects a plain text
     * refresh, and the default path refreshes visible text or hides the bar as filterSongs()
     * decides. needsRefresh is cleared on every path.
     */
    @Override
    public void onRefresh() {
        if (UserPrefs.isMusicVipActive()) {
            hideTopBar();
        } else if (this.needsRefresh) {
            refreshTopBar();
        } else {
            FeeSongTopBarEntity feeSongTopBarEntity = this.feeData;
            if (feeSongTopBarEntity != null) {
                if (feeSongTopBarEntity.filterSongs()) {
                    if (isViewVisible()) {
                        this.topBarView.setupView(this.feeData);
                    }
                } else {
                    hideTopBar();
                }
            }
        }
        this.needsRefresh = false;
    }

    @Override
    public void updateVisibility() {
        FeeSongTopBarEntity feeSongTopBarEntity = this.feeData;
        if (feeSongTopBarEntity == null) {
            return;
        }
        if (feeSongTopBarEntity.filterSongs()) {
            if (!isViewVisible()) {
                return;
            }
            this.topBarView.setupView(this.feeData);
            return;
        }
        hideTopBar();
    }

    /**
     * Hides only when UserPrefs.isMusicVipActive() is true; it does not look at playback.
     */
    @Override
    public void hideIfPlaying() {
        if (UserPrefs.isMusicVipActive()) {
            hideTopBar();
        }
    }

    @Override
    public void onSongChanged(boolean z, KGSong kGSong) {
        if (!FeeSongTopBarUtils.canShowTopBar()) {
            return;
        }
        // Continues when the first argument is true or the new song is not free, and passes true
        // to showTopBar only if feeData has at least one package song; otherwise showTopBar
        // returns at once.
        if (z || (kGSong != null && !MusicFeeUtils.isFree(kGSong.getChargeType()))) {
            boolean z2 = false;
            FeeSongTopBarEntity feeSongTopBarEntity = this.feeData;
            if (feeSongTopBarEntity != null && feeSongTopBarEntity.getMusicPkgSongSize() > 0) {
                z2 = true;
            }
            showTopBar(z2);
        }
    }

    @Override
    public boolean onPlaySongResult(boolean z, KGMusicWrapper kGMusicWrapper, FeePlayResult feePlayResult) {
        if (DebugLog.DEBUG) {
            DebugLog.log("xyz-log-", "isSuc:" + z);
        }
        // Only play types 1 and 2 are considered; any other case falls through to return false.
        if (feePlayResult != null && (feePlayResult.getPlayType() == 2 || feePlayResult.getPlayType() == 1)) {
            if (!FeeSongTopBarUtils.canShowTopBar()) {
                return false;
            }
            // Skipped when the play result says the strengthen dialog was shown, so the two never
            // appear together.
            if (feePlayResult.isStrengthenDialogShown()) {
                if (DebugLog.DEBUG) {
                    DebugLog.log("xyz-log-", "和强化3.0弹窗互斥--");
                }
                return false;
            }
            KGMusicWrapper musicWrapper = feePlayResult.getMusicWrapper();
            if (z && (feePlayResult.isFeeMusic() || (musicWrapper != null && !MusicFeeUtils.isFree(musicWrapper.getChargeType())))) {
                // Showing touches views, so it is posted to the activity's UI thread; the package
                // song count is read when the runnable runs, not when it is posted.
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean z2 = false;
                        if (FeeTopBarPresenter.this.feeData != null && FeeTopBarPresenter.this.feeData.getMusicPkgSongSize() > 0) {
                            z2 = true;
                        }
                        FeeTopBarPresenter.this.showTopBar(z2);
                    }
                });
            }
        }
        return false;
    }

    private void showTopBar(boolean z) {
        if (DebugLog.DEBUG) {
            DebugLog.log("xyz-log-", "onPlay:");
        }
        // false, as with no feeData or zero package songs, shows nothing; neither does an active
        // music VIP.
        if (!z) {
            return;
        }
        if (UserPrefs.isMusicVipActive()) {
            return;
        }
        // An already visible bar is hidden first, then refilled and shown again, so the slide
        // restarts from above.
        hideTopBar();
        this.topBarView.setupView(this.feeData);
        // Cancelling a running slide-out fires its end listener, which hides the bar and resets
        // translation; doing it here, before showViews, keeps that hide from undoing the new show.
        // It also drops a pending auto-hide.
        cancelAnimations();
        FeeSongTopBarUtils.recordShowTimes();
        reportStatistics(true);
        PlayerUtils.showViews(new View[]{this.topBarView});
        // Slide distance in pixels; an animated value of 1 places the bar fully above its place
        // and 0 at rest, so 0.5 with a 72 px bar gives -36.
        final float dimensionPixelSize = this.statusBarHeight + KGCommonApplication.getContext().getResources().getDimensionPixelSize(R.dimen.fee_song_top_bar_height);
        // slides the bar down from above the screen
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this, "Radio", 1.0f, 0.0f);
        ofFloat.setDuration(350L);
        ofFloat.start();
        ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                FeeTopBarPresenter.this.topBarView.setTranslationY((int) (-(((Float) valueAnimator.getAnimatedValue()).floatValue() * dimensionPixelSize)));
            }
        });
        // Starts the timer that later calls slideIn.
        scheduleAutoHide();
    }

    /**
     * Animates 0 to 1 over 350 ms, moving the bar up by its full height, and is kept in
     * slideAnimator so cancelAnimations can stop it.
     */
    private void slideIn() {
        this.slideAnimator = ObjectAnimator.ofFloat(this, "Radio", 0.0f, 1.0f);
        this.slideAnimator.setDuration(350L);
        this.slideAnimator.start();
        final float dimensionPixelSize = this.statusBarHeight + KGCommonApplication.getContext().getResources().getDimensionPixelSize(R.dimen.fee_song_top_bar_height);
        this.slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                FeeTopBarPresenter.this.topBarView.setTranslationY((int) (-(((Float) valueAnimator.getAnimatedValue()).floatValue() * dimensionPixelSize)));
            }
        });
        this.slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Runs after a normal finish and after a cancel; hides the bar, then resets
                // translation to 0 so the next show starts from a clean offset.
                FeeTopBarPresenter.this.hideTopBar();
                FeeTopBarPresenter.this.topBarView.setTranslationY(0.0f);
            }
        });
    }

    private void cancelAnimations() {
        // Removes every pending auto-hide message and cancels a running slide-out.
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        ObjectAnimator objectAnimator = this.slideAnimator;
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
    }

    // hides the bar again after five seconds
    private void scheduleAutoHide() {
        cancelAnimations();
        // The Handler is bound to the looper of the calling thread; each call replaces the
        // previous one after cancelAnimations has cleared its messages.
        this.handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                FeeTopBarPresenter.this.slideIn();
                return false;
            }
        });
        // The message's what value of 1 is not checked; any message delivered triggers slideIn.
        this.handler.sendEmptyMessageDelayed(1, 5000L);
    }
}
