/*
 * Keeps three home-screen widget layouts in step with the playback service and passes
 * floating-lyric and identify-ball calls on to DeskWidgetController. Each full redraw builds a
 * fresh RemoteViews from the service state: title, times, progress, button states and artwork. It
 * then pushes that view to every placed instance of one provider. A main-looper handler re-runs
 * the three redraws on a growing delay (message 6) and runs a progress-only tick (message 5) while
 * a song plays; message 7 starts or stops that tick. Artwork can load asynchronously through
 * Glide, which pushes the same views again later. The shared destroyed flag gates handler work and
 * those late pushes; showAppWidget sets it and setStartupState can clear it.
 */
package com.zaltatro.android.appwidget;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Priority;
import com.zaltatro.android.app.ActivityForegroundTracker;
import com.zaltatro.android.app.deskwidget.DeskWidgetController;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.kuqun.KuqunManager;
import com.zaltatro.android.kuqun.kuqunMembers.helper.KuqunMemberHelper;
import com.zaltatro.android.lyric.LyricRefreshHandle;
import com.zaltatro.android.lyric.utils.RomUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.player.base.PlayMode;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.SecretAccess;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.audioad.entity.SimpleAudioAdInfo;
import com.zaltatro.framework.audioad.manager.AdInfoManager;
import com.zaltatro.framework.audioad.util.AudioAdUtils;
import com.zaltatro.framework.avatar.helper.AvatarDirHelper;
import com.zaltatro.framework.avatar.resolver.AvatarIdResolver;
import com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade;
import com.zaltatro.framework.service.notification.MiniLyricReceiver;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.PrePlayHelper;
import com.zaltatro.framework.specialradio.util.RadioUiHelper;

import java.io.File;
import java.util.List;

/**
 * Receives MiniLyricReceiver callbacks. Widget redraws run directly on the calling thread.
 * Floating-lyric work is either forwarded straight to deskLyricController or posted to uiHandler
 * first.
 */
