/*
 * Keeps a local audio player in step with a party server. Sync replies give the offset between the
 * server clock and the local elapsed-nanosecond clock. Server play commands (a server start time
 * plus a track position) are turned into local start times. When there is time, a background delay
 * loop waits for that local moment; when it is already too late, the player seeks ahead and
 * playback is lined up once the seek completes. Incoming packets reach processMessage (the UDP
 * helper's callback is one source), and it updates shared state guarded by syncLock, pendingLock,
 * seekLock and waitLock. The expected call order is setService, startPlayer, joinParty, then
 * release.
 */
package com.zaltatro.common.player.syncplayer;

import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.PlayerManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 同摇播放管理器
 */
public class PartyPlayClientManager{
    /**
     * Static counters shared by all instances. They accumulate resume durations only so the
     * average can be logged.
     */
    private static long resumeCount;
    private static long resumeTimeTotalNs;
    /**
     * Created in startPlayer and nulled in release. localPlay and the delay loop do nothing with a
     * null player.
     */
    private PartyPlayManager player = null;
    /**
     * Set through setPausedFlag. While true, localPlay returns at once and the delay loop skips
     * pending retries and drift checks.
     */
    private boolean paused = false;
	private EffectController audioEffect = null;
	private boolean effectChanged=false;
	private boolean channelSet = false;
	/**
	 * Surround channel handed to the effect controller. Commands 8, 19 and 20 and
	 * setSurroundChannel with force replace it.
	 */
	private int channel = 4;
	private String playLocation="\u6b64\u673a\u6446\u653e\u4f4d\u7f6e:\u4e2d\u592e";
	/**
	 * False while a seek issued by localPlay or by a server seek command is running. The
	 * seek-completion handler, prepare, error and player state 3 set it back to true, and
	 * localPlay will not start another seek until then.
	 */
	private boolean readyToPlay = true;
	/**
	 * currentSeekNs is the seek target in progress and newSeekNs the latest one the server asked
	 * for. If they differ when a seek completes, the handler seeks again to the newer target.
	 */
	private long currentSeekNs = 0;
	/**
	 * Server value from the last seek command. After a server seek settles it is echoed back with
	 * message type 18.
	 */
	private long seekSyncNs = 0;
	private long newSeekNs = 0;
	/**
	 * A value of -1 marks the running seek as a server seek command. A value of 0 or more is the
	 * catch-up position in ms chosen by localPlay.
	 */
	private long saveAdjustSeekMs = -1; //保存校准时的seek时间
	private long lastAdjustTimeNs = 0;
	/**
	 * Lead time a catch-up seek is assumed to take. localPlay seeks this far ahead of the current
	 * expected position, and waits of up to twice this value are allowed instead of seeking.
	 */
	private long seekDelayTimeNs = 2000000000L;//= 2 seconds
	private int  oldPlayStatus = 0;
	private boolean resuming = false;
	private long resumeStartNs = 0;
	/**
	 * Identity and party the client is currently joined as. They are filled in by
	 * sendPartyServerMsg and by successful join replies.
	 */
	private long joinPartyId = 0;
	private long partyId = 0;
	private long joinUserId = 0;
	private long joinClientId = 0;
	private int masterChannel = 0;
	private String joinUserName = null;
	private String joinUserIcon = null;
	PartyPlayClient service = null;
	/**
	 * joinRetryPending becomes true after the first successful join is reported. From then on,
	 * error 60009 on a later join sets joinRetry so the delay loop resends the join, up to 16
	 * attempts counted in joinRetryCount.
	 */
	private boolean joinRetryPending = false;
	private boolean joinRetry = false;
	private int joinRetryCount = 0;
	private long lastRetryTimeNs = 0;
	/**
	 * Join parameters kept while disconnected or while retrying. setConnected(true) and the delay
	 * loop resend the join from these values; quitParty clears the party and user entries.
	 */
	private long joinPartyIdCache = 0;
	private long joinClientIdCache = 0;
	private long joinUserIdCache = 0;
	private String joinUserNameCache = null;
	private String joinUserIconCache = null;

	private String storagePath = Environment.getExternalStorageDirectory().getPath();
	private int retryStep = 0;
	private String testFilePath = "/data/local/tmp/aa.mp3";
	private String playUrl = null;
	private String playName = null;
	private long mixId = 0;
	private String songName=null;
    private long partyIdValue = 0;
    private String partyNameValue = null;
    private boolean joinedParty = false;
    private boolean playerPrepared = false;

    private boolean connected = false;
    /**
     * syncServerTimeNs and syncLocalTimeNs are one pair of matching instants on the server clock
     * and the local clock. minSyncTimeNs is the round trip of the sample that produced them, and 0
     * means no usable sync, which stops localPlay from acting.
     */
    long syncStartNs = 0;
	long syncServerTimeNs = 0;
	long syncLocalTimeNs = 0;
	long minSyncTimeNs = 0;
	long lastRequestTimeNs = 0;
	/**
	 * Cleared when a sync request goes out and set when a reply arrives. Without a reply,
	 * requestSync waits at least 10 s before asking again.
	 */
	boolean syncReplyReceived = false;
	private Lock syncLock = new ReentrantLock(true);
	private UdpHelper udpClient = null;
	/**
	 * Play command that localPlay could not act on yet. The delay loop takes it under pendingLock
	 * and calls localPlay again once the player is ready.
	 */
	long pendingServerPlayNs = 0;
	long pendingServerPts = 0;
	long pendingSinceNs = 0;
	private Lock pendingLock = new ReentrantLock(true);

	/**
	 * Both maps are keyed by serverAddress. syncTimeInfos holds the client's own sync pair, and
	 * pendingSyncInfos holds sync data the server sends with control command 12.
	 */
	HashMap<String, SyncTimeInfo> pendingSyncInfos = new HashMap<String, SyncTimeInfo>();
	HashMap<String, SyncTimeInfo> syncTimeInfos = new HashMap<String, SyncTimeInfo>();
	boolean syncInfoUpdated = false;
	String serverAddress = PartyServer.getAddress(9006);
	String serverHost = PartyServer.getHost();
	/**
	 * Last control message per slot from getControlKeyStep, or per key id from type 15 packets.
	 * Slot 62 holds the latest play, seek, pause or resume command, which the drift check reads.
	 */
	HashMap<Integer, PacketCodec.SessionInfo> controlKeys = new HashMap<Integer, PacketCodec.SessionInfo>();

	/**
	 * Local time and player position when localPlayWait started playback. They feed a second drift
	 * estimate that is only logged.
	 */
	private long localSysTimeNs = 0;
	private long localPtsMs = 0;
	/**
	 * Last play command from the server: the server start time in ns and the track position in ms.
	 * onPrepared and localPlayWait replay it.
	 */
	private long serverPlayNs = 0;
	private long serverPts = 0;
	/**
	 * Local time at which the position chosen by a catch-up seek is due. A value above zero,
	 * together with saveAdjustSeekMs of 0 or more, makes seek completion wake the waiters instead
	 * of chaining another seek.
	 */
	long localPlayTimeNs = 0;
	/**
	 * Handoff from localPlay to the delay loop: the local time at which playback should start. The
	 * loop reads it and resets it to 0 under waitLock, so each value is used once.
	 */
	long localPlaySystemTimeNs = 0;
	boolean delayLoopRunning = false;
	long syncReplyCount = 0;
	boolean joinPending = false;
	/**
	 * Play state from the server's last command: 3 after play, 2 or 4 after seek, 4 after pause, 5
	 * after resume, 1 after prepare. localPlay only acts in state 3.
	 */
	private int playState = 2;
	private Lock waitLock = new ReentrantLock(true);
	private Condition waitCondition = waitLock.newCondition();
	/**
	 * True while localPlayWait sleeps toward a start time. signalOperaDone clears it so a newer
	 * command cancels that start.
	 */
	private boolean waiting = false;
    /**
     * Set by the prepared callback and cleared by error, completion, player state 8 and a prepare
     * command. localPlay needs it before it computes a start.
     */
    private boolean prepared = false;
    private Lock seekLock = new ReentrantLock(true);
    private Condition seekCondition = seekLock.newCondition();

    /**
     * Takes "host:port". Only a string with exactly two parts updates serverHost; the full string
     * is always kept as serverAddress, which keys the sync maps. For example, "host:9006" sets
     * serverHost to "host".
     */
    public void setServerAddress(String addr) {

        this.serverAddress = addr;
		String[] parts = addr.split(":");
		if(parts.length==2) {
			try{
				serverHost = parts[0];

			}catch (Exception e){
				e.printStackTrace();
			}
		}
        // Keeps an already running UDP client pointed at the new host. A client started later
        // reads serverHost itself.
        if(udpClient!=null) {
            udpClient.setPeerIp(serverHost);
        }
    }

    /**
     * A non-null service counts as connected, and connecting may resend a cached join. Passing
     * null snapshots the join state for later.
     */
    public void setService(PartyPlayClient service) {
		DebugLog.info("PartyPlayClientManager", "====setService service:" + service);
        this.service = service;
        if(this.service!=null) {
            setConnected(true);
        } else {
            setConnected(false);
        }
    }

