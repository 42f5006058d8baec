/*
 * Polls a server for push messages for the current user and hands them to listeners registered per
 * PushChannel, and forwards the realtime (websocket) calls of the IMessagePusher binder interface
 * to PushConfig. A user change clears queued work and posts instruction 1 after 5 s.
 * InstructionHandler maps instruction 1 to a status check that may retry, 2 to a status check
 * without retry, and 3 to a pull. Status checks and pulls run on BackgroundExecutor: a status of 1
 * queues a pull, and a regular pull that runs reschedules itself after pullIntervalMs. The lock
 * monitor guards the user id, the retry budget and scheduling, while listeners has its own
 * monitor; each step re-checks the user id, so work queued for an earlier user is dropped.
 */
package com.zaltatro.common.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.push.entity.PushMessage;
import com.zaltatro.common.push.message.DeviceMessageFetcher;
import com.zaltatro.common.push.message.PullResult;
import com.zaltatro.common.push.message.UidStatusChecker;
import com.zaltatro.common.push.realtime.config.RealtimeConfig;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.framework.service.ipc.core.IpcHelper;
import com.zaltatro.framework.service.ipc.core.push.IMessagePusher;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 消息推送模块
 */
public class MessagePusher extends IMessagePusher.Stub {

	private static volatile MessagePusher instance;
	
	// 用于轮询拉取消息
	private static long DEFAULT_PULL_INTERVAL = 600000;

	/**
	 * Maps each PushChannel key to its channel; filled once in the constructor and only read
	 * afterwards, which is why it is read without a lock.
	 */
	private HashMap<String, PushChannel> typeByName;
	/**
	 * One listener per channel: registering again for a channel replaces the earlier listener.
	 * Guarded by its own monitor, not by lock.
	 */
	private HashMap<PushChannel, PushListener> listeners;
	
	/**
	 * Empty array used only as the monitor for userId, pendingRetries, pullEnabled,
	 * heartbeatInterval and the queuing of instructions.
	 */
	private byte[] lock;
	private InstructionHandler handler;
	
	/**
	 * -1 until the first onUserChanged; an id of 0 or less stops setPullInterval from
	 * rescheduling.
	 */
	private long userId;
	private long pullIntervalMs;
	/**
	 * Budget of follow-up forced pulls: set to 5 by onUserReady and spent by dispatchPush while
	 * the server reports remaining messages.
	 */
	private int pendingRetries;
	/**
	 * Last value passed to setPullInterval; it starts at 0, so a first call with 0 does nothing.
	 */
	private int heartbeatInterval;
	/**
	 * True until the first regular pull finishes and checkNextPull starts periodic polling;
	 * setPullInterval reschedules only once this is false.
	 */
	private boolean pullEnabled;
	private String clientId;
	
	/**
	 * 获取唯一的实例
	 */
	public synchronized static MessagePusher getInstance() {
		if (instance == null) {
			synchronized (MessagePusher.class) {
				if (instance == null)
					instance = new MessagePusher();
			}
		}
		return instance;
	}
	
	private MessagePusher() {
		lock = new byte[0];
		userId = -1;
		pendingRetries = 0;
		pullEnabled = true;

		PushChannel[] pushTypes = PushChannel.values();
		typeByName = new HashMap<String, PushChannel>();
		for (PushChannel pushType : pushTypes)
			typeByName.put(pushType.getKey(), pushType);
		
		listeners = new HashMap<PushChannel, PushListener>();
		handler = new InstructionHandler("MessagePusher");
		
		pullIntervalMs = DEFAULT_PULL_INTERVAL;
		clientId = PreferenceManager2.getInstance().getClientId();

		// The config value is treated as seconds and raised to at least 300: 120 gives 300 s =
		// 300000 ms, and 900 gives 900000 ms. This replaces the default assigned just above.
		int interval = ConfigManager.getInstance().getInt(ConfigKeys.MESSAGE_PULL_INTERVAL);
		long intervalMs = (interval < 300 ? 300 : interval) * 1000L;
		pullIntervalMs = intervalMs;
	}

	/**
	 * 设置拉取间隔，已进入轮询时重新安排下一次拉取
	 * 
	 * @param interval
	 */
	@Override
	public void setPullInterval(int interval) {
		synchronized (lock) {
			// An unchanged value returns at once and leaves any scheduled pull as it is.
			if (heartbeatInterval == interval)
				return;
			heartbeatInterval = interval;
			// A positive value replaces the pull delay as given, with no conversion; zero or a
			// negative value keeps the current delay but is still remembered.
			if (heartbeatInterval > 0)
				pullIntervalMs = heartbeatInterval;
			if (userId <= 0)
				return;
			// Only once polling has started: the queued instruction 3 is dropped, whether it was
			// forced or not, and a new regular pull is queued after the new delay.
			if (!pullEnabled) {
				handler.removeInstructions(3);
				scheduleNextPull(userId);
			}
		}
	}
		
