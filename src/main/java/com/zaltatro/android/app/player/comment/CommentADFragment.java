/*
 * Shows one ad inside a song's comment list, on top of the base comment list fragment. initAdapter
 * stops early if the subclass disables ads, config says to skip, or the user closed an ad within
 * the display interval. Otherwise it queries the ad service on an IO thread for the current song.
 * On the main thread it binds the first ad bean directly through bindAdEntity, or else loads the
 * first native-SDK slot through loadNativeAd, loadAdImage and bindNativeAdView. A broadcast
 * receiver removes the ad and sets adInvalidated when the user gains VIP, and every later async
 * callback checks that flag before binding.
 */
package com.zaltatro.android.app.player.comment;

import com.zaltatro.common.utils.StringUtils;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;

import c.s;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.zaltatro.android.ads.api.AdService;
import com.zaltatro.android.ads.api.comment.CommentAdList;
import com.zaltatro.android.ads.net.response.CommonAdResponse;
import com.zaltatro.android.ads.comment.ad.CommentStatistUtils;
import com.zaltatro.android.ads.comment.ad.view.CommentAdView;
import com.zaltatro.android.ads.statistics.AdUnionStatistics;
import com.zaltatro.android.ads.statistics.model.AdSysUnionEntity;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.NavigationMoreUtils;
import com.zaltatro.android.app.common.comment.entity.CommentAdEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentAdConverter;
import com.zaltatro.android.app.player.comment.adapter.holder.SongCommentAdProcessor;
import com.zaltatro.android.app.player.widget.AdCloseDialog;
import com.zaltatro.android.ksplugin.AdDisplayConfig;
import com.zaltatro.android.ksplugin.DisplayIntervalUtil;
import com.zaltatro.android.adjump.AdUnifiedJumper;
import com.zaltatro.android.netmusic.discovery.flow.banner.ad.AdProcessReleasable;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.MomentsPlayerView;
import com.zaltatro.android.netmusic.search.ad.entity.ItemInfo;
import com.zaltatro.android.netmusic.search.stat.report.ApmResultReporter;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.splash.util.SplashUtils;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.framework.lifecycle.event.FragmentLifecycleEvent;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.qq.e.comm.util.AdError;
import com.qq.e.tg.cfg.BrowserType;
import com.qq.e.tg.nativ.NativeADUnifiedListener;
import com.qq.e.tg.nativ.NativeUnifiedAD;
import com.qq.e.tg.nativ.NativeUnifiedADData;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public abstract class CommentADFragment extends CommentListBaseFragment {
    /**
     * Ad resources released in onDestroyView by releaseDisposables; null entries are skipped
     * there.
     */
    private ArrayList<AdProcessReleasable> disposables = new ArrayList<>(3);
    protected AdStateReceiver stateReceiver;
    /**
     * Stays -1 until bindAdEntity copies the bean's material type. -1 matches neither
     * AD_TYPE_IMG_TEXT nor AD_TYPE_VIDEO, and bindNativeAdView never sets it, so a native-SDK ad
     * counts as neither image-text nor video.
     */
    private int adType = -1;

    /**
     * Holds the fragment only through a WeakReference, so the registration kept in BroadcastHelper
     * does not pin a destroyed fragment; once the fragment is collected, broadcasts are ignored.
     */
    private static class AdStateReceiver extends BroadcastReceiver {

	public AdStateReceiver(CommentADFragment fragment) {
	    fragmentRef = new WeakReference<>(fragment);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	    CommentADFragment adFragment = fragmentRef.get();
	    if (adFragment == null) {
		return;
	    }
	    String action = intent.getAction();
	    // Login success and the three package, VIP and purchase actions are treated the same way:
	    // the ad is dropped only if the user now has VIP or trial, and otherwise the broadcast
	    // does nothing.
	    if ("com.zaltatro.android.user_login_success".equals(action)) {
		if (UserPrefs.hasVipOrTrial()) {
		    // The flag is set before removal so that an image load or ad query still in flight
		    // returns instead of putting the ad back.
		    adFragment.adInvalidated = true;
		    adFragment.adapter.removeAd();
		}
	    } else if ("com.zaltatro.android.action.music_package_state_change".equals(action) ||
		    "com.zaltatro.android.action.vip_state_change".equals(action)
		    || "com.zaltatro.android.action.buy_music_success".equals(action)) {
		if (UserPrefs.hasVipOrTrial()) {
		    adFragment.adInvalidated = true;
		    adFragment.adapter.removeAd();
		}

	    }

	}

	private WeakReference<CommentADFragment> fragmentRef;
    }

    /**
     * Offered every key-down first in onKeyDown; while it is null, keys go straight to the base
     * class.
     */
    private CommentAdView.KeyHandler adKeyHandler;

    /**
     * True only when a presenter exists and the bound bean was a video ad; every play, pause and
     * scroll forwarding below is gated on it.
     */
    private boolean hasVideoAdPresenter() {
	return adPresenter != null && isVideoAd();
    }

    /**
     * Converts a server ad bean to a CommentEntity, hands it to the adapter and installs the
     * action listener; a null bean leaves the list untouched. The bean's material type is recorded
     * first so the listener and video checks see the current ad.
     */
    protected void bindAdEntity(final CommentAdList.CommentAdBean bean) {
	if (bean == null) {
	    return;
	}
	adType = bean.getSourceMaterialType();

	adComment = CommentAdConverter.toCommentEntity(bean);

	adapter.setAdComment(adComment);
	adapter.refreshAd();
	// A click opens the ad's target through the current MediaActivity and reports the click to
	// both the comment statistics and the union statistics. A comment click opens the close menu.
	adapter.setReplyProvider(new SongCommentAdProcessor.AdActionListener() {

	    @Override
	    public void onExposed() {

	    }

	    @Override
	    public void onAdClick(View view) {
		AdUnifiedJumper.jumpFromCommentAd(MediaActivity.instance.get(), view, bean);
		CommentStatistUtils.reportClick(bean);
		AdUnionStatistics.reportAsync(new AdSysUnionEntity(bean.getId(), "click", "comment_flow"));
	    }

	    @Override
	    public void onCommentClick(View view) {
		createAdMenu(bean).show();
	    }

	    @Override
	    public void onHalfExposed() {
		// For this ad type, exposure is counted only for image-text ads, and only when the content
		// is shown (onHalfExposed) rather than in onExposed.
		if (isImageTextAd()) {
		    CommentStatistUtils.reportExpose(bean);
		}
	    }
	});

	// Lets pull-to-refresh movement reach the video presenter through pullScrollListener.
	refreshListView.setPullScrollListener(pullScrollListener);

	// The check runs 500 ms later, not now, so it sees whatever presenter and ad type exist at
	// that moment; without a video presenter nothing happens.
	refreshListView.postDelayed(new Runnable() {
	    @Override
	    public void run() {
		if (hasVideoAdPresenter()) {
		    adPresenter.resumePlay();
		}
	    }
	}, 500);
    }

    /**
     * Only the failure path uses this. It records startTime as the APM time point, then reports
     * the outcome with endTime. A null record becomes a null ItemInfo.
     */
    private void reportImageLoad(ApmDataEnum statParam, boolean success, ApmRecord record, long startTime, long endTime, int connectState, int errorCode) {
	ApmReporter2.getInstance().recordTimePoint(statParam, startTime);
	CommentStatistUtils.reportApm(statParam, success, record == null ? null : ItemInfo.fromRecord(record), endTime, connectState, errorCode, true);
    }

    /**
     * Native ads are bound only after their image has been fetched, so an ad with missing data, no
     * image URL or a failed download never appears. The bitmap itself is not used here; success
     * just triggers binding. The source is cached on disk when storage permission is held, and
     * only the transformed result otherwise.
     */
    private void loadAdImage(final CommentAdList.CommentGdtBean gdtBean, final NativeUnifiedADData nativeUnifiedADData) {
	if (nativeUnifiedADData == null) {
	    DebugLog.e("CommentADFragment", "nativeUnifiedADData null~!");
	    return;
	}
	String imgUrl = nativeUnifiedADData.getImgUrl();
	if (TextUtils.isEmpty(imgUrl)) {
	    DebugLog.e("CommentADFragment", "imgUrl null~!");
	    return;

	}
	final long startTime = System.currentTimeMillis();


	com.bumptech.glide.Glide.with(this).load(imgUrl).asBitmap().format(DecodeFormat.PREFER_ARGB_8888)
		.placeholder(R.drawable.c81).diskCacheStrategy(PermissionHandler.hasStoragePermission(getContext()) ?
		DiskCacheStrategy.SOURCE : DiskCacheStrategy.RESULT).into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {

	    @Override
	    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
		// The user may have gained VIP during the download; binding now would bring back an ad
		// that was already removed.
		if (adInvalidated) {
		    return;
		}
		bindNativeAdView(gdtBean, nativeUnifiedADData);
	    }

	    @Override
	    public void onLoadFailed(Exception e, Drawable drawable) {
		super.onLoadFailed(e, drawable);
		long endTime = System.currentTimeMillis();
		// On failure the exception is turned into an APM record and reported with connect state 2
		// and error code -1.
		ApmRecord record = NetworkUtils.toApmRecord(e);
		reportImageLoad(ApmDataEnum.APM_GET_COMMENT_PIC_OR_VIDEO, false, record, startTime, endTime, 2, -1);
	    }

	});
    }

    /**
     * Works like bindAdEntity but keeps the SDK data object so the close menu can send negative
     * feedback. Exposure is reported on full exposure and half exposure is ignored. A click is
     * only reported here, with no jump, and adType is left unchanged.
     */
    protected void bindNativeAdView(final CommentAdList.CommentGdtBean gdtBean, final NativeUnifiedADData nativeUnifiedADData) {
	if (gdtBean == null) {
	    return;
	}

	adComment = CommentAdConverter.fromNativeAd(gdtBean, nativeUnifiedADData);
	nativeAdData = nativeUnifiedADData;

	adapter.setAdComment(adComment);
	adapter.refreshAd();
	adapter.setReplyProvider(new SongCommentAdProcessor.AdActionListener() {

	    @Override
	    public void onExposed() {
		CommentStatistUtils.reportExpose(gdtBean);

	    }

	    @Override
	    public void onAdClick(View view) {
		CommentStatistUtils.reportClick(gdtBean);
        AdUnionStatistics.reportAsync(new AdSysUnionEntity(gdtBean.getId(), "click", "comment_flow"));
	    }

	    @Override
	    public void onCommentClick(View view) {
		createNativeAdMenu(gdtBean).show();
	    }

	    @Override
	    public void onHalfExposed() {

	    }
	});

	refreshListView.setPullScrollListener(pullScrollListener);

	refreshListView.postDelayed(new Runnable() {
	    @Override
	    public void run() {
		if (hasVideoAdPresenter()) {
		    adPresenter.resumePlay();
		}
	    }
	}, 500);
    }

    /**
     * Requests a single native ad. On success the first entry goes to loadAdImage and an empty or
     * null list is ignored. On failure the error code and message are logged and passed to
     * ExceptionReporter, and no ad is shown.
     */
    protected void loadNativeAd(final CommentAdList.CommentGdtBean gdtBean) {
	if (gdtBean == null) {
	    return;
	}

	NativeUnifiedAD manager = new NativeUnifiedAD(getContext(), "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", new NativeADUnifiedListener() {
	    @Override
	    public void onNoAD(AdError adError) {
		Log.d("CommentADFragment", "onNoAd error code: "
			+ adError.getErrorCode() + ", error msg: " + adError.getErrorMsg());
		ExceptionReporter.getInstance().report(11401496, "onNoAd error code: "
			+ adError.getErrorCode() + ", error msg: " + adError.getErrorMsg());
	    }

	    @Override
	    public void onADLoaded(List<NativeUnifiedADData> list) {
		if (list != null && list.size() > 0) {
		    NativeUnifiedADData nativeUnifiedADData = list.get(0);
		    // 加载一张图片
		    loadAdImage(gdtBean, nativeUnifiedADData);
		}

	    }
	});
	manager.loadData(1, SplashUtils.buildAdParams());
	manager.setBrowserType(BrowserType.Inner);
    }

    /**
     * Shows the close dialog before attaching its listener. The VIP option is hidden when the
     * bean's getTosvip() is 1; otherwise the dialog's default applies. Closing removes the ad and
     * stores the close time, which initAdapter checks through DisplayIntervalUtil to skip ads
     * until the interval passes.
     */
    private Dialog createAdMenu(final CommentAdList.CommentAdBean bean) {
	AdCloseDialog dialog = new AdCloseDialog(getContext()) {
	    @Override
	    public boolean shouldHideVip() {
		if (bean.getTosvip() == 1) {
		    return true;
		}
		return super.shouldHideVip();
	    }
	};
	dialog.show();
	dialog.setListener(new AdCloseDialog.AdCloseListener() {
	    @Override
	    public void onClose(AdCloseDialog dialog) {
		dialog.dismiss();
		adapter.removeAd();
		PreferenceManager2.getInstance().setCommentAdCloseTime(DisplayIntervalUtil.currentTime());
	    }

	    @Override
	    public void onOpenVip(AdCloseDialog dialog) {
		dialog.dismiss();
		NavigationMoreUtils.startVipPage(getContext(), -1, null,
			2020,
			"");
	    }
	});

	return dialog;
    }

    /**
     * Same close flow for native-SDK ads, except the VIP option is always hidden and closing also
     * sends negative feedback on the stored native data when there is any.
     */
    private Dialog createNativeAdMenu(final CommentAdList.CommentGdtBean gdtBean) {

	AdCloseDialog dialog = new AdCloseDialog(getContext()) {
	    @Override
	    public boolean shouldHideVip() {
		return true;
	    }
	};
	dialog.show();
	dialog.setListener(new AdCloseDialog.AdCloseListener() {
	    @Override
	    public void onClose(AdCloseDialog dialog) {
		dialog.dismiss();
		adapter.removeAd();
		if (nativeAdData != null) {
		    nativeAdData.negativeFeedback();
		}
		PreferenceManager2.getInstance().setCommentAdCloseTime(DisplayIntervalUtil.currentTime());
	    }

	    @Override
	    public void onOpenVip(AdCloseDialog dialog) {
		dialog.dismiss();
		NavigationMoreUtils.startVipPage(getContext(), -1, null,
			2020,
			"");
	    }
	});

	return dialog;
    }

    /**
     * Subclass switch; false makes initAdapter stop right after the base adapter setup, so no ad
     * is requested.
     */
    protected abstract boolean isAdEnabled();


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Registered here and unregistered in onDestroy, so the receiver lives for the whole fragment
	// lifetime, not just while the view exists.
	registerAdReceiver(this);
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	if (stateReceiver != null) {
	    BroadcastHelper.unregisterReceiver(stateReceiver);
	}
    }

    private void registerAdReceiver(CommentADFragment fragment) {
	IntentFilter filter = new IntentFilter();
	filter.addAction("com.zaltatro.android.user_login_success");
	filter.addAction("com.zaltatro.android.action.vip_state_change");
	filter.addAction("com.zaltatro.android.action.music_package_state_change");
	filter.addAction("com.zaltatro.android.action.buy_music_success");
	stateReceiver = new AdStateReceiver(fragment);
	BroadcastHelper.registerReceiver(stateReceiver, filter);
    }

    private boolean isImageTextAd() {
	return adType == CommentAdEntity.AD_TYPE_IMG_TEXT;
    }

    private boolean isVideoAd() {
	return adType == CommentAdEntity.AD_TYPE_VIDEO;
    }

    /**
     * The guards run in order: subclass switch, global skip config, then the close-time interval.
     * Any one of them suppresses the network request entirely.
     */
    @Override
    protected void initAdapter() {
	super.initAdapter();
	if (!isAdEnabled()) {
	    return;
	}
	if (AdDisplayConfig.shouldSkipAd()) {
	    return;
	}
	if (DisplayIntervalUtil.isWithinInterval(PreferenceManager2.getInstance().getCommentAdCloseTime())) {
	    return;

	}
	if (DebugLog.isDebug())
	    DebugLog.i("CommentADFragment", "Arguments:" + getArguments());

	/**
	 * 直接使用扩展的便捷rx接口
	 */
	enableRxLifeDelegate();

	// Always emits exactly one value, which may be null: adList stays null when the response fails
	// the check below or an IOException is thrown, and the subscriber below ignores null.
	Observable.create(new Observable.OnSubscribe<CommonAdResponse<CommentAdList>>() {
	    @Override
	    public void call(Subscriber<? super CommonAdResponse<CommentAdList>> subscriber) {
		ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_COMMENT_AD_QUERY_PROTOCOL, System.currentTimeMillis());
		CommonAdResponse<CommentAdList> adList = null;
		ApmRecord record = null;
		try {
		    String hashValue = null;
		    int specialId = -1;
		    long mixId = -1;
		    // Request parameters come from a CommentMediaJumpEntity in the arguments when present,
		    // with specialId 0. If that yields no hash, all three values come from the playing
		    // song instead. For example, an entity with hash "abc" and mix 42 requests ("abc", 0,
		    // 42), while no entity and no current song gives (current hash, -1, -1).
		    if (getArguments() != null && getArguments().getParcelable("cmt_media_data") instanceof
			    CommentMediaJumpEntity) {
			CommentMediaJumpEntity temp = getArguments().getParcelable("cmt_media_data");
			if (temp != null) {
			    hashValue = temp.getCommonHash();
			    mixId = temp.getMixId();
			    if (DebugLog.isDebug()) {
				DebugLog.i("CommentADFragment", "CmtMediaJumppingEntity:" + temp.toString());
			    }
			    specialId = 0;
			}
		    }
		    if (hashValue == null) {
			hashValue = PlaybackServiceUtil.getCurrentHashvalue();
			// The album id string goes through StringUtils.parseInt with fallback argument 0.
			specialId = PlaybackServiceUtil.getCurKGSong() == null ? -1 : StringUtils.parseInt(PlaybackServiceUtil.getCurKGSong().getAlbumId(), 0);
			mixId = PlaybackServiceUtil.getCurKGSong() == null ? -1 : PlaybackServiceUtil.getCurKGSong().getMixId();
		    }
		    if (DebugLog.isDebug()) {
			DebugLog.i("CommentADFragment", String.format(Locale.CHINA, "requestPara hash:%s ,albumId:%d,mixId:%d", hashValue, specialId, mixId));
		    }

		    final s<CommonAdResponse<CommentAdList>> response = (new AdService()).requestCommentAd(hashValue, specialId, mixId).a();

		    if (response.c() && response.d() != null) {
			adList = response.d();
		    }
		    record = NetworkUtils.toApmRecord(response);
		} catch (IOException e) {
		    e.printStackTrace();
		    record = NetworkUtils.toApmRecord(e);
		}
		// APM success requires a parsed list that also reports isSuccess, so an HTTP success with
		// a failed body counts as failure.
		ApmResultReporter.report(ApmDataEnum.APM_COMMENT_AD_QUERY_PROTOCOL, adList != null && adList.isSuccess(), record);
		subscriber.onNext(adList);
		subscriber.onCompleted();
	    }
	}).compose(bindUntilEvent(FragmentLifecycleEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommonAdResponse<CommentAdList>>() {
	    @Override
	    public void call(CommonAdResponse<CommentAdList> response) {
		if (response != null && response.isSuccess()) {
		    if (response.getData() == null) {
			return;
		    }
		    // Only the first entry of each list is used. A first-party bean takes precedence, and
		    // if it lacks a nickname, avatar or source material the method returns without trying
		    // the native slot.
		    CommentAdList.CommentAdBean adBean = response.getData().getAds().isEmpty()
			    ? null : response.getData().getAds().get(0);

		    CommentAdList.CommentGdtBean gdtBean = response.getData().getGdt().isEmpty() ? null : response.getData().getGdt().get(0);

		    if (adBean != null) {
			if (TextUtils.isEmpty(adBean.getAdvertiserNickname()) || TextUtils.isEmpty(adBean.getAdvertiserAvatar()) || TextUtils.isEmpty(adBean.getSourceMaterial())) {
			    DebugLog.d("CommentADFragment", "头像或昵称或背景图为空了");
			    return;
			}
			// Re-checked because a VIP broadcast may have arrived while the request was running.
			if (adInvalidated) {
			    return;
			}
			bindAdEntity(adBean);
		    } else if (gdtBean != null) {
			if (adInvalidated) {
			    return;
			}
			loadNativeAd(gdtBean);
		    }
		}
	    }
	}, new Action1<Throwable>() {
	    @Override
	    public void call(Throwable throwable) {
		throwable.printStackTrace();
	    }
	});
    }

    /**
     * The ad key handler may consume the event; anything it does not consume falls through to the
     * base fragment.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	if (adKeyHandler != null) {
	    boolean consumed = adKeyHandler.handleKeyDown(keyCode, event);
	    if (consumed) {
		return consumed;
	    }
	}
	return super.onKeyDown(keyCode, event);
    }

    private void releaseDisposables() {
	if (disposables != null && disposables.size() > 0) {
	    for (AdProcessReleasable disposable : disposables) {
		if (disposable != null) {
		    disposable.release();
		}
	    }
	}
    }

    @Override
    protected void onBackPressedHook() {
	super.onBackPressedHook();
    }


    @Override
    public boolean onLayerChange() {

	return false;
    }

    private CommentEntity adComment = null;
    /**
     * Forwards the pull state to the video presenter; without a video ad the pull is ignored.
     */
    private PullToRefreshBase.OnPullScrollListener pullScrollListener = new PullToRefreshBase.OnPullScrollListener() {
	@Override
	public void onPullScroll(int state, boolean abort) {
	    if (hasVideoAdPresenter()) {
		adPresenter.onScrollChanged(state);
	    }
	}
    };

    private MomentsPlayerView adPresenter;

    @Override
    protected void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	super.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	// Skipped while paused, so a hidden fragment does not drive playback through scroll events.
	if (hasVideoAdPresenter() && !paused) {
//      不需要指定滑动的绝对位置
	    adPresenter.onScrollChanged(0);
	}
    }

    @Override
    protected void onListScrollStateChanged(AbsListView view, int scrollState) {
	super.onListScrollStateChanged(view, scrollState);
    }


    private NativeUnifiedADData nativeAdData = null;
    /**
     * Once true it is never reset in this class; the receiver sets it, and the image-load and
     * query callbacks read it.
     */
    private boolean adInvalidated = false;

    @Override
    public void onResume() {
	super.onResume();
	// onResume and onPause act only when FragmentLauncher reports this fragment as current, while
	// onFragmentResume and onFragmentPause act unconditionally; both pairs keep paused in step
	// with playback.
	if (FragmentLauncher.getCurrentFragment() == this) {
	    paused = false;
	    if (hasVideoAdPresenter()) {
		adPresenter.resumePlay();
	    }
	}
    }

    /**
     * Gates scroll forwarding in onListScroll; it is set by the pause callbacks and cleared by the
     * resume callbacks.
     */
    private boolean paused = false;

    @Override
    public void onFragmentResume() {
	super.onFragmentResume();
	paused = false;
	if (hasVideoAdPresenter()) {
	    adPresenter.resumePlay();
	}
    }


    @Override
    public void onFragmentPause() {
	super.onFragmentPause();
	paused = true;
	if (hasVideoAdPresenter()) {
	    adPresenter.pausePlay();
	}
    }

    @Override
    public void onPause() {
	super.onPause();
	if (FragmentLauncher.getCurrentFragment() == this) {
	    paused = true;
	    if (hasVideoAdPresenter()) {
		adPresenter.pausePlay();

	    }
	}
    }


    @Override
    public void onDestroyView() {
	super.onDestroyView();
	// Runs after the base view teardown so ad resources are freed with the view while the receiver
	// stays registered until onDestroy.
	releaseDisposables();
    }
}
