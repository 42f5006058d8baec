/*
 * Runs the overlay on a short-video player page: the author avatar, follow button, like button and
 * count, the contribute entry and guide, the companion-app download and install button, and the
 * mask layer over the video. bindVideoInfo stores the current video bean in videoInfo, which the
 * click handlers, reports and like and follow requests all read; clearVideoInfo sets isDataCleared
 * so handleClick ignores taps until the next bind. onViewCreated must run before the event
 * handlers and state updates, because they touch the views it binds. Likes are shown locally at
 * once and then sent through Rx on the io scheduler, with results delivered on the main thread.
 * Download progress reaches the panel through a DkDownloadManager listener and an integer source
 * value kept in the manager, and release cancels the tracked animators, subscriptions and that
 * listener.
 */
package com.zaltatro.android.app.player.shortvideo.delegate2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.domain.func.view.MaskCoverView;
import com.zaltatro.android.app.player.shortvideo.event.GuideEvent;
import com.zaltatro.android.app.player.shortvideo.event.IndexedView;
import com.zaltatro.android.app.player.shortvideo.event.LikeAnimEvent;
import com.zaltatro.android.app.player.shortvideo.event.LikeChangedEvent;
import com.zaltatro.android.app.player.shortvideo.event.PlaybackState;
import com.zaltatro.android.app.player.shortvideo.event.ToggleEvent;
import com.zaltatro.android.app.player.shortvideo.event.misc.EnabledFlag;
import com.zaltatro.android.app.player.shortvideo.event.misc.MaskHideEvent;
import com.zaltatro.android.app.player.shortvideo.event.misc.MvReadyEvent;
import com.zaltatro.android.app.player.shortvideo.cache.ContributeBtnManager;
import com.zaltatro.android.app.player.shortvideo.cctab.view.CcTabController;
import com.zaltatro.android.app.player.shortvideo.ccvideo.cache.VideoInfoCache;
import com.zaltatro.android.app.player.shortvideo.ccvideo.playrecord.SvCCVideoPresenter;
import com.zaltatro.android.app.player.shortvideo.delegate.ShortVideoFollowView;
import com.zaltatro.android.app.player.shortvideo.entity.LoveAndTreadEntity;
import com.zaltatro.android.app.player.shortvideo.entity.SvCommonEntity;
import com.zaltatro.android.app.player.shortvideo.entity.SvVideoInfoEntity;
import com.zaltatro.android.app.player.shortvideo.event.SvCCVideoLiveShowEvent;
import com.zaltatro.android.app.player.shortvideo.fragment.ShortVideoBaseFragment;
import com.zaltatro.android.app.player.shortvideo.report.ShortVideoReporter;
import com.zaltatro.android.app.player.shortvideo.report.SvLikeHelper;
import static com.zaltatro.android.app.player.shortvideo.report.ContributeBtnManager.getContributeUrl;
import com.zaltatro.android.app.player.shortvideo.report.VideoTypeHelper;
import com.zaltatro.android.app.player.shortvideo.request.LoveAndTreadApi;
import com.zaltatro.android.app.player.shortvideo.view.SvThemeDialog;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.netmusic.discovery.dailybills.LoginCallbackManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.follow.FollowProtocol;
import com.zaltatro.fanxing.follow.FollowStateProtocol;
import com.zaltatro.fanxing.follow.FxFollowStatusBean;
import com.zaltatro.fanxing.livelist.LiveListNavigator;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.shortvideo.helper.ShortVideoAnimatorHelper;
import com.zaltatro.fanxing.shortvideo.download.DkDownloadManager;
import com.zaltatro.fanxing.shortvideo.download.StrokeCircleProgressBar;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.util.FxLog;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.gdx.shortvideo.download.SVLikeAnimDownloadManager;
import com.zaltatro.shortvideorecord.config.ShortVideoSettings;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;

import pl.droidsonroids.gif.GifDrawable;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Serves as the single OnClickListener for every clickable view it binds; onClick routes each tap
 * to handleClick. The fragment, context and getContext come from BaseTouchHelper.
 */
public class ShortVideoFrontPanelDelegate extends BaseTouchHelper implements View.OnClickListener {
    private View contributeIcon;
    private View liveEntry, liveRoomView;
    private ImageView avatarImage;
    private View likeBtn, installBtn, cancelBtn;
    private KGImageView likeIcon;
    private TextView likeCountText;
    /**
     * Time in milliseconds of the last accepted avatar click; onAvatarClick ignores any click that
     * comes less than 1000 ms after it.
     */
    private long lastClickTime;
    private TextView downloadText;
    /**
     * Set once in setupViews; when false, or when no gift resources are downloaded,
     * playLikeAnimation draws its own floating ImageView instead of posting a LikeAnimEvent.
     */
    private boolean canShowLikeAnim;
    private FrameLayout likeContainer;
    private DkDownloadManager downloadManager;
    /**
     * Pool of floating like icons for reuse. An icon is added only when its animation ends while
     * the page is visible, and release empties the pool.
     */
    private LinkedList<ImageView> recycledLikeIcons = new LinkedList<>();
    private StrokeCircleProgressBar downloadProgress;
    private View contributeBtn;
    private View contributeEntry;
    private ImageView statusIcon;
    private FrameLayout maskLayout;
    private MaskCoverView maskView;
    private ShortVideoFollowView followView;
    /**
     * End value of the progress animation in startDownloadProgress; it matches the
     * setProgress(100) used elsewhere to show a finished download.
     */
    public final int maxProgress = 100;
    /**
     * True between clearVideoInfo and the next bindVideoInfo with a non-null bean; while it is
     * true, handleClick returns at once.
     */
    private boolean isDataCleared;
    /**
     * The bean of the video now shown, or null before the first bindVideoInfo. Several handlers
     * read its fields without a null check, so they rely on a bind having happened.
     */
    private SvVideoInfoEntity.DataBean videoInfo;
    private View avatarView;
    private Handler handler;
    SvThemeDialog dialog;
    float[] fractionsLong = new float[]{0.18F, 0.63F};
    float[] fractionsShort = new float[]{0.18F, 0.39F};
    GifDrawable gifDrawable = null;

    /**
     * One animator is shared by showContributeGuide and hideContributeGuide, so each cancels a
     * running slide before it starts its own, and release cancels it.
     */
    private ObjectAnimator contributeAnimator;

    public ShortVideoFrontPanelDelegate(ShortVideoBaseFragment fragment) {
        super(fragment);
        // The download manager is a process-wide instance, so its download source and listeners
        // outlive this delegate; release removes downloadListener from it.
        downloadManager = DkDownloadManager.getInstance();
    }

    @Override
    public void onViewCreated(View view) {
        // Order matters: setupViews binds the views that updateMaskState and updateDownloadState
        // then change, and isViewAttached lets onPageVisible go past its early return.
        super.onViewCreated(view);
        isViewAttached = true;
        setupViews(view);
        updateMaskState();

        // Restores the install button from the manager's current source. A null itemView means
        // that if the source is 1, playInstallAnim skips the fly-to-icon phase.
        updateDownloadState(downloadManager.getDownloadSource(), null);
    }

    /**
     * The layout must hold each of these ids. Several lookups are used at once (liveEntry,
     * cancelBtn, maskLayout, followView), so a missing view fails here rather than later.
     */
    private void bindViews(View view) {
        contributeIcon = view.findViewById(R.id.gul);
        liveEntry = view.findViewById(R.id.lza);
        liveEntry.setVisibility(View.VISIBLE);
        statusIcon = view.findViewById(R.id.lzc);
        installBtn = view.findViewById(R.id.lzl);
        downloadProgress = view.findViewById(R.id.lzn);
        downloadText = view.findViewById(R.id.lzo);
        cancelBtn = view.findViewById(R.id.lzj);
        cancelBtn.setOnClickListener(this);
        liveRoomView = view.findViewById(R.id.ljz);
        maskLayout = view.findViewById(R.id.lz9);
        maskLayout.setVisibility(View.VISIBLE);
        avatarImage = view.findViewById(R.id.guf);
        followView = view.findViewById(R.id.lzg);
        followView.initViews();
        likeIcon = view.findViewById(R.id.guj);
        likeCountText = view.findViewById(R.id.guk);
        likeBtn = view.findViewById(R.id.gue);
        likeContainer = view.findViewById(R.id.m7y);
        contributeBtn = view.findViewById(R.id.lzi);
        avatarView = view.findViewById(R.id.lzf);
        maskView = view.findViewById(R.id.lzx);
    }

