package com.zaltatro.android.app;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.zaltatro.android.app.additionalui.AdditionalUiController;
import com.zaltatro.android.app.additionalui.minibar.MiniBarLayer;
import com.zaltatro.android.app.additionalui.playingbar2.PlayingBarPresenter;
import com.zaltatro.android.app.remixflutter.view.player_fragment.RemixPlayerPageFragment;
import com.zaltatro.android.app.startguide.recommend.GuideAppRecommendUtil;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.widget.FragmentWidgets;
import com.zaltatro.android.useraccount.UserAccountManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.app.StartupTimer;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.userCenter.ProgressRecord;
import com.zaltatro.common.utils.AppInitializer;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.ConfigManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.NavigationMoreWindow;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MediaActivity extends FrameworkActivity implements
		AndroidFragmentApplication.Callbacks, AppCallback,
		GuideAppRecommendUtil.VersionGuideCallBack, ActivityCallbacks {

	public interface ActionCallback {
		void onDone();
	}

	// posts the activity KPI when instruction 5 arrives
	private class StatisticsWorker extends com.zaltatro.common.worker.InstructionWorker {
		public StatisticsWorker(String name) {
			super(name);
		}

		@Override
		public void handleInstruction(com.zaltatro.common.worker.Instruction instruction) {
			super.handleInstruction(instruction);
			if (instruction.what == 5) {
				com.zaltatro.common.statistics.StatisticsManager.send(
						new com.zaltatro.framework.statistics.kpi.ActivityKpiTask(MediaActivity.this));
			}
		}
	}

	/**
	 * Held weakly so that this static field never keeps a finished activity alive. Readers must
	 * allow for get() returning null.
	 */
	public static WeakReference<MediaActivity> instance;
	private static final String TAG = MediaActivity.class.getName();
	private static int sLaunchCount = 0;
	private static boolean sInitialized = false;
	public static boolean foreground;
	private rx.l pendingSubscription;
	public com.zaltatro.android.app.player.controller.PlayerController playerController;
	private long startTime;
	private com.zaltatro.android.app.dialog.DialogHelper dialogHelper;
	private com.zaltatro.common.utils.ActivityHelper helper;
	private QueryRequest.Controller adController;
	private GuideAppRecommendUtil guideAppRecommendUtil;
	private com.zaltatro.common.msgcenter.entity.MsgEntity msgEntity;
	private boolean isGuideShown;
	private StatisticsWorker statisticsWorker;
	private NavigationMoreWindow navigationMoreWindow;
	private com.zaltatro.common.dialog8.popdialogs.PopDialog popDialog;
	private com.zaltatro.android.app.sleepcountdown.SleepCountdownManager sleepCountdownManager;
	private Dialog currentDialog;
	private com.zaltatro.android.msgcenter.helper.MsgCenterHelper msgCenterHelper;
	private com.zaltatro.common.monitor.MonitorHelper monitorHelper;
	String sourcePath;
	String sourceName;
	int sourceType;
	private Runnable pendingRunnable;
	private com.zaltatro.common.dialog8.popdialogs.PopDialog confirmDialog;
	private com.zaltatro.common.dialog8.popdialogs.PopDialog tipsDialog;
	private com.zaltatro.android.mymusic.localmusic.scan.LocalMusicScanner localMusicScanner;
	private com.zaltatro.android.app.guide.x5.X5GuideHelper x5GuideHelper;
	KuqunPlayerHelper kuqunPlayerHelper;
	private FmPlayStateListener fmPlayStateListener;
	private com.zaltatro.android.skin.SkinManager skinManager;
	private Bundle savedBundle;
	private FragmentWidgets skinWidget;
	private com.zaltatro.android.app.module.ModuleController moduleController;
	private ActionCallback callback;
	private rx.l loadSubscription;
	private PlaybackMessageHandler handler;
	private com.zaltatro.android.cpm.manager.CpmManager cpmManager;
	private Runnable checkRunnable;
	private Runnable refreshRunnable;
	private com.zaltatro.android.app.module.ModuleManager moduleManager;
	private AdditionalUiController additionalUi;
	private PlayingBarPresenter playingBar;
	private MiniBarLayer miniBarLayer;
	private com.zaltatro.android.mymusic.MyMusicManager myMusicManager;
	private rx.l checkSubscription;
	private com.zaltatro.android.app.minigame.MiniGameManager miniGame;
	private com.zaltatro.common.useraccount.utils.AccountUtils accountUtils;
	private rx.l taskSubscription;
	NotificationManager notificationManager;
	private UserAccountManager userAccountManager;
	private final int MSG_20;
	private final int MSG_21;
	private final int MSG_22;
	private final int MSG_35;
	private final int MSG_55;
	private final int MSG_26;
	private final int MSG_4;
	private final int MSG_68;
	private final int MSG_63;
	private final int MSG_64;
	private final int MSG_65;
	private final int MSG_66;
	private final int MSG_69;
	private final int MSG_75;
	private final int MSG_76;
	private final int MSG_77;
	private final int MSG_78;
	private final int MSG_79;
	private final int MSG_80;
	private long lastCheckTime;
	private boolean isPaused;
	private MediaHandler mediaHandler;
	private final boolean debugMode;
	private ActivityStateHolder stateHolder;
	private MediaActivityDelegate delegate;
	private StartupTimer appHandler;
	private boolean hasNavigated;
	private com.zaltatro.android.app.boot.PlayerStateNotifier playerStateNotifier;
	private Runnable refreshTasksRunnable;
	private boolean receiverRegistered;
	private BroadcastReceiver receiver;
	private boolean playbackReceiverRegistered;
	private ActionReceiver actionReceiver;
	private boolean actionReceiverRegistered;
	private boolean bluetoothRegistered;
	com.zaltatro.android.denpant.entity.DenpantInfo denpantInfo;
	private Map<BluetoothDevice, Long> bluetoothConnectTimes;
	private long lastConnectTime;
	private long lastDisconnectTime;
	private PlaybackReceiver playbackReceiver;
	private boolean pendingPlayer;
	private boolean playerShown;
	public String extraSource;
	private boolean miniShown;
	private ActivityTracker activityTracker;
	private int lastState;
	private PlayingBarPresenter.PlayingBarStateProvider barCallback;
	private PlayingBarPresenter.PlayingBarListener barListener;

	static {
		// Runs once when the class loads, before any instance is built, and marks the app as not
		// in the foreground.
		AppInitializer.init(null);
		foreground = false;
	}

	public MediaActivity() {
		MSG_20 = 20;
		MSG_21 = 21;
		MSG_22 = 22;
		MSG_35 = 35;
		MSG_55 = 55;
		MSG_26 = 26;
		MSG_4 = 4;
		MSG_68 = 68;
		MSG_63 = 63;
		MSG_64 = 64;
		MSG_65 = 65;
		MSG_66 = 66;
		MSG_69 = 69;
		MSG_75 = 75;
		MSG_76 = 76;
		MSG_77 = 77;
		MSG_78 = 78;
		MSG_79 = 79;
		MSG_80 = 80;
		lastCheckTime = -1L;
		isPaused = false;
		mediaHandler = null;
		debugMode = false;
		stateHolder = new ActivityStateHolder();
		delegate = new MediaActivityDelegate();
		appHandler = new StartupTimer(102);
		hasNavigated = false;
		playerStateNotifier = new com.zaltatro.android.app.boot.PlayerStateNotifier() {
			@Override
			public void onQueueReloaded() {
				if (DebugLog.DEBUG) {
					DebugLog.debug("devlog",
							"mPlayerStateNotifyer.onQueueReloaded(), mPlayingBar = "
							+ String.valueOf(MediaActivity.this.playingBar));
				}
				// Without a playing bar there is nothing to refresh. The mini bar is skipped too
				// in that case.
				if (MediaActivity.this.playingBar == null) {
					return;
				}
				String displayName = PlaybackServiceUtil.getDisplayName();
				MediaActivity.this.playingBar.setBarEnabled(true);
				MediaActivity.this.playingBar.refreshState();
				MediaActivity.this.playingBar.refreshCover();
				// During a live kuqun session the bar's song display is left as it is. Enabling
				// and refreshing still happen.
				if (!com.zaltatro.android.kuqun.kuqunMembers.util.KuqunLiveState.isInLive()) {
					// An empty display name means the queue has nothing to show, so the bar shows
					// its empty state. A kuqun stream playing with a name leaves the song info
					// untouched.
					if (TextUtils.isEmpty(displayName)) {
						MediaActivity.this.playingBar.showEmptyState(true, PlaybackServiceUtil.isPlayChannelMusic());
					} else if (!PlaybackServiceUtil.isKuqunPlaying()) {
						MediaActivity.this.playingBar.showEmptyState(false, PlaybackServiceUtil.isPlayChannelMusic());
						MediaActivity.this.playingBar.setSongInfo(PlaybackServiceUtil.getCurrentMusicInfo(), displayName);
					}
				}
				// The mini bar is refreshed only when the kuqun player is not the one playing.
				if (!PlaybackServiceUtil.isKuqunPlaying()) {
					MediaActivity.this.miniBarLayer.refresh();
				}
			}
		};
		refreshTasksRunnable = new Runnable() {
			@Override
			public void run() {
				com.zaltatro.framework.musicfees.feesmgr.FeesManager.getInstance().refresh();
				com.zaltatro.framework.tasksys.TaskSystemManager.getInstance().sync();
			}
		};
		receiverRegistered = false;
		receiver = null;
		playbackReceiverRegistered = false;
		actionReceiver = new ActionReceiver();
		actionReceiverRegistered = false;
		bluetoothRegistered = false;
		denpantInfo = null;
		bluetoothConnectTimes = new HashMap<>();
		lastConnectTime = -1L;
		lastDisconnectTime = -1L;
		playbackReceiver = new PlaybackReceiver();
		pendingPlayer = false;
		playerShown = false;
		extraSource = null;
		miniShown = false;
		activityTracker = new ActivityTracker();
		lastState = -1;
		barCallback = new PlayingBarPresenter.PlayingBarStateProvider() {
			@Override
			public boolean isPlayerExpanded() {
				int state = MediaActivity.this.getCurrentPageState();
				// Page states 3, 4 and 5 all count as the player being expanded.
				return state == 3 || state == 4 || state == 5;
			}

			@Override
			public boolean shouldShowPlayingState() {
				// The bar shows its playing state only when music or FM is playing, the player
				// fragment is not showing, and the page state is 2.
				return (PlaybackServiceUtil.isPlaying() || KGFmPlaybackServiceUtil.isKGFmPlaying())
						&& !MediaActivity.this.isPlayerFragmentShowing() && MediaActivity.this.getCurrentPageState() == 2;
			}

			@Override
			public com.zaltatro.android.kuqun.player.KuqunPlayer getKuqunPlayer(boolean radioState) {
				return MediaActivity.this.kuqunPlayerHelper.getPlayer(MediaActivity.this.getBaseContext(),
						MediaActivity.this.handler, radioState);
			}
		};
		barListener = new PlayingBarPresenter.PlayingBarListener() {
			@Override
			public void onClose() {
				MediaActivity.this.switchPlayingBar(false);
			}

			@Override
			public void onPlayerClick(boolean flag) {
				BackgroundServiceUtil.trace(new com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask(
						KGApplication.getContext(),
						com.zaltatro.framework.statistics.easytrace.TraceTypes.PLAYING_BAR_CLICK));
				MediaActivity.this.openPlayer();
			}

			@Override
			public void onItemClick(View view, int position) {
				Bundle bundle = new Bundle();
				// Marks the player page as opened from a playing bar item rather than from the bar
				// itself.
				bundle.putBoolean("player_from_bar", true);
				MediaActivity.this.openPlayerPage(bundle);
			}

			@Override
			public void onIdle() {}
		};
		// The timer starts as the last step of construction, after every listener and helper field
		// above has been set.
		appHandler.start();
	}

	public void onEventBackgroundThread(
			com.zaltatro.android.kuqun.kuqunchat.event.KuqunChatEvent event) {

		// Runs on the EventBus background thread. A failure is logged and swallowed so later
		// events are still delivered. Without a playing bar, radio state is taken as false.
		try {
			kuqunPlayerHelper
					.getPlayer(
							getBaseContext(),
							handler,
							playingBar != null ? playingBar
									.isRadioState() : false).update(
							0);
		} catch (Exception e) {
			DebugLog.error(e);
		}

	}

	public void onEventMainThread(
			com.zaltatro.android.app.dialog.confirmdialog.ConfirmDialogEvent event) {
		// Falls back to the application context when no current context is registered.
		Context context = AppContextHolder.getInstance().getCurrentContext();
		if (context == null) {
			context = KGCommonApplication.getContext();
		}
		new com.zaltatro.android.app.dialog.confirmdialog.ConfirmDialog(context,
				event.getTitle(), ConfigManager.of("install").get(
						"version"), event.getMessage(), event.getExtra()).show();
	}

	public void onEvent(com.zaltatro.common.useraccount.app.KuqunJumpEvent event) {
		if (event == null) {
			return;
		}
		// A home jump always opens the kuqun home. A room jump needs a positive room id, otherwise
		// the event is ignored.
		if (event.isHome()) {
			com.zaltatro.android.kuqun.KuqunEntry.openHome("/H5");
		} else if (!event.isHome() && event.getRoomId() > 0) {
			com.zaltatro.android.kuqun.KuqunEntry.openRoom(getHostActivity(), event.getRoomId(), "/H5");
		}
	}

	public void onEvent(ProgressRecord record) {
		if (record == null) {
			return;
		}
		// Status 0 carries no relation change and is ignored.
		if (record.getStatus() == 0) {
			return;
		}
		com.zaltatro.common.userCenter.UserRelation relation = new com.zaltatro.common.userCenter.UserRelation();
		relation.setUserId(record.getUserId());
		com.zaltatro.common.userCenter.UserRelationDao.update(relation,
				com.zaltatro.common.environment.CommonEnvManager.getUserId(), record.getStatus());
		// Created on first use and kept for later records.
		if (msgCenterHelper == null) {
			msgCenterHelper = new com.zaltatro.android.msgcenter.helper.MsgCenterHelper();
		}
		msgCenterHelper.update(record.getUserId(), record.getStatus());
		new com.zaltatro.android.musiccircle.helper.FollowStateHelper().update(record.getUserId(), record.getStatus());
	}

	public void onEventMainThread(com.zaltatro.framework.musicfees.vip.VipStateEvent event) {
		if (event == null) {
			return;
		}
		com.zaltatro.android.useraccount.VipEventHandler.handle(event);
	}

	public void onEventMainThread(com.zaltatro.android.audiobook.event.AudioBookGuideEvent event) {
		com.zaltatro.android.audiobook.helper.AudioBookGuideHelper.show(this);
	}

	public void onEventMainThread(com.zaltatro.android.audiobook.programselect.event.ProgramSelectEvent event) {
		syncMusicFees(true, false, true);
	}

	public void onEventMainThread(com.zaltatro.android.audiobook.event.AudioBookFeesEvent event) {
		syncMusicFees(true, false, true);
	}

	public void onEventMainThread(com.zaltatro.android.app.event.MusicFeesSyncEvent event) {
		syncMusicFees(event.isFees(), event.isVip(), false);
	}

	public void onEventMainThread(com.zaltatro.common.event.RadioActionEvent event) {
		// Only the special action is forwarded. Every other radio action is dropped here.
		if (com.zaltatro.common.event.RadioActionEvent.ACTION_SPECIAL.equals(event.action)) {
			com.zaltatro.framework.specialradio.SpecialRadioManager.getInstance().handleAction(event.action);
		}
	}

	public void onEventMainThread(com.zaltatro.android.app.remixflutter.comment.CommentPanelEvent event) {
		// Only closing the comment panel posts a visibility change. Opening posts nothing.
		if (event.closed) {
			EventBus.getDefault().post(new com.zaltatro.android.app.remixflutter.event.PlayerVisibilityEvent(false));
		}
	}

	public void onEventMainThread(com.zaltatro.android.app.remixflutter.event.PlayListEvent event) {
		// Songs keep the event's order, and each one is tagged with the event's source before
		// playback.
		if (event != null && event.songs != null) {
			KGMusic[] musics = new KGMusic[event.songs.size()];
			int index = 0;
			String source = event.source;
			for (HashMap<String, Object> map : event.songs) {
				KGMusic music = com.zaltatro.android.app.remixflutter.convert.MusicConverter.toKGMusic(map);
				music.setSource(source);
				musics[index] = music;
				index++;
			}
			Initiator initiator = Initiator.create(547735225L, "");
			// random play mode starts at a random song
			if (event.playType == 1 && PlaybackServiceUtil.getPlayMode() == com.zaltatro.common.player.base.PlayMode.RANDOM) {
				// For play type 1 in random mode, the event's start index is overwritten with a
				// random index from 0 to length - 1.
				event.startIndex = new Random().nextInt(musics.length);
			}
			PlaybackServiceUtil.playMusics(KGApplication.getContext(), musics, event.startIndex, -3L, initiator,
					getMusicFeesDelegate());
		}
	}

	public void onEventMainThread(com.zaltatro.android.app.remixflutter.view.PlayingBarEvent event) {
		// Type 2 is forwarded only when a playing bar exists. Type 1 is forwarded directly.
		if (event != null && event.type == 2) {
			PlayingBarPresenter playingBar = this.playingBar;
			if (playingBar != null) {
				playingBar.onRemixEvent(event);
				return;
			}
		}
		if (event.type == 1) {
			this.playingBar.onRemixEvent(event);
		}
	}

	public void onEventMainThread(com.zaltatro.android.app.remixflutter.event.RemixPlayEvent event) {
		if (event.hasSong && event.song != null) {
			KGMusic music = event.song.toMusic();
			// With a song name the display name becomes "singer - song". Otherwise the existing
			// display name is kept.
			music.setDisplayName(music.getSongName() != null
					? music.getSingerName() + " - " + music.getSongName() : music.getDisplayName());
			music.setSourceInfo(event.song.getSourceInfo());
			insertAndPlay(Initiator.create(547735225L, ""), music);
			// The remix player page is opened through a delayed event, and only when it is not
			// already the current fragment.
			if (!(com.zaltatro.common.base.FragmentNavigator.getCurrentFragment() instanceof RemixPlayerPageFragment)) {
				EventBus.getDefault().post(new com.zaltatro.android.app.remixflutter.event.DelayedActionEvent(new Runnable() {
					@Override
					public void run() {
						com.zaltatro.common.base.FragmentNavigator.startFragment(RemixPlayerPageFragment.class, null, true);
					}
				}));
			}
		} else if (event.songs != null) {
			// Only the first song of the list is played.
			KGMusic music = com.zaltatro.android.app.remixflutter.convert.MusicConverter.toKGMusic(event.songs.get(0));
			insertAndPlay(Initiator.create(547735225L, ""), music);
		}
	}

	/**
	 * Inserts the song right after the current item of the queue and plays it.
	 */
	protected void insertAndPlay(Initiator initiator, KGMusic music) {
		// All queue work runs on the background executor, so the caller returns before playback
		// changes.
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (music == null) {
					return;
				}
				KGMusicWrapper curKGMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
				int currentIndex = 0;
				// A song with the current item's mix id is restarted from 0 instead of being
				// queued again.
				if (curKGMusicWrapper != null && music.getMixId() == curKGMusicWrapper.getMixId()) {
					if (DebugLog.DEBUG) {
						DebugLog.info("devlog",
								"\u5f53\u524d\u6b4c\u66f2\u5df2\u5728\u64ad\u653e \u4e0d\u6dfb\u52a0\u66ff\u6362\u961f\u5217");
					}
					PlaybackServiceUtil.seek(0);
					PlaybackServiceUtil.play();
					return;
				}
				List list = new ArrayList<>();
				// The queue is rebuilt only when audio ads are enabled and the player is not on a
				// channel, special queue or kuqun stream. In every other case the list stays
				// empty, and the new song plays as a one-item queue.
				findCurrent: {
					if (com.zaltatro.framework.audioad.manager.AudioAdManager.isEnabled()
							&& !PlaybackServiceUtil.isPlayChannelMusic()
							&& !PlaybackServiceUtil.isSpecialQueue() && !PlaybackServiceUtil.isKuqunPlaying()) {
						KGMusicWrapper[] queueWrapper = PlaybackServiceUtil.getQueueWrapper();
						if (queueWrapper != null) {
							Collections.addAll(list, queueWrapper);
						}
						// The current item is captured before duplicates are removed, because
						// removal shifts positions. Its new index is searched for below.
						int queuePosition = PlaybackServiceUtil.getCurrentIndex(true);
						KGMusicWrapper current;
						if (queuePosition >= 0 && queuePosition < list.size()) {
							current = (KGMusicWrapper) list.get(queuePosition);
						} else {
							current = null;
						}
						// drop the same song from the queue, by mix id or else by hash
						String hashValue = music.getHashValue();
						long mixId = music.getMixId();
						if (hashValue != null) {
							Iterator iterator = list.iterator();
							while (iterator.hasNext()) {
								KGMusicWrapper item = (KGMusicWrapper) iterator.next();
								if (item != null && !item.isPlaceholder()) {
									long itemMixId;
									if (item.getKGMusic() != null) {
										itemMixId = item.getKGMusic().getMixId();
									} else {
										itemMixId = 0L;
									}
									// When both songs carry a positive mix id, only the mix ids
									// are compared and the hash check is skipped. Null items and
									// placeholders are never removed.
									if (itemMixId > 0L && mixId > 0L) {
										if (itemMixId == mixId) {
											iterator.remove();
										}
										continue;
									}
									String itemHash;
									if (item.getKGMusic() != null) {
										itemHash = item.getKGMusic().getHashValue();
									} else {
										itemHash = null;
									}
									// Falls back to the wrapper's own hash when the song's hash is
									// empty.
									if (TextUtils.isEmpty(itemHash)) {
										itemHash = item.getHashValue();
									}
									if (hashValue.equals(itemHash)) {
										iterator.remove();
									}
								}
							}
						}
						// The current item is found again only if both it and the matching entry
						// are inserted or temporary and their hash codes agree. Leaving the block
						// by break keeps that index.
						if (current != null) {
							for (; currentIndex < list.size(); currentIndex++) {
								KGMusicWrapper item = (KGMusicWrapper) list.get(currentIndex);
								if (item != null && (current.isInserted() || current.isTemporary())
										&& (item.isInserted() || item.isTemporary())
										&& current.hashCode() == item.hashCode()) {
									break findCurrent;
								}
							}
						}
					}
					// Reached when the current item was not found, or when the queue was not
					// rebuilt. Insertion then goes to position 0.
					currentIndex = -1;
				}
				// The new song goes right after the current item. Example: with the current item
				// at index 1 in [A, B, C], the song is placed at 2, giving [A, B, new, C]. When
				// the current item is not found in a non-empty list, it goes to the front.
				int insertPos = currentIndex + 1;
				music.setSourceFlag(257);
				list.add(insertPos, com.zaltatro.framework.service.MusicWrapperFactory.create(music, initiator));
				KGMusicWrapper[] wrappers = (KGMusicWrapper[]) list.toArray(new KGMusicWrapper[list.size()]);
				// The tracker is reset before the new queue is handed to playback. Playback starts
				// at the inserted song.
				com.zaltatro.common.player.queue.PlayQueueTracker.getInstance().reset();
				PlaybackServiceUtil.playAll(KGApplication.getContext(), wrappers, insertPos, -3L, false,
						MediaActivity.this.getMusicFeesDelegate());
			}
		});
	}

	public void onEventMainThread(com.zaltatro.android.app.remixflutter.event.ShareDialogEvent event) {
		com.zaltatro.android.app.remixflutter.view.RemixShareDialog.Params params =
				new com.zaltatro.android.app.remixflutter.view.RemixShareDialog.Params();
		params.title = event.title;
		params.content = event.content;
		params.imageUrl = event.imageUrl;
		params.url = event.url;
		params.songName = event.songName;
		params.singerName = event.singerName;
		params.hash = event.hash;
		params.mixId = event.mixId;
		params.albumId = event.albumId;
		params.source = event.source;
		params.extra = event.extra;
		params.fromPlayer = true;
		new com.zaltatro.android.app.remixflutter.view.RemixShareDialog(this, params).show();
	}
}
