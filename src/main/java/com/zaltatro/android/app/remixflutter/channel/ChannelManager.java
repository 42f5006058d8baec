/*
 * Bridges the native app and Flutter through FlutterBoost's engine. One MethodChannel sends every
 * Flutter call through a fixed chain of handlers, and three EventChannels push upload, message and
 * common events back. initChannels must run before the rest, since it creates the channels, the
 * main-looper sync handler and the broadcast receiver. The receiver turns app broadcasts into
 * FlutterBoost events; for cloud playlist changes it posts message 1 to the sync handler, which
 * re-posts itself each second while a cloud sync runs. Common events wait in pendingEvents until a
 * subscriber exists and flushPendingEvents has been called.
 */
package com.zaltatro.android.app.remixflutter.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.idlefish.flutterboost.FlutterBoost;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.remixflutter.channel.handler.BiPlayHandler;
import com.zaltatro.android.app.remixflutter.channel.handler.ClosePageHandler;
import com.zaltatro.android.app.remixflutter.channel.handler.DebugMethodHandler;
import com.zaltatro.android.app.remixflutter.channel.handler.FollowChannelHandler;
import com.zaltatro.android.app.remixflutter.channel.handler.MethodChannelHandler;
import com.zaltatro.android.app.remixflutter.channel.handler.MusicHandler;
import com.zaltatro.android.app.remixflutter.channel.handler.PermissionChannelHandler;
import com.zaltatro.android.app.remixflutter.channel.handler.NetworkHandler;
import com.zaltatro.android.app.remixflutter.channel.handler.MessageChannel;
import com.zaltatro.android.app.remixflutter.channel.handler.BasicHandler;
import com.zaltatro.android.app.remixflutter.channel.handler.PlayerHandler;
import com.zaltatro.android.app.remixflutter.channel.handler.ImageHandler;
import com.zaltatro.android.app.remixflutter.channel.handler.MediaUploadHandler;
import com.zaltatro.android.app.remixflutter.channel.handler.AccountHandler;
import com.zaltatro.android.app.remixflutter.channel.proto.Message;
import com.zaltatro.android.app.remixflutter.follow.FollowRelationManager;
import com.zaltatro.android.userCenter.UserInfoUtils;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.userinfo.session.LoginHelper;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.mymusic.cloudtool.CloudSyncTask;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * flutter 与 native的交互中枢
 *
 */
public class ChannelManager {

	/**
	 * Drives the cloud playlist sync poll with messages whose what is 1; it is created in
	 * initChannels on the main looper.
	 */
	private ManagerHandler syncHandler;
	private MethodChannel methodChannel;
	private EventChannel uploadChannel;
	/**
	 * Null until Flutter subscribes to the upload channel and again after it cancels, so every
	 * write to it must check for null.
	 */
	public EventChannel.EventSink uploadSink;

	private EventChannel.StreamHandler uploadStreamHandler;
	private EventChannel messageChannel;
	/**
	 * sendMessage checks this field and drops messages while it is null.
	 */
	public EventChannel.EventSink messageSink;

	private EventChannel.StreamHandler messageStreamHandler;
	private EventChannel commonChannel;
	/**
	 * Null until Flutter subscribes to the common channel; sendCommonEvent queues events while it
	 * is null.
	 */
	public EventChannel.EventSink commonSink;

	private EventChannel.StreamHandler commonStreamHandler;

	private PlayerEventReceiver receiver;

	private boolean initialized;
	/**
	 * Common events waiting for delivery, kept in arrival order and replayed by onListen or
	 * flushPendingEvents.
	 */
	private List<Object> pendingEvents = new ArrayList<>();

	// 标记是否已经刷完包缓存
	private boolean sinkReady = false;

