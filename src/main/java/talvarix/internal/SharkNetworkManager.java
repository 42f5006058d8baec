/*
 * Queues outgoing request batches, sends them through a RequestDispatcher and routes decoded
 * replies back to per-request callbacks. Requests enter queue through enqueue or sendRequest.
 * WorkHandler message 1 moves each one onto the executor, which registers it in pendingById, arms
 * a timeout on replyHandler and submits it. Replies reach responseListener, which matches them by
 * request id, unpacks them through decodeResponse, then retries, fails, or hands the items to the
 * PacketSink. Before sending, message 1 asks for missing values through requestVid or requestGuid,
 * whose callbacks resend message 1 or fail every request; queue and pendingById are locked on
 * themselves because handler, executor and reply paths all touch them.
 */
package talvarix.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * 鲨鱼网络管理器。
 * 
 * 负责 TCP 长链接的建立、消息的编解码、请求队列的管理和重试机制。 是 Shark SDK 网络通信的核心调度器。
 */
@SdkMark(code = 58)
public final class SharkNetworkManager {
	Context context;
	/**
	 * config.config supplies the autoStart, keepAlive, fallbackMode and sharkPkg settings that
	 * pick the fetch and broadcast paths, and heartbeat receives the per-item status records.
	 */
	public SharkEngine config;
	/**
	 * Holds the current secret: buildPacket copies it into each request, and the mode-2 retry path
	 * in responseListener clears it when it matches a rejected key.
	 */
	SecretManager tokenStore;
	/**
	 * Message 1 checks isInvalid on it, and message 3 either takes its configValue or builds
	 * mainRequest from its device profile.
	 */
	public IpConfigLoader guidFetcher;
	TokenManager vidFetcher;
	/** GUID 获取中标志位 */
	boolean guidPending = false;
	/**
	 * Set while the message 2 fetch is running; with reportTime and TimeGate it suppresses a new
	 * fetch until the gate allows one.
	 */
	boolean reportPending = false;
	/** GUID 上次获取时间戳 */
	long guidTime = 0;
	long reportTime = 0;

	/** 上次发送的数据包，用于增量更新判断 */
	private DetailedInfo lastPacket;
	public ChannelState device;

	/**
	 * Built on the first buildRequest and reused afterwards, so the prefix chosen on that call
	 * stays for the life of this manager.
	 */
	private String processTag;

	static {
		SdkLoadIndicator_58.trigger();
	}

	/**
	 * 构建 TCP 请求包
	 */
	private DetailedInfo buildRequest(Context context, SecretState credential, String protocolVersion,
			ChannelState device, boolean enablePush) {
		// A null device gives no header, and buildPacket treats two null headers as unchanged.
		if (device == null) {
			return null;
		}
		DetailedInfo packet = new DetailedInfo();
		// Without a credential the description is empty, so once a key appears the header
		// comparison in buildPacket sees a change.
		packet.description = credential != null ? credential.key : "";
		packet.count = 5335;
		packet.version = NetworkUtil.getVersion(context);
		packet.flag = NetworkUtil.getFlag(context);
		packet.sequence = -1;
		packet.name = protocolVersion;
		packet.timestamp = 0;
		packet.kind = 0;
		packet.message = null;
		packet.detail = vidFetcher.getIdentity();
		// Example: enablePush true and pid 4321 give b4321; later calls keep b4321 even if
		// enablePush is false.
		if (processTag == null) {
			String tag = enablePush ? "b" : "f";
			processTag = tag + android.os.Process.myPid();
		}
		packet.title = processTag;

		return packet;

	}

	/**
	 * Two nulls are equal, one null is unequal; used by the field-by-field header comparison in
	 * buildPacket.
	 */
	private static boolean equalsNullSafe(String s1, String s2) {
		if (s1 == null && s2 == null)
			return true;

		if (s1 == null || s2 == null)
			return false;

		return s1.equals(s2);
	}

	/** 为真时下次组包强制附带请求头 */
	boolean hasPriorityItem = false;

	/**
	 * Serialises the batch, compresses it under the envelope settings, keys the result from either
	 * the request's credential or tokenStore, then serialises the envelope; a null at any step or
	 * any exception returns null.
	 */
	private byte[] encodePacket(PacketBatch payload, String protocolVersion, PendingRequest request) {
		try {
			byte[] payloadBytes = ByteCodec.encode(payload);
			if (payloadBytes == null) {
				return null;
			}

			SettingsEnvelope envelope = new SettingsEnvelope();
			envelope.settings = new ClientSettings();
			envelope.settings.maxConnections = 20;
			envelope.settings.userAgent = protocolVersion;
			envelope.settings.retryLimit = config.getStatus();
			// These fields take the batch's version and flags values rather than timing or size
			// values; buildPacket sets version to the request id.
			envelope.settings.backoffMs = payload.version;
			envelope.settings.batchSize = payload.flags;
			byte[] compressed = CryptoUtils.tryCompress(payloadBytes, envelope.settings);
			if (compressed == null)
				return null;
			// A valid per-request credential travels as its key id with no encrypted key; otherwise a
			// token and encrypted key pair come from tokenStore and status 21 is reported.
			if (SecretState.isValid(request.credential)) {
				envelope.encryptedKey = null;
				envelope.settings.serverUrl = request.credential.key;
				envelope.iv = CryptoUtils.decryptSafe(compressed, Encoder.toBytes(request.credential.randomKey),
						config.router);
			} else {
				// The token string keys the envelope and the encrypted key travels inside it, with
				// serverUrl left null.
				Pair keyHolder = tokenStore.getSecretPair2(request);
				String token = (String) keyHolder.first;
				envelope.encryptedKey = (byte[]) keyHolder.second;
				envelope.settings.serverUrl = null;
				envelope.iv = CryptoUtils.decryptSafe(compressed, Encoder.toBytes(token), config.router);
				reportStatus(request, 21, 0, 0);
			}
			byte[] result = ByteCodec.encode(envelope);
			return result;

		} catch (Throwable e) {
		}
		return null;

	}

