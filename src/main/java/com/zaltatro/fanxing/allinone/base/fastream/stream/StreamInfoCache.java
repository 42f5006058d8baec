/*
 * Caches parsed stream info by room id and turns the network module's progress callbacks into
 * listener events, retrying single-room fetches that fail or return unusable content. fetchStreams
 * registers the progress listener, fetchStream and removeStreams send requests, and getStreamInfo,
 * evictExpired and clearCache read and prune the cache. The cache is a plain access-ordered map
 * capped at 200 entries and guarded by this object's monitor. Per-room retry counts sit in a
 * separate SparseArray that uses its own lock. A scheduled retry runs on the main looper after
 * five seconds and reissues the fetch with retry on. Listeners hear a single-room outcome only
 * when no retry is scheduled.
 */
package com.zaltatro.fanxing.allinone.base.fastream.stream;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.zaltatro.fanxing.allinone.base.fastream.service.ServiceProvider;
import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.allinone.base.fastream.util.StreamLog;
import com.zaltatro.fanxing.allinone.base.fastream.entity.StreamInfo2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 流信息缓存（StreamInfoRepository的实现）
 */
public class StreamInfoCache implements StreamInfoRepository {
    /**
     * 流信息缓存，最多保留200条
     */
    private Map<Integer, StreamInfo2> streamCache;
    /**
     * 服务管理器
     */
    private ServiceProvider manager;
    /**
     * 注册的监听器列表
     */
    private List<StreamInfoListener> listeners;
    /**
     * 根据房间号维护的重试次数记录
     */
    private SparseArray<Integer> retryCounts;
    /**
     * 执行延迟重试的句柄
     */
    private Handler handler;

