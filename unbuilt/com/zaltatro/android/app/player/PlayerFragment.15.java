package com.zaltatro.android.app.player;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.View;
import com.zaltatro.android.app.deeplink.DeepLinkManager;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.domain.func.data.TopAlphaEvent;
import com.zaltatro.android.app.player.domain.func.view.CtrlFuncView;
import com.zaltatro.android.app.player.domain.func.view.PlayerTopMvView;
import com.zaltatro.android.app.player.domain.menu.BlurMaskMenu;
import com.zaltatro.android.app.player.domain.menu.MenuHolder;
import com.zaltatro.android.app.player.domain.menu.PlayerMenuPanel;
import com.zaltatro.android.app.player.domain.menu.PlayerMenuPanel2;
import com.zaltatro.android.app.player.domain.menu.font.FontMenuHolder;
import com.zaltatro.android.app.player.entity.AuthorFollowEntity;
import com.zaltatro.android.app.player.event.PlayerColorEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.event.PlayerPageStateEvent;
import com.zaltatro.android.app.player.font.FontDownloader;
import com.zaltatro.android.app.player.feature.font.FontListFragmentNewNew;
import com.zaltatro.android.app.player.longaudio.LongAudioUtils;
import com.zaltatro.android.app.player.musicpage.PlayerMusicTabLayout;
import com.zaltatro.android.app.player.musicpage.PlayerSwipeTabViewPagerLayout;
import com.zaltatro.android.app.player.musicpage.event.BackgroundRefreshEvent;
import com.zaltatro.android.app.player.musicpkg.ListenPromptBarDelegate;
import com.zaltatro.android.app.player.shortvideo.report.ContributeBtnManager;
import com.zaltatro.android.app.player.sv.BackgroundConfig;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.view.PlayerImageLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.lyric.LyricRefreshHandle;
import com.zaltatro.android.netmusic.mv.entity.MvInfoEntity;
import com.zaltatro.android.netmusic.mv.protocol.MvInfoProtocol;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.base.PageStateListener;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.event.PlayerVisibleEvent;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.dto.sing.song.songs.CoverBarConfig;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.netmusic.radio.RadioSongLoader;
import com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade;
import com.zaltatro.framework.service.ipc.core.IpcHelper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.source.SourcePathTracer;
import com.zaltatro.ktv.android.common.helper.KtvAppJumpHelper;
import com.zaltatro.ktv.android.download.helper.KtvDownloadHelper;
import com.zaltatro.ktv.android.protocol.base.ProtocolError;
import com.zaltatro.ktv.android.protocol.cover.CoverBarConfigProtocol;
import com.zaltatro.ktv.android.song.helper.SongInfoCallback;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;
import com.zaltatro.ktv.stat.EventTracker;
import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

import java.io.File;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Player page fragment. It reacts to font download and font list callbacks, radio song loading,
 * page state changes and player events posted on EventBus.
 */
