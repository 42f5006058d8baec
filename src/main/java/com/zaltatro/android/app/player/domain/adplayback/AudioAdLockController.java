/*
 * Shows an audio ad on the lock screen inside a view stub that is inflated on first use. showAd
 * takes a video path only for media-type-two ads when a video delegate exists, otherwise a static
 * path that loads the lock-screen icon; the video path also loads the play-page icon and blurs a
 * small copy off the main thread into adImage. onVisibilityChanged, resumeAd, pauseAd and hideAd
 * drive the delegate, and the visibility recorded by onVisibilityChanged decides whether showAd
 * starts the video. One click listener reads the ad info from the clicked view's tag and dismisses
 * the lock screen, opens the play page or follows the ad's target link.
 */
package com.zaltatro.android.app.player.domain.adplayback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.zaltatro.android.ads.statistics.AdUnionStatistics;
import com.zaltatro.android.ads.statistics.model.AdSysUnionEntity;
import com.zaltatro.android.advertise.AdvertiseUtils;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.lockscreen.LockScreenViewPager;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.widget.AudioAdFitCenterImageView;
import com.zaltatro.android.adjump.AdUnifiedJumper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BlurUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.audioad.entity.SimpleAudioAdClickInfo;
import com.zaltatro.framework.audioad.entity.SimpleAudioAdInfo;
import com.zaltatro.framework.audioad.util.AudioAdConfig;
import com.zaltatro.framework.audioad.util.AudioAdUtils;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigKeys;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigManager;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class AudioAdLockController {
    private Context context;

    private View adView;
    private View tagView;
    private AudioAdFitCenterImageView adImage;
    private AudioAdFitCenterImageView backgroundImage;
    private View titleView;
    private View infoView;
    private View bannerView;//广告Banner图
    private ViewStub adStub;
    private AudioAdVideoDelegate videoDelegate;
    /**
     * Pending blur job, replaced on each load and unsubscribed by cancelBackgroundLoad.
     */
    private Subscription loadSubscription;

    /**
     * Guards inflateAdView, since a ViewStub can be inflated only once and throws on a second
     * call.
     */
    private boolean inflated;
    /**
     * Pairs showAd with hideAd: a second showAd before hideAd returns early, even for a different
     * ad.
     */
    private boolean adShown;
    /**
     * Starts false, so until onVisibilityChanged(true) arrives showAd does not start the video;
     * that call then resumes it through the delegate.
     */
    private boolean lockVisible;
    /**
     * Set by any click whose view carries ad info, before the action is chosen, and never cleared
     * here.
     */
    private boolean clicked = false;

    public boolean isClicked() {
        return clicked;
    }

    /**
     * Dismisses the lock screen before each click action that leaves it.
     */
    private LockScreenViewPager.PagerListener pagerListener;

    public AudioAdLockController(Context context, ViewStub adStub, LockScreenViewPager.PagerListener pagerListener) {
        this.context = context;
        this.adStub = adStub;
        this.pagerListener = pagerListener;
    }

    private void inflateAdView() {
        if (inflated) {
            return;
        }
        inflated = true;

        adView = adStub.inflate();
        adImage = (AudioAdFitCenterImageView) adView.findViewById(R.id.gkw);
        adImage.setShowRound(false);
        titleView = adView.findViewById(R.id.gl2);
        tagView = adView.findViewById(R.id.gl1);
        infoView = adView.findViewById(R.id.gl4);
        bannerView = adView.findViewById(R.id.gky);
        backgroundImage = (AudioAdFitCenterImageView) adView.findViewById(R.id.gl0);
        ViewGroup.LayoutParams layoutParams = bannerView.getLayoutParams();
        // Banner height is screen width less 70dp, e.g. 1080 − 210 = 870 px at 3 px per dp.
        layoutParams.height = context.getResources().getDisplayMetrics().widthPixels - DisplayUtils.dip2px(70f);
        bannerView.setLayoutParams(layoutParams);

        // Without support videoDelegate stays null, every video check below fails, and
        // media-type-two ads take the static path.
        if (AudioAdUtils.isVideoAdSupported()) {
            videoDelegate = new AudioAdVideoDelegate(adView);
            videoDelegate.setLocked(true);
            videoDelegate.setCoverListener(new AudioAdVideoDelegate.CoverListener() {
                @Override
                public void onShowCover() {
                    // post queues the visibility change on the view's UI thread, whatever thread
                    // the delegate calls from.
                    backgroundImage.post(new Runnable() {
                        @Override
                        public void run() {
                            PlayerUtils.showViews(backgroundImage);
                        }
                    });
                }

                @Override
                public void onHideCover() {
                    backgroundImage.post(new Runnable() {
                        @Override
                        public void run() {
                            PlayerUtils.hideViews(backgroundImage);
                        }
                    });
                }
            });
        }
    }

    /**
     * Visibility is stored first so a later showAd knows whether to play; the delegate is resumed
     * or paused only for a current media-type-two ad.
     */
    public void onVisibilityChanged(boolean visible) {
        lockVisible = visible;
        SimpleAudioAdInfo currentAudioAdInfo = AudioAdUtils.getCurrentAudioAdInfo();
        if (currentAudioAdInfo != null &&
                currentAudioAdInfo.isMediaTypeTwo() &&
                videoDelegate != null) {
            if (lockVisible) {
                videoDelegate.onPageResume(currentAudioAdInfo, false);
            } else {
                videoDelegate.onPagePause();
            }
        }
    }

    public void showAd(final SimpleAudioAdInfo simpleAudioAdInfo) {
        // Inflation comes before the adShown check so the views exist from the first call on.
        inflateAdView();

        if (adShown) {
            return;
        }
        adShown = true;

        PlayerUtils.showViews(adView);
        if (simpleAudioAdInfo.isMediaTypeTwo() && videoDelegate != null) {//视频广告
            PlayerUtils.showViews(bannerView);
            // Drops any blur still running for an earlier ad so its result cannot replace the new
            // one.
            cancelBackgroundLoad();

            adImage.setBackgroundResource(R.drawable.xs);
            // The sharp play-page icon goes into backgroundImage; both callbacks return false so
            // Glide keeps its normal handling, and a bitmap result is also blurred for adImage.
            Glide.with(context).load(simpleAudioAdInfo.getPlayPageIcon())
                    .placeholder(R.drawable.xr)
                    .listener(new RequestListener() {
                        @Override
                        public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                            if (resource instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) {
                                com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable bitmapDrawable = (com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) resource;
                                loadBlurredBackground(bitmapDrawable.getBitmap());
                            }
                            return false;
                        }
                    })
                    .into(backgroundImage);

            // Plays at once only when the lock screen is visible; otherwise onVisibilityChanged
            // starts it later.
            if (lockVisible) {
                videoDelegate.playVideo(simpleAudioAdInfo, false);
            }
        } else {
            PlayerUtils.hideViews(bannerView);

            // Static path: the lock-screen icon is decoded as a bitmap straight into adImage.
            Glide.with(context).load(simpleAudioAdInfo.getLockScreenIcon()).asBitmap()
                    .placeholder(R.drawable.xs).into(adImage);
        }

        // Both tappable views carry the ad info as their tag, which the click listener requires
        // before acting.
        bannerView.setOnClickListener(clickListener);
        bannerView.setTag(simpleAudioAdInfo);
        adImage.setTag(simpleAudioAdInfo);
        adImage.setOnClickListener(clickListener);

        // Title and tag show only for video ads flagged for wifi load; the info view also needs
        // the ad-mark flag.
        if (simpleAudioAdInfo.isMediaTypeTwo() && simpleAudioAdInfo.isShowWifiLoad() && videoDelegate != null) {
            PlayerUtils.showViews(titleView, tagView);
            if (simpleAudioAdInfo.isShowAdMark()) {
                PlayerUtils.showViews(infoView);
            } else {
                PlayerUtils.hideViews(infoView);
            }
        } else {
            PlayerUtils.hideViews(titleView, tagView, infoView);
        }
    }

    private void cancelBackgroundLoad() {
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
    }

    /**
     * Scaling and blurring run on the io scheduler and the result is set on adImage on the main
     * thread; the subscription is kept so a new load or pauseAd can cancel it.
     */
    private void loadBlurredBackground(Bitmap bitmap) {
        cancelBackgroundLoad();
        loadSubscription =
                rx.Observable.just(bitmap)
                        .observeOn(Schedulers.io())
                        .map(new rx.functions.Func1() {
                            @Override
                            public Object call(Object o) {
                                Bitmap source = (Bitmap) o;
                                // Shrinking to a tenth before blurring with radius 23 cuts the
                                // work, e.g. 720x1280 becomes 72x128; a side under 10 px stays 1 px.
                                return BlurUtils.blur(context, Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / 10), Math.max(1, source.getHeight() / 10), true), 23);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new rx.functions.Action1() {
                            @Override
                            public void call(Object o) {
                                adImage.setImageBitmap((Bitmap) o);
                            }
                        }, new rx.functions.Action1() {
                            @Override
                            public void call(Object o) {
                            }
                        });
    }

    /**
     * No-op unless the view was inflated and an ad is shown; clearing adShown lets the next showAd
     * run fully.
     */
    public void hideAd() {
        if (!inflated) {
            return;
        }
        if (!adShown) {
            return;
        }
        adShown = false;

        pauseAd();
        PlayerUtils.hideViews(adView);
    }

    /**
     * Acts only for a current media-type-two ad with a delegate, handing over to switchPlayStatus.
     */
    public void resumeAd() {
        SimpleAudioAdInfo currentAudioAdInfo = AudioAdUtils.getCurrentAudioAdInfo();
        if (currentAudioAdInfo != null && currentAudioAdInfo.isMediaTypeTwo() && videoDelegate != null) {
            videoDelegate.switchPlayStatus();
        }
    }

    /**
     * Cancels any pending blur and stops the video but leaves the views shown; hideAd calls this
     * before hiding.
     */
    public void pauseAd() {
        cancelBackgroundLoad();

        if (videoDelegate != null) {
            videoDelegate.hideAndStopPlay();
        }
    }

    //事件处理
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Views without an ad-info tag are ignored. For banner ads the fee config value picks the
        // action; splash ads dismiss and open the play page without reset; any other ad only logs.
        private void handleClick(final View v) {
            Object tag = v.getTag();
            if (!(tag instanceof SimpleAudioAdInfo)) {
                return;
            }
            SimpleAudioAdInfo adInfo = (SimpleAudioAdInfo) v.getTag();
            clicked = true;
            if (adInfo.isBanner()) {//闲时广告
                // A missing value yields 1, so the default only dismisses; values outside 1–3 do
                // nothing beyond setting clicked.
                int configType = FeeConfigManager.getInstance().getIntValueOrDefault(FeeConfigKeys.AUDIOAD_LOCKSCREEN_ICON_JUMP_TYPE, 1);
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("PlayerAudioAdLockController", "configType :" + configType);
                }
                if (configType == ACTION_DISMISS) {
                    //1:丢弃 (默认)
                    pagerListener.dismiss();
                } else if (configType == ACTION_SHOW_PLAYER) {
                    //2:跳转播放页
                    pagerListener.dismiss();
                    // The reset flag follows AudioAdConfig.isTryAdEnabled and becomes the
                    // need_reset_play extra.
                    openPlayPage(AudioAdConfig.isTryAdEnabled());
                } else if (configType == ACTION_OPEN_AD) {
                    //3:打开点击链接
                    //闲时广告点击链接打开
                    SimpleAudioAdClickInfo.KugouClickInfo adClickInfo = adInfo.getClickInfo().getKugouClickInfo();
                    // Without a target URL the click returns before dismissing, so the lock screen
                    // stays up.
                    if (adClickInfo == null || TextUtils.isEmpty(adClickInfo.getTargetUrl())) {
                        DebugLog.debug("PlayerAudioAdLockController", "click info is null ，do nothing");
                        return;
                    }
                    pagerListener.dismiss();

                    //点击事件
                    reportClick(adInfo.getAdId(), v, adClickInfo, "lockscreen");
                    //统计
                    StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.LOCKSCREEN_AUDIO_AD_CLICK).setSvar1(String.valueOf(adInfo.getAdId())));
                }
            } else if (adInfo.isSplash()) {
                //开屏广告
                pagerListener.dismiss();
                openPlayPage(false);
            } else {
                DebugLog.debug("PlayerAudioAdLockController", "unkonw ClicksBean");
            }
        }

        @Override
        public void onClick(View v) {
            try {
                // Any Throwable from click recording is caught so the click is still handled.
                DataCollector.getInstance().recordClick(v);
            } catch (Throwable e) {

            }
            handleClick(v);
        }
    };

    /**
     * Compared against the fee config value in handleClick.
     */
    public final int ACTION_DISMISS = 1;
    public final int ACTION_SHOW_PLAYER = 2;
    public final int ACTION_OPEN_AD = 3;

    /**
     * 闲时广告点击
     */
    private void reportClick(int adId, View v, SimpleAudioAdClickInfo.KugouClickInfo kugouClickInfo, String adPos) {
        // Jumps to the target through the instance held by MediaActivity, then reports the click
        // to union statistics and sends the report URL.
        String targetUrl = kugouClickInfo.getTargetUrl();
        AdUnifiedJumper.jumpFromAudioAd(MediaActivity.instance.get(), v, adId, targetUrl);
        AdUnionStatistics.reportAsync(new AdSysUnionEntity(adId, "click", "spots_audio_ad", adPos));
        AdvertiseUtils.send(kugouClickInfo.getReportUrl());
    }

    public void openPlayPage(boolean needResetPlay) {
        // CLEAR_TOP brings an existing MediaActivity forward and finishes activities above it; the
        // action asks it to show the play page, and the reset extra is added only when requested.
        Intent i = new Intent(context, MediaActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setAction("com.zaltatro.android.show_playpage");
        if (needResetPlay) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("need_reset_play", true);
            i.putExtras(bundle);
        }
        context.startActivity(i);
    }

}
