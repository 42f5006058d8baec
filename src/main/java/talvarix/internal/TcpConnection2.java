/*
 * Manages one TCP channel: requests from sendRequest are queued by priority and drained one at a
 * time on a dedicated send thread, where SendHandler checks connection state, connects when
 * needed, builds the packet and writes it through TcpConnection. A handshake request (sequence
 * 997) moves connState to connecting; its ConnectCallback either marks the channel connected and
 * moves parked tasks back into the send queue, or fails them and may schedule one retry. Heartbeat
 * ticks send sequence 999 requests answered by HeartbeatCallback, while network, heartbeat and
 * session callbacks only set flags or post messages. connState, needReconnect, retryCount and
 * delayed are shared across threads, and both task collections are guarded by lock.
 */
package talvarix.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.PriorityQueue;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * TCP网络管理器
 */
@SdkMark(code = 58)
public final class TcpConnection2 implements NetworkMonitor.ConnectionListener, HeartbeatManager.HeartbeatListener, HeartbeatManager.TimeoutListener, SessionManager2.SessionListener, TcpConnection.Listener {
	/**
	 * Message codes handled by SendHandler, except MSG_TIMEOUT, which goes to timeoutHandler;
	 * postMessage removes any queued message of the same code first, so at most one of each is
	 * pending.
	 */
	private static final int MSG_TIMEOUT = 10;
	private static final int MSG_HEART_BEAT_EVENT = 8;
	private static final int MSG_TCP_RECONNECT_DELAY = 7;
	private static final int MSG_TCP_CONNECT_DELAY = 2;
	private static final int MSG_TCP_CONNECT_EVENT_DONE = 4;
	private static final int MSG_TCP_CONNECT_NETWORK_BROKEN = 5;
	private static final int MSG_TCP_SEND = 1;
	private static final int MSG_TCP_DISCONNECT = 6;
	
	// TCP connection state: disconnected
	private static final byte CS_DISCONNECTED = 0;
	// TCP connection state: connected
	private static final byte CS_CONNECTED = 1;
	// TCP connection state: connecting
	private static final byte CS_CONNECTING = 2;
	
	// TCP disconnect retry times
	int retryCount = 0;
	/**
	 * Runs on the engine config's looper rather than the send thread, so heartbeat resets and
	 * session extensions do not wait behind socket writes.
	 */
	private Handler timeoutHandler;
	private HandlerThread sendThread;
	private Handler sendHandler;
	public RequestDispatcher.SendCallback connectListener;
	private ResultListener resultListener;
	/**
	 * Start of the last handshake attempt; MSG_TCP_CONNECT_DELAY re-posts itself instead of
	 * connecting while less than delayMs has passed since this time.
	 */
	public long lastConnectTime = 0;
	
	// 上次延长连接并重置心跳的时间
	long lastHeartbeatTime = 0;
	@SuppressWarnings("unused")
	private long lastSeenTime = 0;
	
	// 当前连接状态
	public byte connState = CS_DISCONNECTED;
	// 握手失败时置位, 握手成功或请求重连时清除
	public boolean active = false;
	// 是否需要立刻重连
	boolean needReconnect = false;
	// 是否有延迟执行的连接请求
	boolean delayed = false;

	// 子任务独占锁
	public final Object lock = new Object();
	// 待重连任务列表
	public LinkedList<SendTask> pendingTasks = new LinkedList<SendTask>();
	// 待发送任务队列
	PriorityQueue<SendTask> taskQueue = new PriorityQueue<SendTask>(11,
			new Comparator<SendTask>() {
				@Override
				public int compare(SendTask lhs, SendTask rhs) {
					// Compares rhs against lhs, so larger mode bits poll first: lhs 3, rhs 1 gives
					// 1 - 3 = -2 and lhs is sent first; tasks with equal bits come out in no
					// guaranteed order.
					int a = BitMasks.extractModeBits(rhs.priority);
					int b = BitMasks.extractModeBits(lhs.priority);
					return a - b;
				}
			});
	Context context = SharkInstance.appContext;

	ChannelState config;

	public SessionManager2 sessionManager;

	TcpConnection connector;
	HeartbeatManager heartbeat;
	NetworkTypeProbe connContext;
	SharkNetworkManager sendManager;

	static {
		SdkLoadIndicator_58.trigger();
	}