	public static ChannelManager getInstance() {
		return ManagerHolder.instance;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * 方法通道：flutter → Native
	 */
	public static MethodChannel.MethodCallHandler callHandler = ChannelManager::dispatch;

	/**
	 * Offers the call to each handler in turn until one returns true, so order matters: a method
	 * name that an earlier handler accepts never reaches a later one. If none accepts it, Flutter
	 * gets notImplemented, which the Dart side reports as a MissingPluginException.
	 */
	private static void dispatch(MethodCall methodCall, MethodChannel.Result result) {
		DebugLog.logInfo("MethodChannelManager", "call : method = " + methodCall.method);
		boolean handled = BasicHandler.handleBasicCall(methodCall, result);
		if(!handled) handled = NetworkHandler.handlePlayerCall(methodCall, result);
		if(!handled) handled = MethodChannelHandler.handleCall(methodCall, result);
		if(!handled) handled = MusicHandler.handleMethodCall(methodCall, result);
		if(!handled) handled = AccountHandler.handleCall(methodCall, result);
		if(!handled) handled = PlayerHandler.handleMiscCall(methodCall, result);
		if(!handled) handled = PermissionChannelHandler.handlePermissionCall(methodCall, result);
		if(!handled) handled = MessageChannel.handleMethodCall(methodCall, result);
		if(!handled) handled = FollowChannelHandler.handleFollowCall(methodCall, result);
		if(!handled) handled = ImageHandler.handleUgcPlayerCall(methodCall, result);
		if(!handled) handled = MediaUploadHandler.handleCall(methodCall, result);
		if(!handled) handled = DebugMethodHandler.handleDebugCall(methodCall, result);
		if(!handled) handled = BiPlayHandler.handleReportSongPlayAction(methodCall, result);
		if(!handled) result.notImplemented();
	}

	/**
	 * Every channel is bound to the DartExecutor of FlutterBoost's engine, and each name must
	 * match the one the Dart side uses, or calls and streams never meet.
	 */
	public void initChannels() {
		DebugLog.logInfo("MethodChannelManager", "init: ");
		FlutterBoost.instance().channel().do__6(new ClosePageHandler());
		methodChannel = new MethodChannel(FlutterBoost.instance().engineProvider().getDartExecutor(), "kg_brige_main_project_plugin");
		methodChannel.setMethodCallHandler(callHandler);
		// Bound to the main looper, so handleMessage and its delayed re-posts run on the main
		// thread.
		syncHandler = new ManagerHandler(this, Looper.getMainLooper());

		// 创建上传事件通道
		uploadChannel = new EventChannel(FlutterBoost.instance().engineProvider().getDartExecutor(), "mixes.kugou.channel/upload");
		// 监听Flutter端的订阅
		uploadStreamHandler = new EventChannel.StreamHandler() {
			@Override
			public void onListen(Object o, EventChannel.EventSink eventSink) {
				// Nothing is queued for this channel; events sent while the sink is null are not
				// kept.
				uploadSink = eventSink;
			}

			@Override
			public void onCancel(Object o) {
				uploadSink = null;
			}
		};
		uploadChannel.setStreamHandler(uploadStreamHandler);

		// 创建消息事件通道
		messageChannel = new EventChannel(FlutterBoost.instance().engineProvider().getDartExecutor(), "mixes.kugou.channel/message");
		// 监听Flutter端的订阅
		messageStreamHandler = new EventChannel.StreamHandler() {
			@Override
			public void onListen(Object o, EventChannel.EventSink eventSink) {
				messageSink = eventSink;
			}

			@Override
			public void onCancel(Object o) {
				messageSink = null;
			}
		};
		messageChannel.setStreamHandler(messageStreamHandler);

		// 创建通用事件通道
		commonChannel = new EventChannel(FlutterBoost.instance().engineProvider().getDartExecutor(), "mixes.kugou.channel/common");
		// 监听Flutter端的订阅
		commonStreamHandler = new EventChannel.StreamHandler() {
			@Override
			public void onListen(Object o, EventChannel.EventSink eventSink) {
				// On subscribe, this replays queued events in order even if flushPendingEvents was
				// never called; later sendCommonEvent calls still queue until sinkReady is true.
				commonSink = eventSink;

				if (!pendingEvents.isEmpty()) {
					for (Object event : pendingEvents) {
						commonSink.success(event);
					}
					pendingEvents.clear();
				}
			}

			@Override
			public void onCancel(Object o) {
				commonSink = null;
			}
		};
		commonChannel.setStreamHandler(commonStreamHandler);

		receiver = new PlayerEventReceiver(this);
		// Actions listed here that have no case in onReceive, such as metachanged or queuechanged,
		// are only logged by the receiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zaltatro.android.music.playstatechanged");
		intentFilter.addAction("com.zaltatro.android.music.metachanged");
		intentFilter.addAction("com.zaltatro.android.music.meta.had.changed");
		intentFilter.addAction("com.zaltatro.android.music.changeto_stopstate");
		intentFilter.addAction("com.zaltatro.android.music.queuechanged");
		intentFilter.addAction("com.zaltatro.android.music.insertchannel");
		intentFilter.addAction("android.intent.action.cloudmusic.success");
		intentFilter.addAction("com.zaltatro.android.cloud_music_delete_success");
		intentFilter.addAction("com.zaltatro.android.action.listen_history_manipulation");
		intentFilter.addAction("com.zaltatro.android.user_logout");
		intentFilter.addAction("com.zaltatro.android.user_login_success");
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		intentFilter.addAction("com.zaltatro.android.cancellation_account");
		intentFilter.addAction("com.zaltatro.android.add_net_fav_success");
		intentFilter.addAction("com.zaltatro.android.collect_service_finish");
		intentFilter.addAction("com.zaltatro.android.playlist_update_success");
		intentFilter.addAction("com.zaltatro.android.action.playlist.local.info.update");

		///云音乐相关监控
		intentFilter.addAction("com.zaltatro.android.cloud_music_delete_success");
		intentFilter.addAction("com.zaltatro.android.cloud_music_saved");
		intentFilter.addAction("com.zaltatro.android.cloud_music_download");
		intentFilter.addAction("com.zaltatro.android.cloud_update_coverpic_success");
		intentFilter.addAction("com.zaltatro.android.cloud_playlist_updateed");
		intentFilter.addAction("com.zaltatro.android.update_playlist");

		BroadcastHelper.registerReceiver(receiver, intentFilter);
		// Set last, so isInitialized turns true only after all channels and the receiver exist.
		initialized = true;
	}

	/**
	 * Holds the manager weakly, so queued or delayed messages do not keep it reachable.
	 */
	private static class ManagerHandler extends SafeHandler {
		private WeakReference<ChannelManager> managerRef;

		public ManagerHandler(ChannelManager manager, Looper looper) {
			super(looper);
			managerRef = new WeakReference<>(manager);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			ChannelManager manager = managerRef.get() == null ? null : managerRef.get();
			// The obj decides whether the sync event is forced. A plain sendEmptyMessage leaves
			// obj null, so needResetTime is true and syncPlayListTaskDid is always sent. The
			// self-posted retry carries true, so it sends only when
			// CloudPlaylistHelper.hasPendingPull() is true. An explicit false would also force the
			// event.
			if (msg.what == 1) {
				boolean needResetTime = false;
				if (msg.obj != null && msg.obj instanceof Boolean) {
					needResetTime = !((boolean)msg.obj);
				} else {
					needResetTime = true;
				}
				if (needResetTime || CloudPlaylistHelper.hasPendingPull()) {
					FlutterBoost.instance().channel().sendEvent("syncPlayListTaskDid", new HashMap<>());
				}

				// The event above is sent even when the manager is gone; only the re-post needs
				// the manager.
				if (manager == null) {
					return;
				}
				// While a cloud sync runs, this replaces any queued what-1 message with one
				// carrying true, due in 1000 ms. Example: a sync lasting 2.5 s gives a forced
				// event at 0 s and retries at 1 s and 2 s that emit only on a pending pull. A last
				// retry at 3 s finds no sync running and posts nothing more.
				if (CloudSyncTask.running) {
					manager.syncHandler.removeMessages(1);
					android.os.Message message = new android.os.Message();
					message.what = 1;
					message.obj = true;
					manager.syncHandler.sendMessageDelayed(message, 1000);
				}
			}
		}
	}


	/**
	 * Sends the message as its serialized bytes; with no listener or a null message it is dropped,
	 * not queued.
	 */
	public void sendMessage(Message.MessageInfo msg) {
		if (messageSink != null && msg != null) {
			messageSink.success(msg.toByteArray());
		}
	}

	/**
	 * Null data is ignored. Delivery is immediate only when a subscriber exists and
	 * flushPendingEvents has run; otherwise the event joins pendingEvents.
	 */
	public void sendCommonEvent(Object data) {
		if (data == null) return;
		if (commonSink != null && sinkReady) {
			commonSink.success(data);
		} else {
			pendingEvents.add(data);
		}
	}

	/**
	 * Marks the common sink ready for direct delivery and drains the queue if Flutter is already
	 * listening. If not, the queue waits for onListen, which replays it.
	 */
	public void flushPendingEvents() {
		sinkReady = true;
		if (commonSink != null) {
			for (Object event : pendingEvents) {
				commonSink.success(event);
			}
			pendingEvents.clear();
		}
	}

	/**
	 * Goes through FlutterBoost's channel, not through the event channels above.
	 */
	public void notifyCollectChanged() {
		FlutterBoost.instance().channel().sendEvent("collectDidChanged", new HashMap<>());
	}

	/**
	 * Maps app broadcasts to FlutterBoost events by action. It holds the manager weakly and does
	 * nothing once the manager is collected.
	 */
	private static class PlayerEventReceiver extends BroadcastReceiver {

		WeakReference<ChannelManager> managerRef;
		public PlayerEventReceiver(ChannelManager manager) {
			managerRef = new WeakReference<>(manager);
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			DebugLog.logInfo("MethodChannelManager", intent.getAction());

			if (managerRef.get() == null) {
				DebugLog.logError("MethodChannelManager", "null event channel");
				return;
			}
			MethodChannel eventChannel = managerRef.get().methodChannel;

			String action = intent.getAction();
			if (action == null) {
				return;
			}
			switch (action) {
			case "com.zaltatro.android.music.playstatechanged":
				HashMap<String, Object> stateEvent = new HashMap<>();

				int status;
				// Translates the playback service state into the status code sent to Flutter: 0
				// becomes 4, 5 becomes 1, 6 becomes 2, 7 becomes 5, 8 becomes 3, and anything else
				// becomes 0. For example, a state of 6 sends status 2 as player_status_change.
				switch (PlaybackServiceUtil.getPlayState()) {
				case 0:
					status = 4;
					break;
				case 5:
					status = 1;
					break;
				case 6:
					status = 2;
					break;
				case 7:
					status = 5;
					break;
				case 8:
					status = 3;
					break;
				default:
					status = 0;
					break;
				}
				stateEvent.put("status", status);
				FlutterBoost.instance().channel().sendEvent("player_status_change", stateEvent);
				break;
			case "com.zaltatro.android.music.meta.had.changed":
				// Sends an empty map when there is no current song, so Flutter gets the event
				// either way.
				HashMap<String, Object> metaEvent = new HashMap<>();
				if (PlaybackServiceUtil.getCurKGSong() != null && PlaybackServiceUtil.getCurKGSong() != null) {
					metaEvent.put("currentSong", PlaybackServiceUtil.getCurKGSong().toMap());
				}
				DebugLog.logInfo("MethodChannelManager", "第一次启动sendEvent player_meta_change");
				FlutterBoost.instance().channel().sendEvent("player_meta_change", metaEvent);
				break;
			case "com.zaltatro.android.user_login_success":
				// Sends the user info map first, then starts syncing the follow list.
				FlutterBoost.instance().channel().sendEvent("notifyUserLogin", AccountHandler.getUserInfoMap());

				FollowRelationManager.syncFollowList();
				break;
			case "com.zaltatro.android.user_logout":
				FlutterBoost.instance().channel().sendEvent("notifyUserLoginOut", new HashMap<>());
				break;
			// With the flag extra, it sends collectDidChanged and notifyCollectResult. With or
			// without the extra, the case has no break and continues into the playlist group
			// below, which restarts the sync poll and sends collectDidChanged again.
			case "android.intent.action.cloudmusic.success":
				if (intent.hasExtra("android.intent.action.cloudmusic.success.flag")) {
					FlutterBoost.instance().channel().sendEvent("collectDidChanged", new HashMap<>());
					FlutterBoost.instance().channel().sendEvent("notifyCollectResult", new HashMap<>());
				}
			case "com.zaltatro.android.cloud_music_saved":
			case "com.zaltatro.android.cloud_music_download":
			case "com.zaltatro.android.cloud_playlist_updateed":
			case "com.zaltatro.android.update_playlist":
			case "com.zaltatro.android.cloud_update_coverpic_success":
			case "com.zaltatro.android.playlist_update_success":
			case "com.zaltatro.android.action.playlist.local.info.update":
				// Removing queued what-1 messages first collapses a burst of broadcasts into one
				// and cancels any pending one-second retry. The new empty message has a null obj,
				// so the handler always sends syncPlayListTaskDid.
				managerRef.get().syncHandler.removeMessages(1);
				managerRef.get().syncHandler.sendEmptyMessage(1);
				FlutterBoost.instance().channel().sendEvent("collectDidChanged", new HashMap<>());
				break;
			// Unlike the group above, this also sends notifyCollectResult, and it sends the events
			// before restarting the sync poll.
			case "com.zaltatro.android.cloud_music_delete_success":
				FlutterBoost.instance().channel().sendEvent("collectDidChanged", new HashMap<>());
				FlutterBoost.instance().channel().sendEvent("notifyCollectResult", new HashMap<>());
				managerRef.get().syncHandler.removeMessages(1);
				managerRef.get().syncHandler.sendEmptyMessage(1);
				break;
			case "com.zaltatro.android.add_net_fav_success":
				FlutterBoost.instance().channel().sendEvent("collectDidChanged", new HashMap<>());
				FlutterBoost.instance().channel().sendEvent("notifyCollectResult", new HashMap<>());
				break;
			case "com.zaltatro.android.action.listen_history_manipulation":
				FlutterBoost.instance().channel().sendEvent("recentlyPlayDidChange", new HashMap<>());
				break;
			case "android.net.conn.CONNECTIVITY_CHANGE":
				// The connectivity check runs on BackgroundExecutor rather than inside onReceive.
				// Only a restored connection resumes the cloud playlist sync; a loss is just
				// logged in debug builds.
				BackgroundExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						boolean isConnected = DisplayUtils.isNetworkConnected();
						if (DebugLog.isDebug) {
							DebugLog.logDebug("netstate", isConnected ? "网络恢复" : "网络断开");
						}
						if (isConnected) {
							CloudPlaylistHelper.getInstance().resumeSync();
						}
					}
				});
				break;
			case "com.zaltatro.android.cancellation_account":
				// Status 0 only shows a failure toast. Status 1 acts only when the broadcast id
				// equals the current valid user id: it removes the saved login, clears its cache,
				// logs out, tells Flutter and exits. Any other status, or another account's id,
				// does nothing.
				long kugouId = intent.getLongExtra("kugouid", 0L);
				int status1 = intent.getIntExtra("status", 0);
				String token = intent.getStringExtra("fr");
				if (status1 == 0) {
					ToastUtils.show(KGApplication.getContext(), "原帐号注销失败");
				} else if (status1 == 1) {
					if (UserPrefs.getValidUserId() == kugouId) {
						ToastUtils.show(KGApplication.getContext(), "注销成功，请重启客户端。");
						LoginHelper.getInstance().removeUserByName2(PreferenceManager2.getInstance().getLoginUserName());
						LoginHelper.getInstance().clearLoginCache();
						UserInfoUtils.logoutUser();
						FlutterBoost.instance().channel().sendEvent("notifyUserLoginOut", new HashMap<>());
						MainFragmentContainer.exitApp(2, 1, true);
					}
				}
				break;
			case "com.zaltatro.android.collect_service_finish":
				// No break here; the case falls into default, which only breaks.
				FlutterBoost.instance().channel().sendEvent("collectServiceDataDidChanged", new HashMap<>());

			default:
				break;
			}
		}
	}

	/**
	 * 单例管理器
	 */
	private static class ManagerHolder {
		/**
		 * Created by the JVM's class initialisation on the first getInstance call, so creation is
		 * lazy and happens once across threads.
		 */
		private static final ChannelManager instance = new ChannelManager();
	}
}