	/**
	 * On disconnect, the current join identity is copied into the cache, overwriting anything
	 * joinParty cached there. On connect, a cached party and user are both needed to resend join
	 * message 6.
	 */
	public void setConnected(boolean connected) {
		this.connected  = connected;
		// With no UDP client, the old sync sample is dropped, so playback waits for a fresh sync
		// reply after a connection change.
		if(udpClient==null) {
			minSyncTimeNs = 0;
		}
		if(!this.connected) {
			joinPartyIdCache = joinPartyId;
			joinClientIdCache = joinClientId;
			joinUserIdCache = joinUserId;
			joinUserNameCache = joinUserName;
			joinUserIconCache = joinUserIcon;
		}
		if(this.connected) {
			if(joinPartyIdCache>0 && joinUserIdCache > 0) {
				sendPartyServerMsg(6, joinPartyIdCache, joinUserIdCache, joinClientIdCache, joinUserNameCache, joinUserIconCache);
			}
		}
	}

	/**
	 * Clearing the sync minimum forces the next reply to be accepted as the new offset. Received
	 * datagrams are passed to processMessage only when the helper reports tryReconnect as true.
	 */
	public void startUdpClient() {
		minSyncTimeNs = 0;
        udpClient = new UdpHelper(this, new UdpHelper.ReceiveCallback() {
            @Override
            public void onReceive(Object sender, byte[] data, int len, boolean tryReconnect) {
                if (tryReconnect) {
                    processMessage(data, len);
                }
            }
        });
        if(udpClient!=null) {
            udpClient.setPeerIp(serverHost);
			// The write thread starts before the helper's own run loop is queued on the background
			// executor. The helper thus runs on a pool thread, not on the caller's thread.
			udpClient.startWriteThread();
			BackgroundExecutor.getInstance().execute(udpClient);
        }

	}
	/**
	 * Single time base for this class. Sync requests carry it, syncLocalTimeNs is measured in it,
	 * and every local start time is compared against it.
	 */
	public long getSystemTimeNs() {

		return PacketCodec.currentElapsedNanos();
	}
    /**
     * Order matters. The player, effect controller and listener are set up first. Then the address
     * is set so that startUdpClient sees the right host, and finally the delay loop is queued.
     */
    public void startPlayer() {
        player = new PartyPlayManager();
        if(player!=null) {
            player.init();
			audioEffect = new EffectController();
			audioEffect.configureSurround(channel,true);
			channelSet=true;
            player.setEventListener(new PartyPlayManager.PartyStateListener() {
				@Override
				public void onPrepared() {
					Log.d("PartyPlayClientManager","==== onPrepared========");
					KGMusicWrapper wrapper = PlayerManager.getInstance().getCurrentItem();
					if(wrapper!=null && wrapper.getMixId()==mixId){
						prepared = true;
						Log.d("PartyPlayClientManager","====onPrepared====CurrentMixId:"+wrapper.getMixId()+" mFileMixid:"+mixId);
					}else {
						prepared = true;
					}
					if(playerListener != null) {
						playerListener.onPrepared();
					}
					resuming=true;
					resumeStartNs=0;

					playerPrepared = true;
					readyToPlay = true;
					seekDelayTimeNs = 2000000000L;
					waitLock.lock();
					waitCondition.signalAll();
					waitLock.unlock();
					localPlay(serverPlayNs, serverPts, 0x02);
				}

				@Override
				public void onError(int i, int i1,String msg) {
					prepared = false;
					readyToPlay = true;
					if(playerListener != null) {
						playerListener.onError(i,i1,msg);
					}
				}

				@Override
				public void onStateChanged(int what,int state) {
					Log.i("PartyPlayClientManager" , "OnInfo what"+what+ " extra " + state);
					if (resuming && what==2&&state == 5) {
						if(resumeCount > 5){
							resuming=false;
						}else if(resumeStartNs > 0){
							resumeCount++;
							resumeTimeTotalNs+=getSystemTimeNs()-resumeStartNs;
							Log.i("PartyPlayClientManager" , "OnInfo what"+what+ " extra " + state + " ResumCount:" +resumeCount+" resumetime:"+resumeTimeTotalNs/resumeCount);
						}
					}
					if (what==2&& state == 8) {
						prepared = false;
					}
					if (what==2&& state == 3) {
						readyToPlay = true;
					}
					if (what==2&& state == 6) {
						Log.i("PartyPlayClientManager" , "OnInfo what"+what+ " extra " + state + " Position:"+(player==null ? -1L : player.getPosition()));
					}
					if(playerListener != null) {
						playerListener.onStateChanged(what,state);
					}
				}
				@Override
				public void onPlayEnd() {
					DebugLog.info("PartyPlayClientManager","====onSeekComplete  pts:" + (player==null ? -1L : player.getPosition()));
					DebugLog.info("PartyPlayClientManager","====onSeekComplete 2 pts:" + (player==null ? -1L : player.getPosition()));
					if(saveAdjustSeekMs >= 0 && localPlayTimeNs>0) {
						seekLock.lock();
						readyToPlay = true;
						seekCondition.signalAll();
						seekLock.unlock();
						waitLock.lock();
						waitCondition.signalAll();
						waitLock.unlock();
						Log.i("PartyPlayClientManager" , "1 OnSeekComplete time mSaveAdjustSeekMs: " + saveAdjustSeekMs + " Position" + (player==null ? -1L : player.getPosition()));
					} else {
						// The newer target is kept in ns and converted to ms for seekTo. For
						// example, 95,000,000,000 ns becomes 95,000 ms.
						if(newSeekNs != currentSeekNs && currentSeekNs >=0) {
							Log.i("PartyPlayClientManager" , "0 OnSeekComplete time mNewSeekNs: " + newSeekNs + " mCurrentSeekNs" + currentSeekNs);
							seekLock.lock();
							currentSeekNs = newSeekNs;
							seekLock.unlock();
							if(player!=null) {
								player.seekTo(currentSeekNs/1000000L);
							}
						} else {
							Log.i("PartyPlayClientManager" , "1-3 OnSeekComplete time mNewSeekNs: " + newSeekNs + " mCurrentSeekNs" + currentSeekNs);
							seekLock.lock();
							readyToPlay = true;
							playerPrepared = true;
							seekCondition.signalAll();
							seekLock.unlock();
							// Message 18 carries this client's id and the server seek value, so
							// the server can see this client has finished seeking.
							if(seekSyncNs>0) {
								PacketCodec.PairData pd = new PacketCodec.PairData();
								pd.first  = joinClientId;
								pd.second = seekSyncNs;

								sendMsg(18, joinPartyId, null, PacketCodec.encodePairData(pd));
							}
						}
					}
					Log.i("PartyPlayClientManager" , "3 OnSeekComplete time mNewSeekNs: " + newSeekNs + " mCurrentSeekNs" + currentSeekNs);
				}
				@Override
				public void onPlayComplete() {
					prepared = false;
					if(playerListener != null) {
						playerListener.onPlayEnd();
					}
					readyToPlay = true;
				}
			});
            setServerAddress(PartyServer.getAddress(9006));
            startUdpClient();
        }
        // The delay loop runs on the background executor until release clears delayLoopRunning.
        BackgroundExecutor.getInstance().execute(delayPlayRunnable);
    }
    /**
     * 延迟播放线程：等待到本地播放时间点后开始播放，并定期校准播放进度
     */
	private void runDelayPlay(){
		if (DebugLog.isDebug) {
			DebugLog.trace("PartyPlayClientManager", "DelayPlayThread start");
		}
        delayLoopRunning = true;
		while (delayLoopRunning) {
            long playTimeNs;
            try {
                waitLock.lock();
                // 没有待播放的时间点或播放器未就绪时，最多等待500ms
                if ((localPlaySystemTimeNs <= 0 && localPlayTimeNs <= 0) || !readyToPlay || !prepared) {
                    // The 0.5 s cap means the retry, drift and join checks below run about twice a
                    // second even when nobody signals.
                    waitCondition.awaitNanos(500000000l);
                }
            } catch (Exception e) {
                if (DebugLog.isDebug) {
                    DebugLog.trace("PartyPlayClientManager", "DelayPlayThread Exception:" + e);
                }
                e.printStackTrace();
            } finally {
				// Reading and clearing happen in finally, still under waitLock, so the start time
				// is taken even if the wait threw. A value set by localPlay is therefore acted on
				// once.
				playTimeNs = localPlaySystemTimeNs;
                localPlaySystemTimeNs = 0;
                waitLock.unlock();
            }
            // Blocks this loop thread until the local start time, or until a new command cancels
            // the wait.
            if (playTimeNs > 0) {
                if (DebugLog.isDebug)
                    DebugLog.info("PartyPlayClientManager", "localPlayer2 entry localPlaytimeNs" + playTimeNs + "//" + localPlaySystemTimeNs);
                localPlayWait(playTimeNs);
                if (DebugLog.isDebug)
                    DebugLog.info("PartyPlayClientManager", "localPlayer2 end");
            }
            // Retries a play command that localPlay stored as pending, but only in player states 4
            // or 6 and only once sync, seek, pause and prepare all allow it. The fields are
            // cleared before the call because localPlay may store them again.
            if(pendingServerPlayNs>0 && player!=null) {
                int status = player.getState();
                if (status == 4 || status == 6) {
                    if(minSyncTimeNs>0 && readyToPlay && !paused && prepared) {
                        pendingLock.lock();
                        long delayServerPlayNs = pendingServerPlayNs;
                        long delayPts = pendingServerPts;
                        pendingServerPlayNs = 0;
                        pendingServerPts = 0;
                        pendingSinceNs = 0;
                        pendingLock.unlock();
                        localPlay(delayServerPlayNs, delayPts, 1);
                    }
                }
            }
            // Drift check, run at most once every 3 s (3,000,000,000 ns) while playing normally.
            if(prepared && connected && minSyncTimeNs > 0 && readyToPlay && !paused) {
                if(getSystemTimeNs() - lastAdjustTimeNs > 3000000000L) {
                    PacketCodec.SessionInfo sk = controlKeys.get(62);
                    if (sk != null) {
                        // Only a play command (operation 1) in slot 62 while the player reports
                        // state 5 is checked.
                        if(sk.version==1) {
                            if(player!=null && player.getState() == 5) {
                                long operaStartNs = sk.id;
                                long ctl_ptsMs = sk.timestamp;
                                long serverNs = 0;
                                long localNs = 0;
                                syncLock.lock();
                                serverNs = syncServerTimeNs;
                                localNs = syncLocalTimeNs;
                                syncLock.unlock();

                                // Expected position = command position + time since the command's
                                // start on the local clock. For example, with operaStartNs 5e9,
                                // serverNs 4e9 and localNs 100e9, the local start is 101e9. At now
                                // = 102.5e9 the elapsed time is 1,500 ms, so the expected position
                                // is ctl_ptsMs + 1,500.
                                long calculatePtsMs = ctl_ptsMs + (getSystemTimeNs() - (operaStartNs - serverNs) - localNs)/1000000L;
                                long calculatePtsMs2 = localPtsMs + (getSystemTimeNs()-localSysTimeNs)/1000000L;
                                long playerCurrentPos= player.getPosition();
                                long diffTimeMs = calculatePtsMs - playerCurrentPos;
                                // More than 1 s of drift restarts the command through localPlay.
                                // setPausedFlag(false) clears the pause flag and calls pause on
                                // the player first.
                                if(Math.abs(diffTimeMs) > 1000) {
                                    if (DebugLog.isDebug) {
                                        DebugLog.info("PartyPlayClientManager", "Need adjust DelayPlayThread diffTimeMs" + diffTimeMs +" calculatePtsMs:" + calculatePtsMs+" position:" +playerCurrentPos +" syncServerTimeNs:" + serverNs + " syncLocalTimeNs:" + localNs);
                                    }
                                    if (DebugLog.isDebug) {
                                        DebugLog.info("PartyPlayClientManager", "Need adjust DelayPlayThread diffTimeMs2" + (calculatePtsMs2 - playerCurrentPos) +" calculatePtsMs2:" + calculatePtsMs+" position:" +playerCurrentPos +" syncServerTimeNs:" + serverNs + " syncLocalTimeNs:" + localNs);
                                    }
                                    setPausedFlag(false);
                                    localPlay(operaStartNs, ctl_ptsMs, 0);
                                }
                            }
                        }

                    }
                    // Updated whether or not an adjustment happened, so the check keeps its 3 s
                    // spacing.
                    lastAdjustTimeNs = getSystemTimeNs();
                }
            }
            if(!joinPending && minSyncTimeNs>0 && joinedParty && playerPrepared) {
                joinPending = true;
            }
            // Resends the cached join after processMessage flags error 60009. Resends are at least
            // 3 s apart, and joinRetryCount counts them toward processMessage's limit of 16.
            if(connected && joinPartyIdCache>0 && joinUserIdCache > 0 && joinRetry && getSystemTimeNs()-lastRetryTimeNs > 3000000000L) {
                joinRetry = false;
                joinRetryCount++;
                lastRetryTimeNs = getSystemTimeNs();
                sendPartyServerMsg(6, joinPartyIdCache, joinUserIdCache, joinClientIdCache, joinUserNameCache, joinUserIconCache);
            } else if(joinRetry || joinRetryCount>0) {
                if(DebugLog.isDebug) {
                    DebugLog.info("PartyPlayClientManager", "DelayPlayThread tryagain count"+joinRetryCount+" difftime" + (getSystemTimeNs()-lastRetryTimeNs) + " join_partyid:"+joinPartyIdCache+" join_userid:" + joinUserIdCache + " mIsConectServer:" + connected);
                }
            }

        }
		if (DebugLog.isDebug) {
			DebugLog.info("PartyPlayClientManager", "DelayPlayThread end");
		}
	}
    /**
     * Wraps the loop so an exception ends it with a log entry instead of escaping to the executor.
     * Nothing restarts the loop afterward.
     */
    Runnable delayPlayRunnable = new Runnable() {
        @Override
        public void run() {
            DebugLog.info("PartyPlayClientManager","====run render start");
            try{
                DebugLog.info("PartyPlayClientManager","====call DelayPlayThread");
				runDelayPlay();
                DebugLog.info("PartyPlayClientManager","====call DelayPlayThread end");
            } catch (Exception e) {
                if (DebugLog.isDebug) {
                    DebugLog.trace("PartyPlayClientManager", "DelayPlayThread Exception:" + e);
                }
                e.printStackTrace();
            } finally {
                DebugLog.info("PartyPlayClientManager","====run render end");
            }
        }
    };