	/**
	 * Collaborators receive this object as their listener, so their callbacks land in the methods
	 * below; the send thread is started before its looper is taken.
	 */
	public TcpConnection2(ChannelState config, NetworkTypeProbe connContext,
                          RequestDispatcher.SendCallback connectListener, ResultListener resultListener,
                          SharkNetworkManager sendManager) {
		this.config = config;
		this.connContext = connContext;
		this.connectListener = connectListener;
		this.resultListener = resultListener;
		this.sendManager = sendManager;

		this.connector = new TcpConnection(this, connContext,
				this.sendManager);
		this.heartbeat = new HeartbeatManager(context, this, this);
		this.sessionManager = new SessionManager2(config, this);

		//
		// init handlers
		//
		this.sendThread = ThreadUtils.newHandlerThread("TCP-SendHandlerThread", 0);
		this.sendThread.start();
		this.sendHandler = new SendHandler(sendThread.getLooper());

		// On MSG_TIMEOUT, resets the heartbeat if it is running, hands the timeout (arg1) to the
		// session manager's handler, and records the time that scheduleTimeout compares against.
		this.timeoutHandler = new MessageHandler(
				this.sendManager.config.getLooper(),
				"extendConnectAndResetHeartBeat") {
			@Override
			public void onMessage(Message msg) {
				switch (msg.what) {
					case MSG_TIMEOUT: {
						int timeout = msg.arg1;
						if (heartbeat.running) {
							heartbeat.handler.post(heartbeat.heartBeatReset);
						}
						sessionManager.handler.post(new SessionTask(
								sessionManager, timeout));
						lastHeartbeatTime = System.currentTimeMillis();
						break;
					}
					default:
						break;
				}
			}
		};

		//
		// 注册密钥响应处理
		//
		RequestHandlerAdapter listener = new RequestHandlerAdapter() {
			@Override
			public Triple2<Long, Integer, ProtoMessage> handleRequest(long reqId, int sequence, ProtoMessage data) {
				// A null payload yields no response triple; any other payload is cast to
				// ExtendedConfig and passed on.
				if (data == null) {
					return null;
				}
				ExtendedConfig keyConfig = (ExtendedConfig) data;
				return handleKeyResponse(reqId, keyConfig);
			}
		};
		// Key responses for command 11101 are decoded into ExtendedConfig and handled by
		// handleKeyResponse, which stores and applies the key.
		this.sendManager.config.registerCallback(
				11101, new ExtendedConfig(), listener);

		//
		// register network status changed listener
		//
		NetworkMonitor networkDetector = NetworkMonitor.getInstance();
		// Checked under the monitor's own lock so that this instance is added to its listener list
		// once at most.
		synchronized (networkDetector.lock) {
			if (!networkDetector.disconnectedListeners.contains(this)) {
				networkDetector.disconnectedListeners.add(this);
			}
		}
	}

	/**
	 * 延长连接并重置心跳; 距上次处理超过5秒时立即执行, 否则延迟5秒执行
	 */
	private void scheduleTimeout(long timeout) {
		// Example: the last reset ran 8 s ago, so the message is sent now; if it ran 2 s ago, or
		// never (time 0), any pending reset is dropped and a new one is posted 5 s later, so a
		// burst of sends yields one reset.
		final int MONITOR_TIMEOUT = 5000;
		Message msg = timeoutHandler.obtainMessage(MSG_TIMEOUT, (int) timeout,
				0);

		boolean immediate = lastHeartbeatTime > 0
				&& (System.currentTimeMillis() - lastHeartbeatTime) > MONITOR_TIMEOUT;
		if (immediate) {
			timeoutHandler.sendMessage(msg);
		} else {
			timeoutHandler.removeMessages(MSG_TIMEOUT);
			timeoutHandler.sendMessageDelayed(msg, MONITOR_TIMEOUT);
		}
	}

	/**
	 * 通过广播通知连接状态及结果码.
	 */
	static void sendStatusBroadcast(Context context, final String packageName,
                                    final String statusId, final int errCode) {
		// The action name includes this app's package, and setPackage plus the permission keep the
		// broadcast inside the app; any Throwable is swallowed so status reporting never breaks
		// the caller.
		try {
			String broadcastName = String.format("action.fp.e" + ":%s",
					context.getPackageName());
			Intent update = new Intent(broadcastName);
			update.setPackage(context.getPackageName());
			update.putExtra("k.s.p", packageName);
			update.putExtra("k.s.i", statusId);
			update.putExtra("k.rc", errCode);
			context.sendBroadcast(update, SharkInstance.getPermission());
		} catch (Throwable e) {
		}
	}

	//
	// 消息处理
	//

	private synchronized void postMessage(int what, Object extra, int arg1, long delay) {
		// Repeated posts of the same code coalesce, and the latest extra, arg1 and delay win; for
		// example, two ensureConnected calls leave one connect attempt.
		sendHandler.removeMessages(what);
		if (what == MSG_TCP_CONNECT_DELAY) {
			// Marks a connect as pending until SendHandler handles it; onDisconnect checks this
			// flag so it does not stack a second delayed connect.
			this.delayed = true;
		}
		Message msg = Message.obtain(sendHandler, what, arg1, 0, extra);
		sendHandler.sendMessageDelayed(msg, delay);
	}

