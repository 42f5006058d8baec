/*
 * Collects cscc entities into three queues and sends them in chunks through PostProtocol, either
 * on the caller's thread or on a dedicated HandlerThread. enqueue files each entity by mode and
 * source, then flushes at once or posts a delayed or immediate handler message. Both paths meet in
 * flushQueue, which drains the queue for that mode and passes the list to sendBatch. sendBatch
 * sets up CryptMgr on first use, keeps its key valid, cuts the list into chunks of 50 and retries
 * each post through postAttempt. postAttempt throttles posts and keeps the timestamps that
 * attempts share.
 */
package com.zaltatro.svapm.core.statistics;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.svapm.init.AppEnvironment;
import com.zaltatro.svapm.common.utils.Logger;
import com.zaltatro.svapm.core.statistics.cscc.CryptMgr;
import com.zaltatro.svapm.core.statistics.cscc.CsccPayloadBuilder;
import com.zaltatro.svapm.core.statistics.cscc.StatusCodes;
import com.zaltatro.svapm.core.statistics.cscc.entity.CsccEntity;
import com.zaltatro.svapm.core.statistics.cscc.protocol.PostProtocol;
import com.zaltatro.svapm.core.network.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CsccManager {
    /**
     * CsccHandler reaches the manager only through this static field.
     */
    private static CsccManager instance;
    /**
     * Entities of any mode other than 1, drained by dequeue(0).
     */
    private Queue<CsccEntity> delayedQueue = new ConcurrentLinkedQueue<CsccEntity>();
    /**
     * Mode-1 entities whose source is not 14; its size decides whether enqueue sends immediately.
     */
    private Queue<CsccEntity> readyQueue = new ConcurrentLinkedQueue<CsccEntity>();
    /**
     * Mode-1 entities with source 14, drained only together with readyQueue.
     */
    private Queue<CsccEntity> retryQueue = new ConcurrentLinkedQueue<CsccEntity>();
    private final Object queueLock = new Object();
    /**
     * Server time of the first post of a chunk; retries resend it as the old time unless
     * postAttempt resets it.
     */
    private long lastTimestamp = 0;
    /**
     * Wall-clock millis of the last post, read by throttle.
     */
    private long lastSendTime = 0;
    private CryptMgr cryptMgr;
    private CsccHandler handler;
    /**
     * MSG_SEND_* messages carry the queue mode in arg1.
     */
    private static final int MSG_SEND_FAST = 1004;
    private static final int MSG_SEND_DELAY = 1003;
    private static final int MSG_REFRESH_KEY = 1002;
    private static final int MSG_HEARTBEAT = 1001;


    /**
     * Every scheduled flush and key refresh runs on this thread's looper.
     */
    private CsccManager() {
        HandlerThread handlerThread = new HandlerThread("CsccManager");
        handlerThread.start();
        handler = new CsccHandler(handlerThread.getLooper());
    }

    /**
     * Each call builds a new manager and a new HandlerThread; getInstance calls it only while no
     * instance exists.
     */
    public static void init() {
        instance = new CsccManager();
    }

    public static CsccManager getInstance() {
        if (instance == null) {
            init();
        }
        return instance;
    }

    /**
     * 加入队列
     *
     * @param sendNow 如果true,立即发送；如果false，按照策略发送
     */
    public boolean enqueue(CsccEntity cscc, boolean sendNow) {
        // The entity is queued before any flush so the flush sees it. With sendNow the result is
        // the flush result; otherwise true is returned whatever happens later.
        addToQueue(cscc);
        Message m = Message.obtain();
        m.arg1 = cscc.getMode();
        if (sendNow) {
            // Runs synchronously on the caller's thread, so it can block on throttle sleeps and
            // posting.
            return flushQueue(m.arg1);
        } else {
            // Each call posts its own message; the first to fire flushes, and flushQueue cancels
            // the rest. Mode 0 therefore sends about 20 s after the oldest unsent enqueue. Mode 1
            // sends at once when readyQueue holds 10 or more, otherwise after 20 s. Other modes
            // schedule nothing and wait in delayedQueue for a mode-0 flush.
            switch (cscc.getMode()) {
                case 0:
                    m.what = MSG_SEND_DELAY;
                    handler.sendMessageDelayed(m, 20 * 1000);
                    break;
                case 1:
                    m.what = MSG_SEND_FAST;
                    if (readyQueue.size() >= 10) {
                        handler.sendMessage(m);
                    } else {
                        handler.sendMessageDelayed(m, 20 * 1000);
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * 发送消息队列里的数据
     */
    private boolean flushQueue(int mode) {
        // Caller-thread and handler flushes never overlap, so posts and updates to lastTimestamp
        // and lastSendTime happen one batch at a time.
        synchronized (this) {
            //1.清除Handler中发送消息
            Message m = Message.obtain();
            m.arg1 = mode;
            switch (mode) {
                case 0:
                    m.what = MSG_SEND_DELAY;
                    break;
                case 1:
                    m.what = MSG_SEND_FAST;
                    break;
            }
            // Pending flushes for this mode are cancelled because this flush drains the same
            // queue.
            handler.removeMessages(m.what);
            //2.检查网络
            if (!AppEnvironment.isNetworkAvailable()) {
                return false;
            }
            //3.从队列中读出数据,并且发送
            List<CsccEntity> sendData = dequeue(mode);
            return sendBatch(sendData);
        }

    }

    /**
     * 发送日志
     *
     * @param cc 发送日志列表
     */
    private boolean sendBatch(List<CsccEntity> cc) {
        //1.如果没有新数据
        if (cc == null || cc.size() == 0) {
            // dequeue returns null when its queue was empty.
            return false;
        }
        //2.检查是否有网络
        if (!AppEnvironment.isNetworkAvailable()) {
            // The entities are already out of the queue, so they are reported as failed, not
            // requeued.
            markFailed(cc, "network error");
            return false;
        }
        //3.加密管理类
        if (null == cryptMgr) {
            // The first batch creates CryptMgr, which fetches a key, and starts the refresh chain:
            // 132 * 100000 ms is 13,200,000 ms, or 3 h 40 min.
            CryptMgr.init();
            cryptMgr = CryptMgr.getInstance();
            handler.sendEmptyMessageDelayed(MSG_REFRESH_KEY, 132 * 100000);
        }
        // An invalid key gets one synchronous refresh plus a scheduled one. If it is still
        // invalid, every entity is reported as server error.
        if (!cryptMgr.isKeyValid()) {
            cryptMgr.refresh();
            handler.sendEmptyMessageDelayed(MSG_REFRESH_KEY, 132 * 100000);
        }
        //4.如果加密设置错误，不处理
        if (!cryptMgr.isKeyValid()) {
            markFailed(cc, "server error");
            return false;
        }
        // currentCount counts only entities added since the last chunk was posted.
        List<CsccEntity> current = new ArrayList<CsccEntity>();
        int currentCount = 0;
        boolean isSuccess = true;
        for (int i = 0; i < cc.size(); i++) {
            CsccEntity c = cc.get(i);
            if (c != null) {
                // Disabled entities while offline report offline, and uninitialized ones report
                // can't send; neither is posted. Null entries are skipped but still reach the
                // chunk check.
                if (!c.isEnabled()
                        && !NetworkUtils.isNetworkAvailable(AppEnvironment.getApplication())) {
                    c.report("offline");
                } else if (!c.isInitialized()) {
                    c.report("can't send");
                } else {
                    current.add(cc.get(i));
                    currentCount++;
                    boolean success = StatusCodes.isSuccessCode(c.getSource());
                }
            }
            // For example, 120 sendable entities post as 50 (i=49), 50 (i=99) and 20 (i=119). If
            // the last entries are all filtered out, current can be empty and nothing is posted.
            if (currentCount == 50 || i == cc.size() - 1) {
                currentCount = 0;
                if (current.size() > 0) {
                    byte[] postThis = CsccPayloadBuilder.buildPayload(current);
                    try {
                        Logger.error("BLUE", "post string raw is: " + new String(postThis, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    PostProtocol.ResponseStatus s = null;
                    int count = 0;
                    String ecs = "";
                    // At most three attempts while there is no status or a known or cookie error.
                    // The mode comes from the entity at the chunk-closing index, or 0 when that
                    // entry is null.
                    while ((s == null || s.isKnownError() || s.isCookieError())) {
                        if (count >= 3) {
                            Logger.error("BLUE", "already retried for three times");
                            break;
                        } else {
                            count++;
                            s = postAttempt(postThis, s, c != null ? c.getMode() : 0);
                        }
                        // A null status means no answer, for example after a failed key refresh,
                        // and ends the retries; ecs collects each attempt's error code, with 888
                        // for this case.
                        if (s == null) {
                            ecs += "888";
                            break;
                        } else {
                            ecs += s.getErrorCode();
                        }
                    }
                    // isSuccess is overwritten for each posted chunk, so the return value reflects
                    // the last chunk posted.
                    isSuccess = s != null && s.isRecoverable(count > 1);
                    if (!isSuccess) {
                        markFailed(current, "server error");
                    }
                    current = new ArrayList<CsccEntity>();

                }
            }
        }
        String logPara = " size:" + cc.size() + " " + cc.toString();
        if (isSuccess) {

            Logger.debug("BLUE", "SVApmStatistics startExecute isSuccess:" + isSuccess + logPara);
        } else {

            Logger.debug("BLUE", "SVApmStatistics startExecute end");
        }
        return isSuccess;
    }

    /**
     * @param mode     发消息的模式：立即发送或者下次发送
     */
    private PostProtocol.ResponseStatus postAttempt(byte[] postThis,
                                                    PostProtocol.ResponseStatus pres, int mode) {
        // The first attempt sends 0 as the old time. Retries resend lastTimestamp, except after
        // error code 1203 or a cookie error, which reset it to 0.
        long useOldTime = pres == null ? 0 : lastTimestamp;
        if (pres != null && pres.errorCode == 1203) {
            useOldTime = 0;
        }
        boolean tryToPost = true;
        // If the key refresh fails, nothing is posted and null comes back, which stops the retry
        // loop in sendBatch.
        if (pres != null && pres.isCookieError()) {
            //refresh the cscc token
            tryToPost = cryptMgr.refresh();
            handler.sendEmptyMessageDelayed(MSG_REFRESH_KEY, 132 * 100000);
            useOldTime = 0;
        }
        PostProtocol.ResponseStatus s = null;
        if (tryToPost) {
            throttle(lastSendTime);
            long useTime = cryptMgr.getServerTime();
            s = new PostProtocol(mode).postData(postThis, true, useTime, useOldTime);
            // Only a post with old time 0 records a new lastTimestamp, so a retry chain keeps
            // pointing at one first timestamp.
            if (useOldTime == 0) {
                lastTimestamp = useTime;
            }
            lastSendTime = System.currentTimeMillis();
        } else {
            Logger.error("BLUE", "regen failed");
        }
        return s;
    }

    /**
     * Sleeps 1000 - elapsed + 300 ms when less than a second has passed. For example, 400 ms
     * elapsed gives a 900 ms sleep, so the next post starts 1300 ms after the previous one. An
     * interrupt cuts the sleep short and is only logged.
     */
    private void throttle(long lastSend) {
        long currentLong = System.currentTimeMillis();
        if (currentLong - lastSend < 1000) {
            long sleepMillis = 1000 - currentLong + lastSend + 300;
            Logger.error("BLUE", "sleeping for " + sleepMillis + " millies");
            try {
                Thread.sleep(sleepMillis);
            } catch (InterruptedException e) {
                Logger.error("BLUE", "sleep interupted");
                e.printStackTrace();
            }
        }
    }

    private void markFailed(List<CsccEntity> current, String reason) {
        if (current == null || current.size() <= 0) {
            return;
        }
        for (CsccEntity entity : current) {
            entity.report(reason);
        }
    }

    /**
     * Mode 1 with source 14 goes to retryQueue and other mode 1 to readyQueue; every other mode
     * goes to delayedQueue. A null entity is ignored.
     */
    private void addToQueue(CsccEntity cscc) {
        synchronized (queueLock) {
            if (cscc != null) {
                if (cscc.getMode() == 1) {
                    if (cscc.getSource() == 14) {
                        retryQueue.add(cscc);
                    } else {
                        readyQueue.add(cscc);
                    }
                } else {
                    delayedQueue.add(cscc);
                    Logger.error("BLUE", "enqueue +1 , current size is " + delayedQueue.size());
                }
            }
        }


    }

    /**
     * 按照给mode从队列中拿数据
     *
     * @param mode 发消息的模式：立即发送或者下次发送
     * @return 队列数据
     */
    private List<CsccEntity> dequeue(int mode) {
        // Drains the mode's whole queue into a new list, or returns null when there is nothing or
        // the mode is unknown. Mode 1 adds retryQueue after readyQueue only when readyQueue was
        // non-empty.
        List<CsccEntity> data = null;
        synchronized (delayedQueue) {
            switch (mode) {
                case 0:
                    Queue<CsccEntity> copy = delayedQueue;
                    if (null != copy && copy.size() > 0) {
                        data = new ArrayList<CsccEntity>();
                        while (copy.size() > 0) {
                            data.add(copy.poll());
                        }
                    }
                    break;
                case 1:
                    copy = readyQueue;
                    if (copy != null && copy.size() > 0) {
                        data = new ArrayList<CsccEntity>();
                        while (copy.size() > 0) {
                            //将readyQueue数据放入data中
                            data.add(copy.poll());
                        }
                        //将retryQueue移入data中
                        while (retryQueue.size() > 0) {
                            data.add(retryQueue.poll());
                        }

                    }
                    break;
            }
        }
        Logger.error("BLUE", "SVApmStatistics dequeue, got count " + (data == null ? 0 : data.size()));
        return data;
    }


    private static class CsccHandler extends Handler {

        public CsccHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HEARTBEAT:
                    if (null == instance) {
                        break;
                    }
                    break;
                // Both send messages flush the mode in arg1; what only decides which pending
                // messages flushQueue cancels.
                case MSG_SEND_DELAY://滞后发送消息
                    if (null != instance) {
                        instance.flushQueue(msg.arg1);
                    }
                    break;
                case MSG_SEND_FAST://马上发送消息
                    if (null != instance) {
                        instance.flushQueue(msg.arg1);
                    }
                    break;
                case MSG_REFRESH_KEY://加密配置
                    // Rescheduling before the refresh keeps a single refresh pending every
                    // 13,200,000 ms; the refresh result is not checked.
                    removeMessages(MSG_REFRESH_KEY);
                    sendEmptyMessageDelayed(MSG_REFRESH_KEY, 132 * 100000);
                    if (null != instance && instance.cryptMgr != null) {
                        instance.cryptMgr.refresh();
                    }
                    break;
            }
        }
    }
}