    /*
     * 设置动作
     * */
    private void setupViews(View view) {
        // The contribute button is shown or hidden from ContributeBtnManager; refreshContributeBtn
        // repeats this check each time the page visibility changes.
        bindViews(view);
        if (ContributeBtnManager.getInstance().isContributeEnabled()) {
            PlayerUtils.showViews(contributeBtn);
        } else {
            if (DebugLog.enabled) {
                DebugLog.info("ContributeBtnManager", "attachView isContriEntry false");
            }
            PlayerUtils.hideViews(contributeBtn);
        }
        if (DebugLog.enabled) {
            DebugLog.info("ContributeBtnManager", "attachView isAlreadShowAnim:" + ContributeBtnManager.getInstance().isGuideShowing());
        }
        // The contribute entry is looked up here and not in bindViews; any slide animation still
        // running on it from before is cancelled before its visibility is set.
        contributeEntry = view.findViewById(R.id.lz_);
        if (contributeAnimator != null && contributeAnimator.isRunning()) {
            contributeAnimator.cancel();
        }
        // The guide is shown only while the manager reports it as showing and isGuideShown is
        // false; otherwise it is made INVISIBLE, so it keeps its layout space for a later
        // slide-in.
        if (ContributeBtnManager.getInstance().isGuideShowing() && !isContributeHidden()) {
            PlayerUtils.showViews(contributeEntry);
        } else {
            PlayerUtils.invisibleViews(contributeEntry);
        }
        // Three ARGB colours for the bottom gradient of the mask cover, stepping down in alpha to
        // fully transparent at the last stop.
        maskView.setBottomColors(new int[]{0xD4000000, 0x80000000, 0x00000000});
        maskView.maskColor = getContext().getResources().getColor(com.zaltatro.common.R.color.fx_black_60);

        if (avatarView != null) {
            avatarView.setOnClickListener(this);
        }
        avatarImage.setOnClickListener(this);
        likeIcon.setOnClickListener(this);
        likeCountText.setOnClickListener(this);
        likeBtn.setOnClickListener(this);
        followView.setOnClickListener(this);
        contributeBtn.setOnClickListener(this);
        contributeEntry.setOnClickListener(this);

        // False only on API 26 and later for the one device brand named here; on all other devices
        // the event-based like animation may be used.
        canShowLikeAnim = !(Build.VERSION.SDK_INT >= 26 && TextUtils.equals("Xiaomi", Build.BRAND));
    }

    /**
     * The mask layer follows isShowCcEntry, but an open CC tab hides it in every case. The cover
     * inside is then set from the CC-enabled flag and the same entry flag.
     */
    private void updateMaskState() {
        boolean inCcMode = PlayerSettings.isShowCcEntry();
        if (inCcMode) {
            showMaskLayer();
        } else {
            hideMaskLayer();
        }
        if (CcTabController.isOpen()) {
            hideMaskLayer();
        }

        updateMaskCover(PlayerSettings.isCcEnabled(), inCcMode);
    }

    /**
     * showMaskLayer makes the layer visible; hideMaskLayer uses invisibleViews, so the layer keeps
     * its layout size while hidden.
     */
    private void showMaskLayer() {
        PlayerUtils.showViews(maskLayout);
    }

    private void hideMaskLayer() {
        PlayerUtils.invisibleViews(maskLayout);
    }

    /**
     * An enabled flag fades the mask out. A disabled flag fades it back in, but only while the CC
     * entry is shown, so the mask never comes back when the entry is off.
     */
    public void onEventMainThread(EnabledFlag flag) {
        if (flag.enabled) {
            fadeOutView(maskLayout);
        } else {
            if (!PlayerSettings.isShowCcEntry()) {
                return;
            }
            fadeInView(maskLayout);
        }
    }

    /**
     * Fades the mask layer out and removes the cover view from layout at once with GONE, without
     * waiting for the fade.
     */
    public void onEventMainThread(MaskHideEvent event) {
        fadeOutView(maskLayout);
        if (maskView != null) {
            maskView.setVisibility(View.GONE);
        }

    }