	/**
	 * 请求关闭连接。
	 */
	@Override
	public void closeConnection() {
		// Only a request: the close happens on the send thread, and only if connectedCount is zero
		// or less by then.
		sendMessage(MSG_TCP_DISCONNECT, null, 0, 0);
	}
	@Override
	public void ensureConnected() {
		sendMessage(MSG_TCP_CONNECT_DELAY, "ensure_connect", 0, 500);
	}

	public final void sendMessage(int what, Object extra, int arg1, long delay) {
		this.postMessage(what, extra, arg1, delay);
	}

	/**
	 * 处理key响应，保存Key到会话管理中。
	 */
	final Triple2<Long, Integer, ProtoMessage> handleKeyResponse(
			long reqId, ExtendedConfig keyConfig) {
		// Under the session manager's monitor, the new key config is stored, serialized, encrypted
		// and saved under "key_s_c" before being applied; an encoding or encryption result of null
		// skips saving but still applies the key.
		SessionManager2 sessionManager = this.sessionManager;
		if (keyConfig != null) {
			synchronized (sessionManager) {
				sessionManager.keyConfig = keyConfig;
				ChannelState clientConfig = sessionManager.config;
				ExtendedConfig savedConfig = sessionManager.keyConfig;
				ChannelState.Session keyStorage = clientConfig.session;
				if (savedConfig != null) {
					byte[] bytes = ProtoCodec.toBytes(savedConfig);
					if (bytes != null) {
						String encoded = keyStorage.cryptor.encryptBytes(bytes);
						if (encoded != null) {
							keyStorage.store.putString("key_s_c", encoded);
						}
					}
				}
				sessionManager.applyKeyConfig(sessionManager.keyConfig);
			}
		}
		NestedInfoWrapper info = new NestedInfoWrapper();
		info.code = keyConfig.code;
		info.sub = keyConfig.extra;

		// The reply pairs the original request id with command 1101 and echoes the key config's
		// code and extra fields.
		Triple2<Long, Integer, ProtoMessage> result = new Triple2<Long, Integer, ProtoMessage>(
				reqId, 1101, info);
		return result;
	}

	/**
	 * Turns a raw status plus result list into one onSuccess or onFailure call for the concrete
	 * callbacks below.
	 */
	@SdkMark(code = 58)
	abstract class ResponseCallback implements SharkNetworkManager.ResponseCallback {
		protected int errorCode = 0;
		protected int expectedCode = 0;
		protected int timeout = 0;

		protected abstract void onSuccess();

		protected abstract void onFailure(int errCode, int subErr);

		ResponseCallback(int errorCode, int expectedCode, int timeout) {
			this.errorCode = errorCode;
			this.expectedCode = expectedCode;
			this.timeout = timeout;
		}

		@Override
		public final void onResult(int status, ArrayList<ChunkMessage> result) {
			// Decision order: a non-zero status fails with (status, -1); for heartbeats (999) a
			// zero status succeeds without reading the result; otherwise the first non-null chunk
			// decides: flags 0 and version 0 succeed, anything else fails with (flags, version);
			// an empty or all-null list fails with -41002600.
			if (status != 0) {
				// 错误的情况下
				onFailure(status, -1);
			} else if (expectedCode == 999
					&& status == 0) {
				// 心跳正常
				onSuccess();
			} else {
				// 解析错误码
				if (result == null || result.size() == 0) {
					onFailure(-41002600, -1);
					return;
				}
				ChunkMessage data = null;
				for (ChunkMessage r : result) {
					if (r != null) {
						data = r;
						break;
					}
				}
				if (data != null) {
					if (data.flags == 0 && data.version == 0) {
						onSuccess();
					} else {
						// data.flags != 0 || data.version != 0
						onFailure(data.flags, data.version);
					}
				} else {
					onFailure(-41002600, -1);
				}
			}
		}
	}

	/**
	 * 连接回包
	 */
	@SdkMark(code = 58)
	final class ConnectCallback extends ResponseCallback {

		private String tag;
		private int retryCount;

		/**
		 * retryCount counts attempts in this handshake chain and arrives through msg.arg1; 0 means
		 * a first attempt.
		 */
		ConnectCallback(int timeout, int retryCount, String tag) {
			super(
					10997,
					997,
					timeout
			);

			this.retryCount = retryCount;
			this.tag = tag;
		}

		@Override
		public void onSuccess() {
			// 设置无需重连
			needReconnect = false;
			// The channel is marked connected before MSG_TCP_CONNECT_EVENT_DONE is posted, so
			// tasks moved back into the queue are sent instead of parked again.
			connState = CS_CONNECTED;
			active = false;
			sendManager.config.heartbeat.recordErrorValue(
					997, timeout, 0);
			sendManager.config.heartbeat.finishEvent(timeout, true);
			sendMessage(MSG_TCP_CONNECT_EVENT_DONE, null, 0, 0);
			sendStatusBroadcast(context, sendManager.config.config.sharkPkg,
					sendManager.config.config.instanceName, 0);
		}

