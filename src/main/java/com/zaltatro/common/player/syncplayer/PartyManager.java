/*
 * Runs this device's side of a synchronized-playback party. It keeps a PartyPlayClient connection
 * to a party server on a background HandlerThread and owns at most one host-side PartyPlayControl
 * and one member-side PartyPlayClientManager, feeding both the clock offset it measures over UDP.
 * Public calls set flags on the caller's thread and then post numbered messages to WorkHandler: 1
 * join, 2 leave, 3 and 4 start and stop hosting, 5 and 6 start and stop membership. WorkHandler
 * runs these one at a time, in order. A repeating heartbeat retries the join, asks the active
 * player to sync or pings over UDP, and resends notice requests until replies arrive, while status
 * events from the client listener move the connection into and out of the players.
 */
package com.zaltatro.common.player.syncplayer;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.PlayerManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Reached through getInstance as a shared instance. Each construction starts its own worker thread
 * and client.
 */
public class PartyManager {
    private static final String TAG = "PartyManager";
    private static volatile PartyManager instance;
    /**
     * Set by setSyncRole. It picks the UDP ping policy: a big party pings once 180 s have passed
     * since the last ping, any other party pings while its best delay is over 10 ms or still
     * unknown. connect and stop also start and stop UDP sync only when it is false.
     */
    private boolean isBigParty = false;
    /**
     * Host-side player. ensureSyncPlayer creates it, and worker message 4 releases it and sets it
     * to null. Most public party calls do nothing unless isPartyStarted is true and this is
     * non-null.
     */
    private PartyPlayControl syncPlayer = null;
    /**
     * Member-side player. ensureFallbackPlayer creates it, and worker message 6 quits and releases
     * it.
     */
    private PartyPlayClientManager fallbackPlayer = null;
    /**
     * Chooses which player receives server data, sync requests and clock updates. When it is
     * false, the fallback player is used.
     */
    private boolean isPartyStarted = false;
    /**
     * Kept only while hosting, and handed to startPlayback by sendPartyMessage.
     */
    private boolean heartbeatFlag = false;

    private UdpHelper udpHelper = null;

    /**
     * partyStartTime, peerConnectTime and minSyncTime form one clock sample in nanoseconds: a
     * server time, the local elapsed time matching it, and the round-trip delay it came from. A
     * minSyncTime of 0 means no sample yet.
     */
    private long partyStartTime = 0L;
    private long peerConnectTime = 0L;
    private long minSyncTime = 0L;
    /**
     * Local send time of the last UDP ping. The big-party 180 s gap is measured from it.
     */
    private long lastHeartbeatTime = 0L;

    /**
     * Fair lock so readers copy the three sample fields as one consistent set.
     */
    private Lock partyLock = new ReentrantLock(true);
    /**
     * Notice ids still waiting for a version 30 reply. Only the keys matter, because requestNotice
     * always stores false. Any access goes through noticeLock.
     */
    HashMap<Integer, Boolean> pendingNoticeIds = new HashMap<>();
    private Lock noticeLock = new ReentrantLock(true);

    /**
     * Best candidate sample collected once the accepted sample is older than 600 s. It is
     * committed after 1200 s.
     */
    private long tmpSyncServerTime = 0L;
    private long tmpSyncTime = 0L;
    private long tmpMinSyncTime = 0L;
    private boolean isPartyMuted = false;

    /**
     * Set by connect so that the first successful join is not reported as a reconnection. It is
     * cleared on that join while the party stays active.
     */
    private boolean reconnectPending = false;
    /**
     * Set by disconnectServer so that the disconnect event caused by leaving is not reported as a
     * drop. Each disconnect event clears it.
     */
    private boolean manualStop = false;
    /**
     * The "host:port" string of the last join that parsed, reused by heartbeat retries.
     */
    String peerIp = null;
    /**
     * Set to false by disconnectServer. This stops heartbeat retries and the reconnect and drop
     * callbacks.
     */
    private boolean partyActive = true;
    private int heartbeatCounter = 0;
    /**
     * Ticks of the disconnected state. Only even ticks retry, so with a 3000 ms interval a join is
     * tried every 6 s.
     */
    private int heartbeatCycle = 0;
    private boolean isPartyConnected = false;
    /**
     * True while a join call is in flight. The heartbeat does not start another until a connected
     * or disconnected event, or a failed call, clears it.
     */
    private boolean heartbeatPending = false;

    /**
     * Heartbeat period in milliseconds.
     */
    private long heartbeatInterval = 3000L;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the manager. The
     * heartbeat runs on that thread, so the constructing thread needs a Looper.
     */
    private Handler mainHandler = new Handler();
    // Periodic task: reconnects to the server, requests time sync and resends pending notice requests.
    private Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            // Retries only while disconnected, still wanted, and with no join in flight. In any
            // other state the tick count restarts, so after a drop the first retry comes on the
            // second tick.
            if (!isPartyConnected && partyActive && !heartbeatPending) {
                heartbeatCycle++;
                // Ticks 1, 3, 5… skip and ticks 2, 4, 6… post message 1. Without a parsed peerIp
                // from an earlier connect, nothing is retried.
                if (heartbeatCycle % 2 == 0 && workHandler != null && peerIp != null) {
                    heartbeatCounter++;
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = peerIp;
                    workHandler.sendMessage(msg);
                }
            } else {
                heartbeatCycle = 0;
            }