	/**
	 * The two single-slot requests are checked before the map, so mainRequest and registerRequest
	 * match by id even before they have been put into pendingById.
	 */
	private PendingRequest findRequest(int requestId) {
		if (mainRequest != null && mainRequest.requestId == requestId)
			return mainRequest;

		if (registerRequest != null && registerRequest.requestId == requestId)
			return registerRequest;

		synchronized (pendingById) {
			PendingRequest req = pendingById.get(requestId);
			return req;
		}
	}

	/**
	 * Result of decodeResponse: code 0 with payload on success, otherwise a negative code or the
	 * server's mode value, with retry set only for mode 2.
	 */
	@SdkMark(code = 58)
	static final class ParseResult {
		int resultCode;
		/**
		 * Stays -1 until the flags are read, so early failures carry no channel.
		 */
		int channel = -1;
		boolean retry;
		PendingRequest request;
		ChunkList payload;

		private ParseResult() {
			this.resultCode = -1;
			this.retry = false;
		}

	}

	/**
	 * Unpacks a reply one step at a time, and each failure has its own code: -1800 empty input,
	 * -2300 undecodable envelope, -2200 no flags, -2000 or -1900 no usable credential, -2100 empty
	 * value, -600 nothing left after decrypt or inflate, -2400 undecodable body, and -2500 for any
	 * exception.
	 */
	final ParseResult decodeResponse(byte[] rawBytes) {
		ParseResult result = new ParseResult();
		try {
			if (rawBytes == null || rawBytes.length == 0) {
				result.resultCode = -1800;
				return result;
			}
			BlobHolder envelope = ByteCodec.decode(rawBytes, new BlobHolder(), false);

			if (envelope == null) {
				result.resultCode = -2300;
				return result;
			}
			FlagSet flags = envelope.flags;
			if (flags == null) {
				result.resultCode = -2200;
				return result;
			}
			// An extra value of 0 is the only case allowed to continue without a valid credential.
			boolean isHeartbeatAck = flags.extra == 0;
			result.channel = flags.extra;
			result.request = findRequest(flags.extra);
			// A nonzero mode becomes the result code as it is; mode 2 also asks responseListener
			// to retry.
			if (flags.mode != 0) {
				result.resultCode = flags.mode;
				result.retry = flags.mode == 2;
				return result;
			}
			SecretState credential = null;
			if (result.request != null) {
				credential = result.request.credential;
			}
			byte[] keyBlob = envelope.keyBlob;

			// A key blob in the reply is applied through tokenStore and must give a valid
			// credential; without one, the request's credential or a copy of the stored one is
			// used.
			if (keyBlob != null && keyBlob.length > 0) {
				credential = tokenStore.applySecretReply(keyBlob, credential);
				if (!SecretState.isValid(credential)) {
					result.resultCode = -2000;
					return result;
				}

			} else {
				if (credential == null) {
					credential = tokenStore.copySecret();
				}
				if (!SecretState.isValid(credential) && !isHeartbeatAck) {
					result.resultCode = -1900;
					return result;
				}

			}
			byte[] data = envelope.valueBlob;

			if (data == null || data.length == 0) {
				result.resultCode = -2100;
				return result;
			}
			CipherProvider cipherProvider = config.router;
			byte[] cipherKey = Encoder.toBytes(credential.randomKey);
			// Bits of flags.limit skip steps: bit value 2 set skips decryption and bit value 1 set
			// skips inflating. Example: limit 1 decrypts only, and limit 3 leaves the data as
			// received.
			int cipherType = flags.limit;
			if (data != null && data.length != 0) {
				if ((cipherType & 2) == 0) {
					data = cipherProvider.decrypt(data, cipherKey);
				}

				if (data != null && data.length != 0) {
					if ((cipherType & 1) == 0) {
						data = ZlibUtil.decompress(data);
						if (data == null || data.length == 0)
							data = null;

					}

				} else {
					data = null;
				}
			} else {
				data = null;
			}

			if (data == null || data.length <= 0) {
				result.resultCode = -600;
				return result;
			}
			ChunkList body = ByteCodec.decode(data, new ChunkList(), false);

			if (body == null) {
				result.resultCode = -2400;
				return result;
			}

			result.resultCode = 0;
			result.payload = body;

		} catch (Exception e) {
			result.resultCode = -2500;
		}

		return result;
	}

