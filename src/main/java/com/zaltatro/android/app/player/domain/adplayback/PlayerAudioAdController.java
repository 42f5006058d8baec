/*
 * Runs the ad overlay on the player page. It inflates a stub into a large cover card with a
 * blurred backdrop, a countdown and a skip or VIP button, plus a smaller recycle card held by
 * AdHistoryPanel that can stay after the cover ends. showAd fills and shows the cover for one ad,
 * and hideAd swaps it for the recycle card. onPageResume and onPagePause add and remove the
 * AudioAdManager callback that feeds countdown ticks and close requests. The flags adShowing,
 * pageResumed and initialized gate the work, and a CLORE_RECYCLE_VIEW message on a main-looper
 * handler clears the recycle card, either after the ad's recycle duration or at once from closeAd.
 * Clicks on either card open the ad's target and report statistics, and the VIP button opens a
 * dialog that leads through login and purchase.
 */
package com.zaltatro.android.app.player.domain.adplayback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.zaltatro.android.adjump.AdUnifiedJumper;
import com.zaltatro.android.ads.adlinkstat.AdLinkSender;
import com.zaltatro.android.ads.adlinkstat.LinkEntity;
import com.zaltatro.android.ads.audioad.AdTrackingDedup;
import com.zaltatro.android.ads.audioad.AudioAdStatisticsUtils;
import com.zaltatro.android.ads.statistics.AdUnionStatistics;
import com.zaltatro.android.ads.statistics.model.AdSysUnionEntity;
import com.zaltatro.android.advertise.AdvertiseUtils;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.player.domain.PlayerDomainBase;
import com.zaltatro.android.app.player.domain.func.data.FloatValue;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.widget.AudioAdFitCenterImageView;
import com.zaltatro.android.audiobook.VipPriceHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BlurUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.feeswitch.DirectJumpDialogManager;
import com.zaltatro.common.feeswitch.ListenBookVipUtils;
import com.zaltatro.common.feeswitch.VipJumpHelper;
import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.LoginHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.audioad.AudioAdManager;
import com.zaltatro.framework.audioad.entity.SimpleAudioAdClickInfo;
import com.zaltatro.framework.audioad.entity.SimpleAudioAdInfo;
import com.zaltatro.framework.audioad.event.AudioAdStateEvent;
import com.zaltatro.framework.audioad.manager.AdInfoManager;
import com.zaltatro.framework.audioad.util.AdReportUtils;
import com.zaltatro.framework.audioad.util.AudioAdUtils;
import com.zaltatro.framework.musicfees.MusicFeeDispatcher;
import com.zaltatro.framework.musicfees.ui.dialog3.GravityTextBuilder;
import com.zaltatro.framework.musicfees.ui.dialog3.MemberDialogListener;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;

import de.greenrobot.event.EventBus;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 音频广告
 */
public class PlayerAudioAdController extends PlayerDomainBase implements View.OnClickListener {

   private static final String TAG = "Audio_ad_PlayerAudioAdController";

   /**
    * Message code that clears the recycle card. closeAd posts it with arg1 1, which makes the
    * handler pass false to hideAd; the delayed sends carry arg1 0, so the handler passes
    * pageResumed instead.
    */
   private static final int CLORE_RECYCLE_VIEW = 1;

   private Context context;
   /**
    * Recycle card panel. It is built in initViews right after the stub is inflated, so it is
    * non-null in every method called after the constructor.
    */
   private AdHistoryPanel adViewHolder;

   private ViewStub viewStub;
   private View rootView;
   private View shadowGroup;
   private ImageView blurCoverImage;
   private View coverContainer;
   private AudioAdFitCenterImageView adImage;
   /**
    * Video delegate used by media-type-two ads. It stays null when
    * AudioAdUtils.isVideoAdSupported() is false, which is why every use is null-checked.
    */
   private AudioAdVideoDelegate adCardController;
   private TextView countdownText;
   private TextView skipText;
   private View subtitleGroup;
   private View leftGroup;
   private View rightGroup;


   // playing & pageResume
   private boolean pageResumed;
   /**
    * True from showAd until hideAd or the CLORE_RECYCLE_VIEW message. It keeps showAd from running
    * twice and keeps refreshCountdown away from hidden views.
    */
   private boolean adShowing;
   /**
    * Set once by initViews so the stub is inflated only once; a ViewStub that has already been
    * inflated has left its parent and cannot be inflated again.
    */
   private boolean initialized;
   /**
    * Only stored and read back through its accessors; no logic in this class reads it.
    */
   private boolean pageVisible;
   /**
    * Side of the square cover in pixels, fixed in initViews. onEventMainThread also uses it as the
    * distance the recycle card slides.
    */
   private int cardSize;

   private LoginHelper loginHelper;
   private AdVipStateRegistrar vipOpenHelper;
   private GravityTextBuilder vipDialog;
   /**
    * Pending blur job, kept so that a newer cover image can cancel an older blur before that blur
    * reaches blurCoverImage.
    */
   private Subscription playSubscription;

   /**
    * Added in onPageResume and removed in onPagePause, so countdown ticks and close requests from
    * AudioAdManager reach the views only while the page is resumed.
    */
   private AudioAdManager.PlayerStateCallback adStateListener = new AudioAdManager.PlayerStateCallback() {

      @Override
      public void onCountdownUpdate(boolean canJump, String formatTime) {
         refreshCountdown(canJump, formatTime);
      }

      @Override
      public void onAdClosed() {
         closeAd();
      }
   };