@FragmentId(id = 135191141)
@FragmentConfig(lifeStyle = 0)
public class PlayerFragment extends KGLazyFragment implements
		FontDownloader.FontDownloadView,
		FontListFragmentNewNew.FontListView, PlayerViewProvider, PlayerPageHost,
		ListenPromptBarDelegate.PageResumeListener, PageStateListener,
		RadioSongLoader.RadioSongLoadListener {

	/**
	 * Set true in onPlayerShown and false in onPlayerHidden. startKtvRecord reads it to drop KTV
	 * launches that finish while the page is hidden. It is static, so every instance shares it.
	 */
	public static boolean debugEnabled;
	private PlayerRefHandler refHandler;
	private AudioInstructionHandler audioIdInstructor;
	private LongSparseArray<String> lyricTextCache;
	private PlayerContract playerPresenter;
	private View anchorView;
	private KtvDownloadHelper ktvDownloadHelper;
	private volatile List<AuthorFollowEntity> authorFollowList;
	private Subscription mvSubscription;
	public CtrlFuncView ctrlFuncView;
	public PlayerImageLayout playerImageLayout;
	private PlayerSwipeTabViewPagerLayout swipeTabLayout;
	public boolean isPageActive = false;
	private boolean isPendingRefresh = false;
	private int themeColor = 0;
	private int baseColor = -1;
	private int lastTabIndex = -1;
	private String currentPath = null;
	private boolean isViewCreated = false;
	private boolean blurPending = false;
	private boolean isBlurBackground = false;
	private boolean isFirstShow = true;
	private Bitmap backgroundBitmap = null;
	private boolean allowBackgroundTrace = true;
	private boolean isFirstLoad2 = false;
	private String extraSource = "";
	private boolean isFavorite = false;
	private int retryCount = 0;
	private String currentSourcePath = null;
	private boolean hasReportedShow = false;

	/**
	 * Forwards the music tab's page position to the lyric view delegate.
	 */
	private class LyricTabListener implements
			PlayerMusicTabLayout.OnPagePositionListener {
		@Override
		public void onPositionChanged(int i) {
			PlayerFragment.this.getMusicTabLayout()
					.getLyricViewDelegate()
					.setPagePosition(i);
		}
	}

	/**
	 * Builds one page-view statistics event. source stays empty for a null fragment or any other
	 * fragment type. DelegateFragment is checked first.
	 */
	private void reportEasyTrace(
			AbsFrameworkFragment absFrameworkFragment) {
		String source = "";

		if (absFrameworkFragment != null
				&& (absFrameworkFragment instanceof DelegateFragment)) {
			source = "播放页";
		} else if (absFrameworkFragment != null
				&& (absFrameworkFragment instanceof MainFragmentContainer)) {
			source = "/主页";
		}

		// 样式
		String style = PlayerSettings.getStyleName();

		String lv = "串串视频";
		lv += PlayerSettings.isLongAudioEnabled() ? "开" : "关";

		// 有声读物
		String audios = "有声读物";
		audios += LongAudioUtils.isLongAudioActive() ? "开" : "关";

		// 页面
		String ivar1 = "";
		// The page label is set only for tab indexes 0 to 2. Any other index, or a missing tab
		// layout, leaves it empty.
		if (getSwipeTabLayout() != null) {
			int currentIndex = getSwipeTabLayout().getCurrentIndex();
			ivar1 = "";
			if (currentIndex == 0) {
				ivar1 = (getFuncDelegate().isShowingSong() ? "歌曲" : "关联推荐");
			} else if (currentIndex == 1) {
				ivar1 = ContributeBtnManager.isPlayerReady()
						&& !LongAudioUtils.isLongAudioPlaying() ? "竖屏MV"
						: "卡片推荐";
			} else if (currentIndex == 2) {
				ivar1 = "卡片推荐";
			}
		}

		String scidAlbumid = String
				.valueOf(PlaybackServiceUtil.getCurrentMixId());

		String hashValue = PlaybackServiceUtil.getHashvalue();
		StatisticsReporter.report(
				new StatisticsEvent(getApplicationContext(), EasyTraceEvent.PLAYER_PAGE_VIEW)
						.setSource(source)
						.setSvar1(style)
						.setSvar2(lv)
						.setAbsSvar3(audios)
						.setScidAlbumid(scidAlbumid)
						.setIvar1(ivar1)
						.setSh(hashValue));
	}


	/**
	 * The pending message 51 is removed so nothing queued fires while the page is hidden.
	 * debugEnabled is cleared here, so a KTV config response that arrives later only hides the
	 * progress dialog.
	 */
	private void onPlayerHidden() {
		PlayerUtils.setPageVisible(getView(), false);
		playerPresenter.getRoomDelegate().clearRoomInfo();
		if (DebugLog.isDebug) {
			DebugLog.print("jdoe log " + "去除隐藏房间信息");
		}
		getRefHandler().removeMessages(51);
		EventBus.getDefault().post(new PlayerVisibleEvent(1));
		PlayerFragment.debugEnabled = false;
		EventBus.getDefault().post(new PlayerPageStateEvent(1));
		playerPresenter.onPageHidden();
		// The call-up tag is cleared only when the deep link manager reports a call-up.
		if (DeepLinkManager.isCalledUp()) {
			getArguments().putBoolean("extra_key_call_up_tag", false);
		}
	}

	/**
	 * The pending blur runs before the presenter is told the page is shown. debugEnabled is set
	 * back to true, which re-enables startKtvRecord.
	 */
	private void onPlayerShown() {
		this.isFirstLoad2 = false;
		PlayerUtils.setPageVisible(getView(), true);
		PlayerEventBus.post(new TopAlphaEvent((short) 20));
		if (this.blurPending) {
			this.blurBackground(this.backgroundBitmap, this.isBlurBackground,
					true);
		}
		this.playPendingMusic();
		EventBus.getDefault().post(new PlayerVisibleEvent(0));
		PlayerFragment.debugEnabled = true;
		// The presenter is read into a local first. When it is null, the gap is reported and both
		// onPageShown and refreshPageState are skipped.
		PlayerContract iPresenter = this.playerPresenter;
		if (iPresenter == null) {
			AppUtils.reportMissing();
		} else {
			iPresenter.onPageShown();
			this.playerPresenter.refreshPageState();
		}
		this.callPlayerSafely();
		this.traceSingerPhoto(this.currentPath);
	}

	/**
	 * Consumes a one-shot play request. The flag is cleared before the stored music is read, so
	 * the request fires at most once, even when the stored music is null.
	 */
	private void playPendingMusic() {
		if (!CommonStats.getInstance().getBoolean(10050, false)) {
			return;
		}
		CommonStats.getInstance().putBoolean(10050, false);
		final KGMusic kGMusic = (KGMusic) CommonStats.getInstance().get(10049);
		CommonStats.getInstance().put(10049, (Parcelable) null);
		if (kGMusic != null) {
			final KGMusic[] kGMusicArray = new KGMusic[] { kGMusic };
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					Initiator initiator = Initiator
							.create(33554432L);
					PlaybackServiceUtil.playMusicList(PlayerFragment.this.getActivity(),
							kGMusicArray, 0, -3L, initiator,
							PlayerFragment.this.getContext()
									.getMusicFeesDelegate());
				}
			};
			// The one-song list, starting at index 0, is played inside the named playback process,
			// not in this fragment's thread.
			IpcHelper.runInProcess("@2:@manual:PlaybackManager", new Runnable() {
				@Override
				public void run() {
					runnable.run();
				}
			});
		}

	}

	private void refreshLyricView() {
		this.refreshCurrentSkin();
		LyricRefreshHandle.getInstance().refresh();
		EventBus.getDefault().post(new PlayerEvents.PlayerEvent((short) 19));
	}

	private void resetPlayerUi() {
		AppUtils.reset();
		EventBus.getDefault().post(new PlayerEvents.PlayerEvent((short) 8));
	}

	/**
	 * Closes only menus that already exist and are showing. Menus never created are left alone.
	 */
	private void dismissPopupMenus() {
		if (PlayerMenuController.hasInstance() && PlayerMenuController.getInstance().isMenuVisible()) {
			PlayerMenuController.getInstance().dismissMenu();
		}
		if (LyricMenuPanel.hasInstance()) {
			if (LyricMenuPanel.getInstance().isPanelShown()) {
				LyricMenuPanel.getInstance().dismissLyricMenu();
			}
		}
		if (MenuHolder.hasInstance()) {
			if (MenuHolder.getInstance().isShowing()) {
				LyricMenuPanel.getInstance().dismissMenuHolder();
			}
		}
		if (BlurMaskMenu.hasInstance()) {
			if (BlurMaskMenu.getInstance().isShowing()) {
				LyricMenuPanel.getInstance().dismissBlurMaskMenu();
			}
		}
		if (LyricMenuPanel.hasInstance()) {
			if (PlayerMenuPanel2.hasInstance()) {
				if (PlayerMenuPanel2.getInstance().isShowing()) {
					LyricMenuPanel.getInstance().dismissMenuPanel2();
				}
			}
		}
		if (FontMenuHolder.hasInstance()) {
			if (FontMenuHolder.getInstance().isShowing()) {
				FontMenuHolder.getInstance().dismiss();
			}
		}
		if (PlayerMenuPanel.hasInstance()) {
			if (PlayerMenuPanel.getInstance().isShowing()) {
				LyricMenuPanel.getInstance().dismissPlayerMenuPanel();
			}
		}
	}

	/**
	 * Caches are recycled first. The skin colour is reloaded only when the page shows the default
	 * path or none. Removing instruction 32 before sending it keeps at most one pending.
	 */
	@Override
	protected void onSkinAllChanged() {
		PlayerSettings.recycleCaches();
		if (this.getHandler() != null) {
			if ("default_full_path".equals(this.currentPath)
					|| TextUtils.isEmpty(this.currentPath)) {
				this.refreshSkinState(true);
				this.loadSkinColor();
			}
		}
		if (this.getHandler() != null) {
			this.getInstructionHandler().removeInstructions(32);
			this.getInstructionHandler().sendEmptyInstruction(32);
		}
	}

	/**
	 * The colour is computed on the io thread with no observeOn, so both colour fields are written
	 * off the main thread. Album styles and a skin colour of 0 change nothing.
	 */
	private void loadSkinColor() {
		Observable
				.just(PlayerUtils.getCurrentPlayerMode())
				.subscribeOn(Schedulers.io())
				.subscribe(new Action1() {
					public void applySkinColor(BackgroundConfig.BackgroundStyle bgStyle) {
						if (!PlayerSettings.isAlbumStyle(bgStyle)) {
							PlayerFragment.this.baseColor = SkinManager2.getInstance()
									.getColor(SkinColorType.PLAYERPAGE_CONTROL);
							if (PlayerFragment.this.baseColor != 0) {
								PlayerFragment.this.themeColor = BitmapUtil
										.getThemeColor(PlayerFragment.this.baseColor);
								// If the base colour yields no theme colour, one retry uses an
								// adjusted base. themeColor can still end up 0.
								if (PlayerFragment.this.themeColor == 0) {
									int dimColor = BitmapUtil.adjustColor(
											PlayerFragment.this.baseColor, 1);
									PlayerFragment.this.themeColor = BitmapUtil
											.getThemeColor(dimColor);
								}
								// The event carries baseColor, not themeColor.
								PlayerEventBus
										.post(new PlayerColorEvent(
												(short) 80,
												Integer.valueOf(PlayerFragment.this.baseColor)));
							}
						}
					}

					@Override
					public void call(Object bgStyle) {
						applySkinColor((BackgroundConfig.BackgroundStyle) bgStyle);
					}
				}, new Action1() {
					// Errors are only logged, and only in debug builds.
					public void logSkinError(Throwable throwable) {
						if (throwable != null && DebugLog.isDebug) {
							DebugLog.log("asmith8",
									"throwable: " + throwable.getMessage());
						}

					}

					@Override
					public void call(Object throwable) {
						logSkinError((Throwable) throwable);
					}
				});
	}

	public void refreshCurrentSkin() {
		this.updateLyricViewSelection(true);
	}

	/**
	 * Lookup order is: playback service hash, then the cached hash for the current mix id, then
	 * the database. A "" marker in the cache counts as absent, so the lookup falls through to the
	 * database. currentSourcePath becomes null when no database row exists. It holds the row's
	 * hash, possibly empty, when one does.
	 */
	public boolean resolveMvHash() {
		String mvHashValue = PlaybackServiceUtil.getMvHashValue();
		if (!TextUtils.isEmpty(mvHashValue)) {
			this.currentSourcePath = mvHashValue;
			return true;
		}
		if (this.lyricTextCache != null
				&& !TextUtils.isEmpty((CharSequence) (mvHashValue = this.lyricTextCache
						.get(PlaybackServiceUtil.getCurrentMixId())))) {
			this.currentSourcePath = mvHashValue;
			return true;
		}
		KGMusic kGMusic = KGMusicDao.queryMusic(
				PlaybackServiceUtil.getCurrentMixId(),
				PlaybackServiceUtil.getHashvalue());
		if (kGMusic != null) {
			this.currentSourcePath = kGMusic.getMvHash();
			return !TextUtils.isEmpty(currentSourcePath);
		}
		currentSourcePath = null;
		return false;
	}

	public void refreshMvEntrance() {
		this.loadDataAsync(false, false, true);
	}

	/**
	 * true shows the entrance. false hides it and then starts an MV info request.
	 */
	private void onMvEntranceToggled(Boolean bl) {
		if (bl.booleanValue()) {
			this.showMvEntrance(isFavorite);
		} else {
			EventBus.getDefault().post(
					new PlayerTopMvView.MvEntranceEvent((short) 1, 8, 0L));
			requestMvInfo();
		}
	}

	/**
	 * Acts only when bl is false. onMvEntranceToggled passes isFavorite here.
	 */
	public void showMvEntrance(boolean bl) {
		if (!bl) {
			boolean bl2 = this.showExtraInfo;
			if (bl2 && !this.swipeTabLayout.initParams() && !this.allowBackgroundTrace) {
				this.allowBackgroundTrace = true;
				if (DebugLog.isDebug) {
					DebugLog.log("bkim", "SHOW_PLAYER_MV_ENTRANCE");
				}
			}
			EventBus.getDefault().post(
					new PlayerTopMvView.MvEntranceEvent((short) 1, 0, 500L));
		}
	}

	private void unsubscribeMvRequest() {
		if (this.mvSubscription != null && !this.mvSubscription.isUnsubscribed()) {
			this.mvSubscription.unsubscribe();
		}
	}

	/**
	 * Fetches MV info at most once per song for as long as lyricTextCache lives. The "" marker is
	 * stored before the async call, so repeat calls return early while a request is in flight,
	 * after it succeeds, and after it finds nothing.
	 */
	private void requestMvInfo() {
		if (!showExtraInfo){
			return;
		}
		final long songId = PlaybackServiceUtil.getCurrentMixId();
		if (this.lyricTextCache != null
				&& this.lyricTextCache.get(songId) != null) {
			return;
		}
		if (this.lyricTextCache == null) {
			this.lyricTextCache = new LongSparseArray<>();
		}
		// an empty entry marks this song as already requested
		this.lyricTextCache.put(songId, "");
		this.mvSubscription = Observable.just(Long.valueOf(songId))
				.subscribeOn(Schedulers.io()).map(new Func1() {
					// Runs on the io scheduler. The cache entry is overwritten only with a
					// non-empty hash from a valid entity, using the songId captured when the
					// request started.
					public MvInfoEntity fetchMvEntity(Long nLong) {
						MvInfoEntity mVId = new MvInfoProtocol()
								.request(nLong.longValue());
						if (mVId != null && mVId.isValid()
								&& !TextUtils.isEmpty((CharSequence) mVId.mvHash)) {
							PlayerFragment.this.lyricTextCache.put(songId,
									mVId.mvHash);
							return mVId;
						}
						return null;
					}

					@Override
					public Object call(Object nLong) {
						return fetchMvEntity((Long) nLong);
					}
				}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
					public void applyMvEntity(MvInfoEntity mvEntity) {
						if (mvEntity != null) {
							// observeOn(mainThread) means this Handler binds to the main looper.
							// The entrance refresh waits 1000 ms after a hit, and a null result
							// does nothing.
							new Handler()
									.postDelayed(
											new Runnable() {
												@Override
												public void run() {
													PlayerFragment.this
															.refreshMvEntrance();
												}
											}, 1000L);
						}

					}

					@Override
					public void call(Object mvEntity) {
						applyMvEntity((MvInfoEntity) mvEntity);
					}
				});
	}

	private void refreshPlayerView() {
		this.loadDataAsync(true, true,
				false);
	}

	/**
	 * The progress dialog is shown first. Each branch below either calls startKtvRecord, which
	 * hides it, or hides it before downloading.
	 */
	public void onKtvRecordClick() {
		showProgressDialog(116);

		KtvModuleManager.setPreloading(false);

		if (PlaybackServiceUtil.isPlayChannelMusic()) {
			EventTracker.trackEvent(
					this.getContext(),
					"ktv_ting_transceiver_gorecord");
		} else {
			EventTracker.trackEvent(
					this.getContext(),
					"ktv_ting_playpage_gorecord");
		}
		KGSong kGSong = PlaybackServiceUtil.getCurKGSong();
		if (kGSong == null) {
			return ;
		}
		final KGMusic kGMusic = KGMusicDao
				.queryMusic(kGSong.getMixId(), kGSong.getHashValue());
		new CoverBarConfigProtocol(this.getActivity())
				.request(3, new CoverBarConfigProtocol.Callback() {
					@Override
					public void onSuccess(Object object) {
						onCoverConfigLoaded((CoverBarConfig) object);
					}

					public void onCoverConfigLoaded(
							CoverBarConfig coverBarConfig) {
						// A missing config or an empty APK URL launches recording directly. When
						// getIsOpenNewRule2Guide is 0, recording also launches directly.
						if (coverBarConfig != null
								&& !TextUtils.isEmpty((CharSequence) coverBarConfig
										.getApkUrl())) {
							if (coverBarConfig.getIsOpenNewRule2Guide() == 0) {
								PlayerFragment.this.startKtvRecord(kGMusic,
										coverBarConfig);
							} else if (KtvAppJumpHelper.getInstance()
									.isKtvInstalled(
											PlayerFragment.this.getActivity())) {
								// With KTV installed and install-go type 1, the module is loaded
								// to open song info. If loading fails, this falls back to
								// startKtvRecord. The song key falls back to "" when no KGMusic
								// row exists.
								if (coverBarConfig.getInstallGoType() == 1) {
									KtvModuleManager
											.load("PlayerFragment#go")
											.subscribe(new Action1() {
												@Override
												public void call(Object o) {
													openSongInfo((KtvDialogFactory) o);
												}

												public void openSongInfo(
														KtvDialogFactory ktvDialogFactory) {
													ktvDialogFactory
															.getKtvImp()
															.getSongInfo(
																	true,
																	PlayerFragment.this
																			.getActivity(),
																	PlaybackServiceUtil
																			.getArtistName(),
																	PlaybackServiceUtil
																			.getTrackName(),
																	PlaybackServiceUtil
																			.getHashvalue(),
																	SourcePathTracer
																			.getInstance()
																			.append(PlayerFragment.this
																					.getSourcePath())
																			.append("播放页")
																			.toString(),
																	true,
																	PlaybackServiceUtil
																			.getCurrentMixId(),
																	kGMusic != null ? kGMusic
																			.getSongKey()
																			: "",
																	new SongInfoCallback() {});
												}
											},
											new Action1() {
												@Override
												public void call(
														Object throwable) {
													onKtvRecordError((Throwable) throwable);
												}

												public void onKtvRecordError(
														Throwable throwable) {
													PlayerFragment.this
															.startKtvRecord(
																	kGMusic,
																	coverBarConfig);
												}
											});
								} else {
									PlayerFragment.this.startKtvRecord(kGMusic,
											coverBarConfig);
								}
							} else if (coverBarConfig.getUninstallToastType() == 1) {
								PlayerFragment.this.hideProgressDialog();
								// The download helper is created once and reused. Its source is
								// reset to 2 on every download.
								if (PlayerFragment.this.ktvDownloadHelper == null) {
									PlayerFragment.this.ktvDownloadHelper = new KtvDownloadHelper(
											PlayerFragment.this);
								}
								PlayerFragment.this.ktvDownloadHelper.setFrom(2);
								PlayerFragment.this.ktvDownloadHelper
										.download(coverBarConfig.getApkUrl());
							} else {
								PlayerFragment.this.startKtvRecord(kGMusic,
										coverBarConfig);
							}
						} else {
							PlayerFragment.this.startKtvRecord(kGMusic, coverBarConfig);
						}
					}

					@Override
					public void onFail(int i, String s, ProtocolError protocolError) {
						PlayerFragment.this.startKtvRecord(kGMusic, null);
					}
				});
	}

	/**
	 * The dialog is hidden before the visibility check, so it always closes. Channel music passes
	 * the context and the transceiver tag. Other music passes the activity and the play-page tag.
	 */
	public void startKtvRecord(KGMusic kGMusic, CoverBarConfig coverBarConfig) {
		this.hideProgressDialog();
		if (!PlayerFragment.debugEnabled) {
			return ;
		}
		EventTracker.trackEventValue(
				this.getContext(), "ktv_ting_microphone_click", "1");
		String mixId = "";
		if (PlaybackServiceUtil.isPlayChannelMusic()) {
			RoomEnterUtil
					.enterKtvWithCover(
							PlaybackServiceUtil.getArtistName(),
							PlaybackServiceUtil.getTrackName(),
							PlaybackServiceUtil.getHashvalue(),
							this.getContext(),
							"ktv_ting_transceiver_gorecord",
							SourcePathTracer.getInstance().append(this.getSourcePath())
									.append("播放页").toString(),
							PlaybackServiceUtil.getCurrentMixId(),
							kGMusic != null ? kGMusic.getSongKey() : mixId,
							coverBarConfig);
		} else {
			RoomEnterUtil
					.enterKtvWithCover(
							PlaybackServiceUtil.getArtistName(),
							PlaybackServiceUtil.getTrackName(),
							PlaybackServiceUtil.getHashvalue(),
							this.getActivity(),
							"ktv_ting_playpage_gorecord",
							SourcePathTracer.getInstance().append(this.getSourcePath())
									.append("播放页").toString(),
							PlaybackServiceUtil.getCurrentMixId(),
							kGMusic != null ? kGMusic.getSongKey() : mixId,
							coverBarConfig);
		}
	}

	public void setExtraSource(String source) {
		this.extraSource = source;
	}

	/**
	 * Skipped when the audio id is -1. Remove-then-send keeps a single pending instruction 49.
	 */
	void refreshAudioInstruction() {
		if (PlaybackServiceUtil.getAudioId() != -1L) {
			this.audioIdInstructor.removeInstructions(49);
			this.audioIdInstructor.sendEmptyInstruction(49);
		}
	}

	/**
	 * Background styles None and Run refuse to save. The target is the picture dir plus the avatar
	 * file name. For example, "/pics" and ".../a.jpg" give "/pics/a.jpg".
	 */
	private void saveSingerPhoto() {
		String filename = FileUtils2.getFileName(AvatarIpcFacade.getAvatarSource());
		if (PlayerSettings
				.getCurrentStyle() == BackgroundConfig.BackgroundStyle.None
				|| PlayerSettings
						.getCurrentStyle() == BackgroundConfig.BackgroundStyle.Run) {
			this.showToast(com.zaltatro.common.R.string.player_singer_save_photo_failed);

		} else {
			String savedPhotoPath = FileUtils2
					.getPictureDir();
			if (TextUtils.isEmpty((CharSequence) savedPhotoPath)) {
				this.showToast(com.zaltatro.common.R.string.player_singer_save_photo_failed);
				return ;
			}
			savedPhotoPath = savedPhotoPath + File.separator + filename;
			// An existing file with that name is reported as saved without being overwritten.
			if (!FileUtils2.exists(savedPhotoPath)) {
				FileUtils2.copy(
						AvatarIpcFacade.getAvatarSource(), savedPhotoPath);
				// The media scanner is notified only after the copy is confirmed on disk.
				if (FileUtils2.exists(savedPhotoPath)) {
					Intent intent = new Intent(
							"android.intent.action.MEDIA_SCANNER_SCAN_FILE");
					intent.setData(Uri.fromFile(new LocalFile(savedPhotoPath)));
					BroadcastHelper.sendBroadcast(intent);
					this.showSuccessedToast(this.getContext().getResources()
							.getString(com.zaltatro.common.R.string.player_singer_photo_saved));
				} else {
					this.showFailToast(this
							.getContext()
							.getResources()
							.getString(
									com.zaltatro.common.R.string.player_singer_save_photo_failed));
				}
			} else {
				this.showSuccessedToast(this.getContext().getResources()
						.getString(com.zaltatro.common.R.string.player_singer_photo_saved));
			}
		}

	}

	final boolean isTablet() {
		return DisplayUtils.isTablet(this
				.getActivity());
	}

	/**
	 * greenrobot EventBus delivers this on the main thread. It re-blurs using the last bitmap and
	 * blur flag.
	 */
	public void onEventMainThread(
			BackgroundRefreshEvent bEvent) {
		this.blurBackground(this.backgroundBitmap, this.isBlurBackground, true);
	}
}