	/**
	 * Receives each non-error response item: items with cached data go to sendItem, the rest to
	 * queueItem.
	 */
	PacketSink sink;
	/**
	 * Handles every reply from tcpChannel. A nonzero appCode or empty bytes fail the given request
	 * or, when there is none, every pending request; one-byte replies go to handleShortReply; all
	 * other replies are decoded and matched by id.
	 */
	private RequestDispatcher.SendCallback responseListener = new RequestDispatcher.SendCallback() {
		@Override
		public final void onResult(boolean success, int appCode, byte[] rawBytes, PendingRequest request) {
			PendingRequest targetReq = request;
			if (appCode != 0) {
				if (targetReq != null) {
					finishRequest(targetReq, appCode, null);
				} else {
					failAll(appCode, false);
				}
				return;
			}
			if (rawBytes == null || rawBytes.length == 0) {
				if (targetReq != null) {
					finishRequest(targetReq, -21001805, null);
				} else {
					failAll(-21001805, false);
				}
				return;
			}
			if (handleShortReply(rawBytes))
				return;
			ParseResult parseResult = decodeResponse(rawBytes);

			// With no request from the dispatcher, the one that decodeResponse found through the
			// reply's channel id is used; it can still be null.
			if (targetReq == null) {
				targetReq = parseResult.request;

			}
			if (parseResult.resultCode != 0) {
				int resultCode = parseResult.resultCode;
				// Mode 2: the rejected key is removed from tokenStore's current and cached secret
				// when it still matches, so the next buildPacket copies a newer one.
				if (parseResult.retry) {
					if (targetReq != null) {
						SecretState token = targetReq.credential;
						SecretManager tokenManager = tokenStore;
						if (token != null && !TextUtils.isEmpty(token.randomKey)) {
							synchronized (tokenManager.lock) {
								String cachedToken = tokenManager.secret.randomKey;
								if (!TextUtils.isEmpty(cachedToken) && cachedToken.equals(token.randomKey)) {
									tokenManager.secret.randomKey = null;
									tokenManager.secret.key = null;
								}

								if (tokenManager.cachedSecret != null
										&& tokenManager.cachedSecret.first != null
										&& tokenManager.cachedSecret.first.equals(token.randomKey)) {
									tokenManager.cachedSecret = null;
								}
							}
						}

						// Only one retry: on the first mode-2 failure the items are reported with
						// status 22 and, unless the request is registering, it is requeued by
						// message 11 after 100 ms; a second failure or a registering request
						// finishes with the code.
						if (targetReq.retryCount == 0) {
							reportItems(targetReq, 22);
							if (!targetReq.registering) {
								targetReq.retryCount++;
								Message retryMsg = workHandler.obtainMessage(11, targetReq);
								workHandler.sendMessageDelayed(retryMsg, 100L);
								return;
							} else {
								finishRequest(targetReq, resultCode, null);
								return;
							}
						} else {
							finishRequest(targetReq, resultCode, null);
							return;
						}
					} else {
						failAll(resultCode, false);
						return;
					}
				} else {
					if (targetReq != null) {
						finishRequest(targetReq, resultCode, null);
					} else {
						failAll(resultCode, false);
					}
					return;
				}
			}
			// The payload is always set here, because decodeResponse only returns code 0 together
			// with a decoded body.
			ArrayList<ChunkMessage> responseItems = parseResult.payload.items;
			if (responseItems != null && responseItems.size() != 0) {
				if (responseItems.size() > 0) {
					Iterator<ChunkMessage> itemIter = responseItems.iterator();
					// Any item with flags 3 sets hasPriorityItem, so the next sticky-channel build
					// attaches a header even if it is unchanged.
					while (true) {
						if (!itemIter.hasNext()) {
							break;
						}
						ChunkMessage item = itemIter.next();
						if (item != null && item.flags == 3) {
							hasPriorityItem = true;
							break;
						}
					}
				}
				ArrayList<ChunkMessage> errorItems = new ArrayList<>();
				int itemCount = responseItems.size();
				for (int i = 0; i < itemCount; i++) {
					ChunkMessage responseItem = responseItems.get(i);

					if (responseItem != null) {
						// Error items are held back for recording; every other item goes straight
						// to the sink.
						boolean hasError = CryptoUtils.isErrorResult(responseItem);
						boolean fromCache = CryptoUtils.hasCachedData(responseItem);
						if (hasError) {
							errorItems.add(responseItem);

						} else {
							PacketSink sink = SharkNetworkManager.this.sink;
							if (fromCache) {
								sink.sendItem(responseItem);
							} else {
								sink.queueItem(responseItem);
							}

						}
					}
				}
				// Each error item is recorded on the heartbeat with a size/count note; for
				// example, a 120-byte reply with 3 items gives 124/3. Only in this case is the
				// request finished here, with code 0 and just the error items.
				if (errorItems != null && errorItems.size() > 0) {
					for (ChunkMessage errorItem : errorItems) {
						if (errorItem != null) {
							config.heartbeat.recordEvent(errorItem.code, errorItem.timeout, 61, appCode,
									String.format("%d/%d", rawBytes.length + 4, responseItems.size()));
						}
					}
					if (targetReq != null)
						finishRequest(targetReq, 0, errorItems);

				}
				// When no item is an error, this path does not finish the request.
				return;
			} else {
				// An empty item list finishes with -21002600; a null request is ignored by
				// finishRequest.
				finishRequest(targetReq, -21002600, null);
				return;
			}
		}

		// Transport failures finish the request with the dispatcher's code.
		@Override
		public final void onFailure(boolean success, int errorCode, PendingRequest request) {
			finishRequest(request, errorCode, null);
		}
	};

	/** 主请求（GUID 获取） */
	PendingRequest mainRequest = null;
	/** 注册请求 */
	PendingRequest registerRequest = null;

	/**
	 * Runs the send tasks of messages 1 and 20 and the fetch and refresh tasks of messages 2 to 5.
	 */
	ExecutorService executor;

	/** 待发送队列 */
	ArrayList<PendingRequest> queue = new ArrayList<>();

	/** 待响应映射表 */
	LinkedHashMap<Integer, PendingRequest> pendingById = new LinkedHashMap<>();

	/**
	 * Transmits submitted requests and reports their replies to responseListener.
	 */
	RequestDispatcher tcpChannel;

	/** 网络回调接口 */
	@SdkMark(code = 58)
	public interface ChannelListener {
		/**
		 * Called by requestGuid with its callback before the fetch or broadcast starts.
		 */
		void fetchTicket(ResultListener2 callback);

		/**
		 * Called by requestVid with its callback unless the device id short-cut has already
		 * answered.
		 */
		void fetchVid(GuidListener callback);

		void fetchGuid(StatusListener callback);
	}

	/** 请求项数据结构 */
	@SdkMark(code = 58)
	public static final class PendingRequest {
		/**
		 * Drawn from ConfigHolder.getConfigB() at construction; it is the key in pendingById and
		 * what replies are matched against.
		 */
		public int requestId;
		public ArrayList<EncryptedPacket> items;
		public long enqueueTime;
		public int kind = 0;
		public boolean urgent = false;
		/**
		 * Set on mainRequest; it blocks the mode-2 retry and makes buildPacket always attach a
		 * header.
		 */
		public boolean registering = false;
		/**
		 * Set by startRegister; like registering, it makes buildPacket always attach a header.
		 */
		public boolean ackRequired = false;
		public boolean persistent = false;
		/**
		 * When true, buildPacket sends only the marker byte.
		 */
		public boolean sticky = false;
		public boolean forceSend = false;
		public ResponseCallback callback;
		public long createdTime = System.currentTimeMillis();
		/**
		 * Turns the timeout code from -21000020 into -21050000.
		 */
		public boolean closed = false;
		public byte marker = 0;
		/**
		 * Replaced with a fresh copy from tokenStore on each non-sticky buildPacket.
		 */
		public SecretState credential;
		/**
		 * Zero or less means the 600000 ms default used at submission.
		 */
		public long timeoutMs = -1L;
		/**
		 * Set from the sticky argument of sendRequest.
		 */
		public boolean flagged = false;
		/**
		 * Counts mode-2 retries; only a request still at 0 is retried.
		 */
		public int retryCount = 0;