	/**
	 * Turns a server play command into a local action. The server start is mapped to the local
	 * clock as serverPlaytimeNs - syncServerTimeNs + syncLocalTimeNs, then shifted by how far the
	 * player's position is past serverPts. A position 2,000 ms past serverPts gives a start 2e9 ns
	 * later. Without a player, with play state other than 3, or while paused, nothing happens.
	 */
	public void localPlay(long serverPlaytimeNs, long serverPts, int operaType) {
        if (player != null && playState == 3 && !paused) {
            int status = player.getState();
            // Needs prepared, an established sync and player state 4, 5 or 6. Otherwise the
            // command is stored as pending and the delay loop retries it.
            if (prepared && minSyncTimeNs != 0 && player != null && (status == 4 || status == 5 || status == 6)) {
				syncLock.lock();
				long serverNs = syncServerTimeNs;
				long localNs = syncLocalTimeNs;
				syncLock.unlock();
				long deltaTimeNs = serverPlaytimeNs - serverNs;
				long localPlaytimeNs = deltaTimeNs + localNs;
				long newLocalPlaytimeNs = localPlaytimeNs + (player.getPosition() - serverPts) * 1000000L;
				long delayTimeNs = newLocalPlaytimeNs - getSystemTimeNs();
	            if (DebugLog.isDebug)
	                DebugLog.info("PartyPlayClientManager", "localPlayer wait ts:" + delayTimeNs/1000000L +"." + Math.abs(delayTimeNs%1000000L) + " ms");
	            // 还来得及等待时，交给延迟播放线程在本地时间点开始播放
	            if(delayTimeNs >= 0 && (delayTimeNs <= seekDelayTimeNs*2 || player.getPosition() <= serverPts + delayTimeNs/1000000L)) {
					waitLock.lock();
					try {
						localPlayTimeNs = 0;
						seekDelayTimeNs = 2000000000L;
						localPlaySystemTimeNs = localPlaytimeNs + (player.getPosition() - serverPts) * 1000000L;
						Log.i("PartyPlayClientManager", "localPlayer pts serverPts: " + serverPts + " CurrentPosition:" + player.getPosition() + " localPlaySystemTimeNs:" + localPlaySystemTimeNs + " getSystemTime:" + getSystemTimeNs());
						waitCondition.signalAll();
					} catch (Exception e) {
						DebugLog.info("PartyPlayClientManager", "localPlayer====start Exception " + e);
					} finally {
						waitLock.unlock();
					}
					return;
				}
	            if (DebugLog.isDebug)
	                DebugLog.info("PartyPlayClientManager", "localPlayer getCurrentPosition:" + player.getPosition() + " serverPts" + serverPts);
	            Log.i("PartyPlayClientManager", "localPlayer localPlayTimeNs: " + newLocalPlaytimeNs + "-" + getSystemTimeNs() + " syncServerTimeNs:" + serverNs + " syncLocalTimeNs:" + localNs + " serverPlaytimeNs:" + serverPlaytimeNs + " serverPts:" + serverPts + " mSeekDelayTimeNs:" + seekDelayTimeNs);
				// The late path stores the command as pending first. After the catch-up seek
				// completes, the delay loop calls localPlay again, and with the player now at the
				// sought position the call can take the wait path.
				pendingLock.lock();
				pendingServerPlayNs = serverPlaytimeNs;
				pendingServerPts = serverPts;
				pendingSinceNs = getSystemTimeNs();
				pendingLock.unlock();
				if (player == null) {
					if (DebugLog.isDebug)
						DebugLog.info("PartyPlayClientManager", "localPlayer mPartyPlayManager is null");
					return;
				}
	            if (DebugLog.isDebug)
	                DebugLog.info("PartyPlayClientManager", "localPlayer 1");
	            // While a seek is still in flight, no new seek is issued. The stored pending
	            // command is retried once the seek finishes.
	            seekLock.lock();
	            boolean ready = readyToPlay;
	            seekLock.unlock();
	            if(!ready) {
	                Log.i("PartyPlayClientManager", "localPlayer seek wait complete and adjust localplaytime:" + (localPlaytimeNs - getSystemTimeNs()));
	                return;
	            }
	            if (DebugLog.isDebug)
	                DebugLog.info("PartyPlayClientManager", "localPlayer 2");

	            // 已来不及等待，先seek到预计的进度，seek完成后再开始播放
	            long currentPts = (getSystemTimeNs() - newLocalPlaytimeNs + seekDelayTimeNs)/1000000L + player.getPosition();
	            // Seek target = where the track will be one seek lead from now. For example, a
	            // command at pts 10,000 ms that started 3 s ago on the local clock, with a 2 s
	            // lead, gives 10,000 + 3,000 + 2,000 = 15,000 ms.
	            saveAdjustSeekMs = serverPts + (getSystemTimeNs() - localNs + serverNs - serverPlaytimeNs + seekDelayTimeNs) / 1000000L;
	            // Local time when the seek target position is due: the local start plus (target -
	            // serverPts). With the numbers above, that is 5 s after the start, about 2 s from
	            // now.
	            localPlayTimeNs = deltaTimeNs + (saveAdjustSeekMs - serverPts)*1000000L + localNs;
	            Log.i("PartyPlayClientManager", "localPlayer delay time: " + (localPlaytimeNs - getSystemTimeNs()) +" getCurrentPosition:"+player.getPosition());
	            // A target at or past the track duration reports play end to the listener and
	            // seeks to 0 instead.
	            if(saveAdjustSeekMs >= player.getDuration()) {
	                if(playerListener != null) {
	                    playerListener.onPlayEnd();
	                }
	                Log.i("PartyPlayClientManager", "localPlayer completed, ignore it: " + saveAdjustSeekMs +" getCurrentPosition:"+player.getPosition()+" getDuration:"+player.getDuration());
	                saveAdjustSeekMs = 0;
	            }
				// readyToPlay stays false until the seek-completion handler runs, and a negative
				// target is clamped to 0, so seekTo never gets a position before the track start.
				seekLock.lock();
	            readyToPlay = false;
	            if(saveAdjustSeekMs < 0) {
	                saveAdjustSeekMs = 0;
	            }
				seekLock.unlock();

	            player.seekTo(saveAdjustSeekMs);
	            Log.i("PartyPlayClientManager", "localPlayer mSaveAdjustSeekMs: " + saveAdjustSeekMs + "/" + currentPts + " mSeekDelayTimeNs:" + seekDelayTimeNs +" DelayPlaytime:"+(localPlayTimeNs-getSystemTimeNs())+" getCurrentPosition:"+player.getPosition());
	            return;
            }
            // Reached when the player or sync is not ready yet. The command is saved for the delay
            // loop to retry.
            pendingLock.lock();
            pendingServerPlayNs = serverPlaytimeNs;
            pendingServerPts = serverPts;
            pendingSinceNs = getSystemTimeNs();
            pendingLock.unlock();
            if(DebugLog.isDebug) {
                DebugLog.info("PartyPlayClientManager", "localPlayer not ready,try again, status:" + (player != null ? status : null) + " mIsPrepared:" + prepared + " mMinSyncTimeNs" +minSyncTimeNs);
            }
		}
	}