            // Having a server client and an active player takes priority: the player is asked to
            // sync through the server. Only otherwise does the UDP path below run.
            if (serverClient != null && (isPartyStarted && syncPlayer != null || fallbackPlayer != null)) {
                flushPending();
            } else if (udpHelper != null) {
                boolean needPing = false;
                // 180000000000 ns is 180 s. The non-big test below keeps pinging while the best
                // delay is over 10000000 ns (10 ms) or no sample exists.
                if (isBigParty && PacketCodec.currentElapsedNanos() - lastHeartbeatTime > 180000000000L) {
                    needPing = true;
                } else if (!isBigParty && (minSyncTime > 10000000L || minSyncTime == 0L)) {
                    needPing = true;
                }

                if (needPing) {
                    // A version 0 packet carries only the send time in first. The server's version
                    // 1 reply echoes it with its arrival and leave times, which processUdpMessage
                    // turns into a clock sample.
                    PacketCodec.PlayerPacket packet = new PacketCodec.PlayerPacket();
                    packet.version = 0;
                    packet.id = 0L;
                    packet.payload = null;
                    PacketCodec.TimestampPair timestamps = new PacketCodec.TimestampPair();
                    timestamps.first = PacketCodec.currentElapsedNanos();
                    packet.data = PacketCodec.encodeTimestampPair(timestamps);

                    lastHeartbeatTime = timestamps.first;
                    // Read into a local once, because stop can set udpHelper to null from another
                    // thread between the check and the send.
                    UdpHelper helper = udpHelper;
                    if (helper != null) {
                        helper.send(PacketCodec.encodePlayerPacket(packet));
                    }
                    DebugLog.f(TAG,
                            "hbhandler send sync: " + (PacketCodec.currentElapsedNanos() - lastHeartbeatTime)
                                    + " mIsBigParty:" + isBigParty + " waitReplyNotice:" + pendingNoticeIds.size());
                }
            }

            // Every pending id is resent on each tick until its reply removes it. The lock keeps
            // requestNotice and the reply handler from changing the map while it is being
            // iterated.
            noticeLock.lock();
            if (pendingNoticeIds.size() > 0) {
                Iterator<Integer> iterator = pendingNoticeIds.keySet().iterator();
                while (iterator.hasNext()) {
                    int index = iterator.next().intValue();
                    // Negative ids stay in the map but are never resent, and a reply cannot remove
                    // them either.
                    if (index >= 0) {
                        sendGetNotice(index);
                    }
                }
            }
            noticeLock.unlock();