		@Override
		public void onFailure(int errCode, int subErr) {
			int errType = ErrorClassifier.classify(errCode);
			// Retries only on a first attempt, for an error class that ErrorClassifier reports as
			// retryable, while the shared counter is below 5 and at least one session is
			// connected; finishEvent is told whether this is the final outcome.
			final boolean retry = (retryCount <= 0
					&& ErrorClassifier.isRetryable(errType)
					&& TcpConnection2.this.retryCount < 5 && TcpConnection2.this.sessionManager.connectedCount
					.get() > 0);
			//
			// 标记网络需要重连
			needReconnect = true;
			connState = CS_DISCONNECTED;
			active = true;
			sendManager.config.heartbeat.recordErrorValue(
					997, timeout, errType);
			//
			sendManager.config.heartbeat.finishEvent(timeout, !retry);
			//
			sendMessage(MSG_TCP_CONNECT_NETWORK_BROKEN, null, errType, 0);
			// 发出重试握手
			if (retry) {
				TcpConnection2.this.retryCount++;
				// The chain count passed in arg1 becomes at least 1, so the next ConnectCallback
				// will not retry again; the delay is the session timeout in seconds times 1000,
				// e.g. 10 gives 10000 ms.
				sendMessage(MSG_TCP_CONNECT_DELAY, "delay_fp_retry:" + tag + ":"
						+ errType, ++this.retryCount, sessionManager.getConfig().timeout * 1000L);
			}
			// 广播结果码
			if (errType == 0) {
				errType = subErr;
			}
			sendStatusBroadcast(context, sendManager.config.config.sharkPkg,
					sendManager.config.config.instanceName, errType);
		}
	}

	/**
	 * 心跳响应
	 */
	@SdkMark(code = 58)
	final class HeartbeatCallback extends ResponseCallback {
		private int retryCount;
		private String tag;
		private byte flag;

		/**
		 * flag names the heartbeat slot holding this request's id; both outcomes clear it.
		 */
		HeartbeatCallback(int timeout, int retryCount, String tag, byte flag) {
			super(10999,
					999, timeout);

			this.retryCount = retryCount;
			this.tag = tag;
			this.flag = flag;
		}

		@Override
		public void onSuccess() {
			sendManager.config.heartbeat.recordEventWithNote(
					999, timeout,
					62,
					0, "5/1");
			sendManager.config.heartbeat.finishEvent(timeout, true);
			sendManager.config.heartbeat.clearSlot(this.flag);
		}

		@Override
		public void onFailure(int errCode, int subErr) {
			boolean retry = false;
			//
			// 心跳重试后仍失败, 标记重连
			if (retryCount > 0) {
				LogUtil.verbose("TcpNetworkManager",
						"[shark_tcp][shark_hb]hb fail again, mark disconnect not handled for reconnect");
				//
				// 标记网络需要重连
				needReconnect = true;
				connState = CS_DISCONNECTED;

			}
			// Unlike ConnectCallback, the raw errCode is passed to isRetryable here, not a
			// classified type.
			retry = (retryCount <= 0 && ErrorClassifier.isRetryable(errCode)
					&& TcpConnection2.this.retryCount < 5 && TcpConnection2.this.sessionManager.connectedCount.get() > 0);
			sendManager.config.heartbeat.recordErrorValue(
					999, timeout, errCode);
			sendManager.config.heartbeat.finishEvent(timeout, !retry);
			sendManager.config.heartbeat.clearSlot(this.flag);
			// 重试
			if (retry) {
				// arg1 becomes 1, which makes the retry heartbeat use a 60 s timeout instead of 30
				// s, and a second failure then marks the channel disconnected.
				sendMessage(MSG_HEART_BEAT_EVENT, "hb_retry:" + tag + ":"
						+ errCode, ++retryCount, 2000);
			}
		}
	}