   /**
    * Bound to the main looper, so the delayed recycle clear always touches views on the UI thread.
    */
   private Handler uiHandler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);

         switch (msg.what) {
            case CLORE_RECYCLE_VIEW:
               if (DebugLog.enabled) {
                  DebugLog.debug(TAG, "CLORE_RECYCLE_VIEW");
               }

               // The manager's current ad is cleared before hiding, so a later onPageResume finds
               // no current info and does not bring the recycle card back.
               AudioAdManager.getInstance().setCurrentInfo(null);
               adViewHolder.hideAd(pageResumed && msg.arg1 == 0);

               if (adCardController != null) {
                  adCardController.hideAndStopPlay();
               }
               adShowing = false;
               break;
            default:
         }
      }
   };

   /**
    * Inflates the views at once, so the stub must still be attached to its parent when the
    * controller is built.
    */
   public PlayerAudioAdController(Context context, ViewStub viewStub) {
      this.context = context;
      this.viewStub = viewStub;
      initViews();
   }


   /**
    * Slides the recycle card up by cardSize times the event's alpha; for example, cardSize 870 and
    * alpha 0.5 give a translation of -435 px. When the card is not visible its offset goes back to
    * 0, so it reappears in place.
    */
   public void onEventMainThread(FloatValue bus) {
      if (PlayerUtils.isViewVisible(adViewHolder.getAdCard())) {
         adViewHolder.getAdCard().setTranslationY(-cardSize * bus.getAlpha());
      } else {
         adViewHolder.getAdCard().setTranslationY(0.0F);
      }
   }

   public boolean isPageVisible() {
      return pageVisible;
   }

   public void setPageVisible(boolean pageVisible) {
      this.pageVisible = pageVisible;
   }

   private void initViews() {
      if (initialized) {
         return;
      }
      initialized = true;

      // Inflating replaces the stub in its parent, which is why shadowGroup and the close button
      // are looked up through rootView's parent rather than inside rootView.
      rootView = viewStub.inflate();

      leftGroup = rootView.findViewById(R.id.gl2);
      rightGroup = rootView.findViewById(R.id.gl1);
      blurCoverImage = rootView.findViewById(R.id.gkw);
      coverContainer = rootView.findViewById(R.id.gky);
      adImage = rootView.findViewById(R.id.gl0);
      countdownText = rootView.findViewById(R.id.gl6);
      skipText = rootView.findViewById(R.id.gl7);
      subtitleGroup = rootView.findViewById(R.id.gl4);

      shadowGroup = ((View) rootView.getParent()).findViewById(R.id.gd1);

      adImage.setRoundPx(DisplayUtils.dipToPx(15));

      ViewGroup.LayoutParams lp = coverContainer.getLayoutParams();
      // The cover height is the screen width minus dipToPx(70) and is kept in cardSize; for
      // example, a 1080 px wide screen where dipToPx(70) returns 210 gives 870.
      lp.height = context.getResources().getDisplayMetrics().widthPixels - DisplayUtils.dipToPx(70);
      cardSize = lp.height;
      coverContainer.setLayoutParams(lp);

      ((View) rootView.getParent()).findViewById(R.id.gd2).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // 点击数据采集，异常不影响点击处理
            try {
               DataCollector.getInstance().onViewClick(v);
            } catch (Throwable ignored) {
            }
            // Close button. It drops any pending recycle clear so a queued message cannot act
            // after this manual hide, then clears the current ad info.
            AdReportUtils.reportClose("iconClose");

            uiHandler.removeMessages(CLORE_RECYCLE_VIEW);
            adViewHolder.hideAd(true);
            AudioAdManager.getInstance().setCurrentInfo(null);
         }
      });

      adViewHolder = new AdHistoryPanel(rootView);
      adViewHolder.getAdImageView().setRoundPx(DisplayUtils.dipToPx(3));

      if (AudioAdUtils.isVideoAdSupported()) {
         adCardController = new AudioAdVideoDelegate(rootView);
         // Both cover callbacks post to adImage, so the visibility change runs on the UI thread.
         adCardController.setCoverListener(new AudioAdVideoDelegate.CoverListener() {
            @Override
            public void onShowCover() {
               adImage.post(new Runnable() {
                  @Override
                  public void run() {
                     PlayerUtils.showViews(adImage);
                  }
               });
            }

            @Override
            public void onHideCover() {
               adImage.post(new Runnable() {
                  @Override
                  public void run() {
                     PlayerUtils.invisibleViews(adImage);
                  }
               });
            }
         });
      }
   }

   /**
    * Closes the recycle card when its expanded state disagrees with playback, for example when it
    * is expanded while playing is false. It acts only while the card is visible and the page is
    * resumed.
    */
   public void onPlayingChanged(boolean playing) {
      if (PlayerUtils.isViewVisible(adViewHolder.getAdCard()) && pageResumed) {
         if (adViewHolder.isExpanded() != playing) {
            closeAd();
         }
      }
   }

   /**
    * Lays out the title and cover for the current mode. In full-screen mode the title sits 90 dp
    * from the top and the cover becomes a cardSize square centred horizontally. Otherwise the
    * title sits at 140 dp, and the cover is screen width minus 70 dp on each side with 35 dp
    * margins, centred vertically. The panel learns the mode through setAdMode.
    */
   private void adjustLayoutForMode() {
      View acTitleBic = rootView.findViewById(R.id.gkx);
      if (PlaybackServiceUtil.isFullScreenMode()) {
         RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) acTitleBic.getLayoutParams();
         lp.topMargin = DisplayUtils.dipToPx(90);
         acTitleBic.setLayoutParams(lp);

         lp = (RelativeLayout.LayoutParams) coverContainer.getLayoutParams();

         // addRule with 0 removes the vertical centring set by the other branch. The same
         // LayoutParams object is reused on every call, so rules would pile up without this.
         lp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
         lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
         lp.width = lp.height = cardSize;
         lp.leftMargin = 0;
         lp.rightMargin = 0;
         coverContainer.setLayoutParams(lp);

         adViewHolder.setAdMode(true);
      } else {
         adViewHolder.setAdMode(false);

         RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) acTitleBic.getLayoutParams();
         lp.topMargin = DisplayUtils.dipToPx(140);
         acTitleBic.setLayoutParams(lp);

         lp = (RelativeLayout.LayoutParams) coverContainer.getLayoutParams();
         lp.width = context.getResources().getDisplayMetrics().widthPixels - DisplayUtils.dipToPx(70);
         lp.height = context.getResources().getDisplayMetrics().widthPixels - DisplayUtils.dipToPx(70);
         lp.leftMargin = DisplayUtils.dipToPx(35);
         lp.rightMargin = DisplayUtils.dipToPx(35);

         lp.addRule(RelativeLayout.CENTER_VERTICAL);
         // Removes the horizontal centring that the full-screen branch may have added earlier.
         lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
         coverContainer.setLayoutParams(lp);
      }
   }

   /**
    * Fills and shows the cover card for info. A call made while an ad is already showing is
    * ignored, so views are not reset and tracking is not sent twice.
    */
   public void showAd(final SimpleAudioAdInfo info) {
      if (adShowing) {
         return;
      }

      adjustLayoutForMode();

      // adShowing must be true before refreshAdInfo, because refreshCountdown returns early while
      // it is false.
      adShowing = true;
      refreshAdInfo();

      // Drops any pending recycle clear so a message scheduled for the previous ad cannot hide
      // this one.
      uiHandler.removeMessages(CLORE_RECYCLE_VIEW);
      adViewHolder.reset();

      PlayerUtils.showViews(rootView);

      if (info.isShowAdMark()) {
         PlayerUtils.showViews(adViewHolder.getAdMarkView());
      } else {
         PlayerUtils.hideViews(adViewHolder.getAdMarkView());
      }

      // An offset of 0 makes the button a plain skip. Any other value turns it into a VIP offer,
      // and isLongAudio picks which dialog it opens.
      if (info.getMediaFilesSkinOffset() == 0) {
         skipText.setText("跳过");
         skipText.setOnClickListener(skipClickListener);
      } else {
         skipText.setText("VIP免广告");
         if (info.isLongAudio()) {
            skipText.setOnClickListener(bookVipClickListener);
         } else {
            skipText.setOnClickListener(musicVipClickListener);
         }
      }

      // 跳转事件
      coverContainer.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            try {
               DataCollector.getInstance().onViewClick(v);
            } catch (Throwable ignored) {
            }
            // Banner ads use the link from getKugouCoverInfo and splash ads the one from
            // getTmeCoverInfo. A missing link, or any other ad type, only logs and sends no click
            // statistics.
            if (info.isBanner()) {

               SimpleAudioAdClickInfo.KugouClickInfo clickInfo = info.getClickInfo().getKugouCoverInfo();
               if (clickInfo == null) {
                  DebugLog.warn("PlayerAudioAdController", "点击异常，事件不存在");
                  return;
               }
               // 点击事件
               handleKugouClick(info.getAdId(), v, clickInfo, "songcover");
               reportAdClick(info);
            } else if (info.isSplash()) {
               SimpleAudioAdClickInfo.TmeClickInfo clickInfo = info.getClickInfo().getTmeCoverInfo();
               if (clickInfo == null) {
                  DebugLog.warn("PlayerAudioAdController", "点击异常，事件不存在");
                  return;
               }
               // 点击事件
               handleTmeClick(info, v, clickInfo, "songcover");
               reportAdClick(info);

            } else {
               DebugLog.warn("PlayerAudioAdController", "跳转类型未知");
            }
         }
      });

      // Clicks on the recycle card follow the same banner and splash split, but use the icon links
      // and report ICON_CLICK instead of the cover's click events.
      adViewHolder.getAdCard().setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            try {
               DataCollector.getInstance().onViewClick(v);
            } catch (Throwable ignored) {
            }
            if (info.isBanner()) {
               SimpleAudioAdClickInfo.KugouClickInfo clickInfo = info.getClickInfo().getKugouIconInfo();
               if (clickInfo == null) {
                  DebugLog.warn("PlayerAudioAdController", "点击异常，事件不存在");
                  return;
               }
               // 点击事件
               handleKugouClick(info.getAdId(), v, clickInfo, "icon");
               StatisticsReporter.report(
                   new StatisticsEvent(context, EasyTraceKeys.ICON_CLICK).setSvar1(String.valueOf(info.getAdId())));
            } else if (info.isSplash()) {
               SimpleAudioAdClickInfo.TmeClickInfo clickInfo = info.getClickInfo().getTmeIconInfo();
               if (clickInfo == null) {
                  DebugLog.warn("PlayerAudioAdController", "点击异常，事件不存在");
                  return;
               }
               // 点击事件
               handleTmeClick(info, v, clickInfo, "icon");
               StatisticsReporter.report(
                   new StatisticsEvent(context, EasyTraceKeys.ICON_CLICK).setSvar1(String.valueOf(info.getAdId())));
            } else {
               DebugLog.warn("PlayerAudioAdController", "跳转类型未知");
            }
         }
      });

      PlayerUtils.showViews(adImage);

      // Cancels a blur still running for an earlier image and resets the backdrop drawable, so an
      // old blurred bitmap is not shown behind the new ad.
      cancelPendingLoad();
      blurCoverImage.setBackgroundResource(R.drawable.xs);

      // Both listener methods return false, so Glide still places the placeholder or the image
      // into adImage; the listener only adds the blurred backdrop.
      com.bumptech.glide.Glide.with(context)
          .load(info.getPlayPageIcon())
          .placeholder(R.drawable.xr)
          .listener(new RequestListener() {
             @Override
             public boolean onException(Exception e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
                return handleException(e, (String) model, target, isFirstResource);
             }

             @Override
             public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target,
                  boolean isFromMemoryCache, boolean isFirstResource) {
                return handleResource((com.bumptech.glide.load.resource.drawable.GlideDrawable) resource,
                    (String) model, target, isFromMemoryCache, isFirstResource);
             }

             public boolean handleException(Exception e, String model,
                  com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                return false;
             }

             public boolean handleResource(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                  String model,
                  com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                  boolean isFromMemoryCache, boolean isFirstResource) {
                // Only bitmap-backed results are blurred; any other drawable type leaves the
                // backdrop drawable set above.
                if (resource instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) {
                   Bitmap bitmap = ((com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) resource).getBitmap();
                   applyBlurCover(bitmap);
                }
                return false;
             }
          }).into(adImage);

      // The recycle card is filled now so that it already shows this ad when hideAd swaps it in.
      com.bumptech.glide.Glide.with(context).load(info.getRecycleIcon()).into(adViewHolder.getAdImageView());
      adViewHolder.getAdTitleView().setText(info.getRecycleAdTitle());
      adViewHolder.getAdSubtitleView().setText(info.getRecycleAdvertiser());

      // The subtitle row and the shadow follow the same ad-mark flag as the mark view.
      if (info.isShowAdMark()) {
         PlayerUtils.showViews(subtitleGroup);
         PlayerUtils.showViews(shadowGroup);
      } else {
         PlayerUtils.hideViews(subtitleGroup);
         PlayerUtils.hideViews(shadowGroup);
      }

      // Show tracking goes out here only while the page is resumed; onPageResume reports the show
      // when playback is running. sendTrackingOnce reads AudioAdUtils' current ad rather than
      // info, and it counts the skip or VIP impression once per request.
      if (pageResumed) {
         AudioAdStatisticsUtils.sendTrackingStatistics(info.getTrackingEntity(), "songcover");
         if (info.getMediaFilesSkinOffset() == 0) {
            sendTrackingOnce(AudioAdUtils.getCurrentAudioAdInfo(), EasyTraceKeys.SHOW_SKIP_AD);
         } else {
            sendTrackingOnce(AudioAdUtils.getCurrentAudioAdInfo(), EasyTraceKeys.SHOW_VIP_FREE_AD);
         }

      }

      // The side groups appear only for media-type-two ads with isShowWifiLoad true, and only when
      // a video delegate exists.
      if (info.isMediaTypeTwo() && info.isShowWifiLoad() && adCardController != null) {
         PlayerUtils.showViews(leftGroup, rightGroup);
      } else {
         PlayerUtils.hideViews(leftGroup, rightGroup);
      }

      // Video starts here only on a resumed page. If the page resumes later, onPageResume hands
      // the current ad to the delegate instead.
      if (pageResumed && info.isMediaTypeTwo() && adCardController != null) {
         adCardController.playVideo(info, false);
      }
   }


   /**
    * Splash click. It sends the link and tracking pings, then opens the target according to info's
    * state. isIdle opens getWebUrl in a web page, isLoading jumps through the deep link, isPlaying
    * opens the web URL with the web_sys_downloader flag, and isFinished only logs. If none of
    * these is true, only the reports go out.
    */
   private void handleTmeClick(SimpleAudioAdInfo info, View v, SimpleAudioAdClickInfo.TmeClickInfo clickInfo, String svar2) {
      AdLinkSender.send(LinkEntity.create(clickInfo.getLinkUrl(), true));

      AdUnionStatistics.reportAsync(
          new AdSysUnionEntity(info.getAdId(), "click", "spots_audio_ad", svar2, true));
      AdvertiseUtils.send(clickInfo.getTrackingUrl());


      if (info.isIdle()) {
         KGFelxoWebFragment.startWebPage(
             MediaActivity.instance.get().getCurrentFragment(), "",
             clickInfo.getWebUrl());
      } else if (info.isLoading()) {
         AdUnifiedJumper.jumpFromAudioAd(MediaActivity.instance.get(),
             v, info.getAdId(), clickInfo.getDeepLink());
      } else if (info.isPlaying()) {
         Bundle bundle = new Bundle();
         bundle.putBoolean("web_sys_downloader", true);
         KGFelxoWebFragment.startWebPage(
             MediaActivity.instance.get().getCurrentFragment(), "",
             clickInfo.getWebUrl(), bundle);
      } else if (info.isFinished()) {
         DebugLog.warn("PlayerAudioAdController", "类型错误，不支持苹果应用商店跳转");
      }
   }


   /**
    * Banner click. It jumps through the deep link first, then reports the click to the union
    * statistics and pings the tracking URL.
    */
   private void handleKugouClick(int adId, View v, SimpleAudioAdClickInfo.KugouClickInfo clickInfo, String svar2) {
      String url = clickInfo.getDeepLink();
      AdUnifiedJumper.jumpFromAudioAd(MediaActivity.instance.get(),
          v, adId, url);
      // 统计平台上报
      AdUnionStatistics.reportAsync(
          new AdSysUnionEntity(adId, "click", "spots_audio_ad", svar2));
      AdvertiseUtils.send(clickInfo.getTrackingUrl());
   }

   /**
    * Unsubscribes the pending blur job if there is one and it is still live; a null or already
    * finished job is left alone.
    */
   private void cancelPendingLoad() {
      Subscription subscription = playSubscription;
      if (subscription != null && !subscription.isUnsubscribed()) {
         playSubscription.unsubscribe();
      }
   }

   /**
    * Blurs the cover off the main thread. The bitmap is scaled to a tenth of each side (an 800 x
    * 600 image becomes 80 x 60), passed to BlurUtils.blur with 23, and set on blurCoverImage back
    * on the main thread. Any error in scaling or blurring goes to the empty error action and
    * leaves the backdrop as showAd set it.
    */
   private void applyBlurCover(Bitmap bitmap) {
      cancelPendingLoad();
      // The new job replaces the field only after the old one has been cancelled, so at most one
      // blur can reach blurCoverImage.
      playSubscription = rx.Observable.just(bitmap)
          .observeOn(Schedulers.io())
          .map(new rx.functions.Func1() {
             @Override
             public Object call(Object o) {
                return blurBitmap((Bitmap) o);
             }

             public Bitmap blurBitmap(Bitmap bitmap) {
                Bitmap blur = Bitmap.createScaledBitmap(bitmap,
                    bitmap.getWidth() / 10, bitmap.getHeight() / 10, true);
                return BlurUtils.blur(context, blur, 23);
             }
          }).observeOn(AndroidSchedulers.mainThread())
          .subscribe(new rx.functions.Action1() {
             @Override
             public void call(Object o) {
                setBlurred((Bitmap) o);
             }

             public void setBlurred(Bitmap bitmap) {
                blurCoverImage.setImageBitmap(bitmap);
             }
          }, new rx.functions.Action1() {
             @Override
             public void call(Object o) {
                onError((Throwable) o);
             }

             public void onError(Throwable throwable) {

             }
          });
   }

   /**
    * Resumes the page. While playback runs it reports the show, sends the skip or VIP impression
    * once, and resumes the video for media-type-two ads. It then registers adStateListener. If
    * nothing is playing but a current ad remains, it shows the recycle card without animation and
    * schedules its clear.
    */
   public void onPageResume(Bundle options) {
      if (DebugLog.enabled) {
         DebugLog.debug(TAG, "pageResume");
      }

      // 恢复播放的时候调用上报
      if (PlaybackServiceUtil.isPlaying()) {
         AdReportUtils.reportShow("songcover");
         // Here the choice of impression rests on isVideoMode, not on the skin offset that showAd
         // uses.
         if (!PlaybackServiceUtil.isVideoMode()) {
            sendTrackingOnce(AudioAdUtils.getCurrentAudioAdInfo(), EasyTraceKeys.SHOW_SKIP_AD);
         } else {
            sendTrackingOnce(AudioAdUtils.getCurrentAudioAdInfo(), EasyTraceKeys.SHOW_VIP_FREE_AD);
         }


         SimpleAudioAdInfo currentInfo = AudioAdUtils.getCurrentAudioAdInfo();
         if (currentInfo != null && currentInfo.isMediaTypeTwo() && adCardController != null) {
            boolean reset = false;
            // The need_reset_play flag is consumed: it is read and then set to false in the
            // caller's bundle, so reusing that bundle on a later resume does not reset playback
            // again.
            if (options != null && options.containsKey("need_reset_play")) {
               reset = options.getBoolean("need_reset_play");
               options.putBoolean("need_reset_play", false);
            }
            adCardController.onPageResume(currentInfo, reset);
         }
      }

      // pageResumed is set only after the playing branch. refreshAdInfo runs after it so the
      // countdown is current as the page comes back.
      pageResumed = true;
      refreshAdInfo();
      AudioAdManager.getInstance().addCallback(adStateListener);
      // Reads AudioAdManager's current info, which the recycle clear and the close button set to
      // null. The playing branch above reads AudioAdUtils.getCurrentAudioAdInfo() instead.
      SimpleAudioAdInfo currentInfo = AudioAdManager.getInstance().getCurrentInfo();
      if (!PlaybackServiceUtil.isPlaying() && currentInfo != null) {
         AudioAdManager.getInstance().prepareNext();

         if (currentInfo.isShowAdMark()) {
            PlayerUtils.showViews(shadowGroup);
         } else {
            PlayerUtils.hideViews(shadowGroup);
         }

         com.bumptech.glide.Glide.with(context).load(currentInfo.getRecycleIcon()).into(adViewHolder.getAdImageView());
         adViewHolder.getAdTitleView().setText(currentInfo.getRecycleAdTitle());
         adViewHolder.getAdSubtitleView().setText(currentInfo.getRecycleAdvertiser());

         adjustLayoutForMode();
         adViewHolder.showAd(false, null);

         AudioAdStatisticsUtils.sendTrackingStatistics(currentInfo.getTrackingEntity(), "icon");

         // A clear that is already pending is kept rather than restarted, so repeated resumes do
         // not stretch the recycle card's lifetime beyond getRecycleDuration.
         if (!uiHandler.hasMessages(CLORE_RECYCLE_VIEW)) {
            uiHandler.sendEmptyMessageDelayed(CLORE_RECYCLE_VIEW, currentInfo.getRecycleDuration());
         }
      }
   }

   /**
    * pageResumed is cleared first so that anything reacting in the meantime sees a paused page;
    * removing adStateListener last stops countdown and close callbacks while the page is away.
    */
   public void onPagePause() {
      pageResumed = false;
      if (PlaybackServiceUtil.isPlaying()) {
         AdReportUtils.reportClose("playClose");
      }
      SimpleAudioAdInfo currentInfo = AudioAdUtils.getCurrentAudioAdInfo();
      if (currentInfo != null && currentInfo.isMediaTypeTwo() && adCardController != null) {
         adCardController.onPagePause();
      }

      if (DebugLog.enabled) {
         DebugLog.debug(TAG, "pagePause");
      }
      AudioAdManager.getInstance().removeCallback(adStateListener);
   }

   /**
    * The VIP dialog is dismissed even when the recycle card is hidden. The card itself is cleared
    * through the handler with arg1 1.
    */
   public void closeAd() {
      if (vipDialog != null && vipDialog.isShowing()) {
         vipDialog.dismiss();
      }

      if (!PlayerUtils.isViewVisible(adViewHolder.getAdCard())) {
         return;
      }

      uiHandler.obtainMessage(CLORE_RECYCLE_VIEW, 1, 0).sendToTarget();
   }

   /**
    * Leaving the page ends the cover the same way hideAd does, and onPageDestroyed does the same.
    */
   public void onPageHidden() {
      hideAd();
   }

   /**
    * Ends the ad cover. On a resumed page with a current ad, it swaps in the recycle card with
    * showAd(true, ...), prepares the next ad, schedules the clear and sends the icon tracking.
    * Without a current ad, or on a paused page, it hides the whole root instead.
    */
   public void hideAd() {
      if (!adShowing) {
         return;
      }
      adShowing = false;
      if (DebugLog.enabled) {
         DebugLog.debug(TAG, "hide pageResume:" + pageResumed);
      }
      if (pageResumed) {
         SimpleAudioAdInfo currentInfo = AudioAdManager.getInstance().getCurrentInfo();
         if (currentInfo != null) {

            adjustLayoutForMode();

            // The delegate's video is stopped only when the swap animation ends, so it keeps
            // running during the transition.
            adViewHolder.showAd(true, new AnimatorListenerAdapter() {
               @Override
               public void onAnimationEnd(Animator animation) {
                  super.onAnimationEnd(animation);
                  cancelCleanHistory();
               }
            });
            AudioAdManager.getInstance().prepareNext();
            // The delay is the ad's recycle duration in milliseconds; for example, 5000 clears the
            // card 5 s later unless showAd or the close button removes the message first.
            uiHandler.sendEmptyMessageDelayed(CLORE_RECYCLE_VIEW, currentInfo.getRecycleDuration());
            AudioAdStatisticsUtils.sendTrackingStatistics(currentInfo.getTrackingEntity(), "icon");
            if (DebugLog.enabled) {
               DebugLog.debug(TAG, "hide cancelCleanHistoryAudioAd");
            }
         } else {
            PlayerUtils.hideViews(rootView);
         }
      } else {
         cancelCleanHistory();
         PlayerUtils.hideViews(rootView);
      }
   }

   private void cancelCleanHistory() {
      if (adCardController != null) {
         adCardController.hideAndStopPlay();
      }
   }

   /**
    * Toggles the video through switchPlayStatus, but only for a media-type-two current ad when a
    * video delegate exists.
    */
   public void pauseAdCard() {
      SimpleAudioAdInfo currentAudioAdInfo = AudioAdUtils.getCurrentAudioAdInfo();
      if (currentAudioAdInfo != null && currentAudioAdInfo.isMediaTypeTwo() && adCardController != null) {
         adCardController.switchPlayStatus();
      }
   }

   /**
    * Calls refreshSVByDrag on the delegate, under the same media-type-two and delegate checks as
    * pauseAdCard.
    */
   public void resumeAdCard() {
      SimpleAudioAdInfo currentAudioAdInfo = AudioAdUtils.getCurrentAudioAdInfo();
      if (currentAudioAdInfo != null && currentAudioAdInfo.isMediaTypeTwo() && adCardController != null) {
         adCardController.refreshSVByDrag();
      }
   }

   @Override
   protected String getSourceTag() {
      return null;
   }

   public void onPageShown() {
   }

   public void onPageDestroyed() {
      hideAd();
   }

   @Override
   public void onClick(View v) {

   }

   /**
    * Pulls canJump and the countdown text from AudioAdManager, so the views catch up without
    * waiting for the next onCountdownUpdate.
    */
   public void refreshAdInfo() {
      refreshCountdown(AudioAdManager.getInstance().canJump(), AudioAdManager.getInstance().getCountdownText());
   }

   /**
    * Returns early until initViews has run and an ad is showing. When playback runs and canJump is
    * true, it turns the button into a skip button (replacing any VIP listener), posts
    * AudioAdStateEvent(true) on each such call and sends the skip impression once. The countdown
    * text is set either way.
    */
   private void refreshCountdown(boolean canJump, String text) {
      if (!adShowing || !initialized) {
         if (DebugLog.enabled) {
            DebugLog.debug(TAG, "refresh alreadyShow:" + adShowing + ",init:" + initialized);
         }
         return;
      }
      if (DebugLog.enabled) {
         DebugLog.debug(TAG, "refresh canJump:" + canJump + ",time:" + text);
      }
      if (PlaybackServiceUtil.isPlaying() && canJump) {
         skipText.setText("跳过");
         skipText.setOnClickListener(skipClickListener);
         EventBus.getDefault().post(new AudioAdStateEvent(true));

         sendTrackingOnce(AudioAdUtils.getCurrentAudioAdInfo(), EasyTraceKeys.SHOW_SKIP_AD);
      }
      countdownText.setText(text);
   }

   // 跳过广告
   private View.OnClickListener skipClickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
         try {
            DataCollector.getInstance().onViewClick(v);
         } catch (Throwable ignored) {
         }
         // Reports a video or an audio skip according to media type, then releases the ad info and
         // skips the current track. The release and the skip run even when there is no current ad.
         SimpleAudioAdInfo currentAudioAdInfo = AudioAdUtils.getCurrentAudioAdInfo();
         if (currentAudioAdInfo != null) {
            if (currentAudioAdInfo.isMediaTypeTwo()) {
               sendStatistics(AudioAdUtils.getCurrentAudioAdInfo(), EasyTraceKeys.SKIP_VIDEO_AD);
            } else {
               sendStatistics(AudioAdUtils.getCurrentAudioAdInfo(), EasyTraceKeys.SKIP_AUDIO_AD);
            }
         }
         AdInfoManager.getInstance().release();
         PlaybackServiceUtil.skipCurrent();
      }
   };


   /**
    * Null input sends nothing; otherwise the media type picks the video or the audio click event.
    */
   private void reportAdClick(SimpleAudioAdInfo currentInfo) {
      if (currentInfo != null) {
         if (currentInfo.isMediaTypeTwo()) {
            sendStatistics(currentInfo, EasyTraceKeys.CLICK_VIDEO_AD);
         } else {
            sendStatistics(currentInfo, EasyTraceKeys.CLICK_AUDIO_AD);
         }
      }
   }

   /**
    * svar1 carries the ad id, and svar2 is longaudio for long-audio ads and an empty string
    * otherwise. A null event or null info sends nothing.
    */
   private void sendStatistics(SimpleAudioAdInfo info, StatisticsItem aEvent) {
      if (aEvent != null && info != null) {
         StatisticsReporter.report(
             new StatisticsEvent(KGCommonApplication.getContext(), aEvent).setSvar1(
                 String.valueOf(info.getAdId())).setSvar2(info.isLongAudio() ? "longaudio" : ""));
      }
   }


   /**
    * Sends an event at most once per pair of request id and event id, checked through
    * AdTrackingDedup. For example, request 42 with SHOW_SKIP_AD goes out on the first call and
    * later calls only log. A null request id becomes the key "null" through the string
    * concatenation.
    */
   private void sendTrackingOnce(SimpleAudioAdInfo entity, StatisticsItem event) {
      if (entity == null || event == null) {
         return;
      }

      String s = entity.getRequestId() + "";
      if (!AdTrackingDedup.getInstance().isFirstSend(s, event.getId() + "")) {
         if (DebugLog.enabled) {
            DebugLog.debug("Audio_ad_AudioAdStatisticsUtils",
                "sendTrackingStatistics action:" + event.getAction() + " already send");
         }
         return;
      }

      // The pair is marked before the report is built, so the event counts as sent once this line
      // runs.
      AdTrackingDedup.getInstance().markSent(s, event.getId() + "");
      StatisticsReporter.report(
          new StatisticsEvent(KGCommonApplication.getContext(), event)
              .setSvar1(String.valueOf(entity.getAdId())));
   }

   // 开通VIP
   private View.OnClickListener musicVipClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         try {
            DataCollector.getInstance().onViewClick(v);
         } catch (Throwable ignored) {
         }
         // Both VIP buttons report VIP_BUTTON_CLICK; they differ only in the dialog variant passed
         // to showVipDialog.
         sendStatistics(AudioAdUtils.getCurrentAudioAdInfo(), EasyTraceKeys.VIP_BUTTON_CLICK);
         showVipDialog(false);
      }
   };

   // 开通书VIP
   private View.OnClickListener bookVipClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         try {
            DataCollector.getInstance().onViewClick(v);
         } catch (Throwable ignored) {
         }
         sendStatistics(AudioAdUtils.getCurrentAudioAdInfo(), EasyTraceKeys.VIP_BUTTON_CLICK);
         showVipDialog(true);
      }
   };

   /**
    * Builds a new dialog after dismissing any dialog that is showing, so vipDialog always refers
    * to the latest one. The long-audio flag picks VIP level 1 and one KPI kind and level pair,
    * while the music case picks level 0 and the other pair. onConfirm starts openVip and sets an
    * auto-dismiss value that also depends on the flag.
    */
   private void showVipDialog(final boolean isListenBook) {
      dismissDialog();
      vipDialog = buildVipDialog(isListenBook);
      vipDialog.setVipLevel(isListenBook ? 1 : 0);

      KpiEvent kpiEvent = new KpiEvent();
      if (!isListenBook) {
         kpiEvent.setKind(2107);
         kpiEvent.setLevel(3082);
      } else {
         kpiEvent.setKind(10024);
         kpiEvent.setLevel(20006);
      }
      vipDialog.setKpiEvent(kpiEvent);
      vipDialog.setListener(new MemberDialogListener.MemberDialogAction() {
         @Override
         public void onDismiss() {
            vipDialog.dismiss();
         }

         @Override
         public void onConfirm() {
            openVip(isListenBook);
            if (vipDialog != null) {
               vipDialog.setAutoDismiss(isListenBook ? 30001 : 4000);
            }
         }

         @Override
         public void onNegativeClick() {
         }

         @Override
         public void onOptionClick() {

         }
      });

      vipDialog.show();
   }

   /**
    * Both variants are non-closable and share the same privilege row. The long-audio one passes 1
    * to setGravity, uses two-line text and takes its button label from VipPriceHelper, while the
    * music one uses a fixed label.
    */
   private GravityTextBuilder buildVipDialog(boolean isListenBook) {
      GravityTextBuilder dialog;
      if (!isListenBook) {
         dialog = new GravityTextBuilder(context);
         dialog.setText("开通豪华VIP免音频广告，畅享纯净听歌环境").setCloseable(false)
             .setButton("开通会员", null, null)
             .setSubText("会员尊享").setPrivilege("免音频广告", R.drawable.e9k);
      } else {
         dialog = new GravityTextBuilder(context);
         dialog.setText("开通听书会员即可免音频广告\n畅享清爽纯净的听书环境").setGravity(1).setCloseable(false)
             .setButton(VipPriceHelper.getVipButtonText(), null, null)
             .setSubText("听书会员尊享").setPrivilege("免音频广告", R.drawable.e9k);
      }
      return dialog;
   }

   private void dismissDialog() {
      if (vipDialog != null && vipDialog.isShowing()) {
         vipDialog.dismiss();
      }
   }

   /**
    * A registered user gets an AdVipStateRegistrar, created once and then reused. Its callbacks
    * dismiss the dialog after a purchase or a state change, and onRegistered opens either the
    * music payment dispatch or the long-audio VIP centre. Anyone else goes through LoginHelper
    * first.
    */
   private void openVip(final boolean isListenBook) {
      if (UserPrefs.hasValidUser()) {
         // 已经登录了
         if (vipOpenHelper == null) {
            vipOpenHelper = new AdVipStateRegistrar();
         }

         vipOpenHelper.start(new AdVipStateRegistrar.VipStateListener() {

            @Override
            public void onVipBought() {
               // 音乐会员购买成功
               if (DebugLog.enabled) {
                  DebugLog.debug(TAG, "openMusicVipSuccessed");
               }
               dismissDialog();
            }

            @Override
            public void onVipStateChanged() {
               // 听书会员购买成功
               if (DebugLog.enabled) {
                  DebugLog.debug(TAG, "openLBookVipSuccessed");
               }
               dismissDialog();
            }

            @Override
            public void onRecharge() {
               // 充值取消
               if (DebugLog.enabled) {
                  DebugLog.debug(TAG, "openVipCancel");
               }
            }

            @Override
            public void onRegistered() {
               if (!isListenBook) {
                  // 豪华vip充值弹窗
                  MusicFeeDispatcher.dispatchWithDetail(context, null,
                      2107, null, null, null, "");
               } else {
                  DirectJumpDialogManager.getInstance().hidePopDialog(vipDialog);
                  // 听书会员充值弹窗
                  VipJumpHelper.jumpToVipCenterById(10024);
               }

            }
         });
      } else {
         // 没有登录
         if (loginHelper == null) {
            loginHelper = new LoginHelper();
            loginHelper.setLogTag("PlayerAudioAdController");
         }

         loginHelper.checkLogin(context, new LoginHelper.LoginCallback() {

            @Override
            public void onLoggedIn() {
               if (DebugLog.enabled) {
                  DebugLog.debug(TAG, "loginSuccessed");
               }

               // After login, a user who already holds either VIP just loses the dialog. Otherwise
               // openVip runs again and takes the registered branch if UserPrefs.hasValidUser()
               // now holds. Before that retry the long-audio dialog is dismissed, while the music
               // dialog stays open.
               if (UserPrefs.isSuperVip() || ListenBookVipUtils.isListenBookVip()) {
                  // 已经是vip用户了
                  dismissDialog();
               } else {
                  // 购买vip
                  if (isListenBook) {
                     dismissDialog();
                  }
                  openVip(isListenBook);
               }

            }

            @Override
            public void onCancelled() {
               if (DebugLog.enabled) {
                  DebugLog.debug(TAG, "onLoginCancel");
               }
            }
         });
      }
   }

   /** Whether the screen stands upright now, the layout the player's portrait parts need. */
   public boolean isPortrait() {
      // A null context gives false rather than throwing.
      return context != null && context.getResources().getConfiguration().orientation
            == android.content.res.Configuration.ORIENTATION_PORTRAIT;
   }
}