	/**
	 * Sleeps on waitCondition in slices until playTime or until signalOperaDone clears waiting.
	 * Other signalAll calls only wake it to recompute the remaining time. A start time already in
	 * the past goes straight back to localPlay with the last server command.
	 */
	public void localPlayWait(long playTime){
		long waitTime = playTime - getSystemTimeNs();

		DebugLog.info("PartyPlayClientManager", "localPlayer2 start waittimeNs: " + waitTime + " nanoTime:"+getSystemTimeNs() +" mMinSyncTimeNs:"+minSyncTimeNs);

		if (waitTime < 0) {
			localPlay(serverPlayNs,serverPts, 0);
			return;
		}

		waiting = true;

		for (long remainNs = waitTime; remainNs > 0 && waiting; remainNs = playTime - getSystemTimeNs()) {
			try {
				waitLock.lock();
				waitCondition.awaitNanos(remainNs);
			} catch (Exception e) {
				DebugLog.info("PartyPlayClientManager", "localPlayer2====start Exception " + e);
			} finally {
				waitLock.unlock();
			}
		}
		syncLock.lock();
		long serverNs = syncServerTimeNs;
		long localNs = syncLocalTimeNs;
		syncLock.unlock();
		// Recomputes the start time with the current sync pair and position. A mismatch of more
		// than 10 ms (10,000,000 ns), for example after a better sync sample arrived during the
		// wait, sends the command back through localPlay.
		long calcuTime = serverPlayNs - serverNs + localNs + (player.getPosition() - serverPts)*1000000L;
		if(Math.abs(calcuTime - getSystemTimeNs()) > 10000000L) {
			DebugLog.info("PartyPlayClientManager", "localPlayer2====adjust  difftime:" + Math.abs(calcuTime - getSystemTimeNs()));
			localPlay(serverPlayNs,serverPts, 0);
			return;
		}
		// Starts only if the wait was not cancelled and the server still says play. The start time
		// and position are recorded, and lastAdjustTimeNs is set so the first drift check comes 3
		// s later.
		if(waiting && player!=null && playState == 3) {
			localSysTimeNs = getSystemTimeNs();
			localPtsMs = player.getPosition();
			DebugLog.info("PartyPlayClientManager", "localPlayer2====start pst:" + localPtsMs);
			player.pauseAndSync();
			lastAdjustTimeNs = localSysTimeNs;
		}
		DebugLog.info("PartyPlayClientManager", "localPlayer2 start delayTimeMs: " + waitTime/1000000L +",end SystemTimeNs:"+ getSystemTimeNs()+"relativeSystemTimeNs:"+(getSystemTimeNs()-syncLocalTimeNs));
	}

	/**
	 * A positive delay is accepted when it beats the current minimum, when there is no sync yet,
	 * or when it is more than 1,200 s (1.2e12 ns) newer than the stored local instant. An old best
	 * sample is thus eventually replaced.
	 */
	public void updateSyncTime(long receivedTime,long sendMainTime,long delay) {
		syncLock.lock();
		if(delay > 0) {
			if(delay<minSyncTimeNs || minSyncTimeNs==0 || (sendMainTime-syncLocalTimeNs)>1200000000000l) {
				minSyncTimeNs = delay;
				syncLocalTimeNs = sendMainTime;
				syncServerTimeNs = receivedTime;
	            Log.i("PartyPlayClientManager", "AAABBB UDP update SYNC time syncLocalTimeNs: " + syncLocalTimeNs + " syncServerTimeNs:" + syncServerTimeNs + " minSyncTimeNs:" + minSyncTimeNs + " getSystemTime:"+getSystemTimeNs());
			}
		}
		syncLock.unlock();
	}

	/**
	 * Spaces sync requests: at least 1 s apart, at least 3 s before the first sync, at least 10 s
	 * while a reply is outstanding, and at least 30 s once the round trip is under 10 ms. For
	 * example, with a 5 ms minimum and a reply received, a request goes out only after 30 s.
	 */
	public void requestSync() {
        if(service!=null && connected) {
            long timeDiffNs = getSystemTimeNs() - lastRequestTimeNs;
            if (timeDiffNs >= 1000000000l && (minSyncTimeNs!=0 || timeDiffNs >= 3000000000l) && (syncReplyReceived || timeDiffNs >= 10000000000l) && (minSyncTimeNs == 0 || minSyncTimeNs >= 10000000L || timeDiffNs >= 30000000000l)) {
                lastRequestTimeNs = getSystemTimeNs();
                syncReplyReceived = false;
                PacketCodec.TimestampPair tp = new PacketCodec.TimestampPair();
                tp.first = getSystemTimeNs();
                tp.second = minSyncTimeNs;
                // Sends the local send time and the current minimum. sendMsg also sends type 0
                // over UDP.
                sendMsg(0, joinPartyId, null, PacketCodec.encodeTimestampPair(tp));
                if (syncReplyCount < 20)
                    Log.i("PartyPlayClientManager", "Request " + syncReplyCount + " SYNC time: " + timeDiffNs);
            }
        }

	}