	/**
	 * 连接不可用时处理待发送任务
	 *
	 * @param task
	 * @return true - 表示任务已被处理
	 */
	final boolean handleBrokenTask(SendTask task) {
		// Returns true when the task must not be sent now. Connected with a live socket gives
		// false. A dead socket, or the disconnected state, parks non-sticky tasks (status 32) and
		// schedules an immediate connect. While connecting, non-sticky tasks are parked (31)
		// without a new connect. Sticky tasks get status 36 and are dropped without a result.
		boolean tryAdjust = false;
		if (connState == CS_CONNECTED) {
			// connState can still read connected after the socket has dropped unnoticed; this
			// check catches that case.
			if (!connector.isConnected()) {
				connState = CS_DISCONNECTED;
				if (task.request.sticky) {
					notifyStatus(task.request, 36);
					return true;
				} else {
					notifyStatus(task.request, 32);
					synchronized (lock) {
						pendingTasks.add(task);
					}
					sendMessage(MSG_TCP_CONNECT_DELAY, "conn_broken_didnt_monitored", 0, 0);
					tryAdjust = true;
				}
			} else {
				return false;
			}
		} else if (connState == CS_CONNECTING) {
			if (task.request.sticky) {
				notifyStatus(task.request, 36);
			} else {
				notifyStatus(task.request, 31);
				synchronized (this.lock) {
					pendingTasks.add(task);
				}
			}
			tryAdjust = true;
			return tryAdjust;
		} else {
			if (connState == CS_DISCONNECTED) {
				if (task.request.sticky) {
					notifyStatus(task.request, 36);
					return true;
				} else {
					notifyStatus(task.request, 32);
					synchronized (lock) {
						pendingTasks.add(task);
					}
					tryAdjust = true;
					sendMessage(MSG_TCP_CONNECT_DELAY, "others_depend_on_fp", 0, 0);
				}
			} else {
				// Any other state value lets the send proceed.
				tryAdjust = false;
			}
		}
		return tryAdjust;
	}

	@SdkMark(code = 58)
	public static interface ResultListener {
		public void onResult(SharkNetworkManager.PendingRequest request, int errCode);
	}
	/**
	 * Unit of work in taskQueue and pendingTasks; priority feeds the queue comparator, and
	 * callback, when set, can veto or track the write.
	 */
	@SdkMark(code = 58)
	public final class SendTask {

		// 任务的发送数据
		public SharkNetworkManager.PendingRequest request;

		public int priority = 0;

		public TaskState callback = null;

		public SendTask(SharkNetworkManager.PendingRequest request) {
			this.request = request;
		}
	}

	// ////////////////////////////////////////
	//
	// 请求状态通知
	//
	// ////////////////////////////////////////
	public final void notifyStatus(final SharkNetworkManager.PendingRequest request, int code) {
		// Only records the status code with the event tracker; callers are informed through
		// notifyResult.
		sendManager.config.heartbeat.recordTaskEvents(code, request, 0, 0);
	}
	final void notifyResult(SendTask requestContext, int errCode) {
		if (requestContext == null) {
			return;
		}
		if (resultListener != null) {
			resultListener.onResult(requestContext.request, errCode);
		}
	}

	@Override
	public void onMessage(byte[] data) {
		// Incoming data proves the link works, so the shared retry budget of 5 starts over.
		retryCount = 0;
		connectListener.onResult(true, 0, data, null);
	}
	// ////////////////////////////////////////
	//
	// 心跳管理接口实现
	//
	// ////////////////////////////////////////
	@Override
	public void onHeartBeat() {
		// Heartbeats are only sent over an established channel.
		if (TcpConnection2.this.connState == CS_CONNECTED) {
			sendMessage(MSG_HEART_BEAT_EVENT, "onHeartBeat", 0, 0);
		}
	}
	@Override
	public void onError(int code) {
		// Codes 10 to 12 only mark the channel broken; the next urgent or persistent send
		// reconnects through needReconnect.
		switch (code) {
			case 10:
			case 11:
			case 12: {
				// 标记网络需要重连
				needReconnect = true;
				connState = CS_DISCONNECTED;
				break;
			}
			default:
				break;
		}
	}
	@Override
	public void onDisconnect(int code) {
		// Codes 10 to 12 also schedule a reconnect after the session timeout, but only with a
		// connected session, no pending delayed connect, autoRetry enabled and fewer than 5
		// retries used.
		switch (code) {
			case 10:
			case 11:
			case 12: {
				// 标记网络需要重连
				needReconnect = true;
				connState = CS_DISCONNECTED;
				heartbeat.recordReason("connect_broken");
				if (sessionManager.connectedCount.get() > 0 && !delayed) {
					if (!sendManager.config.config.autoRetry) {
						return;
					}
					if (this.retryCount < 5) {
						this.retryCount++;
						sendMessage(MSG_TCP_CONNECT_DELAY, "delay_fp_for_connect_broken" + code, 0, sessionManager
								.getConfig().timeout * 1000L);
					}
				}
				break;
			}

			default:
				// do nothing for others
		}
	}
	@Override
	public void onDisconnected() {
		sessionManager.connectedCount.get();
		// 标记网络需要重连
		needReconnect = true;
		connState = CS_DISCONNECTED;
		// With the network gone, a queued reconnect could only fail, so it is dropped.
		sendHandler.removeMessages(MSG_TCP_RECONNECT_DELAY);
	}
	@Override
	public void onConnected() {
		this.requestReconnect("network_connected");
	}
	@Override
	public void onStrategyConnect() {
		sendMessage(MSG_TCP_CONNECT_DELAY, "strategy_connect", 0, 0);
	}
	/**
	 * Clears the handshake-failure flag, then asks for a reconnect 100 ms later; that handler adds
	 * its own delay of retries seconds before connecting.
	 */
	public final void requestReconnect(String tag) {
		active = false;
		if (sessionManager.connectedCount.get() <= 0) {
			return;
		}
		if (!sendManager.config.config.autoRetry) {
			return;
		}
		sendMessage(MSG_TCP_RECONNECT_DELAY, tag, 0, 100);
	}
	// ////////////////////////////////////////
	//
	// Session管理 状态通知
	//
	// ////////////////////////////////////////
	@Override
	public int getTimeoutSeconds() {
		return sessionManager.getConfig().timeout;
	}
	@Override
	public SharkEngine getSettings() {
		return sendManager.config;
	}