public class KugouWidgetController implements
		MiniLyricReceiver.MiniLyricListener {
	/**
	 * Owns the desk lyric and the float ball; every lyric and identify callback in this class ends
	 * in one of its methods.
	 */
	private DeskWidgetController deskLyricController;
	private KugouAppWidgetProvider1 provider1Widget;
	private KugouAppWidgetProvider2 provider2Widget;
	private KugouAppWidgetProvider4 provider4Widget;
	/**
	 * Re-fetched from the application context by isWidgetExist and pushWidgetUpdate before each
	 * use, so the value kept here only reflects the last such call.
	 */
	private AppWidgetManager appWidgetManager;
	private Context context;
	/**
	 * Carries message 6 (full redraw of all three widgets) and message 5 (per-second progress
	 * tick), both of which reschedule themselves from inside the redraw and tick methods.
	 */
	private Handler refreshHandler;
	/**
	 * Used both to ask which widgets are placed and as the target of every push, so a provider not
	 * registered under these exact names is treated as absent.
	 */
	public static ComponentName provider4Component;
	public static ComponentName provider2Component;
	public static ComponentName provider1Component;
	private boolean avatarChangePending;// 小部件找不到头像时发送一次更换头像广播
	/**
	 * One-shot flag for the provider4 path: when set and no local avatar file is found, the
	 * full-screen avatar broadcast is sent once and the flag is cleared.
	 */
	private boolean avatarFullScreenPending;
	/**
	 * A value of -1 means the tick updaters use the service position; any value of 0 or more
	 * replaces that position in updateTitle, updateArtist and updateAlbum.
	 */
	private long positionOverride = -1L;
	/**
	 * Delay in milliseconds for the next message 6. Zero restarts the sequence at 60 ms, and each
	 * schedule after that adds 1000. It is zeroed by toggleMiniLyric and set directly by
	 * resetPosition.
	 */
	private long refreshDelay;
	/**
	 * While true, the handler ignores every message and the asynchronous image callbacks stop
	 * pushing; showAppWidget sets it and setStartupState assigns it.
	 */
	private boolean destroyed;
	/**
	 * True only when setLyricVisible was last called with show=true while a display was off;
	 * isOtherAppForeground then reports false, which blocks the desk lyric and the float ball.
	 */
	private boolean screenOff;
	/**
	 * Fetched lazily and only on API levels below 20, where isScreenOff cannot query the displays.
	 */
	private PowerManager powerManager;
	static {
		// The component names are fixed to the com.zaltatro.android.remix package, so they only match
		// providers registered under that package name.
		provider4Component = new ComponentName("com.zaltatro.android.remix",
				"com.zaltatro.android.appwidget.KugouAppWidgetProvider4");
		provider2Component = new ComponentName("com.zaltatro.android.remix",
				"com.zaltatro.android.appwidget.KugouAppWidgetProvider2");
		provider1Component = new ComponentName("com.zaltatro.android.remix",
				"com.zaltatro.android.appwidget.KugouAppWidgetProvider1");
	}
	/**
	 * Main-thread handler for the deskLyricController calls that are posted rather than run on the
	 * caller's thread.
	 */
	private Handler uiHandler;

	/**
	 * Made by the playback service with its desk lyric (MiniLyricReceiver), in the process where
	 * the service plays. Message 6 redraws every placed widget, 5 moves their progress once a
	 * second while a song plays, and 7 starts or stops that tick with the play state.
	 */
	public KugouWidgetController(Context context) {
		this.context = context;
		this.provider1Widget = KugouAppWidgetProvider1.getInstance();
		this.provider2Widget = KugouAppWidgetProvider2.getInstance();
		this.provider4Widget = KugouAppWidgetProvider4.getInstance();
		this.deskLyricController = new DeskWidgetController(context);
		this.uiHandler = new Handler(Looper.getMainLooper());
		// Bound to the main looper, so both redraw chains run on the main thread whatever thread
		// built this object or sent the message.
		this.refreshHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Checked first so that messages queued before showAppWidget or
				// setStartupState(true) do nothing once destroyed is set.
				if (destroyed) {
					return;
				}
				// Each of these three redraws returns early when its widget is not placed or the
				// service is not initialized, and only a redraw that finishes schedules message 6
				// again. The chain therefore keeps running while at least one widget is placed and
				// playback is initialized.
				if (msg.what == 6) {
					updateLyricSize();
					updateProgress();
					updateLyricText();
				} else if (msg.what == 5) {
					// Each tick updater reschedules message 5 for the next whole second. When
					// playback is paused nothing runs here and nothing is rescheduled, so the tick
					// chain stops until message 7 restarts it.
					if (PlaybackServiceUtil.isPlaying()) {
						updateTitle();
						updateArtist();
						updateAlbum();
					}
				} else if (msg.what == 7) {
					// Removing the pending tick first leaves at most one tick chain. Only an obj
					// equal to Boolean.TRUE restarts it at once; FALSE, null or any other value
					// leaves it stopped.
					removeMessages(5);
					if (Boolean.TRUE.equals(msg.obj)) {
						sendEmptyMessage(5);
					}
				}
			}
		};
	}

	/**
	 * Returns the mode that the repeat icon shows. It gives REPEAT_ALL when the service is not
	 * initialized or a Kuqun is active, and RANDOM for radio; only after those checks is the
	 * service's numeric mode consulted.
	 */
	private PlayMode getPlayMode() {
		if (!PlaybackServiceUtil.isInitialized())
			return PlayMode.REPEAT_ALL;
		if (PlaybackServiceUtil.isKuqunPlaying()
				|| KuqunManager.getInstance().isInKuqun())
			return PlayMode.REPEAT_ALL;
		if (PlaybackServiceUtil.isRadioPlaying()) {
			return PlayMode.RANDOM;
		}
		// Maps the service's numeric mode: 3 gives RANDOM, 2 gives REPEAT_SINGLE, and 1 or any
		// other value, including 0 or negatives, falls back to REPEAT_ALL.
		int mode = PlaybackServiceUtil.getPlayModeValue();
		if (mode == 3)
			return PlayMode.RANDOM;
		if (mode == 2)
			return PlayMode.REPEAT_SINGLE;
		if (mode == 1) {
			return PlayMode.REPEAT_ALL;
		}
		return PlayMode.REPEAT_ALL;
	}

	@Override
	public void setLyricVisible(boolean show) {
		// Records whether the lyric is being shown with the screen off; a call with show=false
		// always clears the flag, whatever the display state.
		if (show && isScreenOff())
			screenOff = true;
		else
			screenOff = false;
	}

	@Override
	public void hideFloatBall() {
		// These identify and float-ball callbacks are forwarded on the caller's thread with no
		// foreground or preference check, unlike the posted calls further down.
		deskLyricController.hideFloatBall();
	}

	@Override
	public void startIdentify() {
		deskLyricController.startFloatBallAnimation();
	}

	@Override
	public void stopIdentify() {
		deskLyricController.stopFloatBallAnimation();
	}

	@Override
	public void updateIdentifyTime(int timeline) {
		deskLyricController.updateFloatBallState(timeline);
	}

	@Override
	public void showIdentifyResult(KGSong bestResult, long[] timeLine,
			long localTimeline, boolean autoCorrectError, double similarity,
			String title, String url) {
		deskLyricController.updateFloatBallTrack(bestResult, timeLine,
				localTimeline, autoCorrectError, similarity, title, url);
	}

	@Override
	public void hideFloatMainView() {
		deskLyricController.onFloatBallPaused();
	}



	/**
	 * Asks the widget manager for the ids placed for one provider. A null manager, an exception or
	 * an empty id array all count as not placed, so callers skip building views.
	 */
	boolean isWidgetExist(ComponentName componentName) {
		int[] aWidgetIds = null;
		// the widget manager of the running application, as the launcher knows its widgets
		this.appWidgetManager = AppWidgetManager.getInstance(KGCommonApplication.getContext());
		if (this.appWidgetManager != null) {
			try {
				aWidgetIds = this.appWidgetManager
						.getAppWidgetIds(componentName);
			} catch (Exception e) {
				aWidgetIds = null;
			}
		}
		if ((aWidgetIds != null) && (aWidgetIds.length != 0)) {
			return true;
		}
		if (DebugLog.isDebug) {
			DebugLog.info("appwidget", "isWidgetExist 0");
		}
		return false;
	}

	/**
	 * Resets each placed widget to a freshly populated layout with the not-playing button image,
	 * without reading any playback state; showAppWidget uses it after stopping the handler.
	 */
	public void refreshAllWidgets() {
		if (isWidgetExist(provider4Component)) {
			RemoteViews views = new KGWidgetRemoteViews(this.context
					.getPackageName(), R.layout.di);
			// bcq is the same drawable the redraws use for the paused state, so every widget shows
			// the play button after this reset.
			views.setImageViewResource(R.id.ep, R.drawable.bcq);
			provider4Widget.populateViews(context, views);
			pushWidgetUpdate(provider4Component, views);
		}
		if (this.isWidgetExist(provider2Component)) {
			RemoteViews views = new KGWidgetRemoteViews(this.context
					.getPackageName(), R.layout.dh);
			views.setImageViewResource(R.id.dz, R.drawable.bcq);
			provider2Widget.populateViews(context, views);
			pushWidgetUpdate(provider2Component, views);
		}
		if (isWidgetExist(provider1Component)) {
			RemoteViews views = new KGWidgetRemoteViews(this.context
					.getPackageName(), R.layout.dg);
			views.setImageViewResource(R.id.dj, R.drawable.bcq);
			provider1Widget.populateViews(context, views);
			pushWidgetUpdate(provider1Component, views);
		}
	}

	/**
	 * Full redraw of the provider4 layout (R.layout.di). It sets title, both time texts, progress,
	 * play, lyric and repeat buttons, the ad mark and the artwork, then pushes the result and
	 * schedules the next message 6.
	 */
	@Override
	public void updateLyricSize() {
		if (!isWidgetExist(provider4Component)) {
			return;
		}
		RemoteViews views = new KGWidgetRemoteViews(this.context
				.getPackageName(), R.layout.di);

		// Before the service is initialized, only the provider's own population is pushed. No
		// message 6 is scheduled from this path.
		if ((!PlaybackServiceUtil.isInitialized())) {
			provider4Widget.populateViews(this.context, views);
			pushWidgetUpdate(provider4Component, views);
			return;
		}
		// Both values are truncated to whole seconds for the progress bar; for example 215,900 ms
		// gives a maximum of 215, and a position of 61,999 ms gives 61.
		int totalSeconds = (int) (PlaybackServiceUtil.getDuration() / 1000L);
		int secondsElapsed = (int) (PlaybackServiceUtil.getCurrentPosition() / 1000L);
		String titleName = "";
		// Title order: while a Kuqun plays, the service's Kuqun name, falling back to the
		// manager's name if empty; otherwise the manager's name when in a Kuqun, else the track's
		// display name.
		if (PlaybackServiceUtil.isKuqunPlaying()) {
			titleName = PlaybackServiceUtil.getKuqunName();
			if (TextUtils.isEmpty(titleName))
				titleName = KuqunManager.getInstance()
						.getKuqunName();
		} else {
			if (KuqunManager.getInstance().isInKuqun()) {
				titleName = KuqunManager.getInstance().getKuqunName();
			} else {
				titleName = PlaybackServiceUtil.getDisplayName();
			}
		}

		String duration = DataChecks.formatTime(this.context, PlaybackServiceUtil
				.getDuration() / 1000L);
		String current = DataChecks.formatTime(this.context, PlaybackServiceUtil
				.getCurrentPosition() / 1000L);
		boolean isPlaying = PlaybackServiceUtil.isPlaying();
		boolean isPlayChannelMusic = PlaybackServiceUtil.isPlayChannelMusic();
		PlayMode playModeEnum = getPlayMode();

		Resources res = context.getResources();
		if (DebugLog.isDebug) {
			DebugLog.info("updateWidget4", titleName + "");
		}
		// An empty or null title counts as nothing loaded: placeholder text, the default time
		// string for both times, the default artwork and a 0 of 100 progress bar.
		if (TextUtils.isEmpty(titleName)) {
			views.setTextViewText(R.id.el, res.getText(R.string.bqd));
			views.setTextViewText(R.id.ev, res
					.getText(com.zaltatro.common.R.string.default_time));
			views.setTextViewText(R.id.ed, res
					.getText(com.zaltatro.common.R.string.default_time));
			views.setImageViewResource(R.id.eg, R.drawable.c5a);
			views.setProgressBar(R.id.es, 100, 0, false);
		} else {
			views.setViewVisibility(R.id.el, View.VISIBLE);
			views.setTextViewText(R.id.el, titleName);
			views.setTextViewText(R.id.ev, duration);
			views.setTextViewText(R.id.ed, current);
			views.setProgressBar(R.id.es, totalSeconds, secondsElapsed, false);
		}

		// The play button shows bcp while playing. When paused it shows bcr only if a Kuqun plays
		// and its member live status is set; otherwise it shows bcq.
		if (isPlaying) {
			views.setImageViewResource(R.id.ep, R.drawable.bcp);
		} else {
			if (PlaybackServiceUtil.isKuqunPlaying()
					&& PlaybackServiceUtil.getKuqunMemberNewLiveStatus()) {
				views.setImageViewResource(R.id.ep, R.drawable.bcr);
			} else {
				views.setImageViewResource(R.id.ep, R.drawable.bcq);
			}
		}
		// 以服务状态为准改变icon
		boolean isRadio = PlaybackServiceUtil.isRadioPlaying();
		boolean isAudioAD = PlaybackServiceUtil.isPlayingAudioAd();
		boolean isPrePlay = PrePlayHelper.isPrePlaying();
		// Picks one of four lyric-button images from two inputs: whether the desktop lyric
		// preference is on and whether an audio ad is playing.
		if (AudioEffectPreferences.getInstance().isDesktopLyric()) {
			if (isAudioAD) {
				views.setImageViewResource(R.id.ej, R.drawable.bck);
			} else {
				views.setImageViewResource(R.id.ej, R.drawable.bcj);
			}
		} else {
			if (isAudioAD) {
				views.setImageViewResource(R.id.ej, R.drawable.bcm);
			} else {
				views.setImageViewResource(R.id.ej, R.drawable.bcl);
			}
		}

		// The repeat and mode buttons are hidden for channel music and for any Kuqun state;
		// otherwise they are shown and given the icon for the current mode.
		if ((isPlayChannelMusic) || PlaybackServiceUtil.isKuqunPlaying()
				|| KuqunManager.getInstance().isInKuqun()) {
			views.setViewVisibility(R.id.en, View.GONE);
			views.setViewVisibility(R.id.eo, View.GONE);
		} else {
			views.setViewVisibility(R.id.en, View.VISIBLE);
			views.setViewVisibility(R.id.eo, View.VISIBLE);
			setRepeatModeIcon(views, playModeEnum, R.id.en, isAudioAD
					|| isPrePlay);
		}

		// setButtonEnabled inverts its flag: passing true disables the view. The two lyric buttons
		// are therefore disabled during an audio ad and enabled otherwise.
		if (isAudioAD) {
			setButtonEnabled(views, true, R.id.ej);
			setButtonEnabled(views, true, R.id.ek);
		} else {
			setButtonEnabled(views, false, R.id.ek);
			setButtonEnabled(views, false, R.id.ej);
		}

		// 播放模式
		if (isRadio || isAudioAD || isPrePlay) {
			setButtonEnabled(views, true, R.id.eo);
			setButtonEnabled(views, true, R.id.en);
		} else {
			setButtonEnabled(views, false, R.id.eo);
			setButtonEnabled(views, false, R.id.en);
		}

		// Previous and next are disabled while a Kuqun is playing or joined, or while a locked
		// audio ad plays.
		if (PlaybackServiceUtil.isKuqunPlaying()
				|| KuqunManager.getInstance().isInKuqun()
				|| (isAudioAD && PlaybackServiceUtil.isAudioAdLocked())) {
			setButtonEnabled(views, true, R.id.em);
			setButtonEnabled(views, true, R.id.er);
		} else {
			setButtonEnabled(views, false, R.id.em);
			setButtonEnabled(views, false, R.id.er);
		}

		// Radio overrides that. Outside the restricted environment er is disabled. When no ad
		// plays, em, and er in the restricted environment, end up enabled only when
		// isForbiddenPlayback returns true, because the value passed is its negation.
		if (isRadio) {
			if (!RadioUiHelper.isRestrictedEnv()) {
				setButtonEnabled(views, true, R.id.er);
			}
			if (!isAudioAD) {
				boolean isRadioForAll = RadioUiHelper.isForbiddenPlayback();
				if (RadioUiHelper.isRestrictedEnv()) {
					setButtonEnabled(views, !isRadioForAll, R.id.er);
				}
				setButtonEnabled(views, !isRadioForAll, R.id.em);
			}
		}
		if (provider4Widget == null) {
			provider4Widget = KugouAppWidgetProvider4.getInstance();
		}
		// Called before the artwork is chosen, so the image actions added below are applied after
		// the provider's own actions and take effect for any view both set.
		provider4Widget.populateViews(context, views);
		String url = AvatarIpcFacade.getAvatarSource();

		String imgUrl = null;
		// During an ad, the wide ad image is used, falling back to the cached lock-screen icon. If
		// neither file exists, the icon's remote address goes to imgUrl and url is cleared, so the
		// remote load below is chosen.
		if (isAudioAD) {
			SimpleAudioAdInfo simpleAudioAdInfo = AudioAdUtils.getCurrentAudioAdInfo();
			if (simpleAudioAdInfo != null && simpleAudioAdInfo.isShowAdMark()) {
				views.setViewVisibility(R.id.f0m, View.VISIBLE);
			} else {
				views.setViewVisibility(R.id.f0m, View.GONE);
			}
			url = AdInfoManager.getInstance().getWideImagePath();
			if (simpleAudioAdInfo != null && TextUtils.isEmpty(url))
				url = AudioAdUtils
						.getCacheImagePath(simpleAudioAdInfo.getLockScreenIcon());
			// 找到缓存文件直接显示
			if (!FileUtils2.isFileExist(url)) {
				if (simpleAudioAdInfo != null) {
					imgUrl = simpleAudioAdInfo.getLockScreenIcon();
				}
				// Clearing url keeps the local-file branch from trying to decode a path that is
				// already known to be missing.
				url = "";
			}
		} else {
			views.setViewVisibility(R.id.f0m, View.GONE);
		}
		if (DebugLog.isDebug) {
			DebugLog.debug("widget_dev8", "url_1: " + url);
		}
		// Artwork priority: the remote ad icon, then the Kuqun image, then a local file. The local
		// file is the avatar source or, when that is empty, the first file in the singer directory
		// for the resolved avatar id.
		if (!TextUtils.isEmpty(imgUrl)) {
			loadAudioAdImage(views, imgUrl, false, R.id.eg,
					R.drawable.c5a);
		} else {
			if ((PlaybackServiceUtil.isKuqunPlaying())
					|| KuqunManager.getInstance().isInKuqun()) {
				loadKuqunImage(views, R.id.eg, R.drawable.c5a);
			} else {
				// Only the first entry the directory listing returns is used; an empty or
				// unreadable directory leaves url empty, so the default image is shown.
				if (TextUtils.isEmpty(url)) {
					int avatarId = AvatarIdResolver.resolveAvatarId(
							PlaybackServiceUtil.getHashvalue(),
							PlaybackServiceUtil.getAudioId(), titleName,
							PlaybackServiceUtil.getMixId());
					File dir = new File(AvatarDirHelper.getAuthorDir(
							StoragePaths.fsSingerResDir, avatarId));
					File[] cacheFiles = FileUtils2.listFiles(dir);
					if (cacheFiles != null && cacheFiles.length > 0) {
						url = cacheFiles[0].getAbsolutePath();
					}
				}
				if (DebugLog.isDebug) {
					DebugLog.debug("widget_dev8", "url_2: " + url);
				}
				// The file is decoded sampled to the cached screen size, and a decode that fails
				// or returns a recycled bitmap falls back to the default drawable.
				if (FileUtils2.isFileExist(url)) {
					int[] screenWidth = PlayerUtils
							.getCachedScreenSize(this.context);
					Bitmap activeBit = null;
					activeBit = PlayerUtils.decodeSampledBitmapFromFile(url,
							screenWidth, false);
					if (activeBit != null && !activeBit.isRecycled()) {
						int minSize = Math.min(activeBit.getWidth(),
								activeBit.getHeight());
						// Keeps the full width and cuts the height to the shorter side. A
						// 1080x1920 image becomes its top 1080x1080 square, while a 1920x1080
						// image keeps its full size because its height is already the minimum.
						Bitmap bitmap1 = Bitmap.createBitmap(activeBit, 0, 0,
								activeBit.getWidth(), minSize);
						views.setImageViewBitmap(R.id.eg, bitmap1);
					} else {
						views.setImageViewResource(R.id.eg, R.drawable.c5a);
					}
				} else {
					views.setImageViewResource(R.id.eg, R.drawable.c5a);
					// When no file is found, the full-screen avatar broadcast goes out at most
					// once per time the flag is set, and only when BroadcastHelper allows sending.
					if ((avatarFullScreenPending) && (BroadcastHelper.canSend())) {
						BroadcastHelper
								.sendBroadcast(new Intent(
										"com.zaltatro.android.music.musicservicecommand.change_avatar_full_screen"));
						avatarFullScreenPending = false;
					}
				}
			}
		}
		// The views are pushed now with any default image. An asynchronous Glide load started
		// above pushes the same object again once its bitmap arrives.
		pushWidgetUpdate(provider4Component, views);
		scheduleProgressRefresh();
	}

	/**
	 * Full redraw of the provider2 layout (R.layout.dh): title, duration and elapsed time,
	 * progress, artwork and buttons, followed by a push and a message 6 reschedule.
	 */
	@Override
	public void updateProgress() {

		if (!isWidgetExist(provider2Component)) {
			return;
		}
		RemoteViews views = new KGWidgetRemoteViews(context.getPackageName(),
				R.layout.dh);
		if ((!PlaybackServiceUtil.isInitialized())) {
			provider2Widget.populateViews(context, views);
			pushWidgetUpdate(provider2Component, views);
			return;
		}
		int totalSeconds = (int) (PlaybackServiceUtil.getDuration() / 1000L);
		int secondsElapsed = (int) (PlaybackServiceUtil.getCurrentPosition() / 1000L);
		String titleName = "";
		String albumName = "";
		if (PlaybackServiceUtil.isKuqunPlaying()) {
			titleName = PlaybackServiceUtil.getKuqunName();
			if (TextUtils.isEmpty(titleName))
				titleName = KuqunManager.getInstance()
						.getKuqunName();
		} else {
			if (KuqunManager.getInstance().isInKuqun()) {
				titleName = KuqunManager.getInstance().getKuqunName();
			} else {
				titleName = PlaybackServiceUtil.getDisplayName();
			}
		}
		// The artist name is read only to exclude the local avatar file when it contains the fixed
		// text tested below. A null return from the service would fail at that contains call.
		albumName = PlaybackServiceUtil.getArtistName();
		int avatarId = AvatarIdResolver.resolveAvatarId(PlaybackServiceUtil
				.getHashvalue(), PlaybackServiceUtil.getAudioId(), titleName,
				PlaybackServiceUtil.getMixId());
		String duration = DataChecks.formatTime(this.context, PlaybackServiceUtil
				.getDuration() / 1000L);
		String current = DataChecks.formatTime(this.context, PlaybackServiceUtil
				.getCurrentPosition() / 1000L);
		boolean isPlaying = PlaybackServiceUtil.isPlaying();
		boolean isPlayChannelMusic = PlaybackServiceUtil.isPlayChannelMusic();
		PlayMode playModeEnum = getPlayMode();

		Resources res = context.getResources();
		String noAlbumArtPath = AvatarIpcFacade.getAvatarSource();
		String adPic = null;
		boolean isAudioAD = PlaybackServiceUtil.isPlayingAudioAd();
		// 以服务状态为准改变icon
		boolean isRadio = PlaybackServiceUtil.isRadioPlaying();
		boolean isPrePlay = PrePlayHelper.isPrePlaying();
		boolean showFlag = false;
		// During an ad, the ad image path is used, falling back to the cached notification icon.
		// The ad-mark flag and the remote icon address are taken only when no cached file exists.
		if (isAudioAD) {
			SimpleAudioAdInfo simpleAudioAdInfo = AudioAdUtils.getCurrentAudioAdInfo();

			noAlbumArtPath = AdInfoManager.getInstance().getImagePath();
			if (simpleAudioAdInfo != null && TextUtils.isEmpty(noAlbumArtPath))
				noAlbumArtPath = AudioAdUtils
						.getCacheImagePath(simpleAudioAdInfo.getNotificationIcon());
			// 找到缓存文件直接显示
			if (!FileUtils2.isFileExist(noAlbumArtPath)) {
				if (simpleAudioAdInfo != null) {
					showFlag = simpleAudioAdInfo.isShowAdMark();
					adPic = simpleAudioAdInfo.getNotificationIcon();
				}
				noAlbumArtPath = "";
			}
		}
		if (DebugLog.isDebug)
			DebugLog.info("widget_log", "titleName:" + titleName + " current:"
					+ current + " albumartPath: " + noAlbumArtPath);
		// An empty title shows the placeholder text, the default times, the shared default
		// background image and a 0 of 100 progress bar.
		if (TextUtils.isEmpty(titleName)) {
			views
					.setTextViewText(R.id.dv, res.getText(R.string.bqd));
			views.setTextViewText(R.id.ec, res
					.getText(com.zaltatro.common.R.string.default_time));
			views.setTextViewText(R.id.dr, res
					.getText(com.zaltatro.common.R.string.default_time));
			views.setImageViewResource(R.id.dq,
					com.zaltatro.common.R.drawable.remix_share_default_bg);
			views.setProgressBar(R.id.ea, 100, 0, false);
		} else {
			views.setViewVisibility(R.id.dv, View.VISIBLE);
			views.setTextViewText(R.id.dv, titleName);
			views.setTextViewText(R.id.ec, duration);
			views.setTextViewText(R.id.dr, current);
			views.setProgressBar(R.id.ea, totalSeconds, secondsElapsed, false);
		}
		if (!TextUtils.isEmpty(adPic)) {
			loadAudioAdImage(views, adPic, showFlag, R.id.dq,
					com.zaltatro.common.R.drawable.remix_share_default_bg);
		} else {
			if ((PlaybackServiceUtil.isKuqunPlaying())
					|| KuqunManager.getInstance().isInKuqun()) {
				loadKuqunImage(views, R.id.dq,
						com.zaltatro.common.R.drawable.remix_share_default_bg);
			} else {
				// With no avatar source, the avatar id picks a cache path. That file is used only
				// if it exists as a regular file and the artist name lacks the fixed text.
				if (TextUtils.isEmpty(noAlbumArtPath)) {
					String savePath = AvatarDirHelper.getAvatarPath(avatarId);
					if (DebugLog.isDebug) {
						DebugLog.debug("widget_log", "savePath: " + savePath);
					}
					File noAlbumcacheFile = new LocalFile(savePath);
					if ((noAlbumcacheFile.exists() && noAlbumcacheFile.isFile())
							&& (!albumName.contains("未知歌手"))) {

						Bitmap activeBit = null;
						int screenWidth = DisplayUtils.getScreenWidth(context);
						activeBit = BitmapUtil.decodeFile(savePath, screenWidth,
								screenWidth);
						if (activeBit != null && !activeBit.isRecycled()) {
							views.setImageViewBitmap(R.id.dq, activeBit);
						} else {
							// 否则显示默认图
							views.setImageViewResource(R.id.dq,
									com.zaltatro.common.R.drawable.remix_share_default_bg);
						}
					} else {
						views.setImageViewResource(R.id.dq,
								com.zaltatro.common.R.drawable.remix_share_default_bg);
						// When no usable file is found, the change-avatar broadcast goes out once
						// per time avatarChangePending is set, and only when BroadcastHelper
						// allows sending.
						if ((avatarChangePending) && (BroadcastHelper.canSend())) {
							BroadcastHelper
									.sendBroadcast(new Intent(
											"com.zaltatro.android.music.musicservicecommand.change_avatar"));
							avatarChangePending = false;
						}
					}
				} else {
					// The avatar source is decoded with the screen width as both bounds. A failed
					// or recycled decode shows the default background instead.
					Bitmap activeBit = null;
					int screenWidth = DisplayUtils.getScreenWidth(context);
					activeBit = BitmapUtil.decodeFile(noAlbumArtPath, screenWidth,
							screenWidth);
					if (activeBit != null && !activeBit.isRecycled()) {
						views.setImageViewBitmap(R.id.dq, activeBit);
					} else {
						// 否则显示默认图
						views.setImageViewResource(R.id.dq,
								com.zaltatro.common.R.drawable.remix_share_default_bg);
					}
				}
			}
		}
		// The image set on the next line is overwritten by the branch below it, so the final icon
		// follows the same Kuqun live-status rule as the other layouts.
		if (isPlaying) {
			views.setImageViewResource(R.id.dz, R.drawable.bcp);
		} else {
			views.setImageViewResource(R.id.dz, R.drawable.bcq);
			if (PlaybackServiceUtil.isKuqunPlaying()
					&& PlaybackServiceUtil.getKuqunMemberNewLiveStatus()) {
				views.setImageViewResource(R.id.dz, R.drawable.bcr);
			} else {
				views.setImageViewResource(R.id.dz, R.drawable.bcq);
			}
		}
		if (AudioEffectPreferences.getInstance().isDesktopLyric()) {
			if (isAudioAD) {
				views.setImageViewResource(R.id.dt, R.drawable.bck);
			} else {
				views.setImageViewResource(R.id.dt, R.drawable.bcj);
			}
		} else {
			if (isAudioAD) {
				views.setImageViewResource(R.id.dt, R.drawable.bcm);
			} else {
				views.setImageViewResource(R.id.dt, R.drawable.bcl);
			}
		}

		// Channel music and any Kuqun state hide both repeat and mode buttons, as in the provider4
		// redraw.
		if ((isPlayChannelMusic) || PlaybackServiceUtil.isKuqunPlaying()
				|| KuqunManager.getInstance().isInKuqun()) {
			views.setViewVisibility(R.id.dx, View.GONE);
			views.setViewVisibility(R.id.dy, View.GONE);
		} else {
			views.setViewVisibility(R.id.dx, View.VISIBLE);
			views.setViewVisibility(R.id.dy, View.VISIBLE);
			setRepeatModeIcon(views, playModeEnum, R.id.dx, isAudioAD
					|| isPrePlay);
		}

		if (isAudioAD) {
			setButtonEnabled(views, true, R.id.dt);
			setButtonEnabled(views, true, R.id.du);
		} else {
			setButtonEnabled(views, false, R.id.du);
			setButtonEnabled(views, false, R.id.dt);
		}

		// 播放模式
		if (isRadio || isAudioAD || isPrePlay) {
			setButtonEnabled(views, true, R.id.dy);
			setButtonEnabled(views, true, R.id.dx);
		} else {
			setButtonEnabled(views, false, R.id.dy);
			setButtonEnabled(views, false, R.id.dx);
		}

		// Same enabled rules as provider4, on this layout's ids: previous and next are disabled
		// for a Kuqun or a locked ad, and radio can override that below.
		if (PlaybackServiceUtil.isKuqunPlaying()
				|| (isAudioAD && PlaybackServiceUtil.isAudioAdLocked())
				|| KuqunManager.getInstance().isInKuqun()) {
			setButtonEnabled(views, true, R.id.dw);
			setButtonEnabled(views, true, R.id.e_);
		} else {
			setButtonEnabled(views, false, R.id.dw);
			setButtonEnabled(views, false, R.id.e_);
		}

		if (isRadio) {
			if (!RadioUiHelper.isRestrictedEnv()) {
				setButtonEnabled(views, true, R.id.e_);
			}
			if (!isAudioAD) {
				boolean isRadioForAll = RadioUiHelper.isForbiddenPlayback();
				if (RadioUiHelper.isRestrictedEnv()) {
					setButtonEnabled(views, !isRadioForAll, R.id.e_);
				}
				setButtonEnabled(views, !isRadioForAll, R.id.dw);
			}
		}
		if (provider2Widget == null) {
			provider2Widget = KugouAppWidgetProvider2.getInstance();
		}
		provider2Widget.populateViews(context, views);
		// The push comes before the next message 6 is scheduled, so a failed push is only logged
		// and does not stop the refresh chain.
		pushWidgetUpdate(provider2Component, views);
		scheduleProgressRefresh();
	}

	/**
	 * Full redraw of the provider1 layout (R.layout.dg), which has a title, a progress bar,
	 * artwork and buttons but no time texts.
	 */
	@Override
	public void updateLyricText() {

		if (!isWidgetExist(provider1Component)) {
			return;
		}
		RemoteViews views = new KGWidgetRemoteViews(context.getPackageName(),
				R.layout.dg);

		if ((!PlaybackServiceUtil.isInitialized())) {
			provider1Widget.populateViews(context, views);
			pushWidgetUpdate(provider1Component, views);
			return;
		}
		int totalSeconds = (int) (PlaybackServiceUtil.getDuration() / 1000L);
		int secondsElapsed = (int) (PlaybackServiceUtil.getCurrentPosition() / 1000L);
		String titleName = "";
		String albumName = "";
		if (PlaybackServiceUtil.isKuqunPlaying()) {
			titleName = PlaybackServiceUtil.getKuqunName();
			if (TextUtils.isEmpty(titleName))
				titleName = KuqunManager.getInstance()
						.getKuqunName();
		} else {
			if (KuqunManager.getInstance().isInKuqun()) {
				titleName = KuqunManager.getInstance().getKuqunName();
			} else {
				titleName = PlaybackServiceUtil.getDisplayName();
			}
		}
		albumName = PlaybackServiceUtil.getArtistName();
		int calcedImg = AvatarIdResolver
				.resolveAvatarId(PlaybackServiceUtil.getHashvalue(),
						PlaybackServiceUtil.getAudioId(), titleName,
						PlaybackServiceUtil.getMixId());
		boolean isPlaying = PlaybackServiceUtil.isPlaying();
		String noAlbumArtPath = AvatarIpcFacade.getAvatarSource();
		Resources res = context.getResources();
		boolean isAudioAD = PlaybackServiceUtil.isPlayingAudioAd();
		boolean showFlag = false;
		String adPic = null;
		if (isAudioAD) {
			SimpleAudioAdInfo simpleAudioAdInfo = AudioAdUtils.getCurrentAudioAdInfo();
			noAlbumArtPath = AdInfoManager.getInstance().getImagePath();
			if (simpleAudioAdInfo != null && TextUtils.isEmpty(noAlbumArtPath))
				noAlbumArtPath = AudioAdUtils
						.getCacheImagePath(simpleAudioAdInfo.getNotificationIcon());
			// 找到缓存文件直接显示
			if (!FileUtils2.isFileExist(noAlbumArtPath)) {
				if (simpleAudioAdInfo != null) {
					showFlag = simpleAudioAdInfo.isShowAdMark();
					adPic = simpleAudioAdInfo.getNotificationIcon();
				}
				noAlbumArtPath = "";
			}
		}
		// An empty title shows the placeholder text, the default background in the artwork view
		// and a 0 of 100 progress bar.
		if (TextUtils.isEmpty(titleName)) {
			views
					.setTextViewText(R.id.dn, res.getText(R.string.bqd));
			views.setImageViewResource(R.id.dg,
					com.zaltatro.common.R.drawable.remix_share_default_bg);
			views.setProgressBar(R.id.dm, 100, 0, false);
		} else {
			views.setViewVisibility(R.id.dn, View.VISIBLE);
			views.setTextViewText(R.id.dn, titleName);
			views.setProgressBar(R.id.dm, totalSeconds, secondsElapsed, false);
		}
		// Previous and next are disabled for a Kuqun or a locked audio ad; the radio block below
		// may enable them again depending on isForbiddenPlayback.
		if (PlaybackServiceUtil.isKuqunPlaying()
				|| KuqunManager.getInstance().isInKuqun()
				|| (isAudioAD && PlaybackServiceUtil.isAudioAdLocked())) {
			setButtonEnabled(views, true, R.id.di);
			setButtonEnabled(views, true, R.id.dl);
		} else {
			setButtonEnabled(views, false, R.id.di);
			setButtonEnabled(views, false, R.id.dl);
		}
		if (PlaybackServiceUtil.isRadioPlaying()) {
			if (!RadioUiHelper.isRestrictedEnv()) {
				setButtonEnabled(views, true, R.id.dl);
			}
			if (!isAudioAD) {
				boolean isRadioForAll = RadioUiHelper.isForbiddenPlayback();
				if (RadioUiHelper.isRestrictedEnv()) {
					setButtonEnabled(views, !isRadioForAll, R.id.dl);
				}
				setButtonEnabled(views, !isRadioForAll, R.id.di);
			}
		}
		// Artwork follows the provider2 order: the remote ad icon, then the Kuqun image, then the
		// avatar source or cache file, then the default.
		if (!TextUtils.isEmpty(adPic)) {
			loadAudioAdImage(views, adPic, showFlag, R.id.dg,
					com.zaltatro.common.R.drawable.remix_share_default_bg);
		} else {
			if ((PlaybackServiceUtil.isKuqunPlaying())
					|| KuqunManager.getInstance().isInKuqun()) {
				loadKuqunImage(views, R.id.dg,
						com.zaltatro.common.R.drawable.remix_share_default_bg);
			} else {
				if (TextUtils.isEmpty(noAlbumArtPath)) {
					String savePath = AvatarDirHelper.getAvatarPath(calcedImg);

					File noAlbumcacheFile = new LocalFile(savePath);
					if ((noAlbumcacheFile.exists() && noAlbumcacheFile.isFile())
							&& (!albumName.contains("未知歌手"))) {
						Bitmap activeBit = null;
						int screenWidth = DisplayUtils.getScreenWidth(context);
						activeBit = BitmapUtil.decodeFile(savePath, screenWidth,
								screenWidth);
						if (activeBit != null && !activeBit.isRecycled()) {
							views.setImageViewBitmap(R.id.dg, activeBit);
						} else {
							// 否则显示默认图
							views.setImageViewResource(R.id.dg,
									com.zaltatro.common.R.drawable.remix_share_default_bg);
						}
					} else {
						views.setImageViewResource(R.id.dg,
								com.zaltatro.common.R.drawable.remix_share_default_bg);
						if ((avatarChangePending) && (BroadcastHelper.canSend())) {
							BroadcastHelper
									.sendBroadcast(new Intent(
											"com.zaltatro.android.music.musicservicecommand.change_avatar"));
							avatarChangePending = false;
						}
					}
				} else {
					Bitmap activeBit = null;
					int screenWidth = DisplayUtils.getScreenWidth(context);
					activeBit = BitmapUtil.decodeFile(noAlbumArtPath, screenWidth,
							screenWidth);
					if (activeBit != null && !activeBit.isRecycled()) {
						views.setImageViewBitmap(R.id.dg, activeBit);
					} else {
						// 否则显示默认图
						views.setImageViewResource(R.id.dg,
								com.zaltatro.common.R.drawable.remix_share_default_bg);
					}
				}
			}
		}
		// Play button state uses the same three drawables and the same Kuqun live-status rule as
		// the other two layouts.
		if (isPlaying) {
			views.setImageViewResource(R.id.dj, R.drawable.bcp);
		} else {
			if (PlaybackServiceUtil.isKuqunPlaying()
					&& PlaybackServiceUtil.getKuqunMemberNewLiveStatus()) {
				views.setImageViewResource(R.id.dj, R.drawable.bcr);
			} else {
				views.setImageViewResource(R.id.dj, R.drawable.bcq);
			}
		}

		if (provider1Widget == null) {
			provider1Widget = KugouAppWidgetProvider1.getInstance();
		}
		provider1Widget.populateViews(context, views);
		pushWidgetUpdate(provider1Component, views);
		scheduleProgressRefresh();
	}

	/**
	 * Keeps a single pending message 6 and lengthens its delay each time. After toggleMiniLyric
	 * zeroes the delay with all three widgets placed, its three redraws schedule 60, 1060 and 2060
	 * ms; the redraw that message triggers then moves it to 3060, 4060 and 5060.
	 */
	private void scheduleProgressRefresh() {
		refreshHandler.removeMessages(6);
		if (refreshDelay == 0L)
			refreshDelay = 60L;
		else {
			this.refreshDelay = (this.refreshDelay+1000);// 每次刷新进度延迟一秒钟
		}
		refreshHandler.sendEmptyMessageDelayed(6, refreshDelay);
	}

	/**
	 * Per-second tick for provider4. It pushes only the elapsed-time text and the progress bar,
	 * then schedules the next message 5.
	 */
	@Override
	public void updateTitle() {
		if (!isWidgetExist(provider4Component)) {
			return;
		}

		if (!PlaybackServiceUtil.isInitialized()) {
			return;
		}
		long position = PlaybackServiceUtil.getCurrentPosition();
		long duration = PlaybackServiceUtil.getDuration();

		RemoteViews views = new KGWidgetRemoteViews(this.context
				.getPackageName(), R.layout.di);

		if (this.positionOverride >= 0L) {
			position = this.positionOverride;
		}
		// Aims the next tick at the next whole second; for example a position of 12,345 ms leaves
		// 345 ms past the second, so the tick comes 655 ms later.
		long nextUpdate = 1000L - position % 1000L;
		if ((position >= 0L) && (duration > 0L)) {
			// The text rounds to the nearest second while the bar truncates. At 12,600 ms the text
			// shows 13 seconds and the bar stands at 12.
			views.setTextViewText(R.id.ed, DataChecks.formatTime(this.context,
					Math.round(position / 1000.0D)));

			views.setProgressBar(R.id.es, (int) duration / 1000,
					(int) position / 1000, false);
		} else {
			views.setTextViewText(R.id.ed, this.context
					.getString(com.zaltatro.common.R.string.default_time));
			views.setProgressBar(R.id.es, 100, 0, false);
		}

		pushWidgetUpdate(provider4Component, views);
		scheduleProgressTick(nextUpdate);
	}

	/**
	 * Per-second tick for provider2: the same position, rounding and scheduling rules as
	 * updateTitle, applied to this layout's elapsed text and progress bar.
	 */
	@Override
	public void updateArtist() {
		if (!isWidgetExist(provider2Component)) {
			return;
		}

		if (!PlaybackServiceUtil.isInitialized()) {
			return;
		}
		long position = PlaybackServiceUtil.getCurrentPosition();
		long duration = PlaybackServiceUtil.getDuration();

		RemoteViews views = new KGWidgetRemoteViews(this.context
				.getPackageName(), R.layout.dh);

		if (this.positionOverride >= 0L) {
			position = this.positionOverride;
		}
		long nextUpdate = 1000L - position % 1000L;
		if ((position >= 0L) && (duration > 0L)) {
			views.setTextViewText(R.id.dr, DataChecks.formatTime(this.context,
					Math.round(position / 1000.0D)));

			views.setProgressBar(R.id.ea, (int) duration / 1000,
					(int) position / 1000, false);
		} else {
			views.setTextViewText(R.id.dr, this.context
					.getString(com.zaltatro.common.R.string.default_time));
			views.setProgressBar(R.id.ea, 100, 0, false);
		}

		pushWidgetUpdate(provider2Component, views);
		scheduleProgressTick(nextUpdate);
	}

	/**
	 * Per-second tick for provider1, which has no time text, so only the progress bar is set
	 * before the push and the reschedule.
	 */
	@Override
	public void updateAlbum() {

		if (!isWidgetExist(provider1Component)) {
			return;
		}

		if (!PlaybackServiceUtil.isInitialized()) {
			return;
		}
		long position = PlaybackServiceUtil.getCurrentPosition();
		long duration = PlaybackServiceUtil.getDuration();

		RemoteViews views = new KGWidgetRemoteViews(this.context
				.getPackageName(), R.layout.dg);

		if (this.positionOverride >= 0L) {
			position = this.positionOverride;
		}
		long nextUpdate = 1000L - position % 1000L;
		if ((position >= 0L) && (duration > 0L)) {
			views.setProgressBar(R.id.dm, (int) duration / 1000,
					(int) position / 1000, false);
		} else {
			views.setProgressBar(R.id.dm, 100, 0, false);
		}

		pushWidgetUpdate(provider1Component, views);
		scheduleProgressTick(nextUpdate);
	}

	@Override
	public void showLyricLoadFail() {
		// Shows the float ball on the main thread, but only when another app is in front and the
		// identify ball or the isKey185Enabled preference is on.
		if (canShowMusicIdentifyView() && null != uiHandler) {
			this.uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (DebugLog.isDebug)
						DebugLog.debug("app-desklyric",
								"KGWidgetOperation canShowMusicIdentifyView and show it ");
					deskLyricController.showFloatBall();
				}
			});
		}
		return;
	}

	@Override
	public void showLockedLyric() {
		// Hides the float ball on the main thread with no foreground check.
		if (null != uiHandler) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					deskLyricController.hideFloatBall();
					if (DebugLog.isDebug)
						DebugLog.debug("app-desklyric",
								"KGWidgetOperation hideMusicIdentifyView() execute");
				}
			});
		}
	}

	@Override
	public void updateTimeline() {
		// Starts the lyric refresh and shows the desk lyric if playing. This happens only when
		// another app is in front and the desktop lyric preference is on, and both steps run on
		// the main thread.
		if (canShowDeskLyric() && null != uiHandler) {
			this.uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (DebugLog.isDebug)
						DebugLog.debug("app-desklyric",
								"KGWidgetOperation canShowDeskLyric and show it ");
					LyricRefreshHandle.getInstance().start();
					deskLyricController.showDeskLyricIfPlaying();

				}
			});
		}
		return;
	}

	@Override
	public void hideMiniLyric2() {
		if (DebugLog.isDebug)
			DebugLog.debug("app-desklyric",
					"KGWidgetOperation hideMiniLyric() is running");
		// Hides the desk lyric, then redraws the provider4 and provider2 layouts on the main
		// thread. The destroyed check is made when the runnable runs, so a showAppWidget call in
		// between skips the redraws.
		if (null != uiHandler) {
			this.uiHandler.post(new Runnable() {
				@Override
				public void run() {
					deskLyricController.hideDeskLyric();
					if (!destroyed) {
						updateLyricSize();
						updateProgress();
					}
					if (DebugLog.isDebug)
						DebugLog.debug("app-desklyric",
								"KGWidgetOperation hideMiniLyric() execute");
				}
			});
		}
	}

	@Override
	public void onPlaybackEnded() {
		// Forwards straight to deskLyricController on the caller's thread, with no foreground or
		// preference check.
		deskLyricController.showDeskLyric();
	}

	private boolean isDeskLyricShowing() {
		return deskLyricController.isDeskLyricShowing();
	}

	@Override
	public void toggleMiniLyric() {
		if (DebugLog.isDebug)
			DebugLog.debug("minilyric", "setMiniLyricBtn=================");
		// Flips the desktop lyric preference. Turning it off hides the lyric at once; turning it
		// on first checks the special-ROM float permission.
		if (AudioEffectPreferences.getInstance().isDesktopLyric()) {
			AudioEffectPreferences.getInstance()
					.setDesktopLyric(false);
			deskLyricController.hideDeskLyric();
		} else {
			// On a special ROM without float-window permission, or with that permission limited,
			// the preference stays off. A toast is shown and a broadcast asks for the permission
			// instead.
			if (RomUtils.isSpecialRom()
					&& (!KGPermission.hasFloatWindowPermission(context) || RomUtils
							.isFloatPermissionLimited())) {
				ToastUtils.show(context, "请先打开乐听，开启悬浮框权限");
				BroadcastHelper
						.sendBroadcast(new Intent(
								"com_zaltatro_android_open_desktop_lyric_permission"));
			} else {
				AudioEffectPreferences.getInstance()
						.setDesktopLyric(true);
				deskLyricController.showDeskLyricIfPlaying();

				BroadcastHelper
						.sendBroadcast(new Intent("com.zaltatro.android.music.minilyricchanged"));
			}
		}
		// Zeroing the delay restarts the message 6 sequence at 60 ms, so the three redraws that
		// follow pick up the new lyric button state promptly.
		refreshDelay = 0L;
		updateLyricSize();
		updateLyricText();
		updateProgress();
	}

	@Override
	public void resetPosition(int offset) {
		// The offset becomes the current delay as is. The next scheduleProgressRefresh adds 1000
		// to it unless it is zero; for example an offset of 500 gives 1500.
		this.refreshDelay = offset;
	}

	@Override
	public void showAppWidget() {
		// Order matters here. Setting destroyed first makes the posted hide skip its redraws, and
		// clearing every handler message stops both chains. The widgets are then reset to a paused
		// look before the lyric refresh is released.
		destroyed = true;
		if (isDeskLyricShowing()) {
			hideMiniLyric2();
		}
		this.refreshHandler.removeCallbacksAndMessages(null);
		refreshAllWidgets();
		LyricRefreshHandle.getInstance().release();

	}

	@Override
	public void setStartupState(boolean open) {
		// Assigns destroyed directly, so passing false lets the handler and the image callbacks
		// work again after showAppWidget.
		destroyed = open;
	}

	@Override
	public void postStateChanged(boolean state) {
		// The state is autoboxed to a Boolean, which the handler's Boolean.TRUE.equals check
		// relies on to restart the tick.
		Message message = Message.obtain();
		message.what = 7;
		message.obj = state;
		refreshHandler.sendMessage(message);
	}

	@Override
	public void toggleLyricButton() {
		deskLyricController.releaseDeskLyric();

	}

	@Override
	public void resetMetaData() {
		deskLyricController.unlockDeskLyric();
	}

	@Override
	public void onLyricLoadFailed() {
		deskLyricController.lockDeskLyric();
	}

	@Override
	public void onLockFromNotification() {
		deskLyricController.resetDeskLyric();
	}

	@Override
	public void onPlayStateChanged() {
		// 正在播放且可显示桌面歌词时刷新桌面歌词
		if (PlaybackServiceUtil.isPlaying() && canShowDeskLyric()) {
			if (null != uiHandler) {
				this.uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (DebugLog.isDebug)
							DebugLog.debug("app-desklyric",
									"KGWidgetOperation updateDeskLyricVisibility and show it ");
						deskLyricController.refreshDeskWidget();
					}
				});
			}
		}
	}

	/**
	 * Replaces the views of every placed instance of the given provider. Failures are only logged
	 * in debug builds, so callers carry on.
	 */
	private void pushWidgetUpdate(ComponentName name, RemoteViews views) {
		appWidgetManager = AppWidgetManager.getInstance(KGCommonApplication.getContext());
		if (appWidgetManager != null) {
			try {
				appWidgetManager.updateAppWidget(name, views);
			} catch (Exception e) {
				if (DebugLog.isDebug)
					DebugLog.error("exception: " + e.getMessage());
			}
		}
	}

	/**
	 * The flag is inverted: true calls setEnabled(false) on the view and false calls
	 * setEnabled(true).
	 */
	private void setButtonEnabled(RemoteViews views, boolean disabled, int id) {
		views.setBoolean(id, "setEnabled", !disabled);
	}

	/**
	 * Each mode has two icons; the second is used when the caller passes true or radio is playing.
	 * Any mode other than these three leaves the view's image unchanged.
	 */
	private void setRepeatModeIcon(RemoteViews views, PlayMode playModeEnum,
			int id, boolean isJs) {
		if (playModeEnum == PlayMode.RANDOM) {
			if (isJs || PlaybackServiceUtil.isRadioPlaying())
				views.setImageViewResource(id, R.drawable.bcv);
			else
				views.setImageViewResource(id, R.drawable.bcu);
		} else if (playModeEnum == PlayMode.REPEAT_SINGLE) {
			if (isJs || PlaybackServiceUtil.isRadioPlaying())
				views.setImageViewResource(id, R.drawable.bcx);
			else
				views.setImageViewResource(id, R.drawable.bcw);
		} else if (playModeEnum == PlayMode.REPEAT_ALL) {
			if (isJs || PlaybackServiceUtil.isRadioPlaying())
				views.setImageViewResource(id, R.drawable.bct);
			else
				views.setImageViewResource(id, R.drawable.bcs);
		}
	}

	/**
	 * Loads a remote ad image through Glide with an ad-mark transformation. The result is applied
	 * to the given views object and pushed to the provider that owns the view id.
	 */
	private void loadAudioAdImage(final RemoteViews views, final String imgUrl,
			final boolean flag, final int viewID, final int defRes) {
		if (DebugLog.isDebug) {
			DebugLog.debug("imgUrl", "setAudioAdImg img url :" + imgUrl);
		}
		if (TextUtils.isEmpty(imgUrl)) {
			views.setImageViewResource(viewID, defRes);
		} else {
			com.bumptech.glide.Glide.with(KGCommonApplication.getContext())
					.load(imgUrl).asBitmap()
					.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{
							new com.bumptech.glide.load.resource.bitmap.BitmapTransformation(KGCommonApplication.getContext()) {
						@Override
						public String getId() {
							// Glide uses this id when caching transformed results, so including
							// the flag keeps the marked and unmarked versions of one image apart.
							return "audio_ad_setAudioAdImg_" + flag;
						}

						@Override
						protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool,
								Bitmap toTransform, int outWidth, int outHeight) {
							// If adding the mark returns null, the untransformed bitmap is kept
							// rather than dropping the image.
							Bitmap bitmap = AudioAdUtils.addAdFlag(toTransform, flag);
							return bitmap == null ? toTransform : bitmap;
						}
					}}).priority(Priority.IMMEDIATE)
					.into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap bitmap,
								com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
							// The bitmap is pushed only while not destroyed; otherwise it only
							// changes the views object, which nothing pushes afterwards.
							if (bitmap != null && !bitmap.isRecycled()
									&& views != null) {
								views.setImageViewBitmap(viewID, bitmap);
								if (!destroyed)
									pushWidgetUpdate(componentForView(viewID), views);
							}
						}

						@Override
						public void onLoadFailed(Exception e,
								Drawable errorDrawable) {
							views.setImageViewResource(viewID, defRes);
						}
					});
		}
	}

	/**
	 * Looks up the Kuqun image address and loads it asynchronously, showing the default drawable
	 * when no address is found.
	 */
	private void loadKuqunImage(final RemoteViews views, final int viewID,
			final int defRes) {
		String imgUrl = null;
		if ((PlaybackServiceUtil.isKuqunPlaying())
				|| KuqunMemberHelper.isKuqunActive()) {
			imgUrl = PlaybackServiceUtil.getKuqunUrl();
		}
		// The service address, used while a Kuqun plays or is active, takes precedence; the
		// manager's address is tried only when that is empty and the user is in a Kuqun.
		if (TextUtils.isEmpty(imgUrl)
				&& KuqunManager.getInstance().isInKuqun()) {
			imgUrl = KuqunManager.getInstance().getKuqunUrl();
		}
		if (DebugLog.isDebug)
			DebugLog.debug("imgUrl", "img url :" + imgUrl);
		if (TextUtils.isEmpty(imgUrl)) {
			views.setImageViewResource(viewID, defRes);
		} else {
			com.bumptech.glide.Glide.with(context).load(imgUrl).asBitmap()
					.into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap bitmap,
								com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
							if (bitmap != null && !bitmap.isRecycled() && views != null) {
								views.setImageViewBitmap(viewID, bitmap);
								if (!destroyed)
									pushWidgetUpdate(componentForView(viewID), views);
							}
						}

						@Override
						public void onLoadFailed(Exception e,
								Drawable errorDrawable) {
							views.setImageViewResource(viewID, defRes);
						}
					});
		}

	}

	/**
	 * Keeps at most one pending message 5 by dropping any queued tick before scheduling the new
	 * one.
	 */
	private void scheduleProgressTick(long delay) {
		refreshHandler.removeMessages(5);
		refreshHandler.sendEmptyMessageDelayed(5, delay);
	}

	/**
	 * Maps an artwork view id back to its provider: eg belongs to provider4, dq to provider2, and
	 * any other id, including dg, to provider1.
	 */
	private ComponentName componentForView(int viewID) {
		if (viewID == R.id.eg)
			return provider4Component;
		if (viewID == R.id.dq)
			return provider2Component;
		return provider1Component;
	}

	/**
	 * On API 20 and above, reports off if any display, not just the default one, is in STATE_OFF;
	 * older devices fall back to PowerManager.isScreenOn.
	 */
	private boolean isScreenOff() {
		if (Build.VERSION.SDK_INT >= 20) {
			DisplayManager dm = (DisplayManager) context
					.getSystemService(Context.DISPLAY_SERVICE);
			Display[] displays = dm.getDisplays();
			for (Display display : displays) {
				if (display.getState() == Display.STATE_OFF) {
					return true;
				}
			}
			return false;
		} else {
			if (powerManager == null) {
				powerManager = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
			}
			return !powerManager.isScreenOn();
		}
	}

	/**
	 * Decides whether a different app is in front: false when the screen-off flag is set, our app
	 * is on top, or the top activity is one of two system chooser activities; true otherwise.
	 */
	private boolean isOtherAppForeground() {

		ActivityManager.RunningTaskInfo topAppTask = null;
		List<ActivityManager.RunningTaskInfo> tasks = SecretAccess
				.getRunningTasks(1);
		if (tasks != null && tasks.size() > 0) {
			topAppTask = tasks.get(0);
		}
		if (screenOff || isOwnAppTop(topAppTask))
			return false;
		String chooserActivity = null;
		if (tasks != null && tasks.size() > 0) {
			chooserActivity = tasks.get(0).topActivity.getClassName();
		}
		// A share chooser over our app counts as our app still being in front, so the desk lyric
		// and float ball stay hidden.
		if ("com.android.internal.app.ChooserActivity".equals(chooserActivity)) {
			return false;
		} else if ("com.huawei.android.internal.app.HwChooserActivity"
				.equals(chooserActivity)) {
			return false;
		}
		return true;
	}

	/**
	 * Both conditions are needed; the foreground check comes first and reads the running-task
	 * list.
	 */
	private boolean canShowDeskLyric() {
		return isOtherAppForeground()
				&& AudioEffectPreferences.getInstance().isDesktopLyric();
	}

	/**
	 * Requires another app in front plus either the identify-ball preference or the
	 * isKey185Enabled user preference.
	 */
	private boolean canShowMusicIdentifyView() {
		return isOtherAppForeground()
				&& (AudioEffectPreferences.getInstance()
						.isIdentifyBallOpen() || UserPrefs
							.isKey185Enabled());
	}

	/**
	 * Below API 14, compares the top task's package with ours. Above that, it uses
	 * DisplayUtils.isForeground or the activity tracker while a tracker instance exists, and
	 * otherwise compares the top task's package.
	 */
	private boolean isOwnAppTop(ActivityManager.RunningTaskInfo topAppTask) {
		boolean isOwn;
		if (Build.VERSION.SDK_INT < 14) {
			if (topAppTask == null)
				return false;
			isOwn = context.getPackageName().equals(
					topAppTask.topActivity.getPackageName());
		} else {
			// Either foreground signal is enough to treat our app as on top.
			if (ActivityForegroundTracker.getInstance() != null) {
				if (DebugLog.isDebug) {
					DebugLog.debug("app-desklyric",
							"KGWidgetOperation CommonEnvManager.isForeground():"
									+ com.zaltatro.common.utils.DisplayUtils
											.isForeground(context)
									+ "Foreground.get().isForeground() = "
									+ ActivityForegroundTracker.getInstance().isInForeground());
				}
				isOwn = com.zaltatro.common.utils.DisplayUtils.isForeground(context)
						|| ActivityForegroundTracker.getInstance().isInForeground();
			} else {
				// with no task known (none of ours runs), the app is not on top
				isOwn = topAppTask != null && context.getPackageName().equals(
						topAppTask.topActivity.getPackageName());
			}

		}
		return isOwn;
	}

}