	/**
	 * 注册回调监听器
	 * 
	 * @param listener
	 */
	@Override
	public void registerHandlerByName(String pushTypeName, PushListener listener) {
		// Names that match no channel are ignored and register nothing.
		if (typeByName.containsKey(pushTypeName))
			registerHandler(typeByName.get(pushTypeName), listener);
	}
	
	/**
	 * 注册回调监听器
	 * 
	 * @param listener
	 */
	public void registerHandler(PushChannel type, PushListener listener) {
		synchronized (listeners) {
			listeners.put(type, listener);
		}
	}
	
	/**
	 * 注册实时推送监听
	 */
	public void registerRealtimeListener(RealtimeListener listener) {
		if (DebugLog.isDebug)
			DebugLog.info("MessagePusher", "register realtime push");
		// The realtime channel's state lives in the PushConfig singleton; this method and the
		// realtime methods below only forward to it with the application context.
		PushConfig.getInstance(KGCommonApplication.getContext()).addRealtimeListener(listener);
	}
	
	/**
	 * 启动实时推送{websocket}
	 */
	public void startRealtimePush(boolean immediate) {
		if (DebugLog.isDebug)
			DebugLog.info("MessagePusher", "start realtime push (establish websocket)");
		PushConfig.getInstance(KGCommonApplication.getContext()).start(immediate);
	}

	/**
	 * 延时启动实时推送{websocket}
	 * @param delayMs
	 */
	public void startRealtimePushDelayed(long delayMs, boolean force) {
		if (DebugLog.isDebug)
			DebugLog.info("MessagePusher", "start realtime push (establish websocket) delay");
		PushConfig.getInstance(KGCommonApplication.getContext()).startDelayed(delayMs, force);
	}
	
	@Override
	public void setRealtimeChannel(int pushTypeId, boolean firehose, long expireSec) {
		PushConfig.getInstance(KGCommonApplication.getContext()).setRealtimeChannel(pushTypeId, firehose, expireSec);
	}

	/**
	 * 停止实时推送{websocket}
	 */
	public void stopRealtimePush() {
		if (DebugLog.isDebug)
			DebugLog.info("MessagePusher", "stop realtime push (close websocket)");
		PushConfig.getInstance(KGCommonApplication.getContext()).stop();
	}

	/**
	 * 延时停止实时推送{websocket}
	 * @param delayMs
	 */
	public void stopRealtimePushDelayed(long delayMs) {
		if (DebugLog.isDebug)
			DebugLog.info("MessagePusher", "stop realtime push (close websocket) delay");
		PushConfig.getInstance(KGCommonApplication.getContext()).stopDelayed(delayMs);
	}

	/**
	 * 更新延时启动实时推送的延时：以新的延时重新安排启动{websocket}
	 * @param delayMs
	 */
	public void setPushDelay(long delayMs) {
		startRealtimePushDelayed(delayMs, false);
	}

	@Override
	public int getRealtimeStatus() {
		return PushConfig.getInstance(KGCommonApplication.getContext()).getRealtimeStatus();
	}

	@Override
	public int getRealtimeMode() {
		return PushConfig.getInstance(KGCommonApplication.getContext()).getRealtimeMode();
	}
	
	/**
	 * 设置实时推送的参数
	 */
	public void setRealtimeConfig(RealtimeConfig config) {
		PushConfig.getInstance(KGCommonApplication.getContext()).setConfig(config);
	}
	
	@Override
	public void registerCallback(String domain, PushCallback pushCallback)	throws RemoteException {
		PushConfig.getInstance(KGCommonApplication.getContext()).registerCallback(domain, pushCallback);
	}
	
	@Override
	public void unregisterCallback(String domain, PushCallback pushCallback)	throws RemoteException {
		PushConfig.getInstance(KGCommonApplication.getContext()).unregisterCallback(domain, pushCallback);
	}

	@Override
	public void registerMessageCallback(String domain, PushCallback pushCallback) {
		PushConfig.getInstance(KGCommonApplication.getContext()).registerMessageCallback(domain, pushCallback);
	};
	