	/**
	 * Without a network the caller fails at once with -40220000. Otherwise any pending close is
	 * cancelled, non-sticky requests extend the session via scheduleTimeout, and the task is
	 * queued and a send posted.
	 */
	public final void sendRequest(SharkNetworkManager.PendingRequest request) {
		if (!NetworkUtil.isNetworkAvailable()) {
			connectListener.onFailure(true,
					-40220000, request);
			return;
		}
		sendHandler.removeMessages(MSG_TCP_DISCONNECT);
		notifyStatus(request, 30);
		if (!request.sticky) {
			scheduleTimeout(request.enqueueTime);
		}
		SendTask task = new SendTask(request);
		synchronized (this.lock) {
			taskQueue.add(task);
		}
		sendMessage(MSG_TCP_SEND, null, 0, 0);
	}


	@SdkMark(code = 58)
	final class SendHandler extends MessageHandler {
		SendHandler(Looper looper) {
			super(looper, "Tcp-SendHandler");
		}

		@Override
		public void onMessage(Message msg) {
			//
			switch (msg.what) {
				// Closes only if no session is connected when the message is handled; queued tasks
				// are cleared, parked ones are kept, and the retry counter starts over.
				case MSG_TCP_DISCONNECT: {
					//
					// @ 手动关闭连接
					if (sessionManager.connectedCount.get() <= 0) {
						// 清空任务列表
						synchronized (lock) {
							taskQueue.clear();
						}
						//
						connState = CS_DISCONNECTED;
						retryCount = 0;
						sessionManager.connectedCount.set(0);
						heartbeat.recordReason("close_connection");
						connector.close(false);
					}
					break;
				}
				// Consumes one of the 5 shared retries, then connects after the configured retries
				// value in seconds.
				case MSG_TCP_RECONNECT_DELAY: {
					//
					// @ 连接断开，延迟重连
					String tag = (String) msg.obj;
					//
					if (sessionManager.connectedCount.get() > 0 && retryCount < 5) {
						++retryCount;
						TcpConnection2.this.sendMessage(MSG_TCP_CONNECT_DELAY, tag, 0,
								sessionManager.getConfig().retries * 1000L);
					}
					break;
				}
				case MSG_HEART_BEAT_EVENT: {
					//
					// 发送心跳
					int seconds = msg.arg1;
					// arg1 is 0 for a normal tick and the retry count for a retried heartbeat.
					String tag = "" + msg.obj;

					ArrayList<EncryptedPacket> heartBeatItems = new ArrayList<EncryptedPacket>();

					EncryptedPacket heartBeatItem = new EncryptedPacket();
					heartBeatItem.sequence = 999;
					heartBeatItem.offset = ConfigHolder.getConfigA().getOffset();
					heartBeatItems.add(heartBeatItem);

					//
					final byte flag = ConfigHolder.getConfigBuilder().getTag();
					// Example: a first heartbeat (arg1 0) waits 30000 ms and a retry (arg1 1)
					// waits 60000 ms.
					long timeout = 1000L * (seconds <= 0 ? 30L : 60L);

					SharkNetworkManager.PendingRequest pendingRequest = new SharkNetworkManager.PendingRequest(
							0x400, false, true, false, 0,
							heartBeatItems, new HeartbeatCallback(heartBeatItem.offset,
							seconds, tag, flag), timeout
					);
					pendingRequest.marker = flag;
					//
					sendManager.config.heartbeat.beginEventSimple(
							heartBeatItem.offset, 999, timeout, tag);
					EventTracker stats = sendManager.config.heartbeat;
					int requestId = pendingRequest.requestId;
					// Maps the slot flag to this request id so the tracker can match the reply;
					// HeartbeatCallback clears the slot.
					synchronized (stats.slots) {
						stats.slots.append(flag, requestId);
					}
					sendManager.enqueue(pendingRequest);
					break;
				}
				case MSG_TCP_CONNECT_DELAY: {
					//
					// @ 执行连接操作
					// @ 连接之前，先做检查，是否可以连接
					delayed = false;
					int configA = msg.arg1;
					String tag =  "" + msg.obj;
					int seconds = msg.arg2;

					// Already connected or connecting means this request is dropped, so duplicate
					// triggers start at most one handshake.
					if (connState != CS_CONNECTED && connState != CS_CONNECTING) {

						long nowTime = System.currentTimeMillis();
						// Example: delayMs 3000 and the last attempt 1 s ago re-posts with a 3000
						// ms delay and a prefixed tag; abs also treats a clock set back as recent.
						boolean oldTime = Math.abs(nowTime - lastConnectTime) < sendManager.config.config.delayMs;
						if (oldTime) {
							// 一定间隔内不执行多次连接
							TcpConnection2.this.sendMessage(MSG_TCP_CONNECT_DELAY, "delay_too_frequently:"
											+ tag, configA,
									sendManager.config.config.delayMs);
							break;
						}
						NetworkMonitor networkDetector = NetworkMonitor
								.getInstance();
						// Connecting within 1 s of a network change waits 1000 ms so the new
						// network can settle.
						boolean waitStable = networkDetector.lastChangeTime > 0
								&& Math.abs(System.currentTimeMillis()
								- networkDetector.lastChangeTime) < 1000;
						if (waitStable) {
							//
							// 网络刚发生变化，等待稳定
							TcpConnection2.this.sendMessage(MSG_TCP_CONNECT_DELAY, "delay_waitfor_stable:"
											+ tag, configA, 1000);
							break;
						}
						// Set before the handshake goes out, so a quick repeat trigger is
						// throttled and handleBrokenTask parks tasks instead of sending them.
						lastConnectTime = nowTime;

						// 切换到连接中
						connState = CS_CONNECTING;
						//
						ArrayList<EncryptedPacket> keyConfig = new ArrayList<EncryptedPacket>();
						EncryptedPacket keyConfigItem = new EncryptedPacket();
						keyConfigItem.sequence = 997;
						keyConfigItem.offset = ConfigHolder.getConfigA().getOffset();
						keyConfig.add(keyConfigItem);
						sendManager.config.heartbeat.beginEventSimple(
								keyConfigItem.offset,
								997, -1, tag);
						// The same offset that began the tracker event goes to ConnectCallback as
						// its timeout, so its record and finish calls carry that value; arg1
						// carries the chain's retry count.
						SharkNetworkManager.PendingRequest pendingReq = new SharkNetworkManager.PendingRequest(
								0x400, false, false, true, 0,
								keyConfig, new ConnectCallback(
								keyConfigItem.offset, configA, tag), 0);
						sendManager.enqueue(pendingReq);
					}
					break;
				}
				case MSG_TCP_CONNECT_EVENT_DONE: {
					//
					// @ 连接完成， 发送积压的请求，并重启心跳
					LinkedList<SendTask> pendingTasks = null;
					// pendingTasks is copied and cleared in one locked step, so a task parked
					// concurrently is not lost or moved twice.
					synchronized (lock) {
						if (TcpConnection2.this.pendingTasks != null
								&& TcpConnection2.this.pendingTasks.size() > 0) {
							@SuppressWarnings("unchecked")
							LinkedList<SendTask> tmp = (LinkedList<SendTask>) TcpConnection2.this.pendingTasks
									.clone();
							pendingTasks = tmp;
							TcpConnection2.this.pendingTasks.clear();
						}
					}
					//
					if (pendingTasks != null && pendingTasks.size() > 0) {
						synchronized (lock) {
							for (SendTask request : pendingTasks) {
								if (request != null) {
									taskQueue.add(request);
								}
							}
						}
						// One send message is enough, because each successful send re-posts while
						// the queue is non-empty.
						TcpConnection2.this.sendMessage(MSG_TCP_SEND, null, 0, 0);
					}
					//
					// restart heart beat
					heartbeat.recordReason("restart_heartbeat");
					if (heartbeat.running) {
						heartbeat.handler.post(heartbeat.heartBeatRestart);
					}
					// After moving tasks, the heartbeat restarts and an IP refresh is scheduled,
					// whether or not tasks were waiting.
					connContext.scheduleIpRefresh();
					break;
				}
				case MSG_TCP_CONNECT_NETWORK_BROKEN: {
					//
					// @ 连接失败，待发送的请求处理（取消）
					LinkedList<SendTask> pendingTasks = null;
					synchronized (lock) {
						if (TcpConnection2.this.pendingTasks != null
								&& TcpConnection2.this.pendingTasks.size() > 0) {
							@SuppressWarnings("unchecked")
							LinkedList<SendTask> tmp = (LinkedList<SendTask>) TcpConnection2.this.pendingTasks
									.clone();
							pendingTasks = tmp;
							TcpConnection2.this.pendingTasks.clear();
						}
					}
					if (pendingTasks != null && pendingTasks.size() > 0) {
						// Parked tasks fail with -700000000 plus the error class, e.g. class 5
						// gives -699999995; tasks with no items are dropped without a result.
						int errCode = msg.arg1;
						for (SendTask requestCtx : pendingTasks) {
							if (requestCtx != null
									&& requestCtx.request != null
									&& requestCtx.request.items != null
									&& requestCtx.request.items.size() > 0) {
								for (EncryptedPacket item : requestCtx.request.items) {
									if (item != null) {
										sendManager.config.heartbeat.recordEvent(
												item.sequence,
												item.offset,
												33,
												errCode - 700000000,
												null);
									}
								}
								//
								// notify connect failed for request
								notifyResult(requestCtx, -700000000 + errCode);
							}
						}
					}
					break;
				}
				case MSG_TCP_SEND: {
					//
					// @ 发送执行
					SendTask task = null;
					synchronized (lock) {
						// Polls the highest-priority task; taking one at a time lets parking,
						// connecting and re-posting happen between sends.
						task = taskQueue.poll();
					}
					if (task == null
							|| task.request == null) {
						break;
					}
					//
					int result = 0;
					//
					if (task.request.isExpired()) {
						// An expired request is not sent and fails with -17, which becomes
						// -40000017 below.
						result = -17;
					} else {
						// Ordinary tasks wait on the handshake path; urgent or persistent ones
						// connect the socket directly, and a non-persistent one that leaves the
						// state other than connecting marks it disconnected.
						boolean keepState = !(task.request.urgent || task.request.persistent);
						//
						if (keepState) {
							// A parked or dropped task stops this pass; the rest of the queue
							// waits for the next MSG_TCP_SEND, e.g. from EVENT_DONE or a new
							// sendRequest.
							if (handleBrokenTask(task)) {
								break;
							}
						} else {
							if (needReconnect) {
								needReconnect = false;
								//
								result = connector.connect(true);
								if (!task.request.persistent
										&& TcpConnection2.this.connState != CS_CONNECTING) {
									TcpConnection2.this.connState = CS_DISCONNECTED;
								}
							} else {
								if (!connector.isConnected()) {
									result = connector.connect(false);
									if (!task.request.persistent
											&& TcpConnection2.this.connState != CS_CONNECTING) {
										TcpConnection2.this.connState = CS_DISCONNECTED;
									}
								}
							}
						}

						if (result == 0) {
							//
							// 切换为发送状态
							notifyStatus(task.request, 35);

							//
							// build data
							byte[] data = sendManager.buildPacket(task.request,
									true, sendManager.guidFetcher.getGuid(),
									TcpConnection2.this.config);
							if (data != null) {
								// With a callback, a finished callback blocks the write (-11), and
								// states 1 and 2 bracket the write.
								if (task.callback == null) {
									result = connector.send(task.request, data);
								} else if (task.callback.isFinished()) {
									result = -11;
								} else {
									task.callback.setState(1);
									result = connector.send(task.request, data);
									task.callback.setState(2);
								}
								//
								// 发送成功，标记请求已发出
								if (result == 0 && task.request != null) {
									task.request.closed = true;
								}
							} else {
								result = -21;
							}
						}
					}

					// 发送错误码加上 TCP 偏移
					if (result != 0 && result != -11) {
						result -= 40000000;
					}

					// Success and the -11 case both count as done, and the handler re-posts itself
					// while tasks remain.
					if (result == 0 || result == -11) {
						sendManager.reportStatus(task.request,
								41, result, 0);
						synchronized (lock) {
							if (!taskQueue.isEmpty()) {
								TcpConnection2.this.sendMessage(MSG_TCP_SEND, null, 0, 0);
							}
						}
					} else {
						sendManager.reportStatus(task.request,
								41, result, 0);
						notifyResult(task, result);
						// 发送失败，通知外层
						LinkedList<SendTask> otherTasks = new LinkedList<SendTask>();
						synchronized (lock) {
							while (true) {
								task = taskQueue.poll();
								if (task == null) {
									break;
								}
								otherTasks.add(task);
							}
						}
						if (otherTasks.size() > 0) {
							for (SendTask otherTask : otherTasks) {
								if (otherTask.callback != null) {
									otherTask.callback.setState(2);
								}
								notifyResult(otherTask, result);
							}
						}
					}
					break;
				}
				default:
					break;
			}
		}
	}
}
