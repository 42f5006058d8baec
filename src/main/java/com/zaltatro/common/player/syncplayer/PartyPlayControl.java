package com.zaltatro.common.player.syncplayer;

import android.os.RemoteException;
import android.util.Log;

import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Each instance starts its background loop on construction and keeps it running until release()
 * clears the running flag and signals the condition.
 */
public class PartyPlayControl
{
    private static int sInstanceCounter;
    private static long sLastReportNs;
    private static long sLastRetryNs;
    /**
     * Set false by seekToMs and back to true by the player's onPlayEnd callback; a new start is
     * only scheduled once this and the pending-client set both say the seek is done.
     */
    private boolean mLocalSeekComplete = true;
    /**
     * Cleared by seekToMs and set again once every client in mSeekPendingClients has acknowledged
     * the seek or the set has emptied.
     */
    private boolean mClientSeekComplete = true;
    /**
     * Time the local seek finished; the loop gives remote clients one second after it before it
     * drops the ones still pending.
     */
    private long mSeekCompleteTimeNs = 0L;
    /**
     * Identifies the current seek by the time it started; acknowledgements and feedback packets
     * only count when their id equals this value.
     */
    private long mNewSeekSystime = 0L;
    /**
     * Seek position in nanoseconds for the current seek; an acknowledgement must match it as well
     * as mNewSeekSystime.
     */
    private long mSeekNs = -1L;
    private long mPendingSeekNs = 0L;
    private long mPrepareTimeNs = 0L;
    int mDelayCount = 0;
    long mLastOpTimeNs = 0L;
    /**
     * Start instant, on the currentNs() clock, handed from setLocalPlayTime to the loop; the loop
     * reads and zeroes it under mStateLock, so zero means nothing is scheduled.
     */
    long mLocalPlayTimeNs = 0L;
    /**
     * Last time the drift check ran or the player started; the loop waits two seconds after it
     * before checking drift again.
     */
    long mLastAdjustTimeNs = 0L;
    /**
     * Server timestamp of the best clock sample; together with mSyncLocalTimeNs it gives the
     * offset used to turn local times into server times.
     */
    private long mSyncServerTimeNs = 0L;
    /**
     * Local time estimated to correspond to mSyncServerTimeNs; zero in either field means no
     * offset is known yet and start commands stay delayed.
     */
    private long mSyncLocalTimeNs = 0L;
    /**
     * Smallest round trip seen so far in nanoseconds; only samples below it replace the clock
     * pair, and zero means no sample has been accepted.
     */
    private long mMinSyncTimeNs = 0L;
    /**
     * Time of the last sync request; sendSyncRequest measures its throttle intervals from here.
     */
    private long mLastCheckTimeNs = 0L;
    /**
     * Set whenever a sync reply arrives and cleared when a request goes out, so a silent server
     * slows requests to one every ten seconds.
     */
    private boolean mNeedSyncReply = false;
    /**
     * Set when startPlayIfReady could not start yet; the loop retries the start on every iteration
     * once the player is prepared.
     */
    private boolean mPendingStart = false;
    /**
     * Gate for every automatic start: startPlayIfReady and notifySeekComplete do nothing while it
     * is false.
     */
    private boolean mRealStart = false;
    /**
     * True between the player's onPrepared callback and any error, completion, new playback or
     * state change (2, 8); waits and starts abort while it is false.
     */
    private boolean mIsPrepared = false;
    /**
     * True while waitAndPlayLocal is counting down; pause, stop and startPlayback clear it and
     * signal so a pending start is cancelled.
     */
    private boolean mIsWaitPlayer = false;
    /**
     * Last status sent through onTimeUpdate (1, 3, 4 or 5 are set below); each setter compares
     * first so the listener hears a status only once per change.
     */
    private int mPlayStatus = 2;
    /**
     * Counts accepted sync replies; used to thin out logging and to log ignored samples only
     * during the first few replies.
     */
    private long mSyncMsgCount = 0L;
    /**
     * Guards the clock pair so readers see mSyncLocalTimeNs and mSyncServerTimeNs from the same
     * sample.
     */
    private Lock mSyncLock = new ReentrantLock(true);
    /**
     * Commands that could not be sent yet, keyed by slot; sendDelayedControlKeys replays them once
     * a connection, party and clock offset exist.
     */
    HashMap<Integer, PacketCodec.SessionInfo> mDelayedControlKeys = new HashMap<>();
    /**
     * Latest command recorded for each slot whether sent or delayed; slot 62 feeds the drift check
     * and an empty table decides whether the create reply sends a hello packet.
     */
    HashMap<Integer, PacketCodec.SessionInfo> mSavedControlKeys = new HashMap<>();
    /**
     * Known clients by id with their names; the own client is added here too, so many counts below
     * subtract one for it.
     */
    HashMap<Long, String> mClientUsers = new HashMap<>();
    HashMap<Long, String> mClientInfos = new HashMap<>();
    /**
     * Clients that still owe an acknowledgement for the current seek; the value is the client name
     * copied from mClientUsers.
     */
    HashMap<Long, String> mSeekPendingClients = new HashMap<>();
    /**
     * Pages of the client list being collected, keyed by party id plus position so a repeated page
     * overwrites instead of growing the map.
     */
    HashMap<Long, Long> mUpdateClientIdLists = new HashMap<>();
    /**
     * Site per client; values from 0 to 3 are valid for version-0 clients, and unknown ids read as
     * 4 in getClientSite.
     */
    HashMap<Long, Integer> mClientSites = new HashMap<>();
    /**
     * Version per client; the own client is recorded as 1 and others as 0 until they report a
     * version.
     */
    HashMap<Long, Integer> mClientVersions = new HashMap<>();
    /**
     * Remote client ids in join order; pollClientQueue rotates through it and clientQuit removes
     * ids.
     */
    Queue<Long> mClientQueue = new LinkedList<>();
    /**
     * Upper bound on how many ids one pollClientQueue call returns; only positive values are
     * accepted.
     */
    private int mMaxHistorySize = 5;
    private Lock mQueueLock = new ReentrantLock(true);
    private Lock mClientLock = new ReentrantLock(true);
    /**
     * Site given to the own client and to clients with a version above zero.
     */
    private int mDefaultSiteId = 4;
    /**
     * Site given to version-0 clients whose stored site is missing or outside 0 to 3.
     */
    private int mDefaultClientSite = 2;
    /**
     * Loop condition for runDelayPlayLoop; release() clears it under mStateLock and signals so the
     * loop wakes and ends.
     */
    private boolean mDelayThreadRunning = false;
    private PartyPlayManager mPlayer = null;
    private Lock mStateLock = new ReentrantLock(true);
    private Condition mStateCondition = mStateLock.newCondition();
    private boolean mCurrentIsPlay = false;
    private long mPlayStartMs = 0L;
    private String mPlayPath = null;
    private boolean mPlayRepeat = false;
    private long mLastSyncTimeNs = 0L;
    private String mPlayerTag = null;
    private String mSongName = null;
    private String mPartyName = null;
    private long mLocalPlaySystemTimeNs = 0L;
    private long mCurrentLocalPlayPtsMs = 0L;
    /**
     * Last playback operation sent; a version-17 request is answered with this value plus the
     * local start anchor.
     */
    private int mCurrentOperation = 0;
    private String mPartyMessage = null;
    private long mPartyId = 0L;
    private boolean mEnableSeekSync = true;
    private long mUserId = 0L;
    private long mClientId = 0L;
    private String mPartyNickname = null;
    private String mPartyExtra = null;
    /**
     * Together with mPartyCreated this stops repeated create replies for the same party from
     * notifying the listener twice.
     */
    private long mLastCreatedPartyId = 0L;
    private boolean mPartyCreated = false;
    private boolean mIsStopped = false;
    /**
     * The pending fields hold the party identity while disconnected; setConnected(true) replays a
     * create request from them.
     */
    private long mPendingPartyId = 0L;
    private long mPendingClientId = 0L;
    private long mPendingUserId = 0L;
    private String mPendingNickname = null;
    private String mPendingExtra = null;
    /**
     * Serial of the outstanding client-list request; replies carrying another serial are dropped.
     */
    private long mClientListSerial = 0L;
    /**
     * Serial of the outstanding user-info request, matched the same way as mClientListSerial.
     */
    private long mClientInfoSerial = 0L;
    private int mSyncRetryCount = 0;
    HashMap<Integer, Boolean> mClientSyncFlags = new HashMap<>();
    /**
     * Position in nanoseconds of the last seek or pause; updateControlKeyInfo puts it into op-3
     * commands instead of the caller's time.
     */
    private long mSeekPositionNs = 0L;
    private long mServerPlayTimeNs = 0L;
    private int mCounter = 0;
    PartyPlayClient mServerService = null;
    EffectController mEffectController = null;
    private boolean mIsConnectedToServer = false;
    long mRetryIntervalMs = 3000L;
    /**
     * Runs the loop once on a BackgroundExecutor thread; an exception is logged and ends the loop,
     * and nothing restarts it.
     */
    Runnable mDelayPlayRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            DebugLog.info("PartyPlayControlManager", "====run render start");
            try
            {
                DebugLog.info("PartyPlayControlManager", "====call DelayPlayThread");
                PartyPlayControl.this.runDelayPlayLoop();
                DebugLog.info("PartyPlayControlManager", "====call DelayPlayThread end");
            }
            catch (Exception localException)
            {
                if (DebugLog.enabled)
                {
                    DebugLog.debug("PartyPlayControlManager", "DelayPlayThread Exception:" + localException);
                }
                localException.printStackTrace();
            }
            finally
            {
                DebugLog.info("PartyPlayControlManager", "====run render end");
            }
        }
    };
    private PartyPlayListener mPlaybackListener = null;
    private PartyListener mClientCallback = null;

    public PartyPlayControl()
    {
        // The loop occupies an executor thread for the life of the instance, so release() must be
        // called to free it.
        BackgroundExecutor.getInstance().execute(this.mDelayPlayRunnable);
    }

    public long currentNs()
    {
        // Every timestamp in the class comes from this clock, so start times, sync samples and
        // throttles can be compared with each other.
        return PacketCodec.currentElapsedNanos();
    }

    public long getClientId()
    {
        return this.mClientId;
    }

    /**
     * Returns the known ids other than the own one, or null when fewer than two clients are known;
     * the array is one shorter than the map and the index guard keeps writes inside it.
     */
    public long[] getOtherClientIds()
    {
        HashMap<Long, String> clientUsers = this.mClientUsers;
        if (clientUsers != null && clientUsers.size() > 1)
        {
            long[] ids = new long[this.mClientUsers.size() - 1];
            int index = 0;
            for (Long key : this.mClientUsers.keySet())
            {
                long id = key;
                if (index < ids.length && id != this.mClientId)
                {
                    ids[index] = id;
                    index++;
                }
            }
            return ids;
        }
        return null;
    }

    public void setMaxHistorySize(int paramInt)
    {
        // Zero or negative sizes leave the previous limit in place.
        if (paramInt > 0)
            this.mMaxHistorySize = paramInt;
    }

    /**
     * Takes up to mMaxHistorySize ids from the head and appends them again in reverse order, so
     * the queue keeps its length while the returned ids move to the tail. Example with a limit of
     * 2: queue a,b,c,d returns a,b and leaves c,d,b,a. Returns null for an empty queue.
     */
    public long[] pollClientQueue()
    {
        this.mQueueLock.lock();
        int size;
        if (this.mMaxHistorySize > this.mClientQueue.size())
            size = this.mClientQueue.size();
        else
            size = this.mMaxHistorySize;
        long[] arrayOfLong;
        if (size > 0)
        {
            arrayOfLong = new long[size];
            for (int i = 0; i < size; i++)
            {
                Long localLong = this.mClientQueue.poll();
                if (localLong == null)
                    arrayOfLong[i] = 0L;
                else
                    arrayOfLong[i] = localLong;
            }
            // polled entries go back into the queue
            for (int k = size - 1; k >= 0; k--)
            {
                // A zero entry stands for a null poll and is not put back.
                if (arrayOfLong[k] != 0L)
                    this.mClientQueue.add(arrayOfLong[k]);
            }
        }
        else
        {
            arrayOfLong = null;
        }
        this.mQueueLock.unlock();
        return arrayOfLong;
    }

    /**
     * Action 1 sends control key 15 and action 3 sends key 18, each with the action code as time
     * and paramLong as argument; any other action, including 2, sends nothing.
     */
    public void onPartyControlAction(int paramInt, long paramLong, String paramString)
    {
        if (paramInt == 1)
            sendControlKey(15, paramInt, paramLong);
        else if ((paramInt != 2 || paramString == null) && paramInt == 3)
            sendControlKey(18, paramInt, paramLong);
    }

    public HashMap<Long, Integer> getClientSites()
    {
        // Returns the live map, so callers see later changes and must not modify it while this
        // class iterates it.
        return this.mClientSites;
    }

    public int getClientSite(long paramLong)
    {
        // Unknown clients read as site 4.
        Integer localInteger = this.mClientSites.get(paramLong);
        if (localInteger != null)
            return localInteger;
        return 4;
    }

    /**
     * Uses the recorded version first; without one the own client counts as version 1 and any
     * other client as 0.
     */
    public int getClientVersion(long paramLong)
    {
        Integer localInteger = this.mClientVersions.get(paramLong);
        if (localInteger != null)
            return localInteger;
        if (paramLong == this.mClientId)
            return 1;
        return 0;
    }

    /**
     * A positive id yields one entry "id#:#name" for that id, with "null" as name when it is
     * unknown; otherwise every known client except the own one is listed, and null is returned for
     * an empty map.
     */
    public String[] getClientInfoList(long paramLong)
    {
        int index = 0;
        if (paramLong > 0L)
            return new String[] { paramLong + "#:#" + this.mClientUsers.get(paramLong) };
        if (this.mClientUsers.size() == 0)
            return null;
        // Sized without the own client only when it is present, so the result holds exactly the
        // other clients.
        String[] arrayOfString = new String[this.mClientUsers.containsKey(this.mClientId) ? this.mClientUsers.size() - 1 : this.mClientUsers.size()];
        for (Long key : this.mClientUsers.keySet())
        {
            long id = key;
            if (id != this.mClientId && index < arrayOfString.length)
            {
                arrayOfString[index] = id + "#:#" + this.mClientUsers.get(id);
                index++;
            }
        }
        return arrayOfString;
    }

    /**
     * Same layout as getClientInfoList but reads the extra strings from mClientInfos.
     */
    public String[] getClientExtraList(long paramLong)
    {
        int index = 0;
        if (paramLong > 0L)
            return new String[] { paramLong + "#:#" + this.mClientInfos.get(paramLong) };
        if (this.mClientInfos.size() == 0)
            return null;
        String[] arrayOfString = new String[this.mClientInfos.containsKey(this.mClientId) ? this.mClientInfos.size() - 1 : this.mClientInfos.size()];
        for (Long key : this.mClientInfos.keySet())
        {
            long id = key;
            if (id != this.mClientId && index < arrayOfString.length)
            {
                arrayOfString[index] = id + "#:#" + this.mClientInfos.get(id);
                index++;
            }
        }
        return arrayOfString;
    }

    /**
     * On disconnect the current party identity is copied into the pending fields; on connect a
     * create request is sent again from those fields when a positive user id is pending.
     */
    public void setConnected(boolean paramBoolean)
    {
        mIsConnectedToServer = paramBoolean;
        PartyPlayManager localPartyPlayManager = this.mPlayer;
        if (!mIsConnectedToServer)
        {
            mPendingPartyId = mPartyId;
            mPendingUserId = mUserId;
            mPendingNickname = mPartyNickname;
            mPendingExtra = mPartyExtra;
        }
        if (mIsConnectedToServer)
        {
            long pendingUserId = this.mPendingUserId;
            if (pendingUserId > 0L)
                sendPartyStateChange(2, this.mPendingPartyId, pendingUserId, this.mPendingNickname, this.mPendingExtra);
        }
    }

    /**
     * Each pass waits up to half a second for a start time, then acts on one of three cases in
     * order of priority: a deferred start once prepared, a scheduled start, or a drift check at
     * most every two seconds while connected. After that case it drops seek acknowledgements that
     * are overdue.
     */
    private void runDelayPlayLoop()
    {
        if (DebugLog.enabled)
        {
            DebugLog.debug("PartyPlayControlManager", "DelayPlayThread start");
        }
        mDelayThreadRunning = true;
        while (mDelayThreadRunning)
        {
            PartyPlayManager localPartyPlayManager = mPlayer;
            long l1 = 0L;
            try
            {
                mStateLock.lock();
                // Skips the wait when a start time is already set, since its signal has already
                // fired; awaitNanos also returns early on any signalAll.
                if (this.mLocalPlayTimeNs == 0L)
                    mStateCondition.awaitNanos(500000000L);
            }
            catch (Exception e)
            {
                if (DebugLog.enabled)
                {
                    DebugLog.debug("PartyPlayControlManager", "DelayPlayThread Exception:" + e);
                }
                e.printStackTrace();
            }
            finally
            {
                // Reading and zeroing in finally consumes the start time under the lock even when
                // the wait throws, so each scheduled time is acted on once.
                l1 = this.mLocalPlayTimeNs;
                this.mLocalPlayTimeNs = 0L;
                mStateLock.unlock();
            }
            if (mPendingStart && mIsPrepared)
            {
                startPlayIfReady();
            }
            else if (l1 > 0L)
            {
                waitAndPlayLocal(l1);
            }
            else if (mIsConnectedToServer && currentNs() - mLastAdjustTimeNs > 2000000000L)
            {
                // correct the local position when it drifts from the synced play time
                PacketCodec.SessionInfo playInfo = mSavedControlKeys.get(62);
                // Only runs when slot 62 last recorded op 1 and the player reports state 5.
                if (playInfo != null && playInfo.version == 1 && localPartyPlayManager != null && localPartyPlayManager.getState() == 5)
                {
                    long playTimeNs = playInfo.id;
                    long playPts = playInfo.timestamp;
                    mSyncLock.lock();
                    long syncServerTimeNs = this.mSyncServerTimeNs;
                    long syncLocalTimeNs = this.mSyncLocalTimeNs;
                    mSyncLock.unlock();
                    // Expected position is the time since the local start in milliseconds plus the
                    // position at start. Example: started 10000 ms ago at 30000 ms gives 40000 ms;
                    // a player at 38500 ms is 1500 ms behind, which exceeds the one-second
                    // tolerance and triggers a seek.
                    long calculatePtsMs = (currentNs() - mLocalPlaySystemTimeNs) / 1000000L + mCurrentLocalPlayPtsMs;
                    long position = localPartyPlayManager.getPosition();
                    long diffTimeMs = calculatePtsMs - position;
                    if (Math.abs(diffTimeMs) > 1000L)
                    {
                        // An expected position at or past the duration is clamped to two seconds
                        // before the end so the seek stays inside the track.
                        long seekMs = calculatePtsMs >= localPartyPlayManager.getDuration() ? localPartyPlayManager.getDuration() - 2000L : calculatePtsMs;
                        if (DebugLog.enabled)
                        {
                            DebugLog.info("PartyPlayControlManager", "Need adjust DelayPlayThread diffTimeMs" + diffTimeMs + " calculatePtsMs:" + calculatePtsMs + " position:" + position);
                        }
                        seekToMs(seekMs);
                    }
                }
                // Updated even when no seek was needed, which limits the check to one run per two
                // seconds.
                mLastAdjustTimeNs = currentNs();
            }
            // Once the local seek has been done for more than a second, clients that still owe an
            // acknowledgement are dropped so the start can go ahead without them.
            if (mLocalSeekComplete && mSeekPendingClients.size() > 0 && currentNs() - mSeekCompleteTimeNs > 1000000000L)
            {
                mClientLock.lock();
                mSeekPendingClients.clear();
                mClientLock.unlock();
                notifySeekComplete();
            }
        }
        if (DebugLog.enabled)
            DebugLog.info("PartyPlayControlManager", "DelayPlayThread end");
    }

    /**
     * Schedules the synchronized start after a seek: when no client is pending, the local seek is
     * done, a player exists and mRealStart is set, it broadcasts op 1 with a start time one second
     * ahead and the current position, then hands that time to the loop.
     */
    public void notifySeekComplete()
    {
        this.mClientLock.lock();
        boolean ready = this.mSeekPendingClients.size() == 0 && this.mLocalSeekComplete;
        this.mClientLock.unlock();
        // The one-second lead gives other clients time to receive the command before the agreed
        // instant.
        long l = currentNs() + 1000000000L;
        PartyPlayManager localPartyPlayManager = this.mPlayer;
        if (ready && localPartyPlayManager != null && this.mRealStart)
        {
            this.mCurrentOperation = 1;
            long position = localPartyPlayManager.getPosition();
            sendControlKey(this.mCurrentOperation, l, position);
            setLocalPlayTime(l);
        }
        else
        {
            DebugLog.info("PartyPlayControlManager", "====seekComplete not seek complete size:" + this.mSeekPendingClients.size() + " mCurrentIsPlay:" + this.mCurrentIsPlay + " mRealStart:" + this.mRealStart);
        }
    }

    public void setService(PartyPlayClient paramPartyPlayClient)
    {
        DebugLog.info("PartyPlayControlManager", "====setService service:" + paramPartyPlayClient);
        this.mServerService = paramPartyPlayClient;
        // A non-null client counts as connected; passing null marks the connection lost and saves
        // the party identity for replay.
        if (this.mServerService != null)
            setConnected(true);
        else
            setConnected(false);
    }

    /**
     * Drops empty data and data without the expected magic, decodes a PlayerPacket and dispatches
     * on its version; the payload SessionInfo is only needed by the version-13 branch.
     */
    public void processMessage(String paramString, byte[] paramArrayOfByte)
    {
        if (paramArrayOfByte == null || paramArrayOfByte.length == 0)
        {
            DebugLog.info("PartyPlayControlManager", "====processClientMessage invalid data:" + paramArrayOfByte);
            return;
        }
        if (!PacketCodec.isPatMagic(paramArrayOfByte, 0))
            return;
        PacketCodec.PlayerPacket localPlayerPacket = PacketCodec.decodePlayerPacket(paramArrayOfByte, 0);
        if (localPlayerPacket == null)
        {
            Log.i("PartyPlayControlManager", "processMessage partymsg: " + localPlayerPacket);
            return;
        }
        PacketCodec.SessionInfo localSessionInfo = localPlayerPacket.payload;
        // Logs every packet of another version but only every twentieth sync reply, counting
        // before this reply is added.
        if (localPlayerPacket.version != 1 || this.mSyncMsgCount % 20L == 0L)
        {
            Log.i("PartyPlayControlManager", "processMessage msg type:" + localPlayerPacket.version);
        }
        if (localPlayerPacket.version == 1)
        {
            PacketCodec.LongTriplet localLongTriplet = PacketCodec.decodeLongTriplet(localPlayerPacket.data, 0);
            if (localLongTriplet != null)
            {
                this.mSyncMsgCount += 1L;
                this.mNeedSyncReply = true;
                // Round trip minus the server's hold time. Example: sent at 100, server arrived
                // 5000 and left 5002, now 140: 140 - 100 - 2 = 38 ns.
                long delayNs = currentNs() - localLongTriplet.third - (localLongTriplet.second - localLongTriplet.first);
                long minSyncTimeNs = this.mMinSyncTimeNs;
                // A sample is kept only if its round trip beats the best so far; the very first
                // sample always passes because the best is still zero.
                if (delayNs >= minSyncTimeNs && minSyncTimeNs != 0L)
                {
                    if (this.mSyncMsgCount < 5L)
                    {
                        Log.i("PartyPlayControlManager", "ignore SYNC delaytimeNs " + delayNs + " clientIimeNs: " + localLongTriplet.third + " serverLeaveTimeNs:" + localLongTriplet.second + " serverArrivalTimeNs:" + localLongTriplet.first);
                    }
                }
                else
                {
                    this.mSyncLock.lock();
                    // A first clock pair means op-1 commands held for lack of an offset can now go
                    // out, so the flush runs after the lock is released.
                    boolean needSend = this.mSyncLocalTimeNs == 0L || this.mSyncServerTimeNs == 0L;
                    this.mMinSyncTimeNs = delayNs;
                    // Assumes the request reached the server after half the round trip, pairing
                    // that local instant with the server's arrival time; with the numbers above
                    // the local side is 100 + 19 = 119.
                    this.mSyncLocalTimeNs = localLongTriplet.third + this.mMinSyncTimeNs / 2L;
                    this.mSyncServerTimeNs = localLongTriplet.first;
                    this.mSyncLock.unlock();
                    Log.i("PartyPlayControlManager", "update SYNC time mSyncLocalTimeNs: " + this.mSyncLocalTimeNs + " mSyncServerTimeNs:" + this.mSyncServerTimeNs + " mMinSyncTimeNs:" + this.mMinSyncTimeNs + " delaytimeNs " + delayNs + " clientIimeNs: " + localLongTriplet.third + " serverLeaveTimeNs:" + localLongTriplet.second + " serverArrivalTimeNs:" + localLongTriplet.first);
                    if (needSend)
                        sendDelayedControlKeys();
                }
                // A client count differing from mClientUsers is only logged; nothing is reconciled
                // here.
                if (localLongTriplet.count != this.mClientUsers.size())
                {
                    Log.e("PartyPlayControlManager", "clinetCount and clientids not sync");
                }
            }
            else
            {
                Log.i("PartyPlayControlManager", "invalid SYNC syncReplyData is null");
            }
        }
        else if (localPlayerPacket.version == 0)
        {
            // Answers a sync request by echoing the requester's timestamp as third and stamping
            // now as both arrival and departure, so the requester's computed hold time is zero.
            PacketCodec.TimestampPair localTimestampPair = PacketCodec.decodeTimestampPair(localPlayerPacket.data, 0);
            PacketCodec.LongTriplet localLongTriplet2 = new PacketCodec.LongTriplet();
            localLongTriplet2.first = currentNs();
            localLongTriplet2.second = currentNs();
            localLongTriplet2.third = localTimestampPair.first;
            localLongTriplet2.count = this.mClientUsers.size();
            sendRawMessage(paramString, 1, this.mPartyId, null, PacketCodec.encodeLongTriplet(localLongTriplet2));
        }
        else if (localPlayerPacket.version == 13)
        {
            // Version 13 needs both a payload and a positive client id in the data; anything else
            // is logged and ignored.
            if (localSessionInfo == null)
            {
                Log.i("PartyPlayControlManager", "processClientMessage msg: " + localSessionInfo);
                return;
            }
            PacketCodec.ClientIdPacket localClientIdPacket = PacketCodec.decodeClientIdPacket(localPlayerPacket.data, 0);
            if (localClientIdPacket == null || localClientIdPacket.clientId <= 0L)
            {
                if (localClientIdPacket == null)
                {
                    DebugLog.warn("PartyPlayControlManager", "processClientMessage invalid data: " + localPlayerPacket.data + " size:" + (localPlayerPacket.data != null ? localPlayerPacket.data.length : 0));
                }
                else
                {
                    DebugLog.warn("PartyPlayControlManager", "processClientMessage invalid clientid: " + localClientIdPacket.clientId);
                }
                return;
            }
            long l1 = localClientIdPacket.clientId;
            // Payload version 2 with flag 1 is a seek acknowledgement; it counts only while the
            // client seek is open and when both the seek id and position match the current seek.
            if (localSessionInfo.version == 2 && localSessionInfo.flags == 1)
            {
                this.mStateLock.lock();
                if (!this.mClientSeekComplete && localSessionInfo.id == this.mNewSeekSystime && localSessionInfo.timestamp == this.mSeekNs)
                {
                    this.mSeekPendingClients.remove(Long.valueOf(l1));
                    // The client side of the seek is complete once the last pending client has
                    // acknowledged.
                    this.mClientSeekComplete = this.mSeekPendingClients.size() == 0;
                    this.mStateLock.unlock();
                    DebugLog.info("PartyPlayControlManager", "====processClientMessage mLocalSeekComplete:" + this.mLocalSeekComplete + "SeekSystime:" + localSessionInfo.id + "seekNs:" + localSessionInfo.timestamp + "seeknotcompleteSize:" + this.mSeekPendingClients.size());
                    notifySeekComplete();
                    return;
                }
                this.mStateLock.unlock();
                DebugLog.info("PartyPlayControlManager", "====processClientMessage ignore SeekSystime:" + localSessionInfo.id + "!=" + this.mNewSeekSystime + "seekNs" + localSessionInfo.timestamp + "!=" + this.mSeekNs);
                return;
            }
            // Payload version 7 is ignored; versions 10 and 11 join or remove the client, 8 and 19
            // update its site, 21 records its version.
            if (localSessionInfo.version != 7)
            {
                if (localSessionInfo.version == 10)
                {
                    clientJoin(l1, null, null, false);
                }
                else if (localSessionInfo.version == 11)
                {
                    clientQuit(l1);
                }
                else if (localSessionInfo.version == 8)
                {
                    // The site travels in the timestamp field and is narrowed to int.
                    int n = (int) localSessionInfo.timestamp;
                    Log.i("PartyPlayControlManager", " clientId" + l1 + " site:" + n);
                    // Applied only to a client still known and only when id is 0; id 1 is handled
                    // by the version-19 branch, which passes true to onToggle instead of false.
                    if (this.mClientUsers.get(l1) != null && localSessionInfo.id == 0L)
                    {
                        this.mClientSites.put(l1, n);
                        PartyListener localPartyListener = this.mClientCallback;
                        if (localPartyListener != null)
                        {
                            try
                            {
                                localPartyListener.onToggle(l1, n, false);
                            }
                            catch (RemoteException localRemoteException)
                            {
                                localRemoteException.printStackTrace();
                            }
                        }
                    }
                    else
                    {
                        DebugLog.warn("PartyPlayControlManager", "site updata client alread quit " + l1);
                    }
                }
                else if (localSessionInfo.version == 19)
                {
                    int m = (int) localSessionInfo.timestamp;
                    Log.i("PartyPlayControlManager", "new clientId" + l1 + " site:" + m);
                    if (this.mClientUsers.get(l1) != null && localSessionInfo.id == 1L)
                    {
                        this.mClientSites.put(l1, m);
                        PartyListener localPartyListener = this.mClientCallback;
                        if (localPartyListener != null)
                        {
                            try
                            {
                                localPartyListener.onToggle(l1, m, true);
                            }
                            catch (RemoteException localRemoteException)
                            {
                                localRemoteException.printStackTrace();
                            }
                        }
                    }
                    else
                    {
                        DebugLog.warn("PartyPlayControlManager", "site updata client alread quit " + l1);
                    }
                }
                else if (localSessionInfo.version == 21)
                {
                    // The client version travels in the id field and is narrowed to int.
                    int k = (int) localSessionInfo.id;
                    Log.i("PartyPlayControlManager", "clientId" + l1 + " ver:" + k + " flag:" + localSessionInfo.flags);
                    if (this.mClientUsers.get(l1) != null)
                    {
                        // A client that reports a version is moved to the default site and told so
                        // with command 19 and id 1, matching the form the version-19 branch
                        // accepts.
                        int i2 = this.mDefaultSiteId;
                        this.mClientVersions.put(l1, k);
                        this.mClientSites.put(l1, i2);
                        sendPlayCommand(l1, 19, 1L, i2, 0);
                    }
                    else
                    {
                        DebugLog.warn("PartyPlayControlManager", "version updata client alread quit " + l1);
                    }
                }
            }
        }
        else if (localPlayerPacket.version == 6)
        {
            PacketCodec.NamedPacket localNamedPacket = PacketCodec.decodeNamedPacket(localPlayerPacket.data, 0);
            // Joins the client with the name and label carried in the packet.
            clientJoin(localNamedPacket.id, localNamedPacket.name, localNamedPacket.label, false);
        }
        else if (localPlayerPacket.version == 8)
        {
            clientQuit(PacketCodec.decodeIdPacket(localPlayerPacket.data, 0).clientId);
        }
        else if (localPlayerPacket.version == 25)
        {
            PacketCodec.TaggedPacket localTaggedPacket = PacketCodec.decodeTaggedPacket(localPlayerPacket.data, 0);
            DebugLog.info("PartyPlayControlManager", "====processMessage kick off party id:" + localPlayerPacket.id + " mypartyid:" + this.mPartyId + "mClientId:" + this.mClientId + " clientId:" + localTaggedPacket.id + "kick off by " + localTaggedPacket.timestamp);
            // The kick notice is acted on only when it names this client; it is passed to onEvent
            // with code 2 and the packet's name.
            if (localTaggedPacket.id != this.mClientId)
                return;
            PartyListener localPartyListener = this.mClientCallback;
            if (localPartyListener != null)
            {
                try
                {
                    localPartyListener.onEvent(localTaggedPacket.id, 2, localTaggedPacket.name);
                }
                catch (RemoteException localRemoteException)
                {
                    localRemoteException.printStackTrace();
                }
            }
        }
        else if (localPlayerPacket.version == 28)
        {
            DebugLog.info("PartyPlayControlManager", "====processClientMessage down count  party id:" + localPlayerPacket.id + " mypartyid:" + this.mPartyId);
            PacketCodec.IntPairString localIntPairString = PacketCodec.decodeIntPairString(localPlayerPacket.data, 0);
            if (localIntPairString == null)
            {
                DebugLog.info("PartyPlayControlManager", "====processClientMessage down count  party id:" + localPlayerPacket.id + " countDownData is null");
                return;
            }
            if (this.mClientCallback != null)
            {
                try
                {
                    String str3 = "房间关闭倒计时:";
                    // Splits intB seconds into hours, minutes and seconds; a unit is appended once
                    // any larger unit is present. Example: 3725 gives 1, 2 and 5; 3600 appends 1,
                    // 0 and 0; 45 appends only the seconds; 0 leaves just the prefix.
                    int i4 = localIntPairString.intB / 3600;
                    if (i4 > 0)
                        str3 = "房间关闭倒计时:" + i4 + "小时";
                    int i5 = localIntPairString.intB % 3600 / 60;
                    if (i5 > 0 || i4 > 0)
                        str3 = str3 + i5 + "分";
                    int i6 = localIntPairString.intB % 60;
                    if (i6 > 0 || i5 > 0 || i4 > 0)
                        str3 = str3 + i6 + "秒";
                    DebugLog.info("PartyPlayControlManager", "====processClientMessage down count party id:" + localPlayerPacket.id + " message:" + str3 + " eta:" + localIntPairString.intB);
                    this.mClientCallback.onDetails(9, localIntPairString.intA, localIntPairString.intB, str3, localIntPairString.text);
                }
                catch (RemoteException localRemoteException)
                {
                    localRemoteException.printStackTrace();
                }
            }
        }
        else if (localPlayerPacket.version == 22)
        {
            PacketCodec.FlaggedPacket localFlaggedPacket = PacketCodec.decodeFlaggedPacket(localPlayerPacket.data, 0);
            if (localFlaggedPacket != null)
            {
                PartyListener localPartyListener = this.mClientCallback;
                if (localPartyListener != null)
                {
                    try
                    {
                        // Passes the enabled flag plus two booleans derived from level, true for
                        // level 0 and level 1 respectively.
                        localPartyListener.onFlags(localFlaggedPacket.enabled, localFlaggedPacket.level == 0, localFlaggedPacket.level == 1);
                    }
                    catch (RemoteException localRemoteException)
                    {
                        localRemoteException.printStackTrace();
                    }
                }
            }
        }
        else if (localPlayerPacket.version == 11)
        {
            PacketCodec.IdCountPacket localIdCountPacket = PacketCodec.decodeIdCountPacket(localPlayerPacket.data, 0);
            if (localIdCountPacket != null && localIdCountPacket.id == this.mNewSeekSystime)
            {
                // No clients counted, or at least as many answers as clients, clears every pending
                // acknowledgement at once.
                if (localIdCountPacket.countA == 0 || localIdCountPacket.countB >= localIdCountPacket.countA)
                {
                    this.mClientLock.lock();
                    this.mSeekPendingClients.clear();
                    this.mClientLock.unlock();
                }
                DebugLog.info("PartyPlayControlManager", "processClientMessage feedbackData feedbackCount:" + localIdCountPacket.countB + " clientCount: " + localIdCountPacket.countA + " feedbackId:" + localIdCountPacket.id + " mNewSeekSystime: " + this.mNewSeekSystime);
                // Called even when the feedback was partial; it still requires the local seek to
                // be done before starting.
                notifySeekComplete();
            }
            else if (localIdCountPacket != null)
            {
                DebugLog.info("PartyPlayControlManager", "processClientMessage feedbackData feedbackId:" + localIdCountPacket.id + " != mNewSeekSystime: " + this.mNewSeekSystime);
            }
            else
            {
                DebugLog.info("PartyPlayControlManager", "processClientMessage feedbackData is " + localIdCountPacket);
            }
        }
        else if (localPlayerPacket.version == 17)
        {
            PacketCodec.ClientIdPacket localClientIdPacket2 = PacketCodec.decodeClientIdPacket(localPlayerPacket.data, 0);
            if (localClientIdPacket2 == null || localClientIdPacket2.clientId <= 0L)
            {
                if (localClientIdPacket2 == null)
                {
                    DebugLog.warn("PartyPlayControlManager", "processClientMessage invalid data: " + localPlayerPacket.data + " size:" + (localPlayerPacket.data != null ? localPlayerPacket.data.length : 0));
                }
                else
                {
                    DebugLog.warn("PartyPlayControlManager", "processClientMessage invalid clientid: " + localClientIdPacket2.clientId);
                }
                return;
            }
            // Answers a state request sent to one client with the last operation, local start
            // anchor and position, flag 1; for op 1 sendSyncCommand converts the start to server
            // time.
            sendPlayCommand(localClientIdPacket2.clientId, mCurrentOperation, mLocalPlaySystemTimeNs, mCurrentLocalPlayPtsMs, 1);
        }
        else if (localPlayerPacket.version == 3)
        {
            PacketCodec.FlaggedBlock localFlaggedBlock = PacketCodec.decodeFlaggedBlock(localPlayerPacket.data, 0);
            DebugLog.info("PartyPlayControlManager", "====processClientMessage success create party id:" + localPlayerPacket.id + " createReplyData:" + localFlaggedBlock);
            String str1;
            if (localFlaggedBlock.data != null)
            {
                try
                {
                    str1 = new String(localFlaggedBlock.data, "UTF-8");
                }
                catch (UnsupportedEncodingException localUnsupportedEncodingException)
                {
                    localUnsupportedEncodingException.printStackTrace();
                    str1 = null;
                }
            }
            else
            {
                str1 = null;
            }
            // A nonzero size reports a failed create; without a text the codec's message for that
            // code is used and the code passed on becomes 4.
            if (localFlaggedBlock.size != 0)
            {
                DebugLog.info("PartyPlayControlManager", "====processClientMessage create party error:" + localFlaggedBlock.size + " " + str1);
                int code = localFlaggedBlock.size;
                if (str1 == null)
                {
                    str1 = PacketCodec.errorMessage(localFlaggedBlock.size);
                    code = 4;
                }
                notifyPartyCreate(localPlayerPacket.id, code, str1);
                return;
            }
            DebugLog.info("PartyPlayControlManager", "====processClientMessage success create party id:" + localPlayerPacket.id);
            this.mPartyId = localPlayerPacket.id;
            // Notifies success once per party id, so a repeated reply for the same party stays
            // silent.
            if (!this.mPartyCreated || this.mLastCreatedPartyId != localPlayerPacket.id)
            {
                notifyPartyCreate(localPlayerPacket.id, 0, str1);
                this.mPartyCreated = true;
                this.mLastCreatedPartyId = localPlayerPacket.id;
            }
            // Without a nickname a default is built from a fixed prefix and the client id.
            if (this.mPartyNickname == null)
                this.mPartyNickname = "主控" + this.mClientId;
            PacketCodec.NamedPacket localNamedPacket3 = new PacketCodec.NamedPacket();
            localNamedPacket3.id = this.mClientId;
            localNamedPacket3.name = this.mPartyNickname;
            String partyExtra = this.mPartyExtra;
            if (partyExtra != null)
                localNamedPacket3.label = partyExtra;
            localNamedPacket3.timestamp = this.mUserId;
            // Announces this client to the party before asking for the member list.
            sendPartyMsg(6, PacketCodec.encodeNamedPacket(localNamedPacket3));
            PacketCodec.IdPair localIdPair = new PacketCodec.IdPair();
            // The current time serves as a unique serial; replies to older list requests are
            // ignored.
            this.mClientListSerial = currentNs();
            localIdPair.first = this.mClientId;
            localIdPair.second = this.mClientListSerial;
            // Cleared so pages from an earlier request cannot mix with this one.
            this.mUpdateClientIdLists.clear();
            sendPartyMsg(19, PacketCodec.encodeIdPair(localIdPair));
            DebugLog.info("PartyPlayControlManager", "====processClientMessage create party id:" + this.mPartyId + " exists:" + localFlaggedBlock.flag);
            // Commands recorded before the party existed are sent now that a party id is set.
            sendDelayedControlKeys();
            PacketCodec.ClientIdPacket localClientIdPacket3 = new PacketCodec.ClientIdPacket();
            localClientIdPacket3.clientId = this.mClientId;
            byte[] helloData = PacketCodec.encodeClientIdPacket(localClientIdPacket3);
            // The hello packet goes out only when this client has no recorded commands.
            if (this.mSavedControlKeys.size() == 0)
                sendPartyMsg(17, helloData);
        }
        else if (localPlayerPacket.version == 7)
        {
            DebugLog.info("PartyPlayControlManager", "====processClientMessage join party id:" + localPlayerPacket.id + " == " + this.mPartyId + "?");
            PacketCodec.ExtendedPacket localExtendedPacket = PacketCodec.decodeExtendedPacket(localPlayerPacket.data, 0);
            // Code 0 means the join succeeded: the party id and seek-sync flag are taken from the
            // reply and the own client is added.
            if (localExtendedPacket != null && localExtendedPacket.code == 0)
            {
                DebugLog.info("PartyPlayControlManager", "====processClientMessage success join party id:" + localPlayerPacket.id + " exists:" + localExtendedPacket.flag);
                this.mPartyId = localPlayerPacket.id;
                this.mEnableSeekSync = localExtendedPacket.active;
                clientJoin(this.mClientId, this.mPartyNickname, this.mPartyExtra, true);
            }
            else if (localExtendedPacket != null)
            {
                String str7 = localExtendedPacket.message;
                DebugLog.info("PartyPlayControlManager", "====processClientMessage join party error:" + localExtendedPacket.code + " detail[" + str7.length() + "]" + str7);
            }
            DebugLog.info("PartyPlayControlManager", "====processClientMessage join party id:" + this.mPartyId + " end");
        }
        else if (localPlayerPacket.version == 20)
        {
            PacketCodec.ClientListReply localClientListReply = PacketCodec.decodeClientListReply(localPlayerPacket.data, 0);
            if (localClientListReply == null || localClientListReply.ids == null)
            {
                DebugLog.info("PartyPlayControlManager", "====processClientMessage get client list is null ");
                return;
            }
            if (localClientListReply.id != this.mClientListSerial)
            {
                DebugLog.info("PartyPlayControlManager", "====processClientMessage get client list is invalid,ignore,  serial:" + localClientListReply.id + " currentserial:" + this.mClientListSerial);
                return;
            }
            int i8 = localClientListReply.intA;
            int i9 = localClientListReply.ids.length;
            DebugLog.info("PartyPlayControlManager", "====processClientMessage get client list index:" + i8 + " new count" + localClientListReply.ids.length + " currentCount:" + this.mUpdateClientIdLists.size() + " total:" + localClientListReply.intB);
            for (int i10 = 0; i10 < i9; i10++)
            {
                DebugLog.info("PartyPlayControlManager", "====processClientMessage mUpdateClientIdLists put index:" + this.mPartyId + "+ " + (i8 + i10) + " new count" + localClientListReply.ids[i10]);
                // Keys are party id plus position, so each position is kept once however often its
                // page arrives.
                this.mUpdateClientIdLists.put(this.mPartyId + i8 + i10, localClientListReply.ids[i10]);
            }
            DebugLog.info("PartyPlayControlManager", "====processClientMessage get client list index:" + i8 + " new count" + localClientListReply.ids.length + " recvCount:" + this.mUpdateClientIdLists.size() + " total:" + localClientListReply.intB);
            // wait until every page of the client list has arrived
            if (this.mUpdateClientIdLists.size() < localClientListReply.intB)
            {
                // Returns until at least the announced total of ids has been collected; the pages
                // stay in the map for the next reply.
                DebugLog.info("PartyPlayControlManager", "====processClientMessage get client list index:" + i8 + " count" + localClientListReply.ids.length + " recvCount:" + this.mUpdateClientIdLists.size() + " total:" + localClientListReply.intB);
                return;
            }
            // Holds the ids to remove in a separate map because clientQuit modifies mClientUsers,
            // which is being iterated.
            HashMap<Long, String> localHashMap = new HashMap<>();
            ArrayList<Long> localArrayList = new ArrayList<>();
            HashMap<Long, Long> updateClientIdLists = this.mUpdateClientIdLists;
            DebugLog.info("PartyPlayControlManager", "====processClientMessage get client list party id:" + this.mPartyId + " " + localPlayerPacket.data + " size:" + (localPlayerPacket.data != null ? localPlayerPacket.data.length : 0) + " clientCount:" + (updateClientIdLists != null ? updateClientIdLists.size() : 0));
            // Any known client other than the own one that is missing from the collected list is
            // marked for removal.
            if (this.mUpdateClientIdLists != null && this.mUpdateClientIdLists.size() > 0)
            {
                DebugLog.info("PartyPlayControlManager", "====processClientMessage alive client count:" + this.mUpdateClientIdLists.size());
                for (Long localLong7 : this.mClientUsers.keySet())
                {
                    long joinedId = localLong7;
                    if (joinedId != this.mClientId)
                    {
                        boolean alive = false;
                        for (Long indexKey : this.mUpdateClientIdLists.keySet())
                        {
                            Long aliveId = this.mUpdateClientIdLists.get(indexKey);
                            if (aliveId != null && joinedId == aliveId.longValue())
                            {
                                alive = true;
                                break;
                            }
                        }
                        if (!alive)
                            localHashMap.put(joinedId, "");
                    }
                }
            }
            else
            {
                // An empty collected list removes every known client except the own one.
                localHashMap.putAll(this.mClientUsers);
                localHashMap.remove(Long.valueOf(this.mClientId));
            }
            for (Long quitId : localHashMap.keySet())
            {
                clientQuit(quitId);
            }
            if (this.mUpdateClientIdLists != null && this.mUpdateClientIdLists.size() > 0)
            {
                DebugLog.info("PartyPlayControlManager", "====processClientMessage alive client count:" + this.mUpdateClientIdLists.size() + " mClientIdssize" + this.mClientUsers.size());
                for (Long localLong5 : this.mUpdateClientIdLists.keySet())
                {
                    long indexKey = localLong5;
                    Long localLong6 = this.mUpdateClientIdLists.get(indexKey);
                    DebugLog.info("PartyPlayControlManager", "====processClientMessage alive mUpdateClientIdLists get indexkey:" + indexKey + " client_id" + localLong6);
                    // Ids in the list that are not yet known are queued for a user-info request.
                    if (localLong6 != null && localLong6 > 0L && localLong6.longValue() != this.mClientId)
                    {
                        boolean known = false;
                        for (Long localLong9 : this.mClientUsers.keySet())
                        {
                            if (localLong9.longValue() == localLong6.longValue())
                            {
                                known = true;
                                break;
                            }
                        }
                        if (!known)
                            localArrayList.add(localLong6);
                    }
                }
            }
            if (localArrayList.size() > 0)
            {
                PacketCodec.SessionList localSessionList = new PacketCodec.SessionList();
                this.mClientInfoSerial = currentNs();
                localSessionList.clientId = this.mClientInfoSerial;
                // The ids are filled in only when more than one client is known; otherwise the
                // request carries no ids.
                if (this.mClientUsers.size() > 1)
                {
                    localSessionList.sessionIds = new long[localArrayList.size()];
                    for (int i7 = 0; i7 < localArrayList.size(); i7++)
                        localSessionList.sessionIds[i7] = localArrayList.get(i7);
                }
                else
                {
                    localSessionList.sessionIds = null;
                }
                // The serial sent here is matched against version-24 replies.
                sendPartyMsg(23, PacketCodec.encodeSessionList(localSessionList));
            }
        }
        else if (localPlayerPacket.version == 24)
        {
            String str1 = null;
            PacketCodec.ReplyUserInfo localClientInfoReply = PacketCodec.decodeReplyUserInfo(localPlayerPacket.data, 0);
            if (localClientInfoReply == null || localClientInfoReply.ids == null)
            {
                DebugLog.info("PartyPlayControlManager", "====processClientMessage get client info is null ");
                return;
            }
            // Replies to any request other than the latest user-info request are ignored.
            if (localClientInfoReply.sessionId != this.mClientInfoSerial)
            {
                DebugLog.info("PartyPlayControlManager", "====processClientMessage get client info is invalid, ignore it,  serial:" + localClientInfoReply.sessionId + " currentserial:" + this.mClientInfoSerial);
                return;
            }
            long[] clientIds = localClientInfoReply.ids;
            String[] names = localClientInfoReply.names;
            String[] extras = localClientInfoReply.tags;
            new HashMap<Long, String>();
            new ArrayList<Long>();
            DebugLog.info("PartyPlayControlManager", "====processClientMessage get user info list party id:" + this.mPartyId + " " + localPlayerPacket.data + " size:" + (localPlayerPacket.data != null ? localPlayerPacket.data.length : 0) + " clientCount:" + (clientIds != null ? clientIds.length : 0));
            if (clientIds != null && clientIds.length > 0)
            {
                DebugLog.info("PartyPlayControlManager", "====processClientMessage update client count:" + clientIds.length);
                String str2 = null;
                // Each id is joined with the name and extra at the same index; when an array is
                // shorter, the value from the previous index is kept.
                for (int i2 = 0; i2 < clientIds.length; i2++)
                {
                    if (names != null && i2 < names.length)
                        str1 = names[i2];
                    if (extras != null && i2 < extras.length)
                        str2 = extras[i2];
                    clientJoin(clientIds[i2], str1, str2, false);
                }
            }
        }
        else if (localPlayerPacket.version == 15)
        {
            PacketCodec.IntPacket localIntPacket = PacketCodec.decodeIntPacket(localPlayerPacket.data, 0);
            if (localIntPacket == null || localIntPacket.value == 0)
            {
                if (localIntPacket == null)
                {
                    DebugLog.warn("PartyPlayControlManager", "processMessage CONTROL_KEY_UPDATE invalid key data: " + localPlayerPacket.data + " size:" + (localPlayerPacket.data != null ? localPlayerPacket.data.length : 0));
                }
                else
                {
                    DebugLog.warn("PartyPlayControlManager", "processMessage CONTROL_KEY_UPDATE invalid keyId: " + localIntPacket.value);
                }
                return;
            }
            handleControlKeyUpdate(localSessionInfo);
        }
        else if (localPlayerPacket.version == 5)
        {
            DebugLog.info("PartyPlayControlManager", "====processClientMessage delete party id:" + localPlayerPacket.id + " mypartyid:" + this.mPartyId);
            PacketCodec.SizedBlock localSizedBlock = PacketCodec.decodeSizedBlock(localPlayerPacket.data, 0);
            // A zero size for this client's own party removes the own client and resets the party
            // id, created flag, sites and users.
            if (localSizedBlock != null && localSizedBlock.size == 0)
            {
                if (this.mPartyId == localPlayerPacket.id)
                {
                    clientQuit(this.mClientId);
                    this.mPartyId = 0L;
                    this.mPartyCreated = false;
                    this.mClientSites.clear();
                    this.mClientUsers.clear();
                }
            }
            else if (localSizedBlock != null)
            {
                String str2;
                if (localSizedBlock.data != null)
                {
                    try
                    {
                        str2 = new String(localSizedBlock.data, "UTF-8");
                    }
                    catch (UnsupportedEncodingException localUnsupportedEncodingException)
                    {
                        localUnsupportedEncodingException.printStackTrace();
                        str2 = null;
                    }
                }
                else
                {
                    str2 = null;
                }
                DebugLog.info("PartyPlayControlManager", "====processClientMessage delete party error:" + localSizedBlock.size + " " + str2);
            }
            DebugLog.info("PartyPlayControlManager", "====processClientMessage delete party id:" + this.mPartyId);
        }
        else if (localPlayerPacket.version == 21)
        {
            PacketCodec.ClientStatusList localClientStatusList = PacketCodec.decodeClientStatusList(localPlayerPacket.data, 0);
            if (localClientStatusList != null && localClientStatusList.count > 0 && localClientStatusList.clientIds != null)
            {
                // Bounded by both the count and the array length, so a count larger than the array
                // cannot index past it.
                int statusCount = Math.min(localClientStatusList.count, localClientStatusList.clientIds.length);
                for (int i2 = 0; i2 < statusCount; i2++)
                {
                    // The own client is never removed this way.
                    if (localClientStatusList.clientIds[i2] != this.mClientId)
                        clientQuit(localClientStatusList.clientIds[i2]);
                }
            }
        }
    }

    /**
     * Maps a playback operation to a slot, records the latest command per slot in
     * mSavedControlKeys and either sends it as a type-15 packet carrying the slot id or holds it
     * in mDelayedControlKeys. Ops 1 to 4 share slot 62, so only the newest of them is kept; op 16
     * keeps the initial slot 1; unlisted ops map to 0 and are neither sent nor recorded.
     */
    public void updateControlKeyInfo(long paramLong1, int paramInt, long paramLong2, long paramLong3, byte[] paramArrayOfByte)
    {
        DebugLog.warn("PartyPlayControlManager", "updateContorlKeyInfo partyid:" + paramLong1 + " operaType:" + paramInt + " localPlaytimeNs:" + paramLong2 + " arg:" + paramLong3);
        PacketCodec.SessionInfo localSessionInfo = new PacketCodec.SessionInfo();
        localSessionInfo.version = paramInt;
        localSessionInfo.id = paramLong2;
        localSessionInfo.timestamp = paramLong3;
        // Flag 2 marks commands recorded here; sendSyncCommand uses other flag values.
        localSessionInfo.flags = 2;
        localSessionInfo.extra = paramArrayOfByte;
        int i = 1;
        switch (paramInt)
        {
        case 1:
        case 2:
        case 3:
        case 4:
            i = 62;
            break;
        case 5:
        {
            localSessionInfo.version = 5;
            String songName = this.mSongName;
            i = 2;
            break;
        }
        case 6:
            i = 4;
            break;
        case 9:
            // For op 9 the id becomes 4 and the argument gains one bit per enabled effect 1 to 3.
            // Example: effects 1 and 3 enabled add 2 | 8 = 10 to whatever bits the caller passed.
            localSessionInfo.id = 4L;
            if (this.mEffectController != null)
            {
                for (int effect = 1; effect < 4; effect++)
                {
                    localSessionInfo.timestamp |= (long) (this.mEffectController.isEffectEnabled(effect) ? 1 << effect : 0);
                }
            }
            i = 7;
            break;
        case 13:
            i = 5;
            break;
        case 14:
            i = 3;
            break;
        case 15:
            i = 6;
            break;
        case 16:
            break;
        case 18:
            i = 9;
            break;
        case 20:
            i = 10;
            break;
        default:
            i = 0;
            break;
        }
        if (i > 0)
        {
            // Any older delayed command for the same slot is dropped so only the newest waits.
            this.mDelayedControlKeys.remove(Integer.valueOf(i));
            if (this.mIsConnectedToServer && this.mServerService != null && paramLong1 > 0L)
            {
                PacketCodec.IntPacket localIntPacket = new PacketCodec.IntPacket();
                localIntPacket.value = i;
                byte[] arrayOfByte = PacketCodec.encodeIntPacket(localIntPacket);
                // Op 1 carries a start time and must be converted to server time by adding the
                // offset; without a clock pair it is held back.
                if (paramInt == 1)
                {
                    if (this.mSyncLocalTimeNs > 0L && this.mSyncServerTimeNs > 0L)
                    {
                        localSessionInfo.id += this.mSyncServerTimeNs - this.mSyncLocalTimeNs;
                        sendRawMessage(null, 15, paramLong1, localSessionInfo, arrayOfByte);
                        DebugLog.warn("PartyPlayControlManager", "AAABBB updateContorlKeyInfo partyid:" + paramLong1 + " operaType:" + paramInt + " serverPlaytimeNs:" + localSessionInfo.id + " currentpts:" + paramLong3);
                    }
                    else
                    {
                        DebugLog.warn("PartyPlayControlManager", "updateContorlKeyInfo syntime not ready,delay send the message: operaType:" + paramInt + " mSyncLocalTimeNs:" + this.mSyncLocalTimeNs + " mSyncServerTimeNs:" + this.mSyncServerTimeNs);
                        this.mDelayedControlKeys.put(i, localSessionInfo);
                    }
                }
                else
                {
                    // Op 3 sends the stored seek position instead of the caller's time.
                    if (paramInt == 3)
                        localSessionInfo.id = this.mSeekPositionNs;
                    sendRawMessage(null, 15, paramLong1, localSessionInfo, arrayOfByte);
                }
            }
            else
            {
                DebugLog.warn("PartyPlayControlManager", "updateContorlKeyInfo disconect or not create party,delay send the message: operaType:" + paramInt + " isConnectPartyServer:" + this.mIsConnectedToServer + " partyid:" + paramLong1);
                // Without a connection, service or party id every command waits for
                // sendDelayedControlKeys.
                this.mDelayedControlKeys.put(i, localSessionInfo);
            }
            DebugLog.warn("PartyPlayControlManager", "mSaveControlKeyInfos step:" + i + " operaType:" + paramInt + " timeNs:" + localSessionInfo.id + " arg:" + localSessionInfo.timestamp + " ");
            // The stored object is the one just sent, so for op 1 its id already holds the server
            // time.
            this.mSavedControlKeys.put(i, localSessionInfo);
        }
    }

    /**
     * Replays held commands in slot order from 1 to 63, once a connection, service and party id
     * exist. Each is sent as a type-15 packet with its slot id followed by a type-12 packet, then
     * removed; op-1 commands stay held until the clock pair is known.
     */
    public void sendDelayedControlKeys()
    {
        if (this.mIsConnectedToServer && (this.mServerService != null && this.mPartyId != 0L))
        {
            if (this.mDelayedControlKeys.size() == 0)
            {
                DebugLog.verbose("PartyPlayControlManager", "sendDelayControlKeyInfo ignore size:" + this.mDelayedControlKeys.size());
                return;
            }
            DebugLog.verbose("PartyPlayControlManager", "sendDelayControlKeyInfo size:" + this.mDelayedControlKeys.size());
            for (int i = 1; i < 64; i++)
            {
                PacketCodec.SessionInfo localSessionInfo = this.mDelayedControlKeys.get(i);
                if (localSessionInfo != null)
                {
                    if (localSessionInfo.version == 1)
                    {
                        if (this.mSyncLocalTimeNs <= 0L || this.mSyncServerTimeNs <= 0L)
                            continue;
                        // Converts the held local start time to server time just before it is
                        // sent.
                        localSessionInfo.id += this.mSyncServerTimeNs - this.mSyncLocalTimeNs;
                        DebugLog.warn("PartyPlayControlManager", "AAABBB sendDelayControlKeyInfo partyid:" + this.mPartyId + " operaType:" + localSessionInfo.version + " serverPlaytimeNs:" + localSessionInfo.id + " currentpts:" + localSessionInfo.timestamp);
                    }
                    PacketCodec.IntPacket localIntPacket = new PacketCodec.IntPacket();
                    localIntPacket.value = i;
                    byte[] arrayOfByte = PacketCodec.encodeIntPacket(localIntPacket);
                    sendRawMessage(null, 15, this.mPartyId, localSessionInfo, arrayOfByte);
                    sendRawMessage(null, 12, this.mPartyId, localSessionInfo, null);
                    // Removing by index during the slot loop is fine since the loop walks numbers,
                    // not the map.
                    this.mDelayedControlKeys.remove(Integer.valueOf(i));
                }
            }
            return;
        }
        DebugLog.verbose("PartyPlayControlManager", "sendDelayControlKeyInfo ignore, isConnectPartyServer:" + this.mIsConnectedToServer + " mPartyId:" + this.mPartyId);
    }

    /**
     * Reports a create result through onMessage; code 0 means success and other codes carry an
     * error text.
     */
    private void notifyPartyCreate(long paramLong, int paramInt, String paramString)
    {
        try
        {
            PartyListener localPartyListener = this.mClientCallback;
            if (localPartyListener != null)
                localPartyListener.onMessage(paramLong, paramInt, paramString);
        }
        catch (RemoteException localRemoteException)
        {
            localRemoteException.printStackTrace();
        }
    }

    /**
     * Adds a client with its name and extra, assigns its site and version, queues remote ids for
     * rotation and notifies onNotice with "name#:#extra". Non-positive ids are ignored.
     */
    public void clientJoin(long paramLong, String paramString1, String paramString2, boolean paramBoolean)
    {
        Log.i("PartyPlayControlManager", "clientJoin " + paramLong);
        if (paramLong <= 0L)
            return;
        if (!paramBoolean)
        {
            long selfClientId = this.mClientId;
        }
        Integer localInteger = this.mClientSites.get(paramLong);
        int j = this.mDefaultClientSite;
        int k;
        if (paramLong == this.mClientId)
        {
            // The own client keeps a stored site or gets mDefaultSiteId and is recorded as version
            // 1.
            k = localInteger == null ? this.mDefaultSiteId : localInteger.intValue();
            this.mClientVersions.put(paramLong, 1);
        }
        else
        {
            // A remote client keeps a stored site only within 0 to 3, otherwise takes
            // mDefaultClientSite. Example: stored site 4 falls back to the default, 2 unless
            // changed. The client is then sent command 8 with that site and flag 21.
            k = localInteger != null && localInteger.intValue() >= 0 && localInteger.intValue() <= 3 ? localInteger.intValue() : j;
            this.mClientVersions.put(paramLong, 0);
            sendPlayCommand(paramLong, 8, 1L, k, 21);
        }
        // Site and version are written before the duplicate check, so a repeated join resends the
        // site command but does not notify again.
        this.mClientSites.put(paramLong, k);
        if (this.mClientUsers.get(paramLong) != null)
        {
            DebugLog.warn("PartyPlayControlManager", "clientJoin alread add join" + paramLong);
            return;
        }
        this.mClientLock.lock();
        this.mClientUsers.put(paramLong, paramString1);
        this.mClientInfos.put(paramLong, paramString2);
        this.mClientLock.unlock();
        this.mQueueLock.lock();
        // The own client is never put into the rotation queue.
        if (paramLong != this.mClientId)
            this.mClientQueue.add(paramLong);
        this.mQueueLock.unlock();
        Log.i("PartyPlayControlManager", "clientJoin " + paramLong + " client count" + this.mClientUsers.size());
        PartyListener localPartyListener = this.mClientCallback;
        if (localPartyListener != null)
        {
            try
            {
                localPartyListener.onNotice(paramLong, 0, paramString1 + "#:#" + paramString2);
            }
            catch (RemoteException localRemoteException)
            {
                localRemoteException.printStackTrace();
            }
        }
    }

    /**
     * Removes a known client from every map and the queue, tells onStatus, and re-checks a pending
     * seek because the removed client may have been the last one owing an acknowledgement. Unknown
     * or non-positive ids are ignored.
     */
    public void clientQuit(long paramLong)
    {
        Log.i("PartyPlayControlManager", "clientQuit " + paramLong);
        if (paramLong <= 0L)
            return;
        if (this.mClientUsers.get(paramLong) == null)
        {
            DebugLog.warn("PartyPlayControlManager", "clientQuit alread quit join " + paramLong);
            return;
        }
        this.mClientLock.lock();
        this.mClientUsers.remove(Long.valueOf(paramLong));
        boolean seekPending;
        // Remembers whether a seek was pending before removal, since the set may be empty
        // afterwards.
        if (this.mSeekPendingClients.size() > 0)
        {
            seekPending = true;
            this.mSeekPendingClients.remove(Long.valueOf(paramLong));
        }
        else
        {
            seekPending = false;
        }
        this.mClientVersions.remove(Long.valueOf(paramLong));
        this.mClientSites.remove(Long.valueOf(paramLong));
        this.mClientLock.unlock();
        this.mQueueLock.lock();
        this.mClientQueue.remove(Long.valueOf(paramLong));
        this.mQueueLock.unlock();
        Log.i("PartyPlayControlManager", "clientQuit " + paramLong + " client count" + this.mClientUsers.size());
        PartyListener localPartyListener = this.mClientCallback;
        if (localPartyListener != null)
        {
            try
            {
                localPartyListener.onStatus(paramLong, 0, null);
            }
            catch (RemoteException localRemoteException)
            {
                localRemoteException.printStackTrace();
            }
        }
        if (seekPending)
            notifySeekComplete();
    }

    /**
     * Clears mPlayer first so the loop and callbacks see no player, stops the old player, then
     * clears the running flag and signals so the loop wakes and ends after its current pass.
     */
    public void release()
    {
        PartyPlayManager localPartyPlayManager = this.mPlayer;
        this.mPlayer = null;
        if (localPartyPlayManager != null)
            localPartyPlayManager.stop(true);
        this.mStateLock.lock();
        this.mDelayThreadRunning = false;
        this.mStateCondition.signalAll();
        this.mStateLock.unlock();
    }

    /**
     * Builds and initializes a new player with a fresh EffectController and the callbacks below,
     * installs it and only then stops any previous player, so mPlayer is never null during the
     * swap.
     */
    public void initPlayer()
    {
        DebugLog.info("PartyPlayControlManager", "initPlayer====mPartyPlayManager:" + this.mPlayer);
        PartyPlayManager localPartyPlayManager = new PartyPlayManager();
        localPartyPlayManager.init();
        this.mEffectController = new EffectController();
        localPartyPlayManager.setAudioEffectManager(this.mEffectController);
        localPartyPlayManager.setEventListener(new PartyPlayManager.PartyStateListener()
        {
            @Override
            public void onPrepared()
            {
                // onPrepared marks the player prepared under the lock and signals, which wakes a
                // pending wait, then tries the start itself.
                PartyPlayControl.this.mPrepareTimeNs = 0L;
                if (PartyPlayControl.this.mPlaybackListener != null)
                    PartyPlayControl.this.mPlaybackListener.onPrepared();
                PartyPlayControl.this.mStateLock.lock();
                PartyPlayControl.this.mIsPrepared = true;
                PartyPlayControl.this.mStateCondition.signalAll();
                PartyPlayControl.this.mStateLock.unlock();
                PartyPlayControl.this.startPlayIfReady();
            }

            @Override
            public void onError(int paramInt1, int paramInt2, String paramString)
            {
                // An error clears the prepared flag so any pending wait ends without starting,
                // then reports the error to both listeners; the client listener gets code 1.
                PartyPlayControl.this.mStateLock.lock();
                PartyPlayControl.this.mIsPrepared = false;
                PartyPlayControl.this.mStateCondition.signalAll();
                PartyPlayControl.this.mStateLock.unlock();
                if (PartyPlayControl.this.mPlaybackListener != null)
                    PartyPlayControl.this.mPlaybackListener.onError(paramInt1, paramInt2, paramString);
                if (PartyPlayControl.this.mClientCallback != null)
                {
                    try
                    {
                        PartyPlayControl.this.mClientCallback.onEvent(PartyPlayControl.this.mClientId, 1, "what:" + paramInt1 + ",extra:" + paramInt2 + ",reason:" + paramString);
                    }
                    catch (RemoteException localRemoteException)
                    {
                        localRemoteException.printStackTrace();
                    }
                }
            }

            @Override
            public void onStateChanged(int paramInt1, int paramInt2)
            {
                // State pair (2, 8) clears the prepared flag in the same way as an error.
                if (paramInt1 == 2 && paramInt2 == 8)
                {
                    PartyPlayControl.this.mStateLock.lock();
                    PartyPlayControl.this.mIsPrepared = false;
                    PartyPlayControl.this.mStateCondition.signalAll();
                    PartyPlayControl.this.mStateLock.unlock();
                }
                if (paramInt1 == 2 && paramInt2 == 6 && PartyPlayControl.this.mPlayer != null)
                {
                    Log.i("PartyPlayControlManager", "OnInfo what" + paramInt1 + " extra " + paramInt2 + " Position:" + PartyPlayControl.this.mPlayer.getPosition());
                }
                if (PartyPlayControl.this.mPlaybackListener != null)
                    PartyPlayControl.this.mPlaybackListener.onStateChanged(paramInt1, paramInt2);
            }

            @Override
            public void onPlayEnd()
            {
                // Marks the local seek finished: the own id leaves the pending set, the time is
                // stored for the loop's one-second timeout, and the start is retried.
                PartyPlayControl.this.mClientLock.lock();
                PartyPlayControl.this.mSeekPendingClients.remove(Long.valueOf(PartyPlayControl.this.mClientId));
                if (PartyPlayControl.this.mSeekPendingClients.size() == 0)
                    PartyPlayControl.this.mClientSeekComplete = true;
                PartyPlayControl.this.mClientLock.unlock();
                PartyPlayControl.this.mStateLock.lock();
                PartyPlayControl.this.mLocalSeekComplete = true;
                PartyPlayControl.this.mSeekCompleteTimeNs = PartyPlayControl.this.currentNs();
                boolean bool2 = PartyPlayControl.this.mClientSeekComplete;
                PartyPlayControl.this.mStateLock.unlock();
                if (PartyPlayControl.this.mPlayer != null)
                {
                    DebugLog.info("PartyPlayControlManager", "====onSeekComplete clientSeekComplete:" + bool2 + " pts:" + PartyPlayControl.this.mPlayer.getPosition());
                }
                PartyPlayControl.this.notifySeekComplete();
            }

            @Override
            public void onPlayComplete()
            {
                // Completion clears the prepared flag so no start fires afterwards, then reports
                // onPlayEnd to the playback listener.
                PartyPlayControl.this.mStateLock.lock();
                PartyPlayControl.this.mIsPrepared = false;
                PartyPlayControl.this.mStateCondition.signalAll();
                PartyPlayControl.this.mStateLock.unlock();
                if (PartyPlayControl.this.mPlaybackListener != null)
                    PartyPlayControl.this.mPlaybackListener.onPlayEnd();
            }
        });
        PartyPlayManager oldPlayer = this.mPlayer;
        this.mPlayer = localPartyPlayManager;
        if (oldPlayer != null)
            oldPlayer.stop(true);
    }

    public void setVolume(float paramFloat)
    {
        // Broadcasts op 13 with the volume in thousandths and 1000 as scale. Example: 0.75 sends
        // 750 and 1000. The local player is set after the broadcast.
        sendControlKey(13, (long) (1000.0F * paramFloat), 1000L);
        PartyPlayManager localPartyPlayManager = this.mPlayer;
        if (localPartyPlayManager != null)
        {
            DebugLog.info("PartyPlayControlManager", "====setVolume volume:" + paramFloat);
            localPartyPlayManager.setVolume(paramFloat);
        }
    }

    /**
     * Starts a coordinated seek: records a new seek id and position, marks every known client, the
     * own one included, as pending, pauses, broadcasts op 2 with flag 3, then seeks locally. The
     * start resumes through notifySeekComplete when acknowledgements arrive or time out.
     */
    public void seekToMs(long paramLong)
    {
        PartyPlayManager localPartyPlayManager = this.mPlayer;
        if (localPartyPlayManager == null)
            return;
        long l = currentNs();
        // Milliseconds become nanoseconds. Example: 90000 ms gives 90000000000 ns.
        long seekNs = paramLong * 1000000L;
        this.mStateLock.lock();
        this.mLocalSeekComplete = false;
        this.mClientSeekComplete = false;
        this.mNewSeekSystime = l;
        this.mSeekNs = seekNs;
        this.mStateLock.unlock();
        this.mClientLock.lock();
        this.mSeekPendingClients.clear();
        this.mSeekPendingClients.putAll(this.mClientUsers);
        this.mClientLock.unlock();
        // Read before pause() so it reflects the state prior to the seek.
        this.mCurrentIsPlay = localPartyPlayManager.getState() == 5;
        localPartyPlayManager.pause();
        this.mSeekPositionNs = this.mSeekNs;
        sendPlayCommand(0L, 2, l, seekNs, 3);
        Log.d("PartyPlayControlManager", "onStopTrackingTouch seekMs:" + paramLong);
        localPartyPlayManager.seekTo(paramLong);
    }

    /**
     * Accepts a clock sample (server time, local time, round trip) from another transport. It
     * replaces the pair when the round trip is positive and beats the best, when no best exists,
     * or when the new local time is more than 1200 s past the last sample so an old pair cannot
     * stay forever.
     */
    public void updateSyncTime(long paramLong1, long paramLong2, long paramLong3)
    {
        boolean bool = false;
        this.mSyncLock.lock();
        // Only the first complete pair triggers the replay of held commands.
        if ((this.mSyncLocalTimeNs == 0L || this.mSyncServerTimeNs == 0L) && paramLong1 > 0L && paramLong2 > 0L)
            bool = true;
        if (paramLong3 > 0L)
        {
            long minSyncTimeNs = this.mMinSyncTimeNs;
            if (paramLong3 < minSyncTimeNs || minSyncTimeNs == 0L || paramLong2 - this.mSyncLocalTimeNs > 1200000000000L)
            {
                this.mMinSyncTimeNs = paramLong3;
                this.mSyncLocalTimeNs = paramLong2;
                this.mSyncServerTimeNs = paramLong1;
                Log.i("PartyPlayControlManager", "UDP update SYNC time syncLocalTimeNs: " + paramLong2 + " syncServerTimeNs:" + paramLong1 + " minSyncTimeNs:" + paramLong3 + " getSystemTime:" + currentNs());
            }
        }
        this.mSyncLock.unlock();
        if (bool)
            sendDelayedControlKeys();
    }

    /**
     * Sends a sync request unless throttled: never within 1 s of the last, within 3 s until a
     * sample is accepted, within 10 s while the last request went unanswered, and within 30 s once
     * the best round trip is under 10 ms. Example: best 5 ms and 20 s elapsed means no request.
     */
    public void sendSyncRequest()
    {
        long l = currentNs() - this.mLastCheckTimeNs;
        if ((l < 1000000000L) || ((this.mMinSyncTimeNs == 0L) && (l < 3000000000L)) || ((!this.mNeedSyncReply) && (l < 10000000000L)) || ((this.mMinSyncTimeNs != 0L) && (this.mMinSyncTimeNs < 10000000L) && (l < 30000000000L)))
            return;
        // Timer and reply flag are updated before the service check, so a call without a service
        // still restarts the throttle.
        this.mLastCheckTimeNs = currentNs();
        this.mNeedSyncReply = false;
        PacketCodec.TimestampPair localTimestampPair = new PacketCodec.TimestampPair();
        localTimestampPair.first = currentNs();
        localTimestampPair.second = this.mMinSyncTimeNs;
        if (this.mServerService == null)
            return;
        sendRawMessage(null, 0, this.mPartyId, null, PacketCodec.encodeTimestampPair(localTimestampPair));
    }

    /**
     * Sends a party-level request: type 2 creates a party, 4 leaves it and 8 sends the client id;
     * other types go out with no data. The party id used is mPartyId, which type 2 updates before
     * sending.
     */
    public void sendPartyStateChange(int paramInt, long paramLong1, long paramLong2, String paramString1, String paramString2)
    {
        byte[] arrayOfByte = null;
        if (paramInt == 2)
        {
            // The client id is derived from the user id by PacketCodec.getClientIdHigh32Bit.
            long l4 = PacketCodec.getClientIdHigh32Bit(paramLong2);
            DebugLog.info("PartyPlayControlManager", "CREATE_PARTY msgtyp:" + paramInt + " partyId:" + paramLong1 + " userId:" + paramLong2 + " clientId:" + l4);
            // While disconnected the create request is stored for setConnected to replay, and the
            // listener gets onMessage with code 3.
            if (!this.mIsConnectedToServer)
            {
                this.mPendingUserId = paramLong2;
                this.mPendingClientId = l4;
                this.mPendingPartyId = paramLong1;
                this.mPendingNickname = paramString1;
                this.mPendingExtra = paramString2;
                PartyListener localPartyListener = this.mClientCallback;
                if (localPartyListener != null)
                {
                    try
                    {
                        localPartyListener.onMessage(paramLong2, 3, null);
                    }
                    catch (RemoteException localRemoteException)
                    {
                        localRemoteException.printStackTrace();
                    }
                }
                return;
            }
            PacketCodec.ByteBlockPacket localByteBlockPacket = new PacketCodec.ByteBlockPacket();
            localByteBlockPacket.id = l4;
            localByteBlockPacket.data = ("Party_" + paramLong1).getBytes();
            localByteBlockPacket.timestamp = paramLong2;
            arrayOfByte = PacketCodec.encodeByteBlockPacket(localByteBlockPacket);
            this.mPartyId = paramLong1;
            this.mPartyNickname = paramString1;
            this.mPartyExtra = paramString2;
            this.mUserId = paramLong2;
            // The identity is adopted before the reply arrives, so the create reply can announce
            // this client under these values.
            this.mClientId = l4;
        }
        else if (paramInt == 4)
        {
            // Leaving clears the pending identity too, so a later reconnect does not create the
            // party again.
            this.mPendingUserId = 0L;
            this.mPendingPartyId = 0L;
            this.mUserId = 0L;
            this.mPartyCreated = false;
            PacketCodec.ClientIdHolder localClientIdHolder = new PacketCodec.ClientIdHolder();
            localClientIdHolder.clientId = this.mClientId;
            arrayOfByte = PacketCodec.encodeClientId(localClientIdHolder);
        }
        else if (paramInt == 8)
        {
            PacketCodec.IdPacket localIdPacket = new PacketCodec.IdPacket();
            localIdPacket.clientId = this.mClientId;
            arrayOfByte = PacketCodec.encodeIdPacket(localIdPacket);
        }
        sendRawMessage(null, paramInt, this.mPartyId, null, arrayOfByte);
    }

    public void sendPartyMsg(int paramInt, byte[] paramArrayOfByte)
    {
        // Sends to the current party with no session payload.
        sendRawMessage(null, paramInt, this.mPartyId, null, paramArrayOfByte);
    }

    public void sendControlKey(int paramInt, long paramLong1, long paramLong2)
    {
        // Broadcasts to the whole party with flag 0.
        sendPlayCommand(0L, paramInt, paramLong1, paramLong2, 0);
    }

    public void sendPlayCommand(long paramLong1, int paramInt1, long paramLong2, long paramLong3, int paramInt2)
    {
        sendSyncCommand(paramLong1, paramInt1, paramLong2, paramLong3, paramInt2, null);
    }

    /**
     * Builds a command with the operation, time, argument and flag. A positive client id sends a
     * type-10 packet to that client only; otherwise it is broadcast as type 12 and also recorded
     * through updateControlKeyInfo, which may send its own type-15 packet or hold the command.
     */
    public void sendSyncCommand(long paramLong1, int paramInt1, long paramLong2, long paramLong3, int paramInt2, byte[] paramArrayOfByte)
    {
        DebugLog.info("PartyPlayControlManager", "syncPlayer====start time clientId:" + paramLong1 + " type:" + paramInt1 + " timeNs:" + paramLong2 + " arg:" + paramLong3);
        PacketCodec.SessionInfo localSessionInfo = new PacketCodec.SessionInfo();
        localSessionInfo.version = paramInt1;
        localSessionInfo.id = paramLong2;
        localSessionInfo.timestamp = paramLong3;
        localSessionInfo.flags = paramInt2;
        localSessionInfo.extra = paramArrayOfByte;
        int i;
        byte[] arrayOfByte;
        if (paramLong1 > 0L)
        {
            i = 10;
            PacketCodec.ClientIdPacket localClientIdPacket = new PacketCodec.ClientIdPacket();
            localClientIdPacket.clientId = paramLong1;
            arrayOfByte = PacketCodec.encodeClientIdPacket(localClientIdPacket);
        }
        else
        {
            // A broadcast op 2 also carries the time in a LongShortPacket.
            if (paramInt1 == 2)
            {
                PacketCodec.LongShortPacket localSeekPacket = new PacketCodec.LongShortPacket();
                localSeekPacket.clientId = paramLong2;
                localSeekPacket.shortValue = 0;
                arrayOfByte = PacketCodec.encodeLongShortPacket(localSeekPacket);
            }
            else
            {
                arrayOfByte = null;
            }
            updateControlKeyInfo(this.mPartyId, paramInt1, paramLong2, paramLong3, paramArrayOfByte);
            i = 12;
        }
        // While connected op 1 needs the clock pair: the local start becomes server time by
        // subtracting the local sample and adding the server sample. Example: local 5000, sync
        // local 1000, sync server 901000 gives 905000. Without a pair the packet is not sent; a
        // broadcast was already held by updateControlKeyInfo.
        if (this.mIsConnectedToServer && paramInt1 == 1)
        {
            this.mSyncLock.lock();
            long l1 = this.mSyncLocalTimeNs;
            long l2;
            if (l1 <= 0L || (l2 = this.mSyncServerTimeNs) <= 0L)
            {
                this.mSyncLock.unlock();
                DebugLog.warn("PartyPlayControlManager", "AAABBB syncPlayer==ignore mSyncLocalTimeNs:" + this.mSyncLocalTimeNs + " mSyncServerTimeNs:" + this.mSyncServerTimeNs + "==start time clientId:" + paramLong1 + " type:" + paramInt1 + " serverPlaytimeNs:" + localSessionInfo.id + " arg:" + paramLong3);
                return;
            }
            // convert the local play time to server time
            localSessionInfo.id = paramLong2 - l1 + l2;
            this.mServerPlayTimeNs = localSessionInfo.id;
            this.mSyncLock.unlock();
            DebugLog.info("PartyPlayControlManager", "AAABBB syncPlayer====start time clientId:" + paramLong1 + " type:" + paramInt1 + " serverPlaytimeNs:" + localSessionInfo.id + " arg:" + paramLong3);
        }
        sendRawMessage(null, i, this.mPartyId, localSessionInfo, arrayOfByte);
    }

    /**
     * Wraps the data in a PlayerPacket and sends it only while connected with a service; otherwise
     * the message is logged and lost. A RemoteException is printed and not rethrown.
     */
    public void sendRawMessage(String paramString, int paramInt, long paramLong, PacketCodec.SessionInfo paramSessionInfo, byte[] paramArrayOfByte)
    {
        try
        {
            // Type 0 is not logged because sync requests are sent repeatedly.
            if (paramInt != 0)
            {
                DebugLog.info("PartyPlayControlManager", "sendPlartyMsg msgtype:" + paramInt + " partyId:" + paramLong + " playType:" + (paramSessionInfo != null ? Integer.valueOf(paramSessionInfo.version) : null) + " data:" + paramArrayOfByte);
            }
            PacketCodec.PlayerPacket localPlayerPacket = new PacketCodec.PlayerPacket();
            localPlayerPacket.version = paramInt;
            localPlayerPacket.id = paramLong;
            localPlayerPacket.data = paramArrayOfByte;
            localPlayerPacket.payload = paramSessionInfo;
            if (this.mIsConnectedToServer && this.mServerService != null)
            {
                this.mServerService.sendData(PacketCodec.encodePlayerPacket(localPlayerPacket));
            }
            else
            {
                DebugLog.info("PartyPlayControlManager", "sendPlartyMsg disconnect isConnectPartyServer:" + this.mIsConnectedToServer + " mServerService:" + this.mServerService);
            }
        }
        catch (RemoteException localRemoteException)
        {
            localRemoteException.printStackTrace();
        }
    }

    /**
     * Hands a start time to the loop and wakes it; the loop consumes and zeroes the value.
     */
    public void setLocalPlayTime(long paramLong)
    {
        DebugLog.info("PartyPlayControlManager", "localPlayer====entry localPlaytimeNs " + paramLong);
        this.mStateLock.lock();
        try
        {
            this.mLocalPlayTimeNs = paramLong;
            this.mStateCondition.signalAll();
        }
        catch (Exception localException)
        {
            DebugLog.info("PartyPlayControlManager", "localPlayer====start Exception " + localException);
        }
        finally
        {
            DebugLog.info("PartyPlayControlManager", "localPlayer====end localPlaySystemTimeNs " + this.mLocalPlayTimeNs);
            this.mStateLock.unlock();
        }
    }

    /**
     * Waits on the state condition until the given local instant and then starts the player,
     * unless preparation is lost, waiting is cancelled or a newer start time was scheduled
     * meanwhile. The time and position at the start become the anchor for the drift check.
     */
    public void waitAndPlayLocal(long localPlaytimeNs)
    {
        PartyPlayManager localPartyPlayManager = mPlayer;
        if (localPartyPlayManager == null)
            return;
        long l2 = currentNs();
        long l1 = localPlaytimeNs - l2;
        DebugLog.info("PartyPlayControlManager", "localPlayer2====start wait " + l1 + "ns,nanoTime：" + l2 + " mMinSyncTimeNs:" + mMinSyncTimeNs);
        mStateLock.lock();
        mIsWaitPlayer = true;
        // wait until the agreed start time unless preparation or waiting is cancelled
        while (l1 > 0L && mIsPrepared && mIsWaitPlayer)
        {
            try
            {
                // Other signals end the wait early as well, so the loop re-checks the flags and
                // remaining time after each wake.
                mStateCondition.awaitNanos(l1);
            }
            catch (Exception localException1)
            {
                DebugLog.info("PartyPlayControlManager", "localPlayer====start Exception " + localException1);
                break;
            }
            // Recomputed from the clock so spurious or unrelated wakeups do not shorten the wait.
            l1 = localPlaytimeNs - currentNs();
        }
        // A non-zero mLocalPlayTimeNs means a newer start was scheduled while waiting; that one is
        // left for the loop.
        if (mIsPrepared && mIsWaitPlayer && mLocalPlayTimeNs <= 0L)
        {
            // Released before calling into the player so callbacks that take the lock cannot block
            // on it.
            mStateLock.unlock();
            mLocalPlaySystemTimeNs = currentNs();
            mCurrentLocalPlayPtsMs = localPartyPlayManager.getPosition();
            localPartyPlayManager.pauseAndSync();
            DebugLog.info("PartyPlayControlManager", "====localPlayer2 wait " + (localPlaytimeNs - mLocalPlaySystemTimeNs) + "ns end mCurrentlocalPlayPtsMs:" + mCurrentLocalPlayPtsMs);
            // Records op 1 with the actual local start through updateControlKeyInfo, which sends
            // it as a type-15 update with server time or holds it.
            updateControlKeyInfo(mPartyId, 1, mLocalPlaySystemTimeNs, mCurrentLocalPlayPtsMs, null);
            mLastAdjustTimeNs = currentNs();
            if (mPlayStatus != 3)
            {
                mPlayStatus = 3;
                PartyListener localPartyListener = mClientCallback;
                if (localPartyListener != null)
                {
                    try
                    {
                        localPartyListener.onTimeUpdate(2, mPlayStatus, 0L);
                    }
                    catch (RemoteException localRemoteException)
                    {
                        localRemoteException.printStackTrace();
                    }
                }
            }
            return;
        }
        DebugLog.info("PartyPlayControlManager", "====localPlayer2 ignore localPlaytimeNs " + mLocalPlayTimeNs + " mIsPrepared:" + mIsPrepared + " mIsWaitPlayer:" + mIsWaitPlayer);
        mStateLock.unlock();
    }

    public void setPartyNameAndSync(String paramString, int paramInt)
    {
        setPartyName(paramString, paramInt, true);
    }

    /**
     * A null name is ignored; when asked to sync, the name is broadcast as op 6 with paramInt as
     * argument, recorded in slot 4.
     */
    public void setPartyName(String paramString, int paramInt, boolean paramBoolean)
    {
        if (paramString == null)
            return;
        this.mPartyName = paramString;
        if (!paramBoolean)
            return;
        sendSyncCommand(0L, 6, 0L, paramInt, 0, paramString.getBytes());
    }

    /**
     * Loads the named song on the player, resetting the seek position and clearing the path; does
     * nothing without a player.
     */
    public void setSongAndLoad(String paramString, long paramLong1, long paramLong2)
    {
        PartyPlayManager localPartyPlayManager = this.mPlayer;
        if (localPartyPlayManager != null)
        {
            this.mSeekNs = 0L;
            this.mSongName = paramString;
            this.mPlayPath = null;
            localPartyPlayManager.setDataSource(this.mSongName, 0L, this.mPlayPath);
        }
    }

    /**
     * Cancels any pending start and marks the player unprepared until onPrepared, stores the start
     * position, path and repeat flag, broadcasts op 5 with the repeat flag in the time field and
     * the start in the argument, and reports status 1.
     */
    public void startPlayback(long paramLong, String paramString, boolean paramBoolean)
    {
        this.mStateLock.lock();
        this.mIsPrepared = false;
        this.mIsWaitPlayer = false;
        this.mStateCondition.signalAll();
        this.mStateLock.unlock();
        this.mPlayStartMs = paramLong;
        this.mPlayPath = paramString;
        this.mPlayRepeat = paramBoolean;
        sendSyncCommand(0L, 5, paramBoolean ? 1L : 0L, paramLong, 0, paramString != null ? paramString.getBytes() : null);
        if (this.mPlayStatus != 1)
        {
            this.mPlayStatus = 1;
            PartyListener localPartyListener = this.mClientCallback;
            if (localPartyListener != null)
            {
                try
                {
                    localPartyListener.onTimeUpdate(2, this.mPlayStatus, 0L);
                }
                catch (RemoteException localRemoteException)
                {
                    localRemoteException.printStackTrace();
                }
            }
        }
    }

    /**
     * Re-broadcasts op 5 from the stored start, path and repeat flag; needs a player and a path
     * from startPlayback.
     */
    public void resumePlayback()
    {
        if ((this.mPlayer == null) || (this.mPlayPath == null))
            return;
        this.mCurrentOperation = 5;
        if (this.mPlayRepeat)
        {
            sendSyncCommand(0L, 5, 1L, this.mPlayStartMs, 0, this.mPlayPath.getBytes());
        }
        else
        {
            byte[] arrayOfByte = this.mPlayPath.getBytes();
            sendSyncCommand(0L, 5, 0L, this.mPlayStartMs, 0, arrayOfByte);
        }
    }

    /**
     * Enabling also tries to start at once, which either schedules a start or leaves it pending.
     */
    public void setRealStart(boolean paramBoolean)
    {
        this.mRealStart = paramBoolean;
        if (paramBoolean)
            startPlayIfReady();
    }

    /**
     * Schedules the shared start one second ahead when the player is prepared, a clock sample
     * exists and the player state is 4, 5 or 6; otherwise marks the start pending so the loop
     * retries. Without a player nothing changes.
     */
    public void startPlayIfReady()
    {
        if (!this.mRealStart)
            return;
        long l = currentNs() + 1000000000L;
        PartyPlayManager localPartyPlayManager = this.mPlayer;
        if (localPartyPlayManager != null)
        {
            int i = localPartyPlayManager.getState();
            if (this.mIsPrepared && this.mMinSyncTimeNs != 0L && (i == 4 || i == 5 || i == 6))
            {
                this.mPendingStart = false;
                this.mCurrentOperation = 1;
                sendControlKey(1, l, localPartyPlayManager.getPosition());
                setLocalPlayTime(l);
            }
            else
            {
                this.mPendingStart = true;
            }
        }
    }

    /**
     * Cancels any pending start; only when the player is in state 5 does it broadcast op 3, pause,
     * record the position and broadcast op 2 with flag 4 so others align, seek to the same
     * position and report status 4.
     */
    public void pause()
    {
        this.mStateLock.lock();
        this.mIsWaitPlayer = false;
        this.mStateCondition.signalAll();
        this.mStateLock.unlock();
        PartyPlayManager localPartyPlayManager = this.mPlayer;
        if ((localPartyPlayManager != null) && (localPartyPlayManager.getState() == 5))
        {
            this.mCurrentOperation = 3;
            sendControlKey(this.mCurrentOperation, 0L, 0L);
            localPartyPlayManager.pause();
            this.mCurrentIsPlay = false;
            long i = localPartyPlayManager.getPosition();
            // The position in ms becomes nanoseconds. Example: 12345 ms gives 12345000000 ns.
            this.mSeekPositionNs = (1000000L * i);
            sendPlayCommand(0L, 2, currentNs(), this.mSeekPositionNs, 4);
            Log.d("PartyPlayControlManager", "pause seekMs:" + i);
            localPartyPlayManager.seekTo(i);
            if (this.mPlayStatus != 4)
            {
                this.mPlayStatus = 4;
                PartyListener localPartyListener = this.mClientCallback;
                if (localPartyListener != null)
                {
                    try
                    {
                        localPartyListener.onTimeUpdate(2, this.mPlayStatus, 0L);
                    }
                    catch (RemoteException localRemoteException)
                    {
                        localRemoteException.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Cancels any pending start, broadcasts op 4, calls resume() on the player and reports status
     * 5.
     */
    public void stop()
    {
        this.mStateLock.lock();
        this.mIsWaitPlayer = false;
        this.mStateCondition.signalAll();
        this.mStateLock.unlock();
        this.mCurrentOperation = 4;
        sendControlKey(this.mCurrentOperation, 0L, 0L);
        PartyPlayManager localPartyPlayManager = this.mPlayer;
        if (localPartyPlayManager != null)
            localPartyPlayManager.resume();
        if (this.mPlayStatus != 5)
        {
            this.mPlayStatus = 5;
            PartyListener localPartyListener = this.mClientCallback;
            if (localPartyListener != null)
            {
                try
                {
                    localPartyListener.onTimeUpdate(2, this.mPlayStatus, 0L);
                }
                catch (RemoteException localRemoteException)
                {
                    localRemoteException.printStackTrace();
                }
            }
        }
    }

    /**
     * Broadcasts op 9 with the effect index as time, its bit as argument when enabled and the
     * controller's mode as flag. Example: enabling effect 2 sends 4. updateControlKeyInfo then
     * records id 4 and adds the bits of effects already enabled.
     */
    public void setEffectEnabled(int paramInt, boolean paramBoolean)
    {
        if (this.mEffectController != null)
        {
            long l = 0L;
            if (paramBoolean)
                l = 1 << paramInt;
            sendPlayCommand(0L, 9, paramInt, l, this.mEffectController.getMode());
        }
    }

    public void setSoundMode(int paramInt)
    {
        // Sends the mode as argument of op 14, and only when an effect controller exists.
        if (this.mEffectController != null)
            sendPlayCommand(0L, 14, 0L, paramInt, 0);
    }

    /**
     * Client id 0 changes defaults: type 1 sets the default site, broadcasts op 20 and moves
     * clients with a version above 0; type 0 with channel 0 to 3 sets the version-0 default and
     * sends command 8 to clients with version 0 or none recorded. The own id configures local
     * surround; another id with notifyClient gets command 19 or 8.
     */
    public void setSurroundChannel(int channel, long clientId, int type, boolean localEnabled, boolean notifyClient)
    {
        if (clientId == 0L)
        {
            if (type == 1)
            {
                this.mDefaultSiteId = channel;
                sendControlKey(20, 1L, this.mDefaultSiteId);
                for (Long key : this.mClientSites.keySet())
                {
                    long id = key;
                    Integer version = this.mClientVersions.get(id);
                    if (version != null && version.intValue() > 0)
                        this.mClientSites.put(id, channel);
                }
            }
            else if (type == 0 && channel >= 0 && channel <= 3)
            {
                this.mDefaultClientSite = channel;
                for (Long key : this.mClientSites.keySet())
                {
                    long id = key;
                    Integer version = this.mClientVersions.get(id);
                    // Clients with a version other than zero are skipped; missing versions count
                    // as zero here.
                    if (version != null && version.intValue() != 0)
                        continue;
                    this.mClientSites.put(id, channel);
                    sendPlayCommand(id, 8, 1L, channel, 0);
                }
            }
        }
        else if (clientId == this.mClientId)
        {
            DebugLog.verbose("PartyPlayControlManager", "setViPERAtomsSurroundChannel localhost clientid" + this.mClientId + "/" + clientId);
            this.mClientSites.put(clientId, channel);
            EffectController effectController = this.mEffectController;
            if (effectController != null)
                effectController.configureSurround(channel, localEnabled);
        }
        else if (clientId > 0L && notifyClient)
        {
            DebugLog.verbose("PartyPlayControlManager", "setViPERAtomsSurroundChannel client mainclientid" + this.mClientId + " clientid " + clientId + " type:" + type);
            if (type == 1)
            {
                this.mClientSites.put(clientId, channel);
                sendPlayCommand(clientId, 19, 1L, channel, 0);
            }
            else if (channel >= 0 && channel <= 3)
            {
                // Command 8 is sent without changing the stored site of that client.
                sendPlayCommand(clientId, 8, 1L, channel, 0);
            }
        }
    }

    public void setPlaybackListener(PartyPlayListener paramPartyPlayListener)
    {
        // Replaces the playback listener; the player callbacks read this field at the time they
        // fire.
        this.mPlaybackListener = paramPartyPlayListener;
    }

    public void setClientCallback(PartyListener paramPartyListener)
    {
        // Replaces the party listener used by every notification in this class; null silences
        // them.
        this.mClientCallback = paramPartyListener;
    }

    private void handleControlKeyUpdate(PacketCodec.SessionInfo w1)
    {
    }
}