    /**
     * Only the visible page reacts, and only when the event's userid matches the current author.
     * While that author's live show is on, the live entry becomes INVISIBLE; otherwise it is
     * VISIBLE.
     */
    public void onEventMainThread(SvCCVideoLiveShowEvent event) {
        if (event != null && videoInfo != null && liveEntry != null && isPageVisible) {
            if (event.userid == videoInfo.userid) {
                liveEntry.setVisibility(event.isShowLive ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    /**
     * Reports the guide as already shown according to ContributeBtnManager; showContributeGuide
     * and hideContributeGuide test it to skip or shorten their slides.
     */
    private boolean isContributeHidden() {
        return ContributeBtnManager.getInstance().isGuideShown();
    }


    /**
     * Each mask fade keeps its own animator so the opposite fade can cancel it; fadeOutView
     * cancels a running fade-in, and fadeInView cancels a running fade-out.
     */
    private ObjectAnimator goneGradientAnimator;
    private ObjectAnimator visibleGradientAnimator;

    private void fadeOutView(final View target) {
        // A target that is not on screen is left alone, because there is nothing to fade.
        if (target == null || !target.isShown()) {
            return;
        }
        // Without a fragment, the target is hidden at once instead of animated; with one, a second
        // fade-out while one runs is ignored, so the fade does not restart from full alpha.
        if (getFragment() == null) {
            if (goneGradientAnimator != null && goneGradientAnimator.isRunning()) {
                goneGradientAnimator.cancel();
            }

            PlayerUtils.hideViews(target);
        } else {
            if (goneGradientAnimator != null && goneGradientAnimator.isRunning()) {
                return;
            }
            if (visibleGradientAnimator != null && visibleGradientAnimator.isRunning()) {
                visibleGradientAnimator.cancel();
            }

            // Alpha is reset to 1 so the fade starts from fully visible even when a cancelled
            // fade-in left it partway.
            target.setAlpha(1);
            PlayerUtils.showViews(target);

            // The alpha comes from the update listener below, which applies each value from 1 to 0
            // to the target over 300 ms.
            goneGradientAnimator = ObjectAnimator.ofFloat(this, "goneGradientView", 1.0f, 0.0f);
            goneGradientAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    if (target != null) {
                        target.setAlpha(fraction);
                    }
                }
            });
            // Android also calls onAnimationEnd when an animator is cancelled, so a fade-out
            // stopped by fadeInView still hides the target; fadeInView then shows it again right
            // after cancelling.
            goneGradientAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    PlayerUtils.invisibleViews(target);
                }
            });
            goneGradientAnimator.setDuration(300);
            goneGradientAnimator.start();
        }
    }

    private void fadeInView(final View target) {
        // Skips a target already on screen unless it is fading out; one under a hidden parent
        // still goes through.
        if (target == null || (target.isShown()
                && !(goneGradientAnimator != null && goneGradientAnimator.isRunning()))) {
            return;
        }
        if (getFragment() == null) {
            if (visibleGradientAnimator != null && visibleGradientAnimator.isRunning()) {
                visibleGradientAnimator.cancel();
            }

            // Without a fragment the target is shown at once at full alpha, and a running fade-in
            // is cancelled so it cannot overwrite that alpha.
            target.setAlpha(1);
            PlayerUtils.showViews(target);
        } else {
            if (visibleGradientAnimator != null && visibleGradientAnimator.isRunning()) {
                return;
            }
            if (goneGradientAnimator != null && goneGradientAnimator.isRunning()) {
                goneGradientAnimator.cancel();
            }

            // The target is shown at alpha 0 first, so the 300 ms fade-in does not flash one frame
            // at full alpha.
            target.setAlpha(0);
            PlayerUtils.showViews(target);

            visibleGradientAnimator = ObjectAnimator.ofFloat(this, "visibleGradientView", 0.0f, 1.0f);
            visibleGradientAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    if (target != null) {
                        target.setAlpha(fraction);
                    }
                }
            });
            visibleGradientAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });
            visibleGradientAnimator.setDuration(300);
            visibleGradientAnimator.start();
        }
    }


    /**
     * A no-op before maskLayout is bound. Otherwise it maps true to a fade-in and false to a
     * fade-out, each with the guards those methods apply.
     */
    public void setMaskVisible(boolean show) {
        if (maskLayout != null) {
            if (show) {
                fadeInView(maskLayout);
            } else {
                fadeOutView(maskLayout);
            }
        }
    }

    /**
     * With the CC tab open or CC disabled, the layer is hidden at once; otherwise the event's
     * enabled flag drives both the mask fade and the cover type.
     */
    public void onEventMainThread(ToggleEvent event) {
        if (CcTabController.isOpen() || !PlayerSettings.isCcEnabled()) {
            hideMaskLayer();
        } else {
            setMaskVisible(event.enabled);
            updateMaskCover(PlayerSettings.isCcEnabled(), event.enabled);
        }
    }

    /**
     * Unlike the ToggleEvent handler, this one ignores the event's content and reads isShowCcEntry
     * again to decide mask visibility and cover type.
     */
    public void onEventMainThread(PlaybackState state) {
        boolean b = PlayerSettings.isShowCcEntry();
        if (CcTabController.isOpen() || !PlayerSettings.isCcEnabled()) {
            hideMaskLayer();
        } else {
            setMaskVisible(b);
            updateMaskCover(PlayerSettings.isCcEnabled(), PlayerSettings.isShowCcEntry());
        }
    }


    /**
     * CC on with the entry shown sets cover type 3; CC on without it sets type 2; CC off makes the
     * cover GONE. For example, (true, false) gives type 2 and a visible cover.
     */
    public void updateMaskCover(boolean ccOpen, boolean isShowEntry) {
        FxLog.b("showMask " + ccOpen + "  lyricType" + PlayerSettings.blurLevel);
        if (maskView != null) {
            if (ccOpen) {
                if (isShowEntry) {
                    maskView.setType(3);
                } else {
                    maskView.setType(2);
                }
                maskView.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * State 0 shows or hides the contribute guide with the same test as setupViews; state 1 only
     * logs, and any other state does nothing.
     */
    public void onEventMainThread(GuideEvent event) {
        if (event.getState() == 0) {
            if (DebugLog.enabled) {
                DebugLog.info("ContributeBtnManager", "onEventMainThread isAlreadyShowGuide:" + ContributeBtnManager.getInstance().isGuideShowing());
            }
            if (ContributeBtnManager.getInstance().isGuideShowing() && !isContributeHidden()) {
                showContributeGuide();
            } else {
                hideContributeGuide();
            }

        } else if (event.getState() == 1) {
            if (DebugLog.enabled) {
                DebugLog.info("ContributeBtnManager", "onEventMainThread isAlreadShowAnim:" + ContributeBtnManager.getInstance().isMvEnabled());
            }
        }
    }

    private void showContributeGuide() {
        // A missing entry or one already visible ends the call, so repeated events do not restart
        // the slide.
        if (contributeEntry == null || PlayerUtils.isViewVisible(contributeEntry)) {
            return;
        }
        if (contributeAnimator != null && contributeAnimator.isRunning()) {
            contributeAnimator.cancel();
        }

        // The measured width is the start offset, so the entry begins fully off its right edge;
        // before the first measure this is 0 and the entry appears without sliding.
        int entryWidth = contributeEntry.getMeasuredWidth();

        PlayerUtils.showViews(contributeEntry);
        // Translation is set before the animator starts so the first frame is drawn off-screen and
        // not at the final position.
        contributeEntry.setTranslationX(entryWidth);

        // 从右侧滑入
        contributeAnimator = ObjectAnimator.ofFloat(contributeEntry, "translationX", entryWidth, 0);
        contributeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        contributeAnimator.setDuration(300);
        contributeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // Whether cancelled or finished, translation ends at 0, so a later hide or show
                // starts from the resting position.
                contributeEntry.setTranslationX(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                contributeEntry.setTranslationX(0);
            }
        });
        contributeAnimator.start();
    }

    private void hideContributeGuide() {
        // An entry that is not visible needs no hiding, and any running slide-in is cancelled
        // before the hide starts.
        if (!PlayerUtils.isViewVisible(contributeEntry)) {
            return;
        }
        if (contributeAnimator != null && contributeAnimator.isRunning()) {
            contributeAnimator.cancel();
        }
        // Once the guide counts as shown, the entry is hidden at once with no slide-out.
        if (isContributeHidden()) {
            contributeEntry.setTranslationX(0);
            PlayerUtils.invisibleViews(contributeEntry);

        } else {
            int entryWidth = contributeEntry.getMeasuredWidth();

            // 向右侧滑出
            contributeAnimator = ObjectAnimator.ofFloat(contributeEntry, "translationX", 0, entryWidth);
            contributeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            contributeAnimator.setDuration(300);
            // Both cancel and end reset translation and make the entry INVISIBLE, so an
            // interrupted slide-out still leaves it hidden at its resting position.
            contributeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    contributeEntry.setTranslationX(0);
                    PlayerUtils.invisibleViews(contributeEntry);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    contributeEntry.setTranslationX(0);
                    PlayerUtils.invisibleViews(contributeEntry);
                }
            });
            contributeAnimator.start();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible, boolean force) {
        // onPageVisible already calls the base method with force false; the base method is then
        // called again with the caller's force value.
        onPageVisible(visible);
        super.onVisibilityChanged(visible, force);
    }

    public void onPageVisible(boolean visible) {
        super.onVisibilityChanged(visible, false);
        // Visibility is recorded even before the view exists, so later event handlers gated on
        // isPageVisible see the right value.
        isPageVisible = visible;
        if (!isViewAttached) {
            return;
        }
        if (visible) {
            // hasBeenVisible never goes back to false, so after the first visible call
            // checkVisibility stops asking the fragment.
            hasBeenVisible = true;
        }
        refreshContributeBtn();
    }

    /**
     * Same show or hide rule as setupViews, run again on each visibility change so a change in
     * ContributeBtnManager shows up when the page comes back.
     */
    private void refreshContributeBtn() {
        if (ContributeBtnManager.getInstance().isContributeEnabled()) {
            PlayerUtils.showViews(contributeBtn);
        } else {
            if (DebugLog.enabled) {
                DebugLog.info("ContributeBtnManager", "attachView isContriEntry false");
            }
            PlayerUtils.hideViews(contributeBtn);
        }
    }

    public void checkVisibility() {
        // Until the page has once been visible, the fragment's user-visible hint is used as its
        // visibility.
        if (!hasBeenVisible) {
            onPageVisible(getFragment().getUserVisibleHint());
        }
    }

    public void setPanelEnabled(boolean v) {
        isPanelEnabled = v;
    }

    /**
     * Maps a download source value to the install-button views; a value other than 1 to 4 changes
     * nothing. Sources 2 and 3 show the install button over the hidden contribute icon, and 4
     * brings the icon back.
     */
    public void updateDownloadState(int state, View itemView) {


        if (state == 1) {
            // On the visible page, source 1 starts the install animation and moves the manager to
            // source 2 at once, before the animation itself starts a download.
            if (isPageVisible) {
                installBtn.setVisibility(View.INVISIBLE);
                playInstallAnim(itemView);
                downloadManager.setDownloadSource(2);
            } else {
                contributeIcon.setVisibility(View.INVISIBLE);
                installBtn.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.VISIBLE);
                // Off-screen, the button is shown without animation: with no APK file yet it shows
                // zero progress and listens for progress; with a file it shows full progress and
                // the install label.
                if (downloadManager.getApkFile() == null) {
                    downloadProgress.setProgress(0);
                    downloadText.setText("投稿");
                    downloadManager.addListener(downloadListener);
                } else {
                    downloadText.setText("立即安装");
                    downloadProgress.setProgress(100);
                }
            }

        } else if (state == 2) {
            contributeIcon.setVisibility(View.INVISIBLE);
            installBtn.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.VISIBLE);
            // The listener is added so that onProgress fills the ring while source 2 lasts.
            downloadManager.addListener(downloadListener);

        } else if (state == 3) {
            contributeIcon.setVisibility(View.INVISIBLE);
            installBtn.setVisibility(View.VISIBLE);
            downloadText.setText("立即安装");
            downloadProgress.setProgress(100);
            cancelBtn.setVisibility(View.VISIBLE);
        } else if (state == 4) {
            // Source 4 puts the contribute icon back and hides the install and cancel buttons, as
            // after a cancel, failure or stop.
            contributeIcon.setVisibility(View.VISIBLE);
            installBtn.setVisibility(View.INVISIBLE);
            cancelBtn.setVisibility(View.INVISIBLE);
            downloadText.setText("投稿");
        }
    }

    /**
     * At most one install sequence and one progress animation run at a time; cancelGuideAnim and
     * cancelProgressAnim drop the old one before a new one is built, and release cancels both.
     */
    private AnimatorSet guideAnimatorSet;
    private ValueAnimator progressAnimator;

    /**
     * Builds one sequence in up to three phases: with an itemView, a widget in it grows and flies
     * onto the contribute icon; then the icon fades out; then the install button pops in and the
     * download step is chosen.
     */
    private void playInstallAnim(View itemView) {
        AnimatorSet set1 = null;
        if (itemView != null) {
            final View widget = itemView.findViewById(R.id.ljt);

            Rect srcRect = new Rect();
            contributeIcon.getGlobalVisibleRect(srcRect);
            // The centre is the midpoint of the on-screen rectangle; a rect from left 100 to right
            // 300 gives srcCenterX 200.
            int srcCenterX = srcRect.left + (srcRect.right - srcRect.left) / 2;
            int srcCenterY = srcRect.top + (srcRect.bottom - srcRect.top) / 2;

            Rect rect = new Rect();
            widget.getGlobalVisibleRect(rect);
            int centerX = rect.left + (rect.right - rect.left) / 2;
            int centerY = rect.top + (rect.bottom - rect.top) / 2;

            ObjectAnimator scaleXTop0 = ObjectAnimator.ofFloat(widget, "scaleX", 1f, 1.1f);
            ObjectAnimator scaleYTop0 = ObjectAnimator.ofFloat(widget, "scaleY", 1f, 1.1f);
            AnimatorSet zoomAnim0 = new AnimatorSet();
            zoomAnim0.playTogether(scaleXTop0, scaleYTop0);
            zoomAnim0.setDuration(200);



            // The translation moves the widget's centre onto the icon's centre. With icon centre
            // (900, 1500) and widget centre (540, 1200), the widget moves by (360, 300) while it
            // shrinks to 0 and the item fades out.
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(widget, "translationX", 0f, srcCenterX - centerX);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(widget, "translationY", 0f, srcCenterY - centerY);
            ObjectAnimator scaleXTop1 = ObjectAnimator.ofFloat(widget, "scaleX", 1.1f, 0f);
            ObjectAnimator scaleYTop1 = ObjectAnimator.ofFloat(widget, "scaleY", 1.1f, 0f);
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(itemView, "alpha", 1f, 0f);
            AnimatorSet transAnim = new AnimatorSet();
            transAnim.playTogether(animatorX, animatorY, scaleXTop1, scaleYTop1, alphaAnim);
            transAnim.setDuration(300);


            set1 = new AnimatorSet();
            set1.playSequentially(zoomAnim0, transAnim);
            // At the end the widget's transforms and the item's alpha are reset before the item
            // goes GONE, so the item looks normal if it is shown again.
            set1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    widget.setTranslationX(0);
                    widget.setTranslationY(0);
                    widget.setScaleX(1);
                    widget.setScaleY(1);
                    itemView.setAlpha(1);
                    itemView.setVisibility(View.GONE);
                }
            });
        }




        ObjectAnimator alphaAnimIcon = ObjectAnimator.ofFloat(contributeIcon, "alpha", 1.0f, 0f);
        alphaAnimIcon.setDuration(100);
        // The icon's alpha is set back to 1 after the fade, while it stays INVISIBLE, so it shows
        // at full alpha when source 4 makes it visible.
        alphaAnimIcon.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                contributeIcon.setAlpha(1f);
                contributeIcon.setVisibility(View.INVISIBLE);
            }
        });

        //投稿按钮淡出后，立即安装按钮以 0-1.2-1 的缩放弹出
        ObjectAnimator scaleXTop0 = ObjectAnimator.ofFloat(installBtn, "scaleX", 0f, 1.2f);
        ObjectAnimator scaleYTop0 = ObjectAnimator.ofFloat(installBtn, "scaleY", 0f, 1.2f);
        AnimatorSet zoomAnim0 = new AnimatorSet();
        zoomAnim0.playTogether(scaleXTop0, scaleYTop0);
        zoomAnim0.setDuration(200);

        ObjectAnimator scaleXTop1 = ObjectAnimator.ofFloat(installBtn, "scaleX", 1.2f, 1.0f);
        ObjectAnimator scaleYTop1 = ObjectAnimator.ofFloat(installBtn, "scaleY", 1.2f, 1.0f);
        AnimatorSet zoomAnim1 = new AnimatorSet();
        zoomAnim1.playTogether(scaleXTop1, scaleYTop1);
        zoomAnim1.setDuration(150);

        AnimatorSet tobeAnim = new AnimatorSet();
        tobeAnim.playSequentially(zoomAnim0, zoomAnim1);
        // The install button is made visible when the pop starts, because updateDownloadState set
        // it INVISIBLE just before this sequence.
        tobeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                installBtn.setVisibility(View.VISIBLE);
                downloadProgress.setProgress(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After the pop: if the app is already installed, the panel goes back to source 4;
                // with an APK on disk it plays the progress animation; otherwise it starts a quiet
                // download, with file type 2 when the display mode is 2 and 1 otherwise.
                if (DkDownloadManager.isDkInstalled()) {
                    updateDownloadState(4, null);
                    downloadManager.setDownloadSource(4);
                } else {
                    if (downloadManager.getApkFile() != null) {
                        cancelBtn.setVisibility(View.VISIBLE);
                        startDownloadProgress();
                    } else {
                        updateDownloadState(2, null);
                        int fileType = downloadManager.getDisplayMode() == 2 ? 2 : 1;
                        downloadManager.quietDownload(fileType);
                        downloadManager.addListener(downloadListener);
                    }
                }
            }
        });

        // A previous install sequence is cancelled first, so two sequences never move the same
        // views at once.
        cancelGuideAnim();
        guideAnimatorSet = new AnimatorSet();
        // The fly-to-icon phase runs first only when an itemView was given; the icon fade and the
        // install pop follow in that order either way.
        if (set1 != null) {
            guideAnimatorSet.playSequentially(set1, alphaAnimIcon, tobeAnim);
        } else {
            guideAnimatorSet.playSequentially(alphaAnimIcon, tobeAnim);
        }
        guideAnimatorSet.start();
    }

    private void cancelGuideAnim() {
        if (guideAnimatorSet != null) {
            guideAnimatorSet.cancel();
            guideAnimatorSet = null;
        }
    }

    private void cancelProgressAnim() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
    }

    /**
     * Used when the APK is already on disk: the ring fills from 0 to maxProgress over 1000 ms, and
     * the end starts the install pulse, sets source 3 and broadcasts IndexedView(3, null).
     */
    private void startDownloadProgress() {
        cancelProgressAnim();

        progressAnimator = ValueAnimator.ofInt(0, maxProgress);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                downloadProgress.setProgress(progress);
            }
        });
        progressAnimator.addListener(new ShortVideoAnimatorHelper.AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                playInstallPulse();


                //更新下载状态已成功
                downloadManager.setDownloadSource(3);
                EventBus.getDefault().post(new IndexedView(3, null));

            }
        });
        progressAnimator.setDuration(1000);
        progressAnimator.start();
    }

    /**
     * 安装按钮弹跳一次后拉起安装。
     */
    private void playInstallPulse() {
        ObjectAnimator scaleXTop0 = ObjectAnimator.ofFloat(installBtn, "scaleX", 1f, 1.2f);
        ObjectAnimator scaleYTop0 = ObjectAnimator.ofFloat(installBtn, "scaleY", 1f, 1.2f);
        AnimatorSet zoomAnim0 = new AnimatorSet();
        zoomAnim0.playTogether(scaleXTop0, scaleYTop0);
        zoomAnim0.setDuration(200);

        ObjectAnimator scaleXTop1 = ObjectAnimator.ofFloat(installBtn, "scaleX", 1.2f, 1f);
        ObjectAnimator scaleYTop1 = ObjectAnimator.ofFloat(installBtn, "scaleY", 1.2f, 1f);
        AnimatorSet zoomAnim1 = new AnimatorSet();
        zoomAnim1.playTogether(scaleXTop1, scaleYTop1);
        zoomAnim1.setDuration(150);

        AnimatorSet tobeAnim = new AnimatorSet();
        tobeAnim.playSequentially(zoomAnim0, zoomAnim1);
        // After the bounce, the cancel button is shown and the system installer is launched;
        // display mode 2 gives file type 2, and any other mode gives 1.
        tobeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                cancelBtn.setVisibility(View.VISIBLE);
                int fileType = downloadManager.getDisplayMode() != 2 ? 1 : 2;
                downloadManager.launchSystemInstall(fileType);
            }
        });
        tobeAnim.start();
    }

    /**
     * Only the visible page reacts: it reports a post with type 2, then follows the same install
     * path as a tap on the contribute button.
     */
    public void onEventMainThread(MvReadyEvent event) {
        if (isPageVisible) {
            ShortVideoReporter.reportPost(videoInfo, 2);
            onInstallClick();
        }
    }

    public void handleClick(View v) {
        // After clearVideoInfo every tap is ignored, so no handler runs on a cleared panel.
        if (isDataCleared) {
            return;
        }
        switch (v.getId()) {
            case R.id.lzi:
            case R.id.gue:
            case R.id.guj:
            case R.id.guk:
                // The contribute button reports a post with type 1 and runs onInstallClick; the
                // like views call onLikeClicked with type 0 and (-1, -1), which play no floating
                // icon.
                if (v.getId() == R.id.lzi) {
                    ShortVideoReporter.reportPost(videoInfo, 1);
                    onInstallClick();
                } else {
                    onLikeClicked(0, -1, -1);
                }
                break;
            case R.id.guf:
                openUserPage();
                break;
            case R.id.lz_:
                // With nothing playing the tap does nothing. The page URL gets the song name
                // URL-encoded, the other values appended as they are, and showGuide as 1 or 0 from
                // the manager.
                KGMusicWrapper musicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
                if (musicWrapper != null) {
                    StringBuilder url = new StringBuilder(getContributeUrl())
                            .append("?mixSongId=").append(musicWrapper.getMixSongId())
                            .append("&hash=").append(musicWrapper.getHash())
                            .append("&songName=").append(EncodeUtils.urlEncode(musicWrapper.getSongName()))
                            .append("&albumId=").append(musicWrapper.getAlbumId())
                            .append("&showGuide=").append(ContributeBtnManager.getInstance().isGuideEnabled() ? 1 : 0);
                    KugouWebUtils.openUrl(v.getContext(), url.toString());
                    ContributeBtnManager.getInstance().hideGuide();   //隐藏引导动画
                }
                break;
            case R.id.lzj:
                downloadManager.cancelDownload();
                // The source is read before it is reset to 4, so the report gets "0" for a running
                // download (2), "1" for a finished one (3) and an empty state otherwise.
                int downloadSource = downloadManager.getDownloadSource();
                String state = "";
                if (downloadSource == 2) {
                    state = "0";
                } else if (downloadSource == 3) {
                    state = "1";
                }
                String dkMode = downloadManager.getDisplayMode()+"";
                UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "yingyue_wolaichuang_quxiao_click",
                        "", state, dkMode);
                downloadManager.setDownloadSource(4);
                // The reset to source 4 is broadcast so that views listening for IndexedView can
                // update too.
                EventBus.getDefault().post(new IndexedView(4, null));
                break;
            case R.id.lzf:
            case R.id.lzg:
                // With no bound video nothing happens. A followed author with a logged-in user
                // opens the author's page; any other case goes to the follow flow.
                if (videoInfo != null) {
                    //已关注
                    if (videoInfo.isFollowed > 0 && UserPrefs.hasValidUser()) {
                        openUserPage();
                        break;
                    }
                    onFollowClick(v, videoInfo.fx_id);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches on the manager's download source. Source 4 opens the contribute page, 2 only
     * shows a toast, 3 installs or restarts the download, and 1 or any other value does nothing.
     */
    private void onInstallClick() {
        if (downloadManager.getDownloadSource() == 4) {
            KGMusicWrapper musicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
            if (musicWrapper != null) {
                // Same URL as the contribute entry builds in handleClick, plus audioId.
                StringBuilder url = new StringBuilder(getContributeUrl())
                        .append("?mixSongId=").append(musicWrapper.getMixSongId())
                        .append("&hash=").append(musicWrapper.getHash())
                        .append("&songName=").append(EncodeUtils.urlEncode(musicWrapper.getSongName()))
                        .append("&albumId=").append(musicWrapper.getAlbumId())
                        .append("&audioId=").append(musicWrapper.getAudioId())
                        .append("&showGuide=").append(ContributeBtnManager.getInstance().isGuideEnabled() ? 1 : 0);
                KugouWebUtils.openUrl(context, url.toString());
                ContributeBtnManager.getInstance().hideGuide();   //隐藏引导动画

                // Only when this setting is 1 does it try an automatic download, and the start is
                // reported only if tryAutoDownload returns true.
                if (ShortVideoSettings.getInt("selienceDownloadEnable", 0) == 1) {
                    if (downloadManager.tryAutoDownload(1)) {
                        String savedSource = downloadManager.getSavedSource()+"";
                        UmsAgent.onEventWithTwoParams(context, "dk_quietdownload_start", "", "1", savedSource+"");
                    }
                }
            }
        } else if (downloadManager.getDownloadSource() == 2) {
            ToastUtils.show(context, "短酷下载中...");
        } else if (downloadManager.getDownloadSource() == 3) {
            int fileType = downloadManager.getDisplayMode() == 2 ? 2 : 1;
            // With the file present the installer runs, and the click is reported only for display
            // modes 1 and 2. Without it the panel returns to source 2 and downloads again.
            if (downloadManager.getApkFile() != null) {
                downloadManager.launchSystemInstall(fileType);
                if (downloadManager.getDisplayMode() == 1) {
                    UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "dk_install_now_click",
                            "", "1", downloadManager.getSavedSource()+"");
                } else if (downloadManager.getDisplayMode() == 2) {
                    UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "dk_install_now_click",
                            "", "2", downloadManager.getSavedSource()+"");
                }
            } else {
                updateDownloadState(2, null);
                downloadManager.setDownloadSource(2);
                downloadManager.quietDownload(fileType);
            }
        }
    }

    /**
     * While the live-room view is on screen, the tap opens the author's live room; otherwise it
     * goes through onAvatarClick, with its debounce.
     */
    private void openUserPage() {
        ShortVideoBaseFragment fragment = getFragment();
        if (fragment != null && liveRoomView != null && liveRoomView.isShown()) {
            FxLog.b("sv_user_photo   toKanLiveRoom  =" + videoInfo.room_id);
            fragment.openLiveRoom(getContext(), videoInfo);
        } else {
            FxLog.b("sv_user_photo   toKanPersonPage");
            onAvatarClick(videoInfo);
        }
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        // A resume refreshes follow state only on the visible page, to avoid network queries for
        // pages that are off-screen.
        if (isPageVisible) {
            refreshFollowState();
        }
    }

    Subscription followSubscription;

    /**
     * With no bound video nothing happens. Without network it shows a toast and sends no reports.
     * Otherwise it reports the click to both trackers, then follows at once if logged in or after
     * login.
     */
    private void onFollowClick(final View v, final long fxid) {
        if (videoInfo == null) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, "似乎没有网络哦");
            return;
        }
        final String mixsongid = videoInfo.mixsongid;

        StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(),
                EasyTraceKeys.FOLLOW_CLICK)
                .addParam("scid_albumid", mixsongid)
                .setContentExp(videoInfo._exp)
                .setSvar1(VideoTypeHelper.getTypeName(videoInfo.dataType))
                .setSvar2(videoInfo.video_id)
                .setIvar1(videoInfo.isStar ? "1" : "0")
                .setIvarr2(String.valueOf(videoInfo.room_id))
                .setIvar3(getFragment().isPlaybackAllowed() ? "1" : "0")
                .setAbsSvar6(String.valueOf(videoInfo.subtype))
                .setAbsSvar5(videoInfo.line));


        //ums
        UmsAgent.onEventWithBuilder("dk_ting_player_sv_focus_click",
                UmsAgent.EventParams.create()
                        .put("scid_albumid", mixsongid)
                        .put("video_id", videoInfo.video_id)
                        .put("short_video_type", String.valueOf(videoInfo.dataType))
                        .put("live_status", getFragment().isPlaybackAllowed() ? "1" : "0")
                        .put("subtype", String.valueOf(videoInfo.subtype))
                        .put("enterpos", CcTabController.getBlankClickFlag())
                        .put("tag_id",videoInfo.line)
        );

        if (!UserPrefs.hasValidUser()) {
            // The login callback unregisters itself on success, register and cancel alike. The
            // follow after login passes showLoginView true, so followUser also calls
            // GlobalUser.login.
            LoginCallbackManager.getInstance().register(new LoginCallbackManager.Callback() {
                @Override
                public void onLoginSuccess(FrameworkActivity activity) {
                    followUser(v, fxid, true);
                    LoginCallbackManager.getInstance().unregister();
                }

                @Override
                public void onRegisterSuccess(FrameworkActivity activity) {
                    followUser(v, fxid, true);
                    LoginCallbackManager.getInstance().unregister();
                }

                @Override
                public void onCancel(FrameworkActivity activity) {
                    LoginCallbackManager.getInstance().unregister();
                }
            });
            Intent loginIntent = new Intent(context, KgUserLoginAndRegActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing login activity to the top instead of
            // stacking a second one.
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(loginIntent);
        } else {
            followUser(v, fxid, false);
        }
    }


    Subscription loveSubscription;

    /**
     * 删除当前视频的踩
     */
    private void sendTreadRequest(LoveAndTreadEntity paramsEntity) {

        // A response whose status is not 1 shows its error_msg as a toast; an error is only
        // printed, and no local state is changed either way.
        loveSubscription = new LoveAndTreadApi().deleteTread(paramsEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SvCommonEntity>() {
                    @Override
                    public void call(SvCommonEntity entity) {
                        handleResult(entity);
                    }

                    public void handleResult(SvCommonEntity entity) {
                        if (entity.status != 1) {
                            ToastUtils.showMessage(context, entity.error_msg);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    private void followUser(View v, long fxid, boolean showLoginView) {
        // The followed state and its animation are applied before the request runs; a failed
        // request resets it to unknown.
        updateFollowState(fxid, 1, true);

        if (showLoginView) {
            // Reached only from the login callbacks; GlobalUser.login is called with source value
            // 9.
            GlobalUser.login(KGApplication.getContext(), 9);
        }

        FollowProtocol followProtocol = new FollowProtocol(context);
        // onSuccess does nothing, because the followed state was already applied above.
        followProtocol.follow(fxid, 1, new FollowProtocol.FollowCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(int statusCode, String errorMsg, ErrorType errorType) {
                updateFollowState(fxid, -1, false);
            }
        });

    }

    public void updateFollowState(long fxid, int status, boolean anim) {
        // A state for an author other than the current video's is dropped, so a late callback
        // after a swipe does not change the visible button. The status is still written to the
        // bean before getIsFollowed is read.
        if (videoInfo != null && fxid == videoInfo.fx_id) {
            videoInfo.isFollowed = status;
            if (videoInfo.getIsFollowed()) {
                // anim true plays the follow animation; false sets the followed look at once.
                if (anim) {
                    followView.startFollowAnim();
                } else {
                    followView.setFollowed(true);
                }
            } else {
                followView.setFollowed(false);
            }
        }
    }

    /**
     * clickType 0 is the like button, 1 a double tap and 2 a double tap while live; likeX and
     * likeY are the tap point, or -1 for no floating icon. Network, login, online state and a
     * bound video are checked in that order.
     */
    public void onLikeClicked(int clickType, float likeX, float likeY) {
        if (DisplayUtils.isNetworkConnected(getContext())) {
            if (!UserPrefs.hasValidUser()) {
                KGSystemUtil.startLoginFragment(getContext(), true, "赞");
                return;
            }

            // Being logged in is not enough: the app environment must also be online, or a network
            // error is shown.
            if (!EnvManager.isOnline()) {
                DisplayUtils.showNetworkError(getFragment().getActivity());
                return;
            }

            if (videoInfo == null) {
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.verbose("ShortVideoFrontPanelDelegate", "likeClicked data is null: return");
                }
                return;
            }

            String mixsongid = videoInfo.mixsongid;
            // Only double taps get their own report here; a button tap (type 0) is reported later
            // as LIKE or CANCEL_LIKE.
            if (clickType == 1) {
                StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(),
                        EasyTraceKeys.LIKE_DOUBLE_TAP)
                        .setContentExp(videoInfo._exp)
                        .addParam("scid_albumid", String.valueOf(mixsongid))
                        .addParam("short_video_type", String.valueOf(videoInfo.dataType))
                        .setSh(videoInfo.video_id));
            }  else if (clickType == 2){
                StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(),
                        EasyTraceKeys.LIKE_DOUBLE_TAP_LIVE)
                        .setContentExp(videoInfo._exp)
                        .addParam("scid_albumid", String.valueOf(mixsongid))
                        .addParam("short_video_type", String.valueOf(videoInfo.dataType))
                        .setSh(videoInfo.video_id));
            }

            //取消之前的订阅
            SubscriptionUtils.unsubscribe(likeSubscription, cancelLikeSubscription);

            // The entity is built before any local change and carries the slice and video ids,
            // which sendLikeRequest's error handler compares with the current video before it
            // rolls back.
            LoveAndTreadEntity sendEntity = this.buildLoveEntity();

            /*
             * 更新UI
             *
             * */

            if (SvLikeHelper.isLiked(videoInfo)) {
                // A tap on the button (type 0) of a liked video removes the like; a double tap on
                // it only plays the animation and sends nothing.
                if (clickType != 0) {
                    //已喜欢状态下非按钮点击，只播动画
                    playLikeAnimation(likeX, likeY);
                    return;
                } else {
                    //取消赞
                    cancelLikeLocally();
                    // The local change comes before the request, and LikeChangedEvent is posted at
                    // once, without waiting for the server.
                    sendUnlikeRequest(sendEntity);
                    EventBus.getDefault().post(new LikeChangedEvent());
                    StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(),
                            EasyTraceKeys.CANCEL_LIKE)
                            .addParam("scid_albumid", String.valueOf(mixsongid))
                            .setContentExp(videoInfo._exp)
                            .setSvar1(VideoTypeHelper.getTypeName(videoInfo.dataType))
                            .setSvar2(videoInfo.video_id)
                            .setIvar1(videoInfo.isStar ? "1" : "0")
                            .setIvarr2(String.valueOf(videoInfo.room_id))
                            .setIvar3(getFragment().isPlaybackAllowed() ? "1" : "0")
                            .setAbsSvar6(String.valueOf(videoInfo.subtype))
                            .setAbsSvar5(videoInfo.line));
                    //ums
                    UmsAgent.onEventWithBuilder("dk_ting_player_sv_cancel_like",
                            UmsAgent.EventParams.create()
                                    .put("scid_albumid", String.valueOf(mixsongid))
                                    .put("video_id", videoInfo.video_id)
                                    .put("short_video_type", String.valueOf(videoInfo.dataType))
                                    .put("live_status", getFragment().isPlaybackAllowed() ? "1" : "0")
                                    .put("subtype", String.valueOf(videoInfo.subtype))
                                    .put("enterpos", CcTabController.getBlankClickFlag())
                                    .put("tag_id",videoInfo.line)

                    );
                }
            } else {
                //喜欢
                if (SvLikeHelper.hasTread(videoInfo)) {
                    //取消踩
                    this.sendTreadRequest(sendEntity);
                }

                // The icon, count and animation change first; the request follows, and a failed
                // request later undoes the like.
                addLikeLocally(likeX, likeY);
                sendLikeRequest(sendEntity);
                StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(),
                        EasyTraceKeys.LIKE)
                        .addParam("scid_albumid", String.valueOf(mixsongid))
                        .setContentExp(videoInfo._exp)
                        .setSvar1(VideoTypeHelper.getTypeName(videoInfo.dataType))
                        .setSvar2(videoInfo.video_id)
                        .setAbsSvar3(String.valueOf(clickType))
                        .setIvar1(videoInfo.isStar ? "1" : "0")
                        .setIvarr2(String.valueOf(videoInfo.room_id))
                        .setIvar3(getFragment().isPlaybackAllowed() ? "1" : "0")
                        .setAbsSvar6(String.valueOf(videoInfo.subtype))
                        .setAbsSvar5(videoInfo.line));
                //ums
                UmsAgent.onEventWithBuilder("dk_ting_player_sv_like",
                        UmsAgent.EventParams.create()
                                .put("scid_albumid", String.valueOf(mixsongid))
                                .put("video_id", videoInfo.video_id)
                                .put("short_video_type", String.valueOf(videoInfo.dataType))
                                .put("live_status", getFragment().isPlaybackAllowed() ? "1" : "0")
                                .put("enterpos", CcTabController.getBlankClickFlag())
                                .put("subtype", String.valueOf(videoInfo.subtype))
                                .put("tag_id",videoInfo.line)
                );
            }

            //更新缓存
            VideoInfoCache.getInstance().updateLikeAndTread(videoInfo);
        } else {
            // Without a network connection nothing changes and only a toast is shown.
            ToastUtils.showToast(getContext(), "点赞失败，请检查网络");
        }
    }

    Subscription cancelLikeSubscription;
    Subscription likeSubscription;

    /**
     * Unlike sendLikeRequest, a failed unlike is not undone locally; the error is only printed.
     */
    private void sendUnlikeRequest(LoveAndTreadEntity entity) {

        cancelLikeSubscription = new LoveAndTreadApi().deleteLove(entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SvCommonEntity>() {
                    @Override
                    public void call(SvCommonEntity entity) {

                        handleResult(entity);
                    }

                    public void handleResult(SvCommonEntity entity) {
                        if (entity.status != 1) {
                            ToastUtils.showMessage(context, entity.error_msg);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    private void cancelLikeLocally() {
        SvLikeHelper.setLikeState(videoInfo, 0);
        likeIcon.setImageResource(R.drawable.et6);
        playLikeScaleAnim(false);
        // The count never drops below zero: "0" stays "0", while "12" becomes "11".
        if (NumberParser2.parseInt(SvLikeHelper.getLikeCount(videoInfo)) != 0) {
            int likeCount = NumberParser2.parseInt(SvLikeHelper.getLikeCount(videoInfo)) - 1;
            SvLikeHelper.setLikeCount(videoInfo, String.valueOf(likeCount));
        }
        updateLikeCount();
    }

    /**
     * Keeps likeSubscription so onLikeClicked can unsubscribe it before the next toggle; that
     * keeps an old request's error handler from undoing a newer state.
     */
    private void sendLikeRequest(final LoveAndTreadEntity entity) {
        likeSubscription = new LoveAndTreadApi().addLove(entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SvCommonEntity>() {
                    @Override
                    public void call(SvCommonEntity entity) {

                        handleResult(entity);
                    }

                    public void handleResult(SvCommonEntity entity) {
                        if (entity.status != 1) {
                            ToastUtils.showMessage(context, entity.error_msg);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) {
                        throwable.printStackTrace();
                        // The rollback happens only if the panel still shows the same slice and
                        // video and it is still liked, so a failure for a video swiped away, or
                        // already unliked, changes nothing.
                        if (isSameVideo(entity.sliceId, entity.videoId) && SvLikeHelper.isLiked(videoInfo)) {
                            cancelLikeLocally();
                            VideoInfoCache.getInstance().updateLikeAndTread(videoInfo);
                        }
                    }
                });
    }

    /**
     * The state, icon and scale pulse change first, then the floating animation, then the count. A
     * count that parses to 0 is raised only when it is exactly "0", so "0" becomes "1" and "41"
     * becomes "42".
     */
    private void addLikeLocally(float likeX, float likeY) {
        SvLikeHelper.setLikeState(videoInfo, 1);
        likeIcon.setImageResource(R.drawable.et7);
        if (DebugLog.enabled) {
            DebugLog.debug("ShortVideoFrontPanelDelegate", "addLikeUI: likeX=" + likeX + " likeY=" + likeY);
        }
        playLikeScaleAnim(true);
        playLikeAnimation(likeX, likeY);
        String likeCountString = SvLikeHelper.getLikeCount(videoInfo);
        if (TextUtils.equals(likeCountString, "0") || NumberParser2.parseInt(likeCountString) != 0) {
            int likeCount = NumberParser2.parseInt(likeCountString) + 1;
            SvLikeHelper.setLikeCount(videoInfo, String.valueOf(likeCount));
        }
        updateLikeCount();
    }

    public void playLikeAnimation(float likeX, float likeY) {
        // (-1, -1) is the marker for a button tap, which gets no floating icon.
        if (likeX == -1 && likeY == -1) return;

        if (DebugLog.enabled) {
            DebugLog.debug("ShortVideoFrontPanelDelegate", "playLikeAnim: isCanShowLikeAnim=" + canShowLikeAnim + " isHasGiftRes()=" + SVLikeAnimDownloadManager.getInstance().isHasGiftRes());
        }
        // When the event path is allowed and gift resources exist, the animation is handed off
        // through a LikeAnimEvent that carries the tap point and the video's ids.
        if (canShowLikeAnim && SVLikeAnimDownloadManager.getInstance().isHasGiftRes()) {
            EventBus.getDefault().post(new LikeAnimEvent(likeX, likeY, videoInfo.slice_id, videoInfo.video_id));
        } else {
            ImageView imageView;
            // A pooled icon is reused when one is free; otherwise a new one is made. Either way it
            // is placed so its centre lies on the tap point.
            if (recycledLikeIcons.isEmpty()) {
                //生成icon
                imageView = new ImageView(getContext());
                imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                imageView.setImageResource(com.zaltatro.common.R.drawable.fx_svideo_video_tool_icon_zan01_140x140);
                // The icon is shifted by half of 67 by 65 dp. If 67 dp converts to 201 px, a tap
                // at x = 500 puts the left edge at about 400.
                imageView.setX(likeX - DisplayUtils.dipToPixels(getContext(), 67.0F) / 2);
                imageView.setY(likeY - DisplayUtils.dipToPixels(getContext(), 65.0F) / 2);
            } else {
                imageView = recycledLikeIcons.poll();
                imageView.setX(likeX - DisplayUtils.dipToPixels(getContext(), 67.0F) / 2);
                imageView.setY(likeY - DisplayUtils.dipToPixels(getContext(), 65.0F) / 2);
            }

            // A view can have only one parent, so a reused icon is detached from any previous
            // parent before it is added to likeContainer.
            ViewGroup parent = (ViewGroup) imageView.getParent();
            if (parent != null) {
                parent.removeView(imageView);
            }
            likeContainer.addView(imageView);

            ObjectAnimator transXPart1Anim = ObjectAnimator.ofFloat(imageView, "translationX", imageView.getX(), imageView.getX() - 9f).setDuration(200);
            ObjectAnimator transYPart1Anim = ObjectAnimator.ofFloat(imageView, "translationY", imageView.getY(), imageView.getY()-12f).setDuration(200);

            ObjectAnimator scaleXPart1Anim = ObjectAnimator.ofFloat(imageView, "scaleX", 1.2f, 0.8f).setDuration(200);
            ObjectAnimator scaleYPart1Anim = ObjectAnimator.ofFloat(imageView, "scaleY", 1.2f, 0.8f).setDuration(200);
            ObjectAnimator rotateXPart1Anim = ObjectAnimator.ofFloat(imageView, "rotationX", -11f, 0f).setDuration(200);
            ObjectAnimator rotateYPart1Anim = ObjectAnimator.ofFloat(imageView, "rotationY", -11f, 0f).setDuration(200);

            ObjectAnimator scaleXPart2Anim = ObjectAnimator.ofFloat(imageView, "scaleX", 0.8F, 1F).setDuration(300);
            ObjectAnimator scaleYPart2Anim = ObjectAnimator.ofFloat(imageView, "scaleY", 0.8F, 1F).setDuration(300);
            ObjectAnimator transXPart2Anim = ObjectAnimator.ofFloat(imageView, "translationX", imageView.getX(), imageView.getX()).setDuration(500);
            ObjectAnimator transYPart2Anim = ObjectAnimator.ofFloat(imageView, "translationY", imageView.getY(), imageView.getY() - 433F).setDuration(500);
            ObjectAnimator transAlphaPart2Anim = ObjectAnimator.ofFloat(imageView, "alpha", 1, 0).setDuration(500);
            AnimatorSet animatorXYRotation = new AnimatorSet();
            // Three groups are built: the 200 ms shrink, tilt and nudge; the 300 ms scale back to
            // 1; and the 500 ms rise of 433 px with fade. The last play call sets the first group
            // before the other two, so about 700 ms in all.
            animatorXYRotation.play(transXPart1Anim).with(transYPart1Anim).with(scaleXPart1Anim).with(scaleYPart1Anim)
                    .with(rotateXPart1Anim).with(rotateYPart1Anim);
            animatorXYRotation.play(scaleXPart2Anim).with(scaleYPart2Anim);
            animatorXYRotation.play(transXPart2Anim).with(transYPart2Anim).with(transAlphaPart2Anim);
            animatorXYRotation.play(transXPart1Anim).before(scaleXPart2Anim).before(transXPart2Anim);

            animatorXYRotation.start();
            final ImageView target = imageView;
            // On end the icon is always removed from the container; only on the visible page does
            // it return to the pool.
            animatorXYRotation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once the panel is inactive the icon is removed but not returned to the
                    // pool.
                    likeContainer.removeView(target);
                    if (!isPageVisible){
                        return;
                    }
                    //播放完成后回收复用
                    recycledLikeIcons.add(target);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

    /**
     * The request body comes from the current bean: song, slice, vstr and video ids, the theme id
     * from SvCCVideoPresenter, and an empty tag id.
     */
    private LoveAndTreadEntity buildLoveEntity() {
        LoveAndTreadEntity sendEntity = new LoveAndTreadEntity();
        sendEntity.mixId = videoInfo.mixsongid;    //歌曲id
        sendEntity.sliceId = videoInfo.slice_id;
        sendEntity.vstr_id = videoInfo.vstr_id;
        sendEntity.themeId = SvCCVideoPresenter.getInstance().getThemeId();
        sendEntity.videoId = videoInfo.video_id;
        sendEntity.tagId = "";
        return sendEntity;
    }

    private void onAvatarClick(SvVideoInfoEntity.DataBean dataBean) {
        if (dataBean == null) {
            return;
        }
        long currTime = System.currentTimeMillis();
        // Taps less than 1000 ms after the last accepted one are dropped; for example, taps at 0
        // ms and 600 ms open one page.
        if (currTime - lastClickTime < 1000) {
            return;
        }
        lastClickTime = currTime;
        String mixsongid = dataBean.mixsongid;

        // Only config value 1 opens the author's short-video list; any other value, including the
        // default 0, opens the user centre.
        if (ConfigManager.getInstance().getIntValue(AppConstants.KEY_LIVE_USER_PAGE, 0) != 1) {
            openUcenter(dataBean);
        } else {
            LiveListNavigator.openUserShortVideos(getFragment(), dataBean.fx_id, dataBean.video_id, 1, 51);
        }

        // The report reads videoInfo and not the dataBean argument; the two are the same object
        // when called from openUserPage.
        StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(),
                EasyTraceKeys.ICON_CLICK)
                .addParam("scid_albumid", mixsongid)
                .setSvar1(VideoTypeHelper.getTypeName(videoInfo.dataType))
                .setSvar2(videoInfo.video_id)
                .setIvar1(videoInfo.isStar ? "1" : "0")
                .setIvarr2(String.valueOf(videoInfo.room_id))
                .setIvar3(videoInfo.room_id > 0 ? "1" : "0")
                .setAbsSvar6(String.valueOf(videoInfo.subtype))
                .setAbsSvar5(videoInfo.line));

        //ums
        UmsAgent.onEventWithBuilder("dk_ting_player_sv_icon_click",
                UmsAgent.EventParams.create()
                        .put("scid_albumid", mixsongid)
                        .put("video_id", videoInfo.video_id)
                        .put("short_video_type", String.valueOf(videoInfo.dataType))
                        .put("user_id", String.valueOf(dataBean.fx_id))
                        .put("subtype", String.valueOf(videoInfo.subtype))
                        .put("enterpos", CcTabController.getBlankClickFlag())
                        .put("tag_id",videoInfo.line)
        );
    }

    /**
     * Nothing opens without a bean or a fragment. The bundle carries the author's id, name and
     * picture, with tab 1 and source 44 for the user centre.
     */
    private void openUcenter(SvVideoInfoEntity.DataBean dataBean) {
        if (dataBean == null || getFragment() == null) {
            return;
        }
        Bundle data = new Bundle();
        data.putLong("guest_user_id", dataBean.userid);
        data.putString("guest_nick_name", dataBean.getUserName());
        data.putString("guest_pic", dataBean.getUserPic());
        data.putInt("extra_ucenter_jump_tab", 1);
        data.putInt("extra_from_source", 44);
        NavigationUtils.openUserCenter(getFragment(), data);
    }

    public void clearVideoInfo() {
        // The flag is set before the view check, so taps are blocked even when no views are bound
        // yet; videoInfo itself is kept.
        isDataCleared = true;
        if (avatarImage == null) {
            return;
        }
        avatarImage.setImageResource(R.drawable.euk);
        likeIcon.setImageResource(R.drawable.et6);
        likeCountText.setText("赞");
        if (followView != null) {
            followView.setFollowed(false);
        }
    }

    public void bindVideoInfo(SvVideoInfoEntity.DataBean info) {
        // A null bean is ignored and leaves isDataCleared and the old video as they were.
        if (info == null) {
            return;
        }
        isDataCleared = false;
        this.videoInfo = info;
        //加载作者头像
        com.bumptech.glide.Glide.with(context)
                .load(info.getUserPic())
                .placeholder(R.drawable.euk)
                .into(avatarImage);
        if (DebugLog.enabled) {
            DebugLog.debug("ShortVideoFrontPanelDelegate",
                    "updateInfo: is_likes=" + SvLikeHelper.getLikeFlag(videoInfo) + " likes=" + SvLikeHelper.getLikeCount(videoInfo));
        }
        /*
         * 喜欢和不喜欢
         * */
        likeIcon.setImageResource(SvLikeHelper.isLiked(videoInfo) ? R.drawable.et7 : R.drawable.et6);

        updateLikeCount();
        // The cache is synced with the bean on every bind, the same as after each like change.
        VideoInfoCache.getInstance().updateLikeAndTread(videoInfo);

        refreshFollowState();
        updateStatusIcon(info);
    }

    /**
     * 按 u_status 的位标志选择发布者身份图标
     */
    private void updateStatusIcon(SvVideoInfoEntity.DataBean info) {
        if (info == null) {
            return;
        }

        int resRes = -1;
        int statusFlag = info.u_status;
        // The bits are tested in the order 2, 1, 4, so the first match wins: u_status 3 gives fhu,
        // 5 gives fhs, 4 gives fht, and 0 or 8 hides the icon and clears its drawable.
        if ((statusFlag & 2) == 2) {
            resRes = R.drawable.fhu;
        } else if ((statusFlag & 1) == 1) {
            resRes = R.drawable.fhs;
        } else if ((statusFlag & 4) == 4) {
            resRes = R.drawable.fht;
        }

        if (resRes == -1) {
            statusIcon.setVisibility(View.INVISIBLE);
            statusIcon.setImageDrawable(null);
        } else {
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(resRes);
        }
    }

    /**
     * Returns true only when a video is bound and both the slice id and the video id match it;
     * TextUtils.equals treats two nulls as equal.
     */
    public boolean isSameVideo(String slideId, String videoId) {
        if (videoInfo != null &&
                TextUtils.equals(slideId, videoInfo.slice_id) &&
                TextUtils.equals(videoId, videoInfo.video_id)) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.debug("ShortVideoFrontPanelDelegate", "isHit: videoId = " + videoId);
            }
            return true;
        }
        return false;
    }

    public void refreshFollowState() {
        if (followView == null) {
            return;
        }
        // With a bound video the follow state is fetched or applied; without one the button shows
        // as not followed.
        if (videoInfo != null) {
            requestFollowStatus(videoInfo);
        } else {
            followView.setFollowed(false);
        }
        // Any view animation left on the avatar is cleared on each refresh.
        if (avatarImage.getAnimation() != null) {
            avatarImage.clearAnimation();
        }
    }

    private void requestFollowStatus(final SvVideoInfoEntity.DataBean data) {
        // A query is sent only when the state is -1 (unknown, as set after a failed follow) and a
        // user is logged in; any other value is shown as it stands.
        if (data.isFollowed == -1 && UserPrefs.hasValidUser()) {
            final FollowStateProtocol followStateProtocol = new FollowStateProtocol(context);
            followStateProtocol.fetchFollowState(GlobalUser.getFanxingUserId(), data.fx_id, new FollowStateProtocol.FollowStateCallback() {
                @Override
                public void fail(int statusCode, String errorMsg, ErrorType errorType) {

                }

                @Override
                public void success(FxFollowStatusBean bean) {
                    onFollowStatus(bean);

                }

                // The result is stored on the bean that was queried, even after a swipe, but the
                // button is updated only if that bean is still the current one; a failure leaves
                // -1, so the next refresh asks again.
                public void onFollowStatus(FxFollowStatusBean bean) {
                    if (bean != null) {
                        boolean isFollowed = bean.isFollow == 1;
                        data.isFollowed = bean.isFollow;
                        if (data == videoInfo) {
                            followView.setFollowed(isFollowed);
                        }
                    }
                }
            });
        } else {
            followView.setFollowed(data.getIsFollowed());
        }
    }

    /**
     * An empty formatted count falls back to the default label text.
     */
    private void updateLikeCount() {
        String likeCountText = formatLikeCount(SvLikeHelper.getLikeCount(videoInfo));
        if (!TextUtils.isEmpty(likeCountText)) {
            this.likeCountText.setText(likeCountText);
        } else {
            this.likeCountText.setText("赞");
        }
    }

    /**
     * Values that parse to 0 or below give "" unless the string is exactly "0". For example,
     * "9999" gives "9999", "25000" gives "2.5W", and "-3" gives "". String.format uses the default
     * locale.
     */
    public static String formatLikeCount(String likes) {
        int likeCount = NumberParser2.parseInt(likes);
        if (likeCount <= 0) {
            return TextUtils.isEmpty(likes) ? "" : TextUtils.equals(likes, "0") ? likes : "";
        }
        if (likeCount < 10000) {
            return String.valueOf(likeCount);
        }
        float likeCountW = (float) likeCount / 10000f;
        return String.format("%.1fW", likeCountW);
    }

    private ValueAnimator likeScaleAnimator;
    /**
     * isViewAttached turns true in onViewCreated; isPageVisible is set by onPageVisible and gates
     * the event handlers and icon pooling; hasBeenVisible stops checkVisibility once the page has
     * been shown.
     */
    private boolean isViewAttached;
    private boolean hasBeenVisible;
    private boolean isPageVisible;
    private boolean isPanelEnabled = true;

    private void playLikeScaleAnim(boolean isLike) {
        if (likeIcon == null) {
            return;
        }
        // A running pulse is cancelled so quick taps restart it from scale 1 instead of stacking.
        if (likeScaleAnimator != null) {
            likeScaleAnimator.cancel();
            likeScaleAnimator = null;
        }
        //播放喜欢动画
        float maxScale = isLike ? 1.8f : 1.4f;
        likeScaleAnimator = ValueAnimator.ofFloat(1f, maxScale, 1f);
        likeScaleAnimator.setDuration(600);
        likeScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                likeIcon.setScaleX((Float) animation.getAnimatedValue());
                likeIcon.setScaleY((Float) animation.getAnimatedValue());
            }
        });
        likeScaleAnimator.setInterpolator(new OvershootInterpolator());
        likeScaleAnimator.start();
    }

    public void onAttach() {
    }

    @Override
    public void release() {
        super.release();
        if (handler != null) {
            // Message code 1 is removed only if a handler was set.
            handler.removeMessages(1);
        }
        downloadManager.removeListener(downloadListener);
        SubscriptionUtils.unsubscribe(likeSubscription, cancelLikeSubscription, followSubscription, loveSubscription);

        if (dialog != null) {
            // dismiss is wrapped so a failure there does not stop the rest of release.
            try {
                dialog.dismiss();
            } catch (Throwable e) {
            }
        }
        if (followView != null) {
            followView.cancelAnim();
        }
        if (contributeAnimator != null) {
            contributeAnimator.cancel();
            contributeAnimator = null;
        }

        if (statusIcon != null) {
            statusIcon.setImageDrawable(null);
        }
        if (goneGradientAnimator != null) {
            goneGradientAnimator.cancel();
            goneGradientAnimator = null;
        }

        if (visibleGradientAnimator != null) {
            visibleGradientAnimator.cancel();
            visibleGradientAnimator = null;
        }

        if (likeScaleAnimator != null) {
            likeScaleAnimator.cancel();
            likeScaleAnimator = null;
        }

        // The install sequence and progress animation are cancelled, then any view animations
        // still running on the entry, buttons and pooled icons.
        cancelGuideAnim();
        cancelProgressAnim();
        if (contributeEntry != null) {
            ShortVideoAnimatorHelper.cancelAnimation(contributeEntry);
        }
        if (installBtn != null) {
            ShortVideoAnimatorHelper.cancelAnimation(installBtn);
        }
        if (contributeIcon != null) {
            ShortVideoAnimatorHelper.cancelAnimation(contributeIcon);
        }
        if (cancelBtn != null) {
            ShortVideoAnimatorHelper.cancelAnimation(cancelBtn);
        }
        if (recycledLikeIcons != null) {
            for (View view : recycledLikeIcons) {
                if (view != null) {
                    ShortVideoAnimatorHelper.cancelAnimation(view);
                }
            }
            // The pool is emptied after its icons' animations are cancelled, so no icon outlives
            // the panel.
            recycledLikeIcons.clear();
        }
    }

    @Override
    public void onClick(View v) {
        // Click tracking runs first, and any failure in it is swallowed so handleClick still runs.
        try {
            DataCollector.getInstance().recordClick(v);
        } catch (Throwable e) {
        }
        this.handleClick(v);
    }

    /**
     * Receives progress and state changes from the shared download manager. Progress fills the
     * ring if it is bound; success installs only on the visible page, setting source 3; failure
     * shows a toast; failure and stop reset to source 4. Each change is broadcast as an
     * IndexedView.
     */
    private DkDownloadManager.DkDownloadListener downloadListener = new DkDownloadManager.DkDownloadListener() {
        @Override
        public void onProgress(long apkId, int progress) {
            if (downloadProgress != null) {
                downloadProgress.setProgress(progress);
            }
        }

        @Override
        public void onStateChanged2(long apkId, DownloadState state, int reason) {
            if (state == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
                FxLog.c("ShortVideoFrontPanelDelegate", "onStateChanged success");
                if (isPageVisible) {
                    int fileType = downloadManager.getDisplayMode() == 2 ? 2 : 1;
                    downloadManager.launchSystemInstall(fileType);
                    downloadManager.setDownloadSource(3);
                    EventBus.getDefault().post(new IndexedView(3, null));
                }
            } else if (state == DownloadState.FILE_DOWNLOAD_STATE_FAILED) {
                FxLog.c("ShortVideoFrontPanelDelegate", "onStateChanged failed");
                ToastUtils.showToast(context, "网络异常，请稍后重试");
                downloadManager.setDownloadSource(4);
                EventBus.getDefault().post(new IndexedView(4, null));
            } else if (state == DownloadState.FILE_DOWNLOAD_STATE_STOP) {
                FxLog.c("ShortVideoFrontPanelDelegate", "onStateChanged stop");
                downloadManager.setDownloadSource(4);
                EventBus.getDefault().post(new IndexedView(4, null));
            }
        }
    };
}