		public PendingRequest(int kind, boolean urgent, boolean sticky, boolean persistent,
							  long enqueueTime, ArrayList<EncryptedPacket> items, ResponseCallback callback,
							  long timeoutMs) {
			this.kind = kind;
			this.urgent = urgent;
			this.sticky = sticky;
			this.persistent = persistent;
			this.enqueueTime = enqueueTime;
			this.items = items;
			this.callback = callback;
			this.requestId = ConfigHolder.getConfigB().nextRequestId();
			this.timeoutMs = timeoutMs;
		}

		/**
		 * True once ten minutes have passed since construction; because of the absolute value, a
		 * clock set back by ten minutes also counts as expired.
		 */
		public final boolean isExpired() {
			return Math.abs(System.currentTimeMillis() - this.createdTime) >= 600000L;
		}

		public final boolean isPersistentOrSticky() {
			return sticky || persistent;
		}
	}

	/** 网络事件回调接口 */
	@SdkMark(code = 58)
	public interface ResponseCallback {
		void onResult(int errorCode, ArrayList<ChunkMessage> items);
	}

	@SdkMark(code = 58)
	public interface PacketSink {
		long sendItem(ChunkMessage item);

		long queueItem(ChunkMessage item);
	}

	/**
	 * context, device, listener, sink and config are set before the helpers that receive this
	 * manager are built. responseListener is a field initialiser, so it already exists when
	 * tcpChannel gets it. Both handlers run on the engine's looper.
	 */
	SharkNetworkManager(Context context, ChannelState device, ChannelListener channel, PacketSink sink,
			SharkEngine config) {
		this.context = context;
		this.device = device;
		this.listener = channel;
		this.sink = sink;
		this.config = config;

		int networkType = config.config.fallbackMode;
		this.tokenStore = new SecretManager(this);
		this.guidFetcher = new IpConfigLoader(context, this, networkType);
		this.vidFetcher = new TokenManager(this);
		this.executor = ThreadUtils.newSingleExecutor();
		this.tcpChannel = new RequestDispatcher(context, device, responseListener, this);
		this.workHandler = new WorkHandler(config.getLooper());
		// Handles only message 1, the per-request timeout armed when a request is submitted.
		this.replyHandler = new Handler(config.getLooper()) {
			@Override
			public final void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 1 :
						final PendingRequest pr = (PendingRequest) msg.obj;
						if (pr != null) {
							ThreadUtils.runOnWorker(new NamedTask() {
								@Override
								public final void execute() {
									// A request already removed by a reply, finishRequest or
									// failAll is gone from the map, so a late timeout does
									// nothing.
									PendingRequest pendingReq = removePending(pr.requestId);
									if (pendingReq == null) {
										return;
									}
									int resultCode = -21000020;
									if (pendingReq.closed) {
										resultCode = -21050000;
									}
									finishRequest(pendingReq, resultCode, null);
								}
							});
						}
						break;
				}
			}
		};
	}

	Handler replyHandler;

	WorkHandler workHandler;

	public final TcpConnection2 getTcpNetworkManager2() {
		RequestDispatcher tcpChannel = this.tcpChannel;
		// Only channels with keepAlive set have a TCP sender; otherwise this throws.
		if (!tcpChannel.context.config.config.keepAlive) {
			throw new RuntimeException("getTcpNetworkManager(), without TcpChannel!");
		}
		return tcpChannel.fpSender;

	}

	ChannelListener listener;

	@SdkMark(code = 58)
	final class WorkHandler extends MessageHandler {
		public WorkHandler(Looper looper) {
			super(looper, "SharkNetwork-WorkHandler");
		}

		@Override
		public final void onMessage(Message msg) {
			switch (msg.what) {
				case 1 : {
					// Collapses queued repeats, because one pass already sends the whole queue.
					SharkNetworkManager.this.workHandler.removeMessages(1);
					// First gate: while guidFetcher is invalid, queued items are reported with
					// status 23 and requestVid runs; the queue stays held until the callback
					// resends message 1.
					if (SharkNetworkManager.this.guidFetcher.isInvalid()) {
						SharkNetworkManager manager = SharkNetworkManager.this;
						manager.cancelAll(23);
						manager.requestVid(new GuidListener() {
							final SharkNetworkManager manager = SharkNetworkManager.this;
							@Override
							public final void onResult(int errorCode, String guid) {
								// With autoStart the callback ignores its result. Otherwise
								// success resumes sending, and failure fails pending and queued
								// requests with an offset code: -5 becomes -800000005, and 7
								// becomes 800000007.
								if (!manager.config.config.autoStart) {
									if (errorCode == 0) {
										manager.workHandler.sendEmptyMessage(1);
									} else {
										int failCode = errorCode > 0 ? Math.abs(-800000000) + errorCode
												: -800000000 + errorCode;

										manager.failAll(failCode, true);
									}
								}
							}
						}, false);
						return;
					} else if (SharkNetworkManager.this.vidFetcher.isEnabled() && TextUtils.isEmpty(SharkNetworkManager.this.vidFetcher.uid)) {
						SharkNetworkManager manager = SharkNetworkManager.this;
						manager.cancelAll(25);
						manager.requestGuid(new ResultListener2() {
							private final SharkNetworkManager manager = SharkNetworkManager.this;

							@Override
							public final void onResult(int errorCode) {
								if (!manager.config.config.autoStart) {
									if (errorCode == 0) {
										manager.workHandler.sendEmptyMessage(1);
									} else {
										// Same offset rule with 600000000, so -3 becomes
										// -600000003; requests are failed only while vidFetcher is
										// still enabled.
										int failCode = errorCode > 0 ? Math.abs(-600000000) + errorCode
												: -600000000 + errorCode;

										if (manager.vidFetcher.isEnabled()) {
											manager.failAll(failCode, true);
										}
									}
								}
							}
						}, false);
						return;
					} else {
						ArrayList pending;
						synchronized (SharkNetworkManager.this.queue) {
							if (SharkNetworkManager.this.queue.size() <= 0) {
								return;
							}

							// Copy and clear under the lock so enqueue can keep adding while the
							// copy is sent.
							pending = (ArrayList) SharkNetworkManager.this.queue.clone();
							SharkNetworkManager.this.queue.clear();
						}

						for (Object entry : pending) {
							final PendingRequest request = (PendingRequest) entry;
							if (request != null) {
								final SharkNetworkManager manager = SharkNetworkManager.this;
								final ArrayList<EncryptedPacket> items = request.items;
								// Requests whose items are null or empty are skipped and get no
								// callback.
								if (items != null && items.size() != 0) {
									manager.executor.submit(new NamedTask("submitSharkSend") {
										@Override
										public final void execute() {
											try {
												for (EncryptedPacket item : items) {
													if (item != null) {
														manager.config.heartbeat.recordValue(item.sequence, item.offset, 24);
													}
												}

												// The request is put into pendingById and its
												// timeout is armed before submission, so a fast
												// reply can already find it and every sent request
												// has a timeout.
												synchronized (manager.pendingById) {
													manager.pendingById.put(request.requestId, request);
												}

												// Example: timeoutMs 0 gives a 600000 ms timeout.
												long timeout = request.timeoutMs > 0L ? request.timeoutMs : 600000L;
												Message timeoutMsg = Message.obtain(manager.replyHandler, 1, request);
												manager.replyHandler.sendMessageDelayed(timeoutMsg, timeout);
												manager.tcpChannel.submit(request);
											} catch (Exception e) {
											}

										}
									});
								}
							}
						}
						return;
					}
				}
				case 2 : {
					SharkNetworkManager.this.executor.submit(new NamedTask() {
						@Override
						public final void execute() {
							// Skips when a fetch is already pending and TimeGate does not yet
							// allow another one relative to reportTime.
							if (SharkNetworkManager.this.reportPending
									&& !TimeGate.isAllowed(System.currentTimeMillis(), SharkNetworkManager.this.reportTime,
											3)) {
								return;
							} else {
								SharkNetworkManager manager = SharkNetworkManager.this;
								manager.reportPending = true;
								SharkNetworkManager.this.reportTime = System.currentTimeMillis();
								TokenManager vidManager = manager.vidFetcher;
								TokenManager.Callback callback = vidManager.new Callback() {
									final SharkNetworkManager manager = SharkNetworkManager.this;

									@Override
									public final void onResult(int errorCode, String vid) {
										// Clearing the flag lets the next message 2 start a fetch
										// without waiting for the gate.
										manager.reportPending = false;
										if (errorCode == 0) {
											manager.workHandler.sendEmptyMessage(1);
										} else {
											int errorCodeVid = errorCode > 0 ? Math.abs(-600000000) + errorCode
													: -600000000 + errorCode;

											if (manager.vidFetcher.isEnabled()) {
												manager.failAll(errorCodeVid, true);
											}
										}
									}
								};
								// A known uid completes at once with code 0 and sends no request.
								if (!TextUtils.isEmpty(vidManager.uid)) {
									callback.finish(0, vidManager.uid);
									return;
								} else {
									vidManager.sendRequest(
											vidManager.createSession(vidManager.host.device.buildProfile(), 0), callback);
								}
							}
						}
					});
					return;
				}
				case 3 : {
					SharkNetworkManager.this.executor.submit(new NamedTask() {
						@Override
						public final void execute() {
							// Same gate as message 2, using guidPending and guidTime.
							if (SharkNetworkManager.this.guidPending
									&& !TimeGate.isAllowed(System.currentTimeMillis(), SharkNetworkManager.this.guidTime, 3)) {
								return;
							} else {
								SharkNetworkManager manager = SharkNetworkManager.this;
								manager.guidPending = true;
								SharkNetworkManager.this.guidTime = System.currentTimeMillis();
								IpConfigLoader loader = manager.guidFetcher;
								IpConfigLoader.IpConfigCallback guidResult = new IpConfigLoader.IpConfigCallback() {
									final SharkNetworkManager manager = SharkNetworkManager.this;

									@Override
									public final void onResult(int code, int reason, String res) {
										// The reason is mapped by ErrorClassifier.classify; code
										// is used only for the heartbeat records.
										int finalCode = ErrorClassifier.classify(reason);
										this.manager.guidPending = false;
										Context ctx = this.manager.context;
										String deviceName = this.manager.config.config.sharkPkg;
										try {
											// The result broadcast carries the sharkPkg setting,
											// the classified code and the result string; failures
											// while sending are ignored.
											String action = String.format("action.guid.got:%s", new Object[] { ctx.getPackageName() });
											Intent intent = new Intent(action);
											intent.putExtra("k.s.p", deviceName);
											intent.putExtra("k.rc", finalCode);
											intent.putExtra("k.g", res);
											ctx.sendBroadcast(intent, SharkInstance.getPermission());
										} catch (Throwable e) {
										}

										if (finalCode == 0) {
											this.manager.workHandler.sendEmptyMessage(1);
										} else {
											// Same offset rule as message 1's first gate: -2
											// becomes -800000002.
											int realCode = finalCode > 0 ? Math.abs(-800000000) + finalCode
													: -800000000 + finalCode;

											this.manager.failAll(realCode, true);
										}

										this.manager.config.heartbeat.recordErrorValue(1, code, finalCode);
										this.manager.config.heartbeat.finishEvent(code, true);
									}
								};
								// When the loader is not disabled, its configValue is returned at
								// once as a success.
								if (!loader.isDisabled()) {
									guidResult.onResult(0, 0, loader.configValue);
									return;
								} else {
									ProfileMessage profile = IpConfigLoader.readConfig(loader.manager.device);
									EncryptedPacket packet = new EncryptedPacket();
									// The id comes from ConfigHolder.getConfigA(), not the
									// getConfigB() source used for PendingRequest ids.
									int requestId = ConfigHolder.getConfigA().nextRequestId();
									packet.offset = requestId;
									packet.sequence = 1;
									packet.keyBytes = ByteCodec.encode(profile);
									// An unencodable profile fails with -20001500 under the new id
									// and sends nothing.
									if (packet.keyBytes == null) {
										guidResult.onResult(requestId, -20001500, null);
										return;
									} else {
										ArrayList<EncryptedPacket> packets = new ArrayList<>();
										packets.add(packet);
										loader.manager.config.heartbeat.beginEventSimple(packet.offset, 1, -1L, null);
										SharkNetworkManager owner = loader.manager;
										SharkNetworkManager.ResponseCallback fetchCallback = loader.new IpConfigFetchCallback(guidResult,
												requestId, profile);
										// Kept as mainRequest rather than queued, and sent by
										// message 20 with arg1 2; registering rules out the mode-2
										// retry.
										owner.mainRequest = new PendingRequest(0, true, false, false, 0L, packets, fetchCallback, 0L);
										owner.mainRequest.registering = true;
										owner.workHandler.obtainMessage(20, 2, 0).sendToTarget();
									}
								}
							}
						}
					});
					return;
				}
				case 4 : {
					SharkNetworkManager.this.executor.submit(new NamedTask() {
						@Override
						public final void execute() {
							SharkNetworkManager.this.guidFetcher.reportIpConfig(true, null);
						}
					});
					return;
				}
				case 5 : {
					SharkNetworkManager.this.executor.submit(new NamedTask() {
						@Override
						public final void execute() {
							SharkNetworkManager.this.vidFetcher.refresh(false, 0);
						}
					});
					return;
				}
				case 6 : {
					// Broadcasts action.reg.guid for this package with the sharkPkg setting,
					// limited to the package and permission; failures are ignored.
					Context ctx = SharkNetworkManager.this.context;
					String deviceModel = SharkNetworkManager.this.config.config.sharkPkg;

					try {
						String action = String.format("action.reg.guid:%s", new Object[] { ctx.getPackageName() });
						Intent intent = new Intent(action);
						intent.setPackage(ctx.getPackageName());
						intent.putExtra("k.s.p", deviceModel);
						ctx.sendBroadcast(intent, SharkInstance.getPermission());
					} catch (Throwable e) {
					}
					return;
				}
				case 7 : {
					// Same as message 6 with the action.reg.tk action.
					Context ctx = SharkNetworkManager.this.context;
					String deviceModel = SharkNetworkManager.this.config.config.sharkPkg;

					try {
						LogUtil.info("VidManagerV2", "[shark_vid][shark_ipc]requestMainChannelRegisterTicket()");
						String action = String.format("action.reg.tk:%s", new Object[] { ctx.getPackageName() });
						Intent intent = new Intent(action);
						intent.setPackage(ctx.getPackageName());
						intent.putExtra("k.s.p", deviceModel);
						ctx.sendBroadcast(intent, SharkInstance.getPermission());
					} catch (Throwable e) {
					}
					return;
				}
				case 8 : {
					// Same as message 6 with the action.get.vid action, logged with the same text
					// as message 7.
					Context ctx = SharkNetworkManager.this.context;
					String deviceModel = SharkNetworkManager.this.config.config.sharkPkg;

					try {
						LogUtil.info("VidManagerV2", "[shark_vid][shark_ipc]requestMainChannelRegisterTicket()");
						String action = String.format("action.get.vid:%s", new Object[] { ctx.getPackageName() });
						Intent intent = new Intent(action);
						intent.setPackage(ctx.getPackageName());
						intent.putExtra("k.s.p", deviceModel);
						ctx.sendBroadcast(intent, SharkInstance.getPermission());
					} catch (Throwable e) {
					}
					return;
				}
				case 11 : {
					// Retry path: the request moves from pendingById back to the queue, and a send
					// pass starts.
					PendingRequest pendingRequest1 = (PendingRequest) msg.obj;
					if (pendingRequest1 != null) {
						synchronized (SharkNetworkManager.this.pendingById) {
							SharkNetworkManager.this.pendingById
									.remove(Integer.valueOf(pendingRequest1.requestId));
						}

						synchronized (SharkNetworkManager.this.queue) {
							SharkNetworkManager.this.queue.add(pendingRequest1);
						}

						SharkNetworkManager.this.workHandler.sendEmptyMessage(1);
					}
					return;
				}
				case 20 : {
					// Drops any other queued message 20 before handling this one.
					SharkNetworkManager.this.workHandler.removeMessages(20);
					// arg1 2 sends mainRequest and arg1 3 sends registerRequest, each with the
					// same steps as the queue drain; any other arg1, or an empty slot, does
					// nothing.
					if (SharkNetworkManager.this.mainRequest != null && msg.arg1 == 2) {
						final SharkNetworkManager manager = SharkNetworkManager.this;
						final PendingRequest request = manager.mainRequest;
						if (request != null) {
							final ArrayList<EncryptedPacket> items = request.items;
							if (items == null || items.size() == 0) {
								break;
							} else {
								manager.executor.submit(new NamedTask("submitSharkSend") {
									@Override
									public final void execute() {
										try {
											for (EncryptedPacket item : items) {
												if (item != null) {
													manager.config.heartbeat.recordValue(item.sequence, item.offset, 24);
												}
											}

											synchronized (manager.pendingById) {
												manager.pendingById.put(request.requestId, request);
											}

											long timeout = request.timeoutMs > 0L ? request.timeoutMs : 600000L;

											Message timeoutMsg = Message.obtain(manager.replyHandler, 1, request);
											manager.replyHandler.sendMessageDelayed(timeoutMsg, timeout);

											manager.tcpChannel.submit(request);
										} catch (Exception e) {
										}
									}
								});
							}
						}
					} else if (SharkNetworkManager.this.registerRequest != null && msg.arg1 == 3) {
						final SharkNetworkManager manager = SharkNetworkManager.this;
						final PendingRequest request = manager.registerRequest;
						if (request != null) {
							final ArrayList<EncryptedPacket> items = request.items;
							if (items == null || items.size() == 0) {
								break;
							} else {
								manager.executor.submit(new NamedTask("submitSharkSend") {
									@Override
									public final void execute() {
										try {
											for (EncryptedPacket item : items) {
												if (item != null) {
													manager.config.heartbeat.recordValue(item.sequence, item.offset, 24);
												}
											}

											synchronized (manager.pendingById) {
												manager.pendingById.put(request.requestId, request);
											}

											long timeout = request.timeoutMs > 0L ? request.timeoutMs : 600000L;

											Message timeoutMsg = Message.obtain(manager.replyHandler, 1, request);
											manager.replyHandler.sendMessageDelayed(timeoutMsg, timeout);

											manager.tcpChannel.submit(request);
										} catch (Exception e) {
										}
									}
								});
							}
						}
					}
					return;
				}
				case 10 : {
					SharkNetworkManager manager = SharkNetworkManager.this;
					// Each id is saved only when its current value is non-empty and no cached
					// value exists. For example, a device id with an empty cache is saved, while
					// any cached value, equal or not, leaves the store unchanged.
					String deviceId = manager.device.getDeviceId();
					String cachedDeviceId = manager.device.idStore.getCachedDeviceId();
					if ((TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(cachedDeviceId) || deviceId.equals(cachedDeviceId))
							&& !TextUtils.isEmpty(deviceId) && TextUtils.isEmpty(cachedDeviceId)) {
						manager.device.saveDeviceId(deviceId);
					}

					String sessionId = manager.device.getSessionId();
					String cachedSessionId = manager.device.idStore.getCachedSessionId();
					if ((TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(cachedSessionId) || sessionId.equals(cachedSessionId))
							&& !TextUtils.isEmpty(sessionId) && TextUtils.isEmpty(cachedSessionId)) {
						manager.device.saveSessionId(sessionId);
					}

					// Unlike messages 4 and 5, these two calls run on the handler thread, not the
					// executor.
					manager.guidFetcher.reportIpConfig(true, null);
					manager.vidFetcher.refresh(false, 0);
					return;
				}
				default :
					break;
			}

		}
	}

	/**
	 * Replaces any earlier registerRequest and sends it through message 20 with arg1 3, not
	 * through the queue.
	 */
	public final void startRegister(ArrayList<EncryptedPacket> items, ResponseCallback callback) {
		this.registerRequest = new PendingRequest(0, true, false, false, 0l, items, callback, 0);
		this.registerRequest.ackRequired = true;
		this.workHandler.obtainMessage(20, 3, 0).sendToTarget();
	}

	/** 获取用户vid，发送广播 **/
	public final void requestVid(GuidListener callback, boolean disabled) {
		// With disabled set and a known device id, the callback gets the id at once, and neither
		// the listener nor a fetch is started.
		if (disabled) {
			String deviceId = this.device.getDeviceId();
			if (!TextUtils.isEmpty(deviceId)) {
				callback.onResult(0, deviceId);
				return;
			}

		}
		if (this.listener != null) {
			this.listener.fetchVid(callback);
		}
		// Without autoStart the request goes out as a broadcast, otherwise message 3 is started
		// here.
		if (!config.config.autoStart) {
			workHandler.removeMessages(6);
			workHandler.sendEmptyMessage(6);

		} else {
			startVidFetch();
		}
	}

	/** 获取GUID，发送广播 **/
	public final void requestGuid(ResultListener2 callback, boolean disabled) {
		// Same short-cut as requestVid, except that it tests the session id and reports only code
		// 0.
		if (disabled && !TextUtils.isEmpty(device.getSessionId())) {
			callback.onResult(0);
			return;
		}
		if (this.listener != null) {
			this.listener.fetchTicket(callback);
		}
		if (!config.config.autoStart) {
			workHandler.removeMessages(7);
			workHandler.sendEmptyMessage(7);

		} else {
			startGuidFetch();
		}
	}

	/** 将上报数据包加入队列 */
	public final void enqueue(PendingRequest req) {
		// Requests without items are ignored: they are neither queued nor recorded.
		if (req.items != null && req.items.size() > 0) {

			synchronized (this.queue) {
				this.queue.add(req);
			}

			Iterator<EncryptedPacket> itemIterator = req.items.iterator();

			while (itemIterator.hasNext()) {
				EncryptedPacket item = itemIterator.next();
				if (item != null) {
					// Each item is recorded with status 20 on entering the queue; 24 is recorded
					// when it is sent.
					this.config.heartbeat.recordValue(item.sequence, item.offset, 20);
				}
			}
			this.workHandler.sendEmptyMessage(1);
		}
	}

	final void reportItems(PendingRequest req, int status) {
		if (req != null && req.items != null && req.items.size() > 0) {
			Iterator itemIterator = req.items.iterator();

			while (itemIterator.hasNext()) {
				EncryptedPacket item = (EncryptedPacket) itemIterator.next();
				if (item != null) {
					this.config.heartbeat.recordValue(item.sequence, item.offset, status);
				}
			}
		}
	}

	public final void reportStatus(PendingRequest req, int server, int proxy, int original) {
		this.config.heartbeat.recordTaskEvents(server, req, proxy, original);
	}

	/**
	 * Cancels the request's timeout, removes it from pendingById and calls its callback.
	 * Exceptions are swallowed, including any thrown by the callback.
	 */
	final void finishRequest(PendingRequest req, int code, ArrayList<ChunkMessage> resultItems) {
		if (req == null)
			return;
		try {
			this.replyHandler.removeMessages(1, req);

			this.removePending(req.requestId);
			if (req.callback != null) {
				req.callback.onResult(code, resultItems);
			}

		} catch (Exception e) {
		}

	}

	/**
	 * Only reports the status for each queued item; the queue itself is left unchanged.
	 */
	final void cancelAll(int statusCode) {
		ArrayList copy;
		synchronized (this.queue) {
			copy = (ArrayList) this.queue.clone();
		}

		if (copy != null && copy.size() > 0) {
			Iterator it = copy.iterator();

			while (it.hasNext()) {
				PendingRequest r = (PendingRequest) it.next();
				this.reportItems(r, statusCode);
			}
		}

	}

	/**
	 * Drains pendingById and, when includeQueued is set, the queue under their own locks, then
	 * finishes each request outside the locks.
	 */
	final void failAll(int errorCode, boolean includeQueued) {
		ArrayList<PendingRequest> requests = new ArrayList<>();
		synchronized (this.pendingById) {
			requests.addAll(this.pendingById.values());
			this.pendingById.clear();
		}

		if (includeQueued) {
			synchronized (this.queue) {
				requests.addAll(this.queue);
				this.queue.clear();
			}
		}

		for (PendingRequest r : requests) {
			this.finishRequest(r, errorCode, null);
		}
	}

	/** 发送上行包 */
	public final void sendRequest(boolean sticky, int kind, long enqueueTime, ArrayList<EncryptedPacket> item,
			SharkNetworkManager.ResponseCallback callback) {
		// The sticky argument sets flagged, while the request's own sticky stays false, so
		// buildPacket always fully encodes it.
		PendingRequest request = new PendingRequest(kind, false, false, false, enqueueTime, item, callback, 0L);
		request.flagged = sticky;
		this.enqueue(request);
		// With autoStart, the ip config is reported unless some packet has sequence 2.
		boolean shouldReport = config.config.autoStart;
		Iterator<EncryptedPacket> packetIterator = item.iterator();

		while (packetIterator.hasNext()) {
			EncryptedPacket packet = packetIterator.next();
			if (packet.sequence == 2) {
				shouldReport = false;
			}
		}
		if (shouldReport) {
			this.guidFetcher.reportIpConfig(false, null);
		}

	}

	/** 构造组包, 组包每次需要保证密钥是最新的 **/
	public final byte[] buildPacket(PendingRequest client, boolean isSticky, String channelTag, ChannelState device) {
		if (client == null)
			return null;
		byte[] result;
		// Sticky requests send only their marker byte, unencoded.
		if (client.sticky) {
			byte marker = client.marker;
			result = new byte[]{marker};

		} else {
			// Each build copies the latest secret, so a retried request uses the key refreshed
			// after a mode-2 reply.
			client.credential = this.tokenStore.copySecret();
			Context ctx = SharkInstance.appContext;
			SecretState token = client.credential;
			ArrayList<EncryptedPacket> packets = client.items;
			boolean tag = this.config.config.autoStart;
			PacketBatch batch = new PacketBatch();
			batch.version = client.requestId;
			batch.items = packets;
			// On a sticky channel, ordinary requests carry a header only when it differs from the
			// last one sent or hasPriorityItem is set; registering, ack and persistent requests
			// always carry one.
			if (isSticky && !client.registering && !client.ackRequired && !client.persistent) {
				if (!client.sticky) {
					DetailedInfo current = this.buildRequest(ctx, token, channelTag, device, tag);
					DetailedInfo previous = this.lastPacket;
					boolean unchanged;
					// Every header field is compared, and the detail by code and message; two null
					// headers count as unchanged.
					if (current == null && previous == null) {
						unchanged = true;
					} else if (current != null && previous != null && current.version == previous.version
							&& current.sequence == previous.sequence && equalsNullSafe(current.name, previous.name)
							&& equalsNullSafe(current.title, previous.title)
							&& equalsNullSafe(current.description, previous.description) && current.count == previous.count
							&& current.flag == previous.flag && current.timestamp == previous.timestamp && current.kind == previous.kind
							&& equalsNullSafe(current.message, previous.message)) {
						NamedValue2 currentDetail = current.detail;
						NamedValue2 previousDetail = previous.detail;
						if (!(currentDetail == null && previousDetail == null) && (currentDetail == null || previousDetail == null
								|| currentDetail.code != previousDetail.code || !equalsNullSafe(currentDetail.message, previousDetail.message))) {
							unchanged = false;
						} else {
							unchanged = true;
						}
					} else {
						unchanged = false;
					}

					if (!unchanged || this.hasPriorityItem) {
						batch.header = current;
						this.lastPacket = current;
						this.hasPriorityItem = false;
					}
				}
			} else {
				DetailedInfo req = this.buildRequest(ctx, token, channelTag, device, tag);
				batch.header = req;
				// Only sticky-channel builds update lastPacket, so other sends do not affect the
				// next comparison.
				if (isSticky) {
					this.lastPacket = req;
					this.hasPriorityItem = false;
				}
			}

			result = this.encodePacket(batch, channelTag, client);
		}
		return result;

	}

	/**
	 * Debounced: calls within a second leave a single message 5, which runs vidFetcher.refresh on
	 * the executor.
	 */
	final void scheduleTimeoutCheck() {
		this.workHandler.removeMessages(5);
		this.workHandler.sendEmptyMessageDelayed(5, 1000L);
	}

	final PendingRequest removePending(int requestId) {
		synchronized (this.pendingById) {
			return this.pendingById.remove(Integer.valueOf(requestId));
		}
	}

	/**
	 * Debounced the same way; message 4 runs guidFetcher.reportIpConfig(true, null) on the
	 * executor.
	 */
	final void scheduleFlush() {
		this.workHandler.removeMessages(4);
		this.workHandler.sendEmptyMessageDelayed(4, 1000L);
	}

	/**
	 * Every one-byte reply is consumed here, even when the marker maps to no slot or no pending
	 * request. heartbeat.getSlot turns the marker into a request id, and a match is finished with
	 * code 0.
	 */
	final boolean handleShortReply(byte[] rawBytes) {
		boolean shortReply = rawBytes != null && rawBytes.length == 1;
		if (!shortReply)
			return false;
		byte marker = rawBytes[0];
		int requestId = this.config.heartbeat.getSlot(marker);
		if (requestId >= 0) {
			PendingRequest req;
			synchronized (this.pendingById) {
				req = this.pendingById.get(Integer.valueOf(requestId));
			}

			if (req != null) {
				this.finishRequest(req, 0, null);
			}
		}

		return true;
	}

	/**
	 * Starts message 3, the guidFetcher path that gates on guidPending.
	 */
	final void startVidFetch() {
		this.workHandler.removeMessages(3);
		this.workHandler.sendEmptyMessage(3);
	}

	/**
	 * Starts message 2, the vidFetcher path that gates on reportPending.
	 */
	final void startGuidFetch() {
		this.workHandler.removeMessages(2);
		this.workHandler.sendEmptyMessage(2);
	}

}