	/**
	 * The client id comes from the user id through the codec. While offline, the request is
	 * cached, the listener gets code 3, and setConnected(true) sends it later.
	 */
	public void joinParty(long partyId, long userId, String userName, String userIcon) {
		long clientId = PacketCodec.getClientIdHigh32Bit(userId);
		if(!connected) {
			joinPartyIdCache = partyId;
			joinClientIdCache = clientId;
			joinUserIdCache = userId;
			joinUserNameCache = userName;
			joinUserIconCache = userIcon;
            if (partyListener != null) {
                try {
                    partyListener.onNotice(clientId, 3, null );
                } catch (RemoteException e2) {
					e2.printStackTrace();
                }
            }
			return;
		}
		sendPartyServerMsg(6, partyId, userId, clientId, userName, userIcon);
	}

	/**
	 * The cache is cleared first, so a reconnect will not rejoin. The quit message uses the
	 * current joinClientId, and joinUserId is zeroed only after the send.
	 */
	public void quitParty() {
		joinRetryPending = false;
		joinPartyIdCache = 0;
		joinUserIdCache = 0;
		joinUserNameCache = null;
		sendPartyServerMsg(8, 0, 0, 0, null, null);
		joinUserId = 0;

	}

    /**
     * The destination is the current joinPartyId, except that join message 6 goes to the requested
     * party. Join records the user identity and fills in a default name built from the user id
     * when none is given. Types other than 6 and 8 are sent with no data.
     */
    public void sendPartyServerMsg(int msgType, long joinPartyId, long userId, long clientId, String userName, String userIcon) {
        long dstPartyId = this.joinPartyId;
        DebugLog.info("PartyPlayClientManager", "sendPlartyServerMsg msgtyp:" + msgType + " joinPartyId: " + joinPartyId + " clientId: " + clientId + " username: " + userName + " usericon: " + userIcon);
        byte[] data = null;
        if (msgType == 6) {
            this.joinUserId = userId;
            this.joinClientId = clientId;
            if (userName != null) {
				this.joinUserName = userName;
            } else {
				this.joinUserName = "客户" + this.joinUserId;
            }
			this.joinUserIcon = userIcon;
			PacketCodec.NamedPacket clientPkt = new PacketCodec.NamedPacket();
			clientPkt.id = this.joinClientId;
			clientPkt.name = this.joinUserName;
			clientPkt.timestamp = this.joinUserId;
            if (userIcon != null) {
				clientPkt.label = userIcon;
            }
			data = PacketCodec.encodeNamedPacket(clientPkt);
            dstPartyId = joinPartyId;
        } else if (msgType == 8) {
			PacketCodec.IdPacket idPacket = new PacketCodec.IdPacket();
			idPacket.clientId = this.joinClientId;
			data = PacketCodec.encodeIdPacket(idPacket);
        }
        sendMsg(msgType, dstPartyId, null, data);
    }

    /**
     * Sends a play operation whose data part is this client's id.
     */
    public void sendPlayOperation(int operaType, long operaStartNs, long arg, int flag, int playerMsgType) {
		PacketCodec.ClientIdPacket cliPkt = new PacketCodec.ClientIdPacket();
		cliPkt.clientId = joinClientId;
		sendPlayMsg(operaType, operaStartNs, arg, flag, playerMsgType, PacketCodec.encodeClientIdPacket(cliPkt));

    }

    /**
     * Packs the operation into the same fields processMessage reads back: version is the
     * operation, id is the time in ns, timestamp is the argument, and flags is the flag.
     */
    public void sendPlayMsg(int operaType, long operaStartNs, long arg, int flag, int playerMsgType, byte[] data) {
        DebugLog.info("PartyPlayClientManager", "sendPlayMsg====start time msgtype:" + playerMsgType + " operatype:" + operaType + " arg:" + arg);
		PacketCodec.SessionInfo playMsg = new PacketCodec.SessionInfo();
		playMsg.version = operaType;
		playMsg.id = operaStartNs;
		playMsg.timestamp = arg;
		playMsg.flags = flag;
        sendMsg(playerMsgType, this.joinPartyId, playMsg, data);

    }