	@Override
	public void unregisterMessageCallback(String domain, PushCallback pushCallback) {
		PushConfig.getInstance(KGCommonApplication.getContext()).unregisterMessageCallback(domain, pushCallback);
	};
	
	@Override
	public void registerStatusCallback(String domain, PushCallback pushCallback) {
		PushConfig.getInstance(KGCommonApplication.getContext()).registerStatusCallback(domain, pushCallback);
	}
	
	@Override
	public void unregisterStatusCallback(String domain, PushCallback pushCallback) {
		PushConfig.getInstance(KGCommonApplication.getContext()).unregisterStatusCallback(domain, pushCallback);
	}
	
	@Override
	public void registerAckCallback(String domain, PushCallback pushCallback) {
		PushConfig.getInstance(KGCommonApplication.getContext()).registerAckCallback(domain, pushCallback);
	}
	
	@Override
	public void unregisterAckCallback(String domain, PushCallback pushCallback) {
		PushConfig.getInstance(KGCommonApplication.getContext()).unregisterAckCallback(domain, pushCallback);
	}
	
	@Override
	public String getRealtimeInfo() {
		return PushConfig.getInstance(KGCommonApplication.getContext()).getRealtimeInfo();
	}
	
	@Override
	public void unregisterHandlerByName(String pushTypeName) {
		if (typeByName.containsKey(pushTypeName))
			unregisterHandler(typeByName.get(pushTypeName));
	}
	
	/**
	 * 注销回调监听器
	 * 
	 * @param type
	 */
	public void unregisterHandler(PushChannel type) {
		synchronized (listeners) {
			listeners.remove(type);
		}
	}

	/**
	 * 比较用户是否一致
	 * 
	 * @param id
	 */
	public void onUserChanged(long id) {
		synchronized (lock) {
			// While push is globally disabled, user changes are ignored, so no status check or
			// pull is ever scheduled.
			if (PushConfig.pushDisabled)
				return;
			
			// Only a real change restarts the cycle, and so does any call while userId is still
			// -1; repeated broadcasts with the same id keep the current schedule.
			if (userId == -1 || userId != id) {
				if (DebugLog.isDebug)
					DebugLog.debug("MessagePush", "userID changed from "+userId+" to "+id);
				userId = id;
				// Drop every instruction queued for the previous user before starting the cycle
				// for the new one.
				handler.removeInstructions(2);
				handler.removeInstructions(1);
				handler.removeInstructions(3);

				// 延迟5s检查用户推送状态
				Instruction inst = new Instruction();
				// obj carries the id boxed as a Long so the handler can compare it with userId
				// when the instruction runs.
				inst.what = 1;
				inst.obj = id;
				inst.arg1 = 0;
				handler.sendInstructionDelayed(inst, 5000);
			}
		}
	}
	
	/**
	 * 用户可用，向服务器请求消息
	 * 
	 * @param id
	 */
	private void onUserReady(long id) {
		synchronized (lock) {
			// A stale instruction for a user who has since changed is dropped here; onUserOffline
			// and onUserActive use the same guard.
			if (userId != id)
				return;
			
			// 首次发起连接
			pendingRetries = 5;
			checkPushStatus(true);
		}
	}
	
	private void onUserOffline(long id) {
		synchronized (lock) {
			if (userId != id)
				return;
			
			checkPushStatus(false);
		}
	}
	
	private void onUserActive(final long id, final boolean isPull) {
		synchronized (lock) {
			if (userId != id)
				return;
			
			// isPull is the instruction's arg1 flag and is passed on as forced.
			pullAndReport(id, isPull);
		}
	}
	