            // Reschedules itself. The only removal is in stop, and only when the party is not big.
            mainHandler.postDelayed(this, heartbeatInterval);
        }
    };

    private PartyPlayListener eventListener = null;
    private PartyListener remoteCallback = null;

    /**
     * Receives client events: type 0 is a connection status, type 1 the result of a send, type 2
     * data from the server. Only status events change state here.
     */
    PartyPlayClient.Listener udpListener = new PartyPlayClient.Listener() {
        @Override
        public void onResult(int type, int status, int mode, byte[] data) {
            String statusText = null;
            if (type != 0) {
                if (type != 1) {
                    // Data received from the server
                    if (type == 2 && data != null && data.length > 0) {
                        if (status == 0) {
                            String text = "\u6536\u5230\u6765\u81ea\u670d\u52a1\u5668\u7684\u6587\u672c\u6d88\u606f==> "
                                    + new String(data) + " <==\u3002";
                        } else if (isPartyStarted) {
                            if (syncPlayer != null) {
                                syncPlayer.processMessage(null, data);
                            }
                        } else if (fallbackPlayer != null) {
                            fallbackPlayer.processMessage(data, 0);
                        }
                    }
                } else if (data != null && data.length > 0) {
                    // Result of a sent message
                    String text;
                    if (mode == 0) {
                        text = "\u6587\u672c\u6d88\u606f==> " + new String(data) + "<== \u53d1\u9001";
                    } else {
                        text = "\u4e8c\u8fdb\u5236\u6d88\u606f\u53d1\u9001";
                    }
                    // Failed sends are only logged. Nothing is retried here.
                    if (status == 0) {
                        String result = text + "\u6210\u529f\uff01";
                    } else {
                        String result = text + "\u5931\u8d25\uff01";
                        DebugLog.f(TAG, " MESSAGE:" + result);
                    }
                }
            } else {
                // Client connection status
                String address;
                if (data != null) {
                    address = new String(data);
                } else {
                    address = "";
                }
                // Status 2 is handled as connected and status 0 as disconnected. Statuses 1 and 3
                // only set the log text.
                if (status != 0) {
                    if (status != 1) {
                        if (status != 2) {
                            if (status == 3) {
                                statusText = "\u6b63\u5728\u65ad\u5f00\u670d\u52a1\u5668(" + address + ")...";
                            }
                        } else {
                            statusText = "\u670d\u52a1\u5668(" + address
                                    + ")\u5df2\u8fde\u63a5\uff0c\u73b0\u5728\u53ef\u4ee5\u53d1\u9001\u6d88\u606f\u4e86\u3002";
                            // On connect, retry state is cleared and the shared client is handed
                            // to whichever players exist. A player created later gets the client
                            // and the flag from its ensure method.
                            isPartyConnected = true;
                            heartbeatPending = false;
                            heartbeatCounter = 0;
                            if (syncPlayer != null) {
                                syncPlayer.setService(serverClient);
                                syncPlayer.setConnected(true);
                            }
                            if (fallbackPlayer != null) {
                                fallbackPlayer.setService(serverClient);
                                fallbackPlayer.setConnected(true);
                            }
                            // Code 7 is reported only for rejoins. Example: connect sets
                            // reconnectPending, so its own successful join stays silent and clears
                            // the flag, and a later heartbeat rejoin after a drop then reports 7.
                            if (remoteCallback != null && partyActive && !reconnectPending) {
                                try {
                                    remoteCallback.onTimeUpdate(7, 0L, 0L);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (partyActive) {
                                reconnectPending = false;
                            }
                        }
                    } else {
                        statusText = "\u6b63\u5728\u8fde\u63a5\u670d\u52a1\u5668(" + address + ")...";
                    }
                } else {
                    statusText = "\u670d\u52a1\u5668(" + address + ")\u5df2\u65ad\u5f00\u3002";
                    // Clearing heartbeatPending lets the heartbeat retry on its next even tick, as
                    // long as partyActive is still true.
                    heartbeatPending = false;
                    isPartyConnected = false;
                    if (syncPlayer != null) {
                        syncPlayer.setConnected(false);
                        syncPlayer.setService((PartyPlayClient) null);
                    }
                    if (fallbackPlayer != null) {
                        fallbackPlayer.setConnected(false);
                        fallbackPlayer.setService((PartyPlayClient) null);
                    }
                    // Code 8 is reported only for drops nobody asked for. disconnectServer sets
                    // partyActive to false and manualStop to true before leaving, so its own
                    // disconnect stays silent.
                    if (remoteCallback != null && partyActive && !manualStop) {
                        try {
                            remoteCallback.onTimeUpdate(8, 0L, 0L);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reset so that a later, unrequested drop is reported again.
                    manualStop = false;
                }
                DebugLog.f(TAG, " CLIENT_STATUS:" + statusText);
            }
        }
    };

    WorkHandler workHandler;
    /**
     * Created once in the constructor. The status listener gives it to the players on connect and
     * takes it back on disconnect.
     */
    private PartyPlayClient serverClient;

    /**
     * Runs on its own HandlerThread, so joins, leaves and player setup or teardown happen off the
     * caller's thread and in the order they were posted.
     */
    class WorkHandler extends Handler {
        WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    DebugLog.f(TAG, "====MSG_CONNECT mService:" + String.valueOf(serverClient));
                    if (serverClient != null) {
                        // Expects "host:port". Example: "srv:9006" gives host srv and port 9006.
                        // Input with no colon, with two colons, with a non-numeric port or with
                        // port 0 leaves host empty, so no join happens.
                        String ip = (String) msg.obj;
                        int port = -1;
                        String host = "";
                        if (!TextUtils.isEmpty(ip)) {
                            String[] parts = ip.split(":");
                            if (parts.length == 2 && !TextUtils.isEmpty(parts[0]) && !TextUtils.isEmpty(parts[1])) {
                                try {
                                    port = Integer.parseInt(parts[1]);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                if (port > 0) {
                                    host = parts[0];
                                }
                            }
                        }

                        DebugLog.f(TAG, "====MSG_CONNECT ip:" + ip + ":" + host);
                        if (!TextUtils.isEmpty(host) && port > 0) {
                            try {
                                DebugLog.f(TAG, "====MSG_CONNECT connectToServer:" + ip + ":" + host);
                                // peerIp is recorded only for an address that parsed, and
                                // heartbeatPending blocks heartbeat retries until a status 0 or 2
                                // event arrives or the join call throws.
                                peerIp = ip;
                                heartbeatPending = true;
                                // The outcome arrives later through udpListener status events, not
                                // as a return value.
                                serverClient.joinParty(host, port);
                                return;
                            } catch (RemoteException e2) {
                                heartbeatPending = false;
                                e2.printStackTrace();
                                return;
                            }
                        }
                        return;
                    }
                    return;
                case 2:
                    if (serverClient != null) {
                        try {
                            DebugLog.f(TAG, "====MSG_DISCONNECT_SERVER ");
                            serverClient.leaveParty();
                            return;
                        } catch (RemoteException e3) {
                            e3.printStackTrace();
                            return;
                        }
                    }
                    return;
                case 3:
                    // Format built by startPartyMode: partyId#:#uid#:#nickname#:#avatar. Example:
                    // an empty avatar gives "1#:#2#:#n#:#", which split trims to three parts, so
                    // every field stays at its default of 0 or null. If uid parses but partyId
                    // does not, uid keeps its value and the rest stay default.
                    String partyData3 = (String) msg.obj;
                    long uid3 = 0;
                    long partyId3 = 0;
                    String nickname3 = null;
                    String avatar3 = null;
                    if (!TextUtils.isEmpty(partyData3)) {
                        String[] parts2 = partyData3.split("#:#");
                        if (parts2.length == 4 && !TextUtils.isEmpty(parts2[0]) && !TextUtils.isEmpty(parts2[1])
                                && !TextUtils.isEmpty(parts2[2]) && !TextUtils.isEmpty(parts2[3])) {
                            try {
                                uid3 = Long.parseLong(parts2[1]);
                                partyId3 = Long.parseLong(parts2[0]);
                                nickname3 = parts2[2];
                                avatar3 = parts2[3];
                            } catch (NumberFormatException e4) {
                                e4.printStackTrace();
                            }
                        }
                    }

                    // Created here as well, because the creation in startPartyMode may not have
                    // happened. The method is synchronized, so only one player is made.
                    ensureSyncPlayer();
                    // When not connected, the caller gets code 3 through onMessage with the uid
                    // and no state change is sent.
                    if (!isPartyConnected && remoteCallback != null) {
                        try {
                            remoteCallback.onMessage(uid3, 3, null);
                            return;
                        } catch (RemoteException e5) {
                            e5.printStackTrace();
                            return;
                        }
                    }

                    if (syncPlayer != null) {
                        syncPlayer.sendPartyStateChange(2, uid3, partyId3, nickname3, avatar3);
                        return;
                    }
                    return;
                case 4:
                    if (syncPlayer != null) {
                        // Sends states 8 and then 4 before releasing. The release and the null
                        // assignment hold the manager's monitor, which flushPending, applySyncTime
                        // and ensureSyncPlayer also hold, so those methods never use the player
                        // halfway through release.
                        syncPlayer.sendPartyStateChange(8, 0L, 0L, null, null);
                        syncPlayer.sendPartyStateChange(4, 0L, 0L, null, null);
                        synchronized (PartyManager.this) {
                            syncPlayer.release();
                            syncPlayer = null;
                        }
                        return;
                    }
                    return;
                case 5:
                    String partyData5 = (String) msg.obj;
                    long partyId5 = 0;
                    long uid5 = 0;
                    String nickname5 = null;
                    String avatar5 = null;
                    if (!TextUtils.isEmpty(partyData5)) {
                        // Same format as message 3. The not-connected report below goes through
                        // onNotice with the party id instead of the uid.
                        String[] parts3 = partyData5.split("#:#");
                        if (parts3.length == 4 && !TextUtils.isEmpty(parts3[0]) && !TextUtils.isEmpty(parts3[1])
                                && !TextUtils.isEmpty(parts3[2]) && !TextUtils.isEmpty(parts3[3])) {
                            try {
                                uid5 = Long.parseLong(parts3[1]);
                                partyId5 = Long.parseLong(parts3[0]);
                                nickname5 = parts3[2];
                                avatar5 = parts3[3];
                            } catch (NumberFormatException e6) {
                                e6.printStackTrace();
                            }
                        }
                    }

                    ensureFallbackPlayer();
                    if (!isPartyConnected && remoteCallback != null) {
                        try {
                            remoteCallback.onNotice(partyId5, 3, null);
                            return;
                        } catch (RemoteException e6) {
                            e6.printStackTrace();
                            return;
                        }
                    }

                    if (fallbackPlayer != null) {
                        fallbackPlayer.joinParty(uid5, partyId5, nickname5, avatar5);
                        return;
                    }
                    return;
                case 6:
                    if (fallbackPlayer != null) {
                        // Leaves the party before releasing the player, then drops the reference
                        // so ensureFallbackPlayer can create a fresh one.
                        fallbackPlayer.quitParty();
                        fallbackPlayer.release();
                        fallbackPlayer = null;
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Double-checked locking. The volatile field makes the fully constructed instance visible to
     * other threads.
     */
    public static PartyManager getInstance() {
        if (instance == null) {
            synchronized (PartyManager.class) {
                if (instance == null) {
                    instance = new PartyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the worker thread before the client exists. Message 0 has no case in handleMessage
     * and falls through to default.
     */
    public PartyManager() {
        HandlerThread handlerThread = new HandlerThread("party_Server_WorkHandler");
        handlerThread.start();
        this.workHandler = new WorkHandler(handlerThread.getLooper());
        this.workHandler.sendEmptyMessage(0);
        this.serverClient = new PartyPlayClient();
        try {
            this.serverClient.setListener(this.udpListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.isBigParty) {
            startUdpSync();
        }
    }

    /**
     * Does nothing while a UDP helper exists, so repeated connect calls neither stack heartbeat
     * loops nor open a second socket. The helper's writer runs on its own thread and its reader on
     * the background executor.
     */
    private void startUdpSync() {
        if (udpHelper == null) {
            udpHelper = new UdpHelper(this, new UdpHelper.ReceiveCallback() {
                @Override
                public void onReceive(Object source, byte[] data, int len, boolean success) {
                    if (success) {
                        processUdpMessage(data, len);
                    }
                }
            });
            if (udpHelper != null) {
                udpHelper.setPeerIp(PartyServer.getHost());
                udpHelper.startWriteThread();
                BackgroundExecutor.getInstance().execute(udpHelper);
            }
            mainHandler.postDelayed(heartbeatTask, heartbeatInterval);
        }
    }

    /**
     * Records the id before the first send, so if that send is lost or no UDP helper exists yet,
     * heartbeat ticks keep resending it.
     */
    public void requestNotice(int id) {
        noticeLock.lock();
        pendingNoticeIds.put(id, false);
        noticeLock.unlock();
        sendGetNotice(id);
    }

    /**
     * Builds a version 29 packet holding the id, the app version code, and the channel parsed as
     * an int, with 0 when parsing fails. Without a UDP helper nothing is sent, but the id stays
     * pending.
     */
    private void sendGetNotice(int id) {
        PacketCodec.IntTriple triple = new PacketCodec.IntTriple();
        triple.first = id;
        triple.second = DisplayUtils.getVersionCode();
        triple.third = com.zaltatro.common.utils.StringUtils.parseInt(DisplayUtils.getChannel(KGCommonApplication.getContext()), 0);

        PacketCodec.PlayerPacket packet = new PacketCodec.PlayerPacket();
        packet.version = 29;
        packet.id = 0L;
        packet.payload = null;
        packet.data = PacketCodec.encodeIntTriple(triple);

        UdpHelper helper = udpHelper;
        if (helper != null) {
            helper.send(PacketCodec.encodePlayerPacket(packet));
        }
        DebugLog.f(TAG, "sendGetNotice PARTY_MSG_GET_NOTICE udpHelper:" + helper);
    }

    /**
     * Synchronized with message 4's release, so the host player cannot be released during the
     * call. The host is preferred when isPartyStarted is true.
     */
    private synchronized void flushPending() {
        if (isPartyStarted && syncPlayer != null) {
            syncPlayer.sendSyncRequest();
        } else if (fallbackPlayer != null) {
            fallbackPlayer.requestSync();
        }
    }

    /**
     * Argument order is server time, matching local time, then delay, the same order
     * ensureSyncPlayer and ensureFallbackPlayer use.
     */
    private synchronized void applySyncTime(long serverTime, long clientTime, long delay) {
        if (isPartyStarted && syncPlayer != null) {
            syncPlayer.updateSyncTime(serverTime, clientTime, delay);
        } else if (fallbackPlayer != null) {
            fallbackPlayer.updateSyncTime(serverTime, clientTime, delay);
        }
    }

    /**
     * Handles packets from the UDP helper's receive callback. Packets failing the magic check are
     * ignored, version 1 is a clock reply, version 30 a notice reply.
     */
    public void processUdpMessage(byte[] data, int length) {
        if (PacketCodec.isPatMagic(data, length)) {
            PacketCodec.PlayerPacket packet = PacketCodec.decodePlayerPacket(data, length);
            if (packet == null) {
                DebugLog.f(TAG, "processUdpMessage partymsg: " + packet);
            } else if (packet.version == 1) {
                PacketCodec.LongTriplet triple = PacketCodec.decodeLongTriplet(packet.data, 0);
                if (triple != null) {
                    long nowTime = PacketCodec.currentElapsedNanos();
                    // Round trip minus the server's hold time. Example in ms: ping sent at local
                    // 100, server arrival 5000, server leave 5002, reply at local 130 gives 130 −
                    // 100 − 2 = 28.
                    long syncTime = nowTime - triple.first
                            - (triple.third - triple.second);
                    if (minSyncTime > 0) {
                        // The age of the accepted sample, converted from ns to ms. Past 600000 ms
                        // (10 min) the best new sample is collected in the temporary fields. Past
                        // 1200000 ms (20 min) that candidate replaces the accepted one even when
                        // its delay is larger, so an old low minimum cannot hold the offset
                        // forever.
                        long aging = (nowTime - peerConnectTime) / 1000000;
                        if (aging > 600000 && (syncTime < tmpMinSyncTime || tmpMinSyncTime == 0)) {
                            tmpMinSyncTime = syncTime;
                            tmpSyncTime = triple.first + (syncTime / 2);
                            tmpSyncServerTime = triple.second;
                        }
                        // Any age over 1200000 is also over 600000, so the current sample has
                        // already been considered above and the candidate is never empty when
                        // committed. Committing moves peerConnectTime forward, which restarts the
                        // age.
                        if (aging > 1200000) {
                            partyLock.lock();
                            minSyncTime = tmpMinSyncTime;
                            peerConnectTime = tmpSyncTime;
                            partyStartTime = tmpSyncServerTime;
                            partyLock.unlock();
                            applySyncTime(tmpSyncServerTime, tmpSyncTime, tmpMinSyncTime);
                            DebugLog.f(TAG,
                                    "processUdpMessage update SYNC time mTmpSyncLocalTimeNs: " + tmpSyncTime
                                            + " mTmpSyncServerTimeNs:" + tmpSyncServerTime + " mTmpMinSyncTimeNs:"
                                            + tmpMinSyncTime + " delaytimeNs " + syncTime + " diffsystemtimMs: "
                                            + aging);
                            tmpMinSyncTime = 0;
                            tmpSyncTime = 0;
                            tmpSyncServerTime = 0;
                        }
                    }
                    // Only the smallest round trip so far, or the first one, is accepted, because
                    // a smaller delay bounds the half-delay error more tightly.
                    if (syncTime < minSyncTime || minSyncTime == 0) {
                        partyLock.lock();
                        minSyncTime = syncTime;
                        // Assumes a symmetric path, where the server's arrival time matches the
                        // send time plus half the round trip. In the example above, local 100 + 14
                        // = 114 matches server 5000.
                        peerConnectTime = triple.first + (minSyncTime / 2);
                        partyStartTime = triple.second;
                        // Copies are taken under the lock and passed to the player outside it.
                        long callPeerTimes = peerConnectTime;
                        long peerAtTimeNs = partyStartTime;
                        partyLock.unlock();
                        applySyncTime(peerAtTimeNs, callPeerTimes, syncTime);
                        DebugLog.f(TAG,
                                "processUdpMessage update SYNC time mSyncLocalTimeNs: " + callPeerTimes
                                        + " mSyncServerTimeNs:" + peerAtTimeNs + " mMinSyncTimeNs:" + minSyncTime
                                        + " delaytimeNs " + syncTime + " clientIimeNs: " + triple.first
                                        + " serverLeaveTimeNs:" + triple.third
                                        + " serverArrivalTimeNs:" + triple.second);
                        return;
                    }
                    return;
                }
                DebugLog.f(TAG, "processUdpMessage invalid SYNC syncReplyData is null");
            } else if (packet.version == 30) {
                PacketCodec.IntString replay = PacketCodec.decodeIntString(packet.data, 0);
                DebugLog.f(TAG, "processUdpMessage PARTY_MSG_REPLAY_NOTICE noticeReplay:" + replay);
                // Replies are handled only when a callback is set. Without one, the id stays
                // pending and keeps being resent.
                if (replay != null && remoteCallback != null) {
                    if (replay.code >= 0) {
                        noticeLock.lock();
                        pendingNoticeIds.remove(Integer.valueOf(replay.code));
                        noticeLock.unlock();
                    }
                    DebugLog.f(TAG, "processUdpMessage noticeReplay:" + replay.code + ":" + replay.text);
                    try {
                        // Every reply reaches the callback as detail type 11 with its code and
                        // text, including replies with negative codes, which remove nothing.
                        remoteCallback.onDetails(11, replay.code, 0L, replay.text, null);
                    } catch (RemoteException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Pushes the listener into existing players. Players created later receive it from their
     * ensure methods.
     */
    public void setCallback(PartyListener listener) {
        this.remoteCallback = listener;
        if (syncPlayer != null) {
            syncPlayer.setClientCallback(this.remoteCallback);
        }
        if (fallbackPlayer != null) {
            fallbackPlayer.setPartyListener(this.remoteCallback);
        }
    }

    /**
     * Seeds a new host player with the current connection state, callbacks and latest clock
     * sample, which is all zeros before any sample.
     */
    private synchronized void ensureSyncPlayer() {
        if (syncPlayer == null) {
            syncPlayer = new PartyPlayControl();
            syncPlayer.initPlayer();
            syncPlayer.setService(serverClient);
            syncPlayer.setConnected(isPartyConnected);
            syncPlayer.setClientCallback(remoteCallback);
            syncPlayer.setPlaybackListener(eventListener);
            partyLock.lock();
            long timeNs = minSyncTime;
            long timeNs2 = peerConnectTime;
            long timeNs3 = partyStartTime;
            partyLock.unlock();
            syncPlayer.updateSyncTime(timeNs3, timeNs2, timeNs);
        }
    }

    /**
     * Same seeding as ensureSyncPlayer, for the member player.
     */
    private synchronized void ensureFallbackPlayer() {
        if (fallbackPlayer == null) {
            fallbackPlayer = new PartyPlayClientManager();
            fallbackPlayer.startPlayer();
            fallbackPlayer.setService(serverClient);
            fallbackPlayer.setConnected(isPartyConnected);
            fallbackPlayer.setPartyListener(remoteCallback);
            fallbackPlayer.setPlayerListener(eventListener);
            partyLock.lock();
            long timeNs = minSyncTime;
            long timeNs2 = peerConnectTime;
            long timeNs3 = partyStartTime;
            partyLock.unlock();
            fallbackPlayer.updateSyncTime(timeNs3, timeNs2, timeNs);
        }
    }

    /**
     * Marks the party active before the join is queued, so the heartbeat and status handling treat
     * the connection as wanted.
     */
    private void connectToServer(String ip) {
        partyActive = true;
        if (workHandler != null) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = ip;
            workHandler.sendMessage(msg);
        }
    }

    /**
     * The flags are set before the leave is posted, so the disconnect event that follows sees them
     * and reports no drop.
     */
    private void disconnectServer() {
        if (workHandler != null) {
            partyActive = false;
            manualStop = true;
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = null;
            workHandler.sendMessage(msg);
        }
    }

    /**
     * Old notice requests are cleared, port 9006 of the party server is joined, and UDP sync
     * starts unless the party is big.
     */
    public void connect() {
        reconnectPending = true;
        noticeLock.lock();
        pendingNoticeIds.clear();
        noticeLock.unlock();
        connectToServer(PartyServer.getAddress(9006));
        if (!isBigParty) {
            startUdpSync();
        }
    }

    public boolean isConnected() {
        return isPartyConnected;
    }

    /**
     * In a non-big party this stops the heartbeat, drops the UDP helper and clears minSyncTime so
     * the next reply is accepted. The role stop is queued before the leave, so the worker ends the
     * player before leaving the server.
     */
    public void stop() {
        if (!isBigParty) {
            mainHandler.removeCallbacks(heartbeatTask);
            if (udpHelper != null) {
                udpHelper.stopWriteThread();
                udpHelper.clearQueue();
                udpHelper = null;
            }
            minSyncTime = 0;
        }
        if (isPartyStarted) {
            stopPartyMode();
        } else {
            stopFallbackParty();
        }
        disconnectServer();
    }

    /**
     * The flag is set first so routing picks the host player at once. The player is created
     * eagerly, and the join state goes out from the worker as message 3.
     */
    public void startPartyMode(long partyId, String nickname, String avatar, long uid) {
        isPartyStarted = true;
        PlayerManager.getInstance().setPartyMode(true);
        ensureSyncPlayer();
        if (workHandler != null) {
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = partyId + "#:#" + uid + "#:#" + nickname + "#:#" + avatar;
            workHandler.sendMessage(msg);
        }
    }

    /**
     * The flag is cleared at once, so host-only calls stop before the worker releases the player.
     */
    public void stopPartyMode() {
        isPartyStarted = false;
        PlayerManager.getInstance().setPartyMode(false);
        if (workHandler != null) {
            Message msg = Message.obtain();
            msg.what = 4;
            msg.obj = null;
            workHandler.sendMessage(msg);
        }
    }

    /**
     * On API levels below 17 the player is not created here, but worker message 5 still creates it
     * before joining.
     */
    public void startFallbackParty(long partyId, String nickname, String avatar, long uid) {
        isPartyStarted = false;
        PlayerManager.getInstance().setPartyMode(true);
        if (Build.VERSION.SDK_INT >= 17) {
            ensureFallbackPlayer();
        }
        if (workHandler != null) {
            Message msg = Message.obtain();
            msg.what = 5;
            msg.obj = partyId + "#:#" + uid + "#:#" + nickname + "#:#" + avatar;
            workHandler.sendMessage(msg);
        }
    }

    /**
     * Leaves isPartyStarted untouched and only queues the member teardown.
     */
    public void stopFallbackParty() {
        PlayerManager.getInstance().setPartyMode(false);
        if (workHandler != null) {
            Message msg = Message.obtain();
            msg.what = 6;
            workHandler.sendMessage(msg);
        }
    }

    /**
     * Loads the song at the given progress and then resumes, in that order.
     */
    public void syncPlayback(String title, long duration, long progress) {
        if (isPartyStarted && syncPlayer != null) {
            syncPlayer.setSongAndLoad(title, duration, progress);
            syncPlayer.resumePlayback();
        }
    }

    public void setPartyFlag(boolean flag) {
        if (isPartyStarted && syncPlayer != null) {
            heartbeatFlag = flag;
        }
    }

    /**
     * Passes nickname and avatar joined with "#:#", the separator the worker messages also use.
     */
    public void sendPartyMessage(long uid, String nickname, String avatar) {
        String ext = nickname + "#:#" + avatar;
        if (isPartyStarted && syncPlayer != null) {
            syncPlayer.startPlayback(uid, ext, heartbeatFlag);
        }
    }

    /**
     * Only the text is passed on, with 0 as the second argument.
     */
    public void sendPartyText(String text, long uid, long sceneId) {
        if (isPartyStarted && syncPlayer != null) {
            syncPlayer.setPartyNameAndSync(text, 0);
        }
    }

    /**
     * False in member mode even while connected.
     */
    public boolean isPartyActive() {
        return isPartyStarted && isPartyConnected;
    }

    public void setPartyPosition(long position) {
        if (isPartyStarted && syncPlayer != null) {
            syncPlayer.seekToMs(position);
        }
    }

    public void pauseParty() {
        if (isPartyStarted && syncPlayer != null) {
            syncPlayer.setRealStart(true);
        }
    }

    public void flushParty() {
        if (isPartyStarted && syncPlayer != null) {
            syncPlayer.startPlayIfReady();
        }
    }

    /**
     * Clears the real-start flag before pausing the host player.
     */
    public void endParty() {
        if (isPartyStarted && syncPlayer != null) {
            syncPlayer.setRealStart(false);
            syncPlayer.pause();
        }
    }

    public void stopPartyPlayback() {
        if (isPartyStarted && syncPlayer != null) {
            syncPlayer.stop();
        }
    }

    /** Whether the song that plays next follows the party's sync player or plays on its own. */
    public void setSyncEnabled(boolean enabled) {
        this.syncEnabled = enabled;
    }

    private volatile boolean syncEnabled = true;

    public boolean isPartyMode() {
        return isPartyStarted;
    }

    /**
     * The host variant also takes the uid. Both variants pass true as the fourth argument.
     */
    public void setPartyState(int type, long uid, int volume, boolean force) {
        if (isPartyStarted && syncPlayer != null) {
            syncPlayer.setSurroundChannel(type, uid, volume, true, force);
        } else if (fallbackPlayer != null) {
            fallbackPlayer.setSurroundChannel(type, volume, true, force);
        }
    }

    public void setPartyVolume(float volume) {
        if (isPartyStarted && syncPlayer != null) {
            syncPlayer.setVolume(volume);
        }
    }

    public String[] getPartyTexts(long uid) {
        if (isPartyStarted && syncPlayer != null) {
            return syncPlayer.getClientInfoList(uid);
        }
        return null;
    }

    public String[] getPartyNames(long uid) {
        if (isPartyStarted && syncPlayer != null) {
            return syncPlayer.getClientInfoList(uid);
        }
        return null;
    }

    public void setPartyMute(boolean mute) {
        if (isPartyStarted && syncPlayer != null) {
            syncPlayer.setEffectEnabled(1, mute);
        }
    }

    public void setPartyShuffle(boolean shuffle) {
        if (isPartyStarted && syncPlayer != null) {
            syncPlayer.setEffectEnabled(2, shuffle);
        }
    }

    public void setPartyLoop(boolean loop) {
        if (isPartyStarted && syncPlayer != null) {
            syncPlayer.setEffectEnabled(3, loop);
        }
    }

    public void setPartyIndex(int index) {
        if (isPartyStarted && syncPlayer != null) {
            syncPlayer.setSoundMode(index);
        }
    }

    public long[] getPartyTimestamps(int waveform, int barCount) {
        if (isPartyStarted && syncPlayer != null) {
            return syncPlayer.getOtherClientIds();
        }
        return null;
    }

    /**
     * Builds a table whose entry 0 is this client and whose later entries are the other clients.
     * Example: three other ids give four entries. An id of 0 or less leaves that slot as zeros.
     */
    public byte[] encodeTimeTable(int waveform, int barCount) {
        if (isPartyStarted && syncPlayer != null) {
            long[] clientIds = syncPlayer.getOtherClientIds();
            PacketCodec.IdListPacket packet = new PacketCodec.IdListPacket();
            long myId = syncPlayer.getClientId();
            int count = 1;
            if (clientIds != null && clientIds.length > 0) {
                count = clientIds.length + 1;
            }

            packet.ids = new long[count];
            packet.sizes = new int[count];
            packet.flags = new int[count];
            packet.ids[0] = myId;
            packet.sizes[0] = syncPlayer.getClientSite(myId);
            packet.flags[0] = syncPlayer.getClientVersion(myId);

            for (int i = 1; i < count; i++) {
                long clientId = clientIds[i - 1];
                if (clientId > 0) {
                    packet.ids[i] = clientId;
                    packet.sizes[i] = syncPlayer.getClientSite(clientId);
                    packet.flags[i] = syncPlayer.getClientVersion(clientId);
                }
            }

            return PacketCodec.encodeIdListPacket(packet);
        }
        return null;
    }

    /**
     * Returns −1 when not hosting.
     */
    public int getPartyDelay(long id) {
        if (isPartyStarted && syncPlayer != null) {
            return syncPlayer.getClientVersion(id);
        }
        return -1;
    }

    public void setPartySpeed(int speed) {
        if (isPartyStarted && syncPlayer != null) {
            syncPlayer.setMaxHistorySize(speed);
        }
    }

    public long[] getPartyStamps() {
        if (isPartyStarted && syncPlayer != null) {
            return syncPlayer.pollClientQueue();
        }
        return null;
    }

    public void setPartyTrack(int track, long arg1, String arg2) {
        if (isPartyStarted && syncPlayer != null) {
            syncPlayer.onPartyControlAction(track, arg1, arg2);
        }
    }

    /**
     * Reads the player once into a local, so a release on the worker thread cannot null it between
     * the check and the call. It does not check isPartyStarted.
     */
    public int getPartyCount() {
        PartyPlayControl player = syncPlayer;
        if (player != null) {
            return player.getClientSites().size();
        }
        return 0;
    }

    public void onPartyChanged(boolean changed) {}

    // ---- the calls of the playback service, joined to the party calls above ----

    /** Joins the party server and starts the time sync. */
    public void startSync() {
        connect();
    }

    /** Role 1 is a big party: its members sync through the server only, without UDP. */
    public void setSyncRole(int role) {
        isBigParty = role == 1;
    }

    /**
     * True once the server reports connected, in either role.
     */
    public boolean isSyncing() {
        return isConnected();
    }

    public void stopSync() {
        stop();
    }

    /** This device hosts the party. */
    public void notifySyncStart(long partyId, String nickname, String avatar, long uid) {
        startPartyMode(partyId, nickname, avatar, uid);
    }

    /**
     * Ends host mode entirely; the player is released on the worker.
     */
    public void pauseSync() {
        stopPartyMode();
    }

    /** This device joins the party as a member (the fallback player). */
    public void notifySyncChange(long partyId, String nickname, String avatar, long uid) {
        startFallbackParty(partyId, nickname, avatar, uid);
    }

    /**
     * Ends member mode; the player quits and is released on the worker.
     */
    public void resumeSync() {
        stopFallbackParty();
    }

    /** The song the party plays now: its key, duration and progress, ms. */
    public void reportSyncProgress(String key, long duration, long progress) {
        syncPlayback(key, duration, progress);
    }

    /**
     * Only the text reaches the host player.
     */
    public void reportSyncDelay(String text, long uid, long sceneId) {
        sendPartyText(text, uid, sceneId);
    }

    public void stopParty() {
        endParty();
    }

    public void releaseParty() {
        stopPartyPlayback();
    }

    public void setVocalEnabled(boolean enabled) {
        // Effect 1 on the host player.
        setPartyMute(enabled);
    }

    public void setLyricSyncEnabled(boolean enabled) {
        // Effect 2 on the host player.
        setPartyShuffle(enabled);
    }

    public void setSilentMode(boolean enabled) {
        // Effect 3 on the host player.
        setPartyLoop(enabled);
    }

    public void setOutputMode(int mode) {
        // Sets the host player's sound mode.
        setPartyIndex(mode);
    }
}