    /**
     * Nothing goes out without a service. Sync requests (type 0) are sent over UDP as well as
     * through the service. A RemoteException is only printed, so the caller never learns the send
     * failed.
     */
    public void sendMsg(int msgType, long id, PacketCodec.SessionInfo session, byte[] data) {
        if(service!=null) {
            if (msgType != 0) {
                DebugLog.info("PartyPlayClientManager", "sendPartyMsg msgtype:" + msgType + " playmsg:" + session + " data:" + data);
            }
			PacketCodec.PlayerPacket cliPkt = new PacketCodec.PlayerPacket();
			cliPkt.version = msgType;
			cliPkt.id = id;
			cliPkt.data = data;
			cliPkt.payload = session;
			byte[] pkt = PacketCodec.encodePlayerPacket(cliPkt);
            // 同步请求同时通过UDP发送
            if(udpClient!=null && msgType==0) {
                udpClient.send(pkt);
            }
            if(service!=null && pkt!=null) {
                try {
                    service.sendData(pkt);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * All three values must be present and mixId positive. Otherwise the call is ignored and the
     * listener is not told.
     */
    public void setNextSong(long mixId, String songName, String hash) {
        if (mixId <= 0 || songName == null || hash == null) {
            return;
        }
        try {
            partyIdValue = mixId;
            partyNameValue = songName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (partyListener != null) {
            try {
                partyListener.onDetails(6, mixId, 0, songName, hash);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * Whatever the argument, the player's pause is called. Clearing the flag here only lets
     * localPlay act again.
     */
    public void setPausedFlag(boolean paused) {
		this.paused = paused;
		if(player!=null) {
			player.pause();
		}
	}

	/**
	 * The channel is always applied locally. Only with force is it stored and broadcast as message
	 * type 13: operation 19 when dstClientId is 1, otherwise operation 8 for channels 0 to 3.
	 * Other channels are not sent.
	 */
	public void setSurroundChannel(int channel,int dstClientId,boolean isPush,boolean force){
		DebugLog.verbose("PartyPlayClientManager", "setViPERAtomsSurroundChannel localhost clientid" + joinClientId + "/" + joinClientId);
		if (audioEffect!=null){
			audioEffect.configureSurround(channel,true);
		}
		if(force) {
			this.channel = channel;
			if(dstClientId == 1) {
				sendPlayOperation(19, 1, channel, 0, 13);
			} else if(channel>=0 && channel<=3) {
				sendPlayOperation(8, 1, channel, 0, 13);
			}
		}
	}

	/**
	 * Maps an operation to its slot in controlKeys, and 0 means the message is not stored.
	 * Operations 1 to 4 share slot 62, so the newest play, seek, pause or resume replaces the
	 * previous one. Party id 0 always yields 0.
	 */
	public int getControlKeyStep(long partyId, int cmd) {
		int keyStep = 0;
		if(partyId== 0) {
            DebugLog.debug("PartyPlayClientManager", "getContorlKeyStep invalid parm partyid:" + partyId);
			return keyStep;
		}
        DebugLog.debug("PartyPlayClientManager", "getContorlKeyStep partyid:" + partyId + " operaType:" + cmd);
		switch(cmd) {
			case 1:
			case 2:
			case 3:
			case 4:
				keyStep = 62;
				break;
			case 5:
				keyStep = 2;
				break;
			case 6:
				keyStep = 4;
				break;
			case 9:
				keyStep = 7;
				break;
			case 14:
				keyStep = 3;
				break;
			case 15:
				keyStep = 6;
				break;
			case 16:
				keyStep = 1;
				break;
			case 18:
				keyStep = 9;
				break;
			case 20:
				keyStep = 10;
				break;
			default:
				break;
		}
        return keyStep;
	}

    /**
     * Operations 1 to 5 cancel any pending start in localPlayWait, so a newer command replaces the
     * outstanding one.
     */
    private void signalOperaDone(int operaType) {
        switch (operaType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
				waitLock.lock();
				waiting = false;
				waitCondition.signalAll();
				waitLock.unlock();
				break;
        }
    }

	/**
	 * Dispatches on the packet version. Version 1 is a sync reply. Other versions outside 10, 12
	 * and 15 are party messages (7, 9, 25, 28, 22), and without a player 10, 12 and 15 also land
	 * there and are ignored. The rest are control messages with a session payload.
	 */
	public void processMessage(byte[] data, int pkgLen) {
        if (PacketCodec.isPatMagic(data, pkgLen)) {
			PacketCodec.PlayerPacket pkt = PacketCodec.decodePlayerPacket(data, pkgLen);
            if (pkt == null) {
                Log.i("PartyPlayClientManager", "processMessage partymsg: " + pkt);
                return;
            }
            if (syncReplyCount < 2 || pkt.version != 1)
                Log.i("PartyPlayClientManager", "processMessage msg type:" + pkt.version + " " + player);
            int msgType = pkt.version;
            boolean tcp = false;
            if (msgType == 1) {
                // 时间同步应答
				PacketCodec.LongTriplet tp = PacketCodec.decodeLongTriplet(pkt.data, 0);
                if(tp!=null) {
					syncReplyCount++;
                    syncReplyReceived = true;
                    // A non-positive length marks a reply that did not come from the UDP path
                    // (logged as TCP). Only such replies report a change of tp.count as the master
                    // channel.
                    if(pkgLen<=0) {
                        if(partyListener != null && masterChannel != tp.count) {
                            try {
                                masterChannel = tp.count;
								partyListener.onTimeUpdate(3, masterChannel, 0);
                            } catch (RemoteException e) {
								e.printStackTrace();
                            }
                        }
                        tcp = true;
                    }
					// Round trip minus the server's hold time: (now - client send) - (server leave
					// - server arrival). For example, sent 40 ms ago with the server holding it 10
					// ms gives 30 ms.
					long delay = (getSystemTimeNs() - tp.third) - (tp.second - tp.first);
					long clientTime = getSystemTimeNs() - tp.third;
					long serverClientDeltaTime = tp.first - syncServerTimeNs;
					// When this reply's round trip exceeds, by more than 10 s, the server clock's
					// advance since the stored sync point, the minimum is dropped so this sample
					// is accepted.
					if(clientTime - serverClientDeltaTime > 10000000000L) {
                        minSyncTimeNs = 0;
                    }
                    long minSync = minSyncTimeNs;
                    // Keeps only samples with a shorter round trip than the best so far, since a
                    // shorter trip bounds the clock error more tightly.
                    if(delay >= minSync && minSync != 0) {
                        if(syncReplyCount < 2)
							Log.i("PartyPlayClientManager", "ignore SYNC delaytimeNs " + delay + " clientIimeNs: " + tp.third + " serverLeaveTimeNs:" + tp.second + " serverArrivalTimeNs:" + tp.first);
                    } else {
                        SyncTimeInfo si = new SyncTimeInfo();
                        syncLock.lock();
						minSyncTimeNs = delay;
                        // The local instant matching the server arrival is taken as the send time
                        // plus half the round trip. For example, sent at 1,000 ms with a 30 ms
                        // trip pairs local 1,015 ms with the server arrival.
                        syncLocalTimeNs = tp.third + minSyncTimeNs/2;
						syncServerTimeNs = tp.first;
                        si.serverArrivalTimeNs = syncServerTimeNs;
                        si.syncLocalTimeNs = syncLocalTimeNs;
						si.minSyncTimeNs = minSyncTimeNs;
                        syncLock.unlock();
                        syncTimeInfos.put(serverAddress, si);
                        syncInfoUpdated = true;
                        Log.i("PartyPlayClientManager", (tcp ? "TCP" : "UDP") + " AAABBB update SYNC time mSyncLocalTimeNs: " + syncLocalTimeNs + " mSyncServerTimeNs:" + syncServerTimeNs + " mMinSyncTimeNs:" + minSyncTimeNs + " delaytimeNs " + delay + " clientIimeNs: " + tp.third + " serverLeaveTimeNs:" + tp.second + " serverArrivalTimeNs:" + tp.first);
                    }
                } else {
                    Log.i("PartyPlayClientManager", "invalid SYNC syncReplyData is null");
                }
            } else if ((pkt.version != 12 && pkt.version != 10 && pkt.version != 15) || player == null) {
                if (pkt.version == 7) {
                    DebugLog.info("PartyPlayClientManager", "====processClientMessage join party id:" + pkt.id);
					PacketCodec.ExtendedPacket join_party = PacketCodec.decodeExtendedPacket(pkt.data, 0);
					if(join_party!=null && join_party.code != 0) {
						String errmsg = join_party.message;
						int errortype = join_party.code;

                        // Error 60009 after an earlier successful join triggers a silent retry
                        // through the delay loop while fewer than 16 attempts were made. Other
                        // errors go to the listener.
                        if(join_party.code == 60009 && joinRetryPending && joinRetryCount < 16) {
                            DebugLog.info("PartyPlayClientManager", "====processClientMessage join party error:" + join_party.code + " detail[" + join_party.message.length() + "]" + errmsg + " errortype:" + errortype + " errmsg:" + errmsg+"try again "+joinRetryCount);
                            joinRetry = true;
                            return;
                        }
                        DebugLog.info("PartyPlayClientManager", "====processClientMessage join party error:" + join_party.code + " detail[" + join_party.message.length() + "]" + errmsg + " errortype:" + errortype + " errmsg:" + errmsg);
                        if (partyListener != null) {
                            try {
								partyListener.onNotice(joinClientId,errortype,errmsg);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
					}
                    // Any join reply that is not a retried 60009 resets the retry state.
                    joinRetryCount = 0;
                    joinRetry = false;
					if(join_party!=null && join_party.code ==0) {
                        DebugLog.info("PartyPlayClientManager", "====processClientMessage success join party id:" + pkt.id + " exists:" + join_party.flag);
                        joinPartyId = pkt.id;
						joinPending = false;
						// A success naming this client's own id, or id 0, is reported with code 5
						// and followed at once by quitParty.
						if(joinClientId==join_party.id || join_party.id==0) {
							if (partyListener != null) {
								try {
									partyListener.onNotice(joinClientId, 5, null);
								} catch (RemoteException e1) {
									e1.printStackTrace();
								}
							}
							quitParty();
							return;
						}

						partyId = join_party.id;
						String party_name = join_party.name;
						String hash = join_party.text;
                        // Only the first success is announced. Setting joinRetryPending keeps
                        // later successful joins silent and enables retries on 60009.
                        if (partyListener != null && !joinRetryPending) {
                            try {
                                partyListener.onNotice(joinClientId, 0, null);
                                partyListener.onDetails(1, join_party.id, 0, party_name, hash);
                                joinRetryPending = true;
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }

                        }

						joinedParty = true;
						// After joining, operation 10 is sent as message type 17.
						sendPlayOperation(10, 0, 0, 0, 17);
                    }
                    DebugLog.info("PartyPlayClientManager", "====processClientMessage join party id:" + joinPartyId + " end");
                } else if (pkt.version == 9) {
                    DebugLog.info("PartyPlayClientManager", "====processClientMessage quit party id:" + pkt.id + " mypartyid:" + joinPartyId);
					PacketCodec.BlobPacket join_response = PacketCodec.decodeBlobPacket(pkt.data, 0);
					String quit_reason = null;
					int quit_code = 4;
                    joinedParty = false;
					// A missing response or code 0 counts as a normal quit (0). Any other code
					// gives 4, with a reason that includes the UTF-8 detail.
					if(join_response!=null && join_response.code ==0) {
						quit_code = 0;
					} else if(join_response!=null){
						String detail = null;
						try {
                            if(join_response.data!=null) {
                                detail = new String(join_response.data, "UTF-8");
                            }
						} catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            detail = null;
						}
						DebugLog.info("PartyPlayClientManager", "====processClientMessage quit party error:" + join_response.code + " detail[" + (join_response.data != null ? join_response.data.length : 0) + "]" + detail);
						quit_reason = "ERROR:" + join_response.code + " detail:" + detail;
					} else {
						quit_code = 0;
					}
                    DebugLog.info("PartyPlayClientManager", "====processClientMessage quit party id:" + joinPartyId);
                    if (partyListener != null) {
                        try {
							partyListener.onStatus(joinClientId, quit_code, quit_reason);
                        } catch (RemoteException e1) {
                            e1.printStackTrace();
                        }
                    }
                    joinRetryPending = false;
                } else if (pkt.version == 25) {
                    DebugLog.info("PartyPlayClientManager", "====processClientMessage kick off party id:" + pkt.id + " mypartyid:" + joinPartyId);
					PacketCodec.TaggedPacket kick_off = PacketCodec.decodeTaggedPacket(pkt.data, 0);
					// A kick addressed to another client is ignored. A kick for this client is
					// passed on and stops join retries.
					if(kick_off.id != joinClientId) {
						return;
					}
                    PartyListener listener = partyListener;
                    if (listener != null) {
						try {
							listener.onEvent(kick_off.id, 2, kick_off.name);
                        } catch (RemoteException e1) {
                            e1.printStackTrace();
                        }
                    }
                    joinRetryPending = false;
                } else if (pkt.version == 28) {
                    DebugLog.info("PartyPlayClientManager", "====processClientMessage kick off party id:" + pkt.id + " mypartyid:" + joinPartyId);
                    PacketCodec.IntPairString countDown = PacketCodec.decodeIntPairString(pkt.data, 0);
                    if(countDown == null)  {
                        DebugLog.info("PartyPlayClientManager", "====processClientMessage down count  party id:" + pkt.id+" countDownData is null");
                        return;
                    }
                    if(partyListener != null) {
                        try {
                            String strCountDown="房间关闭倒计时:";
                            // intB is a number of seconds. For example, 3,725 s gives 1 h, 2 min
                            // and 5 s. A smaller unit is added whenever any larger unit is
                            // non-zero, so 3,600 s prints the hour with zero minutes and seconds,
                            // and 0 s leaves only the prefix.
                            int hr = countDown.intB/3600;
                            if(hr > 0) {
                                strCountDown="房间关闭倒计时:"+hr+"小时";
                            }
                            int min = (countDown.intB%3600)/60;
                            if(min > 0 || hr > 0) {
                                strCountDown+=min+"分";
                            }
                            int sec = (countDown.intB%60);
                            if(sec > 0 || min > 0 || hr > 0) {
                                strCountDown+=sec+"秒";
                            }
                            DebugLog.info("PartyPlayClientManager", "====processClientMessage down count error" + countDown.intA+" message:"+strCountDown+" detail:"+ countDown.text);
                            partyListener.onDetails(9, countDown.intA, countDown.intB, strCountDown, countDown.text);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (pkt.version == 22) {
                    PacketCodec.FlaggedPacket flags_msg = PacketCodec.decodeFlaggedPacket(pkt.data, 0);
                    if(flags_msg!=null) {
                        if(partyListener != null) {
                            try {
                                // Level 0 and level 1 become two separate booleans, and any other
                                // level gives false for both.
                                partyListener.onFlags(flags_msg.enabled, flags_msg.level==0, flags_msg.level==1);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                PacketCodec.SessionInfo msg = pkt.payload;
                // Control messages need a decoded session payload. Version 10 must also carry data
                // that decodes as an extended packet.
                if(msg==null) {
                    Log.i("PartyPlayClientManager", "processMessage msg: " + msg);
                    return;
                }
                if(pkt.version==10) {
                    if(PacketCodec.decodeExtendedPacket(pkt.data, 0) == null) {
                        DebugLog.debug("PartyPlayClientManager", "processMessage invalid data: " + pkt.data + " size:" + (pkt.data!=null ? pkt.data.length : 0));
                        return;
                    }
                }
                int keyStep;
                if(pkt.version==15) {
                    // 控制键更新：检查是否为重复或可忽略的控制消息
                    PacketCodec.IntPacket ip = PacketCodec.decodeIntPacket(pkt.data, 0);
                    // A missing key or key 0 drops the message without storing it or acting on it.
                    if(ip == null || ip.value==0) {
                        if(ip==null) {
                            DebugLog.debug("PartyPlayClientManager", "processMessage CONTROL_KEY_UPDATE invalid key data: " + pkt.data + " size:" + (pkt.data!=null ? pkt.data.length : 0));
                        } else {
                            DebugLog.debug("PartyPlayClientManager", "processMessage CONTROL_KEY_UPDATE invalid keyId: " + ip.value);
                        }
                        return;
                    }
                    keyStep = ip.value;
                    if(keyStep>0) {
                        // A play command for slot 62 while the player is not playing skips the
                        // duplicate checks, so it is always stored and acted on.
                        if(keyStep==62 && msg.version==1 && player!=null && !player.isPlaying()) {
                            DebugLog.debug("PartyPlayClientManager", "processMessage CONTROL_KEY_UPDATE msg. keyId: " + keyStep+ " operaType" + msg.version +" status:"+player.getState());
                        } else {
                            PacketCodec.SessionInfo sk = controlKeys.get(keyStep);
                            if(sk!=null) {
                                // An exact repeat of the stored operation, time and argument is
                                // dropped entirely.
                                if(sk.version==msg.version && sk.id==msg.id && sk.timestamp==msg.timestamp) {
                                    DebugLog.debug("PartyPlayClientManager", "processMessage CONTROL_KEY_UPDATE repeat key msg. keyId: " + keyStep);
                                    return;
                                }
                                // The same play command re-sent with flag 2 instead of 0 and a
                                // start time within 1 s is ignored while playing, so a
                                // re-announcement does not cause a resync.
                                if(sk.version==msg.version && msg.version==1 && sk.timestamp==msg.timestamp && sk.flags==0 && msg.flags==2) {
                                    if(player!=null && player.isPlaying() && Math.abs(sk.id - msg.id)<1000000000L) {
                                        Log.i("PartyPlayClientManager", "processMessage CONTROL_KEY_UPDATE isplaying ignore, operaType:" + sk.version +"=>"+msg.version + " timeNs:" +sk.id+ "=>" + msg.id + " arg:" +sk.timestamp+ "=>" + msg.timestamp + " flag:" +sk.flags+ "=>"+msg.flags);
                                        return;
                                    }
                                }
                                Log.i("PartyPlayClientManager", "processMessage CONTROL_KEY_UPDATE operaType:" + sk.version +"=>"+msg.version + " timeNs:" +sk.id+ "=>" + msg.id + " arg:" +sk.timestamp+ "=>" + msg.timestamp + " flag:" +sk.flags+ "=>"+msg.flags);
                            } else {
                                Log.i("PartyPlayClientManager", "processMessage CONTROL_KEY_UPDATE keymsg:" + sk + " keyStep:" + keyStep + " keysize"+controlKeys.size());
                            }
                        }
                    }
                } else {
                    keyStep = getControlKeyStep(joinPartyId, msg.version);
                }
                if(keyStep>0) {
					// A field-by-field copy is stored, so the slot keeps the values as they were
					// received.
					PacketCodec.SessionInfo s = new PacketCodec.SessionInfo();
					s.version = msg.version;
					s.id = msg.id;
					s.timestamp = msg.timestamp;
					s.flags = msg.flags;
					s.extra = msg.extra;
                    Log.i("PartyPlayClientManager", "CONTROL_KEY_UPDATE keyStep:" + keyStep +" operaType:" + s.version + " timeNs:" +s.id+ " arg:" +s.timestamp+ " flag:" +s.flags);
                    controlKeys.put(keyStep,s);
                }
                Log.i("PartyPlayClientManager", "CONTROL msg type:" + pkt.version + " operaType:" + msg.version + " timeNs:" +msg.id+ " arg:" +msg.timestamp + " flag:" +msg.flags +" oldPlayStatus:"+playState);

                // Cancels any pending start before the new operation is handled.
                signalOperaDone(msg.version);

                // Play: the command is recorded for later replays, and state 3 is set before
                // localPlay because localPlay requires it. The seek lead goes back to 2 s, and the
                // listener hears only about a state change.
                if(msg.version == 1) {
                    serverPlayNs = msg.id;
                    serverPts = msg.timestamp;
                    int oldStatus = playState;
                    playState = 3;
                    seekDelayTimeNs = 2000000000L;
                    localPlay(msg.id, msg.timestamp, msg.flags);
                    if(playState != oldStatus && partyListener != null) {
                        try {
							partyListener.onTimeUpdate(2,playState,0);
                        } catch (RemoteException e) {
							e.printStackTrace();
                        }
                    }
                } else if(msg.version == 2) {
                    // Seek: a negative target is rejected. If no seek is running, it starts now
                    // and saveAdjustSeekMs becomes -1, marking a server seek. Otherwise only
                    // newSeekNs is updated, and the completion handler chains to it. Flag 4 leaves
                    // the state at 4 instead of 2.
                    if(msg.timestamp <0) {
                        Log.e("PartyPlayClientManager", "seek operation failed invalid arg:" + msg.timestamp);
                        return;
                    }
                    int oldStatus = playState;
                    playState = 2;
					if(msg.flags==4) {
						playState = 4;
					}
                    if(player!=null) {
                        player.pause();
                    }
                    seekLock.lock();
                    long seekTime = -1;
                    seekSyncNs = msg.id;
                    newSeekNs = msg.timestamp;
                    if(readyToPlay) {
                        readyToPlay = false;
                        currentSeekNs = newSeekNs;
                        seekTime = currentSeekNs/1000000L;
                    }
                    seekLock.unlock();
                    if(player!=null && seekTime>=0) {
                        int status = player.getState();
                        Log.i("PartyPlayClientManager", "SEND_SEEK seek seekMs:" + seekTime + " mCurrentSeekNs:" + currentSeekNs + " mNewSeekNs:" + newSeekNs + " mSaveAdjustSeekMs:" + saveAdjustSeekMs + " status:" +status);
                        saveAdjustSeekMs = -1;
                        player.seekTo(seekTime);
                    }
                    if (playState != oldStatus && partyListener != null) {
                        try {
					        partyListener.onTimeUpdate(2, playState ,0);
                        } catch (RemoteException e){
					        e.printStackTrace();
                        }
				    }
                } else if(msg.version == 3) {
                    // Pause: the id is a position in ns, converted to ms for the seek. For
                    // example, 12,000,000,000 becomes 12,000 ms.
                    int oldStatus = playState;
                    playState = 4;
                    if(player!=null) {
                        player.pause();
					    player.seekTo(msg.id/1000000L);
                    }
                    if(playState != oldStatus && partyListener != null) {
                        try {
					        partyListener.onTimeUpdate(2, playState , 0);
                        } catch (RemoteException e) {
					        e.printStackTrace();
                        }
                    }
                } else if(msg.version == 4) {
                    int oldStatus = playState;
                    playState = 5;
                    if(player!=null) {
                        player.resume();
                    }
                    if(playState != oldStatus && partyListener!= null) {
                        try{
					        partyListener.onTimeUpdate(2, playState ,0);
                        } catch (RemoteException e) {
					        e.printStackTrace();
                        }
				    }
                } else if(msg.version == 5) {
                    int oldStatus = playState;
                    playState = 1;
                    boolean play = msg.id > 0;
            		prepared = false;
            		String songinfo = null;
            		try {
            			if(msg.extra!=null) {
	                        songinfo = new String(msg.extra,"UTF-8");
            			}
            		} catch (UnsupportedEncodingException e) {
            			e.printStackTrace();
            		}
                    String songName = null;
                    String songHash = null;
                    long mixId = msg.timestamp;
            		if(songinfo == null) {
                        Log.e("PartyPlayClientManager", "PARTY_OPERA_TYPE_PREPARE Invalid param songinfo:" + songinfo + " mixid "+mixId);
                    }
            		Log.i("PartyPlayClientManager", "songinfo:" + songinfo + " mixid "+mixId);
            		if (!TextUtils.isEmpty(songinfo)) {
            			String[] array = songinfo.split("#:#");

                		if (array.length == 2
                				&& !TextUtils.isEmpty(array[0])
    							&& !TextUtils.isEmpty(array[1])) {
                			try{
	                			songName = array[0];
                                songHash = array[1];
                			} catch (NumberFormatException ex) {
	                			ex.printStackTrace();
	                		}
            			}
            		}
            		// The mix id is kept for the prepared callback's comparison with the current
            		// item.
            		this.mixId = mixId;
            		this.songName = songName;
                    if(partyListener != null) {
                        try {
					        partyListener.onDetails(5, mixId, play ? -1 : 0, songName, songHash);
                        } catch (RemoteException e) {
					        e.printStackTrace();
                        }
				    }
                    if(playState != oldStatus && partyListener != null) {
                        try {
					        partyListener.onTimeUpdate(2, playState, 0 );
                        } catch (RemoteException e) {
					        e.printStackTrace();
                        }
				    }
                } else if(msg.version == 6) {
                    if(msg.extra == null) {
                        Log.i("PartyPlayClientManager", "ignore song sunc ,data is null ,currentFileName"+testFilePath);
                        return;
                    }

					String songinfo = null;
					try {
						if(msg.extra!=null) {
							songinfo = new String(msg.extra,"UTF-8");
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					String songName = null;
					String songHash = null;
					if (!TextUtils.isEmpty(songinfo)) {
						String[] array = songinfo.split("#:#");

						if (array.length == 2
								&& !TextUtils.isEmpty(array[0])
								&& !TextUtils.isEmpty(array[1])) {
							try{
								songName = array[0];
								songHash = array[1];
							} catch (NumberFormatException ex) {
								ex.printStackTrace();
							}
						}
					}
                    // setNextSong ignores the request if the name or hash failed to parse.
                    setNextSong(msg.timestamp, songName, songHash);
					Log.i("PartyPlayClientManager",  "SYNC_NEXT_SONG mixid:" + msg.timestamp+" hash"+songinfo);
                } else if(msg.version == 12) {
                    // Server-provided sync data is stored per address, with flags scaled by 1000.
                    SyncTimeInfo si = new SyncTimeInfo();
                    si.serverArrivalTimeNs = msg.id;
                    si.syncLocalTimeNs = msg.timestamp;
                    si.minSyncTimeNs = msg.flags*1000L;
                    pendingSyncInfos.put(serverAddress, si);
                    syncInfoUpdated = true;
                } else if(msg.version == 13) {
                    // Volume is id / timestamp. For example, 30 / 100 gives 0.3. It needs
                    // timestamp > 0 and id >= 0, and a ratio above 1 is passed on unchanged.
                    if(msg.timestamp > 0 && msg.id >= 0) {
                        float percent = (float)((double)msg.id/(double)msg.timestamp);
                        if(player!=null) {
                            player.setVolume(percent);
                        }
                    }
                } else if(msg.version == 9) {
                    int  AudioEffectIndexVityVoiceQualityStart  = (int)msg.id;
                    int  AudioEffectIndexVityVoiceQualityEnd  = AudioEffectIndexVityVoiceQualityStart+1;

                    // 索引4表示同时设置1~3
                    if(AudioEffectIndexVityVoiceQualityStart == 4) {
                        AudioEffectIndexVityVoiceQualityStart = 1;
                        AudioEffectIndexVityVoiceQualityEnd = 4;
                    }
                    // Bit i of timestamp enables effect i. For example, id 2 with timestamp 4
                    // (binary 100) enables effect 2. Only effects whose state changes are touched.
                    for (int effectTypeIndex = AudioEffectIndexVityVoiceQualityStart; effectTypeIndex < AudioEffectIndexVityVoiceQualityEnd; effectTypeIndex++) {
                        boolean enable= (msg.timestamp>>effectTypeIndex &1L)!=0L;
                        Log.i("PartyPlayClientManager", "effectTypeIndex:" +effectTypeIndex +" enable:"+enable+" "+(msg.timestamp>>effectTypeIndex)+" "+((msg.timestamp>>effectTypeIndex)&1L));
                        if(enable!=audioEffect.isEffectEnabled(effectTypeIndex)){
                            audioEffect.setEffect(effectTypeIndex,enable);
                            effectChanged=true;
                        }
                    }
                } else if(msg.version == 14) {
                    audioEffect.setMode((int)msg.timestamp);
                } else if(msg.version == 15) {
                    if(partyListener != null) {
                        try {
					        // Operations 15 and 18 are passed to the listener with codes 4 and 10,
					        // with id and argument unchanged.
					        partyListener.onTimeUpdate(4, msg.id ,msg.timestamp);
                        } catch (RemoteException e) {
					        e.printStackTrace();
                        }
				    }
				} else if(msg.version == 18) {
					if(partyListener != null) {
						try {
							partyListener.onTimeUpdate(10, msg.id ,msg.timestamp);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				} else if(msg.version == 16) {
                    String songinfo = null;
                    try {
                        if(msg.extra!=null) {
                            songinfo = new String(msg.extra,"UTF-8");
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (songinfo == null) {
                        Log.e("PartyPlayClientManager", "PARTY_OPERA_TYPE_PREPARE Invalid param hash:" + songinfo);
                        return;
                    }
                    Log.i("PartyPlayClientManager", "mastinfo:" + songinfo + " arg1:" + msg.id + " arg2:" + msg.timestamp);
                } else if(msg.version == 8) {
					// Old-style channel message: id 0 applies the channel. Flag 21 asks for a
					// reply, which sends operation 21 with the current channel.
					int channel1 = (int)msg.timestamp;
					if(msg.id==0) {
						if (audioEffect!=null){
							audioEffect.configureSurround(channel1,true);
						}
						channelSet=true;
                        this.channel = channel1;
                        Log.i("PartyPlayClientManager", "oldver channel:"+channel1);
                        if(partyListener != null) {
                            try {
                                partyListener.onToggle(joinClientId,channel1,false);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if(msg.flags==21) {
						sendPlayOperation(21, 1, this.channel, 0, 13);
                    }
                } else if(msg.version == 19 || msg.version == 20) {
					// New-style channel message: id 1 applies the channel, and the listener is
					// told with the new-style flag set.
					int channel1 = (int)msg.timestamp;
					if(msg.id==1) {
						if (audioEffect!=null){
							audioEffect.configureSurround(channel1,true);
						}
                        channelSet=true;
						this.channel = channel1;
						Log.i("PartyPlayClientManager", "new channel:" + channel1);
						if(partyListener != null) {
							try {
								partyListener.onToggle(joinClientId,channel1,true);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
                }
            }
            if(pkt.version != 1)
                Log.i("PartyPlayClientManager", "processClientMessage end");
        } else {
			Log.i("PartyPlayClientManager", "invalid msgtype len:" + data.length);
		}

	}

    /**
     * The delay loop stops after its current pass. With the player nulled, localPlay and the
     * loop's player checks stop acting, and the UDP write thread is stopped.
     */
    public void release() {
    	delayLoopRunning = false;
		if(player!=null) {
			player.stop(false);

            player = null;
        }
        if(udpClient!=null) {
            udpClient.stopWriteThread();
        }
   }
    /**
     * One sync record: a server instant, the matching local instant and the round trip or
     * server-supplied value.
     */
    public class SyncTimeInfo {
    	public long   serverArrivalTimeNs;
    	public long syncLocalTimeNs;
    	public long minSyncTimeNs;
    }
    /**
     * Both listeners may be null, and each use checks for that before calling.
     */
    private PartyPlayListener playerListener = null;
    private PartyListener partyListener = null;
    public void setPlayerListener(PartyPlayListener listener) {
    	playerListener = listener;
    }
    public void setPartyListener(PartyListener listener) {
    	partyListener = listener;
    }
}