	private void checkPushStatus(final boolean pull) {
		// Read under the caller's lock, so the background task checks the user who was current
		// when it was queued.
		final long uid = userId;
		try {
			BackgroundExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					if (DebugLog.isDebug)
						DebugLog.debug("zlx_fb", "pStartCheckReport");
					UidStatusChecker checker = new UidStatusChecker(getClientId(), uid);
					int ret = checker.queryStatus();
					if (DebugLog.isDebug)
						DebugLog.debug("zlx_fb", "status: "+ret);
					// Status 1 queues a regular pull. A -1 on the first check queues instruction
					// 2, which checks again with pull false, so a second -1 ends the cycle. Any
					// other status does nothing.
					if (ret == 1)
						requestPull(uid);
					else if (ret == -1 && pull)
						sendCheckInstruction(uid);
				}
			});
		} catch (java.lang.Error e) {
			// 可能会崩溃
			Instruction inst = new Instruction();
			// If handing the task to the executor throws an Error, the same kind of check (1 with
			// retry, 2 without) is posted again after 10 s.
			inst.what = pull ? 1 : 2;
			inst.obj = userId;
			// 延迟10s后重新检测
			handler.sendInstructionDelayed(inst, 10000);
		}
	}
	
	private String getClientId() {
		return clientId;
	}
	
	private void requestPull(long id) {
		sendPullInstruction(id, 0);
	}
	
	private void requestForcedPull(long id) {
		sendPullInstruction(id, 1);
	}
	
	/**
	 * arg 0 is a regular pull that schedules the next periodic one; arg 1 is a forced follow-up
	 * pull that does not.
	 */
	private void sendPullInstruction(long id, int arg) {
		synchronized (lock) {
			if (userId != id)
				return;
		
			Instruction inst = new Instruction();
			inst.what = 3;
			inst.obj = userId;
			inst.arg1 = arg;
			handler.sendInstruction(inst);
		}
	}
	
	private void sendCheckInstruction(long id) {
		synchronized (lock) {
			if (userId != id)
				return;
		
			Instruction inst = new Instruction();
			inst.what = 2;
			inst.obj = userId;
			handler.sendInstruction(inst);
		}
	}
	
	private void pullAndReport(final long id, final boolean forced) {
		// 发起拉取请求，并设置状态
		try {
			BackgroundExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					DeviceMessageFetcher fetcher = new DeviceMessageFetcher(getClientId());
					PullResult result = fetcher.fetch();
					// Every listener learns whether the fetch returned a result before any message
					// is delivered.
					notifyStatus(result != null);
					if (result != null)
						dispatchPush(result, forced);
					// Only regular pulls schedule the next periodic pull, so forced follow-ups
					// never start a second polling chain.
					if (!forced)
						checkNextPull(id);
				}
			});
		} catch (OutOfMemoryError e) {
			// Only an OutOfMemoryError from handing off the task is caught; it is logged and no
			// further pull is scheduled from here.
			DebugLog.error(e);
		}
	}

	private void dispatchPush(PullResult result, boolean forced) {
		if (result == null || result.getData() == null)
			return;
		
		synchronized (lock) {
			// A result for a user other than the current one is discarded whole, messages
			// included.
			if (result.getData().uid != userId)
				return;
			// A regular pull with remaining messages always queues a forced pull; a forced pull
			// queues another only while pendingRetries is above 0. Trace after onUserReady: the
			// regular pull takes the budget from 5 to 4, forced pulls take it from 4 to 0, and the
			// next forced pull stops. Later, a regular pull with a budget of 0 still queues one
			// forced pull, which then stops.
			if (result.hasRemaining()) {
				boolean issue = true;
				if (pendingRetries > 0)
					--pendingRetries;
				else if (forced)
					issue = false;
				if (issue)
					requestForcedPull(userId);
			}
		}
		
		if (!result.hasMessages())
			return;
		
		class PendingDispatch {
			PushListener listener;
			PullResult.PullMessage message;
			public PendingDispatch(PushListener listener, PullResult.PullMessage message) {
				this.listener = listener;
				this.message = message;
			}
		}

		// Listeners are looked up under the listeners lock, but their callbacks run only after it
		// is released.
		ArrayList<PendingDispatch> dispatches = new ArrayList<PendingDispatch>();
		HashMap<PushChannel, ArrayList<PushMessage>> batches = new HashMap<PushChannel, ArrayList<PushMessage>>();
		for (PullResult.PullMessage message : result.getData().messages) {
			PushListener handler = null;
			synchronized (listeners) {
				// Messages whose module names no known channel, or whose channel has no listener,
				// are skipped.
				if (!typeByName.containsKey(message.module))
					continue;
				PushChannel type = typeByName.get(message.module);
				if (!listeners.containsKey(type))
					continue;
				handler = listeners.get(type);
				dispatches.add(new PendingDispatch(handler, message));
				
				if (!batches.containsKey(type))
					batches.put(type, new ArrayList<PushMessage>());
				// Each channel's batch keeps the messages in the order the server sent them.
				batches.get(type).add(new PushMessage(message.content, message.sendNo));
			}
		}
		
		// Each message is first delivered alone through onPush, then each channel's messages go
		// together through onPushBatch, so a listener normally sees every message twice.
		for (PendingDispatch dispatch : dispatches) {
			PushListener listener = dispatch.listener;
			try {
				PullResult.PullMessage message = dispatch.message;
				listener.onPush(message.content, message.sendNo);
			} catch (RemoteException e) {
				// A failing remote listener is logged and does not stop delivery to the others.
				DebugLog.error(e);
			}
		}
		// 支持Batch消息推送，发送消息列表到客户端
		for (PushChannel type : batches.keySet()) {
			PushListener listener = null;
			synchronized (listeners) {
				// The listener is read again here, so a channel unregistered since collection gets
				// no batch, and a replacement listener gets the batch instead of the one that got
				// the single messages.
				if (!listeners.containsKey(type))
					continue;
				listener = listeners.get(type);
			}
			PushMessage[] messages = batches.get(type).toArray(new PushMessage[0]);
			try {
				listener.onPushBatch(messages);
			} catch (RemoteException e) {
				DebugLog.error(e);
			}
		}
	}
	
	private void checkNextPull(long id) {
		if (DebugLog.isDebug)
			DebugLog.debug("zlx_fb", "checkNextPull");
		synchronized (lock) {
			// Marks that periodic polling has begun; scheduleNextPull relies on its caller holding
			// lock, as here.
			pullEnabled = false;
			scheduleNextPull(id);
		}
	}
	
	private void scheduleNextPull(long id) {
		// No lock of its own: both callers, checkNextPull and setPullInterval, hold lock.
		if (userId != id)
			return;

		Instruction inst = new Instruction();
		inst.what = 3;
		inst.obj = userId;
		inst.arg1 = 0;
		handler.sendInstructionDelayed(inst, pullIntervalMs);
	}
	
	private void notifyStatus(boolean success) {
		ArrayList<PushListener> checks = new ArrayList<PushListener>();
		synchronized (listeners) {
			// Snapshot taken under the lock and callbacks made outside it; a listener registered
			// for two channels is notified twice.
			checks.addAll(listeners.values());
		}
		
		for (PushListener listener : checks) {
			try {
				listener.onPullStatus(success);
			} catch (RemoteException e) {
				DebugLog.error(e);
			}
		}
	}
	
	private class InstructionHandler extends com.zaltatro.common.instruction.InstructionHandler {

		public InstructionHandler(String name) {
			super(name);
		}

		@Override
		public void handleInstruction(Instruction inst) {
			switch (inst.what) {
			case 1: // 检查推送状态，失败时重试
				// The id is checked again inside onUserReady, onUserOffline and onUserActive, so
				// instructions for a changed user end there.
				if (inst.obj instanceof Integer || inst.obj instanceof Long)
					onUserReady((Long) inst.obj);
				break;
			case 2: // 检查推送状态，不再重试
				if (inst.obj instanceof Integer || inst.obj instanceof Long)
					onUserOffline((Long) inst.obj);
				break;
			case 3: // 拉取消息
				if (inst.obj instanceof Integer || inst.obj instanceof Long) {
					boolean isPull = (inst.arg1 != 0);
					onUserActive((Long) inst.obj, isPull);
				}
				break;
			}
		}
		
	}

	/**
	 * 监听本进程的登录事件，并通知更新登录状态(uid)
	 */
	public static class LoginStateReceiver {
		private BroadcastReceiver receiver;

		public void register() {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Each of the three actions just re-reads the valid user id; onUserChanged
					// ignores it when the id has not changed.
					long id = UserPrefs.getValidUserId();
					MessagePusher.getInstance().onUserChanged(id);
				}
			};
			IntentFilter intentFilter = new IntentFilter();
			// com.zaltatro.android.user_logout，发出于用户退出事件
			// com.zaltatro.android.auto_login_faild，发出于尝试自动登录失败事件
			// com.zaltatro.android.user_login_success，发出于用户手动登录成功事件
			intentFilter.addAction("com.zaltatro.android.user_logout");
			intentFilter.addAction("com.zaltatro.android.auto_login_faild");
			intentFilter.addAction("com.zaltatro.android.user_login_success");

			BroadcastHelper.registerLocalReceiver(receiver, intentFilter);

			// 可能当前是登录状态
			IpcHelper.runWhenConnected(new Runnable() {

				@Override
				public void run() {
					// Covers a user already logged in before the receiver existed, once the IPC
					// connection is up.
					long uid = UserPrefs.getLoginUserInfo().userId;
					MessagePusher.getInstance().onUserChanged(uid);
				}

			});
		}

		public void unregister() {
			// Calling again, or calling before register, does nothing.
			if (receiver != null) {
				BroadcastHelper.unregisterLocalReceiver(receiver);
				receiver = null;
			}
		}
	}
	
}