    public StreamInfoCache(ServiceProvider manager) {
        this.manager = manager;
        this.listeners = new ArrayList<>();
        // Counts the retries scheduled per room, keyed by the int cast of the id. An entry stays
        // until removeRetry clears it.
        this.retryCounts = new SparseArray<>();
        // Bound to the main looper, so delayed retries run on the main thread whichever thread
        // scheduled them.
        this.handler = new Handler(Looper.getMainLooper());
        // This map is not wrapped in a synchronized map, and each access below happens inside a
        // method or block synchronized on this. Because of access order, get counts as use. A put
        // that makes the size 201 drops the least recently used entry.
        this.streamCache = new LinkedHashMap<Integer, StreamInfo2>(200, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Integer, StreamInfo2> eldest) {
                return size() > 200;
            }
        };
    }

    /**
     * 处理延迟重试
     *
     * @return
     *  true：表示需要触发重试
     *  false：表示不需要重试（已重试三次）
     */
    private boolean scheduleRetry(final long roomId, final int preferLayout) {
        // 第一步：确认重试次数
        int retryCount = 0;
        // A room with no record is stored as 0, so its first failure is retry number zero.
        synchronized (retryCounts) {
            if (retryCounts.get((int)roomId) == null) {
                retryCounts.put((int)roomId, 0);
            } else {
                retryCount = retryCounts.get((int)roomId);
            }
        }
        // 第二步：确定是否需要重试
        if (retryCount < 3) {
            // The stored count becomes 1, 2 and 3 on the first three calls, so three retries are
            // scheduled. The fourth call for the same room returns false.
            synchronized (retryCounts) {
                retryCounts.put((int)roomId, retryCount + 1);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fetch is reissued with retry on, so a failure of this attempt can
                    // schedule the next one.
                    manager.getNetworkModule().notifyStreamEvent(roomId, preferLayout, true);
                }
            }, 5000); // 5000就是5秒
            return true;
        }
        return false;
    }

    /**
     * 移除重试记录
     */
    private void removeRetry(long roomId) {
        synchronized (retryCounts) {
            // Clearing the count lets the next failure for this room start again from zero
            // retries.
            retryCounts.remove((int)roomId);
        }
    }

    /**
     * 获取流地址
     */
    @Override
    public void fetchStreams() {
        // The callbacks below loop over the listeners by index. onProgressIds and
        // onProgressFailIds only forward their arguments.
        manager.getNetworkModule().addProgressListener(new StreamDataSource.ProgressListener() {

            @Override
            public void onProgressIds(List<Integer> roomIds) {
                int count = listeners.size();
                for (int index = 0; index < count; index++) {
                    listeners.get(index).onStreamsRemoved(roomIds);
                }
            }

            @Override
            public void onProgressArray(List<Integer> roomIds, long age, JSONArray data) {
                List<StreamInfo2> loadStreams = new ArrayList<>();
                // Expired entries are purged before the new batch is stored.
                StreamInfoCache.this.evictExpired();
                try {
                    // The base is twice age minus the current time, and parseStream adds the
                    // stream's own age in seconds. Example: age 10000 and now 10400 give 9600, and
                    // a stream age of 30 makes the expiry 39600.
                    long realExpireTime = age - (System.currentTimeMillis() - age);
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject json = data.getJSONObject(i);
                        StreamInfo2 stream = parseStream(json, realExpireTime);
                        if (stream != null) {
                            loadStreams.add(stream);
                            // Batch results are keyed by the room id inside each parsed stream,
                            // not by the requested list.
                            StreamInfoCache.this.cacheStream(stream.getRoomId(), stream);
                        }
                    }
                } catch (Exception ignored) {}
                // Listeners get onStreamsLoaded even when nothing parsed, with an empty list and
                // no error. An exception partway through keeps the streams parsed before it.
                int count = listeners.size();
                for (int index = 0; index < count; index++) {
                    listeners.get(index).onStreamsLoaded(roomIds, loadStreams);
                }
            }

            @Override
            public void onProgressFailIds(List<Integer> roomIds, Integer errorCode, String errorDesc) {
                int count = listeners.size();
                for (int index = 0; index < count; index++) {
                    listeners.get(index).onStreamsError(roomIds, errorCode, errorDesc);
                }
            }

            @Override
            public void onProgressInfo(long roomId, long age, int preferLayout, boolean retry, JSONObject data) {
                // 第一步：解析
                long realExpireTime = age - (System.currentTimeMillis() - age);
                StreamInfo2 stream = parseStream(data, realExpireTime);

                // 第二步：写入缓存
                int status = 0;
                String url = null;
                if (stream != null) {
                    // The preferred layout is applied before caching and before nextUrl is read,
                    // so both the cached entry and the url check reflect it.
                    stream.switchLayout(preferLayout);
                    cacheStream(roomId, stream);
                    status = stream.getStatus();
                    url = stream.nextUrl();
                }
                // 第三步：重试处理
                boolean shouldRetry = false;
                // A null stream leaves status 0 and url null, so with retry set, a parse failure
                // is retried the same way as bad content.
                if (retry && (status == 0 || url == null)) {
                    shouldRetry = scheduleRetry(roomId, preferLayout);
                    if (shouldRetry) {
                        StreamLog.log(StreamInfoCache.class, "请求流信息成功，但内容异常，需触发重试, status=" + status + ", url=" + url);
                    } else {
                        StreamLog.log(StreamInfoCache.class, "请求流信息成功，但内容异常，不重试了，status=" + status + ", url=" + url);
                    }
                }
                // 第四步：回调通知
                if (!shouldRetry) {
                    // While a retry is pending, this round reports nothing. On the final round the
                    // count is cleared and listeners are told.
                    removeRetry(roomId);
                    int count = listeners.size();
                    for (int index = 0; index < count; index++) {
                        if (stream != null) {
                            // Once retries run out, onStreamLoaded is still sent even if status is
                            // 0 or the url is null. Only a null stream gives onNoStream.
                            listeners.get(index).onStreamLoaded(roomId, stream);
                        } else {
                            listeners.get(index).onNoStream(roomId);
                        }
                    }
                }
            }

            @Override
            public void onProgress(long roomId, int preferLayout, boolean retry) {
                // 第一步：重试处理
                boolean shouldRetry = false;
                if (retry) {
                    shouldRetry = scheduleRetry(roomId, preferLayout);
                    if (shouldRetry) {
                        StreamLog.log(StreamInfoCache.class, "请求流信息网络异常，继续重试, roomId=" + roomId + ", preferLayout=" + preferLayout);
                    } else {
                        StreamLog.log(StreamInfoCache.class, "请求流信息网络异常，重试完毕, roomId=" + roomId + ", preferLayout=" + preferLayout);
                    }
                }
                // 第二步：回调通知
                if (!shouldRetry) {
                    // With retry off, or after three retries, each listener gets onNoStream.
                    removeRetry(roomId);
                    int count = listeners.size();
                    for (int index = 0; index < count; index++) {
                        listeners.get(index).onNoStream(roomId);
                    }
                }
            }

            @Override
            public void onProgressFail(long roomId, int preferLayout, boolean retry, Integer code, String desc) {
                // 第一步：重试处理
                boolean shouldRetry = false;
                if (retry) {
                    shouldRetry = scheduleRetry(roomId, preferLayout);
                    if (shouldRetry) {
                        StreamLog.log(StreamInfoCache.class, "请求流信息失败，继续重试, roomId=" + roomId + ", preferLayout=" + preferLayout);
                    } else {
                        StreamLog.log(StreamInfoCache.class, "请求流信息失败，重试完毕, roomId=" + roomId + ", preferLayout=" + preferLayout);
                    }
                }
                // 第二步：回调通知
                if (!shouldRetry) {
                    // Same retry rule as onProgress, but the final report is onStreamError with
                    // the given code and description.
                    removeRetry(roomId);
                    int count = listeners.size();
                    for (int index = 0; index < count; index++) {
                        listeners.get(index).onStreamError(roomId, code, desc);
                    }
                }
            }
        });
    }

    @Override
    public void addListener(StreamInfoListener listener) {
        // A listener equal to one already registered is ignored.
        if (listeners.indexOf(listener) == -1) {
            listeners.add(listener);
        }
    }

    @Override
    public void fetchStream(long roomId, int preferLayout, boolean retry) {
        manager.getNetworkModule().notifyStreamEvent(roomId, preferLayout, retry);
    }

    @Override
    public synchronized StreamInfo2 getStreamInfo(long roomId, boolean skipExpire) {
        // Id 0 or an empty cache returns null without touching the map.
        if (roomId == 0 || streamCache.size() == 0) {
            return null;
        }
        StreamInfo2 stream = streamCache.get((int) roomId);
        // A miss, or an expired entry when skipExpire is set, yields null and removes the key.
        // Without skipExpire, an expired entry is still returned. The int cast keeps only the low
        // 32 bits of the id.
        if (stream == null || skipExpire && stream.isExpired()) {
            stream = null;
        }
        if (stream == null) {
            streamCache.remove((int) roomId);
        }
        return stream;
    }

    private synchronized void cacheStream(long roomId, StreamInfo2 stream) {
        if (stream != null) {
            // Each store calls touch, and the put moves the key to the newest position.
            stream.touch();
            streamCache.put((int)roomId, stream);
        }
    }

    /**
     * 清理已过期的流信息缓存
     */
    public void evictExpired() {
        synchronized (this) {
            if (streamCache.size() == 0) {
                return;
            }
            Iterator<StreamInfo2> iterator = streamCache.values().iterator();
            while (iterator.hasNext()) {
                StreamInfo2 stream = iterator.next();
                if (stream == null || stream.isExpired()) {
                    // Removing through the iterator allows deletion while walking the values. Null
                    // or expired entries are dropped without further handling.
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public synchronized void clearCache() {
        // Only stream entries are cleared, and the retry counts are kept.
        streamCache.clear();
    }

    @Override
    public synchronized void removeStreams(List<Integer> roomIds) {
        if (roomIds == null || roomIds.size() == 0) {
            return;
        }
        List<Integer> filter = new ArrayList<>();
        if (streamCache.size() > 0) {
            int count = roomIds.size();
            for (int index = 0; index < count; index++) {
                Integer roomId = roomIds.get(index);
                // Missing ids and expired ids are requested, and expired entries are removed
                // first. A null entry is removed without a request, and fresh ids are left out.
                // With an empty cache, every id is sent. Example: [5,6,7] where 5 is fresh, 6 is
                // expired and 7 is absent sends [6,7].
                if (streamCache.containsKey(roomId)) {
                    StreamInfo2 stream = streamCache.get(roomId);
                    if (stream != null && stream.isExpired()) {
                        streamCache.remove(roomId);
                        filter.add(roomId);
                    } else if (stream == null) {
                        streamCache.remove(roomId);
                    }
                } else {
                    filter.add(roomId);
                }
            }
            roomIds = filter;
        }
        // Nothing is sent when every id was fresh.
        if (roomIds.size() == 0) {
            return;
        }
        manager.getNetworkModule().setIds(roomIds);
    }

    private StreamInfo2 parseStream(JSONObject data, long expireTime) {
        StreamInfo2 stream = null;
        try {
            stream = StreamInfo2.parse(data);
        } catch (Exception e) {
            stream = null;
        }
        if (stream != null) {
            long streamTime = stream.getAge();
            // A non-positive age adds nothing, so the expiry is the base alone. A positive age is
            // in seconds and is converted to milliseconds.
            if (streamTime <= 0) {
                streamTime = 0;
            }
            stream.setExpireTime(expireTime + streamTime * 1000);
        }
        return stream;
    }
}
